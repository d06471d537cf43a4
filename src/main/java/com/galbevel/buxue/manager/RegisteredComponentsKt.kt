/*
 * Adds an Anko DSL builder that creates a LongClickTranslateTextView, applies the theme and init
 * block, and adds the view to its parent.
 */
package com.galbevel.buxue.manager

import android.view.ViewManager
import com.galbevel.buxue.widget.LongClickTranslateTextView
import org.jetbrains.anko.custom.ankoView

fun ViewManager.longClickTranslateTextView(theme: Int = 0, init: LongClickTranslateTextView.() -> Unit): LongClickTranslateTextView {
    return ankoView({ LongClickTranslateTextView(it) }, theme, init)
}
