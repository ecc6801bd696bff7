/*
 * Static helpers for making date formats, testing bit flags and reading storage sizes.
 * StorageUtils checks that external storage is mounted before StorageInfo.fromFile queries its
 * file system.
 */
package com.galnotra.sdk;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.text.SimpleDateFormat;

/**
 * 文件管理
 */
public class FileUtils {

    public static final class DateFormatUtils {
        public static SimpleDateFormat createDateFormat(String pattern) {
            return new SimpleDateFormat(pattern);
        }
    }

    public static final class BitMaskUtils {
        /**
         * True only when every bit of flagB is set in flagsA. 0b0110 with 0b0100 gives true, with
         * 0b0101 gives false, and a flagB of 0 always gives true.
         */
        public static final boolean hasFlag(int flagsA, int flagB) {
            return (flagsA & flagB) == flagB;
        }
    }

    public static class StorageInfo
    {
        public File file;
        public long totalBytes;
        public long freeBytes;

        public File getFile() {
            return file;
        }

        public void setFile(File file) {
            this.file = file;
        }

        public long getTotalBytes() {
            return totalBytes;
        }

        public void setTotalBytes(long totalBytes) {
            this.totalBytes = totalBytes;
        }

        public long getFreeBytes() {
            return freeBytes;
        }

        public void setFreeBytes(long freeBytes) {
            this.freeBytes = freeBytes;
        }

        public static StorageInfo fromFile(File file) {
            StorageInfo info = new StorageInfo();
            info.setFile(file);
            // The int block counts and block size are held in longs before the multiply, so big
            // volumes don't overflow. 1,000,000 available blocks of 4096 bytes give 4,096,000,000
            // free bytes.
            StatFs fs = new StatFs(file.getAbsolutePath());
            long blockSize = fs.getBlockSize();
            long totalBlocks = fs.getBlockCount();
            long availableBlocks = fs.getAvailableBlocks();

            info.setTotalBytes(totalBlocks * blockSize);
            info.setFreeBytes(availableBlocks * blockSize);
            return info;
        }

        @Override
        public String toString() {
            return String.format("[%s : %d / %d]", getFile().getAbsolutePath(), getFreeBytes(), getTotalBytes());
        }
    }

    public static final class StorageUtils {

        public static boolean isExternalAvailable() {
            String state = Environment.getExternalStorageState();
            // Read-only media counts as available, so callers may get sizes for a volume they
            // cannot write to.
            return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
        }

        public static StorageInfo getExternalStorageInfo() {
            if (!isExternalAvailable()) {
                // Returns null when external storage is not mounted; callers must check for it.
                return null;
            }
            return StorageInfo.fromFile(Environment.getExternalStorageDirectory());
        }

    }

}
