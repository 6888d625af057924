/*
 * Typed get and put helpers over one private SharedPreferences file named "flexVPNPreferences", so
 * all keys share a single store. Each call opens the file by name. Getters return the caller's
 * default when a key is absent, and putters write with commit, which is synchronous and blocks the
 * calling thread.
 */
package flex.vpn.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtils {

    public static Boolean getBooleanPref(String key, boolean defaultValue, Context context) {
        SharedPreferences preferences = context.getSharedPreferences("flexVPNPreferences",
                Context.MODE_PRIVATE);
        // Reading a key that was stored under a different type throws ClassCastException.
        return preferences.getBoolean(key, defaultValue);
    }

    public static int getIntPref(String key, int defaultValue, Context context) {
        SharedPreferences preferences = context.getSharedPreferences("flexVPNPreferences",
                Context.MODE_PRIVATE);
        return preferences.getInt(key, defaultValue);
    }

    /**
     * The default is unboxed to long, so a null default throws NullPointerException.
     */
    public static Long getLongPref(String key, Long defaultValue, Context context) {
        SharedPreferences preferences = context.getSharedPreferences("flexVPNPreferences",
                Context.MODE_PRIVATE);
        return preferences.getLong(key, defaultValue);
    }

    public static String getStringPref(String key, String defaultValue, Context context) {
        SharedPreferences preferences = context.getSharedPreferences("flexVPNPreferences",
                Context.MODE_PRIVATE);
        // Unlike the number getters, a null default passes through and can be returned.
        return preferences.getString(key, defaultValue);
    }

    /**
     * value must not be null; it is unboxed to boolean.
     */
    public static void putBooleanPref(String key, Boolean value, Context context) {
        SharedPreferences.Editor preferenceEditor =
                context.getSharedPreferences("flexVPNPreferences", Context.MODE_PRIVATE).edit();
        preferenceEditor.putBoolean(key, value);
        // commit returns whether the write succeeded; that result is not used here.
        preferenceEditor.commit();
    }

    public static void putIntPref(String key, int value, Context context) {
        SharedPreferences.Editor preferenceEditor =
                context.getSharedPreferences("flexVPNPreferences", Context.MODE_PRIVATE).edit();
        preferenceEditor.putInt(key, value);
        preferenceEditor.commit();
    }

    /**
     * value must not be null; it is unboxed to long.
     */
    public static void putLongPref(String key, Long value, Context context) {
        SharedPreferences.Editor preferenceEditor =
                context.getSharedPreferences("flexVPNPreferences", Context.MODE_PRIVATE).edit();
        preferenceEditor.putLong(key, value);
        preferenceEditor.commit();
    }

    public static void putStringPref(String key, String value, Context context) {
        SharedPreferences.Editor preferenceEditor =
                context.getSharedPreferences("flexVPNPreferences", Context.MODE_PRIVATE).edit();
        preferenceEditor.putString(key, value);
        preferenceEditor.commit();
    }
}
