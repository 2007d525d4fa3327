/*
 * Exposes static native media operations backed by a library loaded once when the class is
 * initialized. Decoder calls share a lifecycle: createDecoder returns a long handle, and that
 * handle goes to the seek, decode, timing calls and finally destroyDecoder.
 */
package com.media;

import android.view.Surface;

public class MediaHelper {
  static {
    //加载 native 库 libmedia_lib.so
    System.loadLibrary("media_lib");
  }


  public static native int run(String[] commands, MediaListener listener);

  public static native int muxing(String videoPath, String audioPath);

  public static native int replaceCover(String videoPath, String imgPath);

  public static native void videoConverter(String videoPath, String outputPath, int cropWidth, int cropHeight, int qualityRate, MediaListener mediaListener);

  /**
   * The returned long is the instance handle every other decoder method takes as its first
   * argument.
   */
  public static native long createDecoder(String pathName, Surface surface, int inputType);

  public static native void decoderWorldSeekTo(long instance, long timeUs);

  public static native void decoderSeekTo(long instance, long timeUs);

  public static native void decoderDecodeByTimeUs(long instance, long timeUs);

  public static native void decoderDecode(long instance);
  public static native void destroyDecoder(long instance);
  public static native long getSampleTime(long instance);
  public static native long decoderPresentTimeUs(long instance);
  public static native long decoderPresentPutTimeUs(long instance);
  public static native long decoderTimeFormat(long timeUs, long duration);
}
