package com.obrirex.alarmtab;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the shared type, state and command codes, plus the rule for which sensor messages count as
 * alarms and the camera message texts.
 */
public class SensorFunctions {
	public static final int TYPE_SENSOR_WINDOW = 1;
	public static final int TYPE_SENSOR_DOOR = 2;
	public static final int TYPE_SENSOR_COMBI = 3;
	public static final int TYPE_SENSOR_MOTION = 4;
	public static final int TYPE_SENSOR_WINDOW_DOOR_DOUBLE = 5;
	public static final int TYPE_SENSOR_MOTION_PROFI = 6;
	public static final int TYPE_SENSOR_MOTION_COMBI = 7;
	public static final int TYPE_SENSOR_AURA = 8;
	public static final int TYPE_SENSOR_GLASS = 9;
	public static final int TYPE_SENSOR_ROLLADEN = 10;
	public static final int TYPE_SENSOR_VIBRATION = 11;
	public static final int TYPE_SENSOR_DSP = 12;
	public static final int TYPE_SENSOR_LIGHTBARRIER = 13;
	public static final int TYPE_SENSOR_SMOKE = 14;
	public static final int TYPE_SENSOR_WATER = 15;
	public static final int TYPE_SENSOR_HEAT = 16;
	public static final int TYPE_SENSOR_SABOTAGE = 17;
	public static final int TYPE_SENSOR_TEMPERATURE = 18;
	public static final int TYPE_SENSOR_LIGHT = 19;
	public static final int TYPE_SENSOR_GAS = 20;
	public static final int TYPE_SENSOR_CO = 21;
	public static final int TYPE_SENSOR_NARCOTIC = 22;
	public static final int TYPE_SENSOR_SPECIAL = 23;
	public static final int TYPE_SENSOR_RFID = 24;
	public static final int TYPE_SENSOR_MOTION_COMBI_MAGNET = 25;
	public static final int TYPE_SENSOR_REPEATER= 26;
	public static final int TYPE_SENSOR_REMOTE_SWITCH= 27;
	public static final int TYPE_SENSOR_WINDOW_DOOR_LOCK = 28;
	public static final int TYPE_SENSOR_COMBI_LOCK_GLASS = 29;
	public static final int TYPE_SENSOR_COMBI_WATER_GAS = 30;
	public static final int TYPE_SENSOR_MAGNET_KEY_RC = 31;
	public static final int TYPE_SENSOR_ARMING_INDICATOR = 32;
	public static final int TYPE_SENSOR_COMBI_WATER_GAS_CO = 33;
	public static final int TYPE_SENSOR_COMBI_WATER_HEAT = 34;
	public static final int TYPE_SENSOR_HAND_REMOTE_CONTROL= 35;
	public static final int TYPE_SENSOR_EMERGENCY_REMOTE_CONTROL = 36;
	public static final int TYPE_SENSOR_FLOOR_CONTACT_MAT = 37;
	public static final int TYPE_SENSOR_COMBI_WINDOW_ROLLADEN = 38;
	public static final int TYPE_SENSOR_BUZZER = 39;
	public static final int TYPE_SENSOR_LIGHTBARRIER_RC = 40;
	public static final int TYPE_SENSOR_AIS = 41;
	public static final int TYPE_SENSOR_FIRE = 42;


	/**
	 * Camera types start at 100, above every sensor type code, and isAlarmMessage has no case for
	 * them, so they never count as alarms through the switch.
	 */
	public static final int TYPE_SENSOR_CAMERA_BTS = 100;
	public static final int TYPE_SENSOR_CAMERA_DOOR = 101;

	public static final int DRAW_TYPE_ID_TEXT = 1;
	public static final int DRAW_TYPE_ID_SENSOR = 2;
	public static final int DRAW_TYPE_ID_CAMERA = 3;
	public static final int DRAW_TYPE_ID_SENSOR_AIS = 4;

