package com.garsaza.watermark.tools.removeWatermark;

import android.view.View;

/**
 * Every action runs the activity's click handler, which tells the buttons apart by id, so one
 * listener class serves each button.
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
        activity.onViewClicked(view);
        return;
      case 1:
        activity.onViewClicked(view);
        return;
      case 2:
        activity.onViewClicked(view);
        return;
      case 3:
        activity.onViewClicked(view);
        return;
      default:
        activity.onViewClicked(view);
        return;
    }
  }
}
