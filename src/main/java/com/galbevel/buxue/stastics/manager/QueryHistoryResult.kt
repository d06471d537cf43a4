/*
 * Summed seconds for one QueryHistoryBean range, carrying its title through.
 */
package com.galbevel.buxue.stastics.manager

class QueryHistoryResult(val duration: Int, val title: String)
