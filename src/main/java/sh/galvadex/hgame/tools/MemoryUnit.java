package sh.galvadex.hgame.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

/**
 * Memory and storage sizes for native code, in bytes.
 */
public class MemoryUnit {

    /** Memory the system has free. */
    public static long getAvailMemory(Activity activity) {
        return memoryInfo(activity).availMem;
    }

    /** The device's memory. */
    public static long getTotalMemory(Activity activity) {
        return memoryInfo(activity).totalMem;
    }

    /** Size of the internal storage (the data partition). */
    public static long getTotalInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    /** Internal storage that the app may still use. */
    public static long getAvailableInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    /** Size of the shared (external) storage, 0 when it is not mounted. */
    public static long getTotalExternalMemorySize() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    /** Free space of the shared (external) storage, 0 when it is not mounted. */
    public static long getFreeSpace() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        return Environment.getExternalStorageDirectory().getFreeSpace();
    }

    private static ActivityManager.MemoryInfo memoryInfo(Activity activity) {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        return info;
    }
}
