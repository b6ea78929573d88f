/*
 * Drives the command path from outside the service. receiveSMS broadcasts a hand-built SMS PDU and
 * receiveCall broadcasts a ringing phone state. The receiver checks the sender against the flagged
 * numbers and, for an SMS, the PIN; an accepted command starts the service with an ACTION_COMMAND
 * intent. runCommand passes that intent to the service built in setUp, and the tests read the
 * result from the shared preferences: isActive and the numbered armingLog keys. An accepted SMS is
 * answered before the service runs the command, and one test reads the notice mail from a local
 * HTTP server's outbox folder.
 */
package com.obrirex.alarmtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Arming and disarming by SMS command and by phone call. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class CommandsTest {
    /**
     * This is the international form. The flagged entries below are written in national form, as
     * "0171 1234567" with a space or as "01711234567", and the tests expect both to match this
     * sender.
     */
    private static final String SENDER = "+491711234567";
    private Application app;
    private SharedPreferences prefs;
    /**
     * Set only by the SMS command test; tearDown stops it only when it was set.
     */
    private HttpServer httpServer;
    /**
     * Kept so runCommand can hand the started command to this instance.
     */
    private AlarmTabService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The same preference file the app reads, so the values committed here are what the
        // receiver and the service see.
        prefs = app.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        String favorite = app.getString(R.string.default_favorite1);
        // One favorite. User Anna's PIN 4711 may arm favorite 0 through the PINFavorite keys, and
        // 9876 is the master PIN. Both PIN options are on.
        prefs.edit().putInt("favoriteCount", 1).putString("favoriteName0", favorite)
                .putBoolean("optionPIN", true).putBoolean("optionMasterPIN", true).putString("masterPINCode", "9876")
                .putInt("PINCount", 1).putString("PINUser0", "Anna").putString("PINValue0", "4711")
                .putInt("PINFavoriteCount0", 1).putString("PINFavorite0Name0", favorite).commit();
        service = Robolectric.buildService(AlarmTabService.class).create().get();
        // Clears whatever creating the service started, so the next started service that
        // runCommand takes is the one a received command started.
        shadowOf(app).clearStartedServices();
        // After this, lastSMS returns null until the test itself sends a message.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
    }

    @After
    public void tearDown() {
        if (httpServer != null) {
            httpServer.stop(0);
        }
    }

    /** An SMS-DELIVER PDU from the number (international with +) with the text in UCS-2. */
    private static byte[] pdu(String from, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String digits = from.replace("+", "");
        // A service-centre address of length zero, so the sender field follows right after the
        // header octet.
        out.write(0);
        out.write(0x04);
        // The sender length counts digits, not bytes: 12 for SENDER.
        out.write(digits.length());
        // The type of number is 0x91 when the number starts with "+" and 0x81 otherwise.
        out.write(from.startsWith("+") ? 0x91 : 0x81);
        // Digits are packed two per byte, so an odd count gets an F filler: "123" becomes "123F".
        String padded = digits.length() % 2 == 1 ? digits + "F" : digits;
        for (int i = 0; i < padded.length(); i += 2) {
            // Each pair is written low digit first. "49" is parsed as "94" and written as 0x94,
            // and "3F" becomes 0xF3.
            out.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
        }
        // Protocol identifier zero.
        out.write(0);
        // Coding byte for the UCS-2 body built below with UTF_16BE.
        out.write(0x08);
        // A seven-byte service-centre timestamp; no test here reads it back.
        out.writeBytes(new byte[] {0x42, 0x10, 0x10, 0, 0, 0, 0});
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // User data length in bytes, two per character: "Arm 4711" gives 16. Only the low eight
        // bits are written, so the body must stay within 255 bytes.
        out.write(body.length);
        out.writeBytes(body);
        return out.toByteArray();
    }

    private void receiveSMS(String from, String text) {
        // The extras mirror the platform's SMS_RECEIVED intent: an array of PDUs and their format.
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[] {pdu(from, text)}).putExtra("format", "3gpp"));
        // Runs the receiver on the main looper, so its answer SMS and service start are visible
        // when this returns.
        ShadowLooper.idleMainLooper();
    }

    private void receiveCall(String from) {
        // A ringing state with the caller's number, the case the call command reacts to.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, from));
        ShadowLooper.idleMainLooper();
    }

    /** Hands the service the command that the receiver started it with, as Android does. */
    private void runCommand() {
        Intent intent = shadowOf(app).getNextStartedService();
        // Fails when the receiver started nothing, or started something other than a command.
        assertEquals(AlarmTabService.ACTION_COMMAND, intent.getAction());
        // Flags 0 and start id 1, as for a first start.
        service.onStartCommand(intent, 0, 1);
    }

    private static ShadowSmsManager.TextSmsParams lastSMS() {
        // Null when nothing was sent since setUp cleared it.
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    @Test
    public void smsCommandsFromAFlaggedNumberArmAndDisarmAndAnswer() throws Exception {
        File serverDir = Files.createTempDirectory("server").toFile();
        // The real port is read back from httpServer.getAddress() to build the ServerURL below.
        httpServer = server.Server.start(0, serverDir);
        // SMS commands are on, with one flagged number in national form with a space. Command
        // notices go by mail only, to one address.
        prefs.edit().putString("ServerURL", "http://127.0.0.1:" + httpServer.getAddress().getPort() + "/")
                .putBoolean("optionSMSCommand", true).putInt("smsCount", 1).putString("smsEntry0", "0171 1234567")
                .putBoolean("SMSCommandNotify", true).putBoolean("SMSCommandNotifySMS", false)
                .putInt("mailCount", 1).putString("mailEntry0", "anna@example.org").commit();

        // A capitalised "Arm" with Anna's PIN. The answer goes back to the sender before the
        // service has run the command.
        receiveSMS(SENDER, "Arm 4711");
        // The expected answer is the arm label followed by the favorite's name in parentheses.
        String armed = app.getString(R.string.arm) + " (" + app.getString(R.string.default_favorite1) + ")";
        assertEquals(SENDER, lastSMS().getDestinationAddress());
        assertEquals(armed, lastSMS().getText());
        runCommand();
        // Arming log entry 0 records function 1 for arming, the SMS method, and the user whose PIN
        // matched.
        assertTrue(prefs.getBoolean("isActive", false));
        assertEquals(1, prefs.getInt("armingLogFunction0", 0));
        assertEquals(SensorFunctions.METHOD_SMS, prefs.getInt("armingLogMethod0", 0));
        assertEquals("Anna", prefs.getString("armingLogUser0", ""));

        // The notice goes by mail only, its SMS channel being off
        File outbox = new File(serverDir, "outbox");
        // The mail arrives asynchronously. This polls up to 250 times 20 ms, five seconds in all,
        // for the outbox to appear, then waits 100 ms more for the file inside it to be written.
        for (int i = 0; i < 250 && !outbox.exists(); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(100);
        // Exactly one mail is expected, so the first file in the outbox is it.
        String mail = Files.readString(outbox.listFiles()[0].toPath());
        assertTrue(mail.startsWith("To: anna@example.org\nSubject: " + app.getString(R.string.sms_command)));
        // The body holds the command_notice text filled in with the answer, the sender and the
        // user.
        assertTrue(mail.contains(app.getString(R.string.command_notice, armed, SENDER, "Anna")));

        // "disarm" holds "arm": it disarms, here with the master PIN
        receiveSMS(SENDER, "disarm 9876");
        assertTrue(lastSMS().getText().startsWith(app.getString(R.string.disarm)));
        runCommand();
        assertFalse(prefs.getBoolean("isActive", true));
        // Entry 1 records function 0 for disarming; the default of 1 makes a missing key fail.
        assertEquals(0, prefs.getInt("armingLogFunction1", 1));
        assertEquals(SensorFunctions.METHOD_SMS, prefs.getInt("armingLogMethod1", 0));

        // With the master PIN deleted, as the PIN page does it, Anna's PIN still arms
        prefs.edit().putBoolean("optionMasterPIN", false).remove("masterPINUser").remove("masterPINCode")
                .putBoolean("optionPIN", false).commit();
        // A lowercase "arm" matches as well.
        receiveSMS(SENDER, "arm 4711");
        runCommand();
        assertTrue(prefs.getBoolean("isActive", false));
    }

    @Test
    public void smsFromAnUnflaggedNumberOrWithAWrongPINDoesNothing() {
        // SENDER is flagged for commands by default, with no smsEntryCommand0 key. The second
        // entry is listed but has its command flag off.
        prefs.edit().putBoolean("optionSMSCommand", true).putInt("smsCount", 2)
                .putString("smsEntry0", SENDER).putString("smsEntry1", "+4930999999").putBoolean("smsEntryCommand1", false).commit();
        // Three rejected cases: a listed number without the command flag, the flagged number with
        // a wrong PIN, and a number not listed at all.
        receiveSMS("+4930999999", "arm 4711");
        receiveSMS(SENDER, "arm 4712");
        receiveSMS("+4930888888", "arm 4711");
        // A rejected SMS neither starts the service, nor sends an answer, nor arms.
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(lastSMS());
        assertFalse(prefs.getBoolean("isActive", false));
    }

    @Test
    public void callsFromAFlaggedNumberToggleArming() {
        // Phone commands are on, with one number in national form; a call carries no PIN.
        prefs.edit().putBoolean("optionPhoneCommand", true).putInt("phoneCount", 1).putString("phoneEntry0", "01711234567").commit();
        // The first ring arms, writing entry 0 with the phone call method.
        receiveCall(SENDER);
        runCommand();
        assertTrue(prefs.getBoolean("isActive", false));
        assertEquals(SensorFunctions.METHOD_PHONE_CALL, prefs.getInt("armingLogMethod0", 0));

        // The next ring from the same number toggles back, writing entry 1 with function 0.
        receiveCall(SENDER);
        runCommand();
        assertFalse(prefs.getBoolean("isActive", true));
        assertEquals(0, prefs.getInt("armingLogFunction1", 1));
        assertEquals(SensorFunctions.METHOD_PHONE_CALL, prefs.getInt("armingLogMethod1", 0));
    }
}
