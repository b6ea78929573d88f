package com.obrirex.alarmtab;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Nothing is saved to the Bundle; every value shown is reread from the preferences whenever the
 * view is created or the AIS list is rebuilt, so the screen can be recreated from stored state
 * alone.
 */
public class SensorsActivity extends Fragment {
	
	/**
	 * Opened in onCreateView from "AlarmTab_Prefs" in private mode; every sensor record and
	 * setting here is read from and committed to this instance, and the change listener is
	 * registered on it as well.
	 */
	SharedPreferences prefs;

    /**
     * System vibrator used for the 30 ms tap feedback that the handlers give only while
     * "CentralVibrateActive" is true.
     */
    private Vibrator vib;
	
	/**
	 * Row that starts the add-sensor flow; its click handler also dims it briefly as a press
	 * effect.
	 */
	private LinearLayout buttonAdd;
	private LinearLayout displayOnContainer;
	private LinearLayout buttonDisplayOn;
	private CheckBox checkboxDisplayOn;
	private LinearLayout sabotageProtectionContainer;
	/**
	 * Hidden together with the headline, display-on and sabotage sections when no regular sensor
	 * exists.
	 */
	private LinearLayout resetAllSensorCountersContainer;
	private Button resetAllSensorCountersButton;

	private RelativeLayout buttonSabotageArmed;
	private RelativeLayout buttonSabotageDisarmed;
	private RelativeLayout buttonSabotageSpeakOut;
	private CheckBox checkboxSabotageArmed;
	private CheckBox checkboxSabotageDisarmed;
	private CheckBox checkboxSabotageSpeakOut;
	/**
	 * Headline of the regular sensor section, hidden when sensorCount is zero.
	 */
	private LinearLayout sensorsHeadline;
	
	/**
	 * Receives one sensor_entry_new row per regular sensor in MID order; rows are added only in
	 * onCreateView, and the preference listener does not rebuild them.
	 */
	private LinearLayout sensorsEntryList;
	/**
	 * Hidden as soon as sensorCount is above zero; nothing in this class makes it visible again.
	 */
	private TextView sensorEmptyText;
	/**
	 * Cleared and refilled by every setSensors call, so the repeated calls from onCreateView,
	 * onStart and the preference listener do not stack duplicate rows.
	 */
	private LinearLayout aisSensorsEntryList;
	private TextView aisSensorEmptyText;
	
	public static final String ITEM_NAME = "itemName";
	
	/**
	 * Parallel to sensorCountersSensors: index i holds the log-count TextView of the sensor whose
	 * MID sits at index i of the other list, so both lists must always be appended together.
	 */
	private ArrayList<TextView> sensorCounters = new ArrayList<TextView>();
	/**
	 * MIDs rather than storage positions are kept here; setSensorCounters resolves each MID to its
	 * position again on every refresh.
	 */
	private ArrayList<Integer> sensorCountersSensors = new ArrayList<Integer>();
	
	// Inflater für Aktualisieren-Funktion
	private LayoutInflater MainInflater;
	/**
	 * Inflater and parent are kept from onCreateView so setSensors can inflate rows later, from
	 * onStart or the preference listener; rows are inflated with attachToRoot false and added to
	 * their lists by hand.
	 */
	private ViewGroup MainContainer;

