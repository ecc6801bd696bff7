/*
 * Shows the messages of the current ticket, read from the local ticket database. The player can
 * send text, resend a failed message or start a new ticket. The list is reloaded on every resume
 * and whenever a broadcast of ChattingWorker.ACTION_MESSAGES_CHANGED arrives. While the activity
 * is resumed, the background service is told that the chat is on screen.
 */
package com.teldevo.support.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teldevo.support.R;
import com.teldevo.support.Support;
import com.teldevo.support.adapter.ChatRecyclerViewAdapter;
import com.teldevo.support.bean.message.Message;
import com.teldevo.support.database.TicketDbManager;
import com.teldevo.support.service.DaikeBackgroundService;
import com.teldevo.support.service.worker.ChattingWorker;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversation of the device's ticket. While it shows, the staff's replies count as read.
 */
public class ChatActivity extends Activity implements View.OnClickListener {

    private ChatRecyclerViewAdapter adapter;

    private EditText input;

    /**
     * Every broadcast reloads the whole list from the database; it does not apply a single change.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(Support.orientation);
        setContentView(R.layout.dk__activity_chat);
        RecyclerView list = (RecyclerView) findViewById(R.id.dk__chat_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ChatRecyclerViewAdapter(this, list);
        list.setAdapter(adapter);
        input = (EditText) findViewById(R.id.dk__chat_input);
        findViewById(R.id.dk__chat_send).setOnClickListener(this);
        IntentFilter filter = new IntentFilter(ChattingWorker.ACTION_MESSAGES_CHANGED);
        // RECEIVER_NOT_EXPORTED exists from API 33 and lets only this app's broadcasts reach the
        // receiver. Older versions take no flag.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set here and cleared in onPause, so the service sees the chat as present
        // only while it is resumed.
        DaikeBackgroundService.getInstance().setChatActivityPresent(true);
        refresh();
    }

    @Override
    protected void onPause() {
        DaikeBackgroundService.getInstance().setChatActivityPresent(false);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // This pairs with the registration in onCreate, so the receiver lives exactly as long as
        // the activity.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void refresh() {
        String ticketId = DaikeBackgroundService.getInstance().getCurrentTicketId();
        // With no current ticket the list is emptied rather than left showing old messages.
        List<Message> messages = ticketId == null ? new ArrayList<Message>() : new TicketDbManager(this).getMessages(ticketId);
        adapter.setMessages(messages);
    }

    /**
     * Send (an empty message is not sent), a failed message's icon (it is sent again), and the
     * row of a solved ticket (a new ticket).
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.dk__chat_send) {
            String text = input.getText().toString().trim();
            if (text.isEmpty()) {
                return;
            }
            DaikeBackgroundService.getInstance().sendText(text);
            input.setText("");
        } else if (id == R.id.dk__icon_send_failed) {
            // The failed icon's tag must hold the message id as a Long. For a message the desk has
            // not taken yet, that id is its send time.
            DaikeBackgroundService.getInstance().resendText((Long) view.getTag());
        } else if (id == R.id.dk__chat_start_new_chat) {
            startActivity(new Intent(this, NewTicketActivity.class));
            // Finishing keeps Back from returning to the solved conversation once the new ticket
            // screen is open.
            finish();
        }
    }
}
