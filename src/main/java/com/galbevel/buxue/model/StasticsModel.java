package com.galbevel.buxue.model;

/**
 * The statistics page's model; the statistics are kept on the device by StasticsManager.
 */
public final class StasticsModel {
}
