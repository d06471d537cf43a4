package com.galbevel.buxue.event

/**
 * The result of a WeChat Pay request: code 0 is paid, any other value is not.
 */
class WxPayEvent(val code: Int)
