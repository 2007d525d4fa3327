/*
 * A type with no fields or methods; its instances carry no data.
 */
package com.garsaza.watermark.bean;

public class EmptyBean {
}
