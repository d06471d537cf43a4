package com.galbevel.buxue.view;

import com.galbevel.buxue.bean.WordInfo;

/**
 * Receives a dictionary entry, or the failure to look the word up.
 */
public interface SearchWordView {
  void onSearchError();

  void onSearchSuccess(WordInfo info);
}
