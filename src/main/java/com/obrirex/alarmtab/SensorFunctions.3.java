package com.obrirex.alarmtab;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static helpers that map sensor and method names to numeric codes and back, and that read sensor,
 * floor and camera entries from "AlarmTab_Prefs". List items there are stored as indexed keys such
 * as "sensor" + i + "MID", running from 0 up to a stored count.
 */
public class SensorFunctions {

	// SENSOR FUNCTIONS
	
	//
	// Sensoren Typ zurückgeben
	// Parameter sensorType: typ
	// Return: als interger
	//
	public static int getTypeInt(final Context context, String sensorType) {
		// Text that matches no branch yields 1, the same code as a window sensor, so an unknown
		// name looks like a window. A null sensorType throws NullPointerException at the first
		// equals call. Branches are tried top to bottom and the first match wins, so if two
		// resources hold the same text, the earlier code is returned.
		int id = 1;
		if (sensorType.equals(context.getResources().getString(R.string.sensor_window))) {
			id = 1; 
		}
		else if (sensorType.equals(context.getResources().getString(R.string.sensor_door))) {
			id = 2; 
		}
		else if (sensorType.equals(context.getResources().getString(R.string.sensor_combi))) {
			id = 3; 
		}
		else if (sensorType.equals(context.getResources().getString(R.string.sensor_movement))) {
			id = 4; 
		}
		else if (sensorType.equals(context.getResources().getString(R.string.sensor_window_door_double))) {
			id = 5; 
		}
		else if (sensorType.equals(context.getResources().getString(R.string.sensor_movement_profi)) 
				|| sensorType.equals(context.getResources().getString(R.string.sensor_movement_profi2))) {
			id = 6; 
		}
		else if (sensorType.equals(context.getResources().getString(R.string.sensor_movement_combi))) { 
			id = 7; 
		}
		else if (sensorType.equals(context.getResources().getString(R.string.sensor_combi_movement_magnet))) { 
			// Codes do not follow branch order: 25, 40 and 42 sit next to related types. A new
			// type needs a number checked against this whole list and against getTypeText.
			id = 25; 
		}
		else if (sensorType.equals(context.getResources().getString(R.string.sensor_aura))) {
			id = 8; 
		}
		else if (sensorType.equals(context.getResources().getString(R.string.sensor_glass))) {
			id = 9; 
		}		
		else if (sensorType.equals(context.getResources().getString(R.string.sensor_rollladen))) { 
			id = 10; 
		}
		else if (sensorType.equals(context.getResources().getString(R.string.sensor_vibration))) { 
			id = 11; 
		}
		else if (sensorType.equals(context.getResources().getString(R.string.sensor_dsp))) { 
			id = 12; 
		}
		else if (sensorType.equals(context.getResources().getString(R.string.sensor_lightbarrier))) { 
			id = 13; 
		}
		else if (sensorType.equals(context.getResources().getString(R.string.sensor_lightbarrier_rc))) { 
			id = 40; 
		}
		else if (sensorType.equals(context.getResources().getString(R.string.sensor_smoke))) { 
			id = 14; 
		}
		else if (sensorType.equals(context.getResources().getString(R.string.sensor_fire))) { 
			id = 42; 
		}
		else if (sensorType.equals(context.getResources().getString(R.string.sensor_water))) { 
			id = 15; 
		}
		else if (sensorType.equals(context.getResources().getString(R.string.sensor_heat))) { 
			id = 16; 
		}
		else if (sensorType.equals(context.getResources().getString(R.string.sensor_sabotage))) { 
			id = 17; 
		}
		else if (sensorType.equals(context.getResources().getString(R.string.sensor_temperature))) { 
			id = 18; 
		}
		else if (sensorType.equals(context.getResources().getString(R.string.sensor_light))) { 
			id = 19; 
		}
		else if (sensorType.equals(context.getResources().getString(R.string.sensor_gas))) { 
			id = 20; 
		}
		else if (sensorType.equals(context.getResources().getString(R.string.sensor_co))) { 
			id = 21; 
		}
		else if (sensorType.equals(context.getResources().getString(R.string.sensor_narcotic))) { 
			id = 22; 
		}
		else if (sensorType.equals(context.getResources().getString(R.string.sensor_special))) { 
			id = 23; 
		}
		else if (sensorType.equals(context.getResources().getString(R.string.sensor_rfid)) || sensorType.equals(context.getResources().getString(R.string.sensor_rfid2))) { 
			id = 24; 
		}
		else if (sensorType.equals(context.getResources().getString(R.string.sensor_repeater))) {
			id = 26; 
		}
		else if (sensorType.equals(context.getResources().getString(R.string.sensor_remote_switch)) || sensorType.equals(context.getResources().getString(R.string.sensor_remote_switch2)) || sensorType.equals(context.getResources().getString(R.string.sensor_remote_switch3))) {
			id = 27; 
		}
		else if (sensorType.equals(context.getResources().getString(R.string.sensor_magnet_key)) || sensorType.equals(context.getResources().getString(R.string.sensor_magnet_key2))) { 
			id = 31; 
		}
		else if (sensorType.equals(context.getResources().getString(R.string.sensor_arming_indicator)) || sensorType.equals(context.getResources().getString(R.string.sensor_arming_indicator2))) { 
			id = 32; 
		}
		else if (sensorType.equals(context.getResources().getString(R.string.sensor_buzzer)) || sensorType.equals(context.getResources().getString(R.string.sensor_buzzer2))) { 
			id = 39; 
		}
		else if (sensorType.equals(context.getResources().getString(R.string.sensor_window_door_lock)) || sensorType.equals(context.getResources().getString(R.string.sensor_window_door_lock2))) { 
			id = 28; 
		}
		else if (sensorType.equals(context.getResources().getString(R.string.sensor_combi_lock_glass))) { 
			id = 29; 
		}
		else if (sensorType.equals(context.getResources().getString(R.string.sensor_combi_water_gas))) { 
			id = 30; 
		}
		else if (sensorType.equals(context.getResources().getString(R.string.sensor_combi_water_gas_co))) { 
			id = 33; 
		}
		else if (sensorType.equals(context.getResources().getString(R.string.sensor_combi_water_heat))) { 
			id = 34; 
		}
		else if (sensorType.equals(context.getResources().getString(R.string.sensor_hand_remote_control))) { 
			id = 35; 
		}
		else if (sensorType.equals(context.getResources().getString(R.string.sensor_emergency_rc)) || sensorType.equals(context.getResources().getString(R.string.sensor_emergency_rc2))) { 
			id = 36; 
		}
		else if (sensorType.equals(context.getResources().getString(R.string.sensor_floor_contact_mat))) { 
			id = 37; 
		}
		else if (sensorType.equals(context.getResources().getString(R.string.sensor_combi_window_rolladen))) { 
			id = 38; 
		}
		else if (sensorType.equals(context.getResources().getString(R.string.sensor_3g))) { 
			id = -10; 
		}
		else if (sensorType.equals(context.getResources().getString(R.string.sensor_disturb_detector))) { 
			id = -11; 
		}
		//External Sensors (TAB)
		else if (sensorType.equals(context.getResources().getString(R.string.external_sensor_motion))) { 
			id = -20; 
		}
		else if (sensorType.equals(context.getResources().getString(R.string.external_sensor_fire))) { 
			id = -21; 
		}
		else if (sensorType.equals(context.getResources().getString(R.string.external_sensor_temperature))) { 
			id = -22; 
		}
		else if (sensorType.equals(context.getResources().getString(R.string.external_sensor_humidity))) { 
			id = -23; 
		}
		else if (sensorType.equals(context.getResources().getString(R.string.external_sensor_daylight))) { 
			id = -24; 
		}
		else if (sensorType.equals(context.getResources().getString(R.string.external_sensor_3g))) { 
			id = -25; 
		}
		else if (sensorType.equals(context.getResources().getString(R.string.external_sensor_magnet))) { 
			id = -26; 
		}
		else if (sensorType.equals(context.getResources().getString(R.string.external_sensor_sabotage))) { 
			id = -27; 
		}
		else if (sensorType.equals(context.getResources().getString(R.string.external_sensor_usb))) { 
			id = -28; 
		}
		else if (sensorType.equals(context.getResources().getString(R.string.external_sensor_usb2))) { 
			id = -29; 
		}
		else if (sensorType.equals(context.getResources().getString(R.string.external_sensor_ir))) { 
			id = -30; 
		}
		else if (sensorType.equals(context.getResources().getString(R.string.external_sensor_emergency))) { 
			id = -31; 
		}
	
		return id;
	}
	
	
	//
	// Sensoren Nummer in Text umwandeln
	// Parameter sensorType: Nummer
	// Return: als String
	//
	public static String getTypeText(final Context context, int sensorType) {
		// Codes without a case return the literal "none" rather than a resource string.
		String type = "none";
		switch (sensorType) {
			case 1:
				type = context.getResources().getString(R.string.sensor_window);
				break;  
			case 2:
				type = context.getResources().getString(R.string.sensor_door);
				break;
			case 3:
				type = context.getResources().getString(R.string.sensor_combi);
				break;
			case 4:
				type = context.getResources().getString(R.string.sensor_movement);
				break;
			case 5:
				type = context.getResources().getString(R.string.sensor_window_door_double);
				break;
			case 6:
				type = context.getResources().getString(R.string.sensor_movement_profi);
				break;
			case 7:
				type = context.getResources().getString(R.string.sensor_movement_combi);
				break;
			case 8:
				type = context.getResources().getString(R.string.sensor_aura);
				break;
			case 9:
				type = context.getResources().getString(R.string.sensor_glass);
				break;
			case 10:
				type = context.getResources().getString(R.string.sensor_rollladen);
				break;
			case 11:
				type = context.getResources().getString(R.string.sensor_vibration);
				break;
			case 12:
				type = context.getResources().getString(R.string.sensor_dsp);
				break;
			case 13:
				type = context.getResources().getString(R.string.sensor_lightbarrier);
				break;
			case 14:
				type = context.getResources().getString(R.string.sensor_smoke);
				break;
			case 42:
				type = context.getResources().getString(R.string.sensor_fire);
				break;
			case 15:
				type = context.getResources().getString(R.string.sensor_water);
				break;
			case 16:
				type = context.getResources().getString(R.string.sensor_heat);
				break;
			case 17:
				type = context.getResources().getString(R.string.sensor_sabotage);
				break;
			case 18:
				type = context.getResources().getString(R.string.sensor_temperature);
				break;
			case 19:
				type = context.getResources().getString(R.string.sensor_light);
				break;
			case 20:
				type = context.getResources().getString(R.string.sensor_gas);
				break;
			case 21:
				type = context.getResources().getString(R.string.sensor_co);
				break;
			case 22:
				type = context.getResources().getString(R.string.sensor_narcotic);
				break;
			case 23:
				type = context.getResources().getString(R.string.sensor_special);
				break;
			// For codes with several accepted texts in getTypeInt, one fixed variant is returned
			// here.
			case 24:
				type = context.getResources().getString(R.string.sensor_rfid2);
				break;
			case 25:
				type = context.getResources().getString(R.string.sensor_combi_movement_magnet);
				break;
			case 26:
				type = context.getResources().getString(R.string.sensor_repeater);
				break;
			case 27:
				type = context.getResources().getString(R.string.sensor_remote_switch2);
				break;
			case 28:
				type = context.getResources().getString(R.string.sensor_window_door_lock);
				break;
			case 29:
				type = context.getResources().getString(R.string.sensor_combi_lock_glass);
				break;
			case 30:
				type = context.getResources().getString(R.string.sensor_combi_water_gas);
				break;
			case 31:
				type = context.getResources().getString(R.string.sensor_magnet_key);
				break;
			case 32:
				type = context.getResources().getString(R.string.sensor_arming_indicator);
				break;
			case 33:
				type = context.getResources().getString(R.string.sensor_combi_water_gas_co);
				break;
			case 34:
				type = context.getResources().getString(R.string.sensor_combi_water_heat);
				break;
			case 35:
				type = context.getResources().getString(R.string.sensor_hand_remote_control);
				break;
			case 36:
				type = context.getResources().getString(R.string.sensor_emergency_rc);
				break;
			case 37:
				type = context.getResources().getString(R.string.sensor_floor_contact_mat);
				break;
			case 38:
				type = context.getResources().getString(R.string.sensor_combi_window_rolladen);
				break;
			case 39:
				type = context.getResources().getString(R.string.sensor_buzzer);
				break;
			case 40:
				type = context.getResources().getString(R.string.sensor_lightbarrier_rc);
				break;
			case 41:
				type = context.getResources().getString(R.string.sensor_ais);
				break;
			case -10:
				type = context.getResources().getString(R.string.sensor_3g);
				break;
			case -11:
				type = context.getResources().getString(R.string.sensor_disturb_detector);
				break;
			//External Sensors (TAB)
			case -20:
				type = context.getResources().getString(R.string.external_sensor_motion);
				break;
			case -21:
				type = context.getResources().getString(R.string.external_sensor_fire);
				break;
			case -22:
				type = context.getResources().getString(R.string.external_sensor_temperature);
				break;
			case -23:
				type = context.getResources().getString(R.string.external_sensor_humidity);
				break;
			case -24:
				type = context.getResources().getString(R.string.external_sensor_daylight);
				break;
			case -25:
				type = context.getResources().getString(R.string.external_sensor_3g);
				break;
			case -26:
				type = context.getResources().getString(R.string.external_sensor_magnet);
				break;
			case -27:
				type = context.getResources().getString(R.string.external_sensor_sabotage);
				break;
			case -28:
				type = context.getResources().getString(R.string.external_sensor_usb);
				break;
			case -29:
				type = context.getResources().getString(R.string.external_sensor_usb2);
				break;
			case -30:
				type = context.getResources().getString(R.string.external_sensor_ir);
				break;
			case -31:
				type = context.getResources().getString(R.string.external_sensor_emergency);
				break;
		}
		return type;
	}
	
