/*
 * Forwards the host activity's lifecycle callbacks and the game's analytics events to
 * StatisticsHelper, and routes the Google sign-in result to PlatformHelper. Every entry point is
 * static, and several lifecycle hooks are empty. rg_onCreate initialises StatisticsHelper, which
 * the resume, pause and event calls then use. Each event method builds a fresh string map and
 * posts it under a fixed or caller-given event name, most of them also logging under Tag.
 */
package com.velvatro.sdkManager;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.velvatro.helper.PlatformHelper;
import com.velvatro.helper.StatisticsHelper;

import java.util.HashMap;
import java.util.regex.Pattern;

public class RGSDKManager {
    public static String LOG_TAG = "RGSDKManager";
    public static final String Tag = "RGSDKManager";

    private static RGSDKManager _instance;
    /**
     * Built on the first call; all other members are static and never touch this instance.
     */
    public static RGSDKManager getInstance(){
        if (_instance == null) {
            _instance = new RGSDKManager();
        }
        return  _instance;
    }
    // ------------------------------------------------
    // common funciton
    public static boolean rg_needCheckIsTaskRoot(){
        return  true;
    }

    public static void rg_onCreate(Bundle bundle){
        StatisticsHelper.getInstance().init();
    }

    // game default method
    public static void rg_onStart(){
    }

    public static void  rg_onRestart(){
    }

    public static void rg_onResume(){
        StatisticsHelper.onResumeEvent();
    }
    public static void rg_onPause(){
        StatisticsHelper.onPauseEvent();
    }

    public static void rg_onStop(){
    }

    public static void rg_onDestroy(){
        // Ends the whole process with status 1 when the activity is destroyed, so this call never
        // returns to the caller.
        System.exit(1);
    }

    public static void rg_onActivityResult(int requestCode, int resultCode, Intent data){
        // Only the Google sign-in request code is handled; any other result is ignored here.
        if (requestCode == PlatformHelper.RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    private static void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed, which sends control to the
            // fallback branch.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            PlatformHelper.getInstance().LoginSuccess(account);
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            Log.w("handleSignInResult", "signInResult:failed code=" + e.getStatusCode());
            // A failed Google sign-in falls back to PlatformHelper.LoginPF with the literal
            // googleplay; the status code is only logged.
            PlatformHelper.getInstance().LoginPF("googleplay");
        }
    }

