/*
 * Robolectric tests for the coupon list and for receiving a coupon, with its expired and repeated
 * outcomes. They also cover the agent-friends screen with its how-to dialog and two tabs, and the
 * pages that load local assets or the agreement URL. Each test stubs endpoints on the loopback
 * server, drives the screen, waits for async replies with TestServer.waitFor, and checks the
 * fields sent.
 */
package com.zhy.sample;

import static com.zhy.sample.DetailTest.text;
import static com.zhy.sample.LoginTest.startedClass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zhy.sample.activity.AboutActivity;
import com.zhy.sample.activity.ApplyBeAgentActivity;
import com.zhy.sample.activity.AwardRuleActivity;
import com.zhy.sample.activity.CouponActivity;
import com.zhy.sample.activity.GetCouponActivity;
import com.zhy.sample.activity.OutDateActivity;
import com.zhy.sample.activity.UserDealActivity;
import com.zhy.sample.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Coupons, get a coupon, expired coupon, agent friends, pages. */
@RunWith(RobolectricTestRunner.class)
public class CouponTest extends AppTest {

    /**
     * Binds a fresh row view and returns the text of one of its TextViews.
     */
    private static String cell(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void couponsListTheUsersCoupons() {
        server.answer("index/list_coupon", "200", "ok", PayTest.COUPONS);
        ListView list = Robolectric.setupActivity(CouponActivity.class).findViewById(R.id.my_coupon_list);
        TestServer.waitFor(() -> list.getAdapter() != null);
        assertEquals("7", server.sent("index/list_coupon").get("id"));
        // The four row fields are joined with spaces, so one assertion covers name, validity,
        // amount and condition from the shared coupon fixture.
        assertEquals("新人券 有效期至2027-01-31 200 满3000可用", String.join(" ", cell(list, 0, R.id.coupon_name),
                cell(list, 0, R.id.coupon_time), cell(list, 0, R.id.coupon_price), cell(list, 0, R.id.coupon_describe)));
    }

    /**
     * Stubs the coupon message with an HTML body and the receive call with the given code. It then
     * opens the screen for info 21, waits for the body to render, and presses the get button.
     */
    private GetCouponActivity getCoupon(String receiveCode) {
        server.answer("index/coupon_news", "200", "ok", "{\"body\":\"<p>新人<b>专享</b></p>\"}")
                .answer("index/receive_coupon", receiveCode, "已领取过", "null");
        GetCouponActivity activity = Robolectric.buildActivity(GetCouponActivity.class,
                new Intent().putExtra("infoId", "21")).setup().get();
        TestServer.waitFor(() -> text(activity, R.id.tv_body).length() > 0);
        activity.findViewById(R.id.get_coupon).performClick();
        return activity;
    }

    @Test
    public void getCouponShowsTheMessageReceivesItAndCloses() {
        GetCouponActivity activity = getCoupon("200");
        assertEquals("21", server.sent("index/coupon_news").get("id"));
        // The HTML tags are dropped when shown: <p>新人<b>专享</b></p> renders as 新人专享.
        assertEquals("新人专享", text(activity, R.id.tv_body).trim());
        // Code 200 finishes the screen, leaves the success dialog dismissed, relabels the button
        // and disables it.
        TestServer.waitFor(activity::isFinishing);
        // Receiving sends the info id 21 as id and the stored uid 7.
        assertEquals("21 7", server.sent("index/receive_coupon").get("id") + " " + server.sent("index/receive_coupon").get("uid"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("领取成功", ((TextView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).getText().toString());
        assertEquals("已成功领取", text(activity, R.id.get_coupon));
        assertFalse(activity.findViewById(R.id.get_coupon).isEnabled());
    }

    @Test
    public void anExpiredCouponOpensItsPageAndAnotherCodeShowsTheMsg() {
        GetCouponActivity expired = getCoupon("2002");
        // Code 2002 starts the expired-coupon page. The wait is needed because the page starts
        // only after the async reply.
        TestServer.waitFor(() -> shadowOf(expired).peekNextStartedActivity() != null);
        assertEquals(OutDateActivity.class.getName(), startedClass(expired));
        OutDateActivity page = Robolectric.setupActivity(OutDateActivity.class);
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_title).getVisibility());
        page.findViewById(R.id.tv_back).performClick();
        assertTrue(page.isFinishing());

        // Code 2003 only toasts the server msg and keeps the button enabled.
        GetCouponActivity received = getCoupon("2003");
        TestServer.waitFor(() -> "已领取过".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(received.findViewById(R.id.get_coupon).isEnabled());
    }

    /**
     * Stubs one agent friend whose number field is 2 and starts the screen, which requests
     * list_agent.
     */
    private ApplyBeAgentActivity agent() {
        server.answer("index/list_agent", "200", "ok", "[{\"name\":\"小周\",\"age\":\"90后\",\"industry\":\"教育\","
                + "\"user_img\":\"https://img.example/z.png\",\"number\":\"2\"}]");
        return Robolectric.setupActivity(ApplyBeAgentActivity.class);
    }

    @Test
    public void agentFriendsShowTheHowToThenBothTabsOfFriends() {
        // With server.delay at 1000, the screen is built and destroyed at once, and the test still
        // expects the network-failure toast. The delay is then restored to 0 so later stubs reply
        // normally.
        server.delay = 1000;
        Robolectric.buildActivity(ApplyBeAgentActivity.class).setup().pause().stop().destroy();
        TestServer.waitFor(() -> "网络请求失败！".equals(ShadowToast.getTextOfLatestToast()));
        server.delay = 0;

        ApplyBeAgentActivity activity = agent();
        Dialog howTo = ShadowDialog.getLatestDialog();
        assertTrue(howTo.isShowing());
        // The how-to dialog shows on open, and its not-ask-again button closes it.
        howTo.findViewById(R.id.apply_way_not_ask_me_again).performClick();
        assertFalse(howTo.isShowing());

        ViewPager pager = activity.findViewById(R.id.agent_friend_viewpager);
        // The selected tab's label is disabled and its thick underline shown. Moving the pager
        // back to page 0 flips both labels.
        activity.findViewById(R.id.agent_friend_tab_payed).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertFalse(activity.findViewById(R.id.agent_tv_tab_payed).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.agent_lowline_tab_payed_thick).getVisibility());
        pager.setCurrentItem(0);
        assertFalse(activity.findViewById(R.id.agent_tv_tab_nopay).isEnabled());
        assertTrue(activity.findViewById(R.id.agent_tv_tab_payed).isEnabled());

        // Both pages show the same single friend. Page 0 labels it unpaid, and page 1 shows the
        // paid label with the number field, here 2.
        String[] labels = {"未支付", "已支付(2)"};
        for (int i = 0; i < 2; i++) {
            // instantiateItem gives the fragment for the page, so its list can be read.
            ListView list = ((Fragment) pager.getAdapter().instantiateItem(pager, i)).getView()
                    .findViewById(R.id.agent_fragment_listview);
            TestServer.waitFor(() -> list.getCount() == 1);
            assertEquals("小周 90后·教育 " + labels[i], cell(list, 0, R.id.agent_friend_name) + " "
                    + cell(list, 0, R.id.agent_friend_info) + " " + cell(list, 0, R.id.agent_friend_payed));
            // Each list item is a map whose imageUrl holds the friend's user_img.
            assertEquals("https://img.example/z.png", ((Map<?, ?>) list.getAdapter().getItem(0)).get("imageUrl"));
        }
        assertEquals("7", server.sent("index/list_agent").get("id"));

        agent();
        // Opening the screen again shows no new dialog, so the latest dialog is still the one
        // closed above.
        assertTrue(ShadowDialog.getLatestDialog() == howTo);

    }

    @Test
    public void howToIKnowClosesTheScreen() {
        ApplyBeAgentActivity activity = agent();
        // The I-know button closes the whole screen, not only the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.allpy_way_i_know).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pagesLoadTheirAssetsAndTheAgreementFromTheServer() throws Exception {
        // Each row holds the screen class, the expected title and the asset file its WebView
        // loads.
        Object[][] pages = {{AboutActivity.class, "关于我们", "content_page.html"},
                {AwardRuleActivity.class, "奖励规则", "incentive.html"}, {UserDealActivity.class, "用户协议", "user.html"}};
        for (Object[] page : pages) {
            Activity activity = Robolectric.setupActivity((Class<? extends Activity>) page[0]);
            assertEquals(page[1], text(activity, R.id.tv_title));
            WebView web = activity.findViewById(R.id.web_rule);
            assertEquals("file:///android_asset/" + page[2], shadowOf(web).getLastLoadedUrl());
            // The asset must exist and be non-empty.
            assertTrue(activity.getAssets().open((String) page[2]).read() > 0);
        }
        // The agreement page loads a fixed https URL. An http link is not loaded, while an https
        // one is. The loading bar hides only at progress 100.
        WebViewActivity agreement = Robolectric.setupActivity(WebViewActivity.class);
        WebView web = agreement.findViewById(R.id.web_rule);
        assertEquals("https://www.app-server.example/index.php/App/Index/deal", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.app-server.example/other");
        assertEquals("https://www.app-server.example/index.php/App/Index/deal", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.app-server.example/other");
        assertEquals("https://www.app-server.example/other", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, agreement.findViewById(R.id.pay_loading).getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, agreement.findViewById(R.id.pay_loading).getVisibility());
    }
}
