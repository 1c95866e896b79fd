/*
 * Drives SettingsActivity in Robolectric through helpers inherited from AppHost: registration
 * state, launching, clicks, typing, dialog answers, received SMS and the last sent SMS and toast.
 * Each test first sets screen, through open() or the same two steps, before row() taps a row of
 * it. A row either opens a form dialog, which accept() submits, or asks a yes/no question, which
 * answer() or sentAfterYes() settles. Results are checked as the toast shown, the SMS text
 * "number: command" and the values read back through Settings.
 */
package com.rj.radkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.rj.radkit.activity.OutputsActivity;
import com.rj.radkit.activity.SettingsActivity;
import com.rj.radkit.control.CustomActionbar;
import com.rj.radkit.data.Inbox;
import com.rj.radkit.model.Settings;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Each row of SettingsActivity through onSettingsClicked. */
public class SettingsTest extends AppHost {
    /**
     * The activity under test; row() and the checks read their views from it, so it must be set
     * before either is used.
     */
    private SettingsActivity screen;

    private void open() throws Exception {
        // Registered with the remembered password, judging by StartTest, so no password dialog
        // covers the settings screen.
        registered(true);
        screen = launch(SettingsActivity.class);
    }

    /** Taps a row; returns the dialog it opened, if any. */
    private Dialog row(int id) {
        click(screen, id);
        // If the tap opens no dialog, this still returns whatever dialog was shown last, so
        // callers only use it after rows that open one.
        return ShadowDialog.getLatestDialog();
    }

    private static void accept(Dialog dialog) {
        // The accept button is found on the dialog's own views. idle() then lets whatever the
        // click posted run before the toast or stored values are checked.
        dialog.findViewById(R.id.btnDialogAccept).performClick();
        idle();
    }

    private static void fill(Dialog dialog, int[] ids, String... texts) {
        // ids and texts pair up by index, so texts must have at least as many entries as ids; each
        // text replaces the field's content.
        for (int i = 0; i < ids.length; i++)
            type(dialog.getWindow().getDecorView(), ids[i], texts[i]);
    }

    private String sentAfterYes() {
        // Confirms the yes/no question the row opened, and only then is an SMS sent, so the read
        // comes after the answer.
        answer(DialogInterface.BUTTON_POSITIVE);
        return sentSms();
    }

    /**
     * Four output fields, then four input fields, matching the order of texts in the names tests.
     */
    private static final int[] NAMES = {R.id.editOut1, R.id.editOut2, R.id.editOut3, R.id.editOut4,
            R.id.editIn1, R.id.editIn2, R.id.editIn3, R.id.editIn4};
    /**
     * Old password, new password, then its repeat, the order the password tests fill them in.
     */
    private static final int[] PASSWORDS = {R.id.txtOldPass, R.id.txtNewPass, R.id.txtNewPassRep};

    @Test
    public void nameDesignationSavesTheChangedNames() throws Exception {
        open();
        Dialog dialog = row(R.id.settNameDesignation);
        // Before any change the dialog shows the default names, for example the fourth output and
        // the first input.
        assertEquals("خروجی ۴", ((EditText) dialog.findViewById(R.id.editOut4)).getText().toString());
        assertEquals("ورودی ۱", ((EditText) dialog.findViewById(R.id.editIn1)).getText().toString());
        // Output 2 is left empty and input 2 is a single space; the expected lists below show both
        // fall back to their default names rather than being stored blank.
        fill(dialog, NAMES, "پمپ", "", "خروجی ۳", "خروجی ۴", "ورودی ۱", " ", "ورودی ۳", "دود");
        accept(dialog);
        assertEquals(text(R.string.change_names_succ), toast());
        // The stored output list has five entries, the four outputs plus a fixed all-outputs
        // entry. The input list starts with a fixed direct-command entry, followed by the four
        // inputs.
        assertEquals("[پمپ, خروجی ۲, خروجی ۳, خروجی ۴, همه خروجی‌ها]", Arrays.toString(Settings.getOutputNames(app)));
        assertEquals("[فرمان مستقیم, ورودی ۱, ورودی ۲, ورودی ۳, دود]", Arrays.toString(Settings.getInputNames(app)));

        OutputsActivity outputs = launch(OutputsActivity.class);
        assertEquals("پمپ", ((Spinner) outputs.findViewById(R.id.spinnerOutputs)).getItemAtPosition(0));
        // Item 4 of the commands spinner is built from the fourth input's new name with a fixed
        // prefix, showing that OutputsActivity reads the saved names.
        assertEquals("فرمان از دود", ((Spinner) outputs.findViewById(R.id.spinnerCommands)).getItemAtPosition(4));
    }

    @Test
    public void reportInputsSendsTheDialogsChoice() throws Exception {
        registered(true);
        // Stored before launch so the dialog opens with these flags: "10" shows as SMS checked and
        // call unchecked.
        Settings.setReportInputChange(app, "10");
        screen = launch(SettingsActivity.class);
        Dialog dialog = row(R.id.settReportInputs);
        assertTrue(((CheckBox) dialog.findViewById(R.id.checkSMS)).isChecked());
        assertFalse(((CheckBox) dialog.findViewById(R.id.checkCall)).isChecked());
        ((Spinner) dialog.findViewById(R.id.spinnerReportInputs)).setSelection(2);
        accept(dialog);
        // The sent text is the two stored flags "10" followed by the chosen spinner position 2.
        assertEquals(NUMBER + ": Voroodi=102", sentAfterYes());
    }

