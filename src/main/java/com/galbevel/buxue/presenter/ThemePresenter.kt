/*
 * Theme presenter with no requests or logic of its own; its view field starts null.
 */
package com.galbevel.buxue.presenter

import com.galbevel.buxue.view.ThemeView

class ThemePresenter(view: ThemeView): BasePresenter<ThemeView>() {
    var mView: ThemeView? = null
}
