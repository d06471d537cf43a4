package com.galbevel.buxue.view;

/**
 * Receives the outcome of signing in.
 */
public interface LoginView {
  void loginSuccess();

  void loginFail();
}
