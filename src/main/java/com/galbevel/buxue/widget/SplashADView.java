/*
 * A FrameLayout that inflates its own splash-ad layout, pushes its skip row below the status bar,
 * and shows or hides itself around an ad. Every constructor runs init, so the child references
 * exist before fetchTTSplashAD uses them. fetchTTSplashAD makes the view visible, clears the ad
 * container and, when the host is a BaseActivity, tells it when the ad is shown and when it is
 * skipped.
 */
package com.galbevel.buxue.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbevel.buxue.R;
import com.galbevel.buxue.ui.activity.BaseActivity;
import com.galbevel.buxue.util.Util;

public class SplashADView extends FrameLayout {

  /**
   * Wall-clock time in milliseconds of the latest fetchTTSplashAD call; 0 until the first one.
   */
  private long fetchSplashADTime = 0;

  private ImageView     sav_iv_skip;
  private TextView      sav_tv_skip_second;
  private FrameLayout   sav_fl_ad;
  private LinearLayout  sav_ll_skip;
  private Activity      activity;

  public SplashADView(Context context) {
    super(context);
    init();
  }

  public SplashADView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public SplashADView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  public SplashADView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init();
  }

  private void init() {
    View view = View.inflate(getContext(), R.layout.splash_ad_view, this);

    sav_iv_skip = view.findViewById(R.id.sav_iv_skip);
    sav_tv_skip_second = view.findViewById(R.id.sav_tv_skip_second);
    sav_fl_ad = view.findViewById(R.id.sav_fl_ad);
    // The cast below requires the skip row's parent in the inflated layout to be a FrameLayout;
    // its top margin becomes the status bar height plus 15dp, so the row sits below the status
    // bar.
    sav_ll_skip = view.findViewById(R.id.sav_ll_skip);

    ((FrameLayout.LayoutParams) sav_ll_skip.getLayoutParams())
            .topMargin = Util.getStatusBarHeight(getContext()) + Util.dip2px(15.0F);
  }

  public void addTargetView(View view, Activity activity) {
  }

  public void fetchTTSplashAD() {
    // Each call replaces the previous listener rather than adding one; a skip tap hides the view
    // and notifies the host only when the context is a BaseActivity.
    sav_iv_skip.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        setVisibility(View.GONE);
        if (getContext() instanceof BaseActivity)
          ((BaseActivity) getContext()).onAdHide();
      }
    });

    setVisibility(View.VISIBLE);
    if (getContext() instanceof BaseActivity)
      ((BaseActivity) getContext()).onAdShow();
    // Removes any ad views left in the container by an earlier call.
    sav_fl_ad.removeAllViews();
    fetchSplashADTime = System.currentTimeMillis();
  }

}
