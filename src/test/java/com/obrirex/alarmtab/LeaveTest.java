/*
 * Works the leave Wi-Fi and leave smartphone settings pages inside MainActivity. Devices are added
 * from a temporary ARP-style table or from a local server.Server, kept under indexed "leaveWifi…"
 * and "leaveSP…" preference keys, and switched or deleted through a question dialog. The
 * smartphone page's radius and arming favorite options are stored as well. Helpers open a page
 * through HomeArmingTest.start() and SelectItem, press a button on the latest AlertDialog, and
 * read row titles from the voiceCommandsContent list that both pages fill. tearDown restores the
 * static table path and stops the server.
 */
package com.obrirex.alarmtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** The leave Wi-Fi and leave smartphone pages: devices added from the network and the server, switched and deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class LeaveTest {
    private SharedPreferences prefs;
    private HttpServer httpServer;
    /**
     * Captured so tearDown can restore the static ARP_TABLE path changed by the Wi-Fi test.
     */
    private final String arpTable = GeneralFunctions.ARP_TABLE;

    @Before
    public void setUp() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        // commit() stores the flag synchronously before any activity starts.
        prefs.edit().putBoolean("WelcomeScreenShown", true).commit();
    }

    @After
    public void tearDown() {
        GeneralFunctions.ARP_TABLE = arpTable;
        if (httpServer != null) {
            httpServer.stop(0);
        }
    }

    /**
     * Starts the app on home and then switches to the requested page; the idle lets the new
     * fragment build its views.
     */
    private static MainActivity open(String page) {
        MainActivity activity = HomeArmingTest.start();
        activity.SelectItem(page, 0, false);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Acts on the most recently shown dialog, so it must be called right after the wanted dialog
     * opens; the idle then applies the button's result.
     */
    private static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Both leave pages list their devices in voiceCommandsContent; row is a zero-based child
     * index.
     */
    private static String rowTitle(MainActivity activity, int row) {
        LinearLayout list = activity.findViewById(R.id.voiceCommandsContent);
        return ((TextView) list.getChildAt(row).findViewById(R.id.listItemTitle)).getText().toString();
    }

    @Test
    public void addsWifiDeviceFoundInArpTable() throws Exception {
        File arp = File.createTempFile("arp", "");
        // Header, one row with flag 0x0 and an all-zero MAC, and one row with flag 0x2.
        Files.write(arp.toPath(), ("IP address       HW type     Flags       HW address            Mask     Device\n"
                + "127.0.0.3        0x1         0x0         00:00:00:00:00:00     *        wlan0\n"
                + "127.0.0.2        0x1         0x2         aa:bb:cc:dd:ee:01     *        wlan0\n").getBytes(StandardCharsets.UTF_8));
        GeneralFunctions.ARP_TABLE = arp.getPath();
        MainActivity activity = open(MainActivity.PAGE_SETTINGS_ARMING_TYPES_LEAVEWIFI);
        activity.findViewById(R.id.buttonAdd).performClick();
        // The test lets a second of looper time pass before it reads the add dialog.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // The unanswered entry (flag 0x0) is not offered
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner devices = dialog.findViewById(R.id.leave_dialog_device);
        assertEquals(1, devices.getCount());
        ((EditText) dialog.findViewById(R.id.leave_dialog_caption)).setText("Laptop");
        click(AlertDialog.BUTTON_POSITIVE);
        // The stored entry takes the IP from the row's first column, the MAC in upper case, and
        // starts switched on. Its list title is "caption (MAC)".
        assertEquals(1, prefs.getInt("leaveWifiCount", 0));
        assertEquals("127.0.0.2", prefs.getString("leaveWifiIP0", ""));
        assertEquals("AA:BB:CC:DD:EE:01", prefs.getString("leaveWifiMac0", ""));
        assertTrue(prefs.getBoolean("leaveWifiState0", false));
        assertEquals("Laptop (AA:BB:CC:DD:EE:01)", rowTitle(activity, 0));

        // A device already added is not offered again
        activity.findViewById(R.id.buttonAdd).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(activity.getString(R.string.leave_wifi_none_found),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void addsSmartphoneRegisteredOnServer() throws Exception {
        // Port 0 picks a free port. The phone is registered on the server before the page opens,
        // so the add dialog finds it.
        httpServer = server.Server.start(0, Files.createTempDirectory("server").toFile());
        String url = "http://127.0.0.1:" + httpServer.getAddress().getPort() + "/";
        prefs.edit().putString("ServerURL", url).commit();
        HttpURLConnection post = (HttpURLConnection) new URL(url + "smartphones").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(NotifyFunctions.form("name", "Pixel", "mac", "AA:BB:CC:00:00:01", "token", "tok1", "type", "android",
                    "lat", "52.5", "lng", "13.4").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, post.getResponseCode());

        MainActivity activity = open(MainActivity.PAGE_SETTINGS_ARMING_TYPES_LEAVESP);
        activity.findViewById(R.id.buttonAdd).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The dialog waits behind a progress dialog for the server's answer
        for (int i = 0; i < 250 && ShadowDialog.getLatestDialog().findViewById(R.id.leave_dialog_device) == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        Spinner phones = ShadowDialog.getLatestDialog().findViewById(R.id.leave_dialog_device);
        // The spinner label joins the posted name with the posted type shown as "Android".
        assertEquals("Pixel (Android)", phones.getItemAtPosition(0).toString());
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, prefs.getInt("leaveSPCount", 0));
        assertEquals("tok1", prefs.getString("leaveSPToken0", ""));
        assertEquals("AA:BB:CC:00:00:01", prefs.getString("leaveSPMac0", ""));
        // The latitude is stored as the posted string, and the update time must be current.
        assertEquals("52.5", prefs.getString("leaveSPLat0", ""));
        assertTrue(System.currentTimeMillis() - prefs.getLong("leaveSPLastUpdate0", 0) < 60000);
        // Smartphone rows show only the name, unlike Wi-Fi rows, which add the MAC.
        assertEquals("Pixel", rowTitle(activity, 0));
    }

    @Test
    public void entriesSwitchAndDeleteThroughTheQuestion() {
        // Two entries per page, with state and update time set only on the second ones, so a later
        // check can tell which entry moved into slot 0.
        prefs.edit().putInt("leaveWifiCount", 2)
                .putString("leaveWifiCaption0", "Laptop").putString("leaveWifiMac0", "AA:00:00:00:00:01")
                .putString("leaveWifiCaption1", "Phone").putString("leaveWifiMac1", "AA:00:00:00:00:02").putBoolean("leaveWifiState1", false)
                .putInt("leaveSPCount", 2).putString("leaveSPCaption0", "Anna").putString("leaveSPToken0", "t0")
                .putString("leaveSPCaption1", "Ben").putString("leaveSPToken1", "t1").putLong("leaveSPLastUpdate1", 42L).commit();
        MainActivity activity = open(MainActivity.PAGE_SETTINGS_ARMING_TYPES_LEAVEWIFI);
        LinearLayout list = activity.findViewById(R.id.voiceCommandsContent);
        list.getChildAt(0).performClick();
        // Tapping row 0 opens the question; its neutral button switches the entry, which then
        // reads as off.
        click(AlertDialog.BUTTON_NEUTRAL);
        assertFalse(prefs.getBoolean("leaveWifiState0", true));

        list.getChildAt(0).performClick();
        // The positive button deletes row 0. Entry 1 moves down to index 0 with its MAC and off
        // state, and the count and list both shrink to one.
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, prefs.getInt("leaveWifiCount", 0));
        assertEquals("AA:00:00:00:00:02", prefs.getString("leaveWifiMac0", ""));
        assertFalse(prefs.getBoolean("leaveWifiState0", true));
        assertEquals(1, list.getChildCount());
        assertEquals("Phone (AA:00:00:00:00:02)", rowTitle(activity, 0));

        activity.SelectItem(MainActivity.PAGE_SETTINGS_ARMING_TYPES_LEAVESP, 0, false);
        ShadowLooper.idleMainLooper();
        ((LinearLayout) activity.findViewById(R.id.voiceCommandsContent)).getChildAt(0).performClick();
        // Deleting smartphone 0 moves every field of entry 1 down, including its token and its
        // update time of 42.
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, prefs.getInt("leaveSPCount", 0));
        assertEquals("t1", prefs.getString("leaveSPToken0", ""));
        assertEquals(42L, prefs.getLong("leaveSPLastUpdate0", 0));
        assertEquals("Ben", rowTitle(activity, 0));
    }

    @Test
    public void optionsStoreCountdownRadiusAndFavorite() {
        // Favorite 1, named "favorite7" with caption "Night", becomes the second choice in the
        // arming option list.
        prefs.edit().putInt("favoriteCount", 2).putString("favoriteName1", "favorite7").putString("favoriteNameCaption1", "Night").commit();
        MainActivity activity = open(MainActivity.PAGE_SETTINGS_ARMING_TYPES_LEAVESP);
        // On this page the radius row has the id leaveWifiRadius. Its dialog puts the NumberPicker
        // as the first child of the custom frame.
        activity.findViewById(R.id.leaveWifiRadius).performClick();
        NumberPicker picker = (NumberPicker) ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom)).getChildAt(0);
        // Setting the picker to its maximum stores 5000 and shows "5000" with the meters unit.
        picker.setValue(picker.getMaxValue());
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(5000, prefs.getInt("leaveSPMaxRadius", 0));
        assertEquals("5000 " + activity.getString(R.string.meters), ((TextView) activity.findViewById(R.id.subtextRadius)).getText().toString());

        activity.findViewById(R.id.leaveWifiArmingOption).performClick();
        // Choosing the second list row stores the favorite's name and shows its caption.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals("favorite7", prefs.getString("leaveSPArmingOption", ""));
        assertEquals("Night", ((TextView) activity.findViewById(R.id.subtextArmingOption)).getText().toString());
    }
}