	//
	// Methodenname zurückgeben
	// Parameter id
	// Return: als String
	//
	public static String getMethodText(final Context context, int id) {
		// Unknown ids fall back to the "central" text, the same as id 1.
		String method = context.getResources().getString(R.string.central);
		switch (id) {
			case 1:
				method = context.getResources().getString(R.string.central);
				break;  
			case 2:
				method = context.getResources().getString(R.string.voice_command);
				break;
			case 3:
				method = context.getResources().getString(R.string.sms_command);
				break;
			case 4:
				method = context.getResources().getString(R.string.radio_sensor3);
				break;
			case 5:
				method = context.getResources().getString(R.string.timer);
				break;
			case 6:
				method = context.getResources().getString(R.string.bl_controller);
				break;
			case 7:
				method = context.getResources().getString(R.string.online_portal);
				break;
			case 8:
				method = context.getResources().getString(R.string.phone_call);
				break;
			case 9:
				method = context.getResources().getString(R.string.leave_wifi_method);
				break;
			case 10:
				method = context.getResources().getString(R.string.leave_sp_method);
				break;
		}
		return method;
	}
	
	//
	// Methodenname in einen Integer umwandeln
	// Parameter text
	// Return: als Integer
	//
	public static int getMethodInt(final Context context, String text) {
		// Unknown text falls back to 1, the same code as central. A null text throws
		// NullPointerException.
		int method = 1;
		if (text.equals(context.getResources().getString(R.string.central))) {
			method = 1; 
		}
		else if (text.equals(context.getResources().getString(R.string.voice_command))) {
			method = 2; 
		}
		else if (text.equals(context.getResources().getString(R.string.sensor_rfid)) || text.equals(context.getResources().getString(R.string.radio_sensor)) 
				|| text.equals(context.getResources().getString(R.string.radio_sensor2)) || text.equals(context.getResources().getString(R.string.radio_sensor3))
				|| text.equals(context.getResources().getString(R.string.radio_sensor4))) {
			method = 4;
		}
		else if (text.equals(context.getResources().getString(R.string.sms_command))) {
			method = 3;
		}
		else if (text.equals(context.getResources().getString(R.string.timer))) {
			method = 5; 
		}
		else if (text.equals(context.getResources().getString(R.string.bl_controller))) {
			method = 6; 
		}
		else if (text.equals(context.getResources().getString(R.string.online_portal))) {
			method = 7; 
		}
		else if (text.equals(context.getResources().getString(R.string.phone_call))) {
			method = 8; 
		}	
		else if (text.equals(context.getResources().getString(R.string.leave_wifi_method))) {
			method = 9; 
		}
		else if (text.equals(context.getResources().getString(R.string.leave_sp_method))) {
			method = 10; 
		}
		return method;
	}
		
	
	//
	// Sensoren Etage zuordnen
	// Parameter sensorMID: ID des Sensors, floorName: Name der Etage
	// Return: Etage als String
	//
	public static String setSensorFloorFix(final Context context, int sensorMID, String floorName) { 
		
		// Mode 0 is Context.MODE_PRIVATE. Entries are matched on their "Type" key, so every entry
		// whose stored type code equals sensorMID is moved to floorName. Returns the floor the
		// last matching entry had before the change, or "" when none matched. Each changed entry
		// is committed synchronously on its own.
		final SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", 0);
		String sensorFloor = "";
		int sensorCount = settings.getInt("sensorCount", 0);
		for (int i = 0; i < sensorCount; i++) {	
			if (settings.getInt("sensor" + i + "Type", 0) == sensorMID) {
				sensorFloor = settings.getString("sensor" + i + "Floor", "");
				// The write is skipped when the floor is already set, which avoids a needless
				// commit.
				if (!sensorFloor.equals(floorName)) {
					settings.edit().putString("sensor" + i + "Floor", floorName).commit();
				}
			}
		}
		return sensorFloor;
	}

