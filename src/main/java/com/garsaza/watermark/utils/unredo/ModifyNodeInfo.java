/*
 * Shortcut for a MODIFY record carrying both the old and the new value.
 */
package com.garsaza.watermark.utils.unredo;

public class ModifyNodeInfo extends NodeInfo {

    public ModifyNodeInfo(String id, Object prev, Object next, String label, int type) {
        super(id, prev, next, MODIFY, label, type);
    }

}
