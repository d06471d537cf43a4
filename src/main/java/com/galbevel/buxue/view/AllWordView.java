package com.galbevel.buxue.view;

import com.galbevel.buxue.bean.WordGroupBean;

import java.util.List;

/**
 * Receives the words of a book, grouped by lesson, or the failure to load them.
 */
public interface AllWordView {
  void onLoadSuccess(List<WordGroupBean> data);

  void onLoadError();
}
