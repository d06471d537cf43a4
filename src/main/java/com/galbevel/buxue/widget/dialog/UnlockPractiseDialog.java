/*
 * Builds a full-screen, non-cancelable dialog from the practice-unlock layout whose button starts
 * a reward video, and restyles the button as RewardVideoUtil reports back. RewardVideoUtil drives
 * it through the listener callbacks, which switch between the busy and idle looks and count each
 * displayed video. Two preferences are used: the counter, which show() reads to hide a hint once
 * it reaches 3, and a flag that decides whether a thank-you dialog follows a successful reward.
 * onSuccess moves the lock time to the next midnight and closes the dialog through the static
 * reference set by show(). It shows no membership link and sends no analytics events.
 */
package com.galbevel.buxue.widget.dialog;

import com.galbevel.buxue.R;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.galbevel.buxue.App;

import java.util.Date;
import java.util.Objects;

import com.galbevel.buxue.util.Preference;
import com.galbevel.buxue.util.RewardVideoUtil;

import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;

import kotlin.reflect.KProperty;

/**
 * Practice-unlock variant of the reward dialog; it also counts ad views in "app_reward_time",
 * capped at 3, and reports taps and closes through RewardVideoUtil.addRewardTime.
 */
public final class UnlockPractiseDialog implements RewardVideoUtil.OnRewardVideoListener {
   /**
    * Activity used for inflating, reading resources and showing toasts; setContext replaces it for
    * later calls only.
    */
   private Activity context;
   /**
    * Static and shared across instances: each show() overwrites it and Companion.dissmiss clears
    * it, so only the latest dialog is reachable.
    */
   private static AlertDialog dialog;
   public static final UnlockPractiseDialog.Companion Companion = new UnlockPractiseDialog.Companion();
   // Property references handed to the preference delegates
   static final KProperty<?>[] delegatedProperties = new KProperty[]{Reflection.mutableProperty1(new MutablePropertyReference1Impl(UnlockPractiseDialog.class, "rewardTime", "getRewardTime()I", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(UnlockPractiseDialog.class, "showRewardSuccess", "getShowRewardSuccess()Z", 0))};
   /**
    * Cached by show() and null before it runs, hence the null checks in every callback.
    */
   private LinearLayout pau_ll_unlock;
   private ImageView pau_iv_unlock;
   private TextView pau_tv_unlock;
   private View view;
   /**
    * Set by onSuccess and never reset, so any onError after a reward is ignored by this instance.
    */
   private boolean success;
   /**
    * Backed by "app_reward_time" with a default of 0, and read and written through property
    * reference index 0.
    */
   private final Preference<Integer> rewardTimeDelegate;
   /**
    * Backed by "show_reward_success" with a default of true, and read through index 1.
    */
   private final Preference<Boolean> showRewardSuccessDelegate;

   public final Activity getContext() {
      return this.context;
   }

   private final int getRewardTime() {
      Preference delegate = this.rewardTimeDelegate;
      KProperty property = delegatedProperties[0];
      return ((Number)delegate.getValue(this, property)).intValue();
   }

   private final void setRewardTime(int value) {
      Preference delegate = this.rewardTimeDelegate;
      KProperty property = delegatedProperties[0];
      delegate.setValue(this, property, Integer.valueOf(value));
   }

   private final boolean getShowRewardSuccess() {
      Preference delegate = this.showRewardSuccessDelegate;
      KProperty property = delegatedProperties[1];
      return (Boolean)delegate.getValue(this, property);
   }

   private final void setShowRewardSuccess(boolean value) {
      Preference delegate = this.showRewardSuccessDelegate;
      KProperty property = delegatedProperties[1];
      delegate.setValue(this, property, value);
   }

   /**
    * Creates both preference delegates; no views exist until show() runs.
    */
   public UnlockPractiseDialog(Activity context) {
      this.context = context;
      this.rewardTimeDelegate = new Preference("app_reward_time", 0);
      this.showRewardSuccessDelegate = new Preference("show_reward_success", Boolean.valueOf(true));
   }

   @Override
   public void onError(String msg) {
      if (!this.success) {
         if (this.pau_iv_unlock != null) {
            ImageView icon = this.pau_iv_unlock;
            icon.clearAnimation();
         }

         if (this.pau_iv_unlock != null) {
            ImageView icon = this.pau_iv_unlock;
            icon.setVisibility(8);
         }

         if (this.pau_tv_unlock != null) {
            TextView label = this.pau_tv_unlock;
            label.setText("观看视频广告赞助一下");
         }

         if (this.pau_tv_unlock != null) {
            TextView label = this.pau_tv_unlock;
            label.setTextColor(this.context.getResources().getColor(R.color.text_unlock));
         }

         if (this.pau_ll_unlock != null) {
            LinearLayout button = this.pau_ll_unlock;
            button.setBackgroundResource(R.drawable.bg_unlock_btn);
         }

         if (this.pau_ll_unlock != null) {
            LinearLayout button = this.pau_ll_unlock;
            button.setClickable(true);
         }

         Toast.makeText(this.context, msg, 1).show();
      }

   }

   @Override
   public void onLoading() {
      if (this.pau_iv_unlock != null) {
         ImageView icon = this.pau_iv_unlock;
         icon.clearAnimation();
      }

      if (this.pau_iv_unlock != null) {
         ImageView icon = this.pau_iv_unlock;
         icon.setImageResource(R.drawable.icon_loading);
      }

      if (this.pau_iv_unlock != null) {
         ImageView icon = this.pau_iv_unlock;
         icon.setVisibility(0);
      }

      Animation animation = AnimationUtils.loadAnimation(this.context, R.anim.anim_rotate_loading);
      // A linear interpolator keeps the spin at a steady speed.
      animation.setInterpolator(new LinearInterpolator());
      if (this.pau_iv_unlock != null) {
         ImageView icon = this.pau_iv_unlock;
         icon.startAnimation(animation);
      }

      if (this.pau_tv_unlock != null) {
         TextView label = this.pau_tv_unlock;
         label.setText("加载中...");
      }

      if (this.pau_tv_unlock != null) {
         TextView label = this.pau_tv_unlock;
         label.setTextColor(this.context.getResources().getColor(R.color.theme_green));
      }

      if (this.pau_ll_unlock != null) {
         LinearLayout button = this.pau_ll_unlock;
         button.setBackgroundResource(R.drawable.bg_unlock_btn_loading);
      }

      if (this.pau_ll_unlock != null) {
         LinearLayout button = this.pau_ll_unlock;
         button.setClickable(false);
      }

   }

   @Override
   public void onShow() {
      // Increments the stored count only while it is below 3. For example, 2 becomes 3, and then 3
      // stays 3, so this path never pushes it past 3.
      if (this.getRewardTime() < 3) {
         int rewardTime = this.getRewardTime();
         this.setRewardTime(rewardTime + 1);
      }

      // After counting, the button returns to the same idle state that onError uses, without a
      // toast.
      if (this.pau_iv_unlock != null) {
         ImageView icon = this.pau_iv_unlock;
         icon.clearAnimation();
      }

      if (this.pau_iv_unlock != null) {
         ImageView icon = this.pau_iv_unlock;
         icon.setVisibility(8);
      }

      if (this.pau_tv_unlock != null) {
         TextView label = this.pau_tv_unlock;
         label.setText("观看视频广告赞助一下");
      }

      if (this.pau_tv_unlock != null) {
         TextView label = this.pau_tv_unlock;
         label.setTextColor(this.context.getResources().getColor(R.color.text_unlock));
      }

      if (this.pau_ll_unlock != null) {
         LinearLayout button = this.pau_ll_unlock;
         button.setBackgroundResource(R.drawable.bg_unlock_btn);
      }

      if (this.pau_ll_unlock != null) {
         LinearLayout button = this.pau_ll_unlock;
         button.setClickable(true);
      }

   }

   @Override
   public void onSuccess() {
      // Set first so that a late onError cannot undo the dialog's state. Unlike the app-unlock
      // variant, no toast is shown here.
      this.success = true;
      Log.e("tencentreward", "reward");
      // Ads stay off until the start of the next day
      Date until = new Date(System.currentTimeMillis() + (long)86400000);
      until.setHours(0);
      until.setMinutes(0);
      until.setSeconds(0);
      RewardVideoUtil.INSTANCE.setAllLockState(until.getTime());
      // RewardThankDialog opens only while the preference reads true.
      if (this.getShowRewardSuccess()) {
         RewardThankDialog thankDialog = new RewardThankDialog(this.context);
         thankDialog.show();
      }

      // Closes the dialog created by the latest show().
      Companion.dissmiss();
   }

   public final void setContext(Activity context) {
      this.context = context;
   }

   public final void show() {
      // Inflated with no parent and attached later with setContentView.
      View inflated = View.inflate(this.context, R.layout.pop_practise_unlock, null);
      this.view = inflated;
      AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
      // Replaces any earlier dialog in the static field without dismissing it.
      dialog = builder.create();
      AlertDialog created = dialog;
      // Back presses and outside taps do not close it, so only the close icon or a successful
      // reward does.
      created.setCancelable(false);
      AlertDialog shown = dialog;
      // Shown first, because the AlertDialog installs its own layout when first shown; setting the
      // content afterwards replaces that layout.
      shown.show();
      View root = this.view;
      LinearLayout unlockLayout = root != null ? (LinearLayout)root.findViewById(R.id.pau_ll_unlock) : null;
      this.pau_ll_unlock = unlockLayout;
      if (this.pau_ll_unlock != null) {
         LinearLayout unlockButton = this.pau_ll_unlock;
         unlockButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
               // Each unlock tap adds 1 through RewardVideoUtil; the close button subtracts 1 again.
               RewardVideoUtil.INSTANCE.addRewardTime(1);
               RewardVideoUtil.INSTANCE.loadRewardVideo(UnlockPractiseDialog.this.context, UnlockPractiseDialog.this);
            }
         });
      }

      View current = this.view;
      ImageView icon = current != null ? (ImageView)current.findViewById(R.id.pau_iv_unlock) : null;
      this.pau_iv_unlock = icon;
      current = this.view;
      TextView label = current != null ? (TextView)current.findViewById(R.id.pau_tv_unlock) : null;
      this.pau_tv_unlock = label;
      current = this.view;
      if (current != null) {
         ImageView closeView = (ImageView)current.findViewById(R.id.pau_iv_close);
         if (closeView != null) {
            ImageView closeButton = closeView;
            closeButton.setOnClickListener(new View.OnClickListener() {
               public final void onClick(View it) {
                  // Cancels the +1 added by an unlock tap, so a tap followed by a close leaves
                  // RewardVideoUtil's count unchanged; closing without a tap still subtracts 1.
                  RewardVideoUtil.INSTANCE.addRewardTime(-1);
                  UnlockPractiseDialog.Companion.dissmiss();
               }
            });
         }
      }

      current = this.view;
      TextView hintLabel;
      // The counter is read once, here, so if it reaches 3 while this dialog is open, the hint
      // disappears only the next time show() runs.
      if (this.getRewardTime() >= 3) {
         hintLabel = current != null ? (TextView)current.findViewById(R.id.pau_tv_hint) : null;
         if (hintLabel != null) {
            hintLabel.setVisibility(8);
         }
      }

      AlertDialog contentDialog = dialog;
      View contentView = this.view;
      // Throws NullPointerException if inflation produced no view.
      Objects.requireNonNull(contentView);
      contentDialog.setContentView(contentView);
      AlertDialog windowDialog = dialog;
      Window window;
      if (windowDialog != null) {
         window = windowDialog.getWindow();
      } else {
         window = null;
      }

      // -1 is MATCH_PARENT in both dimensions and ColorDrawable(0) is transparent, so the layout
      // fills the window and draws its own background. The changed attributes take effect once
      // they are passed to setAttributes.
      WindowManager.LayoutParams params = window != null ? window.getAttributes() : null;
      if (params != null) {
         params.width = -1;
      }

      if (params != null) {
         params.height = -1;
      }

      if (window != null) {
         window.setBackgroundDrawable(new ColorDrawable(0));
      }

      if (window != null) {
         window.setAttributes(params);
      }

   }

   public static final class Companion {
      /**
       * Dismisses only a stored dialog that is still showing, then always clears the field, so a
       * repeated call does nothing.
       */
      public final void dissmiss() {
         if (UnlockPractiseDialog.dialog != null) {
            AlertDialog current = UnlockPractiseDialog.dialog;
            if (current.isShowing()) {
               current = UnlockPractiseDialog.dialog;
               current.dismiss();
            }
         }

         UnlockPractiseDialog.dialog = null;
      }

      private Companion() {
      }
   }
}
