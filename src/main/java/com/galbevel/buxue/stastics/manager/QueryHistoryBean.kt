/*
 * One named day range, inclusive yyyyMMdd bounds, that getHistory totals.
 */
package com.galbevel.buxue.stastics.manager

data class QueryHistoryBean(val startTime: Int, val endTime: Int, val title: String)
