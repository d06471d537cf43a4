package com.galbevel.buxue.view;

/**
 * The view of the home page; its presenter hands it nothing.
 */
public interface HomeView {
}
