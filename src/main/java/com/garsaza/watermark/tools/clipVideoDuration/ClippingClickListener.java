/*
 * Routes a view click to one of the activity's static click handlers, picked by the integer code
 * given at construction, so one listener class can serve several views. The activity and the code
 * are fixed once built; each click reads them and calls exactly one handler with the activity and
 * the clicked view.
 */
package com.garsaza.watermark.tools.clipVideoDuration;

import android.view.View;

public final class ClippingClickListener implements View.OnClickListener
{
    /**
     * Code 0 selects onCancelClick, 1 onSaveImageClick, 2 onPlayIconClick, 3 onIvPlayClick, 4
     * onRestartClick and 5 onChoiceVideoClick.
     */
    public final int clickId;

    public final VideoClippingActivity activity;

    public ClippingClickListener(VideoClippingActivity activity, int clickId)
    {
        this.clickId = clickId;
        this.activity = activity;
    }

    @Override
    public final void onClick(View it)
    {
        int si = this.clickId;
        VideoClippingActivity mActivity = activity;
        switch(si) {
            case 0:
                VideoClippingActivity.onCancelClick(mActivity, it);
                return;
            case 1:
                VideoClippingActivity.onSaveImageClick(mActivity, it);
                return;
            case 2:
                VideoClippingActivity.onPlayIconClick(mActivity, it);
                return;
            case 3:
                VideoClippingActivity.onIvPlayClick(mActivity, it);
                return;
            case 4:
                VideoClippingActivity.onRestartClick(mActivity, it);
                return;
            case 5:
                VideoClippingActivity.onChoiceVideoClick(mActivity, it);
                return;
            // Any clickId outside 0 to 5 goes to onVideoPlayViewClick.
            default:
                VideoClippingActivity.onVideoPlayViewClick(mActivity, it);
                return;
        }
    }
}
