/*
 * Shows a screen for choosing between two alarm system types, kept as AlarmSystemType 1 or 2 in
 * the AlarmTab_Prefs preferences. On open, a stored 1 (also the default when nothing is stored)
 * checks the first toggle, and any other value checks the second. A toggle click writes its type,
 * unchecks the other toggle and shows a progress message in MainActivity. 200 ms later it
 * reapplies the theme color and wallpaper, hides the progress and rebuilds the drawer. Info icons
 * expand or collapse their text, the hint checkbox persists ShowAlarmflowStartup, and the next
 * button opens the settings page. Every vibration here lasts 30 ms and fires only when
 * CentralVibrateActive is true, and the host must be MainActivity because getActivity() is cast to
 * it throughout.
 */
package com.obrirex.alarmtab;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

public class AlarmflowActivity extends Fragment {
	public static final String ITEM_NAME = "itemName";
	/**
	 * Opened in onCreateView before any listener is registered, so every listener below can read
	 * and write it directly.
	 */
	SharedPreferences prefs;
	private LinearLayout buttonInstant;
	private LinearLayout buttonMultiple;
	private Button buttonNext;
	private CheckBox checkboxInstant;
	private CheckBox checkboxMultiple;
	private CheckBox hintCheckbox;
	private ToggleButton toggleInstant;
	private ToggleButton toggleMultiple;
	private ImageView infoButtonInstant;
	private ImageView infoButtonMultiple;
	private TextView infoInstant;
	private TextView infoMultiple;
	private boolean lineInstantPressed=false;
	private boolean lineMultiplePressed=false;
	
	private Vibrator vib;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		prefs = getActivity().getSharedPreferences("AlarmTab_Prefs",
				Context.MODE_PRIVATE);
		vib = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		final View view = inflater.inflate(R.layout.alarmflow_activity_new,
				container, false);
		buttonInstant = (LinearLayout) view.findViewById(R.id.alarmflowInstantLine);
		buttonMultiple = (LinearLayout) view.findViewById(R.id.alarmflowMultipleLine);
		checkboxInstant = (CheckBox) view.findViewById(R.id.checkboxAlarmflowInstant);
		checkboxMultiple = (CheckBox) view.findViewById(R.id.checkboxAlarmflowMultiple);
		toggleInstant = (ToggleButton) view.findViewById(R.id.toggleInstant);
		toggleMultiple = (ToggleButton) view.findViewById(R.id.toggleMultiple);
		infoButtonInstant = (ImageView) view.findViewById(R.id.infoButtonInstant);
		infoButtonMultiple = (ImageView) view.findViewById(R.id.infoButtonMultiple);
		infoInstant = (TextView) view.findViewById(R.id.infoInstant);
		infoMultiple = (TextView) view.findViewById(R.id.infoMultiple);
		buttonNext = (Button) view.findViewById(R.id.nextButton);
		hintCheckbox = (CheckBox) view.findViewById(R.id.checkboxHint);
		
		//load current alarm system type
		int currentAlarmSystemType=prefs.getInt("AlarmSystemType", 1);
		
		//load "dont show this again hint" settings
		if(prefs.getBoolean("ShowAlarmflowStartup", false))
			hintCheckbox.setChecked(true);
		
		//show active alarm system type
		if(currentAlarmSystemType==1)
			toggleInstant.setChecked(true);
		else
			toggleMultiple.setChecked(true);
		
