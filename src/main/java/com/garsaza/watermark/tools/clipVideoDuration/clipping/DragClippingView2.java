/*
 * Lets the user trim a range with two drag handles and also lets code place those handles. Touch
 * drags resize the left or right filler view, clamp it between a 16dp minimum and the space the
 * other filler leaves in the parent, and report the edge to the listener as progress scaled by
 * 1000, with clippingEnd on lift. setLeftClipping and setRightClipping run the progress formula
 * backwards to get a width, then apply the same minimum and parent clamps but report nothing to
 * the listener.
 */
package com.garsaza.watermark.tools.clipVideoDuration.clipping;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garsaza.watermark.BaseApplication;
import com.garsaza.watermark.R;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

/**
 * 拖动剪切
 */
public class DragClippingView2 extends RelativeLayout implements View.OnTouchListener
{
    private static final String TAG = "DragClippingView2";
    // 左侧拖动剪切控件
    private ImageView leftDragView;
    // 右侧拖动剪切控件
    private ImageView rightDragView;
    // 左侧剪切视图
    private View leftView;
    // 右侧剪切视图
    private View rightView;
    // 左侧按下时的横坐标
    private float leftDownX = 0f;
    // 右侧按下时的横坐标
    private float rightDownX = 0f;
    /**
     * Minimum filler width (16dp); a left filler at this width maps to progress 0 and a right one
     * to 1000.
     */
    private final int DRAG_WIDTH = UIUtil.dip2px(BaseApplication.instance, 16);
    /**
     * Taken off the width to get the span that progress 0 to 1000 covers; it equals twice
     * DRAG_WIDTH.
     */
    private final int DRAG_PADDING = UIUtil.dip2px(BaseApplication.instance, 32);

    public DragClippingView2(Context context) {
        super(context);
        initView();
    }

