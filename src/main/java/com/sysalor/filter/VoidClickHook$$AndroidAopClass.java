/*
 * Registers VoidClickHook with the AndroidAOP library as the handler for onClick(View) in leaf
 * classes implementing View.OnClickListener.
 */
package com.sysalor.filter;

import com.flyjingfish.android_aop_annotation.aop_anno.AopClass;
import com.flyjingfish.android_aop_annotation.aop_anno.AopMatchClassMethod;
import com.flyjingfish.android_aop_annotation.base.MatchClassMethod;
import com.flyjingfish.android_aop_annotation.base.MatchClassMethodCreator;

@AopClass
public final class VoidClickHook$$AndroidAopClass implements MatchClassMethodCreator {
    @AopMatchClassMethod(
            excludeClasses = "",
            baseClassName = "android.view.View.OnClickListener",
            methodNames = "void onClick(android.view.View)",
            matchType = "LEAF_EXTENDS",
            pointCutClassName = "com.sysalor.filter.VoidClickHook"
    )
    public final void aopConfigMethod() {
    }

    @Override
    public final MatchClassMethod newInstance() {
        // Each call hands the library a new hook; this is cheap because click times live in
        // DoubleClickHelper, not in the hook.
        return new VoidClickHook();
    }
}
