/*
 * Asks for confirmation and, on confirm, zeroes one exercise's progress column in every BookWord
 * row of a book. show() builds the dialog the same way as WordStudyCompleteDialog and puts the
 * book name into the message. The confirm button runs reset() against the database from
 * DatabaseOpenHelper and then closes the dialog. The book and type fields, set in the constructor
 * or by the setters, decide which rows and which column reset() changes.
 */
package com.galbevel.buxue.widget.dialog;

import com.galbevel.buxue.R;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import com.galbevel.buxue.util.Util;

import com.galbevel.buxue.db.DatabaseOpenHelper;

public final class WordStudyResetDialog {
   /**
    * Each show() replaces it; Companion.dissmiss closes it and sets it to null.
    */
   private static AlertDialog dialog;
   public static final WordStudyResetDialog.Companion Companion = new WordStudyResetDialog.Companion();
   private Context context;
   private String book;
   private int type;
   private View view;

   private final void reset() {
      // Passes a Kotlin Function1 to the helper's use, which hands it the SQLiteDatabase.
      DatabaseOpenHelper.Companion.getInstance(this.context).use((Function1)(new Function1() {
         // This generic bridge is required by Function1. It casts the argument to SQLiteDatabase
         // and returns Unit.INSTANCE, as a Kotlin lambda would.
         public Object invoke(Object arg) {
            this.invoke((SQLiteDatabase)arg);
            return Unit.INSTANCE;
         }

         public final void invoke(SQLiteDatabase db) {
            // Clear the progress column of the chosen exercise type for every word of the book
            ContentValues values = new ContentValues();
            // getType() is read when the callback runs, so a setType after construction changes
            // which column is cleared. Types 1 to 6 map to one column each; for example, type 3
            // sets exam_audio_trans to 0.
            switch(WordStudyResetDialog.this.getType()) {
            case 1:
               values.put("exam_word_trans", (Integer)0);
               break;
            case 2:
               values.put("exam_trans_word", (Integer)0);
               break;
            case 3:
               values.put("exam_audio_trans", (Integer)0);
               break;
            case 4:
               values.put("exam_group_sort", (Integer)0);
               break;
            case 5:
               values.put("exam_audio_fill", (Integer)0);
               break;
            case 6:
               values.put("exam_fill", (Integer)0);
            }

            // Rows are matched only by equality on the book column, so the chosen column is zeroed
            // for each word of that book while the other columns keep their values.
            db.update("BookWord", values, "book = ?", new String[]{WordStudyResetDialog.this.getBook()});
         }
      }));
   }

   /**
    * reset() is called before dissmiss, so the database update is issued while the dialog is still
    * open.
    */
   private static final void onConfirmClick(WordStudyResetDialog owner, View it) {
      owner.reset();
      Companion.dissmiss();
   }

   private static final void onCancelClick(View it) {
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

   public WordStudyResetDialog(Context context, String book, int type) {
      this.context = context;
      this.book = book;
      this.type = type;
   }

   public final void show() {
      this.view = View.inflate(this.context, R.layout.pop_word_study_reset, null);
      View root = this.view;
      TextView textView;
      if (root != null) {
         textView = (TextView)root.findViewById(R.id.tv_confirm);
         if (textView != null) {
            textView.setOnClickListener(it -> onConfirmClick(this, it));
         }
      }

      root = this.view;
      if (root != null) {
         textView = (TextView)root.findViewById(R.id.tv_cancel);
         if (textView != null) {
            textView.setOnClickListener(it -> onCancelClick(it));
         }
      }

      root = this.view;
      if (root != null) {
         textView = (TextView)root.findViewById(R.id.tv_message);
      } else {
         textView = null;
      }

      if (textView != null) {
         // The message asks the user to confirm resetting the practice data of the book named
         // between the brackets. Java string concatenation prints a null book as "null".
         textView.setText("确定重置单词练习【" + this.book + "】的练习数据吗？");
      }

      dialog = (new AlertDialog.Builder(this.context)).create();
      // Not cancelable, so the dialog leaves the screen only through the confirm or cancel
      // buttons.
      dialog.setCancelable(false);
      dialog.show();
      // Set after show() so that AlertDialog's own content, installed on first show, does not
      // replace this view.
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
            // The width, background and gravity match WordStudyCompleteDialog.
            window.setGravity(Gravity.BOTTOM);
         }
      }

   }

   public static final class Companion {
      private Companion() {
      }

      /**
       * Dismisses only when the dialog is showing, but clears the field in every case.
       */
      public final void dissmiss() {
         if (WordStudyResetDialog.dialog != null) {
            AlertDialog current = WordStudyResetDialog.dialog;
            if (current.isShowing()) {
               current = WordStudyResetDialog.dialog;
               current.dismiss();
            }
         }

         WordStudyResetDialog.dialog = null;
      }
   }
}