	//
	// Counter für Sensoren löschen
	// Parameter context
	// Return: keine
	//
	public static void resetSensorsCounter(final Context context) {
		
		final SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", 0);
		int sensorCount = settings.getInt("sensorCount", 0);
		for (int i = 0; i < sensorCount; i++) {
			// One synchronous commit per sensor; with a count of 0 nothing is written. 0 is
			// written even for indexes whose LogCount key does not exist yet.
			settings.edit().putInt("sensor" + i + "LogCount", 0).commit();
		}
	}
	
	//
	// Returns floor of the sensor
	// Parameter: sensorMID
	// Return: floor name als String
	//
	public static String getSensorFloor(final Context context, int sensorMID) {
		final SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", 0);
		// There is no break, so with duplicate MIDs the last entry wins. Returns "" when no entry
		// matches.
		String sensorFloor = "";
		int sensorCount = settings.getInt("sensorCount", 0);
		for (int i = 0; i < sensorCount; i++) {
			if (settings.getInt("sensor" + i + "MID", 0) == sensorMID) {
				sensorFloor = settings.getString("sensor" + i + "Floor", "");
			}
		}
		return sensorFloor;
	}
	
	//
	// Returns floor pos of the sensor
	// Parameter: sensorMID
	// Return: floor pos 
	//
	public static int getSensorFloorPos(final Context context, int sensorMID) {
		final SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", 0);
		// 0 is returned for the first floor and also for no match, an empty floor or an empty
		// floor list, so callers cannot tell these cases apart.
		int getFloorPos = 0;
		// Negative MIDs are looked up in the "aisSensor" list, which stores them shifted by 99.
		// For example, -1 is searched as 98 and -20 as 79.
		if (sensorMID < 0) {
			int sensorMIDAlarmTab = sensorMID + 99;
			int sensorCount = settings.getInt("aisSensorCount", 0);
			for (int i = 0; i < sensorCount; i++) {
				if (settings.getInt("aisSensor" + i + "MID", 0) == sensorMIDAlarmTab) {
					//Get floor
					String sensorFloor = settings.getString("aisSensor" + i + "Floor", "");	
					// An empty floor ends the search at once with 0, even if a later entry with
					// the same MID has a floor set.
					if (sensorFloor.equals("")) {
						return 0;
					}
					//Get floor Pos
					for (int f = 0; f < settings.getInt("floorCount", 0); f++) {
						String floorName = settings.getString("floorName"+f, "");
						// Empty names are skipped so an unassigned sensor floor of "" never
						// matches an unnamed floor slot.
						if (!floorName.equals("") && floorName.equals(sensorFloor)) {
							getFloorPos = f;
							break;
						}
					}
				}
			}
		}
		else {
			int sensorCount = settings.getInt("sensorCount", 0);
			for (int i = 0; i < sensorCount; i++) {
				// There is no outer break, so a later entry with the same MID overwrites the
				// position found. A later entry whose floor matches no name leaves the earlier
				// result in place.
				if (settings.getInt("sensor" + i + "MID", 0) == sensorMID) {
					//Get floor
					String sensorFloor = settings.getString("sensor" + i + "Floor", "");
					//Get floor Pos
					for (int f = 0; f < settings.getInt("floorCount", 0); f++) {
						String floorName = settings.getString("floorName"+f, "");
						if (!floorName.equals("") && floorName.equals(sensorFloor)) {
							getFloorPos = f;
							break;
						}
					}
				}
			}
		}
		return getFloorPos;
	}
	
