package com.galbevel.buxue.presenter

/**
 * The presenter of a screen that loads nothing through one.
 */
class EmptViewPresenter<V> : BasePresenter<V>()
