/*
 * Builds the smart-home tab as a fragment with three lists: voice-command entries, switch entries
 * and siren entries, where a stored type of 1 or 3 sends an entry to the siren list. onCreateView
 * inflates one row per stored entry, sets each row's checkboxes, spinners and number pickers from
 * SharedPreferences keys built from the entry's index, and then attaches listeners that commit
 * each change at once. Switch and siren rows are also registered in four parallel lists, so
 * checkSwitchStates can later redraw each row's on/off state from its last-switch record and
 * timer. That redraw runs after creation, in onStart, and whenever RefreshSMState or
 * RefreshSMState3 is set to true while the fragment is started. Dialogs, playback and switch
 * commands go to the hosting MainActivity, delayed Handlers re-enable buttons after 5 seconds, and
 * onStop cancels those and unregisters the listener.
 */
package com.obrirex.alarmtab;

import static android.content.Context.MODE_PRIVATE;
import static android.content.Context.VIBRATOR_SERVICE;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Extends the framework android.app.Fragment. Every getActivity() result below is cast to
 * MainActivity, so hosting this fragment in any other activity throws a ClassCastException at the
 * first such call.
 */
public class SmartHomeActivity extends Fragment {

  /**
   * Opened in onCreateView from the private AlarmTab_Prefs file and null before that. Every
   * setting this screen shows is read from it and every edit is committed back to it, so the
   * preferences, not the views, hold the state between rebuilds.
   */
  SharedPreferences prefs;

  /**
   * Used only for 30 ms feedback pulses, and each pulse is gated on CentralVibrateActive being
   * true.
   */
  private Vibrator vib;

  /**
   * Inflater and parent from onCreateView, kept so that row layouts get the parent's layout params
   * but stay unattached until they are added to one of the lists.
   */
  private ViewGroup lContainer;
  private LayoutInflater lInflater;
 /**
  * Two header buttons: the first opens the add-switch flow and the second the voice introduction,
  * both through MainActivity after a 50 ms dimmed press.
  */
 private LinearLayout buttonAdd;
  private LinearLayout buttonAdd2;
  /**
   * Containers that receive the rows built in onCreateView. Switch and siren rows use the same
   * layout and differ only in which of these they are added to.
   */
  private LinearLayout smartHomeList;
  private LinearLayout smartHomeVoiceList;
  private LinearLayout smartHomeSirenList;
  /**
   * Placeholder texts for the three lists. onCreateView hides each one when its list gets at least
   * one entry, and nothing here makes one visible again.
   */
  private TextView smartHomeEmptyText;
  private TextView smartHomeVoiceEmptyText;
  private TextView smartHomeSirenEmptyText;

  /**
   * Refresh hook created in onCreateView, registered in onStart and removed in onStop, so refresh
   * flags only redraw switch states while the fragment is started.
   */
  private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;


  /**
   * Four parallel lists filled once per switch or siren row. Index i of each list belongs to the
   * same row: its off and on state views, its buttonRight2 in switchButtonsOff and its
   * buttonRight1 in switchButtonsOn. checkSwitchStates walks them together with switchStatePos, so
   * all five lists must keep the same length and order.
   */
  private ArrayList<RelativeLayout> switchStateViewsOff = new ArrayList<>();
  private ArrayList<RelativeLayout> switchStateViewsOn = new ArrayList<>();
  /**
   * Test buttons of all voice rows. resetTestButtons re-enables all of them before a new test
   * disables its own, so a running test leaves at most one of them disabled.
   */
  private ArrayList<Button> testButtons = new ArrayList<>();
  private ArrayList<Button> switchButtonsOff = new ArrayList<>();
  private ArrayList<Button> switchButtonsOn = new ArrayList<>();
  /**
   * Stored entry index of each switch or siren row, used to rebuild the smartHome<index>
   * preference keys. It is not the row's position on screen, because sirens and switches share one
   * index range but sit in different lists.
   */
  private ArrayList<Integer> switchStatePos = new ArrayList<>();

  /**
   * Pending task from the last buttonRight2 tap that restores the row's buttons. It is replaced on
   * each tap and cancelled by checkSwitchStates and onStop, so an old task cannot overwrite state
   * applied later.
   */
  public Runnable resetButtonRunnable2;
  public Handler resetButtonHandler2;

  /**
   * Pending task that re-enables a voice test button 5 seconds after playback starts. Only the
   * most recent one is kept, and onStop cancels it.
   */
  public Runnable resetTestButtonRunnable;
  public Handler resetTestButtonHandler;

  /**
   * Holds no setup; all fields are filled in onCreateView, which the framework calls after
   * construction.
   */
  public SmartHomeActivity() {
    // Required empty public constructor
  }

  public static final String ITEM_NAME = "itemName";


