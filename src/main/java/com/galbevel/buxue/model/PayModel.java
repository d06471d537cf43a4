package com.galbevel.buxue.model;

/**
 * The payment page's model; the page asks the server nothing.
 */
public final class PayModel {
}
