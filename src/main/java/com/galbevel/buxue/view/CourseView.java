package com.galbevel.buxue.view;

import com.galbevel.buxue.net.bean.CourseInfoBean;

/**
 * Receives a lesson's info (the lesson after it), or the failure to load it.
 */
public interface CourseView {
  void loadCourseInfoFailed();

  void loadCourseInfoSuccess(CourseInfoBean bean, boolean autoPlay);
}
