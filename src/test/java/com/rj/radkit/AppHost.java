package com.rj.radkit;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;

import com.rj.radkit.data.Inbox;
import com.rj.radkit.model.Settings;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

/**
 * What the tests share: the phone's side (SMS in and out, permissions, dialogs, toasts) and
 * starting the app's screens as Android does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
    protected static final String NUMBER = "+989121234567";
    protected Application app;

    @Before
    public void freshInstall() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        // the inbox is a process-wide singleton; each test is a new install
        Field instance = Inbox.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The state RegisterActivity leaves after the device answered "Ok". */
    protected void registered(boolean rememberPassword) {
        Settings.setUserPassword(app, "1234");
        Settings.setPhoneNumber(app, NUMBER);
        Settings.setDeviceCode(app, "5678");
        Settings.setIsFirstRun(app, false);
        Settings.setOutputNames(app, app.getResources().getStringArray(R.array.outputs_list));
        Settings.setInputNames(app, app.getResources().getStringArray(R.array.commands_list));
        Settings.setRememberUserPassword(app, rememberPassword);
        grant(Manifest.permission.SEND_SMS);
    }

    protected void grant(String permission) {
        shadowOf(app).grantPermissions(permission);
    }

    protected <T extends Activity> T launch(Class<T> type) throws Exception {
        return launch(new Intent(app, type));
    }

    @SuppressWarnings("unchecked")
    protected <T extends Activity> T launch(Intent intent) throws Exception {
        T activity = (T) StartApp.launch(intent);
        idle();
        return activity;
    }

    /** Launches the next activity that the app started, as Android would. */
    protected <T extends Activity> T follow(Class<T> expected) throws Exception {
        Intent intent = shadowOf(app).getNextStartedActivity();
        org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        return launch(intent);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Presses a button of the latest yes/no question. */
    protected static void answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        idle();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected String text(int id) {
        return app.getString(id);
    }

    /** "number: text" of the last SMS sent, or null. */
    protected static String sentSms() {
        ShadowSmsManager.TextSmsParams params = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        return params == null ? null : params.getDestinationAddress() + ": " + params.getText();
    }

    /** Delivers an SMS as the phone does: an SMS_RECEIVED broadcast with a GSM 7-bit PDU a part. */
    protected void receiveSms(String from, String... parts) {
        Object[] pdus = new Object[parts.length];
        for (int i = 0; i < parts.length; i++)
            pdus[i] = pdu(from, parts[i]);
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", pdus)
                .putExtra("format", "3gpp");
        app.sendBroadcast(intent);
        idle();
    }

    /** No SMSC address (00), SMS-DELIVER (04), an international sender, 7-bit data (00). */
    static byte[] pdu(String from, String body) {
        String digits = from.replace("+", "");
        byte[] address = new byte[(digits.length() + 1) / 2];
        for (int i = 0; i < digits.length(); i++)
            address[i / 2] |= (digits.charAt(i) - '0') << (i % 2 * 4);
        if (digits.length() % 2 == 1)
            address[address.length - 1] |= 0xF0;
        // the ASCII letters, digits and signs used here have the same codes in the GSM alphabet
        byte[] septets = body.getBytes(StandardCharsets.US_ASCII);
        byte[] packed = new byte[(septets.length * 7 + 7) / 8];
        for (int i = 0, bit = 0; i < septets.length; i++)
            for (int b = 0; b < 7; b++, bit++)
                if ((septets[i] >> b & 1) != 0)
                    packed[bit / 8] |= 1 << (bit % 8);
        byte[] header = {0x00, 0x04, (byte) digits.length(), (byte) 0x91};
        byte[] tail = {0x00, 0x00, 0x62, 0x21, 0x61, 0x21, 0x00, 0x00, 0x00, (byte) septets.length};
        byte[] pdu = new byte[header.length + address.length + tail.length + packed.length];
        System.arraycopy(header, 0, pdu, 0, header.length);
        System.arraycopy(address, 0, pdu, header.length, address.length);
        System.arraycopy(tail, 0, pdu, header.length + address.length, tail.length);
        System.arraycopy(packed, 0, pdu, pdu.length - packed.length, packed.length);
        return pdu;
    }
}
