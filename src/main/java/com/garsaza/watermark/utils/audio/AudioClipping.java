/*
 * Cuts an audio file to a time range and can change its playback speed, writing the result to an
 * output path. cut checks the paths and copies the file unchanged when no cut or speed change is
 * asked for. Otherwise it opens the first audio track with MediaExtractor, seeks to the start and
 * hands the track to one of three routines chosen by MIME type. aacCut moves AAC frames into a new
 * MP4 container through MP4v2AudioCodec without decoding, codingCut decodes compressed audio with
 * MediaCodec, and wavCut reads raw PCM samples. Start and end points are in milliseconds, since
 * sample times in microseconds are divided by 1000 before comparison.
 */
package com.garsaza.watermark.utils.audio;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.text.TextUtils;
import android.util.Log;

import com.gc.mp4v2demo.MP4v2AudioCodec;
import com.garsaza.watermark.BaseApplication;
import com.garsaza.watermark.utils.FileUtils;
import com.garsaza.watermark.utils.MediaUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * 音频剪切
 * 对音频进行剪切
 * 只支持mp3，wav，m4a, aac
 */
public class AudioClipping {
    private static final String TAG = "AudioClipping";

    /**
     * 音频剪切
     * 只支持mp3，wav，m4a, aac
     *
     * @param inputPath  输入文件路径
     * @param outputPath 输出文件路径
     * @param startPot   剪切开始时间
     * @param endPot     剪切结束时间
     * @param speed      输出倍速
     * @return 是否剪切成功
     */
    public static boolean cut(final String inputPath, String outputPath, long startPot, long endPot, float speed) {
        // A missing input returns false before anything is touched, and an existing output is
        // deleted so each route writes into an empty path.
        if (!FileUtils.isFileExists(inputPath)) {
            return false;
        }
        if (FileUtils.isFileExists(outputPath)) {
            FileUtils.deleteFile(outputPath);
        }
        // For an MP3 or MP4 input cut from 0 to exactly the duration MediaUtils.getAudioDuration
        // reports, at a speed within 0.00001 of 1.0, the file is copied byte for byte and nothing
        // is decoded. Any endPot that differs from that duration takes the decoding route.
        if ((FileUtils.isMP3File(inputPath) || FileUtils.isMP4File(inputPath)) && startPot == 0 && endPot == MediaUtils.getAudioDuration(inputPath) && Math.abs(speed - 1.0f) < 0.00001) {
            return FileUtils.copyFile(inputPath, outputPath);
        }
        // The extractor is released on every path out of cut: here when the data source cannot be
        // set, and below after the track loop.
        MediaExtractor extractor = new MediaExtractor();
        try {
            //设置数据源至提取器
            extractor.setDataSource(inputPath);
        } catch (IOException e) {
            e.printStackTrace();
            extractor.release();
            return false;
        }
        //查找出所有track的数量
        int numTracks = extractor.getTrackCount();
        Log.i(TAG, "numTracks = " + numTracks);
        //遍历每一个track，可以获得track的format和track里的sample
        boolean isCutSucceed = false;
        // Only the first track whose MIME starts with "audio" is used, because the break after the
        // dispatch skips later tracks. If no track qualifies, isCutSucceed stays false and cut
        // returns false.
        for (int i = 0; i < numTracks; ++i) {
            //获取对应track的格式，，里面封装着参数
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            // Tracks with a null or empty MIME are skipped, so startsWith is never called on null.
            if (TextUtils.isEmpty(mime)) {
                continue;
            }
            //获取音轨，音频
            if (mime.startsWith("audio")) {
                //获取当前的数据源选择音频轨道
                extractor.selectTrack(i);
                // The seek rounds the start down to a whole 100 ms and converts it to
                // microseconds: startPot 1234 becomes 1200, then 1,200,000. SEEK_TO_CLOSEST_SYNC
                // may land on a sync sample at a nearby time, so output can begin slightly away
                // from startPot. A start of 0 needs no seek.
                if (startPot > 0) {
                    //跳转到剪切开始的关键帧
                    extractor.seekTo(startPot / 100 * 100 * 1000, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                }
                // Dispatch order matters. Raw PCM goes to wavCut, and AAC at speed 1.0 is copied
                // frame by frame by aacCut. AAC at any other speed, MPEG audio, or any path ending
                // in "mp3" is decoded by codingCut. Anything else is logged and fails.
                if (mime.equals(MediaFormat.MIMETYPE_AUDIO_RAW)) {//.wav
                    isCutSucceed = wavCut(extractor, format, endPot, outputPath, speed);
                } else if (mime.startsWith(MediaFormat.MIMETYPE_AUDIO_AAC) && Math.abs(speed - 1.0f) < 0.00001) {//.aac m4a
                    isCutSucceed = aacCut(extractor, format, endPot, outputPath);
                } else if (mime.startsWith(MediaFormat.MIMETYPE_AUDIO_AAC) || mime.startsWith(MediaFormat.MIMETYPE_AUDIO_MPEG) || inputPath.endsWith("mp3")) {//.mp3
                    isCutSucceed = codingCut(extractor, format, endPot, outputPath, speed);
                } else {
                    Log.e(TAG, "unknown mime:" + mime);
                    isCutSucceed = false;
                }
                break;
            }
        }
        extractor.release();
        return isCutSucceed;
    }

    /**
     * aac裁剪
     */
    private static boolean aacCut(MediaExtractor extractor, MediaFormat format, long endPot, String outputPath) {
        // Copies compressed samples from the selected, already seeked track into a new MP4 through
        // MP4v2AudioCodec, called in the order create, write frames, close. There is no speed
        // argument, which is why cut sends only speed-1.0 tracks here. It returns true once the
        // loop ends, whatever number of frames was written.
        if (extractor == null) {
            return false;
        }
        FileUtils.deleteFile(outputPath);
        int sampleRateInHz = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        int channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        // The profile given to MP4FileCreate is fixed at 2 rather than read from the format;
        // sample rate and channel count come from the track format.
        int aacProfile = 2;
        Log.i(TAG, "aacProfile = " + aacProfile + " sampleRateInHz = " + sampleRateInHz + " channelCount = " + channelCount);
        MP4v2AudioCodec.MP4FileCreate(outputPath, aacProfile, sampleRateInHz, channelCount);
        //表示最大输入大小（以字节为单位），或者如果使用此格式配置大小不变的编解码器，则表示最大输入大小（以字节为单位）
        ByteBuffer byteBuffer = ByteBuffer.allocate(100 * 1024);
        //用于描述解码得到的byte[]数据的相关信息
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        // head receives the first two bytes of each sample, which is enough to test for an ADTS
        // sync word and read its CRC flag.
        byte[] head = new byte[2];
        //seekTo时间是关键帧的时间，编码时小于此的部分会丢帧
        while (true) {
            byteBuffer.clear();
            //readSampleData:Retrieve the current encoded sample and store it in the byte buffer starting at the given offset.
            int read = extractor.readSampleData(byteBuffer, 0);
            // The time is read before advance moves the extractor on, so currentTime belongs to
            // the sample just read into byteBuffer.
            long tmBuf = extractor.getSampleTime();
            extractor.advance();
            long currentTime = tmBuf / 1000;
            // The loop stops on a read of 2 bytes or fewer, which includes the negative value at
            // the end of the track, or on the first sample at or past endPot. An endPot of 0 or
            // less reads to the end.
            if (read <= 2 || (endPot > 0 && currentTime >= endPot)) {
                //读取失败或到达结束时间
                break;
            }
            //读取头部两位
            byteBuffer.get(head);

            int frameStart = 0;
            //ADTS头部需去掉：无CRC为7字节，有CRC为9字节
            int headValue = head[0] & 0xFF;
            // An ADTS header starts with 0xFF followed by a byte whose top four bits are all set.
            // When bit 0 of that second byte is 1, frameStart is 7, otherwise 9, so only the AAC
            // payload reaches the MP4 writer. Samples without this pattern keep frameStart 0 and
            // are written whole.
            if (headValue == 0xFF) {
                headValue = head[1];
                headValue = headValue & 0xF0;
                if (headValue == 0xF0) {
                    boolean haveHead = ((head[1] & 0x01) == 1);
                    frameStart = haveHead ? 7 : 9;
                    Log.i(TAG, String.format("head[1] = 0x%x", head[1]));
                }
            }
            // byteBuffer.get(head) moved the position to 2, so position and limit are reset around
            // the payload. Example: a 371-byte sample with a 7-byte header gives size 364, copied
            // from offset 7 up to limit 371.
            bufferInfo.size = read - frameStart;
            bufferInfo.offset = frameStart;
            byte[] writeByte = new byte[bufferInfo.size];
            byteBuffer.position(bufferInfo.offset);
            byteBuffer.limit(bufferInfo.offset + bufferInfo.size);
            byteBuffer.get(writeByte, 0, bufferInfo.size);
            MP4v2AudioCodec.writeAudioFrame(writeByte, bufferInfo.size);
        }
        // Closing finishes the MP4 opened by MP4FileCreate and is reached only after the loop
        // breaks.
        MP4v2AudioCodec.MP4FileClose();
        return true;
    }

    /**
     * 压缩音频剪切，解码为PCM后经WAV转为MP4输出
     */
    private static boolean codingCut(MediaExtractor extractor, MediaFormat format, long endPot, String outputPath, float speed) {
        // Decodes the track to PCM, changes its speed with Sonic and rebuilds the output through
        // WAV. cacheMp3Path is the raw PCM cache cut.pcm and cachePcmPath is the WAV cache
        // cut.wav, both in the app cache directory. wavCut uses the same two file names.
        String cacheMp3Path = BaseApplication.instance.getCacheDir() + File.separator + "cut.pcm";
        String cachePcmPath = BaseApplication.instance.getCacheDir() + File.separator + "cut.wav";
        final File cache = new File(cacheMp3Path);
        try {
            // The cache file is deleted and recreated so the append-mode stream opened next starts
            // from an empty file.
            if (cache.exists()) {
                cache.delete();
            }
            cache.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(cache, true);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (cache.exists()) {
                cache.delete();
            }
            return false;
        }
        // The PCM encoding defaults to 16-bit when the format gives none. It decides below whether
        // output bytes are widened before writing.
        int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        int channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        int pcm_encoding = AudioFormat.ENCODING_PCM_16BIT;
        if (format.containsKey(MediaFormat.KEY_PCM_ENCODING)) {
            pcm_encoding = format.getInteger(MediaFormat.KEY_PCM_ENCODING);
        }

        //初始化Sonic
        Sonic sonic = new Sonic(sampleRate, channelCount, speed
                , 1.0f, sampleRate);
        //在Java中使用allocateDirect分配的内存是在堆外的，，高效的读写速度以及拷贝到直接buffer的时候避免内存拷贝，协议栈和网卡之间直接可以使用该缓冲区
        ByteBuffer buf = ByteBuffer.allocateDirect(0).order(ByteOrder.nativeOrder());//Buffer容器
        // Sonic gets the track's rate and channel count, the requested speed and a second factor
        // of 1.0. buf starts at capacity 0 and is reallocated whenever Sonic reports more output
        // than it holds. buffer is always remade from the new buf, so the two are replaced
        // together.
        ShortBuffer buffer = buf.asShortBuffer();

        String mime = format.getString(MediaFormat.KEY_MIME);
        MediaCodec codec = null;
        try {
            //通过提取的MEDIA_FORMAT的MIME类型创建对应的解码器（解码是因为提取的内容需要解码才能使用）
            codec = MediaCodec.createDecoderByType(mime);
        } catch (IOException e) {
            e.printStackTrace();
            try {
                fos.close();
            } catch (IOException ignored) {
            }
            return false;
        }
        //进行解码
        codec.configure(format, null, null, 0);
        // configure must come before start, and the input and output buffer arrays are fetched
        // only after start.
        codec.start();
        //用来存放目标文件的数据
        ByteBuffer[] codecInputBuffers = codec.getInputBuffers();
        //解码后的数据
        ByteBuffer[] codecOutputBuffers = codec.getOutputBuffers();
        //用于描述解码得到的byte[]数据的相关信息，解码后，，释放buff
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean sawInputEOS = false;
        boolean sawOutputEOS = false;
        Log.i(TAG, "loopDecode   start");
        int decode_samples_count = 0;
        // Each pass queues at most one input sample, waiting up to 5000 microseconds for a free
        // buffer, then drains every output buffer that is ready. The loop ends only when the
        // decoder emits a buffer flagged end of stream.
        while (!sawOutputEOS) {
            if (!sawInputEOS) {
                int inputBufIndex = codec.dequeueInputBuffer(5000L);

                if (inputBufIndex >= 0) {
                    ByteBuffer inputBuf = codecInputBuffers[inputBufIndex];
                    int sampleSize = extractor.readSampleData(inputBuf, 0);
                    // As in aacCut, the time is read before advance so it matches the sample now
                    // in inputBuf.
                    long timestamp = extractor.getSampleTime();
                    extractor.advance();
                    long currentTime = timestamp / 1000;
                    if (endPot > 0 && currentTime >= endPot) {
                        sampleSize = -1;
                        Log.i(TAG, "endPoint = " + endPot + " timestamp = " + currentTime);
                    }
                    // Once the time reaches endPot or the track runs out, an empty buffer with
                    // BUFFER_FLAG_END_OF_STREAM is queued instead, and no further input is sent.
                    if (sampleSize <= 0) {
                        codec.queueInputBuffer(inputBufIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        sawInputEOS = true;
                    } else {
                        codec.queueInputBuffer(inputBufIndex, 0, sampleSize, timestamp, 0);
                    }
                }
            }
            //循环取出解码输出，直到没有可用输出为止
            boolean decodeOutputAvailable = true;
            while (decodeOutputAvailable) {
                int outputBufIndex = codec.dequeueOutputBuffer(info, 5000L);

                // A changed output-buffer set replaces the cached array so later indices point at
                // live buffers. A format change is only logged, so the extractor's rate and
                // channel count are kept for the WAV header. Any other negative index means
                // nothing is ready, and the drain loop yields to the next input step.
                if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    codecOutputBuffers = codec.getOutputBuffers();
                    Log.i(TAG, "dequeueOutputBuffer INFO_OUTPUT_BUFFERS_CHANGED!");
                } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    //返回一个新的媒体格式，，，，本文中忽略
                    Log.i(TAG, "dequeueOutputBuffer INFO_OUTPUT_FORMAT_CHANGED!");
                } else if (outputBufIndex < 0) {
                    decodeOutputAvailable = false;
                } else {
                    ByteBuffer outBuf = codecOutputBuffers[outputBufIndex];
                    //有解码数据时送入Sonic变速
                    if (info.size > 0) {
                        // Decoded bytes go to Sonic as 16-bit values. The count from getOutputSize
                        // is then used directly as the byte count for buf's limit and for the
                        // copied array.
                        sonic.queueInput(outBuf.asShortBuffer());

                        int samplesAvailable = sonic.getOutputSize();
                        if (samplesAvailable > 0) {
                            if (buf.capacity() < samplesAvailable) {
                                buf = ByteBuffer.allocateDirect(samplesAvailable).order(ByteOrder.nativeOrder());
                                buffer = buf.asShortBuffer();//Buffer容器
                            } else {
                                buf.clear();//重设此缓冲区
                                buffer.clear();
                            }
                            sonic.getOutput(buffer);//Buffer容器
                            buf.limit(samplesAvailable);

                            if (samplesAvailable > 0) {
                                byte[] dsp = new byte[samplesAvailable];
                                buf.get(dsp, 0, samplesAvailable);
                                try {
                                    // When the track is not 16-bit, Utils.convertByteNumber(1, 2,
                                    // ...) widens the bytes and the tally is doubled, so
                                    // decode_samples_count follows the bytes actually written.
                                    // convertPcm2Wav below is always told 16 bits.
                                    if (pcm_encoding != AudioFormat.ENCODING_PCM_16BIT) {
                                        //wav编码
                                        byte[] tempBytes = Utils.convertByteNumber(1, 2, dsp);//8位转16位
                                        samplesAvailable = samplesAvailable * 2;//是wav，转为pcm时，大小增大一倍
                                        dsp = tempBytes;
                                    }
                                    //写入PCM文件
                                    fos.write(dsp);
                                    decode_samples_count += samplesAvailable;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    // A failed write stops and releases the codec and deletes the
                                    // partial cache file before returning false. cut still
                                    // releases the extractor.
                                    codec.stop();
                                    codec.release();
                                    try {
                                        fos.close();
                                    } catch (IOException ignored) {
                                    }
                                    cache.delete();
                                    return false;
                                }
                            }
                        }
                    }

                    //we must release the buffer
                    codec.releaseOutputBuffer(outputBufIndex, false);
                }
                // The flags are checked after every dequeue, including dequeues that returned no
                // buffer. A set end-of-stream flag ends both loops.
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    Log.i(TAG, "OutputBuffer BUFFER_FLAG_END_OF_STREAM");
                    decodeOutputAvailable = false;
                    sawOutputEOS = true;
                }
            }
        }
        // The codec is released before Sonic's tail is drained, since no more decoded data will
        // arrive.
        codec.stop();
        codec.release();

