// Stand-in for Anko (org.jetbrains.anko, not served by the registry): the view builders the app
// calls, in a parent (ViewManager) or at the top of a Context.
package org.jetbrains.anko

import android.content.Context
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

/**
 * Anko also has textView(text) and themed builders taking a theme; this stub does not.
 */
inline fun ViewManager.textView(init: TextView.() -> Unit = {}): TextView = ankoView({ TextView(it) }, 0, init)
inline fun ViewManager.imageView(init: ImageView.() -> Unit = {}): ImageView = ankoView({ ImageView(it) }, 0, init)
inline fun ViewManager.linearLayout(init: _LinearLayout.() -> Unit = {}): LinearLayout = ankoView({ _LinearLayout(it) }, 0, init)
inline fun ViewManager.verticalLayout(init: _LinearLayout.() -> Unit = {}): LinearLayout =
    ankoView({ _LinearLayout(it).apply { orientation = LinearLayout.VERTICAL } }, 0, init)
inline fun ViewManager.frameLayout(init: _FrameLayout.() -> Unit = {}): android.widget.FrameLayout = ankoView({ _FrameLayout(it) }, 0, init)

inline fun Context.linearLayout(init: _LinearLayout.() -> Unit = {}): LinearLayout = ankoView({ _LinearLayout(it) }, 0, init)
inline fun Context.verticalLayout(init: _LinearLayout.() -> Unit = {}): LinearLayout =
    ankoView({ _LinearLayout(it).apply { orientation = LinearLayout.VERTICAL } }, 0, init)
inline fun Context.frameLayout(init: _FrameLayout.() -> Unit = {}): android.widget.FrameLayout = ankoView({ _FrameLayout(it) }, 0, init)

inline fun <reified T : android.view.View> android.view.View.find(id: Int): T = findViewById<T>(id) as T
