/*
 * Loads bitmaps by URL through three tiers: an in-memory LRU cache, then the disk Cache, then a
 * local content or file Uri or a network download. init must run once before getInstance, which
 * otherwise throws. download answers a memory hit at once on the caller's thread. A miss runs the
 * lookup in an AsyncJob, and the listener hears of success or failure through a second AsyncJob
 * built with flag 1. Decoded bitmaps are stored in memory under the URL string.
 */
package com.teldevo.support.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.LruCache;

import com.teldevo.support.fs.Cache;
import com.teldevo.support.net.Request;
import com.teldevo.support.service.worker.AsyncJob;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageDownloader {

    public interface OnImageLoadedListener {
        void imageLoadedSuccess(Bitmap bitmap);

        void imageLoadedFailed();
    }

    /**
     * Calling init again replaces both the cache and the singleton, dropping every cached bitmap.
     */
    public static synchronized void init() {

        // The limit is an eighth of the maximum heap in kilobytes; e.g. a 256 MB heap gives 262144
        // / 8 = 32768 KB. sizeOf also counts in KB, so the units match.
        final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
        bitmapMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
        imageDownloader = new ImageDownloader();
    }

    private static ImageDownloader imageDownloader = null;
    private static LruCache<String, Bitmap> bitmapMemoryCache;

    private ImageDownloader() {
    }

    public static ImageDownloader getInstance() {
        if (imageDownloader == null) {
            throw new IllegalStateException("ImageDownloader did not initialized.");
        }
        return imageDownloader;
    }

    public void download(final Context context, final String imageUrl, final OnImageLoadedListener listener) {
        Bitmap bitmap = bitmapMemoryCache.get(imageUrl);
        if (bitmap == null) {
            AsyncJob.build(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = null;
                    // try the disk cache first, then load from local storage or the network
                    InputStream inputStream = Cache.getInstance().read(imageUrl);
                    if (inputStream != null) {
                        try {
                            bitmap = BitmapFactory.decodeStream(inputStream);
                        } finally {
                            closeQuietly(inputStream);
                        }
                    }
                    if (bitmap == null) {
                        if (imageUrl.startsWith("content://") || imageUrl.startsWith("file://")) {
                            bitmap = getBitmapFromLoacl(context, imageUrl);
                        } else {
                            bitmap = getBitmapFromUrl(imageUrl);
                        }
                    }
                    if (bitmap == null) {
                        AsyncJob.build(new Runnable() {
                            @Override
                            public void run() {
                                listener.imageLoadedFailed();
                            }
                        }).setFlag(1).perform();
                    } else {
                        // A concurrent load of the same URL may already have stored a bitmap; that
                        // entry is kept.
                        if (bitmapMemoryCache.get(imageUrl) == null) {
                            bitmapMemoryCache.put(imageUrl, bitmap);
                        }
                        final Bitmap finalBitmap = bitmap;
                        AsyncJob.build(new Runnable() {
                            @Override
                            public void run() {
                                listener.imageLoadedSuccess(finalBitmap);
                            }
                        }).setFlag(1).perform();
                    }
                }
            }).perform();

        } else {
            // A memory hit calls the listener on the calling thread, before this method returns.
            listener.imageLoadedSuccess(bitmap);
        }
    }

    private Bitmap getBitmapFromUrl(String imageUrl) {
        // The download is streamed into the disk cache, and the image is decoded by reading that
        // entry back. A successful fetch therefore also fills the disk tier for later calls.
        OutputStream outputStream = Cache.getInstance().write(imageUrl);
        boolean isDownloaded = Request.getInstance().download(imageUrl, outputStream);
        if (isDownloaded) {
            InputStream inputStream = Cache.getInstance().read(imageUrl);
            try {
                return BitmapFactory.decodeStream(inputStream);
            } finally {
                closeQuietly(inputStream);
            }
        } else {
            return null;
        }
    }

    /**
     * Decodes a content:// or file:// image, returning null on any failure.
     */
    private Bitmap getBitmapFromLoacl(Context context, String imageUrl) {
        Bitmap bitmap = null;
        try {
            Uri uri = Uri.parse(imageUrl);
            try {
                // FileUtils turns the Uri into a filesystem path, which is opened as a plain file;
                // any exception, including a bad path, leaves the result null.
                FileInputStream fileInputStream = new FileInputStream(FileUtils.getRealPathFromUri(context, uri));
                try {
                    bitmap = BitmapFactory.decodeStream(fileInputStream);
                } finally {
                    closeQuietly(fileInputStream);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Ignores a null stream and logs a close failure instead of throwing, so it can sit in finally
     * blocks.
     */
    private static void closeQuietly(InputStream inputStream) {
        if (inputStream == null) {
            return;
        }
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
