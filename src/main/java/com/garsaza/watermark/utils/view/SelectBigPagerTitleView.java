/*
 * Configurable tab title for a MagicIndicator navigator. Callers set the normal and selected
 * colour and dp size, and onSelected and onDeselected apply them, adding fake bold on selection.
 * Styling changes only at selection, since onEnter and onLeave do nothing. All four content bounds
 * return 0 instead of measuring the text.
 */
package com.garsaza.watermark.utils.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IMeasurablePagerTitleView;

public class SelectBigPagerTitleView extends AppCompatTextView implements IMeasurablePagerTitleView {

    /**
     * All four style fields start at 0 until setNormalStatus and setSelectedStatus run. If the
     * navigator selects or deselects first, the text gets colour 0 (fully transparent) and size 0.
     */
    public int normalColor;
    public int selectedColor;

    public int normalSize;
    public int selectedSize;

    public SelectBigPagerTitleView(Context context) {
        this(context, null);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        getPaint().setFakeBoldText(true);
        // Size is in dp, so the system font scale does not apply.
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, selectedSize);
        setTextColor(selectedColor);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {

    }

    @Override
    public void onDeselected(int index, int totalCount) {
        getPaint().setFakeBoldText(false);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, normalSize);
        setTextColor(normalColor);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {

    }

    @Override
    public int getContentLeft() {
        // Returns 0 rather than measuring text, so the reported content edges do not follow this
        // view's position.
        return 0;
    }

    @Override
    public int getContentRight() {
        return 0;
    }

    @Override
    public int getContentTop() {
        return 0;
    }

    @Override
    public int getContentBottom() {
        return 0;
    }

    public SelectBigPagerTitleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectBigPagerTitleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // Both shorter constructors chain here, so init runs once per instance.
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setGravity(Gravity.CENTER);
        int padding = UIUtil.dip2px(context, 10);
        setPadding(padding, 0, padding, 0);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * Only stores the values; they take effect on the next onDeselected call, not immediately.
     */
    public void setNormalStatus(@ColorInt int normalColor, int normalSize) {
        this.normalColor = normalColor;
        this.normalSize = normalSize;
    }

    /**
     * Likewise stored only; applied on the next onSelected call.
     */
    public void setSelectedStatus(@ColorInt int selectedColor, int selectedSize) {
        this.selectedColor = selectedColor;
        this.selectedSize = selectedSize;
    }
}
