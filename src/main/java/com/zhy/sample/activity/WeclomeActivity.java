/*
 * First-launch guide screen. onCreate checks the "is_start" flag in "first_start" preferences. On
 * the first run it clears the flag and shows three image pages in a ViewPager with indicator dots;
 * otherwise it goes straight to login. Swiping selects the matching dot and tapping a dot moves
 * the pager, so the two stay in step. Only the image on the last page leads on to login.
 */
package com.zhy.sample.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zhy.sample.BaseActivity;
import com.zhy.sample.R;
import com.zhy.sample.adapter.WelcomePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 欢迎界面。
 */

public class WeclomeActivity extends BaseActivity{


    private ViewPager viewPager;
    private List<View> pageViews;
    private LinearLayout dotGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.weclome_activity);
        SharedPreferences sharedPreferences = getSharedPreferences("first_start",MODE_PRIVATE);
        // The default is true, so a missing key counts as a first run.
        Boolean firstStart = sharedPreferences.getBoolean("is_start",true);
        if (firstStart){
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The flag is committed synchronously before the pages are built, so the guide appears
            // only once even if the user leaves before the last page.
            editor.putBoolean("is_start",false);
            editor.commit();
            initViews();
            initPages();
            viewPager.setAdapter(new WelcomePagerAdapter(pageViews));
            viewPager.setOnPageChangeListener(pageChangeListener);
        }else {
            LoginActivity.start(this);
            finish();
        }
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.welcome_vp);
        dotGroup = (LinearLayout) findViewById(R.id.welcome_dot_group);
        // Marks the first dot to match the pager's initial page 0; this assumes the dot group has
        // at least one child.
        dotGroup.getChildAt(0).setSelected(true);
        bindDotClicks();
    }

    private void bindDotClicks() {
        for (int i = 0; i < dotGroup.getChildCount(); i++) {
            // A final copy of the loop index lets each anonymous listener keep its own dot
            // position.
            final int index = i;
            dotGroup.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                    resetDots();
                    dotGroup.getChildAt(index).setSelected(true);
                }
            });
        }
    }

    /**
     * Clears every dot so the caller can then select exactly one.
     */
    private void resetDots() {
        for (int i = 0; i < dotGroup.getChildCount(); i++)
            dotGroup.getChildAt(i).setSelected(false);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            resetDots();
            // The page position is used directly as a child index, so the dot group needs at least
            // as many children as there are pages (three).
            dotGroup.getChildAt(position).setSelected(true);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private View.OnClickListener startClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This listener is attached only to the third page's image, index 2 in pageViews.
            if (pageViews.get(2) != null) {
                LoginActivity.start(WeclomeActivity.this);
                finish();
            }
        }
    };

    private void initPages() {
        pageViews = new ArrayList<>();
        int[] pagerImages = {R.mipmap.pager01, R.mipmap.pager02, R.mipmap.pager03};
        ImageView pagerImageView = null;
        for (int i = 0; i < pagerImages.length; i++) {
            // Each image gets its own inflated page view, since a ViewPager page needs a separate
            // view instance.
            View pagerView = getLayoutInflater().inflate(R.layout.layout_weclome_pager, null);
            pagerImageView = (ImageView) pagerView.findViewById(R.id.pager_img);
            pagerImageView.setImageResource(pagerImages[i]);
            pageViews.add(pagerView);
        }
        // After the loop this variable refers to the last page's image (pager03), so only that
        // page gets the start listener.
        pagerImageView.setOnClickListener(startClickListener);
    }
}
