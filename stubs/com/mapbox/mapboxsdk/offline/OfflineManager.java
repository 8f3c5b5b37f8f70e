// Stand-in for the Mapbox Maps SDK 5.x class com.mapbox.mapboxsdk.offline.OfflineManager: keeps the offline regions (definition,
// metadata) and the tiles each holds, counted per zoom, in the offline database mbgl-offline.db under FileSource.getCachePath, where
// the SDK keeps them, so they outlive the process and move with the file. Callbacks come on the main thread. A region the database
// does not take is reported to the creation callback's onError, as the SDK reports it.
package com.mapbox.mapboxsdk.offline;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.mapbox.mapboxsdk.storage.FileSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OfflineManager {

    private static OfflineManager instance;

    final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;

    private OfflineManager(Context context) {
        this.context = context;
    }

    public static synchronized OfflineManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext)
            instance = new OfflineManager(appContext);
        return instance;
    }

    public synchronized void listOfflineRegions(ListOfflineRegionsCallback callback) {
        List<OfflineRegion> list = new ArrayList<>();
        try (SQLiteDatabase db = database(); Cursor cursor = db.rawQuery("SELECT id, definition, description FROM regions ORDER BY id", null)) {
            while (cursor.moveToNext())
                list.add(OfflineRegion.fromJson(this, cursor.getLong(0), cursor.getString(1), cursor.getBlob(2)));
        }
        handler.post(() -> callback.onList(list.toArray(new OfflineRegion[0])));
    }

    public synchronized void createOfflineRegion(OfflineRegionDefinition definition, byte[] metadata, CreateOfflineRegionCallback callback) {
        ContentValues values = new ContentValues();
        values.put("definition", OfflineRegion.toJson((OfflineTilePyramidRegionDefinition) definition));
        values.put("description", metadata);
        long id;
        try (SQLiteDatabase db = database()) {
            id = db.insertOrThrow("regions", null, values);
        } catch (SQLException e) {
            handler.post(() -> callback.onError(e.getMessage()));
            return;
        }
        OfflineRegion region = new OfflineRegion(this, id, (OfflineTilePyramidRegionDefinition) definition, metadata);
        handler.post(() -> callback.onCreate(region));
    }

    /**
     * Nothing is fetched from a network here, so the mode changes nothing.
     */
    public void setOfflineMode(long offlineMode) {
    }

    /**
     * The region's tiles of each zoom, replacing what it held; a deleted region stores none.
     */
    synchronized void storeTiles(OfflineRegion region, long[] tilesPerZoom, int minZoom) {
        try (SQLiteDatabase db = database()) {
            String[] id = {String.valueOf(region.getID())};
            if (DatabaseUtils.queryNumEntries(db, "regions", "id = ?", id) == 0)
                return;
            db.delete("tiles", "region_id = ?", id);
            for (int i = 0; i < tilesPerZoom.length; i++) {
                ContentValues values = new ContentValues();
                values.put("region_id", region.getID());
                values.put("z", minZoom + i);
                values.put("count", tilesPerZoom[i]);
                db.insert("tiles", null, values);
            }
        }
    }

    synchronized long storedTiles(OfflineRegion region) {
        try (SQLiteDatabase db = database()) {
            return DatabaseUtils.longForQuery(db, "SELECT TOTAL(count) FROM tiles WHERE region_id = ?", new String[]{String.valueOf(region.getID())});
        }
    }

    synchronized void delete(OfflineRegion region) {
        try (SQLiteDatabase db = database()) {
            String[] id = {String.valueOf(region.getID())};
            db.delete("tiles", "region_id = ?", id);
            db.delete("regions", "id = ?", id);
        }
    }

    private SQLiteDatabase database() {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(FileSource.getCachePath(context), "mbgl-offline.db"), null);
        db.execSQL("CREATE TABLE IF NOT EXISTS regions (id INTEGER PRIMARY KEY AUTOINCREMENT, definition TEXT NOT NULL, description BLOB)");
        db.execSQL("CREATE TABLE IF NOT EXISTS tiles (region_id INTEGER NOT NULL, z INTEGER NOT NULL, count INTEGER NOT NULL)");
        return db;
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
