/*
 * An image view measured from its width alone: onMeasure passes the width spec to the parent as
 * the height spec too, so the height follows the width the layout allows.
 */
package com.garsaza.watermark.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class RoundedSquareImageView extends AppCompatImageView {
    public RoundedSquareImageView(final Context context){
        super(context);
    }

    public RoundedSquareImageView(final Context context,final AttributeSet attrs){
        super(context,attrs);
    }

    public RoundedSquareImageView(final Context context,final AttributeSet attrs,final int defStyleAttr){
        super(context,attrs,defStyleAttr);
    }

    @Override
    public final void onMeasure(final int widthMeasureSpec,final int heightMeasureSpec){
        // With an exact width spec of 300 px, the view measures 300 by 300.
        super.onMeasure(widthMeasureSpec,widthMeasureSpec);
    }
}
