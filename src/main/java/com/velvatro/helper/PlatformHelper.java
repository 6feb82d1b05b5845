/*
 * Connects a Cocos game script to Android platform services: Google Sign-In, Facebook login and
 * sharing, guest login by device id, and picking a head picture. Callers get one shared instance
 * from getInstance, and initPlatformApi must run before the login methods because it sets the
 * shared SharedPreferences cache and the Google sign-in options that they read. Each flow starts
 * an SDK task or an activity. The host activity passes activity results to
 * onActivityResultPlatform, and outcomes go back to the script as JSON strings through
 * RGCocosCallbackHelper. The cache keys device_id, device_id_type and IS_GUEST_MODE record the
 * last identity used and whether it was a guest: success paths write them, and getLoginCode,
 * loginGuest and getDeviceIdCache read them.
 */
package com.velvatro.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.RGActivity.RGActivityHelper;
import com.cocos.helper.RGAndroidCocosHelper;
import com.cocos.helper.RGCocosCallbackHelper;
import com.dalrolio.redwar.gp.R;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.velvatro.sdkManager.RGSDKManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

public class PlatformHelper {

    public static final String Tag = "PlatformHelper";

    private static PlatformHelper _instance;

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static PlatformHelper getInstance()
    {
        if(_instance == null)
            _instance = new PlatformHelper();
        return _instance;
    }

    // Platform Flag
    public static final String PF_GP = "googleplay";

    public static final String PF_FB = "appfb";

    public static final String PF_WX = "appwx";

    public static final String PF_QQ = "appqq";

    public static final boolean CanUploadHeadPic = true;

    public static final boolean NeedRealNameVerify = false;

    public static final String SNS_GUEST = "guest";

    public static final String SNS_GOOGLEPLAY = "googleplay";

    public static final String SNS_FACEBOOK = "facebook";

    public static final String SNS_GAMECENTER = "gamecenter";

    public static final String DEVICE_ID_CACHE = "DEVICE_ID_CACHE";

    public static final String INSTALL_STATE_KEY = "IS_GAMEPLAY_INSTALLED";

    public static final String UUID_KEY = "device_id";

    public static final String UUID_TYPE_KEY = "device_id_type";

    public static final String GUEST_MODE_KEY = "IS_GUEST_MODE";

    public static final boolean UseNewPayFlow = true;

    public Activity GameActivity = null;

    /**
     * Request codes passed to startActivityForResult; onActivityResultPlatform uses them to route
     * the Google sign-in, the SNS sign-in and the picture-pick results. They are static but not
     * final.
     */
    public static int RC_SIGN_IN = 9001;

    public static int RC_SIGN_IN_SNS = 9002;

    public static int RC_PICK_HEAD = 9003;

    /**
     * Set by OpenUploadHeadView and read by saveHeadPic when the picker result arrives later.
     */
    private int headMaxWidth;

    private float headCutRatio;

    /**
     * Static and null until initPlatformApi runs, so every cache read or write here, including the
     * static isGamePlayInstalled, depends on that call having happened first.
     */
    private static SharedPreferences localCache;

    /**
     * Built in initPlatformApi; it asks for an ID token, which LoginSuccess and LoginGoogleSuccess
     * require before they report success.
     */
    GoogleSignInOptions DefaultSignInOptions = null;

    /**
     * Captures the current activity, sets up SKUs, opens the private "WB_CACHE" preferences, and
     * builds sign-in options that request an ID token for the client id stored in the string
     * resources.
     */
    public void initPlatformApi()
    {
        GameActivity = RGActivityHelper.getCurrentActivity();

        PayHelper.getInstance().setUpSkus();

        localCache = RGActivityHelper.getContext().getSharedPreferences("WB_CACHE", Context.MODE_PRIVATE);

        DefaultSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(RGActivityHelper.getCurrentActivity().getString(R.string.google_client_id))
                .build();
    }

    /**
     * Always reports the googleplay flag, whatever login was used.
     */
    public String getServerFlag()
    {

        return PF_GP;
    }

    public int getRealNameStatus(){
        return 1;
    }

    /**
     * Only the Facebook flag ("appfb") allows sharing; any other flag gives false.
     */
    public boolean CanPFShare(String PF_FLAG)
    {
        switch (PF_FLAG){
            case PF_FB:
                return true;
            default:
                break;
        }

        return false;

    }

