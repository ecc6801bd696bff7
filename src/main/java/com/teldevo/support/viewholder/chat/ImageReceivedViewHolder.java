/*
 * Row for a staff image: it shows the timestamp and loads the image through the shared
 * updateImage.
 */
package com.teldevo.support.viewholder.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldevo.support.R;
import com.teldevo.support.activity.ChatActivity;

/**
 * Row for an image of the staff.
 */
public class ImageReceivedViewHolder extends MessageViewHolder {
    private ImageView image;
    private TextView timestamp;

    public ImageReceivedViewHolder(ChatActivity context, View itemView) {
        super(context, itemView);
        image = (ImageView) itemView.findViewById(R.id.dk__chat_row_image_received);
        timestamp = (TextView) itemView.findViewById(R.id.dk__chat_row_received_timestamp);
    }

    @Override
    protected void update() {
        // The timestamp is set before the image load starts, so it shows at once under the
        // placeholder.
        timestamp.setText(message.getTimestamp());
        // Shows the placeholder now and swaps in the bitmap only if this row still holds the same
        // message.
        updateImage(image);
    }
}
