/*
 * Runs MainActivity under Robolectric in a landscape tablet configuration and drives its sound
 * settings page by clicking views and dialog buttons. It then checks what the activity wrote to
 * its shared preferences, its soundPlayer field, toasts, dialogs, Bluetooth LE advertising and the
 * audio state left by AlarmVideoActivity. setUp seeds the preferences, grants the Bluetooth
 * permissions and enables the shadow adapter. It also gives every media source a 600000 ms
 * duration, so a preview stays alive until the code under test stops it. After each action the
 * main looper is idled so that posted work runs. Timed behaviour is checked by advancing the
 * looper clock one second at a time.
 */
package com.obrirex.alarmtab;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** The sound page: speakers, the alarm sound and its previews, the BTS speaker, the alarm video. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class SoundTest {
    /**
     * Paired device address used by the Bluetooth speaker tests; the add dialog stores it as
     * speaker0Address.
     */
    private static final String SPEAKER_MAC = "00:11:22:33:44:55";
    /**
     * The activity's own preferences file; tests seed state through it before opening the page and
     * read results back from it.
     */
    private SharedPreferences prefs;
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        // Opens the same "AlarmTab_Prefs" file the activity reads, so values committed here are
        // visible when the page opens.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        // Marks the welcome screen as already shown before any activity is started.
        prefs.edit().putBoolean("WelcomeScreenShown", true).commit();
        // Grants connect and advertise up front, so the speaker and BLE paths run without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE);
        adapter = BluetoothAdapter.getDefaultAdapter();
        // An enabled adapter is the starting point for bonded devices, A2DP and the LE advertiser
        // used below.
        shadowOf(adapter).setEnabled(true);
        // every sound file opens, and lasts longer than a test (the shadow's looping never ends a loop)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    private MainActivity openSoundPage() {
        // Starts the main activity through the shared helper, then switches to the sound settings
        // page.
        MainActivity activity = HomeArmingTest.start();
        activity.SelectItem(MainActivity.PAGE_SETTINGS_SOUND, 0, false);
        // Runs the work posted by the page switch, so the page's views exist before the test looks
        // them up.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private AlertDialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails with a clear assertion, rather than a ClassCastException or NullPointerException,
        // when no dialog was shown.
        assertNotNull(dialog);
        return (AlertDialog) dialog;
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Lets the dialog's click handler and anything it posts finish before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /** Presses and releases the alarm-volume bar, as a finger does. */
    private void touchAlarmVolume(MainActivity activity) {
        View seeker = activity.findViewById(R.id.alarm_sound_volume_seeker);
        long now = SystemClock.uptimeMillis();
        // Down and up land on the same point, 50 ms apart, which the bar treats as a finished
        // touch.
        seeker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        seeker.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // Advances the clock 100 ms past the press, so work triggered by the release runs.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    @Test
    public void speakerIsAddedSwitchedOffAndDeleted() {
        BluetoothDevice device = adapter.getRemoteDevice(SPEAKER_MAC);
        shadowOf(device).setName("Soundbox");
        // One bonded device makes the add button open the speaker form rather than the info dialog
        // of the next test.
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        MainActivity activity = openSoundPage();

        activity.findViewById(R.id.buttonAddNew).performClick();
        AlertDialog add = latestDialog();
        ((EditText) add.findViewById(R.id.speakerCaption)).setText("Hall");
        // Choosing the alarm type here is expected to store speaker0Type as 1.
        add.findViewById(R.id.speakerTypeAlarm).performClick();
        click(add, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, prefs.getInt("speakersCount", 0));
        assertEquals("Hall", prefs.getString("speaker0Caption", ""));
        assertEquals("Soundbox", prefs.getString("speaker0DeviceName", ""));
        assertEquals(SPEAKER_MAC, prefs.getString("speaker0Address", ""));
        assertEquals(1, prefs.getInt("speaker0Type", 0));
        // An active alarm speaker is reported as the first BT speaker; once deactivated the same
        // call returns an empty string.
        assertEquals(SPEAKER_MAC, activity.getFirstBTSpeakerAddress());

        LinearLayout list = activity.findViewById(R.id.speakerList);
        assertEquals(1, list.getChildCount());
        assertEquals("Hall", ((TextView) list.getChildAt(0).findViewById(R.id.listItemTitle)).getText().toString());
        list.getChildAt(0).findViewById(R.id.listPicto).performClick();
        // The default of 1 is the opposite of the expected value, so a missing key fails the
        // check. The same pattern recurs in the checks of speakersCount and LongTestTonePlaying.
        assertEquals(0, prefs.getInt("speaker0State", 1));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(activity.getString(R.string.deactivated)));
        assertEquals("", activity.getFirstBTSpeakerAddress());

        // a speaker whose device is no longer paired keeps it when only its caption changes
        prefs.edit().putString("speaker0Address", "00:11:22:33:44:66").commit();
        // Clicking the row, rather than its picture, opens the edit dialog for the existing
        // speaker.
        list.getChildAt(0).performClick();
        AlertDialog edit = latestDialog();
        ((EditText) edit.findViewById(R.id.speakerCaption)).setText("Hall 2");
        click(edit, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Hall 2", prefs.getString("speaker0Caption", ""));
        assertEquals("00:11:22:33:44:66", prefs.getString("speaker0Address", ""));
        assertEquals("Soundbox", prefs.getString("speaker0DeviceName", ""));

        list = activity.findViewById(R.id.speakerList);
        list.getChildAt(0).performClick();
        // The neutral button of the edit dialog deletes the speaker: count drops to 0, its keys
        // are removed and the list empties.
        click(latestDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(0, prefs.getInt("speakersCount", 1));
        assertFalse(prefs.contains("speaker0Address"));
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.speakerList)).getChildCount());
    }

    @Test
    public void noPairedDeviceNoSpeaker() {
        MainActivity activity = openSoundPage();
        activity.findViewById(R.id.buttonAddNew).performClick();
        AlertDialog info = latestDialog();
        // With no bonded device the add button shows an info dialog without the caption field, and
        // confirming it stores nothing.
        assertNull(info.findViewById(R.id.speakerCaption));
        click(info, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, prefs.getInt("speakersCount", 0));
    }

    @Test
    public void chosenAlarmSoundIsPreviewedAndStored() {
        MainActivity activity = openSoundPage();
        activity.findViewById(R.id.mainEntryAlarmSound).performClick();
        AlertDialog choice = latestDialog();
        // Selecting item 2 starts a preview at once, before any confirmation; here it is the dog
        // sound.
        shadowOf(choice).clickOnItem(2);
        assertNotNull(activity.soundPlayer);
        assertEquals(R.raw.alarm_dog, shadowOf(activity.soundPlayer).getSourceResId());
        assertTrue(activity.soundPlayer.isPlaying());

        click(choice, DialogInterface.BUTTON_POSITIVE);
        // Confirming stops the preview and stores the chosen index, 2, as valueAlarmSound.
        assertNull(activity.soundPlayer);
        assertEquals(2, prefs.getInt("valueAlarmSound", 0));
        assertEquals(activity.getString(R.string.sound_dog_bark),
                ((TextView) activity.findViewById(R.id.subtextAlarmSound)).getText().toString());
    }

    @Test
    public void noSoundChoicePlaysNothing() {
        MainActivity activity = openSoundPage();
        // With no alarm sound stored, neither call creates a player.
        activity.playSeekAlarm(2, 100);
        activity.playSeekAlarm(5, 100);
        assertNull(activity.soundPlayer);
    }

    @Test
    public void volumePreviewEndsAfterFiveSeconds() {
        // Stored sound 4 is expected to preview as alarm_drama.
        prefs.edit().putInt("valueAlarmSound", 4).commit();
        MainActivity activity = openSoundPage();
        touchAlarmVolume(activity);
        assertEquals(R.raw.alarm_drama, shadowOf(activity.soundPlayer).getSourceResId());
        // Five one-second steps after the touch; by then the preview must have ended and the
        // player been released.
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        assertNull(activity.soundPlayer);
    }

    @Test
    public void volumePreviewWaitsForTheQuittanceSpeaker() throws Exception {
        // A single active speaker of type 2 at SPEAKER_MAC, which the volume preview must connect
        // first.
        prefs.edit().putInt("speakersCount", 1).putInt("speaker0Type", 2).putInt("speaker0State", 1)
                .putString("speaker0Address", SPEAKER_MAC).commit();
        BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        // Hands the activity a shadow A2DP proxy so its connect attempt can proceed without real
        // hardware.
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
        MainActivity activity = openSoundPage();
        touchAlarmVolume(activity);
        // the speaker is not connected yet: nothing plays while the connect runs
        assertNull(activity.soundPlayer);
        assertTrue(activity.playAlarmAfterConnect);

        Intent connected = new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        connected.putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(SPEAKER_MAC));
        connected.putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED);
        // Reports the speaker as connected; once the looper runs, the waiting preview starts and
        // the success flag is stored.
        activity.sendBroadcast(connected);
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.soundPlayer);
        assertTrue(prefs.getBoolean("QuittierConnectLastTrySuccess", false));
        // the progress "connecting" is gone
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void btsSpeakerPreviewIsAdvertised() {
        // One BTS speaker at AA:BB:CC:DD:EE:01, with stored sound 2 and alarm volume 80.
        prefs.edit().putInt("btsSpeakerCount", 1).putString("btsSpeakerAddress0", "AA:BB:CC:DD:EE:01")
                .putInt("valueAlarmSound", 2).putInt("valueVolumeAlarm", 80).commit();
        MainActivity activity = openSoundPage();
        touchAlarmVolume(activity);
        ShadowBluetoothLeAdvertiser advertiser = Shadow.extract(adapter.getBluetoothLeAdvertiser());
        // The preview goes out as exactly one LE advertisement instead of local playback.
        assertEquals(1, advertiser.getAdvertisementRequestCount());
        byte[] command = advertiser.getLastAdvertisingData().getManufacturerSpecificData().get(MainActivity.SPEAKER_MANUFACTURER_ID);
        // The payload is the six address bytes of the stored speaker, then two more bytes, the
        // last equal to the stored volume of 80.
        assertArrayEquals(new byte[] {(byte) 0xAA, (byte) 0xBB, (byte) 0xCC, (byte) 0xDD, (byte) 0xEE, 0x01, 66, 80}, command);
        assertNull(activity.soundPlayer);
    }

    @Test
    public void longTestToneRunsTwoMinutes() {
        // One active speaker of type 1, as stored by the alarm type choice in the first test.
        prefs.edit().putInt("speakersCount", 1).putInt("speaker0Type", 1).putInt("speaker0State", 1)
                .putString("speaker0Address", SPEAKER_MAC).commit();
        MainActivity activity = openSoundPage();
        activity.findViewById(R.id.soundTestQT).performClick();
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs.getBoolean("LongTestTonePlaying", false));
        assertEquals(R.raw.test_tone, shadowOf(activity.soundPlayer).getSourceResId());
        // After 119 seconds the tone still plays; the 120th second ends it and clears
        // LongTestTonePlaying.
        for (int i = 0; i < 119; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        assertNotNull(activity.soundPlayer);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(activity.soundPlayer);
        assertFalse(prefs.getBoolean("LongTestTonePlaying", true));
    }

    @Test
    public void hfqTestIsRefusedWhilePlaying() {
        prefs.edit().putBoolean("optionAlarmSpeaker", true).commit();
        MainActivity activity = openSoundPage();
        activity.findViewById(R.id.soundTestHFQ).performClick();
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs.getBoolean("HFQSoundPlaying", false));
        assertNotNull(activity.soundPlayer);
        // Remembers the dialog shown by the first test, to prove a second click opens none.
        AlertDialog last = latestDialog();
        activity.findViewById(R.id.soundTestHFQ).performClick();
        // The latest dialog is unchanged, so the second request was refused with a toast instead
        // of a new dialog.
        assertEquals(last, ShadowDialog.getLatestDialog());
        assertEquals(activity.getString(R.string.test_hfq_sound_already_playing), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void delayPickerStoresSeconds() {
        MainActivity activity = openSoundPage();
        activity.findViewById(R.id.delayAlarmSpeaker).performClick();
        AlertDialog picker = latestDialog();
        android.widget.NumberPicker numbers = (android.widget.NumberPicker) shadowOf(picker).getView();
        // One step up from the picker's starting value is expected to store 10 seconds and show
        // "10" with the seconds label.
        numbers.setValue(numbers.getValue() + 1);
        click(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals(10, prefs.getInt("AlarmSpeakerDelay", 0));
        assertEquals("10 " + activity.getString(R.string.seconds),
                ((TextView) activity.findViewById(R.id.subtextDelayAlarmSpeaker)).getText().toString());
    }

    @Test
    public void videoTestPlaysTheChosenClip() {
        prefs.edit().putInt("AlarmSystemType", 2).commit();
        MainActivity activity = openSoundPage();
        activity.findViewById(R.id.mainEntrySoundVideo).performClick();
        AlertDialog choice = latestDialog();
        // List item 3 is stored as AlarmVideoType 4, one above its index.
        shadowOf(choice).clickOnItem(3);
        click(choice, DialogInterface.BUTTON_POSITIVE);
        assertEquals(4, prefs.getInt("AlarmVideoType", 0));

        activity.findViewById(R.id.testButtonVideoSound).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlarmVideoActivity.class.getName(), intent.getComponent().getClassName());
        // Builds the video activity from the intent the test button started, so it sees the same
        // extras.
        AlarmVideoActivity video = Robolectric.buildActivity(AlarmVideoActivity.class, intent).setup().get();
        String uri = shadowOf((VideoView) video.findViewById(R.id.video_view)).getVideoURIString();
        // The clip is addressed by resource id at the end of the URI; the URI is the failure
        // message.
        assertTrue(uri, uri.endsWith("/" + R.raw.waterfall_sirene));
    }

    @Test
    public void alarmVideoGivesBackTheAudioOnClose() {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Volume 3 is the value that closing the video must restore.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        // with an A2DP speaker on, the video takes the loudspeaker in communication mode
        audio.setBluetoothA2dpOn(true);
        ActivityController<AlarmVideoActivity> controller = Robolectric.buildActivity(AlarmVideoActivity.class).setup();
        // While open, the video raises music volume to its maximum and switches to communication
        // mode.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        // Keeps the activity instance so its focus listener can be compared after destroy.
        AlarmVideoActivity video = controller.get();
        controller.pause().stop().destroy();
        // Pause, stop and destroy give back volume 3, normal mode and audio focus through the
        // activity's own listener.
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertEquals(video.afChangeListener, shadowOf(audio).getLastAbandonedAudioFocusListener());
    }
}
