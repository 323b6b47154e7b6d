/*
 * Global mutable state: session values, key names used for intents and preferences, a launch flag
 * and a request code.
 */
package app.config;

public class AppConfig {

    public static String sessionUser;
    public static String sessionToken;

    public static String logoutFlag = "is_logout";
    public static String loginMessage = "login_msg";
    public static String agreePrivacyFlag = "is_agree_privacy";
    public static boolean firstLaunchDone = false;
    public static int requestCode = 106;
}
