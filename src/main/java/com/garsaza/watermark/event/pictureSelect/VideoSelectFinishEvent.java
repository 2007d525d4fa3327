package com.garsaza.watermark.event.pictureSelect;

//视频选择完成
public class VideoSelectFinishEvent {
}
