/*
 * Holds one process-wide paint size for undo, kept in a static stack that push empties first, so
 * it never holds more than one value. The label strings are read from BaseApplication.instance
 * when the class loads, so that instance must already be set by then.
 */
package com.garsaza.watermark.utils.unredo;

import android.util.Log;

import com.garsaza.watermark.BaseApplication;
import com.garsaza.watermark.R;

import java.util.Stack;
import java.util.UUID;

public class URDHelper {

    private static final String TAG = "URDHelper";

    public static final String LABEL_NAME_MODIFY_PAINT_SIZE = BaseApplication.instance.getString(R.string.text_change_size);
    public static final String LABEL_NAME_ADD_PATH = BaseApplication.instance.getString(R.string.text_add_path);
    private static Stack<Integer> mModifyPaintSizeStack = new Stack<>();
    /**
     * Random, created once per process at class load.
     */
    public static final String POSITION_ID = UUID.randomUUID().toString();

    public static void clear() {
        mModifyPaintSizeStack.clear();
    }

    public static boolean empty() {
        return mModifyPaintSizeStack.empty();
    }

    /**
     * Returns null when empty instead of throwing, unlike pop.
     */
    public static Integer peek() {
        if (!mModifyPaintSizeStack.isEmpty())
            return mModifyPaintSizeStack.peek();
        return null;
    }

    public static Integer pop() {
        Log.i(TAG, "pop");
        return mModifyPaintSizeStack.pop();
    }

    /**
     * @param fontSize 当前的 fontSize
     */
    public static void push(Integer fontSize) {
        Log.i(TAG, "push(SegmentInfo info");
        // 每次 push 的时候，得先清空先前的数据
        mModifyPaintSizeStack.clear();
        mModifyPaintSizeStack.push(fontSize);
    }

}
