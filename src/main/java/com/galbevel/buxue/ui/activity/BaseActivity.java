/*
 * Base class that drives a screen's start-up and teardown through fixed hooks. onCreate calls them
 * in a set order, so a subclass can rely on its presenter being attached and its layout set before
 * initView and initData run. onDestroy undoes the two registrations made in onCreate: the
 * presenter is detached and the screen leaves AppManager's stack.
 */
package com.galbevel.buxue.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.galbevel.buxue.manager.AppManager;
import com.galbevel.buxue.presenter.BasePresenter;
import com.galbevel.buxue.widget.EmptyView;
import com.gyf.immersionbar.ImmersionBar;

import java.util.HashMap;

/**
 * Base of the screens: takes the Intent and saved state, makes and binds the presenter, sets the
 * content, then builds the views and loads the data. Keeps the screen on AppManager's stack.
 */
public abstract class BaseActivity<V, P extends BasePresenter<V>> extends AppCompatActivity {

    private P presenter;
    private EmptyView emptyView;
    /**
     * Cache for _$_findCachedViewById, created on the first lookup.
     */
    private HashMap<Integer, View> _$_findViewCache;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.Companion.getAppManager().addActivity(this);
        dealIntent();
        dealSavedInstance(savedInstanceState);
        // createPresenter may return null; the null checks here and in onDestroy let a screen run
        // without a presenter.
        presenter = createPresenter();
        if (presenter != null) {
            // Unchecked cast: the subclass must itself implement V, as LoginActivity implements
            // LoginView. Otherwise the cast still passes, and a ClassCastException appears only
            // when the presenter calls a view method.
            presenter.attachView((V) this);
        }
        // The layout is set before initImmersionBar and initView, so both of them can find views.
        setContentView();
        initImmersionBar();
        initView();
        initData();
    }

    public abstract P createPresenter();

    public abstract void setContentView();

    public P getPresenter() {
        return presenter;
    }

    public void dealIntent() {
    }

    public void dealSavedInstance(Bundle savedInstanceState) {
    }

    public void initView() {
    }

    public void initData() {
    }

    public void initImmersionBar() {
        ImmersionBar.with(this).statusBarDarkFont(true).init();
    }

    /** Lays the empty/loading/error view over the content, once. */
    public void initEmptyView() {
        // Guarded so that only the first call builds an EmptyView and attaches it over the whole
        // content area; later calls keep the same view.
        if (emptyView == null) {
            emptyView = new EmptyView(this);
            emptyView.addTargetView(findViewById(android.R.id.content));
        }
    }

    public EmptyView getEmptyView() {
        return emptyView;
    }

    public void setEmptyView(EmptyView emptyView) {
        this.emptyView = emptyView;
    }

    /** Shown while a splash ad covers the screen. */
    public void onAdShow() {
    }

    public void onAdHide() {
    }

    /**
     * A miss calls findViewById and stores the result. A stored null reads the same as a miss, so
     * an id that was not found is looked up again on the next call.
     */
    public View _$_findCachedViewById(int id) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap<>();
        }
        View view = _$_findViewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            _$_findViewCache.put(id, view);
        }
        return view;
    }

    /**
     * Clearing the cache keeps entries from pointing at old views once the layout has been
     * replaced.
     */
    public void _$_clearFindViewByIdCache() {
        if (_$_findViewCache != null) {
            _$_findViewCache.clear();
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is detached after super.onDestroy, mirroring the attach in onCreate.
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
        }
        AppManager.Companion.getAppManager().removeActivity(this);
    }
}
