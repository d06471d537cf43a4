/*
 * Builds the irregular-word screen in code with Anko: a vertical root holds a 44dp top bar (back
 * icon plus centered title), a one-pixel divider and a list that fills the rest of the height.
 * createView stores the title and list views in fields, so the owning activity can reach them
 * through getTitle and getRecycler, but only after createView has run. Tapping the back icon
 * forwards to the owner's onBackPressed. The list uses a FocusLinearLayoutManager, and the caller
 * is left to set the adapter and title text.
 */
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

import kotlin.jvm.functions.Function1;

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

public final class IrregularWordActivityUI implements AnkoComponent {
    /**
     * Both fields are null until createView assigns them, and the setters below can replace them
     * from outside.
     */
    private RecyclerView   recycler;
    private TextView       title;
    /**
     * Builds the screen layout in the given context and keeps references to the title and the list.
     *
     * @param ui the context to build the view in
     * @return the view built in the given context
     */
    @Override
    public View createView(AnkoContext ui) {
        // Each view is made the same way: a factory builds it in its parent's context (theme 0
        // leaves that context unwrapped), it is configured and added to its parent, and then it
        // gets layout params of the parent's type.
        Function1<Context, _LinearLayout> linearLayoutFactory = $$Anko$Factories$CustomViews.INSTANCE.getVERTICAL_LAYOUT_FACTORY();
        AnkoInternals internals = AnkoInternals.INSTANCE;
        View rootView = (View) linearLayoutFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(ui), 0));
        _LinearLayout rootLayout = (_LinearLayout) rootView;
        // Lets the root take padding for the system bars, so the top bar is not drawn under the
        // status bar.
        rootLayout.setFitsSystemWindows(true);
        Sdk27PropertiesKt.setBackgroundColor(rootLayout, rootLayout.getResources().getColor(R.color.mainBackground));

        // Top bar with a back button and a centered title
        Function1<Context, _FrameLayout> frameLayoutFactory = $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getFRAME_LAYOUT();
        View topBarView = (View) frameLayoutFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(rootLayout), 0));
        _FrameLayout topBar = (_FrameLayout) topBarView;

        Function1<Context, ImageView> imageViewFactory = $$Anko$Factories$Sdk27View.INSTANCE.getIMAGE_VIEW();
        View backView = (View) imageViewFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(topBar), 0));
        ImageView image = (ImageView) backView;
        Sdk27PropertiesKt.setImageResource(image, R.drawable.ic_back);
        internals.addView(topBar, backView);
        // -2 is WRAP_CONTENT, so the icon keeps its own size; the 10dp top and bottom margins keep
        // it inside the 44dp bar.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-2, -2);
        lp.leftMargin = DimensionsKt.dip(topBar.getContext(), 16);
        lp.topMargin = DimensionsKt.dip(topBar.getContext(), 10);
        lp.bottomMargin = DimensionsKt.dip(topBar.getContext(), 10);
        image.setLayoutParams(lp);
        image.setImageTintList(ColorStateList.valueOf(topBar.getResources().getColor(R.color.contentBlackColor1)));
        // The handler casts the AnkoContext owner to IrregularWordActivity, so this component must
        // be built with that activity as owner, or a tap throws ClassCastException.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ((IrregularWordActivity) ui.getOwner()).onBackPressed();
            }
        });

        Function1<Context, TextView> textViewFactory = $$Anko$Factories$Sdk27View.INSTANCE.getTEXT_VIEW();
        View titleView = (View) textViewFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(topBar), 0));
        TextView textView = (TextView) titleView;
        textView.setTextSize(14f);
        textView.setGravity(Gravity.CENTER);
        Sdk27PropertiesKt.setTextColor(textView, textView.getResources().getColor(R.color.contentBlackColor1));
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        internals.addView(topBar, titleView);
        // The title fills the bar's full width and 44dp height, so Gravity.CENTER centers the text
        // across the whole bar rather than beside the back icon, which it overlaps in the
        // FrameLayout.
        textView.setLayoutParams(new FrameLayout.LayoutParams(CustomLayoutPropertiesKt.getMatchParent(), DimensionsKt.dip(topBar.getContext(), 44)));
        title = textView;

        internals.addView(rootLayout, topBarView);
        // The bar is given the same 44dp height as its title, so the title's vertical centering
        // matches the bar.
        topBarView.setLayoutParams(new LinearLayout.LayoutParams(CustomLayoutPropertiesKt.getMatchParent(), DimensionsKt.dip(rootLayout.getContext(), 44)));

        Function1<Context, View> viewFactory = $$Anko$Factories$Sdk27View.INSTANCE.getVIEW();
        View divider = (View) viewFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(rootLayout), 0));
        Sdk27PropertiesKt.setBackgroundColor(divider, divider.getResources().getColor(R.color.divider2));
        internals.addView(rootLayout, divider);
        // A height of 1 is raw pixels, not dip, so the line stays one pixel thick at every screen
        // density.
        divider.setLayoutParams(new LinearLayout.LayoutParams(CustomLayoutPropertiesKt.getMatchParent(), 1));

        Function1<Context, _RecyclerView> recyclerViewFactory = $$Anko$Factories$RecyclerviewV7ViewGroup.INSTANCE.getRECYCLER_VIEW();
        View listView = (View) recyclerViewFactory.invoke(internals.wrapContextIfNeeded(internals.getContext(rootLayout), 0));
        _RecyclerView recyclerView = (_RecyclerView) listView;
        recyclerView.setLayoutManager(new FocusLinearLayoutManager(ui.getCtx()));
        Sdk27PropertiesKt.setBackgroundColor(recyclerView, recyclerView.getResources().getColor(R.color.grayBackground));
        internals.addView(rootLayout, listView);
        // Height 0 with weight 1 makes the list take all vertical space left after the 44dp bar
        // and the 1px divider.
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(CustomLayoutPropertiesKt.getMatchParent(), 0);
        listParams.weight = 1f;
        // The 20dp side padding is set on the root, so it insets the top bar and the divider as
        // well as the list.
        CustomViewPropertiesKt.setLeftPadding(rootLayout, DimensionsKt.dip(rootLayout.getContext(), 20));
        CustomViewPropertiesKt.setRightPadding(rootLayout, DimensionsKt.dip(rootLayout.getContext(), 20));
        recyclerView.setLayoutParams(listParams);
        recycler = recyclerView;

        // The root is attached to the AnkoContext only after all its children are in place, and
        // that same view is returned.
        internals.addView(ui, rootView);
        return rootView;
    }

    public final RecyclerView getRecycler() {
        return recycler;
    }

    public final TextView getTitle() {
        return title;
    }

    /**
     * The setters only swap the stored references; they do not change the layout that createView
     * built.
     */
    public final void setRecycler(RecyclerView recyclerView) {
        recycler = recyclerView;
    }

    public final void setTitle(TextView textView) {
        title = textView;
    }
}
