/*
 * Turns a LocalNotification into JSON and hands it to the system to come back at its fire date.
 * From API 26 this is a job with a minimum latency; below that it is a wake-up alarm aimed at a
 * broadcast receiver. The two fireNotification overloads read that JSON back from the broadcast
 * intent or the job extras, and show posts the notification. show also records the JSON as the
 * current content. The code's hashCode is used as the job id, as the alarm and tap request codes
 * and, with notifyId, the code is the notification tag. Scheduling the same code again therefore
 * replaces the earlier job or alarm, and cancel can reach all three. Persisting in the scheduled
 * store is a separate call from scheduling.
 */
package com.velvatro.push;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PersistableBundle;
import android.util.Base64;
import android.util.Log;

import com.dalrolio.redwar.gp.R;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Schedules local notifications with the system, shows them when they fall due and keeps the
 * scheduled ones in SharedPreferences under their code.
 */
public class LocalNotificationManager {
    private static final String TAG = "LocalNotify";
    /** Extra of the job or the broadcast that carries the notification as JSON. */
    public static final String EXTRA_NOTIFICATION = "local_notification";
    /**
     * Single key in the current store; it holds the JSON of the last notification shown.
     */
    private static final String CURRENT_CONTENT = "current";

    private final Context context;
    /**
     * Code to JSON of each persisted notification; cancel reads notifyId from here and cancelAll
     * walks its keys.
     */
    private final SharedPreferences scheduled;
    /**
     * Holds only the last shown notification, under CURRENT_CONTENT.
     */
    private final SharedPreferences current;

    public LocalNotificationManager(Context context) {
        this.context = context;
        this.scheduled = context.getSharedPreferences("local_notifications", Context.MODE_PRIVATE);
        this.current = context.getSharedPreferences("local_notification_content", Context.MODE_PRIVATE);
    }

