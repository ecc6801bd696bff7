package sh.galvadex.hgame.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import java.security.MessageDigest;
import java.util.ArrayList;

/**
 * The app's signing certificates, each as the lowercase hex MD5 of the certificate (the form in
 * which the app's signature is registered with WeChat and other platforms).
 */
public class SignTools {

    /**
     * Empty when the package cannot be read.
     */
    public static ArrayList<String> getSignature(Context context) {
        ArrayList<String> result = new ArrayList<>();
        try {
            PackageManager pm = context.getPackageManager();
            Signature[] signatures;
            if (Build.VERSION.SDK_INT >= 28) {
                PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                signatures = info.signingInfo == null ? null : info.signingInfo.getApkContentsSigners();
            } else {
                PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                signatures = info.signatures;
            }
            if (signatures == null) {
                return result;
            }
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            for (Signature signature : signatures) {
                StringBuilder sb = new StringBuilder();
                for (byte b : md5.digest(signature.toByteArray())) {
                    sb.append(String.format("%02x", b));
                }
                result.add(sb.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
