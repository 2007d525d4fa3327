/*
 * Describes one undoable change to a node: its id, the value before and after, which action it is,
 * plus a label and an int type that are passed through to the listener. UnRedoManager rewrites the
 * action and swaps prev and next in place when it stores a record, so instances are mutable and
 * may not keep the values they were built with.
 */
package com.garsaza.watermark.utils.unredo;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class NodeInfo {

    /**
     * The three action codes are plain ints, and the manager tests them with ==, so each must stay
     * distinct.
     */
    @ActionType
    public static final int ADD = 256;

    @ActionType
    public static final int MODIFY = 258;

    @ActionType
    public static final int REMOVE = 257;

    /** Id of the node. */
    private String id;

    /** Node attribute information at the time of operation (old). */
    private Object prev;

    /** Changed node attribute information (new). */
    private Object next;

    /** Action type: ADD, REMOVE or MODIFY */
    @ActionType
    private int action;

    /** 标签 */
    private String label;

    /** 操作类型 */
    private int type;

    public NodeInfo(String id, Object prev, Object next, @ActionType int action,
                    String label, int type) {
        this.id = id;
        this.prev = prev;
        this.next = next;
        this.action = action;
        this.label = label;
        this.type = type;
    }

    @ActionType
    public int getAction() {
        return action;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public Object getNext() {
        return next;
    }

    public Object getPrev() {
        return prev;
    }

    public int getType() {
        return type;
    }

    public void setAction(@ActionType int action) {
        this.action = action;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setNext(Object next) {
        this.next = next;
    }

    public void setPrev(Object prev) {
        this.prev = prev;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Copy constructor; prev and next are copied by reference, so the copy shares the same value
     * objects with the original.
     */
    public NodeInfo(NodeInfo info) {
        this.id = info.getId();
        this.prev = info.getPrev();
        this.next = info.getNext();
        this.action = info.getAction();
        this.label = info.getLabel();
        this.type = info.getType();
    }

    /**
     * SOURCE retention means the IntDef only drives lint checks on action parameters; nothing is
     * enforced at run time.
     */
    @IntDef({ADD, REMOVE, MODIFY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ActionType {
    }

}
