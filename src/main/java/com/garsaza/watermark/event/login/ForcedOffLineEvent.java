/*
 * Carries one boolean, set in the constructor and read through isShowDialog, with no setter.
 */
package com.garsaza.watermark.event.login;

public class ForcedOffLineEvent {

    private boolean isShowDialog;

    public ForcedOffLineEvent(boolean isShowDialog) {
        this.isShowDialog = isShowDialog;
    }

    public boolean isShowDialog() {
        return isShowDialog;
    }
}
