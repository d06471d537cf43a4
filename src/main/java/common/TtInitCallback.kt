package common

import adsupport.TtAdSdk
import android.util.Log

/**
 * Logs how the Pangle SDK's initialisation, begun by initSdk, ended.
 */
class TtInitCallback : TtAdSdk.InitCallback {

    override fun success() {
        Log.i("TtInitCallback", "init success")
    }

    override fun fail(code: Int, message: String?) {
        // A failed init is only logged; nothing retries it here.
        Log.e("TtInitCallback", "init failed: $code $message")
    }
}
