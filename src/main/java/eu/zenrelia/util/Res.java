/*
 * Static shortcuts that fetch strings, plurals, integers, pixel dimensions and colours from the
 * application context's resources, so callers need no Context of their own.
 */
package eu.zenrelia.util;

import android.content.res.Resources;
import android.support.v4.content.ContextCompat;

import eu.zenrelia.ZenreLia;

public class Res {
    /**
     * will get android resources from the app context
     */

    public static Resources getResources() {
        return ZenreLia.App.getContext().getResources();
    }

    public static String getString(int id, Object... formatArgs) {
        return ZenreLia.App.getContext().getString(id, formatArgs);
    }

    public static String getQuantityString(int id, int quantity, Object... formatArgs) {
        return getResources().getQuantityString(id, quantity, formatArgs);
    }

    public static int getInteger(int id) {
        return ZenreLia.App.getContext().getResources().getInteger(id);
    }

    public static int getDim(int id) {
        return ZenreLia.App.getContext().getResources().getDimensionPixelSize(id);
    }

    /**
     * ContextCompat resolves the colour through the context, which keeps the lookup working across
     * platform levels.
     */
    public static int getColor(int id) {
        return ContextCompat.getColor(ZenreLia.App.getContext(), id);
    }
}
