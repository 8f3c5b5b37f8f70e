// Stand-in for OneSignal 3.x's com.onesignal.OSNotification.
package com.onesignal;

public class OSNotification {

    public OSNotificationPayload payload;
}
