// Stand-in for the QQ SDK's Tencent entry (setIsPermissionGranted, createInstance) and its API
// call reporter (the QQ SDK is not served), under the invented name AppMethodHandler imports.
// create keeps one instance with one session; report logs the call.
package qqopen

import android.content.Context
import qqauth.QqAuth
import qqauth.QqSession
import qqlog.SdkLog
import qqutil.ContextHolder

class ApiReporter private constructor() {
    val qqAuth = QqAuth(QqSession())

    companion object {
        @JvmStatic
        var permissionGranted = false

        private var instance: ApiReporter? = null

        @JvmStatic
        fun create(context: Context): ApiReporter? {
            ContextHolder.appContext = context.applicationContext
            return instance ?: ApiReporter().also { instance = it }
        }

        @JvmStatic
        fun report(name: String, vararg params: String) {
            SdkLog.i("openSDK_LOG.ApiReporter", "$name ${params.joinToString()}")
        }
    }
}
