/*
 * Stand-in for AndroidAOP (com.flyjingfish.android_aop_annotation), see ProceedJoinPoint: marks a
 * class that holds a pointcut's configuration.
 */
package com.flyjingfish.android_aop_annotation.aop_anno;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface AopClass {
}
