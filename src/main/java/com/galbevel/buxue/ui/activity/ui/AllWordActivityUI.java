/*
 * Builds the all-words screen in code with Anko as a vertical column. From top to bottom it holds
 * a 44dp title bar, a thin line, a list that takes the remaining height, another line, and a 48dp
 * bar of two equal-width labels with icons. createView stores the title view and the list in
 * fields so the activity can attach its adapter afterwards. Both fields stay null until createView
 * runs.
 */
package com.galbevel.buxue.ui.activity.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.buxue.R;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.$$Anko$Factories$CustomViews;
import org.jetbrains.anko.$$Anko$Factories$Sdk27View;
import org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup;
import org.jetbrains.anko.AnkoComponent;
import org.jetbrains.anko.AnkoContext;
import org.jetbrains.anko.CustomLayoutPropertiesKt;
import org.jetbrains.anko.CustomViewPropertiesKt;
import org.jetbrains.anko.DimensionsKt;
import org.jetbrains.anko.Sdk27PropertiesKt;
import org.jetbrains.anko._FrameLayout;
import org.jetbrains.anko._LinearLayout;
import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.anko.recyclerview.v7.$$Anko$Factories$RecyclerviewV7ViewGroup;
import org.jetbrains.anko.recyclerview.v7._RecyclerView;

public final class AllWordActivityUI implements AnkoComponent {
    /**
     * Kept so that AllWordActivity can attach its adapter after the content view is built.
     */
    private RecyclerView recycler;
    private TextView titleTv;


