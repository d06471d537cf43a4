// Stand-in for the QQ SDK's log (SLog) (the QQ SDK is not served), under the invented name
// AppMethodHandler imports. It writes to the custom logger when one is set, else to
// android.util.Log.
package qqlog

import android.util.Log

class SdkLog {
    class Logger {
        var customLogger: Tracer? = null
    }

    companion object {
        private val logger = Logger()

        @JvmStatic
        fun logger() = logger

        @JvmStatic
        fun i(tag: String, message: String) = log(Log.INFO, tag, message, null)

        @JvmStatic
        fun d(tag: String, message: String) = log(Log.DEBUG, tag, message, null)

        @JvmStatic
        fun w(tag: String, message: String) = log(Log.WARN, tag, message, null)

        @JvmStatic
        fun e(tag: String, message: String, t: Throwable? = null) = log(Log.ERROR, tag, message, t)

        private fun log(level: Int, tag: String, message: String, t: Throwable?) {
            val custom = logger.customLogger
            if (custom != null) custom.trace(level, tag, message, t) else Log.println(level, tag, message)
        }
    }
}
