/*
 * Forwards a selection result string to one of two crop screens, chosen by the kind fixed at
 * construction.
 */
package com.garsaza.watermark.tools.cropVideo;

import com.garsaza.watermark.base.BaseVideoEditeActivity;
import com.garsaza.watermark.tools.FunctionUtil;

// Routes a selection result to the crop activity chosen by kind.
public final class CropSelectDispatcher implements FunctionUtil.SelectListener {
    /**
     * Only 0 is told apart; every other value takes the same branch.
     */
    public final int kind;
    public final BaseVideoEditeActivity activity;

    public CropSelectDispatcher(BaseVideoEditeActivity activity, int i) {
        this.kind = i;
        this.activity = activity;
    }

    @Override
    public final void onSuccess(String str) {
        int i = this.kind;
        BaseVideoEditeActivity baseVideoEditeActivity = this.activity;
        // Kind 0 needs a CropVideoActivity and any other value a CropVideoActivity2; if the
        // activity does not match its kind, the cast throws ClassCastException.
        switch (i) {
            case 0:
                ((CropVideoActivity) baseVideoEditeActivity).initFunc(str);
                return;
            default:
                ((CropVideoActivity2) baseVideoEditeActivity).onVideoChosen(str);
                return;
        }
    }
}
