/*
 * Ensures that notifications built for recording or downloading carry their channel, on Android
 * versions that need one. Each public method routes its builder to handleChannel with a fixed
 * channel id and name resource. From Android O up, handleChannel creates the channel at low
 * importance and sets the builder's channel id. On older versions it does nothing.
 */
package eu.zenrelia.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import eu.zenrelia.R;

public class NotificationUtils {

    private static final String CHANNEL_ID_RECORDING = "10001";
    private static final String CHANNEL_ID_DOWNLOADING = "10002";

    public static void handleRecordingChannel(Context context, NotificationCompat.Builder builder) {
        handleChannel(context, builder, CHANNEL_ID_RECORDING, R.string.channel_recording_name);
    }

    public static void handleDownloadingChannel(Context context, NotificationCompat.Builder builder) {
        handleChannel(context, builder, CHANNEL_ID_DOWNLOADING, R.string.channel_downloading_name);
    }

    private static void handleChannel(Context context, NotificationCompat.Builder builder, String channelId, int channelName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists just updates it, so this can run every time a
            // notification is built.
            NotificationChannel channel = new NotificationChannel(channelId, context.getString(channelName), NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            if (manager != null) {
                manager.createNotificationChannel(channel);
                // The builder gets the channel id only after the channel is registered. If there
                // is no NotificationManager, the builder stays without one.
                builder.setChannelId(channelId);
            }
        }
    }
}
