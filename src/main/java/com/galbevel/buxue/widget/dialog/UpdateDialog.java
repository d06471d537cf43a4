/*
 * Shows a full-screen update prompt whose tappable image is loaded from the update record's
 * thumbnail. The constructor stores the context, update record and download callback. show()
 * inflates the layout, wires the image and close buttons, creates the AlertDialog and sizes its
 * window. Tapping the image either opens the app market through UpdateManager or calls the
 * listener's onDownload, then closes the dialog. The AlertDialog sits in a static field shared by
 * all instances, which Companion.dissmiss clears.
 */
package com.galbevel.buxue.widget.dialog;

import com.galbevel.buxue.R;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.galbevel.buxue.bean.AppUpdateBean;

import com.galbevel.buxue.manager.UpdateManager;
import com.galbevel.buxue.util.Util;

public final class UpdateDialog {
   /**
    * Holds only the most recently shown dialog; each show() call overwrites it.
    */
   private static AlertDialog dialog;
   public static final UpdateDialog.Companion Companion = new UpdateDialog.Companion();
   private ImageView imageView;
   private Context context;
   private View view;
   private AppUpdateBean updateBean;
   private UpdateDialog.OnDownloadListener listener;

   /**
    * A null bean counts as having no jump_store flag, so it falls through to the listener. For
    * example, jump_store 0 or null calls onDownload. The dialog is then dismissed directly, so the
    * static reference stays set.
    */
   private static final void onUpdateClick(UpdateDialog owner, View it) {
      // Updates flagged with jump_store == 1 go to the app store, all others are downloaded directly
      boolean jumpToStore = false;
      AppUpdateBean bean = owner.updateBean;
      if (bean != null) {
         Integer jumpStore = bean.getJump_store();
         jumpToStore = jumpStore != null && jumpStore.intValue() == 1;
      }

      if (jumpToStore) {
         UpdateManager.Companion.getInstance().toMarket(owner.context);
      } else {
         owner.listener.onDownload();
      }

      if (dialog != null) {
         dialog.dismiss();
      }
   }

   private static final void onCloseClick(View it) {
      Companion.dissmiss();
   }

   public final Context getContext() {
      return this.context;
   }

   public final void setContext(Context context) {
      this.context = context;
   }

   public final AppUpdateBean getUpdateBean() {
      return this.updateBean;
   }

   public final void setUpdateBean(AppUpdateBean updateBean) {
      this.updateBean = updateBean;
   }

   public final UpdateDialog.OnDownloadListener getListener() {
      return this.listener;
   }

   public final void setListener(UpdateDialog.OnDownloadListener listener) {
      this.listener = listener;
   }

   public UpdateDialog(Context context, AppUpdateBean updateBean, UpdateDialog.OnDownloadListener listener) {
      this.context = context;
      this.updateBean = updateBean;
      this.listener = listener;
   }

   public final void show() {
      // The root is passed as null, so the inflated view stays unattached until setContentView
      // below.
      this.view = View.inflate(this.context, R.layout.pop_update, null);
      View root = this.view;
      ImageView updateImage;
      if (root != null) {
         updateImage = (ImageView)root.findViewById(R.id.pu_iv_update);
      } else {
         updateImage = null;
      }

      this.imageView = updateImage;
      if (this.imageView != null) {
         this.imageView.setOnClickListener(it -> onUpdateClick(this, it));
      }

      // Each call creates a fresh AlertDialog. Because it is cancelable, a back press or an
      // outside touch also closes it, without going through Companion.dissmiss.
      dialog = (new AlertDialog.Builder(this.context)).create();
      dialog.setCancelable(true);
      dialog.show();
      View content = this.view;
      if (content != null) {
         ImageView closeImage = (ImageView)content.findViewById(R.id.pu_iv_close);
         if (closeImage != null) {
            closeImage.setOnClickListener(it -> onCloseClick(it));
         }
      }

      // The view is set after show() because AlertDialog installs its own content on first show,
      // and that would replace a view set earlier.
      dialog.setContentView(this.view);
      // A null updateBean passes a null model to Glide.
      RequestBuilder<Drawable> request = Glide.with(this.context).load(this.updateBean != null ? this.updateBean.getThumb() : null);
      request.into(this.imageView);
      Window window = null;
      WindowManager.LayoutParams params = null;
      if (dialog != null) {
         window = dialog.getWindow();
      }

      if (window != null) {
         params = window.getAttributes();
      }

      if (window != null) {
         // Colour 0 is fully transparent, so only the layout's own drawing shows.
         window.setBackgroundDrawable(new ColorDrawable(0));
      }

      if (params != null) {
         // The dialog spans the full screen width.
         params.width = WindowManager.LayoutParams.MATCH_PARENT;
      }

      // Fill the screen below the status bar
      if (params != null) {
         // Index 1 of Util.getScreenWidthAndSizeInPx is taken as the screen height. For example,
         // 2340 minus an 80 px status bar gives 2260.
         params.height = Util.getScreenWidthAndSizeInPx()[1] - Util.getStatusBarHeight(this.context);
      }

      if (window != null) {
         // The changed width and height take effect only once they are written back here.
         window.setAttributes(params);
      }

   }

   public static final class Companion {
      private Companion() {
      }

      /**
       * Dismisses only a dialog that is showing and always clears the field, so a repeated call or
       * a call with nothing shown does nothing more.
       */
      public final void dissmiss() {
         if (UpdateDialog.dialog != null) {
            AlertDialog current = UpdateDialog.dialog;
            if (current.isShowing()) {
               current = UpdateDialog.dialog;
               current.dismiss();
            }
         }

         UpdateDialog.dialog = null;
      }
   }

   public interface OnDownloadListener {
      void onDownload();
   }
}