  /**
   * Builds the whole tab in one pass: voice rows first, then switch and siren rows, then it
   * records FirstOpenedSmartHome and applies the switch states. For each row it reads the stored
   * values, sets the widgets to them, and only afterwards attaches the listeners, so loading
   * checkboxes and pickers does not write them back. Each listener then commits its own key
   * immediately. The method must run before onStart, since onStart uses prefs and prefsListener
   * created here.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {

    // Kept in fields so the row loops below inflate with the same parent as the fragment view.
    lInflater = inflater;
    lContainer = container;

    // MODE_PRIVATE keeps this file to the app. prefsListener only sees changes made to this same
    // preference file, so refresh flags must be written there to reach it.
    prefs = getActivity().getSharedPreferences("AlarmTab_Prefs", MODE_PRIVATE);
    // Looked up once; the click handlers below reuse it for their 30 ms pulses.
    vib = (Vibrator) getActivity().getSystemService(VIBRATOR_SERVICE);

    // attachToRoot is false because the framework attaches the returned view to the container
    // itself.
    final View view = inflater.inflate(R.layout.smart_home_activity, container, false);
    buttonAdd = (LinearLayout) view.findViewById(R.id.buttonAdd);
    buttonAdd2 = (LinearLayout) view.findViewById(R.id.buttonAdd2);
    smartHomeList = (LinearLayout) view.findViewById(R.id.smartHomeEntryList);
    smartHomeEmptyText = (TextView) view.findViewById(R.id.smartHomeEmptyText);
    smartHomeSirenList = (LinearLayout) view.findViewById(R.id.smartHomeSirenEntryList);
    smartHomeSirenEmptyText = (TextView) view.findViewById(R.id.smartHomeSirenEmptyText);
    smartHomeVoiceList = (LinearLayout) view.findViewById(R.id.smartHomeVoiceEntryList);
    smartHomeVoiceEmptyText = (TextView) view.findViewById(R.id.smartHomeVoiceEmptyText);

    // Only two keys matter to this listener. Each branch first resets its flag to false and then
    // redraws. The reset fires this listener again for the same key, but the value is now false,
    // so the check fails and there is no loop; a later true from elsewhere is again a real change
    // and fires it once more.
    prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
      @Override
      public void onSharedPreferenceChanged(final SharedPreferences prefs, String key) {
        // Both conditions are needed: the listener also fires when this flag changes to false,
        // including the reset on the next line.
        if (key.equals("RefreshSMState") && prefs.getBoolean(key, false)) {
          prefs.edit().putBoolean(key, false).commit();
          checkSwitchStates();
        }
        // Handled exactly like RefreshSMState, so setting either key to true triggers one redraw.
        if (key.equals("RefreshSMState3") && prefs.getBoolean(key, false)) {
          prefs.edit().putBoolean(key, false).commit();
          checkSwitchStates();
        }
      }
    };

    // Press feedback for the add button: optional vibration, alpha 0.7, and after 50 ms alpha 1.0
    // and the MainActivity call, both inside the delayed Runnable.
    buttonAdd.setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        if (prefs.getBoolean("CentralVibrateActive", false)) {
          vib.vibrate(30);
        }
        // The dimmed state lasts only for the 50 ms delay, because the Runnable restores alpha
        // before opening the next screen.
        buttonAdd.setAlpha(0.7f);
        // A new Handler created on the UI thread, so the Runnable also runs there and may touch
        // views.
        new Handler().postDelayed(new Runnable() {
          public void run() {
            buttonAdd.setAlpha(1.0f);
            ((MainActivity) getActivity()).showSwitchSHAdd();
          }
        }, 50);
      }
    });



    // Same press pattern as buttonAdd, but it opens the voice introduction instead of the add
    // flow.
    buttonAdd2.setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        if (prefs.getBoolean("CentralVibrateActive", false)) {
          vib.vibrate(30);
        }
        buttonAdd2.setAlpha(0.7f);
        new Handler().postDelayed(new Runnable() {
          public void run() {
            buttonAdd2.setAlpha(1.0f);
            ((MainActivity) getActivity()).showIntroductionSHVoice();
          }
        }, 50);
      }
    });


    ////////////////// Voice-Liste ///////////////////////

    int voiceCount = prefs.getInt("smartHomeVoiceCount", 0);

    // Voice entries are stored as smartHomeVoice0 to smartHomeVoice(count-1). A count of zero, the
    // default, builds no rows and leaves the placeholder text as the layout has it.
    if (voiceCount > 0) {
      smartHomeVoiceEmptyText.setVisibility(View.GONE);

      for (int pos = 0; pos < voiceCount; pos++) {

        // A fresh row view per entry. lContainer only supplies layout params here since
        // attachToRoot is false; the row is added to smartHomeVoiceList at the end of this
        // iteration.
        View rowView = lInflater.inflate(R.layout.list_item_sh_voice, lContainer, false);

        TextView listItemTitle = (TextView) rowView.findViewById(R.id.listItemTitle);
        TextView listItemSubtext = (TextView) rowView.findViewById(R.id.listItemSubtext);
        ImageView listPicto = (ImageView) rowView.findViewById(R.id.listPicto);
        // Declared final because the row-click listener below captures it.
        final LinearLayout mainEntry = (LinearLayout) rowView.findViewById(R.id.mainEntry);
        View borderTop = rowView.findViewById(R.id.border_top);

        RelativeLayout optionsHeadlineLine = (RelativeLayout) rowView.findViewById(R.id.optionsHeadlineLine);
        final Button testButton = (Button) rowView.findViewById(R.id.testButton);

        LinearLayout turnOnPrealarmLineRight = (LinearLayout) rowView.findViewById(R.id.turnOnPrealarmLineRight);
        TextView turnOnAlarmTitleRight = (TextView) rowView.findViewById(R.id.turnOnAlarmTitleRight);
        TextView turnOnArmedTitleRight = (TextView) rowView.findViewById(R.id.turnOnArmedTitleRight);
        TextView turnOnDisarmedTitleRight = (TextView) rowView.findViewById(R.id.turnOffDisarmedTitleRight);
        LinearLayout turnOnArmedLineRight = (LinearLayout) rowView.findViewById(R.id.turnOnArmedLineRight);
        LinearLayout turnOnDisarmedLineRight = (LinearLayout) rowView.findViewById(R.id.turnOnArmedLineRight);
        final CheckBox checkboxTurnOnArmedRight = (CheckBox) rowView.findViewById(R.id.checkboxTurnOnArmedRight);
        final CheckBox checkboxTurnOnDisarmedRight = (CheckBox) rowView.findViewById(R.id.checkboxTurnOffDisarmedRight);
        ImageView turnOnTimerInfoButtonRight = (ImageView) rowView.findViewById(R.id.turnOnTimerInfoButtonRight);
        final CheckBox checkboxTurnOnPrealarmRight = (CheckBox) rowView.findViewById(R.id.checkboxTurnOnPrealarmRight);
        final CheckBox checkboxTurnOnAlarmRight = (CheckBox) rowView.findViewById(R.id.checkboxTurnOnAlarmRight);
        final CheckBox checkboxTurnOnSensorEventRight = (CheckBox) rowView.findViewById(R.id.checkboxTurnOnSensorRight);
        final CheckBox checkboxTurnOnSensorEvent2Right = (CheckBox) rowView.findViewById(R.id.checkboxTurnOnSensor2Right);
        final CheckBox checkboxTurnOnSensorEvent3Right = (CheckBox) rowView.findViewById(R.id.checkboxTurnOnSensor3Right);
        final CheckBox checkboxTurnOnTimerRight = (CheckBox) rowView.findViewById(R.id.checkboxTurnOnTimerRight);
        TextView turnOnTimerTitleRight = (TextView) rowView.findViewById(R.id.turnOnTimerTitleRight);


        // Per-entry values: caption is shown as the title, filePath is played by the test button,
        // each of the three sensor-event MIDs defaults to 1 when unset, and the armed and disarmed
        // flags default to false.
        final String caption = prefs.getString("smartHomeVoice" + pos + "Caption", "");
        final String filePath = prefs.getString("smartHomeVoice" + pos + "FilePath", "");
        final int turnOnSensorEventMIDRight = prefs.getInt("smartHomeVoice" + pos + "TurnOnSensorEventMID", 1);
        final int turnOnSensorEvent2MIDRight = prefs.getInt("smartHomeVoice" + pos + "TurnOnSensorEvent2MID", 1);
        final int turnOnSensorEvent3MIDRight = prefs.getInt("smartHomeVoice" + pos + "TurnOnSensorEvent3MID", 1);
        boolean turnOnArmedRight = prefs.getBoolean("smartHomeVoice" + pos + "TurnOnArmed", false);
        boolean turnOffDisarmedRight = prefs.getBoolean("smartHomeVoice" + pos + "TurnOffDisarmed", false);
        // One spinner per sensor-event slot; each one lists all known sensors and stores the MID
        // of the chosen one.
        final Spinner spinnerTurnOnSensorEvent = (Spinner) rowView.findViewById(R.id.sensorSpinnerRight);
        final Spinner spinnerTurnOnSensorEvent2 = (Spinner) rowView.findViewById(R.id.sensorSpinner2Right);
        final Spinner spinnerTurnOnSensorEvent3 = (Spinner) rowView.findViewById(R.id.sensorSpinner3Right);
        final Button turnOnTimerButtonRight = (Button) rowView.findViewById(R.id.turnOnTimerButtonRight);

        // Final copy of the loop index for the anonymous listeners below. They run long after this
        // iteration, when pos has moved on, and need this entry's index to build their preference
        // keys.
        final int pos2 = pos;


        // Shows a fixed info dialog through MainActivity; it is the same for every voice row.
        turnOnTimerInfoButtonRight.setOnClickListener(new OnClickListener() {
          public void onClick(View v) {
            ((MainActivity) getActivity()).showInfo(getString(R.string.turn_on_timer_sh_voice_info_headline), getString(R.string.turn_on_timer_sh_voice_info_text));
          }
        });


        // Title text comes from the switch timer string, so voice and switch rows share this
        // label.
        turnOnTimerTitleRight.setText(R.string.turn_on_switch_timer);


        // Plays this entry's recording as a test. Current playback is stopped first. If the file
        // does not exist nothing else happens and the button stays enabled. Otherwise all test
        // buttons are re-enabled, this one is disabled, playback starts, and a timer re-enables it
        // after 5 seconds.
        testButton.setOnClickListener(new OnClickListener() {
          public void onClick(View v) {
            ((MainActivity) getActivity()).stopPlaying();
            // filePath defaults to an empty string, and an empty or outdated path fails the exists
            // check, so no playback is attempted.
            File file = new File(filePath);
            if (file.exists()) {
              // Re-enables buttons of other rows that an earlier test disabled, because their
              // pending re-enable task is cancelled just below and would otherwise never run.
              resetTestButtons();
              // Disabling the button blocks a second tap on the same entry while its sound starts.
              testButton.setEnabled(false);
              ((MainActivity) getActivity()).playSound2(filePath);
              // Only one pending re-enable exists at a time: the previous task is removed before a
              // new Handler and Runnable replace it.
              if (resetTestButtonHandler != null) {
                resetTestButtonHandler.removeCallbacks(resetTestButtonRunnable);
                resetTestButtonHandler = null;
              }
              resetTestButtonHandler = new Handler();
              resetTestButtonRunnable = new Runnable() {
                public void run() {
                  testButton.setEnabled(true);
                }
              };
              // The 5000 ms delay is fixed and not tied to the length of the sound file.
              resetTestButtonHandler.postDelayed(resetTestButtonRunnable, 5000);
            }
          }
        });

        // Registered even when the file is missing, so resetTestButtons covers every voice row.
        testButtons.add(testButton);

        // Builds the sensor choice list from sensor0MID to sensor(count-1)MID. Single digits are
        // padded so 7 becomes "07".
        ArrayList<String> sensorMIDs = new ArrayList<>();
        int sensorCount = prefs.getInt("sensorCount", 0);
        if (sensorCount > 0) {
          for (int i = 0; i < sensorCount; i++) {
            int mid = prefs.getInt("sensor" + i + "MID", 0);
            String midString = mid + "";
            // Padding to two digits keeps one- and two-digit MIDs in numeric order when sorted as
            // text: "07" comes before "12".
            if (mid < 10) {
              midString = "0" + mid;
            }
            sensorMIDs.add(midString);
          }
        }

        // The sort compares text, so MIDs 12, 7 and 105 end up as "07", "105", "12". This order
        // fixes both the spinner rows and the matching sensorNamesMIDs list below.
        Collections.sort(sensorMIDs, String.CASE_INSENSITIVE_ORDER);

        ArrayList<String> sensorNames = new ArrayList<>();
        ArrayList<Integer> sensorNamesMIDs = new ArrayList<>();
        // Spinner rows to preselect. Each stays 0 when no sensor has the stored MID, so the first
        // sensor is shown in that case.
        int selection1 = 0;
        int selection2 = 0;
        int selection3 = 0;

        // Turns each padded text back into an int, for example "07" to 7, looks up its display
        // name and appends the two-digit MID in brackets. sensorNamesMIDs keeps the int at the
        // same index, so a chosen spinner row maps straight back to its MID.
        for (int k = 0; k < sensorMIDs.size(); k++) {

          int sensorMID = Integer.parseInt(sensorMIDs.get(k));
          // Passing the application context keeps the name lookup independent of this fragment's
          // activity.
          String item = SensorFunctions.getSensorNameMID(getActivity().getApplicationContext(), sensorMID);
          String addString = sensorMID + "";
          if (sensorMID < 10) {
            addString = "0" + sensorMID;
          }
          item += " (" + addString + ")";

          sensorNames.add(item);
          sensorNamesMIDs.add(sensorMID);
          // Three separate checks rather than else-if, because the same sensor may be chosen for
          // more than one slot.
          if (sensorMID == turnOnSensorEventMIDRight) {
            selection1 = k;
          }
          if (sensorMID == turnOnSensorEvent2MIDRight) {
            selection2 = k;
          }
          if (sensorMID == turnOnSensorEvent3MIDRight) {
            selection3 = k;
          }
        }

        // Three adapters over one shared sensorNames list, one per spinner, each using the small
        // item and dropdown layouts.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_small_item3, sensorNames);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item2);

        ArrayAdapter<String> adapter2 = new ArrayAdapter<>(getActivity(), R.layout.spinner_small_item3, sensorNames);
        adapter2.setDropDownViewResource(R.layout.spinner_dropdown_item2);

        ArrayAdapter<String> adapter3 = new ArrayAdapter<>(getActivity(), R.layout.spinner_small_item3, sensorNames);
        adapter3.setDropDownViewResource(R.layout.spinner_dropdown_item2);

        spinnerTurnOnSensorEvent.setAdapter(adapter);
        spinnerTurnOnSensorEvent2.setAdapter(adapter2);
        spinnerTurnOnSensorEvent3.setAdapter(adapter3);

        // With no sensors the adapters are empty, so no selection is set.
        if (sensorCount > 0) {
          spinnerTurnOnSensorEvent.setSelection(selection1);
          spinnerTurnOnSensorEvent2.setSelection(selection2);
          spinnerTurnOnSensorEvent3.setSelection(selection3);
        }

        // Final alias so the listener and the enable logic below can refer to the spinner for slot
        // 1.
        final Spinner spinner = spinnerTurnOnSensorEvent;

        // Here pos is the spinner row, which hides the loop variable; the entry index comes from
        // pos2. The row is turned into a MID through sensorNamesMIDs and committed. A Spinner also
        // reports its preselected row once it is laid out, so this can run without user input and
        // store the MID that is shown at that moment.
        spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

          @Override
          public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
            int sensorMID = sensorNamesMIDs.get(pos);
            prefs.edit().putInt("smartHomeVoice" + pos2 + "TurnOnSensorEventMID", sensorMID).commit();
          }

          @Override
          public void onNothingSelected(AdapterView<?> arg0) {

          }
        });

        final Spinner spinner2 = spinnerTurnOnSensorEvent2;

        // Slot 2: same mapping as slot 1, stored under TurnOnSensorEvent2MID.
        spinner2.setOnItemSelectedListener(new OnItemSelectedListener() {

          @Override
          public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
            int sensorMID = sensorNamesMIDs.get(pos);
            prefs.edit().putInt("smartHomeVoice" + pos2 + "TurnOnSensorEvent2MID", sensorMID).commit();
          }

          @Override
          public void onNothingSelected(AdapterView<?> arg0) {

          }
        });

        final Spinner spinner3 = spinnerTurnOnSensorEvent3;

        // Slot 3: same mapping, stored under TurnOnSensorEvent3MID.
        spinner3.setOnItemSelectedListener(new OnItemSelectedListener() {

          @Override
          public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
            int sensorMID = sensorNamesMIDs.get(pos);
            prefs.edit().putInt("smartHomeVoice" + pos2 + "TurnOnSensorEvent3MID", sensorMID).commit();
          }

          @Override
          public void onNothingSelected(AdapterView<?> arg0) {

          }
        });

        // AlarmSystemType 1, which is also the default, hides the pre-alarm line and uses the
        // release title; any other value keeps the pre-alarm line and uses the confirm title.
        int alarmMode = prefs.getInt("AlarmSystemType", 1);
        if (alarmMode == 1) {
          turnOnPrealarmLineRight.setVisibility(View.GONE);
          turnOnAlarmTitleRight.setText(R.string.turn_on_sh_voice_alarm_release_title);
        } else {
          turnOnAlarmTitleRight.setText(R.string.turn_on_sh_voice_alarm_confirm_title);
        }

        // Checkbox states are set here, before their change listeners are attached below, so
        // loading them does not commit anything.
        if (turnOnArmedRight) {
          checkboxTurnOnArmedRight.setChecked(true);
        } else {
          checkboxTurnOnArmedRight.setChecked(false);
        }

        if (turnOffDisarmedRight) {
          checkboxTurnOnDisarmedRight.setChecked(true);
        } else {
          checkboxTurnOnDisarmedRight.setChecked(false);
        }

        // Pre-alarm defaults to off, while TurnOnAlarm on the next check defaults to on.
        if (prefs.getBoolean("smartHomeVoice" + pos2 + "TurnOnPrealarm", false)) {
          checkboxTurnOnPrealarmRight.setChecked(true);
        } else {
          checkboxTurnOnPrealarmRight.setChecked(false);
        }

        if (prefs.getBoolean("smartHomeVoice" + pos2 + "TurnOnAlarm", true)) {
          checkboxTurnOnAlarmRight.setChecked(true);
        } else {
          checkboxTurnOnAlarmRight.setChecked(false);
        }

        // Each sensor-event slot's spinner is enabled only while its checkbox is on, and alpha 0.3
        // marks it as disabled. The checkbox listeners below apply the same rule when the user
        // toggles them.
        if (prefs.getBoolean("smartHomeVoice" + pos2 + "TurnOnSensorEvent", false)) {
          checkboxTurnOnSensorEventRight.setChecked(true);
          spinner.setEnabled(true);
          spinner.setAlpha(1.0f);
        } else {
          checkboxTurnOnSensorEventRight.setChecked(false);
          spinner.setEnabled(false);
          spinner.setAlpha(0.3f);
        }

        if (prefs.getBoolean("smartHomeVoice" + pos2 + "TurnOnSensorEvent2", false)) {
          checkboxTurnOnSensorEvent2Right.setChecked(true);
          spinner2.setEnabled(true);
          spinner2.setAlpha(1.0f);
        } else {
          checkboxTurnOnSensorEvent2Right.setChecked(false);
          spinner2.setEnabled(false);
          spinner2.setAlpha(0.3f);
        }

        if (prefs.getBoolean("smartHomeVoice" + pos2 + "TurnOnSensorEvent3", false)) {
          checkboxTurnOnSensorEvent3Right.setChecked(true);
          spinner3.setEnabled(true);
          spinner3.setAlpha(1.0f);
        } else {
          checkboxTurnOnSensorEvent3Right.setChecked(false);
          spinner3.setEnabled(false);
          spinner3.setAlpha(0.3f);
        }

        // A timer stored as on but with all seven day values at 0 counts as off. The checkbox is
        // cleared and the flag is committed back to false, so later loads see it off without this
        // check.
        if (prefs.getBoolean("smartHomeVoice" + pos2 + "TurnOnTimer", false)) {
          int day1 = prefs.getInt("smartHomeVoice" + pos2 + "TurnOnTimerDay1", 0);
          int day2 = prefs.getInt("smartHomeVoice" + pos2 + "TurnOnTimerDay2", 0);
          int day3 = prefs.getInt("smartHomeVoice" + pos2 + "TurnOnTimerDay3", 0);
          int day4 = prefs.getInt("smartHomeVoice" + pos2 + "TurnOnTimerDay4", 0);
          int day5 = prefs.getInt("smartHomeVoice" + pos2 + "TurnOnTimerDay5", 0);
          int day6 = prefs.getInt("smartHomeVoice" + pos2 + "TurnOnTimerDay6", 0);
          int day7 = prefs.getInt("smartHomeVoice" + pos2 + "TurnOnTimerDay7", 0);
          // Any nonzero value on any of the seven days is enough to keep the timer checked.
          if (day1 == 0 && day2 == 0 && day3 == 0 && day4 == 0 && day5 == 0 && day6 == 0 && day7 == 0) {
            checkboxTurnOnTimerRight.setChecked(false);
            prefs.edit().putBoolean("smartHomeVoice" + pos2 + "TurnOnTimer", false).commit();
          } else {
            checkboxTurnOnTimerRight.setChecked(true);
          }
        } else {
          checkboxTurnOnTimerRight.setChecked(false);
        }

        // Timer days are edited in a MainActivity dialog keyed by this entry's index; the checkbox
        // only stores whether the timer is used.
        turnOnTimerButtonRight.setOnClickListener(new OnClickListener() {
          public void onClick(View v) {
            ((MainActivity) getActivity()).setSHVoiceTimerDialog(pos2);
          }
        });

        // Each checkbox listener commits its own key at once. commit() writes synchronously on the
        // UI thread.
        checkboxTurnOnPrealarmRight.setOnCheckedChangeListener(new OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton vw, boolean isChecked) {
            prefs.edit().putBoolean("smartHomeVoice" + pos2 + "TurnOnPrealarm", isChecked).commit();
          }
        });

        checkboxTurnOnAlarmRight.setOnCheckedChangeListener(new OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton vw, boolean isChecked) {
            prefs.edit().putBoolean("smartHomeVoice" + pos2 + "TurnOnAlarm", isChecked).commit();
          }
        });

        // The armed checkbox writes TurnOnArmed, the key read at the top of this iteration.
        checkboxTurnOnArmedRight.setOnCheckedChangeListener(new OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton vw, boolean isChecked) {
            prefs.edit().putBoolean("smartHomeVoice" + pos2 + "TurnOnArmed", isChecked).commit();
          }
        });

        // The disarmed checkbox stores TurnOffDisarmed, matching the key read into
        // turnOffDisarmedRight.
        checkboxTurnOnDisarmedRight.setOnCheckedChangeListener(new OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton vw, boolean isChecked) {
            prefs.edit().putBoolean("smartHomeVoice" + pos2 + "TurnOffDisarmed", isChecked).commit();
          }
        });

        // Toggling a sensor slot enables or greys out its spinner and stores the flag; the MID
        // already stored for that slot is kept.
        final Spinner spinnerFinal1 = spinnerTurnOnSensorEvent;
        checkboxTurnOnSensorEventRight.setOnCheckedChangeListener(new OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton vw, boolean isChecked) {
            if (isChecked) {
              spinnerFinal1.setEnabled(true);
              spinnerFinal1.setAlpha(1.0f);
            } else {
              spinnerFinal1.setEnabled(false);
              spinnerFinal1.setAlpha(0.3f);
            }
            prefs.edit().putBoolean("smartHomeVoice" + pos2 + "TurnOnSensorEvent", isChecked).commit();
          }
        });

        // Slot 2 toggle, same behaviour, key TurnOnSensorEvent2.
        final Spinner spinnerFinal2 = spinnerTurnOnSensorEvent2;
        checkboxTurnOnSensorEvent2Right.setOnCheckedChangeListener(new OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton vw, boolean isChecked) {
            if (isChecked) {
              spinnerFinal2.setEnabled(true);
              spinnerFinal2.setAlpha(1.0f);
            } else {
              spinnerFinal2.setEnabled(false);
              spinnerFinal2.setAlpha(0.3f);
            }
            prefs.edit().putBoolean("smartHomeVoice" + pos2 + "TurnOnSensorEvent2", isChecked).commit();
          }
        });

        // Slot 3 toggle, same behaviour, key TurnOnSensorEvent3.
        final Spinner spinnerFinal3 = spinnerTurnOnSensorEvent3;
        checkboxTurnOnSensorEvent3Right.setOnCheckedChangeListener(new OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton vw, boolean isChecked) {
            if (isChecked) {
              spinnerFinal3.setEnabled(true);
              spinnerFinal3.setAlpha(1.0f);
            } else {
              spinnerFinal3.setEnabled(false);
              spinnerFinal3.setAlpha(0.3f);
            }
            prefs.edit().putBoolean("smartHomeVoice" + pos2 + "TurnOnSensorEvent3", isChecked).commit();
          }
        });

        // Checking the timer stores the flag even if no day is set yet; the next rebuild clears it
        // again while all seven days are still 0.
        checkboxTurnOnTimerRight.setOnCheckedChangeListener(new OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton vw, boolean isChecked) {
            prefs.edit().putBoolean("smartHomeVoice" + pos2 + "TurnOnTimer", isChecked).commit();
          }
        });

        // Only the entry at index 0 gets the top border, which marks the first row of the voice
        // list.
        if (pos2 == 0) {
          borderTop.setVisibility(View.VISIBLE);
        }

        // The caption becomes the title; the subtitle is the fixed voice-command label.
        String itemTitle = getString(R.string.smart_home_voice_command_title);
        listPicto.setImageResource(R.drawable.picto_smart_home_voice);
        listItemTitle.setText(caption);
        listItemSubtext.setText(itemTitle);

        // Tapping the row body opens the detail screen for this entry's index, with optional
        // vibration first.
        mainEntry.setOnClickListener(new OnClickListener() {
          public void onClick(View v) {
            if (prefs.getBoolean("CentralVibrateActive", false)) {
              vib.vibrate(30);
            }
            ((MainActivity) getActivity()).showSHVoiceDetail(pos2);
          }
        });

        // The options panel's visibility is stored per entry under OptionsVisible, so a panel
        // opened earlier is still open when the view is rebuilt.
        final LinearLayout optionsListView = (LinearLayout) rowView.findViewById(R.id.optionsList);
        final ImageView switchExpandButton = (ImageView) rowView.findViewById(R.id.switchExpandButton);

        if (prefs.getBoolean("smartHomeVoice" + pos2 + "OptionsVisible", false)) {
          optionsListView.setVisibility(View.VISIBLE);
          switchExpandButton.setImageResource(R.drawable.button_hide);
        } else {
          optionsListView.setVisibility(View.GONE);
          switchExpandButton.setImageResource(R.drawable.button_show);
        }

        // Each click reads the stored flag rather than the view's visibility, then flips the
        // panel, the icon and the flag together so the three stay in step.
        switchExpandButton.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View view) {
            if (prefs.getBoolean("smartHomeVoice" + pos2 + "OptionsVisible", false)) {
              optionsListView.setVisibility(View.GONE);
              switchExpandButton.setImageResource(R.drawable.button_show);
              prefs.edit().putBoolean("smartHomeVoice" + pos2 + "OptionsVisible", false).commit();
            } else {
              optionsListView.setVisibility(View.VISIBLE);
              switchExpandButton.setImageResource(R.drawable.button_hide);
              prefs.edit().putBoolean("smartHomeVoice" + pos2 + "OptionsVisible", true).commit();
            }
          }
        });

        // Same toggle as the expand icon, on the options headline line; both read and write the
        // same key, so they cannot disagree.
        optionsHeadlineLine.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View view) {
            if (prefs.getBoolean("smartHomeVoice" + pos2 + "OptionsVisible", false)) {
              optionsListView.setVisibility(View.GONE);
              switchExpandButton.setImageResource(R.drawable.button_show);
              prefs.edit().putBoolean("smartHomeVoice" + pos2 + "OptionsVisible", false).commit();
            } else {
              optionsListView.setVisibility(View.VISIBLE);
              switchExpandButton.setImageResource(R.drawable.button_hide);
              prefs.edit().putBoolean("smartHomeVoice" + pos2 + "OptionsVisible", true).commit();
            }
          }
        });


        // The row is attached only after all its listeners are set.
        smartHomeVoiceList.addView(rowView);
      }
    }


    ////////////////// Switch-Liste ///////////////////////

    int smartHomeCount = prefs.getInt("smartHomeCount", 0);
    // Counts by stored type before any row is built, so each placeholder can be hidden up front.
    // Types 1 and 3 count as sirens and every other value, including an unset type of 0, as
    // switches. Example: types 0, 1, 2, 3 give two switches and two sirens.
    int smartHomeSwitchCount = 0;
    int smartHomeSirenCount = 0;

    // Reads every entry's type once; the build loop below reads it again per row.
    if (smartHomeCount > 0) {
      for (int i = 0; i < smartHomeCount; i++) {
        int type = prefs.getInt("smartHome" + i + "Type", 0);
        if (type == 1 || type == 3) {
          smartHomeSirenCount++;
        } else {
          smartHomeSwitchCount++;
        }
      }
    }

    // With no entries at all, both placeholders keep their layout state and no rows or switch
    // states are registered.
    if (smartHomeCount > 0) {

      // The two placeholders are hidden separately, so a list with only sirens still shows the
      // empty text for switches.
      if (smartHomeSwitchCount > 0) {
        smartHomeEmptyText.setVisibility(View.GONE);
      }
      if (smartHomeSirenCount > 0) {
        smartHomeSirenEmptyText.setVisibility(View.GONE);
      }


      // Switches and sirens share one index range; the type read inside the loop decides at the
      // end which list receives the row.
      for (int pos = 0; pos < smartHomeCount; pos++) {

        // The same row layout serves switches and sirens; only the armed title, the subtitle and
        // the target list differ.
        View rowView = lInflater.inflate(R.layout.list_item_switch_new, lContainer, false);


        RelativeLayout switchStateOff = (RelativeLayout) rowView.findViewById(R.id.switchStateOff);
        RelativeLayout switchStateOn = (RelativeLayout) rowView.findViewById(R.id.switchStateOn);
        TextView listItemTitle = (TextView) rowView.findViewById(R.id.listItemTitle);
        TextView listItemSubtext = (TextView) rowView.findViewById(R.id.listItemSubtext);
        ImageView listPicto = (ImageView) rowView.findViewById(R.id.listPicto);
        final LinearLayout mainEntry = (LinearLayout) rowView.findViewById(R.id.mainEntry);
        // The four action buttons. buttonRight1 and buttonRight2 are also stored in the parallel
        // lists as this row's on and off buttons.
        final Button buttonLeft1 = (Button) rowView.findViewById(R.id.buttonLeft1);
        final Button buttonRight1 = (Button) rowView.findViewById(R.id.buttonRight1);
        final Button buttonLeft2 = (Button) rowView.findViewById(R.id.buttonLeft2);
        final Button buttonRight2 = (Button) rowView.findViewById(R.id.buttonRight2);
        View borderTop = rowView.findViewById(R.id.border_top);
        // Plain locals here, unlike the voice rows; the listeners below still capture them, which
        // Java allows because they are never reassigned.
        ImageView switchExpandButton = (ImageView) rowView.findViewById(R.id.switchExpandButton);
        LinearLayout optionsListView = (LinearLayout) rowView.findViewById(R.id.optionsList);
        RelativeLayout optionsHeadlineLine = (RelativeLayout) rowView.findViewById(R.id.optionsHeadlineLine);

        LinearLayout turnOnPrealarmLineLeft = (LinearLayout) rowView.findViewById(R.id.turnOnPrealarmLineLeft);
        LinearLayout turnOnPrealarmLineRight = (LinearLayout) rowView.findViewById(R.id.turnOnPrealarmLineRight);
        TextView turnOnAlarmTitleLeft = (TextView) rowView.findViewById(R.id.turnOnAlarmTitleLeft);
        TextView turnOnAlarmTitleRight = (TextView) rowView.findViewById(R.id.turnOnAlarmTitleRight);
        TextView turnOnArmedTitleRight = (TextView) rowView.findViewById(R.id.turnOnArmedTitleRight);
        TextView turnOnDisarmedTitleRight = (TextView) rowView.findViewById(R.id.turnOffDisarmedTitleRight);
        LinearLayout turnOnArmedLineRight = (LinearLayout) rowView.findViewById(R.id.turnOnArmedLineRight);
        LinearLayout turnOnDisarmedLineRight = (LinearLayout) rowView.findViewById(R.id.turnOnArmedLineRight);
        final CheckBox checkboxTurnOnArmedRight = (CheckBox) rowView.findViewById(R.id.checkboxTurnOnArmedRight);
        final CheckBox checkboxTurnOnDisarmedRight = (CheckBox) rowView.findViewById(R.id.checkboxTurnOffDisarmedRight);
        ImageView turnOnTimerInfoButtonLeft = (ImageView) rowView.findViewById(R.id.turnOnTimerInfoButtonLeft);
        ImageView turnOnTimerInfoButtonRight = (ImageView) rowView.findViewById(R.id.turnOnTimerInfoButtonRight);
        ImageView turnOnActTimerInfoButtonLeft = (ImageView) rowView.findViewById(R.id.turnOnActTimerInfoButtonLeft);
        ImageView turnOnActTimerInfoButtonRight = (ImageView) rowView.findViewById(R.id.turnOnActTimerInfoButtonRight);
        final CheckBox checkboxTurnOnPrealarmLeft = (CheckBox) rowView.findViewById(R.id.checkboxTurnOnPrealarmLeft);
        final CheckBox checkboxTurnOnPrealarmRight = (CheckBox) rowView.findViewById(R.id.checkboxTurnOnPrealarmRight);
        final CheckBox checkboxTurnOnAlarmLeft = (CheckBox) rowView.findViewById(R.id.checkboxTurnOnAlarmLeft);
        final CheckBox checkboxTurnOnAlarmRight = (CheckBox) rowView.findViewById(R.id.checkboxTurnOnAlarmRight);
        final CheckBox checkboxTurnOnSensorTypeRight = (CheckBox) rowView.findViewById(R.id.checkboxTurnOnSensorTypeRight);
        final CheckBox checkboxTurnOnSensorEventLeft = (CheckBox) rowView.findViewById(R.id.checkboxTurnOnSensorLeft);
        final CheckBox checkboxTurnOnSensorEventRight = (CheckBox) rowView.findViewById(R.id.checkboxTurnOnSensorRight);
        final CheckBox checkboxTurnOnSensorEvent2Left = (CheckBox) rowView.findViewById(R.id.checkboxTurnOnSensor2Left);
        final CheckBox checkboxTurnOnSensorEvent2Right = (CheckBox) rowView.findViewById(R.id.checkboxTurnOnSensor2Right);
        final CheckBox checkboxTurnOnSensorEvent3Left = (CheckBox) rowView.findViewById(R.id.checkboxTurnOnSensor3Left);
        final CheckBox checkboxTurnOnSensorEvent3Right = (CheckBox) rowView.findViewById(R.id.checkboxTurnOnSensor3Right);
        final CheckBox checkboxTurnOnTimerLeft = (CheckBox) rowView.findViewById(R.id.checkboxTurnOnTimerLeft);
        final CheckBox checkboxTurnOnTimerRight = (CheckBox) rowView.findViewById(R.id.checkboxTurnOnTimerRight);
        final CheckBox checkboxTurnOnActTimerLeft = (CheckBox) rowView.findViewById(R.id.checkboxTurnOnActTimerLeft);
        final CheckBox checkboxTurnOnActTimerRight = (CheckBox) rowView.findViewById(R.id.checkboxTurnOnActTimerRight);
        NumberPicker numberPickerTurnOnArmedRight = (NumberPicker) rowView.findViewById(R.id.turnOnArmedPickerRight);
        NumberPicker numberPickerTurnOnDisarmedRight = (NumberPicker) rowView.findViewById(R.id.turnOnDisarmedPickerRight);
        NumberPicker numberPickerTurnOnPrealarmLeft = (NumberPicker) rowView.findViewById(R.id.turnOnPrealarmPickerLeft);
        NumberPicker numberPickerTurnOnPrealarmRight = (NumberPicker) rowView.findViewById(R.id.turnOnPrealarmPickerRight);
        NumberPicker numberPickerTurnOnAlarmLeft = (NumberPicker) rowView.findViewById(R.id.turnOnAlarmPickerLeft);
        NumberPicker numberPickerTurnOnAlarmRight = (NumberPicker) rowView.findViewById(R.id.turnOnAlarmPickerRight);
        NumberPicker numberPickerTurnOnSensorTypeRight = (NumberPicker) rowView.findViewById(R.id.turnOnSensorTypePickerRight);
        NumberPicker numberPickerTurnOnSensorEventLeft = (NumberPicker) rowView.findViewById(R.id.turnOnSensorPickerLeft);
        NumberPicker numberPickerTurnOnSensorEventRight = (NumberPicker) rowView.findViewById(R.id.turnOnSensorPickerRight);
        NumberPicker numberPickerTurnOnSensorEvent2Left = (NumberPicker) rowView.findViewById(R.id.turnOnSensor2PickerLeft);
        NumberPicker numberPickerTurnOnSensorEvent2Right = (NumberPicker) rowView.findViewById(R.id.turnOnSensor2PickerRight);
        NumberPicker numberPickerTurnOnSensorEvent3Left = (NumberPicker) rowView.findViewById(R.id.turnOnSensor3PickerLeft);
        NumberPicker numberPickerTurnOnSensorEvent3Right = (NumberPicker) rowView.findViewById(R.id.turnOnSensor3PickerRight);
        final Spinner spinnerTurnOnSensorTypeSpinnerRight = (Spinner) rowView.findViewById(R.id.turnOnSensorTypeSpinnerRight);
        final Spinner spinnerTurnOnSensorEventLeft = (Spinner) rowView.findViewById(R.id.turnOnSensorSpinnerLeft);
        final Spinner spinnerTurnOnSensorEventRight = (Spinner) rowView.findViewById(R.id.turnOnSensorSpinnerRight);
        final Spinner spinnerTurnOnSensorEvent2Left = (Spinner) rowView.findViewById(R.id.turnOnSensor2SpinnerLeft);
        final Spinner spinnerTurnOnSensorEvent2Right = (Spinner) rowView.findViewById(R.id.turnOnSensor2SpinnerRight);
        final Spinner spinnerTurnOnSensorEvent3Left = (Spinner) rowView.findViewById(R.id.turnOnSensor3SpinnerLeft);
        final Spinner spinnerTurnOnSensorEvent3Right = (Spinner) rowView.findViewById(R.id.turnOnSensor3SpinnerRight);
        final TextView turnOnSensorTypeUnitRight = (TextView) rowView.findViewById(R.id.turnOnSensorTypeUnitRight);
        final TextView turnOnSensorUnitLeft = (TextView) rowView.findViewById(R.id.turnOnSensorUnitLeft);
        final TextView turnOnSensorUnitRight = (TextView) rowView.findViewById(R.id.turnOnSensorUnitRight);
        final TextView turnOnSensor2UnitLeft = (TextView) rowView.findViewById(R.id.turnOnSensor2UnitLeft);
        final TextView turnOnSensor2UnitRight = (TextView) rowView.findViewById(R.id.turnOnSensor2UnitRight);
        final TextView turnOnSensor3UnitLeft = (TextView) rowView.findViewById(R.id.turnOnSensor3UnitLeft);
        final TextView turnOnSensor3UnitRight = (TextView) rowView.findViewById(R.id.turnOnSensor3UnitRight);
        final Spinner spinnerTurnOnSensorTypeRight = (Spinner) rowView.findViewById(R.id.sensorTypeSpinnerRight);
        final Spinner spinnerTurnOnSensorEventLeft2 = (Spinner) rowView.findViewById(R.id.sensorSpinnerLeft);
        final Spinner spinnerTurnOnSensorEventRight2 = (Spinner) rowView.findViewById(R.id.sensorSpinnerRight);
        final Spinner spinnerTurnOnSensorEvent2Left2 = (Spinner) rowView.findViewById(R.id.sensorSpinner2Left);
        final Spinner spinnerTurnOnSensorEvent2Right2 = (Spinner) rowView.findViewById(R.id.sensorSpinner2Right);
        final Spinner spinnerTurnOnSensorEvent3Left2 = (Spinner) rowView.findViewById(R.id.sensorSpinner3Left);
        final Spinner spinnerTurnOnSensorEvent3Right2 = (Spinner) rowView.findViewById(R.id.sensorSpinner3Right);
        final Button turnOnTimerButtonLeft = (Button) rowView.findViewById(R.id.turnOnTimerButtonLeft);
        final Button turnOnTimerButtonRight = (Button) rowView.findViewById(R.id.turnOnTimerButtonRight);
        final Button turnOnActTimerButtonLeft = (Button) rowView.findViewById(R.id.turnOnActTimerButtonLeft);
        final Button turnOnActTimerButtonRight = (Button) rowView.findViewById(R.id.turnOnActTimerButtonRight);
        TextView turnOnTimerTitleLeft = (TextView) rowView.findViewById(R.id.turnOnTimerTitleLeft);
        TextView turnOnTimerTitleRight = (TextView) rowView.findViewById(R.id.turnOnTimerTitleRight);
        TextView turnOnActTimerTitleLeft = (TextView) rowView.findViewById(R.id.turnOnActTimerTitleLeft);
        TextView turnOnActTimerTitleRight = (TextView) rowView.findViewById(R.id.turnOnActTimerTitleRight);


        // Stored values for entry pos. The MID identifies the entry to MainActivity's detail,
        // dialog and switch calls, while pos builds the keys here.
        final String caption = prefs.getString("smartHome" + pos + "Caption", "");
        String remoteAddress = prefs.getString("smartHome" + pos + "Address", "");
        final int shMID = prefs.getInt("smartHome" + pos + "MID", 0);

        int type = prefs.getInt("smartHome" + pos + "Type", 0);

        // Time defaults: 999 for armed and disarmed, 90 for pre-alarm, alarm and sensor times. The
        // sensor type and all six sensor MIDs default to 1.
        int turnOnArmedTimeRight = prefs.getInt("smartHome" + pos + "TurnOnArmedTimeRight", 999);
        int turnOnDisarmedTimeRight = prefs.getInt("smartHome" + pos + "TurnOnDisarmedTimeRight", 999);
        int turnOnPrealarmTimeLeft = prefs.getInt("smartHome" + pos + "TurnOnPrealarmTimeLeft", 90);
        int turnOnPrealarmTimeRight = prefs.getInt("smartHome" + pos + "TurnOnPrealarmTimeRight", 90);
        int turnOnAlarmTimeLeft = prefs.getInt("smartHome" + pos + "TurnOnAlarmTimeLeft", 90);
        int turnOnAlarmTimeRight = prefs.getInt("smartHome" + pos + "TurnOnAlarmTimeRight", 90);
        int turnOnSensorTypeTimeRight = prefs.getInt("smartHome" + pos + "TurnOnSensorTypeTimeRight", 90);
        int turnOnSensorEventTimeLeft = prefs.getInt("smartHome" + pos + "TurnOnSensorEventTimeLeft", 90);
        int turnOnSensorEventTimeRight = prefs.getInt("smartHome" + pos + "TurnOnSensorEventTimeRight", 90);
        int turnOnSensorEvent2TimeLeft = prefs.getInt("smartHome" + pos + "TurnOnSensorEvent2TimeLeft", 90);
        int turnOnSensorEvent2TimeRight = prefs.getInt("smartHome" + pos + "TurnOnSensorEvent2TimeRight", 90);
        int turnOnSensorEvent3TimeLeft = prefs.getInt("smartHome" + pos + "TurnOnSensorEvent3TimeLeft", 90);
        int turnOnSensorEvent3TimeRight = prefs.getInt("smartHome" + pos + "TurnOnSensorEvent3TimeRight", 90);
        final int turnOnSensorTypeTypeRight = prefs.getInt("smartHome" + pos + "TurnOnSensorTypeTypeRight", 1);
        final int turnOnSensorEventMIDLeft = prefs.getInt("smartHome" + pos + "TurnOnSensorEventMIDLeft", 1);
        final int turnOnSensorEventMIDRight = prefs.getInt("smartHome" + pos + "TurnOnSensorEventMIDRight", 1);
        final int turnOnSensorEvent2MIDLeft = prefs.getInt("smartHome" + pos + "TurnOnSensorEvent2MIDLeft", 1);
        final int turnOnSensorEvent2MIDRight = prefs.getInt("smartHome" + pos + "TurnOnSensorEvent2MIDRight", 1);
        final int turnOnSensorEvent3MIDLeft = prefs.getInt("smartHome" + pos + "TurnOnSensorEvent3MIDLeft", 1);
        final int turnOnSensorEvent3MIDRight = prefs.getInt("smartHome" + pos + "TurnOnSensorEvent3MIDRight", 1);
        boolean turnOnArmedLeft = prefs.getBoolean("smartHome" + pos + "TurnOnArmedLeft", false);
        final boolean turnOnArmedRight = prefs.getBoolean("smartHome" + pos + "TurnOnArmedRight", false);
        boolean turnOffDisarmedLeft = prefs.getBoolean("smartHome" + pos + "TurnOffDisarmedLeft", false);
        boolean turnOffDisarmedRight = prefs.getBoolean("smartHome" + pos + "TurnOffDisarmedRight", false);

        // Registers this row in the four parallel lists and its entry index in switchStatePos, in
        // the same order, so checkSwitchStates finds each row's views by list index.
        switchStateViewsOff.add(switchStateOff);
        switchStateViewsOn.add(switchStateOn);
        switchButtonsOff.add(buttonRight2);
        switchButtonsOn.add(buttonRight1);
        switchStatePos.add(pos);

        // Siren rows, types 1 and 3, get a different title for the armed option.
        if (type == 1 || type == 3) {
          turnOnArmedTitleRight.setText(R.string.turn_on_switch_armed_siren_title);
        } else {
          turnOnArmedTitleRight.setText(R.string.turn_on_switch_armed_title2);
        }

        // Left and right timer info buttons show the same text; the two act-timer info buttons
        // below share another.
        turnOnTimerInfoButtonLeft.setOnClickListener(new OnClickListener() {
          public void onClick(View v) {
            ((MainActivity) getActivity()).showInfo(getString(R.string.turn_on_timer_info_headline), getString(R.string.turn_on_timer_info_text2));
          }
        });

        turnOnTimerInfoButtonRight.setOnClickListener(new OnClickListener() {
          public void onClick(View v) {
            ((MainActivity) getActivity()).showInfo(getString(R.string.turn_on_timer_info_headline), getString(R.string.turn_on_timer_info_text2));
          }
        });

        turnOnActTimerInfoButtonLeft.setOnClickListener(new OnClickListener() {
          public void onClick(View v) {
            ((MainActivity) getActivity()).showInfo(getString(R.string.turn_on_switch_timer2), getString(R.string.turn_on_timer_info_text3));
          }
        });

        turnOnActTimerInfoButtonRight.setOnClickListener(new OnClickListener() {
          public void onClick(View v) {
            ((MainActivity) getActivity()).showInfo(getString(R.string.turn_on_switch_timer2), getString(R.string.turn_on_timer_info_text3));
          }
        });

        // Both sides use the same labels: the plain timer and the act timer.
        turnOnTimerTitleLeft.setText(R.string.turn_on_switch_timer);
        turnOnTimerTitleRight.setText(R.string.turn_on_switch_timer);
        turnOnActTimerTitleLeft.setText(R.string.turn_on_switch_timer2);
        turnOnActTimerTitleRight.setText(R.string.turn_on_switch_timer2);

        // For Sensor-Type
        ArrayList<String> sensorTypeText = new ArrayList<>();
        // The order of this list defines the stored sensor type. The entry at index i is saved as
        // type i+1 by the listener below, so inserting or reordering entries changes the meaning
        // of values already stored.
        sensorTypeText.add(getResources().getString(R.string.sensor_window));
        sensorTypeText.add(getResources().getString(R.string.sensor_door));
        sensorTypeText.add(getResources().getString(R.string.sensor_combi));
        sensorTypeText.add(getResources().getString(R.string.sensor_movement));
        sensorTypeText.add(getResources().getString(R.string.sensor_window_door_double));
        sensorTypeText.add(getResources().getString(R.string.sensor_movement_profi));
        sensorTypeText.add(getResources().getString(R.string.sensor_movement_combi));
        sensorTypeText.add(getResources().getString(R.string.sensor_aura));
        sensorTypeText.add(getResources().getString(R.string.sensor_glass));
        sensorTypeText.add(getResources().getString(R.string.sensor_rollladen));
        sensorTypeText.add(getResources().getString(R.string.sensor_vibration));
        sensorTypeText.add(getResources().getString(R.string.sensor_dsp));
        sensorTypeText.add(getResources().getString(R.string.sensor_lightbarrier));
        sensorTypeText.add(getResources().getString(R.string.sensor_smoke));
        sensorTypeText.add(getResources().getString(R.string.sensor_water));
        sensorTypeText.add(getResources().getString(R.string.sensor_heat));
        sensorTypeText.add(getResources().getString(R.string.sensor_sabotage));
        sensorTypeText.add(getResources().getString(R.string.sensor_temperature));
        sensorTypeText.add(getResources().getString(R.string.sensor_light));
        sensorTypeText.add(getResources().getString(R.string.sensor_gas));
        sensorTypeText.add(getResources().getString(R.string.sensor_co));
        sensorTypeText.add(getResources().getString(R.string.sensor_narcotic));
        sensorTypeText.add(getResources().getString(R.string.sensor_special));
        sensorTypeText.add(getResources().getString(R.string.sensor_rfid2));
        sensorTypeText.add(getResources().getString(R.string.sensor_combi_movement_magnet));
        sensorTypeText.add(getResources().getString(R.string.sensor_repeater));
        sensorTypeText.add(getResources().getString(R.string.sensor_remote_switch2));
        sensorTypeText.add(getResources().getString(R.string.sensor_window_door_lock));
        sensorTypeText.add(getResources().getString(R.string.sensor_combi_lock_glass));
        sensorTypeText.add(getResources().getString(R.string.sensor_combi_water_gas));
        sensorTypeText.add(getResources().getString(R.string.sensor_magnet_key));
        sensorTypeText.add(getResources().getString(R.string.sensor_arming_indicator));
        sensorTypeText.add(getResources().getString(R.string.sensor_combi_water_gas_co));
        sensorTypeText.add(getResources().getString(R.string.sensor_combi_water_heat));
        sensorTypeText.add(getResources().getString(R.string.sensor_hand_remote_control));
        sensorTypeText.add(getResources().getString(R.string.sensor_emergency_rc));
        sensorTypeText.add(getResources().getString(R.string.sensor_floor_contact_mat));
        sensorTypeText.add(getResources().getString(R.string.sensor_combi_window_rolladen));
        sensorTypeText.add(getResources().getString(R.string.sensor_buzzer));
        sensorTypeText.add(getResources().getString(R.string.sensor_lightbarrier_rc));

        // Stored types are 1-based: type 5 selects row 4, and 0 or a negative value falls back to
        // row 0.
        int selection = 0;
        if (turnOnSensorTypeTypeRight > 0) {
          selection = turnOnSensorTypeTypeRight - 1;
        }

        // The type spinner uses the same small item and dropdown layouts as the sensor spinners.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_small_item3, sensorTypeText);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item2);


        // For Event-Sensoren (Melde-Sensoren)

        ArrayList<String> sensorMIDs2 = new ArrayList<>();
        // The same sensor list as for voice rows, rebuilt for every entry from sensorCount and the
        // sensorNMID keys.
        int sensorCount2 = prefs.getInt("sensorCount", 0);
        if (sensorCount2 > 0) {
          for (int i = 0; i < sensorCount2; i++) {
            int mid = prefs.getInt("sensor" + i + "MID", 0);
            String midString = mid + "";
            if (mid < 10) {
              midString = "0" + mid;
            }
            sensorMIDs2.add(midString);
          }
        }

        // Text order again: "07" sorts before "105", which sorts before "12".
        Collections.sort(sensorMIDs2, String.CASE_INSENSITIVE_ORDER);

        ArrayList<String> sensorNames2 = new ArrayList<>();
        ArrayList<Integer> sensorNamesMIDs2 = new ArrayList<>();
        // Six preselection rows, one per slot and side, each 0 when the stored MID matches no
        // sensor.
        int selection1Left = 0;
        int selection1Right = 0;
        int selection2Left = 0;
        int selection2Right = 0;
        int selection3Left = 0;
        int selection3Right = 0;

        for (int k = 0; k < sensorMIDs2.size(); k++) {

          // Converts the padded text back to an int and builds the label as name plus the
          // two-digit MID in brackets.
          int sensorMID = Integer.parseInt(sensorMIDs2.get(k));
          String item = SensorFunctions.getSensorNameMID(getActivity().getApplicationContext(), sensorMID);
          String addString = sensorMID + "";
          if (sensorMID < 10) {
            addString = "0" + sensorMID;
          }
          item += " (" + addString + ")";

          sensorNames2.add(item);
          sensorNamesMIDs2.add(sensorMID);
          // Six separate checks, because one sensor can be chosen for several slots and both
          // sides.
          if (sensorMID == turnOnSensorEventMIDLeft) {
            selection1Left = k;
          }
          if (sensorMID == turnOnSensorEventMIDRight) {
            selection1Right = k;
          }
          if (sensorMID == turnOnSensorEvent2MIDLeft) {
            selection2Left = k;
          }
          if (sensorMID == turnOnSensorEvent2MIDRight) {
            selection2Right = k;
          }
          if (sensorMID == turnOnSensorEvent3MIDLeft) {
            selection3Left = k;
          }
          if (sensorMID == turnOnSensorEvent3MIDRight) {
            selection3Right = k;
          }
        }

        // Six adapters over one shared name list, one for each slot and side.
        ArrayAdapter<String> adapter2 = new ArrayAdapter<>(getActivity(), R.layout.spinner_small_item3, sensorNames2);
        adapter2.setDropDownViewResource(R.layout.spinner_dropdown_item2);

        ArrayAdapter<String> adapter2b = new ArrayAdapter<>(getActivity(), R.layout.spinner_small_item3, sensorNames2);
        adapter2b.setDropDownViewResource(R.layout.spinner_dropdown_item2);

        ArrayAdapter<String> adapter3 = new ArrayAdapter<>(getActivity(), R.layout.spinner_small_item3, sensorNames2);
        adapter3.setDropDownViewResource(R.layout.spinner_dropdown_item2);

        ArrayAdapter<String> adapter3b = new ArrayAdapter<>(getActivity(), R.layout.spinner_small_item3, sensorNames2);
        adapter3b.setDropDownViewResource(R.layout.spinner_dropdown_item2);

        ArrayAdapter<String> adapter4 = new ArrayAdapter<>(getActivity(), R.layout.spinner_small_item3, sensorNames2);
        adapter4.setDropDownViewResource(R.layout.spinner_dropdown_item2);

        ArrayAdapter<String> adapter4b = new ArrayAdapter<>(getActivity(), R.layout.spinner_small_item3, sensorNames2);
        adapter4b.setDropDownViewResource(R.layout.spinner_dropdown_item2);

        spinnerTurnOnSensorTypeRight.setAdapter(adapter);
        // Unlike the sensor spinners, the type spinner is preselected even when there are no
        // sensors, since its list does not depend on them.
        spinnerTurnOnSensorTypeRight.setSelection(selection);

        // Final copy of the entry index for all listeners of this row.
        final int pos2 = pos;

        // Stores the 1-based type: choosing the first row writes 1, the fifth writes 5. Like all
        // spinners here, it may also fire once for the preselected row after layout.
        spinnerTurnOnSensorTypeRight.setOnItemSelectedListener(new OnItemSelectedListener() {

          @Override
          public void onItemSelected(AdapterView<?> arg0, View arg1, int pos3, long arg3) {
            prefs.edit().putInt("smartHome" + pos2 + "TurnOnSensorTypeTypeRight", pos3 + 1).commit();
          }

          @Override
          public void onNothingSelected(AdapterView<?> arg0) {

          }
        });

        // Each sensor spinner gets its own adapter, in left, right order for slots 1, 2 and 3.
        spinnerTurnOnSensorEventLeft2.setAdapter(adapter2);
        spinnerTurnOnSensorEventRight2.setAdapter(adapter2b);
        spinnerTurnOnSensorEvent2Left2.setAdapter(adapter3);
        spinnerTurnOnSensorEvent2Right2.setAdapter(adapter3b);
        spinnerTurnOnSensorEvent3Left2.setAdapter(adapter4);
        spinnerTurnOnSensorEvent3Right2.setAdapter(adapter4b);

        // With no sensors the six adapters are empty and keep no selection.
        if (sensorCount2 > 0) {
          spinnerTurnOnSensorEventLeft2.setSelection(selection1Left);
          spinnerTurnOnSensorEventRight2.setSelection(selection1Right);
          spinnerTurnOnSensorEvent2Left2.setSelection(selection2Left);
          spinnerTurnOnSensorEvent2Right2.setSelection(selection2Right);
          spinnerTurnOnSensorEvent3Left2.setSelection(selection3Left);
          spinnerTurnOnSensorEvent3Right2.setSelection(selection3Right);
        }

        // The six sensor listeners store a MID, not a row index, mapped through sensorNamesMIDs2;
        // they differ only in slot, side and key.
        spinnerTurnOnSensorEventLeft2.setOnItemSelectedListener(new OnItemSelectedListener() {

          @Override
          public void onItemSelected(AdapterView<?> arg0, View arg1, int pos3, long arg3) {
            int sensorMID = sensorNamesMIDs2.get(pos3);
            prefs.edit().putInt("smartHome" + pos2 + "TurnOnSensorEventMIDLeft", sensorMID).commit();
          }

          @Override
          public void onNothingSelected(AdapterView<?> arg0) {

          }
        });

        // Right side of slot 1, key TurnOnSensorEventMIDRight.
        spinnerTurnOnSensorEventRight2.setOnItemSelectedListener(new OnItemSelectedListener() {

          @Override
          public void onItemSelected(AdapterView<?> arg0, View arg1, int pos3, long arg3) {
            int sensorMID = sensorNamesMIDs2.get(pos3);
            prefs.edit().putInt("smartHome" + pos2 + "TurnOnSensorEventMIDRight", sensorMID).commit();
          }

          @Override
          public void onNothingSelected(AdapterView<?> arg0) {

          }
        });

        // Left side of slot 2, key TurnOnSensorEvent2MIDLeft.
        spinnerTurnOnSensorEvent2Left2.setOnItemSelectedListener(new OnItemSelectedListener() {

          @Override
          public void onItemSelected(AdapterView<?> arg0, View arg1, int pos3, long arg3) {
            int sensorMID = sensorNamesMIDs2.get(pos3);
            prefs.edit().putInt("smartHome" + pos2 + "TurnOnSensorEvent2MIDLeft", sensorMID).commit();
          }

          @Override
          public void onNothingSelected(AdapterView<?> arg0) {

          }
        });

        // Right side of slot 2, key TurnOnSensorEvent2MIDRight.
        spinnerTurnOnSensorEvent2Right2.setOnItemSelectedListener(new OnItemSelectedListener() {

          @Override
          public void onItemSelected(AdapterView<?> arg0, View arg1, int pos3, long arg3) {
            int sensorMID = sensorNamesMIDs2.get(pos3);
            prefs.edit().putInt("smartHome" + pos2 + "TurnOnSensorEvent2MIDRight", sensorMID).commit();
          }

          @Override
          public void onNothingSelected(AdapterView<?> arg0) {

          }
        });

        // Left side of slot 3, key TurnOnSensorEvent3MIDLeft.
        spinnerTurnOnSensorEvent3Left2.setOnItemSelectedListener(new OnItemSelectedListener() {

          @Override
          public void onItemSelected(AdapterView<?> arg0, View arg1, int pos3, long arg3) {
            int sensorMID = sensorNamesMIDs2.get(pos3);
            prefs.edit().putInt("smartHome" + pos2 + "TurnOnSensorEvent3MIDLeft", sensorMID).commit();
          }

          @Override
          public void onNothingSelected(AdapterView<?> arg0) {

          }
        });

        // Right side of slot 3, key TurnOnSensorEvent3MIDRight.
        spinnerTurnOnSensorEvent3Right2.setOnItemSelectedListener(new OnItemSelectedListener() {

          @Override
          public void onItemSelected(AdapterView<?> arg0, View arg1, int pos3, long arg3) {
            int sensorMID = sensorNamesMIDs2.get(pos3);
            prefs.edit().putInt("smartHome" + pos2 + "TurnOnSensorEvent3MIDRight", sensorMID).commit();
          }

          @Override
          public void onNothingSelected(AdapterView<?> arg0) {

          }
        });

        // The same AlarmSystemType rule as for voice rows, applied to both sides: type 1 hides
        // both pre-alarm lines and uses the release titles.
        int alarmMode = prefs.getInt("AlarmSystemType", 1);
        if (alarmMode == 1) {
          turnOnPrealarmLineLeft.setVisibility(View.GONE);
          turnOnPrealarmLineRight.setVisibility(View.GONE);
          turnOnAlarmTitleLeft.setText(R.string.turn_on_switch_alarm_release);
          turnOnAlarmTitleRight.setText(R.string.turn_on_switch_alarm_release);
        } else {
          turnOnAlarmTitleLeft.setText(R.string.turn_on_switch_alarm_confirm);
          turnOnAlarmTitleRight.setText(R.string.turn_on_switch_alarm_confirm);
        }

        // Action times for armed, disarmed, pre-alarm and alarm range from 5 to 999. The range is
        // set before setValue below so the stored value is applied within it.
        numberPickerTurnOnArmedRight.setMinValue(5);
        numberPickerTurnOnArmedRight.setMaxValue(999);
        numberPickerTurnOnDisarmedRight.setMinValue(5);
        numberPickerTurnOnDisarmedRight.setMaxValue(999);
        numberPickerTurnOnPrealarmLeft.setMinValue(5);
        numberPickerTurnOnPrealarmLeft.setMaxValue(999);
        numberPickerTurnOnPrealarmRight.setMinValue(5);
        numberPickerTurnOnPrealarmRight.setMaxValue(999);
        numberPickerTurnOnAlarmLeft.setMinValue(5);
        numberPickerTurnOnAlarmLeft.setMaxValue(999);
        numberPickerTurnOnAlarmRight.setMinValue(5);
        numberPickerTurnOnAlarmRight.setMaxValue(999);

        // Sensor-based times range from 1 to 1800, which matches the largest entry (1800) in the
        // duration tables below.
        numberPickerTurnOnSensorTypeRight.setMinValue(1);
        numberPickerTurnOnSensorTypeRight.setMaxValue(1800);
        numberPickerTurnOnSensorEventLeft.setMinValue(1);
        numberPickerTurnOnSensorEventLeft.setMaxValue(1800);
        numberPickerTurnOnSensorEventRight.setMinValue(1);
        numberPickerTurnOnSensorEventRight.setMaxValue(1800);
        numberPickerTurnOnSensorEvent2Left.setMinValue(1);
        numberPickerTurnOnSensorEvent2Left.setMaxValue(1800);
        numberPickerTurnOnSensorEvent2Right.setMinValue(1);
        numberPickerTurnOnSensorEvent2Right.setMaxValue(1800);
        numberPickerTurnOnSensorEvent3Left.setMinValue(1);
        numberPickerTurnOnSensorEvent3Left.setMaxValue(1800);
        numberPickerTurnOnSensorEvent3Right.setMinValue(1);
        numberPickerTurnOnSensorEvent3Right.setMaxValue(1800);

        // Values are set before the change listeners are attached further down, so loading does
        // not commit them again.
        numberPickerTurnOnArmedRight.setValue(turnOnArmedTimeRight);
        numberPickerTurnOnDisarmedRight.setValue(turnOnDisarmedTimeRight);
        numberPickerTurnOnPrealarmLeft.setValue(turnOnPrealarmTimeLeft);
        numberPickerTurnOnPrealarmRight.setValue(turnOnPrealarmTimeRight);
        numberPickerTurnOnAlarmLeft.setValue(turnOnAlarmTimeLeft);
        numberPickerTurnOnAlarmRight.setValue(turnOnAlarmTimeRight);
        numberPickerTurnOnSensorTypeRight.setValue(turnOnSensorTypeTimeRight);
        numberPickerTurnOnSensorEventLeft.setValue(turnOnSensorEventTimeLeft);
        numberPickerTurnOnSensorEventRight.setValue(turnOnSensorEventTimeRight);
        numberPickerTurnOnSensorEvent2Left.setValue(turnOnSensorEvent2TimeLeft);
        numberPickerTurnOnSensorEvent2Right.setValue(turnOnSensorEvent2TimeRight);
        numberPickerTurnOnSensorEvent3Left.setValue(turnOnSensorEvent3TimeLeft);
        numberPickerTurnOnSensorEvent3Right.setValue(turnOnSensorEvent3TimeRight);

        // White text for all thirteen pickers, applied through a MainActivity helper.
        MainActivity.setNumberPickerTextColor(numberPickerTurnOnArmedRight, Color.WHITE);
        MainActivity.setNumberPickerTextColor(numberPickerTurnOnDisarmedRight, Color.WHITE);
        MainActivity.setNumberPickerTextColor(numberPickerTurnOnPrealarmLeft, Color.WHITE);
        MainActivity.setNumberPickerTextColor(numberPickerTurnOnPrealarmRight, Color.WHITE);
        MainActivity.setNumberPickerTextColor(numberPickerTurnOnAlarmLeft, Color.WHITE);
        MainActivity.setNumberPickerTextColor(numberPickerTurnOnAlarmRight, Color.WHITE);
        MainActivity.setNumberPickerTextColor(numberPickerTurnOnSensorTypeRight, Color.WHITE);
        MainActivity.setNumberPickerTextColor(numberPickerTurnOnSensorEventLeft, Color.WHITE);
        MainActivity.setNumberPickerTextColor(numberPickerTurnOnSensorEventRight, Color.WHITE);
        MainActivity.setNumberPickerTextColor(numberPickerTurnOnSensorEvent2Left, Color.WHITE);
        MainActivity.setNumberPickerTextColor(numberPickerTurnOnSensorEvent2Right, Color.WHITE);
        MainActivity.setNumberPickerTextColor(numberPickerTurnOnSensorEvent3Left, Color.WHITE);
        MainActivity.setNumberPickerTextColor(numberPickerTurnOnSensorEvent3Right, Color.WHITE);

        // Each duration spinner gets its own list and adapter, filled with the same texts from
        // switch_duration_entries2.
        ArrayList<String> spinnerArrayTurnOnSensorTypeTimeRight = new ArrayList<>();
        ArrayList<String> spinnerArrayTurnOnSensorEventTimeLeft = new ArrayList<>();
        ArrayList<String> spinnerArrayTurnOnSensorEventTimeRight = new ArrayList<>();
        ArrayList<String> spinnerArrayTurnOnSensorEvent2TimeLeft = new ArrayList<>();
        ArrayList<String> spinnerArrayTurnOnSensorEvent2TimeRight = new ArrayList<>();
        ArrayList<String> spinnerArrayTurnOnSensorEvent3TimeLeft = new ArrayList<>();
        ArrayList<String> spinnerArrayTurnOnSensorEvent3TimeRight = new ArrayList<>();
        String[] spinnerText = getResources().getStringArray(R.array.switch_duration_entries2);
        String[] spinnerValues = getResources().getStringArray(R.array.switch_duration_entriesvalues2);
        for (String spinnerText2 : spinnerText) {
          spinnerArrayTurnOnSensorTypeTimeRight.add(spinnerText2);
        }
        for (String spinnerText2 : spinnerText) {
          spinnerArrayTurnOnSensorEventTimeLeft.add(spinnerText2);
        }
        for (String spinnerText2 : spinnerText) {
          spinnerArrayTurnOnSensorEventTimeRight.add(spinnerText2);
        }
        for (String spinnerText2 : spinnerText) {
          spinnerArrayTurnOnSensorEvent2TimeLeft.add(spinnerText2);
        }
        for (String spinnerText2 : spinnerText) {
          spinnerArrayTurnOnSensorEvent2TimeRight.add(spinnerText2);
        }
        for (String spinnerText2 : spinnerText) {
          spinnerArrayTurnOnSensorEvent3TimeLeft.add(spinnerText2);
        }
        for (String spinnerText2 : spinnerText) {
          spinnerArrayTurnOnSensorEvent3TimeRight.add(spinnerText2);
        }

        // These duration spinners use the spinner_small_item and spinner_dropdown_item layouts,
        // not the sensor spinners' variants.
        ArrayAdapter<String> spinnerArrayAdapterTurnOnSensorTypeTimeRight = new ArrayAdapter<>(getActivity(), R.layout.spinner_small_item, spinnerArrayTurnOnSensorTypeTimeRight);
        ArrayAdapter<String> spinnerArrayAdapterTurnOnSensorEventTimeLeft = new ArrayAdapter<>(getActivity(), R.layout.spinner_small_item, spinnerArrayTurnOnSensorEventTimeLeft);
        ArrayAdapter<String> spinnerArrayAdapterTurnOnSensorEventTimeRight = new ArrayAdapter<>(getActivity(), R.layout.spinner_small_item, spinnerArrayTurnOnSensorEventTimeRight);
        ArrayAdapter<String> spinnerArrayAdapterTurnOnSensorEvent2TimeLeft = new ArrayAdapter<>(getActivity(), R.layout.spinner_small_item, spinnerArrayTurnOnSensorEvent2TimeLeft);
        ArrayAdapter<String> spinnerArrayAdapterTurnOnSensorEvent2TimeRight = new ArrayAdapter<>(getActivity(), R.layout.spinner_small_item, spinnerArrayTurnOnSensorEvent2TimeRight);
        ArrayAdapter<String> spinnerArrayAdapterTurnOnSensorEvent3TimeLeft = new ArrayAdapter<>(getActivity(), R.layout.spinner_small_item, spinnerArrayTurnOnSensorEvent3TimeLeft);
        ArrayAdapter<String> spinnerArrayAdapterTurnOnSensorEvent3TimeRight = new ArrayAdapter<>(getActivity(), R.layout.spinner_small_item, spinnerArrayTurnOnSensorEvent3TimeRight);
        spinnerArrayAdapterTurnOnSensorTypeTimeRight.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinnerArrayAdapterTurnOnSensorEventTimeLeft.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinnerArrayAdapterTurnOnSensorEventTimeRight.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinnerArrayAdapterTurnOnSensorEvent2TimeLeft.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinnerArrayAdapterTurnOnSensorEvent2TimeRight.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinnerArrayAdapterTurnOnSensorEvent3TimeLeft.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinnerArrayAdapterTurnOnSensorEvent3TimeRight.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinnerTurnOnSensorTypeSpinnerRight.setAdapter(spinnerArrayAdapterTurnOnSensorTypeTimeRight);
        spinnerTurnOnSensorEventLeft.setAdapter(spinnerArrayAdapterTurnOnSensorEventTimeLeft);
        spinnerTurnOnSensorEventRight.setAdapter(spinnerArrayAdapterTurnOnSensorEventTimeRight);
        spinnerTurnOnSensorEvent2Left.setAdapter(spinnerArrayAdapterTurnOnSensorEvent2TimeLeft);
        spinnerTurnOnSensorEvent2Right.setAdapter(spinnerArrayAdapterTurnOnSensorEvent2TimeRight);
        spinnerTurnOnSensorEvent3Left.setAdapter(spinnerArrayAdapterTurnOnSensorEvent3TimeLeft);
        spinnerTurnOnSensorEvent3Right.setAdapter(spinnerArrayAdapterTurnOnSensorEvent3TimeRight);

        // Turns a stored duration in seconds into a spinner row and a unit label: 5, 10 and 30 are
        // rows 0 to 2 with the seconds label, 60 to 1800 are rows 3 to 8 with the minutes label.
        int selectionNumber1 = 0;
        int selectionText1 = R.string.seconds_short2;

        // Any value outside the table, such as the default 90 or 45 chosen in a picker, falls to
        // row 0 but gets the minutes label. The six switches below apply the same table to the
        // other slots and must stay in step with the listeners' reverse tables.
        switch (turnOnSensorTypeTimeRight) {
          case 5:
            selectionNumber1 = 0;
            selectionText1 = R.string.seconds_short2;
            break;
          case 10:
            selectionNumber1 = 1;
            selectionText1 = R.string.seconds_short2;
            break;
          case 30:
            selectionNumber1 = 2;
            selectionText1 = R.string.seconds_short2;
            break;
          case 60:
            selectionNumber1 = 3;
            selectionText1 = R.string.minutes_short;
            break;

          case 120:
            selectionNumber1 = 4;
            selectionText1 = R.string.minutes_short;
            break;

          case 300:
            selectionNumber1 = 5;
            selectionText1 = R.string.minutes_short;
            break;

          case 600:
            selectionNumber1 = 6;
            selectionText1 = R.string.minutes_short;
            break;

          case 900:
            selectionNumber1 = 7;
            selectionText1 = R.string.minutes_short;
            break;

          case 1800:
            selectionNumber1 = 8;
            selectionText1 = R.string.minutes_short;
            break;

          default:
            selectionNumber1 = 0;
            selectionText1 = R.string.minutes_short;
            break;
        }

        // Same table for the left side of slot 1.
        int selectionNumber2 = 0;
        int selectionText2 = R.string.seconds_short2;

        switch (turnOnSensorEventTimeLeft) {
          case 5:
            selectionNumber2 = 0;
            selectionText2 = R.string.seconds_short2;
            break;
          case 10:
            selectionNumber2 = 1;
            selectionText2 = R.string.seconds_short2;
            break;
          case 30:
            selectionNumber2 = 2;
            selectionText2 = R.string.seconds_short2;
            break;
          case 60:
            selectionNumber2 = 3;
            selectionText2 = R.string.minutes_short;
            break;

          case 120:
            selectionNumber2 = 4;
            selectionText2 = R.string.minutes_short;
            break;

          case 300:
            selectionNumber2 = 5;
            selectionText2 = R.string.minutes_short;
            break;

          case 600:
            selectionNumber2 = 6;
            selectionText2 = R.string.minutes_short;
            break;

          case 900:
            selectionNumber2 = 7;
            selectionText2 = R.string.minutes_short;
            break;

          case 1800:
            selectionNumber2 = 8;
            selectionText2 = R.string.minutes_short;
            break;

          default:
            selectionNumber2 = 0;
            selectionText2 = R.string.minutes_short;
            break;
        }

        // Same table for the right side of slot 1.
        int selectionNumber3 = 0;
        int selectionText3 = R.string.seconds_short2;

        switch (turnOnSensorEventTimeRight) {
          case 5:
            selectionNumber3 = 0;
            selectionText3 = R.string.seconds_short2;
            break;
          case 10:
            selectionNumber3 = 1;
            selectionText3 = R.string.seconds_short2;
            break;
          case 30:
            selectionNumber3 = 2;
            selectionText3 = R.string.seconds_short2;
            break;
          case 60:
            selectionNumber3 = 3;
            selectionText3 = R.string.minutes_short;
            break;

          case 120:
            selectionNumber3 = 4;
            selectionText3 = R.string.minutes_short;
            break;

          case 300:
            selectionNumber3 = 5;
            selectionText3 = R.string.minutes_short;
            break;

          case 600:
            selectionNumber3 = 6;
            selectionText3 = R.string.minutes_short;
            break;

          case 900:
            selectionNumber3 = 7;
            selectionText3 = R.string.minutes_short;
            break;

          case 1800:
            selectionNumber3 = 8;
            selectionText3 = R.string.minutes_short;
            break;

          default:
            selectionNumber3 = 0;
            selectionText3 = R.string.minutes_short;
            break;
        }

        // Same table for the left side of slot 2.
        int selectionNumber4 = 0;
        int selectionText4 = R.string.seconds_short2;

        switch (turnOnSensorEvent2TimeLeft) {
          case 5:
            selectionNumber4 = 0;
            selectionText4 = R.string.seconds_short2;
            break;
          case 10:
            selectionNumber4 = 1;
            selectionText4 = R.string.seconds_short2;
            break;
          case 30:
            selectionNumber4 = 2;
            selectionText4 = R.string.seconds_short2;
            break;
          case 60:
            selectionNumber4 = 3;
            selectionText4 = R.string.minutes_short;
            break;

          case 120:
            selectionNumber4 = 4;
            selectionText4 = R.string.minutes_short;
            break;

          case 300:
            selectionNumber4 = 5;
            selectionText4 = R.string.minutes_short;
            break;

          case 600:
            selectionNumber4 = 6;
            selectionText4 = R.string.minutes_short;
            break;

          case 900:
            selectionNumber4 = 7;
            selectionText4 = R.string.minutes_short;
            break;

          case 1800:
            selectionNumber4 = 8;
            selectionText4 = R.string.minutes_short;
            break;

          default:
            selectionNumber4 = 0;
            selectionText4 = R.string.minutes_short;
            break;
        }

        // Same table for the right side of slot 2.
        int selectionNumber5 = 0;
        int selectionText5 = R.string.seconds_short2;

        switch (turnOnSensorEvent2TimeRight) {
          case 5:
            selectionNumber5 = 0;
            selectionText5 = R.string.seconds_short2;
            break;
          case 10:
            selectionNumber5 = 1;
            selectionText5 = R.string.seconds_short2;
            break;
          case 30:
            selectionNumber5 = 2;
            selectionText5 = R.string.seconds_short2;
            break;
          case 60:
            selectionNumber5 = 3;
            selectionText5 = R.string.minutes_short;
            break;

          case 120:
            selectionNumber5 = 4;
            selectionText5 = R.string.minutes_short;
            break;

          case 300:
            selectionNumber5 = 5;
            selectionText5 = R.string.minutes_short;
            break;

          case 600:
            selectionNumber5 = 6;
            selectionText5 = R.string.minutes_short;
            break;

          case 900:
            selectionNumber5 = 7;
            selectionText5 = R.string.minutes_short;
            break;

          case 1800:
            selectionNumber5 = 8;
            selectionText5 = R.string.minutes_short;
            break;

          default:
            selectionNumber5 = 0;
            selectionText5 = R.string.minutes_short;
            break;
        }

        // Same table for the left side of slot 3.
        int selectionNumber6 = 0;
        int selectionText6 = R.string.seconds_short2;

        switch (turnOnSensorEvent3TimeLeft) {
          case 5:
            selectionNumber6 = 0;
            selectionText6 = R.string.seconds_short2;
            break;
          case 10:
            selectionNumber6 = 1;
            selectionText6 = R.string.seconds_short2;
            break;
          case 30:
            selectionNumber6 = 2;
            selectionText6 = R.string.seconds_short2;
            break;
          case 60:
            selectionNumber6 = 3;
            selectionText6 = R.string.minutes_short;
            break;

          case 120:
            selectionNumber6 = 4;
            selectionText6 = R.string.minutes_short;
            break;

          case 300:
            selectionNumber6 = 5;
            selectionText6 = R.string.minutes_short;
            break;

          case 600:
            selectionNumber6 = 6;
            selectionText6 = R.string.minutes_short;
            break;

          case 900:
            selectionNumber6 = 7;
            selectionText6 = R.string.minutes_short;
            break;

          case 1800:
            selectionNumber6 = 8;
            selectionText6 = R.string.minutes_short;
            break;

          default:
            selectionNumber6 = 0;
            selectionText6 = R.string.minutes_short;
            break;
        }

        // Same table for the right side of slot 3.
        int selectionNumber7 = 0;
        int selectionText7 = R.string.seconds_short2;

        switch (turnOnSensorEvent3TimeRight) {
          case 5:
            selectionNumber7 = 0;
            selectionText7 = R.string.seconds_short2;
            break;
          case 10:
            selectionNumber7 = 1;
            selectionText7 = R.string.seconds_short2;
            break;
          case 30:
            selectionNumber7 = 2;
            selectionText7 = R.string.seconds_short2;
            break;
          case 60:
            selectionNumber7 = 3;
            selectionText7 = R.string.minutes_short;
            break;

          case 120:
            selectionNumber7 = 4;
            selectionText7 = R.string.minutes_short;
            break;

          case 300:
            selectionNumber7 = 5;
            selectionText7 = R.string.minutes_short;
            break;

          case 600:
            selectionNumber7 = 6;
            selectionText7 = R.string.minutes_short;
            break;

          case 900:
            selectionNumber7 = 7;
            selectionText7 = R.string.minutes_short;
            break;

          case 1800:
            selectionNumber7 = 8;
            selectionText7 = R.string.minutes_short;
            break;

          default:
            selectionNumber7 = 0;
            selectionText7 = R.string.minutes_short;
            break;
        }

        // The two-argument setSelection applies the row right away, before the listeners below are
        // attached.
        spinnerTurnOnSensorTypeSpinnerRight.setSelection(selectionNumber1, false);
        spinnerTurnOnSensorEventLeft.setSelection(selectionNumber2, false);
        spinnerTurnOnSensorEventRight.setSelection(selectionNumber3, false);
        spinnerTurnOnSensorEvent2Left.setSelection(selectionNumber4, false);
        spinnerTurnOnSensorEvent2Right.setSelection(selectionNumber5, false);
        spinnerTurnOnSensorEvent3Left.setSelection(selectionNumber6, false);
        spinnerTurnOnSensorEvent3Right.setSelection(selectionNumber7, false);
        // Unit labels are set to match the stored durations; the listeners update them on every
        // later choice.
        turnOnSensorTypeUnitRight.setText(selectionText1);
        turnOnSensorUnitLeft.setText(selectionText2);
        turnOnSensorUnitRight.setText(selectionText3);
        turnOnSensor2UnitLeft.setText(selectionText4);
        turnOnSensor2UnitRight.setText(selectionText5);
        turnOnSensor3UnitLeft.setText(selectionText6);
        turnOnSensor3UnitRight.setText(selectionText7);


        final TextView finalTurnOnSensorTypeUnitRight = turnOnSensorTypeUnitRight;
        // Reverse table: rows 0 to 8 map to 5, 10, 30, 60, 120, 300, 600, 900 and 1800 seconds, so
        // row 4 stores 120 with the minutes label; an unexpected row stores 60. The value goes to
        // TurnOnSensorTypeTimeRight, the same key its number picker writes, so whichever changed
        // last wins.
        spinnerTurnOnSensorTypeSpinnerRight.setOnItemSelectedListener(new OnItemSelectedListener() {

          @Override
          public void onItemSelected(AdapterView<?> arg0, View arg1, int pos3, long arg3) {

            int selectionText = R.string.seconds_short2;
            int timer = 5;

            switch (pos3) {
              case 0:
                timer = 5;
                selectionText = R.string.seconds_short2;
                break;
              case 1:
                timer = 10;
                selectionText = R.string.seconds_short2;
                break;
              case 2:
                timer = 30;
                selectionText = R.string.seconds_short2;
                break;
              case 3:
                timer = 60;
                selectionText = R.string.minutes_short;
                break;
              case 4:
                timer = 120;
                selectionText = R.string.minutes_short;
                break;
              case 5:
                timer = 300;
                selectionText = R.string.minutes_short;
                break;
              case 6:
                timer = 600;
                selectionText = R.string.minutes_short;
                break;
              case 7:
                timer = 900;
                selectionText = R.string.minutes_short;
                break;
              case 8:
                timer = 1800;
                selectionText = R.string.minutes_short;
                break;

              default:
                timer = 60;
                selectionText = R.string.minutes_short;
                break;
            }

            // The unit label is updated before the commit, so the label and stored value change
            // together.
            finalTurnOnSensorTypeUnitRight.setText(selectionText);
            prefs.edit().putInt("smartHome" + pos2 + "TurnOnSensorTypeTimeRight", timer).commit();

          }

          @Override
          public void onNothingSelected(AdapterView<?> arg0) {

          }
        });


        final TextView finalTurnOnSensorUnitLeft = turnOnSensorUnitLeft;
        // Left slot 1 with the same table; it writes TurnOnSensorEventTimeLeft, shared with its
        // number picker.
        spinnerTurnOnSensorEventLeft.setOnItemSelectedListener(new OnItemSelectedListener() {

          @Override
          public void onItemSelected(AdapterView<?> arg0, View arg1, int pos3, long arg3) {

            int selectionText = R.string.seconds_short2;
            int timer = 5;

            switch (pos3) {
              case 0:
                timer = 5;
                selectionText = R.string.seconds_short2;
                break;
              case 1:
                timer = 10;
                selectionText = R.string.seconds_short2;
                break;
              case 2:
                timer = 30;
                selectionText = R.string.seconds_short2;
                break;
              case 3:
                timer = 60;
                selectionText = R.string.minutes_short;
                break;
              case 4:
                timer = 120;
                selectionText = R.string.minutes_short;
                break;
              case 5:
                timer = 300;
                selectionText = R.string.minutes_short;
                break;
              case 6:
                timer = 600;
                selectionText = R.string.minutes_short;
                break;
              case 7:
                timer = 900;
                selectionText = R.string.minutes_short;
                break;
              case 8:
                timer = 1800;
                selectionText = R.string.minutes_short;
                break;

              default:
                timer = 60;
                selectionText = R.string.minutes_short;
                break;
            }

            finalTurnOnSensorUnitLeft.setText(selectionText);
            prefs.edit().putInt("smartHome" + pos2 + "TurnOnSensorEventTimeLeft", timer).commit();

          }

          @Override
          public void onNothingSelected(AdapterView<?> arg0) {

          }
        });

        final TextView finalTurnOnSensorUnitRight = turnOnSensorUnitRight;
        // Right slot 1, key TurnOnSensorEventTimeRight, also shared with its picker.
        spinnerTurnOnSensorEventRight.setOnItemSelectedListener(new OnItemSelectedListener() {

          @Override
          public void onItemSelected(AdapterView<?> arg0, View arg1, int pos3, long arg3) {

            int selectionText = R.string.seconds_short2;
            int timer = 5;

            switch (pos3) {
              case 0:
                timer = 5;
                selectionText = R.string.seconds_short2;
                break;
              case 1:
                timer = 10;
                selectionText = R.string.seconds_short2;
                break;
              case 2:
                timer = 30;
                selectionText = R.string.seconds_short2;
                break;
              case 3:
                timer = 60;
                selectionText = R.string.minutes_short;
                break;
              case 4:
                timer = 120;
                selectionText = R.string.minutes_short;
                break;
              case 5:
                timer = 300;
                selectionText = R.string.minutes_short;
                break;
              case 6:
                timer = 600;
                selectionText = R.string.minutes_short;
                break;
              case 7:
                timer = 900;
                selectionText = R.string.minutes_short;
                break;
              case 8:
                timer = 1800;
                selectionText = R.string.minutes_short;
                break;

              default:
                timer = 60;
                selectionText = R.string.minutes_short;
                break;
            }

            finalTurnOnSensorUnitRight.setText(selectionText);
            prefs.edit().putInt("smartHome" + pos2 + "TurnOnSensorEventTimeRight", timer).commit();

          }

          @Override
          public void onNothingSelected(AdapterView<?> arg0) {

          }
        });

        final TextView finalTurnOnSensor2UnitLeft = turnOnSensor2UnitLeft;
        // Left slot 2, key TurnOnSensorEvent2TimeLeft.
        spinnerTurnOnSensorEvent2Left.setOnItemSelectedListener(new OnItemSelectedListener() {

          @Override
          public void onItemSelected(AdapterView<?> arg0, View arg1, int pos3, long arg3) {

            int selectionText = R.string.seconds_short2;
            int timer = 5;

            switch (pos3) {
              case 0:
                timer = 5;
                selectionText = R.string.seconds_short2;
                break;
              case 1:
                timer = 10;
                selectionText = R.string.seconds_short2;
                break;
              case 2:
                timer = 30;
                selectionText = R.string.seconds_short2;
                break;
              case 3:
                timer = 60;
                selectionText = R.string.minutes_short;
                break;
              case 4:
                timer = 120;
                selectionText = R.string.minutes_short;
                break;
              case 5:
                timer = 300;
                selectionText = R.string.minutes_short;
                break;
              case 6:
                timer = 600;
                selectionText = R.string.minutes_short;
                break;
              case 7:
                timer = 900;
                selectionText = R.string.minutes_short;
                break;
              case 8:
                timer = 1800;
                selectionText = R.string.minutes_short;
                break;

              default:
                timer = 60;
                selectionText = R.string.minutes_short;
                break;
            }

            finalTurnOnSensor2UnitLeft.setText(selectionText);
            prefs.edit().putInt("smartHome" + pos2 + "TurnOnSensorEvent2TimeLeft", timer).commit();

          }

          @Override
          public void onNothingSelected(AdapterView<?> arg0) {

          }
        });

        final TextView finalTurnOnSensor2UnitRight = turnOnSensor2UnitRight;
        // Right slot 2, key TurnOnSensorEvent2TimeRight.
        spinnerTurnOnSensorEvent2Right.setOnItemSelectedListener(new OnItemSelectedListener() {

          @Override
          public void onItemSelected(AdapterView<?> arg0, View arg1, int pos3, long arg3) {

            int selectionText = R.string.seconds_short2;
            int timer = 5;

            switch (pos3) {
              case 0:
                timer = 5;
                selectionText = R.string.seconds_short2;
                break;
              case 1:
                timer = 10;
                selectionText = R.string.seconds_short2;
                break;
              case 2:
                timer = 30;
                selectionText = R.string.seconds_short2;
                break;
              case 3:
                timer = 60;
                selectionText = R.string.minutes_short;
                break;
              case 4:
                timer = 120;
                selectionText = R.string.minutes_short;
                break;
              case 5:
                timer = 300;
                selectionText = R.string.minutes_short;
                break;
              case 6:
                timer = 600;
                selectionText = R.string.minutes_short;
                break;
              case 7:
                timer = 900;
                selectionText = R.string.minutes_short;
                break;
              case 8:
                timer = 1800;
                selectionText = R.string.minutes_short;
                break;

              default:
                timer = 60;
                selectionText = R.string.minutes_short;
                break;
            }

            finalTurnOnSensor2UnitRight.setText(selectionText);
            prefs.edit().putInt("smartHome" + pos2 + "TurnOnSensorEvent2TimeRight", timer).commit();

          }

          @Override
          public void onNothingSelected(AdapterView<?> arg0) {

          }
        });

        final TextView finalTurnOnSensor3UnitLeft = turnOnSensor3UnitLeft;
        // Left slot 3, key TurnOnSensorEvent3TimeLeft.
        spinnerTurnOnSensorEvent3Left.setOnItemSelectedListener(new OnItemSelectedListener() {

          @Override
          public void onItemSelected(AdapterView<?> arg0, View arg1, int pos3, long arg3) {

            int selectionText = R.string.seconds_short2;
            int timer = 5;

            switch (pos3) {
              case 0:
                timer = 5;
                selectionText = R.string.seconds_short2;
                break;
              case 1:
                timer = 10;
                selectionText = R.string.seconds_short2;
                break;
              case 2:
                timer = 30;
                selectionText = R.string.seconds_short2;
                break;
              case 3:
                timer = 60;
                selectionText = R.string.minutes_short;
                break;
              case 4:
                timer = 120;
                selectionText = R.string.minutes_short;
                break;
              case 5:
                timer = 300;
                selectionText = R.string.minutes_short;
                break;
              case 6:
                timer = 600;
                selectionText = R.string.minutes_short;
                break;
              case 7:
                timer = 900;
                selectionText = R.string.minutes_short;
                break;
              case 8:
                timer = 1800;
                selectionText = R.string.minutes_short;
                break;

              default:
                timer = 60;
                selectionText = R.string.minutes_short;
                break;
            }

            finalTurnOnSensor3UnitLeft.setText(selectionText);
            prefs.edit().putInt("smartHome" + pos2 + "TurnOnSensorEvent3TimeLeft", timer).commit();

          }

          @Override
          public void onNothingSelected(AdapterView<?> arg0) {

          }
        });


        final TextView finalTurnOnSensor3UnitRight = turnOnSensor3UnitRight;
        // Right slot 3, key TurnOnSensorEvent3TimeRight.
        spinnerTurnOnSensorEvent3Right.setOnItemSelectedListener(new OnItemSelectedListener() {

          @Override
          public void onItemSelected(AdapterView<?> arg0, View arg1, int pos3, long arg3) {

            int selectionText = R.string.seconds_short2;
            int timer = 5;

            switch (pos3) {
              case 0:
                timer = 5;
                selectionText = R.string.seconds_short2;
                break;
              case 1:
                timer = 10;
                selectionText = R.string.seconds_short2;
                break;
              case 2:
                timer = 30;
                selectionText = R.string.seconds_short2;
                break;
              case 3:
                timer = 60;
                selectionText = R.string.minutes_short;
                break;
              case 4:
                timer = 120;
                selectionText = R.string.minutes_short;
                break;
              case 5:
                timer = 300;
                selectionText = R.string.minutes_short;
                break;
              case 6:
                timer = 600;
                selectionText = R.string.minutes_short;
                break;
              case 7:
                timer = 900;
                selectionText = R.string.minutes_short;
                break;
              case 8:
                timer = 1800;
                selectionText = R.string.minutes_short;
                break;

              default:
                timer = 60;
                selectionText = R.string.minutes_short;
                break;
            }

            finalTurnOnSensor3UnitRight.setText(selectionText);
            prefs.edit().putInt("smartHome" + pos2 + "TurnOnSensorEvent3TimeRight", timer).commit();

          }

          @Override
          public void onNothingSelected(AdapterView<?> arg0) {

          }
        });

        // The sensor-type option's checkbox enables or greys out both its picker and its type
        // spinner, at alpha 1.0 or 0.3.
        if (prefs.getBoolean("smartHome" + pos2 + "TurnOnSensorTypeRight", false)) {
          checkboxTurnOnSensorTypeRight.setChecked(true);
          numberPickerTurnOnSensorTypeRight.setEnabled(true);
          numberPickerTurnOnSensorTypeRight.setAlpha(1.0f);
          spinnerTurnOnSensorTypeRight.setEnabled(true);
          spinnerTurnOnSensorTypeRight.setAlpha(1.0f);
        } else {
          checkboxTurnOnSensorTypeRight.setChecked(false);
          numberPickerTurnOnSensorTypeRight.setEnabled(false);
          numberPickerTurnOnSensorTypeRight.setAlpha(0.3f);
          spinnerTurnOnSensorTypeRight.setEnabled(false);
          spinnerTurnOnSensorTypeRight.setAlpha(0.3f);
        }

        // Pre-alarm options default to off; only their pickers depend on the checkbox.
        if (prefs.getBoolean("smartHome" + pos2 + "TurnOnPrealarmLeft", false)) {
          checkboxTurnOnPrealarmLeft.setChecked(true);
          numberPickerTurnOnPrealarmLeft.setEnabled(true);
          numberPickerTurnOnPrealarmLeft.setAlpha(1.0f);
        } else {
          checkboxTurnOnPrealarmLeft.setChecked(false);
          numberPickerTurnOnPrealarmLeft.setEnabled(false);
          numberPickerTurnOnPrealarmLeft.setAlpha(0.3f);
        }

        if (prefs.getBoolean("smartHome" + pos2 + "TurnOnPrealarmRight", false)) {
          checkboxTurnOnPrealarmRight.setChecked(true);
          numberPickerTurnOnPrealarmRight.setEnabled(true);
          numberPickerTurnOnPrealarmRight.setAlpha(1.0f);
        } else {
          checkboxTurnOnPrealarmRight.setChecked(false);
          numberPickerTurnOnPrealarmRight.setEnabled(false);
          numberPickerTurnOnPrealarmRight.setAlpha(0.3f);
        }

        // The armed and disarmed options exist only on the right side.
        if (prefs.getBoolean("smartHome" + pos2 + "TurnOnArmedRight", false)) {
          checkboxTurnOnArmedRight.setChecked(true);
          numberPickerTurnOnArmedRight.setEnabled(true);
          numberPickerTurnOnArmedRight.setAlpha(1.0f);
        } else {
          checkboxTurnOnArmedRight.setChecked(false);
          numberPickerTurnOnArmedRight.setEnabled(false);
          numberPickerTurnOnArmedRight.setAlpha(0.3f);
        }

        if (prefs.getBoolean("smartHome" + pos2 + "TurnOffDisarmedRight", false)) {
          checkboxTurnOnDisarmedRight.setChecked(true);
          numberPickerTurnOnDisarmedRight.setEnabled(true);
          numberPickerTurnOnDisarmedRight.setAlpha(1.0f);
        } else {
          checkboxTurnOnDisarmedRight.setChecked(false);
          numberPickerTurnOnDisarmedRight.setEnabled(false);
          numberPickerTurnOnDisarmedRight.setAlpha(0.3f);
        }

        // Alarm options default to on, like TurnOnAlarm on voice rows.
        if (prefs.getBoolean("smartHome" + pos2 + "TurnOnAlarmLeft", true)) {
          checkboxTurnOnAlarmLeft.setChecked(true);
          numberPickerTurnOnAlarmLeft.setEnabled(true);
          numberPickerTurnOnAlarmLeft.setAlpha(1.0f);
        } else {
          checkboxTurnOnAlarmLeft.setChecked(false);
          numberPickerTurnOnAlarmLeft.setEnabled(false);
          numberPickerTurnOnAlarmLeft.setAlpha(0.3f);
        }

        if (prefs.getBoolean("smartHome" + pos2 + "TurnOnAlarmRight", true)) {
          checkboxTurnOnAlarmRight.setChecked(true);
          numberPickerTurnOnAlarmRight.setEnabled(true);
          numberPickerTurnOnAlarmRight.setAlpha(1.0f);
        } else {
          checkboxTurnOnAlarmRight.setChecked(false);
          numberPickerTurnOnAlarmRight.setEnabled(false);
          numberPickerTurnOnAlarmRight.setAlpha(0.3f);
        }

        // Each sensor slot enables its picker and its sensor spinner together; the slot's duration
        // spinner is not part of this toggle.
        if (prefs.getBoolean("smartHome" + pos2 + "TurnOnSensorEventLeft", false)) {
          checkboxTurnOnSensorEventLeft.setChecked(true);
          numberPickerTurnOnSensorEventLeft.setEnabled(true);
          numberPickerTurnOnSensorEventLeft.setAlpha(1.0f);
          spinnerTurnOnSensorEventLeft2.setEnabled(true);
          spinnerTurnOnSensorEventLeft2.setAlpha(1.0f);
        } else {
          checkboxTurnOnSensorEventLeft.setChecked(false);
          numberPickerTurnOnSensorEventLeft.setEnabled(false);
          numberPickerTurnOnSensorEventLeft.setAlpha(0.3f);
          spinnerTurnOnSensorEventLeft2.setEnabled(false);
          spinnerTurnOnSensorEventLeft2.setAlpha(0.3f);
        }

        if (prefs.getBoolean("smartHome" + pos2 + "TurnOnSensorEventRight", false)) {
          checkboxTurnOnSensorEventRight.setChecked(true);
          numberPickerTurnOnSensorEventRight.setEnabled(true);
          numberPickerTurnOnSensorEventRight.setAlpha(1.0f);
          spinnerTurnOnSensorEventRight2.setEnabled(true);
          spinnerTurnOnSensorEventRight2.setAlpha(1.0f);
        } else {
          checkboxTurnOnSensorEventRight.setChecked(false);
          numberPickerTurnOnSensorEventRight.setEnabled(false);
          numberPickerTurnOnSensorEventRight.setAlpha(0.3f);
          spinnerTurnOnSensorEventRight2.setEnabled(false);
          spinnerTurnOnSensorEventRight2.setAlpha(0.3f);
        }

        if (prefs.getBoolean("smartHome" + pos2 + "TurnOnSensorEvent2Left", false)) {
          checkboxTurnOnSensorEvent2Left.setChecked(true);
          numberPickerTurnOnSensorEvent2Left.setEnabled(true);
          numberPickerTurnOnSensorEvent2Left.setAlpha(1.0f);
          spinnerTurnOnSensorEvent2Left2.setEnabled(true);
          spinnerTurnOnSensorEvent2Left2.setAlpha(1.0f);
        } else {
          checkboxTurnOnSensorEvent2Left.setChecked(false);
          numberPickerTurnOnSensorEvent2Left.setEnabled(false);
          numberPickerTurnOnSensorEvent2Left.setAlpha(0.3f);
          spinnerTurnOnSensorEvent2Left2.setEnabled(false);
          spinnerTurnOnSensorEvent2Left2.setAlpha(0.3f);
        }

        if (prefs.getBoolean("smartHome" + pos2 + "TurnOnSensorEvent2Right", false)) {
          checkboxTurnOnSensorEvent2Right.setChecked(true);
          numberPickerTurnOnSensorEvent2Right.setEnabled(true);
          numberPickerTurnOnSensorEvent2Right.setAlpha(1.0f);
          spinnerTurnOnSensorEvent2Right2.setEnabled(true);
          spinnerTurnOnSensorEvent2Right2.setAlpha(1.0f);
        } else {
          checkboxTurnOnSensorEvent2Right.setChecked(false);
          numberPickerTurnOnSensorEvent2Right.setEnabled(false);
          numberPickerTurnOnSensorEvent2Right.setAlpha(0.3f);
          spinnerTurnOnSensorEvent2Right2.setEnabled(false);
          spinnerTurnOnSensorEvent2Right2.setAlpha(0.3f);
        }

        if (prefs.getBoolean("smartHome" + pos2 + "TurnOnSensorEvent3Left", false)) {
          checkboxTurnOnSensorEvent3Left.setChecked(true);
          numberPickerTurnOnSensorEvent3Left.setEnabled(true);
          numberPickerTurnOnSensorEvent3Left.setAlpha(1.0f);
          spinnerTurnOnSensorEvent3Left2.setEnabled(true);
          spinnerTurnOnSensorEvent3Left2.setAlpha(1.0f);
        } else {
          checkboxTurnOnSensorEvent3Left.setChecked(false);
          numberPickerTurnOnSensorEvent3Left.setEnabled(false);
          numberPickerTurnOnSensorEvent3Left.setAlpha(0.3f);
          spinnerTurnOnSensorEvent3Left2.setEnabled(false);
          spinnerTurnOnSensorEvent3Left2.setAlpha(0.3f);
        }

        if (prefs.getBoolean("smartHome" + pos2 + "TurnOnSensorEvent3Right", false)) {
          checkboxTurnOnSensorEvent3Right.setChecked(true);
          numberPickerTurnOnSensorEvent3Right.setEnabled(true);
          numberPickerTurnOnSensorEvent3Right.setAlpha(1.0f);
          spinnerTurnOnSensorEvent3Right2.setEnabled(true);
          spinnerTurnOnSensorEvent3Right2.setAlpha(1.0f);
        } else {
          checkboxTurnOnSensorEvent3Right.setChecked(false);
          numberPickerTurnOnSensorEvent3Right.setEnabled(false);
          numberPickerTurnOnSensorEvent3Right.setAlpha(0.3f);
          spinnerTurnOnSensorEvent3Right2.setEnabled(false);
          spinnerTurnOnSensorEvent3Right2.setAlpha(0.3f);
        }

        // A timer stored as on with all seven day values at 0 counts as off and is committed back
        // to false, the same rule as for voice rows.
        if (prefs.getBoolean("smartHome" + pos2 + "TurnOnTimerLeft", false)) {
          int day1 = prefs.getInt("smartHome" + pos2 + "TurnOnTimerDay1Left", 0);
          int day2 = prefs.getInt("smartHome" + pos2 + "TurnOnTimerDay2Left", 0);
          int day3 = prefs.getInt("smartHome" + pos2 + "TurnOnTimerDay3Left", 0);
          int day4 = prefs.getInt("smartHome" + pos2 + "TurnOnTimerDay4Left", 0);
          int day5 = prefs.getInt("smartHome" + pos2 + "TurnOnTimerDay5Left", 0);
          int day6 = prefs.getInt("smartHome" + pos2 + "TurnOnTimerDay6Left", 0);
          int day7 = prefs.getInt("smartHome" + pos2 + "TurnOnTimerDay7Left", 0);
          if (day1 == 0 && day2 == 0 && day3 == 0 && day4 == 0 && day5 == 0 && day6 == 0 && day7 == 0) {
            checkboxTurnOnTimerLeft.setChecked(false);
            prefs.edit().putBoolean("smartHome" + pos2 + "TurnOnTimerLeft", false).commit();
          } else {
            checkboxTurnOnTimerLeft.setChecked(true);
          }
        } else {
          checkboxTurnOnTimerLeft.setChecked(false);
        }

        // Right-side timer, with its own Day1Right to Day7Right keys.
        if (prefs.getBoolean("smartHome" + pos2 + "TurnOnTimerRight", false)) {
          int day1 = prefs.getInt("smartHome" + pos2 + "TurnOnTimerDay1Right", 0);
          int day2 = prefs.getInt("smartHome" + pos2 + "TurnOnTimerDay2Right", 0);
          int day3 = prefs.getInt("smartHome" + pos2 + "TurnOnTimerDay3Right", 0);
          int day4 = prefs.getInt("smartHome" + pos2 + "TurnOnTimerDay4Right", 0);
          int day5 = prefs.getInt("smartHome" + pos2 + "TurnOnTimerDay5Right", 0);
          int day6 = prefs.getInt("smartHome" + pos2 + "TurnOnTimerDay6Right", 0);
          int day7 = prefs.getInt("smartHome" + pos2 + "TurnOnTimerDay7Right", 0);
          if (day1 == 0 && day2 == 0 && day3 == 0 && day4 == 0 && day5 == 0 && day6 == 0 && day7 == 0) {
            checkboxTurnOnTimerRight.setChecked(false);
            prefs.edit().putBoolean("smartHome" + pos2 + "TurnOnTimerRight", false).commit();
          } else {
            checkboxTurnOnTimerRight.setChecked(true);
          }
        } else {
          checkboxTurnOnTimerRight.setChecked(false);
        }

        // Act timers follow the same rule with their own TurnOnActTimer keys.
        if (prefs.getBoolean("smartHome" + pos2 + "TurnOnActTimerLeft", false)) {
          int day1 = prefs.getInt("smartHome" + pos2 + "TurnOnActTimerDay1Left", 0);
          int day2 = prefs.getInt("smartHome" + pos2 + "TurnOnActTimerDay2Left", 0);
          int day3 = prefs.getInt("smartHome" + pos2 + "TurnOnActTimerDay3Left", 0);
          int day4 = prefs.getInt("smartHome" + pos2 + "TurnOnActTimerDay4Left", 0);
          int day5 = prefs.getInt("smartHome" + pos2 + "TurnOnActTimerDay5Left", 0);
          int day6 = prefs.getInt("smartHome" + pos2 + "TurnOnActTimerDay6Left", 0);
          int day7 = prefs.getInt("smartHome" + pos2 + "TurnOnActTimerDay7Left", 0);
          if (day1 == 0 && day2 == 0 && day3 == 0 && day4 == 0 && day5 == 0 && day6 == 0 && day7 == 0) {
            checkboxTurnOnActTimerLeft.setChecked(false);
            prefs.edit().putBoolean("smartHome" + pos2 + "TurnOnActTimerLeft", false).commit();
          } else {
            checkboxTurnOnActTimerLeft.setChecked(true);
          }
        } else {
          checkboxTurnOnActTimerLeft.setChecked(false);
        }

        if (prefs.getBoolean("smartHome" + pos2 + "TurnOnActTimerRight", false)) {
          int day1 = prefs.getInt("smartHome" + pos2 + "TurnOnActTimerDay1Right", 0);
          int day2 = prefs.getInt("smartHome" + pos2 + "TurnOnActTimerDay2Right", 0);
          int day3 = prefs.getInt("smartHome" + pos2 + "TurnOnActTimerDay3Right", 0);
          int day4 = prefs.getInt("smartHome" + pos2 + "TurnOnActTimerDay4Right", 0);
          int day5 = prefs.getInt("smartHome" + pos2 + "TurnOnActTimerDay5Right", 0);
          int day6 = prefs.getInt("smartHome" + pos2 + "TurnOnActTimerDay6Right", 0);
          int day7 = prefs.getInt("smartHome" + pos2 + "TurnOnActTimerDay7Right", 0);
          if (day1 == 0 && day2 == 0 && day3 == 0 && day4 == 0 && day5 == 0 && day6 == 0 && day7 == 0) {
            checkboxTurnOnActTimerRight.setChecked(false);
            prefs.edit().putBoolean("smartHome" + pos2 + "TurnOnActTimerRight", false).commit();
          } else {
            checkboxTurnOnActTimerRight.setChecked(true);
          }
        } else {
          checkboxTurnOnActTimerRight.setChecked(false);
        }

        // Timer dialogs are keyed by the entry's MID rather than its index, with a side, "left" or
        // "right", and a kind, "timer" or "act".
        turnOnTimerButtonLeft.setOnClickListener(new OnClickListener() {
          public void onClick(View v) {
            ((MainActivity) getActivity()).setSwitchTimerDialog(shMID, "left", "timer");
          }
        });

        turnOnTimerButtonRight.setOnClickListener(new OnClickListener() {
          public void onClick(View v) {
            ((MainActivity) getActivity()).setSwitchTimerDialog(shMID, "right", "timer");
          }
        });

        turnOnActTimerButtonLeft.setOnClickListener(new OnClickListener() {
          public void onClick(View v) {
            ((MainActivity) getActivity()).setSwitchTimerDialog(shMID, "left", "act");
          }
        });

        turnOnActTimerButtonRight.setOnClickListener(new OnClickListener() {
          public void onClick(View v) {
            ((MainActivity) getActivity()).setSwitchTimerDialog(shMID, "right", "act");
          }
        });

        // Each picker listener commits newValue on every value change the picker reports.
        final NumberPicker numberPickerTurnOnArmedFinalRight = numberPickerTurnOnArmedRight;
        numberPickerTurnOnArmedFinalRight.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
          @Override
          public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
            prefs.edit().putInt("smartHome" + pos2 + "TurnOnArmedTimeRight", newValue).commit();
          }
        });

        final NumberPicker numberPickerTurnOnDisarmedFinalRight = numberPickerTurnOnDisarmedRight;
        numberPickerTurnOnDisarmedFinalRight.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
          @Override
          public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
            prefs.edit().putInt("smartHome" + pos2 + "TurnOnDisarmedTimeRight", newValue).commit();
          }
        });

        final NumberPicker numberPickerTurnOnPrealarmFinalLeft = numberPickerTurnOnPrealarmLeft;
        numberPickerTurnOnPrealarmFinalLeft.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
          @Override
          public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
            prefs.edit().putInt("smartHome" + pos2 + "TurnOnPrealarmTimeLeft", newValue).commit();
          }
        });

        final NumberPicker numberPickerTurnOnPrealarmFinalRight = numberPickerTurnOnPrealarmRight;
        numberPickerTurnOnPrealarmFinalRight.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
          @Override
          public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
            prefs.edit().putInt("smartHome" + pos2 + "TurnOnPrealarmTimeRight", newValue).commit();
          }
        });

        final NumberPicker numberPickerTurnOnAlarmFinalLeft = numberPickerTurnOnAlarmLeft;
        numberPickerTurnOnAlarmFinalLeft.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
          @Override
          public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
            prefs.edit().putInt("smartHome" + pos2 + "TurnOnAlarmTimeLeft", newValue).commit();
          }
        });

        final NumberPicker numberPickerTurnOnAlarmFinalRight = numberPickerTurnOnAlarmRight;
        numberPickerTurnOnAlarmFinalRight.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
          @Override
          public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
            prefs.edit().putInt("smartHome" + pos2 + "TurnOnAlarmTimeRight", newValue).commit();
          }
        });

        // Shares TurnOnSensorTypeTimeRight with the type duration spinner, so the two overwrite
        // each other.
        final NumberPicker numberPickerTurnOnSensorTypeFinalRight = numberPickerTurnOnSensorTypeRight;
        numberPickerTurnOnSensorTypeFinalRight.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
          @Override
          public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
            prefs.edit().putInt("smartHome" + pos2 + "TurnOnSensorTypeTimeRight", newValue).commit();
          }
        });

        // The sensor pickers write the same time keys as the duration spinners of their slot and
        // side.
        final NumberPicker numberPickerTurnOnSensorEventFinalLeft = numberPickerTurnOnSensorEventLeft;
        numberPickerTurnOnSensorEventFinalLeft.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
          @Override
          public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
            prefs.edit().putInt("smartHome" + pos2 + "TurnOnSensorEventTimeLeft", newValue).commit();
          }
        });

        final NumberPicker numberPickerTurnOnSensorEventFinalRight = numberPickerTurnOnSensorEventRight;
        numberPickerTurnOnSensorEventFinalRight.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
          @Override
          public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
            prefs.edit().putInt("smartHome" + pos2 + "TurnOnSensorEventTimeRight", newValue).commit();
          }
        });

        final NumberPicker numberPickerTurnOnSensorEvent2FinalLeft = numberPickerTurnOnSensorEvent2Left;
        numberPickerTurnOnSensorEvent2FinalLeft.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
          @Override
          public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
            prefs.edit().putInt("smartHome" + pos2 + "TurnOnSensorEvent2TimeLeft", newValue).commit();
          }
        });

        final NumberPicker numberPickerTurnOnSensorEvent2FinalRight = numberPickerTurnOnSensorEvent2Right;
        numberPickerTurnOnSensorEvent2FinalRight.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
          @Override
          public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
            prefs.edit().putInt("smartHome" + pos2 + "TurnOnSensorEvent2TimeRight", newValue).commit();
          }
        });

        final NumberPicker numberPickerTurnOnSensorEvent3FinalLeft = numberPickerTurnOnSensorEvent3Left;
        numberPickerTurnOnSensorEvent3FinalLeft.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
          @Override
          public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
            prefs.edit().putInt("smartHome" + pos2 + "TurnOnSensorEvent3TimeLeft", newValue).commit();
          }
        });

        final NumberPicker numberPickerTurnOnSensorEvent3FinalRight = numberPickerTurnOnSensorEvent3Right;
        numberPickerTurnOnSensorEvent3FinalRight.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
          @Override
          public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
            prefs.edit().putInt("smartHome" + pos2 + "TurnOnSensorEvent3TimeRight", newValue).commit();
          }
        });

        // Pre-alarm and alarm checkboxes enable or grey out their pickers and commit their flags.
        final NumberPicker numberPickerTurnOnPrealarmFinalLeft2 = numberPickerTurnOnPrealarmLeft;
        checkboxTurnOnPrealarmLeft.setOnCheckedChangeListener(new OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton vw, boolean isChecked) {
            if (isChecked) {
              numberPickerTurnOnPrealarmFinalLeft2.setEnabled(true);
              numberPickerTurnOnPrealarmFinalLeft2.setAlpha(1.0f);
            } else {
              numberPickerTurnOnPrealarmFinalLeft2.setEnabled(false);
              numberPickerTurnOnPrealarmFinalLeft2.setAlpha(0.3f);
            }
            prefs.edit().putBoolean("smartHome" + pos2 + "TurnOnPrealarmLeft", isChecked).commit();
          }
        });

        final NumberPicker numberPickerTurnOnPrealarmFinalRight2 = numberPickerTurnOnPrealarmRight;
        checkboxTurnOnPrealarmRight.setOnCheckedChangeListener(new OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton vw, boolean isChecked) {
            if (isChecked) {
              numberPickerTurnOnPrealarmFinalRight2.setEnabled(true);
              numberPickerTurnOnPrealarmFinalRight2.setAlpha(1.0f);
            } else {
              numberPickerTurnOnPrealarmFinalRight2.setEnabled(false);
              numberPickerTurnOnPrealarmFinalRight2.setAlpha(0.3f);
            }
            prefs.edit().putBoolean("smartHome" + pos2 + "TurnOnPrealarmRight", isChecked).commit();
          }
        });

        final NumberPicker numberPickerTurnOnAlarmFinalLeft2 = numberPickerTurnOnAlarmLeft;
        checkboxTurnOnAlarmLeft.setOnCheckedChangeListener(new OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton vw, boolean isChecked) {
            if (isChecked) {
              numberPickerTurnOnAlarmFinalLeft2.setEnabled(true);
              numberPickerTurnOnAlarmFinalLeft2.setAlpha(1.0f);
            } else {
              numberPickerTurnOnAlarmFinalLeft2.setEnabled(false);
              numberPickerTurnOnAlarmFinalLeft2.setAlpha(0.3f);
            }
            prefs.edit().putBoolean("smartHome" + pos2 + "TurnOnAlarmLeft", isChecked).commit();
          }
        });

        final NumberPicker numberPickerTurnOnAlarmFinalRight2 = numberPickerTurnOnAlarmRight;
        checkboxTurnOnAlarmRight.setOnCheckedChangeListener(new OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton vw, boolean isChecked) {
            if (isChecked) {
              numberPickerTurnOnAlarmFinalRight2.setEnabled(true);
              numberPickerTurnOnAlarmFinalRight2.setAlpha(1.0f);
            } else {
              numberPickerTurnOnAlarmFinalRight2.setEnabled(false);
              numberPickerTurnOnAlarmFinalRight2.setAlpha(0.3f);
            }
            prefs.edit().putBoolean("smartHome" + pos2 + "TurnOnAlarmRight", isChecked).commit();
          }
        });

        // The armed checkbox controls the armed picker and commits TurnOnArmedRight.
        final NumberPicker numberPickerTurnOnArmedFinalRight2 = numberPickerTurnOnArmedRight;
        checkboxTurnOnArmedRight.setOnCheckedChangeListener(new OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton vw, boolean isChecked) {
            if (isChecked) {
              numberPickerTurnOnArmedFinalRight2.setEnabled(true);
              numberPickerTurnOnArmedFinalRight2.setAlpha(1.0f);
            } else {
              numberPickerTurnOnArmedFinalRight2.setEnabled(false);
              numberPickerTurnOnArmedFinalRight2.setAlpha(0.3f);
            }
            prefs.edit().putBoolean("smartHome" + pos2 + "TurnOnArmedRight", isChecked).commit();
          }
        });

        // The disarmed checkbox stores TurnOffDisarmedRight while its picker stores
        // TurnOnDisarmedTimeRight.
        final NumberPicker numberPickerTurnOnDisarmedFinalRight2 = numberPickerTurnOnDisarmedRight;
        checkboxTurnOnDisarmedRight.setOnCheckedChangeListener(new OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton vw, boolean isChecked) {
            if (isChecked) {
              numberPickerTurnOnDisarmedFinalRight2.setEnabled(true);
              numberPickerTurnOnDisarmedFinalRight2.setAlpha(1.0f);
            } else {
              numberPickerTurnOnDisarmedFinalRight2.setEnabled(false);
              numberPickerTurnOnDisarmedFinalRight2.setAlpha(0.3f);
            }
            prefs.edit().putBoolean("smartHome" + pos2 + "TurnOffDisarmedRight", isChecked).commit();
          }
        });

        // Toggles both the type picker and the type spinner, matching the load logic above.
        final NumberPicker numberPickerTurnOnSensorTypeFinalRight2 = numberPickerTurnOnSensorTypeRight;
        final Spinner spinnerFinalSensorType = spinnerTurnOnSensorTypeRight;
        checkboxTurnOnSensorTypeRight.setOnCheckedChangeListener(new OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton vw, boolean isChecked) {

            if (isChecked) {
              numberPickerTurnOnSensorTypeFinalRight2.setEnabled(true);
              numberPickerTurnOnSensorTypeFinalRight2.setAlpha(1.0f);
              spinnerFinalSensorType.setEnabled(true);
              spinnerFinalSensorType.setAlpha(1.0f);
            } else {
              numberPickerTurnOnSensorTypeFinalRight2.setEnabled(false);
              numberPickerTurnOnSensorTypeFinalRight2.setAlpha(0.3f);
              spinnerFinalSensorType.setEnabled(false);
              spinnerFinalSensorType.setAlpha(0.3f);
            }
            prefs.edit().putBoolean("smartHome" + pos2 + "TurnOnSensorTypeRight", isChecked).commit();
          }
        });

        // Each sensor slot toggle enables its picker and its sensor spinner together, as on load,
        // and commits the flag.
        final NumberPicker numberPickerTurnOnSensorFinalLeft2 = numberPickerTurnOnSensorEventLeft;
        final Spinner spinnerFinalSensorLeft = spinnerTurnOnSensorEventLeft2;
        checkboxTurnOnSensorEventLeft.setOnCheckedChangeListener(new OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton vw, boolean isChecked) {

            if (isChecked) {
              numberPickerTurnOnSensorFinalLeft2.setEnabled(true);
              numberPickerTurnOnSensorFinalLeft2.setAlpha(1.0f);
              spinnerFinalSensorLeft.setEnabled(true);
              spinnerFinalSensorLeft.setAlpha(1.0f);
            } else {
              numberPickerTurnOnSensorFinalLeft2.setEnabled(false);
              numberPickerTurnOnSensorFinalLeft2.setAlpha(0.3f);
              spinnerFinalSensorLeft.setEnabled(false);
              spinnerFinalSensorLeft.setAlpha(0.3f);
            }
            prefs.edit().putBoolean("smartHome" + pos2 + "TurnOnSensorEventLeft", isChecked).commit();
          }
        });

        final NumberPicker numberPickerTurnOnSensorFinalRight2 = numberPickerTurnOnSensorEventRight;
        final Spinner spinnerFinalSensorRight = spinnerTurnOnSensorEventRight2;
        checkboxTurnOnSensorEventRight.setOnCheckedChangeListener(new OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton vw, boolean isChecked) {

            if (isChecked) {
              numberPickerTurnOnSensorFinalRight2.setEnabled(true);
              numberPickerTurnOnSensorFinalRight2.setAlpha(1.0f);
              spinnerFinalSensorRight.setEnabled(true);
              spinnerFinalSensorRight.setAlpha(1.0f);
            } else {
              numberPickerTurnOnSensorFinalRight2.setEnabled(false);
              numberPickerTurnOnSensorFinalRight2.setAlpha(0.3f);
              spinnerFinalSensorRight.setEnabled(false);
              spinnerFinalSensorRight.setAlpha(0.3f);
            }
            prefs.edit().putBoolean("smartHome" + pos2 + "TurnOnSensorEventRight", isChecked).commit();
          }
        });

        final NumberPicker numberPickerTurnOnSensorEvent2FinalLeft2 = numberPickerTurnOnSensorEvent2Left;
        final Spinner spinnerFinalSensorEvent2Left = spinnerTurnOnSensorEvent2Left2;
        checkboxTurnOnSensorEvent2Left.setOnCheckedChangeListener(new OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton vw, boolean isChecked) {
            if (isChecked) {
              numberPickerTurnOnSensorEvent2FinalLeft2.setEnabled(true);
              numberPickerTurnOnSensorEvent2FinalLeft2.setAlpha(1.0f);
              spinnerFinalSensorEvent2Left.setEnabled(true);
              spinnerFinalSensorEvent2Left.setAlpha(1.0f);
            } else {
              numberPickerTurnOnSensorEvent2FinalLeft2.setEnabled(false);
              numberPickerTurnOnSensorEvent2FinalLeft2.setAlpha(0.3f);
              spinnerFinalSensorEvent2Left.setEnabled(false);
              spinnerFinalSensorEvent2Left.setAlpha(0.3f);
            }
            prefs.edit().putBoolean("smartHome" + pos2 + "TurnOnSensorEvent2Left", isChecked).commit();
          }
        });

        final NumberPicker numberPickerTurnOnSensorEvent2FinalRight2 = numberPickerTurnOnSensorEvent2Right;
        final Spinner spinnerFinalSensorEvent2Right = spinnerTurnOnSensorEvent2Right2;
        checkboxTurnOnSensorEvent2Right.setOnCheckedChangeListener(new OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton vw, boolean isChecked) {
            if (isChecked) {
              numberPickerTurnOnSensorEvent2FinalRight2.setEnabled(true);
              numberPickerTurnOnSensorEvent2FinalRight2.setAlpha(1.0f);
              spinnerFinalSensorEvent2Right.setEnabled(true);
              spinnerFinalSensorEvent2Right.setAlpha(1.0f);
            } else {
              numberPickerTurnOnSensorEvent2FinalRight2.setEnabled(false);
              numberPickerTurnOnSensorEvent2FinalRight2.setAlpha(0.3f);
              spinnerFinalSensorEvent2Right.setEnabled(false);
              spinnerFinalSensorEvent2Right.setAlpha(0.3f);
            }
            prefs.edit().putBoolean("smartHome" + pos2 + "TurnOnSensorEvent2Right", isChecked).commit();
          }
        });

        final NumberPicker numberPickerTurnOnSensorEvent3FinalLeft2 = numberPickerTurnOnSensorEvent3Left;
        final Spinner spinnerFinalSensorEvent3Left = spinnerTurnOnSensorEvent3Left2;
        checkboxTurnOnSensorEvent3Left.setOnCheckedChangeListener(new OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton vw, boolean isChecked) {
            if (isChecked) {
              numberPickerTurnOnSensorEvent3FinalLeft2.setEnabled(true);
              numberPickerTurnOnSensorEvent3FinalLeft2.setAlpha(1.0f);
              spinnerFinalSensorEvent3Left.setEnabled(true);
              spinnerFinalSensorEvent3Left.setAlpha(1.0f);
            } else {
              numberPickerTurnOnSensorEvent3FinalLeft2.setEnabled(false);
              numberPickerTurnOnSensorEvent3FinalLeft2.setAlpha(0.3f);
              spinnerFinalSensorEvent3Left.setEnabled(false);
              spinnerFinalSensorEvent3Left.setAlpha(0.3f);
            }
            prefs.edit().putBoolean("smartHome" + pos2 + "TurnOnSensorEvent3Left", isChecked).commit();
          }
        });

        final NumberPicker numberPickerTurnOnSensorEvent3FinalRight2 = numberPickerTurnOnSensorEvent3Right;
        final Spinner spinnerFinalSensorEvent3Right = spinnerTurnOnSensorEvent3Right2;
        checkboxTurnOnSensorEvent3Right.setOnCheckedChangeListener(new OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton vw, boolean isChecked) {
            if (isChecked) {
              numberPickerTurnOnSensorEvent3FinalRight2.setEnabled(true);
              numberPickerTurnOnSensorEvent3FinalRight2.setAlpha(1.0f);
              spinnerFinalSensorEvent3Right.setEnabled(true);
              spinnerFinalSensorEvent3Right.setAlpha(1.0f);
            } else {
              numberPickerTurnOnSensorEvent3FinalRight2.setEnabled(false);
              numberPickerTurnOnSensorEvent3FinalRight2.setAlpha(0.3f);
              spinnerFinalSensorEvent3Right.setEnabled(false);
              spinnerFinalSensorEvent3Right.setAlpha(0.3f);
            }
            prefs.edit().putBoolean("smartHome" + pos2 + "TurnOnSensorEvent3Right", isChecked).commit();
          }
        });

        // Checking a timer stores the flag even if no day is set yet; the next rebuild clears it
        // again while all seven days are still 0.
        checkboxTurnOnTimerLeft.setOnCheckedChangeListener(new OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton vw, boolean isChecked) {
            prefs.edit().putBoolean("smartHome" + pos2 + "TurnOnTimerLeft", isChecked).commit();
          }
        });

        checkboxTurnOnTimerRight.setOnCheckedChangeListener(new OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton vw, boolean isChecked) {
            prefs.edit().putBoolean("smartHome" + pos2 + "TurnOnTimerRight", isChecked).commit();
          }
        });

        checkboxTurnOnActTimerLeft.setOnCheckedChangeListener(new OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton vw, boolean isChecked) {
            prefs.edit().putBoolean("smartHome" + pos2 + "TurnOnActTimerLeft", isChecked).commit();
          }
        });

        checkboxTurnOnActTimerRight.setOnCheckedChangeListener(new OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton vw, boolean isChecked) {
            prefs.edit().putBoolean("smartHome" + pos2 + "TurnOnActTimerRight", isChecked).commit();
          }
        });


        // Only entry index 0 gets the top border; it can land in either the switch or the siren
        // list.
        if (pos2 == 0) {
          borderTop.setVisibility(View.VISIBLE);
        }

        // Subtitle by type: 1 and 3 get the two siren labels, 2 one switch label, and any other
        // value, including 0, the other switch label.
        String itemSubtext = "";

        if (type == 1) {
          itemSubtext = getString(R.string.switch_type_siren);
        } else if (type == 3) {
          itemSubtext = getString(R.string.switch_type_siren_new);
        } else if (type == 2) {
          itemSubtext = getString(R.string.switch_type_switch_new);
        } else {
          itemSubtext = getString(R.string.switch_type_switch);
        }

        // The title appends the MID padded to two digits: caption Lamp with MID 4 shows "Lamp
        // (04)", MID 12 shows "Lamp (12)".
        int MID = shMID;
        MID += 0;
        String mid2 = "" + MID;
        if (MID < 10) {
          mid2 = "0" + MID;
        }
        listPicto.setImageResource(R.drawable.picto_smart_home);
        listItemTitle.setText(caption + " (" + mid2 + ")");
        listItemSubtext.setText(itemSubtext);

        // Opens the detail screen for this MID, passing false as the second argument.
        mainEntry.setOnClickListener(new OnClickListener() {
          public void onClick(View v) {
            if (prefs.getBoolean("CentralVibrateActive", false)) {
              vib.vibrate(30);
            }
            ((MainActivity) getActivity()).showSmartHomeDetail(shMID, false);
          }
        });


        // Same stored panel visibility as the voice rows, under this entry's smartHome
        // OptionsVisible key.
        if (prefs.getBoolean("smartHome" + pos2 + "OptionsVisible", false)) {
          optionsListView.setVisibility(View.VISIBLE);
          switchExpandButton.setImageResource(R.drawable.button_hide);
        } else {
          optionsListView.setVisibility(View.GONE);
          switchExpandButton.setImageResource(R.drawable.button_show);
        }

        // Each click reads the stored flag, then flips the panel, icon and flag together.
        switchExpandButton.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View view) {
            if (prefs.getBoolean("smartHome" + pos2 + "OptionsVisible", false)) {
              optionsListView.setVisibility(View.GONE);
              switchExpandButton.setImageResource(R.drawable.button_show);
              prefs.edit().putBoolean("smartHome" + pos2 + "OptionsVisible", false).commit();
            } else {
              optionsListView.setVisibility(View.VISIBLE);
              switchExpandButton.setImageResource(R.drawable.button_hide);
              prefs.edit().putBoolean("smartHome" + pos2 + "OptionsVisible", true).commit();
            }
          }
        });

        // Same toggle on the headline line, sharing the key with the expand icon.
        optionsHeadlineLine.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View view) {
            if (prefs.getBoolean("smartHome" + pos2 + "OptionsVisible", false)) {
              optionsListView.setVisibility(View.GONE);
              switchExpandButton.setImageResource(R.drawable.button_show);
              prefs.edit().putBoolean("smartHome" + pos2 + "OptionsVisible", false).commit();
            } else {
              optionsListView.setVisibility(View.VISIBLE);
              switchExpandButton.setImageResource(R.drawable.button_hide);
              prefs.edit().putBoolean("smartHome" + pos2 + "OptionsVisible", true).commit();
            }
          }
        });

        // buttonLeft1 only gives vibration feedback; no command is sent from here.
        buttonLeft1.setOnClickListener(new OnClickListener() {
          public void onClick(View v) {
            if (prefs.getBoolean("CentralVibrateActive", false)) {
              vib.vibrate(30);
            }
          }
        });

        // Hands all four buttons to MainActivity with the MID and mode 2, so the activity can
        // update them itself.
        buttonRight1.setOnClickListener(new OnClickListener() {
          public void onClick(View v) {
            if (prefs.getBoolean("CentralVibrateActive", false)) {
              vib.vibrate(30);
            }
            ((MainActivity) getActivity()).showSwitchOnSH(shMID, 2, buttonLeft1, buttonRight1, buttonLeft2, buttonRight2, false);
          }
        });

        // Sends a stop request through preferences: MID and position 1, then a pulse on
        // stopSwitchAdvertise. All four buttons are disabled and re-enabled after 5 seconds by a
        // Handler that is not kept in a field.
        buttonLeft2.setOnClickListener(new OnClickListener() {
          public void onClick(View v) {
            if (prefs.getBoolean("CentralVibrateActive", false)) {
              vib.vibrate(30);
            }
            // The MID and position are committed before the flag, so anything reacting to the flag
            // already sees them.
            prefs.edit().putInt("stopSwitchSmartHomeMID", shMID).commit();
            prefs.edit().putInt("stopSwitchSmartHomePos", 1).commit();
            // Writing false first makes the following true a real change, so listeners for this
            // key are notified even if it was already true.
            prefs.edit().putBoolean("stopSwitchAdvertise", false).commit();
            prefs.edit().putBoolean("stopSwitchAdvertise", true).commit();
            // All four buttons are blocked so a second command cannot be sent during the 5-second
            // wait.
            buttonLeft1.setEnabled(false);
            buttonRight1.setEnabled(false);
            buttonLeft2.setEnabled(false);
            buttonRight2.setEnabled(false);
            new Handler().postDelayed(new Runnable() {
              public void run() {
                if (buttonLeft1 != null && buttonRight1 != null && buttonLeft2 != null && buttonRight2 != null) {
                  buttonLeft1.setEnabled(true);
                  buttonRight1.setEnabled(true);
                  buttonLeft2.setEnabled(true);
                  buttonRight2.setEnabled(true);
                }
              }
            }, 5000);
          }
        });

        // Same stop request with position 2. Its delayed task recomputes which buttons to show
        // from the stored last-switch record, and it is kept in resetButtonHandler2 so a newer
        // tap, checkSwitchStates or onStop can cancel it.
        buttonRight2.setOnClickListener(new OnClickListener() {
          public void onClick(View v) {
            if (prefs.getBoolean("CentralVibrateActive", false)) {
              vib.vibrate(30);
            }
            prefs.edit().putInt("stopSwitchSmartHomeMID", shMID).commit();
            prefs.edit().putInt("stopSwitchSmartHomePos", 2).commit();
            prefs.edit().putBoolean("stopSwitchAdvertise", false).commit();
            prefs.edit().putBoolean("stopSwitchAdvertise", true).commit();
            buttonLeft1.setEnabled(false);
            buttonRight1.setEnabled(false);
            buttonLeft2.setEnabled(false);
            buttonRight2.setEnabled(false);
            // Cancels the task of an earlier tap before a new one is posted.
            if (resetButtonHandler2 != null) {
              resetButtonHandler2.removeCallbacks(resetButtonRunnable2);
              resetButtonHandler2 = null;
            }
            resetButtonHandler2 = new Handler();
            resetButtonRunnable2 = new Runnable() {

              public void run() {
                if (buttonLeft1 != null && buttonRight1 != null && buttonLeft2 != null && buttonRight2 != null) {
                  // Reads the right-hand switch record when the task runs, 5 seconds after the
                  // tap, so it sees any record written meanwhile.
                  long currentTime = System.currentTimeMillis();
                  int lastSwitch = prefs.getInt("smartHome" + pos2 + "LastSwitchRight", 0);
                  int lastSwitchTimer = prefs.getInt("smartHome" + pos2 + "LastSwitchTimerRight", 0);
                  long lastSwitchTime = prefs.getLong("smartHome" + pos2 + "LastSwitchTimeRight", 0);

                  // The left buttons are always restored to enabled and visible.
                  if (buttonLeft1 != null) {
                    buttonLeft1.setEnabled(true);
                    buttonLeft1.setVisibility(View.VISIBLE);
                  }

                  if (buttonRight1 != null) {
                    // buttonRight1 shows when the switch counts as off: never switched (0), or
                    // switched with a timer in range that has run out. Example: timer 60, switched
                    // at t, checked at t+61 s, and 61000 > 60000, so it shows.
                    if (lastSwitch == 0) {
                      buttonRight1.setEnabled(true);
                      buttonRight1.setVisibility(View.VISIBLE);
                    } else {
                      if (lastSwitchTimer > 0 && lastSwitchTimer < 99999999) {
                        // Multiplying by 1000L keeps the product in long; in int, a timer of
                        // 3,000,000 seconds would overflow.
                        if (currentTime - lastSwitchTime > lastSwitchTimer * 1000L) {
                          buttonRight1.setEnabled(true);
                          buttonRight1.setVisibility(View.VISIBLE);
                        } else {
                          buttonRight1.setEnabled(false);
                          buttonRight1.setVisibility(View.GONE);
                        }
                      } else {
                        buttonRight1.setEnabled(false);
                        buttonRight1.setVisibility(View.GONE);
                      }
                    }
                  }

                  if (buttonLeft2 != null) {
                    buttonLeft2.setEnabled(true);
                    buttonLeft2.setVisibility(View.VISIBLE);
                  }

                  // buttonRight2 follows the opposite rule, so after this task exactly one of the
                  // two right buttons is visible.
                  if (buttonRight2 != null) {
                    if (lastSwitch == 0) {
                      buttonRight2.setEnabled(false);
                      buttonRight2.setVisibility(View.GONE);
                    } else {
                      if (lastSwitchTimer > 0 && lastSwitchTimer < 99999999) {
                        if (currentTime - lastSwitchTime > lastSwitchTimer * 1000L) {
                          buttonRight2.setEnabled(false);
                          buttonRight2.setVisibility(View.GONE);
                        } else {
                          buttonRight2.setEnabled(true);
                          buttonRight2.setVisibility(View.VISIBLE);
                        }
                      } else {
                        buttonRight2.setEnabled(true);
                        buttonRight2.setVisibility(View.VISIBLE);
                      }
                    }
                  }
                }
              }
            };
            // Runs 5 seconds after the tap, unless cancelled first.
            resetButtonHandler2.postDelayed(resetButtonRunnable2, 5000);
          }
        });

        // The type decides the target list, using the same 1-or-3 rule as the counts above.
        if (type == 1 || type == 3) {
          smartHomeSirenList.addView(rowView);
        } else {
          smartHomeList.addView(rowView);
        }

      }
    }

    // Set once the lists are built; this class only writes it.
    prefs.edit().putBoolean("FirstOpenedSmartHome", true).commit();

    // Applies the stored on/off state to every switch and siren row just registered.
    checkSwitchStates();

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
  }


  /**
   * Registers the refresh listener and re-applies switch states, which may have changed while the
   * fragment was stopped and no listener was registered.
   */
  @Override
  public void onStart() {
    super.onStart();
    prefs.registerOnSharedPreferenceChangeListener(prefsListener);
    checkSwitchStates();
  }

