/*
 * Sends SMS commands through the default SmsManager, either directly or after a yes/no dialog,
 * once the send permission is checked. It also derives the single-digit operator code used in the
 * first handshake. The context must be an activity for the permission request, which casts it to
 * AppCompatActivity, and for the dialog, which is built as an AlertDialog on it.
 */
package com.rj.radkit.util;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.widget.Toast;

import com.rj.radkit.R;

public class SmsUtil {
    private static final int PERMISSION_REQUEST_CODE = 1;

    /**
     * Checks only SEND_SMS but requests SEND_SMS and RECEIVE_SMS together. It returns false
     * whenever a request is launched, so the current send is dropped and must be retried after the
     * user answers.
     */
    public static boolean getSendSmsPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.SEND_SMS)
                    == PackageManager.PERMISSION_DENIED) {
                String[] permissions = {Manifest.permission.SEND_SMS,
                        Manifest.permission.RECEIVE_SMS};
                ActivityCompat.requestPermissions((AppCompatActivity) context, permissions,
                        PERMISSION_REQUEST_CODE);
                return false;
            }
            return true;
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    public static void sendSMS(Context context, String number, String message) {
        if (!getSendSmsPermission(context))
            return;

        SmsManager smsManager = SmsManager.getDefault();
        // No sent or delivery intents are passed, so the outcome of the send is not reported back.
        smsManager.sendTextMessage(number, null, message, null, null);
    }

    public static void sendSMSwDialog(final Context context, final String number, final String message) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        if (!getSendSmsPermission(context))
                            return;

                        SmsManager smsManager = SmsManager.getDefault();
                        smsManager.sendTextMessage(number, null, message, null, null);
                        // The toast appears once the message is handed to SmsManager, not when the
                        // device receives it.
                        Toast.makeText(context, context.getString(R.string.sms_sent_succ),
                                Toast.LENGTH_SHORT).show();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.sms_dialog_question))
                .setPositiveButton(context.getString(R.string.yes), dialogClickListener)
                .setNegativeButton(context.getString(R.string.no), dialogClickListener).show();
    }

    public static String getOperatorFromNumber(String number) {
        //get number prefix
        if (number.startsWith("+98")) {
            // Strips a "+98" prefix or one leading zero so the next three digits are the prefix;
            // "+989121234567" and "09121234567" both give "912".
            number = number.substring(3);
        } else if (number.startsWith("0")) {
            number = number.substring(1);
        }

        // At least three characters must remain after stripping, otherwise substring throws.
        String prefix = number.substring(0, 3);
        String operator;

        // Prefixes in the first group give "1" and those in the second give "2"; every other
        // prefix falls back to "3", so "935" gives "2" and "921" gives "3".
        switch (prefix) {
            case "910":
            case "911":
            case "912":
            case "913":
            case "914":
            case "915":
            case "916":
            case "917":
            case "918":
            case "919":
            case "990":
            case "991":
            case "992":
                operator = "1";
                break;

            case "901":
            case "902":
            case "903":
            case "905":
            case "930":
            case "933":
            case "935":
            case "936":
            case "937":
            case "938":
            case "939":
                operator = "2";
                break;

            default:
                operator = "3";
                break;
        }

        return operator;
    }
}
