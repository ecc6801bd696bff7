package com.teldevo.support.viewholder.chat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.teldevo.support.R;
import com.teldevo.support.bean.message.Message;
import com.teldevo.support.utils.ImageDownloader;

/**
 * A row of the chat. A row of a fixed text shows no more than its layout.
 */
public class MessageViewHolder extends RecyclerView.ViewHolder {

    protected final Activity context;

    protected Message message;

    protected boolean isLast;

    public MessageViewHolder(Activity context, View itemView) {
        super(itemView);
        this.context = context;
    }

    public void setMessage(Message message, boolean isLast) {
        this.message = message;
        this.isLast = isLast;
        update();
    }

    protected void update() {
    }

    /**
     * The placeholder, then the message's image once it is loaded, unless the row shows another
     * message by then.
     */
    protected void updateImage(final ImageView image) {
        final Message shown = message;
        image.setImageResource(R.drawable.dk__chat_default_image);
        if (shown.getUrl() == null) {
            return;
        }
        ImageDownloader.getInstance().download(context, shown.getUrl(), new ImageDownloader.OnImageLoadedListener() {
            @Override
            public void imageLoadedSuccess(Bitmap bitmap) {
                if (message == shown) {
                    image.setImageBitmap(bitmap);
                }
            }

            @Override
            public void imageLoadedFailed() {
            }
        });
    }
}