  /**
   * Undoes onStart and clears pending work before stopping: MainActivity's resetButtonHandler and
   * this fragment's two handlers are cancelled and nulled, playback is stopped, the listener is
   * removed and the progress display is hidden.
   */
  @Override
  public void onStop() {
    // The activity's handler is cancelled too, so its task does not run while this fragment is
    // stopped.
    if (((MainActivity) getActivity()).resetButtonHandler != null) {
      ((MainActivity) getActivity()).resetButtonHandler.removeCallbacks(((MainActivity) getActivity()).resetButtonRunnable);
      ((MainActivity) getActivity()).resetButtonHandler = null;
    }
    if (resetButtonHandler2 != null) {
      resetButtonHandler2.removeCallbacks(resetButtonRunnable2);
      resetButtonHandler2 = null;
    }
    ((MainActivity) getActivity()).stopPlaying();
    // Cancelling the test-button task leaves a test button disabled until the view is rebuilt or
    // another test runs resetTestButtons.
    if (resetTestButtonHandler != null) {
      resetTestButtonHandler.removeCallbacks(resetTestButtonRunnable);
      resetTestButtonHandler = null;
    }
    // Pairs with the registration in onStart.
    prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
    ((MainActivity) getActivity()).hideProgress();
    super.onStop();
  }