    @Override
    public View createView(AnkoContext ui) {
        Intrinsics.checkNotNullParameter(ui, "ui");
        Function1<Context, _LinearLayout> verticalLayoutFactory = $$Anko$Factories$CustomViews.INSTANCE.getVERTICAL_LAYOUT_FACTORY();
        // Each view comes from an Anko factory given its parent's context, wrapped with theme id
        // 0, which leaves that context as it is.
        View rootView = (View) verticalLayoutFactory.invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(ui), 0));
        _LinearLayout root = (_LinearLayout) rootView;
        Function1<Context, _FrameLayout> frameLayoutFactory = $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getFRAME_LAYOUT();
        View titleBarView = (View) frameLayoutFactory.invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(root), 0));
        _FrameLayout titleBar = (_FrameLayout) titleBarView;
        // The same text view factory is reused later for both bottom-bar labels.
        Function1<Context, TextView> textViewFactory = $$Anko$Factories$Sdk27View.INSTANCE.getTEXT_VIEW();
        View titleView = (View) textViewFactory.invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(titleBar), 0));
        TextView textView = (TextView) titleView;
        // The title shows the app name string resource in 17sp black text.
        Sdk27PropertiesKt.setTextResource(textView, R.string.app_name);
        textView.setTextSize(17.0f);
        textView.setGravity(Gravity.CENTER);
        Sdk27PropertiesKt.setTextColor(textView, Color.BLACK);
        // Each child is added to its parent before its layout params are set. The params class
        // matches that parent: FrameLayout params inside the title bar, and LinearLayout params
        // inside the column and the bottom bar.
        AnkoInternals.INSTANCE.addView(titleBar, titleView);
        // dip converts dp to pixels using this context's display metrics, so each size is computed
        // from the context of the view's parent.
        Context titleBarContext = titleBar.getContext();
        Intrinsics.checkNotNullExpressionValue(titleBarContext, "context");
        // The title fills the bar's width at a fixed 44dp height, and Gravity.CENTER centres its
        // text both ways.
        textView.setLayoutParams(new FrameLayout.LayoutParams(CustomLayoutPropertiesKt.getMatchParent(), DimensionsKt.dip(titleBarContext, 44)));
        this.titleTv = textView;
        AnkoInternals.INSTANCE.addView(root, titleBarView);
        Context rootContext = root.getContext();
        Intrinsics.checkNotNullExpressionValue(rootContext, "context");
        // The title bar takes the full width at a fixed 44dp, the same height as the title it
        // wraps.
        titleBarView.setLayoutParams(new LinearLayout.LayoutParams(CustomLayoutPropertiesKt.getMatchParent(), DimensionsKt.dip(rootContext, 44)));
        Function1<Context, View> viewFactory = $$Anko$Factories$Sdk27View.INSTANCE.getVIEW();
        View topLine = (View) viewFactory.invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(root), 0));
        Sdk27PropertiesKt.setBackgroundColor(topLine, Color.BLACK);
        AnkoInternals.INSTANCE.addView(root, topLine);
        rootContext = root.getContext();
        Intrinsics.checkNotNullExpressionValue(rootContext, "context");
        // A 0.5dp black line, the same colour as the title text, separates the title bar from the
        // list.
        topLine.setLayoutParams(new LinearLayout.LayoutParams(CustomLayoutPropertiesKt.getMatchParent(), DimensionsKt.dip(rootContext, 0.5f)));
        Function1<Context, _RecyclerView> recyclerFactory = $$Anko$Factories$RecyclerviewV7ViewGroup.INSTANCE.getRECYCLER_VIEW();
        View listView = (View) recyclerFactory.invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(root), 0));
        ((_RecyclerView) listView).setLayoutManager(new LinearLayoutManager(ui.getCtx()));
        AnkoInternals.INSTANCE.addView(root, listView);
        RecyclerView recyclerView = (RecyclerView) listView;
        // Height 0 with weight 1 gives the list all the height left over once the fixed children
        // are measured. On a 640dp column, 44 + 0.5 + 0.5 + 48 = 93dp are fixed, so the list gets
        // 547dp.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(CustomLayoutPropertiesKt.getMatchParent(), 0);
        layoutParams.weight = 1.0f;
        recyclerView.setLayoutParams(layoutParams);
        this.recycler = recyclerView;
        // The same plain-view factory builds a second 0.5dp black line, this one above the bottom
        // bar.
        View bottomLine = (View) viewFactory.invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(root), 0));
        Sdk27PropertiesKt.setBackgroundColor(bottomLine, Color.BLACK);
        AnkoInternals.INSTANCE.addView(root, bottomLine);
        rootContext = root.getContext();
        Intrinsics.checkNotNullExpressionValue(rootContext, "context");
        bottomLine.setLayoutParams(new LinearLayout.LayoutParams(CustomLayoutPropertiesKt.getMatchParent(), DimensionsKt.dip(rootContext, 0.5f)));
        Function1<Context, _LinearLayout> linearLayoutFactory = $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getLINEAR_LAYOUT();
        View bottomBarView = (View) linearLayoutFactory.invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(root), 0));
        LinearLayout bottomBar = (_LinearLayout) bottomBarView;
        // A horizontal row whose children are centred vertically within its 48dp height.
        bottomBar.setOrientation(LinearLayout.HORIZONTAL);
        bottomBar.setGravity(Gravity.CENTER_VERTICAL);
        View wordsButtonView = (View) textViewFactory.invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(bottomBar), 0));
        TextView wordsButton = (TextView) wordsButtonView;
        wordsButton.setTextSize(15.0f);
        // The label text comes from a string resource, and its icon goes on the left.
        Sdk27PropertiesKt.setTextResource(wordsButton, R.string.all_words);
        Context buttonContext = wordsButton.getContext();
        Intrinsics.checkNotNullExpressionValue(buttonContext, "context");
        // 6dp of left padding sits between the label's left edge and its icon.
        CustomViewPropertiesKt.setLeftPadding(wordsButton, DimensionsKt.dip(buttonContext, 6));
        // The icon takes its own size as bounds; without bounds it would not be drawn.
        wordsButton.setCompoundDrawablesWithIntrinsicBounds(wordsButton.getResources().getDrawable(R.drawable.icon_words), null, null, null);
        wordsButton.setGravity(Gravity.CENTER);
        // Both labels use 15sp text in the same hex colour.
        Sdk27PropertiesKt.setTextColor(wordsButton, Color.parseColor("#4c4c4c"));
        AnkoInternals.INSTANCE.addView(bottomBar, wordsButtonView);
        LinearLayout.LayoutParams wordsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Width 0 with weight 1 on both labels splits the bar evenly: a 360dp bar gives each
        // 180dp, whatever the text lengths, and each height fills the 48dp bar.
        wordsParams.width = 0;
        wordsParams.weight = 1.0f;
        wordsParams.height = CustomLayoutPropertiesKt.getMatchParent();
        wordsButton.setLayoutParams(wordsParams);
        View exerciseButtonView = (View) textViewFactory.invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(bottomBar), 0));
        TextView exerciseButton = (TextView) exerciseButtonView;
        exerciseButton.setTextSize(15.0f);
        Sdk27PropertiesKt.setTextResource(exerciseButton, R.string.word_exercise);
        buttonContext = exerciseButton.getContext();
        Intrinsics.checkNotNullExpressionValue(buttonContext, "context");
        CustomViewPropertiesKt.setLeftPadding(exerciseButton, DimensionsKt.dip(buttonContext, 6));
        // Same padding, icon placement and gravity as the words label, but with the test icon.
        exerciseButton.setCompoundDrawablesWithIntrinsicBounds(exerciseButton.getResources().getDrawable(R.drawable.icon_test), null, null, null);
        exerciseButton.setGravity(Gravity.CENTER);
        Sdk27PropertiesKt.setTextColor(exerciseButton, Color.parseColor("#4c4c4c"));
        AnkoInternals.INSTANCE.addView(bottomBar, exerciseButtonView);
        LinearLayout.LayoutParams exerciseParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        exerciseParams.width = 0;
        exerciseParams.weight = 1.0f;
        exerciseParams.height = CustomLayoutPropertiesKt.getMatchParent();
        exerciseButton.setLayoutParams(exerciseParams);
        AnkoInternals.INSTANCE.addView(root, bottomBarView);
        rootContext = root.getContext();
        Intrinsics.checkNotNullExpressionValue(rootContext, "context");
        // The bottom bar spans the full width at 48dp tall.
        bottomBarView.setLayoutParams(new LinearLayout.LayoutParams(CustomLayoutPropertiesKt.getMatchParent(), DimensionsKt.dip(rootContext, 48)));
        // The column becomes the AnkoContext's single view, which getView returns for the activity
        // to show.
        AnkoInternals.INSTANCE.addView(ui, rootView);
        return ui.getView();
    }

    /**
     * Null until createView has run.
     */
    public final RecyclerView getRecycler() {
        return this.recycler;
    }

    /**
     * Null until createView has run; it shows the app name unless a caller changes it.
     */
    public final TextView getTitleTv() {
        return this.titleTv;
    }

    public final void setRecycler(RecyclerView recyclerView) {
        this.recycler = recyclerView;
    }

    public final void setTitleTv(TextView textView) {
        this.titleTv = textView;
    }
}
