/*
 * Reads the command from the intent extras and parses its value as JSON. It then either runs the
 * command at once with this activity as context and finishes, or shows a dialog and finishes when
 * the dialog is dismissed. A parse failure is logged and ends the activity without running
 * anything.
 */
package com.mimeren.eshore.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.mimeren.eshore.message.model.Command;
import com.mimeren.eshore.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the command a notification or popup hands over ("command_action", "command_value",
 * "message_id"). A "Dialog" command is shown as a dialog whose OK runs its click command.
 */
public class DialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String action = intent.getStringExtra("command_action");
        String value = intent.getStringExtra("command_value");
        // Defaults to 0 when the intent carries no message id.
        int messageId = intent.getIntExtra("message_id", 0);
        // With no action, nothing is parsed and the activity finishes at once.
        if (!TextUtils.isEmpty(action)) {
            try {
                JSONObject object = new JSONObject(value);
                if ("Dialog".equals(action)) {
                    showDialog(object, messageId);
                    // Returns without calling finish, so the activity stays under the dialog until
                    // the dismiss listener finishes it.
                    return;
                }
                Command command = Command.create(action, object);
                command.setMessageId(messageId);
                // finish is called right after execute returns.
                command.execute(this);
            } catch (JSONException e) {
                // Logged at info level; the activity still finishes below.
                Logger.info("DialogActivity", e.toString());
            }
        }
        finish();
    }

    private void showDialog(final JSONObject object, final int messageId) {
        new AlertDialog.Builder(this)
                .setTitle(object.optString("title"))
                .setMessage(object.optString("description"))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // optString gives "" and optJSONObject gives null when a click key is
                        // missing, and both go to Command.create unchanged.
                        Command command = Command.create(object.optString("click_action"),
                                object.optJSONObject("click_value"));
                        command.setMessageId(messageId);
                        command.execute(DialogActivity.this);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Runs after OK, Cancel or back alike, so the activity always ends along
                        // with the dialog.
                        finish();
                    }
                })
                .show();
    }
}
