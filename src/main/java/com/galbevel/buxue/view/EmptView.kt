package com.galbevel.buxue.view

/**
 * The view of a screen that takes no data from a presenter.
 */
interface EmptView
