/*
 * Robolectric tests that drive the register and reset-password screens against the shared
 * TestServer `server`. Each test first queues answers keyed by path suffix with `server.answer`,
 * then fills fields through `type` and clicks views. `TestServer.waitFor` runs the main looper
 * until the asynchronous answer has been handled. The test then reads the form fields the server
 * recorded for that path with `server.sent`, and checks the "login" preferences, toasts and the
 * activity that was started.
 */
package com.zhy.sample;

import static com.zhy.sample.LoginTest.md5;
import static com.zhy.sample.LoginTest.startedClass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zhy.sample.activity.ForgetPwdActivity;
import com.zhy.sample.activity.LoginActivity;
import com.zhy.sample.activity.RegisterActivity;
import com.zhy.sample.activity.UserDealActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Register, reset password. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AppTest {

    /**
     * setText goes straight to the field, so any text watcher the screen attached to it runs just
     * as it would for typed input.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks the send button and returns each text it shows (" disabled" while disabled) until it is enabled again. */
    private static List<String> sendCode(Activity activity) {
        final TextView send = activity.findViewById(R.id.tv_send_verification);
        final List<String> shown = new ArrayList<>();
        // The watcher is attached before the click so the very first countdown text is recorded
        // too.
        send.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button's enabled state is read at the moment each text appears, so the list
                // shows which texts were shown while the button was disabled.
                shown.add(s + (send.isEnabled() ? "" : " disabled"));
            }

            public void afterTextChanged(Editable s) {
            }
        });
        send.performClick();
        // The list must also be non-empty: the button is enabled before the click is answered, so
        // waiting on `isEnabled` alone would return at once.
        TestServer.waitFor(() -> !shown.isEmpty() && send.isEnabled());
        return shown;
    }

    @Test
    public void registerSendsTheCodeWithCountdownThenRegistersAndStoresTheLogin() throws Exception {
        // Both answers are queued before the screen starts; each request is matched only by the
        // end of its path.
        server.answer("login/reg_duanxin", "200", "验证码已发送", "null")
                .answer("login/register", "200", "注册成功", "{\"uid\":\"12\"}");
        RegisterActivity activity = Robolectric.setupActivity(RegisterActivity.class);
        type(activity, R.id.register_username, "13700137000");
        List<String> shown = sendCode(activity);
        assertEquals("13700137000", server.sent("login/reg_duanxin").get("tel"));
        // The countdown runs 60 down to 1, at indices 0 to 59. Index 60 is the resend label, still
        // disabled. Re-enabling the button changes no text, so the list stops at 61 entries.
        assertEquals("60 disabled", shown.get(0));
        assertEquals("1 disabled", shown.get(59));
        assertEquals("重新发送 disabled", shown.get(60));
        assertEquals(61, shown.size());

        type(activity, R.id.register_verification_et, "4321");
        type(activity, R.id.register_pwd, "pass88");
        type(activity, R.id.register_pwd_con, "pass88");
        type(activity, R.id.register_invite_et, "5");
        ((CheckBox) activity.findViewById(R.id.register_isAgree)).setChecked(true);
        activity.findViewById(R.id.btn_register).performClick();
        // Registration ends by finishing the screen, so waiting for that means the register answer
        // has been handled.
        TestServer.waitFor(activity::isFinishing);

        assertEquals("13700137000", server.sent("login/register").get("tel"));
        // The server gets the digest of the password from `md5`, while the preferences below keep
        // the typed text.
        assertEquals(md5("pass88"), server.sent("login/register").get("password"));
        // The invite code field is sent under the "mode" key.
        assertEquals("5", server.sent("login/register").get("mode"));
        assertEquals("4321", server.sent("login/register").get("captcha"));
        SharedPreferences login = activity.getSharedPreferences("login", 0);
        assertEquals("13700137000", login.getString("phoneNum", null));
        assertEquals("pass88", login.getString("password", null));
        assertEquals("12", login.getString("uid", null));
        assertEquals(MainActivity.class.getName(), startedClass(activity));
    }

    @Test
    public void registerChecksTheFormBeforeSendingAndLinksOpenTheAgreementAndLogin() {
        server.answer("login/register", "200", "注册成功", "{\"uid\":\"12\"}");
        RegisterActivity activity = Robolectric.setupActivity(RegisterActivity.class);
        type(activity, R.id.register_username, "13700137000");
        type(activity, R.id.register_pwd, "pass88");
        type(activity, R.id.register_pwd_con, "pass89");
        activity.findViewById(R.id.btn_register).performClick();
        // Confirmation differs, so the mismatch message comes first.
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.register_pwd_con, "pass88");
        activity.findViewById(R.id.btn_register).performClick();
        // With matching passwords the next check is the unchecked agreement box.
        assertEquals("请您同意用户协议", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.register_pwd, "pass 8");
        activity.findViewById(R.id.btn_register).performClick();
        // "pass 8" now also differs from the confirmation and the box is still unchecked, yet the
        // format message wins. So the 6-to-16 letters-and-digits rule is checked before both.
        assertEquals("密码由6到16位字母，数字组成。", ShadowToast.getTextOfLatestToast());
        // None of the three refused clicks reached the server, so nothing was recorded for the
        // register path.
        assertNull(server.sent("login/register"));

        activity.findViewById(R.id.register_tv_xieyi).performClick();
        assertEquals(UserDealActivity.class.getName(), startedClass(activity));
        activity.findViewById(R.id.register_tv_backlogin).performClick();
        assertEquals(LoginActivity.class.getName(), startedClass(activity));
    }

    @Test
    public void sendCodeRefusedShowsTheMsgAndKeepsTheButton() {
        // Any code other than "200" counts as refused; its msg is what the screen toasts.
        server.answer("login/reg_duanxin", "2001", "该手机号已注册", "null");
        RegisterActivity activity = Robolectric.setupActivity(RegisterActivity.class);
        type(activity, R.id.register_username, "13700137000");
        activity.findViewById(R.id.tv_send_verification).performClick();
        TestServer.waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        // A refused request starts no countdown, so the button stays usable.
        assertTrue(activity.findViewById(R.id.tv_send_verification).isEnabled());
    }

    @Test
    public void resetPasswordSendsTheCodeThenResetsAndDropsTheOldPassword() throws Exception {
        server.answer("login/pwd_zh", "200", "验证码已发送", "null")
                .answer("login/pwd_find", "200", "修改成功", "null");
        ForgetPwdActivity activity = Robolectric.setupActivity(ForgetPwdActivity.class);
        // An old password is stored first so the test can see it removed after the reset.
        activity.getSharedPreferences("login", 0).edit().putString("password", "old111").commit();
        type(activity, R.id.forget_et_phonenum, "13700137000");
        List<String> shown = sendCode(activity);
        assertEquals("13700137000", server.sent("login/pwd_zh").get("tel"));
        assertEquals("60 disabled", shown.get(0));

        // The reset screen reuses the register button id. An empty verification code is refused
        // locally, before any request.
        activity.findViewById(R.id.btn_register).performClick();
        assertEquals("验证码为空", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.forget_et_verifycode, "2468");
        type(activity, R.id.forget_et_password, "new222");
        activity.findViewById(R.id.btn_register).performClick();
        TestServer.waitFor(activity::isFinishing);

        assertEquals("13700137000", server.sent("login/pwd_find").get("tel"));
        assertEquals(md5("new222"), server.sent("login/pwd_find").get("password"));
        assertEquals("2468", server.sent("login/pwd_find").get("captcha"));
        // After a successful reset the stored password key is gone, not just replaced, and the
        // login screen is opened.
        assertFalse(activity.getSharedPreferences("login", 0).contains("password"));
        assertEquals(LoginActivity.class.getName(), startedClass(activity));
    }
}
