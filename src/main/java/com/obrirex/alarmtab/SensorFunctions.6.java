package com.obrirex.alarmtab;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * Static helpers that derive sensor warning state from the "AlarmTab_Prefs" store. Each registered
 * sensor n, for 0 <= n < "sensorCount", keeps its settings under keys prefixed "sensor" + n, such
 * as "sensor3State" or "sensor3Favorite0".
 */
public class SensorFunctions {

	/**
	 * get the sensor events text
	 * @return the info text, or an empty string if no sensor event is active
     */
	public static String getSensorEventActiveText(Context aCtx, String myFavorite){
		// Unlike the other methods here, this one has no "all" wildcard. A sensor is included only
		// if one of its stored favorites equals myFavorite exactly. Returns "" when no entry
		// qualifies. Otherwise it returns the info_message prefix followed by one section per
		// non-empty category.
		SharedPreferences preferences = aCtx.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		int sensorCount = 0;
		int mySensorState;
		int myMID = 0;
		boolean myIsFavorite = false;
		long myWarningCleared;
		long myLastDoorWindowTimestamp;
		int myLastDoorWindowFunction;
		int myPrevDoorWindowFunction;
		long myPrevDoorWindowTimestamp;
		// These three are parallel lists: index i in each describes the same entry, so every add
		// must go to all three together.
		ArrayList<Integer> activeSensors = new ArrayList<>();
		ArrayList<Integer> activeSensorsTypes = new ArrayList<Integer>();
		ArrayList<Integer> activeSensorsFunctions = new ArrayList<Integer>();

		String myText = "";
		//get the number of registered sensors
		sensorCount = preferences.getInt("sensorCount",0);
		// check all registered sensors
		for(int numSensor=0; numSensor<sensorCount;numSensor++) {
			myIsFavorite = false;
			// With no stored count the sensor is treated as having one favorite slot, "Favorite0".
			// A count of zero or less skips the slot loop, so the sensor never matches.
			int myFavoriteCount = preferences.getInt("sensor" + numSensor + "FavoriteCount", 1);
			mySensorState = preferences.getInt("sensor" + numSensor + "State", 0);
			myMID = preferences.getInt("sensor"+numSensor+"MID",0);
			// only check activated sensors
			if(mySensorState==1){
				// check if the sensor is one of the favorite sensors
				for (int favorite = 0; favorite < myFavoriteCount; favorite++) {
					String myPrefsFavorite = preferences.getString("sensor" + numSensor + "Favorite" + favorite, "");
					// equals is called on the stored value, so a null myFavorite simply matches
					// nothing here.
					if (myPrefsFavorite.equals(myFavorite)) {
						myIsFavorite = true;
					}
				}
				if(myIsFavorite) {
					// get the last warning cleared date from settings and last Sensor Event
					myWarningCleared = preferences.getLong("sensor" + numSensor + "WarningCleared", 0);
					int mySensorType = preferences.getInt("sensor" + numSensor + "Type", 0);
					// An event counts only if its timestamp is at or after WarningCleared, so
					// equal values still count. With no WarningCleared stored the bound is 0, so
					// every event with a non-negative timestamp counts.
					myLastDoorWindowFunction = getlastSensorDoorWindowFunction(aCtx,numSensor,myMID);
					myLastDoorWindowTimestamp = getlastSensorDoorWindowTimestamp(aCtx,numSensor,myMID);
					// The previous event is looked up using the last function as input. It is only
					// used below, for type 5 sensors.
					myPrevDoorWindowFunction = getprevSensorDoorWindowFunction(aCtx,numSensor,myMID,myLastDoorWindowFunction);
					myPrevDoorWindowTimestamp = getprevSensorDoorWindowTimestamp(aCtx,numSensor,myMID,myLastDoorWindowFunction);

					// add sensor display value if it is not reset yet
					if( myLastDoorWindowTimestamp >= myWarningCleared ) {
						// Check if last sensor function is battery
						if (myLastDoorWindowFunction == 12|| myLastDoorWindowFunction == 26) {
							activeSensors.add(numSensor);
							// Battery and sensor-off entries are stored with type 0. The
							// categorizing loop never looks at type for functions 12, 26 and 16.
							activeSensorsTypes.add(0);
							activeSensorsFunctions.add(myLastDoorWindowFunction);

						}else if (myLastDoorWindowFunction == 16){
							activeSensors.add(numSensor);
							activeSensorsTypes.add(0);
							activeSensorsFunctions.add(myLastDoorWindowFunction);
						}else if ((myLastDoorWindowFunction == 4)||(myLastDoorWindowFunction==6)) {
							if (mySensorType == 2 || mySensorType == 1
									||mySensorType == 3 || mySensorType == 5 || mySensorType == 25) {
								activeSensors.add(numSensor);
								activeSensorsTypes.add(mySensorType);
								activeSensorsFunctions.add(myLastDoorWindowFunction);
							}
						}else if (myLastDoorWindowFunction == 8 || myLastDoorWindowFunction == 10) {
							if (mySensorType == 5) {
								activeSensors.add(numSensor);
								activeSensorsTypes.add(mySensorType);
								activeSensorsFunctions.add(myLastDoorWindowFunction);
							}
						}
					}
					// for sensors of type 5 the previous sensor function is checked as well
					if((mySensorType == 5)&&(myPrevDoorWindowTimestamp>=myWarningCleared)) {

						// A type 5 sensor can be added a second time here from its previous event.
						// activeSensors may then hold the same index twice, once per function, and
						// that sensor appears in two categories of the text.
						if ((myPrevDoorWindowFunction == 4)||(myPrevDoorWindowFunction==6)||
								(myPrevDoorWindowFunction==8) || (myPrevDoorWindowFunction==10)) {
							activeSensors.add(numSensor);
							activeSensorsTypes.add(mySensorType);
							activeSensorsFunctions.add(myPrevDoorWindowFunction);
						}
					}
				} // end if favorite
			} // end if state = 1
		}

		//===================================
		// build the final informational text
		//===================================
		if(activeSensors.size()>0){
			// Aufbau der Textbausteine
			ArrayList<Integer> batterySensors = new ArrayList<>();
			// Each category keeps sensor indices and captions in parallel lists. Only the sizes
			// and captions are read when the text is built.
			ArrayList<Integer> windowOpenSensors = new ArrayList<>();
			ArrayList<Integer> windowKippSensors = new ArrayList<>();
			ArrayList<Integer> doorOpenSensors = new ArrayList<>();
			ArrayList<Integer> windowDoorOpenSensors = new ArrayList<>();
			ArrayList<Integer> sensorOffSensors = new ArrayList<>();
			ArrayList<String> batterySensorCaptions = new ArrayList<String>();
			ArrayList<String> sensorOffSensorCaptions = new ArrayList<String>();
			ArrayList<String> windowOpenSensorCaptions = new ArrayList<String>();
			ArrayList<String> windowDoorOpenSensorCaptions = new ArrayList<String>();
			ArrayList<String> windowKippSensorCaptions = new ArrayList<String>();
			ArrayList<String> doorOpenSensorCaptions = new ArrayList<String>();

			// Allocate all active Sensors for each category
			for (int x=0;x<activeSensors.size();x++){
				// Battery Low Sensors
				if ((activeSensorsFunctions.get(x)==12)||(activeSensorsFunctions.get(x)==26)) {
					batterySensors.add(activeSensors.get(x));
					// A sensor without a stored caption contributes "". For a single sensor this
					// leaves just the category text and a trailing space.
					String myCaption = preferences.getString("sensor" + activeSensors.get(x) + "Caption", "");
					batterySensorCaptions.add(myCaption);
				}else if (activeSensorsFunctions.get(x)==16){
					sensorOffSensors.add(activeSensors.get(x));
					String myCaption = preferences.getString("sensor" + activeSensors.get(x) + "Caption", "");
					sensorOffSensorCaptions.add(myCaption);
				}else if (activeSensorsFunctions.get(x)==4) {
					// Functions 4 and 6 are split by type. Type 2 goes to door open and type 5 to
					// window/door open. The remaining admitted types 1, 3 and 25 go to window open
					// for function 4 or window kipp for function 6.
					if (activeSensorsTypes.get(x) == 2) {
						doorOpenSensors.add(activeSensors.get(x));
						String myCaption = preferences.getString("sensor" + activeSensors.get(x) + "Caption", "");
						doorOpenSensorCaptions.add(myCaption);
					} else if (activeSensorsTypes.get(x) == 5) {
						windowDoorOpenSensors.add(activeSensors.get(x));
						String myCaption = preferences.getString("sensor" + activeSensors.get(x) + "Caption", "");
						windowDoorOpenSensorCaptions.add(myCaption);
					} else {
						// Window Open
						windowOpenSensors.add(activeSensors.get(x));
						String myCaption = preferences.getString("sensor" + activeSensors.get(x) + "Caption", "");
						windowOpenSensorCaptions.add(myCaption);
					}
				}else if (activeSensorsFunctions.get(x)==6) {
					if (activeSensorsTypes.get(x) == 2) {
						doorOpenSensors.add(activeSensors.get(x));
						String myCaption = preferences.getString("sensor" + activeSensors.get(x) + "Caption", "");
						doorOpenSensorCaptions.add(myCaption);
					} else if (activeSensorsTypes.get(x) == 5) {
						windowDoorOpenSensors.add(activeSensors.get(x));
						String myCaption = preferences.getString("sensor" + activeSensors.get(x) + "Caption", "");
						windowDoorOpenSensorCaptions.add(myCaption);
					} else {
						// Window Kipp
						windowKippSensors.add(activeSensors.get(x));
						String myCaption = preferences.getString("sensor" + activeSensors.get(x) + "Caption", "");
						windowKippSensorCaptions.add(myCaption);
					}
				}else if (activeSensorsFunctions.get(x)==8) {
					// Only type 5 entries reach functions 8 and 10, because the collection loop
					// admits those functions for no other type. Function 8 maps to window/door
					// open and function 10 to window open.
					if (activeSensorsTypes.get(x) == 5) {
						windowDoorOpenSensors.add(activeSensors.get(x));
						String myCaption = preferences.getString("sensor" + activeSensors.get(x) + "Caption", "");
						windowDoorOpenSensorCaptions.add(myCaption);
					} else {
						// Window Kipp
						windowKippSensors.add(activeSensors.get(x));
						String myCaption = preferences.getString("sensor" + activeSensors.get(x) + "Caption", "");
						windowKippSensorCaptions.add(myCaption);
					}
				}else if ((activeSensorsFunctions.get(x)==10)&&(activeSensorsTypes.get(x) == 5)) {
					// Window Open
					windowOpenSensors.add(activeSensors.get(x));
					String myCaption = preferences.getString("sensor" + activeSensors.get(x) + "Caption", "");
					windowOpenSensorCaptions.add(myCaption);
				}
			}

			String myTextBatteryLow="";
			String myTextDoorOpen="";
			String myTextWindowOpen="";
			String myTextWindowKipp="";
			String myTextWindowDoorOpen="";
			String myTextSensorsOff="";
			// Sections are appended in a fixed order: window open, window/door open, window kipp,
			// door open, battery low, sensors off.
			myText = aCtx.getString(R.string.info_message)+": ";

			// For one sensor the caption is named. For more than one, a plural text without
			// captions is used.
			if (windowOpenSensors.size()>0){
				// Text für einzelne Geräte mit Namen
				if (windowOpenSensors.size()>1){
					//mehrere Geräte
					myTextWindowOpen = aCtx.getString(R.string.event_text_window_open_plural);
				}else myTextWindowOpen = aCtx.getString(R.string.event_text_window_open)+" "+windowOpenSensorCaptions.get(0);
				myText = myText + myTextWindowOpen;
			}
			if (windowDoorOpenSensors.size()>0){
				// " | " separates sections. It is added only once something follows the bare
				// prefix, so the text never starts with a separator. This check depends on
				// comparing against exactly the prefix string built above.
				if (!myText.equals(aCtx.getString(R.string.info_message) + ": ")) {
					myText = myText + " | ";
				}
				// Text für einzelne Geräte mit Namen
				if (windowDoorOpenSensors.size()>1){
					//mehrere Geräte
					myTextWindowDoorOpen = aCtx.getString(R.string.event_text_window_door_open_plural);
				}else myTextWindowDoorOpen = aCtx.getString(R.string.event_text_window_door_open)+" "+windowDoorOpenSensorCaptions.get(0);
				myText =  myText + myTextWindowDoorOpen;
			}
			if (windowKippSensors.size()>0){
				if (!myText.equals(aCtx.getString(R.string.info_message) + ": ")) {
					myText = myText + " | ";
				}
				// Text für einzelne Geräte mit Namen
				if (windowKippSensors.size()>1){
					//mehrere Geräte
					myTextWindowKipp = aCtx.getString(R.string.event_text_window_kipp_plural);
				}else myTextWindowKipp = aCtx.getString(R.string.event_text_window_kipp)+" "+windowKippSensorCaptions.get(0);
				myText =  myText + myTextWindowKipp;
			}
			if (doorOpenSensors.size()>0){
				if (!myText.equals(aCtx.getString(R.string.info_message) + ": ")) {
					myText = myText + " | ";
				}
				// Text für einzelne Geräte mit Namen
				if (doorOpenSensors.size()>1){
					//mehrere Geräte
					myTextDoorOpen = aCtx.getString(R.string.event_text_door_open_plural);
				}else myTextDoorOpen = aCtx.getString(R.string.event_text_door_open)+" "+doorOpenSensorCaptions.get(0);
				myText = myText + myTextDoorOpen;
			}
			if (batterySensors.size()>0){
				if (!myText.equals(aCtx.getString(R.string.info_message) + ": ")) {
					myText = myText + " | ";
				}
				// Battery captions are always listed, even for several sensors. With captions A,
				// B, C the result is "<battery> A, B <and> C"; with A, B it is "<battery> A <and>
				// B".
				myTextBatteryLow=aCtx.getString(R.string.event_text_battery)+" ";
				if (batterySensors.size()>1){
					for (int x=0; x<batterySensors.size();x++){
						if (x>0) {
							// Komma zwischen mehreren Geräten ausgeben ausser vor dem letzten Gerät
							// wo die Verbindung "und" stehen soll
							if (x==batterySensors.size()-1) {
								myTextBatteryLow=myTextBatteryLow+ " "+ aCtx.getString(R.string.and) + " ";
							}else myTextBatteryLow = myTextBatteryLow + ", ";
						}
						myTextBatteryLow=myTextBatteryLow+batterySensorCaptions.get(x);
					}
				}else myTextBatteryLow=myTextBatteryLow+batterySensorCaptions.get(0);

				myText = myText + myTextBatteryLow;
			}

			if (sensorOffSensors.size()>0){
				if (!myText.equals(aCtx.getString(R.string.info_message) + ": ")) {
					myText = myText + " | ";
				}
				// Text für einzelne Geräte mit Namen
				if (sensorOffSensors.size()>1){
					//mehrere Geräte
					for (int x=0; x<sensorOffSensors.size();x++) {
						// The joining matches the battery section, but each caption is appended
						// before its separator, and the turned-off text follows the list. With
						// captions A, B, C the result is "A, B <and> C <turned off plural>".
						myTextSensorsOff=myTextSensorsOff+sensorOffSensorCaptions.get(x);
						if (x!=sensorOffSensors.size()-1) {
							// Komma zwischen mehreren Geräten ausgeben ausser vor dem letzten Gerät
							// wo die Verbindung "und" stehen soll
							if (x==sensorOffSensors.size()-2) {
								myTextSensorsOff=myTextSensorsOff+ " "+ aCtx.getString(R.string.and) + " ";
							}else myTextSensorsOff = myTextSensorsOff + ", ";
						}
					}
					myText = myText + myTextSensorsOff + " "+aCtx.getString(R.string.event_text_sensor_turned_off_plural);
				}else myText = myText + sensorOffSensorCaptions.get(0)+ " "+aCtx.getString(R.string.event_text_sensor_turned_off);

			}
		}
		return myText;
	}

