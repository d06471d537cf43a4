/*
 * Keeps a most-recent-first list of up to ten search queries in memory, loaded once from a
 * comma-joined Preference string when the single instance is built. addSearchHistory and
 * clearSearchHistory change only the in-memory list; only saveSearchHistory rewrites the stored
 * string.
 */
package com.galbevel.buxue.manager

import com.galbevel.buxue.util.Preference

class SearchHistoryManager private constructor() {
    private val searchHistory: ArrayList<String>

    var history by Preference("search_history", "")

    init {
        searchHistory = ArrayList()
        // Splitting an empty string yields one empty token, which the isNotEmpty check drops, so
        // an empty stored history gives an empty list.
        history.split(",").forEach {
            if (it.isNotEmpty()) {
                searchHistory.add(it)
            }
        }
    }

    companion object {
        private var instance: SearchHistoryManager? = null

        fun getInstance(): SearchHistoryManager {
            if (null == instance) {
                instance = SearchHistoryManager()
            }
            return instance!!
        }
    }

    fun getSearchHistory(): ArrayList<String> {
        return searchHistory
    }

    fun addSearchHistory(qw: String): ArrayList<String> {
        // Removing first moves a repeated query to the front instead of duplicating it. With ten
        // entries, a new query makes eleven, and the oldest one at the end is dropped.
        searchHistory.remove(qw)
        searchHistory.add(0, qw)

        if (searchHistory.size > 10) {
            searchHistory.removeAt(searchHistory.size - 1)
        }
        return searchHistory
    }

    fun saveSearchHistory() {
        val showCount = if (searchHistory.size > 10) {
            10
        } else {
            searchHistory.size
        }
        val sb = StringBuilder()
        for (i in 0 until showCount) {
            if (i > 0) {
                sb.append(",")
            }
            sb.append(searchHistory[i])
        }

        history = sb.toString()
    }

    fun clearSearchHistory(): ArrayList<String> {
        searchHistory.clear()

        return searchHistory
    }
}
