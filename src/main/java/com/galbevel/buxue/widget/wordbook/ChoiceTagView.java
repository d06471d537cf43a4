/*
 * Shows a text tag inside a frame, offset 12dp from the frame's top and left edges. The tag uses
 * the same inflated layout as AnswerTagView. Text setters go to the layout's text view, and
 * background setters go to the inflated child rather than to the frame. The frame's own area
 * around the offset child therefore keeps no background set through these methods.
 */
package com.galbevel.buxue.widget.wordbook;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galbevel.buxue.R;

import com.galbevel.buxue.util.Util;

public class ChoiceTagView extends FrameLayout {

    private TextView textView;
    private View view;

    public ChoiceTagView(Context context) {
        this(context, null);
    }

    public ChoiceTagView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The view is inflated without a parent, so its size and margins come only from the layout
        // parameters built next.
        view = LayoutInflater.from(context).inflate(com.galbevel.buxue.R.layout.widget_tag_view, null);
        textView = view.findViewById(R.id.text);
        LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Margins of 12dp converted to pixels by Util, leaving room in the frame around
        // the tag's top and left edges.
        layoutParams.topMargin = Util.dip2px(12);
        layoutParams.leftMargin = Util.dip2px(12);
        addView(view, layoutParams);
    }

    @Override
    public void setBackground(Drawable background) {
        // The view is null while the superclass constructor runs, so any background set by it is
        // skipped; backgrounds apply to the tag, not to the margin area.
        if (view != null) {
            view.setBackground(background);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        if (view != null) {
            view.setBackgroundDrawable(background);
        }
    }

    public void setText(String text) {
        this.textView.setText(text);
    }

    public void setTextBold(boolean isBold) {
        // Bold is faked by the paint's stroke, keeping the current typeface.
        this.textView.getPaint().setFakeBoldText(isBold);
    }

    public void setTextColor(int color) {
        this.textView.setTextColor(color);
    }

    public void setTextSize(int unit, float size) {
        this.textView.setTextSize(unit, size);
    }
}
