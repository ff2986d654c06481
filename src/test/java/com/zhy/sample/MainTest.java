/*
 * Exercises MainActivity and the three tabs behind its bottom bar. start registers a one-school
 * page with a chosen page total, opens the activity and waits until the list has rows and the
 * loading view is gone. row builds a list row straight from the adapter, and text reads a TextView
 * inside it. setUp fixes MyApplication's coordinates before each test, so the lat and lng posted
 * and the distances shown are the same every run. Paging is driven by calling onRefresh and
 * onScrollStateChanged directly.
 */
package com.zhy.sample;

import static com.zhy.sample.LoginTest.startedClass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zhy.sample.activity.AboutActivity;
import com.zhy.sample.activity.AccountSafeActivity;
import com.zhy.sample.activity.ApplyBeAgentActivity;
import com.zhy.sample.activity.AwardRuleActivity;
import com.zhy.sample.activity.CouponActivity;
import com.zhy.sample.activity.GetCouponActivity;
import com.zhy.sample.activity.SchoolDetailActivity;
import com.zhy.sample.activity.UpdateInfoActivity;
import com.zhy.sample.adapter.MyDriverAdapter;
import com.zhy.sample.presenter.DriverListPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Tabs, school list, messages, mine. */
@RunWith(RobolectricTestRunner.class)
public class MainTest extends AppTest {

    /**
     * One school record used by every list answer. Replacing the quoted "3" changes only the id,
     * since no other field has exactly that value, which gives a second, distinct school with id
     * 4. Its lat 39.92, against the fixed 39.9, yields the 2.23 km shown in rows.
     */
    static final String SCHOOL = "{\"id\":\"3\",\"name\":\"东方驾校\",\"school_img\":\"img.example/3.png\","
            + "\"address\":\"朝阳路1号\",\"price\":\"3000\",\"bz_price\":\"2800\",\"lat\":\"39.92\",\"lng\":\"116.4\","
            + "\"distance\":\"2\",\"imgtotal\":\"5\"}";
    @Before
    public void setUp() {
        MyApplication.latitude = 39.9;
        MyApplication.longitude = 116.4;
    }

