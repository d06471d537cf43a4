package com.galbevel.buxue.widget.blank;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * A vertical list that takes the height of all its rows, for choice lists inside a scrolling
 * page: the page scrolls, the list does not.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollVertically() {
        // Never scrolls vertically, so vertical drags go to the enclosing page.
        return false;
    }
}
