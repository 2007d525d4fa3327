/*
 * Wires a MagicIndicator tab strip to a ViewPager. It builds a CommonNavigator whose adapter makes
 * one text title per list entry and a single line indicator, then binds the indicator to the pager
 * so page scrolls move the line and title taps change the page. The list is captured by the
 * adapter and read whenever the navigator asks for the count or a title. The onClick flag only
 * controls whether taps on neighbouring tabs scroll smoothly.
 */
package com.garsaza.watermark.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.garsaza.watermark.R;

import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class CommonUtils {
    public static void magicIndicatorBindViewPager(MagicIndicator indicator,
                                                   final ViewPager pager, final List<String> list,Context context,boolean onClick) {
            CommonNavigator commonNavigator = new CommonNavigator(context);
            commonNavigator.setAdapter(new CommonNavigatorAdapter() {
                @Override
                public int getCount() {
                    // A null list reports zero tabs instead of throwing.
                    if (list == null)
                        return 0;
                    return list.size();
                }

                @Override
                public IPagerIndicator getIndicator(Context context) {
                    // This local indicator shadows the method's MagicIndicator parameter; it is
                    // the moving underline drawn under the selected title.
                    LinePagerIndicator indicator = new LinePagerIndicator(context);
                    indicator.setRoundRadius(UIUtil.dip2px(context, 1.5));
                    indicator.setStartInterpolator(new AccelerateInterpolator());
                    indicator.setEndInterpolator(new DecelerateInterpolator(1.6f));
                    indicator.setLineHeight(UIUtil.dip2px(context, 3));
                    indicator.setLineWidth(UIUtil.dip2px(context, 20));
                    // MODE_EXACTLY keeps the line at the fixed 20 dp width set just above instead
                    // of stretching it to the title width.
                    indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                    indicator.setColors(ContextCompat.getColor(context, R.color.color_fe7122));
                    return indicator;
                }

                @Override
                public IPagerTitleView getTitleView(Context context, final int position) {
                    SimplePagerTitleView titleText = new SimplePagerTitleView(context);
                    // position runs from 0 to getCount() - 1, so the list has an entry for each
                    // title requested.
                    titleText.setText(list.get(position));
                    titleText.setTextSize(15);
                    // The title shows the selected color while its page is current and the normal
                    // color otherwise.
                    titleText.setNormalColor(context.getResources().getColor(R.color.color_50_ffffff));
                    titleText.setSelectedColor(context.getResources().getColor(R.color.color_80_ffffff));
                    titleText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int currentItemPos = pager.getCurrentItem();
                            // Example: on page 2, tapping tab 3 with onClick true animates;
                            // tapping tab 5, or any tab with onClick false, jumps without
                            // animation, which avoids sliding through the pages in between.
                            if (Math.abs(position - currentItemPos) == 1 && onClick) {//必须相邻且true开启平滑滚动效果
                                pager.setCurrentItem(position);//设置是否平滑滚动
                            } else {
                                pager.setCurrentItem(position, false);//设置是否平滑滚动
                            }
                        }
                    });
                    return titleText;


                }
            });
            // ViewPagerHelper.bind forwards the pager's scroll and selection events to the
            // indicator, which passes them on to this navigator.
            indicator.setNavigator(commonNavigator);
            ViewPagerHelper.bind(indicator, pager);
        }
}