    /**
     * Only the googleplay flag can log in through this path; other flags give false.
     */
    public boolean canLogin(String PF_FLAG)
    {
        switch (PF_FLAG){
            case PF_GP:
                return true;
            default:
                break;
        }

        return false;
    }

    // 获取登陆code及设备id
    public void getLoginCode(String PF_FLAG)
    {
        // Only the googleplay flag does anything; any other flag returns with no callback. The id
        // is resolved by fallbacks, each tried only while the id is still empty: cached id (type
        // defaults to "CacheId"), last signed-in Google account id ("GoogleUserId"), advertising
        // id ("GAID"), and then Android id ("AndroidId").
        if(PF_FLAG.equals(PF_GP))
        {
            boolean needBindAccount = false;

            String deviceId = "";
            String deviceIdType = "";

            deviceId = localCache.getString(UUID_KEY , "");
            deviceIdType = localCache.getString(UUID_TYPE_KEY, "");

            // A cached type of "BindGoogle" (from the Google success paths) or "BindAccount" (from
            // Facebook login) marks a bound account; the write step below then leaves device_id
            // and device_id_type untouched.
            if((deviceIdType != null && ( deviceIdType.equals("BindGoogle") || deviceIdType.equals("BindAccount") )))
                needBindAccount = true;

            if(deviceId == null || deviceId.equals(""))
            {
                deviceId = "";
                deviceIdType = "";
            }
            else {

                if(deviceIdType == null || deviceIdType.equals(""))
                    deviceIdType = "CacheId";

                Log.d(Tag,"deviceId  cache type=="+deviceIdType +" id="+ deviceId);
            }

            if (deviceId == null || deviceId.equals("")) {
                GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(RGActivityHelper.getCurrentActivity());
                if (account != null && (account.getAccount() == null || !account.getAccount().equals(""))){
                    deviceId = account.getId();
                    deviceIdType = "GoogleUserId";
                    Log.d(Tag,"deviceId  GoogleUserId=="+deviceId);
                }
                else {
                    Log.d(Tag,"No GoogleAccount got");
                }
            }

            if (deviceId == null || deviceId.equals(""))
            {
                deviceId = RGAndroidCocosHelper.GetGaid();
                deviceIdType = "GAID";
                Log.d(Tag,"deviceId  Gaid=="+deviceId);
            }

            if (deviceId == null || deviceId.equals(""))
            {
                deviceId =  RGAndroidCocosHelper.GetAndroidId();
                deviceIdType = "AndroidId";
                Log.d(Tag,"deviceId  android id=="+deviceId);
            }

            // The payload has the form {"deviceId": id, "idt": type}. If building it throws,
            // retdata stays empty and the callback below still fires.
            String retdata = "";
            try{
                JSONObject retObj=new JSONObject();
                retObj.put("deviceId", deviceId);
                retObj.put("idt", deviceIdType);
                retdata = retObj.toString();
            }catch(Exception e)
            {
                e.printStackTrace();
            }
            RGCocosCallbackHelper.PFLoginCallBack(PF_GP, retdata,"");

            SharedPreferences.Editor editor = localCache.edit();

            // For unbound users the resolved id and type are cached and guest mode is set to "1".
            // Example: first run, no cache, no Google account, advertising id "abc" gives
            // {"deviceId":"abc","idt":"GAID"} and caches abc/GAID, so the next call returns the
            // same pair from the cache branch.
            if(!needBindAccount)
            {
                editor.putString(UUID_KEY, deviceId);
                editor.putString(UUID_TYPE_KEY, deviceIdType);
                editor.putString(GUEST_MODE_KEY, "1");
            }
            // DEVICE_ID_CACHE is written even for bound users. commit writes synchronously, so the
            // values are on disk before the method returns.
            editor.putString(DEVICE_ID_CACHE, deviceId); // not change for account change
            editor.commit();
        }

    }


    /**
     * Guest login is needed when the games app launch intent was not found, using the result
     * cached by isGamePlayInstalled.
     */
    public boolean needGuestLogin(){
        return !isGamePlayInstalled();
    }

