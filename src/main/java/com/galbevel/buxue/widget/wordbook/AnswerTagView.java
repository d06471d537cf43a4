/*
 * Wraps an inflated tag layout in a frame and routes text and background calls to its inner views.
 * The text setters act on the layout's text view. The three background setters act on the inflated
 * child rather than on the frame itself.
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

public class AnswerTagView extends FrameLayout {

    private TextView textView;
    private View view;

    /**
     * The single-argument constructor delegates with null attributes, so both paths inflate the
     * same layout.
     */
    public AnswerTagView(Context context) {
        this(context, null);
    }

    public AnswerTagView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflated without a parent, so the tag's layout parameters come from the addView call
        // below rather than from the layout file.
        view = LayoutInflater.from(context).inflate(com.galbevel.buxue.R.layout.widget_tag_view, null);
        textView = view.findViewById(R.id.text);
        addView(view, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setBackground(Drawable background) {
        // The field is still null while the superclass constructor runs, so a background applied
        // by it is dropped instead of dereferencing null.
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
        // Fake bold thickens the strokes through the paint rather than switching to a bold
        // typeface.
        this.textView.getPaint().setFakeBoldText(isBold);
    }

    public void setTextColor(int color) {
        this.textView.setTextColor(color);
    }

    public void setTextSize(int unit, float size) {
        this.textView.setTextSize(unit, size);
    }
}
