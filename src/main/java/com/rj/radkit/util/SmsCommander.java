/*
 * Builds the text commands the app sends to the device by SMS and hands them to SmsUtil, most of
 * them behind a confirmation dialog; recharge is made as a USSD call instead. The destination
 * number is read from Settings once at construction, so an instance keeps the number stored at
 * that time. The recharge path needs an activity set through setActivity before it can ask for the
 * call permission.
 */
package com.rj.radkit.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.rj.radkit.model.Settings;

import java.lang.ref.WeakReference;

public class SmsCommander {
    String number; //destination phone number
    Context context;

    WeakReference<Activity> activityWeakReference;

    public SmsCommander(Context context) {
        this.context = context;
        this.number = Settings.getPhoneNumber(context);
    }

    public void setActivity(WeakReference<Activity> activityWeakReference) {
        this.activityWeakReference = activityWeakReference;
    }

    /**
     * Sends to the number passed in rather than the stored one, and without a dialog; for code
     * "1234" and a number beginning 0912 the body is "C12341".
     */
    public void commandFirstDeviceHandshake(String number, String code) {
        String operator = SmsUtil.getOperatorFromNumber(number);
        SmsUtil.sendSMS(context, number, "C" + code + operator);
    }

    public void commandGetMainReport() {
        SmsUtil.sendSMSwDialog(context, number, "Gozaresh");
    }

    public void commandSetOuts(String code) {
        SmsUtil.sendSMSwDialog(context, number, code);
    }

    public void commandSettingsReportNews(boolean isActive) {
        String msg = "Tanzim=" + (isActive ? "1" : "0");
        SmsUtil.sendSMSwDialog(context, number, msg);
    }

    /**
     * The body is "Voroodi=", then one flag digit each for hi and lo, then delta in decimal, so
     * (true, false, 5) gives "Voroodi=105". The receiver parses the device's reply of the same
     * shape at offsets 8 and 9.
     */
    public void commandSettingsReportInputs(boolean hi, boolean lo, int delta) {
        StringBuilder sb = new StringBuilder();
        sb.append("Voroodi=");
        sb.append(hi ? "1" : "0");
        sb.append(lo ? "1" : "0");
        sb.append(String.valueOf(delta));
        SmsUtil.sendSMSwDialog(context, number, sb.toString());
    }

    public void commandSettingsCreditsReport() {
        SmsUtil.sendSMSwDialog(context, number, "Rial");
    }

    public void commandSettingsValidNumbersReport() {
        SmsUtil.sendSMSwDialog(context, number, "Tel");
    }

    public void commandSettingsCreditsRecharge() {
        // Without CALL_PHONE the permission is requested and the call is abandoned, so the user
        // must start the recharge again after granting it.
        if (!isCallPermissionGranted()) {
            requestCallPermission();
            return;
        }

        String szDial = "*724*3*" + number + "#";

        Uri u = ussdToCallableUri(szDial);
        Intent intent = new Intent(Intent.ACTION_CALL, u);
        context.startActivity(intent);
    }

    private boolean isCallPermissionGranted() {
        int callPhonePermissionCheck = ContextCompat.checkSelfPermission(context,
                Manifest.permission.CALL_PHONE);

        return callPhonePermissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    private void requestCallPermission() {
        if (activityWeakReference != null) {
            Activity activity = activityWeakReference.get();
            ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.CALL_PHONE);
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.CALL_PHONE},
                    1001);
        }
    }

    /**
     * Prefixes "tel:" and percent-encodes each '#' as "%23", since a raw '#' would be parsed as
     * the start of a URI fragment and cut the code short.
     */
    private Uri ussdToCallableUri(String ussd) {
        String uriString = "";
        if (!ussd.startsWith("tel:"))
            uriString += "tel:";
        for (char c : ussd.toCharArray()) {
            if (c == '#')
                uriString += Uri.encode("#");
            else
                uriString += c;
        }
        return Uri.parse(uriString);
    }


}
