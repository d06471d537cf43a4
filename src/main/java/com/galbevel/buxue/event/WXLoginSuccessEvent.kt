/*
 * An open event class holding a nullable, mutable accessToken, openId and expireIn.
 */
package com.galbevel.buxue.event

open class WXLoginSuccessEvent(var accessToken: String?, var openId: String?, var expireIn: Int?)
