package com.galbevel.buxue.view;

/**
 * The view of the phonetic symbol page; its presenter hands it nothing.
 */
public interface PhonogramView {
}
