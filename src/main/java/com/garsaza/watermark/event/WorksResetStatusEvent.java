/*
 * Declares an empty class with no fields or methods, so instances differ only by type.
 */
package com.garsaza.watermark.event;

public class WorksResetStatusEvent {
}
