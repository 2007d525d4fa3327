/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which no registry serves: the
 * bounds of one tab title, in the navigator's coordinates.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.model;

public class PositionData {
    public int mLeft;
    public int mTop;
    public int mRight;
    public int mBottom;

    public int width() {
        return mRight - mLeft;
    }

    public int height() {
        return mBottom - mTop;
    }
}
