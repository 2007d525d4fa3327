/*
 * Text watermark type with no members of its own beyond WMark.
 */
package com.garsaza.watermark.tools.resource;

public class TextWMark extends WMark {
}
