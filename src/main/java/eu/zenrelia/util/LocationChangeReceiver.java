/*
 * Receives broadcast intents carrying a location and an optional speed and forwards both to
 * RecordingManager.onLocationUpdate. Intents that lack a non-null location are dropped.
 */
package eu.zenrelia.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

/**
 * receive location updates for eventual track recording
 */
public class LocationChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Location location = null;
        Float speed = null;

        if (intent.hasExtra("location")) {
            if ((location = intent.getParcelableExtra("location")) == null)
                return;
        } else
            return;

        // Speed stays null when the extra is absent, so a reported 0.0 can be told apart from no
        // speed at all.
        if (intent.hasExtra("speed"))
            speed = intent.getFloatExtra("speed", 0.0f);

        RecordingManager.onLocationUpdate(location, speed);
    }
}
