package com.galbevel.buxue.view;

import com.galbevel.buxue.net.data.BaseResponse;

import java.util.List;

/**
 * Receives the sounds of a phonetic symbol's example words and its video.
 */
public interface PhoneticStudyView {
  void onWordUrlError(Throwable t);

  void onWordUrlSucc(BaseResponse<List<String>> response);

  void onPhoneticVideoError(Throwable t);

  void onPhoneticVideoSucc(BaseResponse<String> response);
}
