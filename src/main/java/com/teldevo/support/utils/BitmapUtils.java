/*
 * Loads an image from a Uri at reduced resolution on a background thread and hands the Bitmap to a
 * callback on that same thread. A first pass reads only the dimensions, the sample size comes from
 * the shared maxSideLength, and a second pass decodes the pixels. maxSideLength is computed once
 * from the screen width and then reused across calls.
 */
package com.teldevo.support.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
    public interface BitmapCallBack {
        void getSuccess(Bitmap bitmap);
    }

    /**
     * context must be an Activity, since both the second open and setMaxWidth cast it. The
     * callback runs on the worker thread, not the UI thread, and gets null if decoding fails.
     */
    public static void getBitmapWithUri(final Context context, final Uri uri, final BitmapCallBack callBack) {
        Log.e("TAG", "uri:" + uri.toString());
        new Thread() {
            @Override
            public void run() {
                super.run();
                Bitmap bitmap = null;
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                    BitmapFactory.decodeStream(in, null, opts);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (maxSideLength == 0) {
                    setMaxWidth(context);
                }
                // Uses the larger whole-number ratio; e.g. a 3000x2000 image with maxSideLength
                // 316 gives ws 9, hs 6, inSampleSize 9.
                int ws = opts.outWidth / maxSideLength;
                int hs = opts.outHeight / maxSideLength;
                int max = Math.max(ws, hs);
                opts.inJustDecodeBounds = false;
                opts.inSampleSize = max;
                try (InputStream in = ((Activity) context).getContentResolver().openInputStream(uri)) {
                    bitmap = BitmapFactory.decodeStream(in, null, opts);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (callBack != null) {
                    callBack.getSuccess(bitmap);
                }
            }
        }.start();
    }

    public static final int PHOTO_WIDTH = 1024;
    public static final int PHOTO_HEIGHT = 1024;
    public static int maxSideLength;

    /***
     * 计算 ImageView 最大宽度
     *
     * @param context Context
     */
    private static void setMaxWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Width of one of three columns after 44dp of margin; e.g. 1080px wide at density 3 gives
        // (1080 - 132) / 3 = 316.
        maxSideLength = (dm.widthPixels - dpToPx(44, dm.density)) / 3;
    }

    /***
     * 把dp转换成px integar
     *
     * @param dpValue dp
     * @return px
     */
    private static int dpToPx(int dpValue, float density) {
        // Adding 0.5 before truncating rounds to the nearest pixel; 44dp at density 3 gives 132.
        return (int) (dpValue * density + 0.5);
    }
}
