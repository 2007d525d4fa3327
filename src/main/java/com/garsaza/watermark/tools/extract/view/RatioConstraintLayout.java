/*
 * ConstraintLayout whose height follows its width divided by a ratio read from XML attributes.
 */
package com.garsaza.watermark.tools.extract.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.garsaza.watermark.R;

public class RatioConstraintLayout extends ConstraintLayout {

    private static final String TAG = "RatioConstraintLayout";

    /**
     * Width-to-height ratio where 0 disables the override; the single-argument constructor never
     * calls initView, so views built in code keep 0.
     */
    private float mRadio = 0;

    public RatioConstraintLayout(@NonNull Context context) {
        super(context);
    }

    public RatioConstraintLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public RatioConstraintLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public RatioConstraintLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs){
        if(null != attrs) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RatioConstraintLayout);
            // Index 0 is the first attribute of the RatioConstraintLayout styleable; it defaults
            // to 0 when absent.
            mRadio = ta.getFloat(0, 0);
            ta.recycle();
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super measures the children first with the original specs, and only this view's own
        // measured size is replaced afterwards. Example: width spec size 1080 with ratio 1.5 gives
        // 1080 x 720; with ratio 1.7 the height 635.29 truncates to 635.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(mRadio != 0){
            int size = MeasureSpec.getSize(widthMeasureSpec);
            int ratioSize = (int)(size/mRadio);
            setMeasuredDimension(size, ratioSize);
        }
    }
}
