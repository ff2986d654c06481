/*
 * Walks the payment flow screen by screen, each screen built with Robolectric from the Intent
 * extras the previous one sends. SelectPayMethodActivity fetches the order and takes a coupon
 * result, and SelectCouponActivity returns the chosen coupon. SurePayActivity confirms and pays by
 * the chosen method, and EnterActivity submits the sign-up form. surePay and enter register a
 * server answer, open their screen and wait until its first request has filled a field; pay and
 * pick then drive taps and dialogs. PayTask.answer sets the result code a pay tap receives, and
 * tearDown sets it back to 4000 after every test.
 */
package com.zhy.sample;

import static com.zhy.sample.DetailTest.PLAN;
import static com.zhy.sample.DetailTest.text;
import static com.zhy.sample.LoginTest.startedClass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.zhy.sample.activity.EnterActivity;
import com.zhy.sample.activity.SelectCouponActivity;
import com.zhy.sample.activity.SelectPayMethodActivity;
import com.zhy.sample.activity.SurePayActivity;
import com.zhy.sample.activity.WebViewActivity;
import com.zhy.sample.bean.CouponAccoutn;
import com.zhy.sample.bean.SurePayInfoBean;
import com.zhy.sample.utils.DateUtils;
import com.zhy.sample.utils.JsonUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Choose payment, choose coupon, confirm and pay, sign-up details. */
@RunWith(RobolectricTestRunner.class)
public class PayTest extends AppTest {

    /**
     * One coupon, id 41 worth 200, returned by the coupon list request.
     */
    static final String COUPONS = "[{\"id\":\"41\",\"name\":\"新人券\",\"endtime\":\"2027-01-31\",\"price\":\"200\",\"synopsis\":\"满3000可用\"}]";
    @After
    public void tearDown() {
        PayTask.answer("4000");
    }

    @Test
    public void choosePaymentTakesTheOrderACouponAndAMethod() {
        server.answer("index/api_payment", "200", "ok", "{\"oid\":\"88\",\"price\":\"3000\"}");
        Intent start = new Intent().putExtra("driverId", "3");
        SelectPayMethodActivity activity = Robolectric.buildActivity(SelectPayMethodActivity.class, start).setup().get();
        // The price field stays empty until the index/api_payment reply is shown, so waiting on it
        // waits for the request.
        TestServer.waitFor(() -> text(activity, R.id.pay_method_price).length() > 0);
        assertEquals("3", server.sent("index/api_payment").get("sid"));
        assertEquals("7", server.sent("index/api_payment").get("uid"));
        assertEquals("￥3000", text(activity, R.id.pay_method_price));

        activity.findViewById(R.id.pay_method_deal).performClick();
        assertEquals(WebViewActivity.class.getName(), startedClass(activity));
        activity.findViewById(R.id.pay_method_coupon).performClick();
        ShadowActivity.IntentForResult coupon = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SelectCouponActivity.class.getName(), coupon.intent.getComponent().getClassName());
        // The order price 3000 goes to the coupon screen under the extra key coupon, and the
        // returned coupon 200 with cid 41 shows as -￥200.
        assertEquals("3000", coupon.intent.getStringExtra("coupon"));
        shadowOf(activity).receiveResult(coupon.intent, 0, new Intent().putExtra("coupon", "200").putExtra("cid", "41"));
        assertEquals("-￥200", text(activity, R.id.pay_method_coupon));

