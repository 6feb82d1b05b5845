/*
 * Exposes static entry points that Cocos script code calls on Android. Most methods forward to a
 * helper singleton (AdHelper, PayHelper, PlatformHelper, PushHelper, PingHelper, StatisticsHelper)
 * or to RGSDKManager; others read package, locale, sensor, network or build data directly. Results
 * go back either as return values or, for asynchronous cases, as script strings handed to
 * RGCocosCallbackHelper.callCocosCreatorFunc. Those scripts start with the shared static
 * cocosCallBackClazzName, so registerCallBack has to run before any method that builds one;
 * otherwise the script begins with a bare ".". Context comes from RGActivityHelper.getContext or
 * getCurrentActivity, so those must be available before these methods are called.
 */
package com.cocos.helper;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.LocaleList;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.RGActivity.RGActivityHelper;
import com.RGInerface.RGInterface;
import com.miraro.chatbot.sdk.ELvaChatServiceSdk;
import com.velvatro.helper.AdHelper;
import com.velvatro.helper.PayHelper;
import com.velvatro.helper.PingHelper;
import com.velvatro.helper.PlatformHelper;
import com.velvatro.helper.PushHelper;
import com.velvatro.helper.StatisticsHelper;
import com.velvatro.sdkManager.RGSDKManager;
import com.util.GetDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;

/**
 * All members are static and there is no instance state. The only mutable fields are the callback
 * prefix, a cached Vibrator and the deep-link string.
 */
public class RGAndroidCocosHelper {
    /**
     * Prefix for every callback script sent to Cocos: "window." plus the name given to
     * registerCallBack, e.g. "window.Bridge". It stays empty until registration.
     */
    public static String cocosCallBackClazzName = "";
    private final static String curPlatForm = "android";
    private final static String TAG=RGAndroidCocosHelper.class.getCanonicalName();

    /*被cocos调用的接口请放这里*/

    public static void initSDK(){
        // Delegates to the AppActivity singleton, so this can only work once that activity
        // instance exists.
        AppActivity.getInstance().initSDK();
    }

    public static void registerCallBack(String callbackClazz){
        // Prepending "window." makes built scripts address the global object; e.g. registering
        // "Bridge" makes ad results call window.Bridge.js_FreeVidewResultCallback(...).
        cocosCallBackClazzName = "window." + callbackClazz;
        Log.i(TAG, "cocosCallBackClazzName:" + cocosCallBackClazzName);
    }

    /**
     * Prefers the stored ID from readDeviceID and falls back to getDeviceId. The result is pushed
     * to script through getDeviceIdCallback instead of being returned.
     */
    public static void GetDeviceID() {
        String deviceId = GetDevice.readDeviceID(RGActivityHelper.getContext());
        // trim() means a whitespace-only stored ID also triggers the fallback.
        if (deviceId.trim().isEmpty()) {
            deviceId = GetDevice.getDeviceId(RGActivityHelper.getContext());
        }
        RGCocosCallbackHelper.getDeviceIdCallback(deviceId);
        Log.d("GetDeviceID", deviceId);
    }
    /**
     * Same two-step lookup as GetDeviceID, but the ID is returned synchronously and no callback
     * fires.
     */
    public static String GetOldDeviceID() {
        String deviceId = GetDevice.readDeviceID(RGActivityHelper.getContext());
        if (deviceId.trim().isEmpty()) {
            deviceId = GetDevice.getDeviceId(RGActivityHelper.getContext());
        }
//不用回调，直接返回即可
        Log.d("GetDeviceID", deviceId);
        return deviceId;
    }

    /**
     * Answers straight from AdHelper with nothing cached here, so each call reflects the helper's
     * state at that moment.
     */
    public static boolean getHasAdToShow(){
        return AdHelper.getInstance().getHasAdToShow();
    }

    public static boolean getProviderNoAds(){
        return AdHelper.getInstance().getProviderNoAds();
    }
    /**
     * Hard-coded, so script code always takes the new pay flow on this platform.
     */
    public static boolean canUseNewPayFlow(){
        return true;
    }
    public static void PFLogin(String loginType){
        PlatformHelper.getInstance().LoginPF(loginType);
    }

