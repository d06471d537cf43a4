package app.bridge

import android.util.Log
import com.qq.e.comm.managers.GDTAdSdk

/**
 * Logs how the GDT SDK's start, begun by initSdk, ended.
 */
class GdtStartListener : GDTAdSdk.OnStartListener {

    override fun onStartSuccess() {
        Log.i("AppMethodHandler", "GDT start success")
    }

    override fun onStartFailed(e: Exception?) {
        Log.e("AppMethodHandler", "GDT start failed: ${e?.message}")
    }
}
