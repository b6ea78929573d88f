/*
 * Robolectric tests for a floor shown as a drawn plan: drawing walls, windows and text, placing
 * sensors and cameras by drag and drop, showing alarms, and arming from the plan. setUp seeds two
 * floors, where floorView 1 makes floor 0 a plan and 0 makes floor 1 a list, plus one motion
 * sensor on floor 0. open selects a page and then repeatedly advances the looper and draws the
 * whole window, so code that runs on layout and drawing executes. Every placed item is stored
 * under "floorIndividualLine<floor><field><index>" keys, which the tests read directly or seed to
 * start from a placed sensor.
 */
package com.obrirex.alarmtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** A floor drawn as a plan: the tools, sensors dragged onto it, its text dialog, alarms and arming. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class PlansTest {
    private SharedPreferences prefs;

    /** Floor 0 "f0" is a plan with the motion sensor 5 (address A5, favorite 0); floor 1 a list. */
    @Before
    public void setUp() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        // floorName values are the keys sensors and log entries refer to, while the captions are
        // what the pages show.
        prefs.edit().putBoolean("WelcomeScreenShown", true).putBoolean("floorFirstIndividualInfo", true)
                .putInt("floorCount", 2).putString("floorName0", "f0").putString("floorNameCaption0", "Ground").putInt("floorView0", 1)
                .putString("floorName1", "f1").putString("floorNameCaption1", "Upper").putInt("floorView1", 0)
                .putInt("sensorCount", 1).putInt("sensor0MID", 5).putString("sensor0Caption", "Hall").putString("sensor0Floor", "f0")
                .putInt("sensor0Type", 4).putInt("sensor0State", 1).putString("sensor0Address", "A5").putInt("sensor0FavoriteCount", 1)
                .putString("sensor0Favorite0", RuntimeEnvironment.getApplication().getString(R.string.default_favorite1)).commit();
    }

    /** Opens the floor and lets it draw, as a screen does after each layout. */
    private static MainActivity open(MainActivity activity, String page, int pos) {
        activity.SelectItem(page, pos, false);
        // Five rounds of 300 ms each, with a full draw after every round, let views measured and
        // placed in one round be positioned in the next.
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            View root = activity.getWindow().getDecorView().getRootView();
            // The root is drawn onto a bitmap of its own size, so drawing code runs in the test.
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        return activity;
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are the same, with meta state 0; each call dispatches a single
        // event straight to the view.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        // After the up event the looper runs, so anything posted by the tap, such as the text
        // dialog, exists before the test looks.
        ShadowLooper.idleMainLooper();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The plan's overlay markers of one kind: 1 texts, 2 sensors. */
    private static View marker(MainActivity activity, int kind) {
        ViewGroup overlay = activity.findViewById(R.id.drawingOverlay);
        // Returns the first overlay child whose id equals the kind, or null when there is none;
        // the tests use only ids 1 and 2.
        for (int i = 0; i < overlay.getChildCount(); i++) {
            if (overlay.getChildAt(i).getId() == kind) {
                return overlay.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void wallAndWindowAreStoredUndoneAndReset() {
        // Position -1 still lands on floor 0's plan page, as the assertion on the fragment's
        // "position" argument shows.
        MainActivity activity = open(HomeArmingTest.start(), MainActivity.PAGE_FLOORS, -1);
        Object page = activity.getFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(page instanceof EbeneIndividualActivity);
        assertEquals(0, ((EbeneIndividualActivity) page).getArguments().getInt("position"));
        View plan = activity.findViewById(R.id.drawing);
        activity.findViewById(R.id.activate_draw_button).performClick();
        activity.findViewById(R.id.draw_wall_button).performClick();
        // The stroke runs from (100,200) to (400,210): mostly horizontal, so the stored end keeps
        // the start's y of 200.
        touch(plan, MotionEvent.ACTION_DOWN, 100, 200);
        touch(plan, MotionEvent.ACTION_MOVE, 250, 210);
        touch(plan, MotionEvent.ACTION_UP, 400, 210);
        activity.findViewById(R.id.draw_window_button).performClick();
        // A window tapped at y 205 on the wall is stored with start y 200, taken from the wall.
        tap(plan, 250, 205);
        assertEquals(2, prefs.getInt("floorIndividualLineCount0", 0));
        assertEquals("wall", prefs.getString("floorIndividualLine0Type0", ""));
        // the end snaps to the start's axis; x is kept in the other mode's scale
        assertEquals(200f, prefs.getFloat("floorIndividualLine0EndY0", 0), 0f);
        float ratio = ((DrawingView) plan).getRatioWidth(activity);
        // The stored x is the touch x times getRatioWidth, so 400 is stored as 400 × ratio.
        assertEquals(400 * ratio, prefs.getFloat("floorIndividualLine0EndX0", 0), 0.01f);
        assertEquals("window", prefs.getString("floorIndividualLine0Type1", ""));
        assertEquals(200f, prefs.getFloat("floorIndividualLine0StartY1", 0), 0f);

        // Undo removes only the newest line, the window, leaving the count at 1.
        activity.findViewById(R.id.undo_button).performClick();
        assertEquals(1, prefs.getInt("floorIndividualLineCount0", 0));
        activity.findViewById(R.id.reset_button).performClick();
        // Reset asks first; after confirm the count is 0 and undo is disabled because nothing is
        // left to undo.
        confirm();
        assertEquals(0, prefs.getInt("floorIndividualLineCount0", -1));
        assertFalse(activity.findViewById(R.id.undo_button).isEnabled());
        // a list floor keeps the list page
        open(activity, MainActivity.PAGE_FLOORS_SINGLE, 1);
        // Floor 1 has floorView 0 and opens as the list page, EbeneActivity.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof EbeneActivity);
    }

    @Test
    public void sensorDraggedOntoThePlanIsThereWhenShownAgain() {
        MainActivity activity = open(HomeArmingTest.start(), MainActivity.PAGE_FLOORS, 0);
        ViewGroup sensors = activity.findViewById(R.id.individualSensorList);
        // locked: the icon is not taken
        sensors.getChildAt(0).findViewById(R.id.sensorIcon).performLongClick();
        // Before draw mode is activated, a long click does not pick up the icon and the drop
        // stores nothing.
        activity.findViewById(R.id.drawing).dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setX(300).setY(150).build());
        assertEquals(0, prefs.getInt("floorIndividualLineCount0", 0));

        activity.findViewById(R.id.activate_draw_button).performClick();
        sensors.getChildAt(0).findViewById(R.id.sensorIcon).performLongClick();
        View plan = activity.findViewById(R.id.drawing);
        plan.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setX(300).setY(150).build());
        // The drop stores the item; DRAG_ENDED completes the drag as the platform would.
        plan.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED).build());
        assertEquals("sensor", prefs.getString("floorIndividualLine0Type0", ""));
        // A placed sensor stores type "sensor" and its MID (5) in the Int field.
        assertEquals(5, prefs.getInt("floorIndividualLine0Int0", 0));

        open(activity, MainActivity.PAGE_FLOORS_SINGLE, 0);
        View sensor = marker(activity, 2);
        assertEquals("05", ((TextView) sensor.findViewById(R.id.sensorText)).getText().toString());
        // The marker is centered on the drop point: its left x plus half its measured width gives
        // 300, within 1 pixel.
        assertEquals(300f, sensor.getX() + sensor.getMeasuredWidth() / 2f, 1f);
        assertEquals(150f, sensor.getY() + sensor.getMeasuredHeight() / 2f, 1f);
    }

    @Test
    public void cameraDraggedOntoThePlanIsThereWhenShownAgain() {
        prefs.edit().putInt("camerasCount", 1).putInt("cameraNo0", 125).putString("cameraCaption0", "Door")
                .putString("cameraFloor0", "f0").commit();
        MainActivity activity = open(HomeArmingTest.start(), MainActivity.PAGE_FLOORS, 0);
        activity.findViewById(R.id.activate_draw_button).performClick();
        ViewGroup cameras = activity.findViewById(R.id.individualCameraList);
        // Cameras use the same sensorIcon id as sensors and are picked up the same way.
        cameras.getChildAt(0).findViewById(R.id.sensorIcon).performLongClick();
        View plan = activity.findViewById(R.id.drawing);
        plan.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setX(300).setY(150).build());
        plan.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED).build());
        // the marker on the plan drags it again
        ShadowLooper.idleMainLooper();
        marker(activity, 2).performLongClick();
        plan.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setX(500).setY(150).build());
        plan.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED).build());
        // Dragging the existing marker moves its entry instead of adding one, so the count stays 1
        // and the stored center becomes 500.
        assertEquals(1, prefs.getInt("floorIndividualLineCount0", 0));
        assertEquals("camera", prefs.getString("floorIndividualLine0Type0", ""));

        open(activity, MainActivity.PAGE_FLOORS_SINGLE, 0);
        View camera = marker(activity, 2);
        // The camera's marker text is the asserted "005", and it is centered where the second drop
        // landed.
        assertEquals("005", ((TextView) camera.findViewById(R.id.sensorText)).getText().toString());
        assertEquals(500f, camera.getX() + camera.getMeasuredWidth() / 2f, 1f);
        assertEquals(150f, camera.getY() + camera.getMeasuredHeight() / 2f, 1f);
    }

    @Test
    public void textEnteredThroughTheDialogLandsOnThePlan() {
        MainActivity activity = open(HomeArmingTest.start(), MainActivity.PAGE_FLOORS, 0);
        activity.findViewById(R.id.activate_draw_button).performClick();
        activity.findViewById(R.id.draw_text_button).performClick();
        // In text mode a tap opens the input dialog instead of drawing.
        tap(activity.findViewById(R.id.drawing), 300, 300);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_dialog_text)).setText("Kitchen");
        confirm();
        assertEquals("text", prefs.getString("floorIndividualLine0Type0", ""));
        assertEquals("Kitchen", prefs.getString("floorIndividualLine0Text0", ""));
        // The text is stored as typed but shown on the marker in upper case.
        assertEquals("KITCHEN", ((TextView) marker(activity, 1)).getText().toString());
        // the next tap asks again
        tap(activity.findViewById(R.id.drawing), 500, 400);
        // A new dialog object proves that the next tap asks for another text.
        assertTrue(ShadowDialog.getLatestDialog() != dialog);
    }

    @Test
    public void alarmOfAPlacedSensorIsMarkedUntilCleared() {
        long now = System.currentTimeMillis();
        // A sensor placed at (200,200) and one alarm-log entry for its address A5 are seeded; the
        // entry's time, now minus 1000, is later than lastAlarmStart, now minus 2000.
        prefs.edit().putInt("floorIndividualLineCount0", 1).putString("floorIndividualLine0Type0", "sensor")
                .putInt("floorIndividualLine0Int0", 5).putFloat("floorIndividualLine0StartX0", 200).putFloat("floorIndividualLine0StartY0", 200)
                .putFloat("floorIndividualLine0EndX0", 200).putFloat("floorIndividualLine0EndY0", 200)
                .putLong("lastAlarmStart", now - 2000).putInt("alarmLogCount", 1).putLong("alarmLogTime0", now - 1000)
                .putString("alarmLogCaption0", "Hall").putString("alarmLogAddress0", "A5").putInt("alarmLogFunction0", 1)
                .putInt("alarmLogType0", 4).putString("alarmLogFloor0", "f0").putString("alarmLogFloorCaption0", "Ground").commit();
        MainActivity activity = open(HomeArmingTest.start(), MainActivity.PAGE_FLOORS, 0);
        TextView time = marker(activity, 2).findViewById(R.id.sensorActionText);
        // The alarm shows on the marker's action text at full opacity in the asserted color, with
        // the clear-alarm button visible.
        assertEquals(1f, time.getAlpha(), 0f);
        assertEquals(0xfff97806, time.getCurrentTextColor());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.clear_alarm_button).getVisibility());
        // The colors info button shows a dialog.
        activity.findViewById(R.id.info_colors_button).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        activity.findViewById(R.id.clear_alarm_button).performClick();
        confirm();
        // Clearing stores a time at or after the test start for floor 0, which hides the button
        // and fades the action text to alpha 0.
        assertTrue(prefs.getLong("ClearAlarmDrawTime0", 0) >= now);
        assertEquals(View.GONE, activity.findViewById(R.id.clear_alarm_button).getVisibility());
        assertEquals(0f, ((TextView) marker(activity, 2).findViewById(R.id.sensorActionText)).getAlpha(), 0f);
    }

    @Test
    public void armingFromThePlanArmsTheChosenFavorite() {
        // Favorite 1 is added by name only; no sensor lists it.
        prefs.edit().putInt("favoriteCount", 2).putString("favoriteName1", "night").putString("favoriteNameCaption1", "Night").commit();
        MainActivity activity = open(HomeArmingTest.start(), MainActivity.PAGE_FLOORS, 0);
        activity.findViewById(R.id.arming_button).performClick();
        // The dialog's rows are the grandparents of an activateItem view; there is one row per
        // favorite.
        ViewGroup list = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.activateItem).getParent()).getParent();
        assertEquals(2, list.getChildCount());
        // a favorite without sensors is not armed
        list.getChildAt(1).findViewById(R.id.activateItem).performClick();
        ShadowLooper.idleMainLooper();
        // Choosing favorite 1, which has no sensors, leaves isActive false.
        assertFalse(prefs.getBoolean("isActive", false));
        activity.findViewById(R.id.arming_button).performClick();
        // The dialog is opened again and its list found anew.
        list = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.activateItem).getParent()).getParent();
        list.getChildAt(0).findViewById(R.id.activateItem).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(prefs.getBoolean("isActive", false));
        // Arming favorite 0 records it as activateFavorite and writes one arming-log entry.
        assertEquals(0, prefs.getInt("activateFavorite", -1));
        assertEquals(1, prefs.getInt("armingLogCount", 0));
    }
}