    public DragClippingView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DragClippingView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public DragClippingView2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }


    // 界面布局填充后的View
    private View inflate;


    // 初始化数据
    private void initView()
    {
        // 将布局文件填充到当前视图
        inflate = LayoutInflater.from(getContext()).inflate(R.layout.view_drag_clipping2, this);
        // 实例化左侧拖动剪切控件
        leftDragView = findViewById(R.id.clipping_left_touch);
        // 实例化左侧剪切视图
        leftView = findViewById(R.id.clipping_left_view);
        // 实例化右侧拖动剪切控件
        rightDragView = findViewById(R.id.clipping_right_touch);
        // 实例化右侧剪切视图
        rightView = findViewById(R.id.clipping_right_view);
        // 设置触摸监听
        leftDragView.setOnTouchListener(this);
        rightDragView.setOnTouchListener(this);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Only single-finger gestures on either handle are consumed; anything else returns false
        // at the end.
        if (v == leftDragView && event.getPointerCount() == 1)
        {
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    leftDownX = event.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Offset in the handle's own coordinates from the down point; because the
                    // handle moves with the filler after each layout, adding it to the width
                    // accumulates the drag step by step.
                    float x1 = event.getX() - leftDownX;
                    LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) leftView.getLayoutParams();
                    layoutParams1.width = (int) (layoutParams1.width + x1);
                    if (layoutParams1.width < UIUtil.dip2px(BaseApplication.instance, 16))
                    {
                        layoutParams1.width = UIUtil.dip2px(BaseApplication.instance, 16);
                    }
                    ViewGroup parent2 = (ViewGroup) getParent();
                    if (parent2 == null) return true;
                    // Keeps the left filler within the space the right filler's current width
                    // leaves in the parent.
                    if (layoutParams1.width > parent2.getWidth() - rightView.getWidth())
                    {
                        layoutParams1.width = parent2.getWidth() - rightView.getWidth();
                    }
                    leftView.setLayoutParams(layoutParams1);
                    if (mDragClippingListener != null)
                    {
                        // Example at 1dp per pixel: parent 1032 and left width 516 give (516 - 16)
                        // * 1000 / (1032 - 32) = 500.
                        int progress = (layoutParams1.width - DRAG_WIDTH) * 1000 / (parent2.getWidth() - DRAG_PADDING);
                        mDragClippingListener.leftClipping(progress);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (mDragClippingListener != null)
                    {
                        mDragClippingListener.clippingEnd(DRAG_CLIPPING_LEFT);
                    }
                    break;
            }
            return true;
        }
        if (v == rightDragView && event.getPointerCount() == 1)
        {
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    rightDownX = event.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float x1 = event.getX() - rightDownX;
                    LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) rightView.getLayoutParams();
                    // A rightward drag yields a positive offset and narrows the right filler.
                    layoutParams2.width = (int) (layoutParams2.width - x1);
                    if (layoutParams2.width < UIUtil.dip2px(BaseApplication.instance, 16))
                    {
                        layoutParams2.width = UIUtil.dip2px(BaseApplication.instance, 16);
                    }
                    ViewGroup parent2 = (ViewGroup) getParent();
                    if (parent2 == null) return true;
                    if (layoutParams2.width > parent2.getWidth() - leftView.getWidth())
                    {
                        layoutParams2.width = parent2.getWidth() - leftView.getWidth();
                    }
                    rightView.setLayoutParams(layoutParams2);
                    if (mDragClippingListener != null)
                    {
                        // Right edge counted from the left: parent 1032 and right width 516 give
                        // (1032 - 32 - 500) * 1000 / 1000 = 500.
                        int progress = (parent2.getWidth() - DRAG_PADDING - (layoutParams2.width - DRAG_WIDTH)) * 1000 / (parent2.getWidth() - DRAG_PADDING);
                        mDragClippingListener.rightClipping(progress);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (mDragClippingListener != null)
                    {
                        mDragClippingListener.clippingEnd(DRAG_CLIPPING_RIGHT);
                    }
                    break;

            }
            return true;
        }
        return false;
    }

    // 左侧拖动剪切的常量值
    public static final int DRAG_CLIPPING_LEFT = 1;
    // 右侧拖动剪切的常量值
    public static final int DRAG_CLIPPING_RIGHT = 2;

    private DragClippingListener mDragClippingListener;

    // 设置剪切事件监听
    public void setDragListener(DragClippingListener listener)
    {
        // Null is allowed; each callback is guarded by a null check.
        this.mDragClippingListener = listener;
    }

    // 自定义拖动剪切进度的接口
    public interface DragClippingListener
    {
        // 左侧视图剪切事件
        void leftClipping(int progress);

        // 右侧视图剪切事件
        void rightClipping(int progress);

        // 结束剪切
        void clippingEnd(int what);
    }

    //外部调用
    public void setLeftClipping(int progress){
        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) leftView.getLayoutParams();
        // Inverse of the left progress formula, but based on this view's width: width 1032 and
        // progress 500 give 1000 * 500 / 1000 + 16 = 516, matching onTouch when this view is as
        // wide as its parent.
        layoutParams1.width =(getWidth()-DRAG_PADDING)*progress/1000+DRAG_WIDTH;
        if (layoutParams1.width < UIUtil.dip2px(BaseApplication.instance, 16))
        {
            layoutParams1.width = UIUtil.dip2px(BaseApplication.instance, 16);
        }
        ViewGroup parent2 = (ViewGroup) getParent();
        // Without a parent the new width is computed but not applied.
        if (parent2 == null) return;
        if (layoutParams1.width > parent2.getWidth() - rightView.getWidth())
        {
            layoutParams1.width = parent2.getWidth() - rightView.getWidth();
        }
        leftView.setLayoutParams(layoutParams1);
    }

    public void setRightClipping(int progress){
        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) rightView.getLayoutParams();
        // Inverse of the right formula: width 1032 and progress 500 give 1032 - 1000 * 500 / 1000
        // - 16 = 516; multiplying before dividing keeps integer division from losing more
        // precision.
        layoutParams2.width =getWidth()-(getWidth()-DRAG_PADDING)*progress/1000-DRAG_WIDTH;
        if (layoutParams2.width < UIUtil.dip2px(BaseApplication.instance, 16))
        {
            layoutParams2.width = UIUtil.dip2px(BaseApplication.instance, 16);
        }
        ViewGroup parent2 = (ViewGroup) getParent();
        // As in setLeftClipping, no parent means no change; neither setter calls the listener.
        if (parent2 == null) return;
        // Caps against the left filler's measured width, which reflects a setLeftClipping call
        // only after the next layout.
        if (layoutParams2.width > parent2.getWidth() - leftView.getWidth())
        {
            layoutParams2.width = parent2.getWidth() - leftView.getWidth();
        }
        rightView.setLayoutParams(layoutParams2);
    }

}
