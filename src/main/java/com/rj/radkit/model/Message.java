/*
 * Holds one received device SMS: its raw body, the type the receiver assigned, a read flag and its
 * creation time. It also turns the type into localized title and description strings for display.
 * The inbox stores these objects by Java serialization, so changing the fields can make an
 * existing inbox file unreadable.
 */
package com.rj.radkit.model;

import android.content.Context;

import com.rj.radkit.R;
import com.rj.radkit.util.SmsReceiver;
import com.rj.radkit.util.SolarCalendar;

import java.io.Serializable;
import java.util.Date;

public class Message implements Serializable {
    protected String messageBody;
    protected SmsReceiver.IncomingSmsType messageType;
    protected boolean isRead = false;
    /**
     * Set at construction, which is when the app processed the SMS, not the network timestamp.
     */
    protected Date messageDate;

    public Message(SmsReceiver.IncomingSmsType messageType, String messageBody) {
        this.messageType = messageType;
        this.messageBody = messageBody;
        messageDate = new Date();
    }

    public String getMessageBody() {
        return messageBody;
    }

    public SmsReceiver.IncomingSmsType getMessageType() {
        return messageType;
    }

    /**
     * Maps each type to a localized description; only the credits case reads the body.
     */
    public String getMessageDescription(Context context) {
        String msg = "";

        switch (messageType) {
            case MAIN_REPORT:
                msg = context.getString(R.string.MAIN_REPORT_DESC);
                break;

            case RESPONSE_OUTPUT_COMMAND:
                msg = context.getString(R.string.RESPONSE_OUTPUT_COMMAND_DESC);
                break;

            case RESPONSE_SETTINGS_REPORT_NEWS:
                msg = context.getString(R.string.RESPONSE_SETTINGS_REPORT_NEWS_DESC);
                break;

            case RESPONSE_SETTINGS_REPORT_INPUT:
                msg = context.getString(R.string.RESPONSE_SETTINGS_REPORT_INPUT_DESC);
                break;

            case RESPONSE_SETTINGS_REPORT_CREDITS:
                // Drops the five-character "Rial=" prefix that made the receiver pick this type,
                // so "Rial=12000" gives "12000", which is then shown with Persian digits inside
                // the format string.
                String cr = messageBody.substring(5);
                cr = SolarCalendar.convertToPersianDigits(cr);
                msg = String.format(context.getString(R.string.RESPONSE_SETTINGS_REPORT_CREDITS_DESC), cr);
                break;

            case RESPONSE_SETTINGS_REPORT_VALID_NUMS:
                msg = context.getString(R.string.RESPONSE_SETTINGS_REPORT_VALID_NUMS_DESC);
                break;

            case NEWS_INPUT_CHANGES:
                msg = context.getString(R.string.NEWS_INPUT_CHANGES_DESC);
                break;
            default:
                msg = context.getString(R.string.UNKNOWN_DESC);
        }

        return msg;
    }

    public String getMessageTitle(Context context) {
        String msg = "";

        switch (messageType) {
            case MAIN_REPORT:
            case RESPONSE_SETTINGS_REPORT_VALID_NUMS:
            case NEWS_INPUT_CHANGES:
                msg = context.getString(R.string.REPORT_TITLE);
                break;

            case RESPONSE_OUTPUT_COMMAND:
                // The first character selects a source name. Character.digit gives -1 for a
                // non-digit, and the range check below then leaves the plain title. For a body
                // "2O1=..." idx is 2, and the title gets the third entry of message_sources in
                // parentheses.
                int idx = messageBody.isEmpty() ? -1 : Character.digit(messageBody.charAt(0), 10);
                String[] choiceList = context.getResources().getStringArray(R.array.message_sources);
                msg = context.getString(R.string.RESPONSE_COMMAND_TITLE);
                if (idx >= 0 && idx < choiceList.length)
                    msg += " (" + choiceList[idx] + ") ";
                break;

            case RESPONSE_SETTINGS_REPORT_NEWS:
            case RESPONSE_SETTINGS_REPORT_INPUT:
                msg = context.getString(R.string.RESPONSE_SETTINGS_TITLE);
                break;

            case RESPONSE_SETTINGS_REPORT_CREDITS:
                msg = context.getString(R.string.RESPONSE_SETTINGS_REPORT_CREDITS_TITLE);
                break;

            default:
                msg = context.getString(R.string.UNKNOWN_TITLE);
        }

        return msg;
    }

    public Date getMessageDate() {
        return messageDate;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public boolean isRead() {
        return isRead;
    }
}