    public static void rg_onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
    }

    public static void rg_onConfigurationChanged(Configuration newConfig){
    }

    public static void rg_onNewIntent(Intent intent){
    }

    public static boolean rg_gameOver(){
        return false;
    }

    // ------------------------------------------------
    // other funciton

    public static void setPayCNYTotal(int Total){
    }

    public static void rg_updateGameInfo(String playerId, String playerName, String playerServerName, String playerIcon, int playerLevel, String playerPower, int playerVipLevel, String extraJson) {
    }

    public static void rg_onRegisterFinish(String userId){
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("uid", userId);
        // userId goes under key uid; a null userId is put into the map as is.
        StatisticsHelper.postEvent("user_register", data);
        Log.d(Tag, "rg_onRegisterFinish");
    }

    public static void rg_onEnterGame(){
    }

    public static void rg_modEvent_Purchase(String payPriceStr, String exchangeIdStr, String currencyStr, String quantityStr, String orderidStr, String paymentenvStr) {

        Log.d(Tag, "rg_modEvent_Purchase");
        // Unlike the pay-over-30 event, these fields go through StatisticsHelper's dedicated
        // purchase call rather than a generic map.
        StatisticsHelper.postPurchaseEvent(payPriceStr, exchangeIdStr, currencyStr, quantityStr, orderidStr, paymentenvStr);
    }

    public static void rg_modEvent_payOver30rmb(String payPriceStr, String exchangeIdStr, String currencyStr, String quantityStr, String orderidStr, String paymentenvStr) {

        Log.d(Tag, "rg_modEvent_payOver30rmb===");
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("payprice", payPriceStr);
        data.put("exchange", exchangeIdStr);
        data.put("currency", currencyStr);
        data.put("quantity", quantityStr);
        data.put("orderid", orderidStr);
        data.put("paymentenv", paymentenvStr);
        // Same six inputs as rg_modEvent_Purchase, put under short keys and posted as a generic
        // event.
        StatisticsHelper.postEvent("rgevent_pay_over30rmb", data);
    }

    public static void rg_modEvent_WatchAd(String adType){

        Log.d(Tag, "rg_modEvent_WatchAd");

        HashMap<String, String> data = new HashMap<String, String>();
        data.put("admobType", adType);
        StatisticsHelper.postEvent("rgwatchad", data);
    }

    public  static  void rg_modEvent_WechatShare(){

        Log.d(Tag, "rg_modEvent_WechatShare");

        HashMap<String, String> data = new HashMap<String, String>();
        data.put("shareType", "wechat");
        StatisticsHelper.postEvent("rgwechatshare", data);
    }

    public static void rg_modEvent_loadingFinish(String AdPlatform){

        Log.d(Tag, "rg_modEvent_loadingFinish");

        HashMap<String, String> data = new HashMap<String, String>();
        data.put("AdPlatform", AdPlatform);
        StatisticsHelper.postEvent("rgwatchad_loadingFinish", data);
    }

    public static void rg_modEvent_ToSeeAd(String AdPlatform){
        Log.d(Tag, "rg_modEvent_ToSeeAd");

        HashMap<String, String> data = new HashMap<String, String>();
        data.put("AdPlatform", AdPlatform);
        StatisticsHelper.postEvent("rgwatchad_needToSee", data);
    }

    public static void rg_modEvent_WatchAdFinish(Integer ret, String AdPlatform){
        Log.d(Tag, "rg_modEvent_WatchAdFinish");

        HashMap<String, String> data = new HashMap<String, String>();
        data.put("AdPlatform", AdPlatform);
        // ret must be non-null because toString is called on it; e.g. 1 is sent as "1".
        data.put("ret", ret.toString());
        StatisticsHelper.postEvent("rgwatchad_watchFinish", data);
    }

    public static void rg_userLogout(){
        HashMap<String, String> data = new HashMap<String, String>();
        // Posts the logout event with an empty map.
        StatisticsHelper.postEvent("user_logout", data);
    }

    public static void rg_postSimpleEvent(String id, String flag){

        HashMap<String, String> data = new HashMap<String, String>();
        // The flag goes under the fixed key value, with id used as the event name.
        data.put("value", flag);
        StatisticsHelper.postEvent(id, data);

        Log.d("PostSimpleEvent", id);
    }

    /**
     * parameter must be non-null, since split throws on null. It reads k`|`v^|^k`|`v, with or
     * without a closing ^|^, the separators taken literally. Pieces that do not yield at least two
     * parts are dropped, so the event may post with an empty map.
     */
    public static void rg_postCustomEvent(String eventID, String parameter){

        HashMap<String, String> data = new HashMap<String, String>();

        // Limit -1 keeps trailing empty pieces, so "a`|`1^|^" gives ["a`|`1", ""], and the empty
        // piece then fails the length check.
        String[] queries = parameter.split(Pattern.quote("^|^"), -1);
        if (queries != null && queries.length != 0){
            for (int i=0; i < queries.length; i++) {
                String query = queries[i];
                // Without a limit split drops trailing empties, so "k`|`" yields just ["k"] and is
                // skipped, while "a`|`1`|`x" keeps only a=1.
                String[] pair = query.split(Pattern.quote("`|`"));
                if (pair.length > 1) {
                    // A repeated key keeps the value from its last occurrence.
                    data.put(pair[0], pair[1]);
                }
            }
        }
        StatisticsHelper.postEvent(eventID, data);

        Log.d("rg_postCustomEvent", eventID + " value:" + parameter);
    }

    public static void rg_postLVEvent(int level){
        StatisticsHelper.postLVEvent(level);
    }

}
