/*
 * Shows the solved-or-not dialog on the chat's last row. Each button hands the player's answer to
 * the background service.
 */
package com.teldevo.support.viewholder.chat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.teldevo.support.R;
import com.teldevo.support.activity.ChatActivity;
import com.teldevo.support.service.DaikeBackgroundService;

/**
 * The staff closed the ticket: while that is the chat's last event, the player is asked whether
 * the problem is solved, which confirms the ticket solved, or reopens it.
 */
public class AskConfirmationViewHolder extends MessageViewHolder {

    private AlertDialog dialog;

    public AskConfirmationViewHolder(ChatActivity context, View itemView) {
        super(context, itemView);
    }

    @Override
    protected void update() {
        // Rows are rebound often, so only the last row asks, and a dialog already showing is not
        // stacked again.
        if (!isLast || (dialog != null && dialog.isShowing())) {
            return;
        }
        // Not cancelable, so the dialog closes only through one of its two buttons, and a choice
        // is always sent.
        dialog = new AlertDialog.Builder(context)
                .setMessage(R.string.dk__ask_solved)
                .setCancelable(false)
                .setPositiveButton(R.string.dk__solved, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Confirms the ticket solved.
                        DaikeBackgroundService.getInstance().confirmTicketSolved();
                    }
                })
                .setNegativeButton(R.string.dk__not_solved, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Reopens the ticket.
                        DaikeBackgroundService.getInstance().reopenTicket();
                    }
                })
                .show();
    }
}
