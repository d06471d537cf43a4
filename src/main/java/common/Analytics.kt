package common

import android.util.Log

/**
 * Records which SDK calls were made and how they came out, in the Android log.
 */
class Analytics private constructor() {

    /**
     * Only writes to the log; nothing is sent or kept.
     */
    fun track(name: String, extra: String, success: Boolean) {
        Log.i("Analytics", "$name $extra success=$success")
    }

    companion object {
        private val instance = Analytics()

        @JvmStatic
        fun getInstance() = instance
    }
}
