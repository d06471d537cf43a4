package com.galbevel.buxue.view;

import com.galbevel.buxue.bean.ExamEntity;

import java.util.List;

/**
 * Receives the frequently asked questions, or the failure to load them.
 */
public interface QuestionsView {
  void onLoadSuccess(List<ExamEntity> data);

  void onLoadError();
}
