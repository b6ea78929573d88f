/*
 * Settings page for the arming countdown, the alarm delay and two beep switches. onCreateView
 * shows both delays as second counts read from AlarmTab_Prefs, with defaults taken from
 * MainActivity fields, and sets the checkboxes before attaching listeners. The delay rows open
 * MainActivity pickers, while each beep row toggles its checkbox, whose change listener commits
 * the new value to preferences. Opening the page also records FirstOpenedArmingDelays.
 */
package com.obrirex.alarmtab;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DelaysActivity extends Fragment {

	private RelativeLayout buttonCountdown;
	private RelativeLayout buttonAlarmDelay;
	private RelativeLayout buttonBeep;
	private RelativeLayout buttonBeep2;

	/**
	 * Checkbox state mirrors the alarmBeep and alarmDelayBeep preferences; only their change
	 * listeners write those keys.
	 */
	private CheckBox checkboxBeep;
	private CheckBox checkboxBeep2;

	private View lineBorderBeep2;
	private View lineBorderDelayAlarm;
	
	SharedPreferences prefs;

	private Vibrator vib;

	public static final String ITEM_NAME = "itemName";

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		prefs = getActivity().getSharedPreferences("AlarmTab_Prefs", getActivity().MODE_PRIVATE);

		vib = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

		View rootView = inflater.inflate(R.layout.delays_activity, container, false);

		buttonCountdown = (RelativeLayout) rootView.findViewById(R.id.delayCountdown);
		buttonAlarmDelay = (RelativeLayout) rootView.findViewById(R.id.delayAlarmDelay);
		buttonBeep = (RelativeLayout) rootView.findViewById(R.id.delayBeep);
		checkboxBeep = (CheckBox) rootView.findViewById(R.id.beepCheckbox);
		buttonBeep2 = (RelativeLayout) rootView.findViewById(R.id.delayBeep2);
		checkboxBeep2 = (CheckBox) rootView.findViewById(R.id.beepCheckbox2);

		lineBorderBeep2 = rootView.findViewById(R.id.delayBeep2Border);
		lineBorderDelayAlarm = rootView.findViewById(R.id.delayAlarmBorder);


	    TextView delaysSubtext1 = (TextView) rootView.findViewById(R.id.subtextCountdown);
	    TextView delaysSubtext2 = (TextView) rootView.findViewById(R.id.subtextAlarmDelay);

		
	    int countdownValue = prefs.getInt("valueCountdown", ((MainActivity)getActivity()).defaultValueCountdown);
	    int alarmDelayValue = prefs.getInt("valueAlarmDelay", ((MainActivity)getActivity()).defaultValueAlarmDelay);
	    boolean alarmBeep = prefs.getBoolean("alarmBeep", ((MainActivity)getActivity()).defaultBeep);
	    // Unlike the other three values, alarmDelayBeep defaults to a fixed true and not to a
	    // MainActivity field.
	    boolean alarmDelayBeep = prefs.getBoolean("alarmDelayBeep", true);

	    // A value of 0 shows the no_delay text, 1 uses the singular second, and any other value
	    // uses the plural; for example, 30 gives "30 " followed by the seconds string, and a
	    // negative value would also take the plural branch.
	    if(countdownValue == 0)
	    {
	    	delaysSubtext1.setText(getResources().getString(R.string.no_delay));
	    }
	    else if(countdownValue == 1)
	    {
	    	delaysSubtext1.setText(countdownValue + " " + getResources().getString(R.string.second));
	    }
	    else
	    {
	    	delaysSubtext1.setText(countdownValue + " " + getResources().getString(R.string.seconds));
	    }
	    
	    if(alarmDelayValue  == 0)
	    {
	    	delaysSubtext2.setText(getResources().getString(R.string.no_delay));
	    }
	    else if(alarmDelayValue  == 1)
	    {
	    	delaysSubtext2.setText(alarmDelayValue  + " " + getResources().getString(R.string.second));
	    }
	    else
	    {
	    	delaysSubtext2.setText(alarmDelayValue  + " " + getResources().getString(R.string.seconds));
	    }

		// These are set before the change listeners are attached below, so restoring the saved
		// state neither rewrites preferences nor vibrates.
		checkboxBeep.setChecked(alarmBeep);
		checkboxBeep2.setChecked(alarmDelayBeep);

		// AlarmSystemType defaults to 1; type 2 hides the alarm-delay beep row and its divider,
		// while the checkbox keeps its stored value.
		if(prefs.getInt("AlarmSystemType", 1) == 2)
		{
			buttonBeep2.setVisibility(View.GONE);
			lineBorderBeep2.setVisibility(View.GONE);
		}
	    
	    // The countdown and alarm_delay rows pass their key to MainActivity.showPicker; the
	    // subtexts here are set only in onCreateView.
	    buttonCountdown.setOnClickListener(new RelativeLayout.OnClickListener() {

	        @Override
	        public void onClick(View v) {

	        	// perform action on click

				if(prefs.getBoolean("CentralVibrateActive", false))
				{
					vib.vibrate(30);
				}

	        	((MainActivity)getActivity()).showPicker("countdown");

	        }
	    });

	    buttonAlarmDelay.setOnClickListener(new RelativeLayout.OnClickListener() {

	        @Override
	        public void onClick(View v) {

	        	// perform action on click

				if(prefs.getBoolean("CentralVibrateActive", false))
				{
					vib.vibrate(30);
				}

	        	((MainActivity)getActivity()).showPicker("alarm_delay");

	        }
	    });

	    // Tapping the row flips the checkbox, which fires its change listener; with
	    // CentralVibrateActive set, one tap therefore vibrates twice, once here and once in the
	    // listener.
	    buttonBeep.setOnClickListener(new RelativeLayout.OnClickListener() {

	        @Override
	        public void onClick(View v) {

	        	// perform action on click

				if(prefs.getBoolean("CentralVibrateActive", false))
				{
					vib.vibrate(30);
				}

	        	if(checkboxBeep.isChecked())
	        	{
	        	    checkboxBeep.setChecked(false);
	        	}
	        	else
	        	{
	        		checkboxBeep.setChecked(true);
	        	}

	        }
	    });
	    
	    buttonBeep2.setOnClickListener(new RelativeLayout.OnClickListener() {

	        @Override
	        public void onClick(View v) {

	        	// perform action on click

				if(prefs.getBoolean("CentralVibrateActive", false))
				{
					vib.vibrate(30);
				}

	        	if(checkboxBeep2.isChecked())
	        	{
	        	    checkboxBeep2.setChecked(false);
	        	}
	        	else
	        	{
	        		checkboxBeep2.setChecked(true);
	        	}

	        }
	    });
	    
	    checkboxBeep.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if(prefs.getBoolean("CentralVibrateActive", false))
				{
					vib.vibrate(30);
				}

			    // commit writes synchronously, and its boolean result is ignored.
			    prefs.edit().putBoolean("alarmBeep", isChecked).commit();	
			    
			    }

			});
	    
	    checkboxBeep2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if(prefs.getBoolean("CentralVibrateActive", false))
				{
					vib.vibrate(30);
				}

			    prefs.edit().putBoolean("alarmDelayBeep", isChecked).commit();		    
			    
			    }

			});



		// Written on every view creation, not only the first, with a synchronous commit.
		prefs.edit().putBoolean("FirstOpenedArmingDelays", true).commit();

		int alarmType = prefs.getInt("AlarmSystemType", 1);


		
        return rootView;

    }
    
    /**
     * Only calls super; the page is read once in onCreateView.
     */
    @Override
    public void onResume() {
        super.onResume();

      }
  
}
