package com.galbevel.buxue.view;

import com.galbevel.buxue.bean.PhoneticPractiseEntity;
import com.galbevel.buxue.net.data.BaseResponse;

import java.util.ArrayList;

/**
 * Receives the practice words of a phonetic symbol, or the failure to load them.
 */
public interface PhoneticPractiseView {
  void onPractiseSuccess(BaseResponse<ArrayList<PhoneticPractiseEntity>> response);

  void onPractiseError(Throwable t);
}