    /**
     * True only when the stored flag is exactly "1". Guest paths store "1", success paths store
     * "0", and a value that was never set reads as "" and gives false.
     */
    public boolean isGuestUser(){
        String guestMode = localCache.getString(GUEST_MODE_KEY, "");

        if(guestMode != null){
            Log.d(Tag, "isGuestUser====" + guestMode);
        }
        return  guestMode.equals("1");
    }
    public void LoginPF(String PF_FLAG)
    {
        // Accepts both "googleplay" and "appgp". signOut returns a Task that is not awaited here;
        // the 50 ms sleep only blocks the calling thread after the request is issued.
        if(PF_FLAG.equals(PF_GP) || PF_FLAG.equals("appgp"))
        {
            GoogleSignIn.getClient(RGActivityHelper.getCurrentActivity(), DefaultSignInOptions).signOut();
            try {
                Thread.sleep(50);
            }
            catch (Exception e)
            {
                Log.d(Tag,"LoginPF sleep:"+e.toString());
            }

            // Check for existing Google Sign In account, if the user is already signed in
            // the GoogleSignInAccount will be non-null.
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(RGActivityHelper.getCurrentActivity());
            // An unexpired cached account goes straight to LoginSuccess. Otherwise silent sign-in
            // runs, and if that fails it falls back to the interactive screen.
            if (account != null && (account.getAccount() == null || !account.getAccount().equals(""))
                    && !account.isExpired()){
                Log.d("GoogleS","login  cache !!!");
                LoginSuccess(account);

            } else {
                Log.d("GoogleS","login new account !!!");
                signInSilently();
            }
        }
    }

