/*
 * Keeps undo and redo history as stacks of NodeInfo batches and replays them through an
 * ActionInterface listener. Each change is stored already inverted: push turns ADD into REMOVE and
 * back, swaps prev and next, and reverses the batch, so undo applies stored records as they are.
 * Undo and redo invert each record again while moving it to the other stack. Calls between
 * beginTransaction and endTransaction form one batch, stored only if setTransactionSuccessful was
 * called in between.
 */
package com.garsaza.watermark.utils.unredo;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

public class UnRedoManager {

    /**
     * A stack that reaches this size drops its oldest batch, index 0, right after the push, so at
     * most 99 batches remain.
     */
    private static final int MAX_STACK_DEPTH = 100;

    private Stack<List<NodeInfo>> mUndoStack;
    private Stack<List<NodeInfo>> mRedoStack;

    private ActionInterface mListener;

    private List<NodeInfo> mTransactionList;

    private boolean mInTransactionStatus;

    private boolean mTransactionSuccessful;

    public UnRedoManager(@NonNull ActionInterface listener) {
        mUndoStack = new Stack<>();
        mRedoStack = new Stack<>();
        mTransactionList = new ArrayList<>();
        mListener = listener;
    }

    /**
     * Inverts ADD and REMOVE in place; MODIFY is left alone because swapping prev and next already
     * inverts it.
     */
    private void addSpecificMethod(NodeInfo nodeInfo) {
        if (isAdd(nodeInfo.getAction())) {
            nodeInfo.setAction(NodeInfo.REMOVE);
        } else if (isRemove(nodeInfo.getAction())) {
            nodeInfo.setAction(NodeInfo.ADD);
        }
    }

    private void switchOrder(NodeInfo nodeInfo) {
        Object prev = nodeInfo.getPrev();
        nodeInfo.setPrev(nodeInfo.getNext());
        nodeInfo.setNext(prev);
    }

    private List<NodeInfo> wrap(NodeInfo nodeInfo) {
        List<NodeInfo> list = new ArrayList<>();
        list.add(nodeInfo);
        return list;
    }

    /**
     * Wrap for a series of operations
     */
    public void beginTransaction() {
        mInTransactionStatus = true;
        mTransactionSuccessful = false;
        mTransactionList.clear();
    }

    public boolean canRedo() {
        return !mRedoStack.isEmpty();
    }

    public boolean canUndo() {
        return !mUndoStack.isEmpty();
    }

    /**
     * Stores a copy of the collected records, so clearing the buffer below doesn't empty the
     * stored batch; nothing is stored when the transaction was not marked successful or had no
     * records.
     */
    public void endTransaction() {
        if (mTransactionSuccessful) {
            if (!mTransactionList.isEmpty()) {
                push(new ArrayList<>(mTransactionList));
            }
        }
        mTransactionList.clear();
        mInTransactionStatus = false;
    }

    /**
     * Outside a transaction a single record becomes its own one-element batch.
     */
    public void push(NodeInfo nodeInfo) {
        if (mInTransactionStatus) {
            mTransactionList.add(nodeInfo);
        } else {
            push(wrap(nodeInfo));
        }
    }

    /**
     * Mirror of undo: applies the popped batch, inverts each copy back, and pushes it onto the
     * undo stack without the depth check. The label reported is that of the last record in the
     * batch.
     */
    public void redo() {
        if (mRedoStack.isEmpty()) {
            return;
        }

        List<NodeInfo> pop = mRedoStack.pop();
        List<NodeInfo> list = new ArrayList<>();

        String label = "";

        for (NodeInfo nodeInfo : pop) {
            label = nodeInfo.getLabel();
            NodeInfo tmp = new NodeInfo(nodeInfo);
            if (isModify(nodeInfo.getAction())) {
                mListener.modify(nodeInfo.getId(), nodeInfo.getNext(), label, tmp.getType());
            } else if (isAdd(nodeInfo.getAction())) {
                mListener.add(nodeInfo.getNext(), nodeInfo.getLabel(), nodeInfo.getType());
            } else {
                mListener.remove(nodeInfo.getId(), nodeInfo.getLabel(), nodeInfo.getType());
            }
            addSpecificMethod(tmp);
            switchOrder(tmp);
            list.add(tmp);
        }

        Collections.reverse(list);

        mUndoStack.push(list);
        mListener.reDoLabel(label);
    }

    public void release() {
        mRedoStack.clear();
        mUndoStack.clear();
    }

    public void setTransactionSuccessful() {
        mTransactionSuccessful = true;
    }

    /**
     * Clears redo history, since a new change invalidates it, then inverts every record in place
     * and reverses the list, so the caller's list and NodeInfo objects are changed. Example: an
     * ADD with next=path becomes REMOVE with prev=path, next=null, so undo calls remove(id).
     */
    public void push(List<NodeInfo> actions) {
        mRedoStack.clear();
        for (NodeInfo action : actions) {
            addSpecificMethod(action);
            Object prev = action.getPrev();
            action.setPrev(action.getNext());
            action.setNext(prev);
        }
        Collections.reverse(actions);

        mUndoStack.push(actions);
        if (mUndoStack.size() >= MAX_STACK_DEPTH) {
            mUndoStack.remove(0);
        }
    }

    public void undo() {
        if (mUndoStack.isEmpty()) {
            return;
        }

        List<NodeInfo> pop = mUndoStack.pop();
        List<NodeInfo> list = new ArrayList<>();

        String label = "";

        // Each stored record already describes the inverse change: for MODIFY, next holds the old
        // value, so modify(id, old) restores it. The copy tmp is inverted back to the original
        // change and the list is reversed again, so a batch stored as [B', A'] goes to redo as [A,
        // B].
        for (NodeInfo nodeInfo : pop) {
            label = nodeInfo.getLabel();
            NodeInfo tmp = new NodeInfo(nodeInfo);
            if (isModify(nodeInfo.getAction())) {
                mListener.modify(nodeInfo.getId(), nodeInfo.getNext(), label, nodeInfo.getType());
            } else if (isAdd(nodeInfo.getAction())) {
                mListener.add(nodeInfo.getNext(), nodeInfo.getLabel(), nodeInfo.getType());
            } else {
                mListener.remove(nodeInfo.getId(), nodeInfo.getLabel(), nodeInfo.getType());
            }
            addSpecificMethod(tmp);
            switchOrder(tmp);
            list.add(tmp);
        }

        Collections.reverse(list);

        mRedoStack.push(list);
        if (mRedoStack.size() >= MAX_STACK_DEPTH) {
            mRedoStack.remove(0);
        }
        mListener.unDoLabel(label);
    }


    private boolean isAdd(int action) {
        return NodeInfo.ADD == action;
    }

    private boolean isModify(int action) {
        return NodeInfo.MODIFY == action;
    }

    private boolean isRemove(int action) {
        return NodeInfo.REMOVE == action;
    }

    public interface ActionInterface {
        void add(Object data, String label, int type);

        void remove(String id, String label, int type);

        void modify(String id, Object data, String label, int type);

        void unDoLabel(String label);

        void reDoLabel(String label);
    }

}
