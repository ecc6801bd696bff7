/*
 * Copies an image from the app's assets or from a file path into the public Downloads directory as
 * a timestamped JPEG. It then registers the file with the system gallery and the media scanner,
 * and shows a toast on the main thread. saveImageToGallery reads the bytes through getImage and
 * hands them to saveImage, which can also be called directly with bytes already in memory.
 */
package sh.galvadex.hgame.tools;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageUtil {

    /**
     * 保存图片资源到目录
     * @param context 上下文
     * @param path 图片地址
     * @param sub 图片名字前缀
     * @param successStr 成功提示语
     * @param failStr 失败提示语
     */
    public static void saveImageToGallery(Context context,String path,String sub,String successStr,String failStr){
        try {
            // If the asset or file cannot be read, the IOException is printed and nothing is saved
            // or shown to the user.
            byte[]data = getImage(context,path);
            saveImage(context,data,sub,successStr,failStr);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static byte[] getImage(Context context,String path) throws IOException {
        InputStream inputStream = null;
        // Only a leading "assets/" counts: its 7 characters are stripped, so "assets/img/a.png"
        // opens "img/a.png" from the packaged assets, while any other path is opened from the
        // filesystem.
        if(path.indexOf("assets/")==0){
            path = path.substring(7);
            Log.d("getImage:",path);
            inputStream = context.getAssets().open(path);
        }else{
            inputStream = new FileInputStream(path);
        }
        BufferedInputStream bis = new BufferedInputStream(inputStream);
        ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
        byte[] buffer = new byte[2048];
        int len;
        // Copies in 2048-byte chunks until read returns -1 at end of stream; the output buffer
        // starts at 1024 bytes and grows as needed.
        while((len = bis.read(buffer)) != -1){
            bos.write(buffer, 0, len);
        }
        // Closing the buffered stream also closes the asset or file stream it wraps.
        bis.close();
        return bos.toByteArray();
    }

    /**
     * 保存图片
     * @param context 上下文
     * @param data 图片数据
     * @param sub 图片名字前缀
     * @param successStr 成功提示语
     * @param failStr 失败提示语
     */
    public static void saveImage(Context context,byte[] data,String sub,String successStr,String failStr) {
        // Whatever the source format, the bytes are decoded here and re-encoded below as a JPEG at
        // quality 80.
        Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        // The name is the prefix plus a 14-digit timestamp down to the second, so two saves with
        // the same prefix within one second get the same name and the second overwrites the first.
        String name = sub+dateFormat.format(new Date())+".JPEG";

        String subDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
        File dir = new File(subDir);
        if (!dir.exists()) {
            // mkdir creates only the last directory level, not any missing parents.
            dir.mkdir();
        }
        File storeFile = new File(dir, name);
        FileOutputStream outputStream;
        try {
            outputStream = new FileOutputStream(storeFile);
            // The success toast depends only on this compress result; a later failure to insert
            // into the gallery does not change it.
            boolean success = bmp.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
            outputStream.flush();
            outputStream.close();
            try {
                // 把文件插入到系统相册
                MediaStore.Images.Media.insertImage(context.getContentResolver(),
                        storeFile.getAbsolutePath(), name, null);
            } catch (FileNotFoundException e) {
                // A gallery insert failure is only printed, so the scan broadcast and the toast
                // still follow.
                e.printStackTrace();
            }
            // 通知图库更新
            Uri screenshotUri = Uri.fromFile(storeFile);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    screenshotUri));
            // Native code calls this from its GL thread, which has no looper: the toast is
            // shown from the main one.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // success is captured by the runnable and read later on the main thread.
                    if (success) {
                        Toast.makeText(context,successStr, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context,failStr, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (IOException e) {
            // A failure to open, write or close the output file reaches here and shows the failure
            // text, also posted to the main looper.
            e.printStackTrace();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context,failStr, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


}
