/*
 * Joins the lesson ids into one comma-separated lesson_ids query, then enqueues lesson/words with
 * the page and book type.
 */
package com.galbevel.buxue.model;

import com.galbevel.buxue.net.ApiClient;

import java.util.ArrayList;

import retrofit2.Callback;

/**
 * Loads a page of the words of some lessons (BaseResponse<List<WordBean>>).
 */
public final class WordModel {
    @SuppressWarnings({"unchecked", "rawtypes"})
    public final void loadWords(Callback<Object> callback, ArrayList<Integer> ids, int page, int bookType) {
        StringBuilder joined = new StringBuilder();
        for (Integer id : ids) {
            // A comma goes before every id except the first, so [3, 7, 12] becomes 3,7,12 with no
            // trailing comma.
            if (joined.length() > 0) {
                joined.append(",");
            }
            joined.append(id);
        }
        ApiClient.Companion.getInstance().getService().loadLessonWords(joined.toString(), page, bookType).enqueue((Callback) callback);
    }
}