	/**
	 * get the count of the number of active sensors
	 * @return count of active sensor events
     */
	public static int getSensorEventActiveCount(Context aCtx, String myFavorite){
		// Applies the same selection as getSensorEventActiveSensors, so for equal arguments the
		// result equals the size of that list. "all" matches every active sensor with at least one
		// favorite slot. myFavorite must not be null, since equals is called on it whenever a slot
		// exists.
		SharedPreferences preferences = aCtx.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		int sensorCount = 0;
		int mySensorState;
		int myMID = 0;
		boolean myIsFavorite = false;
		long myWarningCleared;
		long myLastDoorWindowTimestamp;
		int myLastDoorWindowFunction;
		int myPrevDoorWindowFunction;
		long myPrevDoorWindowTimestamp;
		int myState = 0;

		//get the number of registered sensors
		sensorCount = preferences.getInt("sensorCount",0);
		// check all registered sensors
		for(int numSensor=0; numSensor<sensorCount;numSensor++) {
			myIsFavorite = false;

			int myFavoriteCount = preferences.getInt("sensor" + numSensor + "FavoriteCount", 1);
			mySensorState = preferences.getInt("sensor" + numSensor + "State", 0);
			myMID = preferences.getInt("sensor"+numSensor+"MID",0);
			// only check activated sensors
			if(mySensorState==1) {
				// check if the sensor is one of the favorite sensors
				for (int favorite = 0; favorite < myFavoriteCount; favorite++) {
					String myPrefsFavorite = preferences.getString("sensor" + numSensor + "Favorite" + favorite, "");
					// wenn nach allen gesucht wird, dann TRUE
					if (myFavorite.equals("all")) {
						myIsFavorite = true;
						//Wenn nicht nach allen gesucht wird, dann muss der Favorit dem entsprechen nach dem gesucht wird
					} else if (myPrefsFavorite.equals(myFavorite)) {
						myIsFavorite = true;
					}
				}
				if (myIsFavorite) {
					// get the last warning cleared date from settings and last Sensor Event
					myWarningCleared = preferences.getLong("sensor" + numSensor + "WarningCleared", 0);
					int mySensorType = preferences.getInt("sensor" + numSensor + "Type", 0);
					myLastDoorWindowFunction = getlastSensorDoorWindowFunction(aCtx, numSensor, myMID);
					myLastDoorWindowTimestamp = getlastSensorDoorWindowTimestamp(aCtx, numSensor, myMID);
					myPrevDoorWindowFunction = getprevSensorDoorWindowFunction(aCtx, numSensor, myMID, myLastDoorWindowFunction);
					myPrevDoorWindowTimestamp = getprevSensorDoorWindowTimestamp(aCtx, numSensor, myMID, myLastDoorWindowFunction);

					// add sensor display value if it is not reset yet
					if (myLastDoorWindowTimestamp >= myWarningCleared) {
						// Check if last sensor function is battery or user off
						if ((myLastDoorWindowFunction == 12) || (myLastDoorWindowFunction == 26) || (myLastDoorWindowFunction == 16)) {
							myState++;
						} else if ((myLastDoorWindowFunction == 4) || (myLastDoorWindowFunction == 6)) {
							if (mySensorType == 2 || mySensorType == 1
									|| mySensorType == 3 || mySensorType == 5
									|| mySensorType == 25) {
								myState++;
							}
						}else if ((myLastDoorWindowFunction == 8) || (myLastDoorWindowFunction == 10)) {
							if (mySensorType == 5) {
								myState++;
							}
						}
					}
					// for sensors of type 5 the previous sensor function is checked as well
					if ((mySensorType == 5) && (myPrevDoorWindowTimestamp >= myWarningCleared)) {
						if ((myPrevDoorWindowFunction == 4) || (myPrevDoorWindowFunction == 6) ||
								(myPrevDoorWindowFunction == 8) || (myPrevDoorWindowFunction == 10)) {
							// A type 5 sensor can add to the count twice: once for its last event
							// and once for its previous event.
							myState++;
						}
					}

				} // end if favorite
			}
		}
		return myState;
	}

