/*
 * Seeds the preferences with one SMS recipient, a window sensor and a smart-home switch, then
 * creates AlarmTabService and drives it. Input comes through UI arming from HomeArmingTest, sensor
 * and system broadcasts, and a recreated service. Results are checked through Robolectric shadows:
 * the last Bluetooth LE manufacturer data, the last SMS, created media players, started services,
 * and mail files written by a local HTTP server. Several tests change timing preferences and then
 * build a fresh service, because the setUp service was created before those keys existed.
 */
package com.obrirex.alarmtab;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.telephony.SmsManager;
import android.widget.LinearLayout;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;

/** The service's smart-home automation and its info notices. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class AutomationTest {
    private Application app;
    private SharedPreferences prefs;
    /** Held as Android holds a running service: its preference listener is only weakly held. */
    private AlarmTabService service;

    /** An SMS recipient, the window sensor MID 7 in favorite 0, and switch MID 12 at address A1B2. */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the service created two lines below already sees the
        // sensor, the switch and the SMS entry.
        prefs.edit().putBoolean("WelcomeScreenShown", true).putInt("smsCount", 1).putString("smsEntry0", "+49151234")
                .putInt("sensorCount", 1).putInt("sensor0MID", 7).putString("sensor0Caption", "Kitchen window")
                .putInt("sensor0Type", 1).putInt("sensor0State", 1).putInt("sensor0FavoriteCount", 1)
                .putString("sensor0Favorite0", app.getString(R.string.default_favorite1))
                .putInt("smartHomeCount", 1).putInt("smartHome0MID", 12).putString("smartHome0Address", "A1B2").commit();
        // Granted before the service is created, so switch commands can be sent as LE
        // advertisements.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_ADVERTISE);
        service = Robolectric.buildService(AlarmTabService.class).create().get();
        // Clears any SMS sent while the service was created, so each test's assertions see only
        // the messages it caused.
        sms().clearLastSentTextMessageParams();
    }

    private static ShadowSmsManager sms() {
        return shadowOf(SmsManager.getDefault());
    }

    /** Arms favorite 0 from home, without countdown. */
    private static MainActivity armFromHome() {
        MainActivity activity = HomeArmingTest.start();
        ((LinearLayout) activity.findViewById(R.id.activateList)).getChildAt(0).findViewById(R.id.activateItem).performClick();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static ShadowBluetoothLeAdvertiser advertiser() {
        return Shadow.extract(BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser());
    }

    /** The switch command last advertised. */
    private static byte[] lastCommand() {
        // Switch commands travel as manufacturer-specific data under MainActivity's company id.
        // The result is the payload of the most recent advertisement only.
        return advertiser().getLastAdvertisingData().getManufacturerSpecificData().get(MainActivity.SWITCH_ADVERTISE_COMPANY_ID);
    }

    /** Today's number in the weekday keys, Monday 1 to Sunday 7. */
    private static int today() {
        // Calendar counts Sunday as 1 and Saturday as 7. Sunday gives (1+5)%7+1 = 7, Monday gives
        // 7%7+1 = 1, and Saturday gives 12%7+1 = 6.
        return (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
    }

    private void windowReports() {
        // The sensormid of 7 matches sensor0MID from setUp, so the report is tied to the kitchen
        // window sensor.
        app.sendBroadcast(new Intent("com.obrirex.alarmtab.EXTERNAL_SENSOR")
                .putExtra("sensortype", app.getString(R.string.sensor_window)).putExtra("sensorfunc", "4")
                .putExtra("sensoraddress", "A7").putExtra("sensormid", 7));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void armedSwitchIsSwitchedOnForItsArmedTime() {
        prefs.edit().putBoolean("smartHome0TurnOnArmedRight", true).putInt("smartHome0TurnOnArmedTimeRight", 20).commit();
        armFromHome();
        // The first two bytes are the address "A1B2". The last four bytes hold the time
        // big-endian: 0,0,0,20 is 20. The third byte is 2 here for the Right side and 1 in the
        // Left test below.
        assertArrayEquals(new byte[] {(byte) 0xA1, (byte) 0xB2, 2, 2, 0, 0, 0, 20}, lastCommand());
        // The service also records the switch state and its timer per side.
        assertEquals(1, prefs.getInt("smartHome0LastSwitchRight", 0));
        assertEquals(20, prefs.getInt("smartHome0LastSwitchTimerRight", 0));
    }

    @Test
    public void sensorEventSwitchesOnlyOnTheActTimersDays() {
        // This sensor event would switch the left side on for 30 with MID 7, but the act timer is
        // enabled while today's day flag is 0.
        prefs.edit().putBoolean("smartHome0TurnOnSensorEvent2Left", true).putInt("smartHome0TurnOnSensorEvent2MIDLeft", 7)
                .putInt("smartHome0TurnOnSensorEvent2TimeLeft", 30)
                .putBoolean("smartHome0TurnOnActTimerLeft", true).putInt("smartHome0TurnOnActTimerDay" + today() + "Left", 0).commit();
        // The request count is taken before the report. An unchanged count afterwards means the
        // report sent no switch command.
        int sent = advertiser().getAdvertisementRequestCount();
        windowReports();
        assertEquals(sent, advertiser().getAdvertisementRequestCount());
        // Only today's flag changes, so the second, identical report is expected to switch.
        prefs.edit().putInt("smartHome0TurnOnActTimerDay" + today() + "Left", 1).commit();
        windowReports();
        assertArrayEquals(new byte[] {(byte) 0xA1, (byte) 0xB2, 1, 2, 0, 0, 0, 30}, lastCommand());
    }

    @Test
    public void weekdayTimerSwitchesOnForTheDaysTimerWindow() throws InterruptedException {
        // Near the end of a minute, the test waits past it, so the hour and minute read below
        // still match when the service checks them.
        if (Calendar.getInstance().get(Calendar.SECOND) >= 58) {
            Thread.sleep(2500);
        }
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        // The window runs from now to one hour later, with the hour wrapping: 23:40 gives an end
        // of 0:40.
        prefs.edit().putBoolean("smartHome0TurnOnTimerRight", true).putInt("smartHome0TurnOnTimerDay" + today() + "Right", 1)
                .putInt("timerStartHour" + today(), hour).putInt("timerStartMinute" + today(), now.get(Calendar.MINUTE))
                .putInt("timerEndHour" + today(), (hour + 1) % 24).putInt("timerEndMinute" + today(), now.get(Calendar.MINUTE)).commit();
        // A new service is needed because the one from setUp was created before these timer keys
        // were written.
        service = Robolectric.buildService(AlarmTabService.class).create().get();
        // 0x0E10 is 3600, the length of the one-hour window, in the same big-endian time bytes.
        assertArrayEquals(new byte[] {(byte) 0xA1, (byte) 0xB2, 2, 2, 0, 0, 0x0E, 0x10}, lastCommand());
    }

    @Test
    public void armingSendsTheArmingSmsOnlyWithItsOption() {
        MainActivity activity = armFromHome();
        // Without optionArmingSMS, arming sends no SMS.
        assertNull(sms().getLastSentTextMessageParams());
        // checkDeactivateTab runs between the two armings, then the option is turned on for the
        // second.
        activity.checkDeactivateTab();
        prefs.edit().putBoolean("optionArmingSMS", true).commit();
        armFromHome();
        assertEquals(app.getString(R.string.notice_armed, app.getString(R.string.default_favorite1)),
                sms().getLastSentTextMessageParams().getText());
    }

    @Test
    public void alarmPlaysTheAnnouncementWithItsAlarmTriggerOn() throws Exception {
        // Two empty files are registered with ShadowMediaPlayer, each with a 2000 ms duration, so
        // a player given either path can be prepared and started.
        String[] paths = new String[2];
        for (int i = 0; i < 2; i++) {
            File file = new File(app.getFilesDir(), ".voice/" + i + ".m4a");
            file.getParentFile().mkdirs();
            file.createNewFile();
            paths[i] = file.getPath();
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(paths[i]), new ShadowMediaPlayer.MediaInfo(2000, 0));
            prefs.edit().putString("smartHomeVoice" + i + "FilePath", paths[i]).commit();
        }
        // Voice 0 turns its alarm trigger off, while voice 1 leaves the key unset. The assertions
        // expect a single player, for file 1.
        prefs.edit().putInt("smartHomeVoiceCount", 2).putBoolean("smartHomeVoice0TurnOnAlarm", false).commit();
        armFromHome();
        final ArrayList<ShadowMediaPlayer> players = new ArrayList<>();
        // The listener is installed after arming, so only players created by the alarm itself are
        // counted.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        windowReports();
        assertTrue(prefs.getBoolean("isAlarm", false));
        assertEquals(1, players.size());
        assertEquals(DataSource.toDataSource(paths[1]), players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    @Test
    public void chargerAndConnectionBroadcastsSendTheirNotices() {
        prefs.edit().putBoolean("optionChargerSMS", true).putBoolean("optionConnectionSMS", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.notice_charger_disconnected), sms().getLastSentTextMessageParams().getText());
        // EXTRA_NO_CONNECTIVITY set to true marks the connectivity change as a loss.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.notice_connection_lost), sms().getLastSentTextMessageParams().getText());
    }

    @Test
    public void bootStartsTheServiceAndSendsTheRebootNotice() {
        // The boot broadcast reaches ServiceStarter, which sends the reboot notice and starts
        // AlarmTabService because no running instance is listed.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertEquals(AlarmTabService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(app.getString(R.string.notice_reboot), sms().getLastSentTextMessageParams().getText());
    }

    @Test
    public void checkMailReachesTheServersOutboxAtItsTime() throws Exception {
        File serverDir = Files.createTempDirectory("server").toFile();
        // Port 0 lets the server pick a free port. The actual port is read back from its address
        // for ServerURL.
        HttpServer httpServer = server.Server.start(0, serverDir);
        try {
            if (Calendar.getInstance().get(Calendar.SECOND) >= 58) {
                Thread.sleep(2500);
            }
            Calendar now = Calendar.getInstance();
            // The GSM check mail is due at the current hour and minute, for the single mail
            // recipient.
            prefs.edit().putString("ServerURL", "http://127.0.0.1:" + httpServer.getAddress().getPort() + "/")
                    .putInt("mailCount", 1).putString("mailEntry0", "anna@example.org").putBoolean("optionGSMConnectionMail", true)
                    .putInt("CheckGSMMailHour", now.get(Calendar.HOUR_OF_DAY)).putInt("CheckGSMMailMinute", now.get(Calendar.MINUTE)).commit();
            // A new service is built so it reads the mail settings written just above.
            service = Robolectric.buildService(AlarmTabService.class).create().get();
            File outbox = new File(serverDir, "outbox");
            // Polls at most 250 times, 20 ms apart, about 5 s in all, until the outbox holds a
            // file.
            for (int i = 0; i < 250 && (outbox.list() == null || outbox.list().length == 0); i++) {
                Thread.sleep(20);
            }
            Thread.sleep(100);
            String mail = Files.readString(outbox.listFiles()[0].toPath());
            assertTrue(mail.startsWith("To: anna@example.org\nSubject: " + app.getString(R.string.notice_gsm_check)));
        } finally {
            // Stopping the server in finally frees its port even when an assertion fails.
            httpServer.stop(0);
        }
    }
}