        // queueEndOfStream lets Sonic give up what it still holds. That tail goes through the same
        // buffer sizing, widening and write as in the loop.
        sonic.queueEndOfStream();

        int remainingSamples = sonic.getOutputSize();
        if (remainingSamples > 0) {
            if (buf.capacity() < remainingSamples) {
                buf = ByteBuffer.allocateDirect(remainingSamples).order(ByteOrder.nativeOrder());
                buffer = buf.asShortBuffer();//Buffer容器
            } else {
                buf.clear();//重设此缓冲区
                buffer.clear();
            }
            sonic.getOutput(buffer);//Buffer容器
            buf.limit(remainingSamples);

            if (remainingSamples > 0) {
                byte[] dsp = new byte[remainingSamples];
                buf.get(dsp, 0, remainingSamples);
                try {
                    if (pcm_encoding != AudioFormat.ENCODING_PCM_16BIT) {
                        //wav编码
                        byte[] tempBytes = Utils.convertByteNumber(1, 2, dsp);//8位转16位
                        remainingSamples = remainingSamples * 2;//是wav，转为pcm时，大小增大一倍
                        dsp = tempBytes;
                    }
                    //写入PCM文件
                    fos.write(dsp);
                    decode_samples_count += remainingSamples;
                } catch (IOException e) {
                    e.printStackTrace();
                    try {
                        fos.close();
                    } catch (IOException ignored) {
                    }
                    cache.delete();
                    return false;
                }
            }
        }
        sonic.flush();
        try {
            // The PCM file is padded with zero bytes to a multiple of 1024. Example: 5000 bytes
            // written leaves 5000 % 1024 = 904, so 120 zero bytes are added, giving 5120. Errors
            // here are only printed, and the conversion below still runs.
            if (decode_samples_count % 1024 != 0) {
                byte[] temp = new byte[(1024 - (decode_samples_count % 1024))];
                fos.write(temp);
            }
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        //把PCM文件转化为WAV文件
        AudioEncodeUtil.convertPcm2Wav(cacheMp3Path, cachePcmPath, sampleRate, channelCount, 16);
        // convertPcm2Wav reads cut.pcm and writes cut.wav at the track's rate and channel count
        // with 16 bits. The WAV duration is only logged, and then WavToMp4 writes the output path.
        long audioTime = MediaUtils.getAudioDuration(cachePcmPath);
        Log.i(TAG, "wav time = " + audioTime);
        //音频mix，目标文件为 WAV - > m4a
        AudioMixer.WavToMp4(cachePcmPath, outputPath);
        cache.delete();
        FileUtils.deleteFile(cachePcmPath);
        // Both cache files are removed first, and success is judged only by whether the output
        // file exists.
        return FileUtils.isFileExists(outputPath);
    }

