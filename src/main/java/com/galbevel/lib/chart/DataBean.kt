/*
 * Immutable value holding a title, a Long number and a description.
 */
package com.galbevel.lib.chart

data class DataBean(val title: String, val number: Long, val desc: String)
