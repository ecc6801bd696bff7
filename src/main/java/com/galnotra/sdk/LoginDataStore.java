/*
 * Persists objects across launches by Java-serialising them, hex-encoding the bytes and storing
 * the string under a caller-chosen key in the private login_data_save preferences file. loadObject
 * reverses the chain, turning the hex string into bytes and then deserialising them. For
 * well-formed input the two hex helpers are inverses, with two uppercase digits per byte.
 */
package com.galnotra.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galnotra.sdk.common.util.LLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class LoginDataStore {
    public static final String PREFS_NAME = "login_data_save";
    public static final String KEY_LOGIN_RESULT = "loginResult";
    public static final String KEY_LOGIN_RESULT_DETAIL = "loginResult_detail";

    /**
     * 字节数组转为大写十六进制字符串
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        } else if (bytes.length == 0) {
            return "";
        } else {
            StringBuffer sb = new StringBuffer(bytes.length);

            for(int i = 0; i < bytes.length; ++i) {
                // Masking with 255 turns a signed byte into 0..255, so -1 becomes 255 and yields
                // FF. Values below 16 give one digit, so a 0 is padded first, and {10, -1} becomes
                // 0AFF.
                String hexString = Integer.toHexString(bytes[i] & 255);
                if (hexString.length() < 2) {
                    sb.append(0);
                }

                sb.append(hexString.toUpperCase());
            }

            return sb.toString();
        }
    }

    /**
     * 十六进制字符串转为字节数组，格式不合法时返回null
     */
    public static byte[] hexToBytes(String str) {
        // Uppercasing lets lowercase input parse. The length check runs after trimming, so an odd
        // length returns null before any allocation.
        String hexString = str.toUpperCase().trim();
        if (hexString.length() % 2 != 0) {
            return null;
        } else {
            byte[] retData = new byte[hexString.length() / 2];

            // Each iteration consumes two characters, because i is advanced once inside the body
            // and once by the loop; after the inner increment, i/2 is the byte index. For "0AFF",
            // i=1 stores byte 0 as 0*16+10, and i=3 stores byte 1 as 15*16+15 = 255, which is held
            // as -1.
            for(int i = 0; i < hexString.length(); ++i) {
                int int_ch = hexString.charAt(i);
                if (int_ch >= '0' && int_ch <= '9') {
                    int_ch -= 48;
                } else if (int_ch >= 'A' && int_ch <= 'F') {
                    // Subtracting 55 maps 'A'..'F' (65..70) to 10..15, just as subtracting 48 maps
                    // '0'..'9' to 0..9.
                    int_ch -= 55;
                } else {
                    return null;
                }

                int_ch *= 16;
                ++i;
                int hex_char = hexString.charAt(i);
                if (hex_char >= '0' && hex_char <= '9') {
                    hex_char -= 48;
                } else if (hex_char >= 'A' && hex_char <= 'F') {
                    hex_char -= 55;
                } else {
                    return null;
                }

                int_ch += hex_char;
                retData[i / 2] = (byte)int_ch;
            }

            return retData;
        }
    }

    public static void saveObject(Context context, String name, Object obj) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences("login_data_save", Context.MODE_PRIVATE).edit();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);
            String hex = bytesToHex(baos.toByteArray());

            editor.putString(name, hex);
            // commit writes synchronously before returning. If serialisation throws, for example
            // for an object that is not serialisable, the error is logged and nothing is written.
            editor.commit();
        } catch (IOException e) {
            LLog.e("", "failed to save obj", e);
        }

    }

    public static Object loadObject(Context context, String name) {
        try {
            SharedPreferences sp = context.getSharedPreferences("login_data_save", Context.MODE_PRIVATE);
            // An absent key or an empty stored string yields null; deserialisation errors are
            // printed and also end in null.
            if (sp.contains(name)) {
                String objStr = sp.getString(name, "");
                if (TextUtils.isEmpty(objStr)) {
                    return null;
                }

                byte[] base64Bytes = hexToBytes(objStr);
                ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
                ObjectInputStream ois = new ObjectInputStream(bais);
                return ois.readObject();
            }
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }
}
