/*
 * Keeps a list of answers that runs parallel to its child chips: addTag appends to both, removeTag
 * drops from both, and each chip carries its answer as its view tag. Taps and long presses are
 * passed on with the chip and the answer they belong to. onMeasure and onLayout walk the chips
 * left to right under the same rule, starting a new row when the next chip would pass the inner
 * width. This keeps the measured height in line with the positions that are laid out.
 */
package com.galbevel.buxue.widget.blank;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.galbevel.buxue.R;
import com.galbevel.buxue.widget.AnswerState;
import com.galbevel.buxue.widget.BlankAnswer;

import java.util.ArrayList;
import java.util.List;

/**
 * Word chips in rows that wrap, one TagView for each BlankAnswer, in order. A used chip
 * (selected) keeps its place as an empty slot. Taps go to the OnTagClickListener.
 */
public class TagLayout extends ViewGroup {

    public interface OnTagClickListener {
        void onTagClick(TagLayout tagLayout, TagView tagView, BlankAnswer answer);

        void onTagLongClick(TagLayout tagLayout, TagView tagView, BlankAnswer answer);
    }

    /**
     * getTags returns this list itself, so callers see it live and any change they make reaches
     * it.
     */
    private final ArrayList<BlankAnswer> tags = new ArrayList<>();
    private OnTagClickListener onTagClickListener;

    public TagLayout(Context context) {
        this(context, null);
    }

    public TagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.onTagClickListener = listener;
    }

    public void setTags(List<BlankAnswer> answers) {
        tags.clear();
        // Clearing both keeps chips and answers one to one; the order of the answers sets the
        // order of the chips.
        removeAllViews();
        for (BlankAnswer answer : answers) {
            addTag(answer);
        }
    }

    public List<BlankAnswer> getTags() {
        return tags;
    }

    public void addTag(final BlankAnswer answer) {
        tags.add(answer);
        final TagView tagView = new TagView(getContext());
        tagView.setText(answer.getContent());
        // A used answer's chip keeps its text, so it keeps its width and place; only the
        // transparent colour hides the text, over the empty-slot background.
        if (answer.getState() == AnswerState.selected) {
            tagView.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.button_noting_selected));
            tagView.setTextColor(Color.TRANSPARENT);
        } else {
            tagView.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.answer_select));
            tagView.setTextColor(getResources().getColor(R.color.green_68));
        }
        // The tag is what getViewByTag matches to find this chip from its answer.
        tagView.setTag(answer);
        tagView.setOnClickListener(v -> {
            if (onTagClickListener != null) {
                onTagClickListener.onTagClick(TagLayout.this, tagView, answer);
            }
        });
        tagView.setOnLongClickListener(v -> {
            if (onTagClickListener != null) {
                onTagClickListener.onTagLongClick(TagLayout.this, tagView, answer);
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        });
        addView(tagView);
    }

    public void removeTag(BlankAnswer answer) {
        View view = getViewByTag(answer);
        // The list drops the first answer equal to this one, while the chip removed is the one
        // that holds this very object.
        tags.remove(answer);
        if (view != null) {
            removeView(view);
        }
    }

    /** The chip showing this answer (the same object, not an equal one), or null. */
    public View getViewByTag(BlankAnswer answer) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getTag() == answer) {
                return getChildAt(i);
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // In an unbounded width, the spec's size means nothing, so every chip stays on one row.
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int lineWidth = 0;
        int lineHeight = 0;
        int height = 0;
        int width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // lineWidth > 0 puts a chip wider than the row alone on its own row, with no empty row
            // first. With max 300 and chips of 120, 120 and 100, the third gives 240 + 100 > 300,
            // so row one is 240 wide and row two holds the 100 chip.
            if (!unbounded && lineWidth > 0 && lineWidth + w > maxWidth) {
                height += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += w;
            lineHeight = Math.max(lineHeight, h);
            width = Math.max(width, lineWidth);
        }
        // Adds the last row, which the loop never closes; with no children, only the padding and
        // the minimum height count.
        height += lineHeight;
        // resolveSize lets an EXACTLY spec win and caps the requested size at an AT_MOST limit.
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(Math.max(height + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Wraps against the width the parent finally gave, which is the width onMeasure wrapped
        // against when the parent keeps the measured width.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > 0 && x + w > maxWidth) {
                y += lineHeight;
                x = 0;
                lineHeight = 0;
            }
            // Child positions are relative to this view, offset by the padding.
            child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
            x += w;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
