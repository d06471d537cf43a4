/*
 * Shows one word as a tag: an inflated widget_tag_view placed with 8 dp top and left margins
 * inside this frame. Background setters are sent to the inflated child, so the margin area stays
 * unpainted and only the word's box shows the selected, right or wrong drawable. The null checks
 * cover setter calls made during the super constructor, before view is assigned. In that case the
 * call is dropped.
 */
package com.galbevel.buxue.widget.blank;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galbevel.buxue.R;

import com.galbevel.buxue.util.Util;

public class TagView extends FrameLayout {

    private View view;
    private TextView textView;

    public TagView(Context context) {
        this(context, null);
    }

    /**
     * The layout is inflated without a parent and then added with explicit margins. That way the 8
     * dp gaps come from here and not from the XML root.
     */
    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        view = LayoutInflater.from(context)
                .inflate(com.galbevel.buxue.R.layout.widget_tag_view, null);
        textView = view.findViewById(R.id.text);

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = Util.dip2px(8.0F);
        lp.leftMargin = Util.dip2px(8.0F);
        addView(view,lp);
    }

    @Override
    public void setBackground(Drawable background) {
        if (view != null) {
            view.setBackground(background);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setBackgroundDrawable(Drawable background) {
        if (view != null) {
            view.setBackgroundDrawable(background);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTextSize(int unit, float size) {
        textView.setTextSize(unit, size);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    /**
     * Uses fake bold on the paint rather than a bold typeface, so the font stays as it is.
     */
    public void setTextBold(boolean isBold) {
        textView.getPaint().setFakeBoldText(isBold);
    }
}
