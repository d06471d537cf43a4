/*
 * Holds the preference key names for the signed-in account; each trailing comment gives the value
 * type and default.
 */
package com.galbevel.buxue.constant

class SharedConstant {

    companion object {
        const val ACCOUNT_UID = "account_uid" // int -1

        const val ACCOUNT_TOKEN = "account_token" // string ""

        const val ACCOUNT_VIP_EXPIRE_TIME = "account_vip_expire_time" // long 0

        const val ACCOUNT_USER_NAME = "account_user_name" // string ""

    }
}
