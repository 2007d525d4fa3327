/*
 * Pager adapter that gives one fragment page per category bean, caching the fragments in a
 * caller-supplied map keyed by bean; subclasses create new pages through createFragment. getItem
 * and instantiateItem fill the cache, destroyItem leaves cached fragments in place instead of
 * removing them, and clearFragment empties the cache. The map is shared with the caller by
 * reference and keyed by CategoryBean, so the bean's equals and hashCode decide which page reuses
 * which fragment. getItemPosition lets ICategory pages follow their bean to a new index after the
 * list changes.
 */
package com.garsaza.watermark.adapter;

import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import com.garsaza.watermark.bean.CategoryBaseBean;
import com.garsaza.watermark.bean.CategoryBean;
import com.garsaza.watermark.imp.ICategory;

import java.util.HashMap;
import java.util.List;

public abstract class CategoryFragmentPagerAdapter extends FragmentPagerAdapter {

    private FragmentManager mFragmentManager;
    private HashMap<CategoryBean, Fragment> mFragments;
    private List<CategoryBean> mList;
    /**
     * Mixed into each page's item id along with the category id.
     */
    private int sign;

    public CategoryFragmentPagerAdapter(@NonNull FragmentManager fm, HashMap<CategoryBean, Fragment> fragments, List<CategoryBean> list, int sign) {
        super(fm);
        mFragmentManager = fm;
        mFragments = fragments;
        mList = list;
        this.sign = sign;
    }

    /**
     * 清楚Fragment缓存 如果缓存有上次数据
     */
    public void clearFragment() {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();

        // Fragments that are already detached are skipped; all others are removed in one
        // transaction.
        for (Fragment fragment : mFragments.values()) {
            if (!fragment.isDetached()) {
                transaction.remove(fragment);
            }
        }
        // The allowing-state-loss commit keeps this from failing after the host has saved its
        // state; the map is then cleared, which also empties the caller's map because it is the
        // same object.
        transaction.commitAllowingStateLoss();
        //清空数据
        mFragments.clear();
    }

    /**
     * Does not call super: a fragment still in the cache stays in the FragmentManager so it can be
     * reused, and only fragments no longer cached are removed, synchronously.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        //如果不调用，fragment一直显示内存中
        if (mFragments.containsValue(fragment)) {
            return;
        }
        mFragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss();

    }

    @Override
    public int getCount() {
        return mList.size();
    }

    /**
     * Returns the cached fragment for the bean at this position, or creates one with
     * createFragment and caches it under that bean.
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = mFragments.get(mList.get(position));
        if (fragment == null && position < mList.size()) {
            fragment = createFragment();
            mFragments.put(mList.get(position), fragment);
        }
        return fragment;
    }

    public abstract Fragment createFragment();

    /**
     * A null bean or a null cate_id both give id 0; otherwise the id is built from cate_id and
     * sign, parsed through Integer.valueOf.
     */
    @Override
    public long getItemId(int position) {
        if (mList.get(position) == null) {
            return 0;
        } else if (mList.get(position).getCate_id() == null) {
            return 0;
        } else {
            CategoryBaseBean categoryBean = mList.get(position);
            Log.i("TAG", categoryBean.getCate_id() + sign + "======getItemId");

            Log.i("itemid", "itemid = " + Integer.valueOf(categoryBean.getCate_id() + sign));
            return Integer.valueOf(categoryBean.getCate_id() + sign);
        }
    }

    /**
     * After notifyDataSetChanged, an ICategory page returns its bean's current index in mList; a
     * page whose bean is gone, or any non-ICategory page, gets POSITION_NONE so the pager drops
     * it.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        if (object instanceof ICategory) {
            ICategory iCategory = (ICategory) object;
            CategoryBean bean = iCategory.getBean();
            int index = mList.indexOf(bean);
            if (index > -1) {
                return index;
            }
        }
        return POSITION_NONE;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return mList.get(position).getName();
    }

    /**
     * super may hand back a fragment the FragmentManager already holds instead of calling getItem,
     * so it is recorded in the cache here when the bean has no entry yet.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        Fragment fragment1 = mFragments.get(mList.get(position));
        if (fragment1 == null && position < mList.size()) {
            mFragments.put(mList.get(position), fragment);
        }
        return fragment;
    }
}
