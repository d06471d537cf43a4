package com.galbevel.buxue.view;

/**
 * The view of the payment page; its presenter hands it nothing.
 */
public interface PayView {
}
