// Stand-in for the QQ SDK's QQAuth (the QQ SDK is not served): it holds the login session and
// the AuthManager that logs in to it.
package qqauth

class QqAuth(val session: QqSession) {
    val authManager = AuthManager(session)
}
