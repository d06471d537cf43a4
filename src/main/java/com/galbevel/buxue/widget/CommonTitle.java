/*
 * Builds the bar in code rather than from a layout: four children go into one FrameLayout and are
 * placed by gravity alone, so the back icon sits at the start, the title in the middle, the share
 * icon at the end and a thin line along the bottom. Both icon click handlers read the listener
 * field at tap time, not at construction. A listener set or replaced later is therefore the one
 * that is called, and with none set, taps do nothing.
 */
package com.galbevel.buxue.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbevel.buxue.R;
import com.galbevel.buxue.util.Util;

/**
 * The title bar of a screen: a back button, a centred title, a share button and a divider under
 * them. The host hears the two buttons through OnTitleClickListener.
 */
public class CommonTitle extends FrameLayout {

    /**
     * Each method is called from the matching icon's click handler on the UI thread.
     */
    public interface OnTitleClickListener {
        void onBackClick();

        void onShareClick();
    }

    private final ImageView backImage;
    private final TextView titleText;
    private final ImageView shareImage;
    private final View divider;
    /**
     * Null until setOnTitleClickListener is called; each click lambda checks it on every tap.
     */
    private OnTitleClickListener listener;

    public CommonTitle(Context context) {
        this(context, null);
    }

    public CommonTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 48dp in pixels gives each icon a square touch area; ScaleType.CENTER draws the drawable
        // at its own size in the middle instead of stretching it.
        int size = Util.dip2px(48f);
        backImage = new ImageView(context);
        backImage.setImageResource(R.drawable.ic_arrow_back_black_24dp);
        backImage.setScaleType(ImageView.ScaleType.CENTER);
        backImage.setOnClickListener(v -> {
            if (listener != null) {
                listener.onBackClick();
            }
        });
        addView(backImage, new LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL));
        titleText = new TextView(context);
        titleText.setTextColor(Color.BLACK);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // Centred over the whole bar, not between the icons; a long title is drawn over the back
        // icon and under the share icon, because children are drawn in the order they are added.
        addView(titleText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        shareImage = new ImageView(context);
        shareImage.setImageResource(R.drawable.ic_title_share);
        shareImage.setScaleType(ImageView.ScaleType.CENTER);
        shareImage.setOnClickListener(v -> {
            if (listener != null) {
                listener.onShareClick();
            }
        });
        addView(shareImage, new LayoutParams(size, size, Gravity.END | Gravity.CENTER_VERTICAL));
        divider = new View(context);
        divider.setBackgroundColor(Color.LTGRAY);
        // Height 1 is in pixels, not dp, so the line stays one physical pixel thick at every
        // density.
        addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1, Gravity.BOTTOM));
    }

    public void setBackImageResource(int resId) {
        backImage.setImageResource(resId);
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    /**
     * GONE moves nothing else here, since every child is placed by its own gravity.
     */
    public void showShare(boolean show) {
        shareImage.setVisibility(show ? VISIBLE : GONE);
    }

    public void hideDivider(boolean hide) {
        divider.setVisibility(hide ? GONE : VISIBLE);
    }

    /**
     * Passing null makes both buttons do nothing.
     */
    public void setOnTitleClickListener(OnTitleClickListener listener) {
        this.listener = listener;
    }
}
