// Stand-in for the maker's cz.eternal library: the files behind the resource names the app stores
// (files the importer and the app keep under Caches/ of the storage roots).
package cz.eternal.util;

import android.content.Context;
import android.net.Uri;

import org.taltevik.StorageHelper;

import java.io.File;

public final class ResourceUtils {

    private ResourceUtils() {
    }

    /**
     * The stored file of that name; when there is none, where it would be on the primary root (a
     * file that does not exist). Null only for a null name.
     */
    public static File pathFile(Context context, String name) {
        File file = StorageHelper.getInstance().findFile(name);
        if (file == null && name != null) {
            file = new File(new File(StorageHelper.getInstance().getAppRootDirs()[0], "Caches"), name);
        }
        return file;
    }

    /** The file's URI, or null when the file does not exist. */
    public static String resourceURI(Context context, String name) {
        File file = pathFile(context, name);
        return file != null && file.exists() ? Uri.fromFile(file).toString() : null;
    }
}
