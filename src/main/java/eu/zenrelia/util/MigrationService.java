/*
 * Moves GPX tracks from an older database file into the current page store, then deletes that
 * file. The work runs once per start intent on the IntentService worker thread. shouldMigrate only
 * checks that the old file exists. loadTracks reads names and GPX paths of tracks that belong to
 * products with status 2 and phase 100. Each track not yet present under the path "migration-"
 * plus its old path is copied into Caches and inserted as a custom track page. Any failure skips
 * deleting the old file, so the next start tries again.
 */
package eu.zenrelia.util;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import cz.eternal.util.EmptinessChecker;
import cz.eternal.util.StringUtils;

import de.greenrobot.dao.query.CountQuery;
import de.greenrobot.dao.query.QueryBuilder;

import eu.zenrelia.ZenreLia;
import eu.zenrelia.entity.Page;
import eu.zenrelia.entity.PageDao;
import eu.zenrelia.enums.TripColor;
import eu.zenrelia.gpx.Gpx;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.taltevik.StorageHelper;
import org.taltevik.utils.IOUtils;

public class MigrationService extends IntentService {

    private static final String TAG = MigrationService.class.getSimpleName();

    private static final String OLD_DB_NAME = "ZenreLiaApplication.db";

    private static final int OLD_DB_VERSION = 8;

