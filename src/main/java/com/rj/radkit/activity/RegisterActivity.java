/*
 * Runs a two-page registration. The first page takes a password and its confirmation; the second
 * takes a SIM number and a device code, sends a handshake SMS through SmsCommander, and waits in a
 * two-minute countdown dialog that the user cannot cancel. A reply from the stored SIM number with
 * body "Ok" saves the password, number, device code and default output and input names in
 * Settings, clears the first-run flag and opens MainActivity. Any other body from that number ends
 * the wait with an error. Timeout, a reply and onDestroy each end the wait through
 * cancelAlertDialog.
 */
package com.rj.radkit.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.rj.radkit.R;
import com.rj.radkit.model.Settings;
import com.rj.radkit.util.SmsCommander;
import com.rj.radkit.util.SmsUtil;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class RegisterActivity extends AppCompatActivity {

    AlertDialog alertDialog;
    CountDownTimer countDownTimer;
    Context context;
    String deviceCode, simNumber, password;
    /**
     * True only between registerReceiver and the first unregister; every unregister path checks
     * it, so the receiver is never unregistered twice.
     */
    Boolean isRegistered = false;
    BroadcastReceiver mIntentReceiver;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        context = this;

        final ViewFlipper viewFlipper = (ViewFlipper) findViewById(R.id.registerViewFlipper);
        Button btnRegPass = (Button) findViewById(R.id.btnRegPass);
        Button btnRegister = (Button) findViewById(R.id.btnRegister);

        btnRegPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed, so input made only of spaces counts as empty.
                String pass = ((EditText) findViewById(R.id.txtRegPass)).getText().toString().trim();
                String confpass = ((EditText) findViewById(R.id.txtRRegPass)).getText().toString().trim();

                if(pass.isEmpty() || confpass.isEmpty())
                    Toast.makeText(context,getString(R.string.pass_empty),Toast.LENGTH_LONG).show();
                else if (pass.equals(confpass)) {
                    // Held only in memory until a successful reply saves it in Settings.
                    password = pass;

                    viewFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.in_from_right));
                    viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.out_from_left));
                    viewFlipper.showNext();
                } else {
                    Toast.makeText(context, getString(R.string.pass_dont_match), Toast.LENGTH_LONG).show();
                }
            }
        });

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // On success this also stores the normalized number in simNumber, which the
                // receiver later compares against.
                if (!setSimNumber()) {
                    Toast.makeText(context, getString(R.string.simno_err), Toast.LENGTH_LONG).show();
                    return;
                }

                deviceCode = ((EditText) findViewById(R.id.txtRegDeviceKey)).getText().toString().trim();

                if (deviceCode.isEmpty()) {
                    Toast.makeText(context, getString(R.string.device_key_empty),Toast.LENGTH_LONG).show();
                    return;
                }

                // When SmsUtil.getSendSmsPermission returns false, the click ends here and nothing
                // is sent.
                if(!SmsUtil.getSendSmsPermission(context))
                    return;

                SmsCommander smsCommander = new SmsCommander(context);
                smsCommander.commandFirstDeviceHandshake(simNumber, deviceCode);

                // Registered only after the handshake is sent; the dialog that follows cannot be
                // cancelled, so the button cannot be pressed again during the wait.
                IntentFilter intentFilter = new IntentFilter("SmsMessage.intent.MAIN");
                mIntentReceiver = new responseReceiver();
                registerReceiver(mIntentReceiver, intentFilter);
                isRegistered = true;

                setupAlertDialog();
            }
        });
    }

    /**
     * Rejects input shorter than 5 characters after trimming. A number starting with "+" is kept
     * as it is; otherwise one leading 0 is dropped and +98 is added, e.g. "09123456789" becomes
     * "+989123456789".
     */
    private boolean setSimNumber() {
        String simno = ((EditText) findViewById(R.id.txtRegSimNo)).getText().toString().trim();

        if (simno.isEmpty())
            return false;

        if (simno.length() < 5)
            return false;

        // numbers without a country code are taken as Iranian (+98)
        if (simno.startsWith("+"))
            simNumber = simno;
        else
            simNumber = "+98" + (simno.startsWith("0") ? simno.substring(1) : simno);

        return true;
    }

    /**
     * The dialog cannot be cancelled by touch or by the back key, so only the code can close it.
     */
    private void setupAlertDialog() {
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getString(R.string.wait_device_response));
        alertDialog.setMessage("02:00");
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        // cancelAlertDialog clears isRegistered before this listener runs, so the listener
        // unregisters only when the dialog is dismissed some other way.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (isRegistered) {
                    unregisterReceiver(mIntentReceiver);
                    isRegistered = false;
                }
            }
        });
        alertDialog.show();


        // Runs for 120 seconds and ticks once a second.
        countDownTimer = new CountDownTimer(120000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                long seconds = millisUntilFinished / 1000 % 60;
                // E.g. 95000 ms left gives minute 1 and second 35, shown as "01:35". The fixed
                // leading "0" fits because the wait never passes two minutes.
                alertDialog.setMessage("0" + millisUntilFinished / 60000 % 60 + ":" + (seconds < 10 ? "0" : "") + seconds);
            }

            @Override
            public void onFinish() {
                Toast.makeText(context, getString(R.string.no_device_response), Toast.LENGTH_SHORT).show();
                cancelAlertDialog();
            }
        }.start();
    }

    private void cancelAlertDialog() {
        // The timer is stopped before the dialog closes, so no later tick or finish touches a
        // dismissed dialog.
        countDownTimer.cancel();
        alertDialog.dismiss();
        if (isRegistered) {
            unregisterReceiver(mIntentReceiver);
            isRegistered = false;
        }
    }

    @Override
    protected void onDestroy() {
        // a wait that is still running ends with the screen
        if (alertDialog != null)
            cancelAlertDialog();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        ViewFlipper viewFlipper = (ViewFlipper) findViewById(R.id.registerViewFlipper);

        // Child 1 is the SIM and device page; back there returns to the password page with the
        // slide animations reversed.
        if (viewFlipper.getDisplayedChild() == 1) {
            viewFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.in_from_left));
            viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.out_from_right));
            viewFlipper.showPrevious();
        } else {
            super.onBackPressed();
        }
    }

    private class responseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String number = intent.getStringExtra("msg_number");
            String msg = intent.getStringExtra("msg_body");
            Log.d("DEBUG: ", "SMS Received");
            Log.d("DEBUG: ", msg);
            Log.d("DEBUG: ", number);

            // Ignores broadcasts that arrive after the wait has ended.
            if(!alertDialog.isShowing())
                return;

            // Compares exactly with the normalized number, so the sender must arrive in the same
            // "+98…" form.
            if(!number.equals(simNumber))
                return;

            if (!msg.trim().equals("Ok")) {
                Toast.makeText(context, getString(R.string.pass_device_wrong),Toast.LENGTH_LONG).show();
                cancelAlertDialog();
                return;
            }

            // Default names from resources become the first saved output and input names.
            String[] outputs = getResources().getStringArray(R.array.outputs_list);
            String[] commands = getResources().getStringArray(R.array.commands_list);

            Settings.setUserPassword(context, password);
            Settings.setPhoneNumber(context, simNumber);
            Settings.setDeviceCode(context, deviceCode);
            Settings.setIsFirstRun(context, false);
            Settings.setOutputNames(context, outputs);
            Settings.setInputNames(context, commands);

            // Stops the timer and unregisters before leaving the screen.
            cancelAlertDialog();

            Intent intentMain = new Intent(context, MainActivity.class);
            startActivity(intentMain);
            // Finishing removes registration from the back stack, so back from MainActivity does
            // not return here.
            finish();
        }
    }
}
