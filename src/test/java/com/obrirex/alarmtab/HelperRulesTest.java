/*
 * Checks, without any screen, the preference-backed rules in SensorFunctions, GeneralFunctions and
 * ExternalBroadcastReceiver: which sensor messages count as alarms, how the list of active
 * warnings is kept, how a presence window is matched against day and time, and how an AIS sensor
 * update replaces stored sensors. setUp only fetches the application and its preference file, and
 * each test seeds the keys it needs straight into it.
 */
package com.obrirex.alarmtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;

/** The rules that the alarm jobs rest on, through SensorFunctions and GeneralFunctions. */
@RunWith(RobolectricTestRunner.class)
public class HelperRulesTest {
    private Context ctx;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        prefs = ctx.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
    }

    @Test
    public void alarmMessageRules() {
        // a window reporting function 4 alarms, the same window with function 3 does not
        assertTrue(SensorFunctions.isAlarmMessage(ctx, 0, 0, 4, 0, SensorFunctions.TYPE_SENSOR_WINDOW, 0, 0, -1));
        assertFalse(SensorFunctions.isAlarmMessage(ctx, 0, 0, 3, 0, SensorFunctions.TYPE_SENSOR_WINDOW, 0, 0, -1));
        // functions 11 and 14 alarm for any type but remote switches, 16 for any but hand remotes
        assertTrue(SensorFunctions.isAlarmMessage(ctx, 0, 0, 11, 0, 99, 0, 0, -1));
        assertFalse(SensorFunctions.isAlarmMessage(ctx, 0, 0, 14, 0, SensorFunctions.TYPE_SENSOR_REMOTE_SWITCH, 0, 0, -1));
        assertTrue(SensorFunctions.isAlarmMessage(ctx, 0, 0, 16, 0, SensorFunctions.TYPE_SENSOR_WINDOW, 0, 0, -1));
        assertFalse(SensorFunctions.isAlarmMessage(ctx, 0, 0, 16, 0, SensorFunctions.TYPE_SENSOR_HAND_REMOTE_CONTROL, 0, 0, -1));
    }

    @Test
    public void warningListsAgreeByIndexBeyondTen() {
        SharedPreferences.Editor e = prefs.edit();
        // Thirteen sensors, more than the ten the warning list is expected to count, with MIDs 100
        // to 112, each of type 1 and state 1.
        int n = 13;
        e.putInt("sensorCount", n);
        for (int i = 0; i < n; i++) {
            e.putInt("sensor" + i + "MID", 100 + i).putInt("sensor" + i + "State", 1).putInt("sensor" + i + "Type", 1);
        }
        e.commit();
        for (int i = 0; i < n; i++) {
            // Each event's time is 5000 plus the sensor's index, so a time follows from its MID:
            // MID 105 was added at 5005.
            SensorFunctions.addWarningEvent(ctx, 5000L + i, "A" + i, 100 + i, 1, 6);
        }
        ArrayList<Integer> sensors = SensorFunctions.getWarningActiveSensors(ctx, "all");
        ArrayList<Long> times = SensorFunctions.getWarningActiveTimes(ctx, "all");
        // Only ten of the thirteen warnings are counted.
        assertEquals(10, SensorFunctions.getWarningActiveCount(ctx, "all"));
        assertEquals(sensors.size(), times.size());
        for (int i = 0; i < sensors.size(); i++) {
            // The two lists must stay paired by index: time minus 5000 equals MID minus 100, as
            // with MID 112 and time 5012.
            assertEquals(5000L + sensors.get(i) - 100, (long) times.get(i));
        }
    }

    @Test
    public void presenceWindowAcrossMidnight() {
        // Slot 0 runs from 22:30 to 06:00 of the following day.
        prefs.edit().putInt("presenceStartHour0", 22).putInt("presenceStartMin0", 30)
                .putInt("presenceEndHour0", 6).putInt("presenceEndMin0", 0).commit();
        // Index 0 of the day array stands for Monday in these calls.
        int[] mondayOnly = {1, 0, 0, 0, 0, 0, 0};
        assertTrue(GeneralFunctions.isInTime(ctx, Calendar.MONDAY, 23, 0, mondayOnly));
        // 22:00 lies before the 22:30 start.
        assertFalse(GeneralFunctions.isInTime(ctx, Calendar.MONDAY, 22, 0, mondayOnly));
        // the part after midnight belongs to Monday's window
        assertTrue(GeneralFunctions.isInTime(ctx, Calendar.TUESDAY, 5, 59, mondayOnly));
        // 06:00 is out, so the end minute is not part of the window.
        assertFalse(GeneralFunctions.isInTime(ctx, Calendar.TUESDAY, 6, 0, mondayOnly));
        // Sunday is not active, so Monday morning is out
        assertFalse(GeneralFunctions.isInTime(ctx, Calendar.MONDAY, 3, 0, mondayOnly));
    }

    @Test
    public void repeatedWarningsOfASensorLeaveOnlyItsLatest() {
        SensorFunctions.addWarningEvent(ctx, 1000L, "X", 7, 1, 12);
        SensorFunctions.addWarningEvent(ctx, 2000L, "Y", 8, 1, 6);
        // Sensor 7 gets three events, two with function 12 and one with 26; sensor 8 gets one with
        // function 6.
        SensorFunctions.addWarningEvent(ctx, 3000L, "X", 7, 1, 12);
        SensorFunctions.addWarningEvent(ctx, 4000L, "X", 7, 1, 26);
        // Removing sensor 7's functions 12 and 26 leaves two entries: sensor 8 at index 0 and
        // sensor 7's latest, timed 4000, at index 1.
        SensorFunctions.removeWarningEventsByFunction(ctx, 7, 12, 26);
        assertEquals(2, prefs.getInt("warningCount", 0));
        assertEquals(8, prefs.getInt("warningSensor0", 0));
        assertEquals(4000L, prefs.getLong("warningTime1", 0));
    }

    @Test
    public void aisUpdateOfTheSameCountReplacesTheSensor() {
        ExternalBroadcastReceiver receiver = new ExternalBroadcastReceiver();
        // Both updates list one sensor, so the second replaces the first instead of adding a
        // second AIS sensor.
        receiver.onReceive(ctx, aisUpdate(1, "AA01"));
        receiver.onReceive(ctx, aisUpdate(2, "BB02"));
        assertEquals(1, GeneralFunctions.getCurrAISCount(ctx));
        assertTrue(GeneralFunctions.isAISSensorAdded(ctx, 2, "BB02"));
        assertFalse(GeneralFunctions.isAISSensorAdded(ctx, 1, "AA01"));
    }

    private static Intent aisUpdate(int mid, String address) {
        // Extras with suffix 0 describe the single sensor that "sensorcount" 1 announces; the
        // caption is built from the MID.
        return new Intent("com.obrirex.alarmtab.EXTERNAL_SENSOR").putExtra("BCType", "AISSensorsUpdate").putExtra("sensorcount", 1)
                .putExtra("sensormid0", mid).putExtra("sensorcaption0", "Sensor " + mid).putExtra("sensoraddress0", address);
    }
}
