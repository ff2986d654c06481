/*
 * Supplies prebuilt AgentFriendTabFragment instances to a ViewPager by index, and the page count
 * is the list size. The FragmentStatePagerAdapter base, created with the given FragmentManager,
 * adds and removes these fragments as pages come and go.
 */
package com.zhy.sample.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zhy.sample.fragment.AgentFriendTabFragment;

import java.util.List;

//代理好友页面的ViewPager的适配器
public class AgentViewPagerAdapter extends FragmentStatePagerAdapter {
    private List<AgentFriendTabFragment> fragments;

    public AgentViewPagerAdapter(FragmentManager fm, List<AgentFriendTabFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
