package com.galbevel.buxue.view;

import com.galbevel.buxue.stastics.book.Book;
import com.galbevel.buxue.stastics.manager.QueryHistoryResult;

import java.util.List;

/**
 * Receives the study statistics: days, today's and total seconds, this week's and this month's
 * days, the books, and the week and month totals with those of the period before.
 */
public interface StasticsView {
  void onRefreshSuccess(int learnDay, int todayDuration, int totalDuration,
                        List<QueryHistoryResult> week, List<QueryHistoryResult> month, List<Book> book,
                        int weekDuration, int lastWeekDuration, int monthDuration, int lastMonthDuration);
}