    /**
     * WAV(PCM)剪切
     */
    private static boolean wavCut(MediaExtractor extractor, MediaFormat format, long endPot, String outputPath, float speed) {
        // Handles an uncompressed track. Raw PCM samples are read straight from the extractor with
        // no decoder and passed through Sonic. They are then written, padded and converted as in
        // codingCut, through the same cut.pcm and cut.wav cache files.
        String cacheMp3Path = BaseApplication.instance.getCacheDir() + File.separator + "cut.pcm";
        String cachePcmPath = BaseApplication.instance.getCacheDir() + File.separator + "cut.wav";

        final File cache = new File(cacheMp3Path);
        try {
            if (cache.exists()) {
                cache.delete();
            }
            cache.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        //表示最大输入大小（以字节为单位），或者如果使用此格式配置大小不变的编解码器，则表示最大输入大小（以字节为单位）
        ByteBuffer byteBuffer = ByteBuffer.allocate(100 * 1024);
        // Sample rate, channel count and PCM encoding come from the track format, with 16-bit
        // assumed when no encoding is given.
        int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        int channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        int pcm_encoding = AudioFormat.ENCODING_PCM_16BIT;
        if (format.containsKey(MediaFormat.KEY_PCM_ENCODING)) {
            pcm_encoding = format.getInteger(MediaFormat.KEY_PCM_ENCODING);
        }
        //初始化Sonic
        Sonic sonic = new Sonic(sampleRate, channelCount, speed
                , 1.0f, sampleRate);
        //在Java中使用allocateDirect分配的内存是在堆外的，，高效的读写速度以及拷贝到直接buffer的时候避免内存拷贝，协议栈和网卡之间直接可以使用该缓冲区
        ByteBuffer buf = ByteBuffer.allocateDirect(0).order(ByteOrder.nativeOrder());//Buffer容器
        ShortBuffer buffer = buf.asShortBuffer();

        int sampleSize;
        int decode_samples_count = 0;
        // The buffered stream from FileFunction is closed on a write failure or at the end, where
        // a null check guards the close.
        OutputStream bufferedOutputStream = FileFunction.getBufferedOutputStreamFromFile(cacheMp3Path);
        do {
            sampleSize = extractor.readSampleData(byteBuffer, 0);
            // A read of 0 or a negative size means the track has no more samples, so the loop ends
            // before Sonic is fed.
            if (sampleSize <= 0) {
                //读取完毕
                break;
            }
            if (sampleSize > 0) {
                // Samples are read as little-endian 16-bit values, the byte order of WAV data,
                // while buf uses the platform's native order. order changes byteBuffer itself, so
                // it stays little-endian for later reads.
                sonic.queueInput(byteBuffer.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer());

                int samplesAvailable = sonic.getOutputSize();
                if (samplesAvailable > 0) {
                    if (buf.capacity() < samplesAvailable) {
                        buf = ByteBuffer.allocateDirect(samplesAvailable).order(ByteOrder.nativeOrder());
                        buffer = buf.asShortBuffer();//Buffer容器
                    } else {
                        buf.clear();//重设此缓冲区
                        buffer.clear();
                    }
                    sonic.getOutput(buffer);//Buffer容器
                    buf.limit(samplesAvailable);

                    if (samplesAvailable > 0) {
                        byte[] dsp = new byte[samplesAvailable];
                        buf.get(dsp, 0, samplesAvailable);
                        try {
                            if (pcm_encoding != AudioFormat.ENCODING_PCM_16BIT) {
                                //wav编码
                                byte[] tempBytes = Utils.convertByteNumber(1, 2, dsp);//8位转16位
                                samplesAvailable = samplesAvailable * 2;//是wav，转为pcm时，大小增大一倍
                                dsp = tempBytes;
                            }
                            //写入PCM文件
                            bufferedOutputStream.write(dsp);
                            decode_samples_count += samplesAvailable;
                        } catch (IOException e) {
                            //写入失败时结束剪切
                            try {
                                bufferedOutputStream.close();
                            } catch (IOException ignored) {
                            }
                            // On a write failure the stream is closed and the partial cache file
                            // deleted. The extractor is left for cut to release.
                            cache.delete();
                            return false;
                        }
                    }
                }
            }
            // Advance before the loop test so the test sees the next sample's time. Samples at or
            // below endPot ms are kept; the first one past it is never read. An endPot of 0 or
            // less keeps every sample.
            extractor.advance();//下一帧
            // Clearing resets position and limit so the next readSampleData fills the buffer from
            // offset 0.
            byteBuffer.clear();
        } while (endPot <= 0 || extractor.getSampleTime() / 1000 <= endPot);

        // After the last sample, Sonic's remaining output is drained and written with the same
        // sizing and widening as inside the loop.
        sonic.queueEndOfStream();
        int remainingSamples = sonic.getOutputSize();
        if (remainingSamples > 0) {
            if (buf.capacity() < remainingSamples) {
                buf = ByteBuffer.allocateDirect(remainingSamples).order(ByteOrder.nativeOrder());
                buffer = buf.asShortBuffer();//Buffer容器
            } else {
                buf.clear();//重设此缓冲区
                buffer.clear();
            }
            sonic.getOutput(buffer);//Buffer容器
            buf.limit(remainingSamples);

            if (remainingSamples > 0) {
                byte[] dsp = new byte[remainingSamples];
                buf.get(dsp, 0, remainingSamples);
                try {
                    if (pcm_encoding != AudioFormat.ENCODING_PCM_16BIT) {
                        //wav编码
                        byte[] tempBytes = Utils.convertByteNumber(1, 2, dsp);//8位转16位
                        remainingSamples = remainingSamples * 2;//是wav，转为pcm时，大小增大一倍
                        dsp = tempBytes;
                    }
                    //写入PCM文件
                    bufferedOutputStream.write(dsp);
                    decode_samples_count += remainingSamples;
                } catch (IOException e) {
                    //写入失败时结束剪切
                    try {
                        bufferedOutputStream.close();
                    } catch (IOException ignored) {
                    }
                    cache.delete();
                    return false;
                }
            }
        }
        sonic.flush();
        if (bufferedOutputStream != null) {
            try {
                // The same 1024-byte zero padding as in codingCut is applied before the stream
                // closes.
                if (decode_samples_count % 1024 != 0) {
                    byte[] temp = new byte[(1024 - (decode_samples_count % 1024))];
                    bufferedOutputStream.write(temp);
                }
                bufferedOutputStream.close();
            } catch (IOException e) {
                Log.e(TAG, "关闭bufferedOutputStream异常" + e);
            }
        }

        //把PCM文件转化为WAV文件
        AudioEncodeUtil.convertPcm2Wav(cacheMp3Path, cachePcmPath, sampleRate, channelCount, 16);
        // The WAV duration is only logged. WavToMp4 then writes the output, both cache files are
        // deleted, and success is judged by the output file existing.
        long audioTime = MediaUtils.getAudioDuration(cachePcmPath);
        Log.i(TAG, "wav time = " + audioTime);
        AudioMixer.WavToMp4(cachePcmPath, outputPath);
        cache.delete();
        FileUtils.deleteFile(cachePcmPath);
        Log.i(TAG, " ++++++++++++++++++++");
        return FileUtils.isFileExists(outputPath);
    }
}
