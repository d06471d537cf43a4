// Stand-in for Anko's recyclerview-v7 part (org.jetbrains.anko.recyclerview.v7, not served by the
// registry): the DSL RecyclerView and its factory, over AndroidX's RecyclerView.
package org.jetbrains.anko.recyclerview.v7

import android.content.Context
import androidx.recyclerview.widget.RecyclerView

/**
 * No lparams here, unlike Anko's _RecyclerView.
 */
open class _RecyclerView(ctx: Context) : RecyclerView(ctx)

object `$$Anko$Factories$RecyclerviewV7ViewGroup` {
    val RECYCLER_VIEW = { ctx: Context -> _RecyclerView(ctx) }
}
