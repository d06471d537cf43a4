package com.galbevel.buxue.widget.blank;

import android.graphics.RectF;

import com.galbevel.buxue.widget.BlankAnswer;

/**
 * Told when a filled blank is tapped to take its word out again; rectf is where the word was
 * drawn in the sentence view, index the blank's place among the blanks.
 */
public interface OnTagDisSelectListener {
    /**
     * BlankTextView always passes animate as true when a tap empties a blank.
     */
    void onDisSelect(BlankTextView blankTextView, BlankAnswer answer, RectF rectf, int index, boolean animate);
}
