/*
 * Decoded directly, not inside BaseResponse; any key absent from the reply leaves its field null.
 */
package com.galbevel.buxue.net.bean

/** WeChat's OAuth token reply. */
class WeChatAccessTokenBean {
    var access_token: String? = null
    var expires_in: Long? = null
    var refresh_token: String? = null
    var openid: String? = null
    var scope: String? = null
}
