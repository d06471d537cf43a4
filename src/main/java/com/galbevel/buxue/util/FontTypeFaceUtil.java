/*
 * Loads a phonetic-symbol font from the app's assets and applies it to text spans or to a
 * TextView's paint. The font is held in a static field that only the private constructor fills.
 * getInstance() must therefore run once before the static methods, which otherwise pass a null
 * typeface.
 */
package com.galbevel.buxue.util;

import android.graphics.Typeface;
import android.os.Build;
import android.text.style.MetricAffectingSpan;
import android.text.style.TypefaceSpan;
import android.widget.TextView;

import com.galbevel.buxue.App;
import com.galbevel.buxue.custom.MyTypeFaceSpan;

public class FontTypeFaceUtil {
    private FontTypeFaceUtil() {
        phoneticTypeFace = Typeface.createFromAsset(App.Companion.getInstance().getAssets(), "Kingsoft-Phonetic.ttf");
    }

    private static FontTypeFaceUtil instance;

    public static FontTypeFaceUtil getInstance() {
        if (instance == null) {
            instance = new FontTypeFaceUtil();
        }
        return instance;
    }

    private static Typeface phoneticTypeFace;

    public static MetricAffectingSpan getPhoneticTypeFaceSpan() {
        // TypefaceSpan accepts a Typeface only from API 28 on, so older versions use the custom
        // span.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return new MyTypeFaceSpan(phoneticTypeFace);
        } else {
            return new TypefaceSpan(phoneticTypeFace);
        }
    }

    public static void setTextWithPhoneticTypeface(TextView textView) {
        if (textView != null&&textView.getPaint()!=null) {
            textView.getPaint().setTypeface(phoneticTypeFace);
        }
    }

}