    @Test
    public void reportNewsSendsThePickAndFollowsTheDevicesReply() throws Exception {
        open();
        Spinner news = screen.findViewById(R.id.spinnerReportNews);
        // Position 1 is the initial choice; picking 0 sends Tanzim=1, so the positions map
        // inversely to the sent digit.
        assertEquals(1, news.getSelectedItemPosition());
        news.setSelection(0);
        // Lets the spinner's selection callback run; without it no question would be open to
        // answer.
        idle();
        assertEquals(NUMBER + ": Tanzim=1", sentAfterYes());

        receiveSms(NUMBER, "Tanzim=1");
        // The reply "012" sets the screen's checkboxes: first digit 0 unchecks SMS, second digit 1
        // checks call.
        receiveSms(NUMBER, "Voroodi=012");
        assertEquals(0, news.getSelectedItemPosition());
        assertFalse(((CheckBox) screen.findViewById(R.id.checkSettSMS)).isChecked());
        assertTrue(((CheckBox) screen.findViewById(R.id.checkSettCall)).isChecked());

        // Moving back to position 1 sends Tanzim=0, the other half of the inverse mapping.
        news.setSelection(1);
        idle();
        assertEquals(NUMBER + ": Tanzim=0", sentAfterYes());
    }

    @Test
    public void creditsReportAndValidNumbersAreAsked() throws Exception {
        open();
        row(R.id.settCreditsReport);
        assertEquals(NUMBER + ": Rial", sentAfterYes());
        row(R.id.settReportValidNumbers);
        assertEquals(NUMBER + ": Tel", sentAfterYes());
    }

    @Test
    public void creditsRechargeCallsTheUssdCode() throws Exception {
        open();
        grant(Manifest.permission.CALL_PHONE);
        row(R.id.settCreditsRecharge);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number is embedded in the code, and the trailing '#' appears percent-encoded as %23
        // in the data URI.
        assertEquals("tel:*724*3*" + NUMBER + "%23", call.getData().toString());
    }

    @Test
    public void deleteMessagesEmptiesTheInbox() throws Exception {
        open();
        receiveSms(NUMBER, "i2=1");
        row(R.id.settDeleteMessages);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(text(R.string.delete_messages_succ), toast());
        // The new-message marker on the action bar's inbox button is hidden once the inbox is
        // cleared.
        assertEquals(View.GONE, CustomActionbar.btnInbox.findViewById(R.id.txtMessagesNew).getVisibility());
        freshInstall();
        assertEquals(0, Inbox.getInstance(app).getMessages().size());
    }

    @Test
    public void changePasswordStoresTheNewOne() throws Exception {
        open();
        Dialog dialog = row(R.id.settChangePass);
        fill(dialog, PASSWORDS, "1234", "abcd", "abcd");
        accept(dialog);
        assertEquals(text(R.string.pass_succ_changed), toast());
        assertEquals("abcd", Settings.getUserPassword(app));
    }

    @Test
    public void rowsRefuseWhatTheyCannotDo() throws Exception {
        open();
        Dialog names = row(R.id.settNameDesignation);
        // "a,d,,b" holds commas, so the whole change is refused, and the valid new first output
        // name is not saved either.
        fill(names, new int[]{R.id.editOut1, R.id.editIn3}, "پمپ", "a,d,,b");
        accept(names);
        assertEquals(text(R.string.change_names_delim_error), toast());
        assertEquals("خروجی ۱", Settings.getOutputNames(app)[0]);

        Dialog password = row(R.id.settChangePass);
        // Each row breaks one rule in turn: an empty new password, a wrong old one, then a repeat
        // that differs. The errors array holds the toast expected for each row.
        String[][] entries = {{"1234", "", "abcd"}, {"9999", "abcd", "abcd"}, {"1234", "abcd", "abce"}};
        int[] errors = {R.string.pass_empty, R.string.pass_wrong, R.string.pass_dont_match};
        for (int i = 0; i < entries.length; i++) {
            // The same dialog is refilled each time, which relies on it staying open after a
            // refused entry.
            fill(password, PASSWORDS, entries[i]);
            accept(password);
            assertEquals(text(errors[i]), toast());
        }
        // No refused attempt changed the stored password.
        assertEquals("1234", Settings.getUserPassword(app));

        receiveSms(NUMBER, "i2=1");
        row(R.id.settDeleteMessages);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, Inbox.getInstance(app).getMessages().size());

        // CALL_PHONE was never granted in this test, so the row asks for it instead of placing the
        // call.
        row(R.id.settCreditsRecharge);
        assertEquals(Manifest.permission.CALL_PHONE,
                shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void homeButtonGoesBack() throws Exception {
        open();
        Toolbar toolbar = (Toolbar) screen.getSupportActionBar().getCustomView().getParent();
        // The toolbar's ImageButton child is its navigation (home) button; it is found by type
        // because it has no id to look it up by.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();
        assertTrue(screen.isFinishing());
    }
}
