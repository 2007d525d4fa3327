/*
 * Intercepts matched onClick calls and runs the original listener only when DoubleClickHelper
 * accepts the click for that view.
 */
package com.sysalor.filter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.flyjingfish.android_aop_annotation.ProceedJoinPoint;
import com.flyjingfish.android_aop_annotation.base.MatchClassMethod;

public class VoidClickHook implements MatchClassMethod {
    private static final String TAG = "VoidHook";


    @Nullable
    @Override
    public Object invoke(@NonNull ProceedJoinPoint joinPoint, @NonNull String classMethod) {
        if (joinPoint.args[0] instanceof View) {
            View view = (View) joinPoint.args[0];
            // The view's hash code is the key, so each view keeps its own last-click time.
            if (DoubleClickHelper.canClick(view.hashCode())) {
                try {
                    return joinPoint.proceed(joinPoint.args);
                } catch (Throwable throwable) {
                    // A failure inside the listener is printed and swallowed, and the call yields
                    // null.
                    throwable.printStackTrace();
                    return null;
                }
            } else {
                // repeated click within the delay is swallowed
                return null;
            }
        }
        return joinPoint.proceed(joinPoint.args);
    }
}
