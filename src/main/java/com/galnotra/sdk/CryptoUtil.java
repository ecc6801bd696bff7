/*
 * Encrypts strings with AES in CBC mode with PKCS5 padding, returns the result as uppercase hex,
 * and reverses that to decrypt. The string methods take the key from getKey and convert text with
 * the platform default charset. They pass the bytes through the byte-array encrypt and decrypt,
 * which build the same IV from a new block-sized byte array, so hex from encrypt(String) decrypts
 * only through this class's decrypt. Any failure comes back as null instead of an exception.
 */
package com.galnotra.sdk;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {
    /**
     * A null context throws inside the try and leaves buf null, so the method returns null; a
     * 5-byte input pads to one 16-byte block and yields 32 hex characters.
     */
    public static String encrypt(String context) {
        byte[] buf = null;
        try {
            buf = encrypt(getKey(), context.getBytes());
        } catch (Exception e) {
        }
        if (buf != null) {
            return bytesToHex(buf);
        } else {
            return null;
        }

    }

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) return "";
        final int len = bytes.length;
        StringBuffer hex = new StringBuffer((len * 2));
        for (int i = 0; i < len; i++) {
            appendHexByte(hex, bytes[i]);// byte 转16进制
        }
        return hex.toString();
    }

    public static void appendHexByte(StringBuffer sb, byte b) {
        // Masking with 0x0f after the shift drops sign extension: byte -1 gives (b >> 4) & 0x0f =
        // 15 and b & 0x0f = 15, so it appends "FF".
        sb.append("0123456789ABCDEF".charAt((b >> 4) & 0x0f)).append(
                "0123456789ABCDEF".charAt(b & 0x0f));
    }

    public static byte[] getKey() {
        byte[] key = {0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00};
        // The embedded array goes through ByteArrayTransform.transform, and the result becomes the
        // AES key; it must be 16, 24 or 32 bytes long or cipher init throws InvalidKeyException.
        return ByteArrayTransform.transform(key);
    }

    public static byte[] hexToBytes(String str) {
        // Reads two characters per byte, so an odd-length string loses its last character; "FF"
        // parses to 255, which byteValue narrows to -1.
        byte[] b = new byte[str.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = Integer.valueOf(str.substring(2 * i, 2 * i + 2), 16)
                    .byteValue();
        }
        return b;
    }

    public static byte[] encrypt(byte[] key, byte[] clear)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec skeyspec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        IvParameterSpec ivspec = new IvParameterSpec(
                new byte[cipher.getBlockSize()]);
        cipher.init(Cipher.ENCRYPT_MODE, skeyspec, ivspec);
        byte[] encrypted = cipher.doFinal(clear);
        return encrypted;
    }

    public static String decrypt(String context) {

        try {
            // Non-hex text throws NumberFormatException, and data whose length is not a multiple
            // of the block size throws IllegalBlockSizeException; these and any other failure
            // return null.
            byte[] decrypted = decrypt(getKey(), hexToBytes(context));
            return new String(decrypted);
        } catch (Exception e) {
            return null;
        }

    }

    public static byte[] decrypt(byte[] key, byte[] encrypted)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec skeyspec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        IvParameterSpec ivspec = new IvParameterSpec(
                new byte[cipher.getBlockSize()]);
        cipher.init(Cipher.DECRYPT_MODE, skeyspec, ivspec);
        byte[] decrypted = cipher.doFinal(encrypted);
        return decrypted;
    }
}
