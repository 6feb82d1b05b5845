/*
 * Tests the sign-in, login-code, guest, share and head-picture flows that the script starts
 * through RGAndroidCocosHelper, judging each by the JavaScript strings posted to window.cb and by
 * the "WB_CACHE" preferences. A flow that opens another screen is completed by answer(), which
 * checks the action of the screen started for a result and hands back the given result code and
 * data. Scripts are cleared before each answer or login-code call, so an assertion on the first
 * script sees only what that step produced.
 */
package com.dalrolio.redwar.gp;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;

import com.cocos.helper.RGAndroidCocosHelper;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.velvatro.helper.StatisticsHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private AppActivity activity;

    @Before
    public void start() {
        activity = GameHost.start();
    }

    /** The screen the app opened last gives its result back, as the host does. */
    private void answer(String action, int resultCode, Intent data) {
        // Asserting the action first makes a flow that opened the wrong screen fail here, not
        // later on a missing script.
        Intent opened = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(action, opened.getAction());
        GameHost.scripts().clear();
        shadowOf(activity).receiveResult(opened, resultCode, data);
        // Result callbacks may post to the main looper, so it is drained before the caller reads
        // scripts.
        GameHost.idle();
    }

    private static Intent google(String id, String token) {
        // Builds a sign-in result carrying an id, an id token that may be null, and the display
        // name "Ann".
        return new Intent().putExtra(GoogleSignIn.EXTRA_ID, id).putExtra(GoogleSignIn.EXTRA_ID_TOKEN, token)
                .putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Ann");
    }

    private SharedPreferences cache() {
        return activity.getSharedPreferences("WB_CACHE", 0);
    }

    private String loginCode() {
        GameHost.scripts().clear();
        RGAndroidCocosHelper.GetPFCode("googleplay");
        // awaitScript is used because the code may be reported after GetPFCode returns.
        return GameHost.awaitScript("js_pfLoginCallback");
    }

    @Test
    public void googleLoginBindsThePickedAccount() {
        RGAndroidCocosHelper.PFLogin("googleplay");
        answer(GoogleSignIn.ACTION_SIGN_IN, RESULT_OK, google("g1", "t1"));
        // The success script carries the user JSON in single quotes as its third argument and an
        // empty string as its fourth.
        assertEquals("window.cb.js_pfLoginResultCallback(\"googleplay\" ,\"success\","
                + "'{\"pfuid\":\"g1\",\"pftoken\":\"t1\",\"name\":\"Ann\"}','');", GameHost.scripts().get(0));
        // A successful Google login is expected to bind the cache to that account and leave guest
        // mode off ("0").
        assertEquals("g1", cache().getString("device_id", null));
        assertEquals("BindGoogle", cache().getString("device_id_type", null));
        assertEquals("0", cache().getString("IS_GUEST_MODE", null));
    }

    @Test
    public void cancelledGoogleLoginFailsWithItsCode() {
        RGAndroidCocosHelper.PFLogin("googleplay");
        answer(GoogleSignIn.ACTION_SIGN_IN, RESULT_CANCELED, null);
        // A cancelled sign-in is expected to report failure with an empty third argument and the
        // error code and message in the fourth.
        assertTrue(GameHost.awaitScript("js_pfLoginResultCallback")
                .contains("(\"googleplay\" ,\"failed\",'','{\"errCode\":12501,\"errMsg\":\"bind failed 12501\"}')"));
    }

    @Test
    public void accountWithoutIdTokenIsSignedOutAndAskedAgain() {
        RGAndroidCocosHelper.LoginSNSPF("googleplay");
        answer(GoogleSignIn.ACTION_SIGN_IN, RESULT_OK, google("g2", null));
        // An account with no id token is expected to be signed out and the sign-in screen opened
        // again, with nothing reported to the script.
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertEquals(0, GameHost.scripts().size());
    }

    @Test
    public void facebookLoginGivesTheUserThenTheName() {
        RGAndroidCocosHelper.LoginSNSPF("facebook");
        answer(LoginManager.ACTION_LOGIN, RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_USER_ID, "f1")
                .putExtra(LoginManager.EXTRA_TOKEN, "ft").putExtra(LoginManager.EXTRA_NAME, "Bob"));
        // Facebook logins are reported under the platform name "appfacebook", and the user JSON
        // also holds the platform and a head URL.
        assertTrue(GameHost.scripts().get(0).startsWith("window.cb.js_pfLoginResultCallback(\"appfacebook\" ,\"success\","
                + "'{\"pfuid\":\"f1\",\"pftoken\":\"ft\",\"name\":\"Bob\",\"platform\":\"appfacebook\",\"headUrl\":\"https:"));
        // The channel info follows as a separate script, so it is awaited; the picture URL is
        // built from the user id, here f1, at 50 by 50.
        assertEquals("window.cb.jsChannelInfoCallBack(\"Bob\",\"https://graph.facebook.com/f1/picture?width=50&height=50\");",
                GameHost.awaitScript("jsChannelInfoCallBack"));

        RGAndroidCocosHelper.LoginSNSPF("facebook");
        answer(LoginManager.ACTION_LOGIN, RESULT_CANCELED, null);
        // A cancelled Facebook login reports errCode -1 with its own message.
        assertEquals("window.cb.js_pfLoginResultCallback(\"appfacebook\" ,\"failed\",'',"
                + "'{\"errCode\":-1,\"errMsg\":\"bind canceled by user\"}');", GameHost.scripts().get(0));
    }

    @Test
    public void loginCodeTakesCacheThenGoogleAccountThenGaidThenAndroidId() {
        // launch() empties GoogleAID, so the test yields for up to 5 s until it holds a value
        // before using it.
        long end = System.currentTimeMillis() + 5000;
        while (StatisticsHelper.GoogleAID.isEmpty() && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        String gaid = StatisticsHelper.GoogleAID;
        // With an empty cache the advertising id is used and labelled GAID; the script ends with
        // an empty last argument.
        assertTrue(loginCode().endsWith("'{\"deviceId\":\"" + gaid + "\",\"idt\":\"GAID\"}',\"\");"));
        // A second call gives the same id, and the account is marked as a guest ("1").
        assertTrue(loginCode().contains("{\"deviceId\":\"" + gaid + "\",\"idt\":\"GAID\"}"));
        assertEquals("1", cache().getString("IS_GUEST_MODE", null));

        cache().edit().clear().commit();
        // Clearing the cache and signing in g3 makes the Google account id the source, ahead of
        // the advertising id.
        GoogleSignIn.getSignedInAccountFromIntent(google("g3", "t3"));
        assertTrue(loginCode().contains("{\"deviceId\":\"g3\",\"idt\":\"GoogleUserId\"}"));

        cache().edit().clear().commit();
        // With no cache, no signed-in account and no advertising id, the Android id "aid1" is used
        // last.
        GoogleSignIn.getClient(activity, null).signOut();
        StatisticsHelper.GoogleAID = "";
        Settings.System.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "aid1");
        assertTrue(loginCode().contains("{\"deviceId\":\"aid1\",\"idt\":\"AndroidId\"}"));
    }

    @Test
    public void loginCodeKeepsABoundIdAndNamesATypelessOneCacheId() {
        cache().edit().putString("device_id", "b1").putString("device_id_type", "BindAccount")
                .putString("IS_GUEST_MODE", "0").commit();
        // A cached id that has a type is reported with that type and leaves IS_GUEST_MODE
        // unchanged.
        assertTrue(loginCode().contains("{\"deviceId\":\"b1\",\"idt\":\"BindAccount\"}"));
        assertEquals("0", cache().getString("IS_GUEST_MODE", null));

        cache().edit().remove("device_id_type").commit();
        // Without a stored type the cached id is labelled CacheId, and that label is written back
        // to the cache.
        assertTrue(loginCode().contains("{\"deviceId\":\"b1\",\"idt\":\"CacheId\"}"));
        assertEquals("CacheId", cache().getString("device_id_type", null));
    }

    @Test
    public void guestLoginMakesAGuest() {
        cache().edit().putString("device_id", "d1").putString("device_id_type", "BindGoogle").commit();
        // needGuestLogin is expected to be true even with a bound id in the cache.
        assertTrue(RGAndroidCocosHelper.needGuestLogin());
        RGAndroidCocosHelper.LoginGuest();
        // The guest login reports the cached id and its type, logs a user_login event with that id
        // and marks the user as a guest.
        assertEquals("window.cb.js_pfLoginGuestCallback(\"success\",'{\"deviceId\":\"d1\",\"idt\":\"BindGoogle\"}');",
                GameHost.awaitScript("js_pfLoginGuestCallback"));
        assertTrue(FirebaseAnalytics.events.contains("user_login {uid=d1}"));
        assertTrue(RGAndroidCocosHelper.IsGuestUser());
        assertEquals("d1", RGAndroidCocosHelper.GetDeviceIdCache());
    }

    @Test
    public void shareReportsSuccessCancelAndError() {
        RGAndroidCocosHelper.PFShare("title", "desc", "img", "url");
        // PFShare is expected to log its share event before the dialog's result arrives.
        assertTrue(FirebaseAnalytics.events.contains("rgwechatshare {shareType=wechat}"));
        answer(ShareDialog.ACTION_SHARE, RESULT_OK, new Intent());
        // Share results map to codes: success "0", cancel "-1", and "1" when the result carries an
        // error, whose text follows.
        assertEquals("[window.cb.jsShareResultCallback(\"0\",\"\");]", GameHost.scripts().toString());

        RGAndroidCocosHelper.PFShare("title", "desc", "img", "url");
        answer(ShareDialog.ACTION_SHARE, RESULT_CANCELED, null);
        assertEquals("[window.cb.jsShareResultCallback(\"-1\",\"\");]", GameHost.scripts().toString());

        RGAndroidCocosHelper.Share("title", "desc", "img");
        // The error extra is turned into a FacebookException, and its toString() becomes the
        // second argument.
        answer(ShareDialog.ACTION_SHARE, RESULT_CANCELED, new Intent().putExtra(CallbackManager.EXTRA_ERROR, "no network"));
        assertEquals("[window.cb.jsShareResultCallback(\"1\",\"com.facebook.FacebookException: no network\");]",
                GameHost.scripts().toString());
    }

    @Test
    public void pickedHeadPictureIsCutScaledSavedAndReUploadedOnce() throws IOException {
        // A 300 by 200 picture, red where x is below 150 and blue elsewhere, gives a colour edge
        // at the middle to check after resizing.
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 200; y++) {
                picture.setPixel(x, y, x < 150 ? Color.RED : Color.BLUE);
            }
        }
        File file = new File(activity.getCacheDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        RGAndroidCocosHelper.OpenUploadHeadView(100, 1f);
        // Cancelling the picker is expected to produce no script.
        answer(Intent.ACTION_PICK, RESULT_CANCELED, null);
        assertEquals(0, GameHost.scripts().size());

        RGAndroidCocosHelper.OpenUploadHeadView(100, 1f);
        answer(Intent.ACTION_PICK, RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        String path = new File(activity.getFilesDir(), "head.png").getPath();
        // The callback passes the saved file's path in the app's files directory and the picked
        // URI.
        assertEquals("[window.cb.js_savedLocalHeadPathCallBack('android','" + path + "','" + Uri.fromFile(file) + "');]",
                GameHost.scripts().toString());
        Bitmap head = BitmapFactory.decodeFile(path);
        assertEquals(100, head.getWidth());
        assertEquals(100, head.getHeight());
        // Pixels 40 and 60 of the 100-pixel row fall on either side of the edge, which stays near
        // the middle just as it sits at 150 of 300 in the picture.
        assertEquals(Color.RED, head.getPixel(40, 50));
        assertEquals(Color.BLUE, head.getPixel(60, 50));

        RGAndroidCocosHelper.UploadUserInfo("p1", "Ann", "s1", "icon", 1, "10", 0, "{}");
        RGAndroidCocosHelper.UploadUserInfo("p1", "Ann", "s1", "icon", 1, "10", 0, "{}");
        // Uploading user info twice is expected to ask for the head picture's re-upload once.
        assertEquals(1, GameHost.scripts().stream()
                .filter(script -> script.equals("window.cb.js_reUploadHeadPic('" + path + "');")).count());
    }
}
