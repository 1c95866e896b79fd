/*
 * Handles incoming SMS broadcasts by joining the PDU bodies. During first run it forwards the raw
 * sender and text to the app; once set up, it accepts only texts from the stored device number.
 * Accepted texts are classified by prefix and may update settings. They are then added to the
 * inbox and saved, raise a notification, and are rebroadcast to the app with their type name. The
 * nested enum is the classification that Message also uses.
 */
package com.rj.radkit.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.telephony.SmsMessage;
import android.util.Log;

import com.rj.radkit.R;
import com.rj.radkit.activity.InboxActivity;
import com.rj.radkit.data.Inbox;
import com.rj.radkit.model.Message;
import com.rj.radkit.model.Settings;

public class SmsReceiver extends BroadcastReceiver {
    public enum IncomingSmsType {
        MAIN_REPORT, RESPONSE_OUTPUT_COMMAND,
        RESPONSE_SETTINGS_REPORT_NEWS, RESPONSE_SETTINGS_REPORT_INPUT,
        RESPONSE_SETTINGS_REPORT_CREDITS, RESPONSE_SETTINGS_REPORT_VALID_NUMS,
        NEWS_INPUT_CHANGES, UNKNOWN
    }

    /**
     * Set at the start of every onReceive so the private helpers can reach resources and settings.
     */
    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        Bundle bundle = intent.getExtras();
        SmsMessage[] msgs = null;
        String str = "";
        String body = "";
        if (bundle != null) {
            Object[] pdus = (Object[]) bundle.get("pdus");
            msgs = new SmsMessage[pdus.length];
            for (int i = 0; i < msgs.length; i++) {
                msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                str += "SMS from " + msgs[i].getOriginatingAddress();
                str += " : ";
                str += msgs[i].getMessageBody().toString();
                str += "\n";
                body += msgs[i].getMessageBody();
            }
            Log.d("DEBUG: ", str);

            // the parts of one long SMS come in one broadcast: their bodies are joined in order,
            // and the sender is read from the last part
            int last = msgs.length - 1;

            // only this app's own receivers get the sender and the body
            Intent localIntent = new Intent("SmsMessage.intent.MAIN").setPackage(context.getPackageName());

            // During first run there is no sender filtering, classification or storage; the raw
            // sender and body go only to the app's listeners.
            if (Settings.getIsFirstRun(context)) {
                localIntent.putExtra("msg_number", msgs[last].getOriginatingAddress()).
                        putExtra("msg_body", body);

                context.sendBroadcast(localIntent);
            } else {
                // This is an exact string comparison, so the stored number must match the format
                // the network reports; a stored "0912..." does not equal a sender "+98912...".
                if (msgs[last].getOriginatingAddress().equals(Settings.getPhoneNumber(context))) {
                    IncomingSmsType type = recognizeIncomingSmsType(body);

                    // Only the two settings replies change stored settings; every other type,
                    // including UNKNOWN, is only stored and shown.
                    switch (type) {
                        case RESPONSE_SETTINGS_REPORT_NEWS:
                            processSettingsReportNews(body);
                            break;
                        case RESPONSE_SETTINGS_REPORT_INPUT:
                            processSettingsReportInput(body);
                            break;
                    }

                    Message message =  new Message(type, body);
                    // Saved right after adding, so the message is on disk even if no screen ever
                    // opens the inbox in this process.
                    Inbox inbox = Inbox.getInstance(context);
                    inbox.addMessage(message);
                    inbox.saveInbox();
                    raiseNotification(message);

                    localIntent.putExtra("msg_body", body)
                            .putExtra("msg_type", type.toString());

                    context.sendBroadcast(localIntent);
                }
            }
        }
    }

    private void raiseNotification(Message message) {
        Intent notificationIntent = new Intent(context, InboxActivity.class);
        notificationIntent.putExtra("FROM_NOTIFICATION", true);

        PendingIntent contentIntent = PendingIntent.getActivity(context,
                (int)System.currentTimeMillis(), notificationIntent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(context.getString(R.string.sms_received))
                .setContentText(message.getMessageDescription(context))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        builder.setSound(alarmSound);
        builder.setSmallIcon(R.drawable.ic_action_house);

        NotificationManager manager = (NotificationManager)context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(0, builder.build());
    }

    private void processSettingsReportNews(String stringBody) {
        // "Tanzim=" is seven characters, so index 7 is the flag: "Tanzim=1" sets news reports
        // active, and any other character there sets them inactive. Shorter bodies are ignored.
        if (stringBody.length() < 8)
            return;
        boolean isActive = stringBody.substring(7, 8).equals("1");
        Settings.setIsReportNewsActive(context, isActive);
    }

    private void processSettingsReportInput(String stringBody) {
        // "Voroodi=" is eight characters, so indexes 8 and 9 are the two input flags;
        // "Voroodi=105" stores "10".
        if (stringBody.length() < 10)
            return;
        String changes = stringBody.substring(8, 10);
        Settings.setReportInputChange(context, changes);
    }

    private IncomingSmsType recognizeIncomingSmsType(String body) {
        IncomingSmsType type = IncomingSmsType.UNKNOWN;

        if (body.startsWith("i=") && body.contains("t=")) {
            type = IncomingSmsType.MAIN_REPORT;
        } else if (body.length() >= 4 && body.substring(0, 4).matches("[1|2|3]O[1-4|a|0]=")) {
            type = IncomingSmsType.RESPONSE_OUTPUT_COMMAND;
        } else if (body.length() >= 3 && body.substring(0, 3).matches("i[1-4]=")) {
            type = IncomingSmsType.NEWS_INPUT_CHANGES;
        } else if (body.startsWith("Tanzim=")) {
            type = IncomingSmsType.RESPONSE_SETTINGS_REPORT_NEWS;
        } else if (body.startsWith("Voroodi=")) {
            type = IncomingSmsType.RESPONSE_SETTINGS_REPORT_INPUT;
        } else if (body.startsWith("Rial=")) {
            type = IncomingSmsType.RESPONSE_SETTINGS_REPORT_CREDITS;
        } else if (body.startsWith("Tel=")) {
            type = IncomingSmsType.RESPONSE_SETTINGS_REPORT_VALID_NUMS;
        }

        return type;
    }

}
