/*
 * Defines the four membership level codes and maps each code to its display label; the map is
 * filled once, when the class loads.
 */
package com.garsaza.watermark.vip;

import java.util.HashMap;
import java.util.Map;

public class VIPUtil {

    public static final int VIP_NORMAL = 0;
    public static final int VIP_MONTH = 1;
    public static final int VIP_YEAR = 2;
    public static final int VIP_PERPETUAL = 3;


    /**
     * Keys are the VIP_ constants, so a code outside 0 to 3 gets null from get.
     */
    public static final Map<Integer, String> vipStrMap = new HashMap<>();

    //    Int 类型，0 为普通用户，1 为月会员，2 为年会员，3 为永久会员
    static {
        vipStrMap.put(VIP_NORMAL, "普通用户");
        vipStrMap.put(VIP_MONTH, "月会员");
        vipStrMap.put(VIP_YEAR, "年会员");
        vipStrMap.put(VIP_PERPETUAL, "永久会员");
    }

}