    /*是否需要游客登录*/
    public static boolean needGuestLogin(){
        // Guest-login decisions stay inside PlatformHelper; IsGuestUser below reads its current
        // state the same way.
        return PlatformHelper.getInstance().needGuestLogin();
    }

    public static boolean IsGuestUser(){
        return PlatformHelper.getInstance().isGuestUser();
    }


    public static void rg_seeAdVideoWithAdType(String vAdPlatform) {
        // The ad request is posted to the current activity's UI thread, so this method returns
        // before any ad is shown. The outcome comes back only through the native callback built
        // inside the Runnable.
        RGActivityHelper.getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RGInterface.CallBackFunction nativeCallBack = new RGInterface.CallBackFunction() {
                    @Override
                    public void callBackFunc(Object... objects) {
                        // Builds a call such as window.Bridge.js_FreeVidewResultCallback("android"
                        // ,"1","reward"); for native arguments 1 and reward. The first argument is
                        // always the literal "android", and each native argument is quoted after
                        // toString().
                        String script = cocosCallBackClazzName+".js_FreeVidewResultCallback";
                        script += "(\"android\" ";
                        for (Object arg: objects) {
                            script += ",\"" + arg.toString() + "\"";
                        }
                        script += ");";
                        Log.d(TAG, "script: " + script);
                        // The finished script is handed over as a string; the callback helper
                        // decides how it reaches the script engine.
                        RGCocosCallbackHelper.callCocosCreatorFunc(script);
                    }
                };

                // The ad platform name passes through unchanged; AdHelper decides which SDK serves
                // it.
                AdHelper.getInstance().rg_doWatchAdMob(vAdPlatform,nativeCallBack);
            }
        });
    }

    public static void ActiveOnShow(){
        // Only sets the static flag; nothing in this class ever clears it.
        RGActivityHelper.onShowActive = true;
    }
    public static void ActiveOnHide(){
        // Same as ActiveOnShow, for the hide flag; this class never resets it either.
        RGActivityHelper.onHideActive = true;
    }

    public static void setKeyBoardStyle(String kbType) {
        Log.d("setKeyBoardStyle","kbType=====");
    }

    public static void resetKeyBoardStyle() {
    }

    public static String GetVersionName() {
        String vName = "";
        try {
            // Reads the app's own PackageInfo. If the lookup throws, the method returns "".
            PackageInfo pi=RGActivityHelper.getContext().getPackageManager().getPackageInfo(RGActivityHelper.getContext().getPackageName(), PackageManager.GET_CONFIGURATIONS);
            vName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return vName;
    }

    public static boolean DownloadNewApk(String apkUrl) {
        // Always reports false, and no download is started.
        return false;
    }

    public static String GetChannelId(){
        // The try block only assigns a literal, so the method always returns "global_googleplay"
        // and the initial "app_android" is never returned.
        String channelStr = "app_android";
        try{
            channelStr = "global_googleplay";
        }catch (Exception e){
            e.printStackTrace();
        }
        return channelStr;
    }

    public static String GetPlatformSID(){
        // "appandroid" is returned only when getServerFlag throws; whatever it returns, null
        // included, passes through unchanged.
        String SID = "appandroid";
        try{
            SID = PlatformHelper.getInstance().getServerFlag();
        }catch (Exception e){
            e.printStackTrace();
        }
        return SID;
    }

    /**
     * Fetched lazily on the first vibrate call and reused after that.
     */
    public static Vibrator myVibrator;
    /**
     * totalTime goes to Vibrator.vibrate(long), which takes milliseconds; e.g. 200 vibrates for a
     * fifth of a second. If the service lookup yields null, the call does nothing and the lookup
     * is retried next time.
     */
    public static void vibrate(int totalTime){
        Log.d("Pay", "vibrate");
        if(myVibrator == null){
            Log.d("Pay", "vibrate2");
            myVibrator = (Vibrator) AppActivity.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        }
        if(myVibrator != null){
            Log.d("Pay", "vibrate3");
            myVibrator.vibrate(totalTime);
        }
    }

    /*Pay*/
    public static void Pay(String productID,String productName,String ProductDesc,
                           int productMoney,String extInfo,String platformGoodsID){
        Log.d("Pay", "Pay Start!!!!");
        // All six arguments pass to PayHelper unchanged. The method returns nothing, so any
        // purchase result has to reach the script by another path.
        PayHelper.getInstance().Pay(productID, productName, ProductDesc, productMoney, extInfo, platformGoodsID);
    }

    public static void PayFinishOrder(String extInfo){
        // extInfo is only logged. Consumption goes through the static GPPay member and is not
        // narrowed to the order that extInfo describes.
        Log.d("Pay","vFinishOrder:"+extInfo);
        PayHelper.GPPay.doConsumesPurchases();
    }

    /**
     * Like Pay, but takes the store product ID directly and adds productType. The log line labels
     * extInfo as goodsId.
     */
    public static void PayByProductId(String storeProductId,String productName,String ProductDesc,
                                  int productMoney,String extInfo,String platformGoodsID,String productType){
        Log.d("PayWithProductId", "Pay Start!!!!  goodsId ====== "+extInfo);
        PayHelper.getInstance().PayWithProductId(storeProductId, productName, ProductDesc, productMoney, extInfo, platformGoodsID, productType);
    }

    /**
     * These four getters differ only in key and form: the ById pair is keyed by store product ID,
     * the ByGoodsId pair by game goods ID. The Val variants call PayHelper's separate value
     * getters.
     */
    public static String GetStorePriceById(String PF_ID){
        return PayHelper.getInstance().getPriceById(PF_ID);
    }

    public static String GetStorePriceValById(String PF_ID){
        return PayHelper.getInstance().getPriceValById(PF_ID);
    }

    public static String GetStorePriceByGoodsId(String GoodsId){
        return PayHelper.getInstance().getPriceByGoodsId(GoodsId);
    }

    public static String GetStorePriceValByGoodsId(String GoodsId){
        return PayHelper.getInstance().getPriceValByGoodsId(GoodsId);
    }

    public static void ConsumeGoods(String GoodsId){
        // Consumption by game goods ID, separate from the bulk consumption in PayFinishOrder.
        PayHelper.getInstance().consumeGoods(GoodsId);
    }

    public static void clearHeadCache(){
        // Does nothing unless useHeadImgCache is set. It writes "" instead of removing the key,
        // which checkLocalHeadPic reads back as empty.
        if(RGCocosCallbackHelper.useHeadImgCache){
            SharedPreferences preferences = RGActivityHelper.getContext().getSharedPreferences("WB_CACHE", Context.MODE_PRIVATE);
            //获取到Editor对象
            SharedPreferences.Editor editor = preferences.edit();

            editor.putString("LOCAL_HEADIMG_CACHE","");
            // commit() writes synchronously, so the cleared value is stored before the method
            // returns.
            editor.commit();
        }
    }

    public static void checkLocalHeadPic(){
        // If a head-image string is still cached, this asks script to upload it again and then
        // clears the cache, so each cached value triggers one request. UploadUserInfo calls this
        // after reporting player info.
        if(RGCocosCallbackHelper.useHeadImgCache){
            SharedPreferences preferences = RGActivityHelper.getContext().getSharedPreferences("WB_CACHE", Context.MODE_PRIVATE);
            String localPicStr = preferences.getString("LOCAL_HEADIMG_CACHE", "");
            if(!localPicStr.equals("")){
                //上报图像
                Log.d(TAG, "js_reUploadHeadPic begin");
                // The cached string is wrapped in single quotes; e.g. a cached "a.png" gives
                // window.Bridge.js_reUploadHeadPic('a.png');
                String script = cocosCallBackClazzName+".js_reUploadHeadPic('"+localPicStr+"');";
                RGCocosCallbackHelper.callCocosCreatorFunc(script);
                // The cache is cleared right after the script is handed over, whether or not the
                // upload in script later succeeds.
                clearHeadCache();
            }
        }
    }

    public static void CheckLostOrders(){
        // Recovery of unfinished purchases is delegated to PayHelper; nothing is returned here.
        PayHelper.getInstance().checkLostOrders();
    }

    public static void Share(String title,String desc,String imagePath){
        // Share (no URL) and PFShare (with URL) map onto the two Share overloads of
        // PlatformHelper.
        PlatformHelper.getInstance().Share(title, desc, imagePath);
    }

    public static void PFShare(String title,String desc,String imagePath,String url){
        PlatformHelper.getInstance().Share(title, desc, imagePath, url);
    }

    public static boolean CanPFLogin(String pfType){
        // The type string is passed through as given. The older wrappers below fix it to one
        // literal each, such as "appwx" or "googleplay".
        return PlatformHelper.getInstance().canLogin(pfType);
    }

    /*新的获取pf接口*/
    public static void GetPFCode(String pfType){
        // Returns nothing; the login code is produced by PlatformHelper.
        PlatformHelper.getInstance().getLoginCode(pfType);
    }
    public static void LoginGuest(){
        PlatformHelper.getInstance().loginGuest();

    }
    public static void LoginSNSPF(String pfType){
        PlatformHelper.getInstance().LoginSNS(pfType);
    }

    public static String GetDeviceIdCache(){
        // Reads PlatformHelper's cached ID, which may differ from the two-step lookup in
        // GetDeviceID.
        return PlatformHelper.getInstance().getDeviceIdCache();
    }

    /*以下是旧的接口*/
    public static boolean CanWxLogin(){
        // Equivalent to CanPFLogin("appwx"). Each of the old per-platform methods differs only in
        // its type literal.
        return PlatformHelper.getInstance().canLogin("appwx");
    }
    public static void GetWXCode(){
        PlatformHelper.getInstance().getLoginCode("appwx");
    }
    public static boolean CanQQLogin(){
        return PlatformHelper.getInstance().canLogin("appqq");
    }
    public static void GetQQCode() {
        PlatformHelper.getInstance().getLoginCode("appqq");
    }
    public static boolean CanGoogleLogin(){
        return PlatformHelper.getInstance().canLogin("googleplay");
    }

    public static void GetGoogleCode() {
        PlatformHelper.getInstance().getLoginCode("googleplay");
    }
    /*End 以上是旧的接口*/

    public static boolean CanPFShare(String pfType){
        return PlatformHelper.getInstance().CanPFShare(pfType);
    }

    public static void UserLogout(){
        // Logout is handled entirely by RGSDKManager.
        RGSDKManager.rg_userLogout();
    }


    public static boolean CanUploadheadPic(){
        // Always true, so upload of a head picture is always offered on this platform.
        return true;
    }
    public static void GetADS(){
    }

    public static boolean GetReleaseState(){
        boolean isDebug = false;
        try {
            // Tests FLAG_DEBUGGABLE in the app's ApplicationInfo. A non-zero bit marks a debug
            // build, and the method returns the inverse.
            isDebug = (RGActivityHelper.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e){

        }

        // If the lookup threw, isDebug is still false here, so the build is reported as release.
        Log.d("DebugState",isDebug?"True":"False");
        return !isDebug;
    }

    public static boolean IsInChina(){
        // The answer comes from PingHelper's state; no network check is made here.
        return PingHelper.getInstance().isInChina();
    }

    public static void showElva(String key,String userId,String userName,String userEmail,String data){
        // Turns a comma-separated tag list into the nested map the chat SDK receives; e.g. data
        // "vip,new" becomes {"elva-custom-metadata": {"elva-tags": ["vip","new"]}}. Null or empty
        // data still sends the key, with an empty list.
        HashMap<String, Object> elvaValue = new HashMap<>();
        HashMap<String, ArrayList<String>> updateTagName = new HashMap<>();
        ArrayList<String> arrayList = new ArrayList<>();
        if(data!=null&&data.length()>0){
            try{
                // split keeps empty entries in the middle and drops trailing ones: "a,,b" gives
                // three tags including "", while "a,b," gives two.
                arrayList = new ArrayList<>(Arrays.asList(data.split(",")));
            }catch (Exception e){
                Log.d(TAG,"Elva tags error!");
            }

        }
        updateTagName.put("elva-tags",arrayList);
        elvaValue.put("elva-custom-metadata",updateTagName);
        ELvaChatServiceSdk.showElva(key, userId, userName, userEmail, elvaValue);

    }

    public static boolean GetNeedChoosePay(){
        // Always false, so script never shows a pay-method choice on this platform.
        return false;
    }



    public static void CopyTopasteboard(String str){
        // Sets a plain-text clip with a fixed label, replacing whatever was on the clipboard
        // before.
        ClipboardManager cm = (ClipboardManager) RGActivityHelper.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("Label", str));
    }



    /*通知相关*/
    public static String GetAppPushToken(){
        Log.d("PushHelper","GetAppPushToken");
        // The token comes from PushHelper, using the helper's context.
        return PushHelper.getInstance().getPushToken(RGActivityHelper.getContext());
    }
    public static void AddTimeTriggerPushWithTitle(String title,String subtitle,String body,int dtime){//本地定时通知
        Log.d("PushHelper","AddTimeTriggerPushWithTitle:"+title+","+subtitle+","+body);
        // dtime passes unchanged to addLocalPush, which defines its unit and schedules the
        // notification.
        PushHelper.getInstance().addLocalPush(RGActivityHelper.getContext(),title,subtitle,body,dtime);
    }

    //end 通知相关

//设置用户信息
    public static void SyncGameData(String s1, String s2, String s3){
        // Only s1 reaches the SDK, as the registered ID; s2 and s3 are only logged.
        Log.d("","SyncGameUid:"+s1+","+s2+","+s3);
        RGSDKManager.rg_onRegisterFinish(s1);
        // fixClient runs only after registration has been reported to the SDK.
        RGActivityHelper.fixClient();//修复用户
    }

    public static void rg_postCustomEvent(String eventName, String customEventKey) {
        // Both strings pass to the SDK unchanged; compare PostSDKEvent, which takes a single name.
        RGSDKManager.rg_postCustomEvent(eventName, customEventKey);
    }

    public static void tsLog(String str){
        Log.d("tsLog",str);
    }

    public static void PostLVUPEvent(int lvlEvent){
        // The level number is forwarded as an int with no range check here.
        RGSDKManager.rg_postLVEvent(lvlEvent);
    }

    public static void setPayCNYTotal(int t){
        // The total is stored by RGSDKManager; this class keeps no copy.
        RGSDKManager.setPayCNYTotal(t);
    }

    public static void LaunchOver(){
        // LaunchOver and hideSplash call two different RGActivityHelper methods: this one removes
        // the launch image view, the next one hides the splash.
        RGActivityHelper.removeImgView();
    }

    public static void hideSplash(){
        RGActivityHelper.hideSplash();
    }

    /**
     * Reports player info to the SDK first and then checks for a pending head image, so any
     * re-upload request follows a user-info update.
     */
    public static void UploadUserInfo(String playerId, String playerName, String playerServerName,
                                      String playerIcon, int playerLevel, String playerPower,
                                      int playerVipLevel,String extraJson){
        RGSDKManager.rg_updateGameInfo(playerId, playerName, playerServerName, playerIcon, playerLevel, playerPower, playerVipLevel, extraJson);
        checkLocalHeadPic();
    }

    public static void GetFastLineHost(String inHost){
        // Returns nothing; PingHelper runs the line test and owns its result.
        PingHelper.getInstance().startLineTest(inHost);
    }

    public static void OpenUploadHeadView(int maxWidth,float cutRatio){
        // Both limits pass to PlatformHelper unchanged; this class does no cropping or scaling.
        PlatformHelper.getInstance().OpenUploadHeadView(maxWidth, cutRatio);
    }


    /**
     * Opens the page through the installed app's URI scheme and falls back to the web page if that
     * throws. Returns true whenever the named app is detected, and false with nothing opened when
     * socialType is unknown or the app is missing. In the "facebook" branch, lang "jp" switches
     * both targets; any other lang keeps the default page.
     */
    public static boolean OpenSocialPageWithLag(String socialType,String lang){
        // equals is case-sensitive, so "Facebook" matches neither branch and the method returns
        // false.
        if(socialType.equals("facebook")){
            if (isAppInstalled("com.facebook.katana")){
                Log.d("OpenSocialPageWithLag  ",lang);
                String fUrl = "fb://page/100000000000001";
                String fUrlWeb = "https://www.facebook.com/ExampleGamePage";
                if(lang.equals("jp")){
                    Log.d("OpenSocialPageWit",lang);
                    fUrl = "fb://page/100000000000002";
                    fUrlWeb = "https://www.facebook.com/ExampleGameJapan";
                }
                try{
                    PackageManager packageManager = RGActivityHelper.getContext().getPackageManager();
                    // If the app is not found, getPackageInfo throws, and the catch opens the web
                    // URL instead.
                    packageManager.getPackageInfo("com.facebook.katana", 0);
                    RGActivityHelper.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(fUrl)));
                } catch (Exception e) {
                    // Besides a missing package, this also covers startActivity throwing, e.g.
                    // ActivityNotFoundException when nothing handles the scheme URI.
                    RGActivityHelper.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(fUrlWeb)));
                }
                return true;
            }
        } else if(socialType.equals("twitter")){
            // The "twitter" branch ignores lang and always targets the same account.
            if(isAppInstalled("com.twitter.android")){
                try {
                    String url = "twitter://user?screen_name=ExampleGameJapan";
                    PackageManager packageManager = RGActivityHelper.getContext().getPackageManager();
                    packageManager.getPackageInfo("com.twitter.android", 0);
                    RGActivityHelper.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url)));
                }catch (Exception e){
                    RGActivityHelper.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://twitter.com/ExampleGameJapan")));
                }
                return true;
            }
        }
        return false;
    }
    /*打开社交网页*/
    public static boolean OpenSocialPage(String socialType){
        // Same flow as OpenSocialPageWithLag with no language choice; the default page is always
        // used.
        if(socialType.equals("facebook")){
            if (isAppInstalled("com.facebook.katana")){
                try {
                    String url = "fb://page/100000000000001";
                    PackageManager packageManager = RGActivityHelper.getContext().getPackageManager();
                    packageManager.getPackageInfo("com.facebook.katana", 0);
                    RGActivityHelper.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url)));
                } catch (Exception e) {
                    RGActivityHelper.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://www.facebook.com/ExampleGamePage")));
                }
                return true;
            }
        } else if(socialType.equals("twitter")){
            if(isAppInstalled("com.twitter.android")){
                try {
                    String url = "twitter://user?screen_name=ExampleGameJapan";
                    PackageManager packageManager = RGActivityHelper.getContext().getPackageManager();
                    packageManager.getPackageInfo("com.twitter.android", 0);
                    RGActivityHelper.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url)));
                }catch (Exception e){
                    RGActivityHelper.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://twitter.com/ExampleGameJapan")));
                }
                return true;
            }
        }
        return false;
    }
