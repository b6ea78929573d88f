/*
 * Builds the overview screen for one floor from values kept in the "AlarmTab_Prefs" shared
 * preferences. A side column lists every floor and marks the current one. A content column shows
 * that floor's sensors, its five newest alarm-log entries and its five newest event-log entries,
 * each in a section that starts collapsed. Clicks on floors, sensors and links go through the host
 * MainActivity, which must be the hosting activity, mostly via SelectItem. Before the listeners
 * that call SelectItem leave the page, they copy the tracked scroll offset into
 * MainActivity.floorOverviewScrollPos, and onStart scrolls back to that stored value. The
 * "FloorOverviewShrinked" flag picks between a compact and a full layout, and switching it reloads
 * the same floor.
 */
package com.obrirex.alarmtab;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

public class EbeneActivity extends Fragment {

	
	public static final String ITEM_NAME = "itemName";
	/**
	 * Argument key for the floor index. onCreateView reads it from getArguments(), so the fragment
	 * needs a Bundle holding it, and a negative index shows the empty-floor layout instead of the
	 * instruments.
	 */
	public static final String ITEM_POSITION = "position";

	
	/**
	 * These two are kept so setFloorList and setFloorListHeights can inflate rows outside
	 * onCreateView. They are assigned there before setFloorList runs.
	 */
	LayoutInflater				mainInflater;
	SharedPreferences			prefs;
	ViewGroup					mainContainer;

    /**
     * Expanded state of each collapsible section. Every list is set to GONE when it is built, so
     * false matches the starting state, and each expand button flips its own flag.
     */
    boolean sensorsVisible = false;
    boolean camerasVisible = false;
    boolean eventLogVisible = false;
    boolean alarmLogVisible = false;
    
    /**
     * Display size in pixels, filled in onCreateView. It sizes the root layout and the spacer at
     * the end of the floor list.
     */
    int screenHeight = 0;
    int screenWidth = 0;
	
    /**
     * Gives a 30 ms pulse on clicks, but only while "CentralVibrateActive" is true.
     */
    private Vibrator vib;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	
		prefs = getActivity().getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        vib = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        
		View rootView;
		mainInflater = inflater;
		mainContainer = container;
		
		// getSize fills the Point, whose x and y are copied into the screen fields before any
		// height is computed from them.
		Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        
        display.getSize(size);
        
        screenWidth = size.x;
        screenHeight = size.y;
		
		
		if (prefs.getBoolean("FloorOverviewShrinked", true)) {
			rootView = inflater.inflate(R.layout.ebene_activity_shrinked, container, false);
		} else {
			rootView = inflater.inflate(R.layout.ebene_activity, container, false);
		}

		// floorPos must be set before setFloorList is called, because it decides which floor entry
		// is drawn as active and left unclickable.
		floorPos = getArguments().getInt(ITEM_POSITION);
		// This stored floor name is the key that sensors and log entries are matched against with
		// equals. They are matched by name, not by index.
		String floorPref = prefs.getString("floorName" + floorPos, "");
		
		floorList = (LinearLayout) rootView.findViewById(R.id.floorOverviewList);
		floorContent = (LinearLayout) rootView.findViewById(R.id.floorOverviewContent);
		floorOverview = (LinearLayout) rootView.findViewById(R.id.floorOverviewMain);
		floorOverviewScroll = (ScrollView) rootView.findViewById(R.id.floorOverviewScroll);
		
		RelativeLayout relative = (RelativeLayout) rootView.findViewById(R.id.floorOverviewRelative);
        ViewGroup.LayoutParams params = relative.getLayoutParams();
        // The root relative layout is made 10 px shorter than the display; for example, a 1920 px
        // display gives 1910.
        params.height = screenHeight - 10;
		
		relative.setLayoutParams(params);
		
		// Keeps scrollFloor equal to the current vertical offset of the scroll view, so that click
		// handlers can pass it to MainActivity before navigating. onDestroyView removes it.
		scrollListener = new ViewTreeObserver.OnScrollChangedListener(){

				@Override
				public void onScrollChanged() {
					int scrollY = floorOverviewScroll.getScrollY();
					scrollFloor = scrollY;
				}
			};
		floorOverviewScroll.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
		
		final LinearLayout shrinkView = (LinearLayout) rootView.findViewById(R.id.shrinkView);
		final LinearLayout expandView = (LinearLayout) rootView.findViewById(R.id.expandView);
		// This entry is added to floorList only after setFloorList has added the floor entries, so
		// it sits below them and above the spacer that is added after layout.
		View view_overv_0 = inflater.inflate(R.layout.overview_entry_empty, container, false);
		
