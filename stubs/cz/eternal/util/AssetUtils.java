// Stand-in for the maker's cz.eternal library: addresses of files bundled in the app's assets.
package cz.eternal.util;

public final class AssetUtils {

    private AssetUtils() {
    }

    /** The address under which Picasso loads the asset at that path. */
    public static String getPicassoPath(String assetPath) {
        return "file:///android_asset/" + assetPath;
    }
}