	/**
	 * get the count of the number of active test mode sensors
	 * @return count of active sensors in test mode
	 */
	public static int getSensorTestEventActiveCount(Context aCtx, String myFavorite){
		// Counts only sensors with State 1 and TestMode true. It uses the last alarm event rather
		// than the door/window events, so each sensor counts at most once.
		SharedPreferences preferences = aCtx.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		int sensorCount = 0;
		int mySensorState;
		int myFavoriteCount;
		boolean myIsFavorite = false;
		// variables for Warning Timestamps in sensors
		long myWarningCleared;
		//variables for test mode sensors
		int myLastAlarmFunction;
		long myLastAlarmTimestamp   ;
		int myState = 0;

		//get the number of registered sensors
		sensorCount = preferences.getInt("sensorCount",0);
		// check all registered sensors
		for(int numSensor=0; numSensor<sensorCount;numSensor++) {
			myIsFavorite = false;
			myFavoriteCount = preferences.getInt("sensor" + numSensor + "FavoriteCount", 1);
			mySensorState = preferences.getInt("sensor" + numSensor + "State", 0);
			boolean isTestModeOn = preferences.getBoolean("sensor"+numSensor+"TestMode",false);
			if ((mySensorState==1)&&(isTestModeOn)) {
				// check if the sensor is one of the favorite sensors
				for(int favorite=0; favorite<myFavoriteCount; favorite++){
					String myPrefsFavorite = preferences.getString("sensor"+numSensor+"Favorite"+favorite,"");
					// wenn nach allen gesucht wird, dann TRUE
					if (myFavorite.equals("all")){
						myIsFavorite = true;
						//Wenn nicht nach allen gesucht wird, dann muss der Favorit dem entsprechen nach dem gesucht wird
					}else if (myPrefsFavorite.equals(myFavorite)){
						myIsFavorite =true;
					}
				}
				if(myIsFavorite) {
					// get the last warning cleared date from settings and last Sensor Event
					myWarningCleared = preferences.getLong("sensor" + numSensor + "WarningCleared", 0);
					// Every alarm function other than 0, 11, 14 and 16 counts, provided its
					// timestamp is not before WarningCleared.
					myLastAlarmFunction = getlastSensorAlarmFunction(aCtx, numSensor);
					myLastAlarmTimestamp = getlastSensorAlarmTimestamp(aCtx, numSensor);
					// add sensor display value if it is not reset yet
					if( myLastAlarmTimestamp >= myWarningCleared ) {
						// Check if last sensor function is an Alarm
						if ((myLastAlarmFunction != 0)&&(myLastAlarmFunction != 14)
								&&(myLastAlarmFunction != 11)
								&&(myLastAlarmFunction != 16)){

							myState++;
						}
					}
				} // end if favorite
			} // end if active
		} //end for list prefs
		return myState;
	}

