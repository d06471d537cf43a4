// Stand-in for the QQ SDK's QQToken (the QQ SDK is not served), under the invented name
// AppMethodHandler imports: a session is valid while it has an access token that has not expired.
package qqauth

class QqSession {
    var openId: String? = null
    var accessToken: String? = null
    var expiresAt = 0L

    val isSessionValid: Boolean
        get() = accessToken != null && System.currentTimeMillis() < expiresAt
}
