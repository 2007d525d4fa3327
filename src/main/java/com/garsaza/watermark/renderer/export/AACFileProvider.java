/*
 * Turns the audio track of a source file into an AAC stream file and a list of per-frame
 * BufferInfo, optionally limited to a start and end time in milliseconds. start() opens the
 * output, and prepare() selects the first audio track, reads the duration and calls startDecoder,
 * which seeks and launches an AudioDecoder thread. That decoder pulls compressed samples through
 * AudioDecMediaCoderListener.getRawFrame and hands PCM on via putBufferFrame. When it reports its
 * output format, startEncoder launches an AACEncoder thread that pulls that PCM and delivers
 * encoded frames to onOutputBuffer, which records and writes them. Volatile flags shared by both
 * threads decide when the encoder stops and whether the listener gets onFinish or onFail.
 * pushAacFrames is a separate path that copies ADTS frames straight from the extractor without
 * re-encoding.
 */
package com.garsaza.watermark.renderer.export;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

import com.garsaza.watermark.renderer.media.AACEncoder;
import com.garsaza.watermark.renderer.media.AbsAudioProvider;
import com.garsaza.watermark.renderer.media.AudioDecoder;
import com.garsaza.watermark.renderer.media.IMediaCoderListener;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

public class AACFileProvider extends AbsAudioProvider{

    private static final String TAG = "AACFileProvider";
    //文件路径
    private String mSrcFilePath;
    /**
     * Duration in ms, taken from the track's KEY_DURATION in µs or from MediaPlayer, which returns
     * ms.
     */
    private long mDuration;
    private MediaExtractor mExtractor;
    private AudioDecoder mAudioDecoder;
    private Thread mDecThread;
    private Thread mEncThread;
    private Thread mAACThread;

    private IFileExporterListener mListener;

    /**
     * Set from the decoder and encoder threads and read across them, hence volatile.
     */
    private volatile boolean isEncFinish;
    private volatile boolean isDecFinish;
    private volatile boolean isWriteFail;

    /**
     * Range bounds in ms. A value of 0 or less means no bound: no seek at the start, read to the
     * end of the file.
     */
    private long mRangeStart;
    private long mRangeEnd;

    /**
     * Filled by the encoder callback or by pushAacFrames, one entry per written frame.
     */
    private List<MediaCodec.BufferInfo> mBufferInfos;
    private String mAACFilePath;
    private BufferedOutputStream mAACFileOutputStream;

    /**
     * Passing -1 for both bounds processes the whole file.
     */
    public AACFileProvider(String srcFilePath, List<MediaCodec.BufferInfo> bufferInfos, String aacFilePath, IFileExporterListener listener) {
        this(srcFilePath, -1, -1, bufferInfos, aacFilePath, listener);
    }

    /**
     * @param endTime <= 0，表示使用文件完整时长
     */
    public AACFileProvider(String srcFilePath, long startTime, long endTime, List<MediaCodec.BufferInfo> bufferInfos, String aacFilePath, IFileExporterListener listener) {
        super(null);
        mListener = listener;
        mSrcFilePath = srcFilePath;
        mRangeStart = startTime;
        mRangeEnd = endTime;
        mBufferInfos = bufferInfos;
        mAACFilePath = aacFilePath;
    }

    /**
     * The start bound only matters if set before start(), because the seek happens in
     * startDecoder. The end bound is checked on every sample read.
     */
    public void setRangeTime(long rangeStart, long rangeEnd) {
        mRangeStart = rangeStart;
        mRangeEnd = rangeEnd;
    }

