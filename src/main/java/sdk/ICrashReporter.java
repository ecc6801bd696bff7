package sdk;

import android.util.Log;

/**
 * The game's crash-report log: native code writes lines to it with invoke "log2bugly", and the
 * game names the player with Platform.setBuglyUid. This build ships no crash-reporting SDK, so the
 * lines go to the system log, tagged with the player's id.
 */
public class ICrashReporter {

    private static final String TAG = "CrashReporter";
    private static String sUserId = "";

    public static void setUserId(String userId) {
        sUserId = userId;
    }

    public static void reportLog(String msg) {
        Log.i(TAG, "[" + sUserId + "] " + msg);
    }
}
