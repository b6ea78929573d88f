package com.obrirex.alarmtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The floors page, a floor's page and the start page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class FloorsTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("WelcomeScreenShown", true).putBoolean("floorFirstInfo", true).commit();
    }

    /** Two floors: "Ground" (list, with one plan entry) and "Upper" (plan, with two). */
    private void addTwoFloors() {
        // Floor 0 has one line and a ClearAlarmDrawTime. Floor 1 has two lines, the second with
        // StartX 5, and no ClearAlarmDrawTime, so a move or delete must remove keys as well as
        // copy them.
        prefs.edit().putInt("floorCount", 2)
                .putString("floorName0", "f0").putString("floorNameCaption0", "Ground").putInt("floorView0", 0)
                .putInt("floorIndividualLineCount0", 1).putString("floorIndividualLine0Type0", "wall")
                .putLong("ClearAlarmDrawTime0", 100L)
                .putString("floorName1", "f1").putString("floorNameCaption1", "Upper").putInt("floorView1", 1)
                .putInt("floorIndividualLineCount1", 2).putString("floorIndividualLine1Type0", "door")
                .putString("floorIndividualLine1Type1", "window").putFloat("floorIndividualLine1StartX1", 5f)
                .commit();
    }

    private static Fragment page(MainActivity activity) {
        // The page fragment currently in the content frame.
        return activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static void open(MainActivity activity, String page, int pos) {
        activity.SelectItem(page, pos, false);
        // Runs the fragment change before the test looks at the page.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void addedFloorsAreListed() {
        MainActivity activity = HomeArmingTest.start();
        open(activity, MainActivity.PAGE_SETTINGS_FLOORS, 0);
        for (String caption : new String[] {"Cellar", "Attic"}) {
            activity.findViewById(R.id.buttonAdd).performClick();
            // Each add opens the floor dialog after a short delay, hence the 100 ms idle.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.floor_dialog_caption)).setText(caption);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        // The two floors get distinct internal names, and the new floor gets view 0.
        assertEquals(2, prefs.getInt("floorCount", 0));
        assertFalse(prefs.getString("floorName0", "").equals(prefs.getString("floorName1", "")));
        assertEquals(0, prefs.getInt("floorView1", -1));
        LinearLayout list = activity.findViewById(R.id.floorsList);
        assertEquals(2, list.getChildCount());
        // Floors are listed in the order added, so Attic is second.
        assertEquals("Attic", ((TextView) list.getChildAt(1).findViewById(R.id.listItemTitle)).getText().toString());
    }

    @Test
    public void movingAFloorDownSwapsItsKeys() {
        addTwoFloors();
        // The start page points at floor 1.
        prefs.edit().putInt("HomeViewPos", 1).commit();
        MainActivity activity = HomeArmingTest.start();
        open(activity, MainActivity.PAGE_SETTINGS_FLOORS, 0);
        LinearLayout list = activity.findViewById(R.id.floorsList);
        // Moving Ground down swaps all keys of both floors at once, before the list is rebuilt.
        list.getChildAt(0).findViewById(R.id.arrow_down).performClick();
        assertEquals("f1", prefs.getString("floorName0", ""));
        assertEquals("Ground", prefs.getString("floorNameCaption1", ""));
        assertEquals(1, prefs.getInt("floorView0", -1));
        assertEquals(2, prefs.getInt("floorIndividualLineCount0", 0));
        // Upper's second line, with StartX 5, is now stored under floor 0.
        assertEquals("window", prefs.getString("floorIndividualLine0Type1", ""));
        assertEquals(5f, prefs.getFloat("floorIndividualLine0StartX1", 0f), 0f);
        assertEquals("wall", prefs.getString("floorIndividualLine1Type0", ""));
        // Ground had only one line, so floor 1's line-1 key is gone. Ground's ClearAlarmDrawTime
        // moved from index 0 to 1.
        assertFalse(prefs.contains("floorIndividualLine1Type1"));
        assertEquals(100L, prefs.getLong("ClearAlarmDrawTime1", 0));
        assertFalse(prefs.contains("ClearAlarmDrawTime0"));
        // HomeViewPos followed Upper from 1 to 0.
        assertEquals(0, prefs.getInt("HomeViewPos", -1));
        // the list is built again after the progress
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("Upper", ((TextView) list.getChildAt(0).findViewById(R.id.listItemTitle)).getText().toString());
    }

    @Test
    public void deletingAFloorMovesTheNextOneDown() {
        addTwoFloors();
        prefs.edit().putInt("HomeViewPos", 1).commit();
        MainActivity activity = HomeArmingTest.start();
        open(activity, MainActivity.PAGE_SETTINGS_FLOORS, 0);
        ((LinearLayout) activity.findViewById(R.id.floorsList)).getChildAt(0).findViewById(R.id.item_line).performClick();
        // Tapping a floor's line opens its edit dialog with the caption filled in; the neutral
        // button deletes the floor.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Ground", ((EditText) dialog.findViewById(R.id.floor_dialog_caption)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        // Upper moves down to position 0 with its two lines. Every floor 1 key, and Ground's
        // ClearAlarmDrawTime, are removed.
        assertEquals(1, prefs.getInt("floorCount", 0));
        assertEquals("f1", prefs.getString("floorName0", ""));
        assertEquals("Upper", prefs.getString("floorNameCaption0", ""));
        assertEquals(2, prefs.getInt("floorIndividualLineCount0", 0));
        assertEquals("door", prefs.getString("floorIndividualLine0Type0", ""));
        assertFalse(prefs.contains("floorName1"));
        assertFalse(prefs.contains("floorIndividualLine1Type1"));
        assertFalse(prefs.contains("ClearAlarmDrawTime0"));
        // The start page followed Upper from 1 to 0.
        assertEquals(0, prefs.getInt("HomeViewPos", -1));
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.floorsList)).getChildCount());
    }

    @Test
    public void sensorOnAFloorIsListedAndSwitchedThere() {
        addTwoFloors();
        // Hall is on Upper; Door, of type 1, is on Ground.
        prefs.edit().putInt("sensorCount", 2)
                .putInt("sensor0MID", 3).putString("sensor0Caption", "Hall").putString("sensor0Floor", "f1")
                .putInt("sensor1MID", 4).putString("sensor1Caption", "Door").putString("sensor1Floor", "f0").putInt("sensor1Type", 1)
                .commit();
        MainActivity activity = HomeArmingTest.start();
        // the drawer opens the floors without a floor chosen: the first floor
        open(activity, MainActivity.PAGE_FLOORS, -1);
        // Ground uses list view 0, which is shown by EbeneActivity.
        assertTrue(page(activity) instanceof EbeneActivity);
        LinearLayout sensors = activity.findViewById(R.id.sensorsList);
        // Only the sensors of this floor are listed.
        assertEquals(1, sensors.getChildCount());
        // The MID is padded to three digits: 4 shows as "004".
        assertEquals("Door (004)", ((TextView) sensors.getChildAt(0).findViewById(R.id.sensorText)).getText().toString());
        // Each tap on the icon toggles the state key: the first tap writes 0, the second writes 1.
        sensors.getChildAt(0).findViewById(R.id.sensorIcon).performClick();
        assertEquals(0, prefs.getInt("sensor1State", 1));
        sensors.getChildAt(0).findViewById(R.id.sensorIcon).performClick();
        assertEquals(1, prefs.getInt("sensor1State", 0));
        // Hall, on the other floor, is not set to 0.
        assertEquals(1, prefs.getInt("sensor0State", 1));
    }

    @Test
    public void chosenFloorIsTheStartPage() {
        addTwoFloors();
        MainActivity activity = HomeArmingTest.start();
        open(activity, MainActivity.PAGE_SETTINGS_HOMEVIEW, 0);
        // Choosing a floor as the start page saves PAGE_FLOORS as the start page.
        activity.findViewById(R.id.homeviewGround).performClick();
        assertEquals(MainActivity.PAGE_FLOORS, prefs.getString("HomeViewPage", ""));
        // only the plan floor "Upper" (floor 1) is offered, and it is saved at once
        assertEquals("f1", prefs.getString("HomeViewGround", ""));
        // The floor is saved both by its internal name and by its position.
        assertEquals(1, prefs.getInt("HomeViewPos", -1));
        MainActivity restarted = HomeArmingTest.start();
        // A fresh start opens Upper's plan page, EbeneIndividualActivity, with position 1 in its
        // arguments.
        assertTrue(page(restarted) instanceof EbeneIndividualActivity);
        assertEquals(1, page(restarted).getArguments().getInt("position"));
    }
}
