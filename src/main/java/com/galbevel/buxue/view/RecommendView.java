/*
 * Callbacks for the home page's four parts, each with its own success and failure method, so one
 * part can fail while the view still fills the others.
 */
package com.galbevel.buxue.view;

import com.galbevel.buxue.bean.BookBean;
import com.galbevel.buxue.bean.BookGroupbean;
import com.galbevel.buxue.bean.DailySentenceBean;
import com.galbevel.buxue.bean.EssenceGroupBean;

import java.util.ArrayList;

/**
 * Receives the home page's parts: daily sentence, book groups, recommended books, essence groups.
 */
public interface RecommendView {
  void onDailySentenceSuccess(DailySentenceBean bean);

  void onDailySentenceFailed();

  void onGroupListSuccess(ArrayList<BookGroupbean> groups);

  void onGroupListFailed();

  void onRecommendSuccess(ArrayList<BookBean> books);

  void onRecommendFailed();

  void onEssenceSuccess(ArrayList<EssenceGroupBean> groups);

  void onEssenceFailed();
}
