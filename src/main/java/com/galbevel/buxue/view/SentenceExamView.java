package com.galbevel.buxue.view;

import com.galbevel.buxue.bean.SentenceExamEntity;

import java.util.List;

/**
 * Receives a sentence exam, or the failure to load it.
 */
public interface SentenceExamView {
  void onLoadSuccess(List<SentenceExamEntity> data);

  void onLoadError();
}
