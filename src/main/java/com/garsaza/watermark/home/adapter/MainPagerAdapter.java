/*
 * Serves pager pages straight from a caller-supplied fragment list: getItem returns the fragment
 * at the given position and getCount returns the list size, so list order fixes page order and the
 * list must not be null. The list is kept by reference, so changes the caller makes to it affect
 * the adapter.
 */
package com.garsaza.watermark.home.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class MainPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> datas;

    public MainPagerAdapter(FragmentManager fm, List<Fragment> data) {
        super(fm);
        datas = data;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return datas.get(position);
    }

    @Override
    public int getCount() {
        return datas.size();
    }
}
