package com.galbevel.buxue.view;

import com.galbevel.buxue.bean.UserInfo;

/**
 * Receives the signed-in user's info, or the failure to load it.
 */
public interface UserView {
  void getUserInfoSuccess(UserInfo userInfo);

  void getUserInfoFail();
}
