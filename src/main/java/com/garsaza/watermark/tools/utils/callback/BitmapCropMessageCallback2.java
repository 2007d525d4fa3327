/*
 * Receives the same four float edges as BitmapCropMessageCallback, plus a Matrix.
 */
package com.garsaza.watermark.tools.utils.callback;

import android.graphics.Matrix;

/**
 * 功能：剪裁消息回调
 */
public interface BitmapCropMessageCallback2 {

    void onBitmapCropMessage(float left, float top, float right, float bottom, Matrix matrix);

}
