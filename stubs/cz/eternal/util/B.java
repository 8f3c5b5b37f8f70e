// Stand-in for the maker's cz.eternal library: null-safe reading and writing of Bundle values and
// Intent extras.
package cz.eternal.util;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;

public final class B {

    private B() {
    }

    private static Bundle extras(Intent intent) {
        return intent != null ? intent.getExtras() : null;
    }

    // Intent extras

    public static String getString(Intent intent, String key) {
        return getString(extras(intent), key);
    }

    public static int getInt(Intent intent, String key, int defaultValue) {
        return getInt(extras(intent), key, defaultValue);
    }

    /** Null when the extra is absent. */
    public static Long getLONG(Intent intent, String key) {
        return getLONG(extras(intent), key);
    }

    public static long getLong(Intent intent, String key, long defaultValue) {
        return getLong(extras(intent), key, defaultValue);
    }

    public static boolean getBoolean(Intent intent, String key, boolean defaultValue) {
        return getBoolean(extras(intent), key, defaultValue);
    }

    public static Parcelable getParcelable(Intent intent, String key) {
        Bundle bundle = extras(intent);
        return bundle != null ? bundle.getParcelable(key) : null;
    }

    public static Serializable getSerializable(Intent intent, String key) {
        return getSerializable(extras(intent), key);
    }

    public static Bundle getBundle(Intent intent, String key) {
        return getBundle(extras(intent), key);
    }

    // Bundle values

    public static String getString(Bundle bundle, String key) {
        return bundle != null ? bundle.getString(key) : null;
    }

    public static void putString(Bundle bundle, String key, String value) {
        if (bundle != null) {
            bundle.putString(key, value);
        }
    }

    public static int getInt(Bundle bundle, String key, int defaultValue) {
        return bundle != null ? bundle.getInt(key, defaultValue) : defaultValue;
    }

    public static void putInt(Bundle bundle, String key, int value) {
        if (bundle != null) {
            bundle.putInt(key, value);
        }
    }

    public static boolean getBoolean(Bundle bundle, String key, boolean defaultValue) {
        return bundle != null ? bundle.getBoolean(key, defaultValue) : defaultValue;
    }

    public static void putBoolean(Bundle bundle, String key, boolean value) {
        if (bundle != null) {
            bundle.putBoolean(key, value);
        }
    }

    /** A null value removes the key. */
    public static void putBOOLEAN(Bundle bundle, String key, Boolean value) {
        if (bundle != null) {
            if (value == null) {
                bundle.remove(key);
            } else {
                bundle.putBoolean(key, value);
            }
        }
    }

    /** Null when the key is absent; any stored number is read as a long. */
    public static Long getLONG(Bundle bundle, String key) {
        Object value = bundle != null ? bundle.get(key) : null;
        return value instanceof Number ? ((Number) value).longValue() : null;
    }

    /** A null value removes the key. */
    public static void putLONG(Bundle bundle, String key, Long value) {
        if (bundle != null) {
            if (value == null) {
                bundle.remove(key);
            } else {
                bundle.putLong(key, value);
            }
        }
    }

    public static long getLong(Bundle bundle, String key, long defaultValue) {
        Long value = getLONG(bundle, key);
        return value != null ? value : defaultValue;
    }

    public static Serializable getSerializable(Bundle bundle, String key) {
        return bundle != null ? bundle.getSerializable(key) : null;
    }

    public static void putSerializable(Bundle bundle, String key, Serializable value) {
        if (bundle != null) {
            bundle.putSerializable(key, value);
        }
    }

    public static Bundle getBundle(Bundle bundle, String key) {
        return bundle != null ? bundle.getBundle(key) : null;
    }

    public static void putBundle(Bundle bundle, String key, Bundle value) {
        if (bundle != null) {
            bundle.putBundle(key, value);
        }
    }
}
