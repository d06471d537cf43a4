// Stand-in for the QQ SDK's AuthAgent login (the QQ SDK is not served), under the invented name
// AppMethodHandler imports. No QQ app is here: a login ends cancelled, without a user, unless a
// test sets nextUser (a JSON object with openid, access_token and expires_in), which then
// completes it and fills the session.
package qqauth

import android.app.Activity
import com.tencent.tauth.IUiListener
import org.json.JSONObject

class AuthManager(private val session: QqSession) {

    /**
     * Calls back at once, ignoring activity; QQ SDK login is asynchronous.
     */
    fun login(activity: Activity, listener: IUiListener) {
        val user = nextUser
        nextUser = null
        if (user == null) {
            listener.onCancel()
            return
        }
        session.openId = user.optString("openid")
        session.accessToken = user.optString("access_token")
        session.expiresAt = System.currentTimeMillis() + user.optLong("expires_in") * 1000
        listener.onComplete(user)
    }

    companion object {
        /** Set by a test only: the user that the next login returns. */
        @JvmStatic
        var nextUser: JSONObject? = null
    }
}
