/*
 * Drives the settings pages of a started MainActivity under Robolectric and checks both the views
 * shown and the values each action writes to the "AlarmTab_Prefs" shared preferences. Each test
 * seeds preferences, opens a page through SelectItem, acts on views or on the latest dialog, and
 * drains the main looper so posted and delayed work has run before it asserts. Several tests then
 * switch to the home page to show that a setting made on a settings page changes arming there, for
 * countdowns, user PINs and voice commands. The dialog helpers rely on ShadowDialog returning the
 * most recently shown dialog, so a test reads it straight after the click that opens it.
 */
package com.obrirex.alarmtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import wallpaper.ShadowWallpaperManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** The settings page, the delays, the timer, the PINs and voice arming, as the app reaches them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class SettingsArmingTest {
    /**
     * The preference file that the app and the tests both read and write; each test starts from
     * what setUp leaves and adds what it seeds itself.
     */
    private SharedPreferences prefs;
    /**
     * The localized name of the default first favorite; sensors, PINs and voice commands in these
     * tests are bound to it by name.
     */
    private String favorite0;

    @Before
    public void setUp() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the flag is stored before any activity in the test
        // reads it.
        prefs.edit().putBoolean("WelcomeScreenShown", true).commit();
        // Read from resources rather than written out, so the tests follow the app's string for
        // whatever locale the runner uses.
        favorite0 = RuntimeEnvironment.getApplication().getString(R.string.default_favorite1);
    }

    /** One window sensor in favorite 0, switched on. */
    private void addSensorInFavoriteZero() {
        // Keys are indexed by sensor number, and sensorCount tells how many indexes exist; the
        // favorite list of sensor 0 holds one entry, favorite0, so arming that favorite takes in
        // this sensor.
        prefs.edit().putInt("sensorCount", 1).putInt("sensor0MID", 7).putString("sensor0Caption", "Kitchen")
                .putInt("sensor0Type", 1).putInt("sensor0State", 1).putInt("sensor0FavoriteCount", 1)
                .putString("sensor0Favorite0", favorite0).commit();
    }

    /**
     * Starts the app through the helper shared with HomeArmingTest, selects the named page and
     * idles the main looper so the page's fragment is in place before any findViewById.
     */
    private static MainActivity open(String page) {
        MainActivity activity = HomeArmingTest.start();
        activity.SelectItem(page, 0, false);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * The page shown is whatever fragment occupies content_frame, so instanceof checks tell which
     * page is open.
     */
    private static Fragment page(MainActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void ok(AlertDialog dialog) {
        // Clicks the positive button, then drains the looper so preference writes and view
        // refreshes posted by the click have happened when the caller asserts.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Clicks a view whose click opens its dialog 50 ms later. */
    private static AlertDialog clickForDialog(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling 100 ms runs past the 50 ms delay; a plain idle would leave the dialog unshown and
        // return an older one.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return latestDialog();
    }

    private static int drawableOf(MainActivity activity, int id) {
        // Compares resource ids rather than drawables: the shadow records the id each drawable was
        // created from.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void settingsRowsOpenTheirPagesAndMarkThemOpened() {
        MainActivity activity = open(MainActivity.PAGE_SETTINGS);
        assertTrue(page(activity) instanceof SettingsActivity);
        // Before any sub-page has been opened, the arming-types row carries the optional mark.
        assertEquals(R.drawable.picto_check_ready_optional, drawableOf(activity, R.id.listCheckArmingTypes));
        // the first visit explains the marks
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(activity.getString(R.string.settings_color_title), shadowOf(latestDialog()).getTitle().toString());

        // rows and pages are parallel arrays: the row at index i must open the page class at index
        // i, and back must return to the settings page each time.
        int[] rows = {R.id.settingsArmingTypes, R.id.settingsArmingDelays, R.id.settingsAlarmflow, R.id.settingsSignal};
        Class<?>[] pages = {ArmingTypesActivity.class, DelaysActivity.class, AlarmflowActivity.class, SoundActivity.class};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(pages[i].getSimpleName(), pages[i].isInstance(page(activity)));
            activity.onBackPressed();
            ShadowLooper.idleMainLooper();
            assertTrue(page(activity) instanceof SettingsActivity);
        }
        // After each row has been opened once, the arming-types and delays rows show the ready
        // mark instead.
        assertEquals(R.drawable.picto_check_ready, drawableOf(activity, R.id.listCheckArmingTypes));
        assertEquals(R.drawable.picto_check_ready, drawableOf(activity, R.id.listCheckArmingDelays));
    }

    @Test
    public void multipleOnTheAlarmFlowPageSetsTheThemeColour() {
        MainActivity activity = open(MainActivity.PAGE_SETTINGS_ALARMFLOW);
        activity.findViewById(R.id.toggleMultiple).performClick();
        // The 300 ms idle lets the toggle's delayed handling run; the stored system type then
        // reads 2.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(2, prefs.getInt("AlarmSystemType", 0));
        // The same theme colour is expected on the drawer background and on the wallpaper bitmap
        // the shadow captured, checked at its top-left pixel.
        int colour = GeneralFunctions.getThemeColor(activity);
        assertEquals(colour, ((ColorDrawable) activity.mDrawerLayout.getBackground()).getColor());
        ShadowWallpaperManager wallpaper = Shadow.extract(WallpaperManager.getInstance(activity.getApplicationContext()));
        assertEquals(colour, wallpaper.getBitmap().getPixel(0, 0));
    }

    /**
     * The six radio buttons of the area-of-application page; checkedAreas counts how many of them
     * are checked.
     */
    private static final int[] AREA_RADIOS = {R.id.radioVersion1, R.id.radioVersion2, R.id.radioVersion3,
            R.id.radioVersion4, R.id.radioVersion5, R.id.radioVersion6};

    private static MainActivity openAreaOfApplication() {
        // Reaches the page the way a user does, through the settings row, and fails early if
        // another page opened.
        MainActivity activity = open(MainActivity.PAGE_SETTINGS);
        activity.findViewById(R.id.settingsAreaApplication).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(page(activity) instanceof AreaApplicationActivity);
        return activity;
    }

    private static int checkedAreas(MainActivity activity) {
        int checked = 0;
        for (int id : AREA_RADIOS) {
            if (((RadioButton) activity.findViewById(id)).isChecked()) checked++;
        }
        return checked;
    }

    @Test
    public void areaOfApplicationChoiceUnchecksTheOthersAndIsStored() {
        // All six version flags are stored first; the next test shows that without them the radios
        // stay disabled.
        for (int i = 1; i <= 6; i++) prefs.edit().putBoolean("AlarmtabVersiontype" + i, true).commit();
        MainActivity activity = openAreaOfApplication();
        // A click on the name of choice 3 and one on the icon of choice 6 both select; after both,
        // only choice 6 is checked and its version constant is stored.
        activity.findViewById(R.id.versionName3).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        activity.findViewById(R.id.versionIcon6).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(1, checkedAreas(activity));
        assertTrue(((RadioButton) activity.findViewById(R.id.radioVersion6)).isChecked());
        assertEquals(GeneralFunctions.ALARMTAB_VERSION_MEDICALLTAB, prefs.getString("ActiveAlarmtabVersion", ""));

        // A direct click on the radio selects as well, and switches the stored version to
        // ALARMTAB_VERSION_ALARMTAB.
        activity.findViewById(R.id.radioVersion1).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(1, checkedAreas(activity));
        assertEquals(GeneralFunctions.ALARMTAB_VERSION_ALARMTAB, prefs.getString("ActiveAlarmtabVersion", ""));
    }

    @Test
    public void areaOfApplicationChoicesStayDisabledWithoutTheirVersions() {
        MainActivity activity = openAreaOfApplication();
        // With no version flags stored, every radio is disabled, and clicks on names and icons
        // neither check one nor write ActiveAlarmtabVersion.
        for (int id : AREA_RADIOS) assertFalse(activity.findViewById(id).isEnabled());
        activity.findViewById(R.id.versionName3).performClick();
        activity.findViewById(R.id.versionIcon6).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(0, checkedAreas(activity));
        assertFalse(prefs.contains("ActiveAlarmtabVersion"));
    }

    @Test
    public void countdownSetOnTheDelaysPageDelaysArming() {
        addSensorInFavoriteZero();
        MainActivity activity = open(MainActivity.PAGE_SETTINGS_ARMING_DELAYS);
        // no countdown stored: the page shows no delay, as home arms at once
        assertEquals(activity.getString(R.string.no_delay), ((TextView) activity.findViewById(R.id.subtextCountdown)).getText().toString());
        activity.findViewById(R.id.delayCountdown).performClick();
        AlertDialog picker = latestDialog();
        NumberPicker numbers = (NumberPicker) shadowOf(picker).getView();
        // The picker opens at index 0, matching no delay; choosing index 1 stores 5 in
        // valueCountdown and the row shows 5 with the seconds label.
        assertEquals(0, numbers.getValue());
        numbers.setValue(1);
        ok(picker);
        assertEquals(5, prefs.getInt("valueCountdown", 0));
        assertEquals("5 " + activity.getString(R.string.seconds), ((TextView) activity.findViewById(R.id.subtextCountdown)).getText().toString());

        activity.SelectItem(MainActivity.PAGE_HOME, 0, false);
        ShadowLooper.idleMainLooper();
        ((LinearLayout) activity.findViewById(R.id.activateList)).getChildAt(0).findViewById(R.id.activateItem).performClick();
        // Clicking the first favorite's arming row starts countdownCounter at the stored 5 instead
        // of arming at once.
        assertEquals(5, prefs.getInt("countdownCounter", 0));
        // Four one-second steps, with a recreate after the second, leave one second of the 5 s to
        // go, so the system is still unarmed; the fifth second completes it and sets isActive.
        for (int s = 0; s < 4; s++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            if (s == 1) {
                // a recreated panel goes on counting
                activity.recreate();
                ShadowLooper.idleMainLooper();
            }
        }
        assertFalse(prefs.getBoolean("isActive", false));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(prefs.getBoolean("isActive", false));
    }

    @Test
    public void timerSwitchedOnStoresItsSchedule() {
        MainActivity activity = open(MainActivity.PAGE_SETTINGS_ARMING_TYPES);
        activity.findViewById(R.id.armingTypeTimer).performClick();
        AlertDialog dialog = latestDialog();
        ((CheckBox) dialog.findViewById(R.id.timer_dialog_arm)).setChecked(true);
        LinearLayout layout = (LinearLayout) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        // the rows of the days follow the two boxes, Monday first
        ((CheckBox) ((LinearLayout) layout.getChildAt(2)).getChildAt(0)).setChecked(true);
        // Only the arm box and Monday are set here; the 22:00 start and hour 6 end asserted below
        // come from the dialog's defaults, and optionTimer2 stays false.
        ok(dialog);
        assertTrue(prefs.getBoolean("optionTimer", false));
        assertFalse(prefs.getBoolean("optionTimer2", true));
        assertEquals(1, prefs.getInt("timerDay1", 0));
        assertEquals(0, prefs.getInt("timerDay2", -1));
        assertEquals(22, prefs.getInt("timerStartHour1", -1));
        assertEquals(0, prefs.getInt("timerStartMinute1", -1));
        assertEquals(6, prefs.getInt("timerEndHour1", -1));
        // isTimerEnabled reports true once optionTimer is stored.
        assertTrue(GeneralFunctions.isTimerEnabled(activity));
        // the page shows the timer on
        assertTrue(((CheckBox) activity.findViewById(R.id.checkboxTimer)).isChecked());
    }

    @Test
    public void presenceDialogStoresTheWindowThatIsInTimeReads() {
        prefs.edit().putInt("AlarmSystemType", 2).commit();
        MainActivity activity = open(MainActivity.PAGE_SETTINGS_ARMING_TYPES);
        activity.findViewById(R.id.mainEntryPresence).performClick();
        AlertDialog dialog = latestDialog();
        ((CheckBox) dialog.findViewById(R.id.presence_dialog_on)).setChecked(true);
        LinearLayout layout = (LinearLayout) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        ((CheckBox) ((LinearLayout) layout.getChildAt(1)).getChildAt(0)).setChecked(true);
        ok(dialog);
        assertTrue(prefs.getBoolean("optionPresence", false));
        // A presence window also makes isTimerEnabled true.
        assertTrue(GeneralFunctions.isTimerEnabled(activity));
        // days[0] to days[6] hold presenceDay1 to presenceDay7, the array form that isInTime
        // takes.
        int[] days = new int[7];
        for (int d = 0; d < 7; d++) {
            days[d] = prefs.getInt("presenceDay" + (d + 1), 0);
        }
        // Monday (Calendar 2) 18:00 to 23:00 by default
        assertTrue(GeneralFunctions.isInTime(activity, 2, 19, 30, days));
        // 19:30 lies inside the default window on Monday; the same time on Calendar day 3, a
        // Tuesday, is outside because only Monday is ticked.
        assertFalse(GeneralFunctions.isInTime(activity, 3, 19, 30, days));
        assertTrue(((CheckBox) activity.findViewById(R.id.checkboxPresence)).isChecked());
    }

    /** Adds a PIN on the PIN page: the button, then the name, the code and the favorite boxes. */
    private static void addPIN(MainActivity activity, int button, String user, String code, boolean favorite0) {
        AlertDialog dialog = clickForDialog(activity, button);
        ((EditText) dialog.findViewById(R.id.pin_form_user)).setText(user);
        ((EditText) dialog.findViewById(R.id.pin_form_code)).setText(code);
        // The favorite boxes sit after the user and code fields in the same parent, so child 2 is
        // the box of favorite 0.
        if (favorite0) {
            ((CheckBox) ((ViewGroup) dialog.findViewById(R.id.pin_form_user).getParent()).getChildAt(2)).setChecked(true);
        }
        ok(dialog);
    }

    @Test
    public void masterAndUserPINAreSetAndTheUserPINDisarms() {
        // Armed with favorite 0 from the start, so the user PIN typed on the home page has
        // something to disarm.
        prefs.edit().putBoolean("isActive", true).putInt("activateFavorite", 0).commit();
        MainActivity activity = open(MainActivity.PAGE_SETTINGS_ARMING_TYPES_PIN);
        addPIN(activity, R.id.buttonAddMaster, "Anna", "2468", false);
        // Adding the master PIN switches on both optionMasterPIN and optionPIN.
        assertTrue(prefs.getBoolean("optionMasterPIN", false));
        assertTrue(prefs.getBoolean("optionPIN", false));
        assertEquals("2468", prefs.getString("masterPINCode", ""));
        addPIN(activity, R.id.buttonAdd, "Ben", "1357", true);
        // Ben's PIN is bound to favorite 0, stored as favorite name 0 of PIN 0, and adds one row
        // to the PIN list.
        assertEquals(1, prefs.getInt("PINCount", 0));
        assertEquals(1, prefs.getInt("PINFavoriteCount0", 0));
        assertEquals(favorite0, prefs.getString("PINFavorite0Name0", ""));
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.pinContent)).getChildCount());

        // a name or PIN in use is refused
        addPIN(activity, R.id.buttonAdd, "Carl", "2468", true);
        // Carl's code 2468 equals the master code, so the add is refused and PINCount stays 1.
        assertEquals(1, prefs.getInt("PINCount", 0));

        activity.SelectItem(MainActivity.PAGE_HOME, 0, false);
        ShadowLooper.idleMainLooper();
        // Keys 1, 3, 5 and 7 and then OK type Ben's code 1357; the log entry at index 0 then names
        // Ben.
        for (int id : new int[] {R.id.pin_button1, R.id.pin_button3, R.id.pin_button5, R.id.pin_button7, R.id.pin_button_ok}) {
            activity.findViewById(id).performClick();
        }
        assertFalse(prefs.getBoolean("isActive", false));
        assertEquals("Ben", prefs.getString("armingLogUser0", ""));
    }

    @Test
    public void deletedUserPINMovesTheLaterOnesDown() {
        // Two user PINs are seeded, Ben at index 0 with two favorites and Carl at index 1 with
        // one, so deleting Ben must shift all of Carl's fields, including a shorter favorite list.
        prefs.edit().putBoolean("optionMasterPIN", true).putBoolean("optionPIN", true).putString("masterPINUser", "Anna").putString("masterPINCode", "2468")
                .putInt("PINCount", 2).putString("PINUser0", "Ben").putString("PINValue0", "1357").putInt("PINFavoriteCount0", 2)
                .putString("PINFavorite0Name0", "a").putString("PINFavorite0Name1", "b")
                .putString("PINUser1", "Carl").putString("PINValue1", "9753").putInt("PINFavoriteCount1", 1).putString("PINFavorite1Name0", "c").commit();
        MainActivity activity = open(MainActivity.PAGE_SETTINGS_ARMING_TYPES_PIN);
        ((LinearLayout) activity.findViewById(R.id.pinContent)).getChildAt(0).performClick();
        // Judged by the result, item 1 of the row's list dialog deletes the PIN.
        shadowOf(latestDialog()).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        assertEquals(1, prefs.getInt("PINCount", 0));
        assertEquals("Carl", prefs.getString("PINUser0", ""));
        assertEquals("9753", prefs.getString("PINValue0", ""));
        assertEquals(1, prefs.getInt("PINFavoriteCount0", 0));
        assertEquals("c", prefs.getString("PINFavorite0Name0", ""));
        // Keys of the former last index, and Ben's second favorite name, are removed rather than
        // left behind.
        assertFalse(prefs.contains("PINFavorite0Name1"));
        assertFalse(prefs.contains("PINUser1"));

        // without the master PIN, PINs are off
        ((LinearLayout) activity.findViewById(R.id.pinContentMaster)).getChildAt(0).performClick();
        shadowOf(latestDialog()).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        // Deleting the master row turns off both optionPIN and optionMasterPIN.
        assertFalse(prefs.getBoolean("optionPIN", true));
        assertFalse(prefs.getBoolean("optionMasterPIN", true));
    }

    /** The result that the speech recognizer started by the home page's speech button hears. */
    private static void hear(MainActivity activity, String... said) {
        // The speech button must mark the recognizer active; the shadow then delivers the given
        // phrases as results, and handling them must mark it inactive again.
        activity.findViewById(R.id.speechOnButton).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.prefs.getBoolean("RecognizerActive", false));
        Bundle results = new Bundle();
        // The results list can hold several alternatives, one per phrase passed in.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(said)));
        ((ShadowSpeechRecognizer) Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer())).triggerOnResults(results);
        ShadowLooper.idleMainLooper();
        assertFalse(activity.prefs.getBoolean("RecognizerActive", true));
    }

    @Test
    public void voiceCommandAddedOnItsPageArmsItsFavorite() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        addSensorInFavoriteZero();
        prefs.edit().putInt("AlarmSystemType", 2).commit();
        // the voice row of the arming types page opens the commands page
        MainActivity activity = open(MainActivity.PAGE_SETTINGS_ARMING_TYPES);
        // With system type 2 stored, the voice row of the arming-types page is visible.
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.armingTypeVoice).getVisibility());
        activity.findViewById(R.id.armingTypeVoice).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = clickForDialog(activity, R.id.buttonAdd);
        ((EditText) dialog.findViewById(R.id.voice_form_text)).setText("Arm the house");
        ((EditText) dialog.findViewById(R.id.voice_form_user)).setText("Anna");
        ok(dialog);
        // Only text and user are typed, so the arm type and favorite0 stored for command 0 are the
        // form's defaults.
        assertEquals(1, prefs.getInt("voiceCommandCount", 0));
        assertEquals(VoiceCommandFunctions.TYPE_COMMAND_ARM, prefs.getInt("commandType0", 0));
        assertEquals(favorite0, prefs.getString("commandFavorite0", ""));
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.voiceCommandsContent)).getChildCount());
        // optionVoice is stored directly; the page's own voice switch is not used.
        prefs.edit().putBoolean("optionVoice", true).commit();

        activity.SelectItem(MainActivity.PAGE_HOME, 0, false);
        ShadowLooper.idleMainLooper();
        // "arm the mouse" matches no command and leaves the system unarmed; in the second call the
        // alternative "armthe House" differs from "Arm the house" only in case and spacing, yet
        // arms, and is logged with the voice method and the command's user.
        hear(activity, "arm the mouse");
        assertFalse(prefs.getBoolean("isActive", false));
        hear(activity, "arm the mouse", "armthe House");
        assertTrue(prefs.getBoolean("isActive", false));
        assertEquals(SensorFunctions.METHOD_VOICE, prefs.getInt("armingLogMethod0", 0));
        assertEquals("Anna", prefs.getString("armingLogUser0", ""));
    }

    @Test
    public void voiceDisarmsOnlyWithACommandOfTheArmedFavorite() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Three commands are seeded: index 0 arms favorite0, while index 1 and index 2 have type
        // 2, one for favorite "other" and one for favorite0; the system starts armed with favorite
        // 0.
        prefs.edit().putBoolean("optionVoice", true).putInt("voiceCommandCount", 3)
                .putInt("commandType0", 1).putString("commandText0", "arm").putString("commandFavorite0", favorite0)
                .putInt("commandType1", 2).putString("commandText1", "open up").putString("commandFavorite1", "other").putString("commandUser1", "Carl")
                .putInt("commandType2", 2).putString("commandText2", "disarm").putString("commandFavorite2", favorite0).putString("commandUser2", "Ben")
                .putBoolean("isActive", true).putInt("activateFavorite", 0).commit();
        MainActivity activity = open(MainActivity.PAGE_HOME);
        // "open up" belongs to another favorite and leaves favorite 0 armed; "disarm" belongs to
        // favorite0, disarms and logs Ben with the voice method.
        hear(activity, "open up");
        assertTrue(prefs.getBoolean("isActive", false));
        hear(activity, "disarm");
        assertFalse(prefs.getBoolean("isActive", false));
        assertEquals(SensorFunctions.METHOD_VOICE, prefs.getInt("armingLogMethod0", 0));
        assertEquals("Ben", prefs.getString("armingLogUser0", ""));
    }
}
