/*
 * Tests local notifications scheduled from script through
 * RGAndroidCocosHelper.AddTimeTriggerPushWithTitle. On current API levels the tests expect a
 * JobScheduler job whose id is the code's hashCode, plus an entry under that code in the
 * "local_notifications" preferences; running NotificationJobService with the job's extras then
 * shows a notification tagged with the code. Cancelling by code, by "-1" and through cancelAll is
 * checked against jobs, preferences and shown notifications, and the API 25 path goes through an
 * alarm and a receiver instead of a job.
 */
package com.dalrolio.redwar.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.SharedPreferences;
import android.os.Build;

import com.cocos.helper.RGAndroidCocosHelper;
import com.velvatro.helper.PushHelper;
import com.velvatro.push.NotificationJobService;

import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LocalPushTest {
    private AppActivity activity;
    private JobScheduler jobs;
    private NotificationManager notifications;

    @Before
    public void start() {
        activity = GameHost.start();
        jobs = activity.getSystemService(JobScheduler.class);
        notifications = activity.getSystemService(NotificationManager.class);
    }

    private SharedPreferences persisted() {
        // Mode 0 is MODE_PRIVATE; the same file is read back after each scheduling call.
        return activity.getSharedPreferences("local_notifications", 0);
    }

    @Test
    public void timedPushRunsAsAJobAndShowsTheNotification() {
        long now = System.currentTimeMillis();
        RGAndroidCocosHelper.AddTimeTriggerPushWithTitle("Title", "Come back", "n1", 60000);
        JobInfo job = jobs.getPendingJob("n1".hashCode());
        // Allows for time passing between now and the call: if 7 ms elapse, any latency above
        // 59000 and up to 60007 passes.
        assertTrue(job.getMinLatencyMillis() > 59000 && job.getMinLatencyMillis() <= 60000 + System.currentTimeMillis() - now);
        assertTrue(persisted().contains("n1"));

        // Only the job's id and extras are supplied; the remaining arguments are null, 0 or false.
        JobParameters params = new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0,
                false, false, false, null, null, null);
        // onStartJob is called directly on a service set up by Robolectric, as the scheduler would
        // call it once the delay ends.
        Robolectric.setupService(NotificationJobService.class).onStartJob(params);
        Notification shown = shadowOf(notifications).getNotification("n1", 0);
        // The test expects a fixed title, not the "Title" argument passed when scheduling.
        assertEquals("Example Game", shadowOf(shown).getContentTitle().toString());
        assertEquals("Come back", shadowOf(shown).getContentText().toString());
        assertEquals("default_channel", shown.getChannelId());
        // Tapping the notification is expected to open AppActivity.
        assertEquals(AppActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void cancelRemovesOneCodeAndMinusOneRemovesAll() {
        RGAndroidCocosHelper.AddTimeTriggerPushWithTitle("Title", "a", "n1", 60000);
        RGAndroidCocosHelper.AddTimeTriggerPushWithTitle("Title", "b", "n2", 60000);
        PushHelper.cancel("n1");
        assertNull(jobs.getPendingJob("n1".hashCode()));
        // Only the cancelled code's preference entry goes; "[n2]" is the printed key set.
        assertEquals("[n2]", persisted().getAll().keySet().toString());
        // The code "-1" is expected to cancel every job and clear the whole preference file.
        PushHelper.cancel("-1");
        assertEquals(0, jobs.getAllPendingJobs().size());
        assertEquals(0, persisted().getAll().size());
    }

    @Test
    public void cancelAllAlsoClearsTheCurrentContent() {
        // A delay of 0 still goes through a job, which is then run by hand.
        RGAndroidCocosHelper.AddTimeTriggerPushWithTitle("Title", "a", "n1", 0);
        JobInfo job = jobs.getPendingJob("n1".hashCode());
        Robolectric.setupService(NotificationJobService.class).onStartJob(new JobParameters(null, null, job.getId(),
                job.getExtras(), null, null, 0, false, false, false, null, null, null));
        SharedPreferences current = activity.getSharedPreferences("local_notification_content", 0);
        // Showing the notification is expected to store one entry in "local_notification_content",
        // which cancelAll must also clear.
        assertEquals(1, current.getAll().size());
        PushHelper.cancelAll();
        assertEquals(0, jobs.getAllPendingJobs().size());
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(0, current.getAll().size());
    }

    @Test
    public void belowApi26AnAlarmReachesTheReceiverWhichShowsOnlyInTheBackground() throws Exception {
        AlarmManager alarms = activity.getSystemService(AlarmManager.class);
        // SDK_INT is static, so it is set back to 35 in the finally block even when an assertion
        // fails.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            RGAndroidCocosHelper.AddTimeTriggerPushWithTitle("Title", "Come back", "n1", 60000);
            PendingIntent due = shadowOf(alarms).getNextScheduledAlarm().operation;
            // The running-process list reports this app in the foreground, where the receiver is
            // expected to show nothing.
            ActivityManager.RunningAppProcessInfo app = new ActivityManager.RunningAppProcessInfo(
                    activity.getPackageName(), 1, new String[0]);
            app.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            app.processState = 2;
            shadowOf(activity.getSystemService(ActivityManager.class)).setProcesses(List.of(app));
            due.send();
            // Idling delivers the broadcast sent by the PendingIntent.
            GameHost.idle();
            assertEquals(0, shadowOf(notifications).size());

            // The same object is still in the process list, so changing its importance is enough
            // to make the app look cached for the second delivery of the same alarm.
            app.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
            due.send();
            GameHost.idle();
            assertEquals("Come back", shadowOf(shadowOf(notifications).getNotification("n1", 0)).getContentText().toString());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }
}