	/**
	 * get a list of active sensors
	 * @return ArrayList of active sensors
	 */
	public static ArrayList<Integer> getSensorEventActiveSensors(Context aCtx, String myFavorite){
		// Indices are returned in ascending sensor order. A type 5 index may appear twice, once
		// for its last and once for its previous event.
		SharedPreferences preferences = aCtx.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		int sensorCount = 0;
		int mySensorState;
		int myMID = 0;
		boolean myIsFavorite = false;
		long myWarningCleared;
		long myLastDoorWindowTimestamp;
		int myLastDoorWindowFunction;
		int myPrevDoorWindowFunction;
		long myPrevDoorWindowTimestamp;
		ArrayList<Integer> activeSensors = new ArrayList<Integer>();
		ArrayList<Integer> activeSensorsTypes = new ArrayList<Integer>();
		ArrayList<Integer> activeSensorsFunctions = new ArrayList<Integer>();

		//get the number of registered sensors
		sensorCount = preferences.getInt("sensorCount",0);
		// check all registered sensors
		for(int numSensor=0; numSensor<sensorCount;numSensor++) {
			myIsFavorite = false;

			int myFavoriteCount = preferences.getInt("sensor"+numSensor+"FavoriteCount",1);
			mySensorState = preferences.getInt("sensor"+numSensor+"State",0);
			myMID = preferences.getInt("sensor"+numSensor+"MID",0);
			// only check activated sensors
			if(mySensorState==1){
				// check if the sensor is one of the favorite sensors
				for(int favorite=0; favorite<myFavoriteCount; favorite++){
					String myPrefsFavorite = preferences.getString("sensor"+numSensor+"Favorite"+favorite,"");
					// wenn nach allen gesucht wird, dann TRUE
					if (myFavorite.equals("all")){
						myIsFavorite = true;
						//Wenn nicht nach allen gesucht wird, dann muss der Favorit dem entsprechen nach dem gesucht wird
					}else if (myPrefsFavorite.equals(myFavorite)){
						myIsFavorite =true;
					}
				}
				if(myIsFavorite) {
					// get the last warning cleared date from settings and last Sensor Event
					myWarningCleared = preferences.getLong("sensor" + numSensor + "WarningCleared", 0);
					int mySensorType = preferences.getInt("sensor" + numSensor + "Type", 0);
					myLastDoorWindowFunction = getlastSensorDoorWindowFunction(aCtx,numSensor,myMID);
					myLastDoorWindowTimestamp = getlastSensorDoorWindowTimestamp(aCtx,numSensor,myMID);
					myPrevDoorWindowFunction = getprevSensorDoorWindowFunction(aCtx,numSensor,myMID, myLastDoorWindowFunction);
					myPrevDoorWindowTimestamp = getprevSensorDoorWindowTimestamp(aCtx,numSensor,myMID,myLastDoorWindowFunction);

					// add sensor display value if it is not reset yet
					if( myLastDoorWindowTimestamp >= myWarningCleared ) {
						// Check if last sensor function is battery
						if (myLastDoorWindowFunction == 12 || myLastDoorWindowFunction == 26) {
							activeSensors.add(numSensor);
							activeSensorsTypes.add(0);
							activeSensorsFunctions.add(myLastDoorWindowFunction);

						}else if (myLastDoorWindowFunction == 16){
							activeSensors.add(numSensor);
							activeSensorsTypes.add(0);
							activeSensorsFunctions.add(myLastDoorWindowFunction);
						}else if ((myLastDoorWindowFunction == 4)||(myLastDoorWindowFunction==6)) {
							if (mySensorType == 2 || mySensorType == 1
									||mySensorType == 3 || mySensorType == 5 || mySensorType == 25) {
								activeSensors.add(numSensor);
								activeSensorsTypes.add(mySensorType);
								activeSensorsFunctions.add(myLastDoorWindowFunction);
							}
						}else if (myLastDoorWindowFunction == 8 || myLastDoorWindowFunction == 10) {
							if (mySensorType == 5) {
								activeSensors.add(numSensor);
								activeSensorsTypes.add(mySensorType);
								activeSensorsFunctions.add(myLastDoorWindowFunction);
							}
						}
					}
					// for sensors of type 5 the previous sensor function is checked as well
					if((mySensorType == 5)&&(myPrevDoorWindowTimestamp>=myWarningCleared)) {

						if ((myPrevDoorWindowFunction == 4)||(myPrevDoorWindowFunction==6)||
								(myPrevDoorWindowFunction==8) || (myPrevDoorWindowFunction==10)) {
							activeSensors.add(numSensor);
							activeSensorsTypes.add(mySensorType);
							activeSensorsFunctions.add(myPrevDoorWindowFunction);
						}
					}
				} // end if favorite
			} // end if state = 1
		}

		return activeSensors;
	}

