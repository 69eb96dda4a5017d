/*
 * Wraps three SharedPreferences stores: the app's default preferences for the plain setters and
 * getters, a "my_prefs" file opened with MODE_MULTI_PROCESS for the MultiProcess pairs, and a
 * separate token file keyed by user email. The default-store setters for String, int and long
 * remove the key when given null or 0. Their getters therefore return the same null or 0 whether a
 * value was cleared or never set. remove and removeAll touch only the default store, so
 * multi-process values and saved tokens survive them. Writes through apply return before reaching
 * disk, while those through commit block until written.
 */
package jp.welvovan.karte.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public final class PreferenceUtils {

    private static final String PREF_FILE_NAME = "my_prefs";
    private static final String PREF_TEM_TOKEN_NOT_DELETE = "prefs_tem_token_not_delete";
    private static final String PREF_TEM_ID_NOT_DELETE = "prefs_tem_id_not_delete";

    private static SharedPreferences getDefaultSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void setString(Context context, String key, String value) {
        final SharedPreferences.Editor editor = getDefaultSharedPreferences(context).edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        editor.apply();
    }

    /**
     * Note : null だった場合、 null を返してくる。
     *
     * @param context
     * @param key
     * @return
     */
    public static String getString(Context context, String key) {
        return getDefaultSharedPreferences(context).getString(key, null);
    }

    public static void setInt(Context context, String key, int value) {
        final SharedPreferences.Editor editor = getDefaultSharedPreferences(context).edit();
        // Storing 0 is the same as clearing, so a stored 0 cannot be told apart from a missing
        // key. setIntMultiProcess, by contrast, writes 0 as a value.
        if (value == 0) {
            editor.remove(key);
        } else {
            editor.putInt(key, value);
        }
        editor.apply();
    }

    /**
     * Note : 0だった場合、 0を返してくる。
     *
     * @param context
     * @param key
     * @return
     */
    public static int getInt(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0);
    }

    public static void setLong(Context context, String key, long value) {
        final SharedPreferences.Editor editor = getDefaultSharedPreferences(context).edit();
        if (value == 0) {
            editor.remove(key);
        } else {
            editor.putLong(key, value);
        }
        editor.apply();
    }

    /**
     * Note : 0L だった場合、 0L を返してくる。
     *
     * @param context
     * @param key
     * @return
     */
    public static long getLong(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, 0L);
    }

    /**
     * Unlike the other default-store setters, this writes false as a real value instead of
     * removing the key. getBoolean's false default hides the difference.
     */
    public static void setBoolean(Context context, String key, boolean value) {
        final SharedPreferences.Editor editor = getDefaultSharedPreferences(context).edit();
        editor.putBoolean(key, value).apply();
    }

    /**
     * Note : false だった場合、 false を返してくる。
     *
     * @param context
     * @param key
     * @return
     */
    public static boolean getBoolean(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    /**
     * Writes synchronously with commit and stores 0 as given. Read it back with
     * getIntMultiProcess, because the default-store getters read a different file.
     */
    public static void setIntMultiProcess(Context context, String key, int value) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_FILE_NAME,
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value).commit();
    }

    /**
     * Note : 0だった場合、 0 を返してくる。
     *
     * @param context
     * @param key
     * @return
     */

    public static int getIntMultiProcess(Context context, String key) {
        return context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).getInt(key, 0);
    }

    /**
     * A null value removes the key, since SharedPreferences treats putString with null as a
     * remove.
     */
    public static void setStringMultiProcess(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_FILE_NAME,
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value).commit();
    }

    /**
     * Note : null だった場合、 null を返してくる。
     *
     * @param context
     * @param key
     * @return
     */

    public static String getStringMultiProcess(Context context, String key) {
        return context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).getString(key, null);
    }

    public static void remove(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().remove(key).apply();
    }

    public static void removeAll(Context context) {
        final SharedPreferences.Editor editor = getDefaultSharedPreferences(context).edit();
        editor.clear().apply();
    }

    /**
     * 一時ユーザーの token を userEmail に結びつけて、removeAll では消えない設定ファイルに保持する。
     */
    public static void setTemUserToken(Context context, String userEmail, String token) {
        // The email itself is the key, so each address keeps one token and a later call replaces
        // it. A null token removes the entry.
        SharedPreferences sharePref = context.getSharedPreferences(PREF_TEM_TOKEN_NOT_DELETE,
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sharePref.edit();
        editor.putString(userEmail, token).commit();
    }

    /**
     * 保持しておいた token を 取得
     */
    public static String getTemUserToken(Context context, String userEmail) {
        return context.getSharedPreferences(PREF_TEM_TOKEN_NOT_DELETE, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).getString(userEmail, null);

    }

    /**
     * Saves the map as Gson JSON text in the default store, so removeAll clears it. Gson writes
     * the Integer keys as JSON member names, and getHashMap turns them back into Integers. A null
     * map is saved as the text null.
     */
    public static void setHashMap(Context context, String key, HashMap<Integer, String> hashMap) {
        final SharedPreferences.Editor editor = getDefaultSharedPreferences(context).edit();
        Gson gson = new Gson();
        String hashMapStr = gson.toJson(hashMap);
        editor.putString(key, hashMapStr).commit();
    }

    /**
     * A missing key gives a null string, and Gson's fromJson returns null for null input, so
     * callers get null rather than an empty map. Stored text null also yields null.
     */
    public static HashMap<Integer, String> getHashMap(Context context, String key) {
        String storedHashMapStr = getDefaultSharedPreferences(context).getString(key, null);
        // The anonymous TypeToken subclass keeps the generic HashMap<Integer, String> type, which
        // HashMap.class would lose, so keys come back as Integer rather than String.
        Type type = new TypeToken<HashMap<Integer, String>>() {
        }.getType();
        Gson gson = new Gson();
        HashMap<Integer, String> storedHashMap = gson.fromJson(storedHashMapStr, type);
        return storedHashMap;
    }
}
