/*
 * Covers the home-screen widget, AlarmTabService restarts on destroy, device-admin broadcasts
 * handled by AdminReceiver together with LockScreen, and the native SimpleLame encoder. Service
 * and activity starts are observed through the application shadow's queues. Most tests clear those
 * queues just before the step under test, so the next started intent or service is the one that
 * step caused. The widget test swaps in a shadow so that provider-wide widget updates reach the
 * created widget.
 */
package com.obrirex.alarmtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RemoteViews;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.TimeUnit;

/** The widget, the service restart, device admin and the lock screen, and the MP3 encoder. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class BackgroundTest {
    private Application app;
    private SharedPreferences prefs;

    /** Hands the views meant for all of a provider's widgets to each of them, as the system does. */
    @Implements(AppWidgetManager.class)
    public static class ProviderWidgetManager extends ShadowAppWidgetManager {
        /**
         * Expands a provider-wide update into the id-based update for every widget id of that
         * provider, so getViewFor(id) reflects it.
         */
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("WelcomeScreenShown", true).commit();
    }

    private void adminBroadcast(String action) {
        app.sendBroadcast(new Intent(action).setClass(app, AdminReceiver.class));
        ShadowLooper.idleMainLooper();
    }

    @Test
    @Config(shadows = ProviderWidgetManager.class)
    public void widgetOpensHomeAndShowsDisarmedAfterDisarm() {
        // Armed with favorite 0 before the activity starts, so the first widget update shows the
        // armed state.
        prefs.edit().putBoolean("isActive", true).putInt("activateFavorite", 0).commit();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // the host shows the last views it was given, as after a restart of the launcher
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        int id = widgets.createWidget(AppWidgetProvider.class, R.layout.widget_layout);
        MainActivity activity = HomeArmingTest.start();

        // Cleared so that the next started activity checked below is the one started by the widget
        // click.
        shadowOf(app).clearNextStartedActivities();
        widgets.getViewFor(id).findViewById(R.id.button_status_armed).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // MainActivity took the signal and went home
        assertFalse(prefs.getBoolean("SHOW_HOME", true));
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.button_status_armed).getVisibility());

        activity.findViewById(R.id.deactivate_button).performClick();
        // Idles the main looper for 100 ms of simulated time, so work posted with a delay after
        // the disarm also runs.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertFalse(prefs.getBoolean("isActive", true));
        View widget = widgets.getViewFor(id);
        assertEquals(View.GONE, widget.findViewById(R.id.button_status_armed).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.button_status_disarmed).getVisibility());
    }

    @Test
    public void selfRestartBringsServiceAndAppBack() {
        MainActivity activity = HomeArmingTest.start();
        ServiceController<AlarmTabService> service = Robolectric.buildService(AlarmTabService.class).create();
        // The service is stopped with true, then both queues are cleared, so only what destroy()
        // starts is seen below.
        activity.stopAlarmTabService(true);
        shadowOf(app).clearStartedServices();
        shadowOf(app).clearNextStartedActivities();
        service.destroy();
        ShadowLooper.idleMainLooper();
        assertEquals(AlarmTabService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        Intent ghost = shadowOf(app).getNextStartedActivity();
        assertEquals(GhostActivity.class.getName(), ghost.getComponent().getClassName());
        // GhostActivity is expected to finish itself at once and start MainActivity.
        Activity ghostActivity = Robolectric.buildActivity(GhostActivity.class, ghost).setup().get();
        assertTrue(ghostActivity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(ghostActivity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void manualSwitchOffAndAnUnactivatedPanelStayOff() {
        MainActivity activity = HomeArmingTest.start();
        assertTrue(prefs.getBoolean("optionAlwaysFront", false));
        ServiceController<AlarmTabService> service = Robolectric.buildService(AlarmTabService.class).create();
        shadowOf(app).clearStartedServices();
        // Stopping with false, then destroying, starts nothing, even though optionAlwaysFront is
        // on.
        activity.stopAlarmTabService(false);
        service.destroy();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedService());

        // long after the switch-off, the always-front restart still needs an activated panel
        prefs.edit().putLong("manualSwitchOffTime", 0).commit();
        // Each step uses a fresh service instance so that its destroy runs the restart check
        // again.
        Robolectric.buildService(AlarmTabService.class).create().destroy();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedService());

        // after a factory reset it comes back
        prefs.edit().putBoolean("FactoryReset", true).commit();
        Robolectric.buildService(AlarmTabService.class).create().destroy();
        ShadowLooper.idleMainLooper();
        assertEquals(AlarmTabService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void disableRequestLocksAndServiceStarterKeepsTheServiceRunning() {
        HomeArmingTest.start();
        shadowOf(app).clearNextStartedActivities();
        shadowOf(app).clearStartedServices();
        // A disable request is expected to start an activity carrying the "lock" extra and to
        // start BackgroundService.
        adminBroadcast(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLE_REQUESTED);
        assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra("lock", false));
        Intent background = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundService.class.getName(), background.getComponent().getClassName());

        // The intent that was captured is run as a real start command (flags 0, start id 1), which
        // schedules the repeating alarm.
        Robolectric.buildService(BackgroundService.class, background).create().startCommand(0, 1);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The alarm repeats every 1000 ms.
        assertEquals(1000, alarm.interval);
        try {
            // Sending the alarm's PendingIntent as the alarm manager would delivers it to
            // ServiceStarter, which starts AlarmTabService.
            alarm.operation.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
        assertEquals(AlarmTabService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void refusingAdminAgainAfterTheDisableStopsBackgroundService() {
        HomeArmingTest.start();
        BackgroundService background = Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1).get();
        // These keys set up an earlier disable request with one admin prompt already counted.
        prefs.edit().putBoolean("DeviceAdminDisabledRequested", true).putInt("AdminIntentCount", 1).commit();
        shadowOf(app).clearNextStartedActivities();
        adminBroadcast(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED);

        Intent ask = shadowOf(app).getNextStartedActivity();
        assertTrue(ask.getBooleanExtra("enable_admin", false));
        LockScreen lock = Robolectric.buildActivity(LockScreen.class, ask).setup().get();
        // LockScreen, opened with enable_admin, asks for device admin through a start-for-result.
        Intent prompt = shadowOf(lock).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, prompt.getAction());
        // Refusing the prompt shows the not-enabled toast and makes the running BackgroundService
        // stop itself.
        shadowOf(lock).receiveResult(prompt, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.device_admin_not_enabled), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(background).isStoppedBySelf());
    }

    @Test
    public void grantedLockResultLocksTheDevice() {
        HomeArmingTest.start();
        Intent enableLock = new Intent(app, LockScreen.class).putExtra("enable_lock", true);
        LockScreen lock = Robolectric.buildActivity(LockScreen.class, enableLock).setup().get();
        lock.findViewById(R.id.btnEnable).performClick();
        Intent prompt = shadowOf(lock).getNextStartedActivityForResult().intent;
        shadowOf(app).clearNextStartedActivities();
        // Granting the admin prompt starts the lock and clears setDeviceLock.
        shadowOf(lock).receiveResult(prompt, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra("lock", false));
        assertFalse(prefs.getBoolean("setDeviceLock", true));
    }

    @Test
    public void simpleLameEncodesAToneToMp3() throws Exception {
        // The native encoder is loaded from the build's target/native directory, so this test
        // depends on that library having been built.
        System.load(new File("target/native/libsimplelame.so").getAbsolutePath());
        // One second of a 440 Hz sine wave at 44.1 kHz, with amplitude 12000, within the 16-bit
        // range.
        short[] pcm = new short[44100];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (short) (12000 * Math.sin(2 * Math.PI * 440 * i / 44100));
        }
        byte[] buffer = new byte[64000];
        ByteArrayOutputStream mp3 = new ByteArrayOutputStream();
        SimpleLame.init(44100, 1, 44100, 128);
        // encode and flush each return the number of bytes they wrote into buffer, and only that
        // many bytes are copied out.
        mp3.write(buffer, 0, SimpleLame.encode(pcm, pcm, pcm.length, buffer));
        mp3.write(buffer, 0, SimpleLame.flush(buffer));
        SimpleLame.close();
        byte[] b = mp3.toByteArray();
        // At 128 kbit/s, one second is about 16000 bytes, so more than 10000 shows that real audio
        // frames were produced.
        assertTrue(b.length > 10000);
        // frame sync, MPEG-1 layer III; 128 kbit/s (index 9) at 44.1 kHz (index 0); mono
        assertEquals(0xFF, b[0] & 0xFF);
        // The mask drops the protection bit. 0xFA is the last three sync bits, the MPEG-1 version
        // bits and the layer III bits.
        assertEquals(0xFA, b[1] & 0xFE);
        // The mask drops the padding and private bits. 0x90 is bitrate index 9 in the high nibble
        // and sample-rate index 0.
        assertEquals(0x90, b[2] & 0xFC);
        assertEquals(3, (b[3] & 0xC0) >> 6);
    }
}
