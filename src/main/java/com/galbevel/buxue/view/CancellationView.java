package com.galbevel.buxue.view;

/**
 * Receives the outcome of cancelling the account.
 */
public interface CancellationView {
  void onLoadSuccess();

  void onLoadError();
}
