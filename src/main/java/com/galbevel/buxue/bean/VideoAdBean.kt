package com.galbevel.buxue.bean

import java.io.Serializable

/**
 * The reward-ad setting of the app config: show_ad 1 turns the ads on, ad_channel 1 starts with
 * the Tencent network, else with TT.
 */
class VideoAdBean(var show_ad: Int = 0, var ad_channel: Int = 0) : Serializable
