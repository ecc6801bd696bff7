/*
 * Static Android helpers for converting units, reading package info, opening settings or URLs,
 * finding file types and MD5 digests, detecting the foreground app, checking device models,
 * clearing caches and showing a single app-wide snackbar. Several helpers catch their own
 * exceptions and return an empty or default value. The snackbar helpers share one static field, so
 * only the latest snackbar is tracked.
 */
package sh.lilith.lilithchat.lib.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.material.R;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.List;
import java.util.regex.Pattern;

import sh.lilith.lilithchat.common.resource.ResourceCache;
import sh.lilith.lilithchat.common.cache.CacheCleaner;
import sh.lilith.lilithchat.react.views.RCTImageCache;

public class CommonUtils {
    /**
     * Captures the width and height digits of a "dimens=WxH" fragment, for example 640 and 480
     * from "dimens=640x480".
     */
    private static final Pattern dimensPattern = Pattern.compile("dimens=([0-9]{1,})x([0-9]{1,})");

    //[_100x100.jpg]
    private static final Pattern imageSizePattern = Pattern.compile("_([0-9]{1,})x([0-9]{1,})\\.");

    //0.0 format
    public static final DecimalFormat decimalFormat = new DecimalFormat("0.0");

    /**
     * Matches strings that begin with an http, https or ftp scheme. The scheme is followed by a
     * host label, a dot, an alphanumeric run and at least one more character.
     */
    public static final Pattern urlPattern = Pattern.compile("^((http(s)?|ftp):\\/\\/[a-zA-Z0-9\\-_]+\\.[a-zA-Z0-9]+(.)+)+");

    public static int dpToPx(Context context, float dp) {
        final float scale = getDensity(context);
        // Adding 0.5 before the int cast rounds to the nearest value for positive inputs: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dp * scale + 0.5f);
    }

    public static int pxToDp(Context context, float px) {
        final float scale = getDensity(context);
        // Uses the same rounding in reverse: 28 px at density 2.75 gives 10.18 + 0.5, which is
        // cast to 10 dp.
        return (int) (px / scale + 0.5f);
    }

    public static float getDensity(Context context) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.density;
    }

    /**
     * Returns null when the package lookup fails.
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo pkg = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pkg.versionName;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    public static int getVersionCode(Context context) {
        try {
            PackageInfo pkg = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pkg.versionCode;
        } catch (Exception e) {
        }
        return 0;
    }

    public static void openAppSettings(Context context) {
        if (context == null) {
            return;
        }
        try {
            //open app settings
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The flag lets a non-Activity context, such as the application context, start the
            // settings screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getFileExtension(Context context, Uri uri) {
        String extension = "";
        if (context == null || uri == null) {
            return extension;
        }
        try {
            ContentResolver cr = context.getContentResolver();
            // The MIME type comes from the ContentResolver. The result can be null when no
            // extension is known for that type. It stays "" only for null arguments or a caught
            // exception.
            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(cr.getType(uri));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return extension;
    }

    public static boolean isAppInForeground(Context context) {
        if (context == null) {
            return false;
        }
        String packageName = context.getPackageName();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Uses contains on the process name, so secondary processes whose names start with the
            // package name also count as foreground.
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && !TextUtils.isEmpty(appProcess.processName) && appProcess.processName.contains(packageName)) {
                return true;
            }
        }
        return false;
    }

    public static String nullToEmpty(String str) {
        if (str == null) {
            return "";
        }
        return str;
    }

    /**
     * Holds the snackbar most recently shown through showSnackbar, or null once it is dismissed.
     */
    private static Snackbar snackbar;

    public static Snackbar showSnackbar(Activity activity, String message) {
        dismissSnackbar();

        // The indefinite length is replaced by the 3500 ms duration set below, and tapping the
        // snackbar view dismisses it.
        Snackbar newSnackbar = Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE);
        View sbView = newSnackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setMaxLines(3);
        sbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.dismissSnackbar();
            }
        });
        newSnackbar.setDuration(3500);
        newSnackbar.setCallback(new Snackbar.Callback() {
            @Override
            public void onShown(Snackbar sb) {
                View view = sb.getView();
                view.requestLayout();
                view.invalidate();
            }

            @Override
            public void onDismissed(Snackbar sb, int event) {
                // Clears the shared field only if it still points at this snackbar, so dismissing
                // an older one does not drop a newer one.
                if (snackbar == sb) {
                    snackbar = null;
                }
            }
        });
        snackbar = newSnackbar;
        return snackbar;
    }

    public static void dismissSnackbar() {
        if (snackbar != null && snackbar.isShownOrQueued()) {
            snackbar.dismiss();
        }
        // The field is cleared even when the snackbar was already hidden, so a stale reference is
        // not kept.
        snackbar = null;
    }

    /**
     * 计算文件md5
     *
     * @throws FileNotFoundException
     */
    public static String computeMd5(File file) throws FileNotFoundException {
        // The FileNotFoundException can come only from opening the stream. Later failures, such as
        // mapping or digest errors, are printed and give null. The whole file is memory-mapped
        // from offset 0 to its length.
        FileInputStream fis = new FileInputStream(file);
        try {
            MappedByteBuffer byteBuffer = fis.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(byteBuffer);
            // The hex string is padded with leading zeros to 32 characters, so a digest that
            // begins with byte 0x0f gives a string starting with 0f.
            return String.format("%032x", new BigInteger(1, md5.digest()));
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        } finally {
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isBlacklistedModel() {
        // True when the device model ends with one of four listed suffixes or contains one of two
        // listed substrings.
        return (Build.MODEL.endsWith("-AL00") || Build.MODEL.endsWith("-AL10") || Build.MODEL.endsWith("-TL00H") || Build.MODEL.endsWith("-L02") || Build.MODEL.contains("Redmi Note 3") || Build.MODEL.contains("PIC-TL00"));
    }

    public static void clearAllCaches(Context context) {
        // The steps run in order inside one try, so an exception in an earlier step skips the
        // later ones and is only printed.
        try {
            //clear cache dir
            CacheCleaner.clearCacheDir(context);

            //clear android res cache
            ResourceCache.clear();

            //android react view image cache
            RCTImageCache.getInstance().clearCaches();

            //fresco image pipeline
            if (Fresco.hasBeenInitialized()) {
                Fresco.getImagePipeline().clearMemoryCaches();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openUrl(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        // A null context or empty URL returns silently. Otherwise the URL goes to whatever
        // activity handles ACTION_VIEW for it.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

    /**
     * Matches "<", any single character, one or more non-">" characters and then ">". So "<br>"
     * matches, while "<b>", with only one character inside, does not.
     */
    private static final Pattern htmlTagPattern = Pattern.compile("<.[^>]+>");
}
