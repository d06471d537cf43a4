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

import f.n;
import f.r.c.l;
import f.r.d.h_2;

import org.jetbrains.anko._FrameLayout;
import org.jetbrains.anko._LinearLayout;
import org.jetbrains.anko.a_2;
import org.jetbrains.anko.b_2;
import org.jetbrains.anko.c_2;
import org.jetbrains.anko.f_2;
import org.jetbrains.anko.g_2;
import org.jetbrains.anko.k;
import org.jetbrains.anko.o;
import org.jetbrains.anko.recyclerview.v7._RecyclerView;

/**
 * Builds the all-words screen in code: a 44dp title bar, a divider, a list filling the remaining
 * height, another divider and a 48dp bar with two equal buttons.
 */
public final class AllWordActivityUI implements f_2 {
    private RecyclerView recycler;
    private TextView titleTv;


    @Override
    public View createView(g_2 ui) {
        h_2.c(ui, "ui");
        l<Context, _LinearLayout> linearLayoutFactory = a_2.b_4.a();
        View linearLayoutView = (View) linearLayoutFactory.a(org.jetbrains.anko.q.a_2.a.a(org.jetbrains.anko.q.a_2.a.a(ui), 0));
        _LinearLayout linearLayout2 = (_LinearLayout) linearLayoutView;
        l<Context, _FrameLayout> frameLayoutFactory = c_2.c_4.a();
        View view = (View) frameLayoutFactory.a(org.jetbrains.anko.q.a_2.a.a(org.jetbrains.anko.q.a_2.a.a(linearLayout2), 0));
        _FrameLayout _frameLayout = (_FrameLayout) view;
        l<Context, TextView> textViewFactory = b_2.f_4.d();
        View view2 = (View) textViewFactory.a(org.jetbrains.anko.q.a_2.a.a(org.jetbrains.anko.q.a_2.a.a(_frameLayout), 0));
        TextView textView = (TextView) view2;
        o.b(textView, R.string.app_name);
        textView.setTextSize(17.0f);
        textView.setGravity(17);
        o.a(textView, -16777216);
        n nVar = n.a;
        org.jetbrains.anko.q.a_2.a.a(_frameLayout, view2);
        int width = k.a();
        Context paramContext = _frameLayout.getContext();
        h_2.a(paramContext, "context");
        // The title fills the bar's width at a fixed 44dp height, and gravity 17 centres its text
        // both ways.
        textView.setLayoutParams(new FrameLayout.LayoutParams(width, org.jetbrains.anko.n.a(paramContext, 44)));
        this.titleTv = textView;
        n nVar2 = n.a;
        org.jetbrains.anko.q.a_2.a.a(linearLayout2, view);
        FrameLayout frameLayout = (FrameLayout) view;
        int width2 = k.a();
        Context context2 = linearLayout2.getContext();
        h_2.a(context2, "context");
        frameLayout.setLayoutParams(new LinearLayout.LayoutParams(width2, org.jetbrains.anko.n.a(context2, 44)));
        l<Context, View> viewFactory = b_2.f_4.e();
        View view3 = (View) viewFactory.a(org.jetbrains.anko.q.a_2.a.a(org.jetbrains.anko.q.a_2.a.a(linearLayout2), 0));
        o.a(view3, -16777216);
        n nVar3 = n.a;
        org.jetbrains.anko.q.a_2.a.a(linearLayout2, view3);
        int width3 = k.a();
        Context context3 = linearLayout2.getContext();
        h_2.a(context3, "context");
        // A 0.5dp line in colour -16777216 (opaque black, the same colour as the title text)
        // separates the title bar from the list.
        view3.setLayoutParams(new LinearLayout.LayoutParams(width3, org.jetbrains.anko.n.a(context3, 0.5f)));
        l<Context, _RecyclerView> recyclerFactory = org.jetbrains.anko.recyclerview.v7.a_2.b.a();
        View view4 = (View) recyclerFactory.a(org.jetbrains.anko.q.a_2.a.a(org.jetbrains.anko.q.a_2.a.a(linearLayout2), 0));
        ((_RecyclerView) view4).setLayoutManager(new LinearLayoutManager(ui.b()));
        n nVar4 = n.a;
        org.jetbrains.anko.q.a_2.a.a(linearLayout2, view4);
        RecyclerView recyclerView2 = (RecyclerView) view4;
        int width4 = k.a();
        // Height 0 with weight 1 lets the list take all height left after the fixed bars, so the
        // bottom bar stays on screen however long the list gets.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width4, 0);
        layoutParams.weight = 1.0f;
        n nVar5 = n.a;
        recyclerView2.setLayoutParams(layoutParams);
        // Kept so the activity can attach its adapter; it stays null until createView has run.
        this.recycler = recyclerView2;
        l<Context, View> viewFactory2 = b_2.f_4.e();
        View view5 = (View) viewFactory2.a(org.jetbrains.anko.q.a_2.a.a(org.jetbrains.anko.q.a_2.a.a(linearLayout2), 0));
        o.a(view5, -16777216);
        n nVar6 = n.a;
        org.jetbrains.anko.q.a_2.a.a(linearLayout2, view5);
        int width5 = k.a();
        Context context4 = linearLayout2.getContext();
        h_2.a(context4, "context");
        view5.setLayoutParams(new LinearLayout.LayoutParams(width5, org.jetbrains.anko.n.a(context4, 0.5f)));
        l<Context, _LinearLayout> linearLayoutFactory2 = c_2.c_4.b();
        View view6 = (View) linearLayoutFactory2.a(org.jetbrains.anko.q.a_2.a.a(org.jetbrains.anko.q.a_2.a.a(linearLayout2), 0));
        LinearLayout linearLayout3 = (_LinearLayout) view6;
        // Orientation 0 is horizontal and gravity 16 centres the buttons vertically.
        linearLayout3.setOrientation(0);
        linearLayout3.setGravity(16);
        l<Context, TextView> textViewFactory2 = b_2.f_4.d();
        View view7 = (View) textViewFactory2.a(org.jetbrains.anko.q.a_2.a.a(org.jetbrains.anko.q.a_2.a.a(linearLayout3), 0));
        TextView textView2 = (TextView) view7;
        textView2.setTextSize(15.0f);
        o.b(textView2, R.string.all_words);
        Context paramContext2 = textView2.getContext();
        h_2.a(paramContext2, "context");
        org.jetbrains.anko.l.f(textView2, org.jetbrains.anko.n.a(paramContext2, 6));
        // setCompoundDrawables draws nothing unless the drawable already has bounds set.
        textView2.setCompoundDrawables(textView2.getResources().getDrawable(R.drawable.icon_words), null, null, null);
        textView2.setGravity(17);
        o.a(textView2, Color.parseColor("#4c4c4c"));
        n nVar7 = n.a;
        org.jetbrains.anko.q.a_2.a.a(linearLayout3, view7);
        TextView textView3 = textView2;
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-2, -2);
        // Width 0 with weight 1 on both buttons splits the bar into two equal halves whatever
        // their text length.
        layoutParams2.width = 0;
        layoutParams2.weight = 1.0f;
        layoutParams2.height = k.a();
        textView3.setLayoutParams(layoutParams2);
        l<Context, TextView> textViewFactory3 = b_2.f_4.d();
        View view8 = (View) textViewFactory3.a(org.jetbrains.anko.q.a_2.a.a(org.jetbrains.anko.q.a_2.a.a(linearLayout3), 0));
        TextView textView4 = (TextView) view8;
        textView4.setTextSize(15.0f);
        o.b(textView4, R.string.word_exercise);
        Context paramContext3 = textView4.getContext();
        h_2.a(paramContext3, "context");
        org.jetbrains.anko.l.f(textView4, org.jetbrains.anko.n.a(paramContext3, 6));
        textView4.setCompoundDrawables(textView4.getResources().getDrawable(R.drawable.icon_test), null, null, null);
        textView4.setGravity(17);
        o.a(textView4, Color.parseColor("#4c4c4c"));
        n nVar8 = n.a;
        org.jetbrains.anko.q.a_2.a.a(linearLayout3, view8);
        TextView textView5 = textView4;
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-2, -2);
        layoutParams3.width = 0;
        layoutParams3.weight = 1.0f;
        layoutParams3.height = k.a();
        textView5.setLayoutParams(layoutParams3);
        n nVar9 = n.a;
        org.jetbrains.anko.q.a_2.a.a(linearLayout2, view6);
        LinearLayout linearLayout4 = (LinearLayout) view6;
        int width6 = k.a();
        Context context5 = linearLayout2.getContext();
        h_2.a(context5, "context");
        linearLayout4.setLayoutParams(new LinearLayout.LayoutParams(width6, org.jetbrains.anko.n.a(context5, 48)));
        org.jetbrains.anko.q.a_2.a.a(ui, linearLayoutView);
        LinearLayout linearLayout5 = (LinearLayout) linearLayoutView;
        // The view built on the ui context is returned, so the outer linear layout becomes the
        // screen's root.
        return ui.j();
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
