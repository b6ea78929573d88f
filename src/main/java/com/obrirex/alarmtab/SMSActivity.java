/*
 * Shows the list of SMS recipients kept in the "AlarmTab_Prefs" preferences and binds every
 * checkbox to a preference key, so each toggle is saved at once. The entry count comes from
 * "smsCount" and each name from "smsEntry" plus the index. Row 0 gets a full layout that also
 * carries the global SMS options; later rows only get a per-entry command checkbox. Taps on a row,
 * its test button or the add button are passed to the host activity, which is cast to
 * MainActivity. When the "CentralVibrateActive" key is set, every handler first vibrates for 30
 * ms.
 */
package com.obrirex.alarmtab;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SMSActivity extends Fragment {
	public final static String ITEM_NAME = "itemName";
	
    /**
     * Opened in onCreateView and then shared by every listener below, so all reads and writes go
     * to the same private preferences file.
     */
    SharedPreferences prefs;

	private LinearLayout buttonAdd;
	private LinearLayout smsExtraContainer;
	private LinearLayout buttonSMSPrealarm;
	private CheckBox checkboxSMSPrealarm;
	private Vibrator vib;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		prefs = getActivity().getSharedPreferences("AlarmTab_Prefs", getActivity().MODE_PRIVATE);
		vib = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		
		View view = inflater.inflate(R.layout.sms_activity, container, false);

		buttonAdd = (LinearLayout) view.findViewById(R.id.buttonAdd);
		LinearLayout smsList = (LinearLayout) view.findViewById(R.id.smsList);
		
		TextView emptyText = (TextView) view.findViewById(R.id.smsEmptyText);
		
		smsExtraContainer = (LinearLayout) view.findViewById(R.id.smsOptions);
		
		buttonSMSPrealarm = (LinearLayout) view.findViewById(R.id.smsPrealarmLine);
		checkboxSMSPrealarm = (CheckBox) view.findViewById(R.id.smsPrealarmCheckbox);
		
		
		// Restored before the change listener is attached, so setting the saved state here neither
		// writes the preference back nor vibrates. A missing key counts as checked.
		checkboxSMSPrealarm.setChecked(prefs.getBoolean("OptionSMSPrealarm", true));


		// A missing "AlarmSystemType" key reads as 1, so the SMS options block is hidden by
		// default.
		if (prefs.getInt("AlarmSystemType", 1) == 1) {
			smsExtraContainer.setVisibility(View.GONE);
		}

		
		// A tap on the whole line only flips the checkbox, and the checkbox listener does the
		// saving. With vibration on, one tap therefore vibrates twice: once here and once in that
		// listener.
		buttonSMSPrealarm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(prefs.getBoolean("CentralVibrateActive", false))	
					vib.vibrate(30);
				
				if(checkboxSMSPrealarm.isChecked())
					checkboxSMSPrealarm.setChecked(false);
				else
					checkboxSMSPrealarm.setChecked(true);
			}
		});
		
		checkboxSMSPrealarm.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(prefs.getBoolean("CentralVibrateActive", false))	
					vib.vibrate(30);
				
				// commit() writes synchronously, so the value is on disk before the handler
				// returns.
				prefs.edit().putBoolean("OptionSMSPrealarm", isChecked).commit();
			}
		});
		
		
		
		
		// A missing count reads as 0. The empty-state text then stays visible and the else branch
		// hides the options block.
		int count = prefs.getInt("smsCount", 0);
		
		if(count > 0) {
			
			emptyText.setVisibility(View.GONE);
			
			String name;
			
			// Add Entries
			for (int i = 0; i < count; i++) {
				
				// Anonymous listeners can only capture effectively final locals, so the loop index
				// is copied into this per-row constant.
				final int position = i;
				
				View item;
				
				LinearLayout mainEntry;
				// These stay null on rows after the first, so the null checks further down attach
				// the global option listeners only once, for row 0.
				CheckBox pinInfoCheckbox = null;
				CheckBox commandInfoCheckbox = null;
				CheckBox chargerInfoCheckbox = null;
				CheckBox armingInfoCheckbox = null;
				CheckBox connectionInfoCheckbox = null;
				CheckBox rebootInfoCheckbox = null;
				CheckBox batteryInfoCheckbox = null;
				CheckBox noMessageAtNightInfoCheckbox = null;

				TextView connectionInfoText = null;
				
				RelativeLayout extraOptions = null;
				Button testButton;
				
				if (i > 0) {
					// Rows after the first use a smaller layout that only has the command checkbox
					// and the test button.
					item = inflater.inflate(R.layout.list_item2_w_checkbox2, container, false);
					mainEntry = (LinearLayout)item.findViewById(R.id.mainEntry);
			
					commandInfoCheckbox = (CheckBox) item.findViewById(R.id.commandInfoCheckbox);
					commandInfoCheckbox.setChecked(prefs.getBoolean("smsEntryCommand" + i, true));
					
					testButton = (Button) item.findViewById(R.id.testButton);
				}
				else {
					item = inflater.inflate(R.layout.list_item2_w_checkbox, container, false);
					mainEntry = (LinearLayout)item.findViewById(R.id.mainEntry);
			
					pinInfoCheckbox = (CheckBox) item.findViewById(R.id.pinInfoCheckbox);
					commandInfoCheckbox = (CheckBox) item.findViewById(R.id.commandInfoCheckbox);
					chargerInfoCheckbox = (CheckBox) item.findViewById(R.id.chargerInfoCheckbox);
					armingInfoCheckbox = (CheckBox) item.findViewById(R.id.armingInfoCheckbox);
					connectionInfoCheckbox = (CheckBox) item.findViewById(R.id.connectionInfoCheckbox);
					connectionInfoText = (TextView) item.findViewById(R.id.connectionInfoCheckboxText);
					rebootInfoCheckbox = (CheckBox) item.findViewById(R.id.rebootInfoCheckbox);
					batteryInfoCheckbox = (CheckBox) item.findViewById(R.id.batteryInfoCheckbox);
					testButton = (Button) item.findViewById(R.id.testButton);
					
					extraOptions = (RelativeLayout) item.findViewById(R.id.itemExtraOptions);
					
					noMessageAtNightInfoCheckbox = (CheckBox) item.findViewById(R.id.noMessageAtNightInfoCheckbox);
					
					connectionInfoText.setText(R.string.info_connection_wifi_text);
					
					// Every key here except "smsEntryCommand"+i is global rather than per entry.
					// The defaults are true for PIN, command, reboot and battery, and false for
					// charger, arming, connection and night.
					pinInfoCheckbox.setChecked(prefs.getBoolean("optionPINSMS", true));
					commandInfoCheckbox.setChecked(prefs.getBoolean("smsEntryCommand" + i, true));
					chargerInfoCheckbox.setChecked(prefs.getBoolean("optionChargerSMS", false));
					armingInfoCheckbox.setChecked(prefs.getBoolean("optionArmingSMS", false));
					connectionInfoCheckbox.setChecked(prefs.getBoolean("optionConnectionSMS", false));
					rebootInfoCheckbox.setChecked(prefs.getBoolean("optionInfoRebootSMS", true));
					batteryInfoCheckbox.setChecked(prefs.getBoolean("optionInfoBatterySMS", true));
					noMessageAtNightInfoCheckbox.setChecked(prefs.getBoolean("optionInfoNoMessageAtNightSMS", false));
					
				}
				
				View borderTop = item.findViewById(R.id.border_top);
				// Only the first row shows its top border, which gives the list a single top edge.
				if(i == 0)
					borderTop.setVisibility(View.VISIBLE);

				TextView listItemTitle = (TextView)item.findViewById(R.id.listItemTitle);
				ImageView listPicto = (ImageView)item.findViewById(R.id.listPicto);
				
				// A missing name yields an empty title rather than null.
				name = prefs.getString("smsEntry" + i, "");
				listPicto.setImageResource(R.drawable.picto_sms);
				listItemTitle.setText(name);

				// Opens the contact choice for this row's index with the "sms" type.
				mainEntry.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(prefs.getBoolean("CentralVibrateActive", false))	
							vib.vibrate(30);
						
						((MainActivity)getActivity()).askContactChoiseDialog(position, "sms");
					}
				});
				
				// name is reassigned on every pass, so its current value is frozen here for this
				// row's test button.
				final String finalName = name;
				testButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(prefs.getBoolean("CentralVibrateActive", false))	
							vib.vibrate(30);
						
						((MainActivity)getActivity()).showAsk("test_sms", finalName, 0);
					}
				});
				
				// Both layout branches look this checkbox up, so each row gets a listener that
				// writes its own key. For example, row 2 writes "smsEntryCommand2".
				if(commandInfoCheckbox != null) {
					final int finalI = i;
					commandInfoCheckbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if(prefs.getBoolean("CentralVibrateActive", false))	
								vib.vibrate(30);
							
							prefs.edit().putBoolean("smsEntryCommand" + finalI, isChecked).commit();
						}
					});
				}
				
				// pinInfoCheckbox and the following option checkboxes are only non-null on row 0.
				if(pinInfoCheckbox != null) {
					pinInfoCheckbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if(prefs.getBoolean("CentralVibrateActive", false))	
								vib.vibrate(30);
							
							prefs.edit().putBoolean("optionPINSMS", isChecked).commit();
						}
					});
				}
				
				if(chargerInfoCheckbox != null) {
					chargerInfoCheckbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if(prefs.getBoolean("CentralVibrateActive", false))	
								vib.vibrate(30);
							
							prefs.edit().putBoolean("optionChargerSMS", isChecked).commit();
						}
					});
				}
				if(armingInfoCheckbox != null) {
					armingInfoCheckbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if(prefs.getBoolean("CentralVibrateActive", false))	
								vib.vibrate(30);
							
							prefs.edit().putBoolean("optionArmingSMS", isChecked).commit();
						}
					});
				}
				if(connectionInfoCheckbox != null) {
					connectionInfoCheckbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if(prefs.getBoolean("CentralVibrateActive", false))	
								vib.vibrate(30);
							
							prefs.edit().putBoolean("optionConnectionSMS", isChecked).commit();
						}
					});
				}
				if(rebootInfoCheckbox != null) {
					rebootInfoCheckbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if(prefs.getBoolean("CentralVibrateActive", false))	
								vib.vibrate(30);
							
							prefs.edit().putBoolean("optionInfoRebootSMS", isChecked).commit();
						}
					});
				}
				if(batteryInfoCheckbox != null) {
					batteryInfoCheckbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if(prefs.getBoolean("CentralVibrateActive", false))	
								vib.vibrate(30);
							
							prefs.edit().putBoolean("optionInfoBatterySMS", isChecked).commit();
						}
					});
				}
				if(noMessageAtNightInfoCheckbox != null) {
					noMessageAtNightInfoCheckbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if(prefs.getBoolean("CentralVibrateActive", false))	
								vib.vibrate(30);
							
							prefs.edit().putBoolean("optionInfoNoMessageAtNightSMS", isChecked).commit();
						}
					});
				}


				// Rows are appended in index order, 0 to count-1, which matches the indices
				// captured by their listeners.
				smsList.addView(item);


				// extraOptions is only set for row 0, so this hides the first row's extra block
				// when the system type is 1.
				if (prefs.getInt("AlarmSystemType", 1) == 1) {
					if(extraOptions != null)
						extraOptions.setVisibility(View.GONE);
				}
			}


		} else {
			smsExtraContainer.setVisibility(View.GONE);
		}
		
		

		
		// Dims the add button to 0.7 for 50 ms as tap feedback, then restores it and opens the
		// contact screen with -1 in place of an entry index.
		buttonAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(prefs.getBoolean("CentralVibrateActive", false))	
					vib.vibrate(30);
				
				buttonAdd.setAlpha(0.7f);
				
				// A Handler created without arguments binds to the current thread's looper, which
				// is the UI thread here, so run() may touch views.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						buttonAdd.setAlpha(1.0f);
						((MainActivity)getActivity()).showContact("sms", true, -1);
					}
				}, 50);
			}
		});
		

		// Written each time the view is created, marking that this screen has been opened at least
		// once.
		prefs.edit().putBoolean("FirstOpenedSMS", true).commit();
		
		
        return view;
	}

	
	@Override
	public void onResume() {
		super.onResume();
	}

}
