/*
 * Tests AlarmTabService's automatic arming once every tracked device has left. One test swaps a
 * temporary ARP-style table file into the static GeneralFunctions.ARP_TABLE path. The other runs a
 * local server.Server, posts phone positions to it and gives the shadowed LocationManager the
 * panel's own position. setUp stores two favorites, and the Wi-Fi test picks the second as its
 * arming option. The service is created through Robolectric and its timed work is driven by
 * advancing the main looper. tearDown restores the static path and stops the server so later tests
 * start from the usual state.
 */
package com.obrirex.alarmtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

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

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** The service arms when everyone has left: the Wi-Fi devices or the smartphones. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class LeaveArmTest {
    /** Kept, as Android keeps a running service: the preferences hold its listener only weakly. */
    private AlarmTabService service;
    /**
     * Column header of the table format the service parses; each table written below starts with
     * it.
     */
    private static final String ARP_HEADER = "IP address       HW type     Flags       HW address            Mask     Device\n";
    /**
     * Present in both versions of the Wi-Fi table. Its address is not one of the tracked MACs, so
     * it never counts as a tracked device.
     */
    private static final String ROUTER = "127.0.0.1        0x1         0x2         aa:00:00:00:00:fe     *        wlan0\n";
    private Application app;
    private SharedPreferences prefs;
    private HttpServer httpServer;
    /**
     * ARP_TABLE is static, so the path is captured here and put back in tearDown; otherwise the
     * temporary file would stay in use for later tests in the same JVM.
     */
    private final String arpTable = GeneralFunctions.ARP_TABLE;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        // Favorite 1 is named "favorite7", the value later chosen as leaveWifiArmingOption. Its
        // caption "Night" is what the arming log records.
        prefs.edit().putInt("favoriteCount", 2).putString("favoriteName0", app.getString(R.string.default_favorite1))
                .putString("favoriteName1", "favorite7").putString("favoriteNameCaption1", "Night").commit();
    }

    @After
    public void tearDown() {
        GeneralFunctions.ARP_TABLE = arpTable;
        if (httpServer != null) {
            httpServer.stop(0);
        }
    }

    /**
     * Advances the clock in one-second steps, for example idleSeconds(3) runs three steps of one
     * second each.
     */
    private static void idleSeconds(int seconds) {
        for (int i = 0; i < seconds; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    @Test
    public void wifiDevicesLeavingArmTheChosenFavoriteAfterTheCountdown() throws Exception {
        File arp = File.createTempFile("arp", "");
        // Only EE:02 is in the table (written in lower case, while the stored MACs are upper
        // case), so the first check finds device 1 home and device 0 gone.
        Files.write(arp.toPath(), (ARP_HEADER + ROUTER
                + "127.0.0.2        0x1         0x2         aa:bb:cc:dd:ee:02     *        wlan0\n").getBytes(StandardCharsets.UTF_8));
        GeneralFunctions.ARP_TABLE = arp.getPath();
        // Both devices start as present; the three-second countdown and favorite7 apply once the
        // last one leaves.
        prefs.edit().putBoolean("optionLeaveWifi", true).putInt("leaveWifiCount", 2)
                .putString("leaveWifiMac0", "AA:BB:CC:DD:EE:01").putString("leaveWifiMac1", "AA:BB:CC:DD:EE:02")
                .putBoolean("leaveWifiState0", true).putBoolean("leaveWifiState1", true)
                .putString("leaveWifiArmingOption", "favorite7").putInt("leaveWifiCountdown", 3).commit();
        // create() alone runs the first check, as the assertions right after it show.
        service = Robolectric.buildService(AlarmTabService.class).create().get();

        // One device has left, the other is still in the Wi-Fi
        assertFalse(prefs.getBoolean("leaveWifiState0", true));
        assertTrue(prefs.getBoolean("leaveWifiState1", false));
        assertTrue(prefs.getBoolean("RefreshLeaveWifiHome", false));
        // One device is still home, so no countdown starts yet.
        assertFalse(prefs.getBoolean("activateCountdown", false));

        // The second leaves: the countdown runs, then the favorite is armed by leaving Wi-Fi
        Files.write(arp.toPath(), (ARP_HEADER + ROUTER).getBytes(StandardCharsets.UTF_8));
        // After these 30 seconds the service has seen the change and started the countdown but not
        // finished it.
        idleSeconds(30);
        assertFalse(prefs.getBoolean("leaveWifiState1", true));
        assertTrue(prefs.getBoolean("activateCountdown", false));
        assertFalse(prefs.getBoolean("isActive", false));
        // The three-second countdown ends. The arming uses favorite index 1 and is logged with the
        // leave Wi-Fi method and that favorite's caption.
        idleSeconds(3);
        assertTrue(prefs.getBoolean("isActive", false));
        assertFalse(prefs.getBoolean("activateCountdown", true));
        assertEquals(1, prefs.getInt("activateFavorite", 0));
        assertEquals(SensorFunctions.METHOD_LEAVE_WIFI, prefs.getInt("armingLogMethod0", 0));
        assertEquals(1, prefs.getInt("armingLogFunction0", 0));
        assertEquals("Night", prefs.getString("armingLogFloorCaption0", ""));
    }

    /**
     * Registers or updates the phone on the server as the phone itself would. Its token tok1
     * matches leaveSPToken0, and only the latitude varies between calls.
     */
    private void report(String url, double lat) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(url + "smartphones").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(NotifyFunctions.form("name", "Pixel", "mac", "AA:BB:CC:00:00:01", "token", "tok1", "type", "android",
                    "lat", "" + lat, "lng", "13.4").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, post.getResponseCode());
    }

    /** Runs the main looper until the server's answer has written the phone's latitude. */
    private void awaitLatitude(double lat) throws InterruptedException {
        // The server's answer arrives off the main thread and is applied through the main looper,
        // so each round sleeps 20 ms and then idles. 250 rounds give about 5 seconds. The value is
        // compared as a string, e.g. "52.503".
        for (int i = 0; i < 250 && !prefs.getString("leaveSPLat0", "").equals("" + lat); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("" + lat, prefs.getString("leaveSPLat0", ""));
    }

    @Test
    public void smartphoneOutsideTheRadiusArms() throws Exception {
        // Port 0 lets the system pick a free port, read back from getAddress() to build the URL.
        httpServer = server.Server.start(0, Files.createTempDirectory("server").toFile());
        String url = "http://127.0.0.1:" + httpServer.getAddress().getPort() + "/";
        // The service needs coarse location permission and a last known network location to know
        // the panel's own position, here 52.5 / 13.4.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location panel = new Location(LocationManager.NETWORK_PROVIDER);
        panel.setLatitude(52.5);
        panel.setLongitude(13.4);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, panel);
        // Radius 500 m and countdown 0, so leaving arms at once. The phone starts as not home so
        // the first report must switch it.
        prefs.edit().putString("ServerURL", url).putBoolean("optionLeaveSP", true).putInt("leaveSPCount", 1)
                .putString("leaveSPToken0", "tok1").putInt("leaveSPMaxRadius", 500).putInt("leaveSPCountdown", 0)
                .putBoolean("leaveSPState0", false).commit();

        // About 330 m away: at home within 500 m
        report(url, 52.503);
        // The service starts after the first report, so its first server query already finds the
        // phone.
        service = Robolectric.buildService(AlarmTabService.class).create().get();
        awaitLatitude(52.503);
        assertTrue(prefs.getBoolean("leaveSPState0", false));
        // The update time must be the current one, within a minute, not an old value.
        assertTrue(System.currentTimeMillis() - prefs.getLong("leaveSPLastUpdate0", 0) < 60000);
        assertFalse(prefs.getBoolean("isActive", false));

        // About 11 km away: left, and the default favorite is armed at once by leaving smartphone
        report(url, 52.6);
        // Thirty seconds give the service time to query the server again before the latitude is
        // awaited.
        idleSeconds(30);
        awaitLatitude(52.6);
        assertFalse(prefs.getBoolean("leaveSPState0", true));
        assertTrue(prefs.getBoolean("isActive", false));
        // No leaveSPArmingOption is stored, so favorite index 0 is armed.
        assertEquals(0, prefs.getInt("activateFavorite", -1));
        assertEquals(SensorFunctions.METHOD_LEAVE_SP, prefs.getInt("armingLogMethod0", 0));
    }
}
