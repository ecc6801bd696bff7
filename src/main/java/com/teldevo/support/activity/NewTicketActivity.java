/*
 * Collects a ticket description and the picked images, then creates the ticket off the main thread
 * through CreateTicketTask. On success it opens ChatActivity and closes itself. On failure it
 * turns sending back on and shows a toast. Results of image picking and of the permission request
 * come back here and are passed to the image adapter.
 */
package com.teldevo.support.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teldevo.support.R;
import com.teldevo.support.Support;
import com.teldevo.support.adapter.AddImageRecyclerViewAdapter;
import com.teldevo.support.service.task.CreateTicketTask;
import com.teldevo.support.utils.AsyncUtils;

/**
 * A new ticket: the player's message with up to three pictures. Once the desk has it, its chat
 * opens. An empty message is not sent.
 */
public class NewTicketActivity extends Activity implements View.OnClickListener {

    private AddImageRecyclerViewAdapter adapter;

    private EditText description;

    private View send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(Support.orientation);
        setContentView(R.layout.dk__activity_new_ticket);
        description = (EditText) findViewById(R.id.dk__ticket_description);
        TextView email = (TextView) findViewById(R.id.dk__ticket_email);
        // The email line shows only when email is enabled, with the address filled into the
        // dk__email_us string.
        email.setVisibility(Support.emailEnabled ? View.VISIBLE : View.GONE);
        email.setText(getString(R.string.dk__email_us, Support.emailAddr));
        RecyclerView images = (RecyclerView) findViewById(R.id.dk__ticket_images);
        images.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        adapter = new AddImageRecyclerViewAdapter(this);
        images.setAdapter(adapter);
        send = findViewById(R.id.dk__ticket_send);
        send.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The text is trimmed, so a message of only spaces counts as empty and nothing is sent.
        final String text = description.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        // Disabling the button before the async call stops a second tap from creating a duplicate
        // ticket. It is turned back on only on failure.
        send.setEnabled(false);
        final CreateTicketTask task = new CreateTicketTask(getApplicationContext(), null, null, text, adapter.getItems());
        AsyncUtils.executeAsync(new AsyncUtils.AsyncRunnable<Void, Boolean>() {
            @Override
            public Boolean onExecuting(Void... params) {
                // Any exception from execute counts as a failure, so onResult always receives true
                // or false.
                try {
                    return task.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }, new AsyncUtils.PostRunnable<Boolean>() {
            @Override
            public void onResult(Boolean created) {
                if (created) {
                    startActivity(new Intent(NewTicketActivity.this, ChatActivity.class));
                    finish();
                } else {
                    send.setEnabled(true);
                    Toast.makeText(NewTicketActivity.this, R.string.dk__send_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with this code adds its Uri as an image. A result without data, such as a
        // cancelled pick, adds nothing.
        if (requestCode == 101 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            adapter.addImage(data.getData());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Picking from the album goes ahead only if the first permission asked was granted. A
        // denial, or an empty result from a cancelled request, does nothing.
        if (requestCode == 102 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            adapter.addImageFromAlbum();
        }
    }
}
