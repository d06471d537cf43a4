package com.galbevel.buxue.view;

import com.galbevel.buxue.bean.ExamEntity;

import java.util.List;

/**
 * Receives a phonetic exam, or the failure to load it.
 */
public interface PhoneticExamView {
  void onLoadSuccess(List<ExamEntity> data);

  void onLoadError();
}
