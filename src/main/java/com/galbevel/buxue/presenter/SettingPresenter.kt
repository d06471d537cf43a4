/*
 * Settings presenter with no requests or logic of its own; its view field starts null.
 */
package com.galbevel.buxue.presenter

import com.galbevel.buxue.view.SettingView

class SettingPresenter(view: SettingView): BasePresenter<SettingView>() {
    var mView: SettingView? = null
}
