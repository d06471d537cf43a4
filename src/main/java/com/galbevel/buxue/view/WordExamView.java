package com.galbevel.buxue.view;

import com.galbevel.buxue.bean.WordExamEntity;

import java.util.List;

/**
 * Receives a word exam, or the failure to load it.
 */
public interface WordExamView {
  void onLoadSuccess(List<WordExamEntity> datas);

  void onLoadError();
}
