/*
 * Forwards the string a selection reports on success to the activity that made the listener,
 * choosing the handler by mode; the stored activity must be of the type that mode casts to, or
 * onSuccess throws ClassCastException.
 */
package com.garsaza.watermark.tools.removeWatermark;

import com.garsaza.watermark.base.BaseActivity;
import com.garsaza.watermark.tools.FunctionUtil;

public final class MarkSelectListener implements FunctionUtil.SelectListener {
  public final int mode;
  public final BaseActivity activity;

  public MarkSelectListener(BaseActivity activity, int i) {
    this.mode = i;
    this.activity = activity;
  }

  @Override
  public final void onSuccess(String str) {
    int i = this.mode;
    BaseActivity baseActivity = this.activity;
    switch (i) {
      case 0:
        RemoveImageMarkActivity.dispatchInitFunc((RemoveImageMarkActivity) baseActivity, str);
        return;
      default:
        ((RemoveVideoMarkActivity) baseActivity).initFunc(str);
        return;
    }
  }
}
