/*
 * Builds the online sync settings page. Every control is restored from AlarmTab_Prefs, and each
 * change is written straight back with commit. Listeners are attached only after the initial
 * values are set. The location and Wi-Fi rows flip their checkbox, and the checkbox listeners do
 * the saving, while the timer row and checkbox hand off to MainActivity's timer dialog. The mobile
 * data banner and mail check time section follow the GSM mail option, and the GSM row is faded and
 * locked while online sync is off. System type 1 hides most rows at the very end of onCreateView.
 */
package com.obrirex.alarmtab;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.NumberPicker.Formatter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class OnlineSyncActivity extends Fragment {
	public static final String ITEM_NAME = "itemName";
		
	SharedPreferences prefs;
	private Vibrator vib;
	private RelativeLayout buttonSyncTimer;
	private RelativeLayout buttonSyncWifiOnly;
	private RelativeLayout buttonSyncLocation;
	private CheckBox checkSyncLocation;
	private CheckBox checkSyncTimer;
	private CheckBox checkSyncWifiOnly;
	private ImageView checkGSMInfoButton;
	private ImageView syncWifiOnlyInfoButton;
	private NumberPicker pickerStartH;
	private NumberPicker pickerStartM;
	
	private CheckBox gsmConnectionCheckbox;
	private LinearLayout gsmConnectionTime;
	private LinearLayout checkGSMConnection;
	private TextView gsmMobileDataText;
	
	private Spinner syncIntervalSpinner;
	
	/**
	 * Parallel arrays loaded from resources: the entry at index i is shown in the spinner, and the
	 * value at the same index, parsed as an int, is what gets stored.
	 */
	private String[] syncEntries;
	private String[] syncEntriesValues;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		prefs = getActivity().getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		vib = (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.online_sync_activity, container, false);
		
		syncIntervalSpinner = (Spinner)rootView.findViewById(R.id.syncIntervalSpinner);
		buttonSyncTimer = (RelativeLayout)rootView.findViewById(R.id.onlineSyncTimer);
		checkSyncTimer = (CheckBox)rootView.findViewById(R.id.checkboxOnlineSyncTimer);
		buttonSyncLocation = (RelativeLayout)rootView.findViewById(R.id.onlineSyncLocation);
		buttonSyncWifiOnly = (RelativeLayout)rootView.findViewById(R.id.onlineSyncWifiOnly);
		checkSyncLocation = (CheckBox)rootView.findViewById(R.id.checkboxOnlineSyncLocation);
		checkSyncWifiOnly = (CheckBox)rootView.findViewById(R.id.checkboxOnlineSyncWifiOnly);
		gsmConnectionCheckbox = (CheckBox)rootView.findViewById(R.id.gsmConnectionInfoCheckbox);
		gsmConnectionTime = (LinearLayout)rootView.findViewById(R.id.gsmConnectionTime);
		checkGSMConnection = (LinearLayout)rootView.findViewById(R.id.checkGSMConnection);
		checkGSMInfoButton = (ImageView)rootView.findViewById(R.id.checkGSMInfoButton);
		syncWifiOnlyInfoButton = (ImageView)rootView.findViewById(R.id.syncWifiOnlyInfoButton);
		gsmMobileDataText = (TextView)rootView.findViewById(R.id.gsmMobileDataText);
		// The banner is green when mobile data is on and red otherwise, and its text also tells
		// whether a SIM is present. The GSM checkbox listener repeats this choice with fresh
		// checks.
		if(((MainActivity)getActivity()).checkMobileDataEnabled()) {
			gsmMobileDataText.setBackgroundColor(Color.parseColor("#05a126"));
			gsmMobileDataText.setText(getString(R.string.mobile_data_enabled_text2));
		} else {
			gsmMobileDataText.setBackgroundColor(Color.parseColor("#c80d0d"));
			if(((MainActivity)getActivity()).checkSIM()) {
				gsmMobileDataText.setText(getString(R.string.mobile_data_disabled_text2));
			} else {
				gsmMobileDataText.setText(getString(R.string.mobile_data_disabled_no_sim_text));
			}
		}
		// Set before its listener exists, so restoring the saved state (default on) writes nothing
		// back.
		checkSyncWifiOnly.setChecked(prefs.getBoolean("SyncOnlyWiFi", true));
		
		pickerStartH = (NumberPicker) rootView.findViewById(R.id.startHourPicker);
		pickerStartM = (NumberPicker) rootView.findViewById(R.id.startMinutePicker);
		
		// A stored interval above 3600 is clamped to 3600 and saved, so 7200 becomes 3600. Values
		// at or below 3600, including 0 or negatives, are kept.
		if(prefs.getInt("syncCentralInterval", 60) > 3600) {
			prefs.edit().putInt("syncCentralInterval", 3600).commit();
		}
		int currentInterval = prefs.getInt("syncCentralInterval", 60);
		
		// Ticking the box here, before its listener is attached, only shows the saved state. The
		// banner and time section are shown or hidden to match.
		if(prefs.getBoolean("optionGSMConnectionMail", false)) {
			gsmConnectionCheckbox.setChecked(true);
			gsmMobileDataText.setVisibility(View.VISIBLE);
			gsmConnectionTime.setVisibility(View.VISIBLE);
		} else {
			gsmMobileDataText.setVisibility(View.GONE);
			gsmConnectionTime.setVisibility(View.GONE);
		}
		
		// With online sync off, the GSM row stays visible but faded to 30%, and its checkbox
		// cannot be changed.
		if(!prefs.getBoolean("OnlineSync", false)) {
			checkGSMConnection.setAlpha(0.3f);
			gsmConnectionCheckbox.setEnabled(false);
		}
		
		syncEntries = getResources().getStringArray(R.array.sync_interval_entries);
		syncEntriesValues = getResources().getStringArray(R.array.sync_interval_entriesvalues);
		
		List<String> entrylist = new ArrayList<String>();
		int posDefault = 0;
		// Finds the entry whose value equals the current interval; if none matches, position 0
		// stays selected. With the default of 60, the index holding "60" is chosen if the array
		// has one.
		for(int i=0; i<syncEntries.length; ++i) {
			entrylist.add(syncEntries[i]);
			// Every value must parse as an int, or parseInt throws and the page fails to build.
			if(Integer.parseInt(syncEntriesValues[i]) == currentInterval) {
				posDefault = i;
			}			
		}
	
		ArrayAdapter<String> syncInterval = new ArrayAdapter<String>(getActivity(), R.layout.spinner_small_item, entrylist);
		syncInterval.setDropDownViewResource(R.layout.spinner_dropdown_item);		
		syncIntervalSpinner.setAdapter(syncInterval);
		syncIntervalSpinner.setSelection(posDefault);
	
		if(prefs.getBoolean("SyncCurrentLocation", true)) {
			checkSyncLocation.setChecked(true);
		}
		
		if(prefs.getBoolean("SyncTimeControlled", false)) {
			checkSyncTimer.setChecked(true);
		}
		
		// A Spinner can report its initial selection through this listener once laid out. The
		// current value, or the first entry's if none matched, is then committed again, with a
		// vibration if enabled.
		syncIntervalSpinner.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if(prefs.getBoolean("CentralVibrateActive",false)) {
					vib.vibrate(30);;
				}
				prefs.edit().putInt("syncCentralInterval",Integer.parseInt(syncEntriesValues[position])).commit();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		// Tapping the row always opens the timer dialog, whatever the current state.
		buttonSyncTimer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(prefs.getBoolean("CentralVibrateActive",false)) {
					vib.vibrate(30);;
				}
				((MainActivity)getActivity()).setSyncTimerDialog();
			}			
		});
		
		checkSyncTimer.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(prefs.getBoolean("CentralVibrateActive",false)) {
					vib.vibrate(30);;
				}
				// If the timer was on, any change switches it off and shows a toast. If it was
				// off, ticking opens the dialog and leaves the preference to that dialog.
				if(prefs.getBoolean("SyncTimeControlled", false)) {
					prefs.edit().putBoolean("SyncTimeControlled", false).commit();
					Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.online_sync_timer_title).toUpperCase() + " " + getResources().getString(R.string.disabled), Toast.LENGTH_LONG).show();
				} else if(isChecked) {
					((MainActivity)getActivity()).setSyncTimerDialog();
        		}
				// The box never stays ticked from here. If it was ticked, this calls the listener
				// again with isChecked false, which finds the timer off and changes nothing but
				// can vibrate a second time.
				buttonView.setChecked(false);
			}			
		});
		
		// The row only flips the checkbox, so a row tap and a direct tap are saved the same way by
		// the checkbox listener.
		buttonSyncLocation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {			
				if(prefs.getBoolean("CentralVibrateActive",false)) {
					vib.vibrate(30);;
				}
				
				if(checkSyncLocation.isChecked()) {
					checkSyncLocation.setChecked(false);
				} else {
					checkSyncLocation.setChecked(true);
				}
			}			
		});
		
		checkSyncLocation.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(prefs.getBoolean("CentralVibrateActive",false)) {
					vib.vibrate(30);;
				}
				prefs.edit().putBoolean("SyncCurrentLocation", isChecked).commit();
        		// Setting the unchanged state again does not call this listener a second time.
        		buttonView.setChecked(isChecked);
			}			
		});
		
		// Works like the location row: the flip is saved by the checkbox listener.
		buttonSyncWifiOnly.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {			
				if(prefs.getBoolean("CentralVibrateActive",false)) {
					vib.vibrate(30);;
				}
				
				if(checkSyncWifiOnly.isChecked()) {
					checkSyncWifiOnly.setChecked(false);
				} else {
					checkSyncWifiOnly.setChecked(true);
				}
			}			
		});
				
		checkSyncWifiOnly.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(prefs.getBoolean("CentralVibrateActive",false)) {
					vib.vibrate(30);;
				}
				// Read back at start-up with default true, so Wi-Fi-only is on until the user
				// turns it off.
				prefs.edit().putBoolean("SyncOnlyWiFi", isChecked).commit();
        		buttonView.setChecked(isChecked);
			}			
		});
		
		syncWifiOnlyInfoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(prefs.getBoolean("CentralVibrateActive",false)) {
					vib.vibrate(30);
				}
				((MainActivity) getActivity()).showInfo(getString(R.string.sync_wifi_only_title), getString(R.string.sync_wifi_only_info_text));
			}			
		});
		
		// Saves the option first. When ticked, it refreshes the banner with a fresh mobile data
		// and SIM check and shows the banner and time section; when unticked, it hides both.
		gsmConnectionCheckbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(prefs.getBoolean("CentralVibrateActive",false)) {
					vib.vibrate(30);
				}
				
				prefs.edit().putBoolean("optionGSMConnectionMail", isChecked).commit();
				if(isChecked) {
					if(((MainActivity) getActivity()).checkMobileDataEnabled()) {
						gsmMobileDataText.setBackgroundColor(Color.parseColor("#05a126"));
						gsmMobileDataText.setText(getString(R.string.mobile_data_enabled_text2));
					} else {
						gsmMobileDataText.setBackgroundColor(Color.parseColor("#c80d0d"));
						if(((MainActivity) getActivity()).checkSIM()) {
							gsmMobileDataText.setText(getString(R.string.mobile_data_disabled_text2));
						} else {
							gsmMobileDataText.setText(getString(R.string.mobile_data_disabled_no_sim_text));
						}
					}
					gsmMobileDataText.setVisibility(View.VISIBLE);
					gsmConnectionTime.setVisibility(View.VISIBLE);
				} else {
					gsmMobileDataText.setVisibility(View.GONE);
					gsmConnectionTime.setVisibility(View.GONE);
				}
			}			
		});
		
		checkGSMInfoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(prefs.getBoolean("CentralVibrateActive",false)) {
					vib.vibrate(30);
				}
				((MainActivity) getActivity()).showInfo(getString(R.string.check_mail_gsm), getString(R.string.check_mail_gsm_info_text));
			}			
		});
                
        // Pads picker labels to two digits, so 7 shows as "07".
        Formatter f = new Formatter() {
			@Override
	        public String format(int value) {
	            return String.format("%02d", value);
	        }
        };
        
        // Set up only when the layout provides the picker. Hours run from 0 to 23 with default 9,
        // and every change is committed at once.
        if(pickerStartH != null) {
        	pickerStartH.setMinValue(0);
            pickerStartH.setMaxValue(23);
            pickerStartH.setValue(prefs.getInt("CheckGSMMailHour", 9));
            pickerStartH.setFormatter(f);
            MainActivity.setNumberPickerTextColor(pickerStartH, Color.WHITE);
            pickerStartH.setOnValueChangedListener(
            new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal){
                	prefs.edit().putInt("CheckGSMMailHour", newVal).commit();
                }
            });
        }
        
		// Minutes run from 0 to 59 with default 0, also committed on each change.
		if(pickerStartM != null) {
			pickerStartM.setMinValue(0);
            pickerStartM.setMaxValue(59);
            pickerStartM.setValue(prefs.getInt("CheckGSMMailMinute", 0));
            pickerStartM.setFormatter(f);
            MainActivity.setNumberPickerTextColor(pickerStartM, Color.WHITE);
            pickerStartM.setOnValueChangedListener(
            new NumberPicker.OnValueChangeListener() {
				@Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal){
					prefs.edit().putInt("CheckGSMMailMinute", newVal).commit();
                }
            });
        }
		
		// Written on every view creation, not only the first one.
		prefs.edit().putBoolean("FirstOpenedOnlineSync",true).commit();
		
		// Runs last so that it overrides the visibility set above by the GSM option. Type 1, also
		// the default when unset, hides the timer, location, Wi-Fi and GSM rows along with the
		// banner and time section, leaving the interval spinner.
		int nSystem = prefs.getInt("AlarmSystemType", 1);
		if(nSystem == 1) {
			buttonSyncTimer.setVisibility(View.GONE);
			buttonSyncLocation.setVisibility(View.GONE);
			buttonSyncWifiOnly.setVisibility(View.GONE);
			checkGSMConnection.setVisibility(View.GONE);
			gsmMobileDataText.setVisibility(View.GONE);
			gsmConnectionTime.setVisibility(View.GONE);
		}
		
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
}
