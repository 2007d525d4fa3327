package com.garsaza.watermark.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberUtil {

    /**
     * Rounds half up to the given number of decimals, e.g. formatNum(1.2345, 3) gives 1.235.
     */
    public static double formatNum(double num, int scale) {
        return new BigDecimal(String.valueOf(num)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }
}
