/*
 * Property delegate that keeps one value in SharedPreferences, using the constructor's name both
 * as the preferences file and as the key inside it. Reads and writes pick the typed getter or
 * putter from the runtime type of the default or the new value, and support Long, String, Int,
 * Boolean and Float.
 */
package com.galbevel.buxue.util

import android.content.Context
import android.content.SharedPreferences
import com.galbevel.buxue.App
import kotlin.reflect.KProperty

class Preference<T>(val name: String, private val default: T) {

    /**
     * Opened lazily, so App.instance is needed only at the first read or write, not when the
     * delegate is constructed.
     */
    private val prefs: SharedPreferences by lazy {
        App.instance.applicationContext.getSharedPreferences(name, Context.MODE_PRIVATE)
    }

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T = getSharePreferences(name, default)

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        putSharePreferences(name, value)
    }


    /**
     * Saves with commit, which blocks until the write finishes, and setValue drops its Boolean
     * result; a null or unsupported value throws IllegalArgumentException before anything is
     * stored.
     */
    private fun putSharePreferences(name: String, value: T): Boolean = with(prefs.edit()) {
        when (value) {
            is Long -> putLong(name, value)
            is String -> putString(name, value)
            is Int -> putInt(name, value)
            is Boolean -> putBoolean(name, value)
            is Float -> putFloat(name, value)
            else -> throw IllegalArgumentException("This type of data cannot be saved!")
        }.commit()
    }

    /**
     * Any exception yields the default, including the ClassCastException from a key stored with
     * another type and the unsupported-type throw; example: a Long stored under a name whose
     * default is Int 0 reads as 0.
     */
    private fun getSharePreferences(name: String, default: T): T = with(prefs) {
        return try {
            when (default) {
                is Long -> getLong(name, default)
                is String -> getString(name, default)!!
                is Int -> getInt(name, default)
                is Boolean -> getBoolean(name, default)
                is Float -> getFloat(name, default)
                else -> throw IllegalArgumentException("This type of data cannot be saved")
            } as T
        } catch (e: Exception) {
            default
        }
    }
}
