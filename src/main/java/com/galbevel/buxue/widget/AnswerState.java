package com.galbevel.buxue.widget;

/**
 * Whether a word chip of a blank or ordering exercise has been used in the answer.
 */
public enum AnswerState {
    selected, unselect
}
