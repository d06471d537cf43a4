package com.galbevel.buxue.ui.activity.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.buxue.R;
import com.galbevel.buxue.custom.FocusLinearLayoutManager;
import com.galbevel.buxue.ui.activity.IrregularWordActivity;

import f.r.c.l;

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
 * Builds the irregular-word screen: a top bar (back button and centered title), a divider, then
 * the word list. The title and list references stay null until createView runs.
 */
public final class IrregularWordActivityUI implements f_2 {
    private RecyclerView   recycler;
    private TextView       title;
    /**
     * Builds the screen layout in the given context and keeps references to the title and the list.
     *
     * @param ui the context to build the view in
     * @return the view built in the given context
     */
    @Override
    public View createView(g_2 ui) {
        l<Context, _LinearLayout> linearLayoutFactory = a_2.b_4.a();
        org.jetbrains.anko.q.a_2 internals = org.jetbrains.anko.q.a_2.a;
        View rootView = (View) linearLayoutFactory.a(internals.a(internals.a(ui), 0));
        _LinearLayout rootLayout = (_LinearLayout) rootView;
        // Lets the root take the system window insets so the top bar sits below the status bar.
        rootLayout.setFitsSystemWindows(true);
        o.a(rootLayout, rootLayout.getResources().getColor(R.color.mainBackground));

        // Top bar with a back button and a centered title
        l<Context, _FrameLayout> frameLayoutFactory = c_2.c_4.a();
        View topBarView = (View) frameLayoutFactory.a(internals.a(internals.a(rootLayout), 0));
        _FrameLayout topBar = (_FrameLayout) topBarView;

        l<Context, ImageView> imageViewFactory = b_2.f_4.b();
        View backView = (View) imageViewFactory.a(internals.a(internals.a(topBar), 0));
        ImageView image = (ImageView) backView;
        o.a(image, R.drawable.ic_back);
        internals.a(topBar, backView);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-2, -2);
        lp.leftMargin = org.jetbrains.anko.n.a(topBar.getContext(), 16);
        lp.topMargin = org.jetbrains.anko.n.a(topBar.getContext(), 10);
        lp.bottomMargin = org.jetbrains.anko.n.a(topBar.getContext(), 10);
        image.setLayoutParams(lp);
        image.setImageTintList(ColorStateList.valueOf(topBar.getResources().getColor(R.color.contentBlackColor1)));
        // The back button forwards to the host's onBackPressed. The cast requires the owner to be
        // an IrregularWordActivity; any other owner throws ClassCastException on click.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ((IrregularWordActivity) ui.h()).onBackPressed();
            }
        });

        l<Context, TextView> textViewFactory = b_2.f_4.d();
        View titleView = (View) textViewFactory.a(internals.a(internals.a(topBar), 0));
        TextView textView = (TextView) titleView;
        textView.setTextSize(14f);
        textView.setGravity(Gravity.CENTER);
        o.a(textView, textView.getResources().getColor(R.color.contentBlackColor1));
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        internals.a(topBar, titleView);
        // The title spans the full 44dp bar height, so Gravity.CENTER centers it both across the
        // bar and vertically. The back button is drawn over its left edge.
        textView.setLayoutParams(new FrameLayout.LayoutParams(k.a(), org.jetbrains.anko.n.a(topBar.getContext(), 44)));
        // Kept so the activity can set the title text after the layout is built.
        title = textView;

        internals.a(rootLayout, topBarView);
        topBarView.setLayoutParams(new LinearLayout.LayoutParams(k.a(), org.jetbrains.anko.n.a(rootLayout.getContext(), 44)));

        l<Context, View> viewFactory = b_2.f_4.e();
        View divider = (View) viewFactory.a(internals.a(internals.a(rootLayout), 0));
        o.a(divider, divider.getResources().getColor(R.color.divider2));
        internals.a(rootLayout, divider);
        // The height is 1 raw pixel, not dp, so the divider stays one pixel thick on every
        // density.
        divider.setLayoutParams(new LinearLayout.LayoutParams(k.a(), 1));

        l<Context, _RecyclerView> recyclerViewFactory = org.jetbrains.anko.recyclerview.v7.a_2.b.a();
        View listView = (View) recyclerViewFactory.a(internals.a(internals.a(rootLayout), 0));
        _RecyclerView recyclerView = (_RecyclerView) listView;
        recyclerView.setLayoutManager(new FocusLinearLayoutManager(ui.b()));
        o.a(recyclerView, recyclerView.getResources().getColor(R.color.grayBackground));
        internals.a(rootLayout, listView);
        // Height 0 with weight 1 gives the list all space left below the 44dp bar and the divider.
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(k.a(), 0);
        listParams.weight = 1f;
        org.jetbrains.anko.l.c(rootLayout, org.jetbrains.anko.n.a(rootLayout.getContext(), 20));
        org.jetbrains.anko.l.d(rootLayout, org.jetbrains.anko.n.a(rootLayout.getContext(), 20));
        recyclerView.setLayoutParams(listParams);
        recycler = recyclerView;

        // The root is attached to the builder context before it is returned.
        internals.a(ui, rootView);
        return (LinearLayout) rootView;
    }

    public final RecyclerView getRecycler() {
        return recycler;
    }

    public final TextView getTitle() {
        return title;
    }

    public final void setRecycler(RecyclerView recyclerView) {
        recycler = recyclerView;
    }

    public final void setTitle(TextView textView) {
        title = textView;
    }
}
