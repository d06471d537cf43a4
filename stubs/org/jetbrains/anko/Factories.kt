// Stand-in for Anko (org.jetbrains.anko, not served by the registry): the view factories that
// compiled callers (WordListAdapter) invoke, under Anko's own class names.
package org.jetbrains.anko

import android.content.Context
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

object `$$Anko$Factories$Sdk27View` {
    val TEXT_VIEW = { ctx: Context -> TextView(ctx) }
    val IMAGE_VIEW = { ctx: Context -> ImageView(ctx) }
}

object `$$Anko$Factories$Sdk27ViewGroup` {
    val FRAME_LAYOUT = { ctx: Context -> _FrameLayout(ctx) }
    val LINEAR_LAYOUT = { ctx: Context -> _LinearLayout(ctx) }
}

object `$$Anko$Factories$CustomViews` {
    val VERTICAL_LAYOUT_FACTORY = { ctx: Context -> _LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL } }
}
