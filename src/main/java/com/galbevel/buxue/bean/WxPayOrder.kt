package com.galbevel.buxue.bean

/** The parameters of a WeChat Pay request as the server signs them. */
class WxPayOrder {
    /**
     * All default to "", never null.
     */
    var appid: String = ""
    var partnerid: String = ""
    var prepayid: String = ""
    /**
     * Named packageValue because package is a keyword in Java.
     */
    var packageValue: String = ""
    var timestamp: String = ""
    var sign: String = ""
    var noncestr: String = ""
}
