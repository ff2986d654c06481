/*
 * Drives LoginActivity through Robolectric against the inherited test server. server.answer sets
 * the reply for a path, and server.sent reads back the fields posted to it, or null when nothing
 * was posted. The login helper fills the phone and password fields and clicks the button. The
 * tests then check the request, the saved login preferences, the toast and the next started
 * screen. The demo credential check and third-party login are called directly on LoginApiImpl and
 * LoginPresenter.
 */
package com.zhy.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.zhy.sample.activity.ForgetPwdActivity;
import com.zhy.sample.activity.LoginActivity;
import com.zhy.sample.activity.RegisterActivity;
import com.zhy.sample.bean.User;
import com.zhy.sample.login.LoginApiImpl;
import com.zhy.sample.login.LoginCallback;
import com.zhy.sample.presenter.LoginPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Log in, third-party log-in, demo log-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {

    private LoginActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(LoginActivity.class);
    }

    /**
     * Gives the lowercase hex MD5 of the UTF-8 bytes; BigInteger with sign 1 keeps the digest
     * positive, and %032x puts back the leading zeros that plain hex conversion would drop.
     */
    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, digest));
    }

    static String startedClass(Activity activity) {
        // getNextStartedActivity takes the intent off the queue, so each call returns the next
        // screen started after the previous check.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private void login(String phone, String password) {
        ((EditText) activity.findViewById(R.id.login_et_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.login_et_password)).setText(password);
        activity.findViewById(R.id.login_btn_login).performClick();
    }

    @Test
    public void loginSendsPhoneAndMd5AndStoresTheLogin() throws Exception {
        server.answer("login/login", "200", "ok", "{\"uid\":\"17\",\"state\":\"1\"}");
        MyApplication.loginPlatform = "qq";
        login("13800138000", "abc123");
        // The reply arrives asynchronously, so the test waits until the activity finishes, which a
        // successful login leads to.
        TestServer.waitFor(activity::isFinishing);

        Map<String, String> sent = server.sent("login/login");
        assertEquals("13800138000", sent.get("tel"));
        // The password is posted as its MD5 but saved in preferences as typed; state 1 in the
        // reply becomes stu_conf true, and loginPlatform is cleared.
        assertEquals(md5("abc123"), sent.get("password"));
        assertEquals("android", sent.get("head"));
        SharedPreferences login = activity.getSharedPreferences("login", 0);
        assertEquals("13800138000", login.getString("phoneNum", null));
        assertEquals("abc123", login.getString("password", null));
        assertEquals("17", login.getString("uid", null));
        assertTrue(login.getBoolean("stu_conf", false));
        assertNull(MyApplication.loginPlatform);
        assertEquals(MainActivity.class.getName(), startedClass(activity));
    }

    @Test
    public void serverErrorShowsItsMsgAndStays() {
        server.answer("login/login", "2001", "密码错误", "null");
        login("13800138000", "abc123");
        // Code 2001 is not success, so its msg text appears as a toast, and the activity neither
        // finishes nor starts another screen.
        TestServer.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void badInputShowsItsMessageAndSendsNothing() {
        // A reply is registered so that any request would be recorded; server.sent still being
        // null at the end shows every bad input was stopped before sending.
        server.answer("login/login", "200", "ok", "{\"uid\":\"7\",\"state\":\"0\"}");
        // An empty phone, a five-digit phone, an empty password and a two-character password each
        // give their own toast while the other field is valid.
        String[][] cases = {{"", "abc123", "手机号为空"}, {"12345", "abc123", "手机号不合法"},
                {"13800138000", "", "密码为空"}, {"13800138000", "ab", "密码不合法"}};
        for (String[] c : cases) {
            login(c[0], c[1]);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        assertNull(server.sent("login/login"));
    }

    @Test
    public void resumeRefillsTheSavedLoginAndLinksOpenRegisterAndForgetPassword() {
        activity.getSharedPreferences("login", 0).edit()
                .putString("phoneNum", "13900139000").putString("password", "secret1").commit();
        // The saved phone and password are written first, and then a new activity is created so
        // that its start-up reads them back into the fields.
        LoginActivity resumed = Robolectric.setupActivity(LoginActivity.class);
        assertEquals("13900139000", ((EditText) resumed.findViewById(R.id.login_et_phone)).getText().toString());
        assertEquals("secret1", ((EditText) resumed.findViewById(R.id.login_et_password)).getText().toString());

        resumed.findViewById(R.id.login_tv_register).performClick();
        assertEquals(RegisterActivity.class.getName(), startedClass(resumed));
        activity.findViewById(R.id.login_tv_forget).performClick();
        assertEquals(ForgetPwdActivity.class.getName(), startedClass(activity));
    }

    @Test
    public void thirdPartyLoginPostsTheProfileAndReportsTheUid() {
        server.answer("login/third_login", "200", "ok", "{\"uid\":\"31\",\"state\":\"0\"}");
        Map<String, String> profile = new HashMap<>();
        profile.put("only", "openid-1");
        profile.put("name", "小王");
        profile.put("sex", "1");
        // Third-party login posts the profile map fields as given, and the uid 31 from the reply
        // is both saved in preferences and set on MyApplication.uid.
        new LoginPresenter(activity).thirdPartyLogin(profile);
        TestServer.waitFor(activity::isFinishing);

        assertEquals("openid-1", server.sent("login/third_login").get("only"));
        assertEquals("小王", server.sent("login/third_login").get("name"));
        assertEquals("31", activity.getSharedPreferences("login", 0).getString("uid", null));
        assertEquals("31", MyApplication.uid);
        assertEquals(MainActivity.class.getName(), startedClass(activity));
    }

    @Test
    public void demoLoginAcceptsOnlyTheDemoCredentials() throws Exception {
        final User[] users = new User[1];
        // The latch counts one callback from each login, success or failure, so the await below
        // passes only once both have answered; the one-element arrays carry results out of the
        // anonymous callbacks.
        final CountDownLatch done = new CountDownLatch(2);
        final boolean[] failed = new boolean[1];
        new LoginApiImpl().login("demo", "123", new LoginCallback() {
            public void onSuccess(User user) {
                users[0] = user;
                done.countDown();
            }

            public void onFailure() {
                done.countDown();
            }
        });
        new LoginApiImpl().login("demo", "124", new LoginCallback() {
            public void onSuccess(User user) {
                done.countDown();
            }

            public void onFailure() {
                failed[0] = true;
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("demo", users[0].getUsername());
        assertEquals("123", users[0].getPassword());
        assertTrue(failed[0]);
    }
}
