/*
 * Tab title for a MagicIndicator navigator with fixed styling: bold 20dp dark text when selected,
 * regular 16dp grey text otherwise. The style switches at once in onSelected and onDeselected,
 * because onEnter and onLeave do nothing. The four getContent methods report where the drawn text
 * sits, so a measurable indicator can size itself to the text rather than the whole tab.
 */
package com.garsaza.watermark.utils.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IMeasurablePagerTitleView;

public class DownloadPagerTitleView extends AppCompatTextView implements IMeasurablePagerTitleView {

    public final int selectedColor = Color.parseColor("#1C1E23");

    /**
     * Sizes are applied as dp (COMPLEX_UNIT_DIP), not sp, so they do not follow the system font
     * scale.
     */
    public final int selectedSize = 20;
    public final int normalColor = Color.parseColor("#696E78");

    public final int normalSize = 16;

    public DownloadPagerTitleView(Context context) {
        super(context, null);
        init(context);
    }


    private void init(Context context) {
        setGravity(Gravity.CENTER);
        // 10dp horizontal padding on both sides; single line with end ellipsis keeps long titles
        // from wrapping.
        int padding = UIUtil.dip2px(context, 10);
        setPadding(padding, 0, padding, 0);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override
    public int getContentBottom() {
        Paint.FontMetrics metrics = getPaint().getFontMetrics();
        // Half the font's full height added to the view's vertical centre. Example: height 100,
        // top -20, bottom 5 gives 12.5 + 50 = 62.5, truncated to 62. getHeight()/2 is integer
        // division, so odd heights lose half a pixel.
        float baseline = (metrics.bottom - metrics.top) / 2 + getHeight() / 2;
        return (int) baseline;
    }

    @Override
    public int getContentLeft() {
        Rect bound = new Rect();
        getPaint().getTextBounds(getText().toString(), 0, getText().length(), bound);

        int contentWidth = bound.width();
        // Centres the measured text width on the view's centre in parent coordinates. Example:
        // left 200, width 120, text 50 wide gives 200 + 60 - 25 = 235.
        return getLeft() + getWidth() / 2 - contentWidth / 2;
    }

    @Override
    public int getContentRight() {
        Rect bound = new Rect();
        getPaint().getTextBounds(getText().toString(), 0, getText().length(), bound);

        int contentWidth = bound.width();
        return getLeft() + getWidth() / 2 + contentWidth / 2;
    }

    @Override
    public int getContentTop() {
        Paint.FontMetrics metrics = getPaint().getFontMetrics();
        float contentHeight = metrics.bottom - metrics.top;
        // Uses the same font height as getContentBottom. Unlike left and right, this value is
        // relative to the view and is not offset by getTop().
        return (int) (getHeight() / 2 - contentHeight / 2);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {

    }

    @Override
    public void onSelected(int index, int totalCount) {
        getPaint().setFakeBoldText(true);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, selectedSize);
        setTextColor(selectedColor);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        getPaint().setFakeBoldText(false);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, normalSize);
        setTextColor(normalColor);
    }
}
