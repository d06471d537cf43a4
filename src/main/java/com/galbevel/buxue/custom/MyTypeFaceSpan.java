package com.galbevel.buxue.custom;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws its text in the given typeface (TypefaceSpan takes a Typeface only from API 28).
 */
public class MyTypeFaceSpan extends MetricAffectingSpan {
    private final Typeface typeface;

    public MyTypeFaceSpan(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        // The typeface object replaces whatever the paint had, style included.
        paint.setTypeface(typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        // Measured with the same typeface, so line widths match the drawn glyphs.
        paint.setTypeface(typeface);
    }
}
