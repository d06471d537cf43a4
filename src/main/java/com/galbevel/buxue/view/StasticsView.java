package com.galbevel.buxue.view;

import com.galbevel.buxue.stastics.book.Book;
import com.galbevel.buxue.stastics.manager.QueryHistoryResult;

import java.util.List;

/**
 * Receives the study statistics, all times in seconds: the study days, today's and the total
 * learning time, this week's days and this month's days, the books (most recent first), and the
 * week, last week, month and last month totals.
 */
public interface StasticsView {
  void onRefreshSuccess(int learnDay, int todayDuration, int totalDuration, List<QueryHistoryResult> week,
      List<QueryHistoryResult> month, List<Book> book, int weekDuration, int lastWeekDuration,
      int monthDuration, int lastMonthDuration);
}
