/*
 * Lets the user pick an output and a command source in two spinners, shows a direct-command form
 * or an input-command form depending on the source, and on send turns the choices into a text
 * command passed to SmsCommander.commandSetOuts. updateSpinnerItems fills both spinners from
 * Settings on create and resume, and refills the source list whenever the output changes. The
 * source spinner's listener swaps the form inside layoutChooseCmds, and makeCommandString reads
 * whichever form is there at send time. While the screen is resumed, a broadcast receiver
 * refreshes the custom action bar.
 */
package com.rj.radkit.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.rj.radkit.R;
import com.rj.radkit.control.CustomActionbar;
import com.rj.radkit.control.ViewFlipperLayout;
import com.rj.radkit.model.Settings;
import com.rj.radkit.util.SmsCommander;

import java.util.ArrayList;
import java.util.Arrays;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class OutputsActivity extends AppCompatActivity {

    /**
     * Holds this activity so the anonymous listeners can reach it.
     */
    Context context;
    Spinner spinnerOuts, spinnerCmds;
    /**
     * Holds one command form at a time; makeCommandString looks up its flippers by id inside this
     * container only.
     */
    ViewGroup layoutChooseCmds;
    /**
     * A new receiver is created and registered in each onResume and unregistered in onPause.
     */
    BroadcastReceiver mIntentReceiver;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outputs);

        // Looked up before the spinner listeners are set, since their first onItemSelected call
        // adds a form to it.
        layoutChooseCmds = (ViewGroup) findViewById(R.id.layoutChooseCommands);

        context = this;
        forceLTR();
        CustomActionbar.setView(context);

        spinnerOuts = (Spinner) findViewById(R.id.spinnerOutputs);
        spinnerCmds = (Spinner) findViewById(R.id.spinnerCommands);

        // No adapter is set yet, so no earlier position is restored; both lists start at their
        // first entry.
        updateSpinnerItems(false);

        spinnerOuts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The output choice changes the source list, because output position 3 appends an
                // extra entry, so only the source spinner is rebuilt and reset to position 0,
                // which brings back the direct form.
                updateSpinnerItems(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        spinnerCmds.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // Both forms are built once and reused on every selection, so values typed into a form
            // stay when the user switches away and back.
            View directcmd = prepareDirectCommandView();
            View inputcmd = LayoutInflater.from(context).inflate(R.layout.layout_cmd_input, null);
            View child;

            private View prepareDirectCommandView() {
                View v = LayoutInflater.from(context).inflate(R.layout.layout_cmd_direct, null);
                ViewFlipper vfp = (ViewFlipper) v.findViewById(R.id.viewFlipperCommand);
                // Removes the flipper's first child, so the direct form starts on its second form,
                // and its type spinner gets the command_type_list_direct entries.
                vfp.removeViewAt(0);
                Spinner spin = (Spinner) v.findViewById(R.id.spinnerChooseCommandType);
                spin.setAdapter(new ArrayAdapter<>(
                        context,
                        R.layout.spinner_item_simple,
                        getResources().getStringArray(R.array.command_type_list_direct))
                );
                return v;
            }

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is the direct-command entry and any higher position is an input
                // source, e.g. position 2 shows the input form.
                child = (position > 0) ? inputcmd : directcmd;
                // A view can have only one parent, so the old form is removed first; this also
                // leaves a single viewFlipperCommand for makeCommandString to find.
                layoutChooseCmds.removeAllViews();
                layoutChooseCmds.addView(child);

                if(position > 0)
                {
                    // The input form has an active half and an inactive half, each with its own
                    // flipper layout, command flipper and type spinner.
                    final ViewFlipperLayout viewFlipperActive =
                            (ViewFlipperLayout) layoutChooseCmds
                                    .findViewById(R.id.layoutInputActive)
                                    .findViewById(R.id.viewFlipperLayoutInputActive);

                    final ViewFlipperLayout viewFlipperInactive =
                            (ViewFlipperLayout) layoutChooseCmds
                                    .findViewById(R.id.layoutInputInactive)
                                    .findViewById(R.id.viewFlipperLayoutInputInactive);

                    // The input form is reused, so these no-op listeners clear the links that an
                    // earlier selection of position 5 installed.
                    viewFlipperActive.setOnViewFlipperFlippedListener(
                            new ViewFlipperLayout.OnViewFlipperFlippedListener() {
                                @Override
                                public void onViewFlipperFlipped(View currentView, int displayedChildIndex) {

                                }
                            });

                    viewFlipperInactive.setOnViewFlipperFlippedListener(
                            new ViewFlipperLayout.OnViewFlipperFlippedListener() {
                                @Override
                                public void onViewFlipperFlipped(View currentView, int displayedChildIndex) {

                                }
                            });

                    // For source position 5, both halves start on their first child and are
                    // linked: when one half flips while the other half is off child 0 and the
                    // flipped half's spinner is not at 0, the other half's type spinner is set
                    // back to its first entry.
                    if(position == 5)
                    {

                        final ViewFlipper vfpi = (ViewFlipper)
                                layoutChooseCmds.findViewById(R.id.layoutInputInactive)
                                        .findViewById(R.id.viewFlipperCommand);

                        final ViewFlipper vfp = (ViewFlipper)
                                layoutChooseCmds.findViewById(R.id.layoutInputActive)
                                        .findViewById(R.id.viewFlipperCommand);

                        // Reset on every selection of this source, whatever was shown before.
                        vfp.setDisplayedChild(0);
                        vfpi.setDisplayedChild(0);

                        viewFlipperActive.setOnViewFlipperFlippedListener(
                                new ViewFlipperLayout.OnViewFlipperFlippedListener() {
                                    @Override
                                    public void onViewFlipperFlipped(View currentView, int displayedChildIndex) {
                                        Spinner spr = (Spinner) viewFlipperInactive.findViewById(R.id.spinnerChooseCommandType);
                                        Spinner spra = (Spinner) viewFlipperActive.findViewById(R.id.spinnerChooseCommandType);
                                        if((vfpi.getDisplayedChild() != 0) && (spra.getSelectedItemPosition() != 0))
                                            spr.setSelection(0);
                                    }
                                });

                        viewFlipperInactive.setOnViewFlipperFlippedListener(
                                new ViewFlipperLayout.OnViewFlipperFlippedListener() {
                                    @Override
                                    public void onViewFlipperFlipped(View currentView, int displayedChildIndex) {
                                        Spinner spr = (Spinner) viewFlipperActive.findViewById(R.id.spinnerChooseCommandType);
                                        Spinner spra = (Spinner) viewFlipperInactive.findViewById(R.id.spinnerChooseCommandType);
                                        if((vfp.getDisplayedChild() != 0) && (spra.getSelectedItemPosition() != 0))
                                            spr.setSelection(0);
                                    }
                                });
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        Button btnSend = (Button) findViewById(R.id.btnSendCmds);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is empty only when both input halves are on the no-change form.
                String msg = makeCommandString();
                Log.d("DEBUG: ", msg);
                if (msg.isEmpty()) {
                    Toast.makeText(context, getString(R.string.no_command_to_send), Toast.LENGTH_LONG).show();
                } else {
                    // A new SmsCommander is made for each send.
                    SmsCommander smsCommander = new SmsCommander(context);
                    smsCommander.commandSetOuts(msg);
                }
            }
        });
    }


    /**
     * setLayoutDirection exists only from API 17, so on older versions the window keeps its
     * default direction.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void forceLTR() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Receives the same action string that RegisterActivity listens for.
        IntentFilter intentFilter = new IntentFilter("SmsMessage.intent.MAIN");
        mIntentReceiver = new responseReceiver();
        registerReceiver(mIntentReceiver, intentFilter);

        CustomActionbar.updateView(context);
        // Re-reads names from Settings so renamed outputs or inputs show up, while keeping the
        // current positions.
        updateSpinnerItems(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mIntentReceiver);
    }

    /**
     * Reads both positions before any adapter is replaced. With onlyCmd true, only the source list
     * is rebuilt and set to 0. With false, both lists are rebuilt and any earlier position above 0
     * is selected again.
     */
    private void updateSpinnerItems(boolean onlyCmd) {
        int x1 = spinnerOuts.getSelectedItemPosition();
        int x2 = spinnerCmds.getSelectedItemPosition();

        String[] outs = Settings.getOutputNames(context);
        String[] cmds = Settings.getInputNames(context);

        // Output position 3 gets a fixed extra source appended, and the loop stops before it, so
        // it gets no prefix; e.g. names [a, b, c] become [a, P+b, P+c, extra], where P is the
        // prefix.
        if (x1 == 3) {
            ArrayList<String> cmdList = new ArrayList<>(Arrays.asList(cmds));
            cmdList.add("سیستم حفاظتی");
            cmds = cmdList.toArray(new String[cmdList.size()]);

            // Index 0 is never prefixed; it stays the direct-command entry.
            for (int i = 1; i < cmds.length - 1; i++) {
                cmds[i] = "فرمان از " + cmds[i];
            }
        } else {
            for (int i = 1; i < cmds.length; i++) {
                cmds[i] = "فرمان از " + cmds[i];
            }
        }

        if (onlyCmd) {
            spinnerCmds.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_item_simple_backcolor, cmds));
            spinnerCmds.setSelection(0);
        } else {
            spinnerOuts.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_item_simple_backcolor, outs));
            spinnerCmds.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_item_simple_backcolor, cmds));
            // Position 0 is already selected after setAdapter, so only positive positions need
            // restoring.
            if (x1 > 0) spinnerOuts.setSelection(x1);
            if (x2 > 0) spinnerCmds.setSelection(x2);
        }
    }

    /**
     * Builds "O", the output number, "=", the source fields, then the form parameters. Output
     * position 4 maps to 0 and any other position p maps to p+1. E.g. output 1, source 0 and an
     * on-off switch turned on give "O2=0,0,2".
     */
    private String makeCommandString() {
        StringBuilder sb = new StringBuilder();

        int x1 = ((Spinner) findViewById(R.id.spinnerOutputs)).getSelectedItemPosition();

        sb.append("O");

        if (x1 == 4) {
            sb.append("0=");
        } else {
            sb.append(x1 + 1).append("=");
        }

        int x2 = ((Spinner) findViewById(R.id.spinnerCommands)).getSelectedItemPosition();
        CommandType cmdtype;

        // A direct command writes source 0 and a fixed 0. An input command writes the source
        // index, and each line later adds "1," for the active half or "0," for the inactive half.
        if (x2 == 0) {
            sb.append("0,0,");
            cmdtype = CommandType.DIRECT_COMMAND;
        } else {
            sb.append(x2).append(",");
            cmdtype = CommandType.INPUT_COMMAND;
        }

        switch (cmdtype) {
            case DIRECT_COMMAND:
                // In direct mode only the direct form is in the container, so this id resolves to
                // its single flipper.
                ViewFlipper vfp = (ViewFlipper)
                        layoutChooseCmds.findViewById(R.id.viewFlipperCommand);
                View cmdticv = vfp.getCurrentView();

                sb.append(getCommandParameters(cmdticv));
                break;

            case INPUT_COMMAND:
                ViewFlipper vfpa, vfpi;
                vfpa = (ViewFlipper) layoutChooseCmds.
                        findViewById(R.id.layoutInputActive)
                        .findViewById(R.id.viewFlipperCommand);
                vfpi = (ViewFlipper) layoutChooseCmds.
                        findViewById(R.id.layoutInputInactive)
                        .findViewById(R.id.viewFlipperCommand);
                View cmdticva, cmdticvb; //ticv: type command current view

                cmdticva = vfpa.getCurrentView();
                cmdticvb = vfpi.getCurrentView();

                // With both halves set to no change there is nothing to send, and the send button
                // shows a toast instead.
                if (cmdticva.getTag().equals(getString(R.string.command_form_nochange)) &&
                        cmdticvb.getTag().equals(getString(R.string.command_form_nochange))) {
                    return "";
                } else if ((!cmdticva.getTag().equals(getString(R.string.command_form_nochange))) &&
                        (!cmdticvb.getTag().equals(getString(R.string.command_form_nochange)))) {

                    sb.append("1,").append(getCommandParameters(cmdticva));
                    sb.append("\n");
                    // The first five characters repeat the header on the second line, e.g.
                    // "O2=3,1,2\nO2=3,0,1"; five characters cover the header only when the output
                    // number and the source index are one digit each.
                    sb.append(sb.substring(0, 5)).append("0,").append(getCommandParameters(cmdticvb));

                } else if (!cmdticva.getTag().equals(getString(R.string.command_form_nochange))) {

                    sb.append("1,").append(getCommandParameters(cmdticva));

                } else {

                    sb.append("0,").append(getCommandParameters(cmdticvb));
                }
                break;
            default:
                break;
        }

        return sb.toString();
    }

    /**
     * Maps a form's tag to its fields: on-off gives "2" when checked and "1" otherwise, timer
     * gives "3,init,latency", flasher gives "4,init,on,off", and no change or any other tag gives
     * "". Text fields are copied exactly as typed.
     */
    private String getCommandParameters(View cmdticv) {
        String tag = (String) cmdticv.getTag();
        StringBuilder sbcmdtemp = new StringBuilder();

        if (!tag.equals(getString(R.string.command_form_nochange))) //NO CHANGE
        {
            if (tag.equals(getString(R.string.command_form_on_off))) //ON-OFF
            {
                sbcmdtemp.append(((Switch) cmdticv.findViewById(R.id.switchOnOffCmd)).isChecked() ? "2" : "1");
            } else if (tag.equals(getString(R.string.command_form_timer))) //TIMER
            {
                sbcmdtemp.append("3,").append(((Switch) cmdticv.findViewById(R.id.switchTimerInitState)).isChecked() ? "1," : "0,");
                sbcmdtemp.append(((TextView) cmdticv.findViewById(R.id.txtTimerLatency)).getText());
            } else if (tag.equals(getString(R.string.command_form_flasher))) //FLASHER
            {
                sbcmdtemp.append("4,").append(((Switch) cmdticv.findViewById(R.id.switchFlasherInitState)).isChecked() ? "1," : "0,");
                sbcmdtemp.append(((TextView) cmdticv.findViewById(R.id.txtFlasherOn)).getText() + ",");
                sbcmdtemp.append(((TextView) cmdticv.findViewById(R.id.txtFlasherOff)).getText());
            }
        }

        return sbcmdtemp.toString();
    }


    /**
     * Every broadcast with the action only refreshes the action bar; the intent's contents are
     * ignored.
     */
    private class responseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            CustomActionbar.updateView(OutputsActivity.this);
        }
    }

    /**
     * Tells apart a direct command (source position 0) from a command driven by an input.
     */
    enum CommandType {
        DIRECT_COMMAND,
        INPUT_COMMAND
    }
}
