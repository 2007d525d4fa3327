/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which no registry serves:
 * drives indicators without a ViewPager (handlePageSelected moves them straight to a page), and
 * gives positions for indexes outside the title list.
 */
package net.lucode.hackware.magicindicator;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.Arrays;
import java.util.List;

public class FragmentContainerHelper {
    private final List<MagicIndicator> indicators;

    public FragmentContainerHelper(MagicIndicator... indicators) {
        this.indicators = Arrays.asList(indicators);
    }

    public void handlePageSelected(int selectedIndex) {
        for (MagicIndicator indicator : indicators) {
            indicator.onPageScrollStateChanged(0);
            indicator.onPageSelected(selectedIndex);
            indicator.onPageScrolled(selectedIndex, 0f, 0);
        }
    }

    /**
     * The position of title index; an index before the first or after the last title gets a
     * made-up position, one title width further along per step, so that indicators can move there.
     */
    public static PositionData getImitativePositionData(List<PositionData> positionDataList, int index) {
        if (index >= 0 && index < positionDataList.size()) {
            return positionDataList.get(index);
        }
        PositionData result = new PositionData();
        PositionData reference;
        int offset;
        if (index < 0) {
            reference = positionDataList.get(0);
            offset = index * reference.width();
        } else {
            reference = positionDataList.get(positionDataList.size() - 1);
            offset = (index - positionDataList.size() + 1) * reference.width();
        }
        result.mLeft = reference.mLeft + offset;
        result.mTop = reference.mTop;
        result.mRight = reference.mRight + offset;
        result.mBottom = reference.mBottom;
        return result;
    }
}
