/*
 * Hosts three tabbed pages in one layout: a paged driving-school list, a message list and a
 * personal page. Each tab callback shows its page and marks its bar as selected. The lists behind
 * the pages are created here and handed both to the adapters and to the presenters, so presenters
 * fill the same lists the adapters draw and then call refreshList. The school list loads its first
 * page on create, reloads on pull-to-refresh, and asks for another page when scrolling stops at
 * the last row. The message and personal pages fetch fresh data every time their bar is clicked,
 * using the uid saved at login.
 */
package com.zhy.sample;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhy.sample.activity.AboutActivity;
import com.zhy.sample.activity.AccountSafeActivity;
import com.zhy.sample.activity.ApplyBeAgentActivity;
import com.zhy.sample.activity.AwardRuleActivity;
import com.zhy.sample.activity.CouponActivity;
import com.zhy.sample.activity.GetCouponActivity;
import com.zhy.sample.activity.UpdateInfoActivity;
import com.zhy.sample.adapter.InfoCenterAdapter;
import com.zhy.sample.adapter.MyDriverAdapter;
import com.zhy.sample.adapter.SchoolListAdapter;
import com.zhy.sample.bean.DriverInfo;
import com.zhy.sample.bean.InfoCenter;
import com.zhy.sample.bean.MyDriverInfo;
import com.zhy.sample.bean.UserInfo;
import com.zhy.sample.presenter.DriverListPresenter;
import com.zhy.sample.presenter.NewsPresenter;
import com.zhy.sample.presenter.TabSwitchPresenter;
import com.zhy.sample.utils.ApiUrls;
import com.zhy.sample.utils.ImageUtils;
import com.zhy.sample.utils.JsonUtils;
import com.zhy.sample.utils.LoadingDialog;
import com.zhy.sample.utils.StatusBarHelper;
import com.zhy.sample.view.DriverListView;
import com.zhy.sample.view.InfoCenterView;
import com.zhy.sample.view.TabView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 主界面：驾校、消息、我的三个页签
 */