  /**
   * Redraws each switch or siren row from its stored right-hand record. A row counts as on when
   * LastSwitchRight is nonzero and either LastSwitchTimerRight lies outside 1 to 99999998, or
   * fewer than that many seconds have passed since LastSwitchTimeRight. On shows switchStateOn and
   * buttonRight2; off shows switchStateOff and buttonRight1. Pending button-reset tasks are
   * cancelled first, so a task queued by an earlier tap cannot run afterwards and change the
   * buttons again.
   */
  private void checkSwitchStates() {

    // Taken once, so all rows are judged against the same instant.
    long currentTime = System.currentTimeMillis();

    if (switchStatePos != null) {

      if (((MainActivity) getActivity()).resetButtonHandler != null) {
        ((MainActivity) getActivity()).resetButtonHandler.removeCallbacks(((MainActivity) getActivity()).resetButtonRunnable);
        ((MainActivity) getActivity()).resetButtonHandler = null;
      }

      if (resetButtonHandler2 != null) {
        resetButtonHandler2.removeCallbacks(resetButtonRunnable2);
        resetButtonHandler2 = null;
      }

      // Walks the parallel lists by index; pos is the entry index used for the keys, not the loop
      // index.
      for (int i = 0; i < switchStatePos.size(); i++) {

        int pos = switchStatePos.get(i);

        RelativeLayout switchStateOff = switchStateViewsOff.get(i);
        RelativeLayout switchStateOn = switchStateViewsOn.get(i);
        Button switchButtonOff = switchButtonsOff.get(i);
        Button switchButtonOn = switchButtonsOn.get(i);

        int lastSwitch = prefs.getInt("smartHome" + pos + "LastSwitchRight", 0);
        int lastSwitchTimer = prefs.getInt("smartHome" + pos + "LastSwitchTimerRight", 0);
        long lastSwitchTime = prefs.getLong("smartHome" + pos + "LastSwitchTimeRight", 0);

        // Never switched, or reset to 0: shown as off.
        if (lastSwitch == 0) {
          switchStateOn.setVisibility(View.GONE);
          switchStateOff.setVisibility(View.VISIBLE);
          switchButtonOn.setEnabled(true);
          switchButtonOff.setEnabled(false);
          switchButtonOn.setVisibility(View.VISIBLE);
          switchButtonOff.setVisibility(View.GONE);
        } else {
          // Example: timer 300, switched at t. At t+200 s, 200000 is not greater than 300000, so
          // the row stays on; at t+301 s it shows off.
          if (lastSwitchTimer > 0 && lastSwitchTimer < 99999999) {
            if (currentTime - lastSwitchTime > lastSwitchTimer * 1000L) {
              switchStateOn.setVisibility(View.GONE);
              switchStateOff.setVisibility(View.VISIBLE);
              switchButtonOn.setEnabled(true);
              switchButtonOff.setEnabled(false);
              switchButtonOn.setVisibility(View.VISIBLE);
              switchButtonOff.setVisibility(View.GONE);
            } else {
              switchStateOff.setVisibility(View.GONE);
              switchStateOn.setVisibility(View.VISIBLE);
              switchButtonOn.setEnabled(false);
              switchButtonOff.setEnabled(true);
              switchButtonOn.setVisibility(View.GONE);
              switchButtonOff.setVisibility(View.VISIBLE);
            }
          } else {
            // With a timer of 0 or below, or 99999999 and above, elapsed time is not checked and
            // the row stays on.
            switchStateOff.setVisibility(View.GONE);
            switchStateOn.setVisibility(View.VISIBLE);
            switchButtonOn.setEnabled(false);
            switchButtonOff.setEnabled(true);
            switchButtonOn.setVisibility(View.GONE);
            switchButtonOff.setVisibility(View.VISIBLE);
          }
        }
      }
    }
  }

  /**
   * Enables the test button of every voice row; called before a new test disables its own button.
   */
  private void resetTestButtons() {
    if (testButtons != null) {
      for (int i = 0; i < testButtons.size(); i++) {
        Button testButton = testButtons.get(i);
        testButton.setEnabled(true);
      }
    }
  }

  /**
   * Creates an Intent for the given activity class with SINGLE_TOP and CLEAR_TOP, which bring an
   * existing instance forward and close the activities above it instead of stacking a new copy.
   */
  private static Intent getIntent(Context context, Class<?> cls) {
    Intent intent = new Intent(context, cls);
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    return intent;
  }

}
