package com.galbevel.buxue.view;

import com.galbevel.buxue.bean.SentenceBean;

import java.util.List;

/**
 * Receives a page of a lesson's sentences, or the failure to load it; play is handed back.
 */
public interface SentenceView {
  void onLoadSuccess(List<SentenceBean> sentences, boolean play);

  void onLoadError(boolean play);
}
