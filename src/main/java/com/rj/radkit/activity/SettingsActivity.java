/*
 * Settings screen that shows the stored device options and hands any changes to SmsCommander as
 * commands, or writes local-only values such as the password and names straight into Settings.
 * onResume registers a broadcast receiver and refreshes the views from Settings; onPause
 * unregisters it, and each broadcast refreshes them again. Clicks on the setting rows go through
 * onSettingsClicked to a command call or to a dialog built on demand. The isViewUpdating flag is
 * shared between updateSettingsValues and the report-news spinner listener, so that programmatic
 * spinner changes are not mistaken for user choices.
 */
package com.rj.radkit.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.rj.radkit.R;
import com.rj.radkit.control.CustomActionbar;
import com.rj.radkit.data.Inbox;
import com.rj.radkit.model.Settings;
import com.rj.radkit.util.SmsCommander;

import java.lang.ref.WeakReference;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Same object as the activity, set in onCreate; the dialogs, toasts and Settings calls all use
     * it.
     */
    Context context;

    SmsCommander smsCommander;

    /**
     * Set true by updateSettingsValues and cleared by the next spinner selection event, which is
     * then ignored instead of being sent as a command.
     */
    boolean isViewUpdating;

    /**
     * Created anew in every onResume and unregistered in onPause, so it only receives broadcasts
     * while the screen is in the foreground.
     */
    BroadcastReceiver mIntentReceiver;


    /**
     * Wraps the base context with Calligraphy so that its custom fonts apply to every view this
     * activity inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Layout direction is only available from API 17; on older devices the guard skips the call
     * and the layout keeps its default direction.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void forceLTR() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        context = this;

        // Built before the spinner listener and the click handlers, since all of them send their
        // commands through it.
        smsCommander = new SmsCommander(context);
        // credits recharge asks for CALL_PHONE through this activity
        smsCommander.setActivity(new WeakReference<Activity>(this));

        forceLTR();
        CustomActionbar.setView(context);

        Spinner spnReportNews = (Spinner) findViewById(R.id.spinnerReportNews);
        // The position order of status_list matters: the listener below treats position 0 as
        // enabled and 1 as disabled.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_simple, getResources().getStringArray(R.array.status_list));
        spnReportNews.setAdapter(spinnerArrayAdapter);
        spnReportNews.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Ignore the selection event caused by updateSettingsValues()
                if (isViewUpdating) {
                    isViewUpdating = false;
                    return;
                }

                // Positions other than 0 and 1 send nothing but still re-sync the spinner. After
                // sending, updateSettingsValues moves the spinner back to whatever Settings
                // currently holds and raises the flag again for the event this causes.
                if (position == 0) {
                    smsCommander.commandSettingsReportNews(true);
                } else if (position == 1) {
                    smsCommander.commandSettingsReportNews(false);
                }
                updateSettingsValues();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Must match the action used by whoever broadcasts incoming replies; any other action
        // never reaches responseReceiver.
        IntentFilter filter = new IntentFilter("SmsMessage.intent.MAIN");
        mIntentReceiver = new responseReceiver();
        registerReceiver(mIntentReceiver, filter);

        CustomActionbar.updateView(context);
        // Runs on every resume, so values changed elsewhere show up when the user returns to this
        // screen.
        updateSettingsValues();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; removing either call leaves the receiver
        // registered twice or unregisters one that was never added.
        unregisterReceiver(mIntentReceiver);
    }

    public void onSettingsClicked(View v) {
        // Dispatches on the clicked row's id; an id not listed here does nothing.
        switch (v.getId()) {
            case R.id.settNameDesignation:
                nameDesignation();
                break;
            case R.id.settReportInputs:
                changeReportInputs();
                break;
            case R.id.settDeleteMessages:
                deleteMessages();
                break;
            case R.id.settCreditsReport:
                smsCommander.commandSettingsCreditsReport();
                break;
            case R.id.settCreditsRecharge:
                smsCommander.commandSettingsCreditsRecharge();
                break;
            case R.id.settReportNews:
                Spinner spnReportNews = (Spinner) findViewById(R.id.spinnerReportNews);
                // Opens the spinner's dropdown so that tapping the whole row acts like tapping the
                // spinner; the choice itself is handled by the listener set in onCreate.
                spnReportNews.performClick();
                break;
            case R.id.settReportValidNumbers:
                smsCommander.commandSettingsValidNumbersReport();
                break;
            case R.id.settChangePass:
                changePassword();
                break;
        }
    }

    /**
     * The password is checked and stored only through Settings; no command is sent through
     * smsCommander.
     */
    private void changePassword() {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_change_pass);
        dialog.setTitle("تغییر رمز ورود");
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        final EditText txtOldPass = (EditText) dialog.findViewById(R.id.txtOldPass);
        final EditText txtNewPass = (EditText) dialog.findViewById(R.id.txtNewPass);
        final EditText txtNewPassRep = (EditText) dialog.findViewById(R.id.txtNewPassRep);

        Button btnCancel = (Button) dialog.findViewById(R.id.btnDialogCancel);
        Button btnAccept = (Button) dialog.findViewById(R.id.btnDialogAccept);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String oldPass = txtOldPass.getText().toString();
                String newPass = txtNewPass.getText().toString();
                String newPassRep = txtNewPassRep.getText().toString();

                // The checks run in order (empty fields, wrong old password, mismatch), and each
                // shows one toast and leaves the dialog open so the user can correct the input.
                if (oldPass.isEmpty() || newPass.isEmpty() || newPassRep.isEmpty()) {
                    Toast.makeText(context, getString(R.string.pass_empty), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Compared with the value Settings holds now, so the old password must match
                // exactly, with no trimming.
                if (!oldPass.equals(Settings.getUserPassword(context))) {
                    Toast.makeText(context, getString(R.string.pass_wrong), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!newPass.equals(newPassRep)) {
                    Toast.makeText(context, getString(R.string.pass_dont_match), Toast.LENGTH_SHORT).show();
                    return;
                }

                Settings.setUserPassword(context, newPass);
                dialog.dismiss();
                Toast.makeText(context, getString(R.string.pass_succ_changed), Toast.LENGTH_SHORT).show();
            }
        });

        dialog.show();
    }

    /**
     * The dialog copies its checkbox state from the checkboxes on the main screen, so it shows the
     * last value loaded by updateSettingsValues rather than reading Settings again.
     */
    private void changeReportInputs() {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_report_inputs);
        dialog.setTitle("گزارش از طریق");
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        final Spinner spnRepInputs = (Spinner) dialog.findViewById(R.id.spinnerReportInputs);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_simple, getResources().getStringArray(R.array.status_list_triple));
        spnRepInputs.setAdapter(spinnerArrayAdapter);

        // Looked up on the activity layout, not the dialog, because these are the summary
        // checkboxes shown on the settings screen.
        final CheckBox chkSettSMS = (CheckBox) findViewById(R.id.checkSettSMS);
        final CheckBox chkSettCall = (CheckBox) findViewById(R.id.checkSettCall);

        final CheckBox chkCall = (CheckBox) dialog.findViewById(R.id.checkCall);
        final CheckBox chkSMS = (CheckBox) dialog.findViewById(R.id.checkSMS);

        Button btnCancel = (Button) dialog.findViewById(R.id.btnDialogCancel);
        Button btnAccept = (Button) dialog.findViewById(R.id.btnDialogAccept);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the SMS flag, the call flag and the spinner position as a single command;
                // the spinner is not preset, so it starts at its first item each time the dialog
                // opens.
                smsCommander.commandSettingsReportInputs(chkSMS.isChecked(), chkCall.isChecked(), spnRepInputs.getSelectedItemPosition());
                dialog.dismiss();
            }
        });

        // Values assignments
        chkCall.setChecked(chkSettCall.isChecked());
        chkSMS.setChecked(chkSettSMS.isChecked());

        dialog.show();
    }

    /**
     * On confirmation, all stored messages are cleared and the emptied inbox is saved; choosing no
     * leaves the inbox untouched.
     */
    private void deleteMessages() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        Inbox.getInstance(context).getMessages().clear();
                        Inbox.getInstance(context).saveInbox();
                        // Refreshes the action bar so its view reflects the cleared inbox
                        // immediately instead of at the next resume.
                        CustomActionbar.updateView(context);
                        Toast.makeText(getApplicationContext(), getString(R.string.delete_messages_succ), Toast.LENGTH_SHORT).show();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        // No button clicked
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(getString(R.string.delete_messages_question)).setPositiveButton(getString(R.string.yes), dialogClickListener)
                .setNegativeButton(getString(R.string.no), dialogClickListener).show();
    }

    /**
     * Edits four output names and four input names, stored locally through Settings, with empty
     * fields meaning "keep the current name".
     */
    private void nameDesignation() {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_name_designation);
        dialog.setTitle("اختصاص نام");
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        final EditText editOut1 = (EditText) dialog.findViewById(R.id.editOut1);
        final EditText editOut2 = (EditText) dialog.findViewById(R.id.editOut2);
        final EditText editOut3 = (EditText) dialog.findViewById(R.id.editOut3);
        final EditText editOut4 = (EditText) dialog.findViewById(R.id.editOut4);
        final EditText editIn1 = (EditText) dialog.findViewById(R.id.editIn1);
        final EditText editIn2 = (EditText) dialog.findViewById(R.id.editIn2);
        final EditText editIn3 = (EditText) dialog.findViewById(R.id.editIn3);
        final EditText editIn4 = (EditText) dialog.findViewById(R.id.editIn4);

        Button btnCancel = (Button) dialog.findViewById(R.id.btnDialogCancel);
        Button btnAccept = (Button) dialog.findViewById(R.id.btnDialogAccept);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        View.OnClickListener btnAcceptListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fresh copies are read when Accept is pressed, so only the fields the user filled
                // in replace stored names.
                String[] outNames = Settings.getOutputNames(context);
                String[] inNames = Settings.getInputNames(context);
                String[] iOutNames = new String[]{editOut1.getText().toString().trim(), editOut2.getText().toString().trim(), editOut3.getText().toString().trim(), editOut4.getText().toString().trim()};
                String[] iInNames = new String[]{editIn1.getText().toString().trim(), editIn2.getText().toString().trim(), editIn3.getText().toString().trim(), editIn4.getText().toString().trim()};

                for (int i = 0; i < 4; i++) {
                    // Any field that contains ",d,," rejects the whole save, so one bad name
                    // leaves all eight names unchanged.
                    if (iOutNames[i].contains(",d,,") || iInNames[i].contains(",d,,")) {
                        Toast.makeText(context, getString(R.string.change_names_delim_error), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // Input names are stored from index 1, output names from index 0
                for (int i = 0; i < 4; i++) {
                    // For example, editOut2 left empty keeps outNames[1], while editIn1 set to
                    // "Door" stores "Door" at inNames[1]. The input array must therefore have at
                    // least five entries.
                    outNames[i] = iOutNames[i].isEmpty() ? outNames[i] : iOutNames[i];
                    inNames[i + 1] = iInNames[i].isEmpty() ? inNames[i + 1] : iInNames[i];
                }

                Settings.setOutputNames(context, outNames);
                Settings.setInputNames(context, inNames);
                dialog.dismiss();
                Toast.makeText(context, getString(R.string.change_names_succ), Toast.LENGTH_SHORT).show();
            }
        };
        btnAccept.setOnClickListener(btnAcceptListener);

        // Values assignments
        String[] outNames = Settings.getOutputNames(context);
        String[] inNames = Settings.getInputNames(context);

        // Fields are filled after the listeners are attached but before show(); input fields map
        // to indices 1 to 4, matching the save loop.
        editOut1.setText(outNames[0]);
        editOut2.setText(outNames[1]);
        editOut3.setText(outNames[2]);
        editOut4.setText(outNames[3]);
        editIn1.setText(inNames[1]);
        editIn2.setText(inNames[2]);
        editIn3.setText(inNames[3]);
        editIn4.setText(inNames[4]);

        dialog.show();
    }

    /**
     * The flag is raised before setSelection so that the selection event it triggers is swallowed
     * by the listener; the checkboxes fire no such listener and need no guard.
     */
    private void updateSettingsValues() {
        isViewUpdating = true;
        boolean rNews = Settings.getIsReportNewsActive(context);
        Spinner spnReportNews = (Spinner) findViewById(R.id.spinnerReportNews);
        spnReportNews.setSelection(rNews ? 0:1);

        String reportInputChangeValue = Settings.getReportInputChange(context);
        // The stored value is read by character position: the first character is the SMS flag and
        // the second is the call flag, each true only for "1". For example, "10" gives SMS on and
        // call off. A value shorter than two characters makes substring throw.
        boolean sms = reportInputChangeValue.substring(0, 1).equals("1");
        boolean call = reportInputChangeValue.substring(1, 2).equals("1");

        CheckBox chkSettSMS = (CheckBox) findViewById(R.id.checkSettSMS);
        CheckBox chkSettCall = (CheckBox) findViewById(R.id.checkSettCall);
        chkSettSMS.setChecked(sms);
        chkSettCall.setChecked(call);

    }


    /**
     * Each broadcast, whatever its extras, refreshes both the action bar and the setting views
     * from stored values.
     */
    private class responseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            CustomActionbar.updateView(SettingsActivity.this);
            updateSettingsValues();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Treats the action-bar home button as back. Every item is reported as handled, so no
        // other menu handling runs.
        if (item.getItemId() == android.R.id.home) { onBackPressed(); }
        return true;
    }
}
