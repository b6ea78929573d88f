/*
 * Opens each events page from a row of the events overview and checks what the page lists, with
 * preferences or files seeded before HomeArmingTest.start. The three logs are read from numbered
 * keys (eventLog, alarmLog or armingLog plus an index) with a count key, and are listed newest
 * first. Photos and recordings are files in the .photos and .audio folders of the app's files
 * directory. Checking a row makes the options menu's delete action visible. Deleting closes the
 * gaps in the numbered keys or removes the files, updates the page and reports the number in a
 * toast.
 */
package com.obrirex.alarmtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/** The events pages: the three logs, the photos and the recordings, and their delete menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class EventsTest {
    private SharedPreferences prefs;
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("WelcomeScreenShown", true).commit();
    }

    /** Opens a row of the events page as a tap does: the page follows after 500 ms. */
    private static void openFromEvents(MainActivity activity, int row) {
        activity.SelectItem(MainActivity.PAGE_EVENTS, 0, true);
        // Runs the switch to the events page before its row is tapped.
        ShadowLooper.idleMainLooper();
        activity.findViewById(row).performClick();
        // One second covers the delayed opening of the chosen page.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static MenuItem deleteAction(MainActivity activity) {
        // Lets pending menu updates run, so the item's visibility reflects the latest check or
        // delete.
        ShadowLooper.idleMainLooper();
        return shadowOf(activity).getOptionsMenu().findItem(R.id.action_delete);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void eventLogListsTheNewestTenAndDeletesTheCheckedOnes() {
        SharedPreferences.Editor editor = prefs.edit();
        for (int i = 0; i < 12; i++) {
            // Twelve entries, each a second later than the one before, so entry 11 is the newest.
            // Strength "0" shows as a weak signal.
            editor.putLong("eventLogTime" + i, 1000000L + i * 1000).putString("eventLogCaption" + i, "Sensor " + i)
                    .putInt("eventLogFunction" + i, 1).putInt("eventLogType" + i, 1)
                    .putString("eventLogFloorCaption" + i, "Ground").putString("eventLogStrength" + i, "0");
        }
        editor.putInt("eventLogCount", 12).commit();
        MainActivity activity = HomeArmingTest.start();
        openFromEvents(activity, R.id.event1);
        LinearLayout list = activity.findViewById(R.id.logEntryList);
        // Only the newest ten are listed, newest first: rows 0 to 9 show Sensor 11 down to Sensor
        // 2.
        assertEquals(10, list.getChildCount());
        assertEquals("Sensor 11", text(list.getChildAt(0), R.id.logEntry1));
        assertTrue(text(list.getChildAt(0), R.id.logEntry2_2).endsWith("(" + activity.getString(R.string.signal_value_weak) + ")"));
        // Nothing is checked yet, so the delete action is hidden.
        assertFalse(deleteAction(activity).isVisible());

        ((CheckBox) list.getChildAt(0).findViewById(R.id.logCheckBox)).setChecked(true);
        ((CheckBox) list.getChildAt(2).findViewById(R.id.logCheckBox)).setChecked(true);
        // Rows 0 and 2 are Sensor 11 and Sensor 9.
        assertTrue(deleteAction(activity).isVisible());
        shadowOf(activity).clickMenuItem(R.id.action_delete);

        // The ten entries left are renumbered without gaps: indexes 0 to 8 hold Sensor 0 to 8, and
        // index 9 holds Sensor 10.
        assertEquals(10, prefs.getInt("eventLogCount", 0));
        assertEquals("Sensor 10", prefs.getString("eventLogCaption9", ""));
        assertEquals("Sensor 8", prefs.getString("eventLogCaption8", ""));
        // The two rows are taken out of the list rather than the list being filled back up to ten,
        // so row 0 is now Sensor 10.
        assertEquals(8, list.getChildCount());
        assertEquals("Sensor 10", text(list.getChildAt(0), R.id.logEntry1));
        assertEquals("2 " + activity.getString(R.string.event_logs_removed_success), ShadowToast.getTextOfLatestToast());
        // The deleteSelectedEventLogs flag is cleared after the delete.
        assertFalse(prefs.getBoolean("deleteSelectedEventLogs", true));
        assertFalse(deleteAction(activity).isVisible());
    }

    @Test
    public void alarmLogShowsCentralForNoneAndDeletesTheLastEntry() {
        // One alarm entry with caption "none", type -10 and floor "Ground".
        prefs.edit().putLong("alarmLogTime0", 5000L).putString("alarmLogCaption0", "none")
                .putInt("alarmLogFunction0", 1).putInt("alarmLogType0", -10).putString("alarmLogFloorCaption0", "Ground")
                .putString("alarmLogAType0", "1").putInt("alarmLogCount", 1).commit();
        MainActivity activity = HomeArmingTest.start();
        openFromEvents(activity, R.id.event0);
        LinearLayout list = activity.findViewById(R.id.logEntryList);
        assertEquals(1, list.getChildCount());
        // Such an entry shows the central caption in place of a sensor name, in both logEntry1 and
        // logEntry4.
        assertEquals(activity.getString(R.string.central), text(list.getChildAt(0), R.id.logEntry1));
        assertEquals(activity.getString(R.string.central), text(list.getChildAt(0), R.id.logEntry4));

        ((CheckBox) list.getChildAt(0).findViewById(R.id.logCheckBox)).setChecked(true);
        assertTrue(deleteAction(activity).isVisible());
        shadowOf(activity).clickMenuItem(R.id.action_delete);

        // Deleting the only entry brings the count to 0 and removes that entry's keys.
        assertEquals(0, prefs.getInt("alarmLogCount", -1));
        assertFalse(prefs.contains("alarmLogTime0"));
        LinearLayout logList = activity.findViewById(R.id.logList);
        // An empty log shows the log_empty text as the first child of logList.
        assertEquals(activity.getString(R.string.log_empty), ((TextView) logList.getChildAt(0)).getText().toString());
    }

    /** The home shortcut to the arming log asks for a PIN when the logs are protected. */
    @Test
    public void armingLogBehindThePinListsArmingAndDisarming() {
        // PIN protection is on with one PIN, and one home shortcut leads to the arming log.
        prefs.edit().putBoolean("optionPIN", true).putInt("PINCount", 1).putString("PINValue0", "1357")
                .putInt("shortcutsCount", 1).putString("shortcutsEntries0", MainActivity.PAGE_EVENTS_ARMING_LOG).commit();
        MainActivity activity = HomeArmingTest.start();
        // Two arming log entries: Anna arms first, then Ben disarms.
        MainActivity.writeArmingState(activity, true, 0, SensorFunctions.METHOD_CENTRAL, "Anna");
        MainActivity.writeArmingState(activity, false, 0, SensorFunctions.METHOD_CENTRAL, "Ben");
        LinearLayout shortcuts = activity.findViewById(R.id.shortcutList);
        // The shortcut shows the PIN dialog. The right PIN opens the log after the page's delay.
        shortcuts.getChildAt(0).performClick();
        AlertDialog pin = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) pin.findViewById(R.id.pin_dialog_input)).setText("1357");
        pin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        LinearLayout list = activity.findViewById(R.id.logEntryList);
        // Newest first: Ben's disarming is row 0 and Anna's arming is row 1.
        assertEquals(2, list.getChildCount());
        assertEquals(activity.getString(R.string.disarm), text(list.getChildAt(0), R.id.logEntry1));
        assertEquals("Ben", text(list.getChildAt(0), R.id.logEntry3));
        assertEquals(activity.getString(R.string.arm), text(list.getChildAt(1), R.id.logEntry1));

        ((CheckBox) list.getChildAt(1).findViewById(R.id.logCheckBox)).setChecked(true);
        // Deleting row 1 removes entry 0, so Ben's entry moves down to index 0.
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        assertEquals(1, prefs.getInt("armingLogCount", 0));
        assertEquals("Ben", prefs.getString("armingLogUser0", ""));
        assertEquals(1, list.getChildCount());
    }

    private static void writePhoto(File dir, String name) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            // An 8 by 8 bitmap saved as a JPEG, which needs the native graphics mode set on the
            // test that calls this.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
    }

    /** Beside a .nomedia file, the grid shows both photos; the viewer steps from the newest to the older. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photosShowTwoAndTheViewerStepsToTheNext() throws Exception {
        File dir = new File(context.getFilesDir(), ".photos");
        dir.mkdirs();
        // The .nomedia file must not count as a photo.
        new File(dir, ".nomedia").createNewFile();
        writePhoto(dir, "Front_door_20240101120000.jpg");
        writePhoto(dir, "Front_door_20240102130000.jpg");
        MainActivity activity = HomeArmingTest.start();
        // The count covers the two .jpg files and not .nomedia.
        assertEquals(2, activity.getPhotosCount());
        openFromEvents(activity, R.id.event2);
        GridView grid = activity.findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());
        View first = grid.getAdapter().getView(0, null, grid);
        // The tile caption comes from the file name before the timestamp, with "_" shown as a
        // space.
        assertEquals("Front door", text(first, R.id.text));
        // The 14-digit timestamp shows as dd.MM.yyyy, two spaces, then HH:mm:ss, with the newest
        // photo first.
        assertEquals("02.01.2024  13:00:00", text(first, R.id.subtext));
        assertEquals("01.01.2024  12:00:00", text(grid.getAdapter().getView(1, null, grid), R.id.subtext));

        first.findViewById(R.id.image).performClick();
        // Tapping the image starts ImageActivity. The test builds the viewer from that intent, as
        // the system would.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), open.getComponent().getClassName());
        ImageActivity viewer = Robolectric.buildActivity(ImageActivity.class, open).setup().get();
        assertEquals("02.01.2024  13:00:00", ((TextView) viewer.findViewById(R.id.titleSubText)).getText().toString());
        // The newest photo has no previous button.
        assertEquals(View.GONE, viewer.findViewById(R.id.prevButton).getVisibility());
        viewer.findViewById(R.id.nextButton).performClick();

        Intent next = shadowOf(viewer).getNextStartedActivity();
        // Next opens the older photo, passing its path and display date as extras.
        assertTrue(next.getStringExtra("imageFile").endsWith("/.photos/Front_door_20240101120000.jpg"));
        assertEquals("01.01.2024  12:00:00", next.getStringExtra("imageDate"));
        ImageActivity older = Robolectric.buildActivity(ImageActivity.class, next).setup().get();
        // The oldest photo has no next button but does have a previous one.
        assertEquals(View.GONE, older.findViewById(R.id.nextButton).getVisibility());
        assertEquals(View.VISIBLE, older.findViewById(R.id.prevButton).getVisibility());
    }

    @Test
    public void recordingIsListedAndDeleted() throws Exception {
        File dir = new File(context.getFilesDir(), ".audio");
        dir.mkdirs();
        // A recording named with its date and time as yyyyMMdd-HHmmss, shown in the same date
        // format as the photos.
        File recording = new File(dir, "audio_20240102-030405.mp3");
        recording.createNewFile();
        MainActivity activity = HomeArmingTest.start();
        openFromEvents(activity, R.id.event4);
        GridView grid = activity.findViewById(R.id.gridView);
        assertEquals(1, grid.getAdapter().getCount());
        View tile = grid.getAdapter().getView(0, null, grid);
        assertEquals("02.01.2024  03:04:05", text(tile, R.id.subtext));

        ((CheckBox) tile.findViewById(R.id.checkbox)).setChecked(true);
        assertTrue(deleteAction(activity).isVisible());
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        assertFalse(recording.exists());
        // The file is deleted, the grid empties, the recordings count drops to 0, and the toast
        // uses the singular text for one recording.
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(0, activity.getAudiosCount());
        assertEquals("1 " + activity.getString(R.string.audios_removed_success_singular), ShadowToast.getTextOfLatestToast());
    }
}
