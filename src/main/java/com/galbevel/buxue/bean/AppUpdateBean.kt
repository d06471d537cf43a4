package com.galbevel.buxue.bean

/** The app's latest version record; jump_store 1 sends the user to the store instead of a download. */
class AppUpdateBean {
    var new_version: String? = null
    var download_url: String? = null
    var desc: String? = null
    var thumb: String? = null
    /**
     * Nullable, so a missing value is neither 1 nor 0.
     */
    var jump_store: Int? = null
}
