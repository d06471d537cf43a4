/*
 * Builds and shows a bottom-anchored, non-cancelable dialog in which the user picks entries from a
 * six-column grid, then passes the selection to a listener. show() builds the whole view tree in
 * code, creates a WordSelectAdapter over datas and attaches it to the grid, and then shows the
 * dialog. The dialog is held in a static field shared by all instances, so show() first closes any
 * dialog already open, and Companion.dismiss() can close it from anywhere. Both buttons work
 * through the current adapter: select-all marks every entry, and next closes the dialog and
 * reports only when at least one entry is selected.
 */
package com.galbevel.buxue.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.c_2;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.buxue.R;
import com.galbevel.buxue.h.WordSelectAdapter;
import com.galbevel.buxue.ui.activity.AllWordActivity;

import f.r.c.l;
import f.r.d.e_2;
import f.r.d.q;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.anko._LinearLayout;
import org.jetbrains.anko.b_2;
import org.jetbrains.anko.k;
import org.jetbrains.anko.n;
import org.jetbrains.anko.o;
import org.jetbrains.anko.q.a_2;
import org.jetbrains.anko.recyclerview.v7._RecyclerView;

public final class SelectCourseDialog {
    public static final Companion Companion;
    /**
     * show() creates a new adapter on each call; before the first call this is null, which is why
     * the button handlers check it.
     */
    private WordSelectAdapter adapter;
    private final Context activity;
    /**
     * Read only when show() builds the adapter, so replacing it through setDatas affects the next
     * show() and not a dialog that is already open.
     */
    private ArrayList<AllWordActivity.AllWordBean> datas;
    /**
     * Static, so at most one dialog is tracked across all SelectCourseDialog instances;
     * Companion.dismiss() resets it to null.
     */
    private static c_2 dialog;
    private final OnSelectFinishListener onSelectFinishListener;

    public SelectCourseDialog(Context activity, OnSelectFinishListener onSelectFinishListener, ArrayList<AllWordActivity.AllWordBean> datas) {
        this.activity = activity;
        this.onSelectFinishListener = onSelectFinishListener;
        this.datas = datas;
    }

    public final WordSelectAdapter getAdapter() {
        return this.adapter;
    }

    public final ArrayList<AllWordActivity.AllWordBean> getDatas() {
        return this.datas;
    }

    public final void setAdapter(WordSelectAdapter wordSelectAdapter) {
        this.adapter = wordSelectAdapter;
    }

    public final void setDatas(ArrayList<AllWordActivity.AllWordBean> arrayList) {
        this.datas = arrayList;
    }

