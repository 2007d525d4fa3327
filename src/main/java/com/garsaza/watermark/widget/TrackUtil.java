/*
 * A singleton of timeline track dimensions. Its pixel sizes are converted from dp once, when the
 * class loads, so BaseApplication.instance must already be set. A per-instance scale turns the
 * base pixels-per-millisecond rate into the zoomed rate. Callers use getPX_MS to turn a duration
 * into a track length, and calAutoScrollSpeedRate while dragging near a screen edge.
 */
package com.garsaza.watermark.widget;

import com.garsaza.watermark.BaseApplication;
import com.garsaza.watermark.utils.UIUtil;

public class TrackUtil {
    private static int TIME_WIDTH = UIUtil.dip2px(BaseApplication.instance, 50);
    private static int time = 1000;
    public static int DEFAULT_FRAME_DURATION = 1000;
    public static int MIN_AUDIO_DURATION = 100;
    private static int BORDER_WIDTH = UIUtil.dip2px(BaseApplication.instance, 50);
    private static int ICON_WIDTH = UIUtil.dip2px(BaseApplication.instance, 20);
    private static int DIVIDER_WIDTH = UIUtil.dip2px(BaseApplication.instance, 2);

    private static int AUTO_SCROLL_SIZE = UIUtil.dip2px(BaseApplication.instance, 5);
    /**
     * Computed once from the initial TIME_WIDTH, so setTimeWidth does not move it; the same is
     * true of HALF_SCREEN.
     */
    private static int AUTO_SCROLL_START_POSITION = (int) (1.5f * TIME_WIDTH);

    private static int ITEM_HEIGHT = UIUtil.dip2px(BaseApplication.instance, 30);
    private static int ITEM_MARGIN = UIUtil.dip2px(BaseApplication.instance, 4);

    private static int TRACK_GROUP_TOP = UIUtil.dip2px(BaseApplication.instance, 1);

    private static int HALF_SCREEN = (int) (1f * UIUtil.getScreenWidth(BaseApplication.instance) / 2);


    private float scale = 1;

    private static TrackUtil instance = null;

    public static int getHalfScreen() {
        return HALF_SCREEN;
    }

    private TrackUtil() {

    }

    public static TrackUtil getInstance() {
        if (instance == null) {
            instance = new TrackUtil();
        }
        return instance;
    }

    /**
     * Mirrors x into its distance from the nearest edge, then raises the rate linearly from 1 at
     * AUTO_SCROLL_START_POSITION to 5 at the edge. With a start position of 150 px, x=30 gives
     * (150-30)/150*4+1 = 4.2, and screenWidth-30 gives the same.
     */
    public float calAutoScrollSpeedRate(float x, int screenWidth) {
        if (x >= 1f * screenWidth / 2) {
            x = screenWidth - x;
        }

        return x < AUTO_SCROLL_START_POSITION ? (AUTO_SCROLL_START_POSITION - x) / AUTO_SCROLL_START_POSITION * 4 + 1 : 1;
    }

    public int getAutoScrollSize() {
        return AUTO_SCROLL_SIZE;
    }

    public int getAutoScrollStartPosition() {
        return AUTO_SCROLL_START_POSITION;
    }

    public static int getItemHeight() {
        return ITEM_HEIGHT;
    }

    public static int getItemMargin() {
        return ITEM_MARGIN;
    }

    public static int getTrackGroupTop() {
        return TRACK_GROUP_TOP;
    }


    public int getBorderWidth() {
        return BORDER_WIDTH;
    }

    public int getIconWidth() {
        return ICON_WIDTH;
    }

    /**
     * Gives TIME_WIDTH pixels per 1000 ms: at 100 px this is 0.1 px/ms, and getPX_MS with scale 2
     * returns 0.2.
     */
    public float getDefaultPX_MS() {
        return 1f * TIME_WIDTH / time;
    }

    public float getPX_MS() {
        return getDefaultPX_MS() * scale;
    }

    public float getScale() {
        return scale;
    }

    public int getDividerWidth() {
        return DIVIDER_WIDTH;
    }


    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setTimeWidth(int timeWidth) {
        TIME_WIDTH = timeWidth;
    }

    public int getTimeWidth() {
        return TIME_WIDTH;
    }
}
