package com.galbevel.buxue.bean

/** What a WeChat or QQ sign-in hands to the server's login. */
data class LoginParam(
    val access_token: String,
    val openId: String,
    val expires_time: Long
)
