package com.galbevel.buxue.view;

import java.util.List;

/**
 * Receives a page of a lesson's words, or the failure to load it.
 */
public interface WordView {
  void onLoadSuccess(List<?> words);

  void onLoadError();
}