    /**
     * From API 26 a job for NotificationJobService, below it an alarm for NotificationReceiver, due
     * at n.fireDate.
     */
    public void notify(LocalNotification n) {
        String json = toJson(n);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PersistableBundle extras = new PersistableBundle();
            extras.putString(EXTRA_NOTIFICATION, json);
            // For example, a fire date five minutes ahead gives 300000 ms. A date already past
            // gives 0, so the job may run at once.
            long delay = Math.max(0, n.fireDate.getTime() - System.currentTimeMillis());
            // Scheduling a job id that already exists replaces the pending job, so one code has at
            // most one pending notification.
            JobInfo job = new JobInfo.Builder(n.code.hashCode(), new ComponentName(context, NotificationJobService.class))
                    .setMinimumLatency(delay)
                    .setExtras(extras)
                    .build();
            context.getSystemService(JobScheduler.class).schedule(job);
        } else {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP counts in wall-clock time and wakes the device. Setting an equal
            // PendingIntent again replaces the earlier alarm.
            alarmManager.set(AlarmManager.RTC_WAKEUP, n.fireDate.getTime(), alarmIntent(n.code, json));
        }
        Log.d(TAG, "scheduled " + n.code + " at " + n.fireDate);
    }

    private PendingIntent alarmIntent(String code, String json) {
        // Intent extras take no part in PendingIntent matching, so the request code and receiver
        // class alone identify the alarm. That is why cancel can rebuild the intent even when no
        // JSON was persisted.
        Intent intent = new Intent(context, NotificationReceiver.class).putExtra(EXTRA_NOTIFICATION, json);
        return PendingIntent.getBroadcast(context, code.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public void fireNotification(Context context, Intent intent) {
        show(context, intent.getStringExtra(EXTRA_NOTIFICATION));
    }

    public void fireNotification(Context context, JobParameters jobParameters) {
        show(context, jobParameters.getExtras().getString(EXTRA_NOTIFICATION));
    }

    private void show(Context context, String json) {
        LocalNotification n = fromJson(json);
        // The channel is passed only on API 26 and above; older builders take no channel.
        String channelId = context.getString(R.string.default_notification_channel_id);
        // The tap opens the class named in the notification, by name. NEW_TASK is needed because
        // this may start from a receiver or job context rather than an activity.
        Intent open = new Intent().setClassName(context, n.activityClassName)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent tap = PendingIntent.getActivity(context, n.code.hashCode(), open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
        builder.setContentTitle(n.title)
                .setContentText(n.body)
                .setSmallIcon(n.iconResourceId)
                .setNumber(n.numberAnnotation)
                .setContentIntent(tap)
                .setAutoCancel(true);
        if (n.vibrate) {
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
        }
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The tag and id pair identifies the shown notification, and cancel removes it with the
        // same pair.
        notificationManager.notify(n.code, n.notifyId, builder.build());
        // commit writes synchronously and replaces the previous current content.
        current.edit().putString(CURRENT_CONTENT, json).commit();
    }

    public void persistNotification(LocalNotification n) {
        // Keyed by code, so persisting the same code again overwrites its entry.
        scheduled.edit().putString(n.code, toJson(n)).commit();
    }

    public void unpersistNotification(String code) {
        scheduled.edit().remove(code).commit();
    }

    public void unpersistAllNotifications() {
        scheduled.edit().clear().commit();
    }

    public void clearCurrentNotificationContent() {
        current.edit().clear().commit();
    }

    /** Withdraws the scheduled job or alarm and the shown notification of that code. */
    public void cancel(String code) {
        String json = scheduled.getString(code, null);
        // With no persisted entry the id falls back to 0. The notification cancel then removes
        // only a shown notification with that code and id 0.
        int notifyId = json == null ? 0 : fromJson(json).notifyId;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Cancels by the same job id that notify used; the job's extras are not needed.
            context.getSystemService(JobScheduler.class).cancel(code.hashCode());
        } else {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarmIntent(code, json));
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(code, notifyId);
    }

    public void cancelAll() {
        // Only persisted codes are cancelled one by one, and the persisted entries are left in
        // place. The cancelAll that follows removes every shown notification of the app.
        for (String code : scheduled.getAll().keySet()) {
            cancel(code);
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    /**
     * fireDate is stored as epoch milliseconds and actionData as Base64 with no line breaks. A
     * JSONException comes out as IllegalArgumentException.
     */
    private static String toJson(LocalNotification n) {
        try {
            return new JSONObject()
                    .put("activityClassName", n.activityClassName)
                    .put("code", n.code)
                    .put("notifyId", n.notifyId)
                    .put("fireDate", n.fireDate.getTime())
                    .put("repeatInterval", n.repeatInterval)
                    .put("body", n.body)
                    .put("pushType", n.pushType)
                    .put("title", n.title)
                    .put("numberAnnotation", n.numberAnnotation)
                    .put("iconResourceId", n.iconResourceId)
                    .put("soundKey", n.soundKey)
                    .put("vibrate", n.vibrate)
                    .put("messageType", n.messageType)
                    .put("actionData", Base64.encodeToString(n.actionData, Base64.NO_WRAP))
                    .toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Every key is required: a missing or mistyped one throws JSONException, which comes out as
     * IllegalArgumentException, so show cannot proceed for that notification.
     */
    private static LocalNotification fromJson(String json) {
        try {
            JSONObject o = new JSONObject(json);
            LocalNotification n = new LocalNotification(o.getString("activityClassName"));
            n.code = o.getString("code");
            n.notifyId = o.getInt("notifyId");
            n.fireDate = new Date(o.getLong("fireDate"));
            n.repeatInterval = o.getInt("repeatInterval");
            n.body = o.getString("body");
            n.pushType = o.getString("pushType");
            n.title = o.getString("title");
            n.numberAnnotation = o.getInt("numberAnnotation");
            n.iconResourceId = o.getInt("iconResourceId");
            n.soundKey = o.getString("soundKey");
            n.vibrate = o.getBoolean("vibrate");
            n.messageType = o.getInt("messageType");
            n.actionData = Base64.decode(o.getString("actionData"), Base64.NO_WRAP);
            return n;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
