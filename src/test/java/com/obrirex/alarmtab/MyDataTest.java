/*
 * Reaches the my data page from the drawer's last row and the help page's help4 row. It then edits
 * the name, mail address and master PIN through dialogs, checking both the stored preferences and
 * the page's subtexts. It also checks the hint dialog that the page shows after a second. Each
 * helper idles the main looper after its click, so a dialog's result is applied before the next
 * assertion.
 */
package com.obrirex.alarmtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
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

/** The my data page: name, mail address, master PIN and its hint. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class MyDataTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        // commit() stores the flag synchronously before the activity starts.
        prefs.edit().putBoolean("WelcomeScreenShown", true).commit();
    }

    /** The app started, the help page opened from the drawer's last row and its my data row. */
    private static MainActivity openMyData() {
        MainActivity activity = HomeArmingTest.start();
        android.widget.ListView drawer = activity.findViewById(R.id.left_drawer);
        // The last drawer row opens help, one below the settings row used in HomeArmingTest.
        drawer.performItemClick(null, drawer.getAdapter().getCount() - 1, 0);
        ShadowLooper.idleMainLooper();
        click(activity, R.id.help4);
        assertPage(activity);
        return activity;
    }

    private static void assertPage(MainActivity activity) {
        // The content frame must still hold the my data fragment, i.e. a dialog did not navigate
        // away.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof MyDataActivity);
    }

    private static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static AlertDialog dialog() {
        // Casts the most recent dialog, so callers must have just opened an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void enter(int id, String text) {
        ((EditText) dialog().findViewById(id)).setText(text);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void choose(int item) {
        // Picks a row of a list dialog: in these tests 0 edits and 1 deletes.
        shadowOf(dialog()).clickOnItem(item);
        ShadowLooper.idleMainLooper();
    }

    private static String subtext(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void nameWithUmlautShowsBackOnThePage() {
        MainActivity activity = openMyData();
        click(activity, R.id.my_data_name);
        // A non-ASCII name must be stored and shown back unchanged.
        enter(R.id.input_dialog_text, "Jürgen");
        assertPage(activity);
        assertEquals("Jürgen", subtext(activity, R.id.subtextMyDataName));
        // the input starts with the name as it reads
        click(activity, R.id.my_data_name);
        assertEquals("Jürgen", ((EditText) dialog().findViewById(R.id.input_dialog_text)).getText().toString());
    }

    @Test
    public void mailIsAddedEditedAndDeleted() {
        MainActivity activity = openMyData();
        click(activity, R.id.my_data_mail);
        // Leading and trailing spaces are dropped before the mail is stored and shown.
        enter(R.id.input_dialog_text, " anna@example.com ");
        assertEquals("anna@example.com", prefs.getString("MyDataMail", ""));
        assertEquals("anna@example.com", subtext(activity, R.id.subtextMyDataMail));

        click(activity, R.id.my_data_mail);
        // Once a mail exists, the row first offers a list instead of the input.
        choose(0);
        enter(R.id.input_dialog_text, "anna@example.org");
        assertEquals("anna@example.org", subtext(activity, R.id.subtextMyDataMail));

        click(activity, R.id.my_data_mail);
        choose(1);
        assertPage(activity);
        // Deleting stores an empty string, not a removed key, as the "x" default shows.
        assertEquals("", prefs.getString("MyDataMail", "x"));
        assertEquals("", subtext(activity, R.id.subtextMyDataMail));
    }

    @Test
    public void masterPinSetFromTheRowShowsAsPresentAndDeletedAsMissing() {
        MainActivity activity = openMyData();
        assertEquals(activity.getString(R.string.master_pin_missing), subtext(activity, R.id.subtextMyDataMasterPin));
        click(activity, R.id.my_data_master_pin);
        ((EditText) dialog().findViewById(R.id.pin_form_user)).setText("Anna");
        // The dialog takes a user name and a code; the code is stored as masterPINCode.
        enter(R.id.pin_form_code, "2468");
        assertEquals("2468", prefs.getString("masterPINCode", ""));
        assertPage(activity);
        assertEquals(activity.getString(R.string.master_pin_present), subtext(activity, R.id.subtextMyDataMasterPin));

        // with a master PIN the row offers to change or delete it
        click(activity, R.id.my_data_master_pin);
        // Deleting the master PIN also switches optionPIN off.
        choose(1);
        assertPage(activity);
        assertFalse(prefs.getBoolean("optionPIN", true));
        assertEquals(activity.getString(R.string.master_pin_missing), subtext(activity, R.id.subtextMyDataMasterPin));
    }

    @Test
    public void hintComesAfterASecondUntilItIsTickedOff() {
        MainActivity activity = openMyData();
        // The hint appears only after one second of looper time.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(activity.getString(R.string.hint_my_data), shadowOf(dialog()).getMessage().toString());
        ((CheckBox) shadowOf(dialog()).getView()).setChecked(true);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(prefs.getBoolean("hintMyData", true));
    }
}
