package com.galbevel.buxue.view;

/**
 * Receives the outcome of sending feedback.
 */
public interface FeedbackView {
  void onLoadSuccess();

  void onLoadError();
}