	/**
	 * These switch codes (50, 51) lie outside both the sensor range (1 to 42) and the camera
	 * range, so isAlarmMessage treats them as non-alarms except for functions 11, 14 and 16.
	 */
	public static final int TYPE_SWITCH_SENSOR = 50;
	public static final int TYPE_SWITCH_SENSOR_NEW = 51;
	public static final int TYPE_SWITCH_STATE_ON = 1;
	public static final int TYPE_SWITCH_STATE_OFF = 0;



	public static final int ALARM_SYSTEM_TYPE_INSTANT = 1;
	public static final int ALARM_SYSTEM_TYPE_MULTIPLE = 2;
	public static final int HARDWARE_TYPE_SENSOR_CT = 1;
	public static final int HARDWARE_TYPE_SENSOR_ST = 2;
	public static final int HARDWARE_TYPE_SENSOR_RC = 3;


	public static final int TYPE_COMMAND_ARM = 1;
	public static final int TYPE_COMMAND_DISARM = 2;



	public static final int SWITCH_SENSOR_TYPE_SWITCH = 0;
	public static final int SWITCH_SENSOR_TYPE_SIREN = 1;
	public static final int SWITCH_SENSOR_TYPE_SWITCH_NEW = 2;
	public static final int SWITCH_SENSOR_TYPE_SIREN_NEW = 3;

	public static final int METHOD_CENTRAL = 1;
	public static final int METHOD_VOICE = 2;
	public static final int METHOD_SMS = 3;
	public static final int METHOD_RFID = 4;
	public static final int METHOD_TIMER = 5;
	public static final int METHOD_CONTROLLER = 6;
	public static final int METHOD_ONLINE = 7;
	public static final int METHOD_PHONE_CALL = 8;
	public static final int METHOD_LEAVE_WIFI = 9;
	public static final int METHOD_LEAVE_SP = 10;

	public static final int TYPE_CAMERA_BTS = 1;
	public static final int TYPE_CAMERA_DOOR = 2;


	public static final int STATE_SENSOR_OFF = 0;
	public static final int STATE_SENSOR_ON = 1;
	public static final int STATE_SENSOR_LATEST_ALARM = 2;
	public static final int STATE_SENSOR_PREV_ALARM = 3;


	public static final int CAMERA_ORIENTATION_LANDSCAPE = 0;
	public static final int CAMERA_ORIENTATION_PORTRAIT = 1;

	public static final String INTERNAL_ADDRESS = "FFFF";
	public static final String INTERNAL_ADDRESS_3G = "EEEE";
	/**
	 * The internal and external types are negative, which keeps them apart from the positive
	 * sensor type codes; none of them has a case in isAlarmMessage.
	 */
	public static final int TYPE_SENSOR_INTERNAL_3G = -10;
	public static final int TYPE_SENSOR_INTERNAL_3G_2 = -9;
	public static final int TYPE_SENSOR_INTERNAL_3G_3 = -8;
	public static final int TYPE_SENSOR_INTERNAL_DISTURB = -11;
	public static final int TYPE_SENSOR_EXTERNAL_FIRE = -21;
	public static final int TYPE_SENSOR_EXTERNAL_EMERGENCY = -31;
	public static final int TYPE_SENSOR_EXTERNAL_3G = -25;
	public static final int TYPE_SENSOR_EXTERNAL_DAYLIGHT = -24;
	public static final int TYPE_SENSOR_EXTERNAL_HUMIDITY = -23;
	public static final int TYPE_SENSOR_EXTERNAL_TEMPERATURE = -22;
	public static final int TYPE_SENSOR_EXTERNAL_MOTION = -20;
	public static final int TYPE_SENSOR_EXTERNAL_MAGNET = -26;
	public static final int TYPE_SENSOR_EXTERNAL_SABOTAGE = -27;
	public static final int TYPE_SENSOR_EXTERNAL_USB = -28;
	public static final int TYPE_SENSOR_EXTERNAL_USB2 = -29;
	public static final int TYPE_SENSOR_EXTERNAL_IR = -30;

