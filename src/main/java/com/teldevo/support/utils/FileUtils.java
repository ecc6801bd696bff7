/*
 * Turns a file or media-store Uri into a file path on disk, or null when none can be found.
 */
package com.teldevo.support.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public final class FileUtils {

    private FileUtils() {
    }

    /**
     * The file of a file:// Uri, or of a content:// Uri of the media store; null for another.
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // try-with-resources closes the cursor and accepts a null one.
            try (Cursor c = context.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
                // The index is -1 when there is no cursor or no DATA column, and then the method
                // falls through to null.
                int index = c == null ? -1 : c.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index >= 0 && c.moveToFirst()) {
                    return c.getString(index);
                }
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return null;
    }
}
