/*
 * Presents a two-page ViewPager of AgentFriendTabFragment instances, numbered 0 and 1 through
 * their "index" argument, with two tab headers kept in step with the current page. Tab state
 * changes along two paths: a swipe fires onPageSelected, and a header click calls setCurrentItem
 * and then the matching show method. Both paths end in showNoPayTab or showPayedTab. Before the
 * views are built, onCreate may show a dialog explaining how to apply, controlled by the
 * "isShowWayAgain" flag in the "ShowWayAgain" preferences.
 */
package com.zhy.sample.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zhy.autolayout.AutoLayoutActivity;
import com.zhy.sample.R;
import com.zhy.sample.adapter.AgentViewPagerAdapter;
import com.zhy.sample.fragment.AgentFriendTabFragment;
import com.zhy.sample.utils.StatusBarHelper;

import java.util.LinkedList;
import java.util.List;

public class ApplyBeAgentActivity extends AutoLayoutActivity {

    private TextView titleView;
    private ViewPager viewPager;
    private List<AgentFriendTabFragment> fragments;
    private AgentViewPagerAdapter pagerAdapter;

    /**
     * Assigned only when the dialog is actually shown; only the two dialog-button cases in click
     * use it.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_be_agent);
        showWayDialog();
        initViews();
    }

    private void initViews() {
        new StatusBarHelper(this).setStatusBarColor(R.color.focused);

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("申请代理商");

        viewPager = (ViewPager) findViewById(R.id.agent_friend_viewpager);
        initViewPager();

        // Marks the first tab as selected so the headers match page 0 before any page change
        // happens.
        showNoPayTab();
    }

    private void initViewPager() {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With exactly two pages, even positions mean page 0 and odd positions mean page
                // 1.
                if (position % 2 == 0) {
                    showNoPayTab();
                } else {
                    showPayedTab();
                }
            }
        });

        fragments = new LinkedList<>();

        for (int i = 0; i < 2; i++) {
            AgentFriendTabFragment fragment = new AgentFriendTabFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("index", i);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }

        pagerAdapter = new AgentViewPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showWayDialog() {
        // Defaults to true, so the dialog keeps appearing until the user opts out.
        boolean needShowWayAgain =
                getSharedPreferences("ShowWayAgain", MODE_PRIVATE).getBoolean("isShowWayAgain", true);

        if (needShowWayAgain) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(View.inflate(this, R.layout.dialog_show_applyway, null));
            dialog = builder.create();
            // Touching outside does not dismiss it. It closes only through the buttons in the
            // inflated layout, which route to click.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    public void click(View v) {
        switch (v.getId()) {
            case R.id.agent_friend_tab_nopay:
                viewPager.setCurrentItem(0);
                showNoPayTab();
                break;
            case R.id.agent_friend_tab_payed:
                viewPager.setCurrentItem(1);
                showPayedTab();
                break;
            case R.id.tv_back:
                finish();
                break;

            // Saves the opt-out with a synchronous commit, then closes the dialog while staying on
            // this screen.
            case R.id.apply_way_not_ask_me_again:
                getSharedPreferences("ShowWayAgain", MODE_PRIVATE)
                        .edit().putBoolean("isShowWayAgain", false).commit();

                dialog.dismiss();
                break;

            // Acknowledging closes the dialog and leaves this activity as well.
            case R.id.allpy_way_i_know:
                dialog.dismiss();
                finish();
                break;
        }
    }

    /**
     * The selected tab's label is disabled and gets the thick underline, while the other tab is
     * enabled with the thin underline; showPayedTab is the exact mirror.
     */
    private void showNoPayTab() {
        findViewById(R.id.agent_tv_tab_nopay).setEnabled(false);
        findViewById(R.id.agent_lowline_tab_nopay_thick).setVisibility(View.VISIBLE);
        findViewById(R.id.agent_lowline_tab_nopay_thin).setVisibility(View.GONE);


        findViewById(R.id.agent_tv_tab_payed).setEnabled(true);
        findViewById(R.id.agent_lowline_tab_payed_thick).setVisibility(View.GONE);
        findViewById(R.id.agent_lowline_tab_payed_thin).setVisibility(View.VISIBLE);
    }

    private void showPayedTab() {
        findViewById(R.id.agent_tv_tab_nopay).setEnabled(true);
        findViewById(R.id.agent_lowline_tab_nopay_thick).setVisibility(View.GONE);
        findViewById(R.id.agent_lowline_tab_nopay_thin).setVisibility(View.VISIBLE);


        findViewById(R.id.agent_tv_tab_payed).setEnabled(false);
        findViewById(R.id.agent_lowline_tab_payed_thick).setVisibility(View.VISIBLE);
        findViewById(R.id.agent_lowline_tab_payed_thin).setVisibility(View.GONE);
    }

    public static void start(Context context) {
        Intent newIntent = new Intent(context, ApplyBeAgentActivity.class);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(newIntent);
    }
}
