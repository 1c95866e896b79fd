/*
 * Builds a compound view whose command pages sit in a ViewFlipper, with a spinner, two arrow
 * images and horizontal swipes as three ways to move between pages. Arrow clicks and swipes go
 * through nextViewFlipper or prevViewFlipper, which also update the spinner; a spinner pick sets
 * the flipper directly. Every path keeps the displayed page, the spinner selection and the arrow
 * dimming in step. The pages hold switches whose labels follow their state, and time fields edited
 * through a shared hours-minutes-seconds picker dialog. Once registered, a listener is told the
 * displayed child whenever the flipper lays out again.
 */
package com.rj.radkit.control;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.rj.radkit.R;

import java.util.Locale;

/**
 * The layout-change callback is attached to the inner flipper only in
 * setOnViewFlipperFlippedListener, not in the constructor.
 */
public class ViewFlipperLayout extends RelativeLayout implements View.OnLayoutChangeListener {

    private final static String TAG = "ViewFlipperLayout";

    Context context;
    ViewFlipper viewFlipper;
    Spinner spinnerChoose;
    ImageView imgPrevCmd, imgNextCmd;
    /**
     * Stays null until the setter runs.
     */
    private OnViewFlipperFlippedListener onViewFlipperFlippedListener = null;

    public ViewFlipperLayout(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root adds layout_vf's views as children, so the later
        // findViewById calls on this view find the page widgets.
        View view = layoutInflater.inflate(R.layout.layout_vf, this);
        viewFlipper = (ViewFlipper) view.findViewById(R.id.viewFlipperCommand);
        imgNextCmd = (ImageView) view.findViewById(R.id.imgNextCmd);
        imgPrevCmd = (ImageView) view.findViewById(R.id.imgPrevCmd);

        imgNextCmd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextViewFlipper();
            }
        });

        imgPrevCmd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prevViewFlipper();
            }
        });


        spinnerChoose = (Spinner) view.findViewById(R.id.spinnerChooseCommandType);
        // Spinner position i stands for flipper child i, so command_type_list and the flipper's
        // children must match in order and count.
        spinnerChoose.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item_simple, context.getResources().getStringArray(R.array.command_type_list)));
        spinnerChoose.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                viewFlipper.setDisplayedChild(position);
                // The arrow at an end is dimmed to 0.3. With 3 pages, position 2 dims next and
                // position 0 dims prev. With a single page, position 0 hits this first branch, so
                // only next is dimmed.
                if (position == viewFlipper.getChildCount() - 1) {
                    imgNextCmd.setAlpha(0.3f);
                    imgPrevCmd.setAlpha(1f);
                } else if (position == 0) {
                    imgPrevCmd.setAlpha(0.3f);
                    imgNextCmd.setAlpha(1f);
                } else {
                    imgPrevCmd.setAlpha(1f);
                    imgNextCmd.setAlpha(1f);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // onoff mode
        final TextView txtOnOff = (TextView) findViewById(R.id.txtOnOffCmd);
        Switch swchOnOff = ((Switch) findViewById(R.id.switchOnOffCmd));
        // The label follows the switch: checked shows the on string, unchecked the off string.
        swchOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    txtOnOff.setText(context.getString(R.string.on));
                } else {
                    txtOnOff.setText(context.getString(R.string.off));
                }
            }
        });

        // timer mode

        // // timer init state
        final Switch swchTimerInit = (Switch) findViewById(R.id.switchTimerInitState);
        // Swaps this switch's own text between the two initial-state strings as it toggles.
        swchTimerInit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    swchTimerInit.setText(context.getString(R.string.initstate_on));
                } else {
                    swchTimerInit.setText(context.getString(R.string.initstate_off));
                }
            }
        });
        // // -- initstate

        // // timer latency
        RelativeLayout btnTimerLatency = (RelativeLayout) findViewById(R.id.btnTimerLatency);
        final TextView txtTimerLatency = (TextView) findViewById(R.id.txtTimerLatency);
        btnTimerLatency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker writes back into this label only when the user accepts.
                chooseTime(txtTimerLatency);
            }
        });
        // // -- timer latency

        // flasher mode

        // // flasher init state
        final Switch swchFlasherInit = (Switch) findViewById(R.id.switchFlasherInitState);
        swchFlasherInit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    swchFlasherInit.setText(context.getString(R.string.initstate_on));
                } else {
                    swchFlasherInit.setText(context.getString(R.string.initstate_off));
                }
            }
        });
        // // -- flasher init state

        RelativeLayout btnFlasherOn = (RelativeLayout) findViewById(R.id.btnFlasherOn);
        final TextView txtFlasherOn = (TextView) findViewById(R.id.txtFlasherOn);
        btnFlasherOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseTime(txtFlasherOn);
            }
        });

        RelativeLayout btnFlasherOff = (RelativeLayout) findViewById(R.id.btnFlasherOff);
        final TextView txtFlasherOff = (TextView) findViewById(R.id.txtFlasherOff);
        btnFlasherOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseTime(txtFlasherOff);
            }
        });

    }

    /**
     * Set on ACTION_DOWN and compared on ACTION_UP to tell swipe direction.
     */
    float lastX;

    /**
     * Opens a dialog with hour, minute and second pickers, seeded from txtTime. It keeps a working
     * "hh:mm:ss" string that follows the pickers and is shown as the title, and copies it into
     * txtTime only on accept.
     */
    private void chooseTime(final TextView txtTime) {
        final Dialog dialog = new Dialog(context);
        // A StringBuilder so the final local can be rebuilt in place by the anonymous listeners
        // below.
        final StringBuilder time = new StringBuilder(txtTime.getText());

        dialog.setContentView(R.layout.dialog_time_picker);
        dialog.setTitle(time.toString());
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Keeps the hour-minute-second pickers left to right in RTL locales; the call needs API
        // 17.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        final NumberPicker numHour = (NumberPicker) dialog.findViewById(R.id.numHour);
        final NumberPicker numMinute = (NumberPicker) dialog.findViewById(R.id.numMinute);
        final NumberPicker numSecond = (NumberPicker) dialog.findViewById(R.id.numSecond);

        // Pads to two digits, so 7 shows as "07".
        NumberPicker.Formatter timeFormatter = new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format(Locale.US, "%02d", value);
            }
        };


        NumberPicker.OnValueChangeListener valueChangeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Rebuilds from all three pickers, not just the one that changed. For example, 1,
                // 5 and 9 give "01:05:09".
                time.delete(0, time.length());
                time.append(String.format(Locale.US, "%02d", numHour.getValue()) + ":"
                        + String.format(Locale.US, "%02d", numMinute.getValue()) + ":"
                        + String.format(Locale.US, "%02d", numSecond.getValue()));
                dialog.setTitle(time.toString());
            }
        };

        numHour.setMinValue(0);
        // Hours stop at 99, so every part stays two digits and the fixed substring positions below
        // keep working.
        numHour.setMaxValue(99);
        numHour.setFormatter(timeFormatter);
        numHour.setOnValueChangedListener(valueChangeListener);

        numMinute.setMinValue(0);
        numMinute.setMaxValue(59);
        numMinute.setFormatter(timeFormatter);
        numMinute.setOnValueChangedListener(valueChangeListener);

        numSecond.setMinValue(0);
        numSecond.setMaxValue(59);
        numSecond.setFormatter(timeFormatter);
        numSecond.setOnValueChangedListener(valueChangeListener);

        // Requires txtTime to read exactly "hh:mm:ss". For example, "01:30:05" gives 1, 30 and 5.
        // Other text makes parsing throw.
        numHour.setValue(Integer.valueOf(time.substring(0, 2)));
        numMinute.setValue(Integer.valueOf(time.substring(3, 5)));
        numSecond.setValue(Integer.valueOf(time.substring(6)));

        Button btnDialogCancel = (Button) dialog.findViewById(R.id.btnDialogCancel);
        Button btnDialogAccept = (Button) dialog.findViewById(R.id.btnDialogAccept);

        btnDialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discards the working value; txtTime keeps its old text.
                dialog.dismiss();
            }
        });

        btnDialogAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtTime.setText(time.toString());
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only down and up matter; moves are ignored, and an up at the same x as the down does
        // nothing.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                lastX = event.getX();
                break;
            }
            case MotionEvent.ACTION_UP: {
                float currentX = event.getX();
                // A rightward swipe, say down at 80 and up at 200, goes back a page; the reverse
                // goes forward.
                if (lastX < currentX) {
                    prevViewFlipper();
                }
                if (lastX > currentX) {
                    nextViewFlipper();
                }
                break;
            }
        }
        // Consuming every event, including ACTION_DOWN, keeps the gesture coming so ACTION_UP
        // arrives here.
        return true;
    }


    private void nextViewFlipper() {
        // Already on the last page, so nothing changes.
        if (viewFlipper.getDisplayedChild() == viewFlipper.getChildCount() - 1)
            return;
        // Moving onto the last page, so the next arrow is dimmed ahead of the flip.
        if (viewFlipper.getDisplayedChild() == viewFlipper.getChildCount() - 2) {
            imgNextCmd.setAlpha(0.3f);
        }
        imgPrevCmd.setAlpha(1f);

        // Animations are set before each flip because both directions share the one flipper.
        viewFlipper.setInAnimation(context, R.anim.in_from_right);
        viewFlipper.setOutAnimation(context, R.anim.out_from_left);
        viewFlipper.showNext();
        // Brings the spinner to the new page; its selection listener sets the same child and the
        // same arrow alphas again.
        spinnerChoose.setSelection(viewFlipper.getDisplayedChild());
    }

    private void prevViewFlipper() {
        if (viewFlipper.getDisplayedChild() == 0)
            return;
        // Moving onto the first page, so the prev arrow is dimmed.
        if (viewFlipper.getDisplayedChild() == 1) {
            imgPrevCmd.setAlpha(0.3f);
        }
        imgNextCmd.setAlpha(1f);

        viewFlipper.setInAnimation(context, R.anim.in_from_left);
        viewFlipper.setOutAnimation(context, R.anim.out_from_right);
        viewFlipper.showPrevious();
        spinnerChoose.setSelection(viewFlipper.getDisplayedChild());
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Registered only by the setter after the listener field is assigned, so the field is
        // non-null whenever this runs.
        onViewFlipperFlippedListener.onViewFlipperFlipped(v, viewFlipper.getDisplayedChild());
    }

    public void setOnViewFlipperFlippedListener(@NonNull OnViewFlipperFlippedListener onViewFlipperFlippedListener) {
        if (onViewFlipperFlippedListener == null)
            throw new IllegalStateException("OnViewFlipperFlippedListener can not be null");

        // Counts this layout's own children, not the flipper's pages.
        if (getChildCount() == 0) {
            throw new IllegalStateException("can't use setOnViewFlipperFlippedListener before you have added at least one View to the " + TAG);
        }

        // Listens on the flipper, whose layout changes as pages are shown.
        viewFlipper.addOnLayoutChangeListener(this);
        this.onViewFlipperFlippedListener = onViewFlipperFlippedListener;

    }

    public ViewFlipperLayout.OnViewFlipperFlippedListener getOnViewFlipperFlippedListener() {
        return onViewFlipperFlippedListener;
    }

    public interface OnViewFlipperFlippedListener {
        void onViewFlipperFlipped(View v, int displayedChild);
    }
}
