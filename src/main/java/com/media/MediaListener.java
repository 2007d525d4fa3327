/*
 * Callbacks from native media work: a failure message, progress values, and completion.
 */
package com.media;

public interface MediaListener {

  void onFail(String msg);

  void onProgress(long pro);

  void onSuccess();
}
