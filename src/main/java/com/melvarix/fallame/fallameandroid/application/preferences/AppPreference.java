/*
 * Wraps one private SharedPreferences file named FALLAME behind a lazily created single instance,
 * keyed by PreferenceType constants whose getKey strings are the stored keys. Each save overload
 * opens its own editor, puts one value, applies it, then returns the same instance so calls can be
 * chained. saveObject picks the overload from the runtime type of its argument. Getters read the
 * same key and fall back to the given default when it is absent. A key must be read with the
 * getter matching the type it was saved with, since SharedPreferences throws ClassCastException on
 * a mismatch.
 */
package com.melvarix.fallame.fallameandroid.application.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class AppPreference {
    private SharedPreferences pref;

    private static AppPreference instance;

    /**
     * Creates the instance on the first call using that context; later calls return it and ignore
     * their context argument.
     */
    public static AppPreference getInstance(Context context){
        if(instance == null){
            instance = new AppPreference(context);
        }
        return instance;
    }

    /**
     * Private mode: only this app can read the file.
     */
    private AppPreference(Context context) {
        // Shared Preferences
        pref = context.getSharedPreferences("FALLAME", Context.MODE_PRIVATE);

    }

    public SharedPreferences getPref() {
        return pref;
    }

    /**
     * Tests the runtime type in this order and forwards to the matching overload, so Integer 5
     * goes to save(int). A null value or any other type, such as Double, matches no branch, so
     * nothing is stored and this is returned unchanged.
     */
    public synchronized AppPreference saveObject(PreferenceType preferenceType, Object value){

        if (value instanceof Long) {
            return save(preferenceType, (long) value);
        } else if (value instanceof String) {
            return save(preferenceType, (String) value);
        } else if (value instanceof Float) {
            return save(preferenceType, (float) value);
        } else if (value instanceof Integer) {
            return save(preferenceType, (int) value);
        } else if (value instanceof Boolean) {
            return save(preferenceType, (Boolean) value);
        }   else if (value instanceof Set){
            return save(preferenceType, (Set<String>) value);
        }

        return this;
    }

    public synchronized AppPreference save(PreferenceType preferenceType, String value) {
        // New edit
        SharedPreferences.Editor editor = pref.edit();

        // Store Data
        editor.putString(preferenceType.getKey(), value);

        // Commit the edits!
        editor.apply();
        return this;
    }

    /**
     * A null Boolean fails when it is unboxed for putBoolean; saveObject never passes null here.
     */
    public synchronized AppPreference save(PreferenceType preferenceType, Boolean value) {
        SharedPreferences.Editor editor = this.pref.edit();
        // Store Data
        editor.putBoolean(preferenceType.getKey(), value);
        // Commit the edits!
        editor.apply();
        return this;
    }

    public synchronized AppPreference save(PreferenceType preferenceType, float value) {
        SharedPreferences.Editor editor = this.pref.edit();
        // Store Data
        editor.putFloat(preferenceType.getKey(), value);
        // Commit the edits!
        editor.apply();
        return this;
    }

    public synchronized AppPreference save(PreferenceType preferenceType, Set<String> value) {
        SharedPreferences.Editor editor = this.pref.edit();
        // Store Data
        editor.putStringSet(preferenceType.getKey(), value);
        // Commit the edits!
        editor.apply();
        return this;
    }

    public synchronized AppPreference save(PreferenceType preferenceType, int value) {
        SharedPreferences.Editor editor = this.pref.edit();
        // Store Data
        editor.putInt(preferenceType.getKey(), value);
        // Commit the edits!
        editor.apply();
        return this;
    }

    public synchronized AppPreference save(PreferenceType preferenceType, long value) {
        SharedPreferences.Editor editor = this.pref.edit();
        // Store Data
        editor.putLong(preferenceType.getKey(), value);
        // Commit the edits!
        editor.apply();
        return this;
    }

    /**
     * Each getter returns defaultValue when the key is absent; this one and the numeric getters
     * box their primitive result.
     */
    public String getStr(PreferenceType preferenceType, String defaultValue) {
        return pref.getString(preferenceType.getKey(), defaultValue);
    }

    public Boolean getBool(PreferenceType preferenceType, boolean defaultValue) {
        return pref.getBoolean(preferenceType.getKey(), defaultValue);
    }

    public Float getFloat(PreferenceType preferenceType, float defaultValue) {
        return pref.getFloat(preferenceType.getKey(), defaultValue);
    }

    public Integer getInt(PreferenceType preferenceType, int defaultValue) {
        return pref.getInt(preferenceType.getKey(), defaultValue);
    }

    public Long getLong(PreferenceType preferenceType, long defaultValue) {
        return pref.getLong(preferenceType.getKey(), defaultValue);
    }

    public Set<String> getStringSet(PreferenceType preferenceType, Set<String> defaultValue) {
        return pref.getStringSet(preferenceType.getKey(), defaultValue);
    }

    /**
     * Deletes the key and applies at once, so later getters return their defaults.
     */
    public AppPreference remove(PreferenceType preferenceType) {
        SharedPreferences.Editor editor = this.pref.edit();
        editor.remove(preferenceType.getKey());
        editor.apply();
        return this;
    }

}
