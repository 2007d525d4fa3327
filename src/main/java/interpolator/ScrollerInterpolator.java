/*
 * Maps animation progress onto a quintic ease-out curve that moves fast early and slows near the
 * end.
 */
package interpolator;

import android.view.animation.Interpolator;

public final class ScrollerInterpolator implements Interpolator
{     
    /**
     * Input 0 gives 0, input 1 gives 1, and input 0.5 gives 0.96875.
     */
    @Override
    public final float getInterpolation(float input)
    {
        // quintic ease-out: (t - 1)^5 + 1
        return (float) Math.pow(input - 1, 5) + 1;
    }
}
