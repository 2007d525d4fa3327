/*
 * Empty class with no fields; an instance carries nothing beyond its type.
 */
package com.garsaza.watermark.bean.vip;

public class VipRefreshEvent {
}
