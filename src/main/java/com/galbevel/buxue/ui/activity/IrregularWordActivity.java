/*
 * Shows the irregular-word groups from a request, records a visit event, and reports the time
 * spent on the screen when it is destroyed. initData stamps the start time, asks the presenter for
 * the current page, and attaches an adapter over words. onLoadSuccess replaces the contents of
 * words, and onLoadError shows the error placeholder only on the first page. Going back plays a
 * slide-out animation, and destroying the screen stops the audio player.
 */
package com.galbevel.buxue.ui.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.buxue.R;
import com.galbevel.buxue.adapter.IrregularWordAdapter;
import com.galbevel.buxue.bean.IrregularWordGroup;
import com.galbevel.buxue.manager.AudioPlayer;
import com.galbevel.buxue.presenter.IrregularWordPresenter;
import com.galbevel.buxue.ui.activity.ui.IrregularWordActivityUI;
import com.galbevel.buxue.view.IrregularWordView;
import com.galbevel.buxue.widget.EmptyView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.anko.AnkoContextKt;

public final class IrregularWordActivity extends BaseActivity<IrregularWordView, IrregularWordPresenter> implements IrregularWordView {
    private IrregularWordAdapter adapterGroup;
    /**
     * Epoch time in seconds, recorded in initData and cast to int; onDestroy subtracts it from the
     * current time.
     */
    private int startTime;
    private IrregularWordActivityUI ui;
    private ArrayList<IrregularWordGroup> words = new ArrayList<>();
    /**
     * Starts at 1, and only setPage changes it, so the initial load and every retry ask for page 1
     * unless a caller changes it.
     */
    private int page = 1;


    @Override
    public IrregularWordPresenter createPresenter() {
        return new IrregularWordPresenter(this);
    }

    @Override
    public void dealIntent() {
    }

    public final IrregularWordAdapter getAdapterGroup() {
        return this.adapterGroup;
    }

    public final int getPage() {
        return this.page;
    }

    public final int getStartTime() {
        return this.startTime;
    }

    public final IrregularWordActivityUI getUi() {
        return this.ui;
    }

    public final ArrayList<IrregularWordGroup> getWords() {
        return this.words;
    }

    @Override
    public void initData() {
        super.initData();
        // Dividing by 1000 before the cast keeps the value in seconds, which fits in an int where
        // raw milliseconds would not.
        this.startTime = (int) (System.currentTimeMillis() / 1000);
        MobclickAgent.onEvent(this, "visit_verb_list");
        IrregularWordPresenter presenter = getPresenter();
        if (presenter != null) {
            presenter.loadData(this.page);
        }
        // The adapter wraps the words list, which onLoadSuccess refills in place.
        this.adapterGroup = new IrregularWordAdapter(this.words);
        IrregularWordActivityUI ui = this.ui;
        if (ui != null) {
            RecyclerView recycler = ui.getRecycler();
            if (recycler != null) {
                recycler.setAdapter(this.adapterGroup);
            }
        }
    }


    @Override
    public void initView() {
        super.initView();
        initEmptyView();
        EmptyView emptyView = getEmptyView();
        if (emptyView != null) {
            emptyView.setState(3);
        }
        EmptyView emptyView2 = getEmptyView();
        if (emptyView2 != null) {
            emptyView2.setEmptyViewClickListener(new EmptyView.EmptyViewClickListener() {
                @Override
                public final void onclick(View view) {
                    // A retry reloads the current page; unlike initView, it leaves the placeholder
                    // state unchanged until the result arrives.
                    IrregularWordPresenter presenter = IrregularWordActivity.this.getPresenter();
                    if (presenter != null) {
                        presenter.loadData(IrregularWordActivity.this.getPage());
                    }
                }
            });
        }
        IrregularWordActivityUI ui = this.ui;
        if (ui != null) {
            TextView title = ui.getTitle();
            if (title != null) {
                title.setText("不规则动词");
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // overridePendingTransition is called after finish, so the exit slides this screen out to
        // the right while the idle animation applies to the screen underneath.
        finish();
        overridePendingTransition(R.anim.anim_idle, R.anim.anim_slide_out_right);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the shared audio player so that sound started on this screen does not keep playing
        // after it closes.
        AudioPlayer.getInstance().stop();
        // Reports the time since initData, in seconds.
        MobclickAgent.onEventValue(this, "verblist_study_time", null,
                (int) (System.currentTimeMillis() / 1000) - this.startTime);
    }


    @Override
    public void onLoadError() {
        // Only a failure on the first page shows the error placeholder; after a failure on a later
        // page, the groups already shown stay visible.
        if (this.page == 1) {
            EmptyView emptyView = getEmptyView();
            if (emptyView != null) {
                emptyView.setState(4);
            }
        }
    }

    @Override
    public void onLoadSuccess(List<IrregularWordGroup> list) {
        EmptyView emptyView = getEmptyView();
        if (emptyView != null) {
            // State 2 is set even when list is null, so a null result hides the placeholder and
            // leaves the previous groups in place.
            emptyView.setState(2);
        }
        if (list != null) {
            // Replaces all groups rather than appending to them; clearing in place keeps the list
            // object that the adapter wraps.
            this.words.clear();
            CollectionsKt.addAll(this.words, list);
            IrregularWordAdapter adapterGroup = this.adapterGroup;
            if (adapterGroup != null) {
                adapterGroup.setWords(this.words);
            }
            IrregularWordAdapter adapterGroup2 = this.adapterGroup;
            if (adapterGroup2 != null) {
                adapterGroup2.notifyDataSetChanged();
            }
        }
    }

    public final void setAdapterGroup(IrregularWordAdapter adapterGroup) {
        this.adapterGroup = adapterGroup;
    }

    @Override
    public void setContentView() {
        this.ui = new IrregularWordActivityUI();
        AnkoContextKt.setContentView(this.ui, this);
    }

    public final void setPage(int page) {
        this.page = page;
    }

    public final void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public final void setUi(IrregularWordActivityUI ui) {
        this.ui = ui;
    }

    public final void setWords(ArrayList<IrregularWordGroup> words) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(words, "<set-?>");
        this.words = words;
    }
}
