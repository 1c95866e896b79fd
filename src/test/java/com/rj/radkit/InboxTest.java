/*
 * Tests of the whole path of a device SMS: a broadcast built by AppHost goes through SmsReceiver
 * into Inbox, then a notification and an "SmsMessage.intent.MAIN" broadcast follow, and the
 * message is shown by InboxActivity and ShowMessageActivity. Checks rely on savedMessages, which
 * drops the Inbox singleton so the next getInstance reads the stored file. The tests cover type
 * detection, ignoring other senders, surviving an unreadable inbox file, stored settings replies,
 * list rendering, read marking, deletion, and how each type's fields fill the message screen.
 */
package com.rj.radkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rj.radkit.activity.InboxActivity;
import com.rj.radkit.activity.MainActivity;
import com.rj.radkit.activity.ShowMessageActivity;
import com.rj.radkit.control.CustomActionbar;
import com.rj.radkit.data.Inbox;
import com.rj.radkit.model.Message;
import com.rj.radkit.model.Settings;
import com.rj.radkit.util.SmsReceiver.IncomingSmsType;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Device SMS through SmsReceiver, Inbox, InboxActivity and ShowMessageActivity. */
public class InboxTest extends AppHost {
    /**
     * A full multi-line main report, split over two PDUs in one test and read field by field in
     * the last.
     */
    static final String MAIN_REPORT = "i=1010\no=1100\nt=25\no1=0,0,2\no2=1,1,3,1,00:00:10,00:00:04\n"
            + "o3=0,0,4,1,00:00:05,00:00:06,00:00:02\no4=0,0,1";

