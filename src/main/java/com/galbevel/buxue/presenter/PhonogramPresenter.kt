/*
 * Binds PhonogramView to BasePresenter without adding members; the view argument is not stored.
 */
package com.galbevel.buxue.presenter

import com.galbevel.buxue.view.PhonogramView

class PhonogramPresenter(view: PhonogramView) : BasePresenter<PhonogramView>() {

}
