// Stand-in for Anko (org.jetbrains.anko, not served by the registry): write-only view properties.
package org.jetbrains.anko

import android.view.View
import android.widget.ImageView
import android.widget.TextView

internal const val NO_GETTER = "Property does not have a getter"
/**
 * Throws UnsupportedOperationException here, whereas Anko's noGetter throws its AnkoException;
 * either way the error-level deprecation keeps Kotlin code from calling these getters.
 */
internal fun noGetter(): Nothing = throw UnsupportedOperationException(NO_GETTER)

var ImageView.imageResource: Int
    @Deprecated(NO_GETTER, level = DeprecationLevel.ERROR) get() = noGetter()
    set(v) = setImageResource(v)

var TextView.textColor: Int
    @Deprecated(NO_GETTER, level = DeprecationLevel.ERROR) get() = noGetter()
    set(v) = setTextColor(v)

var TextView.textResource: Int
    @Deprecated(NO_GETTER, level = DeprecationLevel.ERROR) get() = noGetter()
    set(v) = setText(v)

var TextView.singleLine: Boolean
    @Deprecated(NO_GETTER, level = DeprecationLevel.ERROR) get() = noGetter()
    set(v) = setSingleLine(v)

var View.backgroundColor: Int
    @Deprecated(NO_GETTER, level = DeprecationLevel.ERROR) get() = noGetter()
    set(v) = setBackgroundColor(v)

var View.backgroundResource: Int
    @Deprecated(NO_GETTER, level = DeprecationLevel.ERROR) get() = noGetter()
    set(v) = setBackgroundResource(v)
