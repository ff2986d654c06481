/*
 * Robolectric tests for the school detail screen and the student examine form. detail() stubs the
 * school info and its picture bytes, opens the screen for school 3, and waits for the name. Tests
 * then check the shown fields, the pictures dialog, the call permission flow and the sign-up path.
 * Sign-up branches on the stu_conf flag and the examine-state code. A fixed location set before
 * each test makes the distance text repeatable.
 */
package com.zhy.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zhy.sample.activity.SchoolDetailActivity;
import com.zhy.sample.activity.SchoolExamineActivity;
import com.zhy.sample.activity.SelectPayMethodActivity;
import com.zhy.sample.bean.CouponAccoutn;
import com.zhy.sample.utils.JsonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** School detail, student examine. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest extends AppTest {

    /**
     * Payment plan fixture. The examine screen shows its price, hand, num, money and refund, and
     * the sign-up step passes it on as a CouponAccoutn.
     */
    static final String PLAN = "{\"price\":\"3600\",\"hand\":\"600\",\"num\":\"6\",\"money\":\"500\",\"refund\":\"10\"}";

    @Before
    public void setUp() {
        MyApplication.latitude = 39.9;
        MyApplication.longitude = 116.4;
    }

    /**
     * Reads a TextView's text; other test classes import this helper statically.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private SchoolDetailActivity detail(String imgtotal) throws Exception {
        // Serves real image bytes for 3.png so the school picture can be decoded. The school_img
        // path in the stub has no scheme.
        server.answer("3.png", RuntimeEnvironment.getApplication().getResources()
                .openRawResource(R.mipmap.pager01).readAllBytes());
        server.answer("index/school_info", "200", "ok", "{\"name\":\"东方驾校\",\"address\":\"朝阳路1号\",\"price\":\"3000\","
                + "\"bz_price\":\"3200\",\"body\":\"<p>老牌<b>驾校</b></p>\",\"lat\":\"39.92\",\"lng\":\"116.4\",\"school_img\":"
                + "\"img.example/3.png\",\"imgtotal\":\"" + imgtotal + "\",\"teacher\":\"王教练\",\"tel\":\"01012345678\","
                + "\"evaluate\":\"好评\"}");
        SchoolDetailActivity activity = Robolectric.buildActivity(SchoolDetailActivity.class,
                new Intent().putExtra("diverId", "3")).setup().get();
        // The name text filling in shows the school_info reply has been applied.
        TestServer.waitFor(() -> text(activity, R.id.detail_tv_schoolname1).length() > 0);
        return activity;
    }

    @Test
    public void detailShowsTheSchoolAndPagesItsPictures() throws Exception {
        SchoolDetailActivity activity = detail("2");
        assertEquals("3", server.sent("index/school_info").get("id"));
        assertEquals("东方驾校", text(activity, R.id.detail_tv_schoolname2));
        assertEquals("朝阳路1号", text(activity, R.id.detail_tv_address));
        // bz_price 3200 is shown struck through as the list price, and price 3000 as the net
        // price.
        assertEquals("3200", text(activity, R.id.detail_tv_price));
        assertTrue((((TextView) activity.findViewById(R.id.detail_tv_price)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("3000", text(activity, R.id.detail_net_price));
        assertEquals("3200", text(activity, R.id.detail_price));
        assertEquals("老牌驾校", text(activity, R.id.detail_tv_intro).trim());
        // The distance compares the stub's 39.92, 116.4 with the fixed 39.9, 116.4, a 0.02°
        // latitude gap. It is shown in kilometres with two decimals.
        assertEquals("距离:2.23千米", text(activity, R.id.detail_tv_distance));
        // imgtotal 2 gives the picture-count label.
        assertEquals("推荐图2张", text(activity, R.id.detail_tv_picnum));
        assertEquals("王教练", text(activity, R.id.detail_tv_teacher));
        assertEquals("好评", text(activity, R.id.detail_tv_evaluate));
        ImageView picture = activity.findViewById(R.id.detail_iv_school);
        // Waits until the served image is decoded into a bitmap 160 pixels high.
        TestServer.waitFor(() -> ((BitmapDrawable) picture.getDrawable()).getBitmap().getHeight() == 160);

        // Clicking the picture requests the image list and opens a dialog. Its pager gets one page
        // per entry, whether or not the path has a scheme.
        server.answer("index/school_info_img", "200", "ok", "[{\"img\":\"img.example/1.png\"},{\"img\":\"http://img.example/2.png\"}]");
        activity.findViewById(R.id.detail_iv_school).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewPager pager = dialog.findViewById(R.id.dialog_vp_school_image);
        TestServer.waitFor(() -> pager.getAdapter().getCount() == 2);
        assertEquals("3", server.sent("index/school_info_img").get("id"));
        assertTrue(dialog.isShowing());

        // A dialog dismissed before its reply still fills its pager when the reply comes, but it
        // is not shown again.
        dialog.dismiss();
        activity.findViewById(R.id.detail_iv_school).performClick();
        Dialog closed = ShadowDialog.getLatestDialog();
        closed.dismiss();
        ViewPager closedPager = closed.findViewById(R.id.dialog_vp_school_image);
        TestServer.waitFor(() -> closedPager.getAdapter().getCount() == 2);
        assertFalse(closed.isShowing());
    }

    @Test
    public void picturesDialogSaysWhenThereAreNone() throws Exception {
        SchoolDetailActivity loading = Robolectric.buildActivity(SchoolDetailActivity.class,
                new Intent().putExtra("diverId", "3")).setup().get();
        // Before the detail reply arrives, the click opens no dialog.
        loading.findViewById(R.id.detail_iv_school).performClick();
        assertNull(ShadowDialog.getLatestDialog());

        SchoolDetailActivity activity = detail("0");
        // imgtotal 0 shows an alert message instead of fetching the list.
        activity.findViewById(R.id.detail_iv_school).performClick();
        assertEquals("暂无驾校照片", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        SchoolDetailActivity other = detail("1");
        // An empty image list closes the pictures dialog and shows a toast.
        server.answer("index/school_info_img", "200", "ok", "[]");
        other.findViewById(R.id.detail_iv_school).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TestServer.waitFor(() -> !dialog.isShowing());
        assertEquals("没有获取到图片列表!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void callAsksForThePermissionThenDialsTheSchool() throws Exception {
        SchoolDetailActivity activity = detail("1");
        activity.findViewById(R.id.detail_btn_call).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("01012345678", ((TextView) dialog.findViewById(R.id.dialog_call_phonenum)).getText().toString());
        // Confirming asks for CALL_PHONE first, and the next started intent is not yet a call.
        dialog.findViewById(R.id.dialog_call_sure).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(Intent.ACTION_CALL.equals(shadowOf(activity).getNextStartedActivity().getAction()));

        String[] call = {Manifest.permission.CALL_PHONE};
        // Results are replayed with request code 123. A denial shows a toast; a grant dials tel:
        // plus the school's number.
        activity.onRequestPermissionsResult(123, call, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("您取消了应用拨打电话的权限", ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(123, call, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:01012345678", dial.getDataString());
    }

    @Test
    public void signUpOpensPaymentForNonStudentsAndFollowsTheExamineStateForStudents() throws Exception {
        SchoolDetailActivity activity = detail("1");
        // Without stu_conf, the sign-up button goes straight to payment with school id 3.
        activity.findViewById(R.id.detail_btn_baoming2).performClick();
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectPayMethodActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("3", pay.getStringExtra("driverId"));

        activity.getSharedPreferences("login", 0).edit().putBoolean("stu_conf", true).commit();
        SchoolDetailActivity student = detail("1");
        // Each row holds the reply code, the expected started screen (or null) and the expected
        // toast (or null). The toast value is also the stubbed msg, and the msg is empty
        // otherwise. 2002 opens payment, 2003 only toasts, 2004 opens the examine screen and
        // toasts, and 2001 opens it silently.
        String[][] cases = {{"2002", SelectPayMethodActivity.class.getName(), null},
                {"2003", null, "审核中"}, {"2004", SchoolExamineActivity.class.getName(), "审核未通过"},
                {"2001", SchoolExamineActivity.class.getName(), null}};
        for (String[] c : cases) {
            // Clears toasts so a case that expects none is not satisfied by the previous case's
            // toast.
            ShadowToast.reset();
            server.answer("index/sql_examine_info", c[0], c[2] == null ? "" : c[2], PLAN);
            student.findViewById(R.id.detail_btn_baoming2).performClick();
            // The loading view hiding shows the reply was handled.
            TestServer.waitFor(() -> student.findViewById(R.id.pay_loading).getVisibility() == android.view.View.GONE);
            // The examine-state request sends uid 7 and school id 3 as sid.
            assertEquals("7", server.sent("index/sql_examine_info").get("uid"));
            assertEquals("3", server.sent("index/sql_examine_info").get("sid"));
            Intent next = shadowOf(student).getNextStartedActivity();
            assertEquals(c[1], next == null ? null : next.getComponent().getClassName());
            // Any screen started here carries the plan as info.
            if (next != null)
                assertEquals("3600", ((CouponAccoutn) next.getSerializableExtra("info")).getPrice());
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
    }

    private ActivityController<SchoolExamineActivity> examine() {
        // Opens the examine form for school 3 with the plan as a CouponAccoutn extra.
        Intent intent = new Intent().putExtra("driverId", "3").putExtra("info", JsonUtils.fromJson(PLAN, CouponAccoutn.class));
        return Robolectric.buildActivity(SchoolExamineActivity.class, intent).setup();
    }

    @Test
    public void examineShowsThePlanChecksTheFormAndUploadsIt() throws Exception {
        SchoolExamineActivity activity = examine().get();
        assertEquals("￥3600", text(activity, R.id.select_pay_price));
        assertEquals("6", text(activity, R.id.enter_money_num));
        // refund 10 becomes the monthly debit-day text.
        assertEquals("每月10日（自动扣款）", text(activity, R.id.enter_money_num_time));
        assertEquals("￥600", text(activity, R.id.enter_money_num_current));
        assertEquals("￥500", text(activity, R.id.enter_money_num_back));

        server.answer("index/examine_info", "200", "ok", "null");
        ((EditText) activity.findViewById(R.id.commit_name)).setText("张三");
        ((EditText) activity.findViewById(R.id.commit_tel)).setText("13800138000");
        ((EditText) activity.findViewById(R.id.commit_card)).setText("11010519491231002X");
        ((EditText) activity.findViewById(R.id.commit_address)).setText("S2026001");
        activity.findViewById(R.id.paymethod_btn_pay).performClick();
        // A successful upload shows an alert whose message starts with 您的资料已上传.
        TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("您的资料已上传"));
        assertEquals("张三", server.sent("index/examine_info").get("username"));
        assertEquals("13800138000", server.sent("index/examine_info").get("phone"));
        assertEquals("11010519491231002X", server.sent("index/examine_info").get("number"));
        assertEquals("S2026001", server.sent("index/examine_info").get("studentcode"));
        assertEquals("3", server.sent("index/examine_info").get("sid"));
        assertEquals("7", server.sent("index/examine_info").get("uid"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("您的资料已上传"));
        // The alert's negative button closes the screen.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestServer.waitFor(activity::isFinishing);
    }

    @Test
    public void examineRefusesAMistakeAndShowsTheServersMsg() {
        ActivityController<SchoolExamineActivity> screen = examine();
        SchoolExamineActivity activity = screen.get();
        server.answer("index/examine_info", "2001", "资料已提交过", "null");
        ((EditText) activity.findViewById(R.id.commit_name)).setText("张三");
        ((EditText) activity.findViewById(R.id.commit_tel)).setText("13800138000");
        ((EditText) activity.findViewById(R.id.commit_card)).setText("110105194912310021");
        activity.findViewById(R.id.paymethod_btn_pay).performClick();
        // An 18-character number ending in 1, unlike the accepted 002X, fails the ID check before
        // any request.
        assertEquals("身份证格式不正确!", ShadowToast.getTextOfLatestToast());
        assertNull(server.sent("index/examine_info"));

        ((EditText) activity.findViewById(R.id.commit_card)).setText("11010519491231002X");
        activity.findViewById(R.id.paymethod_btn_pay).performClick();
        // An empty student code is refused next.
        assertEquals("学号不能为空!", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.commit_address)).setText("S2026001");
        activity.findViewById(R.id.paymethod_btn_pay).performClick();
        // A 2001 reply toasts its msg and keeps the screen open.
        TestServer.waitFor(() -> "资料已提交过".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        server.answer("index/examine_info", "200", "ok", "null");
        activity.findViewById(R.id.paymethod_btn_pay).performClick();
        // The screen is destroyed right after the click. The wait accepts either outcome, but the
        // final check demands no alert, so the test expects the cancelled toast.
        screen.pause().stop().destroy();
        TestServer.waitFor(() -> "cancelled".equals(ShadowToast.getTextOfLatestToast())
                || ShadowAlertDialog.getLatestAlertDialog() != null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
