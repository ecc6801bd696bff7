/*
 * Binds a chat's messages to rows, mapping each message's type, direction and ticket status to one
 * of nine row types and a matching view holder. The message list is kept by reference from
 * setMessages and changed in place by the add, update and delete methods, each of which sends the
 * matching adapter notification. Additions also scroll the given RecyclerView to the newest row. A
 * trailing change_status message with status closed counts as replaceable: the next added message
 * takes its slot instead of following it. Types or statuses the mapping does not cover become
 * hidden GONE rows.
 */
package com.teldevo.support.adapter;

import androidx.core.text.TextUtilsCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teldevo.support.R;
import com.teldevo.support.activity.ChatActivity;
import com.teldevo.support.bean.message.Message;
import com.teldevo.support.viewholder.chat.AskConfirmationViewHolder;
import com.teldevo.support.viewholder.chat.ImageReceivedViewHolder;
import com.teldevo.support.viewholder.chat.ImageSentViewHolder;
import com.teldevo.support.viewholder.chat.MessageViewHolder;
import com.teldevo.support.viewholder.chat.StartNewChatViewHolder;
import com.teldevo.support.viewholder.chat.TextReceivedViewHolder;
import com.teldevo.support.viewholder.chat.TextSentViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChatRecyclerViewAdapter extends RecyclerView.Adapter<MessageViewHolder> {
    private static final String TAG = "DaiKe";

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder; the two
     * must stay in step.
     */
    private static final int ROW_TYPE_TEXT_SEND = 0;
    private static final int ROW_TYPE_TEXT_RECEIVED = 1;
    private static final int ROW_TYPE_IMAGE_SEND = 2;
    private static final int ROW_TYPE_IMAGE_RECEIVED = 3;
    private static final int ROW_TYPE_CLOSE_REJECTED = 4;
    private static final int ROW_TYPE_CLOSE_CONFIRMED = 5;
    private static final int ROW_TYPE_HIDDEN = 6;
    private static final int ROW_TYPE_TICKET_CREATE = 7;
    private static final int ROW_TYPE_CLOSE_REQUEST = 8;

    private List<Message> messages = new ArrayList<>();
    private LayoutInflater inflater;
    private ChatActivity chatActivity;
    /**
     * Used to scroll to the newest message after changes.
     */
    RecyclerView recyclerView;

    public ChatRecyclerViewAdapter(ChatActivity context, RecyclerView recyclerView) {
        this.chatActivity = context;
        this.inflater = LayoutInflater.from(chatActivity);
        this.recyclerView = recyclerView;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later add and remove calls here change that
     * list too; then jumps to the last row.
     */
    public void setMessages(List<Message> messages) {
        this.messages = messages;
        notifyDataSetChanged();
        recyclerView.scrollToPosition(getItemCount() - 1);
    }

    /**
     * Expects at least one message to be present, because it reads the last one first. If the last
     * message is a closed status change, the new message replaces it in the same slot. For
     * example, five messages ending in one stay five, position 4 is reported changed, and the list
     * jumps to the end. Otherwise the message is appended, reported as inserted, and
     * smooth-scrolled to.
     */
    public void addMessage(Message message) {
        Message lastMessage = messages.get(messages.size() - 1);
        if (lastMessage.getType().equals("change_status") && lastMessage.getTicketStatus().equals("closed")) {
            this.messages.remove(lastMessage);
            this.messages.add(message);
            notifyItemChanged(this.messages.size() - 1);
            recyclerView.scrollToPosition(getItemCount() - 1);
        } else {
            this.messages.add(message);
            notifyItemInserted(getItemCount() - 1);
            recyclerView.smoothScrollToPosition(getItemCount() - 1);
        }
    }

    public void addMessages(List<Message> newMessages) {
        if (newMessages != null && !newMessages.isEmpty()) {
            int first = this.messages.size();
            if (first > 0) {
                // Before each append, a trailing closed status message is removed, so within a
                // batch a closed status survives only as the last message.
                for (Message message : newMessages) {
                    Message lastMessage = messages.get(messages.size() - 1);
                    if (lastMessage.getType().equals("change_status") && lastMessage.getTicketStatus().equals("closed")) {
                        this.messages.remove(lastMessage);
                    }
                    this.messages.add(message);
                }
            }
            // Uses a full refresh, because removals and inserts are interleaved.
            notifyDataSetChanged();
            // Smooth-scrolls when the count grew. When the count is unchanged, as when one message
            // replaces a trailing closed status, it jumps instead.
            if (this.messages.size() != first) {
                recyclerView.smoothScrollToPosition(getItemCount() - 1);
            } else {
                recyclerView.scrollToPosition(getItemCount() - 1);
            }
        }
    }

    /**
     * Puts the new message in place of the one with the same id, keeping the order; does nothing
     * when no id matches.
     */
    public void updateMessage(Message message) {
        int position = messageIndex(message);
        if (position != -1) {
            messages.remove(position);
            messages.add(position, message);
            notifyItemChanged(position);
        }
    }

    public void deleteMessage(Message message) {
        int position = messageIndex(message);
        if (position != -1) {
            messages.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Linear search by id that returns the index or -1. Null entries are skipped. A
     * NullPointerException during the comparison, for example from a null argument, ends the
     * search with -1.
     */
    private int messageIndex(Message message) {
        int position = 0;
        while (position < this.messages.size()) {
            try {
                if (this.messages.get(position) != null &&  message.getId() == this.messages.get(position).getId())
                    break;
            } catch (NullPointerException exp) {
                return -1;
            }
            position++;
        }
        return position >= messages.size() ? -1 : position;
    }



    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView;

        switch (viewType) {
            case ROW_TYPE_TEXT_SEND:
                rowView = inflater.inflate(R.layout.dk__chat_row_text_sent, parent, false);
                return new TextSentViewHolder(chatActivity, rowView);

            case ROW_TYPE_TEXT_RECEIVED:
                rowView = inflater.inflate(R.layout.dk__chat_row_text_received, parent, false);
                return new TextReceivedViewHolder(chatActivity, rowView);

            case ROW_TYPE_IMAGE_SEND:
                // Image rows choose between the _l and _r layout variants by the layout direction
                // of the default locale, with sent and received rows using opposite variants.
                if (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL) {
                    rowView = inflater.inflate(R.layout.dk__chat_row_image_sent_l, parent, false);
                } else {
                    rowView = inflater.inflate(R.layout.dk__chat_row_image_sent_r, parent, false);
                }
                return new ImageSentViewHolder(chatActivity, rowView);

            case ROW_TYPE_IMAGE_RECEIVED:
                if (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL) {
                    rowView = inflater.inflate(R.layout.dk__chat_row_image_received_r, parent, false);
                } else {
                    rowView = inflater.inflate(R.layout.dk__chat_row_image_received_l, parent, false);
                }
                return new ImageReceivedViewHolder(chatActivity, rowView);

            case ROW_TYPE_CLOSE_REJECTED:
                rowView = inflater.inflate(R.layout.dk__chat_row_close_rejected, parent, false);
                return new MessageViewHolder(chatActivity, rowView);

            case ROW_TYPE_CLOSE_CONFIRMED:
                rowView = inflater.inflate(R.layout.dk__chat_row_start_new_chat, parent, false);
                // The start-new-chat control sends clicks straight to ChatActivity, which
                // therefore has to be a View.OnClickListener.
                View startNewChat = rowView.findViewById(R.id.dk__chat_start_new_chat);
                startNewChat.setOnClickListener(chatActivity);
                return new StartNewChatViewHolder(chatActivity, rowView);

            case ROW_TYPE_HIDDEN:
                // A GONE placeholder, so unmapped messages take up no space.
                rowView = new View(chatActivity);
                rowView.setVisibility(View.GONE);
                return new MessageViewHolder(chatActivity, rowView);

            case ROW_TYPE_TICKET_CREATE:
                rowView = inflater.inflate(R.layout.dk__chat_row_ticket_create_message, parent, false);
                // Reuses the sent-text holder with a separate layout.
                return new TextSentViewHolder(chatActivity, rowView);

            case ROW_TYPE_CLOSE_REQUEST:
                // No layout is inflated; the holder receives a bare View.
                rowView = new View(chatActivity);
                return new AskConfirmationViewHolder(chatActivity, rowView);

            default:
                // Not reached for any id that getItemViewType returns.
                return null;
        }
    }

    private Message getMessage(int position) {
        return this.messages.get(position);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        if (holder == null) {
            return;
        }

        // The second argument tells the holder whether this row is the newest message.
        holder.setMessage(getMessage(position), position == getItemCount() - 1);
    }

    @Override
    public int getItemCount() {
        // Tolerates a null list, which setMessages can store.
        return this.messages == null ? 0 : messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (this.messages != null) {
            Message msg = getMessage(position);
            if (msg != null) {
                String type = msg.getType();
                // attachment and message rows split by direction, and anything other than REMOTE
                // counts as sent. change_status maps waiting_for_user, confirmed and closed to the
                // rejected, start-new-chat and confirmation rows. Any other status breaks out to
                // the hidden row, as do unknown types.
                switch (type) {
                    case "attachment":
                        return msg.getDirection() != Message.Direction.REMOTE ? ROW_TYPE_IMAGE_SEND : ROW_TYPE_IMAGE_RECEIVED;
                    case "ticket_create":
                        return ROW_TYPE_TICKET_CREATE;
                    case "change_status":
                        if (msg.getTicketStatus().equals("waiting_for_user")) {
                            return ROW_TYPE_CLOSE_REJECTED;
                        } else if (msg.getTicketStatus().equals("confirmed")) {
                            return ROW_TYPE_CLOSE_CONFIRMED;
                        } else if (msg.getTicketStatus().equals("closed")) {
                            return ROW_TYPE_CLOSE_REQUEST;
                        }
                        break;
                    case "message":
                        return msg.getDirection() == Message.Direction.REMOTE ? ROW_TYPE_TEXT_RECEIVED : ROW_TYPE_TEXT_SEND;
                }
            }
        }

        return ROW_TYPE_HIDDEN;
    }
}
