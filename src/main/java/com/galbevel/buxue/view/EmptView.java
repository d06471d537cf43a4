package com.galbevel.buxue.view;

/**
 * The view of a screen that takes nothing from its presenter.
 */
public interface EmptView {
}
