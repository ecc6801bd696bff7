/*
 * Binds a sent image message to its chat row: the failure icon, a sending indicator, the timestamp
 * and the image, which the superclass's updateImage fills. The context must implement
 * View.OnClickListener, because it becomes the failure icon's click handler.
 */
package com.teldevo.support.viewholder.chat;

import android.app.Activity;
import android.graphics.drawable.Animatable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldevo.support.R;

public class ImageSentViewHolder extends MessageViewHolder {

    private ImageView image;
    private TextView timestamp;
    private ImageView messageSendFailed;
    private ImageView messageSending;


    public ImageSentViewHolder(Activity context, View itemView) {
        super(context, itemView);

        image = (ImageView) itemView.findViewById(R.id.dk__chat_row_image_sent);
        timestamp = (TextView) itemView.findViewById(R.id.dk__chat_row_send_timestamp);
        messageSendFailed = (ImageView) itemView.findViewById(R.id.dk__icon_send_failed);
        messageSendFailed.setOnClickListener((View.OnClickListener) context);
        messageSending = (ImageView) itemView.findViewById(R.id.dk__icon_sending);
    }


    @Override
    protected void update() {
        messageSendFailed.setVisibility(message.isSendingFailed() ? View.VISIBLE : View.GONE);
        // The indicator is started only if the view itself implements Animatable and is not
        // already running. It is stopped before being hidden, so it does not keep animating while
        // gone.
        if (message.isSending()) {
            messageSending.setVisibility(View.VISIBLE);
            if (messageSending instanceof Animatable && !((Animatable) messageSending).isRunning()) {
                ((Animatable) messageSending).start();
            }
        } else {
            if (messageSending instanceof Animatable && ((Animatable) messageSending).isRunning()) {
                ((Animatable) messageSending).stop();
            }
            messageSending.setVisibility(View.GONE);
        }
        String ts = message.getTimestamp();
        // An empty timestamp leaves the view's existing text unchanged.
        if (!TextUtils.isEmpty(ts)) {
            timestamp.setText(ts);
        }
        // The message id on the failure icon lets the shared click listener tell which message to
        // act on.
        messageSendFailed.setTag(message.getId());
        updateImage(image);
    }

}
