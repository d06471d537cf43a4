package com.galbevel.buxue.widget.blank;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.galbevel.buxue.widget.BlankAnswer;
import com.galbevel.buxue.widget.BlankItem;
import com.galbevel.buxue.widget.BlankState;
import com.galbevel.buxue.widget.wordbook.WorkBookBlankTextView;

import java.util.ArrayList;

/**
 * The sentence with blanks of the sentence exercise; it draws and fills blanks as the word-book
 * exercise's sentence view does. While answering (mode 0), a tap on a filled blank empties it and
 * hands its word to the OnTagDisSelectListener.
 */
public class BlankTextView extends WorkBookBlankTextView {

    public BlankTextView(Context context) {
        super(context);
    }

    public BlankTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Outside answering, or with no listener, the parent's touch handling applies unchanged.
        if (mode != 0 || onTagDisSelectListener == null) {
            return super.onTouchEvent(event);
        }
        // Acts on release only. Every event returns true, so the DOWN is kept and the UP arrives
        // here.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            ArrayList<BlankItem> blanks = getBlankItems();
            for (int i = 0; i < blanks.size(); i++) {
                BlankItem item = blanks.get(i);
                if (item.state == BlankState.selected && item.rectf != null
                        && item.rectf.contains(event.getX() - transX, event.getY() - transY)) {
                    BlankAnswer answer = item.answer;
                    // Copied before removal, so the listener gets the place where the word was
                    // drawn.
                    RectF rectf = new RectF(item.rectf);
                    removeAnswer(item);
                    onTagDisSelectListener.onDisSelect(this, answer, rectf, i, true);
                    // Only the first matching blank is emptied.
                    break;
                }
            }
        }
        return true;
    }
}