	public static final int ADVERTISE_NO_VOLTAGE = 0;
	public static final int ADVERTISE_LOW_VOLTAGE = 1;
	public static final int ADVERTISE_HIGH_VOLTAGE = 2;
	/**
	 * The jack and LED positions reuse the numbers 1 and 2 from the voltage levels, so a value
	 * only means something together with the field it was read from.
	 */
	public static final int ADVERTISE_POS_JACK_LEFT = 1;
	public static final int ADVERTISE_POS_JACK_RIGHT = 2;
	public static final int ADVERTISE_POS_LED_ARMED = 3;
	public static final int ADVERTISE_POS_LED_DISARMED = 4;
	public static final int ADVERTISE_POS_LED_OFF = 5;
	public static final int ADVERTISE_POS_LED_WARN = 6;
	/**
	 * 99999999 is well below the int maximum of about 2.1 billion, so it cannot overflow.
	 */
	public static final int ADVERTISE_MAX_TIMER = 99999999;
	/**
	 * Functions 30 and 40 are the only codes getFunctionNameCamera turns into text.
	 */
	public static final int FUNCTION_CAMERA_UPDATE_IP = 30;
	public static final int FUNCTION_CENTRAL_UPDATE_IP = 31;
	public static final int FUNCTION_CAMERA_BELL_RING = 40;
	public static final int FUNCTION_START_STREAM = 41;
	public static final int FUNCTION_STOP_STREAM = 42;
	public static final int FUNCTION_TAKE_PICTURE = 43;
	public static final int FUNCTION_TAKE_PICTURE_AND_LOCK = 44;
	public static final int FUNCTION_CAMERA_LOCK = 45;
	public static final int FUNCTION_CAMERA_UNLOCK = 46;

	public static final String ALL_FLOORS = "A_L_L";

