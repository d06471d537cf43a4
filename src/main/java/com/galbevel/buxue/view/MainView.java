package com.galbevel.buxue.view;

import com.galbevel.buxue.bean.AppUpdateBean;

/**
 * Receives the app's latest version record.
 */
public interface MainView {
  void getUpdateInfoSuccess(AppUpdateBean bean);
}