	/**
	 * get a list of active test mode sensors
	 * @param aCtx
	 * @param myFavorite
	 * @return ArrayList List of active test mode sensors
	 */
	public static ArrayList<Integer> getSensorTestEventActiveSensors(Context aCtx, String myFavorite){
		// Uses the same selection as getSensorTestEventActiveCount. Each matching sensor index is
		// returned once, in ascending order.
		SharedPreferences preferences = aCtx.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		int sensorCount = 0;
		int mySensorState;
		int myFavoriteCount;
		boolean myIsFavorite = false;
		// variables for Warning Timestamps in sensors
		long myWarningCleared;
		//variables for test mode sensors
		int myLastAlarmFunction;
		long myLastAlarmTimestamp   ;
		ArrayList<Integer> activeSensors = new ArrayList<Integer>();
		ArrayList<Integer> sensorTypes = new ArrayList<Integer>();
		ArrayList<Integer> sensorFunctions = new ArrayList<Integer>();

		//get the number of registered sensors
		sensorCount = preferences.getInt("sensorCount",0);
		// check all registered sensors
		for(int numSensor=0; numSensor<sensorCount;numSensor++) {
			myIsFavorite = false;
			myFavoriteCount = preferences.getInt("sensor" + numSensor + "FavoriteCount", 1);
			mySensorState = preferences.getInt("sensor" + numSensor + "State", 0);
			boolean isTestModeOn = preferences.getBoolean("sensor"+numSensor+"TestMode",false);
			if ((mySensorState==1)&&(isTestModeOn)) {
				// check if the sensor is one of the favorite sensors
				for(int favorite=0; favorite<myFavoriteCount; favorite++){
					String myPrefsFavorite = preferences.getString("sensor"+numSensor+"Favorite"+favorite,"");
					// wenn nach allen gesucht wird, dann TRUE
					if (myFavorite.equals("all")){
						myIsFavorite = true;
						//Wenn nicht nach allen gesucht wird, dann muss der Favorit dem entsprechen nach dem gesucht wird
					}else if (myPrefsFavorite.equals(myFavorite)){
						myIsFavorite =true;
					}
				}
				if(myIsFavorite) {
					// get the last warning cleared date from settings and last Sensor Event
					myWarningCleared = preferences.getLong("sensor" + numSensor + "WarningCleared", 0);
					myLastAlarmFunction = getlastSensorAlarmFunction(aCtx, numSensor);
					myLastAlarmTimestamp = getlastSensorAlarmTimestamp(aCtx, numSensor);
					// add sensor display value if it is not reset yet
					if( myLastAlarmTimestamp >= myWarningCleared ) {
						// Check if last sensor function is an Alarm
						if ((myLastAlarmFunction != 0)&&(myLastAlarmFunction != 14)
								&&(myLastAlarmFunction != 11)
								&&(myLastAlarmFunction != 16)){

							activeSensors.add(numSensor);
							sensorTypes.add(0);
							sensorFunctions.add(myLastAlarmFunction);
						}
					}
				} // end if favorite
			} // end if active
		} //end for list prefs
		return activeSensors;
	}

}
