// Stand-in for the Mapbox Maps SDK 5.x class com.mapbox.mapboxsdk.offline.OfflineManager: keeps the offline regions (definition,
// metadata, whether downloaded) in shared preferences, so they outlive the process. Callbacks come on the main thread.
package com.mapbox.mapboxsdk.offline;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.TreeMap;

public class OfflineManager {

    private static OfflineManager instance;

    final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final SharedPreferences preferences;
    private final TreeMap<Long, OfflineRegion> regions = new TreeMap<>();

    private OfflineManager(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences("MapboxOfflineRegions", Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            long id = Long.parseLong(entry.getKey());
            regions.put(id, OfflineRegion.fromJson(this, id, (String) entry.getValue()));
        }
    }

    public static synchronized OfflineManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext)
            instance = new OfflineManager(appContext);
        return instance;
    }

    public synchronized void listOfflineRegions(ListOfflineRegionsCallback callback) {
        OfflineRegion[] list = regions.values().toArray(new OfflineRegion[0]);
        handler.post(() -> callback.onList(list));
    }

    public synchronized void createOfflineRegion(OfflineRegionDefinition definition, byte[] metadata, CreateOfflineRegionCallback callback) {
        long id = regions.isEmpty() ? 1 : regions.lastKey() + 1;
        OfflineRegion region = new OfflineRegion(this, id, (OfflineTilePyramidRegionDefinition) definition, metadata, false);
        regions.put(id, region);
        save(region);
        handler.post(() -> callback.onCreate(region));
    }

    /**
     * Nothing is fetched from a network here, so the mode changes nothing.
     */
    public void setOfflineMode(long offlineMode) {
    }

    /**
     * A deleted region is not saved again.
     */
    synchronized void save(OfflineRegion region) {
        if (regions.containsKey(region.getID()))
            preferences.edit().putString(String.valueOf(region.getID()), region.toJson()).apply();
    }

    synchronized void delete(OfflineRegion region) {
        regions.remove(region.getID());
        preferences.edit().remove(String.valueOf(region.getID())).apply();
    }

    public interface CreateOfflineRegionCallback {
        void onCreate(OfflineRegion offlineRegion);

        void onError(String error);
    }

    public interface ListOfflineRegionsCallback {
        void onList(OfflineRegion[] offlineRegions);

        void onError(String error);
    }
}
