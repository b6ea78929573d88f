/*
 * Drives MainActivity under Robolectric on a landscape tablet-sized screen to check the start
 * page, arming with a countdown, disarming and settings behind a master PIN, delayed page actions
 * that must not outlive their page, and warning removal. Each test seeds the "AlarmTab_Prefs"
 * shared preferences before starting the activity, because the activity reads sensors, options and
 * PINs from there. Each test then asserts on those same preferences and on the views. Time moves
 * only through ShadowLooper, so countdowns and delayed runnables fire without real waiting. The
 * static start() helper is also used by LeaveTest and MyDataTest to get a started activity.
 */
package com.obrirex.alarmtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


/** The start and the home page's arming and disarming, through MainActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class HomeArmingTest {
    /**
     * The same preferences file the app reads, so every key written here must match the app's key
     * names exactly.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the flag is already stored when the activity is
        // created later in the test.
        prefs.edit().putBoolean("WelcomeScreenShown", true).commit();
    }

    /**
     * setup() takes the activity through create, start and resume. The idle afterwards runs
     * whatever was posted to the main looper by then, so callers see a fully built first page.
     */
    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** One window sensor (MID 7) in favorite 0, switched on. */
    private void addSensorInFavoriteZero() {
        // Sensor keys are indexed from 0 under sensorCount. Storing the default favorite's name
        // under sensor0Favorite0 is what puts sensor 0 into favorite 0.
        prefs.edit().putInt("sensorCount", 1).putInt("sensor0MID", 7).putString("sensor0Caption", "Kitchen")
                .putInt("sensor0Type", 1).putInt("sensor0State", 1).putInt("sensor0FavoriteCount", 1)
                .putString("sensor0Favorite0", RuntimeEnvironment.getApplication().getString(R.string.default_favorite1)).commit();
    }

    @Test
    public void startShowsHomeWithFavoriteZero() {
        MainActivity activity = start();
        // The content frame holds the HomeActivity fragment, and its activate list has one row per
        // favorite; only the default one exists here.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeActivity);
        LinearLayout list = activity.findViewById(R.id.activateList);
        assertEquals(1, list.getChildCount());
        assertEquals(activity.getString(R.string.default_favorite1),
                ((TextView) list.getChildAt(0).findViewById(R.id.activateTitle)).getText().toString());
        // isShown() also requires every ancestor to be visible, so the clock must be on screen,
        // not just have VISIBLE set.
        assertTrue(activity.findViewById(R.id.homeTime).isShown());
    }

    @Test
    public void armingWithCountdownEndsArmedWithLogEntry() {
        addSensorInFavoriteZero();
        // A two-second countdown: the click starts it without arming, the first second leaves it
        // unfinished, and the second second arms.
        prefs.edit().putInt("valueCountdown", 2).commit();
        MainActivity activity = start();
        LinearLayout list = activity.findViewById(R.id.activateList);
        list.getChildAt(0).findViewById(R.id.activateItem).performClick();
        assertTrue(prefs.getBoolean("activateCountdown", false));
        assertFalse(prefs.getBoolean("isActive", false));
        // the countdown ticks each second
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // Shows the countdown has ticked once but not finished.
        assertEquals(1, prefs.getInt("countdownCounter", 0));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(prefs.getBoolean("isActive", false));
        assertFalse(prefs.getBoolean("activateCountdown", false));
        // One log entry at index 0: function 1 for arming, method central for arming from this
        // page.
        assertEquals(1, prefs.getInt("armingLogCount", 0));
        assertEquals(1, prefs.getInt("armingLogFunction0", 0));
        assertEquals(SensorFunctions.METHOD_CENTRAL, prefs.getInt("armingLogMethod0", 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.active_content).getVisibility());
        assertTrue(activity.findViewById(R.id.homeTime).isShown());
        activity.findViewById(R.id.deactivate_button).performClick();
        // The disarm click's follow-up work gets 100 ms of looper time before the flag is read.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(prefs.getBoolean("isActive", false));
    }

    @Test
    public void disarmNeedsTheRightPin() {
        addSensorInFavoriteZero();
        // A master PIN is set but optionPINArm is not, so arming needs no PIN while disarming
        // shows the PIN pad.
        prefs.edit().putBoolean("optionPIN", true).putBoolean("optionMasterPIN", true)
                .putString("masterPINUser", "Anna").putString("masterPINCode", "2468").commit();
        MainActivity activity = start();
        ((LinearLayout) activity.findViewById(R.id.activateList)).getChildAt(0).findViewById(R.id.activateItem).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.findViewById(R.id.pin_input).isShown());
        // 1, 2, 3 does not match the stored code, so the system stays armed.
        for (int id : new int[] {R.id.pin_button1, R.id.pin_button2, R.id.pin_button3, R.id.pin_button_ok}) {
            activity.findViewById(id).performClick();
        }
        assertTrue(prefs.getBoolean("isActive", false));
        // The matching code disarms. It adds a second log entry at index 1 with function 0 and the
        // master PIN user's name, and returns to the home content.
        for (int id : new int[] {R.id.pin_button2, R.id.pin_button4, R.id.pin_button6, R.id.pin_button8, R.id.pin_button_ok}) {
            activity.findViewById(id).performClick();
        }
        assertFalse(prefs.getBoolean("isActive", false));
        assertEquals(0, prefs.getInt("armingLogFunction1", -1));
        assertEquals("Anna", prefs.getString("armingLogUser1", ""));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.home_content).getVisibility());
    }

    @Test
    public void drawerAsksThePinBeforeSettings() {
        // No masterPINUser is needed here; only the code is checked before settings open.
        prefs.edit().putBoolean("optionPIN", true).putBoolean("optionMasterPIN", true).putString("masterPINCode", "2468").commit();
        MainActivity activity = start();
        ListView drawer = activity.findViewById(R.id.left_drawer);
        // First pass: a wrong code, after which the next pass's check shows home is still
        // displayed. Second pass: the right code, which opens the settings fragment.
        for (String pin : new String[] {"1234", "2468"}) {
            assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeActivity);
            // The second-to-last drawer row opens settings, as the final assertion shows; the view
            // argument may be null for performItemClick.
            drawer.performItemClick(null, drawer.getAdapter().getCount() - 2, 0);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.pin_dialog_input)).setText(pin);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof SettingsActivity);
    }

    @Test
    public void pagesDelayedActionsEndWithThePage() {
        addSensorInFavoriteZero();
        // With optionPINArm on, the arming click opens a PIN dialog instead of arming directly.
        prefs.edit().putInt("floorCount", 1).putString("floorName0", "f0").putString("floorNameCaption0", "Ground")
                .putBoolean("optionPIN", true).putBoolean("optionPINArm", true)
                .putBoolean("optionMasterPIN", true).putString("masterPINCode", "2468").commit();
        MainActivity activity = start();
        // the floor page's first info is due 0.5 s after it opens
        activity.SelectItem(MainActivity.PAGE_FLOORS, 0, false);
        ShadowLooper.idleMainLooper();
        // Home is selected again before the half second passes, so the floor page's delayed info
        // must be dropped with it.
        activity.SelectItem(MainActivity.PAGE_HOME, 0, false);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // One second is past the 0.5 s due time, yet the flag is still unset.
        assertFalse(prefs.getBoolean("floorFirstInfo", false));
        // the arming PIN dialog would close itself 30 s later
        ((LinearLayout) activity.findViewById(R.id.activateList)).getChildAt(0).findViewById(R.id.activateItem).performClick();
        ShadowDialog.getLatestDialog().cancel();
        // After the dialog is cancelled and the page changes, 31 seconds pass beyond the 30-second
        // self-close; nothing may arm the system meanwhile.
        activity.SelectItem(MainActivity.PAGE_EVENTS, 0, false);
        ShadowLooper.idleMainLooper(31, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(prefs.getBoolean("isActive", false));
    }

    @Test
    public void removedWarningLeavesTheWarningLists() {
        addSensorInFavoriteZero();
        // One warning is stored before the start, so the home page lists it at once.
        SensorFunctions.addWarningEvent(RuntimeEnvironment.getApplication(), 1000L, "A7", 7, 1, 4);
        MainActivity activity = start();
        LinearLayout warnings = activity.findViewById(R.id.warningList);
        assertEquals(1, warnings.getChildCount());
        warnings.getChildAt(0).findViewById(R.id.warning_trash).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        // Both the stored active count for "all" and the rows on screen must drop to zero.
        assertEquals(0, SensorFunctions.getWarningActiveCount(activity, "all"));
        assertEquals(0, warnings.getChildCount());
    }
}
