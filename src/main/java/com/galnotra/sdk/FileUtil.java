/*
 * Static helpers for the SDK's folders on external storage, for file size and age scans, for
 * reading and copying bundled assets and raw resources, and for loading and saving Properties
 * files, plus a URL reachability probe and a dotted-name helper. The log and cache paths are built
 * on top of getSdkDataDirPath, so the package name from SdkContext decides where they all live.
 * Most I/O failures are caught and printed, and the method then returns null, false, 0 or nothing
 * rather than throwing. Both copy methods share one pattern: check the existing size, create the
 * parent folders, then stream in BUFFER_SIZE chunks.
 */
package com.galnotra.sdk;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;

/**
 * 文件相关操作接口<br/>
 */
public class FileUtil {

    /**
     * Chunk size in bytes for the read and write loops in copyRawResourceToFile and
     * copyAssetToFile.
     */
    public static final int BUFFER_SIZE = 8096;

    /**
     * 获取SDK数据文件夹<br/>
     */
    public static String getSdkDataDirPath() {
        // The trailing slash lets getLogDirPath and getCacheDirPath append their subfolder
        // directly, giving "<storage root>/Android/data/<package>/<sdk folder>/log/".
        return Environment.getExternalStorageDirectory().getPath() + "/Android/data/" +
                SdkContext.getInstance().getPackageName() + "/lilith_sdk/";
    }

    /**
     * 获取SDK日志路径<br/>
     */
    public static String getLogDirPath() {
        return getSdkDataDirPath() + "log/";
    }

    /**
     * 获取SDK缓存路径<br/>
     */
    public static String getCacheDirPath() {
        return getSdkDataDirPath() + "cache/";
    }

    /**
     * 获取SDK配置文件路径<br/>
     */
    public static String getOddDeviceConfigPath() {
        // Neither this path nor getEmulatorConfigPath contains the package name, so every app
        // using this code resolves the same file in one hidden folder under the storage root.
        return Environment.getExternalStorageDirectory().getPath() +
                "/.lilith_sdk_config/lilith_sdk_odd_device.properties";
    }

    /**
     * 获取模拟器的配置文件路径<br/>
     */
    public static String getEmulatorConfigPath() {
        return Environment.getExternalStorageDirectory().getPath() +
                "/.lilith_sdk_config/lilith_sdk_emulator.properties";
    }