    /**
     * Counts recorded MAIN broadcasts and asserts that each is limited to this app's package.
     */
    private int mainBroadcasts() {
        int count = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents())
            if ("SmsMessage.intent.MAIN".equals(intent.getAction())) {
                assertEquals(app.getPackageName(), intent.getPackage());
                count++;
            }
        return count;
    }

    /** The inbox as a new start reads it from its file. */
    private List<Message> savedMessages() throws Exception {
        // Also clears the last sent SMS params, which these tests do not read afterwards.
        freshInstall();
        return Inbox.getInstance(app).getMessages();
    }

    @Test
    public void deviceSmsIsStoredNotifiedAndBroadcast() throws Exception {
        registered(true);
        int split = MAIN_REPORT.indexOf("o2=");
        // Two parts in one broadcast; the saved body must equal the whole report, so the parts are
        // joined in order.
        receiveSms(NUMBER, MAIN_REPORT.substring(0, split), MAIN_REPORT.substring(split));

        // The newest message is at index 0.
        Message saved = savedMessages().get(0);
        assertEquals(IncomingSmsType.MAIN_REPORT, saved.getMessageType());
        assertEquals(MAIN_REPORT, saved.getMessageBody());
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals(text(R.string.MAIN_REPORT_DESC), shadowOf(notification).getContentText());
        // The notification's intent is launched and back is pressed; that path must lead to
        // MainActivity.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(1, mainBroadcasts());
        launch(opens).onBackPressed();
        follow(MainActivity.class);
    }

    @Test
    public void unreadableInboxFileStartsAnEmptyInbox() throws Exception {
        registered(true);
        // Garbage bytes in the inbox file; one stored message afterwards shows that the file was
        // dropped, not appended to.
        Files.write(new File(app.getFilesDir(), Settings.INBOX_DATA_FILE).toPath(), new byte[]{1, 2, 3});
        receiveSms(NUMBER, "Rial=5000");
        assertEquals(1, savedMessages().size());
    }

    @Test
    public void receiverRecognisesEachTypeFromTheRegisteredNumberOnly() throws Exception {
        registered(true);
        String[] bodies = {MAIN_REPORT, "1O3=0,0,2", "2O1=2,1,2\n2O1=2,0,1", "1O2=0,0,3,1,00:01:30", "i2=1",
                "Tanzim=1", "Voroodi=102", "Rial=5000", "Tel=\n09121234567", "Salam"};
        IncomingSmsType[] types = {IncomingSmsType.MAIN_REPORT, IncomingSmsType.RESPONSE_OUTPUT_COMMAND,
                IncomingSmsType.RESPONSE_OUTPUT_COMMAND, IncomingSmsType.RESPONSE_OUTPUT_COMMAND,
                IncomingSmsType.NEWS_INPUT_CHANGES, IncomingSmsType.RESPONSE_SETTINGS_REPORT_NEWS,
                IncomingSmsType.RESPONSE_SETTINGS_REPORT_INPUT, IncomingSmsType.RESPONSE_SETTINGS_REPORT_CREDITS,
                IncomingSmsType.RESPONSE_SETTINGS_REPORT_VALID_NUMS, IncomingSmsType.UNKNOWN};
        for (String body : bodies)
            receiveSms(NUMBER, body);
        // From another number: neither stored nor broadcast, so both counts equal bodies.length.
        receiveSms("+989350000000", MAIN_REPORT);

        List<Message> saved = savedMessages();
        assertEquals(bodies.length, saved.size());
        assertEquals(bodies.length, mainBroadcasts());
        for (int i = 0; i < bodies.length; i++) {
            // Newest first, so body i is at bodies.length-1-i; "Salam", sent last, is at index 0.
            Message message = saved.get(bodies.length - 1 - i);
            assertEquals(bodies[i], message.getMessageBody());
            assertEquals(bodies[i], types[i], message.getMessageType());
        }
        // Index 2 holds "Rial=5000": it is body 7 of 10, and 10-1-7 = 2.
        assertEquals("اعتبار سیم کارت دستگاه: ۵۰۰۰ ریال", saved.get(2).getMessageDescription(app));
    }

    @Test
    public void settingsRepliesAreStored() {
        registered(true);
        receiveSms(NUMBER, "Tanzim=1");
        receiveSms(NUMBER, "Voroodi=102");
        assertTrue(Settings.getIsReportNewsActive(app));
        assertEquals("10", Settings.getReportInputChange(app));
        // A later reply overwrites the stored flag.
        receiveSms(NUMBER, "Tanzim=0");
        assertFalse(Settings.getIsReportNewsActive(app));
    }

    private static int background(View view) {
        // The row background is a ColorDrawable because InboxActivity sets it from a colour
        // resource.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void inboxListsOpensAndDeletesAll() throws Exception {
        registered(true);
        receiveSms(NUMBER, "i2=1");
        receiveSms(NUMBER, "Rial=5000");
        InboxActivity inbox = launch(InboxActivity.class);
        ListView list = inbox.findViewById(R.id.listMessages);
        // Child 0 is "Rial=5000", the last one received.
        View newest = list.getChildAt(0);
        assertEquals(text(R.string.RESPONSE_SETTINGS_REPORT_CREDITS_TITLE), ((TextView) newest.findViewById(R.id.txtTitle)).getText());
        assertEquals(text(R.string.NEWS_INPUT_CHANGES_DESC), ((TextView) list.getChildAt(1).findViewById(R.id.txtDescription)).getText());
        // Persian digits with slashes, two spaces, then Persian digits with colons, matching how
        // the row joins date and time.
        assertTrue(((TextView) newest.findViewById(R.id.txtDate)).getText().toString().matches("[۰-۹/]+  [۰-۹:]+"));
        assertEquals(app.getColor(R.color.message_unread), background(newest));
        TextView badge = CustomActionbar.btnInbox.findViewById(R.id.txtMessagesNew);
        assertEquals("2", badge.getText().toString());

        // Row 1 is the "i2=1" message; opening it marks it read, so after relaunching, row 1 has
        // the read colour and the badge drops to "1".
        list.performItemClick(list.getChildAt(1), 1, 1);
        ShowMessageActivity shown = follow(ShowMessageActivity.class);
        assertEquals(1, shown.getIntent().getIntExtra("MESSAGE_INDEX", -1));
        inbox = launch(InboxActivity.class);
        list = inbox.findViewById(R.id.listMessages);
        assertEquals(app.getColor(R.color.message_read), background(list.getChildAt(1)));
        assertEquals("1", ((TextView) CustomActionbar.btnInbox.findViewById(R.id.txtMessagesNew)).getText().toString());

        CustomActionbar.btnDelete.performClick();
        // The negative answer keeps both messages; the positive one empties the list and hides the
        // badge.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, list.getAdapter().getCount());
        CustomActionbar.btnDelete.performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.GONE, CustomActionbar.btnInbox.findViewById(R.id.txtMessagesNew).getVisibility());
        assertEquals(0, savedMessages().size());
    }

    /**
     * Each call adds a message and opens it at index 0, since it is the newest.
     */
    private ShowMessageActivity show(String body) throws Exception {
        receiveSms(NUMBER, body);
        return launch(new Intent(app, ShowMessageActivity.class).putExtra("MESSAGE_INDEX", 0));
    }

    private static String shown(ShowMessageActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void messageScreenFillsEachTypeMarksReadAndDeletes() throws Exception {
        registered(true);
        ShowMessageActivity screen = show("1O3=0,0,2");
        assertEquals("خروجی ۳:", shown(screen, R.id.txtOut1Title));
        assertEquals("فرمان مستقیم\n● روشن", shown(screen, R.id.txtOut1Status));
        screen = show("2O1=2,1,2\n2O1=2,0,1");
        assertEquals("فرمان از ورودی ۲  (فعال شدن ورودی)\n● روشن", shown(screen, R.id.txtOut1Status));
        assertEquals("فرمان از ورودی ۲  (غیرفعال شدن ورودی)\n○ خاموش", shown(screen, R.id.txtOut2Status));
        screen = show("1O2=0,0,3,1,00:01:30");
        assertTrue(shown(screen, R.id.txtOut1Status).endsWith("مدت زمان تغییر وضعیت: ۰۰:۰۱:۳۰"));
        assertEquals("ورودی ۲ (فعال) شد.", shown(show("i2=1"), R.id.txtMsgBody));
        assertEquals("دریافت گزارش تنظیمات جدید (فعال) شد.", shown(show("Tanzim=1"), R.id.txtMsgBody));
        assertTrue(shown(show("Voroodi=102"), R.id.txtMsgBody).matches("[^(]*\\(فعال\\)[^(]*\\(غیرفعال\\) شد."));
        assertEquals("09121234567", shown(show("Tel=\n09121234567"), R.id.txtMsgBody));
        assertEquals("اعتبار سیم کارت دستگاه: ۵۰۰۰ ریال", shown(show("Rial=5000"), R.id.txtDescription));
        screen = show("Salam");
        assertEquals(text(R.string.UNKNOWN_TITLE), shown(screen, R.id.txtTitle));
        // Every message opened by show is marked read, so none of the nine is unread.
        assertTrue(Inbox.getInstance(app).getMessages().get(0).isRead());
        assertEquals(0, Inbox.getInstance(app).getUnreadCount());

        CustomActionbar.btnDelete.performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(text(R.string.msg_delete_succ), toast());
        assertTrue(screen.isFinishing());
        List<Message> saved = savedMessages();
        // Nine messages were shown; deleting the open "Salam" leaves eight, with "Rial=5000" as
        // the newest.
        assertEquals(8, saved.size());
        assertEquals("Rial=5000", saved.get(0).getMessageBody());
    }

    private static int image(ShowMessageActivity screen, int id) {
        // The id of the drawable resource the image was created from.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void mainReportReadsTheRightmostDigitAsInputAndOutputOne() throws Exception {
        registered(true);
        // Index 0 of the names is a placeholder; input one takes index 1.
        Settings.setInputNames(app, new String[]{"-", "در", "پنجره", "دود", "حرکت"});
        ShowMessageActivity screen = show(MAIN_REPORT);
        List<String> inputs = new ArrayList<>();
        for (int id : new int[]{R.id.txtIn1Title, R.id.txtIn1Status, R.id.txtIn2Title, R.id.txtIn2Status,
                R.id.txtIn3Status, R.id.txtIn4Title, R.id.txtIn4Status})
            inputs.add(shown(screen, id));
        // "i=1010" read from the right gives inputs one to four as 0,1,0,1, so inputs one and
        // three are inactive and two and four active.
        assertEquals("[در:, غیرفعال, پنجره:, فعال, غیرفعال, حرکت:, فعال]", inputs.toString());
        assertEquals(R.drawable.inactive_32, image(screen, R.id.imgIn1Status));
        assertEquals(R.drawable.active_32, image(screen, R.id.imgIn2Status));
        // "o=1100" read from the right gives outputs one to four as 0,0,1,1, so outputs one and
        // two are inactive and output four active.
        assertEquals(R.drawable.inactive_32, image(screen, R.id.imgOut1Status));
        assertEquals(R.drawable.inactive_32, image(screen, R.id.imgOut2Status));
        assertEquals(R.drawable.active_32, image(screen, R.id.imgOut4Status));
        assertEquals("۲۵°", shown(screen, R.id.txtTempStatus));
        assertEquals("خروجی ۱:", shown(screen, R.id.txtOut1Title));
        assertEquals("فرمان مستقیم\n● روشن", shown(screen, R.id.txtOut1Status));
        // o2's source field 1 is named by input name 1.
        assertTrue(shown(screen, R.id.txtOut2Status).startsWith("فرمان از در  (فعال شدن ورودی)"));
        // o3 ends with 00:00:02, shown as the time left.
        assertTrue(shown(screen, R.id.txtOut3Status).endsWith("زمان باقیمانده تا تغییر وضعیت: ۰۰:۰۰:۰۲"));
        assertEquals("فرمان مستقیم\n○ خاموش", shown(screen, R.id.txtOut4Status));
    }
}
