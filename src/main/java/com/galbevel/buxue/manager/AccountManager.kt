/*
 * Keeps the signed-in account's uid, token, display name and VIP expiry in Preference-delegated
 * properties, reachable only through companion methods. Login state depends on uid and token
 * together. setUserInfo fills only those two, so name and expiry are set separately, and
 * clearUserInfo resets all four to their defaults.
 */
package com.galbevel.buxue.manager

import android.text.TextUtils
import com.galbevel.buxue.bean.LoginBean
import com.galbevel.buxue.constant.SharedConstant.Companion.ACCOUNT_TOKEN
import com.galbevel.buxue.constant.SharedConstant.Companion.ACCOUNT_UID
import com.galbevel.buxue.constant.SharedConstant.Companion.ACCOUNT_USER_NAME
import com.galbevel.buxue.constant.SharedConstant.Companion.ACCOUNT_VIP_EXPIRE_TIME
import com.galbevel.buxue.util.Preference

class AccountManager {
    companion object {

        private var uid by Preference<Int>(ACCOUNT_UID, -1)

        private var token by Preference(ACCOUNT_TOKEN, "")

        private var userName by Preference(ACCOUNT_USER_NAME, "")

        private var accountVipExpireTime by Preference(ACCOUNT_VIP_EXPIRE_TIME, 0L)

        fun isUserLogin(): Boolean {
            // With the defaults, -1 and an empty token, a cleared account reports false; login
            // needs both a non-negative uid and a non-empty token.
            return uid >= 0 && !TextUtils.isEmpty(token)
        }

        fun setUserInfo(loginBean: LoginBean) {
            this.uid = loginBean.uid
            this.token = loginBean.token
        }

        fun setName(name: String?) {
            if (name != null) {
                this.userName = name
            }
        }

        fun clearUserInfo() {
            this.uid = -1
            this.token = ""
            this.accountVipExpireTime = 0
            userName = ""
        }

        fun getUserToken(): String {
            return token
        }

        fun getUserId(): Int {
            return uid
        }

        fun getName(): String {
            return userName
        }

        fun setVipExpireTime(time: Long?) {
            // A null expiry maps to 0, which isVipExpired treats as expired.
            if (time == null) {
                this.accountVipExpireTime = 0
            } else {
                this.accountVipExpireTime = time
            }
        }

        fun isVipExpired(): Boolean {
            // The stored value is read as seconds and scaled to milliseconds: 100 becomes 100000,
            // which is then compared with the current epoch time in milliseconds.
            return accountVipExpireTime * 1000 < System.currentTimeMillis()
        }
    }
}
