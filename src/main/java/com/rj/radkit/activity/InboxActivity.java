/*
 * Shows the stored device messages in a list, opens one on tap and clears all of them after a
 * yes/no question. onCreate wires the action bar's delete button and the list's item click.
 * onResume registers a receiver for the "SmsMessage.intent.MAIN" broadcast and rebuilds the list,
 * and onPause unregisters it, so the list and the action bar refresh only while the screen is in
 * front. Each rebuild wraps Inbox.getInstance(context).getMessages(), the same list that deletion
 * clears and saves. Back, when the screen was started with FROM_NOTIFICATION and no fragment is on
 * the back stack, starts MainActivity first.
 */
package com.rj.radkit.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rj.radkit.R;
import com.rj.radkit.control.CustomActionbar;
import com.rj.radkit.data.Inbox;
import com.rj.radkit.model.Message;
import com.rj.radkit.util.SolarCalendar;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class InboxActivity extends AppCompatActivity {

    /**
     * This activity, kept for the anonymous listeners and the adapter, where "this" would mean the
     * inner object.
     */
    Context context;
    ListView listMessages;
    /**
     * Replaced in each onResume, so onPause unregisters the same instance that was registered.
     */
    BroadcastReceiver mIntentReceiver;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Lets the Calligraphy library apply its font settings to every view this screen inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox);

        context = this;
        // Keeps a left-to-right layout even under a right-to-left locale.
        forceLTR();
        // The action bar is set up for this screen before its delete button is given this screen's
        // handler.
        CustomActionbar.setView(context);
        CustomActionbar.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteMessages();
            }
        });

        listMessages = (ListView) findViewById(R.id.listMessages);
        listMessages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is the message's index in the inbox list, newest first.
                Intent intent = new Intent(context, ShowMessageActivity.class);
                // The position equals the inbox index because the adapter wraps the inbox list
                // directly, with no sorting or filtering.
                intent.putExtra("MESSAGE_INDEX", position);
                startActivity(intent);
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void forceLTR() {
        // On versions before API 17, setLayoutDirection does not exist, so nothing is done.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is built on each resume; it is unregistered in onPause, so broadcasts
        // sent while the screen is hidden are not received.
        IntentFilter intentFilter = new IntentFilter("SmsMessage.intent.MAIN");
        mIntentReceiver = new responseReceiver();
        registerReceiver(mIntentReceiver, intentFilter);

        // Messages may have arrived or been read while the receiver was off, so the badge and list
        // are rebuilt on each resume.
        CustomActionbar.updateView(context);
        updateList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mIntentReceiver);
    }

    @Override
    public void onBackPressed() {
        // Opened from the notification, the inbox has no main screen behind it.
        if (getIntent().getBooleanExtra("FROM_NOTIFICATION", false)
                && getSupportFragmentManager().getBackStackEntryCount() == 0)
            startActivity(new Intent(context, MainActivity.class));
        super.onBackPressed();
    }

    /**
     * A fresh adapter is set rather than the old one being notified. Called from onResume, after a
     * confirmed delete and from the receiver.
     */
    private void updateList() {
        listMessages.setAdapter(new ArrayAdapter<Message>(context, R.layout.layout_inbox_item,
                Inbox.getInstance(context).getMessages()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when the list offers one, inflating only when there is
                // none.
                View view = convertView != null ? convertView :
                        LayoutInflater.from(context).inflate(R.layout.layout_inbox_item, parent, false);
                Message m = getItem(position);
                // The date and time strings are joined by two spaces in the row's date field.
                SolarCalendar sc = new SolarCalendar(m.getMessageDate());

                ((TextView) view.findViewById(R.id.txtTitle)).setText(m.getMessageTitle(context));
                ((TextView) view.findViewById(R.id.txtDescription)).setText(m.getMessageDescription(context));
                ((TextView) view.findViewById(R.id.txtDate)).setText(sc.toStringDateFa() + "  " + sc.toStringTimeFa());
                // Read and unread messages get different background colours.
                view.setBackgroundResource(m.isRead() ? R.color.message_read : R.color.message_unread);
                return view;
            }
        });
    }

    private void deleteMessages() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // One listener serves both buttons; only the positive one acts, and the negative
                // one just closes the dialog.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // Clears the shared list in memory, then writes it out, so a later start also
                    // finds an empty inbox.
                    Inbox.getInstance(context).getMessages().clear();
                    Inbox.getInstance(context).saveInbox();
                    Toast.makeText(context, getString(R.string.delete_messages_succ), Toast.LENGTH_SHORT).show();
                    // The badge is refreshed before the list so both show the empty inbox.
                    CustomActionbar.updateView(context);
                    updateList();
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(getString(R.string.delete_messages_question)).setPositiveButton(getString(R.string.yes), dialogClickListener)
                .setNegativeButton(getString(R.string.no), dialogClickListener).show();
    }

    private class responseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast's own context is ignored; the bar is refreshed for this screen.
            CustomActionbar.updateView(InboxActivity.this);
            updateList();
        }
    }
}
