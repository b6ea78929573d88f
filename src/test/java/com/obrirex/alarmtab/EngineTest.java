/*
 * Runs the service's engine end to end. windowReports sends the external-sensor broadcast for the
 * kitchen window set up in setUp, and the service created in start() logs it. The preferences
 * committed before start() then decide what follows: a warning, an alarm with SMS and photo, or a
 * countdown on the main looper that ends in the alarm. Timers are checked by creating the service
 * while the current minute is a timer start. Results are read from the preference keys the service
 * writes and from MainActivity's views, and every report is sent after start().
 */
package com.obrirex.alarmtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/** The alarm service's engine: sensor events, warnings, alarms with and without delay, timers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class EngineTest {
    /** Kept, as Android keeps a running service: the preferences hold its listener only weakly. */
    private AlarmTabService service;
    private Application app;
    private SharedPreferences prefs;

    /** A window sensor (MID 7, address A7) of favorite 0 on the ground floor. */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The sensor's floor "f0" and its favorite name tie it to the floor caption and to
        // favorite 0. Address A7 and MID 7 must match what windowReports sends.
        prefs = app.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("WelcomeScreenShown", true)
                .putInt("floorCount", 1).putString("floorName0", "f0").putString("floorNameCaption0", "Ground floor")
                .putInt("sensorCount", 1).putInt("sensor0MID", 7).putString("sensor0Caption", "Kitchen window")
                .putString("sensor0Address", "A7").putInt("sensor0Type", 1).putInt("sensor0State", 1)
                .putString("sensor0Floor", "f0").putInt("sensor0FavoriteCount", 1)
                .putString("sensor0Favorite0", app.getString(R.string.default_favorite1)).commit();
    }

    /** The app's start, with the service running as the start would have it. */
    private MainActivity start() {
        MainActivity activity = HomeArmingTest.start();
        // Created after the activity, so it starts with the preferences the test has committed.
        service = Robolectric.buildService(AlarmTabService.class).create().get();
        return activity;
    }

    /** What the external sensor app sends: the window sensor reports the function. */
    private void windowReports(int function) {
        // The sensor type travels as its resource caption and the function as a string. Address
        // and MID are the ones sensor 0 holds, and the tests use 4 for an open window.
        app.sendBroadcast(new Intent("com.obrirex.alarmtab.EXTERNAL_SENSOR")
                .putExtra("sensortype", app.getString(R.string.sensor_window)).putExtra("sensorfunc", "" + function)
                .putExtra("sensoraddress", "A7").putExtra("sensormid", 7));
        // Lets the receiver handle the report before the checks.
        ShadowLooper.idleMainLooper();
    }

    private void armWithSmsAndDelay(int alarmDelay) {
        // Armed on favorite 0 with one SMS recipient, and the sensor is marked for a delayed
        // alarm. A delay of 0 seconds still raises the alarm at once, as the tests calling this
        // with 0 show.
        prefs.edit().putBoolean("isActive", true).putInt("activateFavorite", 0)
                .putInt("smsCount", 1).putString("smsEntry0", "+49151234")
                .putBoolean("sensor0AlarmDelayed", true).putInt("valueAlarmDelay", alarmDelay).commit();
    }

    @Test
    public void disarmedOpenWindowIsLoggedAndWarned() {
        MainActivity activity = start();
        // Disarmed, the report is logged with the sensor's caption, the function and the caption
        // of floor f0. It becomes one warning, shown as one row in warningList.
        windowReports(4);
        assertEquals(1, prefs.getInt("eventLogCount", 0));
        assertEquals("Kitchen window", prefs.getString("eventLogCaption0", ""));
        assertEquals(4, prefs.getInt("eventLogFunction0", 0));
        assertEquals("Ground floor", prefs.getString("eventLogFloorCaption0", ""));
        assertEquals(1, prefs.getInt("sensor0LogCount", 0));
        assertEquals(1, prefs.getInt("warningCount", 0));
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.warningList)).getChildCount());
        assertFalse(prefs.getBoolean("isAlarm", false));
    }

    @Test
    public void armedOpenWindowRaisesTheAlarm() {
        armWithSmsAndDelay(0);
        // A front camera is registered so that the alarm can take a photo.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        MainActivity activity = start();
        windowReports(4);
        // Armed, the same report raises the alarm instead of a warning, so warningCount stays 0.
        assertTrue(prefs.getBoolean("isAlarm", false));
        assertTrue(prefs.getBoolean("isSensorAlarm", false));
        assertEquals(0, prefs.getInt("warningCount", 0));
        assertEquals(1, prefs.getInt("alarmLogCount", 0));
        assertEquals("Kitchen window", prefs.getString("alarmLogCaption0", ""));
        // The alarm log entry carries the same time as lastAlarmTime.
        assertEquals(prefs.getLong("lastAlarmTime", 0), prefs.getLong("alarmLogTime0", -1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fake_image_layer).getVisibility());
        // The large alarm text starts with the sensor caption in capitals.
        assertTrue(((TextView) activity.findViewById(R.id.is_alarm_text_large)).getText().toString().startsWith("KITCHEN WINDOW"));
        assertEquals("+49151234", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertTrue(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText().startsWith("Alarm: Kitchen window"));
        // The photo is named from the caption, with the space turned into "_", plus a 14-digit
        // timestamp. It sits next to a .nomedia file.
        String[] photos = new File(app.getFilesDir(), ".photos").list();
        // Sorting puts ".nomedia" first, since '.' orders before 'K'.
        Arrays.sort(photos);
        assertEquals(2, photos.length);
        assertEquals(".nomedia", photos[0]);
        assertTrue(photos[1], photos[1].matches("Kitchen_window_\\d{14}\\.jpg"));
    }

    @Test
    public void alarmOnAFloorPageBringsTheAlarmScreen() {
        armWithSmsAndDelay(0);
        MainActivity activity = start();
        // A floor page is showing when the alarm comes.
        activity.SelectItem(MainActivity.PAGE_FLOORS, 0, false);
        ShadowLooper.idleMainLooper();
        windowReports(4);
        // The alarm replaces the floor page with the home page and shows the alarm layer.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeActivity);
        assertTrue(activity.findViewById(R.id.fake_image_layer).isShown());
    }

    @Test
    public void alarmDelayCountsDownBeforeTheAlarm() {
        armWithSmsAndDelay(2);
        MainActivity activity = start();
        // With a delay of 2 seconds, the report first sends a prealarm SMS and starts the
        // countdown at "2", with no alarm yet.
        windowReports(4);
        assertTrue(prefs.getBoolean("isAlarmDelayed", false));
        assertTrue(prefs.getBoolean("alarmCountdown", false));
        assertFalse(prefs.getBoolean("isAlarm", false));
        assertTrue(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText().startsWith("Prealarm"));
        assertEquals("2", ((TextView) activity.findViewById(R.id.alarmDelayCountdown)).getText().toString());
        // Each second of main-looper time takes one off: 2, then 1, then the alarm. The alarm
        // clears the delayed flag and writes one alarm log entry.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, prefs.getInt("countdownCounterAlarm", 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(prefs.getBoolean("isAlarm", false));
        assertFalse(prefs.getBoolean("isAlarmDelayed", false));
        assertEquals(1, prefs.getInt("alarmLogCount", 0));
    }

    @Test
    public void disarmInsideTheAlarmDelayStopsTheAlarm() {
        armWithSmsAndDelay(2);
        MainActivity activity = start();
        windowReports(4);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Disarms one second into the two-second delay. The three further seconds pass the point
        // where the alarm would have come.
        activity.checkDeactivateTab();
        for (int i = 0; i < 3; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        // No alarm and no alarm log entry, and the home content is shown again.
        assertFalse(prefs.getBoolean("isAlarm", false));
        assertFalse(prefs.getBoolean("isSensorAlarm", false));
        assertEquals(0, prefs.getInt("alarmLogCount", 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.home_content).getVisibility());
    }

    @Test
    public void timerArmsAtItsTimeAndPresenceStarts() throws InterruptedException {
        // Near the end of a minute, this waits past it, so the minute read below is still current
        // when the service checks the timer.
        if (Calendar.getInstance().get(Calendar.SECOND) >= 58) {
            Thread.sleep(2500);
        }
        Calendar now = Calendar.getInstance();
        // Maps Calendar's Sunday 1 to Saturday 7 onto Monday 1 to Sunday 7. Monday, 2, gives
        // (2+5)%7+1 = 1; Sunday, 1, gives 7.
        int day = (now.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int min = now.get(Calendar.MINUTE);
        // Timer and presence both start now and end an hour later, with the hour wrapping at
        // midnight: a start at 23 ends at 0. The day flags are keyed by the day number, the
        // presence times by index 0.
        prefs.edit().putBoolean("optionTimer", true).putInt("timerDay" + day, 1)
                .putInt("timerStartHour" + day, hour).putInt("timerStartMinute" + day, min)
                .putInt("timerEndHour" + day, (hour + 1) % 24).putInt("timerEndMinute" + day, min)
                .putBoolean("optionPresence", true).putInt("presenceDay" + day, 1)
                .putInt("presenceStartHour0", hour).putInt("presenceStartMin0", min)
                .putInt("presenceEndHour0", (hour + 1) % 24).putInt("presenceEndMin0", min).commit();
        // Created without the activity: creating the service alone must arm by the timer and start
        // presence.
        service = Robolectric.buildService(AlarmTabService.class).create().get();
        assertTrue(prefs.getBoolean("isActive", false));
        // Arming log entry 0 holds function 1 with the timer method.
        assertEquals(1, prefs.getInt("armingLogFunction0", 0));
        assertEquals(SensorFunctions.METHOD_TIMER, prefs.getInt("armingLogMethod0", 0));
        assertTrue(prefs.getBoolean("presenceActive", false));
        assertTrue(prefs.getBoolean("startPresenceVideo", false));
        // An activity started afterwards shows the armed content.
        MainActivity activity = HomeArmingTest.start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.active_content).getVisibility());
    }

    @Test
    public void armingWithAnOpenWindowShowsItThereToRemoveAndArmsAnyway() {
        // With this off, arming while a warning is open is not done straight away.
        prefs.edit().putBoolean("ArmingIfWarning", false).commit();
        MainActivity activity = start();
        windowReports(4);
        ((LinearLayout) activity.findViewById(R.id.activateList)).getChildAt(0).findViewById(R.id.activateItem).performClick();
        // Tapping favorite 0 to arm, while the open window's warning stands, shows the warnings
        // dialog instead of arming.
        AlertDialog warnings = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(prefs.getBoolean("isActive", false));
        // removed in the dialog, the window leaves it: the dialog is shown again without it
        warnings.findViewById(R.id.warning_trash).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The trash button asks for confirmation. Confirming removes the warning and closes the
        // first dialog.
        ShadowLooper.idleMainLooper();
        // The dialog is shown anew without the removed warning.
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(warnings.isShowing());
        assertNull(again.findViewById(R.id.warning_trash));
        assertEquals(0, prefs.getInt("warningCount", -1));
        // Its positive button then arms, with no warnings left.
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(prefs.getBoolean("isActive", false));
    }
}
