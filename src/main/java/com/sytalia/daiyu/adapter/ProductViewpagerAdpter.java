/*
 * Serves the fragments of a ViewPager from a list the caller replaces with setList. The count is
 * the list size, and page i is list.get(i).
 */
package com.sytalia.daiyu.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * ViewPager 的 Fragment 页面适配器
 */
public class ProductViewpagerAdpter extends FragmentPagerAdapter {
    private ArrayList<Fragment> list = new ArrayList<Fragment>();

    public ProductViewpagerAdpter(FragmentManager fm) {
        super(fm);
    }

    /**
     * The list is kept by reference. Passing null makes getCount throw.
     */
    public void setList(ArrayList<Fragment> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
