/*
 * Copies the first AAC (audio/mp4a-latm) track of a media file into a standalone ADTS AAC file
 * without decoding it, optionally limited to a millisecond time window. The public extractor
 * methods start a new thread that calls extractAudio, which delegates to decode. decode reads each
 * compressed sample with MediaExtractor, prefixes a 7-byte ADTS header and appends the packet to
 * the output file. ICallBack receives onStart, integer percent progress, and finally either
 * onComplete or onError, all on that worker thread.
 */
package com.garsaza.watermark.renderer.media;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.util.Log;

import com.garsaza.watermark.utils.audio.AACUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class AudioExtractor {

    public static final String TAG = "AudioExtractor";


    /**
     * 提取音频
     * @param source     视频来源
     * @param output     输出地址
     * @param startTime     开始截取时间
     * @param endTime     结束截取时间
     * @param callBack  回调
     */
    public static void extractAudio(String source, String output,long startTime,long endTime,ICallBack callBack) {
        decode(source, output,startTime,endTime, callBack);
    }


    /**
     * Times are in milliseconds: start seeks the extractor, which takes microseconds (hence the
     * *1000), and end stops reading; 0 for either means from the beginning or to the end. The
     * output file is recreated empty first so that the append-mode stream below starts from
     * nothing.
     */
    private static void decode(String path, String output,long start,long end,ICallBack callBack) {
        File file = null;
        file = new File(output);
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        MediaExtractor extractor = null;
        int duration = 0;
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(path);
            Log.i(TAG,"==========getTrackCount()==================="+extractor.getTrackCount());//获取文件的轨道数目
            int audioTrack = -1;
            MediaFormat format = null;
            // format keeps the last inspected track, and the break leaves it on the chosen audio
            // track, which the later reads depend on.
            for (int i = 0; i < extractor.getTrackCount(); ++i) {//遍历所有轨道，包括音频 视频 和文件信息
                format = extractor.getTrackFormat(i);//获取轨道格式
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("audio/mp4a-latm")) {//得到音频轨
                    // 目前只支持audio/mp4a-latm轨中的aac格式的抽取，即MediaFormat.KEY_MIME==audio/mp4a-latm
                    audioTrack = i;
                    break;
                }
            }
            if (audioTrack >= 0) {
                extractor.selectTrack(audioTrack);//选择音频轨
                try {
                    // KEY_DURATION is in microseconds, so dividing by 1000 gives milliseconds. If
                    // the format lacks it, a MediaPlayer is prepared only to read the duration,
                    // which is also in milliseconds.
                    duration = (int) (format.getInteger(MediaFormat.KEY_DURATION) / 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                    MediaPlayer player = new MediaPlayer();
                    try {
                        player.setDataSource(path);
                        player.prepare();
                        duration = player.getDuration();
                    } finally {
                        player.release();
                    }
                }

                Log.i(TAG,"====audio====="+"KEY_MIME========="+format.getString(MediaFormat.KEY_MIME));
                int channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                Log.i(TAG,"====audio====="+"KEY_CHANNEL_COUNT======="+format.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
                int frequency = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                if(callBack!=null){
                    callBack.onStart();
                }
                // SEEK_TO_CLOSEST_SYNC can land before start, so early samples may be written; the
                // max(0, ...) in the progress math reports those as 0%.
                if(start>0){
                    extractor.seekTo(start*1000, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                }
                // duration becomes the window length used as the progress denominator. For
                // example, start 2000 and end 12000 give 10000 ms, and a sample at 7000 ms then
                // reports (7000-2000)*100/10000 = 50%.
                if(end>0){
                    duration = (int)(end-start);
                }else {
                    // 未指定结束时间时截取到音频末尾
                    end = duration;
                    duration = duration-(int)start;

                }
                FileOutputStream outputStream = null;
                try {
                    // One 100 KB buffer is reused for every sample; it is cleared after each write
                    // before readSampleData fills it again.
                    ByteBuffer inputBuffer = ByteBuffer.allocate(100 * 1024);//分配存储容量
                    int size;
                    outputStream = new FileOutputStream(file, true);
                    // readSampleData returns -1 once the selected track has no samples left, which
                    // ends the loop.
                    while ( (size = extractor.readSampleData(inputBuffer, 0))>=0){
                        long stime = (extractor.getSampleTime() / 1000);
                        // The sample time is converted to milliseconds, and the first sample past
                        // end stops the copy.
                        if(stime>end){
                            break;
                        }
                        if(callBack!=null && duration>0){
                            callBack.onProgress((int)(Math.max(0, stime - start) * 100 / duration));
                        }
                        // Each packet is a 7-byte ADTS header followed by the raw AAC sample; the
                        // header is given the full packet length, the sample rate and the channel
                        // count.
                        byte[] bytes = new byte[size + 7];
                        AACUtil.addADTStoPacket(bytes, (size + 7), frequency, channelCount);
                        inputBuffer.get(bytes, 7, size);
                        outputStream.write(bytes);
                        ((Buffer) inputBuffer).clear();
                        extractor.advance();//移动到下一个采样
                    }
                    outputStream.flush();
                    outputStream.close();
                }catch (IOException e) {
                    e.printStackTrace();
                    // Zeroing duration routes the finally block to onError, and the partial file
                    // is removed.
                    duration = 0;
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            if (file.exists()) {
                file.delete();
            }
        } finally {
            // Runs on every outcome, so the extractor is released and, when a callback is given,
            // exactly one of onError or onComplete is delivered.
            if (extractor != null) {
                extractor.release();
            }
            if(callBack!=null){
                // duration stays 0 when no AAC track is found or a write fails, so onError fires and
                // the output is deleted. Otherwise onComplete fires.
                if(duration<=0){
                    callBack.onError("暂时不支持此视频中的音频");
                    if (file.exists()) {
                        file.delete();
                    }
                }else {
                    callBack.onComplete();
                }

            }

        }
    }

    public static boolean extractor(String source, String output, ICallBack callBack){
        return extractor(source, output,0,0, callBack);
    }

    /**
     * Returns true as soon as the worker thread is started; the result of the extraction arrives
     * only through callBack.
     */
    public static boolean extractor(String source, String output,long start,long end, ICallBack callBack){
        new Thread(new Runnable(){
            public void run() {
                extractAudio(source, output,start,end, callBack);
            }
        }).start();

        return true;
    }

    /**
     * onProgress receives values from 0 to 100, since stime never exceeds end and duration equals
     * end minus start in both branches.
     */
    public interface ICallBack {
        void onStart();
        void onProgress(int progress);
        void onError(String error);
        void onComplete();
    }
}
