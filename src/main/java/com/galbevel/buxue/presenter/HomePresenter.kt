/*
 * Declares a HomeView presenter with no members; the view argument is not kept.
 */
package com.galbevel.buxue.presenter

import com.galbevel.buxue.view.HomeView

class HomePresenter(view: HomeView) : BasePresenter<HomeView>() {
}
