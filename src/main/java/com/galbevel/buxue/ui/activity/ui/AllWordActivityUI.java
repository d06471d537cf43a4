package com.galbevel.buxue.ui.activity.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.buxue.R;

import kotlin.Unit;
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

/**
 * Builds the all-words screen in code: a 44dp title bar, a divider, a list filling the remaining
 * height, another divider and a 48dp bar with two equal buttons.
 */
public final class AllWordActivityUI implements AnkoComponent {
    private RecyclerView recycler;
    private TextView titleTv;


    @Override
    public View createView(AnkoContext ui) {
        Intrinsics.checkNotNullParameter(ui, "ui");
        Function1<Context, _LinearLayout> linearLayoutFactory = $$Anko$Factories$CustomViews.INSTANCE.getVERTICAL_LAYOUT_FACTORY();
        View linearLayoutView = (View) linearLayoutFactory.invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(ui), 0));
        _LinearLayout linearLayout2 = (_LinearLayout) linearLayoutView;
        Function1<Context, _FrameLayout> frameLayoutFactory = $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getFRAME_LAYOUT();
        View view = (View) frameLayoutFactory.invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(linearLayout2), 0));
        _FrameLayout _frameLayout = (_FrameLayout) view;
        Function1<Context, TextView> textViewFactory = $$Anko$Factories$Sdk27View.INSTANCE.getTEXT_VIEW();
        View view2 = (View) textViewFactory.invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(_frameLayout), 0));
        TextView textView = (TextView) view2;
        Sdk27PropertiesKt.setTextResource(textView, R.string.app_name);
        textView.setTextSize(17.0f);
        textView.setGravity(17);
        Sdk27PropertiesKt.setTextColor(textView, -16777216);
        Unit nVar = Unit.INSTANCE;
        AnkoInternals.INSTANCE.addView(_frameLayout, view2);
        int width = CustomLayoutPropertiesKt.getMatchParent();
        Context paramContext = _frameLayout.getContext();
        Intrinsics.checkNotNullExpressionValue(paramContext, "context");
        // The title fills the bar's width at a fixed 44dp height, and gravity 17 centres its text
        // both ways.
        textView.setLayoutParams(new FrameLayout.LayoutParams(width, DimensionsKt.dip(paramContext, 44)));
        this.titleTv = textView;
        Unit nVar2 = Unit.INSTANCE;
        AnkoInternals.INSTANCE.addView(linearLayout2, view);
        FrameLayout frameLayout = (FrameLayout) view;
        int width2 = CustomLayoutPropertiesKt.getMatchParent();
        Context context2 = linearLayout2.getContext();
        Intrinsics.checkNotNullExpressionValue(context2, "context");
        frameLayout.setLayoutParams(new LinearLayout.LayoutParams(width2, DimensionsKt.dip(context2, 44)));
        Function1<Context, View> viewFactory = $$Anko$Factories$Sdk27View.INSTANCE.getVIEW();
        View view3 = (View) viewFactory.invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(linearLayout2), 0));
        Sdk27PropertiesKt.setBackgroundColor(view3, -16777216);
        Unit nVar3 = Unit.INSTANCE;
        AnkoInternals.INSTANCE.addView(linearLayout2, view3);
        int width3 = CustomLayoutPropertiesKt.getMatchParent();
        Context context3 = linearLayout2.getContext();
        Intrinsics.checkNotNullExpressionValue(context3, "context");
        // A 0.5dp line in colour -16777216 (opaque black, the same colour as the title text)
        // separates the title bar from the list.
        view3.setLayoutParams(new LinearLayout.LayoutParams(width3, DimensionsKt.dip(context3, 0.5f)));
        Function1<Context, _RecyclerView> recyclerFactory = $$Anko$Factories$RecyclerviewV7ViewGroup.INSTANCE.getRECYCLER_VIEW();
        View view4 = (View) recyclerFactory.invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(linearLayout2), 0));
        ((_RecyclerView) view4).setLayoutManager(new LinearLayoutManager(ui.getCtx()));
        Unit nVar4 = Unit.INSTANCE;
        AnkoInternals.INSTANCE.addView(linearLayout2, view4);
        RecyclerView recyclerView2 = (RecyclerView) view4;
        int width4 = CustomLayoutPropertiesKt.getMatchParent();
        // Height 0 with weight 1 lets the list take all height left after the fixed bars, so the
        // bottom bar stays on screen however long the list gets.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width4, 0);
        layoutParams.weight = 1.0f;
        Unit nVar5 = Unit.INSTANCE;
        recyclerView2.setLayoutParams(layoutParams);
        // Kept so the activity can attach its adapter; it stays null until createView has run.
        this.recycler = recyclerView2;
        Function1<Context, View> viewFactory2 = $$Anko$Factories$Sdk27View.INSTANCE.getVIEW();
        View view5 = (View) viewFactory2.invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(linearLayout2), 0));
        Sdk27PropertiesKt.setBackgroundColor(view5, -16777216);
        Unit nVar6 = Unit.INSTANCE;
        AnkoInternals.INSTANCE.addView(linearLayout2, view5);
        int width5 = CustomLayoutPropertiesKt.getMatchParent();
        Context context4 = linearLayout2.getContext();
        Intrinsics.checkNotNullExpressionValue(context4, "context");
        view5.setLayoutParams(new LinearLayout.LayoutParams(width5, DimensionsKt.dip(context4, 0.5f)));
        Function1<Context, _LinearLayout> linearLayoutFactory2 = $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getLINEAR_LAYOUT();
        View view6 = (View) linearLayoutFactory2.invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(linearLayout2), 0));
        LinearLayout linearLayout3 = (_LinearLayout) view6;
        // Orientation 0 is horizontal and gravity 16 centres the buttons vertically.
        linearLayout3.setOrientation(0);
        linearLayout3.setGravity(16);
        Function1<Context, TextView> textViewFactory2 = $$Anko$Factories$Sdk27View.INSTANCE.getTEXT_VIEW();
        View view7 = (View) textViewFactory2.invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(linearLayout3), 0));
        TextView textView2 = (TextView) view7;
        textView2.setTextSize(15.0f);
        Sdk27PropertiesKt.setTextResource(textView2, R.string.all_words);
        Context paramContext2 = textView2.getContext();
        Intrinsics.checkNotNullExpressionValue(paramContext2, "context");
        CustomViewPropertiesKt.setLeftPadding(textView2, DimensionsKt.dip(paramContext2, 6));
        // The icon takes its own size as bounds; without bounds it would not be drawn.
        textView2.setCompoundDrawablesWithIntrinsicBounds(textView2.getResources().getDrawable(R.drawable.icon_words), null, null, null);
        textView2.setGravity(17);
        Sdk27PropertiesKt.setTextColor(textView2, Color.parseColor("#4c4c4c"));
        Unit nVar7 = Unit.INSTANCE;
        AnkoInternals.INSTANCE.addView(linearLayout3, view7);
        TextView textView3 = textView2;
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-2, -2);
        // Width 0 with weight 1 on both buttons splits the bar into two equal halves whatever
        // their text length.
        layoutParams2.width = 0;
        layoutParams2.weight = 1.0f;
        layoutParams2.height = CustomLayoutPropertiesKt.getMatchParent();
        textView3.setLayoutParams(layoutParams2);
        Function1<Context, TextView> textViewFactory3 = $$Anko$Factories$Sdk27View.INSTANCE.getTEXT_VIEW();
        View view8 = (View) textViewFactory3.invoke(AnkoInternals.INSTANCE.wrapContextIfNeeded(AnkoInternals.INSTANCE.getContext(linearLayout3), 0));
        TextView textView4 = (TextView) view8;
        textView4.setTextSize(15.0f);
        Sdk27PropertiesKt.setTextResource(textView4, R.string.word_exercise);
        Context paramContext3 = textView4.getContext();
        Intrinsics.checkNotNullExpressionValue(paramContext3, "context");
        CustomViewPropertiesKt.setLeftPadding(textView4, DimensionsKt.dip(paramContext3, 6));
        textView4.setCompoundDrawablesWithIntrinsicBounds(textView4.getResources().getDrawable(R.drawable.icon_test), null, null, null);
        textView4.setGravity(17);
        Sdk27PropertiesKt.setTextColor(textView4, Color.parseColor("#4c4c4c"));
        Unit nVar8 = Unit.INSTANCE;
        AnkoInternals.INSTANCE.addView(linearLayout3, view8);
        TextView textView5 = textView4;
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-2, -2);
        layoutParams3.width = 0;
        layoutParams3.weight = 1.0f;
        layoutParams3.height = CustomLayoutPropertiesKt.getMatchParent();
        textView5.setLayoutParams(layoutParams3);
        Unit nVar9 = Unit.INSTANCE;
        AnkoInternals.INSTANCE.addView(linearLayout2, view6);
        LinearLayout linearLayout4 = (LinearLayout) view6;
        int width6 = CustomLayoutPropertiesKt.getMatchParent();
        Context context5 = linearLayout2.getContext();
        Intrinsics.checkNotNullExpressionValue(context5, "context");
        linearLayout4.setLayoutParams(new LinearLayout.LayoutParams(width6, DimensionsKt.dip(context5, 48)));
        AnkoInternals.INSTANCE.addView(ui, linearLayoutView);
        LinearLayout linearLayout5 = (LinearLayout) linearLayoutView;
        // The view built on the ui context is returned, so the outer linear layout becomes the
        // screen's root.
        return ui.getView();
    }

    public final RecyclerView getRecycler() {
        return this.recycler;
    }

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
