/*
 * Step lookup over Double values that returns 0 instead of null when no key times exist.
 */
package com.garsaza.watermark.utils.Interpolator;

public class RenderData extends InterpolatorData<Double> {

    public double getValueByKeyTime(double totalDuration) {
        Double left = super.getTValueByKeyTime(totalDuration);
        if (left == null) {
            return new Double(0);
        }

        return left;
    }
}
