/*
 * Tests the path from a fresh install through registration to the main screen, using helpers
 * inherited from AppHost, and ends with the main report. Registration starts because MainActivity
 * finishes and hands over to RegisterActivity. There a ViewFlipper shows the password page and
 * then the device page, and registering sends an SMS and waits up to two minutes for the device's
 * reply. Only an "Ok" from the registered number stores the settings; other replies, the timeout
 * or destroying the screen end the wait. Once registered, start asks for the password each time
 * unless it was remembered.
 */
package com.rj.radkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ViewFlipper;

import com.rj.radkit.activity.MainActivity;
import com.rj.radkit.activity.RegisterActivity;
import com.rj.radkit.model.Settings;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** Start, registration, the password at start and the main report. */
public class StartTest extends AppHost {

    private RegisterActivity openRegisterPage2() throws Exception {
        // Without registration MainActivity finishes at once and starts RegisterActivity, which
        // follow() picks up.
        MainActivity main = launch(MainActivity.class);
        assertTrue(main.isFinishing());
        RegisterActivity register = follow(RegisterActivity.class);
        type(register.getWindow().getDecorView(), R.id.txtRegPass, "1234");
        type(register.getWindow().getDecorView(), R.id.txtRRegPass, "1234");
        // Both password fields match, so this moves the flipper to the device page.
        click(register, R.id.btnRegPass);
        // An eleven-digit SIM number and a device key, which the tests below treat as valid.
        type(register.getWindow().getDecorView(), R.id.txtRegSimNo, "09121234567");
        type(register.getWindow().getDecorView(), R.id.txtRegDeviceKey, "5678");
        return register;
    }

