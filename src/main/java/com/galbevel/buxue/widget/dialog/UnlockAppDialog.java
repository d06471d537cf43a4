/*
 * Shows a full-screen, non-cancelable dialog that offers either a reward video or the membership
 * screen. It restyles its unlock button as RewardVideoUtil reports progress through the listener
 * methods. show() inflates the layout, creates the dialog and caches the button, icon and label,
 * so that onLoading, onShow and onError can switch them between a spinning busy state and the idle
 * state. onSuccess records a lock time at the next midnight, may open a thank-you dialog, and
 * closes the dialog through the static reference that show() set. Taps and each appearance are
 * reported to MobclickAgent under the "supportAD" event.
 */
package com.galbevel.buxue.widget.dialog;

import com.galbevel.buxue.R;
import android.app.Activity;
import android.content.Intent;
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
import com.galbevel.buxue.ui.activity.UserProActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.HashMap;
import java.util.Objects;

import com.galbevel.buxue.util.Preference;
import com.galbevel.buxue.util.RewardVideoUtil;

import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;

import kotlin.reflect.KProperty;

/**
 * Implements the reward-video listener so the unlock button can pass this object to
 * RewardVideoUtil.loadRewardVideo and receive the result through its callbacks.
 */
public final class UnlockAppDialog implements RewardVideoUtil.OnRewardVideoListener {
   /**
    * Static and shared by every instance: each show() overwrites it, and Companion.dissmiss reads
    * and clears it, so only the dialog created by the most recent show() can be closed through it.
    */
   private static AlertDialog dialog;
   // Property references handed to the preference delegates
   static final KProperty<?>[] delegatedProperties = new KProperty[]{Reflection.mutableProperty1(new MutablePropertyReference1Impl(UnlockAppDialog.class, "showRewardSuccess", "getShowRewardSuccess()Z", 0))};
   /**
    * Activity used for inflating, reading resources, showing toasts and starting UserProActivity;
    * setContext replaces it for later calls only.
    */
   private Activity context;
   public static final UnlockAppDialog.Companion Companion = new UnlockAppDialog.Companion();
   /**
    * View references cached by show(); they stay null until show() has run, which is why every
    * callback checks each one before touching it.
    */
   private LinearLayout pau_ll_unlock;
   private ImageView pau_iv_unlock;
   private TextView pau_tv_unlock;
   private TextView pau_tv_vip;
   private View view;
   /**
    * Set by onSuccess and never cleared, so once a reward has been granted, a later onError on
    * this instance neither restyles the button nor shows a toast.
    */
   private boolean success;
   /**
    * Backed by the "show_reward_success" preference with a default of true; onSuccess opens
    * RewardThankDialog only while it reads true.
    */
   private final Preference<Boolean> showRewardSuccessDelegate;

   /**
    * Reads through the delegate with the single property reference at index 0 and unboxes the
    * stored Boolean.
    */
   private final boolean getShowRewardSuccess() {
      Preference delegate = this.showRewardSuccessDelegate;
      KProperty property = delegatedProperties[0];
      return (Boolean)delegate.getValue(this, property);
   }

   private final void setShowRewardSuccess(boolean value) {
      Preference delegate = this.showRewardSuccessDelegate;
      KProperty property = delegatedProperties[0];
      delegate.setValue(this, property, value);
   }

   public final Activity getContext() {
      return this.context;
   }

