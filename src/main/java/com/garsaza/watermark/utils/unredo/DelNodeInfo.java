/*
 * Shortcut for a REMOVE record: keeps only the previous value, and next stays null.
 */
package com.garsaza.watermark.utils.unredo;

public class DelNodeInfo extends NodeInfo {

    public DelNodeInfo(String id, Object prev, String label, int type) {
        super(id, prev, null, DelNodeInfo.REMOVE, label, type);
    }

}