	//
	// Returns floor of the sensor by address
	// Parameter: sensorAddress
	// Return: floor name als String
	//
	public static String getSensorFloorAddress(final Context context, String sensorAddress) {
		final SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", 0);
		// Matching is exact and case-sensitive. The last match wins, and "" is returned if none
		// matches.
		String sensorFloor = "";
		int sensorCount = settings.getInt("sensorCount", 0);
		for (int i = 0; i < sensorCount; i++) {
			String tempSensorAddress = settings.getString("sensor" + i + "Address", "");
			if (tempSensorAddress.equals(sensorAddress)) {
				sensorFloor = settings.getString("sensor" + i + "Floor", "");
			}
		}
		return sensorFloor;
	}
	
	//======================
	// RFID MID Name
	//
	public static String getMIDName(final Context context, int sensorMID) {
		final SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", 0);
		// Returns the Caption of the last entry with this MID, or "" if none.
		String sensorName = "";
		int sensorCount = settings.getInt("sensorCount", 0);
		for (int i = 0; i < sensorCount; i++) {
			if (settings.getInt("sensor" + i + "MID", 0) == sensorMID) {
				sensorName = settings.getString("sensor" + i + "Caption", "");
			}
		}
		return sensorName;
	}
	
	//======================
	// Camera ID 
	public static int getCameraPos(final Context context, int cameraNo) {
		final SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", 0);
		// -1 means no camera has this number. A missing "cameraNo" key reads as 0, so cameraNo 0
		// also matches entries lacking that key. With duplicate numbers the last index wins.
		int cameraPos_ = -1;
		int cameraCount = settings.getInt("camerasCount", 0);
		for (int i = 0; i < cameraCount; i++) {
			if (settings.getInt("cameraNo" + i, 0) == cameraNo) {
				cameraPos_ = i;
			}
		}
		return cameraPos_;
	}
	
