/*
 * Reports scroll changes with a user-touch flag, plus optional touch start and end hooks.
 */
package com.garsaza.watermark.widget.videoseek;

public interface OnSeekBarScrollChangeListener {
  void onScrollChanged(int l, int t, int oldl, int oldt, boolean byUser);
  default void onTouchStart(){}
  default void onTouchEnd(){}
}
