/*
 * A checked Throwable subclass that only carries a message string.
 */
package com.garsaza.watermark.tools.extract;

public class LimitThrowable extends Throwable {
    public LimitThrowable(String message) {
        super(message);
    }
}