	//======================
	// Camera IP 
	public static String getCameraIP(final Context context, int cameraNo) {
		final SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", 0);
		String cameraIP_ = "";
		int cameraCount = settings.getInt("camerasCount", 0);
		for (int i = 0; i < cameraCount; i++) {
			if (settings.getInt("cameraNo" + i, 0) == cameraNo) {
				cameraIP_ = settings.getString("cameraIPAddress" + i, "");
			}
		}
		return cameraIP_;
	}
	
	//======================
	// Camera Type 
	public static int getCameraType(final Context context, int cameraNo) {
		
		final SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", 0);
		// 1 is returned only when no camera matches. A matching entry without a "cameraType" key
		// yields 0 instead.
		int cameraType = 1;
		int cameraCount = settings.getInt("camerasCount", 0);
		for (int i = 0; i < cameraCount; i++) {
			if (settings.getInt("cameraNo" + i, 0) == cameraNo) {
				cameraType = settings.getInt("cameraType" + i, 0);
			}
		}
		return cameraType;
	}
	
	//======================
	// Camera Orientation 
	public static int getCameraOrientation(final Context context, int cameraNo) {
		final SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", 0);
		// 0 is returned both for no match and for a matching entry without the key.
		int cameraOrientation = 0;
		int cameraCount = settings.getInt("camerasCount", 0);
		for (int i = 0; i < cameraCount; i++) {
			if (settings.getInt("cameraNo" + i, 0) == cameraNo) {
				cameraOrientation = settings.getInt("cameraOrientation" + i, 0);
			}
		}
		return cameraOrientation;
	}
	
