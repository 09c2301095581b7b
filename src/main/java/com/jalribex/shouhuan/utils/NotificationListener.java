/*
 * Forwards notifications from two messaging app packages to the connected wearable through
 * HomeActivity.mDevice, accepting at most one notification per second. On each call it re-reads
 * the device type and name from shared preferences. For two specific device names it forces type 7
 * and sends the notification's ticker text; otherwise it sends a fixed app label. Sending for each
 * app is gated by its own HomeActivity switch.
 */
package com.jalribex.shouhuan.utils;

import android.app.Notification;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.jalribex.shouhuan.HomeActivity;

public class NotificationListener extends NotificationListenerService {

    /**
     * Preference file name and key read on every notification; each call builds a new
     * SharePrefenceUtils on the application context.
     */
    private String spName = "jstyle_userinfo";
    private String DEVICE_TYPE = "device_type";
    /**
     * Timestamp of the last accepted notification in epoch milliseconds; it starts at 0, so the
     * first notification passes the one-second check.
     */
    private long time;

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        String packageName = sbn.getPackageName();
        Notification notification = sbn.getNotification();
        String content = "";
        SharePrefenceUtils sharePrefenceUtils = new SharePrefenceUtils(getApplicationContext(), spName);
        int device_type = sharePrefenceUtils.getSpInteger(DEVICE_TYPE);
        String device_name = sharePrefenceUtils.getSpString("device_name");
        // Notifications arriving within 1000 ms of the last accepted one are dropped. The
        // timestamp is set only after the device checks pass, so drops caused by a missing or
        // disconnected device do not restart the window.
        if (System.currentTimeMillis() - time < 1000) return;
        if (HomeActivity.mDevice == null) return;
        if (!HomeActivity.mDevice.isConnected()) return;
        time = System.currentTimeMillis();
        if (packageName.equals("com.tencent.mobileqq")) {
            content = "QQ";
            // For these two device names the type becomes 7 and the ticker text replaces the
            // label. Spaces are stripped and everything up to the first colon is cut, so "Sender:
            // see you" becomes "seeyou". A null ticker becomes the text "null".
            if ("J-Style GOGO+".equals(device_name) || "Jstyle heart+".equals(device_name)) {
                device_type = 7;
                content = String.valueOf(notification.tickerText).replace(" ", "");
                int index = content.indexOf(":");
                if (index != -1) {
                    content = content.substring(index + 1);
                }
            }
            // Switch index 0 gates this app. When it is off nothing is sent, although the throttle
            // timestamp was already updated.
            if (HomeActivity.getSwitch(0)) {
                HomeActivity.mDevice.sendData(SendData.NotifyData(device_type, SendData.QQ_NOTIFY,
                        content));
            }
        } else if (packageName.equals("com.tencent.mm")) {
            content = "WeChat";
            // Same extraction as the first branch; switch index 1 gates sending for this app.
            if ("J-Style GOGO+".equals(device_name) || "Jstyle heart+".equals(device_name)) {
                device_type = 7;
                content = String.valueOf(notification.tickerText).replace(" ", "");
                int index = content.indexOf(":");
                if (index != -1) {
                    content = content.substring(index + 1);
                }
            }
            if (HomeActivity.getSwitch(1)) {
                HomeActivity.mDevice.sendData(SendData.NotifyData(device_type, SendData.WECHART_NOTIFY,
                        content));
            }
        }
    }


    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
    }
}
