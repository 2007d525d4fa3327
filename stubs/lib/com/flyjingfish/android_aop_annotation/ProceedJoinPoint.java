/*
 * Stand-in for AndroidAOP (com.flyjingfish.android_aop_annotation). The only served version
 * (1.3.1) names its annotations otherwise, so the five types the app uses are written here from
 * its calls. A join point is one intercepted call: the target, the method and its arguments;
 * proceed runs the method on the target. Weaving needs AndroidAOP's Gradle plugin, which a Maven
 * build does not run, so nothing creates join points in the app itself.
 */
package com.flyjingfish.android_aop_annotation;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ProceedJoinPoint {
    public Object[] args;
    private final Object target;
    private final Method method;

    public ProceedJoinPoint(Object target, Method method, Object[] args) {
        this.target = target;
        this.method = method;
        this.args = args;
    }

    /** Calls the intercepted method on its target with the given arguments and returns its result. */
    public Object proceed(Object... args) {
        try {
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
