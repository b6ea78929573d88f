/*
 * Exercises the smart-home settings page: adding, deleting and switching entries, the weekday
 * timer dialogs and recorded voice announcements. Entries live in the shared preferences under
 * indexed smartHome keys counted by smartHomeCount, voice entries under smartHomeVoice keys
 * counted by smartHomeVoiceCount; tests seed those keys or fill the add dialog and check the keys
 * after each action. Switching is observed through the shadow Bluetooth LE advertiser, whose last
 * manufacturer-specific data is the command sent. The click helper idles the main looper 100 ms so
 * posted work and dialogs are in place before a test reads them.
 */
package com.obrirex.alarmtab;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/** The smart-home page: switches and sirens, their BLE commands and timers, voice announcements. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class SmartHomeTest {
    private SharedPreferences prefs;
    /**
     * The default adapter, whose shadow is used both to read advertisements and to turn Bluetooth
     * off.
     */
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("WelcomeScreenShown", true).commit();
        // BLUETOOTH_ADVERTISE and RECORD_AUDIO are granted before any activity starts, covering
        // the switch commands and voice recording.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.RECORD_AUDIO);
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    private MainActivity openPage() {
        MainActivity activity = HomeArmingTest.start();
        activity.SelectItem(MainActivity.PAGE_SETTINGS_SMART_HOME, 0, true);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static View custom(AlertDialog dialog) {
        // AlertDialog places a custom view inside android.R.id.custom; child 0 is that view, the
        // form, picker or day list the test fills.
        return ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
    }

    private static void click(View button) {
        button.performClick();
        // 100 ms lets dialogs and actions that the click posts with a short delay run before the
        // test looks.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private byte[] lastCommand() {
        ShadowBluetoothLeAdvertiser advertiser = Shadow.extract(adapter.getBluetoothLeAdvertiser());
        // Reads the entry keyed by the app's company id in the last advertisement; tests compare
        // the whole byte array.
        return advertiser.getLastAdvertisingData().getManufacturerSpecificData().get(MainActivity.SWITCH_ADVERTISE_COMPANY_ID);
    }

    /** Switch MID 12 at address A1B2, then siren MID 30 at 00C3, as the add dialog stores them. */
    private void addTwoSwitches() {
        // smartHome1LastSwitchRight 1 stores the siren as last switched on, so the delete test can
        // see that state move with it.
        prefs.edit().putString("smartHome0Caption", "Garage").putString("smartHome0Address", "A1B2").putInt("smartHome0MID", 12).putInt("smartHome0Type", 0)
                .putString("smartHome1Caption", "Yard").putString("smartHome1Address", "C3").putInt("smartHome1MID", 30).putInt("smartHome1Type", 1)
                .putInt("smartHome1LastSwitchRight", 1).putInt("smartHomeCount", 2).commit();
    }

    @Test
    public void addedSwitchIsSwitchedOnAndOffByAdvertising() {
        MainActivity activity = openPage();
        click(activity.findViewById(R.id.buttonAdd));
        View form = custom(dialog());
        ((EditText) form.findViewById(R.id.shCaption)).setText("Garage");
        ((EditText) form.findViewById(R.id.shAddress)).setText("a1b2");
        ((EditText) form.findViewById(R.id.shMID)).setText("12");
        ((Spinner) form.findViewById(R.id.shType)).setSelection(2);
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(1, prefs.getInt("smartHomeCount", 0));
        // The address typed in lower case is stored upper case, and spinner position 2 is stored
        // as type 2.
        assertEquals("A1B2", prefs.getString("smartHome0Address", ""));
        assertEquals(12, prefs.getInt("smartHome0MID", 0));
        assertEquals(2, prefs.getInt("smartHome0Type", 0));

        // the page is built anew with the switch: on for 10 s
        View row = ((LinearLayout) activity.findViewById(R.id.smartHomeEntryList)).getChildAt(0);
        // its options, shown, keep the turn-on time that no list entry stands for
        click(row.findViewById(R.id.switchExpandButton));
        // The default 90 is returned whether the key is absent or holds 90, so expanding the
        // options wrote no other value.
        assertEquals(90, prefs.getInt("smartHome0TurnOnSensorEventTimeLeft", 90));
        click(row.findViewById(R.id.buttonRight1));
        ((NumberPicker) custom(dialog())).setValue(1);
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        // The command begins with the two address bytes 0xA1 and 0xB2 taken from "A1B2".
        assertArrayEquals(new byte[] {(byte) 0xA1, (byte) 0xB2, 2, 2, 0, 0, 0, 10}, lastCommand());
        assertEquals(1, prefs.getInt("smartHome0LastSwitchRight", 0));
        assertEquals(10, prefs.getInt("smartHome0LastSwitchTimerRight", 0));
        assertEquals(View.VISIBLE, row.findViewById(R.id.switchStateOn).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.buttonRight2).getVisibility());

        click(row.findViewById(R.id.buttonRight2));
        // The off command keeps the address bytes and ends in zeros, and the row then shows the
        // off state.
        assertArrayEquals(new byte[] {(byte) 0xA1, (byte) 0xB2, 2, 0, 0, 0, 0, 0}, lastCommand());
        assertEquals(0, prefs.getInt("smartHome0LastSwitchRight", 1));
        assertEquals(View.VISIBLE, row.findViewById(R.id.switchStateOff).getVisibility());
    }

    @Test
    public void switchWithBluetoothOffStaysOff() {
        addTwoSwitches();
        // With the adapter disabled and BLE scanning not always available, confirming the on
        // dialog stores no on state and the row stays off.
        shadowOf(adapter).setEnabled(false);
        shadowOf(adapter).setBleScanAlwaysAvailable(false);
        MainActivity activity = openPage();
        View row = ((LinearLayout) activity.findViewById(R.id.smartHomeEntryList)).getChildAt(0);
        click(row.findViewById(R.id.buttonRight1));
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(0, prefs.getInt("smartHome0LastSwitchRight", 0));
        assertEquals(View.VISIBLE, row.findViewById(R.id.switchStateOff).getVisibility());
    }

    @Test
    public void switchWithTheMIDOfAnotherIsNotAdded() {
        addTwoSwitches();
        MainActivity activity = openPage();
        click(activity.findViewById(R.id.buttonAdd));
        View form = custom(dialog());
        ((EditText) form.findViewById(R.id.shCaption)).setText("Door");
        ((EditText) form.findViewById(R.id.shAddress)).setText("0F");
        ((EditText) form.findViewById(R.id.shMID)).setText("30");
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        // MID 30 is already Yard's, so confirming leaves the count at 2 and index 1 unchanged.
        assertEquals(2, prefs.getInt("smartHomeCount", 0));
        assertEquals("Yard", prefs.getString("smartHome1Caption", ""));
    }

    @Test
    public void deletedSwitchMovesTheNextOneUp() {
        addTwoSwitches();
        MainActivity activity = openPage();
        click(((LinearLayout) activity.findViewById(R.id.smartHomeEntryList)).getChildAt(0).findViewById(R.id.mainEntry));
        // The first switch row's main entry opens its edit dialog, whose neutral button deletes.
        click(dialog().getButton(AlertDialog.BUTTON_NEUTRAL));
        assertEquals(1, prefs.getInt("smartHomeCount", 0));
        // Yard moves from index 1 to 0 with its MID, address and stored on state, and the keys of
        // index 1 are removed.
        assertEquals(30, prefs.getInt("smartHome0MID", 0));
        assertEquals("C3", prefs.getString("smartHome0Address", ""));
        assertEquals(1, prefs.getInt("smartHome0LastSwitchRight", 0));
        assertFalse(prefs.contains("smartHome1MID"));
        // The switch list is empty while the siren list keeps one row, so the type 1 entry is
        // listed with the sirens.
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.smartHomeEntryList)).getChildCount());
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.smartHomeSirenEntryList)).getChildCount());
    }

    @Test
    public void weekdayTimersStoreTheTickedDays() {
        addTwoSwitches();
        MainActivity activity = openPage();
        // The siren row is Yard, whose keys start with smartHome1.
        View row = ((LinearLayout) activity.findViewById(R.id.smartHomeSirenEntryList)).getChildAt(0);
        click(row.findViewById(R.id.turnOnTimerButtonRight));
        LinearLayout days = (LinearLayout) custom(dialog());
        // One checkbox per weekday: child 0 is stored as Day1 and child 6 as Day7, and unticked
        // days are stored as 0.
        assertEquals(7, days.getChildCount());
        click(days.getChildAt(0));
        click(days.getChildAt(6));
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(1, prefs.getInt("smartHome1TurnOnTimerDay1Right", 0));
        assertEquals(0, prefs.getInt("smartHome1TurnOnTimerDay2Right", -1));
        assertEquals(1, prefs.getInt("smartHome1TurnOnTimerDay7Right", 0));

        // the left act timer keeps its own days; a ticked day shows ticked again
        click(row.findViewById(R.id.turnOnActTimerButtonLeft));
        // The left act timer writes TurnOnActTimer keys ending in Left, so ticking child 2 sets
        // Day3Left without touching the right timer's days.
        click(((LinearLayout) custom(dialog())).getChildAt(2));
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(1, prefs.getInt("smartHome1TurnOnActTimerDay3Left", 0));
        assertEquals(0, prefs.getInt("smartHome1TurnOnActTimerDay1Left", -1));
        // Reopening the right timer ticks child 6 again from the stored Day7.
        click(row.findViewById(R.id.turnOnTimerButtonRight));
        assertTrue(((CheckBox) ((LinearLayout) custom(dialog())).getChildAt(6)).isChecked());
    }

    @Test
    public void recordedVoiceAnnouncementIsPlayedOnce() throws Exception {
        final ArrayList<ShadowMediaPlayer> players = new ArrayList<>();
        // The create listener collects the shadow of every MediaPlayer the app builds, so the test
        // can count the players and read their state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        MainActivity activity = openPage();
        // buttonAdd2 first shows a dialog whose positive button leads on to the voice form.
        click(activity.findViewById(R.id.buttonAdd2));
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        View form = custom(dialog());
        ((EditText) form.findViewById(R.id.shVoiceCaption)).setText("Welcome");
        Button record = form.findViewById(R.id.shVoiceRecord);
        // The first click starts recording and relabels the button to stop; the second click stops
        // it.
        click(record);
        assertEquals(activity.getString(R.string.sh_voice_stop), record.getText().toString());
        click(record);
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(1, prefs.getInt("smartHomeVoiceCount", 0));
        assertEquals("Welcome", prefs.getString("smartHomeVoice0Caption", ""));
        String path = prefs.getString("smartHomeVoice0FilePath", "");
        assertTrue(path.startsWith(activity.getFilesDir() + "/.voice/"));

        // the recorder stands in for the microphone: the recording is placed where it would be
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(new byte[] {1, 2, 3});
        }
        // The shadow player needs media info registered for a data source before it can prepare
        // it; this one lasts 2000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2000, 0));
        Button play = ((LinearLayout) activity.findViewById(R.id.smartHomeVoiceEntryList)).getChildAt(0).findViewById(R.id.testButton);
        click(play);
        // One player is started on the recorded path, and the play button stays disabled while it
        // plays.
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals(DataSource.toDataSource(path), players.get(0).getDataSource());
        assertFalse(play.isEnabled());
        // Five seconds exceed the 2000 ms duration, so playback completes, the player reaches END
        // and the button is enabled again.
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertTrue(play.isEnabled());
    }

    @Test
    public void deletedVoiceAnnouncementLosesItsFile() throws Exception {
        // The file is created where recordings are kept, so its removal by the delete can be
        // checked.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), ".voice/1.m4a");
        file.getParentFile().mkdirs();
        file.createNewFile();
        prefs.edit().putString("smartHomeVoice0Caption", "Welcome").putString("smartHomeVoice0FilePath", file.getPath())
                .putInt("smartHomeVoiceCount", 1).commit();
        MainActivity activity = openPage();
        click(((LinearLayout) activity.findViewById(R.id.smartHomeVoiceEntryList)).getChildAt(0).findViewById(R.id.mainEntry));
        // The neutral button deletes: the count drops to 0, the caption key is removed and the
        // file is gone from disk.
        click(dialog().getButton(AlertDialog.BUTTON_NEUTRAL));
        assertEquals(0, prefs.getInt("smartHomeVoiceCount", 1));
        assertNull(prefs.getString("smartHomeVoice0Caption", null));
        assertFalse(file.exists());
    }
}
