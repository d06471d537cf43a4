// Stand-in for Anko's internals (org.jetbrains.anko.internals, not served by the registry): how a
// built view is added to its parent or to a top-level AnkoContext.
package org.jetbrains.anko.internals

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.AnkoContextImpl

object AnkoInternals {
    fun <T : View> addView(manager: ViewManager, view: T) = when (manager) {
        is ViewGroup -> manager.addView(view)
        is AnkoContext<*> -> manager.addView(view, null)
        else -> throw IllegalArgumentException("$manager is not a ViewGroup nor an AnkoContext")
    }

    /** A view built on its own, outside any parent: held by a throw-away AnkoContext, as Anko does. */
    fun <T : View> addView(ctx: Context, view: T) = org.jetbrains.anko.AnkoContextImpl(ctx, ctx, false).addView(view, null)

    fun getContext(manager: ViewManager): Context = when (manager) {
        is ViewGroup -> manager.context
        is AnkoContext<*> -> manager.ctx
        else -> throw IllegalArgumentException("$manager is not a ViewGroup nor an AnkoContext")
    }

    fun wrapContextIfNeeded(ctx: Context, theme: Int): Context =
        if (theme != 0 && (ctx !is ContextThemeWrapper || ctx.themeResId != theme)) ContextThemeWrapper(ctx, theme) else ctx
}
