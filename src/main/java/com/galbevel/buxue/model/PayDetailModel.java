package com.galbevel.buxue.model;

/**
 * The order-detail page's model; the page asks the server nothing.
 */
public final class PayDetailModel {
}
