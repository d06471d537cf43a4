package com.galbevel.buxue.widget;

import android.graphics.RectF;

/**
 * One piece of a sentence with blanks: type 0 is text, type 1 a blank. A blank keeps its state,
 * the word in it, the chip that put it there, and where it was last drawn.
 */
public class BlankItem {
    public int type;
    public String content;
    public BlankState state;
    public RectF rectf;
    public BlankAnswer answer;
    public String rightAnswer;
    public boolean isRight;
}
