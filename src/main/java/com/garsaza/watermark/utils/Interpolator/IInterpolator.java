/*
 * Maps the elapsed duration out of a total time to an eased progress value.
 */
package com.garsaza.watermark.utils.Interpolator;

/**
 * 缓动函数
 */
public interface IInterpolator {
    public double getValue(double duration, double total);
}
