// Stand-in for the Mapbox Maps SDK class com.mapbox.mapboxsdk.storage.FileSource (5.x, with the two external-storage calls the
// app's SDK build had): says in which folder the offline database lives.
package com.mapbox.mapboxsdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class FileSource {

    private static final String PREFER_EXTERNAL = "fileSourcePreferExternalStorage";

    private static String externalStoragePath;

    /**
     * The external path when one is set and external storage is preferred, else the app's files
     * folder.
     */
    public static String getCachePath(Context context) {
        if (externalStoragePath != null && preferences(context).getBoolean(PREFER_EXTERNAL, false))
            return externalStoragePath;
        return context.getFilesDir().getAbsolutePath();
    }

    public static void setExternalStoragePath(String path) {
        externalStoragePath = path;
    }

    /**
     * The choice is kept across starts.
     */
    public static void setPreferedExternalStorage(Context context, boolean preferExternal) {
        preferences(context).edit().putBoolean(PREFER_EXTERNAL, preferExternal).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("MapboxSharedPreferences", Context.MODE_PRIVATE);
    }
}