	/**
	 * Kept in a field because SharedPreferences holds registered listeners only by weak reference;
	 * an anonymous listener with no other reference could be collected and silently stop firing.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;

	
    /**
     * Binds the views, loads the global switches, builds one row per regular sensor with its
     * option handlers, then wires the global buttons and creates the preference listener. Checkbox
     * states are always set before their listeners are attached, so loading saved values writes
     * nothing back and triggers no vibration. The listener is only created here; onStart registers
     * it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be assigned first: setSensors at the end of this binding block and every handler
        // below read prefs.
        prefs = this.getActivity().getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);

        vib = (Vibrator)(getActivity().getSystemService(Context.VIBRATOR_SERVICE));
        
        // Inflated with attachToRoot false because the fragment returns the view and the framework
        // attaches it to the container.
        View view = inflater.inflate(R.layout.sensors_activity, container, false);

        // Saved before setSensors runs, since setSensors inflates its rows through these two
        // fields.
        MainInflater = inflater;
        MainContainer = container;
        
        buttonAdd = (LinearLayout)view.findViewById(R.id.buttonAdd);
        displayOnContainer = (LinearLayout)view.findViewById(R.id.displayOn);
        buttonDisplayOn = (LinearLayout)view.findViewById(R.id.displayOnLine);
        checkboxDisplayOn = (CheckBox)view.findViewById(R.id.displayOnCheckbox);
        sabotageProtectionContainer = (LinearLayout)view.findViewById(R.id.sabotageProtectionList);
        resetAllSensorCountersContainer = (LinearLayout)view.findViewById(R.id.resetAllSensorCountersList);
        resetAllSensorCountersButton = (Button)view.findViewById(R.id.resetAllCountersButton);

        buttonSabotageArmed = (RelativeLayout)view.findViewById(R.id.sabotageArmed);
        buttonSabotageDisarmed = (RelativeLayout)view.findViewById(R.id.sabotageDisarmed);
        buttonSabotageSpeakOut = (RelativeLayout)view.findViewById(R.id.sabotageSpeakOut);
        checkboxSabotageArmed = (CheckBox)view.findViewById(R.id.checkboxSabotageArmed);
        checkboxSabotageDisarmed = (CheckBox)view.findViewById(R.id.checkboxSabotageDisarmed);
        checkboxSabotageSpeakOut = (CheckBox)view.findViewById(R.id.checkboxSabotageSpeakOut);
        
        sensorsHeadline = (LinearLayout) view.findViewById(R.id.sensorsHeadline);
		sensorsEntryList = (LinearLayout)view.findViewById(R.id.sensorsEntryList);
		aisSensorsEntryList = (LinearLayout)view.findViewById(R.id.aisSensorsEntryList);
		sensorEmptyText = (TextView)view.findViewById(R.id.sensorEmptyText);
		aisSensorEmptyText = (TextView)view.findViewById(R.id.aisSensorEmptyText);

        // Fills the AIS list right away; onStart calls setSensors again, which is harmless because
        // the list is cleared first. Requires MainInflater and aisSensorsEntryList to be set
        // above.
        setSensors();

        // Sensorliste holen
		final int sensorCount = prefs.getInt("sensorCount", 0);

        // Einstellungen laden, Icons setzen
        checkboxDisplayOn.setChecked(prefs.getBoolean("sensorMessageDisplayOn", true));

        // Sabotage defaults when nothing is stored: instant alarm while armed on, while disarmed
        // off, spoken announcement off.
        checkboxSabotageArmed.setChecked(prefs.getBoolean("SabotageInstantAlarmArmed", true));
        checkboxSabotageDisarmed.setChecked(prefs.getBoolean("SabotageInstantAlarmDisarmed", false));
        checkboxSabotageSpeakOut.setChecked(prefs.getBoolean("OptionSpeakOutSabotage", false));
		
		// MIDs sortieren
    	ArrayList<String> sensorMIDList = new ArrayList<String>();
    	// Each MID is kept as text with single-digit values padded to two digits, so for example 7
    	// becomes "07" and sorts ahead of "12" under the string comparison below.
    	String sensorMIDListMember = "";
    	if(sensorCount > 0){
    		for(int i=0; i < sensorCount; i++){
    			// Reads the MID stored at index i, defaulting to 0 when the key is absent.
    			int currentMID = prefs.getInt("sensor" + i + "MID", 0);
    			sensorMIDListMember = "" + currentMID;
    			if(currentMID < 10) sensorMIDListMember="0" + currentMID;

    			sensorMIDList.add(sensorMIDListMember);	
    		}
    	}
    	// The strings contain only digits, so the case-insensitive comparator simply compares them
    	// character by character.
    	Collections.sort(sensorMIDList, String.CASE_INSENSITIVE_ORDER);
    	
    	// With no regular sensors the whole option area is hidden in the else branch further down,
    	// while the AIS list and the add button stay usable.
    	if(sensorCount > 0){

    		// Hidden as soon as one regular sensor exists.
    		sensorEmptyText.setVisibility(View.GONE);
    		

    		// Sortierte Sensorliste durchlaufen
    		for(int i=0; i < sensorMIDList.size(); i++){
    			// Parsing undoes the padding ("07" becomes 7); getSensorPos then maps the MID back
    			// to its storage position, and every per-sensor key below uses that position, not
    			// the loop index.
    			final int mid = Integer.parseInt(sensorMIDList.get(i)); 
    			int pos = SensorFunctions.getSensorPos(getActivity().getApplicationContext(), mid);

    	        // Inflated against MainContainer only for layout parameters; the row is attached
    	        // to sensorsEntryList at the end of this iteration.
    	        final View element = MainInflater.inflate(R.layout.sensor_entry_new, MainContainer, false);
    	        // Views binden
    	        TextView entrytext0 = (TextView)element.findViewById(R.id.entry0);
    	        TextView entrytext1 = (TextView)element.findViewById(R.id.entry1);
    	        TextView entrytext2 = (TextView)element.findViewById(R.id.entry2);
    	        TextView entrytext3 = (TextView)element.findViewById(R.id.entry3);
    	        TextView entry_count = (TextView)element.findViewById(R.id.entry_count);
    	        final ImageView entryFirstIcon = (ImageView)element.findViewById(R.id.entryFirstIcon);
    	        final RelativeLayout buttonSensorState = (RelativeLayout)element.findViewById(R.id.sensorStateButton);
    	        final LinearLayout nameField = (LinearLayout)element.findViewById(R.id.nameField);
                final CheckBox checkboxTest = (CheckBox)element.findViewById(R.id.checkboxTest);
    	        final ImageView testInfoButton = (ImageView)element.findViewById(R.id.testInfoButton);
                final CheckBox checkboxInstant = (CheckBox)element.findViewById(R.id.checkboxInstant);
                final ImageView instantInfoButton = (ImageView)element.findViewById(R.id.instantInfoButton);
                final CheckBox checkboxVisitor = (CheckBox)element.findViewById(R.id.checkboxVisitor);
    	        final ImageView visitorInfoButton = (ImageView)element.findViewById(R.id.visitorInfoButton);
                final CheckBox checkboxAlarmDelayed = (CheckBox)element.findViewById(R.id.checkboxAlarmDelayed);
    	        final ImageView alarmDelayInfoButton = (ImageView)element.findViewById(R.id.alarmDelayInfoButton);
                final CheckBox checkboxSirene= (CheckBox)element.findViewById(R.id.checkboxAlarmSirene);
    	        final ImageView sireneInfoButton = (ImageView)element.findViewById(R.id.alarmSireneInfoButton);
                final CheckBox checkboxSendMessage = (CheckBox)element.findViewById(R.id.checkboxSendMessage);
    	        final ImageView sendMessageInfoButton = (ImageView)element.findViewById(R.id.sendMessageInfoButton);
                final CheckBox checkboxVibration = (CheckBox)element.findViewById(R.id.checkboxAlarmOnVibration);
    	        final ImageView vibrationInfoButton = (ImageView)element.findViewById(R.id.alarmOnVibrationInfoButton);
                final CheckBox checkboxNoLog = (CheckBox)element.findViewById(R.id.checkboxNoLog);
    	        final ImageView noLogInfoButton = (ImageView)element.findViewById(R.id.noLogInfoButton);

                final CheckBox checkboxPhoneFirst = (CheckBox)element.findViewById(R.id.checkboxPhoneFirst);
                final ImageView phoneFirstInfoButton = (ImageView)element.findViewById(R.id.phoneFirstInfoButton);
                final CheckBox checkboxSMSFirst = (CheckBox)element.findViewById(R.id.checkboxSMSFirst);
                final ImageView smsFirstInfoButton = (ImageView)element.findViewById(R.id.smsFirstInfoButton);
                final CheckBox checkboxSirenBoth = (CheckBox)element.findViewById(R.id.checkboxSirenBoth);
                final ImageView sirenBothInfoButton = (ImageView)element.findViewById(R.id.sirenBothInfoButton);

                final ImageView buttonSensorExpand = (ImageView)element.findViewById(R.id.sensorExpandButton);
    	        final LinearLayout sensorInfo = (LinearLayout)element.findViewById(R.id.sensorInfo);
    	        final RelativeLayout titleBar = (RelativeLayout)element.findViewById(R.id.titleBar);

                final LinearLayout linePanicTest = (LinearLayout)element.findViewById(R.id.TestLine);
                final LinearLayout lineInstant = (LinearLayout)element.findViewById(R.id.InstantLine);
                final LinearLayout lineVisitor = (LinearLayout)element.findViewById(R.id.VisitorLine);
                final LinearLayout lineAlarmDelayed = (LinearLayout)element.findViewById(R.id.AlarmDelayedLine);
                final LinearLayout lineSirenation = (LinearLayout)element.findViewById(R.id.AlarmSireneLine);
                final LinearLayout lineSendMessage = (LinearLayout)element.findViewById(R.id.SendMessageLine);
                final LinearLayout lineVibration = (LinearLayout)element.findViewById(R.id.AlarmOnVibrationLine);
                final LinearLayout linePhoneFirst = (LinearLayout)element.findViewById(R.id.OptionPhoneFirstLine);
                final LinearLayout lineSMSFirst = (LinearLayout)element.findViewById(R.id.OptionSMSFirstLine);
                final LinearLayout lineSirenBoth = (LinearLayout)element.findViewById(R.id.OptionSirenBothLine);
                final LinearLayout lineNoLog = (LinearLayout)element.findViewById(R.id.NoLogLine);
                final LinearLayout infosPanicButton = (LinearLayout)element.findViewById(R.id.sensorExtraOptions);
                final TextView panicTestTitle = (TextView)element.findViewById(R.id.TestTitle);
                final TextView textInstantTitle = (TextView)element.findViewById(R.id.InstantTitle);
                final TextView textSenloroutTitle = (TextView)element.findViewById(R.id.alarmSireneTitle);

    	        

    	        // Text und Bild setzen
    			String caption = prefs.getString("sensor" + pos + "Caption", "");
    			// The floor caption for regular sensors comes from MainActivity, unlike the AIS
    			// rows, which use SensorFunctions.getFloorCaption.
    			String floor = prefs.getString("sensor" + pos + "Floor", "");
    			String floorCaption = ((MainActivity)getActivity()).getFloorCaption(floor);
    			// Type defaults to 0 when missing; it drives which option rows, header texts,
    			// icons and help pages the row gets.
    			int type = prefs.getInt("sensor" + pos + "Type", 0);
    			String typeText = SensorFunctions.getTypeText(getActivity().getApplicationContext(), type);
    			// A stored state of 1 selects the active icon variant below; any other value
    			// selects the inactive one.
    			int state = prefs.getInt("sensor" + pos + "State", 0);
    			int favoriteCount = prefs.getInt("sensor" + pos + "FavoriteCount", 0);
    			final boolean isTestModeOn = prefs.getBoolean("sensor" + pos + "TestMode", false);
    			final boolean isInstantAlarmOn = prefs.getBoolean("sensor" + pos + "InstantAlarm", false);
    			final boolean isVisitorModeOn = prefs.getBoolean("sensor" + pos + "VisitorMode", false);
    			final boolean isAlarmDelayed = prefs.getBoolean("sensor" + pos + "AlarmDelayed", false);
    			final boolean isAlarmSireneTrigger = prefs.getBoolean("sensor" + pos + "AlarmSireneTrigger", false);
    			final boolean isSendMessage = prefs.getBoolean("sensor" + pos + "SendMessage", false);
    			final boolean isAlarmOnVibration = prefs.getBoolean("sensor" + pos + "AlarmOnVibration", false);
    			final boolean isNoLogOn = prefs.getBoolean("sensor" + pos + "NoLog", false);
    			// Restores whether this row's settings panel was left expanded.
    			boolean isInfoOpen = prefs.getBoolean("sensor" + pos + "InfoOpen", false);
                int logCount = prefs.getInt("sensor" + pos + "LogCount", 0);
                boolean isEmergencyOption1 = prefs.getBoolean("sensor" + pos + "EmergencyOption1", false);
                // Option two defaults to true, so an emergency remote control with no stored
                // options starts with that option selected.
                boolean isEmergencyOption2 = prefs.getBoolean("sensor" + pos + "EmergencyOption2", true);
                boolean isEmergencyOption3 = prefs.getBoolean("sensor" + pos + "EmergencyOption3", false);

                // Mindestens eine Notfall-Option muss gesetzt sein
                if(type == SensorFunctions.TYPE_SENSOR_EMERGENCY_REMOTE_CONTROL && !isEmergencyOption1 && !isEmergencyOption2 && !isEmergencyOption3){
                    // Enforces that at least one emergency option is set: when all three are
                    // false, option two is committed as true and the local flag updated, so the
                    // checkbox below shows it.
                    prefs.edit().putBoolean("sensor"+pos+"EmergencyOption2", true).commit();
                    isEmergencyOption2 = true;
                }


                // Final copies for the anonymous listeners; pos_final is the storage position
                // under which every checkbox of this row persists its value.
                final int mid_final = mid;
                final int pos_final = pos;

                // Counter view and MID are appended as a pair, keeping the two parallel lists
                // aligned for setSensorCounters.
                sensorCounters.add(entry_count);
                sensorCountersSensors.add(mid);

    			
                // Info-Bereich Alarmtyp-Einstellungen öffnen
                if(isInfoOpen){
                	// Expanded panels show the hide icon; collapsed panels keep the layout's own
                	// visibility and icon.
                	sensorInfo.setVisibility(View.VISIBLE);
                	buttonSensorExpand.setImageResource(R.drawable.button_hide);
                }

                // Einstellungen als Häkchen anzeigen
                checkboxAlarmDelayed.setChecked(isAlarmDelayed);
                checkboxSendMessage.setChecked(isSendMessage);
                checkboxVibration.setChecked(isAlarmOnVibration);
                // The vibration option row is kept only for combi and glass sensors.
                if(type != SensorFunctions.TYPE_SENSOR_COMBI && type != SensorFunctions.TYPE_SENSOR_GLASS){
                    lineVibration.setVisibility(View.GONE);
                }
                checkboxNoLog.setChecked(isNoLogOn);
                // The NoLog info button is always hidden, whatever the type.
                noLogInfoButton.setVisibility(View.GONE);

                // Ton bei Auslösung Auswahl nur bei Sirene vorhanden
                if(type == SensorFunctions.TYPE_SENSOR_GLASS || type == SensorFunctions.TYPE_SENSOR_VIBRATION || type == SensorFunctions.TYPE_SENSOR_DSP || type == SensorFunctions.TYPE_SENSOR_COMBI){
                    // DSP sensors get a different title for the siren row than glass, vibration
                    // and combi sensors.
                    if(type == SensorFunctions.TYPE_SENSOR_DSP){
                        textSenloroutTitle.setText(R.string.alarm_sirene_on_dsp);
                    } else {
                        textSenloroutTitle.setText(R.string.alarm_sirene_on_trigger);
                    }
                    // The siren row is shown and loaded only for these four types; every other
                    // type has it hidden.
                    lineSirenation.setVisibility(View.VISIBLE);
                    checkboxSirene.setChecked(isAlarmSireneTrigger);
                } else {
                    lineSirenation.setVisibility(View.GONE);
                }

                // Emergency remote controls show the three option rows and load their checked
                // states; their handlers below keep exactly one selected.
                if(type == SensorFunctions.TYPE_SENSOR_EMERGENCY_REMOTE_CONTROL){
                    linePhoneFirst.setVisibility(View.VISIBLE);
                    lineSMSFirst.setVisibility(View.VISIBLE);
                    lineSirenBoth.setVisibility(View.VISIBLE);
                    lineInstant.setVisibility(View.VISIBLE);

                    checkboxPhoneFirst.setChecked(isEmergencyOption1);
                    checkboxSMSFirst.setChecked(isEmergencyOption2);
                    checkboxSirenBoth.setChecked(isEmergencyOption3);
                }

                // Options je nach Sensortyp ausblenden oder einblenden
                if(type == -11 || type == SensorFunctions.TYPE_SENSOR_MOTION || type == SensorFunctions.TYPE_SENSOR_MOTION_COMBI || type == SensorFunctions.TYPE_SENSOR_MOTION_PROFI || type == SensorFunctions.TYPE_SENSOR_MOTION_COMBI_MAGNET){
                    // Type -11 and the four motion types always show the test row; the checks
                    // below adjust the remaining rows per type.
                    linePanicTest.setVisibility(View.VISIBLE);
                    checkboxTest.setChecked(isTestModeOn);
                    // Within this group only type -11 hides the NoLog row.
                    if(type == -11){
                        lineNoLog.setVisibility(View.GONE);
                    } else {
                        lineNoLog.setVisibility(View.VISIBLE);
                    }
                    // The motion combi relabels the test and instant titles by appending detector
                    // names and is the only type in this group with the instant row.
                    if(type == SensorFunctions.TYPE_SENSOR_MOTION_COMBI){
                        panicTestTitle.setText(getString(R.string.test_mode) + " (" + getString(R.string.motion_detector) + ")");
                        textInstantTitle.setText(getString(R.string.instant_alarm) + " (" + getString(R.string.sensor_smoke) + ")");
                        lineInstant.setVisibility(View.VISIBLE);
                        checkboxInstant.setChecked(isInstantAlarmOn);
                    } else {
                        lineInstant.setVisibility(View.GONE);
                    }
                    // Every type of this group except the motion combi hides the send-message row;
                    // for the combi its visibility is left as the layout gives it.
                    if(type == -11 || type == SensorFunctions.TYPE_SENSOR_MOTION || type == SensorFunctions.TYPE_SENSOR_MOTION_PROFI || type == SensorFunctions.TYPE_SENSOR_MOTION_COMBI_MAGNET){
                        lineSendMessage.setVisibility(View.GONE);
                    }
                    // Visitor mode is offered only to the profi motion detector within this group.
                    if(type == SensorFunctions.TYPE_SENSOR_MOTION_PROFI){
                        lineVisitor.setVisibility(View.VISIBLE);
                        checkboxVisitor.setChecked(isVisitorModeOn);
                    } else {
                        lineVisitor.setVisibility(View.GONE);
                    }
                } else {
                    // All other types start with the NoLog, test and send-message rows hidden;
                    // later checks re-show what a type needs.
                    lineNoLog.setVisibility(View.GONE);
                    linePanicTest.setVisibility(View.GONE);
                    lineSendMessage.setVisibility(View.GONE);
                    // Special sensors re-show the send-message row, which only works because this
                    // check comes after the blanket hide above.
                    if(type == SensorFunctions.TYPE_SENSOR_SPECIAL){
                        lineSendMessage.setVisibility(View.VISIBLE);
                    }
                    if(type == SensorFunctions.TYPE_SENSOR_SMOKE || type == SensorFunctions.TYPE_SENSOR_FIRE || type == SensorFunctions.TYPE_SENSOR_LIGHTBARRIER || type == SensorFunctions.TYPE_SENSOR_LIGHTBARRIER_RC || type == SensorFunctions.TYPE_SENSOR_GAS || type == SensorFunctions.TYPE_SENSOR_COMBI_WATER_GAS ||
                            type == SensorFunctions.TYPE_SENSOR_COMBI_WATER_GAS_CO || type == SensorFunctions.TYPE_SENSOR_COMBI_WATER_HEAT || type == SensorFunctions.TYPE_SENSOR_WATER || type == SensorFunctions.TYPE_SENSOR_NARCOTIC || type == SensorFunctions.TYPE_SENSOR_CO || type == SensorFunctions.TYPE_SENSOR_HEAT ||
                            type == SensorFunctions.TYPE_SENSOR_MOTION_COMBI || type == SensorFunctions.TYPE_SENSOR_SPECIAL){
                        // The listed types get the instant-alarm row with its stored value; all
                        // others have it hidden.
                        lineInstant.setVisibility(View.VISIBLE);
                        checkboxInstant.setChecked(isInstantAlarmOn);
                    } else {
                        lineInstant.setVisibility(View.GONE);
                    }
                    // DSP sensors get both the test row and the visitor row.
                    if(type == SensorFunctions.TYPE_SENSOR_DSP){
                        linePanicTest.setVisibility(View.VISIBLE);
                        checkboxTest.setChecked(isTestModeOn);
                        lineVisitor.setVisibility(View.VISIBLE);
                        checkboxVisitor.setChecked(isVisitorModeOn);
                    } else if(type == SensorFunctions.TYPE_SENSOR_DOOR){
                        lineVisitor.setVisibility(View.VISIBLE);
                        checkboxVisitor.setChecked(isVisitorModeOn);
                    } else if(type == SensorFunctions.TYPE_SENSOR_LIGHTBARRIER){
                        lineVisitor.setVisibility(View.VISIBLE);
                        checkboxVisitor.setChecked(isVisitorModeOn);
                    } else {
                        lineVisitor.setVisibility(View.GONE);
                        // These types also lose the alarm-delay row; every other type keeps it as
                        // the layout provides it.
                        if(type == SensorFunctions.TYPE_SENSOR_RFID || type == SensorFunctions.TYPE_SENSOR_REPEATER || type == SensorFunctions.TYPE_SENSOR_REMOTE_SWITCH || type == SensorFunctions.TYPE_SENSOR_MAGNET_KEY_RC || type == SensorFunctions.TYPE_SENSOR_HAND_REMOTE_CONTROL || type == SensorFunctions.TYPE_SENSOR_EMERGENCY_REMOTE_CONTROL
                                || type == SensorFunctions.TYPE_SENSOR_ARMING_INDICATOR || type == SensorFunctions.TYPE_SENSOR_BUZZER){
                            lineAlarmDelayed.setVisibility(View.GONE);
                        }
                    }
                }

    	        // onClick für Entry
    	        final int currentPos = pos;

                MainActivity activity = ((MainActivity)getActivity());

                int typeIconNumber;
                // getSensorIcon takes 1 for the active and 0 for the inactive icon of the type.
                if(state == 1) {
                    typeIconNumber = SensorFunctions.getSensorIcon(getActivity().getApplicationContext(), type, 1);
                } else {
                    typeIconNumber = SensorFunctions.getSensorIcon(getActivity().getApplicationContext(), type, 0);
                }
    			entryFirstIcon.setImageResource(typeIconNumber);
    			
    			// Favoritenliste anzeigen
    			String favoritesText = "";
    			// Favourite captions are joined with " | ", so two favourites give "A | B" and a
    			// count of 0 leaves the text empty.
    			if(favoriteCount > 0){
    				for(int m=0; m < favoriteCount; m++){
    					// Each favourite is stored by name under "sensor<pos>Favorite<m>" and
    					// translated to its display caption.
    					String currentFavoriteName = prefs.getString("sensor" + pos + "Favorite" + m, "");
    					String currentFavoriteCaption = SensorFunctions.getFavoriteCaption(getActivity().getApplicationContext(), currentFavoriteName);
    					
    					if(m > 0) favoritesText += " | ";
    					favoritesText += currentFavoriteCaption;
    				}
    			}

    			// The nested branches reduce to padding single-digit MIDs to two digits: 5 gives
    			// "05", 42 stays "42", 123 stays "123".
    			String midtext = "" + mid;
    			if(midtext.length() < 3){
    				midtext = "" + mid;
    				if(midtext.length() < 2){
    					midtext = "0" + mid;
    				} else {
    					midtext = "" + mid;
    				}
    			}
    			
                // entry0 shows caption and MID, entry1 the type, entry2 the location and entry3
                // the favourites; types -11 and -10 use fixed texts for type, location and
                // favourites instead of stored values.
                if(type == -11){ // Störmelder
                    entrytext0.setText((caption.toUpperCase() + " (" + midtext + ")"));
                    entrytext2.setText(getString(R.string.central).toUpperCase());
                    entrytext1.setText(getString(R.string.sensor_disturb_detector).toUpperCase());
                    entrytext3.setText(getString(R.string.favorites_all).toUpperCase());
                } else if(type == -10){ // 3G-Hotspot
                    entrytext0.setText((caption.toUpperCase() + " (" + midtext + ")"));
                    entrytext2.setText(getString(R.string.central).toUpperCase());
                    entrytext1.setText(getString(R.string.sensor_3g).toUpperCase());
                    entrytext3.setText(getString(R.string.favorites_all).toUpperCase());
    			} else if(type == SensorFunctions.TYPE_SENSOR_HAND_REMOTE_CONTROL){ // Zentrale
    				entrytext2.setText(getString(R.string.central).toUpperCase());
    				entrytext0.setText((caption.toUpperCase() + " (" + midtext + ")"));
    				entrytext1.setText(typeText.toUpperCase());
    				entrytext3.setText(favoritesText.toUpperCase());
    			} else { // Sonstiger Sensor
    				entrytext2.setText(floorCaption.toUpperCase());
    				entrytext0.setText((caption.toUpperCase() + " (" + midtext + ")"));
    				entrytext1.setText(typeText.toUpperCase());
    				// Emergency remote controls always show the all-favourites text, ignoring any
    				// stored favourite list.
    				if(type == SensorFunctions.TYPE_SENSOR_EMERGENCY_REMOTE_CONTROL){
    					entrytext3.setText(getString(R.string.favorites_all).toUpperCase());
    				} else {
    					entrytext3.setText(favoritesText.toUpperCase());
    				}
    				
    			}

    	        // Toggling is done by MainActivity.switchSensorState on this row's position; its
    	        // return value decides the icon and toast, with 1 counted as enabled and anything
    	        // else as disabled.
    	        buttonSensorState.setOnClickListener(new View.OnClickListener() {
    	            public void onClick(View viewParam) {
                        if(prefs.getBoolean("CentralVibrateActive", false)){
                            vib.vibrate(30);
                        }

    	            	int newstate = ((MainActivity)getActivity()).switchSensorState(currentPos);
    	            	
    	            	MainActivity activity = ((MainActivity)getActivity());
    	            	int typeIconNumber;
                        String stateText;
    	            	if(newstate == 1){
    	            		typeIconNumber = SensorFunctions.getSensorIcon(getActivity().getApplicationContext(), type, 1);
                            stateText = getResources().getString(R.string.enabled);
    	            	} else {
    	            		typeIconNumber = SensorFunctions.getSensorIcon(getActivity().getApplicationContext(), type, 0);
                            stateText = getResources().getString(R.string.disabled);
    	            	}
    	    			entryFirstIcon.setImageResource(typeIconNumber);

                        // Builds a toast from the sensor label, the upper-cased caption and the
                        // enabled or disabled text.
                        String toastText = getResources().getString(R.string.sensor) + " " + caption.toUpperCase() + " " + stateText;
                        Toast.makeText(getActivity().getApplicationContext(), toastText, Toast.LENGTH_SHORT).show();
    	            }
    	        });

                // Tapping an option row only ever checks its box; a box becomes unchecked only
                // when another option is chosen, so the three rows behave like radio buttons.
                linePhoneFirst.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkboxPhoneFirst.setChecked(true);
                    }
                });

                lineSMSFirst.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkboxSMSFirst.setChecked(true);
                    }
                });

                lineSirenBoth.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkboxSirenBoth.setChecked(true);
                    }
                });

                // Keeps the three emergency options exclusive with at least one set. Checking this
                // box unchecks the other two, whose listeners then see this one checked and store
                // false for themselves. Unchecking it while it is the only checked one re-checks
                // it; that nested call runs the checked branch, storing true, and this branch then
                // stores true again.
                checkboxPhoneFirst.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(!isChecked){
                            if(checkboxSMSFirst.isChecked() || checkboxSirenBoth.isChecked()){
                                prefs.edit().putBoolean("sensor" + pos_final + "EmergencyOption1", false).commit();
                            } else {
                                buttonView.setChecked(true);
                                prefs.edit().putBoolean("sensor" + pos_final + "EmergencyOption1", true).commit();
                            }
                        } else {
                            checkboxSMSFirst.setChecked(false);
                            checkboxSirenBoth.setChecked(false);
                            prefs.edit().putBoolean("sensor" + pos_final + "EmergencyOption1", true).commit();
                        }
                    }
                });

                // Same rule as the phone-first listener, applied to option two: checking clears
                // the other two, and unchecking the last selected option is undone.
                checkboxSMSFirst.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(!isChecked){
                            if(checkboxPhoneFirst.isChecked() || checkboxSirenBoth.isChecked()){
                                prefs.edit().putBoolean("sensor" + pos_final + "EmergencyOption2", false).commit();
                            } else {
                                buttonView.setChecked(true);
                                prefs.edit().putBoolean("sensor" + pos_final + "EmergencyOption2", true).commit();
                            }
                        } else {
                            checkboxPhoneFirst.setChecked(false);
                            checkboxSirenBoth.setChecked(false);
                            prefs.edit().putBoolean("sensor" + pos_final + "EmergencyOption2", true).commit();
                        }
                    }
                });

                // Same rule again for option three, so whichever box is touched, exactly one of
                // the three options ends up stored as true.
                checkboxSirenBoth.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(!isChecked){
                            if(checkboxPhoneFirst.isChecked() || checkboxSMSFirst.isChecked()){
                                prefs.edit().putBoolean("sensor" + pos_final + "EmergencyOption3", false).commit();
                            } else {
                                buttonView.setChecked(true);
                                prefs.edit().putBoolean("sensor" + pos_final + "EmergencyOption3", true).commit();
                            }
                        } else {
                            checkboxPhoneFirst.setChecked(false);
                            checkboxSMSFirst.setChecked(false);
                            prefs.edit().putBoolean("sensor" + pos_final + "EmergencyOption3", true).commit();
                        }
                    }
                });


                // Commits the siren-trigger option under this row's position at once; there is no
                // separate save step.
                checkboxSirene.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        prefs.edit().putBoolean("sensor" + pos_final + "AlarmSireneTrigger", isChecked).commit();
                    }
                });
                sireneInfoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity)getActivity()).showHelp("alarm_on_vibration");
                    }
                });


                // This and the following checkbox listeners each commit their option under
                // "sensor<pos_final>" plus the option's key synchronously, so every toggle is
                // persisted immediately.
                checkboxAlarmDelayed.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        prefs.edit().putBoolean("sensor" + pos_final + "AlarmDelayed", isChecked).commit();
                    }
                });
                alarmDelayInfoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                checkboxSendMessage.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        prefs.edit().putBoolean("sensor" + pos_final + "SendMessage", isChecked).commit();
                    }
                });
                checkboxVibration.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        prefs.edit().putBoolean("sensor" + pos_final + "AlarmOnVibration", isChecked).commit();
                    }
                });
                checkboxNoLog.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        prefs.edit().putBoolean("sensor" + pos_final + "NoLog", isChecked).commit();
                    }
                });
                // The test-mode value is stored for every type that shows the test row, including
                // DSP and type -11.
                checkboxTest.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        prefs.edit().putBoolean("sensor" + pos_final + "TestMode", isChecked).commit();
                    }
                });
                // Chooses the help page by type: one page for type -11, one for DSP, and the
                // motion page for every other type.
                testInfoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(type == -11){
                            ((MainActivity)getActivity()).showHelp("test_mode_disturb");
                        } else if(type == SensorFunctions.TYPE_SENSOR_DSP) {
                            ((MainActivity)getActivity()).showHelp("test_mode_dsp");
                        } else {
                            ((MainActivity)getActivity()).showHelp("test_mode_motion");
                        }
                    }
                });
                checkboxInstant.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        prefs.edit().putBoolean("sensor" + pos_final + "InstantAlarm", isChecked).commit();
                    }
                });
                // The motion combi gets its own instant-alarm help page; every other type gets the
                // general one.
                instantInfoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (type == SensorFunctions.TYPE_SENSOR_MOTION_COMBI) {
                            ((MainActivity) getActivity()).showHelp("instant_alarm_combi");
                        } else {
                            ((MainActivity) getActivity()).showHelp("instant_alarm");
                        }
                    }
                });
                noLogInfoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                checkboxVisitor.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Committed before the checks below, so the presence check and visitor
                        // count already include this change.
                        prefs.edit().putBoolean("sensor" + pos_final + "VisitorMode", isChecked).commit();
                        // Besucherfunktion in erweiterten Optionen an- oder ausschalten
                        if(!isChecked){
                            // Turning visitor mode off clears the global "VisitorsDetector" switch
                            // only when no sensor is left with visitor mode.
                            if(!SensorFunctions.isSensorVisitorModePresent(getActivity().getApplicationContext())){
                                prefs.edit().putBoolean("VisitorsDetector", false).commit();
                            }
                        } else {
                            int visitorSensorCount = SensorFunctions.getSensorVisitorCount(getActivity().getApplicationContext());
                            // A count of 1 right after enabling means this is the only visitor
                            // sensor, so the global switch is turned on; with two or more it is
                            // left as it was.
                            if(visitorSensorCount == 1){
                                prefs.edit().putBoolean("VisitorsDetector", true).commit();
                            }
                        }
                    }
                });
                // Only DSP and door sensors open a help page; for any other type showing the
                // visitor row, such as the light barrier, the tap does nothing.
                visitorInfoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(type == SensorFunctions.TYPE_SENSOR_DSP){
                            ((MainActivity)getActivity()).showHelp("visitors_detector_dsp");
                        } else if(type == SensorFunctions.TYPE_SENSOR_DOOR){
                            ((MainActivity)getActivity()).showHelp("visitors_detector_door");
                        }
                    }
                });
                vibrationInfoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity)getActivity()).showHelp("disarmed_alarm_on_vibration");
                    }
                });

    	        // Opens MainActivity's sensor info for this MID without the flag set.
    	        nameField.setOnClickListener(new View.OnClickListener() {
    	            public void onClick(View viewParam) {
                        if(prefs.getBoolean("CentralVibrateActive", false)){
                            vib.vibrate(30);
                        }

                        int currentType = type;
                        // Type 41 is passed on as 42; every other type is passed unchanged.
                        if(currentType == 41){
                            currentType = 42;
                        }

		            	((MainActivity)getActivity()).showSensorInfo(mid_final, currentType, false);
    	            }
    	        });
    	        
    	        // The stored "InfoOpen" flag, not the view's visibility, decides whether to close
    	        // or open; view, icon and flag are changed together, so the expanded state
    	        // survives the next time the list is built.
    	        buttonSensorExpand.setOnClickListener(new View.OnClickListener() {
    	            public void onClick(View viewParam) {

    	            	if(prefs.getBoolean("sensor" + pos_final + "InfoOpen", false)){ // Close
    	            		sensorInfo.setVisibility(View.GONE);
    	            		buttonSensorExpand.setImageResource(R.drawable.button_show);
    	            		
    	            		prefs.edit().putBoolean("sensor" + pos_final + "InfoOpen", false).commit();
    	            	} else { // Open
    	            		sensorInfo.setVisibility(View.VISIBLE);
    	            		buttonSensorExpand.setImageResource(R.drawable.button_hide);
    	            		prefs.edit().putBoolean("sensor" + pos_final + "InfoOpen", true).commit();
    	            	}
    	            }
    	        });
    	        
    	        // Hinzufügen
    	        sensorsEntryList.addView(element);

                int systemType = prefs.getInt("AlarmSystemType", 1);
    		}

            // Hinweis zum Deaktivieren von Sensoren einmalig anzeigen
            if(!prefs.getBoolean("sensorDisableInfoSensor", false)){
                ((MainActivity)getActivity()).infoHandler = new Handler();
                ((MainActivity)getActivity()).infoRunnable = new Runnable(){
                    // Stored on MainActivity's infoHandler and infoRunnable fields and run 500 ms
                    // after the list is built. The hint is shown only when MainActivity has no
                    // info dialog showing, and the once-only flag is set just before it is shown;
                    // if a dialog is open, the flag stays false and the hint is tried again the
                    // next time this view is created.
                    public void run() {
                        if(((MainActivity)getActivity()).infoDialog == null || !((MainActivity)getActivity()).infoDialog.isShowing()){
                            String text = getResources().getString(R.string.sensor_disable_text);
                            prefs.edit().putBoolean("sensorDisableInfoSensor", true).commit();
                            ((MainActivity)getActivity()).showInfo(getResources().getString(R.string.sensor_info), text);
                        }
                    }
                };
                ((MainActivity)getActivity()).infoHandler.postDelayed(((MainActivity)getActivity()).infoRunnable, 500);
            }

            // Runs after every row exists, since it walks the counter views collected in the loop.
            setSensorCounters();


        } else { // Keine Sensoren, kein Menü zum Deaktivieren
			// Without regular sensors there is nothing to configure, so these sections are hidden.
			sensorsHeadline.setVisibility(View.GONE);
			displayOnContainer.setVisibility(View.GONE);
			sabotageProtectionContainer.setVisibility(View.GONE);
            resetAllSensorCountersContainer.setVisibility(View.GONE);
    	}

        // Only asks MainActivity for confirmation under the "reset_all_counters" key; the reset
        // itself is not done here.
        resetAllSensorCountersButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(prefs.getBoolean("CentralVibrateActive", false)){
                    vib.vibrate(30);
                }

                ((MainActivity)getActivity()).showAsk("reset_all_counters", "", 0);
            }
        });

        // Sensor hinzufügen
    	buttonAdd.setOnClickListener(new View.OnClickListener() {
            // Dims the button to 0.7 as press feedback and, after 50 ms, restores full opacity
            // before navigating.
            public void onClick(View v) {
                if(prefs.getBoolean("CentralVibrateActive", false)){
                    vib.vibrate(30);
                }

            	// Klick-Effekt alpha 0.7
    			buttonAdd.setAlpha((float) 0.7);
    			
    			// Öffnen
    			Handler hand = new Handler(); 
    			hand.postDelayed(new Runnable() {
    				public void run() {
    					// Alpha 1.0
    	    			buttonAdd.setAlpha((float) 1.0);
    	    			
    	    			// Adding a sensor needs at least one floor; without one an info message is
    	    			// shown instead.
    	    			if(prefs.getInt("floorCount", 0) > 0){

                            // With an empty or absent "SensorUserPassword" the setup screen opens;
                            // with any stored value the sensor group screen opens.
                            if(prefs.getString("SensorUserPassword", "").equals("")){
                                ((MainActivity)getActivity()).showSensorSetup();
                            } else {
                                ((MainActivity)getActivity()).showSensorGroup();
                            }

    	    			} else {
    	    				((MainActivity)getActivity()).showInfo(getResources().getString(R.string.add_sensor), getResources().getString(R.string.no_floor_info));
    	    			}
    				}
    			}, 50);
            }
        });
    	
        // Sonderfall LinearLayouts als Button (zum Anklicken des LinearLayouts)
        buttonDisplayOn.setOnClickListener(new View.OnClickListener() {
            // The row only flips the checkbox; storing the value is left to the checkbox listener
            // below.
            public void onClick(View v) {
                if(prefs.getBoolean("CentralVibrateActive", false)){
                    vib.vibrate(30);
                }

            	if(checkboxDisplayOn.isChecked()){
            		checkboxDisplayOn.setChecked(false);
            	} else {
            		checkboxDisplayOn.setChecked(true);
            	}
            }
        });
        
        // Commits "sensorMessageDisplayOn" whether the change came from the box itself or from its
        // row.
        checkboxDisplayOn.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(prefs.getBoolean("CentralVibrateActive", false)){
                    vib.vibrate(30);
                }

            	prefs.edit().putBoolean("sensorMessageDisplayOn", isChecked).commit();
            }
        });


        // Sabotageschutz
        buttonSabotageArmed.setOnClickListener(new View.OnClickListener() {
            // The three sabotage rows below only flip their checkboxes; the checkbox listeners
            // further down persist the values.
            public void onClick(View v) {
                if(prefs.getBoolean("CentralVibrateActive", false)){
                    vib.vibrate(30);
                }

                if(checkboxSabotageArmed.isChecked()){
                    checkboxSabotageArmed.setChecked(false);
                } else {
                    checkboxSabotageArmed.setChecked(true);
                }
            }
        });

        buttonSabotageDisarmed.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(prefs.getBoolean("CentralVibrateActive", false)){
                    vib.vibrate(30);
                }

                if(checkboxSabotageDisarmed.isChecked()){
                    checkboxSabotageDisarmed.setChecked(false);
                } else {
                    checkboxSabotageDisarmed.setChecked(true);
                }
            }
        });

        buttonSabotageSpeakOut.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(prefs.getBoolean("CentralVibrateActive", false)){
                    vib.vibrate(30);
                }

                if(checkboxSabotageSpeakOut.isChecked()){
                    checkboxSabotageSpeakOut.setChecked(false);
                } else {
                    checkboxSabotageSpeakOut.setChecked(true);
                }
            }
        });

        // The stored keys differ from the view names: armed writes "SabotageInstantAlarmArmed",
        // disarmed "SabotageInstantAlarmDisarmed", speak-out "OptionSpeakOutSabotage".
        checkboxSabotageArmed.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(prefs.getBoolean("CentralVibrateActive", false)){
                    vib.vibrate(30);
                }

                prefs.edit().putBoolean("SabotageInstantAlarmArmed", isChecked).commit();
            }
        });
        checkboxSabotageDisarmed.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(prefs.getBoolean("CentralVibrateActive", false)){
                    vib.vibrate(30);
                }

                prefs.edit().putBoolean("SabotageInstantAlarmDisarmed", isChecked).commit();
            }
        });
        checkboxSabotageSpeakOut.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(prefs.getBoolean("CentralVibrateActive", false)){
                    vib.vibrate(30);
                }

                prefs.edit().putBoolean("OptionSpeakOutSabotage", isChecked).commit();
            }
        });

	    
	    // Set to true every time this view is created.
	    prefs.edit().putBoolean("FirstOpenedSensors", true).commit();

        // Bei neuem Sensor ..
        prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            // Each flag is checked for true before acting, because the reset commit inside fires
            // this listener again with the same key; that second call sees false and does nothing.
            public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key) {
                if(key.equals("NewSensorEvent") && sharedPrefs.getBoolean(key, false)){

                    prefs.edit().putBoolean(key, false).commit();

                    // The event type comes from "NewSensorEventType"; counters are refreshed for
                    // every type except the twelve listed negative values, while the AIS list is
                    // rebuilt for every event.
                    int type = prefs.getInt("NewSensorEventType", 0);

                    // Sensorstatistik nur bei Sensoren
                    if(type != -20 && type != -21 && type != -24 && type != -25 && type != -31 && type != -23 && type != -30 && type != -28 && type != -29 && type != -26 && type != -27 && type != -22){
                        setSensorCounters();
                    }

                    setSensors();
                }

                // Same flag-and-reset pattern, but only the AIS list is rebuilt.
                if(key.equals("NewAISRefresh") && sharedPrefs.getBoolean(key, false)){
                    prefs.edit().putBoolean(key, false).commit();

                    setSensors();
                }
            }
        };
		return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Registers the listener and rebuilds the AIS list, so values written while the fragment was
     * stopped appear on return.
     */
    @Override
    public void onStart() {
        super.onStart();

        prefs.registerOnSharedPreferenceChangeListener(prefsListener);

        setSensors();
    }

