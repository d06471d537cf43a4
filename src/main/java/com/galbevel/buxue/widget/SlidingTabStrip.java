/*
 * setViewPager builds one TextView per adapter page in a horizontal row and listens for page
 * changes. From then on, select is the one path that moves the current tab, whether a tab tap or
 * other code turned the pager. select recolours the tabs, scrolls the strip to centre the chosen
 * tab, and stores the position that onDraw reads to paint the bar under that tab. Text size and
 * padding are applied only while the tabs are built, so they must be set before setViewPager.
 */
package com.galbevel.buxue.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs, one for each page of a ViewPager (its page titles), scrolling sideways, with an
 * indicator line under the current page's tab. A tab tap turns to its page.
 */
public class SlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private int currentPosition = 0;
    /**
     * All sizes here are raw pixels, not dp: an 8 px bar, 24 px side padding and 40 px text (tabs
     * use COMPLEX_UNIT_PX).
     */
    private int indicatorHeight = 8;
    private int indicatorColor = Color.parseColor("#FF8F00");
    private int tabPaddingLeftRight = 24;
    private int textSize = 40;

    public SlidingTabStrip(Context context) {
        this(context, null);
    }

    public SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the tab row to at least the strip's width; the tabs keep their own widths and
        // stay at the start.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default; without this line the indicator bar would never be
        // painted.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // Keeps the strip in step however the page changes, including swipes and setCurrentItem
        // calls from elsewhere.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // A pager with no adapter gets no tabs; select then finds no child, so it neither scrolls
        // nor draws a bar.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tab.setPadding(tabPaddingLeftRight, 0, tabPaddingLeftRight, 0);
            // The tap only turns the pager; the recolouring and scrolling follow through
            // onPageSelected.
            tab.setOnClickListener(v -> viewPager.setCurrentItem(position));
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Marks the starting page at once, because onPageSelected does not fire for the page
        // already showing.
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        currentPosition = position;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextColor(i == position ? indicatorColor : Color.DKGRAY);
        }
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Centres the tab: for a 400 px strip and a tab 100 px wide at left 500, the target is
            // 500 - (400 - 100) / 2 = 350. HorizontalScrollView clamps targets that fall outside
            // its scroll range.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab == null) {
            return;
        }
        indicatorPaint.setColor(indicatorColor);
        // The tab's left and right are content coordinates, and this canvas is already shifted by
        // the scroll offset, so the bar moves with its tab.
        canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(), indicatorPaint);
    }

    public int getIndicatorHeight() {
        return indicatorHeight;
    }

    public void setIndicatorHeight(int indicatorHeight) {
        this.indicatorHeight = indicatorHeight;
        invalidate();
    }

    public int getIndicatorColor() {
        return indicatorColor;
    }

    /**
     * The bar redraws at once; the chosen tab's text takes the new colour on the next select.
     */
    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public int getTabPaddingLeftRight() {
        return tabPaddingLeftRight;
    }

    /**
     * Only tabs built by a later setViewPager use this value.
     */
    public void setTabPaddingLeftRight(int tabPaddingLeftRight) {
        this.tabPaddingLeftRight = tabPaddingLeftRight;
    }

    public int getTextSize() {
        return textSize;
    }

    /**
     * In pixels; only tabs built by a later setViewPager use it.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }
}
