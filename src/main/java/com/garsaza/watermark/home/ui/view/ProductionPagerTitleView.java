/*
 * A MagicIndicator pager title cell that shows a text label above or beside an image and switches
 * both between a normal and a selected style. The four style values are plain fields, filled
 * through setNormalStatus and setSelectedStatus before the navigator calls onSelected or
 * onDeselected, and they stay 0 until set. onEnter and onLeave are empty, so the style changes at
 * once when a tab is selected and does not follow the swipe. TextAndImage carries the label and
 * the two image resources for one tab.
 */
package com.garsaza.watermark.home.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.garsaza.watermark.R;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IMeasurablePagerTitleView;

public class ProductionPagerTitleView extends FrameLayout implements IMeasurablePagerTitleView {
    private TextView titleTV;
    private ImageView titleIV;
    public int selectedTextColor;
    public int normalTextColor;
    public int normalImageRes;
    public int selectedImageRes;

    public ProductionPagerTitleView(Context context) {
        this(context, null);
    }

    public ProductionPagerTitleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProductionPagerTitleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflates into this FrameLayout itself, so the layout must contain title_tv and title_iv;
        // otherwise the lookups return null and every later style or text call throws.
        LayoutInflater.from(context).inflate(R.layout.view_text_and_image_title, this);
        titleTV = findViewById(R.id.title_tv);
        titleIV = findViewById(R.id.title_iv);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        // Uses whatever selectedTextColor and selectedImageRes hold at the moment the indicator
        // selects this tab, so setSelectedStatus must be called before the cell is first shown.
        titleTV.setTextColor(selectedTextColor);
        titleIV.setImageResource(selectedImageRes);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        titleTV.setTextColor(normalTextColor);
        titleIV.setImageResource(normalImageRes);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {

    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {

    }

    /**
     * All four content bounds report 0, so the cell reports no inner content rectangle, only its
     * view bounds.
     */
    @Override
    public int getContentLeft() {
        return 0;
    }

    @Override
    public int getContentTop() {
        return 0;
    }

    @Override
    public int getContentRight() {
        return 0;
    }

    @Override
    public int getContentBottom() {
        return 0;
    }

    /**
     * Only stores the values; the views change on the next onDeselected call, not here.
     */
    public void setNormalStatus(int textColor, int imageRes) {
        this.normalTextColor = textColor;
        this.normalImageRes = imageRes;
    }

    public void setSelectedStatus(int textColor, int imageRes) {
        this.selectedTextColor = textColor;
        this.selectedImageRes = imageRes;
    }

    public void setText(String title) {
        titleTV.setText(title);
    }

    /**
     * Immutable holder for one tab: its label and the image resources for the normal and selected
     * states.
     */
    public static class TextAndImage {

        private int normalImage;
        private int selectImage;
        private String text;

        public TextAndImage(String text, int normalImage, int selectImage) {
            this.text = text;
            this.normalImage = normalImage;
            this.selectImage = selectImage;
        }

        public int getNormalImage() {
            return normalImage;
        }

        public int getSelectImage() {
            return selectImage;
        }

        public String getText() {
            return text;
        }
    }
}
