package org.taltevik;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Knows the application's root directories: the primary one in the device storage and, when a
 * removable card is mounted, a secondary one on it. Paths given to saveFile and findFile are
 * relative to a root ("Caches/track.gpx").
 */
public class StorageHelper {

    private static StorageHelper instance;

    private final File[] appRootDirs;
    private final boolean preferExternal;

    private StorageHelper(Context context, boolean preferExternal) {
        this.preferExternal = preferExternal;
        File primary = context.getFilesDir();
        File[] external = context.getExternalFilesDirs(null);
        File secondary = external.length > 1 ? external[1] : null;
        if (secondary != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(secondary))) {
            appRootDirs = new File[] { primary, secondary };
        } else {
            appRootDirs = new File[] { primary };
        }
    }

    /** preferExternal: new files go to the card while it has room for them. */
    public static void init(Context context, boolean preferExternal) {
        instance = new StorageHelper(context, preferExternal);
    }

    public static StorageHelper getInstance() {
        return instance;
    }

    /** [0] is the primary root, [1] the card's root if a card is mounted. */
    public File[] getAppRootDirs() {
        return appRootDirs;
    }

    public boolean isSecondaryExternalStorageAvailable() {
        return appRootDirs.length > 1;
    }

    /** Free bytes at the primary root less reserve. */
    public long spaceAvailableAtPrimaryStorage(long reserve) {
        return appRootDirs[0].getUsableSpace() - reserve;
    }

    /** Free bytes on the card less reserve; 0 without a card. */
    public long spaceAvailableAtSecondaryExternalStorage(long reserve) {
        return isSecondaryExternalStorageAvailable() ? appRootDirs[1].getUsableSpace() - reserve : 0;
    }

    /**
     * Returns the file to write path to, with its parent directories made, without creating or
     * deleting the file itself. A file that already exists under a root is returned where it is;
     * otherwise the preferred root is taken if it has size bytes free, else the other one. Null
     * when no root has room.
     */
    public File saveFile(String path, long size) {
        for (File root : appRootDirs) {
            File file = new File(root, path);
            if (file.exists()) {
                return file;
            }
        }
        File dir = checkSpace(new File(path).getParent(), size);
        return dir == null ? null : new File(dir, new File(path).getName());
    }

    /** Returns the directory dirPath (made if missing) under the first root with size bytes free, or null. */
    public File checkSpace(String dirPath, long size) {
        for (File root : orderedRoots()) {
            root.mkdirs();
            if (root.getUsableSpace() >= size) {
                File dir = dirPath == null ? root : new File(root, dirPath);
                dir.mkdirs();
                return dir;
            }
        }
        return null;
    }

    /** Finds name under Caches/ or directly under any root; null when it is nowhere. */
    public File findFile(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        for (File root : appRootDirs) {
            File file = new File(new File(root, "Caches"), name);
            if (file.exists()) {
                return file;
            }
            file = new File(root, name);
            if (file.exists()) {
                return file;
            }
        }
        return null;
    }

    private File[] orderedRoots() {
        if (preferExternal && isSecondaryExternalStorageAvailable()) {
            return new File[] { appRootDirs[1], appRootDirs[0] };
        }
        return appRootDirs;
    }
}