	/**
	 * Returns true only for the sensor type and function pairs listed below. Functions 11, 14 and
	 * 16 are decided before the switch, so they apply to every sensor type, including types with
	 * no case.
	 */
	public static boolean isAlarmMessage(Context context, int messageType, int functionSP, int function, int functionExt, int sensorType, long spID, long sensorID, int favoriteIndex)
	{
		// The preferences are read only by the partly-open favorite checks; the other cases never
		// touch them.
		SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		getNCNO(sensorType);
		boolean ret = true;

		// Functions 11 and 14 count as alarms for any sensor type except remote switches and
		// magnet key remotes. This check must stay ahead of the switch, because its default case
		// would reject unlisted types.
		if ((function == 11) || (function == 14))
		{
			if ((sensorType == TYPE_SENSOR_REMOTE_SWITCH) || (sensorType == TYPE_SENSOR_MAGNET_KEY_RC))
				return false;
			return true;
		}
		// Function 16 counts as an alarm for every type except the hand remote control.
		if (function == 16)
		{
			if (sensorType == TYPE_SENSOR_HAND_REMOTE_CONTROL)
				return false;
			return true;
		}

		// function 6 only counts as an alarm when no favorite is given or the favorite allows partly open
		switch (sensorType)
		{
			case TYPE_SENSOR_WINDOW:
				// A negative favoriteIndex means no favorite. With favoriteIndex 2, the key read
				// is "favoritePartlyOpen2". A missing key reads as false, so function 6 is
				// rejected for any favorite that has no stored flag.
				if ((function != 4) && ((function != 6) || ((favoriteIndex >= 0) && (!prefs.getBoolean("favoritePartlyOpen" + favoriteIndex, false)))))
					ret = false;
				break;
			// Doors and door locks accept function 6 without checking the favorite, unlike
			// windows.
			case TYPE_SENSOR_DOOR:
			case TYPE_SENSOR_WINDOW_DOOR_LOCK:
				if ((function != 4) && (function != 6))
					ret = false;
				break;
			// The favorite rule only gates function 6; functions 4, 7 and 9 pass whatever the
			// favorite is.
			case TYPE_SENSOR_COMBI:
				if ((function != 4) &&
						((function != 6) || ((favoriteIndex >= 0) && (!prefs.getBoolean("favoritePartlyOpen" + favoriteIndex, false)))) &&
						(function != 7) &&
						(function != 9))
					ret = false;
				break;
			case TYPE_SENSOR_MOTION:
				if ((function != 3) &&
						(function != 4) &&
						(function != 7) &&
						(function != 8) &&
						(function != 9) &&
						(function != 10) &&
						(function != 81) &&
						(function != 46))
					ret = false;
				break;
			case TYPE_SENSOR_WINDOW_DOOR_DOUBLE:
				if ((function != 4) &&
						(function != 6) &&
						(function != 8) &&
						(function != 10))
					ret = false;
				break;
			case TYPE_SENSOR_MOTION_PROFI:
				if ((function != 3) &&
						(function != 4) &&
						(function != 7) &&
						(function != 8) &&
						(function != 9) &&
						(function != 10) &&
						(function != 23) &&
						(function != 25) &&
						(function != 81) &&
						(function != 46))
					ret = false;
				break;
			// Motion combi accepts function 6 without the favorite check, while motion combi
			// magnet applies it.
			case TYPE_SENSOR_MOTION_COMBI:
				if ((function != 3) &&
						(function != 4) &&
						(function != 5) &&
						(function != 6) &&
						(function != 7) &&
						(function != 8) &&
						(function != 9) &&
						(function != 10) &&
						(function != 23) &&
						(function != 25) &&
						(function != 81))
					ret = false;
				break;
			// Aura sensors raise an alarm for function 3 only.
			case TYPE_SENSOR_AURA:
				if (function != 3)
					ret = false;
				break;
			case TYPE_SENSOR_GLASS:
			case TYPE_SENSOR_COMBI_LOCK_GLASS:
				if ((function != 4) &&
						(function != 6) &&
						(function != 7) &&
						(function != 8) &&
						(function != 9) &&
						(function != 10))
					ret = false;
				break;
			case TYPE_SENSOR_ROLLADEN:
				if ((function != 4) &&
						(function != 8) &&
						(function != 10))
					ret = false;
				break;
			case TYPE_SENSOR_VIBRATION:
			case TYPE_SENSOR_SABOTAGE:
				if ((function != 7) &&
						(function != 9))
					ret = false;
				break;
			case TYPE_SENSOR_DSP:
				if ((function != 3) &&
						(function != 23) &&
						(function != 25))
					ret = false;
				break;
			case TYPE_SENSOR_LIGHTBARRIER:
				if ((function != 4) &&
						(function != 9) &&
						(function != 23) &&
						(function != 24) &&
						(function != 46))
					ret = false;
				break;
			case TYPE_SENSOR_SMOKE:
			case TYPE_SENSOR_FIRE:
				if ((function != 3) &&
						(function != 4) &&
						(function != 5) &&
						(function != 6) &&
						(function != 23) &&
						(function != 24) &&
						(function != 25) &&
						(function != 46))
					ret = false;
				break;
			case TYPE_SENSOR_WATER:
				if ((function != 7) &&
						(function != 8) &&
						(function != 9) &&
						(function != 10) &&
						(function != 46))
					ret = false;
				break;
			case TYPE_SENSOR_HEAT:
				if ((function != 4) &&
						(function != 6) &&
						(function != 23) &&
						(function != 24) &&
						(function != 25) &&
						(function != 46) &&
						(function != 81) &&
						(function != 112))
					ret = false;
				break;
			case TYPE_SENSOR_TEMPERATURE:
			case TYPE_SENSOR_LIGHT:
				if ((function != 3) &&
						(function != 4))
					ret = false;
				break;
			case TYPE_SENSOR_GAS:
				if ((function != 3) &&
						(function != 4) &&
						(function != 5) &&
						(function != 6) &&
						(function != 23) &&
						(function != 24) &&
						(function != 25) &&
						(function != 46))
					ret = false;
				break;
			case TYPE_SENSOR_CO:
				if ((function != 3) &&
						(function != 4) &&
						(function != 5) &&
						(function != 6) &&
						(function != 23) &&
						(function != 24) &&
						(function != 46))
					ret = false;
				break;
			case TYPE_SENSOR_NARCOTIC:
				if ((function != 3) &&
						(function != 4) &&
						(function != 5) &&
						(function != 6) &&
						(function != 23) &&
						(function != 24))
					ret = false;
				break;
			case TYPE_SENSOR_SPECIAL:
				if ((function != 4) &&
						(function != 6) &&
						(function != 3) &&
						(function != 5))
					ret = false;
				break;
			case TYPE_SENSOR_RFID:
				if ((function != 7) &&
						(function != 8) &&
						(function != 9) &&
						(function != 10))
					ret = false;
				break;
			// Same favorite rule for function 6 as for windows; all the other listed functions
			// pass unconditionally.
			case TYPE_SENSOR_MOTION_COMBI_MAGNET:
				if ((function != 4) &&
						((function != 6) || ((favoriteIndex >= 0) && (!prefs.getBoolean("favoritePartlyOpen" + favoriteIndex, false)))) &&
						(function != 7) &&
						(function != 8) &&
						(function != 9) &&
						(function != 10) &&
						(function != 81) &&
						(function != 46))
					ret = false;
				break;
			case TYPE_SENSOR_COMBI_WATER_GAS:
				if ((function != 3) &&
						(function != 4) &&
						(function != 7) &&
						(function != 8) &&
						(function != 9) &&
						(function != 10))
					ret = false;
				break;
			case TYPE_SENSOR_COMBI_WATER_GAS_CO:
				if ((function != 3) &&
						(function != 4) &&
						(function != 5) &&
						(function != 6) &&
						(function != 9) &&
						(function != 10))
					ret = false;
				break;
			case TYPE_SENSOR_COMBI_WATER_HEAT:
				if ((function != 6) &&
						(function != 9) &&
						(function != 10))
					ret = false;
				break;
			case TYPE_SENSOR_EMERGENCY_REMOTE_CONTROL:
				if ((function != 23) &&
						(function != 24) &&
						(function != 112))
					ret = false;
				break;
			case TYPE_SENSOR_FLOOR_CONTACT_MAT:
				if ((function != 3) &&
						(function != 5) &&
						(function != 7) &&
						(function != 9))
					ret = false;
				break;
			// The favorite rule applies to function 6 here too; functions 4, 8 and 10 are accepted
			// unconditionally.
			case TYPE_SENSOR_COMBI_WINDOW_ROLLADEN:
				if ((function != 4) &&
						((function != 6) || ((favoriteIndex >= 0) && (!prefs.getBoolean("favoritePartlyOpen" + favoriteIndex, false)))) &&
						(function != 8) &&
						(function != 10))
					ret = false;
				break;
			// Buzzers use function 29, which no other type accepts.
			case TYPE_SENSOR_BUZZER:
				if (function != 29)
					ret = false;
				break;
			case TYPE_SENSOR_LIGHTBARRIER_RC:
				if ((function != 23) &&
						(function != 24) &&
						(function != 25) &&
						(function != 46))
					ret = false;
				break;
			// Any type without a case, including the negative internal and external types, is not
			// an alarm here.
			default:
				ret = false;
				break;
		}
		return ret;
	}

	/**
	 * Maps a camera function code to its localized message text. Any code other than 30 or 40
	 * yields an empty string, never null, so callers can test for emptiness.
	 */
	public static String getFunctionNameCamera(Context context, int function, int functionExt)
	{
		context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
				switch(function)
				{
					case 30: return context.getResources().getString(R.string.message_camera_update_ip);
					case 40: return context.getResources().getString(R.string.message_camera_bell_ring);
					default: return "";
				}

	}
}