    @Override
    public void onStop() {
        // Unregistering in onStop pairs with the registration in onStart, so no preference
        // callbacks reach the fragment while it is stopped.
        prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);

        super.onStop();
    }


    // Liste an AIS-Sensoren anzeigen
    private void setSensors()
    {
        // AISSensor der Anzeige hinzufügen
        if(aisSensorsEntryList != null){
            // Rebuilds the AIS list from scratch: old rows are removed, then one row per stored
            // AIS sensor is inflated and filled, or a single placeholder row is added when none is
            // stored.
            aisSensorsEntryList.removeAllViews();
        }
        // A missing "aisSensorCount" counts as 0 and leads to the placeholder row.
        final int aisSensorCount = prefs.getInt("aisSensorCount", 0);
        if(aisSensorCount > 0) {

            // Sensorenliste im SharedPrefs-Objekt durchlaufen
            for(int i=0; i < aisSensorCount; i++){
                // Each row comes from sensor_entry_ais and is bound to index i of the stored AIS
                // sensor records.
                final View element = MainInflater.inflate(R.layout.sensor_entry_ais, MainContainer, false);
                final TextView entrytext0 = (TextView)element.findViewById(R.id.entry0);
                TextView entrytext1 = (TextView)element.findViewById(R.id.entry1);
                TextView entrytext2 = (TextView)element.findViewById(R.id.entry2);
                TextView entrytext3 = (TextView)element.findViewById(R.id.entry3);
                TextView entry_count = (TextView)element.findViewById(R.id.entry_count);
                ImageView modeIcon = (ImageView)element.findViewById(R.id.modeIcon);
                ImageView entryFirstIcon = (ImageView)element.findViewById(R.id.entryFirstIcon);
                RelativeLayout buttonSensorState = (RelativeLayout)element.findViewById(R.id.sensorStateButton);
                final LinearLayout nameField = (LinearLayout)element.findViewById(R.id.nameField);
                final ImageView buttonSensorSettings = (ImageView)element.findViewById(R.id.sensorSettingsButton);
                final ImageView buttonSensorExpand = (ImageView)element.findViewById(R.id.sensorExpandButton);
                final LinearLayout sensorInfo = (LinearLayout)element.findViewById(R.id.sensorInfo);
                final RelativeLayout titleBar = (RelativeLayout)element.findViewById(R.id.titleBar);
                final LinearLayout statusContainer = (LinearLayout)element.findViewById(R.id.statusContainer);
                final RelativeLayout statusText = (RelativeLayout)element.findViewById(R.id.modeText);
                final RelativeLayout statusTemperatureContainer = (RelativeLayout)element.findViewById(R.id.statusTemperatureContainer);
                final RelativeLayout statusHumidityContainer = (RelativeLayout)element.findViewById(R.id.statusHumidityContainer);
                final RelativeLayout statusDaylightContainer = (RelativeLayout)element.findViewById(R.id.statusDaylightContainer);
                final ImageView statusTemperatureIcon = (ImageView)element.findViewById(R.id.statusTemperatureIcon);
                final ImageView statusHumidityIcon = (ImageView)element.findViewById(R.id.statusHumidityIcon);
                final ImageView statusDaylightIcon = (ImageView)element.findViewById(R.id.statusDaylightIcon);
                final TextView statusTemperatureText = (TextView)element.findViewById(R.id.statusTemperatureText);
                final TextView statusHumidityText = (TextView)element.findViewById(R.id.statusHumidityText);

                // Einstellungen
                boolean isTempEnabled = prefs.getBoolean("aisSensor" + i + "TempEnabled", true);
                // Each reading is treated as enabled when its flag is absent.
                boolean isHumEnabled = prefs.getBoolean("aisSensor" + i + "HumEnabled", true);
                boolean isLightEnabled = prefs.getBoolean("aisSensor" + i + "LightEnabled", true);


                final ImageView buttonSensorExpand2 = buttonSensorExpand;
                // The MID is kept as text for the label and parsed back to an int when the name is
                // tapped.
                final String mid = "" + prefs.getInt("aisSensor" + i + "MID", 0);
                final String caption = prefs.getString("aisSensor" + i + "Caption", "");
                String floor = prefs.getString("aisSensor" + i + "Floor", "");

                // Alarmanlagen-Modus
                int aisSystemMode = prefs.getInt("aisSensor" + i + "Mode", 2);

                final String typeText = SensorFunctions.getTypeText(getActivity().getApplicationContext(), 41);
                final boolean isEnabled = prefs.getBoolean("aisSensor" + i + "Enabled", true);


                // Mode 3 dims the whole status block to 0.1, shows the mode text and resets each
                // reading to full opacity; any other mode, including the default 2, shows the
                // block fully and dims only disabled readings.
                if(aisSystemMode == 3){
                    modeIcon.setImageResource(R.drawable.circle_smode_dark);
                    statusContainer.setAlpha((float) 0.1);
                    statusText.setVisibility(View.VISIBLE);

                    statusTemperatureContainer.setAlpha((float)1);
                    statusHumidityContainer.setAlpha((float) 1);
                    statusDaylightContainer.setAlpha((float) 1);
                } else {
                    modeIcon.setImageResource(R.drawable.circle_rmode_dark);
                    statusContainer.setAlpha((float) 1);
                    statusText.setVisibility(View.GONE);

                    // Disabled readings are drawn at half opacity; for example, with humidity
                    // disabled only the humidity block drops to 0.5.
                    if(isTempEnabled){
                        statusTemperatureContainer.setAlpha((float) 1);
                    } else {
                        statusTemperatureContainer.setAlpha((float) 0.5);
                    }
                    if(isHumEnabled){
                        statusHumidityContainer.setAlpha((float) 1);
                    } else {
                        statusHumidityContainer.setAlpha((float) 0.5);
                    }
                    if(isLightEnabled){
                        statusDaylightIcon.setAlpha((float) 1);
                    } else {
                        statusDaylightIcon.setAlpha((float) 0.5);
                    }
                }



                // Defaults to 1, so an AIS sensor with no stored favourite count still lists one
                // favourite.
                int favoriteCount = prefs.getInt("aisSensor" + i + "FavoriteCount", 1);

                boolean isInfoOpen = prefs.getBoolean("aisSensor" + i + "InfoOpen", false);

                // Info-Bereich Alarmtyp-Einstellungen öffnen
                if(isInfoOpen){
                    sensorInfo.setVisibility(View.VISIBLE);
                    buttonSensorExpand.setImageResource(R.drawable.button_hide);
                }

                MainActivity activity = ((MainActivity)getActivity());
                int typeIconNumber;
                if(isEnabled) {
                    typeIconNumber = SensorFunctions.getSensorIcon(getActivity().getApplicationContext(), 41, 1);
                } else {
                    typeIconNumber = SensorFunctions.getSensorIcon(getActivity().getApplicationContext(), 41, 0);
                }
                entryFirstIcon.setImageResource(typeIconNumber);


                // Favoritenliste anzeigen
                String favoritesText = "";
                if(favoriteCount > 0){
                    for(int m=0; m < favoriteCount; m++){
                        String currentFavoriteName = prefs.getString("aisSensor" + i + "Favorite" + m, "");
                        // A missing or empty favourite name is replaced by the favourite name at
                        // index 0, so with nothing stored the row shows that favourite's caption.
                        if(currentFavoriteName.equals("")){
                            currentFavoriteName = SensorFunctions.getFavoriteName(getActivity().getApplicationContext(), 0);
                        }

                        String currentFavoriteCaption = SensorFunctions.getFavoriteCaption(getActivity().getApplicationContext(), currentFavoriteName);

                        if(m > 0) favoritesText += " | ";
                        favoritesText += currentFavoriteCaption;
                    }
                }

                // Pads single-digit MIDs to two digits and appends "A": 3 gives "03A", 15 gives
                // "15A".
                String midtext = "" + mid;
                if(midtext.length() < 2) midtext = "0" + mid;
                midtext+="A";

                // A missing or empty floor falls back to the floor name at index 0 before it is
                // translated to a caption.
                if(floor.equals("")){
                    floor = SensorFunctions.getFloorName(getActivity().getApplicationContext(), 0);
                }
                String floorCaption = SensorFunctions.getFloorCaption(getActivity().getApplicationContext(), floor);

                entrytext0.setText((caption.toUpperCase() + " (" + midtext + ")"));
                entrytext2.setText(floorCaption.toUpperCase());
                // The type line always shows the AIS sensor label, unlike regular rows, which use
                // the stored type text.
                entrytext1.setText(getString(R.string.sensor_ais).toUpperCase());
                entrytext3.setText(favoritesText.toUpperCase());

                // Text und Bild setzen
                int temp = prefs.getInt("aisSensor" + i + "TempValue", 0);
                int hum = prefs.getInt("aisSensor" + i + "HumValue", 0);
                int lightValue = prefs.getInt("aisSensor" + i + "LightValue", 0);
                // The stored integers are shown as they are: 21 becomes "21°C" and 45 becomes
                // "45%".
                String displayTemp = temp + "°C";
                String displayHum = hum + "%";

                // A disabled reading shows empty text rather than the stored value.
                if(isTempEnabled) {
                    statusTemperatureText.setText(displayTemp);
                } else {
                    statusTemperatureText.setText("");
                }
                if(isHumEnabled) {
                    statusHumidityText.setText(displayHum);
                } else {
                    statusHumidityText.setText("");
                }



                Log.e("LastValLight", lightValue + " | " + isLightEnabled);
                // The daylight icon is chosen from the stored light value when enabled; when
                // disabled a fixed full-circle icon is shown.
                if(isLightEnabled) {
                    statusDaylightIcon.setImageResource(GeneralFunctions.getAISDaylightValueIcon(lightValue));
                } else {
                    statusDaylightIcon.setImageResource(R.drawable.picto_lightcircle_full);
                }

                // Button-Event: Alarmtab pausieren und AIS-App öffnen
                buttonSensorSettings.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if(prefs.getBoolean("CentralVibrateActive", false)){
                            vib.vibrate(30);
                        }

                        // Sets "AlarmtabPausing" before GeneralFunctions.openApp launches the
                        // separate sensor app by package name.
                        prefs.edit().putBoolean("AlarmtabPausing", true).commit();

                        GeneralFunctions.openApp(getActivity().getApplicationContext(), "com.obrirex.all_in_sensor");

                    }
                });
                // Klick auf Sensor-Status: Alarmtab pausieren und AIS-App öffnen
                buttonSensorState.setOnClickListener(new View.OnClickListener() {
                    // Tapping the state area does the same as the settings button: it sets the
                    // pausing flag and opens the separate app, and it does not toggle anything in
                    // this app.
                    public void onClick(View viewParam) {
                        if(prefs.getBoolean("CentralVibrateActive", false)){
                            vib.vibrate(30);
                        }

                        prefs.edit().putBoolean("AlarmtabPausing", true).commit();

                        GeneralFunctions.openApp(getActivity().getApplicationContext(), "com.obrirex.all_in_sensor");
                    }
                });

                // Opens MainActivity's sensor info with the parsed MID and type 41.
                nameField.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View viewParam) {
                        if(prefs.getBoolean("CentralVibrateActive", false)){
                            vib.vibrate(30);
                        }

                        // Sensor-Info anzeigen
                        ((MainActivity)getActivity()).showSensorInfo(Integer.parseInt(mid), 41, false);
                    }
                });

                // Panel erweitern
                final int pos = i;
                // The expand handler keys its stored flag by the AIS index i, held in pos, rather
                // than by MID.
                final LinearLayout sensorInfo2 = sensorInfo;
                buttonSensorExpand.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if(prefs.getBoolean("aisSensor" + pos + "InfoOpen", false)){ // Close
                            sensorInfo2.setVisibility(View.GONE);
                            buttonSensorExpand2.setImageResource(R.drawable.button_show);

                            prefs.edit().putBoolean("aisSensor" + pos + "InfoOpen", false).commit();
                        } else { // Open
                            sensorInfo2.setVisibility(View.VISIBLE);
                            buttonSensorExpand2.setImageResource(R.drawable.button_hide);
                            prefs.edit().putBoolean("aisSensor" + pos + "InfoOpen", true).commit();
                        }
                    }
                });


                // Rows are appended in stored index order; AIS sensors are not sorted.
                aisSensorsEntryList.addView(element);
            }
        } else {
            // Placeholder shown when no AIS sensor is stored; its button opens the separate app
            // after setting the pausing flag.
            View emptyElement = MainInflater.inflate(R.layout.sensor_ais_empty, MainContainer, false);
            Button buttonAISOpen = (Button)emptyElement.findViewById(R.id.aisAddButton);

            // AIS-App öffnen
            buttonAISOpen.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if(prefs.getBoolean("CentralVibrateActive", false)){
                        vib.vibrate(30);
                    }

                    prefs.edit().putBoolean("AlarmtabPausing", true).commit();

                    GeneralFunctions.openApp(getActivity().getApplicationContext(), "com.obrirex.all_in_sensor");

                }
            });


            // The open button is hidden when the separate app is not installed, leaving only the
            // placeholder text.
            if(!GeneralFunctions.isAppInstalled(getActivity().getApplicationContext(), "com.obrirex.all_in_sensor")){
                buttonAISOpen.setVisibility(View.GONE);
            }

            aisSensorsEntryList.addView(emptyElement);
        }
    }

    /**
     * For each collected counter view, resolves its MID to the current storage position with
     * getSensorPos and shows that sensor's "LogCount", defaulting to 0; with no collected views it
     * does nothing.
     */
    private void setSensorCounters(){
        if(sensorCounters != null && sensorCounters.size() > 0){
            for(int i=0; i < sensorCounters.size(); i++){
                TextView sensorCounterCurrent = sensorCounters.get(i);
                int mid = sensorCountersSensors.get(i);
                int pos = SensorFunctions.getSensorPos(getActivity().getApplicationContext(), mid);

                int counter = prefs.getInt("sensor" + pos + "LogCount", 0);
                sensorCounterCurrent.setText("" + counter);
            }
        }
    }
}