    @Override
    public boolean start() {
        if (mListener == null) {
            return false;
        }
        try {
            mAACFileOutputStream = new BufferedOutputStream(new FileOutputStream(mAACFilePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            mListener.onFail(e.getMessage());
            return false;
        }
        try {
            prepare();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "prepare error msg:" + e.getMessage());
            mListener.onFail(e.getMessage());
        }
        return false;
    }

    /**
     * Throws IOException if the source cannot be read or no track's MIME starts with "audio". Only
     * the first matching track is used.
     */
    public final void prepare() throws IOException {
        mExtractor = new MediaExtractor();
        Log.i(TAG, "prepare mSrcFilePath = " + mSrcFilePath);
        mExtractor.setDataSource(mSrcFilePath);
        int trackCount = mExtractor.getTrackCount();
        Log.i(TAG, "numTracks = " + trackCount);
        for (int i = 0; i < trackCount; i++) {
            MediaFormat format = mExtractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (TextUtils.isEmpty(mime) || !mime.startsWith("audio")) {
                continue;
            }
            mExtractor.selectTrack(i);
            try {
                // For example, 5,000,000 µs becomes 5000 ms.
                mDuration = format.getLong(MediaFormat.KEY_DURATION) / 1000;
            } catch (Exception e) {
                e.printStackTrace();
                // 轨道没有时长信息时，用 MediaPlayer 读取
                MediaPlayer player = new MediaPlayer();
                try {
                    player.setDataSource(mSrcFilePath);
                    player.prepare();
                    mDuration = player.getDuration();
                } finally {
                    player.release();
                }
            }
            startDecoder(format);
            Log.i(TAG, "New decode codec start:" + format.toString());
            break;
        }
        // mAudioDecoder is only set by startDecoder, so null here means no audio track was found.
        if (mAudioDecoder == null) {
            throw new IOException("no audio track");
        }
    }

    private Runnable aacPushRunnable = new Runnable() {
        @Override
        public void run() {
            pushAacFrames();
        }
    };

    private byte[] mAACByteBuffer = new byte[0];

    /**
     * Copies encoded frames directly, removing any ADTS header. It writes each payload to the
     * output file and records it with a time measured from the first sample after the seek. It
     * stops at the end of data, at the range end or on interruption, and calls onFinish in each of
     * these cases. A write error reports onFail instead.
     */
    void pushAacFrames() {
        final ByteBuffer buffer = ByteBuffer.allocate(100 * 1024);
        long startTime = 0;

        //audio
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        byte[] head = new byte[2];
        if (mRangeStart > 0) {
            // The start is rounded down to 100 ms and converted to the µs that seekTo takes: 1234
            // ms becomes 1200 ms, then 1,200,000.
            long ms = mRangeStart / 100L * 100L;
            long ns = ms * 1000L;
            /*
                          An {@link MediaExtractor} interprets some additional
                          values passed using the {@code offset} and {@code flags} fields in addition to their
                          normal meaning.  When combined with the
                          value of the {@code flags} parameter:
                          <table>
                          <tr><td><b>seek flags</b></td><td><b>value</b></td><td><b>offset interpretation</b></td></tr>

                          <tr><td>{@link #SEEK_TO_PREVIOUS_SYNC}</td><td>0</td>
                          <td>Auto-select the sync frame before and closest to the {@code offset}.</td></tr>

                          <tr><td>{@link #SEEK_TO_NEXT_SYNC}</td><td>1</td>
                          <td>Auto-select the sync frame after and closest to the {@code offset}.</td></tr>

                          <tr><td>{@link #SEEK_TO_CLOSEST_SYNC}</td><td>2</td>
                          <td>Auto-select the sync frame closest to (at, before, or after) the {@code offset}.</td></tr>

                          </table>
                          </p>
             */
            mExtractor.seekTo(ns, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            // The sync sample that the seek landed on may lie before the requested time. Its time
            // is subtracted from every later pts so output starts at 0.
            startTime = mExtractor.getSampleTime();//真正开始的pts,可用做转码后的aac开始时间
        }

        while (!Thread.currentThread().isInterrupted()) {
            if (mExtractor == null) {
                return;
            }
            /*
                extractor.getSampleSize()，得到当前帧的数据大小
                extractor.getSampleTime()，当前这一帧数据的时间戳
                extractor.advance(), 让extractor转到下一帧。
                return true，文件有下一帧；ruturn false, 文件结束了，到尽头了
             */
            buffer.clear();
            // The sample stays in the buffer, so advancing right away is safe. The read time still
            // refers to the sample just read.
            int chunkSize = mExtractor.readSampleData(buffer, 0);
            long sampleTime = mExtractor.getSampleTime();

            mExtractor.advance();
            long curTime = sampleTime / 1000;

            // A size of 2 or less covers the end-of-stream result of -1 and samples too short to
            // hold the two header bytes read below.
            if (chunkSize <= 2) {
                break;
            } else if (mRangeEnd > 0  && curTime >= mRangeEnd) {
                break;
            }

            //ADTS头：head[0]为0xFF，head[1]高4位为0xF；head[1]最低位为1表示没有CRC校验，头长7字节，为0表示有CRC校验，头长9字节
            buffer.get(head);
            // Stays 0 when the first two bytes are not an ADTS sync word, so the whole chunk is
            // copied as is.
            int header_length = 0;
            // Bytes 0xFF 0xF1 have the protection-absent bit set, giving 7 header bytes. Bytes
            // 0xFF 0xF0 give 9.
            if ((255 == (head[0] & 255) && 240 == (head[1] & 240))) {
                if ((0x1 & head[1]) == 0x1) {
                    header_length = 7;
                } else {
                    header_length = 9;
                }
                Log.i(TAG, String.format("head[1] = 0x%x", head[1]));
            }
            info.size = chunkSize - header_length; //减去adts头大小的 7|9 字节
            info.offset = header_length; //跳过adts头的 7|9 字节
            // For example, a startTime of 1,160,000 and a sample at 1,183,220 give a pts of 23,220
            // µs.
            info.presentationTimeUs = sampleTime - startTime;

            // info is reused on every pass, so the list gets its own copy.
            MediaCodec.BufferInfo trackInfo = new MediaCodec.BufferInfo();
            trackInfo.set(info.offset, info.size, info.presentationTimeUs, info.flags);
            mBufferInfos.add(trackInfo);//收集处理后的aac音频 pts 用来对齐帧率

            if (this.mAACByteBuffer.length < info.size) {
                this.mAACByteBuffer = new byte[info.size];
            }
            // Reading the header moved the position by 2. This positions it at the payload start,
            // whatever header length was found.
            buffer.position(header_length);
            buffer.get(this.mAACByteBuffer, 0, info.size);
            buffer.clear();
            try {
                if (mListener != null){
                    mListener.onProgress(info.presentationTimeUs);
                }
                mAACFileOutputStream.write(this.mAACByteBuffer, 0, info.size);
            } catch (IOException e) {
                e.printStackTrace();
                mListener.onFail(e.getMessage());
                return;
            }

        }
        mListener.onFinish();
        Log.i(TAG, "aacPushRunnable over");
    }

    @Override
    public void stop() {
        if (mDecThread != null) {
            mDecThread.interrupt();
            try {
                mDecThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.e(TAG, "e:", e);
            }
        }
        if (mEncThread != null) {
            mEncThread.interrupt();
            try {
                mEncThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.e(TAG, "e:", e);
            }
        }
        if (mAACThread != null) {
            mAACThread.interrupt();
            try {
                mAACThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                mAACThread = null;
            }
        }

        synchronized (this) {
            if (mExtractor != null) {
                mExtractor.release();
                mExtractor = null;
            }
        }
        BufferedOutputStream out = mAACFileOutputStream;
        // Cleared first: onFail below makes the listener call stop() again.
        mAACFileOutputStream = null;
        if (out != null){
            try {
                out.flush();
            } catch (IOException e) {
                Log.e(TAG, "flush error", e);
                // Only a flush failure is reported. A close failure is ignored.
                mListener.onFail(e.toString());
            } finally {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private void release() {
        if (mExtractor != null) {
            mExtractor.release();
            mExtractor = null;
        }
    }

    /**
     * Uses the same 100 ms rounding as pushAacFrames before the decoder starts reading. The
     * decoder thread is only created if none exists yet.
     */
    private void startDecoder(MediaFormat format) {
        if (mRangeStart > 0) {
            mExtractor.seekTo(mRangeStart / 100 * 100 * 1000, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        }
        mAudioDecoder = new AudioDecoder(format,new AudioDecMediaCoderListener());
        if (mDecThread == null) {
            mDecThread = new Thread(mAudioDecoder);
            mDecThread.start();
        }
        Log.i(TAG, "New format " + format.toString());
    }

    /**
     * Called with the decoder's output format, so the encoder gets the decoded PCM's rate, channel
     * count and sample encoding. The encoding falls back to 16-bit PCM when the key is missing and
     * getInteger throws. Each call starts a new thread and replaces mEncThread.
     */
    private void startEncoder(MediaFormat format) {
        AACEncoder encoder = new AACEncoder(new AudioEncMediaCoderListener());
        int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        int encoding = AudioFormat.ENCODING_PCM_16BIT;
        try {
            encoding = format.getInteger(MediaFormat.KEY_PCM_ENCODING);
        } catch (Exception e) {
        }
        int channel = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        encoder.setAudioParams(sampleRate, encoding, channel);
        mEncThread = new Thread(encoder);
        mEncThread.start();
        Log.i(TAG, "New format " + format.toString());
    }

    @Override
    public boolean isFinish() {
        // True only after both the decoder and the encoder have reported completion.
        return isEncFinish && isDecFinish;
    }

    /**
     * Encoder side: it pulls PCM from the provider's buffer and receives encoded AAC frames for
     * the output file.
     */
    public class AudioEncMediaCoderListener extends IMediaCoderListener.SampleMediaCoderListener {

        private AudioEncMediaCoderListener() {
        }

        @Override
        public byte[] getRawFrame() {
            return pollBufferFrame();
        }

        @Override
        public void putFrame(byte[] data) throws InterruptedException {
            putRawFrame(data);
        }

        @Override
        public void onOutputBuffer(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) throws InterruptedException {
            // A fresh BufferInfo is stored so the list does not hold the object passed into this
            // callback.
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            info.set(bufferInfo.offset, bufferInfo.size, bufferInfo.presentationTimeUs, bufferInfo.flags);
            mBufferInfos.add(info);

            if (mAACByteBuffer.length < bufferInfo.size){
                mAACByteBuffer = new byte[bufferInfo.size];
            }
            buffer.get(mAACByteBuffer,0,bufferInfo.size);
            try {
                if (mListener != null){
                    mListener.onProgress(bufferInfo.presentationTimeUs);
                }
                mAACFileOutputStream.write(mAACByteBuffer,0,bufferInfo.size);
            } catch (IOException e) {
                e.printStackTrace();
                // The failure is only recorded here. isFinish then returns true so the encoder
                // ends, and OnCompletion reports it.
                isWriteFail = true;
            }
        }

        @Override
        public void onFormatOutput(MediaFormat outputFormat) {
            // Passes on the encoder's output format, which is the format of the AAC frames being
            // written.
            mListener.onOutputFormat(outputFormat);
        }

        @Override
        public void onFail(int errorCode, String errorMsg) {
            mListener.onFail(errorMsg);
        }

        @Override
        public boolean isFinish() {
            // The encoder's end-of-input state follows the decoder. It finishes once the decoder
            // has completed and queued all its PCM, or once a write to the output file fails.
            return isDecFinish || isWriteFail;
        }

        @Override
        public void OnCompletion() {
            AACFileProvider.this.isEncFinish = true;
            if (isWriteFail) {
                // Reported once the encoder has ended: the listener's onFail calls stop().
                mListener.onFail("write aac failed");
            } else if (AACFileProvider.this.isEncFinish && AACFileProvider.this.isDecFinish) {
                mListener.onFinish();
            }
        }
    }

    /**
     * Decoder side: it feeds compressed samples from the extractor and hands decoded PCM to the
     * provider's buffer.
     */
    public class AudioDecMediaCoderListener extends IMediaCoderListener.SampleMediaCoderListener {

        private AudioDecMediaCoderListener() {
        }

        @Override
        public boolean isFinish() {
            return isDecFinish;
        }

        @Override
        public void putFrame(byte[] data) throws InterruptedException {
            putBufferFrame(data);
        }

        @Override
        public void getRawFrame(ByteBuffer inputBuffer, IMediaCoderListener.DataInfo dataInfo) {
            synchronized (this) {
                // A sample at or past mRangeEnd, or the -1 end marker, is reported as size -1.
                // Decoding is marked finished only in OnCompletion. Range times are in ms and sample
                // times in µs, hence the division by 1000.
                int sampleSize = mExtractor.readSampleData(inputBuffer, 0);
                long sampleTime = mExtractor.getSampleTime();
                mExtractor.advance();

                long curTime = sampleTime / 1000;
                // For example, with mRangeEnd 5000 a sample at 4,990,000 µs is passed on, while
                // one at 5,000,000 µs ends the input.
                if (sampleSize > 0 && (mRangeEnd <= 0 || curTime < mRangeEnd)) {
                    dataInfo.setTimeUs(sampleTime);
                    dataInfo.setSampleSize(sampleSize);
                } else {
                    dataInfo.setSampleSize(-1); //-1代表文件读取完毕
                }
            }
        }

        @Override
        public void onFail(int errorCode,String errorMsg) {
            mListener.onFail(errorMsg);
        }

        @Override
        public void onFormatOutput(MediaFormat outputFormat) {
            // The first decoded output format is what starts the encoder.
            startEncoder(outputFormat);
        }

        @Override
        public void OnCompletion() {
            isDecFinish = true;
            if (isEncFinish && isDecFinish) {
            }
        }
    }
}
