package com.galbevel.buxue.bean

/** The account the server signs in: its user id and session token. */
class LoginBean(var uid: Int = -1, var token: String = "")
