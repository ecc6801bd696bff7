package com.teldevo.support.bean;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * A picked image of a new ticket, or the tile that adds one.
 */
public class AddImage {

    private boolean addIcon;
    private Uri uri;
    private Bitmap bitmap;

    public boolean isAddIcon() {
        return addIcon;
    }

    public void setAddIcon(boolean addIcon) {
        this.addIcon = addIcon;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
