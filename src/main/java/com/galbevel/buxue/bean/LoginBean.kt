package com.galbevel.buxue.bean

import java.io.Serializable

/**
 * The account the server answers on login.
 */
class LoginBean(var uid: Int = -1, var token: String = "") : Serializable
