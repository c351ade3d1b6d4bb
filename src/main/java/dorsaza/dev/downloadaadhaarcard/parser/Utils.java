/*
 * Holds process-wide static state that several screens read and replace: the URL parts, the two
 * app lists and the two links. CheckNet counts a device with no active network as offline. Both
 * preference helpers use one private file named after the package, and a missing key reads back as
 * an empty string.
 */
package dorsaza.dev.downloadaadhaarcard.parser;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

/**
 * Server addresses, the app lists held between screens, and small network and preference helpers.
 */
public class Utils {
    // Base URL of the app-list server; a list is fetched from strURL + half + "/" + APP_ID.
    public static String strURL = "http://localhost:8080/";
    public static String strURLSplashHalf = "splash";
    public static String strURLExitHalf = "exit";
    public static String APP_ID = "dorsaza.dev.downloadaadhaarcard";

    /**
     * Both lists start empty rather than null, so size checks work before any fetch has answered.
     */
    public static ArrayList<AppList> splashAppList = new ArrayList<>();
    public static ArrayList<AppList> exitAppList = new ArrayList<>();
    public static String privacyPolicy = "";
    public static String accountLink = "";

    public static boolean CheckNet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getPrefString(Context context, String key) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(key, "");
    }

    public static void setPrefString(Context context, String key, String value) {
        // commit() saves synchronously, so the value can be read back as soon as this returns.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
