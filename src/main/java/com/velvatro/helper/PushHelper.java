/*
 * Keeps one PushHelper for the app, holding a messaging token and a lazily built notification
 * manager that its static methods share. initPushService creates the default notification channel
 * and asks Firebase Cloud Messaging for the token, which arrives later in a callback. addLocalPush
 * converts a delay in milliseconds to seconds and passes it to sendNotify, which fills a
 * LocalNotification, schedules it and persists it. The cancel methods remove a scheduled
 * notification together with its persisted copy, and the id "-1" selects all of them.
 */
package com.velvatro.helper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.RGActivity.RGActivityHelper;
import com.dalrolio.redwar.gp.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.velvatro.push.LocalNotification;
import com.velvatro.push.LocalNotificationManager;

import java.util.Date;

public class PushHelper {

    public static final String Tag = "PushHelper";
    private int numMessages = 0;
    private String pushToken;
    /**
     * Built on first use by getManager from the context RGActivityHelper supplies, then reused by
     * every static method here.
     */
    private static LocalNotificationManager manager;

    private static PushHelper _instance;
    /**
     * Counts sendNotify calls for the life of the process and is not reset here; each new
     * notification carries the running total.
     */
    private static int notifyCount;

    private static LocalNotificationManager getManager(){
        if(manager == null){
            manager = new LocalNotificationManager(RGActivityHelper.getContext());
        }
        return manager;
    }

    public static PushHelper getInstance() {
        if (_instance == null) {
            _instance = new PushHelper();
        }
        return _instance;
    }


    public void initPushService(Context context) {

        // Notification channels exist only from API 26 (O), so older releases skip this step; this
        // call creates the channel with LOW importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId  = context.getResources().getString(R.string.default_notification_channel_id);
            String channelName = context.getResources().getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager =
                    context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_LOW));
        }


        // The token request is asynchronous, so initPushService returns before pushToken is set; a
        // failed request only logs a warning and leaves the field as it was.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w(Tag, "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        pushToken = task.getResult();
                    }
                });
    }

    /**
     * Returns null until the token callback started by initPushService has succeeded.
     */
    public  String getPushToken(Context context) {
        return pushToken;
    }


    /**
     * Integer division turns millisLater into whole seconds, so 90500 becomes 90 and anything
     * under 1000 becomes 0, which fires at once. The notification id is always 0, title2 is passed
     * as both code and push type, and the title shown comes from the app_name string, not from
     * title.
     */
    public void addLocalPush(Context context, String title, String bodyText, String title2,
                             int millisLater) {
        NotificationManager m = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);

        String channelId = context.getResources().getString(R.string.default_notification_channel_id);
        // Creating a channel whose id already exists does not change its importance, so whichever
        // of this call and initPushService first creates the channel fixes its level (DEFAULT
        // here, LOW there).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel channel = new NotificationChannel(channelId,
                    context.getResources().getString(R.string.default_notification_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            m.createNotificationChannel(channel);
        }

        // sendNotify takes seconds
        sendNotify(0, title, bodyText, millisLater / 1000, title2, "", title2, 0);
    }

    /**
     * Passing -1 reaches the "-1" branch of cancel and clears every notification.
     */
    public static void cancelNotification(int notifyId) {
        cancel(Integer.toString(notifyId));
    }

    /**
     * The id "-1" cancels everything; any other id cancels that one notification and drops its
     * persisted copy.
     */
    public static void cancel(String id) {
        if ("-1".equals(id)) {
            getManager().cancelAll();
            getManager().unpersistAllNotifications();
        } else {
            getManager().cancel(id);
            getManager().unpersistNotification(id);
        }

    }

    /**
     * Unlike cancel("-1"), this also calls clearCurrentNotificationContent on the manager.
     */
    public static void cancelAll() {
        Log.d("LocalNotify", "start cancel all");

        getManager().cancelAll();
        getManager().unpersistAllNotifications();
        getManager().clearCurrentNotificationContent();
        Log.d("LocalNotify", "end cancel all");
       
    }

    /**
     * The displayed title is set from app_name, notificationId becomes the notification's code,
     * and seconds_after sets the fire time relative to now.
     */
    public static void sendNotify(int notifyId, String notificationTitle, String body,
                                  int seconds_after, String notificationId, String pushSound,
                                  String pushType, int messageType) {
        // Schedule Notification in given number of seconds
        notifyCount++;
        Log.d("LocalNotify",
                "send notify after " + seconds_after + " seconds with body: " + body+"   messageType:"+messageType);

        Log.d("LocalNotify","local notification seconds after adjust: "+seconds_after);

        LocalNotification localNotification = new LocalNotification(RGActivityHelper.getContext().getClass()
                .getName());


        localNotification.code = notificationId;

        localNotification.notifyId = notifyId;
        // seconds_after * 1000 is int arithmetic, so it is exact only up to 2147483 seconds and
        // wraps beyond that before being added to the long time. For example, 90 gives a fire date
        // 90000 ms from now.
        localNotification.fireDate = new Date(System.currentTimeMillis() + seconds_after * 1000);
        localNotification.repeatInterval = 0;
        localNotification.body = body;
        localNotification.pushType = pushType;

        localNotification.title = RGActivityHelper.getContext().getString(R.string.app_name);

        // For example, the third sendNotify call in a process gets 3.
        localNotification.numberAnnotation = notifyCount;
        localNotification.iconResourceId = R.drawable.simple_notification_icon;
        localNotification.soundKey = pushSound;
        localNotification.vibrate = true;
        localNotification.messageType = messageType;

        localNotification.actionData = new byte[] {};

        // The manager schedules the notification first and then stores the same object, and cancel
        // and cancelAll later remove that stored copy.
        getManager().notify(localNotification);

        getManager().persistNotification(localNotification);

    }

}
