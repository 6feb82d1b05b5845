/*
 * Runs when a scheduled job starts: it builds a LocalNotificationManager on the application
 * context and has it fire the notification described by the job parameters, logging and swallowing
 * any exception.
 */
package com.velvatro.push;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.util.Log;

public class NotificationJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        try {
            Context context = getApplicationContext();
            LocalNotificationManager localNotificationManager = new LocalNotificationManager(context);
            localNotificationManager.fireNotification(context,jobParameters);
        }catch(Exception e) {
            Log.e("IFJobService","Exception in NotificationService onStartJob");
        }
        // Returning false tells the system the work finished synchronously.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        
        // Returning false means a stopped job is not rescheduled.
        return false;
    }
}
