/*
 * Pages a fixed list of prebuilt Views in a ViewPager, using each View as its own page key.
 * instantiateItem adds the view at a position to the container and returns that same view.
 * isViewFromObject then matches by identity, and destroyItem removes the view again.
 */
package com.zhy.sample.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

//欢迎界面的ViewPager适配器
public class WelcomePagerAdapter extends PagerAdapter {

    private List<View> views;

    //构造方法，加载每一页的View
    public WelcomePagerAdapter(List<View> views) {
        this.views = views;
    }

    //总页数
    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return views != null ? views.size() : 0;
    }

    //判断是不是原来的那个页面
    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    //销毁Item,移除当前View
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    //实例化Item，返回当前View
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }
}
