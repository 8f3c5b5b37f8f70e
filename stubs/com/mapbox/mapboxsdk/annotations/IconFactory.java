// Stand-in for the Mapbox Maps SDK 5.x class com.mapbox.mapboxsdk.annotations.IconFactory.
package com.mapbox.mapboxsdk.annotations;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Icons made here get no id, unlike the SDK's generated ids.
 */
public final class IconFactory {

    private static IconFactory instance;

    public static synchronized IconFactory getInstance(Context context) {
        if (instance == null) {
            instance = new IconFactory();
        }
        return instance;
    }

    public Icon fromBitmap(Bitmap bitmap) {
        return new Icon(bitmap);
    }
}
