// Stand-in for OneSignal 3.x's com.onesignal.OneSignal: no push service here. The builder keeps its handler, init keeps the handler
// for a push delivered to this process, and nothing calls the handler by itself.
package com.onesignal;

import android.content.Context;

public class OneSignal {

    static NotificationReceivedHandler notificationReceivedHandler;

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public enum OSInFocusDisplayOption {
        Notification
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public static class Builder {

        NotificationReceivedHandler notificationReceivedHandler;

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            return this;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            this.notificationReceivedHandler = handler;
            return this;
        }

        public void init() {
            OneSignal.notificationReceivedHandler = notificationReceivedHandler;
        }
    }
}
