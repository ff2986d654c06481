/*
 * Robolectric tests for the app's helpers, run with native graphics so drawn bitmaps hold real
 * pixels that can be compared and sampled. WebViewActivity serves only as a host context for
 * dialogs, views and adapters. The JSON tests feed literal server answers to JsonParser and
 * JsonUtils and compare joined field values. The image test starts its own TestServer, whose proxy
 * settings route every image URL to the loopback server whatever host it names. `centre` then
 * samples what each ImageView shows, first the placeholder and later the loaded picture. The last
 * test checks orientation enforcement across an activity's life.
 */
package com.zhy.sample;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zhy.sample.activity.WebViewActivity;
import com.zhy.sample.adapter.AgentFriendAdapter;
import com.zhy.sample.bean.Coupon;
import com.zhy.sample.bean.InfoCenter;
import com.zhy.sample.bean.LoginSucess;
import com.zhy.sample.utils.ImageUtils;
import com.zhy.sample.utils.JsonParser;
import com.zhy.sample.utils.JsonUtils;
import com.zhy.sample.utils.LoadingDialog;
import com.zhy.sample.utils.PictureCodeDialog;
import com.zhy.sample.utils.crypto.Base64Codec;
import com.zhy.sample.utils.crypto.RsaSigner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** Picture code, RSA sign, JSON helpers, images, activity tracking. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilsTest {

    @Test
    public void pictureCodeDialogDrawsANewCodeOnRefreshAndPassesTheEditorAction() {
        Activity activity = Robolectric.setupActivity(WebViewActivity.class);
        // A one-element array lets the lambda record the action id it receives.
        final int[] actions = new int[1];
        AlertDialog dialog = PictureCodeDialog.showPictureCodeDialog(activity, (view, actionId, event) -> {
            actions[0] = actionId;
            return true;
        });
        ImageView picture = dialog.findViewById(R.id.picture_code);
        // `sameAs` compares pixels, so the refresh click must put a bitmap with a differently
        // drawn code into the same ImageView.
        Bitmap first = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        dialog.findViewById(R.id.dialog_call_phonenum).performClick();
        Bitmap second = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        assertFalse(first.sameAs(second));
        ((EditText) dialog.findViewById(R.id.dialog_call_cancle)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(EditorInfo.IME_ACTION_DONE, actions[0]);
        dialog.findViewById(R.id.dialog_call_close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aLoadingViewMadeInCodeShowsItsTip() {
        // Built directly with a context; the tip view is found without showing the dialog.
        LoadingDialog loading = new LoadingDialog(Robolectric.setupActivity(WebViewActivity.class));
        loading.setLoadingText("提交中");
        assertEquals("提交中", ((TextView) loading.findViewById(R.id.loading_tv_tip)).getText().toString());
    }

    @Test
    public void rsaSignIsAVerifiableSha1WithRsaSignatureAndABadKeyGivesNull() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // The private key's standard encoding (PKCS#8) is passed as Base64, the form
        // `RsaSigner.sign` expects.
        String privateKey = Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded());
        String signed = RsaSigner.sign("订单=88&price=2800", privateKey);
        Signature verifier = Signature.getInstance("SHA1withRSA");
        verifier.initVerify(keys.getPublic());
        // Verification hashes the UTF-8 bytes, so the non-ASCII text only verifies if `sign` also
        // encodes it as UTF-8.
        verifier.update("订单=88&price=2800".getBytes("UTF-8"));
        assertTrue(verifier.verify(Base64.getDecoder().decode(signed)));
        // Valid Base64 that is not a key, and text that is not Base64 at all, both make `sign`
        // return null instead of throwing.
        assertNull(RsaSigner.sign("x", "bm90IGEga2V5"));
        assertNull(RsaSigner.sign("x", "not base64!"));
    }

    @Test
    public void base64CodecMatchesTheJdkForEveryLengthAndRefusesBadInput() {
        // A fixed seed makes the random data the same on every run.
        Random random = new Random(1);
        // Lengths 0 to 39 cover the empty input and every remainder mod 3. For example, length 1
        // encodes to four characters ending "==", length 2 ends with one "=", and length 3 has no
        // padding.
        for (int length = 0; length < 40; length++) {
            byte[] data = new byte[length];
            random.nextBytes(data);
            String encoded = Base64Codec.encode(data);
            assertEquals(Base64.getEncoder().encodeToString(data), encoded);
            assertArrayEquals(data, Base64Codec.decode(encoded));
        }
        // Rejected inputs: five characters, which is not a multiple of four; a '!' outside the
        // alphabet; and a final group whose last character has bits set that the "==" padding
        // marks as unused.
        assertNull(Base64Codec.decode("QUJD="));
        assertNull(Base64Codec.decode("QU!D"));
        assertNull(Base64Codec.decode("QR=="));
    }

    @Test
    public void jsonHelpersParseTheServersAnswers() {
        String plan = "{\"code\":\"200\",\"msg\":\"ok\",\"data\":{\"bz_price\":\"3600\",\"num\":\"6\",\"money\":\"500\","
                + "\"refund\":\"10\",\"hand\":\"600\",\"price\":\"3000\"}}";
        // `parseOrderPrice` keeps six data fields but not "price", which `values` prints as
        // "null"; `parseOrderPriceWithPrice` adds price and msg.
        assertEquals("3600 6 500 10 600 null", String.join(" ", values(JsonParser.parseOrderPrice(plan),
                "bz_price", "num", "money", "refund", "hand", "price")));
        assertEquals("3000 ok", String.join(" ", values(JsonParser.parseOrderPriceWithPrice(plan), "price", "msg")));
        // An answer with a non-200 code and null data still yields its code and msg.
        assertEquals("2001 no null", String.join(" ", values(JsonParser.parseOrderPrice(
                "{\"code\":\"2001\",\"msg\":\"no\",\"data\":null}"), "code", "msg", "num")));
        assertEquals("6", JsonParser.extractDataField(plan, "num"));
        // "200" occurs only in the code of this sample, so the replace just turns the answer into
        // a failure. For a failure, `extractDataField` gives an empty string.
        assertEquals("", JsonParser.extractDataField(plan.replace("200", "2001"), "num"));

        List<InfoCenter> news = JsonParser.parseInfoCenterList("{\"code\":\"200\",\"msg\":\"\",\"data\":[{\"id\":\"1\","
                + "\"title\":\"t\",\"synopsis\":\"s\",\"time\":\"d\",\"state\":\"1\",\"mode\":\"1\"}]}");
        // In the list parse the content comes from "synopsis"; in the single-item parse below it
        // comes from "body".
        assertEquals("1 t s d 1", String.join(" ", news.get(0).getId(), news.get(0).getTitle(),
                news.get(0).getContent(), news.get(0).getTime(), news.get(0).getState()));
        InfoCenter one = JsonParser.parseInfoCenter("{\"code\":\"200\",\"msg\":\"\",\"data\":{\"id\":\"2\",\"title\":\"t\","
                + "\"time\":\"d\",\"body\":\"b\"}}");
        assertEquals("2 t d b", String.join(" ", one.getId(), one.getTitle(), one.getTime(), one.getContent()));
        Map<String, Object> page = JsonParser.parsePagedList("{\"code\":\"200\",\"msg\":\"\",\"data\":{\"page\":\"2\","
                + "\"pagesize\":\"1\",\"pagetotal\":\"3\",\"list\":[" + MainTest.SCHOOL + "]}}");
        assertEquals("2 3", page.get("page") + " " + page.get("pagetotal"));
        assertEquals("东方驾校", ((List<Map<String, String>>) page.get("list")).get(0).get("name"));
        assertEquals("[http://a.example/1.png, http://b.example/2.png]", JsonParser.parseImageUrls("{\"code\":\"200\","
                + "\"data\":[{\"img\":\"a.example/1.png\"},{\"img\":\"http://b.example/2.png\"}]}").toString());
        // The "data" value comes back under the key "dataOrg".
        assertEquals("s o", String.join(" ", values(JsonParser.parseSignedData("{\"sign\":\"s\",\"data\":\"o\"}"), "sign", "dataOrg")));

        String login = "{\"code\":\"200\",\"msg\":\"成功\",\"data\":{\"uid\":\"7\",\"state\":\"1\"}}";
        assertEquals("200 成功", JsonUtils.extractCode(login) + " " + JsonUtils.extractMsg(login));
        LoginSucess result = JsonUtils.fromJson(JsonUtils.extractData(login), LoginSucess.class);
        assertEquals("7 1", result.getUid() + " " + result.getState());
        assertEquals("新人券", JsonUtils.listFromJson("[{\"name\":\"新人券\"}]", Coupon.class).get(0).getName());
        Date afternoon = new GregorianCalendar(2026, 11, 16, 15, 30).getTime();
        // Dates are written as a quoted year-month-day hours:minutes:seconds string. The calendar
        // has no seconds or milliseconds, so the round trip below loses nothing and compares
        // equal.
        assertEquals("\"2026-12-16 15:30:00\"", JsonUtils.toJson(afternoon));
        assertEquals(afternoon, JsonUtils.fromJson(JsonUtils.toJson(afternoon), Date.class));
    }

    @Test
    public void jsonParserGivesEmptyResultsForMalformedJson() {
        // Each malformed input gives an empty or null result instead of an exception. The
        // empty-string case still returns an object, with a null id.
        assertTrue(JsonParser.parseInfoCenterList("{oops").isEmpty());
        assertTrue(JsonParser.parseImageUrls("[]").isEmpty());
        assertEquals("", JsonParser.extractDataField("not json", "uid"));
        assertNull(JsonParser.parsePagedList("{\"code\":\"200\"}").get("list"));
        assertNull(JsonParser.parseInfoCenter("").getId());
    }

    private static String[] values(Map<String, ?> map, String... keys) {
        // `String.valueOf` turns a missing key into "null", so several values, present or not, can
        // be checked in one joined string.
        String[] values = new String[keys.length];
        for (int i = 0; i < keys.length; i++)
            values[i] = String.valueOf(map.get(keys[i]));
        return values;
    }

    @Test
    public void imagesShowTheLoadingPictureThenTheServedOrFailurePictureAndRoundABitmap() throws Exception {
        try (TestServer server = new TestServer()) {
            Activity activity = Robolectric.setupActivity(WebViewActivity.class);
            ImageView view = new ImageView(activity);
            // The first drawable shows at once (centre grey 200). The second replaces it after the
            // server's 404 for the unknown path (grey 120).
            ImageUtils.loadRoundedImageWithCorners(view, "http://img.example/missing.png", R.mipmap.jzimg, R.mipmap.imgn);
            assertEquals(Color.rgb(200, 200, 200), centre(view));
            TestServer.waitFor(() -> centre(view) == Color.rgb(120, 120, 120));

            // A 140 by 140 solid PNG gives a known colour to wait for and a known size to check.
            Bitmap served = Bitmap.createBitmap(140, 140, Bitmap.Config.ARGB_8888);
            served.eraseColor(Color.rgb(0, 128, 255));
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            served.compress(Bitmap.CompressFormat.PNG, 100, png);
            server.answer("/img/good.png", png.toByteArray());
            ImageView avatar = new ImageView(activity);
            ImageUtils.loadAvatar(avatar, "http://img.example/img/good.png");
            // The avatar's placeholder colour is shown before the served image arrives.
            assertEquals(Color.rgb(255, 180, 0), centre(avatar));
            TestServer.waitFor(() -> centre(avatar) == Color.rgb(0, 128, 255));
            assertEquals(140, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());

            // This path contains "/app.php/", which TestServer answers only over HTTPS. The
            // adapter's https URL therefore has to go through the CONNECT tunnel and the TLS
            // server to load.
            server.answer("/app.php/friend.png", png.toByteArray());
            Map<String, String> friend = new HashMap<>();
            friend.put("imageUrl", "https://www.app-server.example/app.php/friend.png");
            // A null convert view makes the adapter inflate a fresh row, whose avatar load starts
            // at once.
            ImageView friendAvatar = new AgentFriendAdapter(activity, Collections.singletonList(friend))
                    .getView(0, null, null).findViewById(R.id.agent_friend_pic);
            TestServer.waitFor(() -> centre(friendAvatar) == Color.rgb(0, 128, 255));
        }
        Bitmap square = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.BLUE);
        // The size stays 40 by 40. The corner pixel outside the rounded shape is transparent while
        // the centre keeps its colour.
        Bitmap round = ImageUtils.toCircleBitmap(square, 14);
        assertEquals(40, round.getWidth());
        assertEquals(40, round.getHeight());
        assertEquals(0, Color.alpha(round.getPixel(0, 0)));
        assertEquals(Color.BLUE, round.getPixel(20, 20));
    }

    /** The colour at the centre of what the view shows. */
    private static int centre(ImageView view) {
        // The views are never laid out, so the drawable is drawn into its own 120 by 80 bitmap and
        // sampled at its middle, (60, 40). This works for a placeholder and a loaded bitmap alike.
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        view.getDrawable().setBounds(0, 0, 120, 80);
        view.getDrawable().draw(new Canvas(bitmap));
        return bitmap.getPixel(60, 40);
    }

    @Test
    public void activitiesAreTrackedUntilDestroyedAndKeptPortrait() {
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class).setup();
        WebViewActivity activity = controller.get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // While the activity is alive, the layout policy puts it back to portrait after a
        // landscape request.
        activity.applyLayoutPolicy();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        controller.pause().stop().destroy();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // The policy now runs from a new activity, and the destroyed one keeps its landscape
        // request. This shows a destroyed activity is no longer among those the policy updates.
        Robolectric.setupActivity(WebViewActivity.class).applyLayoutPolicy();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }
}
