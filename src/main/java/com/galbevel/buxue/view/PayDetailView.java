package com.galbevel.buxue.view;

/**
 * The view of the order-detail page; its presenter hands it nothing.
 */
public interface PayDetailView {
}
