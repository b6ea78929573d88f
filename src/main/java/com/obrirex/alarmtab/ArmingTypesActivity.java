/*
 * Builds the arming-types settings screen as a Fragment. It inflates the layout, copies each
 * stored option from the AlarmTab_Prefs shared preferences into its checkbox, and then attaches
 * click and check listeners. Tapping a row either toggles that row's checkbox, opens a sub-page or
 * dialog through MainActivity, or starts PresenceVideoActivity for a presence test. Checkbox
 * listeners check each option's preconditions in the same preferences and write the result back
 * with commit. Some also copy the result into public fields of MainActivity, and when a
 * precondition fails they force the box off and show an info dialog. Initial states are set before
 * any listener is attached, so loading them writes nothing back.
 */
package com.obrirex.alarmtab;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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

/**
 * Keeps only view references, the vibrator and the preferences handle, all assigned in
 * onCreateView. Every listener reads CentralVibrateActive again when it fires, so a change made
 * elsewhere is seen without rebuilding the view.
 */
public class ArmingTypesActivity extends Fragment {

	public final static String ITEM_NAME = "itemName";
	/**
	 * Whole rows of the list. Tapping one acts on the option beside its checkbox, either by
	 * toggling that checkbox or by opening a further page or dialog.
	 */
	private RelativeLayout buttonPhone;
	private RelativeLayout buttonVoice;
	private RelativeLayout buttonLeaveWifi;
	private RelativeLayout buttonLeaveSP;
	private RelativeLayout buttonSMS;
	private RelativeLayout buttonPIN;
	private RelativeLayout buttonTimer;
	private RelativeLayout buttonPresence;
	private LinearLayout buttonPresence2;
	private Button buttonTestPresence;
	private RelativeLayout buttonArmingWarning;
	/**
	 * Checkboxes whose checked state mirrors the matching preference keys read in onCreateView.
	 */
	private CheckBox checkboxVoice;
	private CheckBox checkboxPhone;
	private CheckBox checkboxLeaveWifi;
	private CheckBox checkboxLeaveSP;
	private CheckBox checkboxSMS;
	private CheckBox checkboxPIN;
	private CheckBox checkboxPINArm;
	private CheckBox checkboxPINLogs;
	private CheckBox checkboxPINSensors;
	private RelativeLayout buttonPINArm;
	private RelativeLayout buttonPINLogs;
	private RelativeLayout buttonPINSensors;
	private CheckBox checkboxTimer;
	private CheckBox checkboxPresence;
	private CheckBox checkboxArmingWarning;
	private CheckBox checkboxRadioSensor;
	private ImageView infoButtonArmingWarning;
	private View infoButtonLeaveWifi;
	private View infoButtonLeaveSP;
	private RelativeLayout buttonRadioSensor;
	/**
	 * Gives 30 ms of tap feedback in every listener when CentralVibrateActive is true.
	 */
	private Vibrator vib;
	/**
	 * Shared by all listeners. Every write goes through commit, which is synchronous, so the value
	 * is stored before the listener returns.
	 */
	SharedPreferences prefs;
	