   /**
    * Only stores the activity and builds the preference delegate; no dialog or view exists until
    * show() is called.
    */
   public UnlockAppDialog(Activity context) {
      this.context = context;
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
            label.setText("\u89c2\u770b\u89c6\u9891\u5e7f\u544a\u8d5e\u52a9");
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
      // A linear interpolator keeps the rotation at a constant speed instead of easing in and out
      // on every turn.
      animation.setInterpolator(new LinearInterpolator());
      if (this.pau_iv_unlock != null) {
         ImageView icon = this.pau_iv_unlock;
         icon.startAnimation(animation);
      }

      if (this.pau_tv_unlock != null) {
         TextView label = this.pau_tv_unlock;
         label.setText("\u8d5e\u52a9\u5e7f\u544a\u52a0\u8f7d\u4e2d...");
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
         label.setText("\u89c2\u770b\u89c6\u9891\u5e7f\u544a\u8d5e\u52a9");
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
      // Set first so that an onError arriving after the reward leaves the dialog alone.
      this.success = true;
      Log.e("tencentreward", "reward");
      Toast.makeText(this.context, "感谢赞助！\n应用内今天不会出现任何广告打扰你。", 1).show();
      // Ads stay off until the start of the next day
      Date until = new Date(System.currentTimeMillis() + (long)86400000);
      // Adding 86,400,000 ms moves the time 24 hours ahead, and zeroing hours, minutes and seconds
      // in the local time zone lands on that day's midnight: 15:30 today becomes 15:30 tomorrow,
      // then 00:00:00 tomorrow. These setters leave the milliseconds as they were.
      until.setHours(0);
      until.setMinutes(0);
      until.setSeconds(0);
      // Passed as epoch milliseconds.
      RewardVideoUtil.INSTANCE.setAllLockState(until.getTime());
      if (this.getShowRewardSuccess()) {
         RewardThankDialog thankDialog = new RewardThankDialog(this.context);
         thankDialog.show();
      }

      // Closes through the static field, that is, the dialog created by the latest show().
      Companion.dissmiss();
   }

   public final void setContext(Activity context) {
      this.context = context;
   }

   public final void show() {
      // The view is inflated with no parent and attached later through setContentView.
      View inflated = View.inflate(this.context, R.layout.pop_app_unlock, null);
      this.view = inflated;
      AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
      // A new dialog replaces any earlier one in the static field without dismissing it.
      dialog = builder.create();
      AlertDialog created = dialog;
      // Non-cancelable: back presses and outside taps do not close it. Only the close icon, the
      // membership link or a successful reward closes it.
      created.setCancelable(false);
      AlertDialog shown = dialog;
      // Shown before its content is set, because the AlertDialog installs its own layout when
      // first shown and would replace a view set earlier.
      shown.show();
      View root = this.view;
      LinearLayout unlockLayout = root != null ? (LinearLayout)root.findViewById(R.id.pau_ll_unlock) : null;
      this.pau_ll_unlock = unlockLayout;
      if (this.pau_ll_unlock != null) {
         LinearLayout unlockButton = this.pau_ll_unlock;
         unlockButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
               // Passes this dialog as the listener, then records a "click_AD" event.
               RewardVideoUtil.INSTANCE.loadRewardVideo(UnlockAppDialog.this.context, UnlockAppDialog.this);
               HashMap<String, String> map = new HashMap<>();
               map.put("event", "click_AD");
               MobclickAgent.onEvent(UnlockAppDialog.this.context, "supportAD", map);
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
                  // Closes the dialog without touching the reward state.
                  UnlockAppDialog.Companion.dissmiss();
               }
            });
         }
      }

      current = this.view;
      TextView vipLabel = current != null ? (TextView)current.findViewById(R.id.pau_tv_vip) : null;
      this.pau_tv_vip = vipLabel;
      if (this.pau_tv_vip != null) {
         vipLabel = this.pau_tv_vip;
         vipLabel.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
               // Dismisses before starting UserProActivity, so the dialog is no longer open when
               // the user comes back from that screen.
               UnlockAppDialog.Companion.dissmiss();
               UnlockAppDialog.this.context.startActivity(new Intent(UnlockAppDialog.this.context, UserProActivity.class));
               HashMap<String, String> map = new HashMap<>();
               map.put("event", "click_member");
               MobclickAgent.onEvent(UnlockAppDialog.this.context, "supportAD", map);
            }
         });
      }

      AlertDialog contentDialog = dialog;
      View contentView = this.view;
      // Throws NullPointerException if inflation produced no view, before the content is replaced.
      Objects.requireNonNull(contentView);
      contentDialog.setContentView(contentView);
      AlertDialog windowDialog = dialog;
      Window window;
      if (windowDialog != null) {
         window = windowDialog.getWindow();
      } else {
         window = null;
      }

      // Setting width and height to -1 (MATCH_PARENT) and using a transparent ColorDrawable(0)
      // lets the inflated layout fill the window and supply its own background. setAttributes
      // writes the changed parameters back so they take effect.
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

      // Counts each call to show() as a "show" event.
      HashMap<String, String> map = new HashMap<>();
      map.put("event", "show");
      MobclickAgent.onEvent(this.context, "supportAD", map);
   }

   public static final class Companion {
      /**
       * Dismisses only if a dialog is stored and still showing. It then clears the field in every
       * case, so calling it again does nothing.
       */
      public final void dissmiss() {
         if (UnlockAppDialog.dialog != null) {
            AlertDialog current = UnlockAppDialog.dialog;
            if (current.isShowing()) {
               current = UnlockAppDialog.dialog;
               current.dismiss();
            }
         }

         UnlockAppDialog.dialog = null;
      }

      private Companion() {
      }
   }
}
