package com.galbevel.buxue.view;

import com.galbevel.buxue.bean.CourseBean;

import java.util.List;

/**
 * Receives the outcome of an error report, and the lessons to choose from.
 */
public interface CorrectView {
  void onLoadSuccess();

  void onLoadError();

  void onLoadLessonSuccess(List<CourseBean> datas);

  void onLoadLessonFailed();
}
