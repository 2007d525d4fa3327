/*
 * Base watermark that holds its CoolView by weak reference, so getCoolView gives null if no view
 * was set or the view has been collected.
 */
package com.garsaza.watermark.tools.resource;

import com.garsaza.watermark.tools.touch.widget.view.CoolView;

import java.lang.ref.WeakReference;
import java.util.Objects;

public class WMark implements Comparable<WMark> {
    public WeakReference coolViewRef;

    /**
     * Every non-null mark compares as equal, and a null argument throws NullPointerException.
     */
    @Override
    public int compareTo(WMark wMark) {
        Objects.requireNonNull(wMark);
        return 0;
    }

    public CoolView getCoolView() {
        return coolViewRef != null ? (CoolView) coolViewRef.get() : null;
    }

    public void setCoolView(CoolView coolView) {
        this.coolViewRef = new WeakReference(coolView);
    }
}
