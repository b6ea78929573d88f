/*
 * Builds a settings fragment that lists the stored mail contacts from the "AlarmTab_Prefs" shared
 * preferences and writes every checkbox and picker change straight back to those preferences.
 * onCreateView reads the entry count under "mailCount" and inflates one row per contact, titled
 * from "mailEntry" plus its index. Only the first row carries the option checkboxes and the hour
 * and minute pickers, and their keys have no index, so those settings apply to the mail feature as
 * a whole. Taps on a row, its test button or the add button are handed to the host, which must be
 * a MainActivity because every handler casts to it. Each handler first vibrates for 30 ms when
 * "CentralVibrateActive" is set.
 */
package com.obrirex.alarmtab;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MailActivity extends Fragment {
    public static final String ITEM_NAME = "itemName";
    private LinearLayout buttonAdd;
    private LinearLayout mailExtraContainer,buttonMailPrealarm;
	private CheckBox checkboxMailPrealarm;
	/**
	 * Assigned in onCreateView and read by every listener below, so those listeners depend on that
	 * method having run first.
	 */
	SharedPreferences prefs;
	private Vibrator vib;
	
	   @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Must be set before any listener is attached, because each one reads prefs and vib when
		// it fires.
		prefs = getActivity().getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		vib = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

		View view = inflater.inflate(R.layout.mail_activity, container, false);
		buttonAdd = (LinearLayout) view.findViewById(R.id.buttonAdd);
		LinearLayout mailList = (LinearLayout) view.findViewById(R.id.mailList);
		TextView emptyText = (TextView) view.findViewById(R.id.mailEmptyText);
		mailExtraContainer = (LinearLayout) view.findViewById(R.id.mailOptions);
		buttonMailPrealarm = (LinearLayout) view.findViewById(R.id.mailPrealarmLine);
		checkboxMailPrealarm = (CheckBox) view.findViewById(R.id.mailPrealarmCheckbox);
		// Defaults to checked when the key has never been stored; this runs before the listener at
		// 57 is attached, so loading the state writes nothing back.
		checkboxMailPrealarm.setChecked(prefs.getBoolean("OptionMailPrealarm",true));
		// With the system type stored as 1, or absent (default 1), the whole prealarm option block
		// is hidden.
		if(prefs.getInt("AlarmSystemType",1) == 1) mailExtraContainer.setVisibility(View.GONE);
		
		buttonMailPrealarm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Tapping anywhere on the line flips the checkbox, and setChecked then fires the
            	// listener below, which persists the value; with vibration on, one tap therefore
            	// vibrates twice.
            	if (prefs.getBoolean("CentralVibrateActive",false)) vib.vibrate(30);
                if (checkboxMailPrealarm.isChecked()) checkboxMailPrealarm.setChecked(false);
                else  checkboxMailPrealarm.setChecked(true);
            }
		});
		checkboxMailPrealarm.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (prefs.getBoolean("CentralVibrateActive",false)) vib.vibrate(30);
                prefs.edit().putBoolean("OptionMailPrealarm", isChecked).commit();
            }
		});

		// With no entries the empty-state text stays visible and the option block is hidden by the
		// else branch at 222.
		int mailCount = prefs.getInt("mailCount", 0);
		if (mailCount > 0) {
			emptyText.setVisibility(View.GONE);	

			for (int i = 0; i < mailCount; i++) {
				View item;
				// Final copy of the loop index so the anonymous click handler can capture it, e.g.
				// the third row passes 2.
				final int pos = i;
				// These stay null for every row after the first; the null checks further down then
				// skip all option wiring for those rows.
				CheckBox pinCheckbox = null,chargerCheckbox = null,armingCheckbox = null,connectionCheckbox = null,noMessageAtNightCheckbox = null, gsmConnectionCheckbox = null;
                NumberPicker startHourPicker = null, startMinutePicker = null;
                RelativeLayout itemExtraOptions = null;
                LinearLayout mainEntry, checkGsmConnection, gsmConnectionTime;
                Button testButton;
                // Rows after the first use the plain layout, so only index 0 shows the shared
                // options.
                if (i>0) {
                	item = inflater.inflate(R.layout.list_item2, container, false);
                	mainEntry = (LinearLayout) item.findViewById(R.id.mainEntry);
                	testButton = (Button) item.findViewById(R.id.testButton);
                	gsmConnectionTime = null;
                } else {
                    item = inflater.inflate(R.layout.list_item2_w_checkbox3, container, false);
                    pinCheckbox = (CheckBox) item.findViewById(R.id.pinInfoCheckbox);
                    chargerCheckbox = (CheckBox) item.findViewById(R.id.chargerInfoCheckbox);
                    armingCheckbox = (CheckBox) item.findViewById(R.id.armingInfoCheckbox);
                    connectionCheckbox = (CheckBox) item.findViewById(R.id.connectionInfoCheckbox);
                    gsmConnectionCheckbox = (CheckBox) item.findViewById(R.id.gsmConnectionInfoCheckbox);
                    TextView mailInfoCheckboxText = (TextView) item.findViewById(R.id.connectionInfoCheckboxText);
                    mainEntry = (LinearLayout) item.findViewById(R.id.mainEntry);
                    testButton = (Button) item.findViewById(R.id.testButton);
                    gsmConnectionTime = (LinearLayout) item.findViewById(R.id.gsmConnectionTime);
                    checkGsmConnection = (LinearLayout) item.findViewById(R.id.checkGSMConnection);
                    itemExtraOptions = (RelativeLayout) item.findViewById(R.id.itemExtraOptions);
                    noMessageAtNightCheckbox = (CheckBox) item.findViewById(R.id.noMessageAtNightInfoCheckbox);
                    startHourPicker = (NumberPicker) item.findViewById(R.id.startHourPicker);
                    startMinutePicker = (NumberPicker) item.findViewById(R.id.startMinutePicker);
                    // Initial states are loaded before the listeners are attached at 134 onward,
                    // so no write-back or vibration happens while loading; only the PIN option
                    // defaults to on.
                    pinCheckbox.setChecked(prefs.getBoolean("optionPINMail", true));
                    chargerCheckbox.setChecked(prefs.getBoolean("optionChargerMail", false));
                    armingCheckbox.setChecked(prefs.getBoolean("optionArmingMail", false));
                    connectionCheckbox.setChecked(prefs.getBoolean("optionConnectionMail", false));
                    gsmConnectionCheckbox.setChecked(prefs.getBoolean("optionGSMConnectionMail", false));
                    noMessageAtNightCheckbox.setChecked(prefs.getBoolean("optionInfoNoMessageAtNightMail", false));
                    // Both GSM lines start hidden; the time line is made visible only from the GSM
                    // checkbox listener.
                    checkGsmConnection.setVisibility(View.GONE);
                    gsmConnectionTime.setVisibility(View.GONE);
                }
                View borderTop = item.findViewById(R.id.border_top);
                // Only the first row shows its top border.
                if (i==0) borderTop.setVisibility(View.VISIBLE);
				TextView title = (TextView) item.findViewById(R.id.listItemTitle);
				ImageView picto = (ImageView) item.findViewById(R.id.listPicto);
				// Pads picker values to two digits, e.g. 7 is shown as "07".
				NumberPicker.Formatter twoDigitFormatter = new NumberPicker.Formatter() {
        	        @Override
        	        public String format(int value) {
        	          return String.format("%02d", value);
        	        }
        	    };
				// Captured as final for the test button handler; a missing key gives an empty
				// title.
				final String name = prefs.getString("mailEntry" + i, "");
				picto.setImageResource(R.drawable.picto_mail);
				title.setText(name);
				
				mainEntry.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (prefs.getBoolean("CentralVibrateActive",false)) vib.vibrate(30);
						((MainActivity) getActivity()).askContactChoiseDialog(pos,"mail");
					}
				});
				testButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (prefs.getBoolean("CentralVibrateActive",false)) vib.vibrate(30);
						// checkSIM decides which host prompt is shown for the test mail; both
						// receive this row's name.
						if (((MainActivity) getActivity()).checkSIM()) ((MainActivity) getActivity()).showAsk4("test_mail", name);
						else ((MainActivity) getActivity()).showAsk("test_mail", name, 0);
					}
				});
				if (pinCheckbox != null){
					pinCheckbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
	                    @Override
	                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	                    	if (prefs.getBoolean("CentralVibrateActive",false)) vib.vibrate(30);
	                        prefs.edit().putBoolean("optionPINMail", isChecked).commit();
	                    }
					});
				}
				if (chargerCheckbox != null){
					chargerCheckbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
	                    @Override
	                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	                    	if (prefs.getBoolean("CentralVibrateActive",false)) vib.vibrate(30);
	                        prefs.edit().putBoolean("optionChargerMail", isChecked).commit();
	                    }
					});
				}
				if (armingCheckbox != null){
					armingCheckbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
	                    @Override
	                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	                    	if (prefs.getBoolean("CentralVibrateActive",false)) vib.vibrate(30);
	                        prefs.edit().putBoolean("optionArmingMail", isChecked).commit();
	                    }
					});
				}
				if (connectionCheckbox != null){
					connectionCheckbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
	                    @Override
	                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	                    	if (prefs.getBoolean("CentralVibrateActive",false)) vib.vibrate(30);
	                        prefs.edit().putBoolean("optionConnectionMail", isChecked).commit();
	                    }
					});
				}
				if (noMessageAtNightCheckbox != null){
					noMessageAtNightCheckbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
	                    @Override
	                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	                    	if (prefs.getBoolean("CentralVibrateActive",false)) vib.vibrate(30);
	                        prefs.edit().putBoolean("optionInfoNoMessageAtNightMail", isChecked).commit();
	                    }
					});
				}
				if (gsmConnectionCheckbox != null){
					// Final copy for the anonymous listener; it is non-null here because only the
					// first row assigns both this checkbox and the time line.
					final LinearLayout gsmConnectionTime1 = gsmConnectionTime;
					gsmConnectionCheckbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
	                    @Override
	                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	                    	if (prefs.getBoolean("CentralVibrateActive",false)) vib.vibrate(30);
	                        prefs.edit().putBoolean("optionGSMConnectionMail", isChecked).commit();
	                    	if (isChecked) gsmConnectionTime1.setVisibility(View.VISIBLE);
	                    	else gsmConnectionTime1.setVisibility(View.GONE);
	                    }
					});
				}
				// Hour range 0 to 23, default 9; each change is committed at once, so the stored
				// value always matches the picker.
				if (startHourPicker != null){
					startHourPicker.setMinValue(0);
		            startHourPicker.setMaxValue(23);
		            startHourPicker.setValue(prefs.getInt("CheckGSMMailHour",9));
		            startHourPicker.setFormatter(twoDigitFormatter);
		            MainActivity activity = (MainActivity) getActivity();
		            MainActivity.setNumberPickerTextColor(startHourPicker,Color.WHITE);
		            startHourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				        @Override
				        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				        	prefs.edit().putInt("CheckGSMMailHour", newVal).commit();
				        }
					});			
				}
				// Minute range 0 to 59, default 0, giving a stored check time of 09:00 until the
				// user changes it.
				if (startMinutePicker != null){
					startMinutePicker.setMinValue(0);
		            startMinutePicker.setMaxValue(59);
		            startMinutePicker.setValue(prefs.getInt("CheckGSMMailMinute",0));
		            startMinutePicker.setFormatter(twoDigitFormatter);
		            MainActivity activity = (MainActivity) getActivity();
		            MainActivity.setNumberPickerTextColor(startMinutePicker,Color.WHITE);
		            startMinutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				        @Override
				        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				        	prefs.edit().putInt("CheckGSMMailMinute", newVal).commit();
				        }
					});
				}
				mailList.addView(item);
				if(prefs.getInt("AlarmSystemType",1) == 1 && itemExtraOptions != null) itemExtraOptions.setVisibility(View.GONE);
			}
		} else mailExtraContainer.setVisibility(View.GONE);

		buttonAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (prefs.getBoolean("CentralVibrateActive",false)) vib.vibrate(30);
				// Dims the button for 50 ms as press feedback, then restores it and opens the
				// host's contact screen for mail.
				buttonAdd.setAlpha(0.7f);
				new Handler().postDelayed(new Runnable() {
		            @Override
		            public void run() {
		            	buttonAdd.setAlpha(1.0f);
		            	((MainActivity) getActivity()).showContact("mail", true, -1);
		            }
		        }, 50);
			}
		});
		// Marks the mail screen as opened; committed every time the view is created.
		prefs.edit().putBoolean("FirstOpenedMail", true).commit();
		return view;
	   }
	   
	   @Override
		public void onResume() {
			super.onResume();
		}
	   
}
