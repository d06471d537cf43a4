package com.galbevel.buxue.view;

import com.galbevel.buxue.net.bean.ConfigBean;
import com.galbevel.buxue.net.data.BaseResponse;

/**
 * Receives the app's start-up configuration, or the failure to load it.
 */
public interface SplashView {
  void onConfigSucc(BaseResponse<ConfigBean> response, int code);

  void onCofigError(Throwable t);
}
