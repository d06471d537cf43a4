package common

import adsupport.TtAdSdk
import android.util.Log

/**
 * Logs how the Pangle SDK's initialisation, begun by initSdk, ended. [id] is the caller's case.
 */
class TtInitCallback(private val id: Int) : TtAdSdk.InitCallback {

    override fun success() {
        Log.i("TtInitCallback", "init $id success")
    }

    override fun fail(code: Int, message: String?) {
        Log.e("TtInitCallback", "init $id failed: $code $message")
    }
}
