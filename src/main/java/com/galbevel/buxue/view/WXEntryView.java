package com.galbevel.buxue.view;

import com.galbevel.buxue.net.bean.WeChatAccessTokenBean;

/**
 * Receives weChat's access token for a sign-in code, or the failure to get it.
 */
public interface WXEntryView {
  void onLoadError();

  void onLoadSuccess(WeChatAccessTokenBean bean);
}
