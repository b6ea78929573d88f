/*
 * Fragment with five tiles, each of which opens a different event page of the host activity. A tap
 * can vibrate for 30 ms and shows a progress message through the host. It then posts a runnable on
 * a new Handler, keeping both in the host's clickHandler and clickRunnable fields. After 500 ms
 * the runnable calls the host's SelectItem with that tile's page constant. The host must be
 * MainActivity, because every step casts getActivity() to it.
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
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class EventActivity extends Fragment {
	
	private RelativeLayout buttonAlarmLog;
	private RelativeLayout buttonEventLog;
	private RelativeLayout buttonArmingLog;
	private RelativeLayout buttonPhotoFolder;
	private RelativeLayout buttonAudio;
	
	public final static String ITEM_NAME = "itemName";
	SharedPreferences prefs;
	private Vibrator vib;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceBundle) {
		
		// This is the same private preference file EventLogActivity opens; here it is read for the
		// vibration flag.
		prefs = getActivity().getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		vib = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		
        // attachToRoot is false, so the container only supplies layout parameters and the fragment
        // manager adds the returned view itself.
        View viewToReturn = inflater.inflate(R.layout.event_activity, group, false);
        buttonAlarmLog = (RelativeLayout) viewToReturn.findViewById(R.id.event0);
        buttonEventLog = (RelativeLayout) viewToReturn.findViewById(R.id.event1);
        // The view ids do not follow tile order: event3 opens the arming log and event2 opens the
        // photo folder.
        buttonArmingLog = (RelativeLayout) viewToReturn.findViewById(R.id.event3);
        buttonPhotoFolder = (RelativeLayout) viewToReturn.findViewById(R.id.event2);
        buttonAudio = (RelativeLayout) viewToReturn.findViewById(R.id.event4);
        
        
        
        // The five listeners differ only in their progress text and target page constant, and each
        // uses prefs and vib as set above.
        buttonAlarmLog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Vibration is opt-in: a missing CentralVibrateActive key reads as false, so there
				// is no haptic feedback until the key is stored as true.
				if (prefs.getBoolean("CentralVibrateActive", false)) {
					vib.vibrate((long)30);
				}
				
				((MainActivity)getActivity()).showProgress(getResources().getString(R.string.open_alarm_log),false);
				
				((MainActivity)getActivity()).clickHandler = new Handler();
				((MainActivity)getActivity()).clickRunnable = new Runnable(){
					// Each tap puts a new Handler in the host's field. That does not cancel a
					// runnable already posted on an earlier handler, so two quick taps post two
					// page switches.
					@Override
					public void run() {
						((MainActivity)getActivity()).SelectItem(MainActivity.PAGE_EVENTS_ALARM_LOG, 0, true);
					}
				};
				
				((MainActivity)getActivity()).clickHandler.postDelayed(((MainActivity)getActivity()).clickRunnable, 500L);
			}
		});
        
        buttonEventLog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (prefs.getBoolean("CentralVibrateActive", false)) {
					vib.vibrate((long)30);
				}

				((MainActivity)getActivity()).showProgress(getResources().getString(R.string.open_event_log),false);
				
				((MainActivity)getActivity()).clickHandler = new Handler();
				((MainActivity)getActivity()).clickRunnable = new Runnable(){
					@Override
					public void run() {
						((MainActivity)getActivity()).SelectItem(MainActivity.PAGE_EVENTS_EVENT_LOG, 0, true);
					}
				};
				
				((MainActivity)getActivity()).clickHandler.postDelayed(((MainActivity)getActivity()).clickRunnable, 500L);
			}
		});
        
        buttonArmingLog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (prefs.getBoolean("CentralVibrateActive", false)) {
					vib.vibrate((long)30);
				}

				((MainActivity)getActivity()).showProgress(getResources().getString(R.string.open_arming_log),false);
				
				((MainActivity)getActivity()).clickHandler = new Handler();
				((MainActivity)getActivity()).clickRunnable = new Runnable(){
					@Override
					public void run() {
						((MainActivity)getActivity()).SelectItem(MainActivity.PAGE_EVENTS_ARMING_LOG, 0, true);
					}
				};
				
				((MainActivity)getActivity()).clickHandler.postDelayed(((MainActivity)getActivity()).clickRunnable, 500L);
			}
		});
        
        buttonPhotoFolder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (prefs.getBoolean("CentralVibrateActive", false)) {
					vib.vibrate((long)30);
				}

				((MainActivity)getActivity()).showProgress(getResources().getString(R.string.open_picture_folder),false);

				((MainActivity)getActivity()).clickHandler = new Handler();
				((MainActivity)getActivity()).clickRunnable = new Runnable(){
					@Override
					public void run() {
						((MainActivity)getActivity()).SelectItem(MainActivity.PAGE_EVENTS_PHOTOS, 0, true);
					}
				};
				
				((MainActivity)getActivity()).clickHandler.postDelayed(((MainActivity)getActivity()).clickRunnable, 500L);
			}
		});
        
        buttonAudio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (prefs.getBoolean("CentralVibrateActive", false)) {
					vib.vibrate((long)30);
				}

				((MainActivity)getActivity()).showProgress(getResources().getString(R.string.open_audio_folder),false);

				((MainActivity)getActivity()).clickHandler = new Handler();
				((MainActivity)getActivity()).clickRunnable = new Runnable(){
					@Override
					public void run() {
						((MainActivity)getActivity()).SelectItem(MainActivity.PAGE_EVENTS_AUDIOS, 0, true);
					}
				};
				
				((MainActivity)getActivity()).clickHandler.postDelayed(((MainActivity)getActivity()).clickRunnable, 500L);
			}
		});
        
        prefs.getInt("AlarmSystemType", 1);
        
		return viewToReturn;
    }
	
    /**
     * Clears the progress message when this page comes back. The event log page does the same in
     * its own onResume, so the message shown by a tap lasts until the chosen page resumes.
     */
    @Override
    public void onResume(){
    	
    	((MainActivity)getActivity()).hideProgress();
    	super.onResume();
    }
}
