/*
 * Row for a staff text: it looks up its two views once and fills them on each bind.
 */
package com.teldevo.support.viewholder.chat;

import android.view.View;
import android.widget.TextView;

import com.teldevo.support.R;
import com.teldevo.support.activity.ChatActivity;

/**
 * Row for a text of the staff.
 */
public class TextReceivedViewHolder extends MessageViewHolder {
    private TextView text;
    private TextView timestamp;

    public TextReceivedViewHolder(ChatActivity context, View itemView) {
        super(context, itemView);
        text = (TextView) itemView.findViewById(R.id.dk__chat_row_received_text);
        timestamp = (TextView) itemView.findViewById(R.id.dk__chat_row_received_timestamp);
    }

    @Override
    protected void update() {
        // Both views are set on every bind, since a recycled row keeps the previous message's
        // text.
        text.setText(message.getText());
        timestamp.setText(message.getTimestamp());
    }
}
