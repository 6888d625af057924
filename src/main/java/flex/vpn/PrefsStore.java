/*
 * Static helpers that read and write int, float and string values in the private "flexVPN"
 * preferences file, opened again from the given context on every call. Each write uses commit,
 * which stores the change synchronously on the calling thread and returns a success flag that
 * these methods ignore. A read returns the default when the key is absent.
 */
package flex.vpn;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {

    public static int getIntPref(String key, int defValue, Context context) {
        SharedPreferences settings = context.getSharedPreferences("flexVPN", Activity.MODE_PRIVATE);
        // If the key holds a value of another type, getInt throws ClassCastException rather than
        // returning the default.
        return settings.getInt(key, defValue);
    }

    public static String getStringPref(String key, String defValue, Context context) {
        SharedPreferences settings = context.getSharedPreferences("flexVPN", Activity.MODE_PRIVATE);
        return settings.getString(key, defValue);
    }

    public static Float getFloatPref(String key, Float defValue, Context context) {
        SharedPreferences settings = context.getSharedPreferences("flexVPN", Activity.MODE_PRIVATE);
        // defValue is unboxed into a float, so a null default throws NullPointerException.
        return settings.getFloat(key, defValue);
    }

    public static void putIntPref(String key, int value, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("flexVPN", Activity.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        // commit blocks until the value is written. A burst of puts, as in loadAdSettings, writes
        // once per key.
        editor.commit();
    }

    public static void putFloatPref(String key, Float value, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("flexVPN", Activity.MODE_PRIVATE).edit();
        // value is unboxed as well, so passing null throws NullPointerException before anything is
        // stored.
        editor.putFloat(key, value);
        editor.commit();
    }

    public static void putStringPref(String key, String value, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("flexVPN", Activity.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }
}
