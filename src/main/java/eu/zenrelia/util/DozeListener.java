/*
 * Registers two broadcast receivers on the given context. They log through RecordingManager each
 * time device idle (Doze) mode or battery saver mode changes. Each receiver reads the current
 * state from PowerManager when the broadcast arrives, rather than from the intent. Every call
 * registers a new pair, so calling it twice logs each change twice.
 */
package eu.zenrelia.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

public class DozeListener {
    public static void registerDozeListener(final Context context) {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);

        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // The state is queried at delivery time, so the log shows the mode in effect when
                // the broadcast is handled.
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                boolean isDeviceIdleMode = powerManager.isDeviceIdleMode();

                RecordingManager.logEvent("RFS.IDLE MODE: " + (isDeviceIdleMode ? "INTO DOZE" : "OUT OF DOZE"));

            }
        }, intentFilter);

        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);

        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                boolean isPowerSaveMode = powerManager.isPowerSaveMode();

                RecordingManager.logEvent("RFS.POWER MODE: " + (isPowerSaveMode ? "currently in low power mode" : "currently in normal power mode"));

            }
        }, intentFilter2);
    }

}
