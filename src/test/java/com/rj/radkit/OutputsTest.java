/*
 * Robolectric tests of how OutputsActivity composes "O<n>=..." commands. A test picks an output
 * and a source in two spinners, sets each command side's type spinner, switch and time pickers,
 * then presses send and confirms the dialog. The result is read as the last SMS sent to the
 * registered number. The tests trace how spinner positions become the command's fields, which
 * sides are included, the empty case that sends nothing, the protection source that exists only
 * for the fourth output, and how the type spinner and the flipper arrows stay in step.
 */
package com.rj.radkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.rj.radkit.activity.OutputsActivity;
import com.rj.radkit.model.Settings;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** OutputsActivity composes "O<n>=..." commands as the user picks them. */
public class OutputsTest extends AppHost {
    private OutputsActivity screen;

    private void open() throws Exception {
        registered(true);
        screen = launch(OutputsActivity.class);
    }

    /**
     * Selection listeners run only after the looper idles.
     */
    private static void pick(View root, int spinnerId, int position) {
        ((Spinner) root.findViewById(spinnerId)).setSelection(position);
        idle();
    }

    /** Output and source; then the command views shown for them. */
    private View choose(int output, int source) {
        // Positions, not names: output 0 becomes O1, and the last output position becomes O0, as
        // the direct test shows.
        pick(screen.getWindow().getDecorView(), R.id.spinnerOutputs, output);
        pick(screen.getWindow().getDecorView(), R.id.spinnerCommands, source);
        return screen.findViewById(R.id.layoutChooseCommands);
    }

    /**
     * A switchId of 0 leaves every switch untouched, for side types without a switch.
     */
    private static View setSide(View side, int type, int switchId, boolean on) {
        pick(side, R.id.spinnerChooseCommandType, type);
        if (switchId != 0)
            ((Switch) side.findViewById(switchId)).setChecked(on);
        return side;
    }

    private String send() {
        click(screen, R.id.btnSendCmds);
        // Sending waits for the yes answer of the confirmation dialog.
        answer(DialogInterface.BUTTON_POSITIVE);
        return sentSms();
    }

