/*
 * Imports a GPX track opened from another app into the local database as a custom page, then lets
 * the user open it on the map. onCreate takes the intent data: a content URI is copied through the
 * ContentResolver into a uniquely named file under Caches, and any other URI goes through
 * processFileFromStorage, which first needs storage read permission. Both paths end in
 * processCopied, which parses the copy through createTrack and keeps the new page's guid in
 * trackGuid for the import button. trackGuid and uri survive recreation through the saved instance
 * state.
 */
package eu.zenrelia;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cz.eternal.util.B;
import cz.eternal.util.CalendarUtils;
import cz.eternal.util.IOUtils;
import cz.eternal.util.StringUtils;

import eu.zenrelia.entity.Page;
import eu.zenrelia.enums.TripColor;
import eu.zenrelia.gpx.Gpx;
import eu.zenrelia.util.AnalyticsHelper;
import eu.zenrelia.util.DB;
import eu.zenrelia.util.Products;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;

import org.taltevik.StorageHelper;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class ImportTrackActivity extends DialogOrActivity implements EasyPermissions.PermissionCallbacks {

    public static final String TAG = "ImportProductActivity";

    public static final int RC_READ_EXTERNAL_LOAD_TRACK = 1005;

    Button button;
    TextView line1;
    TextView line2;

    /**
     * Guid of the imported page; it stays 0 until an import succeeds, and it is what the import
     * button opens.
     */
    long trackGuid;

    /**
     * Non-content URI that waits for the storage permission; it is kept in the saved state so that
     * a run after recreation still knows the file.
     */
    Uri uri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_import);

        actionBar.setTitle("ZenreLia");

        wrapperInner.setOnClickListener(this);

        button = findViewById(R.id.btnImport);
        button.setOnClickListener(this);
        button.setText(R.string.track_import_mbutton);

        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);
        line1.setText(getString(R.string.trackImport_title));
        line2.setText(getString(R.string.track_import_message, ""));

        // Import runs only on first creation. On recreation, only the saved trackGuid and uri are
        // restored, so the same file is not copied and inserted as a second page.
        if (savedInstanceState == null) {
            Uri data = getIntent().getData();
            if (data != null) {
                if ("content".equals(data.getScheme())) {
                    File copiedFile = null;
                    try {
                        // Fallback name built from the current time in milliseconds, used when the
                        // provider returns no display name.
                        String fileName = CalendarUtils.now().getTime() + ".gpx";
                        int i = 1;
                        // Size passed to saveFile when the provider reports none.
                        long fileSize = 100000L;
                        ContentResolver contentResolver = getContentResolver();
                        // Column 0 is the display name and column 1 the size, matching the index
                        // checks below.
                        Cursor cursor = contentResolver.query(data, new String[]{"_display_name", "_size"}, null, null, null);
                        try {
                            if (cursor != null && cursor.moveToFirst()) {
                                if (!cursor.isNull(0)) {
                                    fileName = cursor.getString(0);
                                    if (fileName != null) {
                                        // strip characters not allowed in file names
                                        fileName = fileName.replaceAll("[\\\\/:\"*?<>|]+", "");
                                    }
                                }
                                if (!cursor.isNull(1)) {
                                    fileSize = cursor.getLong(1);
                                }
                            }
                            copiedFile = StorageHelper.getInstance().saveFile("Caches/" + fileName, fileSize);
                            // If "Caches/track.gpx" already exists, the loop tries
                            // "copy1-track.gpx", then "copy2-track.gpx" and so on, until saveFile
                            // returns a file that does not exist yet, or null.
                            while (copiedFile != null && copiedFile.exists()) {
                                copiedFile = StorageHelper.getInstance().saveFile("Caches/copy" + i + "-" + fileName, fileSize);
                                i++;
                            }
                            if (copiedFile != null) {
                                // openInputStream throws FileNotFoundException if the provider
                                // cannot open the URI; it is caught below and the import is
                                // reported as failed.
                                IOUtils.copyFile(contentResolver.openInputStream(data), copiedFile);
                            }
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    } catch (FileNotFoundException t) {
                        Error.processException(t, "Track import file not found");
                        copiedFile = null;
                    }
                    // Called even when copying failed, so that a null copy shows the error text.
                    processCopied(copiedFile);
                } else {
                    uri = data;
                    processFileFromStorage();
                }
            }
        } else {
            trackGuid = B.getLong(savedInstanceState, "trackGuid", 0L);
            // a permission granted after recreation imports this file
            uri = savedInstanceState.getParcelable("uri");
            Page page = DB.loadPage(trackGuid);
            if (page != null) {
                line2.setText(getString(R.string.track_import_message, page.getName()));
            }
        }
    }

    /**
     * Ends every import path. A missing copy, or one under 5 bytes, counts as a failed file; a
     * copy that does not parse counts as a failed page; each has its own analytics event. On
     * success the page name is shown and trackGuid is set.
     */
    private void processCopied(File copiedFile) {
        if (copiedFile == null || !copiedFile.exists() || copiedFile.length() < 5) {
            Error.report(Error.TRACK_IMPORT_FILE_NOT_FOUND);
            button.setText(getString(R.string.track_import_mbutton_error));
            line2.setText(getString(R.string.track_import_error));
            AnalyticsHelper.logImportExternalTrackFail();
        } else {
            Page page = createTrack(copiedFile);
            if (page == null) {
                Error.report(Error.TRACK_IMPORT_FILE_NOT_FOUND);
                button.setText(getString(R.string.track_import_mbutton_error));
                line2.setText(getString(R.string.track_import_error));
                AnalyticsHelper.logImportExternalPageFail();
            } else {
                trackGuid = page.getGuid();
                line2.setText(getString(R.string.track_import_message, page.getName()));
                AnalyticsHelper.logImportExternalTrackSuccess();
            }
        }
    }

    @AfterPermissionGranted(RC_READ_EXTERNAL_LOAD_TRACK)
    private void processFileFromStorage() {
        // Below API 16 the list stays empty and no permission is requested.
        String[] perms = {};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            perms = new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE};
        }

        if (EasyPermissions.hasPermissions(this, perms)) {
            // An empty path leaves the screen at its initial message, with no error shown.
            if (StringUtils.isNotEmpty(uri.getPath())) {
                File inFile = new File(uri.getPath());
                // Same collision loop as for content URIs, using the source file's name and
                // length.
                File target = StorageHelper.getInstance().saveFile("Caches/" + inFile.getName(), inFile.length());

                File result = null;
                BufferedInputStream inputStream = null;

                int i = 1;
                while (target != null && target.exists()) {
                    target = StorageHelper.getInstance().saveFile("Caches/copy" + i + "-" + inFile.getName(), inFile.length());
                    i++;
                }

                if (target != null) {
                    try {
                        inputStream = new BufferedInputStream(new FileInputStream(inFile));
                        IOUtils.copyFile(inputStream, target);
                        // result is set only after copyFile returns, so any exception leaves it
                        // null and processCopied reports an error.
                        result = target;
                    } catch (Exception t) {
                        Error.processException(t, "Track import file not found");
                    } finally {
                        IOUtils.closeSilently(inputStream);
                    }
                }

                processCopied(result);
            }
        } else {
            // After a grant the annotated method runs again through the request code; a denial
            // goes to onPermissionsDenied.
            EasyPermissions.requestPermissions(this, getString(R.string.read_external_gpx_rationale), RC_READ_EXTERNAL_LOAD_TRACK, perms);
        }
    }

    // region Permissions

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // PERMISSIONS GRANTED
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.i("TOM", "HERE");
        // A denial shows the same error as a failed copy.
        processCopied(null);

        // ON DENIED
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setTitle(getString(R.string.read_external_gpx_rationale_forever_title))
                    .setRationale(getString(R.string.read_external_gpx_rationale_forever))
                    .build()
                    .show();
        }
    }

    // endregion

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btnImport) {
            // Opens the map for trackGuid, which is still 0 if no import succeeded.
            finish();
            Intent intent = MainActivity.intentShowTrack(this, trackGuid);
            startActivity(intent);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("trackGuid", trackGuid);
        outState.putParcelable("uri", uri);
    }

    /**
     * Returns null if the file does not parse as GPX. Otherwise it names the track after the file
     * when the GPX has no name, builds the page in the first trip color, and inserts it through a
     * read-write DB session before returning it.
     */
    private Page createTrack(File gpxFile) {
        Gpx gpx = Gpx.parseGpx(gpxFile);
        if (gpx == null) {
            return null;
        }

        if (StringUtils.isEmpty(gpx.getName())) {
            gpx.setName(gpxFile.getName());
        }

        Page page = Products.createCustomTrack(gpx, gpxFile, TripColor.COLOR_1);
        ZenreLia.App.getDB().newSessionRW().getPageDao().insert(page);

        return page;
    }
}