	/**
	 * Runs in a fixed order: get the preferences and vibrator, inflate and look up the views, copy
	 * stored options into the checkboxes, attach listeners, hide rows for system type 1, then
	 * record that the screen was opened. Because listeners are attached after the initial
	 * setChecked calls, loading does not trigger writes, vibration or info dialogs.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Every key read and written by this screen lives in this private preference file.
		prefs = getActivity().getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		
		vib = (Vibrator) getActivity().getSystemService(getActivity().VIBRATOR_SERVICE);

		View ArmingTypesView = inflater.inflate(R.layout.arming_types_activity,
				container, false);

		LinearLayout armingTypesList = (LinearLayout) ArmingTypesView.findViewById(R.id.armingTypesList);

		buttonPIN = (RelativeLayout) ArmingTypesView
				.findViewById(R.id.armingTypePIN);
		buttonPINArm = (RelativeLayout) ArmingTypesView
				.findViewById(R.id.PINArm);
		buttonPINLogs = (RelativeLayout) ArmingTypesView
				.findViewById(R.id.PINLogs);
		buttonPINSensors = (RelativeLayout) ArmingTypesView
				.findViewById(R.id.PINSensors);
		buttonVoice = (RelativeLayout) ArmingTypesView
				.findViewById(R.id.armingTypeVoice);
		buttonLeaveWifi = (RelativeLayout) ArmingTypesView
				.findViewById(R.id.armingTypeLeaveWifi);
		buttonLeaveSP = (RelativeLayout) ArmingTypesView
				.findViewById(R.id.armingTypeLeaveSP);
		buttonSMS = (RelativeLayout) ArmingTypesView
				.findViewById(R.id.armingTypeSMS);
		buttonPhone = (RelativeLayout) ArmingTypesView.findViewById(R.id.armingTypePhone);
		buttonRadioSensor = (RelativeLayout) ArmingTypesView.findViewById(R.id.armingTypeRadioSensor);
		buttonTimer = (RelativeLayout) ArmingTypesView
				.findViewById(R.id.armingTypeTimer);
		buttonPresence = (RelativeLayout) ArmingTypesView
				.findViewById(R.id.armingTypePresence);
		buttonPresence2 = (LinearLayout) ArmingTypesView
				.findViewById(R.id.mainEntryPresence);
		buttonArmingWarning = (RelativeLayout) ArmingTypesView
				.findViewById(R.id.armingTypeArmingWarning);
		buttonTestPresence = (Button) ArmingTypesView
				.findViewById(R.id.testButtonPresence);
		checkboxPIN = (CheckBox) ArmingTypesView.findViewById(R.id.checkboxPIN);
		checkboxPINArm = (CheckBox) ArmingTypesView.findViewById(R.id.checkboxPINArm);
		checkboxPINLogs = (CheckBox) ArmingTypesView.findViewById(R.id.checkboxPINLogs);
		checkboxPINSensors = (CheckBox) ArmingTypesView.findViewById(R.id.checkboxPINSensors);
		checkboxVoice = (CheckBox) ArmingTypesView
				.findViewById(R.id.checkboxVoice);
		checkboxLeaveWifi = (CheckBox) ArmingTypesView
				.findViewById(R.id.checkboxLeaveWifi);
		checkboxLeaveSP = (CheckBox) ArmingTypesView
				.findViewById(R.id.checkboxLeaveSP);
		checkboxSMS = (CheckBox) ArmingTypesView
				.findViewById(R.id.checkboxSMS);
		checkboxPhone = (CheckBox) ArmingTypesView
				.findViewById(R.id.checkboxPhone);
		checkboxRadioSensor = (CheckBox) ArmingTypesView
				.findViewById(R.id.checkboxRadioSensor);
		checkboxTimer = (CheckBox) ArmingTypesView
				.findViewById(R.id.checkboxTimer);
		checkboxPresence = (CheckBox) ArmingTypesView
				.findViewById(R.id.checkboxPresence);
		checkboxArmingWarning = (CheckBox) ArmingTypesView
				.findViewById(R.id.checkboxArmingWarning);
		infoButtonArmingWarning = (ImageView) ArmingTypesView
				.findViewById(R.id.ArmingWarningInfoButton);
		infoButtonLeaveWifi = (View) ArmingTypesView
				.findViewById(R.id.LeaveWifiInfoButton);
		infoButtonLeaveSP = (View) ArmingTypesView
				.findViewById(R.id.LeaveSPInfoButton);
		
		// Defaults matter here. With nothing stored, PIN logs, PIN sensors and arming-with-warning
		// start checked, and every other option starts unchecked.
		final boolean isOptionVoice = prefs.getBoolean("optionVoice", false);
		final boolean isOptionLeaveWifi = prefs.getBoolean("optionLeaveWifi", false);
		final boolean isOptionLeaveSP = prefs.getBoolean("optionLeaveSP", false);
		final boolean isOptionPIN = prefs.getBoolean("optionPIN", false);
		final boolean isOptionPINArm = prefs.getBoolean("optionPINArm", false);
		final boolean isOptionPINLogs = prefs.getBoolean("optionPINLogs", true);
		final boolean isOptionPINSensors = prefs.getBoolean("optionPINSensors", true);
		final boolean isOptionTimer = prefs.getBoolean("optionTimer", false);
		final boolean isOptionSMS = prefs.getBoolean("optionSMSCommand", false);
		final boolean isOptionPresence = prefs.getBoolean("optionPresence", false);
		final boolean isOptionPhone = prefs.getBoolean("optionPhoneCommand", false);
		final boolean isArmingIfWarning = prefs.getBoolean("ArmingIfWarning", true);
		
		if (isOptionVoice) {
			checkboxVoice.setChecked(true);
		}

		if (isOptionLeaveWifi) {
			checkboxLeaveWifi.setChecked(true);
		}

		if (isOptionLeaveSP) {
			checkboxLeaveSP.setChecked(true);
		}
		
		if (isOptionPhone) {
			checkboxPhone.setChecked(true);
		}
		
		// The PIN sub-rows follow the PIN option as it was stored when the view was built. They
		// are enabled at full opacity when it is on, and disabled and drawn at half opacity when
		// it is off. Ticking the PIN box on this screen does not change them, since its listener
		// only vibrates.
		if (isOptionPIN) {
			checkboxPIN.setChecked(true);
			buttonPINArm.setEnabled(true);
			buttonPINLogs.setEnabled(true);			
			checkboxPINArm.setEnabled(true);
			checkboxPINLogs.setEnabled(true);
			checkboxPINSensors.setEnabled(true);
			buttonPINArm.setAlpha(1f);
			buttonPINLogs.setAlpha(1f);	
			buttonPINSensors.setAlpha(1f);	
			
			
		} else {
			buttonPINArm.setEnabled(false);
			checkboxPINArm.setEnabled(false);
			buttonPINArm.setAlpha(0.5f);
			buttonPINLogs.setEnabled(false);
			buttonPINSensors.setEnabled(false);
			checkboxPINLogs.setEnabled(false);
			checkboxPINSensors.setEnabled(false);
			buttonPINLogs.setAlpha(0.5f);
			buttonPINSensors.setAlpha(0.5f);
		}
		
		// The sub-option boxes are loaded even when their rows are disabled, so their stored
		// values show greyed out.
		if (isOptionPINArm) {
			checkboxPINArm.setChecked(true);
		}
		
		if (isOptionPINLogs) {
			checkboxPINLogs.setChecked(true);
		}
		
		if (isOptionPINSensors) {
			checkboxPINSensors.setChecked(true);
		}
		
		if (isOptionTimer) {
			checkboxTimer.setChecked(true);
		}
		
		if (isOptionPresence) {
			checkboxPresence.setChecked(true);
		}

		if (isOptionSMS) {
			checkboxSMS.setChecked(true);
		}
		
		if (isArmingIfWarning) {
			checkboxArmingWarning.setChecked(true);
		}
		
		// Loaded straight from the stored flag. Like the others, this runs before the listener
		// below exists, so it writes nothing back.
		checkboxRadioSensor.setChecked(prefs.getBoolean("armingTypeRFID", false));
		
		
		// Tapping the voice row opens the voice sub-page rather than toggling. Each sub-page
		// opened from this screen is selected with the same arguments -1 and true.
		buttonVoice.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// The vibrate flag is read on each tap, so turning it off elsewhere takes effect
				// at once.
				if (prefs.getBoolean("CentralVibrateActive", false) == true) {
					vib.vibrate(30);
				}
				
				((MainActivity) getActivity()).SelectItem(((MainActivity) getActivity()).PAGE_SETTINGS_ARMING_TYPES_VOICE, -1, true);
				
			}
		});
		
		buttonLeaveWifi.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				if (prefs.getBoolean("CentralVibrateActive", false) == true) {
					vib.vibrate(30);
				}
				
				((MainActivity) getActivity()).SelectItem(((MainActivity) getActivity()).PAGE_SETTINGS_ARMING_TYPES_LEAVEWIFI, -1, true);
				
			}
		});
		
		buttonLeaveSP.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				if (prefs.getBoolean("CentralVibrateActive", false) == true) {
					vib.vibrate(30);
				}
				
				((MainActivity) getActivity()).SelectItem(((MainActivity) getActivity()).PAGE_SETTINGS_ARMING_TYPES_LEAVESP, -1, true);
				
			}
		});
		
		buttonSMS.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				if (prefs.getBoolean("CentralVibrateActive", false) == true) {
					vib.vibrate(30);
				}
				
				((MainActivity) getActivity()).SelectItem(((MainActivity) getActivity()).PAGE_SETTINGS_ARMING_TYPES_SMS, -1, true);
				
			}
		});
		
		// The phone row toggles its checkbox instead of navigating. The real check and write
		// happen in the checkbox's own listener, which may undo the toggle.
		buttonPhone.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				if (prefs.getBoolean("CentralVibrateActive", false) == true) {
					vib.vibrate(30);
				}
				
				if (checkboxPhone.isChecked()) {
					checkboxPhone.setChecked(false);
				} else {
					checkboxPhone.setChecked(true);
				}
				
			}
		});
		
		buttonPIN.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				if (prefs.getBoolean("CentralVibrateActive", false) == true) {
					vib.vibrate(30);
				}
				
				((MainActivity) getActivity()).SelectItem(((MainActivity) getActivity()).PAGE_SETTINGS_ARMING_TYPES_PIN, -1, true);
				
			}
		});
		
		// These rows toggle in place. Flipping the checkbox fires its change listener, and that
		// listener stores the new value.
		buttonPINArm.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				if (prefs.getBoolean("CentralVibrateActive", false) == true) {
					vib.vibrate(30);
				}
				
				if (checkboxPINArm.isChecked()) {
					checkboxPINArm.setChecked(false);
				} else {
					checkboxPINArm.setChecked(true);
				}
				
			}
		});
		
		buttonPINLogs.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				if (prefs.getBoolean("CentralVibrateActive", false) == true) {
					vib.vibrate(30);
				}
				
				if (checkboxPINLogs.isChecked()) {
					checkboxPINLogs.setChecked(false);
				} else {
					checkboxPINLogs.setChecked(true);
				}
				
			}
		});
		
		buttonPINSensors.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				if (prefs.getBoolean("CentralVibrateActive", false) == true) {
					vib.vibrate(30);
				}
				
				if (checkboxPINSensors.isChecked()) {
					checkboxPINSensors.setChecked(false);
				} else {
					checkboxPINSensors.setChecked(true);
				}
				
			}
		});
		
		// Tapping the warning row flips its checkbox, whose listener stores the new value.
		buttonArmingWarning.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				if (prefs.getBoolean("CentralVibrateActive", false) == true) {
					vib.vibrate(30);
				}
				
				if (checkboxArmingWarning.isChecked()) {
					checkboxArmingWarning.setChecked(false);
				} else {
					checkboxArmingWarning.setChecked(true);
				}
				
			}
		});
		
		// Timer and presence rows hand control to dialogs owned by MainActivity. This screen only
		// reads those two options and never writes them.
		buttonTimer.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				if (prefs.getBoolean("CentralVibrateActive", false) == true) {
					vib.vibrate(30);
				}
				
				((MainActivity) getActivity()).setTimerDialog(true);
			}
		});
		
		buttonPresence2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				if (prefs.getBoolean("CentralVibrateActive", false) == true) {
					vib.vibrate(30);
				}
				
				((MainActivity) getActivity()).setPresenceDialog(true);

			}
		});
		
		// Starts a presence test. The start time and an active flag are stored first, each with
		// its own commit, so both are in preferences before PresenceVideoActivity is launched.
		buttonTestPresence.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				if (prefs.getBoolean("CentralVibrateActive", false) == true) {
					vib.vibrate(30);
				}
				
				prefs.edit().putLong("PresenceVideoTestTime", System.currentTimeMillis()).commit();
				prefs.edit().putBoolean("PresenceVideoTestActive", true).commit();
				
				final Intent startAlarmIntent = getIntent(
						getActivity().getApplicationContext(),
						PresenceVideoActivity.class);

				startActivity(startAlarmIntent);
				// Replaces the default activity transition with a slide animation. It has to
				// follow startActivity to apply to that launch.
				getActivity().overridePendingTransition(R.animator.push_right_in,R.animator.push_left_out);
				
			}
		});
		
		// The radio-sensor row only flips its box. Whether the change is kept is decided by the
		// checkbox listener.
		buttonRadioSensor.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				if (prefs.getBoolean("CentralVibrateActive", false) == true) {
					vib.vibrate(30);
				}
				if (checkboxRadioSensor.isChecked()) {
					checkboxRadioSensor.setChecked(false);
				} else {
					checkboxRadioSensor.setChecked(true);
				}
				
			}
		});
		
		// Voice can be on only if voiceCommandCount is above zero. Example: with a count of 0,
		// ticking the box stores false, unticks it and shows the voice info. The untick fires this
		// listener again with false, which stores false once more but skips the info because
		// isChecked is now false.
		checkboxVoice.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
				if (prefs.getBoolean("CentralVibrateActive", false) == true) {
					vib.vibrate(30);
				}
				
				if (prefs.getInt("voiceCommandCount", 0) > 0) {
					((MainActivity) getActivity()).optionVoice = isChecked;
					prefs.edit().putBoolean("optionVoice", isChecked).commit();
					// Setting a box to the state it already has does not fire the listener again,
					// so this call ends the chain.
					btn.setChecked(isChecked);
				} else {
					((MainActivity) getActivity()).optionVoice = false;
					prefs.edit().putBoolean("optionVoice", false).commit();
					btn.setChecked(false);
					if (isChecked) {
						((MainActivity) getActivity()).showInfo(getResources().getString(R.string.voice_command), getResources().getString(R.string.voice_command_checkbox_info));
					}
				}
			}
		});


		// Uses the same gate as voice, keyed on leaveWifiCount, but there is no MainActivity field
		// to update. When the count is zero, the info dialog is shown whatever state was
		// requested.
		checkboxLeaveWifi.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
				if (prefs.getBoolean("CentralVibrateActive", false) == true) {
					vib.vibrate(30);
				}
				
				if (prefs.getInt("leaveWifiCount", 0) > 0) {
					prefs.edit().putBoolean("optionLeaveWifi", isChecked).commit();
					btn.setChecked(isChecked);
				} else {
					prefs.edit().putBoolean("optionLeaveWifi", false).commit();
					btn.setChecked(false);
					((MainActivity) getActivity()).showInfo(getResources().getString(R.string.leave_wifi_title), getResources().getString(R.string.leave_wifi_checkbox_info));
				}
			}
		});
		
		// Follows the Wi-Fi case for the SP option, gated on leaveSPCount.
		checkboxLeaveSP.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
				if (prefs.getBoolean("CentralVibrateActive", false) == true) {
					vib.vibrate(30);
				}
				
				if (prefs.getInt("leaveSPCount", 0) > 0) {
					prefs.edit().putBoolean("optionLeaveSP", isChecked).commit();
					btn.setChecked(isChecked);
				} else {
					prefs.edit().putBoolean("optionLeaveSP", false).commit();
					btn.setChecked(false);
					((MainActivity) getActivity()).showInfo(getResources().getString(R.string.leave_sp_title), getResources().getString(R.string.leave_sp_checkbox_info));
				}
			}
		});
		
		// SMS commands need three stored conditions, checked in order: optionPIN, then
		// optionSMSCommandVisited, then optionSMS. The first one that is false decides the info
		// text. For example, PIN on and settings visited but optionSMS off gives the no-SMS
		// message. Any failure stores false, clears MainActivity.optionSMSCommand and unticks the
		// box.
		checkboxSMS.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
				if (prefs.getBoolean("CentralVibrateActive", false) == true) {
					vib.vibrate(30);
				}
				
				if (prefs.getBoolean("optionPIN", false)) {
					
					//Überprüfen, ob Einstellungen zuerst aufgerufen wurden
					if (prefs.getBoolean("optionSMSCommandVisited", false)) {

						//SMS müssen aktiviert sein
						if (prefs.getBoolean("optionSMS", false)) {
							((MainActivity) getActivity()).optionSMSCommand = isChecked;
							prefs.edit().putBoolean("optionSMSCommand", isChecked).commit();
							btn.setChecked(isChecked);
							String infoText = getString(R.string.arming_type) + " " + getString(R.string.sms_commands_title).toUpperCase();
							
							if (isChecked) {
								
								infoText = infoText + " " + getString(R.string.enabled); 
							} else {
								
								infoText = infoText + " " + getString(R.string.disabled);
							}
							
							
						} else {
							((MainActivity) getActivity()).optionSMSCommand = false;
							prefs.edit().putBoolean("optionSMSCommand", false).commit();
							btn.setChecked(false);
							((MainActivity) getActivity()).showInfo(getResources().getString(R.string.sms_commands_title), getResources().getString(R.string.sms_commands_no_sms_info));
						}
					} else {
						((MainActivity) getActivity()).optionSMSCommand = false;
						prefs.edit().putBoolean("optionSMSCommand", false).commit();
						btn.setChecked(false);
						((MainActivity) getActivity()).showInfo(getResources().getString(R.string.sms_commands_title), getResources().getString(R.string.sms_commands_settings_info));
					}
				} else {
					((MainActivity) getActivity()).optionSMSCommand = false;
					prefs.edit().putBoolean("optionSMSCommand", false).commit();
					btn.setChecked(false);
					((MainActivity) getActivity()).showInfo(getResources().getString(R.string.sms_commands_title), getResources().getString(R.string.sms_commands_pin_info));
				}
			}
		});
		
		// Phone-call arming is accepted only when optionCall is true. Otherwise it is forced off
		// and the no-number info text is shown.
		checkboxPhone.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
				if (prefs.getBoolean("CentralVibrateActive", false) == true) {
					vib.vibrate(30);
				}
				
				if (prefs.getBoolean("optionCall", false)) {

					((MainActivity) getActivity()).optionPhoneCommand = isChecked;
					prefs.edit().putBoolean("optionPhoneCommand", isChecked).commit();
					btn.setChecked(isChecked);
					String infoText = getString(R.string.arming_type) + " " + getString(R.string.phone_call).toUpperCase();
					
					if (isChecked) {
						
						infoText = infoText + " " + getString(R.string.enabled); 
					} else {
						
						infoText = infoText + " " + getString(R.string.disabled);
					}
				} else {
					((MainActivity) getActivity()).optionPhoneCommand = false;
					prefs.edit().putBoolean("optionPhoneCommand", false).commit();
					btn.setChecked(false);
					((MainActivity) getActivity()).showInfo(getResources().getString(R.string.phone_call), getResources().getString(R.string.phone_command_no_number_text));
				}
			}
		});
		
		// The PIN box only vibrates. Its value is not written anywhere in this listener.
		checkboxPIN.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
				if (prefs.getBoolean("CentralVibrateActive", false) == true) {
					vib.vibrate(30);
				}
				
				
			}
		});
		
		// PIN sub-options are stored with no precondition. Only the arm option is also copied into
		// MainActivity.
		checkboxPINArm.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
				if (prefs.getBoolean("CentralVibrateActive", false) == true) {
					vib.vibrate(30);
				}
				
				((MainActivity) getActivity()).optionPINArm = isChecked;
				prefs.edit().putBoolean("optionPINArm", isChecked).commit();
				btn.setChecked(isChecked);
			}
		});
		
		checkboxPINLogs.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
				if (prefs.getBoolean("CentralVibrateActive", false) == true) {
					vib.vibrate(30);
				}
				
				prefs.edit().putBoolean("optionPINLogs", isChecked).commit();
				btn.setChecked(isChecked);
			}
		});
		
		checkboxPINSensors.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
				if (prefs.getBoolean("CentralVibrateActive", false) == true) {
					vib.vibrate(30);
				}
				
				prefs.edit().putBoolean("optionPINSensors", isChecked).commit();
				btn.setChecked(isChecked);
			}
		});
		
		// A tap is not taken as the new value. The box is set back to the timer value read when
		// the view was built, and the timer dialog is opened instead.
		checkboxTimer.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
				if (prefs.getBoolean("CentralVibrateActive", false) == true) {
					vib.vibrate(30);
				}
				
				btn.setChecked(isOptionTimer);
				
				((MainActivity) getActivity()).setTimerDialog(true);
				
			}
		});
		
		// Behaves like the timer box. The presence box is reset to its value from view creation,
		// and the presence dialog is opened.
		checkboxPresence.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
				if (prefs.getBoolean("CentralVibrateActive", false) == true) {
					vib.vibrate(30);
				}
				
				btn.setChecked(isOptionPresence);

				((MainActivity) getActivity()).setPresenceDialog(true);
			}
		});
		
		// Arming by radio sensor needs SensorFunctions.getSensortypeCount to report at least one
		// sensor for any of the four type codes passed. Otherwise the option is forced off and an
		// info dialog is shown. The flag is stored as armingTypeRFID and copied to MainActivity.
		checkboxRadioSensor.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
				if (prefs.getBoolean("CentralVibrateActive", false) == true) {
					vib.vibrate(30);
				}
				
				if (SensorFunctions.getSensortypeCount(getActivity().getApplicationContext(), 24) > 0
						|| SensorFunctions.getSensortypeCount(getActivity().getApplicationContext(), 27) > 0
						|| SensorFunctions.getSensortypeCount(getActivity().getApplicationContext(), 31) > 0
						|| SensorFunctions.getSensortypeCount(getActivity().getApplicationContext(), 35) > 0) {
					((MainActivity) getActivity()).armingTypeRFID = isChecked;
					prefs.edit().putBoolean("armingTypeRFID", isChecked).commit();
					btn.setChecked(isChecked);
				} else {
					((MainActivity) getActivity()).armingTypeRFID = false;
					prefs.edit().putBoolean("armingTypeRFID", false).commit();
					btn.setChecked(false);
					((MainActivity) getActivity()).showInfo(getResources().getString(R.string.radio_sensor5), getResources().getString(R.string.radio_sensor_checkbox_info));
				}
				
			}
		});
		
		// Stored with no precondition. The default of true read above applies until this listener
		// first writes.
		checkboxArmingWarning.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
				if (prefs.getBoolean("CentralVibrateActive", false) == true) {
					vib.vibrate(30);
				}
				
				prefs.edit().putBoolean("ArmingIfWarning", isChecked).commit();
				btn.setChecked(isChecked);
			}
			
		});

		buttonArmingWarning.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				if (prefs.getBoolean("CentralVibrateActive", false) == true) {
					vib.vibrate(30);
				}
				
				if (checkboxArmingWarning.isChecked()) {
					checkboxArmingWarning.setChecked(false);
				} else {
					checkboxArmingWarning.setChecked(true);
				}
				
			}
		});
		
		// Info buttons only show a text through MainActivity.showInfo2 and change no settings.
		infoButtonArmingWarning.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				if (prefs.getBoolean("CentralVibrateActive", false) == true) {
					vib.vibrate(30);
				}
				
				((MainActivity) getActivity()).showInfo2(getString(R.string.info_headline), getString(R.string.arming_if_warning_info_text));

			}
		});
		
		infoButtonLeaveWifi.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				if (prefs.getBoolean("CentralVibrateActive", false) == true) {
					vib.vibrate(30);
				}
				
				((MainActivity) getActivity()).showInfo2(getString(R.string.info_headline), getString(R.string.leave_wifi_info_button_text));

			}
		});
		
		infoButtonLeaveSP.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				if (prefs.getBoolean("CentralVibrateActive", false) == true) {
					vib.vibrate(30);
				}
				
				((MainActivity) getActivity()).showInfo2(getString(R.string.info_headline), getString(R.string.leave_sp_info_button_text));

			}
		});
		
		// System type defaults to 1 when unset. In that case the PIN sub-rows and the voice and
		// presence rows are set to GONE, so they are hidden and take no space in the layout.
		int systemType = prefs.getInt("AlarmSystemType", 1);
		if (systemType == 1) {
			buttonPINArm.setVisibility(View.GONE);
			buttonPINLogs.setVisibility(View.GONE);
			buttonPINSensors.setVisibility(View.GONE);
			buttonVoice.setVisibility(View.GONE);
			buttonPresence.setVisibility(View.GONE);
		}
		  
		// Marks that this screen has been opened. It is written again on every view creation.
		prefs.edit().putBoolean("FirstOpenedArmingTypes", true).commit();
		
		return ArmingTypesView;
		
	}

	
	@Override
	public void onResume() {
		super.onResume();
	}
	
    /**
     * Builds an explicit intent with CLEAR_TOP and SINGLE_TOP. If the target activity is already
     * in the task, the activities above it are finished and the existing instance is reused
     * instead of a new one being stacked.
     */
    private static Intent getIntent(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }
    

	
}
