package com.galbevel.buxue.bean

/** The signed-in user; vip_expire_time is in seconds. */
class UserInfo {
    var uid: Int? = null
    var nickname: String? = null
    var avatar: String? = null
    /**
     * Seconds, so multiply by 1000 before comparing with System.currentTimeMillis().
     */
    var vip_expire_time: Long? = null
}
