/*
 * Empty abstract base class with no members of its own.
 */
package com.garsaza.watermark.utils;

public abstract class WatermarkUtilsBase {

}