    public final void show() {
        // Closes a dialog left open by an earlier show(), from this or another instance, before
        // the static field is overwritten further down.
        SelectCourseDialog.Companion.dismiss();
        q<RecyclerView> recycler = new q<>();
        recycler.a = null;
        Context context = this.activity;
        a_2 internals = a_2.a;
        View rootView = (View) org.jetbrains.anko.a_2.b_4.a().a(internals.a(context, 0));
        _LinearLayout rootLayout = (_LinearLayout) rootView;
        o.a(rootLayout, rootLayout.getResources().getColor(R.color.mainBackground));
        rootLayout.setPadding(0, 0, 0, 0);

        l<Context, TextView> textViewFactory = b_2.f_4.d();
        View titleView = (View) textViewFactory.a(internals.a(internals.a(rootLayout), 0));
        TextView titleText = (TextView) titleView;
        titleText.setText("选择单词练习课文");
        titleText.setTextSize(17.0F);
        o.a(titleText, Color.parseColor("#4c4c4c"));
        titleText.setTypeface(Typeface.DEFAULT_BOLD);
        // Gravity 17 is Gravity.CENTER.
        titleText.setGravity(17);
        org.jetbrains.anko.l.e(titleText, n.a(titleText.getContext(), 20));
        org.jetbrains.anko.l.a(titleText, n.a(titleText.getContext(), 20));
        internals.a(rootLayout, titleView);
        titleText.setLayoutParams(new LinearLayout.LayoutParams(k.a(), k.b()));

        l<Context, _RecyclerView> recyclerViewFactory = org.jetbrains.anko.recyclerview.v7.a_2.b.a();
        View listView = (View) recyclerViewFactory.a(internals.a(internals.a(rootLayout), 0));
        ((_RecyclerView) listView).setLayoutManager(new GridLayoutManager(this.activity, 6, 1, false));
        internals.a(rootLayout, listView);
        RecyclerView recyclerView = (RecyclerView) listView;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
        layoutParams.width = k.a();
        layoutParams.height = k.a();
        recyclerView.setLayoutParams(layoutParams);
        recycler.a = recyclerView;

        l<Context, _LinearLayout> buttonRowFactory = org.jetbrains.anko.c_2.c_4.b();
        View buttonRowView = (View) buttonRowFactory.a(internals.a(internals.a(rootLayout), 0));
        _LinearLayout buttonRow = (_LinearLayout) buttonRowView;
        // Orientation 0 is horizontal, so the two buttons sit side by side.
        buttonRow.setOrientation(0);
        org.jetbrains.anko.l.f(buttonRow, n.a(buttonRow.getContext(), 15));

        l<Context, TextView> selectAllFactory = b_2.f_4.d();
        View selectAllView = (View) selectAllFactory.a(internals.a(internals.a(buttonRow), 0));
        TextView selectAllText = (TextView) selectAllView;
        selectAllText.setText("全选");
        selectAllText.setGravity(17);
        selectAllText.setTextSize(15.0F);
        o.a(selectAllText, Color.parseColor("#1cb0f6"));
        internals.a(buttonRow, selectAllView);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-2, -2);
        // Width 0 with weight 1 on both buttons splits the row into two equal halves.
        layoutParams2.width = 0;
        layoutParams2.weight = 1.0F;
        layoutParams2.height = k.b();
        selectAllText.setLayoutParams(layoutParams2);
        selectAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                    // Select-all relies on the adapter that show() created; if there is none, the
                    // tap does nothing.
                    WordSelectAdapter adapter = SelectCourseDialog.this.getAdapter();
                    if (adapter != null) {
                        adapter.selectAll();
                    }
                }
        });

        l<Context, TextView> nextFactory = b_2.f_4.d();
        View nextView = (View) nextFactory.a(internals.a(internals.a(buttonRow), 0));
        TextView nextText = (TextView) nextView;
        nextText.setText("下一步");
        nextText.setGravity(17);
        nextText.setTextSize(15.0F);
        o.a(nextText, Color.parseColor("#1cb0f6"));
        internals.a(buttonRow, nextView);
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-2, -2);
        layoutParams3.width = 0;
        layoutParams3.weight = 1.0F;
        layoutParams3.height = k.b();
        nextText.setLayoutParams(layoutParams3);
        nextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                    HashMap<Integer, AllWordActivity.AllWordBean> hashMap;
                    WordSelectAdapter adapter = SelectCourseDialog.this.getAdapter();
                    if (adapter != null) {
                        hashMap = adapter.getSelectedWords();
                    } else {
                        hashMap = null;
                    }
                    // While nothing is selected the tap has no effect and the dialog stays open.
                    // Otherwise the dialog is dismissed before the listener runs, so a listener
                    // that calls show() again gets a new dialog instead of having it closed right
                    // away.
                    if (hashMap.size() > 0) {
                        SelectCourseDialog.Companion.dismiss();
                        SelectCourseDialog.OnSelectFinishListener onSelectFinishListener = SelectCourseDialog.this.onSelectFinishListener;
                        if (onSelectFinishListener != null) {
                            WordSelectAdapter adapter2 = SelectCourseDialog.this.getAdapter();
                            onSelectFinishListener.onSelectWord(adapter2.getSelectedWords());
                        }
                    }
                }
        });
        internals.a(rootLayout, buttonRowView);
        internals.a(context, rootView);
        LinearLayout contentView = (LinearLayout) rootView;

        // The adapter is attached only after the view tree is complete, and it is the one both
        // button handlers read through getAdapter().
        WordSelectAdapter adapter = new WordSelectAdapter(this.datas);
        this.adapter = adapter;
        RecyclerView recyclerView2 = recycler.a;
        if (recyclerView2 != null) {
            recyclerView2.setAdapter(adapter);
        }
        c_2 createdDialog = new c_2.a_2(this.activity).a();
        dialog = createdDialog;
        // Not cancelable, so the back key and taps outside do not close it; in this code it closes
        // through the next button or Companion.dismiss().
        createdDialog.setCancelable(false);
        Dialog alertDialog = dialog;
        alertDialog.show();

        androidx.appcompat.app.h_2 alertDialog2 = dialog;
        // The view tree built above becomes the dialog's content once the dialog is showing.
        alertDialog2.setContentView(contentView);
        Dialog dialog2 = dialog;
        Window window = dialog2.getWindow();
        // Full-width dialog anchored to the bottom with a transparent background
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.width = k.a();
        // Gravity 80 is Gravity.BOTTOM.
        window.setGravity(80);
        window.setAttributes(attrs);
        window.setBackgroundDrawable(new ColorDrawable(0));
    }

    static {
        // Companion holds the static dismiss(), so callers can close the shared dialog without an
        // instance.
        Companion = new Companion(null);
    }

    public interface OnSelectFinishListener {
        /**
         * Receives the adapter's map of selected words; it is called only when that map has at
         * least one entry.
         */
        void onSelectWord(HashMap<Integer, AllWordActivity.AllWordBean> hashMap);
    }

    public static final class Companion {

        private Companion() {
        }

    public Companion(e_2 marker) {
        this();
    }

    /**
     * Dismisses only a dialog that is showing, but always clears the static reference, so a second
     * call, or a call before any show(), does nothing further.
     */
    public final void dismiss() {
        if (SelectCourseDialog.dialog != null) {
            Dialog dialog = SelectCourseDialog.dialog;
            if (dialog.isShowing()) {
                androidx.appcompat.app.h_2 alertDialog = SelectCourseDialog.dialog;
                alertDialog.dismiss();
            }
        }
        SelectCourseDialog.dialog = null;
    }
}
}
