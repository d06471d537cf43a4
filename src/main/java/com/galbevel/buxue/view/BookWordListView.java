package com.galbevel.buxue.view;

import com.galbevel.buxue.bean.BookWord;

import java.util.List;

/**
 * Receives the words of a word book, or the failure to load them.
 */
public interface BookWordListView {
  void onLoadSuccess(List<BookWord> words);

  void onLoadError();
}
