/*
 * Splits a packed 32-bit ARGB int into its four 8-bit channels by shifting and masking; instances
 * hold no state.
 */
package com.garsaza.watermark.utils;

/**
 * rgb颜色模型
 */
public class ColorModel {
    
    // 默认的整形ARGB颜色值  
    public static ColorModel getRGBdefault() {  
        return new ColorModel();  
    }  
    
    // 获取整形ARGB的Alpha值  
    public int getAlpha(int color) {  
        // The arithmetic shift sign-extends, but masking with 0xff keeps only the channel; for
        // 0x80FF4000 this gives alpha 128, red 255, green 64, blue 0.
        return (color >> 24) & 0xff;  
    }  
  
    // 获取整形ARGB的Red值    
    public int getRed(int color) {  
        return (color >> 16) & 0xff;  
    }   
    
    // 获取整形ARGB的Green值   
    public int getGreen(int color) {  
        return (color >> 8) & 0xff;  
    }  
    
    // 获取整形ARGB的Blue值   
    public int getBlue(int color) {  
        return color & 0xff;  
    }  
}
