/*
 * Callback that hands the order history screen the user's orders.
 */
package com.galbevel.buxue.view;

import com.galbevel.buxue.bean.OrderBean;

import java.util.ArrayList;

/**
 * Receives the user's orders.
 */
public interface PayHistoryView {
  void getOrderListSuccess(ArrayList<OrderBean> orders);
}
