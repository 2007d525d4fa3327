/*
 * FileProvider subclass that adds no behaviour of its own.
 */
package com.garsaza.watermark.share.out;

import androidx.core.content.FileProvider;

public class MarkFileProvide extends FileProvider {
    // 继承FileProvider，不需要再实现什么东西
}
