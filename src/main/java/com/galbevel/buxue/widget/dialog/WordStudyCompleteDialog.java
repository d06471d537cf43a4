/*
 * Shows a bottom-anchored, non-cancelable dialog when a word-study exercise is complete, offering
 * either to reset it or to close. The book name and exercise type given to the constructor are
 * passed unchanged to WordStudyResetDialog when the confirm button is tapped. Each button closes
 * the dialog through Companion.dissmiss, which manages the static reference set in show().
 */
package com.galbevel.buxue.widget.dialog;

import com.galbevel.buxue.R;
import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.galbevel.buxue.util.Util;

public final class WordStudyCompleteDialog {
   /**
    * This field is separate from the other dialog classes' fields, so dismissing here does not
    * touch the reset dialog.
    */
   private static AlertDialog dialog;
   public static final WordStudyCompleteDialog.Companion Companion = new WordStudyCompleteDialog.Companion();
   private Context context;
   private String book;
   private int type;
   private View view;

   /**
    * The reset dialog is shown first and this one is dismissed after. Each class uses its own
    * static field, so the new dialog stays open.
    */
   private static final void onResetClick(WordStudyCompleteDialog owner, View it) {
      (new WordStudyResetDialog(owner.context, owner.book, owner.type)).show();
      Companion.dissmiss();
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

   public final String getBook() {
      return this.book;
   }

   public final void setBook(String book) {
      this.book = book;
   }

   public final int getType() {
      return this.type;
   }

   public final void setType(int type) {
      this.type = type;
   }

   public WordStudyCompleteDialog(Context context, String book, int type) {
      this.context = context;
      this.book = book;
      this.type = type;
   }

   public final void show() {
      this.view = View.inflate(this.context, R.layout.pop_word_study_complete, null);
      View root = this.view;
      if (root != null) {
         TextView resetText = (TextView)root.findViewById(R.id.tv_confirm);
         if (resetText != null) {
            resetText.setOnClickListener(it -> onResetClick(this, it));
         }
      }

      View content = this.view;
      if (content != null) {
         TextView closeText = (TextView)content.findViewById(R.id.tv_cancel);
         if (closeText != null) {
            closeText.setOnClickListener(it -> onCloseClick(it));
         }
      }

      dialog = (new AlertDialog.Builder(this.context)).create();
      // Not cancelable, so back presses and outside touches are ignored and only the two buttons
      // close it.
      dialog.setCancelable(false);
      dialog.show();
      // The content is set after show() so that AlertDialog's own layout, installed on first show,
      // does not replace it.
      dialog.setContentView(this.view);
      Window window = null;
      WindowManager.LayoutParams params = null;
      if (dialog != null) {
         window = dialog.getWindow();
      }

      if (window != null) {
         params = window.getAttributes();
      }

      if (params != null) {
         // Index 0 of Util.getScreenWidthAndSizeInPx is used as the screen width.
         params.width = Util.getScreenWidthAndSizeInPx()[0];
      }

      if (dialog != null) {
         window = dialog.getWindow();
         if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.bg_dialog);
         }
      }

      if (dialog != null) {
         window = dialog.getWindow();
         if (window != null) {
            // Together with the bg_dialog background, this places the panel along the bottom edge.
            window.setGravity(Gravity.BOTTOM);
         }
      }

   }

   public static final class Companion {
      private Companion() {
      }

      /**
       * Only a dialog that is showing is dismissed, but the field is cleared every time.
       */
      public final void dissmiss() {
         if (WordStudyCompleteDialog.dialog != null) {
            AlertDialog current = WordStudyCompleteDialog.dialog;
            if (current.isShowing()) {
               current = WordStudyCompleteDialog.dialog;
               current.dismiss();
            }
         }

         WordStudyCompleteDialog.dialog = null;
      }
   }
}
