/*
 * Small static helpers for runtime permissions, storage state and foreground detection.
 * requirePermission relies on hasPermission: a request goes to the current activity only on API
 * 23+ and only when some permission in the set is missing. The answer is delivered to that
 * activity under REQUEST_CODE_ASK_PERMISSIONS. isAppInForeground picks task inspection or process
 * inspection by API level.
 */
package com.velvatro.utils;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import androidx.core.app.ActivityCompat;

import com.RGActivity.RGActivityHelper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

public class CommonUtil {

    public static final int REQUEST_CODE_ASK_PERMISSIONS = 109999;

    public static void requirePermission(String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasPermission(permissions)) {
                // The grant result arrives later in the activity's permission callback; this
                // method does not wait for it.
                ActivityCompat.requestPermissions(RGActivityHelper.getCurrentActivity(), permissions, REQUEST_CODE_ASK_PERMISSIONS);
            }
        }
    }

    public static void requirePhoneStatePermission() {
        // Acts only on API 30 and later; on older versions no request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            String[] permissions = new String[] {
                    Manifest.permission.READ_PHONE_STATE
            };

            if (!hasPermission(permissions)) {
                requirePermission(permissions);
            }
        }
    }

    public static boolean hasPermission(String[] permission){
        // Starts true and ANDs each result, so one denied permission gives false and an empty
        // array gives true.
        boolean hasPermission = true;
        for(String p:permission){
            hasPermission &=(RGActivityHelper.getContext().getApplicationContext().checkCallingOrSelfPermission(p)== PackageManager.PERMISSION_GRANTED);
        }

        return hasPermission;
    }

    public static boolean isEmpty(String str) {
        return (str == null || str.equals(""));
    }

    public static boolean isAvaiableSDcard() {
        try {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static String getSDcardPath() {
        String path = "";

        try {
            // An empty string is returned when resolving the canonical path throws.
            path = Environment.getExternalStorageDirectory().getCanonicalPath();
        } catch (IOException e) {
        }

        return path;
    }

    public static boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE) ;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Before Lollipop, the top activity of the most recent task decides the answer.
            List<ActivityManager.RunningTaskInfo> appProcesses = activityManager.getRunningTasks(1);
            if (!appProcesses.isEmpty()) {
                if (appProcesses.get(0).topActivity.getPackageName().equals(context.getPackageName())) {
                    return true;
                }
            }
        } else {
            List<ActivityManager.RunningAppProcessInfo> appProcesses
                    = activityManager.getRunningAppProcesses();
            try {
            // processState is a hidden field, read via reflection
            Field processStateField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");

            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // A process counts only with foreground importance, reason code 0, a hidden
                // processState of 2 and a name equal to the package name.
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.importanceReasonCode == 0) {
                    try {
                        int state = processStateField.getInt(appProcess);
                        if (state == 2) {
                            if (appProcess.processName.equals(context.getPackageName())) {
                                return true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            } catch (Exception e) {
                // A missing processState field, or a null process list that makes the loop throw,
                // ends here, and the method returns false.
                e.printStackTrace();
            }
        }

        return false;
    }
}
