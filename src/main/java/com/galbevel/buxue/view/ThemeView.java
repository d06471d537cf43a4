package com.galbevel.buxue.view;

/**
 * The view of the theme page; its presenter hands it nothing.
 */
public interface ThemeView {
}
