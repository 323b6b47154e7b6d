/*
 * Reads and writes strings and booleans in the SharedPreferences file "config", and ints in a
 * separate file "userID". Writes use commit, which returns only after saving. No method here reads
 * the "userID" file back.
 */
package app.util;

import android.content.Context;

public class SpUtils {
    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return context.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences("config", Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    /** 保存用户ID
     * @param value ID
     * */
    public static void putUserInt(Context context, String key, int value){
        context.getSharedPreferences("userID",Context.MODE_PRIVATE).edit().putInt(key,value).commit();
    }

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
