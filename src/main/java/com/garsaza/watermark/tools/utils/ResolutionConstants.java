package com.garsaza.watermark.tools.utils;

/**
 * 功能：分辨率常量
 */
public class ResolutionConstants {

    /**
     * 9:16
     */
    public static final int RESOLUTION_TYPE_9_16 = 1;

    /**
     * 16:9
     */
    public static final int RESOLUTION_TYPE_16_9 = 2;

    /**
     * 3:4
     */
    public static final int RESOLUTION_TYPE_3_4 = 3;

    /**
     * 6:7
     */
    public static final int RESOLUTION_TYPE_6_7 = 4;

    /**
     * 1:1
     */
    public static final int RESOLUTION_TYPE_1_1 = 5;

    /**
     * 4:3
     */
    public static final int RESOLUTION_TYPE_4_3 = 6;
}
