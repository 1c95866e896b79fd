/*
 * Home screen: on a first run it hands over to RegisterActivity and finishes. Otherwise it sets up
 * the main-report and outputs buttons and, unless the password is remembered, asks for it. While
 * the screen is in front, a receiver for "SmsMessage.intent.MAIN" refreshes the shared action bar;
 * it is registered in onResume and removed in onPause. The password check compares against
 * Settings.getUserPassword, and the remember choice is stored only after a correct entry.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.rj.radkit.R;
import com.rj.radkit.control.CustomActionbar;
import com.rj.radkit.model.Settings;
import com.rj.radkit.util.SmsCommander;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends AppCompatActivity {

    /**
     * This activity, kept for the anonymous listeners and dialogs.
     */
    Context context;
    /**
     * Replaced on each resume and unregistered in onPause.
     */
    BroadcastReceiver mIntentReceiver;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Lets the Calligraphy library apply its font settings to the views this screen inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        // The device is registered before anything else; finishing in onCreate skips onResume.
        if (Settings.getIsFirstRun(context)) {
            startActivity(new Intent(context, RegisterActivity.class));
            // finish() alone does not stop the rest of onCreate, so the return is needed to skip
            // the layout and buttons.
            finish();
            return;
        }

        setContentView(R.layout.activity_main);
        forceLTR();
        // The action bar is installed after the layout is set.
        CustomActionbar.setView(context);

        findViewById(R.id.btnMainReport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new SmsCommander is built on each click to request the main report.
                new SmsCommander(context).commandGetMainReport();
            }
        });

        findViewById(R.id.btnOutputs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, OutputsActivity.class));
            }
        });

        // Runs on every creation of this activity while the remember flag is off.
        if (!Settings.getRememberUserPassword(context))
            askPassword();
    }

    /**
     * Asks again after an empty or wrong password; leaving the dialog closes the app.
     */
    private void askPassword() {
        // Inflated without a parent because the dialog supplies the container.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_password, null);
        final EditText txtPassword = (EditText) view.findViewById(R.id.txtPassword);
        final CheckBox checkRememberPass = (CheckBox) view.findViewById(R.id.checkRememberPass);

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(getString(R.string.enter_password))
                .setView(view)
                .setPositiveButton(getString(R.string.login), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String pass = txtPassword.getText().toString();
                        // The empty case is checked first, so an empty entry is never compared
                        // with the stored password.
                        if (pass.isEmpty()) {
                            Toast.makeText(context, getString(R.string.pass_empty), Toast.LENGTH_SHORT).show();
                            // The button has already closed this dialog, so a new one is built to
                            // ask again.
                            askPassword();
                        } else if (!pass.equals(Settings.getUserPassword(context))) {
                            Toast.makeText(context, getString(R.string.pass_wrong), Toast.LENGTH_SHORT).show();
                            askPassword();
                        } else {
                            // Stored only on a correct password; when it is checked, later starts
                            // skip the dialog.
                            Settings.setRememberUserPassword(context, checkRememberPass.isChecked());
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling with back closes the whole screen, so the app cannot be used
                        // without the password.
                        finish();
                    }
                })
                .create();
        // Touches outside do not cancel, so only back reaches the cancel path.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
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
        IntentFilter intentFilter = new IntentFilter("SmsMessage.intent.MAIN");
        mIntentReceiver = new responseReceiver();
        registerReceiver(mIntentReceiver, intentFilter);

        // The badge may have changed while the receiver was off.
        CustomActionbar.updateView(context);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mIntentReceiver);
    }

    private class responseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The main screen has no list, so only the bar is refreshed.
            CustomActionbar.updateView(MainActivity.this);
        }
    }
}
