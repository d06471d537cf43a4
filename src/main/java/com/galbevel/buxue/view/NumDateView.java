package com.galbevel.buxue.view;

import com.galbevel.buxue.net.data.BaseResponse;

/**
 * Receives the sounds of a list of words, or the failure to load them.
 */
public interface NumDateView {
  void onWordUrlError(Throwable t);

  void onWordUrlSucc(BaseResponse<?> response);
}