    /**
     * pagetotal is passed in as given; the tests that page through the list use 2, so one more
     * page can be fetched.
     */
    private MainActivity start(String pagetotal) {
        server.answer("index/school_list", "200", "ok",
                "{\"page\":\"1\",\"pagesize\":\"1\",\"pagetotal\":\"" + pagetotal + "\",\"list\":[" + SCHOOL + "]}");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ListView list = activity.findViewById(R.id.main_school_list);
        // The wait covers both the filled list and the hidden loading view, so later assertions on
        // either do not race the request.
        TestServer.waitFor(() -> list.getCount() > 0 && activity.findViewById(R.id.main_loading).getVisibility() == View.GONE);
        return activity;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View row(MainActivity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        // A null convertView makes the adapter inflate a fresh row, so the check does not depend
        // on the ListView having laid out children.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void bottomBarSwitchesTheVisibleTab() throws Exception {
        MainActivity activity = start("1");
        int[] tabs = {R.id.main_tab_schools, R.id.main_tab_news, R.id.main_tab_mine};
        int[] bars = {R.id.main_bar_schools, R.id.main_bar_news, R.id.main_bar_mine};
        // Visiting tabs 1, 2 and then 0 makes each click a real change; after each click exactly
        // the chosen tab is visible and only its bar is selected.
        for (int chosen : new int[]{1, 2, 0}) {
            activity.findViewById(bars[chosen]).performClick();
            for (int i = 0; i < 3; i++) {
                assertEquals(i == chosen, activity.findViewById(tabs[i]).getVisibility() == View.VISIBLE);
                assertEquals(i == chosen, activity.findViewById(bars[i]).isSelected());
            }
        }
    }

    @Test
    public void schoolListShowsEachSchoolWithDistanceAndPriceAndARowOpensIt() {
        MainActivity activity = start("2");
        assertEquals("1", server.sent("index/school_list").get("page"));
        assertEquals("39.9", server.sent("index/school_list").get("lat"));
        assertEquals("116.4", server.sent("index/school_list").get("lng"));
        View row = row(activity, R.id.main_school_list, 0);
        assertEquals("东方驾校", text(row, R.id.school_item_name));
        assertEquals("朝阳路1号", text(row, R.id.school_item_address));
        // 2.23 is the 0.02 degree latitude gap, about 2.224 km, rounded up to two decimals; a
        // non-student row shows price with 起, not bz_price.
        assertEquals("距离:2.23千米", text(row, R.id.school_item_distance));
        assertEquals("￥3000起", text(row, R.id.school_item_price));
        assertEquals("推荐图5张", text(row, R.id.school_item_picnum));
        assertEquals(View.GONE, activity.findViewById(R.id.main_loading).getVisibility());

        row.findViewById(R.id.all_school_right).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(SchoolDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The row's right part opens the school detail screen, passing the id under the extra key
        // diverId as spelled.
        assertEquals("3", detail.getStringExtra("diverId"));
    }

    @Test
    public void pagingStopsAtTheFirstAndPastTheLastPage() {
        MainActivity activity = start("2");
        SwipeRefreshLayout refresh = activity.findViewById(R.id.main_refresh);
        refresh.setRefreshing(true);
        // On page 1 a refresh has no earlier page to load, so it only toasts and stops the
        // spinner; idling the looper in 100 ms steps lets that later stop run.
        activity.onRefresh();
        assertEquals("已经显示第一条数据！", ShadowToast.getTextOfLatestToast());
        TestServer.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return !refresh.isRefreshing();
        });
        assertFalse(refresh.isRefreshing());

        ListView list = activity.findViewById(R.id.main_school_list);
        // The page 2 answer carries school id 4, so the list can grow to two rows.
        server.answer("index/school_list", "200", "ok",
                "{\"page\":\"2\",\"pagesize\":\"1\",\"pagetotal\":\"2\",\"list\":[" + SCHOOL.replace("\"3\"", "\"4\"") + "]}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // An idle scroll state asks for the next page, here page 2.
        activity.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        TestServer.waitFor(() -> list.getCount() == 2);
        assertEquals("2", server.sent("index/school_list").get("page"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // With page 2 of 2 loaded, another idle scroll only shows the no-more-data toast.
        activity.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals("没有更多数据！", ShadowToast.getTextOfLatestToast());

        server.answer("index/school_list", "200", "ok", "{\"page\":\"1\",\"pagesize\":\"1\",\"pagetotal\":\"2\",\"list\":[" + SCHOOL + "]}");
        // A refresh after paging starts again from page 1 and replaces the two rows with the
        // single new one instead of appending.
        activity.onRefresh();
        // until the answer has changed the list of two pages
        TestServer.waitFor(() -> "1".equals(server.sent("index/school_list").get("page")) && list.getCount() != 2);
        assertEquals(1, list.getCount());
    }

    @Test
    public void aFailedPageIsAskedForAgain() throws Exception {
        MainActivity activity = start("2");
        ListView list = activity.findViewById(R.id.main_school_list);
        // Closing the server makes the page-2 request fail with the network error toast.
        server.close();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        activity.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        TestServer.waitFor(() -> "网络请求出错！".equals(ShadowToast.getTextOfLatestToast()));
        // The new server is assigned to the shared field, so later sent calls read it; the next
        // idle scroll asks for page 2 again, which shows the failure did not advance the page.
        server = new TestServer().answer("index/school_list", "200", "ok",
                "{\"page\":\"2\",\"pagesize\":\"1\",\"pagetotal\":\"2\",\"list\":[" + SCHOOL.replace("\"3\"", "\"4\"") + "]}");
        activity.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        TestServer.waitFor(() -> list.getCount() == 2);
        assertEquals("2", server.sent("index/school_list").get("page"));
    }

    @Test
    public void studentsSeeTheStudentPriceAndANetworkErrorIsShown() {
        // stu_conf true switches rows to bz_price without 起, so 2800 shows instead of 3000.
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().putBoolean("stu_conf", true).commit();
        MainActivity activity = start("1");
        assertEquals("￥2800", text(row(activity, R.id.main_school_list, 0), R.id.school_item_price));

        server.close();
        // With the server closed, a fresh activity's first load toasts the network error and still
        // hides the loading view.
        MainActivity failing = Robolectric.setupActivity(MainActivity.class);
        TestServer.waitFor(() -> "网络请求出错！".equals(ShadowToast.getTextOfLatestToast())
                && failing.findViewById(R.id.main_loading).getVisibility() == View.GONE);
        assertEquals(View.GONE, failing.findViewById(R.id.main_loading).getVisibility());
    }

    @Test
    public void distanceIsTheGreatCircleInKilometresRoundedUp() {
        // A delta of 0 demands exact doubles, so all three calculateDistance methods must round to
        // two decimals in the same way.
        assertEquals(1068.51, DriverListPresenter.calculateDistance("39.9042", "116.4074", "31.2304", "121.4737"), 0);
        assertEquals(1068.51, MyDriverAdapter.calculateDistance("39.9042", "116.4074", "31.2304", "121.4737"), 0);
        assertEquals(1068.51, SchoolDetailActivity.calculateDistance("39.9042", "116.4074", "31.2304", "121.4737"), 0);
        // For 0.01 degree steps at 39.9 degrees north the distance is about 1.401 km; rounding up
        // rather than to nearest gives 1.41.
        assertEquals(1.41, DriverListPresenter.calculateDistance("39.9", "116.4", "39.91", "116.41"), 0);
    }

    @Test
    public void applicationTakesTheDevicesLastKnownLocation() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(31.23);
        location.setLongitude(121.47);
        // A GPS fix is placed in the shadow LocationManager and fine location is granted before
        // onCreate runs again, which copies the fix into MyApplication's static latitude and
        // longitude; setUp resets them for the other tests.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        app.onCreate();
        assertEquals(31.23, MyApplication.latitude, 0);
        assertEquals(121.47, MyApplication.longitude, 0);
    }

    @Test
    public void messagesListTheUsersMessagesAndOneOpensItsCoupon() {
        MainActivity activity = start("1");
        // The first title has 18 characters and the second 17: a title longer than 17 is cut to 17
        // plus ..., while one of 17 fits whole.
        server.answer("index/news_list", "200", "ok", "[{\"id\":\"21\",\"title\":\"一二三四五六七八九十一二三四五六七八\","
                + "\"synopsis\":\"送你一张券\",\"time\":\"2026-12-01\",\"state\":\"0\",\"mode\":\"1\"},"
                + "{\"id\":\"22\",\"title\":\"一二三四五六七八九十一二三四五六七\",\"synopsis\":\"已读\",\"time\":\"2026-11-30\","
                + "\"state\":\"1\",\"mode\":\"1\"}]");
        activity.findViewById(R.id.main_bar_news).performClick();
        ListView news = activity.findViewById(R.id.main_news_list);
        TestServer.waitFor(() -> news.getCount() == 2);
        assertEquals("7", server.sent("index/news_list").get("uid"));

        View unread = row(activity, R.id.main_news_list, 0);
        assertEquals("一二三四五六七八九十一二三四五六七...", text(unread, R.id.list_item_title));
        assertEquals("2026-12-01", text(unread, R.id.list_item_date));
        assertEquals("送你一张券", text(unread, R.id.list_item_content));
        // state 0 shows the red unread mark, and state 1 hides it.
        assertEquals(View.VISIBLE, unread.findViewById(R.id.list_item_red).getVisibility());
        View read = row(activity, R.id.main_news_list, 1);
        assertEquals("一二三四五六七八九十一二三四五六七", text(read, R.id.list_item_title));
        assertEquals(View.GONE, read.findViewById(R.id.list_item_red).getVisibility());

        // Clicking the first message, which has mode 1, opens GetCouponActivity with the message
        // id 21 as infoId.
        shadowOf(news).performItemClick(0);
        Intent coupon = shadowOf(activity).getNextStartedActivity();
        assertEquals(GetCouponActivity.class.getName(), coupon.getComponent().getClassName());
        assertEquals("21", coupon.getStringExtra("infoId"));
    }

    @Test
    public void mineShowsTheUserAndTheirSchoolsAndItsEntriesOpenTheirScreens() {
        MainActivity activity = start("1");
        // answer returns the server, so both replies are registered in one chain before the tab is
        // opened.
        server.answer("index/modify_user", "200", "ok", "{\"user_img\":\"img.example/u.png\",\"name\":\"小李\","
                + "\"sex\":\"1\",\"age\":\"90后\",\"industry\":\"IT\",\"autograph\":\"加油\"}")
                .answer("index/user_order", "200", "ok", "[{\"name\":\"东方驾校\",\"address\":\"朝阳路1号\","
                        + "\"lat\":\"39.92\",\"lng\":\"116.4\",\"price\":\"2999\"}]");
        activity.findViewById(R.id.main_bar_mine).performClick();
        ListView mine = activity.findViewById(R.id.mine_driver_list);
        TestServer.waitFor(() -> mine.getCount() == 1 && text(activity.getWindow().getDecorView(), R.id.mine_name).length() > 0);
        // The profile request sends the user id as id, while the school-orders request sends it as
        // uid.
        assertEquals("7", server.sent("index/modify_user").get("id"));
        assertEquals("7", server.sent("index/user_order").get("uid"));
        assertEquals("小李", text(activity.getWindow().getDecorView(), R.id.mine_name));
        View school = row(activity, R.id.mine_driver_list, 0);
        assertEquals("东方驾校", text(school, R.id.list_item_name));
        // This row's distance text has no colon, unlike the school list, and its price is shown as
        // given, without 起.
        assertEquals("距离2.23千米", text(school, R.id.list_item_distance));
        assertEquals("￥2999", text(school, R.id.list_item_price));

        activity.findViewById(R.id.mine_update_info).performClick();
        Intent update = shadowOf(activity).getNextStartedActivity();
        assertEquals(UpdateInfoActivity.class.getName(), update.getComponent().getClassName());
        assertEquals("小李", update.getStringExtra("name"));
        int[] entries = {R.id.mine_account_safe, R.id.mine_coupon, R.id.mine_agent, R.id.mine_award_rule, R.id.mine_about};
        Class<?>[] screens = {AccountSafeActivity.class, CouponActivity.class, ApplyBeAgentActivity.class,
                AwardRuleActivity.class, AboutActivity.class};
        // startedClass consumes each started intent, so every click is checked against the screen
        // that it alone started.
        for (int i = 0; i < entries.length; i++) {
            activity.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), startedClass(activity));
        }
    }
}
