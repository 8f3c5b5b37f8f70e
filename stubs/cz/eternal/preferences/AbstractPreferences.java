// Stand-in for the maker's cz.eternal library: typed access to the app's SharedPreferences.
package cz.eternal.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public abstract class AbstractPreferences {

    private final SharedPreferences preferences;

    public AbstractPreferences(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    protected SharedPreferences getPreferences() {
        return preferences;
    }

    /** A new editor; the caller commits it. */
    protected SharedPreferences.Editor getEditor() {
        return preferences.edit();
    }

    protected boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    protected void putBoolean(String key, boolean value) {
        getEditor().putBoolean(key, value).commit();
    }

    protected long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    /** Null when the key is not stored. */
    protected Long getLong(String key) {
        return preferences.contains(key) ? preferences.getLong(key, 0) : null;
    }

    protected void putLong(String key, long value) {
        getEditor().putLong(key, value).commit();
    }

    /** Null when the key is not stored. */
    protected String getString(String key) {
        return preferences.getString(key, null);
    }

    protected String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    protected void putString(String key, String value) {
        getEditor().putString(key, value).commit();
    }

    protected int getInteger(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    protected void putInteger(String key, int value) {
        getEditor().putInt(key, value).commit();
    }
}