public class MainActivity extends BaseActivity implements TabView, DriverListView, InfoCenterView,
        SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

    private TabSwitchPresenter tabPresenter;
    private DriverListPresenter driverPresenter;
    private NewsPresenter newsPresenter;

    private View schoolTab, newsTab, mineTab;
    private View schoolBar, newsBar, mineBar;
    private SwipeRefreshLayout refreshLayout;
    private LoadingDialog loadingDialog;
    private ListView schoolList;
    /**
     * Shared by SchoolListAdapter and DriverListPresenter: the presenter fills it and the adapter
     * reads it, so replacing the reference would leave the two out of step.
     */
    private LinkedList<DriverInfo> drivers = new LinkedList<>();
    private SchoolListAdapter schoolAdapter;
    /**
     * The same list backs InfoCenterAdapter, NewsPresenter and the item-click lookup below, so a
     * tapped position always indexes the row that was drawn.
     */
    private List<InfoCenter> news = new ArrayList<>();
    private InfoCenterAdapter newsAdapter;
    /**
     * Filled only by loadMyDrivers, which clears it before each refill so repeated clicks on the
     * personal tab do not stack duplicate rows.
     */
    private List<MyDriverInfo> myDrivers = new ArrayList<>();
    private MyDriverAdapter myDriverAdapter;

    private ImageView avatarImage;
    private TextView nameText, autographText;
    /**
     * Null until the first successful profile response; the update-info click checks for that.
     */
    private UserInfo userInfo;
    /**
     * Empty string when no uid has been saved yet; it is still sent as-is in every request.
     */
    private String uid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        new StatusBarHelper(this).setStatusBarColor(R.color.focused);
        // The same "login" preferences LoginActivity writes on success; both uid and stu_conf come
        // from there.
        SharedPreferences preferences = getSharedPreferences("login", MODE_PRIVATE);
        uid = preferences.getString("uid", "");
        // The tab and list callbacks below use the views and adapters assigned in initViews, so it
        // runs before any presenter is created.
        initViews(preferences.getBoolean("stu_conf", false));

        tabPresenter = new TabSwitchPresenter(this);
        driverPresenter = new DriverListPresenter(this, drivers);
        newsPresenter = new NewsPresenter(this, news);
        tabPresenter.showFirstTab();
        // false asks for the next page, as the scroll handler does; true is used only by
        // pull-to-refresh.
        driverPresenter.loadPage(false);
    }

    /**
     * stuConf only reaches SchoolListAdapter; nothing else on these pages depends on it.
     */
    private void initViews(boolean stuConf) {
        schoolTab = findViewById(R.id.main_tab_schools);
        newsTab = findViewById(R.id.main_tab_news);
        mineTab = findViewById(R.id.main_tab_mine);
        schoolBar = findViewById(R.id.main_bar_schools);
        newsBar = findViewById(R.id.main_bar_news);
        mineBar = findViewById(R.id.main_bar_mine);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.main_refresh);
        refreshLayout.setOnRefreshListener(this);
        loadingDialog = (LoadingDialog) findViewById(R.id.main_loading);
        schoolList = (ListView) findViewById(R.id.main_school_list);
        schoolAdapter = new SchoolListAdapter(this, drivers, stuConf);
        schoolList.setAdapter(schoolAdapter);
        schoolList.setOnScrollListener(this);

        ListView newsList = (ListView) findViewById(R.id.main_news_list);
        newsAdapter = new InfoCenterAdapter(this, news);
        newsList.setAdapter(newsAdapter);
        newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GetCouponActivity.launch(MainActivity.this, news.get(position).getId());
            }
        });

        avatarImage = (ImageView) findViewById(R.id.mine_avatar);
        nameText = (TextView) findViewById(R.id.mine_name);
        autographText = (TextView) findViewById(R.id.mine_autograph);
        ListView myDriverList = (ListView) findViewById(R.id.mine_driver_list);
        myDriverAdapter = new MyDriverAdapter(this, myDrivers);
        myDriverList.setAdapter(myDriverAdapter);
    }

    /**
     * Dispatches on the clicked view's id and ignores any id not listed. The message and personal
     * tabs re-request their data on every click. The school tab only switches pages and keeps the
     * pages already loaded.
     */
    public void click(View v) {
        switch (v.getId()) {
            case R.id.main_bar_schools:
                tabPresenter.showFirstTab();
                break;
            case R.id.main_bar_news:
                tabPresenter.showSecondTab();
                newsPresenter.loadNews(uid);
                break;
            case R.id.main_bar_mine:
                tabPresenter.showThirdTab();
                loadUserInfo();
                loadMyDrivers();
                break;
            case R.id.mine_update_info:
                // A click made before the profile response arrives does nothing, because userInfo
                // is still null.
                if (userInfo != null)
                    UpdateInfoActivity.start(this, userInfo);
                break;
            case R.id.mine_account_safe:
                AccountSafeActivity.start(this);
                break;
            case R.id.mine_coupon:
                CouponActivity.start(this);
                break;
            case R.id.mine_agent:
                ApplyBeAgentActivity.start(this);
                break;
            case R.id.mine_award_rule:
                AwardRuleActivity.start(this);
                break;
            case R.id.mine_about:
                AboutActivity.start(this);
                break;
        }
    }

    /** 个人资料 */
    private void loadUserInfo() {
        // Posts the uid under the key "id". Only a code of "200" updates the page. Any other code
        // leaves the page as it was with no message; only transport errors show a toast.
        RequestParams params = new RequestParams(ApiUrls.modifyUserUrl);
        params.addBodyParameter("id", uid);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.e("TAG", s);
                if ("200".equals(JsonUtils.extractCode(s))) {
                    userInfo = JsonUtils.fromJson(JsonUtils.extractData(s), UserInfo.class);
                    nameText.setText(userInfo.getName());
                    autographText.setText(userInfo.getAutograph());
                    String img = userInfo.getUser_img();
                    ImageUtils.loadAvatar(avatarImage, img.matches("https?://.*") ? img : "http://" + img);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showMessage("网络请求出错！");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /** 我报名的驾校 */
    private void loadMyDrivers() {
        // Posts the uid and, on code "200", replaces the whole personal list with the parsed
        // result.
        RequestParams params = new RequestParams(ApiUrls.userOrderUrl);
        params.addBodyParameter("uid", uid);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.e("TAG", s);
                if ("200".equals(JsonUtils.extractCode(s))) {
                    // The anonymous TypeToken keeps the generic List<MyDriverInfo> type, so Gson
                    // builds MyDriverInfo objects instead of generic maps.
                    List<MyDriverInfo> list = new Gson().fromJson(JsonUtils.extractData(s),
                            new TypeToken<List<MyDriverInfo>>() {
                            }.getType());
                    myDrivers.clear();
                    myDrivers.addAll(list);
                    // refreshList notifies all three adapters, so the school and message lists are
                    // redrawn here too.
                    refreshList();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showMessage("网络请求出错！");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Override
    public void onRefresh() {
        driverPresenter.loadPage(true);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires only when scrolling comes to rest with the last row on screen. For example, with
        // 20 rows loaded it fires once position 19 is visible; a fling that passes the end fires
        // only when it stops.
        if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1)
            driverPresenter.loadPage(false);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void setFirstTabVisible(boolean visible) {
        // Each of the three tab setters pairs page visibility with the bar's selected state. GONE
        // also removes the hidden page from layout measurement.
        schoolTab.setVisibility(visible ? View.VISIBLE : View.GONE);
        schoolBar.setSelected(visible);
    }

    @Override
    public void setSecondTabVisible(boolean visible) {
        newsTab.setVisibility(visible ? View.VISIBLE : View.GONE);
        newsBar.setSelected(visible);
    }

    @Override
    public void setThirdTabVisible(boolean visible) {
        mineTab.setVisibility(visible ? View.VISIBLE : View.GONE);
        mineBar.setSelected(visible);
    }

    @Override
    public void refreshList() {
        schoolAdapter.notifyDataSetChanged();
        newsAdapter.notifyDataSetChanged();
        myDriverAdapter.notifyDataSetChanged();
    }

    @Override
    public void showMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void hideLoading() {
        // This class only hides the loading view; its starting visibility comes from the layout.
        loadingDialog.setVisibility(View.GONE);
    }

    @Override
    public void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a context that is not an
     * activity.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
