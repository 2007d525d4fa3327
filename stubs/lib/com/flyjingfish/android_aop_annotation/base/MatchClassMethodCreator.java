/*
 * Stand-in for AndroidAOP (com.flyjingfish.android_aop_annotation), see ProceedJoinPoint: makes
 * the handler for a matched method.
 */
package com.flyjingfish.android_aop_annotation.base;

public interface MatchClassMethodCreator {

    MatchClassMethod newInstance();
}
