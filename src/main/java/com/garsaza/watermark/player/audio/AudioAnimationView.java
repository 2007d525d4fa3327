/*
 * Draws an audio screen on a SurfaceView: a background ring that spins while playing and a sensor
 * icon that swings between -35 and 0 degrees. start(), stop() and the frame loop only queue
 * messages to a private HandlerThread, which draws and starts or stops the timer and angle
 * animations while holding mThreadLock. State changes just call invalidate(), which sets
 * mNeedDraw; the Choreographer callback turns that flag into at most one pending draw message per
 * frame. Surface callbacks supply the holder and size used by calculateBounds(), and release()
 * ends both the frame loop and the thread.
 */
package com.garsaza.watermark.player.audio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.Choreographer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.NonNull;

import com.garsaza.watermark.R;
import com.garsaza.watermark.tools.clipVideoDuration.AutoTimer;
import com.garsaza.watermark.utils.animation.RendererAnimator;

import java.util.concurrent.locks.ReentrantLock;

public class AudioAnimationView {
    private static final String TAG = "AudioAnimationView";
    
    private static final int HANDLER_MSG_TYPE_DRAW_INVALIDATE = 0x5001;                 //视图更新的消息
    private static final int HANDLER_MSG_TYPE_TO_PLAYING = 0x5002;                      //切换到播放状态
    private static final int HANDLER_MSG_TYPE_TO_STOP = 0x5003;                         //切换到暂停状态
    
