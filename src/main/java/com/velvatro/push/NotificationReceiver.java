/*
 * Fires a local notification from the received intent only while the app is in the background. In
 * the foreground it returns without showing anything, and any Throwable from the firing step is
 * caught and printed.
 */
package com.velvatro.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.velvatro.utils.CommonUtil;

public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("NotificationReceiver","onReceive Local notification Intent: "+intent.toString());
        if(CommonUtil.isAppInForeground(context)) {
            return;
        }
        try {

            LocalNotificationManager localNotificationManager = new LocalNotificationManager(context);
            localNotificationManager.fireNotification(context,intent);
            
        }catch (Throwable e){
            e.printStackTrace();
        }

    }
}
