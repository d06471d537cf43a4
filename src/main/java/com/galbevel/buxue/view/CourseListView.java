package com.galbevel.buxue.view;

import com.galbevel.buxue.bean.CourseBean;
import com.galbevel.buxue.bean.CourseListBean;

import java.util.List;

/**
 * Receives the lessons of a book: plain (book type 0), by unit (high school, 1) or essence (2).
 */
public interface CourseListView {
  void onLoadSuccess(List<CourseBean> data);

  void onLoadHSSuccess(List<CourseListBean> data);

  void onLoadEssenceSuccess(List<CourseBean> data);

  void onLoadError();
}
