package interpolator;

import android.view.animation.Interpolator;

import com.luck.picture.lib.widget.MScroller;

/**
 * Android animations call this with elapsed time fraction, 0 to 1.
 */
public final class ScrollerInterpolator implements Interpolator
{     
    @Override
    public final float getInterpolation(float input)
    {
        return MScroller.a(input);
    }
}
