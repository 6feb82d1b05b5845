package com.velvatro.push;

import java.util.Date;

/**
 * One local notification as PushHelper fills it in; activityClassName is the screen a tap opens.
 */
public class LocalNotification {
    public String activityClassName;
    public String code;
    /**
     * Together with code as the tag, this identifies the shown notification for show and cancel.
     */
    public int notifyId;
    public Date fireDate;
    public int repeatInterval;
    public String body;
    public String pushType;
    public String title;
    public int numberAnnotation;
    public int iconResourceId;
    public String soundKey;
    public boolean vibrate;
    public int messageType;
    /**
     * Stored in the JSON as Base64 without line breaks.
     */
    public byte[] actionData;

    public LocalNotification(String activityClassName) {
        this.activityClassName = activityClassName;
    }
}
