/*
 * Static helpers for views: dp and px conversion, status bar height, pressed-state and rounded
 * backgrounds, screen size, whether an Activity is gone, mm:ss time text, and a guard against
 * repeated taps. Only isFastClick keeps state. Its one timestamp is shared by every caller, so
 * taps on two different buttons within 500 ms also count as fast.
 */
package com.galbevel.buxue.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.galbevel.buxue.App;

public class Util {
    public static int px2dip(float pxValue) {
        // This uses the system density, not a Context's; e.g. 33 px at density 2.0 gives 16.5 +
        // 0.5, cut to 17.
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static int dip2px(float dipValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        // E.g. 10 dp at density 3.0 gives 30.5, cut to 30; adding 0.5 before the cast rounds
        // positive values to the nearest int.
        return (int) (dipValue * scale + 0.5f);
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        result = resources.getDimensionPixelSize(resourceId);
        return result;
    }

    public static StateListDrawable generateSelector(Drawable pressed, Drawable normal) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        // A StateListDrawable takes the first matching state, and the empty set matches every
        // state, so normal must come after pressed.
        stateListDrawable.addState(new int[]{}, normal);
        return stateListDrawable;
    }

    public static GradientDrawable generateDrawable(String backgroundColor, float corner) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(Util.dip2px(corner));
        // Takes a colour string such as "#FF0000"; parseColor throws IllegalArgumentException on
        // one it cannot read. corner is in dp.
        gradientDrawable.setColor(Color.parseColor(backgroundColor));
        return gradientDrawable;
    }

    public static int[] getScreenWidthAndSizeInPx() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) App.Companion.getInstance().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        int[] res = new int[2];
        res[0] = dm.widthPixels;
        res[1] = dm.heightPixels;
        return res;
    }

    public static boolean isDestroy(Activity mActivity) {
        // A null Activity counts as destroyed. isDestroyed exists only from API 17, so older
        // versions rely on isFinishing.
        if (mActivity == null || mActivity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mActivity.isDestroyed())) {
            return true;
        } else {
            return false;
        }
    }


    public static String formatTime(long time) {
        // Fractions of a second are dropped and minutes are not capped: 754000 ms gives 12:34,
        // 65000 gives 01:05, 9000 gives 00:09, and 3700000 gives 61:40.
        int totalSecond = (int) (time / 1000);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        if (totalSecond / 60 >= 10) {
            stringBuilder.append(totalSecond / 60 + "");
            totalSecond = totalSecond % 60;
            stringBuilder.append(":");
            if (totalSecond < 10) {
                stringBuilder.append("0");
            }
            stringBuilder.append(totalSecond + "");
        } else if (totalSecond / 60 > 0) {
            stringBuilder.append("0" + totalSecond / 60 + "");
            totalSecond = totalSecond % 60;
            stringBuilder.append(":");
            if (totalSecond < 10) {
                stringBuilder.append("0");
            }
            stringBuilder.append(totalSecond + "");
        } else {
            stringBuilder.append("00:");
            if (totalSecond < 10) {
                stringBuilder.append("0");
            }
            stringBuilder.append(totalSecond + "");
        }
        return stringBuilder.toString();
    }

    private static long lastClickTime = 0;

    /** True for a tap that comes within 500 ms of the last one (a double tap), which is then ignored. */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // The first call is never fast, and every call moves the timestamp, so taps at 1000, 1400
        // and 1950 ms give false, true, false. elapsedRealtime ignores wall-clock changes.
        boolean fast = lastClickTime != 0 && now >= lastClickTime && now - lastClickTime < 500;
        lastClickTime = now;
        return fast;
    }
}
