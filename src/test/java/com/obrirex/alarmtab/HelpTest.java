/*
 * Exercises the help page of the main activity and the pages and dialogs behind it against a real
 * HTTP server from server.Server, started on a free port for each test. setUp points the app's
 * "ServerURL" preference at that server and a fresh temp directory, so a test reads what the app
 * sent from files the server writes there, such as "outbox" and "bugreports", and can seed
 * answers, such as "updates/release". Because the server answers on its own thread, waitFor and
 * waitForAnswer sleep and run the main looper in turns until the app's callbacks have run. Most
 * tests open help through openHelp, click a numbered help row and drive the AlertDialog that
 * follows with confirm.
 */
package com.obrirex.alarmtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** The help page and the pages behind it: activation, updates, PIN, reset, dealer, bug report, info centre. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class HelpTest {
    private Application app;
    private SharedPreferences prefs;
    /**
     * Started fresh in setUp and stopped in tearDown, so no test sees another's server or files.
     */
    private HttpServer httpServer;
    private File serverDir;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("WelcomeScreenShown", true).commit();
        serverDir = Files.createTempDirectory("server").toFile();
        // Port 0 lets the system pick a free port; the real port is read back from the server's
        // address for the URL below.
        httpServer = server.Server.start(0, serverDir);
        // Stored before any activity starts, so the app sends the test's requests to this server.
        prefs.edit().putString("ServerURL", "http://127.0.0.1:" + httpServer.getAddress().getPort() + "/").commit();
    }

    @After
    public void tearDown() {
        // Stopped with no grace delay so the port is given up before the next test starts.
        httpServer.stop(0);
    }

    /** Runs the main looper until the file exists (the server answers on another thread). */
    private static void waitFor(File file) throws InterruptedException {
        // Polls at most 250 times 20 ms, about five seconds, and then returns without failing;
        // reading the missing file afterwards fails instead.
        for (int i = 0; i < 250 && !file.exists(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // The file can appear before the app has handled the server's reply, so the looper runs a
        // while longer.
        waitForAnswer();
    }

    /** Runs the main looper while the server's answer comes back. */
    private static void waitForAnswer() throws InterruptedException {
        // 15 rounds of 20 ms give the answer about 300 ms to arrive, with posted callbacks run
        // after each sleep.
        for (int i = 0; i < 15; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The app started and the help page opened from the drawer's last row. */
    private static MainActivity openHelp() {
        MainActivity activity = HomeArmingTest.start();
        ListView drawer = activity.findViewById(R.id.left_drawer);
        // Help is expected as the drawer's last row, so its position is the adapter's count minus
        // one.
        drawer.performItemClick(null, drawer.getAdapter().getCount() - 1, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof HelpActivity);
        return activity;
    }

    private static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static AlertDialog dialog() {
        // ShadowDialog keeps the latest dialog shown, so after each step this is the dialog that
        // step opened; the cast fails if it is no AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void confirm() {
        // The looper runs after the click so work posted by the button is done before the test
        // goes on.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void activationCodeIsRefusedAndAppStaysUnactivated() throws Exception {
        MainActivity activity = openHelp();
        click(activity, R.id.help7);
        ((EditText) dialog().findViewById(R.id.input_dialog_text)).setText("ABCDE12345XYZ");
        confirm();
        waitForAnswer();
        assertEquals(activity.getString(R.string.activation_refused), message(dialog()));
        // "activationActive" is read with a default of true, so the check passes only if the key
        // was written as false, not if it is missing.
        assertFalse(prefs.getBoolean("VersionActivated", false));
        // After a refusal the code must not be stored at all.
        assertFalse(prefs.contains("ActivationCode"));
        assertFalse(prefs.getBoolean("activationActive", true));
    }

    @Test
    public void forgottenPinIsMailedThroughTheServer() throws Exception {
        // One mail address and an enabled master PIN are seeded, the state in which the PIN can be
        // mailed.
        prefs.edit().putInt("mailCount", 1).putString("mailEntry0", "anna@example.com")
                .putBoolean("optionMasterPIN", true).putString("masterPINCode", "4711").commit();
        MainActivity activity = openHelp();
        click(activity, R.id.help9);
        assertEquals(activity.getString(R.string.ask_send_pin_mail), message(dialog()));
        confirm();
        File outbox = new File(serverDir, "outbox");
        waitFor(outbox);
        // The first file in the outbox is the sent mail; it begins with the recipient line and its
        // body must hold send_pin_text with the PIN filled in.
        String mail = Files.readString(outbox.listFiles()[0].toPath());
        assertTrue(mail.startsWith("To: anna@example.com"));
        assertTrue(mail.contains(activity.getString(R.string.send_pin_text, "4711")));
    }

    @Test
    public void withoutMasterPinNothingIsSent() throws Exception {
        // The same address but no master PIN, so the app must answer with the missing-PIN message
        // and send nothing.
        prefs.edit().putInt("mailCount", 1).putString("mailEntry0", "anna@example.com").commit();
        MainActivity activity = openHelp();
        click(activity, R.id.help9);
        confirm();
        waitForAnswer();
        assertEquals(activity.getString(R.string.master_pin_missing), message(dialog()));
        // The outbox directory never comes into being, which shows no mail reached the server.
        assertFalse(new File(serverDir, "outbox").exists());
    }

    @Test
    public void bugReportReachesTheServer() throws Exception {
        MainActivity activity = openHelp();
        click(activity, R.id.help11);
        ((EditText) activity.findViewById(R.id.nameInput)).setText("Anna");
        ((EditText) activity.findViewById(R.id.mailInput)).setText("anna@example.com");
        ((EditText) activity.findViewById(R.id.inputReport)).setText("The siren stays silent.");
        // Send is clicked and the page is left at once; the report and the answer must still
        // arrive after the page is gone.
        click(activity, R.id.buttonSend);
        // the page is left before its second is over
        activity.SelectItem(MainActivity.PAGE_HOME, 0, false);
        ShadowLooper.idleMainLooper();
        File reports = new File(serverDir, "bugreports");
        waitFor(reports);
        String report = Files.readString(reports.listFiles()[0].toPath());
        // The fields are written one per line, in the order name, mail, report.
        assertTrue(report.contains("name: Anna\nmail: anna@example.com\nreport: The siren stays silent."));
        // The success dialog only appears after a second of looper time, so it is shown by a
        // delayed step.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(activity.getString(R.string.bugreport_success_text), message(dialog()));
    }

    @Test
    public void updateCheckOffersTheNewerVersion() throws Exception {
        // The offered version comes from the file name, 7, and its changelog from the file's text,
        // as the checks below show.
        new File(serverDir, "updates/release").mkdirs();
        Files.writeString(new File(serverDir, "updates/release/7.txt").toPath(), "Louder sirens");
        MainActivity activity = openHelp();
        click(activity, R.id.help1);
        waitForAnswer();
        // The title carries the version number, the message the file's text, and the same text is
        // kept in "versionChangelog".
        assertEquals(activity.getString(R.string.update_available, "7"), shadowOf(dialog()).getTitle().toString());
        assertEquals("Louder sirens", message(dialog()));
        assertEquals("Louder sirens", prefs.getString("versionChangelog", ""));
        assertEquals(activity.getString(R.string.update_download), dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void newerVersionLeavesOneUpdateMessageInTheInfoCentre() throws Exception {
        new File(serverDir, "updates/release").mkdirs();
        Files.writeString(new File(serverDir, "updates/release/7.txt").toPath(), "Louder sirens");
        MainActivity activity = openHelp();
        // Two checks of the same version must still leave one entry, so the info centre gains no
        // duplicate for one update.
        for (int i = 0; i < 2; i++) {
            click(activity, R.id.help1);
            waitForAnswer();
        }
        assertEquals(1, prefs.getInt("infocentralMessagesCount", 0));
        // Entries are stored under index suffixes from 0, and the update's id is "update_"
        // followed by the version.
        assertEquals("update_7", prefs.getString("infocentralMessageID0", ""));
        assertEquals("Louder sirens", prefs.getString("infocentralMessageText0", ""));
        // Back leaves help for a page whose action bar shows the info item, visible while an
        // unread entry exists.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.action_info).isVisible());
        shadowOf(activity).clickMenuItem(R.id.action_info);
        ShadowLooper.idleMainLooper();
        // Item 0 of the info centre list is the update entry; opening it shows the changelog.
        shadowOf(dialog()).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        assertEquals("Louder sirens", message(dialog()));
    }

    @Test
    public void noNewerVersionIsTold() throws Exception {
        // The temp directory holds no updates folder, so nothing newer is offered.
        MainActivity activity = openHelp();
        click(activity, R.id.help1);
        waitForAnswer();
        assertEquals(activity.getString(R.string.update_none), message(dialog()));
    }

    @Test
    public void factoryResetAfterThePinEmptiesPreferencesAndFiles() throws Exception {
        // "optionPIN" makes the reset ask for the PIN first; a sensor and its caption are seeded
        // so the wipe has keys to remove.
        prefs.edit().putBoolean("optionPIN", true).putBoolean("optionMasterPIN", true).putString("masterPINCode", "4711")
                .putInt("sensorCount", 1).putString("sensor0Caption", "Kitchen").commit();
        // A file inside the app's ".photos" folder; the reset must remove the whole folder, not
        // only its files.
        File photo = new File(app.getFilesDir(), ".photos/door.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        MainActivity activity = openHelp();
        click(activity, R.id.help3);
        ((EditText) dialog().findViewById(R.id.pin_dialog_input)).setText("4711");
        confirm();
        assertEquals(activity.getString(R.string.ask_factory_reset), message(dialog()));
        confirm();
        assertFalse(prefs.contains("sensorCount"));
        assertFalse(prefs.contains("masterPINCode"));
        // "FactoryReset" is expected to be set after the wipe, and the activity is finishing.
        assertTrue(prefs.getBoolean("FactoryReset", false));
        assertFalse(photo.getParentFile().exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dealerNameAndLogoShowOnTheDealerAndHomePages() throws Exception {
        // The image permission and a 40 by 20 PNG in external Pictures give the logo picker an
        // image to find.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        File image = new File(Environment.getExternalStorageDirectory(), "Pictures/logo.png");
        image.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", image);
        prefs.edit().putInt("AlarmSystemType", 2).commit();
        MainActivity activity = openHelp();
        click(activity, R.id.help2);
        click(activity, R.id.dealer1);
        // dealer1 on the dealer page opens the edit page in the content frame.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof DealerEditActivity);

        click(activity, R.id.dealer_name);
        ((EditText) dialog().findViewById(R.id.input_dialog_text)).setText("Alarm Meier");
        confirm();
        assertEquals("Alarm Meier", ((TextView) activity.findViewById(R.id.subtextDealerName)).getText().toString());

        click(activity, R.id.dealer_logo);
        // Two list dialogs follow each other and item 1 is chosen in each; the outcome checked is
        // a copy of the picked image under the app's ".dealer" folder.
        shadowOf(dialog()).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        shadowOf(dialog()).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        String logo = new File(app.getFilesDir(), ".dealer/logo.png").getPath();
        assertEquals(logo, prefs.getString("valueDealerImage", ""));
        // The copy's path is stored in "valueDealerImage" and a file exists there.
        assertTrue(new File(logo).isFile());

        activity.SelectItem(MainActivity.PAGE_HOME, 0, false);
        ShadowLooper.idleMainLooper();
        ImageView header = activity.findViewById(R.id.headerText);
        // The home header's bitmap must come from the copied file's path, not from the picture in
        // external storage.
        assertEquals(logo, shadowOf(((BitmapDrawable) header.getDrawable()).getBitmap()).getCreatedFromPath());
    }

    @Test
    public void appearanceColourColoursTheDrawer() {
        MainActivity activity = openHelp();
        click(activity, R.id.help5);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof AppearanceActivity);
        click(activity, R.id.appearanceColor);
        // The colour swatches carry their colour string as a tag, so the click finds the swatch by
        // that tag.
        dialog().getWindow().getDecorView().findViewWithTag("#3f5f8f").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("#3f5f8f", prefs.getString("ColorThemeString", ""));
        // The stored string "#3f5f8f" comes back as the drawer colour with full alpha added,
        // 0xff3f5f8f.
        assertEquals(0xff3f5f8f, ((ColorDrawable) activity.mDrawerLayout.getBackground()).getColor());
    }

    @Test
    public void infoCentreListsUnreadMessagesAndDeletesThem() {
        // The message is added before the activity starts, so the info item shows from the first
        // menu build.
        InfoFunctions.addInfocentralMessage(app, "m1", 1000, "Rebooted", "The tablet was restarted.", "", "", false);
        MainActivity activity = HomeArmingTest.start();
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.action_info).isVisible());
        shadowOf(activity).clickMenuItem(R.id.action_info);
        ShadowLooper.idleMainLooper();
        shadowOf(dialog()).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        assertEquals("The tablet was restarted.", message(dialog()));
        // Opening the entry sets "infocentralMessageRead0", and with no unread entry left the info
        // item is hidden again.
        assertTrue(prefs.getBoolean("infocentralMessageRead0", false));
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.action_info).isVisible());
        // The negative button removes the message; afterwards no visible message is left.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, InfoFunctions.infocentralVisibleMessagesCount(app));
    }

    @Test
    public void recommendationIsMailedToTheFriend() throws Exception {
        prefs.edit().putInt("AlarmSystemType", 2).commit();
        MainActivity activity = openHelp();
        click(activity, R.id.help6);
        ((EditText) dialog().findViewById(R.id.nameInput)).setText("Anna");
        ((EditText) dialog().findViewById(R.id.mailInput)).setText("anna@example.com");
        ((EditText) dialog().findViewById(R.id.recommend_friend_input)).setText("ben@example.com");
        confirm();
        File outbox = new File(serverDir, "outbox");
        waitFor(outbox);
        String mail = Files.readString(outbox.listFiles()[0].toPath());
        // The mail goes to the friend's address, and its subject is recommend_subject with the
        // sender's name filled in.
        assertTrue(mail.startsWith("To: ben@example.com\nSubject: " + activity.getString(R.string.recommend_subject, "Anna")));
    }

    @Test
    public void resetHintsShowsThemAgain() {
        // Both hints are switched off before help opens, so the reset can be seen turning them
        // back on.
        prefs.edit().putInt("AlarmSystemType", 2).putBoolean("hintPINSettings", false).putBoolean("hintMyData", false).commit();
        MainActivity activity = openHelp();
        click(activity, R.id.help8);
        confirm();
        assertTrue(prefs.getBoolean("hintPINSettings", false));
        assertTrue(prefs.getBoolean("hintMyData", false));
    }

    @Test
    public void automaticRebootIsScheduledAtItsTime() {
        MainActivity activity = openHelp();
        click(activity, R.id.help13);
        ((CheckBox) ((LinearLayout) dialog().findViewById(R.id.reboot_timer_layout)).getChildAt(0)).setChecked(true);
        confirm();
        assertTrue(prefs.getBoolean("AutoRebootActive", false));
        java.util.Calendar at = java.util.Calendar.getInstance();
        // peekNextScheduledAlarm gives the earliest alarm; its trigger time must fall at 03:00
        // local time.
        at.setTimeInMillis(shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().triggerAtTime);
        assertEquals(3, at.get(java.util.Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(java.util.Calendar.MINUTE));

        // switched off in a recreated panel, no reboot is left
        MainActivity again = openHelp();
        // A second activity opens the panel again; unchecking and confirming must cancel the
        // alarm, leaving none scheduled.
        click(again, R.id.help13);
        ((CheckBox) ((LinearLayout) dialog().findViewById(R.id.reboot_timer_layout)).getChildAt(0)).setChecked(false);
        confirm();
        assertTrue(shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
    }
}
