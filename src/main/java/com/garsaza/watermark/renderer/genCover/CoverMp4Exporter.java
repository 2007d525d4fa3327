/*
 * Builds an MP4 whose first video frame is a cover bitmap and whose later frames are drawn by an
 * IVideoDrawable, with the source file's audio carried over. The constructor probes the source to
 * get its display size, frame rate, duration and which track kinds it has. start creates the
 * Mp4FileExporter, hands audio extraction to AACFileExtract, and runs video encoding on a new
 * thread. Each path fills its own BufferInfo list and cache file, sets its finish flag, and calls
 * the synchronized endDeal. Once both flags are set, endDeal muxes the cache files into the
 * destination and reports to the listener, or deletes the outputs and reports failure.
 */
package com.garsaza.watermark.renderer.genCover;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.media.MediaCodec.BufferInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.util.Log;

import com.garsaza.watermark.renderer.export.AACFileExtract;
import com.garsaza.watermark.renderer.export.IExportProgressListener;
import com.garsaza.watermark.renderer.export.IFileExporterListener;
import com.garsaza.watermark.renderer.export.IVideoDrawable;
import com.garsaza.watermark.renderer.export.Mp4FileExporter;
import com.garsaza.watermark.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 封面Mp4导出：
 * 
 * 1、音轨抽取保存到cache文件；
 * 
 * 2、首帧绘制封面，之后逐帧绘制并编码视轨，保存h264流到cache文件；
 * 
 * 3、Mp4FileExporter，合成mp4文件到最终目标路径。
 */
public class CoverMp4Exporter {

	private static final String TAG = "CoverMp4Exporter";

	private Context mContext;

	private String mSrcMp4Path; // 导出背景mp4路径
	private String mDstMp4Path; // 输出路径

	private final String mAudioCachePath; // 合成音轨需要的临时缓存路径
	private final String mVideoCachePath; // 合成视轨需要的临时缓存路径

	private Bitmap mCover; //封面

	private Mp4FileExporter mMp4FileExporter;
	
	private volatile boolean mIsCancel;
	/**
	 * Last non-null error passed to endDeal; it decides whether endDeal muxes or fails.
	 */
	private String mError;

	private IExportProgressListener mListener;

	private int mWidth;
	private int mHeight;
	private int mFrameRate;
	private long mExportDuration; // 导出mp4背景视频时长
	/**
	 * Microseconds of output accounted so far; progressDeal adds one frame interval per drawn
	 * frame.
	 */
	private long mExportProgress;
	private long mExportStartTime;

	/**
	 * Both flags start true, and init sets one to false only when the source has that track kind,
	 * so a missing track counts as already finished and endDeal does not wait for it.
	 */
	private boolean mAudioFinish=true;
	private boolean mVideoFinish=true;
	/**
	 * Set on the first completed endDeal so that muxing and reporting happen at most once.
	 */
	private boolean mEndDealt;
	
	/**
	 * Per-sample lists filled by the audio and video paths and passed to the muxer with the
	 * matching cache file.
	 */
	private List<BufferInfo> mAACBufferInfos = new ArrayList<>();
	private List<BufferInfo> mH264bufferInfos = new ArrayList<>();

	private Thread mVideoThread;
	
	private IVideoDrawable videoDrawable;

	private AACFileExtract aacFileExtract;

	public CoverMp4Exporter(Context context, String srcMp4Path, String dstMp4Path, IVideoDrawable provider
			, Bitmap cover,
			IExportProgressListener listener) {
		mContext = context;
		String temp = FileUtils.getCacheRootDirectory(context);
		mAudioCachePath = temp + File.separator + "export_audio_cache";
		mVideoCachePath = temp + File.separator + "export_video_cache" + 0; 

		mSrcMp4Path = srcMp4Path;
		mDstMp4Path = dstMp4Path;
		
		mCover=cover ;
		mListener = listener;
		init();
		// Assigned after init because init only reads the source file and does not need it.
		videoDrawable=provider ;
	}

