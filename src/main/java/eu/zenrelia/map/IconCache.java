/*
 * Keeps marker icons in memory, keyed by an integer, and evicts the least recently used entries
 * once the total bitmap bytes go over a budget based on the heap size.
 */
package eu.zenrelia.map;

import android.support.v4.util.LruCache;
import android.util.Log;

import com.mapbox.mapboxsdk.annotations.Icon;

public class IconCache extends LruCache<Integer, Icon> {

    private static final String TAG = IconCache.class.getSimpleName();

    public IconCache() {
        // The budget is one five-hundredth of the maximum heap, in bytes; for example, a
        // 268435456-byte heap gives 536870 bytes, which is about 130 icons of 64x64 ARGB_8888 at
        // 16384 bytes each.
        super((int) Runtime.getRuntime().maxMemory() / 500);
        Log.i(TAG, "Initialized cache max bytes " + maxSize() + " Bytes");
    }

    @Override
    protected int sizeOf(Integer key, Icon icon) {
        // Each entry is weighed by its bitmap's byte count, so maxSize and size are in bytes and
        // not in entries.
        return icon.getBitmap().getByteCount();
    }

    public Icon getIcon(Integer key) {
        Icon icon = get(key);
        Log.d(TAG, "IconCache " + key + " hit = " + (icon != null));
        return icon;
    }

    public void putIcon(Integer key, Icon icon) {
        put(key, icon);
        Log.d(TAG, "Puting bitmap " + key + " size = " + icon.getBitmap().getByteCount() + ". Cache size " + size() + "/" + maxSize());
    }
}
