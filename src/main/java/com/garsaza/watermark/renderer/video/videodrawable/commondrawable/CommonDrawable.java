/*
 * Builds a video drawable for a path by pairing a CommonProducer with a CommonConsumer and
 * registering itself as listener of both. Within the constructor, the consumer is configured with
 * the drawable's video and intrinsic sizes and then initialised.
 */
package com.garsaza.watermark.renderer.video.videodrawable.commondrawable;

import android.content.Context;
import android.util.Log;

import com.garsaza.watermark.renderer.video.videodrawable.VideoDrawable;

public class CommonDrawable extends VideoDrawable {
    public CommonDrawable(Context context,String path) {
        // Uses frame rate 0 with looping off.
        this(context,path, 0,false);
    }

    public CommonDrawable(Context context,String path, int frameRate, boolean isLoopAgain) {
        super(context,path, frameRate, isLoopAgain);
        TAG = "CommonDrawable";
        Log.i(TAG, "CommonDrawable  path = " + path+" init");
        mProducer = new CommonProducer(path, false);
        mProducer.setProducerListener(this);
        mConsumer = new CommonConsumer(context);
        Log.i(TAG,"CommonDrawable 222 path = " + path+" init");
        mConsumer.configure(getVideoWidth(), getVideoHeight(),
                getIntrinsicWidth(), getIntrinsicHeight(), frameRate);
        Log.i(TAG,"CommonDrawable 333 path = " + path+" init");
        mConsumer.setConsumerListener(this);
        mConsumer.init();
        Log.i(TAG,"CommonDrawable 444 path = " + path+" init");

    }
}