		inflater.inflate(R.layout.floor_overview, container, false);
		// Shown in the content column only when floorPos is negative.
		View view_floor_notexist = inflater.inflate(R.layout.floor_empty, container, false);
		
		RelativeLayout shrinkButton = (RelativeLayout) shrinkView.findViewById(R.id.shrinkButton);
		RelativeLayout expandButton = (RelativeLayout) expandView.findViewById(R.id.expandButton);
		
		shrinkButton.setBackgroundColor(GeneralFunctions.getThemeColor(getActivity().getApplicationContext()));
		expandButton.setBackgroundColor(GeneralFunctions.getThemeColor(getActivity().getApplicationContext()));
		
		// Saves the scroll offset, then writes the flag with commit(), which is synchronous. The
		// new value is therefore on disk before SelectItem reloads this floor and the next
		// onCreateView reads it.
		shrinkButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                //## Vibration
                if (prefs.getBoolean("CentralVibrateActive", false)) {
                    vib.vibrate(30);
                }

				((MainActivity)getActivity()).floorOverviewScrollPos = scrollFloor;
				
				prefs.edit().putBoolean("FloorOverviewShrinked", true).commit();
				((MainActivity)getActivity()).SelectItem(MainActivity.PAGE_FLOORS_SINGLE, floorPos, false);
			}
		});
		
		// Mirror of the shrink button: stores false so the reloaded page uses the full layout.
		expandButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                //## Vibration
                if (prefs.getBoolean("CentralVibrateActive", false)) {
                    vib.vibrate(30);
                }

				((MainActivity)getActivity()).floorOverviewScrollPos = scrollFloor;
				
				prefs.edit().putBoolean("FloorOverviewShrinked", false).commit();
				((MainActivity)getActivity()).SelectItem(MainActivity.PAGE_FLOORS_SINGLE, floorPos, false);
			}
		});
				
		
		// Requires floorList, floorPos, mainInflater and mainContainer, all assigned above.
		setFloorList();
		
		// Shows the button for the other mode: expand while compact, shrink while full.
		if (floorPos >= 0) {
			if (prefs.getBoolean("FloorOverviewShrinked", true)) {
				expandView.setVisibility(View.VISIBLE);
			} else {
				shrinkView.setVisibility(View.VISIBLE);
			}
		}
		
		
		floorList.addView(view_overv_0);

		
		if (floorPos >= 0) {
			View view_overv_4 = inflater.inflate(R.layout.floor_instruments, container, false);
		
			final ImageView sensorsExpandButton = (ImageView) view_overv_4.findViewById(R.id.sensorsExpandButton);
			final ImageView camerasExpandButton = (ImageView) view_overv_4.findViewById(R.id.camerasExpandButton);
			final ImageView alarmLogExpandButton = (ImageView) view_overv_4.findViewById(R.id.alarmLogExpandButton);
			final ImageView eventLogExpandButton = (ImageView) view_overv_4.findViewById(R.id.eventLogExpandButton);
			ImageView sensorsSettingsButton = (ImageView) view_overv_4.findViewById(R.id.sensorsSettingsButton);
			ImageView camerasSettingsButton = (ImageView) view_overv_4.findViewById(R.id.camerasSettingsButton);
			ImageView alarmLogLinkButton = (ImageView) view_overv_4.findViewById(R.id.alarmLogLinkButton);
			ImageView eventLogLinkButton = (ImageView) view_overv_4.findViewById(R.id.eventLogLinkButton);
			final LinearLayout sensorsList = (LinearLayout) view_overv_4.findViewById(R.id.sensorsList);
			final LinearLayout camerasList = (LinearLayout) view_overv_4.findViewById(R.id.camerasList);
			final LinearLayout alarmEventList = (LinearLayout) view_overv_4.findViewById(R.id.alarmEventList);
			final LinearLayout eventEventList = (LinearLayout) view_overv_4.findViewById(R.id.eventEventList);
			
			RelativeLayout camerasHeadline = (RelativeLayout) view_overv_4.findViewById(R.id.camerasHeadline); 
			
			// Sensors are stored as indexed keys "sensor<i>…" for i from 0 to sensorCount-1. Only
			// those whose Floor value equals floorPref get a row, and thisFloorSC counts them.
			int sensorCount = prefs.getInt("sensorCount", 0);
			int thisFloorSC = 0;
			for (int i = 0; i < sensorCount; i++) {
				String sensorFloor = prefs.getString("sensor" + i + "Floor", "");
				if (sensorFloor.equals(floorPref)) {
					View view_overv_1 = inflater.inflate(R.layout.floor_overview_line, container, false);
					View view_sensor_2 = inflater.inflate(R.layout.sensor_item2, container, false);		
					
					TextView floorEvent = (TextView) view_overv_1.findViewById(R.id.floorEvent);
					TextView sensorsEmpty = (TextView) view_overv_1.findViewById(R.id.sensorsEmpty);
					TextView camerasEmpty = (TextView) view_overv_1.findViewById(R.id.camerasEmpty);
					TextView floorAlarmEmpty = (TextView) view_overv_1.findViewById(R.id.floorAlarmEmpty);
					TextView floorEventEmpty = (TextView) view_overv_1.findViewById(R.id.floorEventEmpty);
					
					floorEvent.setVisibility(TextView.GONE);
					sensorsEmpty.setVisibility(TextView.GONE);
					camerasEmpty.setVisibility(TextView.GONE);
					floorAlarmEmpty.setVisibility(TextView.GONE);
					floorEventEmpty.setVisibility(TextView.GONE);
					
					final LinearLayout sensorButton = (LinearLayout) view_sensor_2.findViewById(R.id.buttonSensor);
					final ImageView sensorIcon = (ImageView) view_sensor_2.findViewById(R.id.sensorIcon);
					TextView sensorText = (TextView) view_sensor_2.findViewById(R.id.sensorText);
					TextView sensorTypeText = (TextView) view_sensor_2.findViewById(R.id.sensorTypeText);

					final String sensorCaption = prefs.getString("sensor" + i + "Caption", "");
					prefs.getString("sensor" + i + "Address", "");
					
					// The type picks both the icon and the type label through SensorFunctions.
					final int type = prefs.getInt("sensor" + i + "Type", 0);
					String TypeText = SensorFunctions.getTypeText(getActivity().getApplicationContext(), type);
					
					// A missing state defaults to 1, which shows the active icon; any value other
					// than 1 shows the inactive one.
					int sensorState = prefs.getInt("sensor" + i + "State", 1);
					final int mid = prefs.getInt("sensor" + i + "MID", 0);
					final int sensorNo = i;
					
					// Left-pads the MID with zeros to three digits: 7 becomes "007", 42 becomes
					// "042", and 123 or 1234 stay unchanged.
					String midString = "" + mid;
					int midLength = midString.length();
					String addedZeros = "";
					
					if (midLength < 3) {
						if (midLength < 2) {
							addedZeros = "00";
						} else {
							addedZeros = "0";
						}
						midString = addedZeros + midString;
					}
					
					
					if (sensorState == 1) {
						sensorIcon.setImageResource(SensorFunctions.getSensorIcon(getActivity().getApplicationContext(), type, 1));
					} else {
						sensorIcon.setImageResource(SensorFunctions.getSensorIcon(getActivity().getApplicationContext(), type, 0));
					}
					
					sensorText.setText(sensorCaption + " (" + midString + ")");
					sensorTypeText.setText(TypeText);
					
	            	sensorIcon.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
                            //## Vibration
                            if (prefs.getBoolean("CentralVibrateActive", false)) {
                                vib.vibrate(30);
                            }

							
							// The icon and the toast follow the state returned by
							// switchSensorState, not the state read when the row was built.
							int newState = ((MainActivity)getActivity()).switchSensorState(sensorNo);
							
							int pictoResult = 0;
							String stateMsg = "";
							
							if (newState == 1) {
								pictoResult = SensorFunctions.getSensorIcon(getActivity().getApplicationContext(), type, 1);
								stateMsg = getResources().getString(R.string.activated);
							} else {
								pictoResult = SensorFunctions.getSensorIcon(getActivity().getApplicationContext(), type, 0);
								stateMsg = getResources().getString(R.string.deactivated);  
							}
							
							sensorIcon.setImageResource(pictoResult);
							
							String sensorMessage = getResources().getString(R.string.sensor) + " " + sensorCaption.toUpperCase() + " " + stateMsg;
							Toast.makeText(getActivity().getApplicationContext(), sensorMessage, Toast.LENGTH_SHORT).show();
						}
					});	            		    
	            	
	            	// Tapping the row rather than the icon opens the sensor info for its MID.
	            	sensorButton.setOnClickListener(new View.OnClickListener() {
	    			
	            		@Override
						public void onClick(View v) {			
                            //## Vibration
                            if (prefs.getBoolean("CentralVibrateActive", false)) {
                                vib.vibrate(30);
                            }

	            			((MainActivity)getActivity()).showSensorInfo(mid, 0, true); 
	            		}
	            	});			
					
	            	sensorsList.addView(view_sensor_2);
					thisFloorSC++;
				}
			}
			// A final copy so the expand listener can tell whether this floor has any sensors.
			final int floorSensorCount = thisFloorSC;
						
			// With no matching sensor, one placeholder row is added with only the sensors-empty
			// text visible.
			if (thisFloorSC < 1) {
				View view_overv_1 = inflater.inflate(R.layout.floor_overview_line, container, false);

				TextView floorEvent = (TextView) view_overv_1.findViewById(R.id.floorEvent);
				TextView sensorsEmpty = (TextView) view_overv_1.findViewById(R.id.sensorsEmpty);
				TextView camerasEmpty = (TextView) view_overv_1.findViewById(R.id.camerasEmpty);
				TextView floorAlarmEmpty = (TextView) view_overv_1.findViewById(R.id.floorAlarmEmpty);
				TextView floorEventEmpty = (TextView) view_overv_1.findViewById(R.id.floorEventEmpty);
				
				floorEvent.setVisibility(TextView.GONE);
				sensorsEmpty.setVisibility(TextView.VISIBLE);
				camerasEmpty.setVisibility(TextView.GONE);
				floorAlarmEmpty.setVisibility(TextView.GONE);
				floorEventEmpty.setVisibility(TextView.GONE);

				sensorsList.addView(view_overv_1);
			}
							
			// The list starts hidden, matching sensorsVisible being false, and each tap swaps it
			// together with the show or hide icon.
			sensorsList.setVisibility(LinearLayout.GONE);
			sensorsExpandButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (sensorsVisible) {
						sensorsList.setVisibility(LinearLayout.GONE);
						sensorsExpandButton.setImageResource(R.drawable.button_show);
						sensorsVisible = false;
					} else {
						sensorsList.setVisibility(LinearLayout.VISIBLE);
						sensorsExpandButton.setImageResource(R.drawable.button_hide);
						sensorsVisible = true;
						
						//## 1st sensor-click info (only if there are sensors on this floor)
						if (floorSensorCount > 0) {
							// One-time hint shown after a 500 ms delay. The flag is written only
							// inside the runnable, so the hint is marked as seen only once it
							// actually runs. The handler and runnable are kept in MainActivity's
							// fields.
							if (!prefs.getBoolean("sensorDisableInfoFloors", false)) {
								((MainActivity)getActivity()).infoHandler = new Handler();
								((MainActivity)getActivity()).infoRunnable = new Runnable() {
									@Override
									public void run() {
										prefs.edit().putBoolean("sensorDisableInfoFloors", true).commit();
										((MainActivity)getActivity()).showInfo(getResources().getString(R.string.sensor_info), getResources().getString(R.string.sensor_disable_text));
									}
								};
								((MainActivity)getActivity()).infoHandler.postDelayed(((MainActivity)getActivity()).infoRunnable, 500);
							}
						}
						
					}
				}
			});
			
			int cameraCount = prefs.getInt("cameraCount", 0);
			for (int i = 0; i < cameraCount; i++) {
			}
			
			// The whole camera section (headline, list and expand button) is hidden whatever
			// cameraCount holds.
			camerasHeadline.setVisibility(RelativeLayout.GONE);
			camerasList.setVisibility(LinearLayout.GONE);
			camerasExpandButton.setVisibility(ImageView.GONE);

			// Walks the log from the newest index down and stops once five matching entries have
			// been added. For example, with 20 entries and matches at 19, 17, 16, 12 and 8, the
			// loop breaks right after index 8.
			int alarmLogCount = prefs.getInt("alarmLogCount", 0);
			int alarmDisplayed = 0;
			
			for (int i = (alarmLogCount - 1); i >= 0; i--) {
				String alarmLogFloor = prefs.getString("alarmLogFloor" + i, "");
				if (alarmLogFloor.equals(floorPref)) {
					View view_overv_1 = inflater.inflate(R.layout.floor_overview_line, container, false);

					TextView floorEvent = (TextView) view_overv_1.findViewById(R.id.floorEvent);
					TextView sensorsEmpty = (TextView) view_overv_1.findViewById(R.id.sensorsEmpty);
					TextView camerasEmpty = (TextView) view_overv_1.findViewById(R.id.camerasEmpty);
					TextView floorAlarmEmpty = (TextView) view_overv_1.findViewById(R.id.floorAlarmEmpty);
					TextView floorEventEmpty = (TextView) view_overv_1.findViewById(R.id.floorEventEmpty);
					
					floorEvent.setVisibility(TextView.VISIBLE);
					sensorsEmpty.setVisibility(TextView.GONE);
					camerasEmpty.setVisibility(TextView.GONE);
					floorAlarmEmpty.setVisibility(TextView.GONE);
					floorEventEmpty.setVisibility(TextView.GONE);

					String alarmLogCaption = prefs.getString("alarmLogCaption" + i, "");
					// The stored time defaults to 0 and is formatted by MainActivity.getDate with
					// the given pattern.
					String alarmLogTime = ((MainActivity)getActivity()).getDate(prefs.getLong("alarmLogTime" + i, 0), "dd.MM.yyyy - HH:mm:ss");
					int alarmLogType = prefs.getInt("alarmLogType" + i, 0);
					int alarmLogFunction = prefs.getInt("alarmLogFunction" + i, 0);
					prefs.getString("alarmLogFloorCaption" + i, "");
					
					// Row text is "time | caption | function name | type text".
					floorEvent.setText(alarmLogTime + " | " + alarmLogCaption + " | " + SensorFunctions.getFunctionName(getActivity().getApplicationContext(), alarmLogFunction, alarmLogType) + " | " + SensorFunctions.getTypeText(getActivity().getApplicationContext(), alarmLogType));

					alarmEventList.addView(view_overv_1);
					alarmDisplayed++;
				}
				
				if (alarmDisplayed >= 5) {
					break;
				}
			}
			// With no match on this floor, one placeholder row is shown with the alarm-empty text.
			if (alarmDisplayed < 1) {
				View view_overv_1 = inflater.inflate(R.layout.floor_overview_line, container, false);

				TextView floorEvent = (TextView) view_overv_1.findViewById(R.id.floorEvent);
				TextView sensorsEmpty = (TextView) view_overv_1.findViewById(R.id.sensorsEmpty);
				TextView camerasEmpty = (TextView) view_overv_1.findViewById(R.id.camerasEmpty);
				TextView floorAlarmEmpty = (TextView) view_overv_1.findViewById(R.id.floorAlarmEmpty);
				TextView floorEventEmpty = (TextView) view_overv_1.findViewById(R.id.floorEventEmpty);
				
				floorEvent.setVisibility(TextView.GONE);
				sensorsEmpty.setVisibility(TextView.GONE);
				camerasEmpty.setVisibility(TextView.GONE);
				floorAlarmEmpty.setVisibility(TextView.VISIBLE);
				floorEventEmpty.setVisibility(TextView.GONE);
				
				alarmEventList.addView(view_overv_1);
			}
			// Starts collapsed, in line with alarmLogVisible being false.
			alarmEventList.setVisibility(LinearLayout.GONE);
			alarmLogExpandButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (alarmLogVisible) {
						alarmEventList.setVisibility(LinearLayout.GONE);
						alarmLogExpandButton.setImageResource(R.drawable.button_show);
						alarmLogVisible = false;
					} else {
						alarmEventList.setVisibility(LinearLayout.VISIBLE);
						alarmLogExpandButton.setImageResource(R.drawable.button_hide);
						alarmLogVisible = true;
					}
				}
			});
			
			// Same newest-first scan with a limit of five as the alarm log, but over the eventLog
			// keys and into eventEventList.
			int eventLogCount = prefs.getInt("eventLogCount", 0);
			int eventDisplayed = 0;
			for (int i = (eventLogCount - 1); i >= 0; i--) {
				String eventLogFloor = prefs.getString("eventLogFloor" + i, "");
				if (eventLogFloor.equals(floorPref)) {
					View view_overv_1 = inflater.inflate(R.layout.floor_overview_line, container, false);

					TextView floorEvent = (TextView) view_overv_1.findViewById(R.id.floorEvent);
					TextView sensorsEmpty = (TextView) view_overv_1.findViewById(R.id.sensorsEmpty);
					TextView camerasEmpty = (TextView) view_overv_1.findViewById(R.id.camerasEmpty);
					TextView floorAlarmEmpty = (TextView) view_overv_1.findViewById(R.id.floorAlarmEmpty);
					TextView floorEventEmpty = (TextView) view_overv_1.findViewById(R.id.floorEventEmpty);
					
					floorEvent.setVisibility(TextView.VISIBLE);
					sensorsEmpty.setVisibility(TextView.GONE);
					camerasEmpty.setVisibility(TextView.GONE);
					floorAlarmEmpty.setVisibility(TextView.GONE);
					floorEventEmpty.setVisibility(TextView.GONE);

					String eventLogCaption = prefs.getString("eventLogCaption" + i, "");
					String eventLogTime = ((MainActivity)getActivity()).getDate(prefs.getLong("eventLogTime" + i, 0), "dd.MM.yyyy - HH:mm:ss");
					int eventLogType = prefs.getInt("eventLogType" + i, 0);
					int eventLogFunction = prefs.getInt("eventLogFunction" + i, 0);
					prefs.getString("eventLogFloorCaption" + i, "");
					
					floorEvent.setText(eventLogTime + " | " + eventLogCaption + " | " + SensorFunctions.getFunctionName(getActivity().getApplicationContext(), eventLogFunction, eventLogType) + " | " + SensorFunctions.getTypeText(getActivity().getApplicationContext(), eventLogType));

					eventEventList.addView(view_overv_1);
					eventDisplayed++;
				}
				
				if (eventDisplayed >= 5) {
					break;
				}
			}
			// With no match, one placeholder row is shown with the event-empty text.
			if (eventDisplayed < 1) {
				View view_overv_1 = inflater.inflate(R.layout.floor_overview_line, container, false);

				TextView floorEvent = (TextView) view_overv_1.findViewById(R.id.floorEvent);
				TextView sensorsEmpty = (TextView) view_overv_1.findViewById(R.id.sensorsEmpty);
				TextView camerasEmpty = (TextView) view_overv_1.findViewById(R.id.camerasEmpty);
				TextView floorAlarmEmpty = (TextView) view_overv_1.findViewById(R.id.floorAlarmEmpty);
				TextView floorEventEmpty = (TextView) view_overv_1.findViewById(R.id.floorEventEmpty);
				
				floorEvent.setVisibility(TextView.GONE);
				sensorsEmpty.setVisibility(TextView.GONE);
				camerasEmpty.setVisibility(TextView.GONE);
				floorAlarmEmpty.setVisibility(TextView.GONE);
				floorEventEmpty.setVisibility(TextView.VISIBLE);

				eventEventList.addView(view_overv_1);
			}
			eventEventList.setVisibility(LinearLayout.GONE);
			eventLogExpandButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (eventLogVisible) {
						eventEventList.setVisibility(LinearLayout.GONE);
						eventLogExpandButton.setImageResource(R.drawable.button_show);
						eventLogVisible = false;
					} else {
						eventEventList.setVisibility(LinearLayout.VISIBLE);
						eventLogExpandButton.setImageResource(R.drawable.button_hide);
						eventLogVisible = true;
					}
				}
			});
			
			sensorsSettingsButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
                    //## Vibration
                    if (prefs.getBoolean("CentralVibrateActive", false)) {
                        vib.vibrate(30);
                    }

					((MainActivity)getActivity()).floorOverviewScrollPos = scrollFloor;
					((MainActivity)getActivity()).SelectItem(MainActivity.PAGE_SETTINGS_SENSORS, 0, true);
				}
			});
			camerasSettingsButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
                    //## Vibration
                    if (prefs.getBoolean("CentralVibrateActive", false)) {
                        vib.vibrate(30);
                    }

					((MainActivity)getActivity()).floorOverviewScrollPos = scrollFloor;
					((MainActivity)getActivity()).SelectItem(MainActivity.PAGE_SETTINGS_CAMERAS, 0, true);
				}
			});
			alarmLogLinkButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
                    //## Vibration
                    if (prefs.getBoolean("CentralVibrateActive", false)) {
                        vib.vibrate(30);
                    }
                    
                    ((MainActivity)getActivity()).showProgress(getResources().getString(R.string.open_alarm_log), false);
                    ((MainActivity)getActivity()).clickHandler = new Handler();
                    ((MainActivity)getActivity()).clickRunnable = new Runnable() {
					
                    	@Override
                    	public void run() {
                    		((MainActivity)getActivity()).SelectItem(MainActivity.PAGE_EVENTS_ALARM_LOG, 0, true);
                    	}
                    };
                    ((MainActivity)getActivity()).clickHandler.postDelayed(((MainActivity)getActivity()).clickRunnable, 500);
				}
			});
			eventLogLinkButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
                    //## Vibration
                    if (prefs.getBoolean("CentralVibrateActive", false)) {
                        vib.vibrate(30);
                    }
                    
                    ((MainActivity)getActivity()).showProgress(getResources().getString(R.string.open_event_log), false);
                    ((MainActivity)getActivity()).clickHandler = new Handler();
                    ((MainActivity)getActivity()).clickRunnable = new Runnable() {
					
                    	@Override
                    	public void run() {
                    		((MainActivity)getActivity()).SelectItem(MainActivity.PAGE_EVENTS_EVENT_LOG, 0, true);
                    	}
                    };
                    ((MainActivity)getActivity()).clickHandler.postDelayed(((MainActivity)getActivity()).clickRunnable, 1000);
                    
				}
			});
			
			sensorsSettingsButton.setVisibility(ImageView.GONE);
			camerasSettingsButton.setVisibility(ImageView.GONE);
			alarmLogLinkButton.setVisibility(ImageView.GONE);
			eventLogLinkButton.setVisibility(ImageView.GONE);
			
			// The instruments view is added only after every section and listener is set up.
			floorContent.addView(view_overv_4);
			
		
			//## 1st info
			if (!prefs.getBoolean("floorFirstInfo", false)) {
				((MainActivity)getActivity()).infoHandler = new Handler();
				((MainActivity)getActivity()).infoRunnable = new Runnable() {
					
					@Override
					public void run() {
						prefs.edit().putBoolean("floorFirstInfo", true).commit();
						((MainActivity)getActivity()).showInfo(getResources().getString(R.string.info_headline), getResources().getString(R.string.floor_info_list));
					}
				};
				((MainActivity)getActivity()).infoHandler.postDelayed(((MainActivity)getActivity()).infoRunnable, 500);
			}
		} else {
			// Without a valid floor, the floor column is hidden and the floor-empty view takes the
			// content area.
			floorList.setVisibility(ImageView.GONE);
			floorContent.addView(view_floor_notexist);
		}
		
		prefs.getInt("floorCount", 0);			
		
		
		
		
		return rootView;
	}
	
	@Override
	public void onResume() { 
		super.onResume();
	}
	
	@Override
	public void onDestroyView() {
		// Both fields are checked because onDestroyView can run without them having been set. The
		// field is then cleared so the listener isn't kept after the view is gone.
		if (floorOverviewScroll != null && scrollListener != null) {
			floorOverviewScroll.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
		}
		scrollListener = null;
		super.onDestroyView();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		                         
		// Posting with a 0 ms delay runs the scroll on a later turn of the main looper instead of
		// inside onStart. Only a positive stored offset is applied, so 0 leaves the view at the
		// top.
		Handler clickHandler = new Handler(); 
	    Runnable runnable = new Runnable() {
	    	public void run() {		   
	    
	    		int scrollPosition = ((MainActivity)getActivity()).floorOverviewScrollPos;
				if (floorOverviewScroll != null && scrollPosition > 0) {
					floorOverviewScroll.scrollTo(0, scrollPosition);
				} 
	    	}
	    };
	    clickHandler.postDelayed(runnable, 0); 
	}
	
	/**
	 * Adds one entry per floor from floorCount and registers a one-shot layout listener. The
	 * listener removes itself on its first call, so setFloorListHeights adds exactly one spacer
	 * per view creation, and only after the list has been measured.
	 */
	void setFloorList() {
		
		final int floors = prefs.getInt("floorCount", 0);
		
		floorList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				floorList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				setFloorListHeights();
			}
		});
		
		for (int j = 0; j < floors; j++) {
			prefs.getString("floorName" + j, "");
			String floorNameCaption = prefs.getString("floorNameCaption" + j, "");
			// floorView 0 selects the flat description and list icon, and any other value selects
			// the individual ones.
			int floorView = prefs.getInt("floorView" + j, 0);
			
			int descID = 0;
			int pictoID = 0;
			
			if (floorView == 0) {
				descID = R.string.switch_floor_flat;
				pictoID = R.drawable.picto_floor_list;
			} else {
				descID = R.string.switch_floor_individual;
				pictoID = R.drawable.picto_floor_individual;
			}
				
			View view_overv = null; 
			// The current floor uses the active entry layout and gets no click listener; every
			// other floor navigates to its own index.
			if (floorPos == j) {
				view_overv = mainInflater.inflate(R.layout.overview_entry_active, mainContainer, false);
			} else {
				view_overv = mainInflater.inflate(R.layout.overview_entry, mainContainer, false);
			}
			
			TextView entryTitle = (TextView)view_overv.findViewById(R.id.entryTitle);
			TextView entrySubtitle = (TextView)view_overv.findViewById(R.id.entrySubtitle);
			ImageView entryPicto = (ImageView)view_overv.findViewById(R.id.entryPicto);
			
			TextView pictoTitle = (TextView)view_overv.findViewById(R.id.pictoTitle);
			
			// The full layout shows a title and a subtitle, while the compact layout shows only
			// the caption under the icon.
			if (!prefs.getBoolean("FloorOverviewShrinked", true)) {
				entryTitle.setText(floorNameCaption);
				entrySubtitle.setText(descID);
			} else {
				pictoTitle.setText(floorNameCaption);
			}
			
			entryPicto.setImageResource(pictoID);
			
            final int entry = j;
           	 
            if (floorPos != j) {
            	view_overv.setOnClickListener(new View.OnClickListener() {
            	 
            		@Override
            		public void onClick(View v) {
                        //## Vibration
                        if (prefs.getBoolean("CentralVibrateActive", false)) {
                            vib.vibrate(30);
                        }
                        
                        ((MainActivity)getActivity()).floorOverviewScrollPos = scrollFloor;
            			((MainActivity)getActivity()).SelectItem(MainActivity.PAGE_FLOORS_SINGLE, entry, true);
            		}
            	});
            }
            
            floorList.addView(view_overv);
        }
	}
	
	/**
	 * Sizes the spacer that ends the floor list. gaps starts at screenHeight-14-90*floors; for
	 * example, 1920 px and 4 floors give 1546. In the overflow case, the floors-based value is
	 * raised to at least 180. freeSpace is the screen height minus the measured list height and
	 * the action bar height. If the list overflows (freeSpace < 0), floorOverview is fixed at the
	 * screen height and the spacer keeps that 180-or-more value. Otherwise the spacer fills
	 * freeSpace exactly: 1920-900-168 gives 852, with no minimum.
	 */
	void setFloorListHeights() {
		                                                                                 
		SharedPreferences prefs = this.prefs;     
		int floors = prefs.getInt("floorCount", 0);
		int floorGap = (floors > 0) ? (floors * 90) : 0 ;
		int gaps = screenHeight - 14 - floorGap; 
		
		int actionBarHeight = 0;
		try {
			actionBarHeight = getActivity().getActionBar().getHeight();
		} catch (Exception e) {
			// no action bar: keep a height of 0
		}
		
		// This is only meaningful after layout, which is why the method runs from the
		// global-layout callback.
		int height = floorList.getHeight();
		
		gaps = (gaps < 180) ? 180 : gaps;
		int freeSpace = screenHeight - height - actionBarHeight;
		
		if (freeSpace < 0) {
			ViewGroup.LayoutParams params = floorOverview.getLayoutParams();
	        params.height = screenHeight;
	        floorOverview.setLayoutParams(params);
		} else {
			gaps = freeSpace;
		}
		
		// Inflated with no parent, the view has no LayoutParams until addView assigns the
		// LinearLayout defaults. That is why addView comes before getLayoutParams.
		View empty = mainInflater.inflate(R.layout.overview_entry_empty, null);
		floorList.addView(empty);
		
		ViewGroup.LayoutParams layoutparams = empty.getLayoutParams();
		layoutparams.height = gaps;
		empty.setLayoutParams(layoutparams);
		
	}
	
	/**
	 * Floor index from the arguments; a negative value selects the empty-floor branch.
	 */
	private int				floorPos;

	private LinearLayout	floorList;
	private LinearLayout	floorContent;
	private LinearLayout	floorOverview;
	
	private ScrollView		floorOverviewScroll;
	
	private ViewTreeObserver.OnScrollChangedListener scrollListener;
	
	/**
	 * Last vertical scroll offset. It is copied to MainActivity.floorOverviewScrollPos before each
	 * navigation, and onStart reads it back from there.
	 */
	int						scrollFloor = 0;
}
