/*
 * Stand-in for AndroidAOP (com.flyjingfish.android_aop_annotation), see ProceedJoinPoint: the
 * handler that an intercepted method call is routed through.
 */
package com.flyjingfish.android_aop_annotation.base;

import com.flyjingfish.android_aop_annotation.ProceedJoinPoint;

public interface MatchClassMethod {

    Object invoke(ProceedJoinPoint joinPoint, String methodName);
}