        activity.findViewById(R.id.pay_method_pay).performClick();
        // Paying before a method is chosen only toasts. Once zhifubao is chosen, the started
        // screen gets a SurePayInfoBean built from uid 7, the reply's oid 88, the coupon's cid 41,
        // the driverId 3, the unreduced order price 3000 and the method name.
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.pay_method_zhifubao).performClick();
        activity.findViewById(R.id.pay_method_pay).performClick();
        SurePayInfoBean info = shadowOf(activity).getNextStartedActivity().getParcelableExtra("payinfo");
        assertEquals("7 88 41 3 3000 zhifubao", String.join(" ", info.getUid(), info.getOid(), info.getCid(),
                info.getSid(), info.getPrice(), info.getPayMethod()));

        // The same start intent, still holding driverId 3, now also carries PLAN parsed as
        // CouponAccoutn under info, and the price then shows 3600.
        start.putExtra("info", JsonUtils.fromJson(PLAN, CouponAccoutn.class));
        SelectPayMethodActivity student = Robolectric.buildActivity(SelectPayMethodActivity.class, start).setup().get();
        TestServer.waitFor(() -> text(student, R.id.pay_method_price).length() > 0);
        assertEquals("￥3600", text(student, R.id.pay_method_price));
    }

    @Test
    public void chooseCouponListsTheUsableCouponsAndReturnsTheChosenOne() {
        server.answer("index/gd_coupon", "200", "ok", COUPONS);
        SelectCouponActivity activity = Robolectric.buildActivity(SelectCouponActivity.class,
                new Intent().putExtra("coupon", "3000")).setup().get();
        ListView list = activity.findViewById(R.id.my_coupon_list);
        TestServer.waitFor(() -> list.getAdapter() != null);
        // The price passed in under the extra key coupon is posted back as the coupon field,
        // together with uid 7.
        assertEquals("3000", server.sent("index/gd_coupon").get("coupon"));
        assertEquals("7", server.sent("index/gd_coupon").get("uid"));
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("有效期至2027-01-31", ((android.widget.TextView) row.findViewById(R.id.coupon_time)).getText().toString());
        assertEquals("新人券", ((android.widget.TextView) row.findViewById(R.id.coupon_name)).getText().toString());

        // Clicking a coupon sets the result extras coupon 200 and cid 41, the pair
        // SelectPayMethodActivity reads back, and finishes the screen.
        shadowOf(list).performItemClick(0);
        assertEquals("200", shadowOf(activity).getResultIntent().getStringExtra("coupon"));
        assertEquals("41", shadowOf(activity).getResultIntent().getStringExtra("cid"));
        assertTrue(activity.isFinishing());
    }

    private SurePayActivity surePay(String method) {
        // The shown price 2800 comes from this reply, not from the 3000 in the bean, whose
        // constructor order is uid, oid, cid, sid, price, method.
        server.answer("index/payment", "200", "ok", "{\"price\":\"2800\",\"sname\":\"东方驾校\",\"code\":\"NO88\"}");
        Intent intent = new Intent().putExtra("payinfo", new SurePayInfoBean("7", "88", "41", "3", "3000", method));
        SurePayActivity activity = Robolectric.buildActivity(SurePayActivity.class, intent).setup().get();
        TestServer.waitFor(() -> text(activity, R.id.sure_price).length() > 0);
        return activity;
    }

    /** Taps pay, waits until the payment has come to the given end and returns the latest toast. */
    private String pay(SurePayActivity activity, BooleanSupplier end) {
        // Resetting first means a toast with the same text left by an earlier tap can neither
        // satisfy the wait nor be returned.
        ShadowToast.reset();
        activity.findViewById(R.id.promptly_pay).performClick();
        TestServer.waitFor(end);
        return ShadowToast.getTextOfLatestToast();
    }

    private static BooleanSupplier toast(String text) {
        return () -> text.equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void confirmShowsTheOrderAndAlipayPaysOnlyWhenPaid() {
        SurePayActivity activity = surePay("zhifubao");
        assertEquals("3 7 41", String.join(" ", server.sent("index/payment").get("sid"),
                server.sent("index/payment").get("uid"), server.sent("index/payment").get("cid")));
        assertEquals("￥2800", text(activity, R.id.sure_price));
        // The order line joins sname and code with - - -, and the goods line is sname followed by
        // a fixed suffix.
        assertEquals("东方驾校- - -NO88", text(activity, R.id.sure_order));
        assertEquals("东方驾校学员报名费", text(activity, R.id.sure_shopp));

        server.answer("index/is_pay", "200", "ok", "{\"str\":\"signed-order\"}");
        // The first tap, made before this test sets a code, posts orderid 88 to index/is_pay and
        // ends in the failure toast; 8000 then gives the pending-result toast, and 9000 opens
        // EnterActivity with oid 88 and sid 3.
        assertEquals("支付失败！", pay(activity, toast("支付失败！")));
        assertEquals("88", server.sent("index/is_pay").get("orderid"));
        PayTask.answer("8000");
        assertEquals("支付结果确中...", pay(activity, toast("支付结果确中...")));
        PayTask.answer("9000");
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // reads it.
        pay(activity, () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent enter = shadowOf(activity).getNextStartedActivity();
        assertEquals(EnterActivity.class.getName(), enter.getComponent().getClassName());
        assertEquals("88", enter.getStringExtra("oid"));
        assertEquals("3", enter.getStringExtra("sid"));
    }

    @Test
    public void otherPayMethodsAndTheirAnswers() {
        // A pay tap with the weixin method ends in its not-installed toast.
        assertEquals("您未安装微信，或者微信版本过低！", pay(surePay("weixin"), toast("您未安装微信，或者微信版本过低！")));

        SurePayActivity union = surePay("yinlian");
        server.answer("index/union_pay", "2001", "订单已支付", "null");
        // A non-200 union_pay reply gives the retry toast whatever its msg; a reply with tn posts
        // orderid 88 and opens an alert dialog whose message names the payment control.
        assertEquals("获取订单失败，请重试！", pay(union, toast("获取订单失败，请重试！")));
        server.answer("index/union_pay", "200", "ok", "{\"tn\":\"T100\"}");
        pay(union, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("银联支付控件"));
        assertEquals("88", server.sent("index/union_pay").get("orderid"));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("银联支付控件"));

        String[][] results = {{"fail", "支付失败！"}, {"cancel", "用户取消了支付！"}, {"success", "支付成功！"}};
        for (String[] r : results) {
            // Request code 10 with result -1 (RESULT_OK) carries pay_result; fail, cancel and
            // success each map to their own toast, and the first screen the union activity starts
            // is EnterActivity.
            shadowOf(union).callOnActivityResult(10, -1, new Intent().putExtra("pay_result", r[0]));
            assertEquals(r[1], ShadowToast.getTextOfLatestToast());
        }
        assertEquals(EnterActivity.class.getName(), startedClass(union));

        SurePayActivity weixin = surePay("weixin");
        // A money_pay broadcast with errCode 0 finishes the weixin screen and starts
        // EnterActivity.
        weixin.sendBroadcast(new Intent("money_pay").putExtra("errCode", 0));
        TestServer.waitFor(weixin::isFinishing);
        assertEquals(EnterActivity.class.getName(), startedClass(weixin));
    }

    private EnterActivity enter() {
        // The sign reply's price and bz_price give the non-student and student fees, and hand 600
        // gives the student's already-paid amount.
        server.answer("index/sign", "200", "ok", "{\"price\":\"3000\",\"bz_price\":\"3600\",\"num\":\"6\",\"money\":\"500\","
                + "\"refund\":\"10\",\"hand\":\"600\"}");
        Intent intent = new Intent().putExtra("oid", "88").putExtra("sid", "3");
        EnterActivity activity = Robolectric.buildActivity(EnterActivity.class, intent).setup().get();
        TestServer.waitFor(() -> text(activity, R.id.enter_money_num).length() > 0);
        return activity;
    }

    private static void type(EnterActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void pick(EnterActivity activity, int button, int choice) {
        // The chooser opens on a raw ACTION_DOWN at (1,1) instead of a click, and the choice is
        // then clicked inside the newest dialog.
        activity.findViewById(button).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(choice).performClick();
    }

    @Test
    public void signUpShowsTheFeePlanAndSubmitsTheCheckedForm() {
        EnterActivity activity = enter();
        assertEquals("3", server.sent("index/sign").get("id"));
        assertEquals("￥3000 （已支付）", text(activity, R.id.enter_money));
        type(activity, R.id.commit_name, "张三");
        type(activity, R.id.commit_tel, "13800138000");
        type(activity, R.id.commit_card, "11010519491231002X");
        // Submitting checks gender before address: the first tap stops at gender, the second at
        // address, and nothing is posted while a check fails.
        activity.findViewById(R.id.id_btn_commit).performClick();
        assertEquals("性别不能为空!", ShadowToast.getTextOfLatestToast());
        // The tv_sex_men choice writes 女 into the gender field and is later sent as sex 0;
        // tv_sex_man in the student test sends sex 1.
        pick(activity, R.id.change_gender, R.id.tv_sex_men);
        assertEquals("女", text(activity, R.id.change_gender));
        activity.findViewById(R.id.id_btn_commit).performClick();
        assertEquals("地址不能为空!", ShadowToast.getTextOfLatestToast());
        assertNull(server.sent("index/submit_sign_up"));

        type(activity, R.id.commit_address, "朝阳路2号");
        server.answer("index/submit_sign_up", "200", "ok", "null");
        activity.findViewById(R.id.id_btn_commit).performClick();
        // A 200 reply gives the success toast and finishes the screen; the posted form carries
        // status 2 for a non-student, the 3000 price, oid 88, sid 3 and uid 7.
        TestServer.waitFor(activity::isFinishing);
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        assertEquals("张三 0 2 3000 88 3 7", String.join(" ", server.sent("index/submit_sign_up").get("name"),
                server.sent("index/submit_sign_up").get("sex"), server.sent("index/submit_sign_up").get("status"),
                server.sent("index/submit_sign_up").get("price"), server.sent("index/submit_sign_up").get("oid"),
                server.sent("index/submit_sign_up").get("sid"), server.sent("index/submit_sign_up").get("uid")));
        // The gender is kept in userInfo preferences, and a newly opened sign-up screen refills
        // the saved name.
        assertEquals("女", activity.getSharedPreferences("userInfo", 0).getString("sex", null));
        assertEquals("张三", text(enter(), R.id.commit_name));
    }

    @Test
    public void studentsSignUpWithTheirStudentFields() {
        SharedPreferences login = RuntimeEnvironment.getApplication().getSharedPreferences("login", 0);
        login.edit().putBoolean("stu_conf", true).commit();
        EnterActivity activity = enter();
        // With stu_conf true, the paid line shows hand 600 and the fee shows bz_price 3600.
        assertEquals("￥600 （已支付）", text(activity, R.id.enter_money_num_current));
        assertEquals("￥3600", text(activity, R.id.enter_money));
        type(activity, R.id.commit_name, "张三");
        type(activity, R.id.commit_tel, "13800138000");
        type(activity, R.id.commit_card, "11010519491231002X");
        type(activity, R.id.commit_address, "朝阳路2号");
        pick(activity, R.id.change_gender, R.id.tv_sex_man);
        type(activity, R.id.commit_bank_card, "6222000011112222");
        type(activity, R.id.commit_school, "北京大学");
        type(activity, R.id.commit_school_major, "物理");
        activity.findViewById(R.id.id_btn_commit).performClick();
        // A student must also pick a school year; confirming the year chooser straight away picks
        // the current year minus 3.
        assertEquals("请选择入学年份!", ShadowToast.getTextOfLatestToast());
        pick(activity, R.id.change_school_year, R.id.select_age_ok);
        assertEquals(String.valueOf(DateUtils.getCurrentYear() - 3), text(activity, R.id.change_school_year));

        server.answer("index/submit_sign_up", "2001", "no", "null");
        activity.findViewById(R.id.id_btn_commit).performClick();
        // A 2001 reply toasts 失败 but the post is still recorded, carrying status 1, sex 1, the
        // bank card, school, major and price 3600.
        TestServer.waitFor(() -> "失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1 1 6222000011112222 北京大学 物理 3600", String.join(" ", server.sent("index/submit_sign_up").get("status"),
                server.sent("index/submit_sign_up").get("sex"), server.sent("index/submit_sign_up").get("card"),
                server.sent("index/submit_sign_up").get("school"), server.sent("index/submit_sign_up").get("major"),
                server.sent("index/submit_sign_up").get("price")));
    }
}
