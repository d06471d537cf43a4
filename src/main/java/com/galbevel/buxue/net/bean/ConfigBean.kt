/*
 * Gson fills these nullable fields from the reply's snake_case keys; any missing key leaves its
 * field null.
 */
package com.galbevel.buxue.net.bean

/** The app's start-up configuration. */
class ConfigBean {
    var show_ad: Int? = null
    var ad_channel: Int? = null
    var splash_img: String? = null
    var share_url: String? = null
}
