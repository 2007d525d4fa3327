/*
 * Shortcut for an ADD record: no previous value, only the new one.
 */
package com.garsaza.watermark.utils.unredo;

public class AddNodeInfo extends NodeInfo {

    public AddNodeInfo(String id, Object next, String label, int type) {
        super(id, null, next, ADD, label, type);
    }

}