		// Returning false for every action leaves the touch unconsumed, so the toggle's own press
		// and click handling still runs and the click listener below fires.
		toggleInstant.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
					return false;
				}
				else
					return false;
			}
		});
		toggleMultiple.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
					return false;
				}
				else
					return false;
			}
		});
		
		toggleInstant.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(prefs.getBoolean("CentralVibrateActive", false))
					vib.vibrate(30);
				((MainActivity)getActivity()).showProgress(getString(R.string.changing_alarmsystem), false);
				// The toggle's own click has already flipped its state, so a tap on an already
				// checked toggle unchecks it; setting both states explicitly restores it and keeps
				// exactly one toggle checked.
				toggleMultiple.setChecked(false);
				toggleInstant.setChecked(true);
				// commit writes before returning, so the new type is stored before the delayed
				// work runs.
				prefs.edit().putInt("AlarmSystemType", 1).commit();
				// Created on the main thread, the handler posts the runnable back to the main
				// looper.
				final Handler handler =new Handler();
				// Captured now because getActivity() returns null once the fragment is detached,
				// which can happen within the 200 ms delay.
				final MainActivity activity = (MainActivity)getActivity();
				// The delay hands control back to the main thread, so the progress message can be
				// drawn before this work runs there.
				handler.postDelayed(new Runnable() {
				  @Override
				  public void run() {
						activity.mDrawerLayout.setBackgroundColor(GeneralFunctions.getThemeColor(activity.getApplicationContext()));
						GeneralFunctions.setAndroidWallpaper(activity.getApplicationContext());
						activity.hideProgress();
						activity.setDrawer();
				  }
				}, 200);
			}
		});
		toggleInstant.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
			}
		});
		toggleMultiple.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(prefs.getBoolean("CentralVibrateActive", false))
					vib.vibrate(30);
				((MainActivity)getActivity()).showProgress(getString(R.string.changing_alarmsystem), false);
				// Mirror of the first toggle with type 2; the same re-check applies when this
				// toggle is already active.
				toggleInstant.setChecked(false);
				toggleMultiple.setChecked(true);
				prefs.edit().putInt("AlarmSystemType", 2).commit();
				final Handler handler =new Handler();
				final MainActivity activity = (MainActivity)getActivity();
				handler.postDelayed(new Runnable() {
				  @Override
				  public void run() {
						activity.mDrawerLayout.setBackgroundColor(GeneralFunctions.getThemeColor(activity.getApplicationContext()));
						GeneralFunctions.setAndroidWallpaper(activity.getApplicationContext());
						activity.hideProgress();
						activity.setDrawer();
				  }
				}, 200);
			}
		});
		toggleMultiple.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
			}
		});

		//set on click action for info buttons
		infoButtonInstant.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// GONE becomes VISIBLE, while VISIBLE or INVISIBLE becomes GONE, so repeated taps
				// alternate between shown and hidden.
				if(infoInstant.getVisibility()==View.GONE)
					infoInstant.setVisibility(View.VISIBLE);
				else
					infoInstant.setVisibility(View.GONE);
			}
		});
		infoButtonMultiple.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(infoMultiple.getVisibility()==View.GONE)
					infoMultiple.setVisibility(View.VISIBLE);
				else
					infoMultiple.setVisibility(View.GONE);
			}
		});
		
		//set on check listener for hint checkbox
		hintCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			// Registered after the checkbox is set from the stored value, so loading that value
			// neither vibrates nor writes it back.
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(prefs.getBoolean("CentralVibrateActive", false))
					vib.vibrate(30);
				prefs.edit().putBoolean("ShowAlarmflowStartup", isChecked).commit();
			}
		});
		
		//button next listener
		buttonNext.setOnClickListener(new View.OnClickListener() {
			
			// Hands navigation to MainActivity.SelectItem with PAGE_SETTINGS, 0 and true.
			@Override
			public void onClick(View v) {
				if(prefs.getBoolean("CentralVibrateActive", false))
					vib.vibrate(30);
				((MainActivity)getActivity()).SelectItem(MainActivity.PAGE_SETTINGS, 0, true);
			}
		});
		
		// Written on every view creation and never cleared here, so once the screen has been shown
		// the flag stays true.
		prefs.edit().putBoolean("FirstOpenedAlarmflow", true).commit();
		return view;
	}
	
	/**
	 * Clears MainActivity's wasBTSSeekerPlayed flag each time this screen resumes, before the
	 * framework's own resume handling.
	 */
	@Override
	public void onResume() {
		((MainActivity)getActivity()).wasBTSSeekerPlayed=false;
		super.onResume();
	}

	/**
	 * SINGLE_TOP with CLEAR_TOP makes an existing instance of the target activity receive the
	 * intent after the activities above it are removed, instead of a new instance being created.
	 */
	private static Intent getIntent(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}
	
	/**
	 * Hides any progress message a toggle left showing when the screen stops; a pending delayed
	 * runnable still calls hideProgress on the captured activity afterwards.
	 */
	@Override
	public void onStop() {
		((MainActivity) getActivity()).hideProgress();
		super.onStop();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
