package com.garsaza.watermark.event.pictureSelect;

//图片选择完成
public class PictureSelectFinishEvent {
}
