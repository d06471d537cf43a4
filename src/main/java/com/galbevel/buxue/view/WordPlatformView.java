package com.galbevel.buxue.view;

import com.galbevel.buxue.bean.PlatformWordInfo;

import java.util.List;

/**
 * Receives the online dictionaries, and a word looked up in one of them.
 */
public interface WordPlatformView {
  void onLoadPlatformFailed();

  void onLoadPlatformSuccess(List<?> platforms);

  void onLoadWordFailed();

  void onLoadWordSuccess(PlatformWordInfo info, String word);
}
