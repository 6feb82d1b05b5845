/*
 * Turns native events such as device ID, show/hide, payment, login results, analytics events,
 * sharing and channel info into JavaScript call strings, and sends each string to
 * callCocosCreatorFunc. callCocosCreatorFunc queues the string for evaluation on the current
 * activity's GL thread. Every target function is a member of the object named by
 * RGAndroidCocosHelper.cocosCallBackClazzName. Several calls pass curPlatForm as their first
 * argument. Show and hide events are gated by static flags in RGActivityHelper, and the static
 * useHeadImgCache decides whether a saved head-image path is also stored in shared preferences.
 */
package com.cocos.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.RGActivity.RGActivityHelper;

import java.util.Map;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class RGCocosCallbackHelper {
    /**
     * The fully qualified class name, used as the tag for every log call in this class.
     */
    private static final String TAG = RGCocosCallbackHelper.class.getName();
    public static void ReportError(String message) {
    }
    /**
     * Literal passed as the platform argument to several of the JavaScript callbacks below.
     */
    private static final String curPlatForm = "android";


    public static void callCocosCreatorFunc(String vScript) {
        Log.d(TAG, " call creator script: " + vScript);
        // Evaluation is posted to the GL thread, so this method returns before the script runs,
        // and scripts run in the order they were queued.
        RGActivityHelper.getCurrentActivity().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(vScript);
            }
        });
    }

    public static void getDeviceIdCallback(String deviceId) {
        Log.d(TAG, "getDeviceIdCallback begin deviceId:" + deviceId);

        Log.d(TAG, "js_rgGetDeviceId begin");
        // With deviceId abc this yields <class>.js_rgGetDeviceId("android"
        // ,"abc","localDeviceId"); and deviceId goes in verbatim between double quotes.
        callCocosCreatorFunc(RGAndroidCocosHelper.cocosCallBackClazzName + ".js_rgGetDeviceId(\"" + curPlatForm + "\" ,\"" + deviceId + "\",\"localDeviceId\");");
    }


    public static void OnShowCallback() {
        // Returns without queuing anything while onShowActive is false, so the script sees no show
        // event.
        if (!RGActivityHelper.onShowActive)
            return;
        Log.d(TAG, "OnShowCallBack begin");
        callCocosCreatorFunc(RGAndroidCocosHelper.cocosCallBackClazzName + ".js_rgOnShowCallback();");
    }

    public static void OnHideCallback() {

        if (!RGActivityHelper.onHideActive)
            return;

        Log.d(TAG, "OnHideCallBack begin");
        callCocosCreatorFunc(RGAndroidCocosHelper.cocosCallBackClazzName + ".js_rgOnHideCallback();");
    }

    public static void PayCallBack(String data) {
        Log.d(TAG, "js_PayCallBack begin");
        // data goes in verbatim inside single quotes as one JavaScript string argument.
        callCocosCreatorFunc(
                RGAndroidCocosHelper.cocosCallBackClazzName + ".js_PayCallBack('" + data + "');");
    }

    public static void resendGoodsCallBack(String data) {
        Log.d(TAG, "js_payResendCallBack begin");
        callCocosCreatorFunc(
                RGAndroidCocosHelper.cocosCallBackClazzName + ".js_payResendCallBack('" + data + "');");
    }


    /**
     * When true, savedLocalHeadPathCallBack also persists the local path before notifying the
     * script.
     */
    static boolean useHeadImgCache = true;
    public static void PauseGame() {
        callCocosCreatorFunc(RGAndroidCocosHelper.cocosCallBackClazzName + ".js_pauseGame()");
    }
    public static void ResumeGame() {
        callCocosCreatorFunc(RGAndroidCocosHelper.cocosCallBackClazzName + ".js_resumeGame()");
    }
    public static void UserLogoutCallBack() {
        Log.d(TAG, "UserLogoutCallBack");
        callCocosCreatorFunc(RGAndroidCocosHelper.cocosCallBackClazzName + ".js_userLogoutCallback();");
    }

    public static void savedLocalHeadPathCallBack(String localHeadPath, String remotePath) {
        if (useHeadImgCache) {
            // Stores the path in the "WB_CACHE" preference file under LOCAL_HEADIMG_CACHE; commit
            // writes synchronously, so the value is saved before the script callback is queued.
            SharedPreferences preferences = RGActivityHelper.getContext().getSharedPreferences("WB_CACHE", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = preferences.edit();
            edit.putString("LOCAL_HEADIMG_CACHE", localHeadPath);
            edit.commit();
        }
        Log.d(TAG, "js_payResendCallBack begin");
        callCocosCreatorFunc(
                RGAndroidCocosHelper.cocosCallBackClazzName + ".js_savedLocalHeadPathCallBack('" + curPlatForm + "','" + localHeadPath + "','" + remotePath + "');");
    }

    public static void GetWXCodeCallBack(String authResult, String WXErr) {

        Log.d(TAG, "GetWXCodeCallBack begin Code:" + authResult);
        // An empty WXErr means success and any other text means failed; WXErr must be non-null
        // because isEmpty is called on it.
        String bResult = WXErr.isEmpty() ? "success" : "failed";
        // Backslashes are doubled before double quotes are escaped, so a"b becomes a\"b; in the
        // opposite order the backslash added for the quote would itself be doubled, giving a\\"b,
        // which ends the literal early.
        callCocosCreatorFunc( RGAndroidCocosHelper.cocosCallBackClazzName + ".js_wxLoginResultCallback(\"" + curPlatForm + "\" ,\"" + bResult + "\",'" + authResult + "',\"" + WXErr.replace("\\", "\\\\").replace("\"", "\\\"") + "\");");
    }

    public static void GetPFCodeCallBack(String accessToken, String callBackStr) {
        Log.d(TAG, "GetPFCodeCallBack begin Code:" + accessToken);
        // Same rule as the WeChat callback: an empty callBackStr reports success.
        String bResult = callBackStr.isEmpty() ? "success" : "failed";
        callCocosCreatorFunc( RGAndroidCocosHelper.cocosCallBackClazzName + ".js_pfLoginResultCallback(\"" + curPlatForm + "\" ,\"" + bResult + "\",'" + accessToken + "',\"" + callBackStr + "\");");
    }

    public static void PFLoginCallBack(String pfType, String accessToken, String details) {

        Log.d(TAG, "PFLoginCallBack begin Code:" + accessToken);
        String bResult = details.isEmpty() ? "success" : "failed";
        // pfType takes the place of the platform string here, and details is passed as the fourth
        // argument.
        callCocosCreatorFunc( RGAndroidCocosHelper.cocosCallBackClazzName + ".js_pfLoginCallback(\"" + pfType + "\" ,\"" + bResult + "\",'" + accessToken + "',\"" + details + "\");");
    }

    public static void LoginGuestCallBack(String accessToken, String details) {

        Log.d(TAG, "LoginGuestCallBack begin Code:" + accessToken);
        String bResult = details.isEmpty() ? "success" : "failed";
        // The script gets only the result and token; details only decides whether the result is
        // success or failed.
        callCocosCreatorFunc( RGAndroidCocosHelper.cocosCallBackClazzName + ".js_pfLoginGuestCallback(\"" + bResult + "\",'" + accessToken + "');");
    }

    public static void PFLoginCallBackNew(String pfType, String accessToken, String details) {

        Log.d(TAG, "PFLoginCallBack begin Code:" + accessToken);
        String bResult = details.isEmpty() ? "success" : "failed";
        // Differs from PFLoginCallBack only in the target function and in wrapping details in
        // single quotes.
        callCocosCreatorFunc( RGAndroidCocosHelper.cocosCallBackClazzName + ".js_pfLoginResultCallback(\"" + pfType + "\" ,\"" + bResult + "\",'" + accessToken + "','" + details + "');");
    }


    public static void SetFastLineHost(String url, int port) {
        // port is concatenated inside quotes, so the script receives it as a string, e.g. "8080".
        callCocosCreatorFunc( RGAndroidCocosHelper.cocosCallBackClazzName + ".js_findBestConnectIpCallback(\"" + curPlatForm + "\",\"" + url + "\",\"" + port + "\");");
    }

    public static void Rg_sendBI(String activeKey, Map<String, String> paramsMap) {
        Log.d(TAG,"Rg_sendBI   activeKey :  "+ activeKey+"    paramsMap: "+paramsMap.toString());
        String funcName = RGAndroidCocosHelper.cocosCallBackClazzName + ".js_nativeCallBI";
        // The JSON built below is placed inside a double-quoted JavaScript literal, so its own
        // quotes are written as \" (the Java text "\\\"" produces those two characters).
        String funcStr = funcName + "(\"" + curPlatForm + "\" ";
        String jsonStr = "";
        for (Map.Entry<String, String> e : paramsMap.entrySet()) {
            String key = e.getKey();
            String val = e.getValue();
            String format = "";
            // The first entry opens the object and later entries are prefixed with a comma; both
            // branches emit the same key/value text, in the map's iteration order.
            if (jsonStr.length() > 0) {
                jsonStr += ",";
                format = "\\\"" + key + "\\\":\\\"" + val + "\\\"";
            }
            else if (jsonStr.length() == 0) {
                jsonStr = "{";
                format = "\\\"" + key + "\\\":\\\"" + val + "\\\"";
            }
            jsonStr += format;
        }

        // An empty map leaves jsonStr empty, so the call becomes js_nativeCallBI("android"
        // ,"key",""); one entry a=1 gives "{\"a\":\"1\"}".
        if (jsonStr.length() > 0)
            jsonStr += "}";


        funcStr += ",\"" + activeKey + "\"" + ",\"" + jsonStr + "\"";

        funcStr += ");";

        Log.d(TAG,"script: " + funcStr);
        callCocosCreatorFunc(funcStr);
    }

    public static void ShareCallBack(int platform, String result) {
        Log.i(TAG, "ShareCallBack Code:" + platform);
        // platform becomes a quoted string, and result is escaped in the same order as WXErr.
        callCocosCreatorFunc( RGAndroidCocosHelper.cocosCallBackClazzName + ".jsShareResultCallback(\"" + platform + "\",\"" + result.replace("\\", "\\\\").replace("\"", "\\\"") + "\");");
    }

    public static void ShowADCallBack(String str) {

    }

    public static void noticeChannelInfo(String key, String val) {
        Log.d(TAG,"noticeChannelInfo" + key + "," + val);
        callCocosCreatorFunc(RGAndroidCocosHelper.cocosCallBackClazzName + ".jsChannelInfoCallBack(\"" + key + "\",\"" + val + "\");");
    }
}
