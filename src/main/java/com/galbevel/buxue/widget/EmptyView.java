package com.galbevel.buxue.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbevel.buxue.R;

/**
 * The overlay a screen lays over its content while it has nothing to show. States:
 * 1 empty, 2 hidden (data shown), 3 loading, 4 load error, 5 no result (named by noDataType). A tap on the icon reaches the
 * listener, which retries.
 */
public class EmptyView extends FrameLayout {

    public interface EmptyViewClickListener {
        void onclick(View view);
    }

    private final ImageView icon;
    private final TextView text;
    /**
     * Starts at 2 (hidden). The constructor's setState(2) also makes the view GONE to match.
     */
    private int state = 2;
    private EmptyViewClickListener listener;
    /** What state 5 (no result) names: 2 a word, anything else data. */
    public int noDataType;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        // Clickable, so taps on the overlay are consumed instead of reaching the content beneath
        // it.
        setClickable(true);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        icon = new ImageView(context);
        icon.setId(R.id.empty_iv);
        icon.setImageResource(android.R.drawable.ic_menu_rotate);
        icon.setOnClickListener(v -> {
            if (listener != null) {
                listener.onclick(v);
            }
        });
        text = new TextView(context);
        text.setTextColor(Color.DKGRAY);
        box.addView(icon);
        box.addView(text);
        addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Must come after icon and text exist, since setState touches both.
        setState(2);
    }

    public int getState() {
        return state;
    }

    /**
     * Any state but 2 shows the overlay. Only 3 hides the icon, so loading offers nothing to tap.
     * Other numbers keep the previous text. noDataType is read here, so set it before setState(5).
     */
    public void setState(int state) {
        this.state = state;
        setVisibility(state == 2 ? GONE : VISIBLE);
        icon.setVisibility(state == 3 ? GONE : VISIBLE);
        if (state == 1) {
            text.setText("暂无数据，点击重试");
        } else if (state == 3) {
            text.setText("加载中…");
        } else if (state == 4) {
            text.setText("加载失败，点击重试");
        } else if (state == 5) {
            text.setText(noDataType == 2 ? "没有查到这个单词" : "暂无数据");
        }
    }

    public void setEmptyViewClickListener(EmptyViewClickListener listener) {
        this.listener = listener;
    }

    /** Lays this view over the target, which must be a ViewGroup (such as android.R.id.content). */
    public void addTargetView(View target) {
        // Added at most once. A view that already has a parent is left where it is, and a target
        // that is not a ViewGroup is ignored.
        if (target instanceof ViewGroup && getParent() == null) {
            ((ViewGroup) target).addView(this, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