	//======================
	// Camera Name 
	public static String getCameraName(final Context context, int cameraNo) {
		final SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", 0);
		// Returns "" when no camera matches; with duplicate numbers the last caption wins.
		String cameraName = "";
		int cameraCount = settings.getInt("camerasCount", 0);
		for (int i = 0; i < cameraCount; i++) {
			if (settings.getInt("cameraNo" + i, 0) == cameraNo) {
				cameraName = settings.getString("cameraCaption" + i, "");
			}
		}
		return cameraName;
	}
		
	//======================
	// Camera is on Floor 
	public static boolean isCameraOnFloor(final Context context, String floorName) {
		
		final SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", 0);
		boolean isCameraOnFloor = false;
		// The option counts as on when never set. When it is off, the result is always false
		// whatever cameras exist.
		if (settings.getBoolean("OptionShowCamerasOnFloor", true)) {
			int cameraCount = settings.getInt("camerasCount", 0);
			for (int i = 0; i < cameraCount; i++) {
				settings.getInt("cameraNo" + i, 0);
				String cameraFloor_ = settings.getString("cameraFloor" + i, "");
				// Exact string comparison; the first camera on the floor ends the loop.
				if (cameraFloor_.equals(floorName)) {
					isCameraOnFloor = true;
					break;
				}
			}
		}
		return isCameraOnFloor;
	}
}
