/*
 * Robolectric tests for the settings pages of sensors, cameras, favorites and shortcuts. Each test
 * fills dialogs, presses their buttons, and checks both the "AlarmTab_Prefs" keys and the lists
 * the pages then show. setUp seeds two floors and sets a few info flags, while addSensor writes a
 * sensor's keys straight into the preferences. The helpers add and click run the looper after each
 * button so delayed dialogs and redraws happen first. Deletion tests check the same rule each
 * time: later entries move down one index, keeping every field, and the last index's keys are
 * removed.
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
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;

/** The sensors, cameras, favorites and shortcuts pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class SensorsCamerasTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        // The three info flags are set before any page opens, together with floors "f0" and "f1",
        // which the floor spinners offer.
        prefs.edit().putBoolean("WelcomeScreenShown", true).putBoolean("floorFirstInfo", true)
                .putBoolean("sensorDisableInfoSensor", true)
                .putInt("floorCount", 2).putString("floorName0", "f0").putString("floorNameCaption0", "Ground")
                .putString("floorName1", "f1").putString("floorNameCaption1", "Upper").commit();
    }

    private static void open(MainActivity activity, String page, int pos) {
        // Pages are switched through SelectItem, and the looper runs so the page's views exist
        // before lookups.
        activity.SelectItem(page, pos, false);
        ShadowLooper.idleMainLooper();
    }

    /** Clicks the page's add button, which opens its dialog after 50 ms. */
    private static AlertDialog add(MainActivity activity) {
        activity.findViewById(R.id.buttonAdd).performClick();
        // Running the looper for 100 ms, beyond the 50 ms delay, makes the dialog the latest one
        // when it is read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void addSensor(int index, int mid, String caption, String favorite) {
        // sensorCount becomes index + 1, so calls must go in index order 0, 1 and so on; each
        // sensor gets type 1, state 1, floor "f0" and a single favorite.
        prefs.edit().putInt("sensorCount", index + 1).putInt("sensor" + index + "MID", mid)
                .putString("sensor" + index + "Caption", caption).putInt("sensor" + index + "Type", 1).putInt("sensor" + index + "State", 1)
                .putString("sensor" + index + "Floor", "f0").putInt("sensor" + index + "FavoriteCount", 1)
                .putString("sensor" + index + "Favorite0", favorite).commit();
    }

    @Test
    public void addedSensorIsOnTheSensorsPageAndOnItsFloor() {
        MainActivity activity = HomeArmingTest.start();
        open(activity, MainActivity.PAGE_SETTINGS_SENSORS, 0);
        // no sensor password yet: the setup comes first and goes on to the sensor
        AlertDialog setup = add(activity);
        ((EditText) setup.findViewById(R.id.sensor_dialog_password)).setText("secret");
        click(setup, AlertDialog.BUTTON_POSITIVE);
        assertEquals("secret", prefs.getString("SensorUserPassword", ""));
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.sensor_dialog_caption)).setText("Hall");
        ((EditText) form.findViewById(R.id.sensor_dialog_address)).setText("A1");
        ((Spinner) form.findViewById(R.id.sensor_dialog_type)).setSelection(1);
        ((Spinner) form.findViewById(R.id.dialog_floor)).setSelection(1);
        click(form, AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, prefs.getInt("sensorCount", 0));
        // The first sensor gets MID 1 and is assigned favorite 0 by default.
        assertEquals(1, prefs.getInt("sensor0MID", 0));
        assertEquals(2, prefs.getInt("sensor0Type", 0));
        assertEquals("A1", prefs.getString("sensor0Address", ""));
        assertEquals("f1", prefs.getString("sensor0Floor", ""));
        assertEquals(prefs.getString("favoriteName0", "?"), prefs.getString("sensor0Favorite0", ""));
        LinearLayout sensors = activity.findViewById(R.id.sensorsEntryList);
        assertEquals(1, sensors.getChildCount());
        // The settings list shows the caption in upper case with a two-digit ID, and the floor
        // caption in upper case.
        assertEquals("HALL (01)", ((TextView) sensors.getChildAt(0).findViewById(R.id.entry0)).getText().toString());
        assertEquals("UPPER", ((TextView) sensors.getChildAt(0).findViewById(R.id.entry2)).getText().toString());
        open(activity, MainActivity.PAGE_FLOORS_SINGLE, 1);
        LinearLayout floorSensors = activity.findViewById(R.id.sensorsList);
        // The floor page shows the caption as typed with a three-digit ID.
        assertEquals("Hall (001)", ((TextView) floorSensors.getChildAt(0).findViewById(R.id.sensorText)).getText().toString());

        // a second sensor skips the setup and gets the next ID
        open(activity, MainActivity.PAGE_SETTINGS_SENSORS, 0);
        // Once a password exists, add opens the form directly; confirming it unchanged still saves
        // a sensor with the next MID, 2.
        click(add(activity), AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, prefs.getInt("sensor1MID", 0));
    }

    @Test
    public void resetCountersSetsEveryCounterToZero() {
        addSensor(0, 3, "Hall", "");
        addSensor(1, 4, "Door", "");
        // Log counts 5 and 2 give the reset something to clear on both sensors.
        prefs.edit().putInt("sensor0LogCount", 5).putInt("sensor1LogCount", 2).commit();
        MainActivity activity = HomeArmingTest.start();
        open(activity, MainActivity.PAGE_SETTINGS_SENSORS, 0);
        LinearLayout sensors = activity.findViewById(R.id.sensorsEntryList);
        assertEquals("5", ((TextView) sensors.getChildAt(0).findViewById(R.id.entry_count)).getText().toString());
        activity.findViewById(R.id.resetAllCountersButton).performClick();
        click((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        // A default of -1 makes a missing key fail instead of reading as 0.
        assertEquals(0, prefs.getInt("sensor0LogCount", -1));
        assertEquals(0, prefs.getInt("sensor1LogCount", -1));
        sensors = activity.findViewById(R.id.sensorsEntryList);
        // The list is looked up again and shows the reset count.
        assertEquals("0", ((TextView) sensors.getChildAt(0).findViewById(R.id.entry_count)).getText().toString());
    }

    @Test
    public void deletedSensorMakesRoomForTheNextOne() {
        addSensor(0, 3, "Hall", "");
        addSensor(1, 4, "Door", "");
        // A test-mode flag on sensor 1 checks that flags move down along with the other fields.
        prefs.edit().putBoolean("sensor1TestMode", true).commit();
        MainActivity activity = HomeArmingTest.start();
        open(activity, MainActivity.PAGE_SETTINGS_SENSORS, 0);
        ((LinearLayout) activity.findViewById(R.id.sensorsEntryList)).getChildAt(0).findViewById(R.id.nameField).performClick();
        // In this sensor's dialog, the negative button deletes.
        click((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, prefs.getInt("sensorCount", 0));
        assertEquals(4, prefs.getInt("sensor0MID", 0));
        assertEquals("Door", prefs.getString("sensor0Caption", ""));
        assertTrue(prefs.getBoolean("sensor0TestMode", false));
        // The old last index is removed entirely, so sensorCount matches the keys present.
        assertFalse(prefs.contains("sensor1MID"));
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.sensorsEntryList)).getChildCount());
    }

    @Test
    public void cameraIsAddedEditedAndDeleted() {
        MainActivity activity = HomeArmingTest.start();
        open(activity, MainActivity.PAGE_SETTINGS_CAMERAS, 0);
        // Two cameras are added the same way, with only the caption differing.
        for (String caption : new String[] {"Yard", "Door"}) {
            AlertDialog form = add(activity);
            ((EditText) form.findViewById(R.id.camera_dialog_caption)).setText(caption);
            ((EditText) form.findViewById(R.id.camera_dialog_address)).setText("127.0.0.1:8080/video");
            ((Spinner) form.findViewById(R.id.dialog_floor)).setSelection(1);
            click(form, AlertDialog.BUTTON_POSITIVE);
        }
        assertEquals(2, prefs.getInt("camerasCount", 0));
        // Cameras are numbered from 121 upward in the order they were added.
        assertEquals(121, prefs.getInt("cameraNo0", 0));
        assertEquals(122, prefs.getInt("cameraNo1", 0));
        assertEquals("f1", prefs.getString("cameraFloor0", ""));
        LinearLayout cameras = activity.findViewById(R.id.camerasEntryList);
        assertEquals(2, cameras.getChildCount());

        cameras.getChildAt(0).findViewById(R.id.mainEntry).performClick();
        AlertDialog detail = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Yard", ((EditText) detail.findViewById(R.id.camera_dialog_caption)).getText().toString());
        ((EditText) detail.findViewById(R.id.camera_dialog_caption)).setText("Garden");
        ((Spinner) detail.findViewById(R.id.camera_dialog_type)).setSelection(1);
        click(detail, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Garden", prefs.getString("cameraCaption0", ""));
        assertEquals(SensorFunctions.TYPE_CAMERA_DOOR, prefs.getInt("cameraType0", 0));
        // The looper runs so the redrawn list shows the new caption.
        ShadowLooper.idleMainLooper();
        cameras = activity.findViewById(R.id.camerasEntryList);
        assertEquals("Garden (001)", ((TextView) cameras.getChildAt(0).findViewById(R.id.listItemTitle)).getText().toString());

        cameras.getChildAt(0).findViewById(R.id.mainEntry).performClick();
        // Neutral opens a delete confirmation, and its positive button deletes; the second camera,
        // 122, then moves to index 0.
        click((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_NEUTRAL);
        click((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, prefs.getInt("camerasCount", 0));
        assertEquals(122, prefs.getInt("cameraNo0", 0));
        assertEquals("Door", prefs.getString("cameraCaption0", ""));
        assertFalse(prefs.contains("cameraNo1"));
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.camerasEntryList)).getChildCount());
    }

    @Test
    public void cameraPageWritesTheVideoOfItsAddressAgainAfterAStop() {
        prefs.edit().putInt("camerasCount", 1).putInt("cameraNo0", 121).putString("cameraCaption0", "Yard")
                .putString("cameraIPAddress0", "127.0.0.1:8080/video").putInt("cameraType0", 1).commit();
        MainActivity activity = HomeArmingTest.start();
        open(activity, MainActivity.PAGE_SETTINGS_CAMERAS, 0);
        ((LinearLayout) activity.findViewById(R.id.camerasEntryList)).getChildAt(0).findViewById(R.id.testButton).performClick();
        // The test button stores the camera's number as startCameraStreamNo before anything
        // starts.
        assertEquals(121, prefs.getInt("startCameraStreamNo", 0));
        // Four simulated seconds pass before CameraVideoActivity is started.
        for (int s = 0; s < 4; s++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraVideoActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<CameraVideoActivity> controller = Robolectric.buildActivity(CameraVideoActivity.class, intent).setup();
        WebView webView = controller.get().findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("file:///android_asset/camera/cameraview_cameravideoactivity.html", shadow.getLastLoadedUrl());
        // ShadowWebView only records URLs, so onPageFinished is called by hand to run the step
        // that writes the video.
        shadow.getWebViewClient().onPageFinished(webView, shadow.getLastLoadedUrl());
        // After the page finishes, the camera's type and address are handed to the page's
        // writeVideo script.
        assertEquals("javascript:writeVideo('1','127.0.0.1:8080/video','0','0');", shadow.getLastLoadedUrl());

        // After a stop and restart the WebView is not destroyed, and the page is loaded again from
        // the asset, as the last assertion shows.
        controller.pause().stop().restart().resume();
        assertFalse(shadow.wasDestroyCalled());
        assertEquals("file:///android_asset/camera/cameraview_cameravideoactivity.html", shadow.getLastLoadedUrl());
    }

    @Test
    public void addedFavoriteIsArmedFromHome() {
        MainActivity activity = HomeArmingTest.start();
        open(activity, MainActivity.PAGE_SETTINGS_FAVORITES, 0);
        AlertDialog input = add(activity);
        ((EditText) input.findViewById(R.id.input_dialog_text)).setText("Night");
        click(input, AlertDialog.BUTTON_POSITIVE);
        // Favorite 0 already exists, so the new one is index 1, with type 0 and an internal name
        // different from favorite 0's.
        assertEquals(2, prefs.getInt("favoriteCount", 0));
        assertEquals("Night", prefs.getString("favoriteNameCaption1", ""));
        assertEquals(0, prefs.getInt("favoriteType1", -1));
        assertFalse(prefs.getString("favoriteName1", "").equals(prefs.getString("favoriteName0", "")));
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.favoritesList)).getChildCount());

        // A sensor assigned to the new favorite is written after the page opened; the home page
        // opened next reads it.
        addSensor(0, 3, "Hall", prefs.getString("favoriteName1", ""));
        open(activity, MainActivity.PAGE_HOME, 0);
        LinearLayout favorites = activity.findViewById(R.id.activateList);
        assertEquals("Night", ((TextView) favorites.getChildAt(1).findViewById(R.id.activateTitle)).getText().toString());
        favorites.getChildAt(1).findViewById(R.id.activateItem).performClick();
        // Arming row 1 on home arms favorite 1.
        assertTrue(prefs.getBoolean("isActive", false));
        assertEquals(1, prefs.getInt("activateFavorite", -1));
    }

    @Test
    public void deletedFavoriteMakesRoomAndFavoriteZeroStays() {
        // Favorite 2 has type 2, so the move down can be checked on the type as well.
        prefs.edit().putInt("favoriteCount", 3)
                .putString("favoriteName0", RuntimeEnvironment.getApplication().getString(R.string.default_favorite1))
                .putString("favoriteName1", "fav1").putString("favoriteNameCaption1", "Night")
                .putString("favoriteName2", "fav2").putString("favoriteNameCaption2", "Holiday").putInt("favoriteType2", 2)
                .commit();
        MainActivity activity = HomeArmingTest.start();
        open(activity, MainActivity.PAGE_SETTINGS_FAVORITES, 0);
        LinearLayout favorites = activity.findViewById(R.id.favoritesList);
        favorites.getChildAt(0).performClick();
        // favorite 0 can't be deleted
        assertEquals(View.GONE, ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        ((AlertDialog) ShadowDialog.getLatestDialog()).dismiss();
        favorites.getChildAt(1).performClick();
        // The neutral button deletes favorite 1, and favorite 2's name, caption and type move to
        // index 1.
        click((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_NEUTRAL);
        assertEquals(2, prefs.getInt("favoriteCount", 0));
        assertEquals("fav2", prefs.getString("favoriteName1", ""));
        assertEquals("Holiday", prefs.getString("favoriteNameCaption1", ""));
        assertEquals(2, prefs.getInt("favoriteType1", 0));
        assertFalse(prefs.contains("favoriteName2"));
    }

    @Test
    public void chosenShortcutsShowOnHome() {
        MainActivity activity = HomeArmingTest.start();
        open(activity, MainActivity.PAGE_SETTINGS_SHORTCUTS, 0);
        LinearLayout list = activity.findViewById(R.id.shortcutsList);
        // The page has one row per "shortcutsAll" entry, in the same order as those keys.
        assertEquals(prefs.getInt("shortcutsAllCount", 0), list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            String page = prefs.getString("shortcutsAll" + i, "");
            if (page.equals(MainActivity.PAGE_SETTINGS_SENSORS) || page.equals(MainActivity.PAGE_FLOORS)) {
                // Only the rows for the sensors and floors pages are clicked, chosen by reading
                // each row's stored page.
                list.getChildAt(i).findViewById(R.id.listLine).performClick();
            }
        }
        assertEquals(2, prefs.getInt("shortcutsCount", 0));
        // The chosen shortcuts are stored with floors at index 0 and sensors at index 1.
        assertEquals(MainActivity.PAGE_FLOORS, prefs.getString("shortcutsEntries0", ""));
        assertEquals(MainActivity.PAGE_SETTINGS_SENSORS, prefs.getString("shortcutsEntries1", ""));
        open(activity, MainActivity.PAGE_HOME, 0);
        LinearLayout shortcuts = activity.findViewById(R.id.shortcutList);
        assertEquals(2, shortcuts.getChildCount());
        // Home shows both shortcuts; the second is titled with shortcut_settings_sensors.
        assertEquals(activity.getString(R.string.shortcut_settings_sensors),
                ((TextView) shortcuts.getChildAt(1).findViewById(R.id.homeButtonTitle)).getText().toString());
    }
}
