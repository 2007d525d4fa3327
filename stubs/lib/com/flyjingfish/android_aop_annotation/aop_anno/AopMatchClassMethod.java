/*
 * Stand-in for AndroidAOP (com.flyjingfish.android_aop_annotation), see ProceedJoinPoint: says
 * which methods of which classes are routed through which pointcut class.
 */
package com.flyjingfish.android_aop_annotation.aop_anno;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface AopMatchClassMethod {

    String[] excludeClasses();

    String baseClassName();

    String[] methodNames();

    String matchType();

    String pointCutClassName();
}