    /**
     * Must be called from the host activity's onActivityResult. Both Facebook callback managers
     * are given every result first, then the request code selects the Google or picture handler.
     */
    public void onActivityResultPlatform(int requestCode, int resultCode, Intent intent)
    {
        // for Facebook
        if(fbCallbackManager != null)
            fbCallbackManager.onActivityResult(requestCode, resultCode, intent);

        if(callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
            handleLoginResult(task);
        }
        else if (requestCode == RC_SIGN_IN_SNS) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
            handleSNSResult(task);
        }
        else if (requestCode == RC_PICK_HEAD && resultCode == Activity.RESULT_OK && intent != null && intent.getData() != null) {
            saveHeadPic(intent.getData());
        }
    }

    // 头像: the picked picture is cut to headCutRatio (width/height), scaled down to headMaxWidth
    // and saved in the app's files folder; the script uploads it from that local path.
    public void OpenUploadHeadView(int maxWidth, float cutRatio)
    {
        // Stored in fields because the picker result arrives later, in onActivityResultPlatform,
        // which then calls saveHeadPic.
        headMaxWidth = maxWidth;
        headCutRatio = cutRatio;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        RGActivityHelper.getCurrentActivity().startActivityForResult(intent, RC_PICK_HEAD);
    }

    /**
     * Example with ratio 1.0 on a 1200x800 picture: 1200 > 800 makes width 800 and height 800, and
     * the centred crop starts at x=(1200-800)/2=200, y=0. With headMaxWidth 256 it is scaled to
     * 256 x round(800*256/800)=256. Ratio 0.75 on 600x1000 gives height round(600/0.75)=800 and a
     * y offset of 100.
     */
    private void saveHeadPic(Uri picked)
    {
        try (InputStream in = RGActivityHelper.getContext().getContentResolver().openInputStream(picked)) {
            Bitmap picture = BitmapFactory.decodeStream(in);
            int width = picture.getWidth();
            int height = picture.getHeight();
            // headCutRatio is width over height. Only one side shrinks, so the crop always fits
            // inside the picture.
            if (width > height * headCutRatio)
                width = Math.round(height * headCutRatio);
            else
                height = Math.round(width / headCutRatio);
            Bitmap head = Bitmap.createBitmap(picture, (picture.getWidth() - width) / 2, (picture.getHeight() - height) / 2, width, height);
            if (width > headMaxWidth)
                head = Bitmap.createScaledBitmap(head, headMaxWidth, Math.round(height * headMaxWidth / (float) width), true);
            // The same file name is reused, so each pick replaces the previous head picture.
            File file = new File(RGActivityHelper.getContext().getFilesDir(), "head.png");
            try (OutputStream out = new FileOutputStream(file)) {
                head.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Any exception here, including a picture that cannot be decoded, is only printed and
            // no callback reaches the script.
            RGCocosCallbackHelper.savedLocalHeadPathCallBack(file.getPath(), picked.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // start google play login code here

    private static void handleLoginResult(Task<GoogleSignInAccount> completedTask) {

        // RC_SIGN_IN results take the same path as SNS results, so every interactive Google
        // sign-in ends in LoginGoogleSuccess rather than LoginSuccess.
        handleSNSResult(completedTask);

    }

    /**
     * getResult throws ApiException when sign-in failed. The failure goes out as the third
     * callback argument in the form {"errCode": status, "errMsg": "bind failed <status>"}, with
     * empty data.
     */
    private static void handleSNSResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            getInstance().LoginGoogleSuccess(account);
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w("handleSignInResult", "signInResult:failed code=" + e.getStatusCode());
            String retdata = "bind failed "+e.getStatusCode();
            try{
                JSONObject retObj=new JSONObject();
                retObj.put("errCode", e.getStatusCode());
                retObj.put("errMsg", retdata);
                retdata = retObj.toString();
            }catch(Exception obje)
            {
                obje.printStackTrace();
            }
            RGCocosCallbackHelper.PFLoginCallBackNew(PF_GP, "", retdata);
        }
    }

    //分享数据

    CallbackManager callbackManager;

    /**
     * The platform flag is ignored; every share goes through the Facebook dialog.
     */
    public void Share(String PF_FLAG, String shareKey, String shareType, String shareUid)
    {
        Share(shareKey,shareType,shareUid);
    }
    /**
     * Whatever shareKey holds, the shared content is the fixed page link set below.
     */
    public void Share(String shareKey, String shareType, String shareUid)
    {
        ShareLinkContent content = null;

        // 分享类型 目前未用
        String shareTypeQuery = Uri.parse(shareKey).getQueryParameter("sharetype");

        String encodedKey = Uri.encode(shareKey);

        String countryCode = RGAndroidCocosHelper.GetDeviceCountry();

        content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse("https://www.facebook.com/example-game-page/")) // facebook page link
                .build();
        ShareDialog shareDialog = new  ShareDialog(RGActivityHelper.getCurrentActivity());

        // A single manager is created on first use and kept; onActivityResultPlatform feeds it
        // results so the dialog callback can fire. The script gets 0 on success, -1 on cancel, and
        // 1 with the error text on error.
        if(callbackManager == null)
            callbackManager = CallbackManager.Factory.create();

        Log.i("ShareResult", "start");
        // Each call makes a new dialog and registers a new callback on that dialog with the shared
        // manager.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.i("ShareResult", "onSuccess");
                RGCocosCallbackHelper.ShareCallBack(0,"");
            }

            @Override
            public void onCancel() {
                Log.i("ShareResult", "onCancel");
                RGCocosCallbackHelper.ShareCallBack(-1,"");

            }

            @Override
            public void onError(FacebookException error) {
                Log.i("ShareResult", "onError");
                RGCocosCallbackHelper.ShareCallBack(1,error.toString());

            }
        });

        // The share event is recorded right after the dialog is shown, before the user has
        // finished or cancelled.
        shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);

        // 紀錄FB分享事件
        RGSDKManager.rg_modEvent_WechatShare();
    }



    // The Google SignIn Methods

    private void signInSilently() {
        // Success hands the account to LoginSuccess. Failure opens the interactive screen with
        // RC_SIGN_IN, whose result then goes through handleLoginResult to LoginGoogleSuccess. The
        // listener is bound to the current activity.
        GoogleSignInClient signInClient = GoogleSignIn.getClient(RGActivityHelper.getCurrentActivity(),
                DefaultSignInOptions);
        signInClient.silentSignIn().addOnCompleteListener(RGActivityHelper.getCurrentActivity(),
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            // The signed in account is stored in the task's result.
                            GoogleSignInAccount signedInAccount = task.getResult();
                            LoginSuccess(signedInAccount);
                            Log.d("GoogleS","login new account finish !!!");
                        } else {
                            // Player will need to sign-in explicitly using via UI
                            task.getException().printStackTrace();
                            LoginGPGameView();
                            Log.d("GoogleS","login new account fail start normal signin !!!");

                        }
                    }
                });
    }

    /**
     * 检测失败，silent sign in fail, start the interactive sign-in flow
     */
    public void LoginInterractiveView(){
        Log.d("Google Signin", "Slient SignFail fail, Start Interactive View");
        // Starts the sign-in activity under RC_SIGN_IN, so the result reaches handleLoginResult
        // through onActivityResultPlatform; it does the same as LoginGPGameView and loginGoogle.
        GoogleSignInClient signInClient = GoogleSignIn.getClient(RGActivityHelper.getCurrentActivity(),
                DefaultSignInOptions);
        Intent intent = signInClient.getSignInIntent();
        RGActivityHelper.getCurrentActivity().startActivityForResult(intent, RC_SIGN_IN);
    }

    /**
     * 自动打开登录窗口
     */
    public void LoginGPGameView(){
        Log.d("Google Signin", "Slient SignFail fail, Start LoginGPGameView ");
        GoogleSignInClient signInClient = GoogleSignIn.getClient(RGActivityHelper.getCurrentActivity(),
                DefaultSignInOptions);
        Intent intent = signInClient.getSignInIntent();
        RGActivityHelper.getCurrentActivity().startActivityForResult(intent, RC_SIGN_IN);
    }

    /**
     * Used by LoginPF's cached-account branch and by silent sign-in. An account without an ID
     * token is signed out, and silent sign-in is retried once sign-out completes; no callback is
     * sent for that attempt.
     */
    public void LoginSuccess(GoogleSignInAccount account)
    {
        try {

            if (account.getIdToken() == null || account.getIdToken().equals("")) {

                Log.d("GoogleS", "account.getIdToken() == null logout now!!!");
                GoogleSignIn.getClient(RGActivityHelper.getCurrentActivity(),
                        DefaultSignInOptions).signOut().addOnCompleteListener(RGActivityHelper.getCurrentActivity(),
                        new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                Log.d("GoogleS", "logout complete ,start login again!!!");
                                signInSilently();
                            }
                        });
                return;
            }

            Log.d("LoginSuccess", account.getId());

            String pfuid = account.getId();
            String pftoken = account.getIdToken();
            String retdata = account.getId();
            String name = account.getDisplayName();

            // The payload is {"pfuid","pftoken","name"}. If building it throws, the script gets
            // the bare account id as the data instead.
            try {
                JSONObject retObj = new JSONObject();
                retObj.put("pfuid", pfuid);
                retObj.put("pftoken", pftoken);
                retObj.put("name", name);
                retdata = retObj.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            RGCocosCallbackHelper.PFLoginCallBackNew("googleplay", retdata, "");

            // Unlike LoginGoogleSuccess, this also stores the Google id as device_id; apply writes
            // asynchronously.
            SharedPreferences.Editor editor = localCache.edit();
            editor.putString(UUID_KEY, pfuid);
            editor.putString(UUID_TYPE_KEY, "BindGoogle");
            editor.putString(GUEST_MODE_KEY, "0");
            editor.apply();

            // The popup view is set only when the account already holds the games-lite scope; the
            // sign-in options built here do not request it.
            if (GoogleSignIn.hasPermissions(account, Games.SCOPE_GAMES_LITE)) {
                Games.getGamesClient(RGActivityHelper.getCurrentActivity(), account)
                        .setViewForPopups(
                                RGActivityHelper
                                        .getCurrentActivity()
                                        .getWindow()
                                        .getDecorView()
                                        .findViewById(android.R.id.content));
            }
        }catch(IllegalStateException e)
        {
            e.printStackTrace();
        }
        // The early return above exits the method, so the login event is posted only when a token
        // was present.
        HashMap<String, String> loginEventParams = new HashMap<>();
        loginEventParams.put("uid", account.getId());
        StatisticsHelper.postEvent("user_login", loginEventParams);
    }

    /**
     * The stored value is "1" or "0", and the default "-1" means not yet checked. The first check
     * looks for a launch intent for the games app package; once stored, the value is returned
     * without checking again.
     */
    public static boolean isGamePlayInstalled()
    {
        String isInstalled = localCache.getString(INSTALL_STATE_KEY, "-1");

        if(!isInstalled.equals("-1")){
            return isInstalled.equals("1");
        }

        boolean isInstall = false;

        try {
            PackageManager packageManager = RGActivityHelper.getContext().getPackageManager();
            Intent intent = packageManager
                    .getLaunchIntentForPackage("com.google.android.play.games");

            if(intent!=null){
                isInstall = true;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        SharedPreferences.Editor editor = localCache.edit();
        editor.putString(INSTALL_STATE_KEY, isInstall?"1":"0");
        editor.commit();

        return isInstall;
    }

    public static void openStore()
    {
        // Tries the store app's market URI first and falls back to the web store page when no
        // activity handles it.
        try {
            RGActivityHelper.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri
                    .parse("market://details?id=" + "com.dalrolio.redwar.gp")));
        }catch (ActivityNotFoundException anfe){
            RGActivityHelper.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri
                    .parse("https://play.google.com/store/apps/details?id=" + "com.dalrolio.redwar.gp")));
        }
    }

    /**
     * Created and registered by loginFB on its first call; onActivityResultPlatform forwards
     * results to it.
     */
    CallbackManager fbCallbackManager;

    /**
     * Uses the same fallback order as getLoginCode without the Google account step, and it only
     * reads the cache, never writes it.
     */
    public String getDeviceIdCache()
    {
        String deviceId = "";

        deviceId = localCache.getString(UUID_KEY , "");

        if(deviceId == null || deviceId.equals(""))
            deviceId = "";
        else
            Log.d(Tag,"deviceId  cache id=="+ deviceId);

        if (deviceId == null || deviceId.equals(""))
        {
            deviceId = RGAndroidCocosHelper.GetGaid();

            Log.d(Tag,"deviceId  gaid id=="+ deviceId);
        }

        if (deviceId == null || deviceId.equals(""))
        {
            deviceId =  RGAndroidCocosHelper.GetAndroidId();
            Log.d(Tag,"deviceId  android id=="+ deviceId);
        }

        return deviceId;
    }

    /**
     * Resolves the id as getLoginCode does, minus the Google account step. The write below always
     * overwrites device_id and its type, even a bound type, and sets guest mode "1"; apply writes
     * asynchronously.
     */
    public void loginGuest() {
        String deviceId = "";
        String deviceIdType = "";

        deviceId = localCache.getString(UUID_KEY , "");
        deviceIdType = localCache.getString(UUID_TYPE_KEY, "");

        if(deviceId == null || deviceId.equals(""))
        {
            deviceId = "";
            deviceIdType = "";
        }
        else {

            if(deviceIdType == null || deviceIdType.equals(""))
                deviceIdType = "CacheId";

            Log.d(Tag,"loginGuest  cache type=="+deviceIdType +" id="+ deviceId);
        }

        if (deviceId == null || deviceId.equals(""))
        {
            deviceId = RGAndroidCocosHelper.GetGaid();
            deviceIdType = "GAID";

            Log.d(Tag,"loginGuest  Gaid=="+deviceId);
        }

        if (deviceId == null || deviceId.equals(""))
        {
            deviceId =  RGAndroidCocosHelper.GetAndroidId();
            deviceIdType = "AndroidId";

            Log.d(Tag,"loginGuest  android id=="+ deviceId);
        }

        String retdata = "";
        try{
            JSONObject retObj=new JSONObject();
            retObj.put("deviceId", deviceId);
            retObj.put("idt", deviceIdType);
            retdata = retObj.toString();

            Log.d(Tag,"loginGuest final type=="+deviceIdType +" id="+ deviceId);
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        // The callback fires before the cache write and the login event, with the same
        // {"deviceId","idt"} payload shape as getLoginCode.
        RGCocosCallbackHelper.LoginGuestCallBack(retdata,"");

        SharedPreferences.Editor editor = localCache.edit();
        editor.putString(UUID_KEY, deviceId);
        editor.putString(UUID_TYPE_KEY, deviceIdType);
        editor.putString(GUEST_MODE_KEY, "1");
        editor.putString(DEVICE_ID_CACHE, deviceId);
        editor.apply();

        HashMap<String, String> loginEventParams = new HashMap<>();
        loginEventParams.put("uid", deviceId);
        StatisticsHelper.postEvent("user_login", loginEventParams);
    }

    /**
     * 谷歌或facebook登录
     * @param platform 渠道id
     */
    public void  LoginSNS(String platform){
        // "googleplay" opens the Google sign-in screen; "facebook" or "appfacebook" starts
        // Facebook login; any other value is ignored.
        if(platform.equals(SNS_GOOGLEPLAY)){
            loginGoogle();
        }else if(platform.equals(SNS_FACEBOOK) || platform.equals("appfacebook")){
            Log.d("LoginSNS", "loginFB !!!");
            loginFB();
        }
    }
    /**
     * 谷歌登录
     */
    private void loginGoogle(){
        // The interactive sign-in flow
        Log.d("Google Signin", "loginGoogle");
        // Always interactive. The result comes back under RC_SIGN_IN and ends in
        // LoginGoogleSuccess.
        GoogleSignInClient signInClient = GoogleSignIn.getClient(RGActivityHelper.getCurrentActivity(),
                DefaultSignInOptions);
        Intent intent = signInClient.getSignInIntent();
        RGActivityHelper.getCurrentActivity().startActivityForResult(intent, RC_SIGN_IN);
    }
    /**
     * Without an ID token, it signs out and then reopens the interactive screen. Unlike
     * LoginSuccess, this adds headUrl to the payload, calls getHeadInfo, and stores only the type
     * "BindGoogle", leaving device_id as it was.
     */
    public void LoginGoogleSuccess(GoogleSignInAccount account)
    {
        try {

            if (account.getIdToken() == null || account.getIdToken().equals("")) {

                Log.d("GoogleS", "account.getIdToken() == null logout now!!!");
                GoogleSignIn.getClient(RGActivityHelper.getCurrentActivity(),
                        DefaultSignInOptions).signOut().addOnCompleteListener(RGActivityHelper.getCurrentActivity(),
                        new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                Log.d("LoginGoogle", "logout complete ,start login again!!!");
                                loginGoogle();
                            }
                        });
                return;
            }

            String pfuid = account.getId();
            String pftoken = account.getIdToken();
            String retdata = account.getId();
            String name = account.getDisplayName();
            Uri headUrl = account.getPhotoUrl();
            try{
                JSONObject retObj=new JSONObject();
                retObj.put("pfuid", pfuid);
                retObj.put("pftoken", pftoken);
                retObj.put("name", name);
                // An account with no photo makes headUrl.toString() throw. The catch then leaves
                // retdata as the bare id, and getHeadInfo is not called.
                retObj.put("headUrl", headUrl.toString());
                retdata = retObj.toString();
                getHeadInfo("google", name, headUrl.toString());
            }catch(Exception e)
            {
                e.printStackTrace();
            }

            RGCocosCallbackHelper.PFLoginCallBackNew("googleplay", retdata,"");

            SharedPreferences.Editor editor = localCache.edit();
            editor.putString(UUID_TYPE_KEY, "BindGoogle");
            editor.putString(GUEST_MODE_KEY, "0");
            // With type "BindGoogle" stored, later getLoginCode calls keep the cached id instead
            // of overwriting it.
            editor.commit();

            if (GoogleSignIn.hasPermissions(account, Games.SCOPE_GAMES_LITE)) {
                Games.getGamesClient(RGActivityHelper.getCurrentActivity(), account)
                        .setViewForPopups(
                                RGActivityHelper
                                        .getCurrentActivity()
                                        .getWindow()
                                        .getDecorView()
                                        .findViewById(android.R.id.content));
            }
        }catch(IllegalStateException e)
        {
            e.printStackTrace();
        }

        // The return inside the try skips this, so the event is posted only for an account that
        // had a token.
        HashMap<String, String> loginEventParams = new HashMap<>();
        loginEventParams.put("uid", account.getId());
        StatisticsHelper.postEvent("user_login", loginEventParams);
    }

    /**
     * facebook登录
     */
    public void loginFB(){
        // Register the permissions callback, which handles the Facebook login response
        if(fbCallbackManager == null) {
            // The callback is registered once, on the first call, and reused afterwards. The login
            // result is delivered when onActivityResultPlatform forwards it to this manager.
            fbCallbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(fbCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        String uid = loginResult.getAccessToken().getUserId();
                        Log.e(Tag, "登录成功: " + uid);
                        String token = loginResult.getAccessToken().getToken();
                        Profile profile = Profile.getCurrentProfile();
                        String name = "";
                        String headUrl = "";
                        if(profile != null){
                            name = profile.getName();
                        }
                        // The picture URL is built from the user id alone, so it is available even
                        // when the profile has not loaded yet.
                        headUrl = "https://graph.facebook.com/"+uid+"/picture?width=50&height=50";
                        Log.e(Tag, "用户名称: "+name);
                        String retdata = uid;
                        try {
                            JSONObject json = new JSONObject();
                            json.put("pfuid", uid);
                            json.put("pftoken", token);
                            json.put("name", name);
                            json.put("platform", "appfacebook");
                            json.put("headUrl", headUrl);
                            retdata = json.toString();
                            getHeadInfo("facebook", name, headUrl);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The payload carries pfuid, pftoken, name, platform and headUrl; if
                        // building it throws, the data is the bare uid.
                        RGCocosCallbackHelper.PFLoginCallBackNew("appfacebook", retdata, "");
                        SharedPreferences.Editor editor = localCache.edit();
                        // Only the type changes to "BindAccount", so getLoginCode keeps the
                        // previously cached device_id.
                        editor.putString(UUID_TYPE_KEY, "BindAccount");
                        editor.putString(GUEST_MODE_KEY, "0");
                        editor.commit();

                        HashMap<String, String> arg = new HashMap<>();
                        arg.put("uid",uid);
                        arg.put("token",token);
                        arg.put("platform", "appfacebook");
                        StatisticsHelper.postEvent("user_login", arg);
                    }

                    @Override
                    public void onCancel() {
                        Log.e(Tag, "登录取消");
                        String retdata = "bind canceled by user";
                        try{
                            JSONObject retObj=new JSONObject();
                            retObj.put("errCode", -1);
                            retObj.put("errMsg", retdata);
                            retdata = retObj.toString();
                        }catch(Exception obje)
                        {
                            obje.printStackTrace();
                        }
                        // A cancel goes out as the error argument in the form
                        // {"errCode":-1,"errMsg":"bind canceled by user"}, with empty data.
                        RGCocosCallbackHelper.PFLoginCallBackNew("appfacebook", "", retdata);
                    }

                    @Override
                    public void onError(FacebookException e) {
                        Log.e(Tag, "登录错误");

                        String retdata = "bind failed "+e.getLocalizedMessage();
                        try{
                            JSONObject retObj=new JSONObject();
                            retObj.put("errCode", -1);
                            retObj.put("errMsg", e.getLocalizedMessage());
                            retdata = retObj.toString();
                        }catch(Exception obje)
                        {
                            obje.printStackTrace();
                        }
                        // An error also uses errCode -1, with the SDK's localized message; if the
                        // JSON fails, the plain "bind failed" text is sent instead.
                        RGCocosCallbackHelper.PFLoginCallBackNew("appfacebook", "", retdata);
                    }
                });
        }
        // Logging out first makes every call start a fresh login instead of reusing a current
        // session.
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithReadPermissions(
            RGActivityHelper.getCurrentActivity(),
            Arrays.asList("public_profile"));

    }

    /**
     * Holds the start time of the latest getHeadInfo call; older Facebook polling threads compare
     * against it and stop once a newer call replaces it.
     */
    static long signHeadInfoTime = 0;
    /**
     * Each call starts a new thread, and noticeChannelInfo runs on that thread. "google" notifies
     * at once. "facebook" polls every 100 ms until the profile has a non-empty name, with no limit
     * except a newer call. Example: calls at t=1000 and t=1300 make the first thread return at its
     * next check. Other types do nothing.
     */
    public void getHeadInfo(final String type, final String name, final String headUrl){
        if(type == null){
            return;
        }
        final long time = System.currentTimeMillis();
        signHeadInfoTime = time;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if ("google".equals(type)) {
                    RGCocosCallbackHelper.noticeChannelInfo(name, headUrl);
                } else if ("facebook".equals(type)) {
                    try {
                        // wait for the facebook profile; stop when a newer request started
                        while (true) {
                            if(signHeadInfoTime != time){
                                return;
                            }
                            Thread.sleep(100);
                            Profile profile = Profile.getCurrentProfile();
                            String profileName = "";
                            if(profile != null){
                                profileName = profile.getName();
                            }
                            if(profile != null) {
                                Log.e(Tag, "getHeadInfo name: " + profileName);
                            }else{
                                Log.e(Tag, "getHeadInfo profile is null!");
                            }
                            // A missing profile and an empty name both keep the loop waiting; only
                            // a real name is sent, together with the URL passed in.
                            if (profileName != null && !profileName.isEmpty()) {
                                RGCocosCallbackHelper.noticeChannelInfo(profileName, headUrl);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        Thread t = new Thread(task);
        t.start();
    }
}