    @Test
    public void freshInstallRegistersTheDeviceByItsOkReply() throws Exception {
        RegisterActivity register = openRegisterPage2();
        grant(Manifest.permission.SEND_SMS);
        click(register, R.id.btnRegister);
        // The sent text starts with C followed by the typed device key 5678.
        assertEquals(NUMBER + ": C56781", sentSms());
        // The waiting dialog shows the remaining time, starting at two minutes.
        assertEquals("02:00", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // A reply from a different number is ignored; the install still counts as a first run.
        receiveSms("+989350000000", "Ok");
        assertTrue(Settings.getIsFirstRun(app));

        receiveSms(NUMBER, "Ok");
        assertFalse(Settings.getIsFirstRun(app));
        assertEquals("1234", Settings.getUserPassword(app));
        assertEquals(NUMBER, Settings.getPhoneNumber(app));
        assertEquals("5678", Settings.getDeviceCode(app));
        // Registration also stores the default output and input names from the resource arrays.
        assertEquals(Arrays.asList(app.getResources().getStringArray(R.array.outputs_list)),
                Arrays.asList(Settings.getOutputNames(app)));
        assertEquals(Arrays.asList(app.getResources().getStringArray(R.array.commands_list)),
                Arrays.asList(Settings.getInputNames(app)));
        assertTrue(register.isFinishing());
        follow(MainActivity.class);
    }

    @Test
    public void passwordPageRejectsEmptyAndDifferentEntriesAndBackReturnsToIt() throws Exception {
        launch(MainActivity.class);
        RegisterActivity register = follow(RegisterActivity.class);
        ViewFlipper flipper = register.findViewById(R.id.registerViewFlipper);
        type(flipper, R.id.txtRegPass, "1234");
        // Only the first field is filled, so the empty repeat is refused.
        click(register, R.id.btnRegPass);
        assertEquals(text(R.string.pass_empty), toast());
        type(flipper, R.id.txtRRegPass, "4321");
        click(register, R.id.btnRegPass);
        assertEquals(text(R.string.pass_dont_match), toast());
        assertEquals(0, flipper.getDisplayedChild());

        type(flipper, R.id.txtRRegPass, "1234");
        click(register, R.id.btnRegPass);
        assertEquals(1, flipper.getDisplayedChild());
        // Back on the device page returns to the password page instead of closing the screen.
        register.onBackPressed();
        assertEquals(0, flipper.getDisplayedChild());
    }

    @Test
    public void devicePageChecksNumberKeyAndPermission() throws Exception {
        RegisterActivity register = openRegisterPage2();
        // Too short a number and an empty one both give the same SIM-number error.
        type(register.getWindow().getDecorView(), R.id.txtRegSimNo, "0912");
        click(register, R.id.btnRegister);
        assertEquals(text(R.string.simno_err), toast());
        type(register.getWindow().getDecorView(), R.id.txtRegSimNo, "");
        click(register, R.id.btnRegister);
        assertEquals(text(R.string.simno_err), toast());
        type(register.getWindow().getDecorView(), R.id.txtRegSimNo, "09121234567");
        // A key of only a space counts as empty, so blanks are not accepted.
        type(register.getWindow().getDecorView(), R.id.txtRegDeviceKey, " ");
        click(register, R.id.btnRegister);
        assertEquals(text(R.string.device_key_empty), toast());

        type(register.getWindow().getDecorView(), R.id.txtRegDeviceKey, "5678");
        click(register, R.id.btnRegister);
        // SEND_SMS was not granted here, so nothing is sent and the permission is requested
        // instead.
        assertNull(sentSms());
        assertEquals(Manifest.permission.SEND_SMS,
                shadowOf(register).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void anotherReplyNoneOrClosingTheScreenEndsTheWait() throws Exception {
        RegisterActivity register = openRegisterPage2();
        grant(Manifest.permission.SEND_SMS);
        click(register, R.id.btnRegister);
        // A reply other than "Ok" from the device number reports a wrong password or device key,
        // closes the waiting dialog and leaves the install unregistered.
        receiveSms(NUMBER, "Error");
        assertEquals(text(R.string.pass_device_wrong), toast());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(Settings.getIsFirstRun(app));

        click(register, R.id.btnRegister);
        // Two minutes pass with no reply, so the wait ends with the no-response toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(text(R.string.no_device_response), toast());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // a rotation destroys the screen while it waits
        click(register, R.id.btnRegister);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(register);
        // Destroying the activity unregisters the SMS receiver for this action.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent("SmsMessage.intent.MAIN")).isEmpty());
        // Clears the earlier toast so the null check below sees only what the timer might show.
        ShadowToast.reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertNull(toast());
    }

    private AlertDialog passwordDialog(String password, boolean remember) {
        // Fills whatever alert dialog is newest, so it must be the password dialog that start or a
        // refused attempt just showed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        type(dialog.getWindow().getDecorView(), R.id.txtPassword, password);
        ((CheckBox) dialog.findViewById(R.id.checkRememberPass)).setChecked(remember);
        answer(DialogInterface.BUTTON_POSITIVE);
        return dialog;
    }

    @Test
    public void startAsksForThePasswordUntilRemembered() throws Exception {
        // Registered but without a remembered password, so start shows the password dialog.
        registered(false);
        launch(MainActivity.class);
        AlertDialog first = passwordDialog("", false);
        assertEquals(text(R.string.pass_empty), toast());
        AlertDialog second = passwordDialog("9999", false);
        assertEquals(text(R.string.pass_wrong), toast());
        // Each refused password replaces the dialog: the second differs from the first, and a
        // third is already showing.
        assertTrue(second != first && ShadowAlertDialog.getLatestAlertDialog() != second);
        // The correct password with remember checked closes the dialog and is kept, so the
        // relaunch below shows no dialog.
        passwordDialog("1234", true);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        ShadowAlertDialog.reset();
        launch(MainActivity.class);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void leavingThePasswordClosesTheApp() throws Exception {
        registered(false);
        Activity main = launch(MainActivity.class);
        // Cancelling the password dialog, as with back, finishes the main screen instead of
        // leaving it open.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void mainReportIsAskedAfterYes() throws Exception {
        registered(true);
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.btnMainReport);
        // Declining the confirmation sends nothing.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertNull(sentSms());

        click(main, R.id.btnMainReport);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Confirming sends the report command to the device number and shows the sent toast.
        assertEquals(NUMBER + ": Gozaresh", sentSms());
        assertEquals(text(R.string.sms_sent_succ), toast());
    }
}
