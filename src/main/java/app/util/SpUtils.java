package app.util;

import android.content.Context;

public class SpUtils {
    public static boolean getBoolean2(Context context, String str, boolean z) {
        return context.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean(str, z);
    }

    public static String getString2(Context context, String str, String str2) {
        return context.getSharedPreferences("config", Context.MODE_PRIVATE).getString(str, str2);
    }

    public static void putBoolean2(Context context, String str, boolean z) {
        context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean(str, z).commit();
    }

    /** 保存用户ID
     * @param i ID
     * */
    public static void putUserInt(Context context, String str, int i){
        context.getSharedPreferences("userID",Context.MODE_PRIVATE).edit().putInt(str,i).commit();
    }

    public static void putString2(Context context, String str, String str2) {
        context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString(str, str2).commit();
    }
}
