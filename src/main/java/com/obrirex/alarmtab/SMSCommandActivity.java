/*
 * Provides a settings screen with a master notify checkbox and two sub-options, mail and SMS, each
 * saved to "AlarmTab_Prefs" under an "SMSCommandNotify" key. The sub-option rows are visible,
 * enabled and opaque only while the master is checked. The listeners keep master and sub-options
 * consistent: turning the master on while both sub-options are stored off checks both again, and
 * unchecking the last checked sub-option unchecks the master. All saved states are restored before
 * any listener is attached, so building the view writes nothing back.
 */
package com.obrirex.alarmtab;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;

public class SMSCommandActivity extends Fragment {
	public final static String ITEM_NAME = "itemName";

	private RelativeLayout buttonNotify;
	private RelativeLayout buttonNotifyMail;
	private RelativeLayout buttonNotifySMS;
	private CheckBox checkboxNotify;
	private CheckBox checkboxNotifyMail;
	private CheckBox checkboxNotifySMS;
	private Vibrator vib;
	
	SharedPreferences prefs;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		prefs = getActivity().getSharedPreferences("AlarmTab_Prefs", getActivity().MODE_PRIVATE);
		vib = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		
		View view = inflater.inflate(R.layout.sms_command_activity, container,
				false);

		buttonNotify = (RelativeLayout) view.findViewById(R.id.button_notify);
		buttonNotifyMail = (RelativeLayout) view.findViewById(R.id.button_notify_mail);
		buttonNotifySMS = (RelativeLayout) view.findViewById(R.id.button_notify_sms);
		checkboxNotify = (CheckBox) view.findViewById(R.id.checkbox_notify);
		checkboxNotifyMail = (CheckBox) view.findViewById(R.id.checkbox_notify_mail);
		checkboxNotifySMS = (CheckBox) view.findViewById(R.id.checkbox_notify_sms);
		
		// Defaults: the master is off and both sub-options are on, so enabling the master for the
		// first time shows both already checked.
		boolean optionNotify = prefs.getBoolean("SMSCommandNotify", false);
		boolean optionNotifyMail = prefs.getBoolean("SMSCommandNotifyMail", true);
		boolean optionNotifySMS = prefs.getBoolean("SMSCommandNotifySMS", true);
		
		if(optionNotify) {
			checkboxNotify.setChecked(true);
			buttonNotifyMail.setEnabled(true);
			buttonNotifySMS.setEnabled(true);
			buttonNotifyMail.setAlpha(1.0f);
			buttonNotifySMS.setAlpha(1.0f);
			checkboxNotifyMail.setEnabled(true);
			checkboxNotifySMS.setEnabled(true);
			buttonNotifyMail.setVisibility(View.VISIBLE);
			buttonNotifySMS.setVisibility(View.VISIBLE);
		}
		else {
			buttonNotifyMail.setEnabled(false);
			buttonNotifySMS.setEnabled(false);
			buttonNotifyMail.setAlpha(0.3f);
			buttonNotifySMS.setAlpha(0.3f);
			checkboxNotifyMail.setEnabled(false);
			checkboxNotifySMS.setEnabled(false);
			buttonNotifyMail.setVisibility(View.GONE);
			buttonNotifySMS.setVisibility(View.GONE);
		}
		// Restored whatever the master state is, so hidden sub-options keep their stored values
		// for when the master is turned on again.
		checkboxNotifyMail.setChecked(optionNotifyMail);
		checkboxNotifySMS.setChecked(optionNotifySMS);
		
			
		// A tap on this row only vibrates; the master setting changes through checkboxNotify
		// itself.
		buttonNotify.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(prefs.getBoolean("CentralVibrateActive", false))	
					vib.vibrate(30);
			}
		});
		
		// Flips the mail checkbox, and its change listener then saves the value and checks the
		// master.
		buttonNotifyMail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(prefs.getBoolean("CentralVibrateActive", false))	
					vib.vibrate(30);
				
				if(checkboxNotifyMail.isChecked())
					checkboxNotifyMail.setChecked(false);
				else
					checkboxNotifyMail.setChecked(true);
			}
		});
		
		buttonNotifySMS.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(prefs.getBoolean("CentralVibrateActive", false))	
					vib.vibrate(30);
				
				if(checkboxNotifySMS.isChecked())
					checkboxNotifySMS.setChecked(false);
				else
					checkboxNotifySMS.setChecked(true);
			}
		});
		
		checkboxNotify.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(prefs.getBoolean("CentralVibrateActive", false))	
					vib.vibrate(30);
				
				if(isChecked) {
					buttonNotifyMail.setEnabled(true);
					buttonNotifySMS.setEnabled(true);
					buttonNotifyMail.setAlpha(1.0f);
					buttonNotifySMS.setAlpha(1.0f);
					checkboxNotifyMail.setEnabled(true);
					checkboxNotifySMS.setEnabled(true);
					
					// This reads the stored values, which match the checkboxes because every
					// change is committed at once. For example, if both were stored false, both
					// get checked here, their listeners store true, and the master is not left on
					// with nothing selected.
					if(!prefs.getBoolean("SMSCommandNotifyMail", true) && !prefs.getBoolean("SMSCommandNotifySMS", true)) {
						checkboxNotifyMail.setChecked(true);
						checkboxNotifySMS.setChecked(true);
					}
					buttonNotifyMail.setVisibility(View.VISIBLE);
					buttonNotifySMS.setVisibility(View.VISIBLE);
				}
				else {
					buttonNotifyMail.setEnabled(false);
					buttonNotifySMS.setEnabled(false);
					buttonNotifyMail.setAlpha(0.3f);
					buttonNotifySMS.setAlpha(0.3f);
					checkboxNotifyMail.setEnabled(false);
					checkboxNotifySMS.setEnabled(false);
					buttonNotifyMail.setVisibility(View.GONE);
					buttonNotifySMS.setVisibility(View.GONE);
				}
				
				// Also runs when a sub-option listener unchecks the master, so the hiding and the
				// stored false apply on that path too.
				prefs.edit().putBoolean("SMSCommandNotify", isChecked).commit();
			}
		});
		
		checkboxNotifyMail.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(prefs.getBoolean("CentralVibrateActive", false))	
					vib.vibrate(30);
				
				prefs.edit().putBoolean("SMSCommandNotifyMail", isChecked).commit();
				
				// Example: mail checked and SMS unchecked; the user unchecks mail,
				// "SMSCommandNotifyMail" becomes false, and the master is unchecked, which hides
				// both rows.
				if(!isChecked && !checkboxNotifySMS.isChecked())
					checkboxNotify.setChecked(false);
			}
		});
		
		checkboxNotifySMS.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(prefs.getBoolean("CentralVibrateActive", false))	
					vib.vibrate(30);
				
				prefs.edit().putBoolean("SMSCommandNotifySMS", isChecked).commit();
				
				if(!isChecked && !checkboxNotifyMail.isChecked())
					checkboxNotify.setChecked(false);
			}
		});

		// Marks that this settings screen has been visited.
		prefs.edit().putBoolean("optionSMSCommandVisited", true).commit();
		
		return view;
	}

	/**
	 * Hides the host's progress indicator whenever this screen resumes; the host must be a
	 * MainActivity for the cast to succeed.
	 */
	@Override
	public void onResume() {
		((MainActivity)getActivity()).hideProgress();
		
		super.onResume();
	}
	
	
}