//打开应用商店
    public static void OpenStorePage(){
        // Which store page opens is decided by PlatformHelper.
        PlatformHelper.getInstance().openStore();
    }
    /**
     * 判断某个app是否安装了
     */
    public static boolean isAppInstalled(String packagename) {
        // Tries the launch intent first, which exists only for apps with a launcher activity.
        // Otherwise it falls back to getPackageInfo, which throws NameNotFoundException for a
        // missing package; that exception is caught below and becomes false.
        try {
            PackageInfo packageInfo = null;
            Intent mainIntent = RGActivityHelper.getContext().getPackageManager().getLaunchIntentForPackage(packagename);
            if (mainIntent != null) {
                return true;
            } else {
                // The flag only makes the lookup also fetch signatures; the result is just tested
                // for null.
                packageInfo = RGActivityHelper.getContext().getPackageManager().getPackageInfo(packagename, PackageManager.GET_SIGNATURES);
                if (packageInfo == null) {
                    return false;
                } else {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Nothing in this class writes it. It starts empty, so GetDeepLinkData returns "" until other
     * code sets this public field.
     */
    public static String DeepLink = "";
    public static String GetDeepLinkData(){
        return DeepLink;
    }

    public static boolean GameOver(){
        // The SDK's boolean is returned unchanged.
        return RGSDKManager.rg_gameOver();
    }

    public static String GetDeviceCountry(){
        // Country of the default JVM locale, e.g. "US", or "" if that locale has none. It does not
        // use the SIM or the network; getSafeCountry checks the SIM first.
        String country = Locale.getDefault().getCountry();
        Log.d("JS_CALL_JAVA", "GetDeviceCountry");
        return country;
    }
    public static String GetDeviceLanguage() {
        Locale locale = null;
        // From API 24 this takes the first entry of the user's locale list, otherwise the default
        // locale. E.g. English in the US gives "en-US"; a locale with no country gives a trailing
        // dash, "en-".
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        String devicelanguage = locale.getLanguage() + "-" + locale.getCountry();

        Log.d("JS_CALL_JAVA", "GetDeviceLanguageEx==" + devicelanguage);
        return devicelanguage;
    }
    public static String GetStoreCurrentyCode(){
        Log.d("JS_CALL_JAVA", "GetStoreCurrentyCode");
        // The currency code comes from PayHelper's store data.
        return PayHelper.getInstance().getCurrencyCode();
    }
    public static String getMacAdress(){
        // These three device identifiers come from static methods on AppActivity, not from this
        // class.
        return AppActivity.getMacAdress();
    }
    public static String GetImei(){
        return AppActivity.getImei();
    }
    public static String GetGpsAdid(){
        return AppActivity.GetAdid();
    }

    public static String GetAppsflyerDeviceId(){
        Log.d("JS_CALL_JAVA", "GetAppsflyerDeviceId");
        // The ID comes from the StatisticsHelper singleton; GetGaid below reads a static field
        // instead.
        return StatisticsHelper.getInstance().getAppsFlyerId();
    }

    public static String GetGaid() {
        // Returns the field's current value as is, with no lookup of its own.
        String gaid = StatisticsHelper.GoogleAID;
        Log.d(TAG, "GetGaid:" + gaid);
        return gaid;
    }

    public static String GetADChannel() {
        return AdHelper.getInstance().getADType();
    }

    public static String GetAndroidId(){
        String androidid = "";
        try {
            // Any exception leaves the result as "".
            androidid = Settings.System.getString(RGActivityHelper.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        Log.d(TAG, "GetAndroidId:" + androidid);
        return androidid;
    }
    public static void PostSDKEvent(String name){
        // Unvalued events are posted with the value "0", so the SDK sees them exactly as
        // PostValuedSDKEvent(name, "0").
        RGSDKManager.rg_postSimpleEvent(name, "0");
    }
    public static void PostValuedSDKEvent(String name, String value){
        RGSDKManager.rg_postSimpleEvent(name, value);
    }
    public static boolean needRealNameVerify(){
        // Always false, so script never starts real-name verification on this platform.
        return false;
    }
    public static int GetRealnameStatus() {
        int ret;
        try {
            // Returns -1 if the helper throws; otherwise the helper's own status code passes
            // through.
            ret = PlatformHelper.getInstance().getRealNameStatus();
        } catch (Exception e){
            return -1;
        }
        Log.d(TAG, "GetRealnameStatus:" + ret);
        return ret;
    }

    public static int GetNetworkState() {
        // 1 only when there is an active network that is available and of type Wi-Fi. Mobile data,
        // no network and any exception all give 0.
        int ret = 0;
        try {
            ConnectivityManager connMgr = (ConnectivityManager) RGActivityHelper.getCurrentActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo otherNetInfo = connMgr.getActiveNetworkInfo();
            if (otherNetInfo != null && otherNetInfo.isAvailable() && otherNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                ret = 1;
            }
        } catch (Exception e){
            return ret;
        }
        Log.d(TAG, "GetNetworkState:" + ret);
        return ret;
    }
    public static boolean HasLightSensorManager() {
        // True only when the device reports a default light sensor. A missing sensor service or
        // any exception gives false.
        Context context = RGActivityHelper.getContext();
        Sensor lsSensor = null;
        try {
            SensorManager lsManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            lsSensor = lsManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        } catch (Exception e) {

        }

        Log.d(TAG, "HasLightSensorManager:" + (lsSensor != null));
        return lsSensor != null;

    }
    public static void callOnEnterGame() {
        RGActivityHelper.getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    public static String GetBuildInfo() {
        // Packs the android.os.Build fields into one JSON string. time is Build.TIME, epoch
        // milliseconds as a long; the rest are strings. JSONObject.put with a null value removes
        // the key, so a null field is simply absent. If a put throws, the fields added so far are
        // still returned.
        JSONObject obj = new JSONObject();
        try {
            obj.put("board", Build.BOARD);
            obj.put("bootLoader", Build.BOOTLOADER);
            obj.put("brand", Build.BRAND);
            obj.put("device", Build.DEVICE);
            obj.put("display", Build.DISPLAY);
            obj.put("fingerPrint", Build.FINGERPRINT);
            obj.put("hardware", Build.HARDWARE);
            obj.put("host", Build.HOST);
            obj.put("id", Build.ID);
            obj.put("manufacturer", Build.MANUFACTURER);
            obj.put("model", Build.MODEL);
            obj.put("product", Build.PRODUCT);
            obj.put("tags", Build.TAGS);
            obj.put("time", Build.TIME);
            obj.put("type", Build.TYPE);
            obj.put("user", Build.USER);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return obj.toString();
    }

    /**
     * Returns true when any of three checks matches: build-property patterns, a network operator
     * named "android", or no activity able to handle a dial intent. The checks run in that order
     * and the first match returns; any exception makes the method return false.
     */
    public static boolean HasIllegalDeviceFeature() {
        try {
            Intent intent = new Intent();
            // The dial intent is only resolved, never started, so no call is placed.
            intent.setData(Uri.parse("tel:112113"));
            intent.setAction(Intent.ACTION_DIAL);
            Context context = RGActivityHelper.getCurrentActivity();

            boolean isTelPhone = (intent.resolveActivity(context.getPackageManager()) != null);

            TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);


            // Matches typical emulator build values. SERIAL is compared with "unknown" only below
            // API 26, because from API 26 real devices without the needed permission also report
            // "unknown".
            if (Build.FINGERPRINT.startsWith("generic")
                    || Build.FINGERPRINT.toLowerCase()
                    .contains("vbox")
                    || Build.FINGERPRINT.toLowerCase()
                    .contains("test-keys")
                    || Build.MODEL.contains("google_sdk")
                    || Build.MODEL.contains("Emulator")
                    || (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && Build.SERIAL.equalsIgnoreCase("unknown"))
                    || Build.SERIAL.equalsIgnoreCase("android")
                    || Build.MODEL.contains("Android SDK built for x86")
                    || Build.MANUFACTURER.contains("Genymotion")
                    || (Build.BRAND.startsWith("generic") && Build.DEVICE
                    .startsWith("generic"))
                    || "google_sdk".equals(Build.PRODUCT)) {
                return true;
            }
            // A null TelephonyManager skips this test instead of matching.
            if ((telManager != null)
                    && (telManager.getNetworkOperatorName()
                    .toLowerCase()
                    .equals("android"))) {
                return true;
            }

            // A device with no dialer is flagged, so tablets without telephony also return true.
            if (!isTelPhone) {
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Prefers the SIM country, then the first locale's country, then "", and upper-cases the
     * result; e.g. SIM "jp" gives "JP". If anything throws, it falls back to GetDeviceCountry,
     * which reads the default locale instead of the locale list.
     */
    public static String getSafeCountry() {
        try {
            String country = "";
            Context context = RGActivityHelper.getCurrentActivity();
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            country = (tm != null) ? tm.getSimCountryIso() : "";


            if ((country == null) || country.trim().isEmpty()) {
                Locale loc = getLocale();
                if (null != loc) {
                    country = loc.getCountry();
                }
            }

            if ((country == null) || country.trim().isEmpty()) {
                country = "";
            }
            // Locale.US keeps the upper-casing the same whatever the device locale is, e.g. it
            // avoids the Turkish dotted capital I.
            return country.toUpperCase(Locale.US);
        } catch (Exception ex) {
            ex.printStackTrace();
            return GetDeviceCountry();
        }
    }

    public static Locale getLocale() {
        // Same API 24 split as GetDeviceLanguage: the first entry of the locale list, otherwise
        // the default locale.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return LocaleList.getDefault().get(0);
        } else {
            return Locale.getDefault();
        }
    }

}
