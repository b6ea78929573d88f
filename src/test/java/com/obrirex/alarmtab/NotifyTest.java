/*
 * Robolectric tests that drive the SMS, phone, mail and online-sync settings pages of MainActivity
 * through their dialogs. Each test then checks the "AlarmTab_Prefs" preferences and what left the
 * app: the last text recorded by the shadow SmsManager, the next started call intent, or files
 * written by a local HTTP server. Helpers are shared: open switches pages and drains the main
 * looper, and confirm presses the newest dialog's positive button. Network tests first call
 * startServer, which points "ServerURL" at a fresh server; waitFor then polls for the file the
 * server writes, and tearDown stops it.
 */
package com.obrirex.alarmtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/** The SMS, phone, mail and online-sync pages, and the sending behind them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class NotifyTest {
    /** Kept, as Android keeps a running service: the preferences hold its listener only weakly. */
    private AlarmTabService service;
    private Application app;
    private SharedPreferences prefs;
    /**
     * Stays null unless startServer ran in this test; tearDown relies on that to skip stopping.
     */
    private HttpServer httpServer;
    /**
     * Fresh temporary directory the server writes into; expected paths such as "outbox" or
     * NotifyFunctions.syncPath results are resolved against it.
     */
    private File serverDir;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        // commit writes synchronously, so the welcome flag is stored before HomeArmingTest.start
        // creates the activity that reads it.
        prefs.edit().putBoolean("WelcomeScreenShown", true).commit();
    }

    @After
    public void tearDown() {
        if (httpServer != null) {
            // A delay of 0 stops the server without waiting for open exchanges to finish.
            httpServer.stop(0);
        }
    }

    /** The stand-in server on a free port, with the app pointed at it. */
    private void startServer() throws Exception {
        // A new directory per call keeps files from an earlier server run from satisfying waitFor.
        serverDir = Files.createTempDirectory("server").toFile();
        // Port 0 lets the system pick any free port; the real port is read back from getAddress()
        // on the next line.
        httpServer = server.Server.start(0, serverDir);
        prefs.edit().putString("ServerURL", "http://127.0.0.1:" + httpServer.getAddress().getPort() + "/").commit();
    }

    /** Runs the main looper until the file exists (the server's answer comes from another thread). */
    private void waitFor(File file) throws InterruptedException {
        // At most 250 rounds of 20 ms, about 5 seconds, ending early once the file appears; the
        // loop itself never fails, so a missing file shows up as a failed assertion later.
        for (int i = 0; i < 250 && !file.exists(); i++) {
            Thread.sleep(20);
            // Each round runs the main looper, so callbacks the app posts after the server answers
            // are delivered while waiting.
            ShadowLooper.idleMainLooper();
        }
        // An extra pause and looper pass after the file appears give the rest of the round's work
        // time to finish before the test reads the file.
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
    }

    private static MainActivity open(String page) {
        MainActivity activity = HomeArmingTest.start();
        // Position 0 is passed for every page here; pending looper tasks are run so the page's
        // views exist before findViewById.
        activity.SelectItem(page, 0, false);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static ShadowSmsManager sms() {
        // The shadow of the default SmsManager records the parameters of the last text message
        // instead of sending it.
        return shadowOf(SmsManager.getDefault());
    }

    @Test
    public void addedSmsNumberGetsTheTestSms() {
        MainActivity activity = open(MainActivity.PAGE_SETTINGS_SMS);
        activity.findViewById(R.id.buttonAdd).performClick();
        // The add button opens its dialog with a delay, so one simulated second is run before the
        // newest dialog is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.contact_caption_input)).setText("Anna");
        ((EditText) dialog.findViewById(R.id.contact_value_input)).setText("+49151234");
        confirm();
        // The first added entry sets smsCount to 1, is stored at index 0, and switches on
        // optionSMS.
        assertEquals(1, prefs.getInt("smsCount", 0));
        assertEquals("Anna", prefs.getString("smsEntryCaption0", ""));
        assertTrue(prefs.getBoolean("optionSMS", false));

        LinearLayout list = activity.findViewById(R.id.smsList);
        // The row shows the number, not the caption, as its title.
        assertEquals("+49151234", ((TextView) list.getChildAt(0).findViewById(R.id.listItemTitle)).getText().toString());
        list.getChildAt(0).findViewById(R.id.testButton).performClick();
        // The test button asks for confirmation first; only after confirm does the test_sms_text
        // message go to the entry's number.
        confirm();
        ShadowSmsManager.TextSmsParams sent = sms().getLastSentTextMessageParams();
        assertEquals("+49151234", sent.getDestinationAddress());
        assertEquals(activity.getString(R.string.test_sms_text), sent.getText());
    }

    @Test
    public void deletingAnEntryMovesTheLaterOnesDownAndKeepsTheGate() {
        // Two entries are seeded directly; entry 1 carries a caption and a false command flag so
        // the move down can be checked field by field.
        prefs.edit().putInt("smsCount", 2).putString("smsEntry0", "111").putString("smsEntry1", "222")
                .putString("smsEntryCaption1", "Bob").putBoolean("smsEntryCommand1", false).putBoolean("optionSMS", true).commit();
        MainActivity activity = open(MainActivity.PAGE_SETTINGS_SMS);
        LinearLayout list = activity.findViewById(R.id.smsList);
        list.getChildAt(0).findViewById(R.id.mainEntry).performClick();
        // Item 1 of the entry's item dialog is the delete action used here.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        assertEquals(1, prefs.getInt("smsCount", 0));
        // After deleting index 0, every field of entry 1 sits at index 0 and the index 1 keys are
        // gone, so keys stay dense from 0 to count minus 1.
        assertEquals("222", prefs.getString("smsEntry0", ""));
        assertEquals("Bob", prefs.getString("smsEntryCaption0", ""));
        assertFalse(prefs.getBoolean("smsEntryCommand0", true));
        assertFalse(prefs.contains("smsEntry1"));
        // optionSMS stays on while at least one entry remains.
        assertTrue(prefs.getBoolean("optionSMS", false));

        list = activity.findViewById(R.id.smsList);
        assertEquals(1, list.getChildCount());
        list.getChildAt(0).findViewById(R.id.mainEntry).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        // Defaults of -1 and true make a missing key fail the assertion instead of passing by
        // chance.
        assertEquals(0, prefs.getInt("smsCount", -1));
        // Deleting the last entry turns optionSMS off along with the count reaching 0.
        assertFalse(prefs.getBoolean("optionSMS", true));
    }

    @Test
    public void phoneNumberAddedOnThePhonePageIsCalledByItsTest() {
        MainActivity activity = open(MainActivity.PAGE_SETTINGS_PHONE);
        activity.findViewById(R.id.buttonAdd).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // On the phone page the add button first shows a choice dialog; its first item leads to
        // the number input dialog read next.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.contact_value_input)).setText("0301234");
        confirm();
        assertEquals(1, prefs.getInt("phoneCount", 0));
        // As with SMS, the first phone entry switches on optionCall.
        assertTrue(prefs.getBoolean("optionCall", false));

        LinearLayout list = activity.findViewById(R.id.phoneList);
        list.getChildAt(0).findViewById(R.id.testButton).performClick();
        confirm();
        // After confirming the test, the activity starts an ACTION_CALL intent whose data is the
        // "tel:" URI of the stored number.
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0301234", call.getData().toString());
    }

    @Test
    public void alarmTextIsEnteredOnThePhonePage() {
        // The alarm-text option is turned on before the page opens, as this test expects for the
        // alarm-text button.
        prefs.edit().putBoolean("PhoneCallAlarmText", true).commit();
        MainActivity activity = open(MainActivity.PAGE_SETTINGS_PHONE);
        activity.findViewById(R.id.phoneAlarmtextButton).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.input_dialog_text)).setText("Burglary at home");
        confirm();
        assertEquals("Burglary at home", prefs.getString("PhoneCallAlarmTextText", ""));
        // Once a text is saved, the button's label changes to change_alarmtext.
        assertEquals(activity.getString(R.string.change_alarmtext),
                ((TextView) activity.findViewById(R.id.phoneAlarmtextButton)).getText().toString());
    }

    @Test
    public void testMailReachesTheServersOutbox() throws Exception {
        startServer();
        // One mail entry is seeded directly, so the page lists exactly one row.
        prefs.edit().putInt("mailCount", 1).putString("mailEntry0", "anna@example.org").commit();
        MainActivity activity = open(MainActivity.PAGE_SETTINGS_MAIL);
        LinearLayout list = activity.findViewById(R.id.mailList);
        list.getChildAt(0).findViewById(R.id.testButton).performClick();
        confirm();
        File outbox = new File(serverDir, "outbox");
        // The server files the sent mail under "outbox", and waitFor polls for that directory.
        waitFor(outbox);
        File[] mails = outbox.listFiles();
        assertEquals(1, mails.length);
        String mail = Files.readString(mails[0].toPath());
        // The stored mail starts with a "To:" header for the entry's address, then a "Subject:"
        // header with test_mail_subject, joined by "\n".
        assertTrue(mail.startsWith("To: anna@example.org\nSubject: " + activity.getString(R.string.test_mail_subject)));
        // Sending the first test mail also sets FirstOpenedMailTest.
        assertTrue(prefs.getBoolean("FirstOpenedMailTest", false));
    }

    @Test
    public void noticesFollowTheChannelOptions() {
        // Prealarm calls are switched off, while the SMS options keep whatever defaults the app
        // reads.
        prefs.edit().putInt("smsCount", 1).putString("smsEntry0", "111")
                .putInt("phoneCount", 1).putString("phoneEntry0", "999").putBoolean("PhoneCallPrealarm", false).commit();
        sms().clearLastSentTextMessageParams();
        NotifyFunctions.sendNotice(app, NotifyFunctions.NOTICE_ARMING, "Armed", "Armed");
        // With the defaults, an arming notice sends no SMS, while the PIN notice below does.
        assertNull(sms().getLastSentTextMessageParams());
        NotifyFunctions.sendNotice(app, NotifyFunctions.NOTICE_PIN, "PIN", "PIN 1234");
        assertEquals("PIN 1234", sms().getLastSentTextMessageParams().getText());
        sms().clearLastSentTextMessageParams();
        // Reversing the two options reverses the result: PIN notices are then silent, and arming
        // notices go to the stored number.
        prefs.edit().putBoolean("optionPINSMS", false).putBoolean("optionArmingSMS", true).commit();
        NotifyFunctions.sendNotice(app, NotifyFunctions.NOTICE_PIN, "PIN", "PIN 1234");
        assertNull(sms().getLastSentTextMessageParams());
        NotifyFunctions.sendNotice(app, NotifyFunctions.NOTICE_ARMING, "Armed", "Armed");
        assertEquals("111", sms().getLastSentTextMessageParams().getDestinationAddress());

        NotifyFunctions.sendNotice(app, NotifyFunctions.NOTICE_PREALARM, "Prealarm", "Prealarm");
        // With PhoneCallPrealarm false, a prealarm notice starts no call.
        assertNull(shadowOf(app).getNextStartedActivity());
        NotifyFunctions.sendNotice(app, NotifyFunctions.NOTICE_ALARM, "Alarm", "Alarm");
        // An alarm notice calls the stored phone number; its intent is started from the
        // application context.
        assertEquals("tel:999", shadowOf(app).getNextStartedActivity().getData().toString());
    }

    /**
     * Depth-first and pre-order: a view is added before its children, so matches come back in
     * layout order; setSyncDay depends on this for its day index.
     */
    private static ArrayList<View> viewsOf(View view, Class<?> type, ArrayList<View> found) {
        if (type.isInstance(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                viewsOf(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    /** Checks only the given day (0 = Monday) in the sync timer dialog, with the time window given. */
    private static void setSyncDay(MainActivity activity, int day, int startHour, int endHour, int endMinute) {
        activity.findViewById(R.id.onlineSyncTimer).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first seven checkboxes in layout order are taken as Monday through Sunday, so
        // boxes.get(0) is Monday.
        ArrayList<View> boxes = viewsOf(dialog.getWindow().getDecorView(), CheckBox.class, new ArrayList<View>());
        for (int d = 0; d < 7; d++) {
            ((CheckBox) boxes.get(d)).setChecked(d == day);
        }
        // The day's checkbox shares a row with its time buttons; children 1 and 2 of that row open
        // the start and end pickers.
        ViewGroup row = (ViewGroup) boxes.get(day).getParent();
        // The start minute is always 0, so only the end time can carry minutes.
        int[][] times = {{startHour, 0}, {endHour, endMinute}};
        for (int part = 0; part < 2; part++) {
            row.getChildAt(1 + part).performClick();
            TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
            // The picker's time is set before its positive button is pressed, so the pressed
            // button stores that time.
            picker.updateTime(times[part][0], times[part][1]);
            picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void syncTimerIsStoredAndIsSyncTimeFollowsIt() {
        prefs.edit().putInt("AlarmSystemType", 2).commit();
        MainActivity activity = open(MainActivity.PAGE_SETTINGS_ONLINE_SYNC);
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7; adding 5 modulo 7 gives Monday-based
        // indexes: Monday 2→0, Saturday 7→5, Sunday 1→6.
        int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // A window of 00:00 to 23:59 on today covers any clock time, so isSyncTime holds whenever
        // the test runs.
        setSyncDay(activity, today, 0, 23, 59);
        assertTrue(prefs.getBoolean("SyncTimeControlled", false));
        // Stored day keys are 1-based: index 0 (Monday) is "syncTimerDay1".
        assertEquals(1, prefs.getInt("syncTimerDay" + (today + 1), 0));
        assertEquals(23, prefs.getInt("syncTimerEndHour" + (today + 1), 0));
        assertTrue(GeneralFunctions.isSyncTime(app));
        assertTrue(((CheckBox) activity.findViewById(R.id.checkboxOnlineSyncTimer)).isChecked());

        // Wraps around the week: Sunday 6 gives Monday 0.
        int tomorrow = (today + 1) % 7;
        setSyncDay(activity, tomorrow, 8, 22, 0);
        // Choosing only tomorrow unchecks today, so today's key becomes 0 and isSyncTime turns
        // false; the default of 1 catches a missing key.
        assertEquals(0, prefs.getInt("syncTimerDay" + (today + 1), 1));
        assertFalse(GeneralFunctions.isSyncTime(app));
    }

    private static void nextRound() {
        // Sixty one-second steps move the main looper's clock one minute, running delayed tasks in
        // order as they come due.
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    @Test
    public void serviceSyncsSettingsAndEachLogOnlyWhenItChanged() throws Exception {
        startServer();
        // One arming-log entry with time 5000 is seeded, so the upload can be recognized by its
        // "Time" field.
        prefs.edit().putBoolean("OnlineSync", true).putBoolean("SyncOnlyWiFi", false)
                .putInt("armingLogCount", 1).putLong("armingLogTime0", 5000L).putInt("armingLogFunction0", 1).commit();
        // Creating the service starts its sync; the reference is kept in the field.
        service = Robolectric.buildService(AlarmTabService.class).create().get();
        File armingLog = new File(serverDir, NotifyFunctions.syncPath(app, "armingLog"));
        File settings = new File(serverDir, NotifyFunctions.syncPath(app, "settings"));
        waitFor(armingLog);
        waitFor(settings);
        assertTrue(Files.readString(armingLog.toPath()).contains("\"Time\":5000"));
        assertTrue(Files.readString(settings.toPath()).contains("\"OnlineSync\":true"));
        // After the upload, lastSyncArmingLog holds the time of the entry sent, 5000.
        assertEquals(5000L, prefs.getLong("lastSyncArmingLog", 0));

        // the next round sends the settings again, not the unchanged log
        armingLog.delete();
        // Both files are deleted so that a new upload shows as a file appearing again.
        settings.delete();
        nextRound();
        waitFor(settings);
        // Checked only after settings has reappeared, so the round has run without uploading the
        // unchanged log.
        assertFalse(armingLog.exists());

        // a log page that deletes entries sets its lastSync key to 0: the log goes up again
        prefs.edit().putLong("lastSyncArmingLog", 0).commit();
        nextRound();
        waitFor(armingLog);
        assertTrue(armingLog.exists());
    }
}
