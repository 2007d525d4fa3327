/*
 * Routes a click to one of six MainActivity handlers, chosen by the index fixed at construction,
 * so one listener class can serve several views; any index outside 0–4 goes to the delete-layout
 * handler.
 */
package com.garsaza.watermark;

public final class MainActivityClickListener implements android.view.View.OnClickListener {
  public final int index; public final MainActivity activity;
    public MainActivityClickListener(MainActivity activity, int index) {
      this.index = index; this.activity = activity;
    }
    @java.lang.Override public final void onClick(android.view.View p0) {
      switch (index) {
        case 0: activity.handleFloatCouponClick(p0); break;
        case 1: activity.handleHomeTabClick(p0); break;
        case 2: activity.handleToolTabClick(p0); break;
        case 3: activity.handleWorksTabClick(p0); break;
        case 4: activity.handleMineTabClick(p0); break;
        default: activity.handleDeleteLayoutClick(p0); break;
      }
    }
  }