    private static void chooseTime(View side, int buttonId, int minute, int second, boolean accept) {
        side.findViewById(buttonId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int[] value : new int[][]{{R.id.numMinute, minute}, {R.id.numSecond, second}}) {
            NumberPicker picker = dialog.findViewById(value[0]);
            picker.setValue(value[1]);
            // NumberPicker.setValue does not notify the listener, so the change is reported by
            // hand as a user would trigger it.
            shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 0, value[1]);
        }
        // Cancel must leave the earlier time in place.
        dialog.findViewById(accept ? R.id.btnDialogAccept : R.id.btnDialogCancel).performClick();
        idle();
    }

    @Test
    public void directOnOffIsSentToTheNamedOutput() throws Exception {
        registered(true);
        Settings.setOutputNames(app, new String[]{"پمپ", "2", "3", "4", "همه"});
        Settings.setInputNames(app, new String[]{"مستقیم", "در", "2", "3", "4"});
        screen = launch(OutputsActivity.class);
        assertEquals("پمپ", ((Spinner) screen.findViewById(R.id.spinnerOutputs)).getItemAtPosition(0));
        assertEquals("فرمان از در", ((Spinner) screen.findViewById(R.id.spinnerCommands)).getItemAtPosition(1));

        setSide(choose(0, 0), 0, R.id.switchOnOffCmd, true);
        // Switch on sends state 2 and off sends 1, as in "O1=0,0,2" and "O1=0,0,1".
        assertEquals(NUMBER + ": O1=0,0,2", send());
        assertEquals(text(R.string.sms_sent_succ), toast());
        setSide(choose(0, 0), 0, R.id.switchOnOffCmd, false);
        assertEquals(NUMBER + ": O1=0,0,1", send());
        setSide(choose(4, 0), 0, R.id.switchOnOffCmd, true);
        // Position 4 is the fifth output entry and is sent as O0.
        assertEquals(NUMBER + ": O0=0,0,2", send());
    }

    @Test
    public void timerTakesThePickedLatency() throws Exception {
        open();
        View direct = setSide(choose(1, 0), 1, R.id.switchTimerInitState, true);
        chooseTime(direct, R.id.btnTimerLatency, 1, 30, true);
        chooseTime(direct, R.id.btnTimerLatency, 5, 5, false);
        // The cancelled 05:05 pick did not replace 00:01:30.
        assertEquals("00:01:30", ((TextView) direct.findViewById(R.id.txtTimerLatency)).getText().toString());
        // Output position 1 with timer type 3, initial state 1 and the latency gives
        // "O2=0,0,3,1,00:01:30".
        assertEquals(NUMBER + ": O2=0,0,3,1,00:01:30", send());
    }

    @Test
    public void flasherTakesItsOnAndOffTimes() throws Exception {
        open();
        View direct = setSide(choose(2, 0), 2, R.id.switchFlasherInitState, false);
        chooseTime(direct, R.id.btnFlasherOn, 0, 5, true);
        chooseTime(direct, R.id.btnFlasherOff, 0, 10, true);
        // The flasher carries initial state 0, then its on time and its off time.
        assertEquals(NUMBER + ": O3=0,0,4,0,00:00:05,00:00:10", send());
    }

    @Test
    public void inputCommandSendsTheSidesThatChange() throws Exception {
        open();
        View commands = choose(0, 2);
        View active = commands.findViewById(R.id.layoutInputActive);
        View inactive = commands.findViewById(R.id.layoutInputInactive);

        setSide(active, 1, R.id.switchOnOffCmd, true);
        // Source position 2 becomes the first field; the active side sends 1 and the inactive side
        // 0.
        assertEquals(NUMBER + ": O1=2,1,2", send());
        setSide(inactive, 1, R.id.switchOnOffCmd, false);
        // With both sides set, the two commands are joined by a newline in one SMS.
        assertEquals(NUMBER + ": O1=2,1,2\nO1=2,0,1", send());
        // Setting type 0 on a side drops it from the command.
        setSide(active, 0, 0, false);
        assertEquals(NUMBER + ": O1=2,0,1", send());

        setSide(inactive, 0, 0, false);
        // Cleared first, so a null result proves nothing was sent in this step.
        shadowOf(android.telephony.SmsManager.getDefault()).clearLastSentTextMessageParams();
        click(screen, R.id.btnSendCmds);
        assertEquals(text(R.string.no_command_to_send), toast());
        assertNull(sentSms());
    }

    @Test
    public void protectionSystemIsTheFourthOutputsSixthSource() throws Exception {
        open();
        // Five sources before the fourth output is chosen; choosing it makes position 5 available.
        assertEquals(5, ((Spinner) screen.findViewById(R.id.spinnerCommands)).getCount());
        View commands = choose(3, 5);
        assertEquals("سیستم حفاظتی", ((Spinner) screen.findViewById(R.id.spinnerCommands)).getSelectedItem());
        View active = commands.findViewById(R.id.layoutInputActive);
        View inactive = commands.findViewById(R.id.layoutInputInactive);
        // the protection system takes one side: setting one clears the other
        setSide(inactive, 1, R.id.switchOnOffCmd, false);
        setSide(active, 1, R.id.switchOnOffCmd, true);
        // Setting the active side reset the inactive one to type 0.
        assertEquals(0, ((Spinner) inactive.findViewById(R.id.spinnerChooseCommandType)).getSelectedItemPosition());
        assertEquals(NUMBER + ": O4=5,1,2", send());
    }

    @Test
    public void arrowsAndTypeSpinnerMoveTheFlipperTogether() throws Exception {
        open();
        View direct = choose(0, 0);
        ViewFlipper flipper = direct.findViewById(R.id.viewFlipperCommand);
        Spinner type = direct.findViewById(R.id.spinnerChooseCommandType);
        direct.findViewById(R.id.imgNextCmd).performClick();
        idle();
        // The next arrow advances the flipper and the type spinner together.
        assertEquals(1, flipper.getDisplayedChild());
        assertEquals(1, type.getSelectedItemPosition());
        pick(direct, R.id.spinnerChooseCommandType, 2);
        assertEquals(2, flipper.getDisplayedChild());
        direct.findViewById(R.id.imgPrevCmd).performClick();
        idle();
        // The previous arrow moves both back from 2 to 1.
        assertEquals(1, flipper.getDisplayedChild());
        assertEquals(1, type.getSelectedItemPosition());
    }
}
