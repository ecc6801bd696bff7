/*
 * Binds a sent text message to its chat row: the text, the timestamp, a failure icon and a sending
 * indicator, as in the image row. The constructor casts the context to ChatActivity, so any other
 * Activity throws ClassCastException. That activity handles clicks on the failure icon. update
 * reads the inherited message field each time it is called.
 */
package com.teldevo.support.viewholder.chat;

import android.app.Activity;
import android.graphics.drawable.Animatable;
import androidx.core.text.TextUtilsCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldevo.support.R;
import com.teldevo.support.activity.ChatActivity;

import java.util.Locale;

public class TextSentViewHolder extends MessageViewHolder {
    private TextView text;
    private TextView timestamp;

    private ImageView messageSending;
    private ImageView messageSendFailed;
    private ImageView arrowView;

    public TextSentViewHolder(Activity context, View itemView) {
        super(context, itemView);
        text = (TextView) itemView.findViewById(R.id.dk__chat_row_send_text);
        timestamp = (TextView) itemView.findViewById(R.id.dk__chat_row_send_timestamp);
        messageSendFailed = (ImageView) itemView.findViewById(R.id.dk__icon_send_failed);
        messageSending = (ImageView) itemView.findViewById(R.id.dk__icon_sending);
        messageSendFailed.setOnClickListener((ChatActivity) context);
        arrowView = (ImageView) itemView.findViewById(R.id.iv_senttext_arrow);
        // The direction comes from the default locale, not from the view. In a right-to-left
        // locale the arrow is turned 180 degrees so it points toward the mirrored side.
        if (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
            arrowView.setRotation(180);
        }
    }

    @Override
    protected void update() {
        messageSendFailed.setVisibility(message.isSendingFailed() ? View.VISIBLE : View.GONE);
        // Same rules as the image row: start only if not running, and stop before hiding.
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
        text.setText(message.getText());
        // An empty timestamp keeps whatever text the view already shows.
        String ts = message.getTimestamp();
        if (!TextUtils.isEmpty(ts)) {
            timestamp.setText(ts);
        }
        // The message id tag lets ChatActivity's click handler identify which failed message was
        // tapped.
        messageSendFailed.setTag(message.getId());
    }
}
