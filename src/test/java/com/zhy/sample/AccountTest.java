/*
 * Robolectric tests for the account-security list, real-name verification, phone change and
 * profile edit screens. Each test stubs an endpoint on the loopback server with answer(path, code,
 * msg, data) and drives the screen through clicks and typed text. It then reads the form fields
 * the app sent with sent(path). Replies arrive asynchronously, so every step that depends on one
 * polls with TestServer.waitFor. Paths are re-stubbed to change what the next call gets. The uid 7
 * expected in requests is the one the base class stores in the login preferences.
 */
package com.zhy.sample;

import static com.zhy.sample.DetailTest.text;
import static com.zhy.sample.LoginTest.startedClass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zhy.sample.activity.AccountSafeActivity;
import com.zhy.sample.activity.AutonymActiviy;
import com.zhy.sample.activity.PhoneActivity;
import com.zhy.sample.activity.UpdateInfoActivity;
import com.zhy.sample.bean.UserInfo;
import com.zhy.sample.utils.JsonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Account and security, real-name verification, change phone, edit profile. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {

    @Before
    public void setUp() {
        // loginPlatform is static, and one test sets it to "qq". It is cleared before each test so
        // the phone row shows in the other tests.
        MyApplication.loginPlatform = null;
    }

    /**
     * Stubs the security endpoint with a fixed phone and the given real-name value, starts the
     * screen, and waits until its list has an adapter. The value is either the unverified label or
     * a masked ID number, and it decides how row 1 behaves.
     */
    private ListView security(String number) {
        server.answer("index/security", "200", "ok", "{\"tel\":\"13800138000\",\"number\":\"" + number + "\"}");
        AccountSafeActivity activity = Robolectric.setupActivity(AccountSafeActivity.class);
        ListView list = activity.findViewById(R.id.info_center_list);
        TestServer.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /**
     * Binds a fresh row view (null convertView) and returns one of its TextViews, so the check
     * sees exactly what the adapter produces for that row.
     */
    private static TextView cell(ListView list, int row, int id) {
        return list.getAdapter().getView(row, null, list).findViewById(id);
    }

    @Test
    public void accountShowsTheMaskedPhoneAndRealNameStateAndItsRowsOpenTheirScreens() {
        ListView list = security("未验证");
        // The request carries the logged-in uid as id.
        assertEquals("7", server.sent("index/security").get("id"));
        assertEquals("手机号", cell(list, 0, R.id.list_item_left).getText().toString());
        // The phone is masked by replacing its middle four digits: 13800138000 becomes
        // 138****8000.
        assertEquals("138****8000", cell(list, 0, R.id.list_item_center).getText().toString());
        assertEquals("未验证", cell(list, 1, R.id.list_item_center).getText().toString());
        // An unverified real-name state is drawn in red.
        assertEquals(Color.RED, cell(list, 1, R.id.list_item_center).getCurrentTextColor());
        AccountSafeActivity activity = (AccountSafeActivity) list.getContext();
        // While unverified, row 1 opens the real-name screen. Row 0 opens the phone screen and
        // passes the masked number as numPhone.
        shadowOf(list).performItemClick(1);
        assertEquals(AutonymActiviy.class.getName(), startedClass(activity));
        shadowOf(list).performItemClick(0);
        Intent phone = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhoneActivity.class.getName(), phone.getComponent().getClassName());
        assertEquals("138****8000", phone.getStringExtra("numPhone"));

        // Once an ID number comes back, clicking row 1 only shows a toast.
        ListView verified = security("110105********002X");
        shadowOf(verified).performItemClick(1);
        assertEquals("你已认证通过", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thirdPartyLoginHidesThePhoneRowAndAnErrorHidesTheLoading() {
        MyApplication.loginPlatform = "qq";
        ListView list = security("未验证");
        // With a third-party login platform set, the phone row is dropped and only the real-name
        // row remains.
        assertEquals(1, list.getCount());
        assertEquals("实名认证", cell(list, 0, R.id.list_item_left).getText().toString());

        // A non-200 code shows the server msg as a toast and still hides the loading view.
        server.answer("index/security", "2001", "请先登录", "null");
        AccountSafeActivity refused = Robolectric.setupActivity(AccountSafeActivity.class);
        TestServer.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, refused.findViewById(R.id.list_school_loading).getVisibility());

        // Closing the server makes the request fail. The screen is expected to show its fixed
        // failure toast and hide the loading view here too.
        server.close();
        AccountSafeActivity failing = Robolectric.setupActivity(AccountSafeActivity.class);
        TestServer.waitFor(() -> "失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, failing.findViewById(R.id.list_school_loading).getVisibility());
    }

    @Test
    public void realNameChecksTheIdCardThenSubmitsIt() {
        AutonymActiviy activity = Robolectric.setupActivity(AutonymActiviy.class);
        // With nothing typed, the ID check fires first and no request is made.
        activity.findViewById(R.id.id_btn_login).performClick();
        assertEquals("身份证号为空", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.autonym_et_realname)).setText("张三");
        ((EditText) activity.findViewById(R.id.autonym_et_identity)).setText("11010519491231002");
        // 17 characters fail the format check before any request, as the null sent map shows. 18
        // characters with a trailing X pass.
        activity.findViewById(R.id.id_btn_login).performClick();
        assertEquals("身份证号格式有误", ShadowToast.getTextOfLatestToast());
        assertNull(server.sent("index/if_username"));

        // A 2001 reply toasts a failure and leaves the form in place. The same click is then
        // retried after re-stubbing the path with 200.
        server.answer("index/if_username", "2001", "no", "null");
        ((EditText) activity.findViewById(R.id.autonym_et_identity)).setText("11010519491231002X");
        activity.findViewById(R.id.id_btn_login).performClick();
        TestServer.waitFor(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
        server.answer("index/if_username", "200", "ok", "null");
        activity.findViewById(R.id.id_btn_login).performClick();
        TestServer.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> sent = server.sent("index/if_username");
        // The submission sends uid, real name and ID number as id, username and number. On success
        // the security screen is started.
        assertEquals("7 张三 11010519491231002X", sent.get("id") + " " + sent.get("username") + " " + sent.get("number"));
        assertEquals(AccountSafeActivity.class.getName(), startedClass(activity));
    }

    /**
     * Sets the text of an EditText inside a dialog's view tree.
     */
    private static void type(AlertDialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /**
     * Walks the whole change: confirm dialog, replace_tel check, new-number dialog and send-code.
     * It ends with a four-box code entry that submits itself once the last box is filled.
     */
    @Test
    public void changePhoneConfirmsTakesANewNumberAndChecksTheCode() {
        PhoneActivity activity = Robolectric.buildActivity(PhoneActivity.class,
                new Intent().putExtra("numPhone", "138****8000")).setup().get();
        assertEquals("138****8000", text(activity, R.id.show_phone));
        server.answer("login/replace_tel", "200", "ok", "null");
        activity.findViewById(R.id.id_btn_change).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.id_btn_ok).performClick();
        // The new-number dialog only exists once the replace_tel reply has come back, so its field
        // appearing is the signal to go on.
        TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.new_phone) != null);
        assertEquals("7", server.sent("login/replace_tel").get("id"));

        AlertDialog number = ShadowAlertDialog.getLatestAlertDialog();
        View next = number.findViewById(R.id.btn_next);
        // A 10-digit number leaves the next button unselected, and clicking it toasts an
        // invalid-number message. An 11-digit number selects the button.
        type(number, R.id.new_phone, "1390013900");
        assertFalse(next.isSelected());
        next.performClick();
        assertEquals("手机号不合法", ShadowToast.getTextOfLatestToast());
        type(number, R.id.new_phone, "13900139000");
        assertTrue(next.isSelected());
        next.performClick();

        AlertDialog code = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("13900139000", ((TextView) code.findViewById(R.id.change_new_phone)).getText().toString());
        server.answer("login/send_code", "200", "已发送", "null");
        TextView send = code.findViewById(R.id.btn_send_code);
        send.performClick();
        // The send button's text changing shows the send_code reply was handled. The new number
        // goes out as tel.
        TestServer.waitFor(() -> "重新发送".equals(send.getText().toString()));
        assertEquals("13900139000", server.sent("login/send_code").get("tel"));

        // A probe view inside success_dialog records visibility changes, which also reach it when
        // an ancestor changes. This lets the test see the success panel appear and later hide.
        final List<Integer> shown = new ArrayList<>();
        ((ViewGroup) code.findViewById(R.id.success_dialog)).addView(new View(activity) {
            @Override
            protected void onVisibilityChanged(View changed, int visibility) {
                shown.add(visibility);
            }
        });
        server.answer("login/if_code", "200", "ok", "null");
        String[] digits = {"4", "3", "2", "1"};
        int[] boxes = {R.id.code_one, R.id.code_two, R.id.code_three, R.id.code_four};
        // Each digit moves focus to the next box. Clearing box three sends focus back to box two.
        for (int i = 0; i < 3; i++) {
            type(code, boxes[i], digits[i]);
            assertTrue(code.findViewById(boxes[i + 1]).hasFocus());
        }
        type(code, R.id.code_three, "");
        assertTrue(code.findViewById(R.id.code_two).hasFocus());
        // Filling boxes three and four again completes the code. The boxes are joined in order, so
        // 4, 3, 2, 1 is sent as 4321.
        type(code, R.id.code_three, "2");
        type(code, R.id.code_four, "1");
        // Passes only after the panel was shown at some point and the last recorded change hides
        // it again.
        TestServer.waitFor(() -> shown.contains(View.VISIBLE) && shown.get(shown.size() - 1) == View.GONE);
        Map<String, String> sent = server.sent("login/if_code");
        assertEquals("7 13900139000 4321", sent.get("id") + " " + sent.get("tel") + " " + sent.get("code"));
    }

    @Test
    public void changePhoneRefusedOrAWrongCodeShowsTheError() {
        PhoneActivity activity = Robolectric.buildActivity(PhoneActivity.class,
                new Intent().putExtra("numPhone", "138****8000")).setup().get();
        // A refused replace_tel reply shows its msg as a toast.
        server.answer("login/replace_tel", "2001", "今日已修改过", "null");
        activity.findViewById(R.id.id_btn_change).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.id_btn_ok).performClick();
        TestServer.waitFor(() -> "今日已修改过".equals(ShadowToast.getTextOfLatestToast()));

        // answer returns the server, so both endpoints are stubbed in one chain before the second
        // attempt.
        server.answer("login/replace_tel", "200", "ok", "null").answer("login/if_code", "2001", "验证码错误", "null");
        activity.findViewById(R.id.id_btn_change).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.id_btn_ok).performClick();
        TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.new_phone) != null);
        type(ShadowAlertDialog.getLatestAlertDialog(), R.id.new_phone, "13900139000");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_next).performClick();
        AlertDialog code = ShadowAlertDialog.getLatestAlertDialog();
        for (int box : new int[]{R.id.code_one, R.id.code_two, R.id.code_three, R.id.code_four})
            type(code, box, "9");
        TextView error = code.findViewById(R.id.tv_show_error);
        TestServer.waitFor(() -> "验证码错误".equals(error.getText().toString()));
    }

    @Test
    public void editProfileFillsTheFormTakesAnAvatarAndSubmitsIt() throws Exception {
        // sex "1" is shown as 男; the other fields are shown as given.
        UserInfo user = JsonUtils.fromJson("{\"user_img\":\"default-avatar.example\",\"name\":\"小李\",\"sex\":\"1\","
                + "\"age\":\"90后\",\"industry\":\"IT\",\"autograph\":\"加油\"}", UserInfo.class);
        // Captures the intent that start() builds and launches the screen from it, so the user
        // data travels through the real extras.
        UpdateInfoActivity.start(RuntimeEnvironment.getApplication(), user);
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        UpdateInfoActivity activity = Robolectric.buildActivity(UpdateInfoActivity.class, start).setup().get();
        assertEquals("小李 男 90后 IT 加油", String.join(" ", text(activity, R.id.update_name), text(activity, R.id.update_new_sex),
                text(activity, R.id.update_year), text(activity, R.id.update_industry), text(activity, R.id.update_autograph)));
        // The avatar view is expected to hold a drawable right after setup.
        assertNotNull(((android.widget.ImageView) activity.findViewById(R.id.circle_image)).getDrawable());

        // The sex field reacts to a touch-down rather than a click, so a raw ACTION_DOWN event is
        // dispatched.
        activity.findViewById(R.id.update_new_sex).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_sex_men).performClick();
        activity.findViewById(R.id.update_year).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.select_age_ok).performClick();
        // Choosing tv_sex_men is expected to show 女. Confirming the age picker without moving it
        // gives 80后. The submit later sends sex 0 for this choice.
        assertEquals("女 80后", text(activity, R.id.update_new_sex) + " " + text(activity, R.id.update_year));

        activity.findViewById(R.id.update_images).performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the avatar chooser starts an image-capture intent for a result.
        shadowOf(choice).clickOnItem(1);
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A cancelled capture (result 0) for request 1 leads to no crop; an OK result (-1) starts
        // one. The intent started after that crop is expected not to be a crop.
        shadowOf(activity).callOnActivityResult(1, 0, null);
        shadowOf(activity).callOnActivityResult(1, -1, null);
        assertEquals("com.android.camera.action.CROP", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertFalse("com.android.camera.action.CROP".equals(shadowOf(activity).getNextStartedActivityForResult().intent.getAction()));
        // Request 3 is the crop result. The first carries only an output extra and the second a
        // 300×300 bitmap under data. The later upload sends a user_img starting with file:PNG_.
        shadowOf(activity).callOnActivityResult(3, -1, new Intent().putExtra("output", "content://crop/1"));
        Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        shadowOf(activity).callOnActivityResult(3, -1, new Intent().putExtra("data", cropped));

        server.answer("index/submituser_modify", "200", "修改成功", "null");
        activity.findViewById(R.id.tv_more).performClick();
        // A 200 submit finishes the screen and toasts the server msg.
        TestServer.waitFor(activity::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        Map<String, String> sent = server.sent("index/submituser_modify");
        assertEquals("7 小李 0 80后 IT 加油", String.join(" ", sent.get("id"), sent.get("name"), sent.get("sex"),
                sent.get("age"), sent.get("industry"), sent.get("autograph")));
        assertTrue(sent.get("user_img").startsWith("file:PNG_"));
    }
}