    /**
     * 判断External Storage是否已加载<br/>
     */
    public static boolean isSdcardMounted() {
        // Only MEDIA_MOUNTED counts; a read-only mount reports MEDIA_MOUNTED_READ_ONLY and returns
        // false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 计算某文件或者文件夹的大小<br/>
     * 当file 是文件夹时，会递归计算文件夹大小<br/>
     * 当file 是文件时，直接计算出文件大小<br/>
     */
    public static long getFileSize(File file) {
        // A null or missing file gives 0, and so does a folder whose listFiles returns null. Only
        // file lengths are summed, so a folder holding files of 10 and 20 bytes and a subfolder
        // with one 5-byte file gives 35.
        long size = 0L;
        if (file != null && file.exists()) {
            if (!file.isDirectory()) {
                size = file.length();
            } else {
                File[] files = file.listFiles();
                if (files != null && files.length > 0) {
                    for (File f : files) {
                        size += getFileSize(f);
                    }
                }
            }
        }
        return size;
    }

    /**
     * 寻找某目录下时间最久未使用的文件<br/>
     */
    public static File findOldestFile(File parentFolder) {
        if (parentFolder == null || !parentFolder.exists() || !parentFolder.isDirectory()) {
            return null;
        }

        // Starting from the current time means only entries modified strictly before now can be
        // chosen. Each smaller lastModified replaces the candidate, so on equal times the entry
        // listed first wins. Subfolders are candidates too. An empty folder returns null.
        long timestamp = System.currentTimeMillis();
        File result = null;
        File[] listFiles = parentFolder.listFiles();
        if (listFiles != null && listFiles.length > 0) {
            for (File file : listFiles) {
                if (file != null && file.exists()) {
                    long l = file.lastModified();
                    if (l < timestamp) {
                        timestamp = l;
                        result = file;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 加载asset资源文件，并生成Drawable<br/>
     */
    public static Drawable loadAssetDrawable(Context context, String fileName, int density) {
        if (context == null || fileName == null) {
            return null;
        }

        InputStream is = null;
        try {
            is = context.getAssets().open(fileName);
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            if (bitmap != null) {
                // The bitmap is tagged with the caller's density, so the drawable scales relative
                // to that value rather than the density the decoder assigned.
                bitmap.setDensity(density);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);

                // A missing asset is swallowed by the empty catch and, like an image that cannot
                // be decoded, ends in null; the finally block closes the stream on every path.
                return bitmapDrawable;
            }
        } catch (IOException e) {
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * 读取asset文本文件<br/>
     */
    public static String readAssetText(Context context, String fileName) {
        if (context == null || fileName == null) {
            return null;
        }

        AssetManager as = context.getAssets();
        InputStream is = null;
        try {
            is = as.open(fileName);
            // readStreamText closes the asset stream when it closes its reader.
            return readStreamText(is);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 读取Raw Resource里的String<br/>
     */
    public static String readRawResourceText(Context context, int resource) {
        if (context == null) {
            return null;
        }

        try {
            Resources res = context.getResources();
            // An unknown resource id throws Resources.NotFoundException, which is turned into
            // null.
            InputStream is = res.openRawResource(resource);
            return readStreamText(is);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    public static String readStreamText(InputStream is) {
        if (is == null) {
            return null;
        }

        BufferedReader bf = null;
        StringBuilder sb = new StringBuilder();
        try {
            // No charset is given, so bytes are decoded with the platform default charset.
            bf = new BufferedReader(new InputStreamReader(is));
            String tempLine = null;
            boolean firstLine = true;
            // Lines are joined with '\n' and no newline is added after the last one, so "a\r\nb\n"
            // becomes "a\nb" and an empty stream becomes "".
            while ((tempLine = bf.readLine()) != null) {
                if (firstLine) {
                    firstLine = false;
                } else {
                    sb = sb.append('\n');
                }
                sb = sb.append(tempLine);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Text read before an IOException is discarded and null is returned.
            return null;
        } finally {
            try {
                if (bf != null) {
                    bf.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return sb.toString();
    }

    /**
     * 将raw资源，复制到指定的文件<br/>
     * 如果指定的文件已经存在，则在文件<b>文件大小</b>不相同时，进行覆盖<br/>
     * 如果指定的文件所在文件夹不存在，则会创建文件夹<br/>
     */
    public static final boolean copyRawResourceToFile(Context context, int rawResId, File dstDir) {
        if (context == null || dstDir == null) {
            return false;
        }

        InputStream in = null;
        OutputStream out = null;
        try {
            Resources resource = context.getResources();
            in = resource.openRawResource(rawResId);
            // The parameter dstDir is the destination file itself. The number from available() is
            // taken as the source length and compared with the existing file.
            int size = in.available();
            if (dstDir.exists()) {
                if (dstDir.length() != size) {
                    // A size mismatch deletes the old file so that createNewFile below can create
                    // it fresh.
                    dstDir.delete();
                } else {
                    /* 文件已经存在且文件大小与源文件相同，则不进行拷贝 */
                    return true;
                }
            }
            File parentFile = dstDir.getParentFile();
            // If dstDir has no parent, getParentFile returns null and the exception is caught
            // below, giving false.
            parentFile.mkdirs();
            // createNewFile returns false when the file still exists, for example after a failed
            // delete, and then nothing is copied.
            if (dstDir.createNewFile() && dstDir.exists()) {
                out = new FileOutputStream(dstDir);
                byte[] temp = new byte[BUFFER_SIZE];
                int len = 0;
                // The loop ends once read returns -1 at end of stream.
                while ((len = in.read(temp)) > 0) {
                    out.write(temp, 0, len);
                }
                // The finally block still closes both streams after this return; errors on close
                // are only printed, so true is still returned.
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 将Asset资源，复制到指定的文件<br/>
     * 如果指定的文件已经存在，则在文件<b>文件大小</b>不相同时，进行覆盖<br/>
     * 如果指定的文件所在文件夹不存在，则会创建文件夹<br/>
     */
    public static final boolean copyAssetToFile(Context context, String rawResName, File dstDir) {
        if (context == null || rawResName == null || dstDir == null) {
            return false;
        }

        InputStream in = null;
        OutputStream out = null;
        try {
            AssetManager manager = context.getAssets();
            in = manager.open(rawResName);
            // Same check as copyRawResourceToFile: an existing file whose length matches
            // available() is kept, and any other existing file is deleted and written again.
            int size = in.available();
            if (dstDir.exists()) {
                if (dstDir.length() != size) {
                    dstDir.delete();
                } else {
                /* 文件已经存在且文件大小与源文件相同，则不进行拷贝 */
                    return true;
                }
            }
            File parentFile = dstDir.getParentFile();
            // As in the raw copy, a destination without a parent folder makes this call throw, and
            // the method returns false.
            parentFile.mkdirs();
            if (dstDir.createNewFile() && dstDir.exists()) {
                out = new FileOutputStream(dstDir);
                byte[] temp = new byte[BUFFER_SIZE];
                int len = 0;
                // Bytes are copied in chunks of BUFFER_SIZE until read returns -1.
                while ((len = in.read(temp)) > 0) {
                    out.write(temp, 0, len);
                }
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 判断Url连接是否可达<br/>
     */
    public static final boolean isUrlReachable(String url) {
        // A null or malformed URL and any failure to open the connection or fetch the input stream
        // all return false. For HTTP, getInputStream throws on 4xx and 5xx responses, so only a
        // successful response counts as reachable. The call blocks on network I/O, and on
        // Android's main thread the platform throws, which also yields false.
        try {
            URL tURL = new URL(url);
            URLConnection urlConnection = tURL.openConnection();
            InputStream is = urlConnection.getInputStream();
            try {
                is.close();
            } catch (IOException e) {
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Load Properties file
     */
    public static final Properties loadProperties(String filePath) {
        File file = new File(filePath);
        // A missing path or a folder returns null instead of throwing.
        if (!file.exists() || file.isDirectory()) {
            return null;
        }

        InputStream input = null;
        try {
            input = new FileInputStream(file);
            Properties p = new Properties();
            // Properties.load on an InputStream decodes the bytes as ISO-8859-1.
            p.load(input);

            return p;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Save Properties
     *
     * @param append
     *                true, append to the existing properties file
     */
    public static final void saveProperties(Properties prop, String filePath, boolean append) {
        if (prop == null) {
            return;
        }

        File file = new File(filePath);
        // A path that names a folder is silently ignored.
        if (file.isDirectory()) {
            return;
        }
        if (!file.exists()) {
            File parentFolder = file.getParentFile();
            if (parentFolder != null && !parentFolder.exists()) {
                parentFolder.mkdirs();
            }

            try {
                // If creation fails, file.exists below stays false and nothing is written.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (file.exists()) {
            OutputStream oStream = null;
            try {
                // With append true, the new store output, including the date comment line that
                // Properties.store always writes, is added after the old content. Keys can then
                // appear twice, and on a later load the value written last wins.
                oStream = new FileOutputStream(file, append);
                prop.store(oStream, null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (oStream != null) {
                        oStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 从String中取出最后一个"."字符区间的字符串
     */
    public static String getLastNameSegment(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }

        // split drops trailing empty strings, so "com.a.B" gives "B", "abc" gives "abc", "a."
        // gives "a", and "." gives an empty array, which returns "" through the else branch.
        String[] split = name.split("\\.");
        if (split != null && split.length > 0) {
            return split[split.length - 1];
        } else {
            return "";
        }
    }
}