    /**
     * Choreographer.getInstance() returns the Choreographer of the calling thread's Looper, so
     * this object must be built on a thread with a Looper, and doFrame runs on that thread.
     */
    private final Choreographer mChoreographer = Choreographer.getInstance();           //负责安排绘制时机
    private final ChoreographerCallback mChoreographerCallback = new ChoreographerCallback();           //回调
    private final PaintFlagsDrawFilter mPFD = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);  //Paint可选标志
    
    private final HandlerThread mHandlerThread = new HandlerThread("Capture thread");    //绘制线程
    /**
     * Serializes the handler thread's work with surfaceDestroyed() and release(), so the holder is
     * not cleared and the thread is not quit in the middle of a draw or state change.
     */
    private final ReentrantLock mThreadLock = new ReentrantLock();      //可重入锁
    
    /**
     * Equals the initial mCurrentAngle, so the icon first appears in the stopped pose;
     * animationToStop() brings it back here.
     */
    private final int mStartAngle = -35;                                //开始旋转的角度
    private final int mEndAngle = 0;                                    //结束旋转的角度
    private int mCurrentAngle = -35;                                    //当前旋转角度(声音图标角度)
    /**
     * Advances 10 degrees per timer tick and wraps back into the range 0 to 359.
     */
    private int mCurrentBGAngle;                                        //当前旋转角度(背景圈角度)
    
    
    private Context mContext;
    private SurfaceHolder mSurfaceHolder;                               //画布载体
    private Drawable mBgDrawable;                                       //背景Drawable
    private Drawable mSensorDrawable;                                   //麦克风图标Drawable
    private Rect mBgBounds = new Rect();                                //背景Drawable绘制区域
    private Rect mSensorBounds = new Rect();                            //麦克风图标绘制区域
    private Point mBGPinchPoint = new Point();                          //背景的旋转中点
    private Point mSensorPinchPoint = new Point();                      //麦克风图标的旋转中点
    private Handler mHandler;                                           //消息处理器
    private int bgColor = Color.parseColor("#222327");                  //背景颜色色值
    private boolean mNeedDraw;                                          //是否需要绘制
    /**
     * Set to 2 on every size change; while it is positive, each drawContent() decrements it and
     * requests another draw, so a resize gives the first draw plus two follow-ups.
     */
    private int mReDrawCount;                                           //剩余重绘次数
    private int surfaceWidth, surfaceHeight;                            //画布的宽高
    
    private RendererAnimator mSensorAnimator;                           //麦克风图标动画启动器
    private RendererAnimator mBGAnimator;                               //背景旋转动画启动器
    private AutoTimer bgTimer;                                          //背景定时器
    /**
     * Cleared only by release(); volatile because doFrame reads it on the Choreographer's thread,
     * not on the handler thread.
     */
    private volatile boolean mViable;                                   //该视图是否有效
    private int lastAngle;
    /**
     * drawContent() draws only while this is true, so a draw message still queued after release()
     * paints nothing.
     */
    private boolean initEd;
 
 
    /**
     * The first frame callback is posted at once and keeps reposting itself until release();
     * nothing is painted until surfaceCreated() supplies a holder.
     */
    public AudioAnimationView(Context context, SurfaceView view){
        this.mContext = context;
        mBgDrawable = context.getDrawable(R.mipmap.icon_audio_bg);
        mSensorDrawable = context.getDrawable(R.mipmap.icon_audio_sensor);
        view.getHolder().addCallback(new HolderCallback());
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper(), new HandlerCallback());
        mViable = true;
        mChoreographer.postFrameCallback(mChoreographerCallback);
        initEd = true;
    }

    /**
     * Returns at once; the timer and the swing start later on the handler thread.
     */
    public void start() {
        
        mHandler.sendEmptyMessage(HANDLER_MSG_TYPE_TO_PLAYING);
    }

    public void stop() {
        mHandler.sendEmptyMessage(HANDLER_MSG_TYPE_TO_STOP);
    }

    /**
     * Taking the lock makes release wait for any draw or state message already running; after
     * quit() the thread handles no further messages.
     */
    public void release() {
        final ReentrantLock lock = mThreadLock;
        lock.lock();
        initEd = false;
        try {
            if (mViable) {
                mViable = false;
                mHandlerThread.quit();
            }
        } finally {
            lock.unlock();
        }
    }
    
    /**
     * Cancels any running swing and starts from the current angle rather than mStartAngle, so
     * start during a stop swing turns back smoothly toward 0 over 600 ms.
     */
    private void animationToPlaying() {
        if (mSensorAnimator != null) {
            mSensorAnimator.cancel();
        }
        mSensorAnimator = RendererAnimator.ofInt(mCurrentAngle, mEndAngle);
        mSensorAnimator.setDuration(600L);
        mSensorAnimator.addUpdateListener(AudioAnimationView.this::onPlayingAngleUpdate);
        mSensorAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mSensorAnimator.start();
    }
 
 
    private void animationToStop() {
        if (mSensorAnimator != null) {
            mSensorAnimator.cancel();
        }
        mSensorAnimator = RendererAnimator.ofInt(mCurrentAngle, mStartAngle);
        mSensorAnimator.setDuration(600L);
        mSensorAnimator.addUpdateListener(AudioAnimationView.this::onStopAngleUpdate);
        mSensorAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mSensorAnimator.start();
    }
 
 
    /**
     * Layout uses a 375-unit design width scaled to the surface width; the height only guards
     * against zero size. Example: width 750 gives scale 2, a background square (94,196)-(656,758)
     * of 562 px, and a sensor rectangle (339,12)-(551,386) pivoting at (375,48).
     */
    private void calculateBounds() {
        if (surfaceWidth <= 0 || surfaceHeight <= 0) {
            return;
        }
        double scale = 1f * surfaceWidth / 375;
        int startX = (int) (47 * scale);
        int startY = (int) (98 * scale);
        int endX = surfaceWidth - startX;
        // The height equals the width minus both side margins, so the background box is square
        // whatever the surface height.
        int endY = startY + surfaceWidth - 2 * startX;
        mBgBounds.set(startX, startY, endX, endY);
        mBGPinchPoint.set(mBgBounds.centerX(), mBgBounds.centerY());
        startX = (int) (surfaceWidth / 2 - 18 * scale);
        startY = (int) (6 * scale);
        endX = startX + (int) (106 * scale);
        endY = startY + (int) (187 * scale);
        mSensorBounds.set(startX, startY, endX, endY);
        mSensorPinchPoint.set(surfaceWidth / 2, (int) (24 * scale));
    }
 
 
    /**
     * Paints a colour fill, then the background rotated about its centre, then the sensor rotated
     * about its pivot near the top. Without a holder, or after release, nothing is painted but the
     * redraw counter is still used up.
     */
    private void drawContent() {
        if (mSurfaceHolder != null && initEd) {
            Canvas canvas = null;
            try {
                // lockHardwareCanvas exists only from API 26 (O); older versions use the software
                // canvas.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    canvas = mSurfaceHolder.lockHardwareCanvas();
                } else {
                    canvas = mSurfaceHolder.lockCanvas();
                }
                canvas.setDrawFilter(mPFD);
 
                canvas.drawColor(bgColor);
 
                // save/restore keeps each rotation limited to one drawable.
                canvas.save();
                canvas.rotate(mCurrentBGAngle, mBGPinchPoint.x, mBGPinchPoint.y);
                mBgDrawable.setBounds(mBgBounds);
                mBgDrawable.draw(canvas);
                canvas.restore();
 
                canvas.save();
                canvas.rotate(mCurrentAngle, mSensorPinchPoint.x, mSensorPinchPoint.y);
                mSensorDrawable.setBounds(mSensorBounds);
                mSensorDrawable.draw(canvas);
                canvas.restore();
 
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (canvas != null && mSurfaceHolder != null) {
                    mSurfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
        }
 
        if (mReDrawCount > 0) {
            mReDrawCount--;
            invalidate();
        }
    }
    
    private void initTimer() {
        // Each tick advances the ring 10 degrees and requests a draw; when the timer finishes it
        // is cancelled and dropped, so the next startTimer() builds a new one.
        bgTimer = new AutoTimer(125L) {
            @Override
            public void onTick(long millisUntilFinished) {
                mCurrentBGAngle += 10;
                if (mCurrentBGAngle >= 360) {
                    mCurrentBGAngle = mCurrentBGAngle - 360;
                }
                invalidate();
            }
            
            @Override
            public void onFinish() {
                stopTimer();
            }
        };
    }
    
    /**
     * Only sets a flag, so many calls before the next frame merge into a single draw.
     */
    private void invalidate() {
        mNeedDraw = true;
    }

    /**
     * Requests a draw only when the integer angle actually changes, since successive animation
     * frames can yield the same int.
     */
    void onPlayingAngleUpdate(RendererAnimator va) {
        int angle = (int) va.getAnimatedValue();
        if (mCurrentAngle != angle) {
            mCurrentAngle = angle;
            invalidate();
        }
 
    }

    void onStopAngleUpdate(RendererAnimator va) {
        int angle = (int) va.getAnimatedValue();
        if (mCurrentAngle != angle) {
            mCurrentAngle = angle;
            invalidate();
        }
    }
 
 
    /**
     * Built lazily, because stopTimer() drops the timer and the next start needs a fresh one.
     */
    private void startTimer() {
        if (bgTimer == null) {
            initTimer();
        }
        if (bgTimer != null) {
            bgTimer.start();
        }
    }

    private void stopTimer() {
        if (bgTimer != null) {
            bgTimer.cancel();
            bgTimer = null;
        }
    }
    
    public class HolderCallback implements SurfaceHolder.Callback {
        
        @Override
        public void surfaceCreated(@NonNull SurfaceHolder holder) {
            Log.i(TAG, "surfaceCreated");
            mSurfaceHolder = holder;
            invalidate();
        }
        
        @Override
        public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
            Log.i(TAG, "surfaceChanged width" + width + " height = " + height);
            // The size is stored before calculateBounds(), which reads these fields.
            surfaceWidth = width;
            surfaceHeight = height;
            calculateBounds();
            invalidate();
            mReDrawCount = 2;
        }
        
        @Override
        public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
            // Makes drawContent skip drawing until the surface is created again. Waits for a
            // draw in progress to finish so its canvas is unlocked first.
            final ReentrantLock lock = mThreadLock;
            lock.lock();
            try {
                mSurfaceHolder = null;
            } finally {
                lock.unlock();
            }
        }
 
    }
    
    public class HandlerCallback implements Handler.Callback {
        
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // Holding the lock lets surfaceDestroyed() and release() wait until this message is
            // done.
            final ReentrantLock lock = mThreadLock;
            lock.lock();
            try {
                switch (msg.what) {
                    case HANDLER_MSG_TYPE_DRAW_INVALIDATE:
                        drawContent();
                        break;
                    case HANDLER_MSG_TYPE_TO_PLAYING:
                        // The ring spins only while playing; stop cancels the timer, so the ring
                        // keeps its last angle.
                        startTimer();
                        animationToPlaying();
                        break;
                    case HANDLER_MSG_TYPE_TO_STOP:
                        stopTimer();
                        animationToStop();
                        break;
                }
            } finally {
                lock.unlock();
            }
            
            return true;
        }
        
    }
    public class ChoreographerCallback implements Choreographer.FrameCallback {
        
        @Override
        public void doFrame(long frameTimeNanos) {
            if (mNeedDraw) {
                mNeedDraw = false;
                try {
                    // Clears pending draw messages before queuing one draw, so at most one draw
                    // waits per frame.
                    mHandler.removeMessages(HANDLER_MSG_TYPE_DRAW_INVALIDATE);
                    mHandler.sendEmptyMessage(HANDLER_MSG_TYPE_DRAW_INVALIDATE);
                } catch (Exception e) {
                    // If sending fails, the frame loop stops reposting itself.
                    return;
                }
            }
            // Once release() clears mViable, the loop ends after this frame.
            if (mViable) {
                mChoreographer.postFrameCallback(this);
            }
        }
        
        
    }
    
}
