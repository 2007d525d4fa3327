/*
 * A checked Throwable with no message or cause, usable as a marker type.
 */
package com.garsaza.watermark.tools.extract;

public class TimeoutThrowable extends Throwable {
}