    public MigrationService() {
        super("MigrationService");
        // With redelivery off, an intent is not delivered again if the process dies mid-migration.
        // The old file then remains, so a later migrate call starts it again.
        setIntentRedelivery(false);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG,"launching MigrationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        try {

            File oldDbFile = getOldDBFile(this);

            if (shouldMigrate(this)) {

                List<Page> tracks = loadTracks();

                if (EmptinessChecker.isNotEmpty(tracks)) {

                    PageDao pageDao = ZenreLia.App.getDB().newSessionRW().getPageDao();

                    QueryBuilder<Page> query = pageDao.queryBuilder();
                    query.where(PageDao.Properties.GpxPath.eq("XXX"));
                    // The count query is built once on a dummy GpxPath value. Its parameter is
                    // rebound for each track, so one prepared query checks whether a migrated copy
                    // already exists.
                    final CountQuery<Page> count = query.buildCount();

                    for (Page track : tracks) {

                        if (StringUtils.isNotEmpty(track.getGpxPath())) {

                            Log.i(TAG, "Found track for migration " + track.getGpxPath());

                            String oldPath = track.getGpxPath();
                            String newPath = "migration-" + track.getGpxPath();

                            count.setParameter(0, newPath);

                            // A count of zero means this track was never migrated. A non-zero
                            // count skips it, which keeps repeated runs from duplicating pages.
                            if (count.count() == 0) {
                                Log.i(TAG, "Track " + oldPath + " not migrated yet");

                                File sourceFile = loadGpxFile(oldPath);

                                Gpx gpx = Gpx.parseGpx(sourceFile);

                                // Only GPX files with an initial trek point are migrated. Empty
                                // tracks are left out silently.
                                if (Gpx.loadInitialTrekPoint(gpx) != null) {
                                    Log.i(TAG, "Track location " + sourceFile);
                                    String gpxLocation = org.taltevik.utils.StringUtils.combinePath("Caches", newPath).getPath();
                                    // saveFile gets the source length so storage can reserve room.
                                    // A null result is treated as lack of space.
                                    File targetFile = StorageHelper.getInstance().saveFile(gpxLocation, sourceFile.length());
                                    if (targetFile != null) {
                                        IOUtils.copyFile(sourceFile, targetFile, null);
                                        //update metadata
                                        gpx.setName(track.getName());
                                        gpx.setDescription(track.getText());

                                        Page page = Products.createCustomTrack(gpx, targetFile, TripColor.COLOR_1);
                                        pageDao.insert(page);
                                        Log.i(TAG, "Track " + oldPath + " migrated as " + newPath);
                                    } else {
                                        String errorMsg = "Not enough space for track migration " + sourceFile + " [" + sourceFile.length() + "]";
                                        Log.w(TAG, errorMsg);
                                        // The exception leaves the loop for the outer catch, which
                                        // reports it. The old database deletion is then skipped,
                                        // so the remaining tracks are retried on the next run.
                                        throw new RuntimeException("Not enough space for track migration " + oldPath);
                                    }
                                }
                            } else {
                                Log.i(TAG, "Track " + oldPath + " already migrated");
                            }
                        }
                    }
                }
                Log.i(TAG, "Deleting old database file " + oldDbFile);

                if (!oldDbFile.delete()) {
                    Log.e(TAG, "Cannot delete old database file" + oldDbFile);
                }

            } else {
                Log.i(TAG, "Old database not detected - nothing to migrate");
            }

        } catch (Exception e) {
            eu.zenrelia.Error.processException(e, "Error while migrate old tracks");
            Log.e(TAG, "Error while migrate old tracks", e);
        }
    }

    private File loadGpxFile(String path) {
        File gpx = null;
        if (StringUtils.isNotEmpty(path)) {
            File gpxNew = StorageHelper.getInstance().findFile(path);
            if (gpxNew != null && gpxNew.exists()) {
                gpx = gpxNew;
            }
        }
        return gpx;
    }

    /**
     * Opens the old file read-only in one transaction and collects a Page for every track of every
     * qualifying product. The database is always closed, even when a query throws.
     */
    private List<Page> loadTracks() {
        List<Page> tracks = new ArrayList<Page>();

        SQLiteOpenHelper oldDBOpenHelper = new OpenHelper(this, OLD_DB_NAME, null);
        SQLiteDatabase oldDb = oldDBOpenHelper.getReadableDatabase();


        oldDb.beginTransaction();
        try {
            Set<Long> guids = loadProductGuids(oldDb);
            Log.i(TAG, "Loaded products for migration - " + guids);

            for (Long guid : guids) {
                tracks.addAll(loadTracks(oldDb, guid));
            }

            Log.i(TAG, "Localized tracks for migration " + tracks.size());

            oldDb.setTransactionSuccessful();
        } finally {
            oldDb.endTransaction();
            oldDb.close();
        }

        return tracks;
    }

    private Set<Long> loadProductGuids(SQLiteDatabase db) {
        Set<Long> guids = new HashSet<Long>();
        Cursor c = null;
        try {
            // Only products whose status is 2 and phase is 100 are migrated. Null guids are
            // skipped.
            c = db.query("Product", new String[]{"guid"}, "status=? and phase = ?", new String[]{"2", "100"}, null, null, null);
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                if (!c.isNull(0)) {
                    guids.add(c.getLong(0));
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return guids;
    }

    private List<Page> loadTracks(SQLiteDatabase db, long guid) {
        List<Page> tracks = new ArrayList<Page>();

        Cursor c = null;
        try {
            // Each page is built with only name, distance and GPX path. Distance is read as an
            // integer and widened to float.
            c = db.query("PAGE", new String[]{"NAME", "DISTANCE", "GPX_PATH"}, "PAGE_PRODUCT=?", new String[]{String.valueOf(guid)}, null, null, null);
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                Page p = new Page();
                if (!c.isNull(0)) {
                    p.setName(c.getString(0));
                }
                if (!c.isNull(1)) {
                    p.setDistance((float) c.getInt(1));
                }
                if (!c.isNull(2)) {
                    p.setGpxPath(c.getString(2));
                }

                tracks.add(p);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return tracks;
    }


    @Override
    public void onDestroy() {
        Log.i(TAG,"destroying MigrationService");
        super.onDestroy();
    }

    /**
     * Starts the service. The caller may check shouldMigrate first, but onHandleIntent checks it
     * again.
     */
    public static void migrate(Context context) {
        context.startService(new Intent(context, MigrationService.class));
    }

    private static File getOldDBFile(Context ctx) {
        return ctx.getDatabasePath(OLD_DB_NAME);
    }

    public static boolean shouldMigrate(Context context) {
        File oldDbFile = getOldDBFile(context);
        boolean shouldMigrate = oldDbFile != null && oldDbFile.exists();
        return shouldMigrate;
    }

    /**
     * Opens the old file at version 8 with empty create and upgrade callbacks, so reading it never
     * changes its schema.
     */
    private static class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, OLD_DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
