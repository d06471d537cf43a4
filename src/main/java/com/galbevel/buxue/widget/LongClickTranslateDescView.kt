package com.galbevel.buxue.widget

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.galbevel.buxue.R
import com.galbevel.buxue.util.Preference

/**
 * The one-time hint over the lesson screen that a long press on a word translates it. Hiding it
 * (a tap, or back) removes it and records that this kind of book has shown it.
 */
class LongClickTranslateDescView(context: Context, val bookType: Int) : FrameLayout(context) {

    /**
     * Keyed by book type, so each kind of book shows the hint once. It is true until hide() runs.
     */
    private var showLongClickTranslateView by Preference("show_long_click_translate_view_$bookType", true)

    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        setBackgroundColor(context.resources.getColor(R.color.hint_mask))
        val text = TextView(context)
        text.text = "长按句子中的单词，即可查看释义\n\n点击任意处关闭"
        text.setTextColor(Color.WHITE)
        text.textSize = 18f
        text.gravity = Gravity.CENTER
        addView(text, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        setOnClickListener { hide() }
    }

    fun hide() {
        // The flag is written first. With no parent, removeView is skipped and only the flag
        // changes.
        showLongClickTranslateView = false
        (parent as? ViewGroup)?.removeView(this)
    }
}
