/*
 * Stores download progress per product as an int in a private SharedPreferences file, under the
 * key "product" plus the guid. Reads always go to the preferences and return 0 for a product never
 * written. Writes are skipped when the in-memory map already holds the same value for that guid,
 * so repeated reports of an unchanged size avoid a disk commit.
 */
package eu.zenrelia.util;

import android.app.Activity;
import android.content.SharedPreferences;

import eu.zenrelia.ZenreLia;

import java.util.HashMap;
import java.util.Map;

public class DownloadProgressUtil {
    private static String PREFS_NAME = "DownloadedProductsPREFS";

    /**
     * The map starts empty in each process, so the first write for each guid always reaches the
     * preferences.
     */
    private static Map<Long, Integer> map = new HashMap<>();

    public static int getDownloadedSizeForProduct(long productGuid) {
        SharedPreferences settings = ZenreLia.App.getContext().getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
        int savedDownloadSize = settings.getInt("product" + productGuid, 0);
        return savedDownloadSize;
    }

    public static void setDownloadedSizeForProduct(long productGuid, int downloaded) {
        Integer storedDownload = map.get(productGuid);
        if (storedDownload != null && storedDownload == downloaded) return;

        map.put(productGuid, downloaded);

        SharedPreferences settings = ZenreLia.App.getContext().getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("product" + productGuid, downloaded);
        // commit writes synchronously, so getDownloadedSizeForProduct sees the new value right
        // after this call.
        editor.commit();
    }
}
