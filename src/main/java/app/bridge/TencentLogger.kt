package app.bridge

import android.util.Log
import qqlog.Tracer

/**
 * The QQ SDK's custom logger: writes its lines to the Android log.
 */
class TencentLogger : Tracer() {

    override fun trace(level: Int, tag: String, message: String, t: Throwable?) {
        Log.println(level, tag, if (t == null) message else message + "\n" + Log.getStackTraceString(t))
    }
}
