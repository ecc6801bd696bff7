package com.teldevo.support.viewholder.chat;

import android.view.View;

import com.teldevo.support.activity.ChatActivity;

/**
 * Row of a ticket that the player confirmed solved; its button starts a new chat, which the chat
 * screen handles.
 */
public class StartNewChatViewHolder extends MessageViewHolder {

    public StartNewChatViewHolder(ChatActivity context, View itemView) {
        super(context, itemView);
    }
}
