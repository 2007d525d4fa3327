/*
 * Clamps a unit into the range 100 to 5000, so 50 becomes 100.
 */
package com.garsaza.watermark.utils.Interpolator;

public class InterpolatorUtil {

    //固定单位
    static public double fixedUnit(double unit) {
        return Math.min(5000, Math.max(unit, 100));
    }

}
