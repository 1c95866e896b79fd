/*
 * Shows one stored inbox message in full, chosen by the "MESSAGE_INDEX" extra, and lets the user
 * delete it. onCreate looks the message up in the Inbox singleton's list and fills the shared
 * title, description and date views. It then hands the message to one loader chosen by message
 * type; each loader swaps a fresh sub-layout into the message container and turns fixed character
 * positions of the body into text. The two command helpers turn a single output-command string
 * into multi-line text for the loaders. After rendering, the message is flagged read and the whole
 * inbox is saved, so opening a message persists its read state.
 */
package com.rj.radkit.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rj.radkit.R;
import com.rj.radkit.control.CustomActionbar;
import com.rj.radkit.data.Inbox;
import com.rj.radkit.model.Message;
import com.rj.radkit.model.Settings;
import com.rj.radkit.util.SolarCalendar;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ShowMessageActivity extends AppCompatActivity {
    /**
     * The activity itself, assigned at the start of onCreate. The loaders and the dialog listeners
     * use it for inflation, strings and Inbox access, so none of them can run before onCreate sets
     * it.
     */
    Context context;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy lets its font handling reach every view
        // inflated through this activity, including the sub-layouts the loaders add later.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void forceLTR() {
            // setLayoutDirection exists only from API 17, so this early return keeps older devices
            // from calling it, and the annotation only quiets the lint check. Setting the
            // direction on the decor view makes child views that inherit their direction lay out
            // left to right.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) return;
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_message);
        context=this;

        //force LTR layout direction
        forceLTR();

        //get MESSAGE_INDEX from get extras
        final int position=getIntent().getExtras().getInt("MESSAGE_INDEX");
        // position is the message's index in the Inbox list at launch time, and the delete handler
        // reuses it later. The extras must be present and the index must be in range, or this line
        // throws before anything is shown.
        final Message m = Inbox.getInstance(context).getMessages().get(position);

        //set custom actionbar for this activity
        CustomActionbar.setView(context);
        CustomActionbar.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //confirm deletion
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The same listener serves both dialog buttons, so only the positive
                        // button acts and the negative one just lets the dialog close. On yes, the
                        // message is removed by its launch-time index, the inbox is saved so the
                        // removal persists, and onBackPressed leaves the activity.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            //show msg to user
                            Toast.makeText(context, context.getString(R.string.msg_delete_succ), Toast.LENGTH_SHORT).show();
                            //remove message
                            Inbox.getInstance(context).getMessages().remove(position);
                            Inbox.getInstance(context).saveInbox();
                            //back
                            onBackPressed();
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(context.getString(R.string.msg_delete_dialog_question))
                        .setPositiveButton(context.getString(R.string.yes), onClickListener)
                        .setNegativeButton(context.getString(R.string.no), onClickListener).show();
            }
        });

        //define layout elements
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        TextView txtDescription = (TextView) findViewById(R.id.txtDescription);
        TextView txtDate = (TextView) findViewById(R.id.txtDate);

        //set title
        String title = m.getMessageTitle(context);
        String description = m.getMessageDescription(context);
        txtTitle.setText(title);
        txtDescription.setText(description);
        // The date line is the date string and the time string that SolarCalendar produces for the
        // stored message date, joined by two spaces.
        SolarCalendar sc = new SolarCalendar(m.getMessageDate());
        String msgTime = sc.toStringDateFa() + "  " + sc.toStringTimeFa();
        txtDate.setText(msgTime);

        //fill main layout view depending on message type
        final RelativeLayout mainLayoutView = (RelativeLayout) findViewById(R.id.layoutMessageView);
        // Each case replaces the contents of layoutMessageView with a type-specific sub-layout. A
        // type with no case here leaves that container as the main layout defines it, while title,
        // description and date are still shown.
        switch (m.getMessageType()){
            case MAIN_REPORT:
                loadMainReport(mainLayoutView, m);
                break;
            case RESPONSE_OUTPUT_COMMAND:
                loadResponseOutput(mainLayoutView, m);
                break;
            case NEWS_INPUT_CHANGES:
                loadInputChange(mainLayoutView, m);
                break;
            case RESPONSE_SETTINGS_REPORT_INPUT:
                loadReportInput(mainLayoutView, m);
                break;
            case RESPONSE_SETTINGS_REPORT_NEWS:
                loadReportNews(mainLayoutView, m);
                break;
            case RESPONSE_SETTINGS_REPORT_VALID_NUMS:
                loadReportValidNums(mainLayoutView, m);
                break;

        }
        // The read flag is set only after the loader returns, and the whole inbox is then saved. A
        // loader that throws on a malformed body stops this before the flag is written.
        m.setRead(true);
        //save inbox
        Inbox.getInstance(context).saveInbox();
    }

    /**
     * Reads two single-digit flags at positions 8 and 9 of the body and uses each one as an index
     * into {inactive, active}. For example, if characters 8 and 9 are '1' and '0', the first
     * sentence gets the active label and the second gets the inactive label. The body must be at
     * least 10 characters long and both characters must be 0 or 1, or substring, Integer.valueOf
     * or the array index throws.
     */
    private void loadReportInput(ViewGroup parent, Message m) {
        // Inflating with a null parent drops the root's XML layout params, so explicit
        // MATCH_PARENT by WRAP_CONTENT params are set before adding the view. removeAllViews
        // clears whatever the container held; every loader below repeats this sequence.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_simple_text, null);
        parent.removeAllViews();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        parent.addView(view);

        //define refereneces to layout elements:
        TextView txtMsgBody = (TextView) parent.findViewById(R.id.txtMsgBody);

        //get input1 and input2 states
        String body = m.getMessageBody();
        int in1 = Integer.valueOf(body.substring(8,9));
        int in2 = Integer.valueOf(body.substring(9,10));

        //set title for inputs state
        String[] state = new String[]{getString(R.string.inactive), getString(R.string.active)};
        txtMsgBody.setText("دریافت گزارش تغییر وضعیت ورودی از طریق پیامک (" + state[in1] +") شد."
                + "\n\n" + "دریافت گزارش تغییر وضعیت ورودی از طریق تماس (" + state[in2] +") شد.") ;


    }

    /**
     * Everything from position 7 to the end of the body is parsed as one integer and used as an
     * index into the two-entry {inactive, active} array. That tail must parse to 0 or 1; for
     * example, "1" gives the active label.
     */
    private void loadReportNews(ViewGroup parent, Message m) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_simple_text, null);
        parent.removeAllViews();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        parent.addView(view);

        //define refereneces to layout elements:
        TextView txtMsgBody = (TextView) parent.findViewById(R.id.txtMsgBody);

        //get index of state from message body
        int state = Integer.valueOf(m.getMessageBody().substring(7));

        //set message body
        String[] formatedState = new String[]{getString(R.string.inactive), getString(R.string.active)};
        txtMsgBody.setText("دریافت گزارش تنظیمات جدید (" + formatedState[state] +") شد.");

    }

    private void loadReportValidNums(ViewGroup parent, Message m) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_simple_text, null);
        parent.removeAllViews();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        parent.addView(view);

        //define refereneces to layout elements:
        TextView txtMsgBody = (TextView) parent.findViewById(R.id.txtMsgBody);
        // String.replace removes every literal "Tel=" that is immediately followed by a line
        // break. Lines holding that key with nothing after it vanish, and all other lines are
        // shown as received.
        String body = m.getMessageBody().replace("Tel=\n", "");
        txtMsgBody.setText(body);
    }

    /**
     * Takes the input number from the single character at position 1 and the new state from
     * everything at position 3 onward. Both are used as direct indexes into the configured input
     * names and {inactive, active}. For example, '2' at position 1 and "1" from position 3 on give
     * inputs[2] followed by the active label. The input digit is not shifted, so it must be a
     * valid index into the names array.
     */
    private void loadInputChange(ViewGroup parent, Message m) {
        //remove all views from parent and inflate its framelayout
        View view = LayoutInflater.from(context).inflate(R.layout.layout_simple_text, null);
        parent.removeAllViews();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        parent.addView(view);

        //define refereneces to layout elements:
        TextView txtMsgBody = (TextView) parent.findViewById(R.id.txtMsgBody);

        //get input and its new state
        String body = m.getMessageBody();
        int index = Integer.valueOf(body.substring(1, 2));
        int state = Integer.valueOf(body.substring(3));
        //get all inputs name
        final String[] inputs = Settings.getInputNames(context);
        final String[] formatedState = new String[]{getString(R.string.inactive), getString(R.string.active)};

        //set message body
        txtMsgBody.setText(inputs[index] + " (" + formatedState[state] + ") شد.");
    }

    /**
     * Handles a reply of one or two lines, each holding one rule for the same output. The first
     * character of each line is dropped. Then the character at position 1 of the first line
     * selects the output: '0' stands for 5, and one is subtracted to get a zero-based index, so
     * '3' maps to outputNames[2] and '0' maps to outputNames[4]. From position 3 on, each line is
     * the command text passed to getOutCommandStatusOR.
     */
    private void loadResponseOutput(ViewGroup parent, Message m) {
        //inflate R.layout.layout_output_report
        //we are considering every command has one or two line(two state line command)
        View view = LayoutInflater.from(context).inflate(R.layout.layout_output_report, null);
        parent.removeAllViews();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        parent.addView(view);

        //define layout of output report command
        TextView txtOut1Title = (TextView) parent.findViewById(R.id.txtOut1Title);
        TextView txtOut2Title = (TextView) parent.findViewById(R.id.txtOut2Title);
        TextView txtOut1Status = (TextView) parent.findViewById(R.id.txtOut1Status);
        TextView txtOut2Status = (TextView) parent.findViewById(R.id.txtOut2Status);


        String[] inputNames = Settings.getInputNames(context);
        String[] outputNames = Settings.getOutputNames(context);

        //get output index and status
        String body = m.getMessageBody();
        String[] outputCommands = body.split("\n");
        //just output commands not "o"
        outputCommands[0] = outputCommands[0].substring(1);
        // Only the first two lines are used; any further lines are ignored.
        if(outputCommands.length>1)
            outputCommands[1] = outputCommands[1].substring(1);
        String[] states = new String[]{getString(R.string.inactive), getString(R.string.active)};
        int indexOut = outputCommands[0].substring(1,2).equals("0")?5:Integer.valueOf(outputCommands[0].substring(1,2));
        //refine indexOut. if indextOut = 0 so equivalent to 5
        indexOut -=1;
        txtOut1Title.setText(outputNames[indexOut] + ":");
        txtOut1Status.setText(getOutCommandStatusOR(outputCommands[0].substring(3), inputNames, states));
        // A second line gets its own status row, and both rows take their title from the output
        // selected by the first line. With only one line, the second row is set to GONE so it
        // takes no space.
        if(outputCommands.length>1){
            txtOut2Title.setText(outputNames[indexOut] + ":");
            txtOut2Status.setText(getOutCommandStatusOR(outputCommands[1].substring(3), inputNames, states));
        }
        else{
            txtOut2Title.setVisibility(View.GONE);
            txtOut2Status.setVisibility(View.GONE);
        }
    }

    /**
     * Builds two-part text from a positional command string: character 0 is the source, 2 the
     * trigger state, 4 the command type and 6 an on/off digit, and later characters hold
     * durations. A "0,0" prefix means a direct command with no source. Otherwise, source 5 gets a
     * fixed label, any other source digit indexes inputNames, and the trigger digit indexes
     * states. A second line names the type: 1 off, 2 on, 3 timer, 4 flasher. Any other type leaves
     * only the first line and its line break.
     */
    private String getOutCommandStatusOR(String outputCommands, final String[] inputNames, final String[] states ) {
        StringBuilder sb = new StringBuilder();
        final String[] onOff = {getString(R.string.off), getString(R.string.on)};
        //1. Source and its state
        if(outputCommands.startsWith("0,0")){
            sb.append("فرمان مستقیم");
        }
        else{
            // A non-digit here makes Integer.valueOf throw NumberFormatException, as it does for
            // every digit these helpers parse.
            int source = Integer.valueOf(outputCommands.substring(0, 1));
            //source 5 is the protection system, the others are inputs
            if(source == 5){
                sb.append("سیستم حفاظتی");
                sb.append(" ");
            }
            else{
                sb.append("فرمان از ");
                sb.append(inputNames[source]);
                sb.append(" ");
            }
            sb.append(" (");
            sb.append(states[Integer.valueOf(outputCommands.substring(2, 3))]);
            sb.append(" شدن ورودی");
            sb.append(")");
        }
        sb.append("\n");

        //2. Type of command
        final String type = outputCommands.substring(4, 5);
        if(type.equals("1")){
            sb.append(getString(R.string.bullet_sign_off));
            sb.append(" ");
            sb.append(getString(R.string.off));
        }
        else if(type.equals("2")){
            sb.append(getString(R.string.bullet_sign_on));
            sb.append(" ");
            sb.append(getString(R.string.on));
        }
        else if(type.equals("3")){
            // Timer: the on/off digit at position 6 goes in parentheses, and the duration runs
            // from position 8 to the end. For example, "1,1,3,0,00001234" gives inputNames[1] with
            // the active label, then a timer with the off label and 00001234 shown in Persian
            // digits.
            sb.append(getString(R.string.bullet_sign_timer));
            sb.append(" ");
            sb.append("تایمر");
            //execution when state changed
            sb.append(" (");
            sb.append(onOff[Integer.valueOf(outputCommands.substring(6,7))]);
            sb.append(")");

            //time delay
            sb.append("\n     ");
            sb.append("مدت زمان تغییر وضعیت: ");
            sb.append(SolarCalendar.convertToPersianDigits(outputCommands.substring(8)));

        }
        else if(type.equals("4")){
            // Flasher: the on time is the eight characters at positions 8 to 15 and the off time
            // is positions 17 to 24, with a separator between them. The string must therefore be
            // at least 25 characters long.
            sb.append(getString(R.string.bullet_sign_flash));
            sb.append(" ");
            sb.append("فلاشر");
            //flasher start state
            sb.append(" (");
            sb.append(onOff[Integer.valueOf(outputCommands.substring(6,7))]);
            sb.append(")");

            //time on
            sb.append("\n     ");
            sb.append("مدت روشن: ");
            sb.append(SolarCalendar.convertToPersianDigits(outputCommands.substring(8, 16)));
            sb.append("\n     ");
            sb.append("مدت خاموش: ");
            sb.append(SolarCalendar.convertToPersianDigits(outputCommands.substring(17, 25)));

        }
        return sb.toString();
    }

    private void loadMainReport(ViewGroup parent, Message m) {
        //remove all views from parent and inflate its framelayout
        View view = LayoutInflater.from(context).inflate(R.layout.layout_main_report, null);
        parent.removeAllViews();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        parent.addView(view);

        //define views:
        //input images
        ImageView imgIn1Status = (ImageView) parent.findViewById(R.id.imgIn1Status);
        ImageView imgIn2Status = (ImageView) parent.findViewById(R.id.imgIn2Status);
        ImageView imgIn3Status = (ImageView) parent.findViewById(R.id.imgIn3Status);
        ImageView imgIn4Status = (ImageView) parent.findViewById(R.id.imgIn4Status);
        //input texts
        TextView txtIn1Title = (TextView) parent.findViewById(R.id.txtIn1Title);
        TextView txtIn2Title = (TextView) parent.findViewById(R.id.txtIn2Title);
        TextView txtIn3Title = (TextView) parent.findViewById(R.id.txtIn3Title);
        TextView txtIn4Title = (TextView) parent.findViewById(R.id.txtIn4Title);
        TextView txtIn1Status = (TextView) parent.findViewById(R.id.txtIn1Status);
        TextView txtIn2Status = (TextView) parent.findViewById(R.id.txtIn2Status);
        TextView txtIn3Status = (TextView) parent.findViewById(R.id.txtIn3Status);
        TextView txtIn4Status = (TextView) parent.findViewById(R.id.txtIn4Status);
        TextView txtTempStatus = (TextView) parent.findViewById(R.id.txtTempStatus);
        //output texts
        final TextView txtOut1Title = (TextView) parent.findViewById(R.id.txtOut1Title);
        final TextView txtOut2Title = (TextView) parent.findViewById(R.id.txtOut2Title);
        final TextView txtOut3Title = (TextView) parent.findViewById(R.id.txtOut3Title);
        final TextView txtOut4Title = (TextView) parent.findViewById(R.id.txtOut4Title);
        final TextView txtOut1Status = (TextView) parent.findViewById(R.id.txtOut1Status);
        final TextView txtOut2Status = (TextView) parent.findViewById(R.id.txtOut2Status);
        final TextView txtOut3Status = (TextView) parent.findViewById(R.id.txtOut3Status);
        final TextView txtOut4Status = (TextView) parent.findViewById(R.id.txtOut4Status);
        //output image:
        final ImageView imgOut1 = (ImageView) parent.findViewById(R.id.imgOut1Status);
        final ImageView imgOut2 = (ImageView) parent.findViewById(R.id.imgOut2Status);
        final ImageView imgOut3 = (ImageView) parent.findViewById(R.id.imgOut3Status);
        final ImageView imgOut4 = (ImageView) parent.findViewById(R.id.imgOut4Status);

        //set the following texts for view:
        //input title
        final String[] inputNames = Settings.getInputNames(context);
        txtIn1Title.setText(inputNames[1] + ":");
        txtIn2Title.setText(inputNames[2] + ":");
        txtIn3Title.setText(inputNames[3] + ":");
        txtIn4Title.setText(inputNames[4] + ":");
        //output title
        final String[] outputNames = Settings.getOutputNames(context);
        txtOut1Title.setText(outputNames[0] + ":");
        txtOut2Title.setText(outputNames[1] + ":");
        txtOut3Title.setText(outputNames[2] + ":");
        txtOut4Title.setText(outputNames[3] + ":");
        //input+output+temperature status
        String body = m.getMessageBody();
        String[] commands = body.split("\n");
        String[] inputState = new String[]{getString(R.string.inactive), getString(R.string.active)};
        // The "=" is kept in front so that indices 1 to 4 address the four digits. "(?!^)" splits
        // between characters with no leading empty string on any runtime, so "i=1010" gives
        // ["=", "1", "0", "1", "0"], and input 1 is read from index 4: the rightmost digit is input 1.
        String[] inputStatus = commands[0].substring(1).split("(?!^)");

        txtIn1Status.setText(inputState[Integer.valueOf(inputStatus[4])]);
        txtIn2Status.setText(inputState[Integer.valueOf(inputStatus[3])]);
        txtIn3Status.setText(inputState[Integer.valueOf(inputStatus[2])]);
        txtIn4Status.setText(inputState[Integer.valueOf(inputStatus[1])]);
        // Each input image is switched to the inactive drawable only on '0'; any other digit keeps
        // the image the layout defines.
        if(inputStatus[4].equals("0"))
            imgIn1Status.setImageResource(R.drawable.inactive_32);
        if(inputStatus[3].equals("0"))
            imgIn2Status.setImageResource(R.drawable.inactive_32);
        if(inputStatus[2].equals("0"))
            imgIn3Status.setImageResource(R.drawable.inactive_32);
        if(inputStatus[1].equals("0"))
            imgIn4Status.setImageResource(R.drawable.inactive_32);

        txtTempStatus.setText(SolarCalendar.convertToPersianDigits(commands[2].substring(2)) + getString(R.string.degree_sign));

        //change image if output is off
        String[] outputStatus = commands[1].substring(1).split("(?!^)");
        if(outputStatus[4].equals("0"))
            imgOut1.setImageResource(R.drawable.inactive_32);
        if(outputStatus[3].equals("0"))
            imgOut2.setImageResource(R.drawable.inactive_32);
        if(outputStatus[2].equals("0"))
            imgOut3.setImageResource(R.drawable.inactive_32);
        if(outputStatus[1].equals("0"))
            imgOut4.setImageResource(R.drawable.inactive_32);

        //output status commands
        txtOut1Status.setText(getOutCommandStatus(commands[3].substring(3), inputNames, inputState));
        int i=4;
        if(commands[i].startsWith("o1=")){
            String command = commands[i].substring(3);
            String before =txtOut1Status.getText().toString()+ "\n\u200f-------------------------------------------------------------";
            txtOut1Status.setText(before + "\n" + getOutCommandStatus(command, inputNames, inputState));
            i++;
        }
        txtOut2Status.setText(getOutCommandStatus(commands[i].substring(3), inputNames, inputState));
        i++;
        if(commands[i].startsWith("o2=")){
            String command = commands[i].substring(3);
            String before =txtOut2Status.getText().toString()+ "\n\u200f-------------------------------------------------------------";
            txtOut2Status.setText(before + "\n" + getOutCommandStatus(command, inputNames, inputState));
            i++;
        }
        txtOut3Status.setText(getOutCommandStatus(commands[i].substring(3), inputNames, inputState));
        i++;
        if(commands[i].startsWith("o3=")){
            String command = commands[i].substring(3);
            String before =txtOut3Status.getText().toString()+ "\n\u200f-------------------------------------------------------------";
            txtOut3Status.setText(before + "\n" + getOutCommandStatus(command, inputNames, inputState));
            i++;
        }
        txtOut4Status.setText(getOutCommandStatus(commands[i].substring(3), inputNames, inputState));
        // When output 4's first command is the last line, there is nothing left to test for a
        // second command. This return keeps commands[i] from reading past the end of the array.
        if(i==commands.length-1)
            return;
        i++;
        if(commands[i].startsWith("o4=")){
            String command = commands[i].substring(3);
            String before =txtOut4Status.getText().toString()+ "\n\u200f-------------------------------------------------------------";
            txtOut4Status.setText(before + "\n" + getOutCommandStatus(command, inputNames, inputState));
        }

    }

    /**
     * Uses the same positional layout and source line as getOutCommandStatusOR, but prints more
     * fields. A timer shows its first state, the delay at positions 8 to 15 and the remaining time
     * from 17 to the end. A flasher adds the off time at 17 to 24 and the remaining time from 26
     * on. For example, "5,0,4,1,00000010,00000020,00000005" gives the protection-system label with
     * the inactive state, then a flasher starting on, with 00000010 on, 00000020 off and 00000005
     * remaining.
     */
    private String getOutCommandStatus(String outputCommands, final String[] inputNames, final String[] states) {
        StringBuilder sb = new StringBuilder();
        final String[] onOff = {getString(R.string.off), getString(R.string.on)};
        //1. Source and its state
        if(outputCommands.startsWith("0,0")){
            sb.append("فرمان مستقیم");
        }
        else{
            int source = Integer.valueOf(outputCommands.substring(0, 1));
            //source 5 is the protection system, the others are inputs
            if(source == 5){
                sb.append("سیستم حفاظتی");
                sb.append(" ");
            }
            else{
                sb.append("فرمان از ");
                sb.append(inputNames[source]);
                sb.append(" ");
            }
            sb.append(" (");
            sb.append(states[Integer.valueOf(outputCommands.substring(2, 3))]);
            sb.append(" شدن ورودی");
            sb.append(")");
        }
        sb.append("\n");

        //2. Type of command
        final String type = outputCommands.substring(4, 5);
        if(type.equals("1")){
            sb.append(getString(R.string.bullet_sign_off));
            sb.append(" ");
            sb.append(getString(R.string.off));
        }
        else if(type.equals("2")){
            sb.append(getString(R.string.bullet_sign_on));
            sb.append(" ");
            sb.append(getString(R.string.on));
        }
        else if(type.equals("3")){
            sb.append(getString(R.string.bullet_sign_timer));
            sb.append(" ");
            sb.append("تایمر");

            //first state
            sb.append("\n     ");
            sb.append("وضعیت اولیه: ");
            sb.append(onOff[Integer.valueOf(outputCommands.substring(6,7))]);

            //time delay
            sb.append("\n     ");
            sb.append("زمان تاخیر: ");
            sb.append(SolarCalendar.convertToPersianDigits(outputCommands.substring(8, 16)));

            //remain time
            sb.append("\n     ");
            sb.append("زمان باقیمانده تا تغییر وضعیت: ");
            sb.append(SolarCalendar.convertToPersianDigits(outputCommands.substring(17)));

        }
        else if(type.equals("4")){
            sb.append(getString(R.string.bullet_sign_flash));
            sb.append(" ");
            sb.append("فلاشر");

            //first state
            sb.append("\n     ");
            sb.append("وضعیت اولیه: ");
            sb.append(onOff[Integer.valueOf(outputCommands.substring(6,7))]);

            //time on
            sb.append("\n     ");
            sb.append("مدت روشن: ");
            sb.append(SolarCalendar.convertToPersianDigits(outputCommands.substring(8, 16)));

            //time off
            sb.append("\n     ");
            sb.append("مدت خاموش: ");
            sb.append(SolarCalendar.convertToPersianDigits(outputCommands.substring(17, 25)));

            //remian time
            sb.append("\n     ");
            sb.append("زمان باقیمانده تا تغییر وضعیت: ");
            sb.append(SolarCalendar.convertToPersianDigits(outputCommands.substring(26)));
        }
        return sb.toString();
    }

}
