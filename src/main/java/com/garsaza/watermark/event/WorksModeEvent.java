package com.garsaza.watermark.event;

/**
 * Switches the works lists between modes; 1 is the normal mode.
 */
public class WorksModeEvent {
    private int model;

    public WorksModeEvent(int model) {
        this.model = model;
    }

    public int getModel() {
        return model;
    }
}
