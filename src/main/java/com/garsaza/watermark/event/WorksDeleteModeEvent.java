/*
 * Pairs a boolean mode flag with an int size; both are private, set only in the constructor and
 * read through getters, so an instance never changes.
 */
package com.garsaza.watermark.event;

public class WorksDeleteModeEvent {
    private boolean isDeleteModel;
    private int size;

    public WorksDeleteModeEvent(boolean isDeleteModel, int size) {
        this.isDeleteModel = isDeleteModel;
        this.size = size;
    }

    public int getSize() {
        return size;
    }

    public boolean isDeleteModel() {
        return isDeleteModel;
    }
}