	private void init() {
		MediaExtractor media = new MediaExtractor();
		try {
			 media.setDataSource(mSrcMp4Path);
		} catch (IOException e) {
			e.printStackTrace();
			media.release();
			return ;
		}
		for (int i = 0; i < media.getTrackCount(); i++) {
			MediaFormat format = media.getTrackFormat(i);
			
			String mime = format.getString(MediaFormat.KEY_MIME);
			if (mime.startsWith("audio/")) {
				// 音轨
				mAudioFinish = false;
			} else if (mime.startsWith("video/")) {
				// 视轨
				mVideoFinish=false ;
				// Stays 0 when the format has no rotation key.
				int rotationDegrees = 0;
				try {
					rotationDegrees = format.getInteger("rotation-degrees");
				} catch (Exception e) {
				}
				// For 90 or 270 degrees the stored size is swapped: a track stored as 1920x1080
				// with rotation 90 gives mWidth 1080 and mHeight 1920, so frames are drawn
				// upright.
				if (rotationDegrees == 0 || rotationDegrees == 180) {
					mWidth = format.getInteger(MediaFormat.KEY_WIDTH);
					mHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
				} else {
					mHeight = format.getInteger(MediaFormat.KEY_WIDTH);
					mWidth = format.getInteger(MediaFormat.KEY_HEIGHT);
				}
				
				mFrameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE); // mp4帧率
				try {
					// Track duration in microseconds; if it is missing, the retriever's value in
					// milliseconds is scaled, e.g. "5000" becomes 5,000,000. If both fail,
					// mExportDuration keeps its prior value.
					mExportDuration = format.getLong("durationUs");
				} catch (Exception e) {
					e.printStackTrace();
					
					MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
					metadataRetriever.setDataSource(mSrcMp4Path);
					try {
						String durationStr = metadataRetriever
								.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
						mExportDuration = Long.parseLong(durationStr) * 1000;
					} catch (Exception e1) {
					} finally {
						try {
							metadataRetriever.release();
						} catch (IOException e1) {
							throw new RuntimeException(e1);
						}
					}
				}
			}
		}
		media.release();
	}

	public void start() {
		
		try {
			// If the constructor throws IllegalStateException, onFail is reported and neither path
			// starts, so endDeal is never reached.
			mMp4FileExporter = new Mp4FileExporter(mAudioFinish?2:3,mDstMp4Path);
		} catch (IllegalStateException e) {
			if (mListener != null) {
				mListener.onFail("异常：" + e.getMessage());
			}
			return;
		}
		mExportStartTime = SystemClock.uptimeMillis();
		
		// Audio work is skipped when no audio track was found; mAudioFinish is already true in
		// that case.
		if(!mAudioFinish){
			audioProcess(mAACBufferInfos,mAudioCachePath);	
		}
		
		// Video runs on its own thread, so endDeal and progressDeal are synchronized against calls
		// coming from the audio callbacks.
		mVideoThread=new Thread(new Runnable() {
			
			@Override
			public void run() {
				videoProcess(mH264bufferInfos,mVideoCachePath);
			}
		});
		mVideoThread.start();
	}

	private void audioProcess(List<BufferInfo> mBufferInfos, String mPcmFilePath){
		aacFileExtract = new AACFileExtract(mSrcMp4Path, mBufferInfos, mPcmFilePath, new IFileExporterListener() {

			@Override
			public void onOutputFormat(MediaFormat format) {
				// Registers the audio track with the muxer from the extractor's output format.
				getMp4FileExporter(CoverMp4Exporter.this).addAudio(format);
			}
			
			@Override
			public void onFinish() {
				getAacFileExtract(CoverMp4Exporter.this).stop();
				Log.i(TAG, "audioProcess onFinish");
				// The flag is set before endDeal so that endDeal can see audio as done.
				mAudioFinish = true;
				endDeal(null);
				
			}
			
			@Override
			public void onFail(String message) {
				getAacFileExtract(CoverMp4Exporter.this).stop();
				mAudioFinish = true;
				endDeal(message);
			}
		});
		aacFileExtract.start();
		aacFileExtract.extract();
		
	}
	
	/**
	 * 视频抽帧转码保存h264流到cache文件
	 */
	private void videoProcess(List<BufferInfo> mBufferInfos, String mH264FilePath) {
		MediaExtractor media = new MediaExtractor();
		try {
			media.setDataSource(mSrcMp4Path);
		} catch (IOException e) {
			e.printStackTrace();
			media.release();
			mVideoFinish = true;
			endDeal("异常：" + e.getMessage());
			return;
		}
		final CoverHeaderExporter coverHeaderExporter;
		// Every video track is selected; the loop below uses advance only to count samples and
		// never reads their data.
		for (int i = 0; i < media.getTrackCount(); i++) {
			MediaFormat format = media.getTrackFormat(i);
			String mime = format.getString(MediaFormat.KEY_MIME);
			if (mime.startsWith("video/")) {
				media.selectTrack(i);
			}
		}

		// Base time 0, and the encoder's output format registers the video track with the muxer.
		coverHeaderExporter=new CoverHeaderExporter(mWidth, mHeight, mFrameRate, 0, mBufferInfos, mH264FilePath, new IFileExporterListener() {

			@Override
			public void onOutputFormat(MediaFormat format) {
				getMp4FileExporter(CoverMp4Exporter.this).addVideo(format);
			}
		});
		// If the cache file can't be opened, the video path finishes at once with an error so
		// endDeal can still complete.
		if (!coverHeaderExporter.start()) {
			media.release();
			mVideoFinish = true;
			endDeal("异常：cannot open " + mH264FilePath);
			return;
		}
		
		Canvas canvas = coverHeaderExporter.lockCanvas();
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
		// The cover is scaled from its full bounds to the full output frame, so it fills frame 0
		// whatever its own size.
		canvas.drawBitmap(mCover, new Rect(0,0,mCover.getWidth(),mCover.getHeight()), new Rect(0,0,mWidth,mHeight), null);
		coverHeaderExporter.unlockCanvasAndPost(canvas);
		
		// At 30 fps the interval is 33,333 µs; timing starts one interval in because the cover
		// occupies time 0.
		long interval = 1000000 / mFrameRate;
		long videoTimeUs = interval;

		// The cover stands in for the first sample, so a source with 90 samples gives the cover
		// plus 89 drawn frames.
		while (media.advance()) {
			canvas = coverHeaderExporter.lockCanvas();
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
			// The drawable receives milliseconds: 33,333 µs becomes 33.
			videoDrawable.export(canvas, videoTimeUs/1000L);
			coverHeaderExporter.unlockCanvasAndPost(canvas);
			videoTimeUs += interval;
			progressDeal(interval);
		}
		// The encoder and stream are stopped before the flag is set, so the cache file is complete
		// before endDeal can mux it.
		coverHeaderExporter.stop();
		media.release();
		
		mVideoFinish=true ;
		endDeal(null);
	}
	
	
	private synchronized void progressDeal(final long delta) {
		if (mListener != null) {
			mExportProgress += delta;
			// result 0-100
			int result = (int) (mExportProgress * 100L / mExportDuration);
			if (result > 100) {
				result = 100;
			}
			mListener.onProgress(result);
		}
	}

	/**
	 * Both the audio and video paths call this method. Only the first call made once both flags are true
	 * goes on to mux, cancel or fail. A later null error does not clear an earlier one.
	 */
	private synchronized void endDeal(final String error) {
		if (error != null) {
			mError = error;
		}
		if (!(mAudioFinish && mVideoFinish) || mEndDealt) {
			return;
		}
		mEndDealt = true;
		// Elapsed time since start, reported to onSuccess.
		final long useTime = SystemClock.uptimeMillis() - mExportStartTime;
		if (mError == null) {
			if (mIsCancel) {
				mMp4FileExporter.stop();
				// 删除目标文件
				File destFile = new File(mDstMp4Path);
				if (destFile.exists()) {
					destFile.delete();
				}
				FileUtils.deleteFile(mAudioCachePath);
				FileUtils.deleteFile(mVideoCachePath);
				if (mListener != null) {
					mListener.onCancel();
				}
			} else {
				// 合成视轨以及音轨到成品视频文件
				try {
					mMp4FileExporter.startPacket();
					// Audio is muxed only when samples were recorded, so a source without audio,
					// or a failed extraction with no samples, yields a video-only file.
					if (!mAACBufferInfos.isEmpty()){
						mMp4FileExporter.jointAudioFile(mAACBufferInfos, mAudioCachePath);
					}
					mMp4FileExporter.jointVideoFile(mH264bufferInfos, mVideoCachePath);
					mMp4FileExporter.stop();
					FileUtils.deleteFile(mAudioCachePath);
					FileUtils.deleteFile(mVideoCachePath);
					if (mListener != null) {
						mListener.onSuccess(useTime);
					}
				} catch (Exception e) {
					Log.e(TAG, "e:" + e.getMessage());
					// Errors from stop are ignored here so that cache cleanup and onFail still
					// run.
					try { mMp4FileExporter.stop(); } catch (Exception e1) { }
					FileUtils.deleteFile(mAudioCachePath);
					FileUtils.deleteFile(mVideoCachePath);
					if (mListener != null) {
						mListener.onFail("异常：" + e.getMessage());
					}
				}
				Log.i(TAG, "endDeal success useTime = " + useTime + "path = " + mDstMp4Path);
			}
		} else {
			// On error the partial destination and both cache files are deleted before the failure
			// is reported.
			Log.e(TAG, "export mError = " + mError);
			mMp4FileExporter.stop();
			FileUtils.deleteFile(mAudioCachePath);
			FileUtils.deleteFile(mVideoCachePath);
			File destFile = new File(mDstMp4Path);
			if (destFile.exists()) {
				destFile.delete();
			}
			if (mListener != null) {
				mListener.onFail(mError);
			}
		}
	}

	/**
	 * Static accessors and dispatchers let inner listeners and other classes reach private state;
	 * startVideoProcess runs the video path on the calling thread.
	 */
	public static AACFileExtract getAacFileExtract(CoverMp4Exporter mMp4Exporter){
		return mMp4Exporter.aacFileExtract ;
	}
	public static Mp4FileExporter getMp4FileExporter(CoverMp4Exporter mMp4Exporter){
		return mMp4Exporter.mMp4FileExporter ;
	}
	public static List<BufferInfo> getH264bufferInfos(CoverMp4Exporter instance) {
		return instance.mH264bufferInfos;
	}
	public static void dispatchEndDeal(CoverMp4Exporter instance,String error){
		instance.endDeal(error);
	}
	public static String getVideoCachePath(CoverMp4Exporter mMp4Exporter){
		return mMp4Exporter.mVideoCachePath ;
	}
	/**
	 * Sets the flag without calling endDeal, so a later endDeal call is still needed to finish.
	 */
	public static void setAudioFinish(CoverMp4Exporter mMp4Exporter){
		mMp4Exporter.mAudioFinish = true ;
	}
	public static 	 void startVideoProcess(CoverMp4Exporter mp4Exporter,List<BufferInfo> mBufferInfos, String mH264FilePath){
		mp4Exporter.videoProcess(mBufferInfos, mH264FilePath);
	}
	
}
