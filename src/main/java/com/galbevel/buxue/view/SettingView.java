package com.galbevel.buxue.view;

/**
 * The view of the settings page; its presenter hands it nothing.
 */
public interface SettingView {
}
