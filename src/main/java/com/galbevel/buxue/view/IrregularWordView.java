/*
 * Callback for the outcome of loading irregular word groups: failure or the list.
 */
package com.galbevel.buxue.view;

import com.galbevel.buxue.bean.IrregularWordGroup;

import java.util.List;

public interface IrregularWordView {
  void onLoadError();

  void onLoadSuccess(List<IrregularWordGroup> items);
}
