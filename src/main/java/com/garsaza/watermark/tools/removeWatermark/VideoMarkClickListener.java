package com.garsaza.watermark.tools.removeWatermark;

import android.view.View;

/**
 * Actions 0 to 3 go to relayClick1 to relayClick4. Every other value, negatives included, falls
 * through to relayClick5, so one listener class serves each button through its action number.
 */
public final class VideoMarkClickListener implements View.OnClickListener {
  public final int action;
  public final RemoveVideoMarkActivity activity;

  public VideoMarkClickListener(RemoveVideoMarkActivity activity, int i) {
    this.action = i;
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    int i = this.action;
    RemoveVideoMarkActivity activity = this.activity;
    switch (i) {
      case 0:
        RemoveVideoMarkActivity.relayClick1(activity, view);
        return;
      case 1:
        RemoveVideoMarkActivity.relayClick2(activity, view);
        return;
      case 2:
        RemoveVideoMarkActivity.relayClick3(activity, view);
        return;
      case 3:
        RemoveVideoMarkActivity.relayClick4(activity, view);
        return;
      default:
        RemoveVideoMarkActivity.relayClick5(activity, view);
        return;
    }
  }
}
