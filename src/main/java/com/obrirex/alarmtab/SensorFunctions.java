package com.obrirex.alarmtab;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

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

    /*
     * Maps a function id reported for a zone, together with that zone's type, to display text taken
     * from the app's string resources. It holds no state, and the result depends only on the
     * arguments, the contact setting returned by getNCNO and one stored preference.
     */


    /**
     * The same zone type can produce different text under different function ids, and the same
     * function id can produce different text under different zone types. Some combinations return
     * an empty string rather than text: unlisted ids with any zone type other than 16, id 29 with
     * any zone type other than 39, and id 112 with any zone type other than 36 or 16. Callers must
     * handle "". The shown paths never return null. The context must be non-null. Text follows the
     * context's current resource configuration, so the same ids can give different strings after a
     * locale change.
     */
    public static String getFunctionName(Context context, int function_id, int zone_type) {
        // Every case below assigns its own value, so this initial value is never returned on its
        // own. Every empty result comes from an explicit assignment.
        String functionName = "";

        // This is opened on every call, but only function id 14 reads from it. Whatever stores the
        // "isActive" flag must use this same file name, or id 14 always sees the default.
        final SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        int func03;
        int func04;
        int func06;
        // getNCNO is compared with equals on its result, so it must not return null. Any value
        // other than "NC" selects the NO strings. This choice only matters for function ids 3, 4
        // and 6, the only cases that read func03, func04 or func06.
        if (getNCNO(zone_type).equals("NC")) {
            func03 = R.string.function03NC;
            func04 = R.string.function04NC;
            func06 = R.string.function06NC;
        } else {
            func03 = R.string.function03NO;
            func04 = R.string.function04NO;
            func06 = R.string.function06NO;
        }


        // Case labels are matched against the int exactly as passed. For the negative ids, the
        // caller must pass the sign-extended value. A code handed over as an unsigned byte, such
        // as 0xEC = 236, does not match case -20.
        switch (function_id) {
            case 1:
                functionName = context.getResources().getString(R.string.function01);
                break;
            case 2:
                functionName = context.getResources().getString(R.string.function02);
                break;

            // Of the zone types listed here, only 4 and 6 use the NC/NO-dependent text. Any zone
            // type not listed falls back to message_reset_normal, not to func03.
            case 3:
                if (zone_type == 1) {
                    functionName = context.getResources().getString(R.string.message_window_closed);
                } else if (zone_type == 38) {
                    functionName = context.getResources().getString(R.string.message_window_closed);
                } else if (zone_type == 2) {
                    functionName = context.getResources().getString(R.string.message_door_closed);
                } else if (zone_type == 37) {
                    functionName = context.getResources().getString(R.string.message_pressure_mat_triggered);
                } else if (zone_type == 3) {
                    functionName = context.getResources().getString(R.string.message_combi_closed);
                } else if (zone_type == 5) {
                    functionName = context.getResources().getString(R.string.message_combi_closed_left);
                } else if (zone_type == 8) {
                    functionName = context.getResources().getString(R.string.message_aura);
                } else if (zone_type == 4) {
                    functionName = context.getResources().getString(func03);
                } else if (zone_type == 6) {
                    functionName = context.getResources().getString(func03);
                } else if (zone_type == 25) {
                    functionName = context.getResources().getString(R.string.message_combi_closed);
                } else if (zone_type == 12) {
                    functionName = context.getResources().getString(R.string.message_dsp);
                } else if (zone_type == 7) {
                    functionName = context.getResources().getString(R.string.message_motion);
                } else if (zone_type == 28) {
                    functionName = context.getResources().getString(R.string.message_lock_closed);
                } else if (zone_type == 29) {
                    functionName = context.getResources().getString(R.string.message_lock_closed);
                } else if (zone_type == 10) {
                    functionName = context.getResources().getString(R.string.message_rolladen_closed);
                } else if (zone_type == 20) {
                    functionName = context.getResources().getString(R.string.message_gas);
                } else if (zone_type == 30) {
                    functionName = context.getResources().getString(R.string.message_gas);
                } else if (zone_type == 33) {
                    functionName = context.getResources().getString(R.string.message_gas);
                } else if (zone_type == 21) {
                    functionName = context.getResources().getString(R.string.message_co);
                } else if (zone_type == 22) {
                    functionName = context.getResources().getString(R.string.message_narcotic);
                } else if (zone_type == 14) {
                    functionName = context.getResources().getString(R.string.message_smoke);
                } else if (zone_type == 42) {
                    functionName = context.getResources().getString(R.string.message_fire);
                } else if (zone_type == 16) {
                    functionName = context.getResources().getString(R.string.message_reset_normal);
                } else if (zone_type == 18) {
                    functionName = context.getResources().getString(R.string.message_temperature);
                } else if (zone_type == 19) {
                    functionName = context.getResources().getString(R.string.message_light);
                } else if (zone_type == 23) {
                    functionName = context.getResources().getString(R.string.message_special2);
                } else {
                    functionName = context.getResources().getString(R.string.message_reset_normal);
                }


                break;
            // Unlike case 3, the fallback here is func04. Any zone type not listed therefore gets
            // the NC/NO-dependent text. Zone type 7 shows message_motion2 here, while zone type 13
            // shows message_motion.
            case 4:

                if (zone_type == 1) {
                    functionName = context.getResources().getString(R.string.message_window_open);
                } else if (zone_type == 38) {
                    functionName = context.getResources().getString(R.string.message_window_open);
                } else if (zone_type == 2) {
                    functionName = context.getResources().getString(R.string.message_door_open);
                } else if (zone_type == 37) {
                    functionName = context.getResources().getString(R.string.message_reset_normal);
                } else if (zone_type == 3) {
                    functionName = context.getResources().getString(R.string.message_combi_open);
                } else if (zone_type == 8) {
                    functionName = context.getResources().getString(R.string.message_reset_normal);
                } else if (zone_type == 10) {
                    functionName = context.getResources().getString(R.string.message_rolladen_open);
                } else if (zone_type == 12) {
                    functionName = context.getResources().getString(R.string.message_reset_normal);
                } else if (zone_type == 13) {
                    functionName = context.getResources().getString(R.string.message_motion);
                } else if (zone_type == 16) {
                    functionName = context.getResources().getString(R.string.message_heat);
                } else if (zone_type == 14) {
                    functionName = context.getResources().getString(R.string.message_smoke);
                } else if (zone_type == 42) {
                    functionName = context.getResources().getString(R.string.message_fire);
                } else if (zone_type == 18) {
                    functionName = context.getResources().getString(R.string.message_temperature);
                } else if (zone_type == 19) {
                    functionName = context.getResources().getString(R.string.message_light);
                } else if (zone_type == 20) {
                    functionName = context.getResources().getString(R.string.message_gas);
                } else if (zone_type == 30) {
                    functionName = context.getResources().getString(R.string.message_gas);
                } else if (zone_type == 33) {
                    functionName = context.getResources().getString(R.string.message_gas);
                } else if (zone_type == 21) {
                    functionName = context.getResources().getString(R.string.message_co);
                } else if (zone_type == 22) {
                    functionName = context.getResources().getString(R.string.message_narcotic);
                } else if (zone_type == 23) {
                    functionName = context.getResources().getString(R.string.message_special);
                } else if (zone_type == 4) {
                    functionName = context.getResources().getString(func04);
                } else if (zone_type == 7) {
                    functionName = context.getResources().getString(R.string.message_motion2);
                } else if (zone_type == 6) {
                    functionName = context.getResources().getString(func04);
                } else if (zone_type == 25) {
                    functionName = context.getResources().getString(R.string.message_combi_open);
                } else if (zone_type == 5) {
                    functionName = context.getResources().getString(R.string.message_combi_open_left);
                } else if (zone_type == 12) {
                    functionName = context.getResources().getString(R.string.message_motion);
                } else if (zone_type == 28) {
                    functionName = context.getResources().getString(R.string.message_lock_open);
                } else if (zone_type == 29) {
                    functionName = context.getResources().getString(R.string.message_lock_open);
                } else {
                    functionName = context.getResources().getString(func04);
                }
                break;

            // This case follows the closed-state texts of case 3, but it is kept separately and
            // differs from it. Zone type 5 gives the right-side text instead of the left, 7 gives
            // smoke, and 33 gives CO instead of gas. Editing one case does not change the other.
            case 5:

                if (zone_type == 1) {
                    functionName = context.getResources().getString(R.string.message_window_closed);
                } else if (zone_type == 38) {
                    functionName = context.getResources().getString(R.string.message_window_closed);
                } else if (zone_type == 2) {
                    functionName = context.getResources().getString(R.string.message_door_closed);
                } else if (zone_type == 37) {
                    functionName = context.getResources().getString(R.string.message_pressure_mat_triggered);
                } else if (zone_type == 3) {
                    functionName = context.getResources().getString(R.string.message_combi_closed);
                } else if (zone_type == 7) {
                    functionName = context.getResources().getString(R.string.message_smoke);
                } else if (zone_type == 14) {
                    functionName = context.getResources().getString(R.string.message_smoke);
                } else if (zone_type == 42) {
                    functionName = context.getResources().getString(R.string.message_fire);
                } else if (zone_type == 16) {
                    functionName = context.getResources().getString(R.string.message_reset_normal);
                } else if (zone_type == 34) {
                    functionName = context.getResources().getString(R.string.message_reset_normal);
                } else if (zone_type == 33) {
                    functionName = context.getResources().getString(R.string.message_co);
                } else if (zone_type == 20) {
                    functionName = context.getResources().getString(R.string.message_gas);
                } else if (zone_type == 21) {
                    functionName = context.getResources().getString(R.string.message_co);
                } else if (zone_type == 22) {
                    functionName = context.getResources().getString(R.string.message_narcotic);
                } else if (zone_type == 5) {
                    functionName = context.getResources().getString(R.string.message_combi_closed_right);
                } else if (zone_type == 25) {
                    functionName = context.getResources().getString(R.string.message_combi_closed);
                } else if (zone_type == 28) {
                    functionName = context.getResources().getString(R.string.message_lock_closed);
                } else if (zone_type == 29) {
                    functionName = context.getResources().getString(R.string.message_lock_closed);
                } else if (zone_type == 23) {
                    functionName = context.getResources().getString(R.string.message_special2);
                } else {
                    functionName = context.getResources().getString(R.string.message_reset_normal);
                }

                break;
            // Zone types 1, 38, 3 and 25 all map to the partly-open window text here. Unlisted
            // zone types take func06, so they depend on the NC/NO setting.
            case 6:


                if (zone_type == 1) {
                    functionName = context.getResources().getString(R.string.message_window_partly_open);
                } else if (zone_type == 38) {
                    functionName = context.getResources().getString(R.string.message_window_partly_open);
                } else if (zone_type == 2) {
                    functionName = context.getResources().getString(R.string.message_door_open);
                } else if (zone_type == 37) {
                    functionName = context.getResources().getString(R.string.message_reset_normal);
                } else if (zone_type == 3) {
                    functionName = context.getResources().getString(R.string.message_window_partly_open);
                } else if (zone_type == 7) {
                    functionName = context.getResources().getString(R.string.message_smoke);
                } else if (zone_type == 5) {
                    functionName = context.getResources().getString(R.string.message_combi_open_right);
                } else if (zone_type == 25) {
                    functionName = context.getResources().getString(R.string.message_window_partly_open);
                } else if (zone_type == 14) {
                    functionName = context.getResources().getString(R.string.message_smoke);
                } else if (zone_type == 42) {
                    functionName = context.getResources().getString(R.string.message_fire);
                } else if (zone_type == 16) {
                    functionName = context.getResources().getString(R.string.message_heat);
                } else if (zone_type == 34) {
                    functionName = context.getResources().getString(R.string.message_heat);
                } else if (zone_type == 33) {
                    functionName = context.getResources().getString(R.string.message_co);
                } else if (zone_type == 20) {
                    functionName = context.getResources().getString(R.string.message_gas);
                } else if (zone_type == 21) {
                    functionName = context.getResources().getString(R.string.message_co);
                } else if (zone_type == 22) {
                    functionName = context.getResources().getString(R.string.message_narcotic);
                } else if (zone_type == 28) {
                    functionName = context.getResources().getString(R.string.message_lock_open);
                } else if (zone_type == 29) {
                    functionName = context.getResources().getString(R.string.message_lock_open);
                } else if (zone_type == 23) {
                    functionName = context.getResources().getString(R.string.message_special);
                } else {
                    functionName = context.getResources().getString(func06);
                }

                break;
            // The fallback is function07, so unlisted zone types still get text. Zone type 38 gets
            // the rolladen text here but the window text under ids 3 to 6. Which family a zone
            // type belongs to depends on the function id.
            case 7:

                if (zone_type == 11) {
                    functionName = context.getResources().getString(R.string.message_vibration);
                } else if (zone_type == 12) {
                    functionName = context.getResources().getString(R.string.message_vibration);
                } else if (zone_type == 37) {
                    functionName = context.getResources().getString(R.string.message_pressure_mat_triggered);
                } else if (zone_type == 3) {
                    functionName = context.getResources().getString(R.string.message_glass);
                } else if (zone_type == 9) {
                    functionName = context.getResources().getString(R.string.message_glass);
                } else if (zone_type == 4) {
                    functionName = context.getResources().getString(R.string.message_motion);
                } else if (zone_type == 6) {
                    functionName = context.getResources().getString(R.string.message_motion);
                } else if (zone_type == 7) {
                    functionName = context.getResources().getString(R.string.message_motion);
                } else if (zone_type == 25) {
                    functionName = context.getResources().getString(R.string.message_motion);
                } else if (zone_type == 17) {
                    functionName = context.getResources().getString(R.string.message_sabotage);
                } else if (zone_type == 5) {
                    functionName = context.getResources().getString(R.string.message_combi_closed_right);
                } else if (zone_type == 10) {
                    functionName = context.getResources().getString(R.string.message_rolladen_closed);
                } else if (zone_type == 38) {
                    functionName = context.getResources().getString(R.string.message_rolladen_closed);
                } else if (zone_type == 15) {
                    functionName = context.getResources().getString(R.string.message_water);
                } else if (zone_type == 30) {
                    functionName = context.getResources().getString(R.string.message_water);
                } else if (zone_type == 24) {
                    functionName = context.getResources().getString(R.string.message_glass);
                } else if (zone_type == 29) {
                    functionName = context.getResources().getString(R.string.message_glass);
                } else {
                    functionName = context.getResources().getString(R.string.function07);
                }

                break;
            // Most zone types listed here take the second variant of what function 7 shows for
            // them: motion becomes motion2, glass becomes glass2, and the closed texts become the
            // open ones. Unlike 7, 9 and 10, the fallback is message_reset_normal rather than a
            // string of its own.
            case 8:
                if (zone_type == 4) {
                    functionName = context.getResources().getString(R.string.message_motion2);
                } else if (zone_type == 6) {
                    functionName = context.getResources().getString(R.string.message_motion2);
                } else if (zone_type == 37) {
                    functionName = context.getResources().getString(R.string.message_reset_normal);
                } else if (zone_type == 7) {
                    functionName = context.getResources().getString(R.string.message_motion2);
                } else if (zone_type == 25) {
                    functionName = context.getResources().getString(R.string.message_motion2);
                } else if (zone_type == 9) {
                    functionName = context.getResources().getString(R.string.message_glass2);
                } else if (zone_type == 5) {
                    functionName = context.getResources().getString(R.string.message_combi_open_right);
                } else if (zone_type == 10) {
                    functionName = context.getResources().getString(R.string.message_rolladen_open);
                } else if (zone_type == 38) {
                    functionName = context.getResources().getString(R.string.message_rolladen_open);
                } else if (zone_type == 24) {
                    functionName = context.getResources().getString(R.string.message_glass2);
                } else if (zone_type == 15) {
                    functionName = context.getResources().getString(R.string.message_water);
                } else if (zone_type == 30) {
                    functionName = context.getResources().getString(R.string.message_water);
                } else if (zone_type == 29) {
                    functionName = context.getResources().getString(R.string.message_glass2);
                } else {
                    functionName = context.getResources().getString(R.string.message_reset_normal);
                }
                break;
            // This case has the same shape as case 7, with some differences. Zone type 5 gives the
            // left-side text, 13 is added as motion, and 33 and 34 are added as water. The
            // fallback is function09.
            case 9:

                if (zone_type == 11) {
                    functionName = context.getResources().getString(R.string.message_vibration);
                } else if (zone_type == 12) {
                    functionName = context.getResources().getString(R.string.message_vibration);
                } else if (zone_type == 37) {
                    functionName = context.getResources().getString(R.string.message_pressure_mat_triggered);
                } else if (zone_type == 3) {
                    functionName = context.getResources().getString(R.string.message_glass);
                } else if (zone_type == 9) {
                    functionName = context.getResources().getString(R.string.message_glass);
                } else if (zone_type == 13) {
                    functionName = context.getResources().getString(R.string.message_motion);
                } else if (zone_type == 4) {
                    functionName = context.getResources().getString(R.string.message_motion);
                } else if (zone_type == 6) {
                    functionName = context.getResources().getString(R.string.message_motion);
                } else if (zone_type == 7) {
                    functionName = context.getResources().getString(R.string.message_motion);
                } else if (zone_type == 25) {
                    functionName = context.getResources().getString(R.string.message_motion);
                } else if (zone_type == 17) {
                    functionName = context.getResources().getString(R.string.message_sabotage);
                } else if (zone_type == 5) {
                    functionName = context.getResources().getString(R.string.message_combi_closed_left);
                } else if (zone_type == 10) {
                    functionName = context.getResources().getString(R.string.message_rolladen_closed);
                } else if (zone_type == 38) {
                    functionName = context.getResources().getString(R.string.message_rolladen_closed);
                } else if (zone_type == 15) {
                    functionName = context.getResources().getString(R.string.message_water);
                } else if (zone_type == 30) {
                    functionName = context.getResources().getString(R.string.message_water);
                } else if (zone_type == 33) {
                    functionName = context.getResources().getString(R.string.message_water);
                } else if (zone_type == 34) {
                    functionName = context.getResources().getString(R.string.message_water);
                } else if (zone_type == 24) {
                    functionName = context.getResources().getString(R.string.message_glass);
                } else if (zone_type == 29) {
                    functionName = context.getResources().getString(R.string.message_glass);
                } else {
                    functionName = context.getResources().getString(R.string.function09);
                }
                break;
            // This case pairs with case 9 as case 8 pairs with case 7, but zone type 38 stays on
            // the closed rolladen text and zone type 13 gives message_reset_normal. The fallback
            // is function10.
            case 10:

                if (zone_type == 4) {
                    functionName = context.getResources().getString(R.string.message_motion2);
                } else if (zone_type == 6) {
                    functionName = context.getResources().getString(R.string.message_motion2);
                } else if (zone_type == 37) {
                    functionName = context.getResources().getString(R.string.message_reset_normal);
                } else if (zone_type == 7) {
                    functionName = context.getResources().getString(R.string.message_motion2);
                } else if (zone_type == 25) {
                    functionName = context.getResources().getString(R.string.message_motion2);
                } else if (zone_type == 9) {
                    functionName = context.getResources().getString(R.string.message_glass2);
                } else if (zone_type == 24) {
                    functionName = context.getResources().getString(R.string.message_glass2);
                } else if (zone_type == 5) {
                    functionName = context.getResources().getString(R.string.message_combi_open_left);
                } else if (zone_type == 10) {
                    functionName = context.getResources().getString(R.string.message_rolladen_open);
                } else if (zone_type == 38) {
                    functionName = context.getResources().getString(R.string.message_rolladen_closed);
                } else if (zone_type == 15) {
                    functionName = context.getResources().getString(R.string.message_water);
                } else if (zone_type == 30) {
                    functionName = context.getResources().getString(R.string.message_water);
                } else if (zone_type == 33) {
                    functionName = context.getResources().getString(R.string.message_water);
                } else if (zone_type == 34) {
                    functionName = context.getResources().getString(R.string.message_water);
                } else if (zone_type == 29) {
                    functionName = context.getResources().getString(R.string.message_glass2);
                } else if (zone_type == 13) {
                    functionName = context.getResources().getString(R.string.message_reset_normal);
                } else {
                    functionName = context.getResources().getString(R.string.function10);
                }
                break;
            // Zone types 27 and 31 show the same text as function id 1. Every other zone type gets
            // function11.
            case 11:
                if (zone_type == 27) {
                    functionName = context.getResources().getString(R.string.function01);
                } else if (zone_type == 31) {
                    functionName = context.getResources().getString(R.string.function01);
                } else {
                    functionName = context.getResources().getString(R.string.function11);
                }

                break;
            case 12:
                functionName = context.getResources().getString(R.string.function12);
                break;
            case 13:
                functionName = context.getResources().getString(R.string.function13);
                break;
            // Zone types 27 and 31 show the same text as function id 2. For every other zone type,
            // the text depends on a stored flag rather than on the ids.
            case 14:
                if (zone_type == 27) {
                    functionName = context.getResources().getString(R.string.function02);
                } else if (zone_type == 31) {
                    functionName = context.getResources().getString(R.string.function02);
                } else {
                    // The flag is read at call time, so the label can change between calls with
                    // the same ids. A missing key reads as false and selects function14_3.
                    if (prefs.getBoolean("isActive", false))
                        functionName = context.getResources().getString(R.string.function14_2);
                    else
                        functionName = context.getResources().getString(R.string.function14_3);
                }
                break;

            case 15:
                functionName = context.getResources().getString(R.string.function15);
                break;
            case 16:
                functionName = context.getResources().getString(R.string.function16);
                break;
            // Ids 23, 24 and 25 share one pattern. Zone type 35 and any unlisted zone type both
            // get the id's own function string, while detector-type zones get their detector text.
            case 23:
                if (zone_type == 35) {
                    functionName = context.getResources().getString(R.string.function23);
                } else if (zone_type == 14) {
                    functionName = context.getResources().getString(R.string.message_smoke);
                } else if (zone_type == 42) {
                    functionName = context.getResources().getString(R.string.message_fire);
                } else if (zone_type == 20) {
                    functionName = context.getResources().getString(R.string.message_gas);
                } else if (zone_type == 22) {
                    functionName = context.getResources().getString(R.string.message_narcotic);
                } else if (zone_type == 21) {
                    functionName = context.getResources().getString(R.string.message_co);
                } else if (zone_type == 7) {
                    functionName = context.getResources().getString(R.string.message_smoke);
                } else if (zone_type == 6) {
                    functionName = context.getResources().getString(R.string.message_motion);
                } else if (zone_type == 12) {
                    functionName = context.getResources().getString(R.string.message_dsp);
                } else if (zone_type == 13) {
                    functionName = context.getResources().getString(R.string.message_motion);
                } else if (zone_type == 40) {
                    functionName = context.getResources().getString(R.string.message_motion);
                } else if (zone_type == 16) {
                    functionName = context.getResources().getString(R.string.message_heat);
                } else {
                    functionName = context.getResources().getString(R.string.function23);
                }
                break;
            // Zone types 21 and 22 show function11 here, not their CO or narcotic texts. Zone type
            // 36 shows function14, the same text that id 112 gives for that zone type.
            case 24:
                if (zone_type == 35) {
                    functionName = context.getResources().getString(R.string.function24);
                } else if (zone_type == 14) {
                    functionName = context.getResources().getString(R.string.message_smoke);
                } else if (zone_type == 42) {
                    functionName = context.getResources().getString(R.string.message_fire);
                } else if (zone_type == 20) {
                    functionName = context.getResources().getString(R.string.message_gas);
                } else if (zone_type == 22) {
                    functionName = context.getResources().getString(R.string.function11);
                } else if (zone_type == 21) {
                    functionName = context.getResources().getString(R.string.function11);
                } else if (zone_type == 36) {
                    functionName = context.getResources().getString(R.string.function14);
                } else if (zone_type == 16) {
                    functionName = context.getResources().getString(R.string.message_heat);
                } else {
                    functionName = context.getResources().getString(R.string.function24);
                }
                break;
            // Zone types 6 and 12 show function11 here rather than a motion or DSP text.
            case 25:
                if (zone_type == 35) {
                    functionName = context.getResources().getString(R.string.function25);
                } else if (zone_type == 6) {
                    functionName = context.getResources().getString(R.string.function11);
                } else if (zone_type == 7) {
                    functionName = context.getResources().getString(R.string.message_motion);
                } else if (zone_type == 14) {
                    functionName = context.getResources().getString(R.string.message_smoke);
                } else if (zone_type == 42) {
                    functionName = context.getResources().getString(R.string.message_fire);
                } else if (zone_type == 20) {
                    functionName = context.getResources().getString(R.string.message_gas);
                } else if (zone_type == 16) {
                    functionName = context.getResources().getString(R.string.message_heat);
                } else if (zone_type == 12) {
                    functionName = context.getResources().getString(R.string.function11);
                } else {
                    functionName = context.getResources().getString(R.string.function25);
                }
                break;
            case 26:
                functionName = context.getResources().getString(R.string.function26);
                break;
            // Only zone type 39 produces text for this id. Every other zone type returns an empty
            // string.
            case 29:
                if (zone_type == 39) {
                    functionName = context.getResources().getString(R.string.function02);
                } else {
                    functionName = "";
                }
                break;
            // Id 31 shares the function26 text with id 26, so the two ids cannot be told apart by
            // their label.
            case 31:
                functionName = context.getResources().getString(R.string.function26);
                break;
            // Every zone type produces text here. Anything not listed falls back to the motion
            // text.
            case 46:
                if (zone_type == 4) {
                    functionName = context.getResources().getString(R.string.message_motion);
                } else if (zone_type == 6) {
                    functionName = context.getResources().getString(R.string.message_motion);
                } else if (zone_type == 7) {
                    functionName = context.getResources().getString(R.string.message_motion);
                } else if (zone_type == 14) {
                    functionName = context.getResources().getString(R.string.message_smoke);
                } else if (zone_type == 42) {
                    functionName = context.getResources().getString(R.string.message_fire);
                } else if (zone_type == 21) {
                    functionName = context.getResources().getString(R.string.message_co);
                } else if (zone_type == 15) {
                    functionName = context.getResources().getString(R.string.message_water);
                } else if (zone_type == 13) {
                    functionName = context.getResources().getString(R.string.message_motion);
                } else if (zone_type == 40) {
                    functionName = context.getResources().getString(R.string.message_motion);
                } else if (zone_type == 16) {
                    functionName = context.getResources().getString(R.string.message_heat);
                } else {
                    functionName = context.getResources().getString(R.string.message_motion);
                }
                break;
            // Only zone type 16 differs from the motion text. The explicit 4, 6 and 7 branches
            // give the same result as the fallback.
            case 81:
                if (zone_type == 4) {
                    functionName = context.getResources().getString(R.string.message_motion);
                } else if (zone_type == 6) {
                    functionName = context.getResources().getString(R.string.message_motion);
                } else if (zone_type == 16) {
                    functionName = context.getResources().getString(R.string.message_heat);
                } else if (zone_type == 7) {
                    functionName = context.getResources().getString(R.string.message_motion);
                } else {
                    functionName = context.getResources().getString(R.string.message_motion);
                }
                break;
            // Only zone types 36 and 16 produce text. Everything else returns an empty string.
            case 112:
                if (zone_type == 36) {
                    functionName = context.getResources().getString(R.string.function14);
                } else if (zone_type == 16) {
                    functionName = context.getResources().getString(R.string.message_heat);
                } else {
                    functionName = "";
                }
                break;
            // Ids 1100 and 1400 ignore zone_type. 1400 always gives function14_2 and never reads
            // the "isActive" flag, unlike id 14.
            case 1100:
                functionName = context.getResources().getString(R.string.function11_2);
                break;
            case 1400:
                functionName = context.getResources().getString(R.string.function14_2);
                break;
            // The hex note beside each negative id is the same value as a 32-bit two's-complement
            // int. For example, -244 is 0x100000000 - 244 = 0xFFFFFF0C, and -20 is 0xFFFFFFEC.
            // None of the negative ids look at zone_type.
            case -244: //0xFFFFFF0C
                functionName = context.getResources().getString(R.string.function_external_daylight2);
                break;
            case -233: //0xFFFFFF17
                functionName = context.getResources().getString(R.string.function_external_humidity2);
                break;
            case -222: //0xFFFFFF22
                functionName = context.getResources().getString(R.string.function_external_temperature2);
                break;
            case -31: //0xFFFFFFE1
                functionName = context.getResources().getString(R.string.function_external_emergency);
                break;
            case -30: //0xFFFFFFE2
                functionName = context.getResources().getString(R.string.function_external_ir);
                break;

            case -29: //0xFFFFFFE3
                functionName = context.getResources().getString(R.string.function_external_usb2);
                break;
            case -28: //0xFFFFFFE4
                functionName = context.getResources().getString(R.string.function_external_usb);
                break;

            case -27: //0xFFFFFFE5
                functionName = context.getResources().getString(R.string.function_external_sabotage);
                break;
            case -26: //0xFFFFFFE6
                functionName = context.getResources().getString(R.string.function_external_magnet);
                break;
            case -25: //0xFFFFFFE7
                functionName = context.getResources().getString(R.string.function_external_3g);
                break;
            case -24: //0xFFFFFFE8
                functionName = context.getResources().getString(R.string.function_external_daylight1);
                break;
            case -23: //0xFFFFFFE9
                functionName = context.getResources().getString(R.string.function_external_humidity1);
                break;
            case -22: //0xFFFFFFEA
                functionName = context.getResources().getString(R.string.function_external_temperature1);
                break;

            case -21: //0xFFFFFFEB
                functionName = context.getResources().getString(R.string.function_external_fire);
                break;
            case -20: //0xFFFFFFEC
                functionName = context.getResources().getString(R.string.function_external_motion);
                break;
            case -10: //0xFFFFFFF6
                functionName = context.getResources().getString(R.string.functionMovement);
                break;
            case -11: //0xFFFFFFF5
                functionName = context.getResources().getString(R.string.function_jammer_detected);
                break;
            case -12: //0xFFFFFFF4
                functionName = context.getResources().getString(R.string.function_display_touched);
                break;
            // For an unlisted function id, zone type 16 still gets the heat text. Every other zone
            // type returns an empty string.
            default:
                if (zone_type == 16) {
                    functionName = context.getResources().getString(R.string.message_heat);
                } else {
                    functionName = "";
                }
                break;
        }

        return functionName;
    }



    /*
     * Static helpers that map sensor and method names to numeric codes and back, and that read sensor,
     * floor and camera entries from "AlarmTab_Prefs". List items there are stored as indexed keys such
     * as "sensor" + i + "MID", running from 0 up to a stored count.
     */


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
		final SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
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
		
		final SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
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
		final SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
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
		final SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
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
		final SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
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
		final SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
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
		final SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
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
		final SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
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
		
		final SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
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
		final SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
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
		final SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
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
		
		final SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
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

    /*
     * Static helpers over the "AlarmTab_Prefs" store. Each list (cameras, sensors, event log,
     * warnings) is kept as a count key plus indexed keys such as "warningTime"+i. Valid slots run from
     * 0 to count-1.
     */


    // CAMERA FUNCTIONS

    public static ArrayList<Integer> getCamerasOnFloor(Context context, String floor){
        SharedPreferences sharedPref = context.getSharedPreferences( "AlarmTab_Prefs", Context.MODE_PRIVATE);
        ArrayList<Integer> cameraNumbers = new ArrayList<Integer>();
        // Cameras missing a "cameraFloor" key read as "", so a floor of "" matches them. The
        // result keeps stored slot order and may hold duplicate numbers.
        int camerasCount = sharedPref.getInt("camerasCount", 0);
        for (int i = 0; i < camerasCount; i++){
            int cameraNo = sharedPref.getInt("cameraNo"+i, 0);
            String cameraFloor = sharedPref.getString("cameraFloor"+i, "");
            if (cameraFloor.equals(floor)){
                cameraNumbers.add(cameraNo);
            }
        }
        return cameraNumbers;
    }

    // SENSOR FUNCTIONS

    public static int getSensorPos(Context context, int sensorId){
        int sensorPos = -1;
        SharedPreferences sharedPref = context.getSharedPreferences( "AlarmTab_Prefs", Context.MODE_PRIVATE);
        int sensorCount = sharedPref.getInt("sensorCount", 0);

        for (int i = 0; i < sensorCount; i++){
            int thisSensorId = sharedPref.getInt("sensor"+i+"MID", 0);
            if (thisSensorId == sensorId){
                sensorPos = i;
                break;
            }
        }

        return sensorPos;
    }

    public static int getSensortypeCount(Context context, int sensorType){
        int sensorTypeCount = 0;
        SharedPreferences sharedPref = context.getSharedPreferences( "AlarmTab_Prefs", Context.MODE_PRIVATE);
        int sensorCount = sharedPref.getInt("sensorCount", 0);

        for (int i = 0; i < sensorCount; i++){
            // A slot without a type key reads as 0 and is counted when sensorType is 0.
            if (sharedPref.getInt("sensor"+i+"Type", 0) == sensorType){
                sensorTypeCount++;
            }
        }

        return sensorTypeCount;

    }

    public static String getTypeDefaultArea(Context context, int ingredientType){

        int defaultAreaStringId = -1;
        // Types 1 to 3 all share one string resource. Every other value, including 0 and
        // negatives, gives the literal "none".
        switch (ingredientType){
            case 1:
            case 2:
            case 3:
                defaultAreaStringId = R.string.default_favorite2;
                break;
            default:
                defaultAreaStringId = -1;
        }

        if (defaultAreaStringId != -1){
            return context.getResources().getString(defaultAreaStringId);
        }

        return "none";
    }

    // EVENT LOG FUNCTIONS

    public static ArrayList<Long> getAllEventTimes(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences( "AlarmTab_Prefs", Context.MODE_PRIVATE);
        ArrayList<Long> times = new ArrayList<Long>();
        int eventLogCount = sharedPref.getInt("eventLogCount", 0);

        for (int i = eventLogCount-1; i >= 0 ; i--){  // from latest to oldest
            times.add(sharedPref.getLong("eventLogTime"+i, 0));
        }

        return times;
    }

    public static ArrayList<Integer> getAllEventSensors(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences( "AlarmTab_Prefs", Context.MODE_PRIVATE);
        ArrayList<Integer> sensors = new ArrayList<Integer>();
        int eventLogCount = sharedPref.getInt("eventLogCount", 0);

        for (int i = eventLogCount-1; i >= 0 ; i--){  // from latest to oldest
            sensors.add(getSensorMID(context, sharedPref.getString("eventLogAddress"+i, "")));
        }

        return sensors;
    }

    public static ArrayList<Integer> getAllEventFunctions(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences( "AlarmTab_Prefs", Context.MODE_PRIVATE);
        ArrayList<Integer> functions = new ArrayList<Integer>();
        int eventLogCount = sharedPref.getInt("eventLogCount", 0);

        for (int i = eventLogCount-1; i >= 0 ; i--){  // from latest to oldest
            functions.add(sharedPref.getInt("eventLogFunction"+i, 0));
        }

        return functions;
    }

    /**
     * The lists must be parallel and ordered newest first, as the getAllEvent* methods return
     * them. Then the first match is the latest event. Returns 0 when nothing matches or the lists
     * are empty.
     */
    public static long getLastSensorEventTimeByFunction(int sensorId, int function, long afterTime, ArrayList<Long> allEventTimes, ArrayList<Integer> allEventSensors, ArrayList<Integer> allEventFunctions){

        long eventTime = 0;

        // Iterates over allEventFunctions, so allEventSensors and allEventTimes must be at least
        // as long.
        for (int i = 0; i < allEventFunctions.size(); i++){
            int thisEventFunction = allEventFunctions.get(i);
            if (thisEventFunction == function){
                int thisEventSensorId = allEventSensors.get(i);
                if (thisEventSensorId == sensorId){
                    eventTime = allEventTimes.get(i);
                    break;
                }

            }
        }

        return eventTime;
    }

    // WARNING FUNCTIONS

    public static void setWarningClearedTime (Context context, int sensorId, long newTime){
        SharedPreferences sharedPref = context.getSharedPreferences( "AlarmTab_Prefs", Context.MODE_PRIVATE);

        int sensorPos = getSensorPos(context, sensorId);

        long currentSensorWarningClearedTime = sharedPref.getLong("sensor"+sensorPos+"WarningCleared", 0);  // sensorPos
        // The cleared time only ever moves forward. An older newTime leaves the stored value
        // unchanged.
        if (currentSensorWarningClearedTime < newTime){
            sharedPref.edit().putLong("sensor"+sensorPos+"WarningCleared", newTime).commit();  // sensorPos
        }
    }

    public static int getWarningEventCount(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences( "AlarmTab_Prefs", Context.MODE_PRIVATE);
        return sharedPref.getInt("warningCount", 0);
    }

    /**
     * Searching newest first means that if several slots share both time and sensor, the highest
     * index is returned. Returns -1 when nothing matches.
     */
    public static int getWarningPos(Context context, long warningTime, int sensorId){
        int warningPos = -1;

        SharedPreferences sharedPref = context.getSharedPreferences( "AlarmTab_Prefs", Context.MODE_PRIVATE);
        int warningCount = sharedPref.getInt("warningCount", 0);
        for (int i = warningCount-1; i >= 0 ; i--){  // from latest to oldest

            long thisWarningTime = sharedPref.getLong("warningTime"+i, 0);
            int thisWarningSensorId = sharedPref.getInt("warningSensor"+i, 0);

            if (thisWarningTime == warningTime && thisWarningSensorId == sensorId){
                warningPos = i;
                break;
            }

        }

        return warningPos;
    }

    /**
     * Returns -1 when nothing matches. Slots are not sorted by time, so this keeps the largest
     * time rather than the first hit.
     */
    public static long getLastSensorWarningTimeByFunctions(Context context, int sensorId, int function1, int function2){
        long warningTime = -1;

        SharedPreferences sharedPref = context.getSharedPreferences( "AlarmTab_Prefs", Context.MODE_PRIVATE);
        int warningCount = sharedPref.getInt("warningCount", 0);
        for (int i = warningCount-1; i >= 0 ; i--){  // from latest to oldest

            long thisWarningTime = sharedPref.getLong("warningTime"+i, 0);
            int thisWarningSensorId = sharedPref.getInt("warningSensor"+i, 0);

            if (thisWarningSensorId == sensorId) {

                int thisWarningFunction = sharedPref.getInt("warningFunction" + i, 0);
                if (thisWarningFunction == function1 || thisWarningFunction == function2) {
                    if (thisWarningTime > warningTime) {
                        warningTime = thisWarningTime;
                    }
                }

            }
        }

        return warningTime;
    }

    public static int getSensorWarningCountByFunctions(Context context, int sensorId, int function1, int function2){

        int jointSensorFunctionsCount = 0;

        SharedPreferences sharedPref = context.getSharedPreferences( "AlarmTab_Prefs", Context.MODE_PRIVATE);
        int warningCount = sharedPref.getInt("warningCount", 0);
        for (int i = warningCount-1; i >= 0 ; i--){  // from latest to oldest

            long thisWarningTime = sharedPref.getLong("warningTime"+i, 0);
            int thisWarningSensorId = sharedPref.getInt("warningSensor"+i, 0);

            if (thisWarningSensorId == sensorId) {

                int thisWarningFunction = sharedPref.getInt("warningFunction" + i, 0);
                if (thisWarningFunction == function1 || thisWarningFunction == function2) {
                    jointSensorFunctionsCount++;
                }

            }
        }

        return jointSensorFunctionsCount;
    }

    /**
     * Appends at slot warningCount. The count is written last, after every field of the new slot
     * has been committed, so the count never covers a slot whose fields are still missing.
     */
    public static void addWarningEvent(Context context, long time, String address, int sensorId, int sensorType, int function){
        SharedPreferences sharedPref = context.getSharedPreferences( "AlarmTab_Prefs", Context.MODE_PRIVATE);
        int warningCount = sharedPref.getInt("warningCount", 0);

        sharedPref.edit().putLong("warningTime"+warningCount, time).commit();
        sharedPref.edit().putString("warningAddress"+warningCount, address).commit();
        sharedPref.edit().putInt("warningSensor"+warningCount, sensorId).commit();
        sharedPref.edit().putInt("warningSensorType"+warningCount, sensorType).commit();
        sharedPref.edit().putInt("warningFunction"+warningCount, function).commit();
        sharedPref.edit().putBoolean("warningDeleted"+warningCount, false).commit();

        sharedPref.edit().putInt("warningCount", warningCount+1).commit();
    }

    public static void removeAllWarnings(Context context){

        SharedPreferences sharedPref = context.getSharedPreferences( "AlarmTab_Prefs", Context.MODE_PRIVATE);

        int warningCount = sharedPref.getInt("warningCount", 0);
        long currentTime = System.currentTimeMillis();

        // One editor batches all removals and the count reset into a single commit.
        SharedPreferences.Editor editor = sharedPref.edit();

        // With no warnings stored, the sensors' cleared times are also left unchanged.
        if (warningCount > 0){
            for (int i = 0; i < warningCount; i++){
                editor.remove("warningTime"+i);
                editor.remove("warningAddress"+i);
                editor.remove("warningSensor"+i);
                editor.remove("warningSensorType"+i);
                editor.remove("warningFunction"+i);
                editor.remove("warningDeleted"+i);
            }
            editor.putInt("warningCount", 0);
            editor.commit();

            int sensorCount = sharedPref.getInt("sensorCount", 0);
            // Every sensor is stamped with the same currentTime, taken before the removals.
            for (int i = 0; i < sensorCount; i++){
                sharedPref.edit().putLong("sensor"+i+"WarningCleared", currentTime).commit();
            }
        }

    }

    public static void removeWarningEvent(Context context, long warningTime, int sensorId){
        SharedPreferences sharedPref = context.getSharedPreferences( "AlarmTab_Prefs", Context.MODE_PRIVATE);
        int warningCount = sharedPref.getInt("warningCount", 0);

        SharedPreferences.Editor editor = sharedPref.edit();

        int warningPos = getWarningPos(context, warningTime, sensorId);
        if (warningPos >= 0){
            // Each later slot is copied down by one so slots stay dense from 0 to count-2. The old
            // last slot is only removed and never refilled.
            for (int i = warningPos; i < warningCount; i++){
                editor.remove("warningTime"+i).commit();
                editor.remove("warningAddress"+i).commit();
                editor.remove("warningSensor"+i).commit();
                editor.remove("warningSensorType"+i).commit();
                editor.remove("warningFunction"+i).commit();
                editor.remove("warningDeleted"+i).commit();
                if (i+1 < warningCount) {
                    // Reads come from sharedPref after the previous commits, so they see slot i+1
                    // as it was before this pass wrote into slot i+1-1.
                    long nextTime = sharedPref.getLong("warningTime" + (i + 1), 0);
                    String nextAddress = sharedPref.getString("warningAddress" + (i + 1), "");
                    int nextSensorId = sharedPref.getInt("warningSensor" + (i + 1), 0);
                    int nextSensorType = sharedPref.getInt("warningSensorType" + (i + 1), 0);
                    int nextFunction = sharedPref.getInt("warningFunction" + (i + 1), 0);
                    boolean nextDeleted = sharedPref.getBoolean("warningDeleted" + (i + 1), false);
                    editor.putLong("warningTime" + i, nextTime).commit();
                    editor.putString("warningAddress" + i, nextAddress).commit();
                    editor.putInt("warningSensor" + i, nextSensorId).commit();
                    editor.putInt("warningSensorType" + i, nextSensorType).commit();
                    editor.putInt("warningFunction" + i, nextFunction).commit();
                    editor.putBoolean("warningDeleted" + i, nextDeleted).commit();
                }
            }
            editor.putInt("warningCount", warningCount-1).commit();
        }

        // set sensor warning cleared time here
        setWarningClearedTime(context, sensorId, warningTime);
    }

    public static void removeWarningEventsByFunction(Context context, int sensorId, int function1, int function2){
        SharedPreferences sharedPref = context.getSharedPreferences( "AlarmTab_Prefs", Context.MODE_PRIVATE);
        int warningCount = sharedPref.getInt("warningCount", 0);

        if (warningCount>0){
            int newWarningCount = warningCount - 1;
            int countForSensor = 0;
            int currentWarningCount = warningCount;
            // Walks from newest to oldest, so the first match for this sensor and function pair is
            // the latest one. Only that latest match sets the cleared time; later matches in the
            // walk take the removal branch.
            for (int i = newWarningCount; i >= 0; i--) {
                int thisWarningSensorId = sharedPref.getInt("warningSensor" + i, 0);
                int thisWarningFunction = sharedPref.getInt("warningFunction" + i, 0);
                long thisWarningTime = sharedPref.getLong("warningTime"+i, 0);
                if (thisWarningSensorId == sensorId && (thisWarningFunction == function1 || thisWarningFunction == function2)) {
                    countForSensor++;
                    if (countForSensor > 1) {
                        SharedPreferences.Editor editor = sharedPref.edit();

                        // remove current one and move every later warning down one slot
                        for (int j = i; j < currentWarningCount; j++) {
                            editor.remove("warningTime" + j).commit();
                            editor.remove("warningAddress" + j).commit();
                            editor.remove("warningSensor" + j).commit();
                            editor.remove("warningSensorType" + j).commit();
                            editor.remove("warningFunction" + j).commit();
                            editor.remove("warningDeleted" + j).commit();
                            if (j + 1 < currentWarningCount) {
                                long nextTime = sharedPref.getLong("warningTime" + (j + 1), 0);
                                String nextAddress = sharedPref.getString("warningAddress" + (j + 1), "");
                                int nextSensorId = sharedPref.getInt("warningSensor" + (j + 1), 0);
                                int nextSensorType = sharedPref.getInt("warningSensorType" + (j + 1), 0);
                                int nextFunction = sharedPref.getInt("warningFunction" + (j + 1), 0);
                                boolean nextDeleted = sharedPref.getBoolean("warningDeleted" + (j + 1), false);
                                editor.putLong("warningTime" + j, nextTime).commit();
                                editor.putString("warningAddress" + j, nextAddress).commit();
                                editor.putInt("warningSensor" + j, nextSensorId).commit();
                                editor.putInt("warningSensorType" + j, nextSensorType).commit();
                                editor.putInt("warningFunction" + j, nextFunction).commit();
                                editor.putBoolean("warningDeleted" + j, nextDeleted).commit();
                            }
                        }
                        currentWarningCount--;
                        editor.putInt("warningCount", currentWarningCount).commit();
                    } else {
                        // this is the latest matching warning for this sensor, so set the cleared time for this sensor to be just before it
                        setWarningClearedTime(context, sensorId, thisWarningTime - 1000);
                    }
                }
            }
        }
    }

    public static void checkMultipleWarnings(Context context, int sensorId, int function1, int function2){
        context.getSharedPreferences( "AlarmTab_Prefs", Context.MODE_PRIVATE);
    }


    /*
     * Static helpers that evaluate sensor warnings kept in the "AlarmTab_Prefs" preferences. Warnings
     * are indexed keys ("warningTime"+i, "warningSensor"+i, "warningSensorType"+i,
     * "warningFunction"+i) counted by "warningCount". Sensors are "sensor"+i+... keys counted by
     * "sensorCount", where i is the sensor's position, not its ID.
     */


    /**
     * Returns true if any sensor in Warning state (1) that matches the filter still has an
     * uncleared warning or a new door/window event. It also writes to the preferences: it removes
     * stored warnings that later events have cleared and adds warnings for new door/window events,
     * so calling it changes what the getWarningActive* methods return. filter must not be null.
     */
    public static boolean isWarningActive(Context inContext, String filter) {
        boolean isFound = false;

        // The event lists are read once here, so events stored while this method runs are not seen
        // by the checks below.
        SharedPreferences sharedPref = inContext.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);

        // read all events (sensor id, timestamp, function)
        ArrayList<Long> eventTime = getAllEventTimes(inContext);
        ArrayList<Integer> eventSensorID = getAllEventSensors(inContext);
        ArrayList<Integer> eventFunc = getAllEventFunctions(inContext);

        // the loaded warning events (up to the last 10)
        ArrayList<Long> wEventTime=new ArrayList<>();
        ArrayList<Integer> wEventSensorID=new ArrayList<>();
        ArrayList<Integer> wEventType=new ArrayList<>();
        ArrayList<Integer> wEventFunc=new ArrayList<>();

        // store number of currently active warning sensors on the list
        int wCount=0;

        // read the stored warning events (sensor id, timestamp, function)
        int storedWarnings=sharedPref.getInt("warningCount", 0);
        if (storedWarnings>0) {
            // create a list to store sensor IDs that was already evaluated
            ArrayList<Integer> evaluatedList=new ArrayList<>();

            // Only the last 10 stored warnings are examined. With warningCount 14 the loop reads
            // indices 4..13; with 7 it reads 0..6.
            int i=storedWarnings>10 ? storedWarnings-10 : 0;
            while (i<storedWarnings) {
                long sensorTime=sharedPref.getLong("warningTime"+i, 0);
                int sensorMID=sharedPref.getInt("warningSensor"+i, 0);
                int sensorType=sharedPref.getInt("warningSensorType"+i, 0);
                int sensorFunc=sharedPref.getInt("warningFunction"+i, 0);
                // check if current sensor already stored in the warning list
                int stateValue=SensorFunctions.getSensorState(inContext, sensorMID);
                // Keeps only the first entry per sensor ID within the window, and only for sensors
                // now in Warning state (1) that are not of an AIS type. So wEvent* holds at most
                // one warning per sensor, and the four lists stay index-aligned.
                if (evaluatedList.indexOf(sensorMID)<0 && stateValue==1 && !isSensorTypeAIS(sensorType)) {
                    // store sensor with first time in the warning list
                    wEventTime.add(sensorTime);
                    wEventSensorID.add(sensorMID);
                    wEventType.add(sensorType);
                    wEventFunc.add(sensorFunc);
                    wCount++;
                    // add the sensor to the list of evaluated sensors
                    evaluatedList.add(sensorMID);
                }
                i++;
            }
        }

        // go through all stored sensors (from preferences)
        int sensorCount=sharedPref.getInt("sensorCount", 0);
        for (int i=0; i<sensorCount; i++) {
            // A missing favorite count defaults to 1, so a sensor without favorite keys still gets
            // one slot, read as "", which matches only the filter "all". A stored count of 0 means
            // the favorite loop never runs, so the sensor is skipped even for "all".
            int favCount=sharedPref.getInt("sensor"+i+"FavoriteCount",1);
            // current sensor state and type, for comparison
            int stateValue=sharedPref.getInt("sensor"+i+"State",0);
            int sensorType=sharedPref.getInt("sensor"+i+"Type", 0);
            String sensorAddress=sharedPref.getString("sensor"+i+"Address","");
            int sensorID=sharedPref.getInt("sensor"+i+"MID", 0);

            // create lists to store warning events for the current sensor ID
            ArrayList<Long> currSensorWarningTime=new ArrayList<>();
            ArrayList<Integer> currSensorWarningSensor=new ArrayList<>();
            ArrayList<Integer> currSensorWarningType=new ArrayList<>();
            ArrayList<Integer> currSensorWarningFunction=new ArrayList<>();
            int currSensorWarningCount=0;

            // collect the loaded warning events of the current sensor
            for (int j=0; j<wCount; j++) {
                // Because wEvent* is deduplicated by sensor ID, this loop collects at most one
                // warning for the current sensor.
                long sensorTime=wEventTime.get(j);
                int sensorMID=wEventSensorID.get(j);
                int sensorType2=wEventType.get(j);
                int sensorFunc=wEventFunc.get(j);
                if (sensorMID==sensorID && !isSensorTypeAIS(sensorType2)) {
                    currSensorWarningTime.add(sensorTime);
                    currSensorWarningSensor.add(sensorMID);
                    currSensorWarningType.add(sensorType2);
                    currSensorWarningFunction.add(sensorFunc);
                    currSensorWarningCount++;
                }
            }

            // check if sensor state is Warning (1)
            if (stateValue==1) {

                // check if current sensor is found amongst the favorites
                boolean sensorFavorite=false;
                for (int k=0; k<favCount; k++) {
                    String favItem=sharedPref.getString("sensor"+i+"Favorite"+k,"");
                    if (filter.equals("all") || favItem.equals(filter)) sensorFavorite=true; // if filter="hu" for example
                }

                if (sensorFavorite) {

                    //--- check the last warning event for each function ---
                    if (currSensorWarningCount>0) {
                        // Each warning stays active only while the sensor's cleared time and the
                        // last event of every clearing function are strictly older than the
                        // warning; otherwise it is removed from storage. Example: a function-4
                        // warning at 1000 with a function-3 event at 1200 is removed. A cleared
                        // time of exactly 1000 also removes it, because equal times count as
                        // cleared. Warnings with functions other than 4, 6, 8, 10, 12, 16 or 26
                        // are neither reported nor removed.
                        for (int j=0; j<currSensorWarningCount; j++) {
                            long sensorTime=currSensorWarningTime.get(j);
                            int sensorMID=currSensorWarningSensor.get(j);
                            int sensorType2=currSensorWarningType.get(j);
                            int sensorFunc=currSensorWarningFunction.get(j);

                            long sensorLastEventCleared=sharedPref.getLong("sensor"+i+"WarningCleared",0);

                            if (!isSensorTypeAIS(sensorType2)) {

                                // function 4
                                if (sensorFunc==4) {
                                    // events of functions 3 and 5 after the warning clear it
                                    long sensorLastEventPB=getLastSensorEventTimeByFunction(sensorMID,3,sensorLastEventCleared, eventTime, eventSensorID, eventFunc);
                                    long sensorLastEventSyrena=getLastSensorEventTimeByFunction(sensorMID,5,sensorLastEventCleared, eventTime, eventSensorID, eventFunc);
                                    // Strict comparisons: a cleared time or a function-3 or
                                    // function-5 event at the warning's own time removes the
                                    // warning.
                                    if (sensorLastEventCleared<sensorTime) {
                                        if (sensorLastEventPB<sensorTime) {
                                            if (sensorLastEventSyrena < sensorTime) isFound=true;
                                            else removeWarningEvent(inContext, sensorTime, sensorMID);
                                        } else removeWarningEvent(inContext, sensorTime, sensorMID);
                                    } else removeWarningEvent(inContext, sensorTime, sensorMID);
                                }

                                // function 6
                                else if (sensorFunc==6) {
                                    // events of functions 5 and 3 after the warning clear it
                                    long sensorLastEventSyrena=getLastSensorEventTimeByFunction(sensorMID,5, sensorLastEventCleared, eventTime, eventSensorID, eventFunc);
                                    long sensorLastEventPB=getLastSensorEventTimeByFunction(sensorMID,3, sensorLastEventCleared, eventTime, eventSensorID, eventFunc);
                                    if (sensorLastEventCleared<sensorTime) {
                                        if (sensorLastEventSyrena < sensorTime) {
                                            if (sensorLastEventPB < sensorTime) {
                                                isFound = true;
                                            } else removeWarningEvent(inContext, sensorTime, sensorMID);
                                        } else removeWarningEvent(inContext, sensorTime, sensorMID);
                                    } else removeWarningEvent(inContext, sensorTime, sensorMID);
                                }

                                // function 8
                                else if (sensorFunc==8) {
                                    // an event of function 7 after the warning clears it
                                    long sensorLastEventTB=getLastSensorEventTimeByFunction(sensorMID,7, sensorLastEventCleared, eventTime, eventSensorID, eventFunc);
                                    if (sensorLastEventCleared<sensorTime) {
                                        if (sensorLastEventTB < sensorTime) {
                                            isFound = true;
                                        } else removeWarningEvent(inContext, sensorTime, sensorMID);
                                    } else removeWarningEvent(inContext, sensorTime, sensorMID);
                                }

                                // function 10
                                else if (sensorFunc==10) {
                                    // an event of function 9 after the warning clears it
                                    long sensorLastEventTW=getLastSensorEventTimeByFunction(sensorMID,9, sensorLastEventCleared, eventTime, eventSensorID, eventFunc);
                                    if (sensorLastEventCleared<sensorTime) {
                                        if (sensorLastEventTW < sensorTime) {
                                            isFound = true;
                                        } else removeWarningEvent(inContext, sensorTime, sensorMID);
                                    } else removeWarningEvent(inContext, sensorTime, sensorMID);
                                }

                                // functions 12 and 26
                                else if (sensorFunc==12 || sensorFunc==26) {
                                    // an event of function 13 after the warning clears it
                                    long sensorLastEventTel=getLastSensorEventTimeByFunction(sensorMID,13, sensorLastEventCleared, eventTime, eventSensorID, eventFunc);
                                    // last timestamp of a warning for the sensor with function 12 or 26
                                    long sensorLastEventWarn=getLastSensorWarningTimeByFunctions(inContext,sensorMID,12,26);
                                    // Only a function-13 event newer than the warning, or a newer
                                    // cleared time, removes this warning.
                                    if (sensorLastEventCleared<sensorTime) {
                                        if (sensorLastEventTel<sensorTime) {
                                            // check if another warning event exists (function 12 or 26)
                                            int warningCount=getSensorWarningCountByFunctions(inContext,sensorMID,12,26);
                                            // When more than one warning of function 12 or 26 is
                                            // stored for this sensor, all of them are removed, yet
                                            // the sensor is still reported as active below.
                                            if (warningCount>1) { // there is more than one event for the sensor, so remove them
                                                removeWarningEventsByFunction(inContext,sensorMID,12,26);
                                            }
                                            isFound = true;
                                        } else removeWarningEvent(inContext, sensorTime, sensorMID);
                                    } else removeWarningEvent(inContext, sensorTime, sensorMID);
                                }

                                // function 16
                                else if (sensorFunc==16) {
                                    // an event of function 15 after the warning clears it
                                    long sensorLastEventTBi=getLastSensorEventTimeByFunction(sensorMID,15, sensorLastEventCleared, eventTime, eventSensorID, eventFunc);
                                    if (sensorLastEventCleared<sensorTime) {
                                        if (sensorLastEventTBi < sensorTime) {
                                            if (!isSensorTypeAIS(sensorType2)) isFound = true;
                                        } else {
                                            removeWarningEvent(inContext, sensorTime, sensorMID);
                                        }
                                    } else removeWarningEvent(inContext, sensorTime, sensorMID);
                                }

                            }
                        }
                    }
                    //--- END check the last warning event for each function ---

                    // reload the stored warning events after the removals above
                    int storedWarnings2=sharedPref.getInt("warningCount", 0);
                    // The lists are rebuilt from storage after the removals above, using the same
                    // last-10 window and one-per-sensor rule, so sensors checked later in the
                    // outer loop see the pruned warnings. Warnings added further down in this
                    // iteration show up only at the next reload, and a reload runs only for
                    // sensors in Warning state that match the filter.
                    wEventTime.clear();
                    wEventSensorID.clear();
                    wEventType.clear();
                    wEventFunc.clear();

                    if (storedWarnings2>0) {
                        int i2=storedWarnings2>10 ? storedWarnings2-10 : 0;
                        // create a list to store sensor IDs that was already evaluated
                        ArrayList<Integer> evaluatedList2=new ArrayList<>();
                        wCount=0;
                        while (i2<storedWarnings2) {
                            long sensorTime=sharedPref.getLong("warningTime"+i2, 0);
                            int sensorMID=sharedPref.getInt("warningSensor"+i2, 0);
                            int sensorType2=sharedPref.getInt("warningSensorType"+i2, 0);
                            int sensorFunc=sharedPref.getInt("warningFunction"+i2, 0);
                            int sensorState=SensorFunctions.getSensorState(inContext, sensorMID);
                            if (evaluatedList2.indexOf(sensorMID)<0 && sensorState==1 && !isSensorTypeAIS(sensorType2)) {
                                wEventTime.add(sensorTime);
                                wEventSensorID.add(sensorMID);
                                wEventType.add(sensorType2);
                                wEventFunc.add(sensorFunc);
                                wCount++;
                                evaluatedList2.add(sensorMID);
                            }
                            i2++;
                        }
                    } else {
                        wCount=0;
                    }

                    //--- check for a new door/window event after the sensor was cleared ---
                    long sensorWarningCleared=sharedPref.getLong("sensor"+i+"WarningCleared",0);
                    int windowFunction=getlastSensorDoorWindowFunction(inContext,i,sensorID);
                    long windowTime=getlastSensorDoorWindowTimestamp(inContext,i,sensorID);
                    // A door/window event counts only if it is strictly newer than the sensor's
                    // cleared time. currSensorWarningTime was collected before the removals above,
                    // so an event whose warning was just removed still counts as recorded and is
                    // not added again.
                    if (windowTime>sensorWarningCleared) {
                        // check if event had not been previously recorded for the current sensor
                        if (currSensorWarningTime.indexOf(windowTime)<0) {
                            // new warning event occurs after sensor was cleared
                            if (windowFunction==12 || windowFunction==26) {
                                // For functions 12 and 26 the sensor is reported even when no
                                // warning is added because one of those functions is already
                                // stored for it.
                                if (!isSensorTypeAIS(sensorType)) isFound=true;
                                // add the event only if no warning of function 12 or 26 is stored yet
                                if (getSensorWarningCountByFunctions(inContext,sensorID,12,26) <= 0) {
                                    if (!isSensorTypeAIS(sensorType)) addWarningEvent(inContext, windowTime, sensorAddress, sensorID, sensorType, windowFunction);
                                }
                            } else if (windowFunction==16) {
                                if (!isSensorTypeAIS(sensorType)) {
                                    addWarningEvent(inContext, windowTime, sensorAddress, sensorID, sensorType, windowFunction);
                                    isFound = true;
                                }
                            } else if (windowFunction==4 || windowFunction==6) {

                                int currSensorType=sharedPref.getInt("sensor"+i+"Type",0);

                                // Functions 4 and 6 count only for sensor types 1, 2, 3, 5 and 25;
                                // for other types nothing is added or reported.
                                if (currSensorType==TYPE_SENSOR_DOOR || currSensorType==TYPE_SENSOR_WINDOW || currSensorType==TYPE_SENSOR_COMBI || currSensorType==TYPE_SENSOR_WINDOW_DOOR_DOUBLE || currSensorType==TYPE_SENSOR_MOTION_COMBI_MAGNET) {

                                    // remove the stored warnings of functions 4 and 6 for this sensor before adding the new one
                                    for (int k=0; k<wEventSensorID.size(); k++) {
                                        // Stored warnings of function 4 or 6 for this sensor are
                                        // removed first, so the new event becomes its only 4/6
                                        // warning. The entries come from the lists rebuilt above.
                                        int warnSensorID=wEventSensorID.get(k);
                                        if (warnSensorID==sensorID && (wEventFunc.get(k)==4 || wEventFunc.get(k)==6)) {
                                            removeWarningEvent(inContext, wEventTime.get(k), warnSensorID);
                                        }
                                    }

                                    addWarningEvent(inContext, windowTime, sensorAddress, sensorID, sensorType, windowFunction);
                                    isFound = true;
                                }


                            // functions 8 and 10 on sensors of type 5
                            } else if ((windowFunction==8 || windowFunction==10) && sharedPref.getInt("sensor"+i+"Type",0)==5) {
                                // Functions 8 and 10 count only when the sensor's stored type is
                                // 5.
                                addWarningEvent(inContext, windowTime, sensorAddress, sensorID, sensorType, windowFunction);
                                isFound=true;
                            }
                        }
                    }
                    //--- END check for a new door/window event ---

                } // end if (sensorFavorite)

            } // end if (stateValue==1)

        } // end for()

        // isFound is never reset once set, and the loop does not stop early, so removals and
        // additions run for every sensor.
        return isFound;
    }

    /**
     * Counts distinct sensors among the last 10 stored warnings that are in Warning state, not of
     * an AIS type, and match the filter. Unlike isWarningActive, this only reads preferences.
     */
    public static int getWarningActiveCount(Context inContext, String filter) {
        int isFoundCount = 0;

        SharedPreferences sharedPref = inContext.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);

        // index variables for the loaded warning events
        ArrayList<Long> wEventTime=new ArrayList<>();
        ArrayList<Integer> wEventSensorID=new ArrayList<>();
        ArrayList<Integer> wEventType=new ArrayList<>();
        ArrayList<Integer> wEventFunc=new ArrayList<>();

        // read the last stored warning events (sensor id, timestamp, function)
        int storedWarnings=sharedPref.getInt("warningCount", 0);
        if (storedWarnings>0) {
            // create a list to store sensor IDs that was already evaluated
            ArrayList<Integer> evaluatedList=new ArrayList<>();

            int i=storedWarnings>10 ? storedWarnings-10 : 0;
            while (i<storedWarnings) {
                long sensorTime=sharedPref.getLong("warningTime"+i, 0);
                int sensorMID=sharedPref.getInt("warningSensor"+i, 0);
                int sensorType=sharedPref.getInt("warningSensorType"+i, 0);
                int sensorFunc=sharedPref.getInt("warningFunction"+i, 0);
                int stateValue=SensorFunctions.getSensorState(inContext, sensorMID);
                // Favorites are keyed by the sensor's position, so the stored ID is mapped to it
                // through getSensorPos.
                int sensorPID=SensorFunctions.getSensorPos(inContext, sensorMID);
                // check if current sensor already stored in the warning list
                if (evaluatedList.indexOf(sensorMID)<0 && stateValue==1 && !isSensorTypeAIS(sensorType)) {
                    // get the number of favorites for the sensor
                    int favCount=sharedPref.getInt("sensor"+sensorPID+"FavoriteCount",1);
                    boolean sensorFavorite = false;
                    for (int k=0; k<favCount; k++) {
                        String favItem=sharedPref.getString("sensor"+sensorPID+"Favorite"+k,"");
                        if (filter.equals("all") || favItem.equals(filter)) sensorFavorite=true;
                    }
                    // A sensor is marked as evaluated only when it matches the filter. A
                    // non-matching sensor is checked again at its next entry, with the same
                    // result.
                    if (sensorFavorite) {
                        isFoundCount++;
                        // add the sensor to the list of evaluated sensors
                        evaluatedList.add(sensorMID);
                    }
                }
                i++;
            }
        }

        return isFoundCount;
    }

    /**
     * Returns one ID per qualifying sensor, in stored order, from the same window
     * getWarningActiveCount counts. getWarningActiveFunctions scans the same window with the same
     * rules, so entry k of both lists refers to one warning while the preferences are unchanged.
     */
    public static ArrayList<Integer> getWarningActiveSensors(Context inContext, String filter) {
        ArrayList<Integer> currSensorWarningSensor=new ArrayList<>();

        SharedPreferences sharedPref = inContext.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);

        // index variables for the loaded warning events
        ArrayList<Integer> currSensorWarningType=new ArrayList<>();
        ArrayList<Integer> currSensorWarningFunction=new ArrayList<>();

        // read the last stored warning events (sensor id, timestamp, function)
        int storedWarnings=sharedPref.getInt("warningCount", 0);
        if (storedWarnings>0) {
            // create a list to store sensor IDs that was already evaluated
            ArrayList<Integer> evaluatedList=new ArrayList<>();

            int i=storedWarnings>10 ? storedWarnings-10 : 0;
            while (i<storedWarnings) {
                long sensorTime=sharedPref.getLong("warningTime"+i, 0);
                int sensorMID=sharedPref.getInt("warningSensor"+i, 0);
                int sensorType=sharedPref.getInt("warningSensorType"+i, 0);
                int sensorFunc=sharedPref.getInt("warningFunction"+i, 0);
                int stateValue=SensorFunctions.getSensorState(inContext, sensorMID);
                int sensorPID=SensorFunctions.getSensorPos(inContext, sensorMID);

                // check if current sensor already stored in the warning list
                if (evaluatedList.indexOf(sensorMID)<0 && stateValue==1 && !isSensorTypeAIS(sensorType)) {
                    // get the number of favorites for the sensor
                    int favCount=sharedPref.getInt("sensor"+sensorPID+"FavoriteCount",1);
                    boolean sensorFavorite = false;
                    for (int k=0; k<favCount; k++) {
                        String favItem=sharedPref.getString("sensor"+sensorPID+"Favorite"+k,"");
                        if (filter.equals("all") || favItem.equals(filter)) sensorFavorite=true;
                    }
                    if (sensorFavorite) {
                        // store sensor with first time in the warning list
                        currSensorWarningSensor.add(sensorMID);
                        currSensorWarningType.add(sensorType);
                        currSensorWarningFunction.add(sensorFunc);

                        // add the sensor to the list of evaluated sensors
                        evaluatedList.add(sensorMID);
                    }
                }
                i++;
            }
        }

        return currSensorWarningSensor;
    }

    /**
     * Returns the function of each warning that getWarningActiveSensors returns, in the same
     * order.
     */
    public static ArrayList<Integer> getWarningActiveFunctions(Context inContext, String filter) {
        ArrayList<Integer> currSensorWarningFunction=new ArrayList<>();

        SharedPreferences sharedPref = inContext.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);

        // index variables for the loaded warning events
        ArrayList<Integer> currSensorWarningSensor=new ArrayList<>();
        ArrayList<Integer> currSensorWarningType=new ArrayList<>();

        // read the last stored warning events (sensor id, timestamp, function)
        int storedWarnings=sharedPref.getInt("warningCount", 0);
        if (storedWarnings>0) {
            // create a list to store sensor IDs that was already evaluated
            ArrayList<Integer> evaluatedList=new ArrayList<>();

            int i=storedWarnings>10 ? storedWarnings-10 : 0;
            while (i<storedWarnings) {
                long sensorTime=sharedPref.getLong("warningTime"+i, 0);
                int sensorMID=sharedPref.getInt("warningSensor"+i, 0);
                int sensorType=sharedPref.getInt("warningSensorType"+i, 0);
                int sensorFunc=sharedPref.getInt("warningFunction"+i, 0);
                int stateValue=SensorFunctions.getSensorState(inContext, sensorMID);
                int sensorPID=SensorFunctions.getSensorPos(inContext, sensorMID);

                // check if current sensor already stored in the warning list
                if (evaluatedList.indexOf(sensorMID)<0 && stateValue==1 && !isSensorTypeAIS(sensorType)) {
                    // get the number of favorites for the sensor
                    int favCount=sharedPref.getInt("sensor"+sensorPID+"FavoriteCount",1);
                    boolean sensorFavorite = false;
                    for (int k=0; k<favCount; k++) {
                        String favItem=sharedPref.getString("sensor"+sensorPID+"Favorite"+k,"");
                        if (filter.equals("all") || favItem.equals(filter)) sensorFavorite=true;
                    }
                    if (sensorFavorite) {
                        // store sensor with first time in the warning list
                        currSensorWarningSensor.add(sensorMID);
                        currSensorWarningType.add(sensorType);
                        currSensorWarningFunction.add(sensorFunc);

                        // add the sensor to the list of evaluated sensors
                        evaluatedList.add(sensorMID);
                    }
                }
                i++;
            }
        }

        return currSensorWarningFunction;
    }

    /**
     * Returns the time of the first qualifying warning per sensor, using the same state, type and
     * filter rules as the other getters.
     */
    public static ArrayList<Long> getWarningActiveTimes(Context inContext, String filter) {
        ArrayList<Long> currSensorWarningTime=new ArrayList<>();

        SharedPreferences sharedPref = inContext.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);

        // index variables for the loaded warning events
        ArrayList<Integer> currSensorWarningSensor=new ArrayList<>();
        ArrayList<Integer> currSensorWarningType=new ArrayList<>();
        ArrayList<Integer> currSensorWarningFunction=new ArrayList<>();

        // read all stored warning events (sensor id, timestamp, function)
        int storedWarnings=sharedPref.getInt("warningCount", 0);
        if (storedWarnings>0) {
            // create a list to store sensor IDs that was already evaluated
            ArrayList<Integer> evaluatedList=new ArrayList<>();

            // Like the other getters, this scan covers only the last 10 stored warnings.
            int i=storedWarnings>10 ? storedWarnings-10 : 0;
            while (i<storedWarnings) {
                long sensorTime=sharedPref.getLong("warningTime"+i, 0);
                int sensorMID=sharedPref.getInt("warningSensor"+i, 0);
                int sensorType=sharedPref.getInt("warningSensorType"+i, 0);
                int sensorFunc=sharedPref.getInt("warningFunction"+i, 0);
                int stateValue=SensorFunctions.getSensorState(inContext, sensorMID);
                int sensorPID=SensorFunctions.getSensorPos(inContext, sensorMID);
                // check if current sensor already stored in the warning list
                if (evaluatedList.indexOf(sensorMID)<0 && stateValue==1 && !isSensorTypeAIS(sensorType)) {
                    // get the number of favorites for the sensor
                    int favCount=sharedPref.getInt("sensor"+sensorPID+"FavoriteCount",1);
                    boolean sensorFavorite = false;
                    for (int k=0; k<favCount; k++) {
                        String favItem=sharedPref.getString("sensor"+sensorPID+"Favorite"+k,"");
                        if (filter.equals("all") || favItem.equals(filter)) sensorFavorite=true;
                    }
                    if (sensorFavorite) {
                        // store sensor with first time in the warning list
                        currSensorWarningSensor.add(sensorMID);
                        currSensorWarningType.add(sensorType);
                        currSensorWarningFunction.add(sensorFunc);
                        currSensorWarningTime.add(sensorTime);

                        // add the sensor to the list of evaluated sensors
                        evaluatedList.add(sensorMID);
                    }
                }
                i++;
            }
        }

        return currSensorWarningTime;
    }

    /**
     * Returns true if a sensor in Warning state with test mode on, matching the filter, has its
     * last alarm event at or after its cleared time. That event's function must be other than 0,
     * 11, 14 or 16. Only reads preferences.
     */
    public static boolean isSensorTestEventActive(Context inContext, String filter) {
        boolean isFound = false;

        SharedPreferences sharedPref = inContext.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);

        // go through all stored sensors (from preferences)
        int sensorCount=sharedPref.getInt("sensorCount", 0);
        for (int i=0; i<sensorCount; i++) {
            int favCount=sharedPref.getInt("sensor"+i+"FavoriteCount",1);
            // current sensor state and test mode
            int stateValue=sharedPref.getInt("sensor"+i+"State",0);
            boolean testMode=sharedPref.getBoolean("sensor"+i+"TestMode", false);

            // check if sensor state is Warning (1) in test mode
            if (stateValue==1 && testMode) {

                boolean sensorFavorite=false;
                for (int k=0; k<favCount; k++) {
                    String favItem=sharedPref.getString("sensor"+i+"Favorite"+k,"");
                    if (filter.equals("all") || favItem.equals(filter)) sensorFavorite=true;
                }
                if (sensorFavorite) {

                    // last alarm event of the sensor, compared to the time it was cleared
                    long sensorWarningCleared=sharedPref.getLong("sensor"+i+"WarningCleared",0);
                    long timestamp=getlastSensorAlarmTimestamp(inContext, i);
                    int function=getlastSensorAlarmFunction(inContext, i);

                    // Inclusive: an alarm stamped exactly at the cleared time still counts.
                    if (timestamp>=sensorWarningCleared) {
                        if (function!=0 && function!=14 && function!=11 && function!=16) {
                            isFound = true;
                        }
                    }
                }
            }
        }

        return isFound;
    }

    /**
     * Returns true if a sensor in Warning state matching the filter has its last door/window event
     * at or after its cleared time, with a function that qualifies for its type. It applies the
     * same function and type rules as the door/window check in isWarningActive but stores nothing.
     */
    public static boolean isSensorEventActive(Context inContext, String filter) {
        boolean isFound = false;

        SharedPreferences sharedPref = inContext.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);

        // go through all stored sensors (from preferences)
        int sensorCount=sharedPref.getInt("sensorCount", 0);
        for (int i=0; i<sensorCount; i++) {
            int favCount=sharedPref.getInt("sensor"+i+"FavoriteCount",1);
            // current sensor state and ID
            int stateValue=sharedPref.getInt("sensor"+i+"State",0);
            int sensorID=sharedPref.getInt("sensor"+i+"MID", 0);

            // check if sensor state is Warning (1)
            if (stateValue==1) {
                // check if current sensor is found amongst the favorites
                boolean sensorFavorite=false;
                for (int k=0; k<favCount; k++) {
                    String favItem=sharedPref.getString("sensor"+i+"Favorite"+k,"");
                    if (filter.equals("all") || favItem.equals(filter)) sensorFavorite=true;
                }
                if (sensorFavorite) {
                    // last door/window event of the sensor, compared to the time it was cleared
                    long sensorWarningCleared=sharedPref.getLong("sensor"+i+"WarningCleared",0);
                    long timestamp=getlastSensorDoorWindowTimestamp(inContext, i, sensorID);
                    int function=getlastSensorDoorWindowFunction(inContext, i, sensorID);

                    // Inclusive here: an event at exactly the cleared time counts.
                    if (timestamp >= sensorWarningCleared) {
                        if (function==12 || function==26 || function==16) {
                            isFound = true;

                        } else if (function==4 || function==6) {
                            int currSensorType=sharedPref.getInt("sensor"+i+"Type",0);
                            // Functions 4 and 6 count only for types 1, 2, 3, 5 and 25, and
                            // functions 8 and 10 only for type 5.
                            if (currSensorType==TYPE_SENSOR_DOOR || currSensorType==TYPE_SENSOR_WINDOW || currSensorType==TYPE_SENSOR_COMBI || currSensorType==TYPE_SENSOR_WINDOW_DOOR_DOUBLE || currSensorType==TYPE_SENSOR_MOTION_COMBI_MAGNET) {
                                isFound = true;
                            }
                        } else if (function==8 || function==10) {
                            // only for sensors of type 5
                            if (sharedPref.getInt("sensor"+i+"Type",0)==5) {
                                isFound = true;
                            }
                        }
                    }
                }
            }
        }

        return isFound;
    }

    /*
     * Static helpers that derive sensor warning state from the "AlarmTab_Prefs" store. Each registered
     * sensor n, for 0 <= n < "sensorCount", keeps its settings under keys prefixed "sensor" + n, such
     * as "sensor3State" or "sensor3Favorite0".
     */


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
							if (mySensorType == TYPE_SENSOR_DOOR || mySensorType == TYPE_SENSOR_WINDOW
									||mySensorType == TYPE_SENSOR_COMBI || mySensorType == TYPE_SENSOR_WINDOW_DOOR_DOUBLE || mySensorType == TYPE_SENSOR_MOTION_COMBI_MAGNET) {
								activeSensors.add(numSensor);
								activeSensorsTypes.add(mySensorType);
								activeSensorsFunctions.add(myLastDoorWindowFunction);
							}
						}else if (myLastDoorWindowFunction == 8 || myLastDoorWindowFunction == 10) {
							if (mySensorType == TYPE_SENSOR_WINDOW_DOOR_DOUBLE) {
								activeSensors.add(numSensor);
								activeSensorsTypes.add(mySensorType);
								activeSensorsFunctions.add(myLastDoorWindowFunction);
							}
						}
					}
					// for sensors of type 5 the previous sensor function is checked as well
					if((mySensorType == TYPE_SENSOR_WINDOW_DOOR_DOUBLE)&&(myPrevDoorWindowTimestamp>=myWarningCleared)) {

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
							if (mySensorType == TYPE_SENSOR_DOOR || mySensorType == TYPE_SENSOR_WINDOW
									|| mySensorType == TYPE_SENSOR_COMBI || mySensorType == TYPE_SENSOR_WINDOW_DOOR_DOUBLE
									|| mySensorType == TYPE_SENSOR_MOTION_COMBI_MAGNET) {
								myState++;
							}
						}else if ((myLastDoorWindowFunction == 8) || (myLastDoorWindowFunction == 10)) {
							if (mySensorType == TYPE_SENSOR_WINDOW_DOOR_DOUBLE) {
								myState++;
							}
						}
					}
					// for sensors of type 5 the previous sensor function is checked as well
					if ((mySensorType == TYPE_SENSOR_WINDOW_DOOR_DOUBLE) && (myPrevDoorWindowTimestamp >= myWarningCleared)) {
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
							if (mySensorType == TYPE_SENSOR_DOOR || mySensorType == TYPE_SENSOR_WINDOW
									||mySensorType == TYPE_SENSOR_COMBI || mySensorType == TYPE_SENSOR_WINDOW_DOOR_DOUBLE || mySensorType == TYPE_SENSOR_MOTION_COMBI_MAGNET) {
								activeSensors.add(numSensor);
								activeSensorsTypes.add(mySensorType);
								activeSensorsFunctions.add(myLastDoorWindowFunction);
							}
						}else if (myLastDoorWindowFunction == 8 || myLastDoorWindowFunction == 10) {
							if (mySensorType == TYPE_SENSOR_WINDOW_DOOR_DOUBLE) {
								activeSensors.add(numSensor);
								activeSensorsTypes.add(mySensorType);
								activeSensorsFunctions.add(myLastDoorWindowFunction);
							}
						}
					}
					// for sensors of type 5 the previous sensor function is checked as well
					if((mySensorType == TYPE_SENSOR_WINDOW_DOOR_DOUBLE)&&(myPrevDoorWindowTimestamp>=myWarningCleared)) {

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


    
    public static ArrayList<Integer> getSensorTestEventActiveFunctions(Context context, String group) {
        SharedPreferences preferences = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        ArrayList<Integer> sensorNumbers = new ArrayList<Integer>();
        ArrayList<Integer> sensorTypes = new ArrayList<Integer>();
        ArrayList<Integer> sensorFunctions = new ArrayList<Integer>();
        int sensorCount = preferences.getInt("sensorCount", 0);
        for (int sensorNumber = 0; sensorNumber < sensorCount; sensorNumber++) {
            // Without a stored count, only Favorite0 is checked. A count of 0 excludes the sensor
            // even for group "all".
            int favoriteCount = preferences.getInt("sensor" + sensorNumber + "FavoriteCount", 1);
            // A sensor must be both active, with state exactly 1, and in test mode.
            boolean bActive = preferences.getInt("sensor" + sensorNumber + "State", 0) == 1;
            boolean bTestMode = preferences.getBoolean("sensor" + sensorNumber + "TestMode", false);
            if (bActive && bTestMode) {
                boolean bFavorite = false;
                for (int favoriteNumber = 0; favoriteNumber < favoriteCount; favoriteNumber++) {
                    String sensorGroup = preferences.getString("sensor" + sensorNumber + "Favorite" + favoriteNumber, "");
                    if (group.equals("all") || sensorGroup.equals(group))
                        bFavorite = true;
                }
                if (bFavorite) {
                    long lastSensorWarningClear = preferences.getLong("sensor" + sensorNumber + "WarningCleared", 0L);
                    long sensorAlarmTimestamp;
                    int sensorAlarm = SensorFunctions.getlastSensorAlarmFunction(context, sensorNumber);
                    sensorAlarmTimestamp = SensorFunctions.getlastSensorAlarmTimestamp(context, sensorNumber);
                    // A timestamp equal to the clear time still counts. Function 0 means no alarm
                    // log entry was found for the sensor.
                    if (sensorAlarmTimestamp >= lastSensorWarningClear && sensorAlarm != 0) {
                        if (sensorAlarm == 14 || sensorAlarm == 11 || sensorAlarm == 16)
                            { /* these functions are not reported */ }
                        else {
                            sensorNumbers.add(sensorNumber);
                            sensorTypes.add(0);
                            sensorFunctions.add(sensorAlarm);
                        }
                    }
                }
            }
        }

        // Each sensor adds at most one entry, and entries follow sensor order.
        return sensorFunctions;
    }
    
    public static ArrayList<Integer> getSensorEventActiveFunctions(Context context, String group) {
        SharedPreferences preferences = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        ArrayList<Integer> sensorNumbers = new ArrayList<Integer>();
        ArrayList<Integer> sensorTypes = new ArrayList<Integer>();
        ArrayList<Integer> sensorFunctions = new ArrayList<Integer>();
        int sensorCount = preferences.getInt("sensorCount", 0);
        for (int sensorNumber = 0; sensorNumber < sensorCount; sensorNumber++) {
            // Without a stored count, only the Favorite0 slot is checked. A stored count of 0
            // excludes the sensor even for group "all".
            int favoriteCount = preferences.getInt("sensor" + sensorNumber + "FavoriteCount", 1);
            // Only a stored state of exactly 1 counts as active.
            boolean bActive = preferences.getInt("sensor" + sensorNumber + "State", 0) == 1;
            int sensorMID = preferences.getInt("sensor" + sensorNumber + "MID", 0);

            if (bActive){
                boolean bFavorite = false;
                for (int favoriteNumber = 0; favoriteNumber < favoriteCount; favoriteNumber++) {
                    String sensorGroup = preferences.getString("sensor" + sensorNumber + "Favorite" + favoriteNumber, "");
                    if (group.equals("all") || sensorGroup.equals(group)) bFavorite = true;
                }
                if (bFavorite) {
                    long lastSensorWarningClear = preferences.getLong("sensor" + sensorNumber + "WarningCleared", 0L);
                    int sensorType = preferences.getInt("sensor" + sensorNumber + "Type", 0);
                    int sensorEvent = SensorFunctions.getlastSensorDoorWindowFunction(context, sensorNumber, sensorMID);
                    long sensorEventTime = SensorFunctions.getlastSensorDoorWindowTimestamp(context, sensorNumber, sensorMID);
                    // The previous event is searched with the latest function excluded, so a type
                    // 5 sensor never reports the same function twice.
                    int sensorPrevEvent = SensorFunctions.getprevSensorDoorWindowFunction(context, sensorNumber, sensorMID, sensorEvent);
                    long sensorPrevTime = SensorFunctions.getprevSensorDoorWindowTimestamp(context, sensorNumber, sensorMID, sensorEvent);
                    // Latest event since the warning was cleared
                    if (sensorEventTime >= lastSensorWarningClear) {
                        // An event with a timestamp equal to the clear time still counts. With no
                        // clear time stored the bound is 0. An event that was not found also has
                        // time 0, but its function is 0, which no branch accepts.
                        if (sensorEvent == 12 || sensorEvent == 26) {
                            sensorNumbers.add(sensorNumber);
                            sensorTypes.add(0);
                            sensorFunctions.add(sensorEvent);
                        } else if (sensorEvent == 16) {
                            sensorNumbers.add(sensorNumber);
                            sensorTypes.add(0);
                            sensorFunctions.add(sensorEvent);
                        } else if (sensorEvent == 4 || sensorEvent == 6 ) {
                            // 4 and 6 are reported only for sensor types 1, 2, 3, 5 and 25. For
                            // other types the event is dropped without searching further back.
                            if (sensorType == TYPE_SENSOR_DOOR || sensorType == TYPE_SENSOR_WINDOW || sensorType == TYPE_SENSOR_COMBI || sensorType == TYPE_SENSOR_WINDOW_DOOR_DOUBLE || sensorType == TYPE_SENSOR_MOTION_COMBI_MAGNET) {
                                sensorNumbers.add(sensorNumber);
                                sensorTypes.add(sensorType);
                                sensorFunctions.add(sensorEvent);
                            }
                        }
                        else if (sensorEvent == 8 || sensorEvent == 10 ) {
                            // 8 and 10 are reported only for type 5 sensors.
                            if (sensorType == TYPE_SENSOR_WINDOW_DOOR_DOUBLE) {
                                sensorNumbers.add(sensorNumber);
                                sensorTypes.add(sensorType);
                                sensorFunctions.add(sensorEvent);
                            }
                        }
                    }
                    // For type 5 sensors the event before the latest one is reported as well
                    if (sensorType == TYPE_SENSOR_WINDOW_DOOR_DOUBLE && sensorPrevTime >= lastSensorWarningClear){
                        // This check does not depend on whether the latest event was reported, so
                        // a type 5 sensor can add up to two entries.
                        if(sensorPrevEvent == 4 || sensorPrevEvent == 6 ||
                           sensorPrevEvent == 8 || sensorPrevEvent == 10){
                            sensorNumbers.add(sensorNumber);
                            sensorTypes.add(sensorType);
                            sensorFunctions.add(sensorPrevEvent);
                        }
                    }
                }
            }
        }
        // Entries follow sensor order.
        return sensorFunctions;
    }

    // Returns the function of the latest event log entry of the sensor
    public static int getlastSensorFunction(Context context, int sensorNumber) {
        SharedPreferences preferences = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        int sensorFunction = 0;
        String szSensorAddress = "";
        // Example: sensor number -98 is passed on as 1.
        if (sensorNumber < 0) // negative sensor numbers refer to AIS sensors
            szSensorAddress = GeneralFunctions.getAISSensorAddress(context, sensorNumber+99);
        else szSensorAddress = preferences.getString("sensor" + sensorNumber + "Address", "");
        Log.e("SensorAddress", szSensorAddress);
        // Only the latest 500 log entries are searched
        int eventLogCount = preferences.getInt("eventLogCount", 0);
        // Example: with 1200 entries, indices 1199 down to 700 are searched. With 300 entries, all
        // of 299 down to 0 are searched.
        int firstIndex = eventLogCount > 500 ? eventLogCount-500 : 0;
        for (int i = eventLogCount - 1; i >= firstIndex; i--) {
            String szLogAddress = preferences.getString("eventLogAddress" + i, "");
            int sensorType = preferences.getInt("eventLogType" + i, 0);
            if(sensorNumber<0) {
                // An AIS sensor only matches entries with log types -20 to -31. A non-negative
                // sensor matches by address alone, whatever the log type.
                if(sensorType==-20||sensorType==-21||sensorType==-22||sensorType==-23||sensorType==-24||
                        sensorType==-25||sensorType==-26||sensorType==-27||sensorType==-28||sensorType==-29||
                        sensorType==-30||sensorType==-31){
                    if (szLogAddress.equals(szSensorAddress)) {
                        sensorFunction = preferences.getInt("eventLogFunction" + i, 0);
                        break;
                    }
                }
            }
            else if (szLogAddress.equals(szSensorAddress)) {
                sensorFunction = preferences.getInt("eventLogFunction" + i, 0);
                break;
            }
        }
        // Returns 0 if no entry in the window matches.
        return sensorFunction;
    }

    public static int getAlarmFunction(Context c, long time) {
        SharedPreferences preferences = c.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        int function = -1;

        // Find the latest alarm log entry with the given time
        int alarmCount = preferences.getInt("alarmLogCount", 0);
        int i = alarmCount - 1;
        // The newest entry with exactly this time wins. -1 means no entry has this time, because a
        // matching entry without a stored function gives 0. A time of 0 also matches entries that
        // have no stored time.
        for (i = alarmCount - 1; i >= 0; i--) {
            long alarmTime = preferences.getLong("alarmLogTime" + i, 0);
            if (alarmTime == time) {
                function = preferences.getInt("alarmLogFunction" + i, 0);
                break;
            }
        }

        return function;
    }

    public static String getAlarmCaption(Context c, long time) {
        SharedPreferences preferences = c.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        String caption = "";

        // Find the latest alarm log entry with the given time
        int alarmCount = preferences.getInt("alarmLogCount", 0);
        int i = alarmCount - 1;
        // The newest entry with exactly this time wins. No match and a matching entry without a
        // caption both give an empty string.
        for (i = alarmCount - 1; i >= 0; i--) {
            long alarmTime = preferences.getLong("alarmLogTime" + i, 0);
            if (alarmTime == time) {
                caption = preferences.getString("alarmLogCaption" + i, "");
                break;
            }
        }

        return caption;
    }

    public static int getAlarmType(Context c, long time) {
        SharedPreferences preferences = c.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        int type = -1;

        // Find the latest alarm log entry with the given time
        int alarmCount = preferences.getInt("alarmLogCount", 0);
        int i = alarmCount - 1;
        // The newest entry with exactly this time wins. -1 means no entry has this time, because a
        // matching entry without a stored type gives 0.
        for (i = alarmCount - 1; i >= 0; i--) {
            long alarmTime = preferences.getLong("alarmLogTime" + i, 0);
            if (alarmTime == time) {
                type = preferences.getInt("alarmLogType" + i, 0);
                break;
            }
        }

        return type;
    }


    public static int getlastAlarmFunction(Context c) {
        SharedPreferences preferences = c.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        int function = -1;

        // Find last alarm log entry
        int alarmCount = preferences.getInt("alarmLogCount", 0);
        int i = alarmCount - 1;
        // -1 only for an empty log. A newest entry without a stored function gives 0.
        if (i >= 0)
            function = preferences.getInt("alarmLogFunction" + i, 0);

        return function;
    }

    public static String getlastAlarmCaption(Context c) {
        SharedPreferences preferences = c.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        String caption = "";

        // Find last alarm log entry
        int alarmCount = preferences.getInt("alarmLogCount", 0);
        int i = alarmCount - 1;
        // An empty log and a newest entry without a caption both give an empty string.
        if (i >= 0)
            caption = preferences.getString("alarmLogCaption" + i, "");

        return caption;
    }

    public static int getlastAlarmType(Context c) {
        SharedPreferences preferences = c.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        int type = -1;

        // Find last alarm log entry
        int alarmCount = preferences.getInt("alarmLogCount", 0);
        int i = alarmCount - 1;
        // -1 only for an empty log. A newest entry without a stored type gives 0.
        if (i >= 0)
            type = preferences.getInt("alarmLogType" + i, 0);

        return type;
    }

    public static int getlastAlarmFloor(Context c) {
        SharedPreferences preferences = c.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        int floorNumber = 0;

        // Get floor name list
        int floorCount = preferences.getInt("floorCount", 0);
        String [] floor = new String [1]; // This is a dummy size. Array size set when floorCount > 0.
        // With floorCount 0 the loops over floor names never run, so the unset dummy slot is never
        // read.
        if (floorCount > 0)
            floor = new String [floorCount];
        for (int i = 0; i < floorCount; i++) {
            floor[i] = preferences.getString("floorName" + i, "");
        }

        // Find last alarm log entry
        int alarmCount = preferences.getInt("alarmLogCount", 0);
        int i;
        // This loop runs exactly once, for the newest entry. With an empty log it reads the key
        // alarmLogFloor-1, which normally gives the empty default, so the result stays 0.
        for (i = alarmCount - 1; i >= alarmCount-1; i--) {
            String alarmFloor = preferences.getString("alarmLogFloor" + i, "");
            if (!alarmFloor.equals("")) {
                // The first floor with a matching name wins. An unknown or empty floor name gives
                // 0, the same result as floor 0.
                for (int f = 0; f < floorCount; f++) {
                    if (floor[f].equals(alarmFloor)) {
                        floorNumber = f;
                        break;
                    }
                }
            }
        }

        return floorNumber;
    }

    public static long getlastAlarmTime(Context c) {
        SharedPreferences preferences = c.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        long time = 0;

        // Find last alarm log entry
        int alarmCount = preferences.getInt("alarmLogCount", 0);
        int i = alarmCount - 1;
        // 0 for an empty log.
        if (i >= 0)
            time = preferences.getLong("alarmLogTime" + i, 0);

        return time;
    }

    // Walks the event log backwards; flags set by newer entries suppress older entries
    public static int getlastSensorDoorWindowFunction(Context context, int sensorNumber, int sensorMID){
        SharedPreferences preferences = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        // The sensor is looked up by its MID
        int snr = getSensorNumber(context, sensorMID);
        String szSensorAddress = preferences.getString("sensor" + snr + "Address", "");
        int sensorType = preferences.getInt("sensor" + snr + "Type", 0);
        int eventLogCount = preferences.getInt("eventLogCount", 0);
        boolean bOpenLatch = false, bStatusLatch = false, bGCBActivated = false, bSensorShort = false;
        // Only the latest 500 log entries are searched
        int firstIndex = eventLogCount > 500 ? eventLogCount-500:0;
        for (int i = eventLogCount - 1; i >= firstIndex; i--) {
            String szLogAddress = preferences.getString("eventLogAddress" + i, "");
            int logType = preferences.getInt("eventLogType" + i, 0);
            // Entries with an empty address never match, so a sensor without a stored address
            // always gives 0. Entries whose type isSensorTypeAIS accepts are skipped.
            if (szLogAddress.equals(szSensorAddress) && !szLogAddress.equals("") && !isSensorTypeAIS(logType)){
                int logFunction = preferences.getInt("eventLogFunction" + i, 0);

                // Newest entries come first, so a clearing function seen here sets a latch that
                // hides every older alarm of the kind it clears for the rest of the scan. Latches
                // are never reset. 13 hides 12 and 26, 15 hides 16, and 3 hides 4. Example, oldest
                // to newest: 13, 12 returns 12, but 12, 13 skips the 12 and goes on to older
                // entries or returns 0.
                if(logFunction==3||logFunction==4||logFunction==5||logFunction==6||
                        logFunction==7||logFunction==8||logFunction==9||logFunction==10||logFunction==12||
                        logFunction==13||logFunction==15||logFunction==16||logFunction==26){
                    if(logFunction==12||logFunction==26){
                        if (!bOpenLatch)
                            return logFunction;
                        continue;
                    } else if (logFunction==13) {
                        bOpenLatch = true;
                        continue;
                    } else if (logFunction == 16) {
                        if (!bSensorShort)
                            return logFunction;
                        continue;
                    } else if (logFunction == 15) {
                        bSensorShort = true;
                        continue;
                    } else if(logFunction==3){
                        bStatusLatch = true;
                        continue;
                    } else if(logFunction==5){
                        if (sensorType != TYPE_SENSOR_WINDOW_DOOR_DOUBLE)
                            bStatusLatch = true;
                        else bGCBActivated = true;
                        continue;
                    } else if(logFunction==4){
                        if (!bStatusLatch)
                            return logFunction;
                        continue;
                    } else if(logFunction==6){
                        // A 6 is hidden by the GCB latch on type 5 sensors and by the status latch
                        // on all other types.
                        if( sensorType == TYPE_SENSOR_WINDOW_DOOR_DOUBLE ? !bGCBActivated : !bStatusLatch )
                            return logFunction;
                        continue;
                    } else if(logFunction==7){
                        // Function 7 only latches on type 5 sensors, where it hides older 6 and 8
                        // entries.
                        if (sensorType != TYPE_SENSOR_WINDOW_DOOR_DOUBLE) continue;
                        bGCBActivated = true;
                        continue;
                    } else if(logFunction==8){
                        // 8 and 10 are only ever returned for type 5 sensors. For other types they
                        // are passed over without latching anything.
                        if (sensorType==TYPE_SENSOR_WINDOW_DOOR_DOUBLE && !bGCBActivated)
                            return logFunction;
                        continue;
                    }else if(logFunction==9){
                        // Function 9 only latches on type 5 sensors. It hides older 10 entries
                        // and, through the shared status latch, older 4 entries as well.
                        if (sensorType!=TYPE_SENSOR_WINDOW_DOOR_DOUBLE) continue;
                        bStatusLatch = true;
                    } else if(logFunction==10){
                        if (sensorType == TYPE_SENSOR_WINDOW_DOOR_DOUBLE && !bStatusLatch)
                            return logFunction;
                        continue;
                    }
                }// if 3,4,.., 26
            }// Log Address
        }// for i
        return 0;
    }

    // Like getlastSensorDoorWindowFunction, but skips entries matching the last function
    public static int getprevSensorDoorWindowFunction(Context context, int sensorNumber, int sensorMID, int lastSensorFunction){
        SharedPreferences preferences = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        // The sensor is looked up by its MID
        int snr = getSensorNumber(context, sensorMID);
        String szSensorAddress = preferences.getString("sensor" + snr + "Address", "");
        int sensorType = preferences.getInt("sensor" + snr + "Type", 0);
        int eventLogCount = preferences.getInt("eventLogCount", 0);
        boolean bOpenLatch = false, bStatusLatch = false, bGCBActivated = false, bSensorShort = false;

        // Only the latest 500 log entries are searched
        int firstIndex = eventLogCount > 500 ? eventLogCount-500:0;
        for (int i = eventLogCount - 1; i >= firstIndex; i--) {
            String szLogAddress = preferences.getString("eventLogAddress" + i, "");
            int logType = preferences.getInt("eventLogType" + i, 0);
            if (szLogAddress.equals(szSensorAddress) && !szLogAddress.equals("") && !isSensorTypeAIS(logType)){
                int logFunction = preferences.getInt("eventLogFunction" + i, 0);
                // Entries with the same function as the latest one are skipped. For a latest 4, 6,
                // 8 or 10, the function one below it (3, 5, 7 or 9) is skipped too, so that entry
                // cannot latch older events. Example: with 6 as the latest on a type 5 sensor, 6
                // and 5 are ignored, so an older 8 is hidden only by a 7. A non-zero
                // lastSensorFunction is never returned.
                if((lastSensorFunction != logFunction && !((lastSensorFunction==4||lastSensorFunction==6||lastSensorFunction==8||lastSensorFunction==10) && (lastSensorFunction-1==logFunction))) &&
                        (logFunction==3||logFunction==4||logFunction==5||logFunction==6||
                        logFunction==7||logFunction==8||logFunction==9||logFunction==10||logFunction==12||
                        logFunction==13||logFunction==15||logFunction==16||logFunction==26)){
                    if(logFunction==12||logFunction==26){
                        if (!bOpenLatch)
                            return logFunction;
                        continue;
                    } else if (logFunction==13) {
                        bOpenLatch = true;
                        continue;
                    } else if (logFunction == 16) {
                        if (!bSensorShort)
                            return logFunction;
                        continue;
                    } else if (logFunction == 15) {
                        bSensorShort = true;
                        continue;
                    } else if(logFunction==3){
                        bStatusLatch = true;
                        continue;
                    } else if(logFunction==5){
                        if (sensorType != TYPE_SENSOR_WINDOW_DOOR_DOUBLE)
                            bStatusLatch = true;
                        else bGCBActivated = true;
                        continue;
                    } else if(logFunction==4){
                        if (!bStatusLatch)
                            return logFunction;
                        continue;
                    } else if(logFunction==6){
                        if( sensorType == TYPE_SENSOR_WINDOW_DOOR_DOUBLE ? !bGCBActivated : !bStatusLatch )
                            return logFunction;
                        continue;
                    } else if(logFunction==7){
                        if (sensorType != TYPE_SENSOR_WINDOW_DOOR_DOUBLE) continue;
                        bGCBActivated = true;
                        continue;
                    } else if(logFunction==8){
                        if (sensorType==TYPE_SENSOR_WINDOW_DOOR_DOUBLE && !bGCBActivated)
                            return logFunction;
                        continue;
                    }else if(logFunction==9){
                        if (sensorType!=TYPE_SENSOR_WINDOW_DOOR_DOUBLE) continue;
                        bStatusLatch = true;
                    } else if(logFunction==10){
                        if (sensorType == TYPE_SENSOR_WINDOW_DOOR_DOUBLE && !bStatusLatch)
                            return logFunction;
                        continue;
                    }
                }// if 3,4,.., 26
            }// Log Address
        }// for i
        return 0;
    }

    public static int getlastSensorAlarmFunction(Context context, int sensorNumber){
        SharedPreferences preferences = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        int sensorFunction = 0;
        String szSensorAddress = preferences.getString("sensor" + sensorNumber + "Address", "");
        int sensorType = preferences.getInt("sensor" + sensorNumber + "Type", 0);
        if(sensorNumber<0) // negative sensor numbers refer to AIS sensors
            szSensorAddress = GeneralFunctions.getAISSensorAddress(context, sensorNumber+99);
        int alarmLogCount = preferences.getInt("alarmLogCount", 0);
        int i = 0;
        // Unlike the event log searches, the whole alarm log is searched here, newest first.
        for (i = alarmLogCount - 1; i >= 0; i--) {
            String szLogAddress = preferences.getString("alarmLogAddress" + i, "");
            int logType = preferences.getInt("alarmLogType" + i, 0);
            if(sensorNumber<0) {
                if(logType==-20||logType==-21||logType==-22||logType==-23||logType==-24||
                        logType==-25||logType==-26||logType==-27||logType==-28||logType==-29||
                        logType==-30||logType==-31){
                    if (szLogAddress.equals(szSensorAddress)) {
                        sensorFunction = preferences.getInt("alarmLogFunction" + i, 0);
                        break;
                    }
                }
                // AIS sensors never fall through to the address-only match below.
                continue;
            }
            if (szLogAddress.equals(szSensorAddress)) {
                sensorFunction = preferences.getInt("alarmLogFunction" + i, 0);
                break;
            }
        }
        // Returns 0 if no entry matches.
        return sensorFunction;
    }

    // Time of the entry that getlastSensorDoorWindowFunction returns, 0 if there is none
    public static long getlastSensorDoorWindowTimestamp(Context context, int sensorNumber, int sensorMID){
        SharedPreferences preferences = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        // The sensor is looked up by its MID
        int snr = getSensorNumber(context, sensorMID);
        long time = 0;
        String szSensorAddress = preferences.getString("sensor" + snr + "Address", "");
        int sensorType = preferences.getInt("sensor" + snr + "Type", 0);
        int eventLogCount = preferences.getInt("eventLogCount", 0);
        boolean bOpenLatch = false, bStatusLatch = false, bGCBActivated = false, bSensorShort = false;
        // Only the latest 500 log entries are searched
        int firstIndex = eventLogCount > 500 ? eventLogCount-500:0;
        for (int i = eventLogCount - 1; i >= firstIndex; i--) {
            String szLogAddress = preferences.getString("eventLogAddress" + i, "");
            int logType = preferences.getInt("eventLogType" + i, 0);
            if (szLogAddress.equals(szSensorAddress) && !szLogAddress.equals("") && !isSensorTypeAIS(logType)){
                int logFunction = preferences.getInt("eventLogFunction" + i, 0);
                // The time is read before the function is checked, so it belongs to the entry
                // being examined. The final return 0 means no entry qualified, not the time of the
                // last entry read.
                time = preferences.getLong("eventLogTime" + i, 0);
                // This chain must match the one in getlastSensorDoorWindowFunction branch for
                // branch. Otherwise the time returned here belongs to a different entry than the
                // function the caller pairs it with.
                if(logFunction==3||logFunction==4||logFunction==5||logFunction==6||
                        logFunction==7||logFunction==8||logFunction==9||logFunction==10||logFunction==12||
                        logFunction==13||logFunction==15||logFunction==16||logFunction==26){
                    if(logFunction==12||logFunction==26){
                        if (!bOpenLatch)
                            return time;
                        continue;
                    } else if (logFunction==13) {
                        bOpenLatch = true;
                        continue;
                    } else if (logFunction == 16) {
                        if (!bSensorShort)
                            return time;
                        continue;
                    } else if (logFunction == 15) {
                        bSensorShort = true;
                        continue;
                    } else if(logFunction==3){
                        bStatusLatch = true;
                        continue;
                    } else if(logFunction==5){
                        if (sensorType != TYPE_SENSOR_WINDOW_DOOR_DOUBLE)
                            bStatusLatch = true;
                        else bGCBActivated = true;
                        continue;
                    } else if(logFunction==4){
                        if (!bStatusLatch)
                            return time;
                        continue;
                    } else if(logFunction==6){
                        if( sensorType == TYPE_SENSOR_WINDOW_DOOR_DOUBLE ? !bGCBActivated : !bStatusLatch )
                            return time;
                        continue;
                    } else if(logFunction==7){
                        if (sensorType != TYPE_SENSOR_WINDOW_DOOR_DOUBLE) continue;
                        bGCBActivated = true;
                        continue;
                    } else if(logFunction==8){
                        if (sensorType==TYPE_SENSOR_WINDOW_DOOR_DOUBLE && !bGCBActivated)
                            return time;
                        continue;
                    }else if(logFunction==9){
                        if (sensorType!=TYPE_SENSOR_WINDOW_DOOR_DOUBLE) continue;
                        bStatusLatch = true;
                    } else if(logFunction==10){
                        if (sensorType == TYPE_SENSOR_WINDOW_DOOR_DOUBLE && !bStatusLatch)
                            return time;
                        continue;
                    }
                }// if 3,4,.., 26
            }
        }
        return 0;
    }


    /**
     * Scans the event log from newest to oldest over at most the last 500 entries, keeping only
     * entries whose address matches the sensor picked by getSensorNumber for desiredSensorTypeMID.
     * It returns the time of the newest entry that qualifies and is not masked by a newer paired
     * entry. It returns 0 when nothing qualifies.
     */
    public static long getprevSensorDoorWindowTimestamp(Context context, int base, int desiredSensorTypeMID, int desiredEventLogFunction) {
        SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);

        int desiredSensorNumber = getSensorNumber(context, desiredSensorTypeMID);
        String desiredSensorAddress = prefs.getString("sensor" + desiredSensorNumber + "Address", "");
        int desiredSensorType = prefs.getInt("sensor" + desiredSensorNumber + "Type", 0);

        int eventLogCount = prefs.getInt("eventLogCount", 0);
        int lastRecords = 500;
        int i = eventLogCount-1;
        int iBreak = 0;
        // For example, an eventLogCount of 1200 gives iBreak 700, so indexes 1199 down to 700 are
        // read, which is 500 entries. A count of 500 or less scans down to 0, and a count of 0
        // skips the loop and returns 0.
        if (eventLogCount > lastRecords) iBreak = eventLogCount-lastRecords; // only scan the most recent records

        boolean doorNative = false, doorAIS = false, windowNative = false, windowAIS = false;

        for (int x = i; x >= iBreak; x--) {
            String eventLogAddress = prefs.getString("eventLogAddress" + x, "");
            int eventLogType = prefs.getInt("eventLogType" + x, 0);

            // The empty-address check matters because desiredSensorAddress also defaults to "".
            // Without it, log entries with no stored address would match a sensor slot that has no
            // address. Entries for which isSensorTypeAIS returns true are skipped.
            if (eventLogAddress.equals(desiredSensorAddress)  && !eventLogAddress.equals("") && !isSensorTypeAIS(eventLogType)) {
                int eventLogfunction = prefs.getInt("eventLogFunction" + x, 0);
                long eventLogTime = prefs.getLong("eventLogTime" + x, 0);

                // isIt stays false when the entry's function equals desiredEventLogFunction. It
                // also stays false when the desired function is 4, 6, 8 or 10 and the entry's
                // function is one below it; for example, a desired 6 excludes both 5 and 6. Any
                // other function sets isIt to true.
                boolean isIt = false;
                if (eventLogfunction == desiredEventLogFunction);
                else if (desiredEventLogFunction == 4 || desiredEventLogFunction == 6 || desiredEventLogFunction == 8 || desiredEventLogFunction == 10) {
                    if ((desiredEventLogFunction - 1) == eventLogfunction);
                    else isIt = true;
                } else isIt = true;

                // Function codes outside this list are ignored entirely and never set a flag.
                if (isIt && (eventLogfunction == 3 || eventLogfunction == 4 || eventLogfunction == 5 || eventLogfunction == 6
                        || eventLogfunction == 7 || eventLogfunction == 8 || eventLogfunction == 9 || eventLogfunction == 10
                        || eventLogfunction == 12 || eventLogfunction == 13 || eventLogfunction == 15 || eventLogfunction == 16
                        || eventLogfunction == 26)) {
                    // The newest-to-oldest scan makes the flags act as masks: a newer 13, 15,
                    // 3/5/9 or 5/7 entry sets a flag that suppresses older 12/26, 16, 4/6/10 or
                    // 6/8 entries. Branch order decides which flag a shared code sets. Code 5 sets
                    // doorNative for sensor types other than 5, and doorAIS for type 5.
                    if (eventLogfunction == 12 || eventLogfunction == 26) {
                        // A 12 or 26 entry is returned only if no newer 13 entry was seen first.
                        if (!windowNative) return eventLogTime;
                    }
                    else if (eventLogfunction == 13) windowNative = true;
                    else if (eventLogfunction == 16) {
                        // A 16 entry is returned only if no newer 15 entry was seen first.
                        if (!windowAIS) return eventLogTime;
                    }
                    else if (eventLogfunction == 15) windowAIS = true;
                    else if (eventLogfunction == 3 || (eventLogfunction == 5 && desiredSensorType != TYPE_SENSOR_WINDOW_DOOR_DOUBLE)) doorNative = true;
                    else if (eventLogfunction == 4) {
                        // A 4 entry is returned only if no newer 3, or 5 on a non-type-5 sensor,
                        // came first. Type-5 sensors can also set doorNative through code 9.
                        if (!doorNative) return eventLogTime;
                    }
                    else if (eventLogfunction == 6) {
                        // For sensor type 5, a 6 entry is masked by a newer 5 or 7. For other
                        // types it is masked by a newer 3 or 5.
                        if (desiredSensorType == TYPE_SENSOR_WINDOW_DOOR_DOUBLE) {
                            if (!doorAIS) return eventLogTime;
                        }
                        else {
                            if (!doorNative) return eventLogTime;
                        }

                    }
                    else if ((eventLogfunction == 7 && desiredSensorType == TYPE_SENSOR_WINDOW_DOOR_DOUBLE) || (eventLogfunction == 5 && desiredSensorType == TYPE_SENSOR_WINDOW_DOOR_DOUBLE)) doorAIS = true;
                    else if (eventLogfunction == 8) {
                        // A code 8 entry can only be returned for sensor type 5. For other types
                        // it is read and dropped.
                        if (desiredSensorType == TYPE_SENSOR_WINDOW_DOOR_DOUBLE) {
                            if (!doorAIS) return eventLogTime;
                        }
                    }
                    else if ((eventLogfunction == 9 && desiredSensorType == TYPE_SENSOR_WINDOW_DOOR_DOUBLE)) doorNative = true;
                    else if ((eventLogfunction == 10 && desiredSensorType == TYPE_SENSOR_WINDOW_DOOR_DOUBLE)) {
                        // Code 10 counts only for sensor type 5 and is masked by a newer 3 or 9.
                        if (!doorNative) return eventLogTime;
                    }
                }
            }
        }
        // 0 means no qualifying entry in the scanned window.
        return 0;
    }

    /**
     * Returns the time of the newest alarm log entry whose address equals the sensor's stored
     * address, or 0 if there is none. If the sensor has no address, any alarm entry without an
     * address matches.
     */
    public static long getlastSensorAlarmTimestamp(Context context, int sensorNumber) {
        SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        String myAddress = prefs.getString("sensor" + (sensorNumber) + "Address", "");

        int alarmLogCount = prefs.getInt("alarmLogCount", 0);
        for (int k = alarmLogCount-1; k >= 0; k--) {
            String actualSensorAddress = prefs.getString("alarmLogAddress" + k, "");
            if (actualSensorAddress.equals(myAddress))
                return prefs.getLong("alarmLogTime" + k, 0);
        }
        return 0;
    }

    /**
     * There is no break, so when several sensors share a MID, the last one in the list wins.
     * Returns -1 when nothing matches. A matched sensor with no stored state reads as 1.
     */
    public static int getSensorState(Context context, int MID) {
        SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        int sensorCount = prefs.getInt("sensorCount", 0);
        int answer = -1;
        for (int i = 0; i < sensorCount; i++) {
            int MID2 = prefs.getInt("sensor" + i + "MID", 0);
            if (MID2 == MID) answer = prefs.getInt("sensor" + i + "State", 1);
        }
        return answer;
    }

    /**
     * An empty address returns -1 without scanning, so unset sensor slots, which read as "", never
     * match. The last match wins, and a matched sensor without a stored MID yields 0.
     */
    public static int getSensorMID(Context context, String address) {
        SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        int sensorCount = prefs.getInt("sensorCount", 0);
        int answer = -1;
        if (!address.equals("")) {
            for (int i = 0; i < sensorCount; i++) {
                String address2 = prefs.getString("sensor" + i + "Address", "");
                if (address2.equals(address)) answer = prefs.getInt("sensor" + i + "MID", 0);
            }
        }
        return answer;
    }

    /**
     * There is no empty-address guard here, so "" matches every sensor slot that has no stored
     * address, with the last one winning. Returns "" when nothing matches.
     */
    public static String getSensorName(Context context, String address) {
        SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        int sensorCount = prefs.getInt("sensorCount", 0);
        String answer = "";
        for (int i = 0; i < sensorCount; i++) {
            String address2 = prefs.getString("sensor" + i + "Address", "");
            if (address2.equals(address)) answer = prefs.getString("sensor" + i + "Caption", "");
        }
        return answer;
    }

    /**
     * Returns "" when no sensor has this MID. The last match wins.
     */
    public static String getSensorCaption(Context context, int MID) {
        SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        int sensorCount = prefs.getInt("sensorCount", 0);
        String answer = "";
        for (int i = 0; i < sensorCount; i++) {
            int MID2 = prefs.getInt("sensor" + i + "MID", 0);
            if (MID == MID2) answer = prefs.getString("sensor" + i + "Caption", "");
        }
        return answer;
    }

    /**
     * Returns 0 when no sensor has this MID. Otherwise it returns getFavoritePos for the sensor's
     * Favorite0 address, taken from the last matching sensor.
     */
    public static int getSensorFirstFavorite(Context context, int MID) {
        SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        int sensorCount = prefs.getInt("sensorCount", 0);
        int answer = 0;
        for (int i = 0; i < sensorCount; i++) {
            int MID2 = prefs.getInt("sensor" + i + "MID", 0);
            if (MID == MID2) {
                String favAddress = prefs.getString("sensor" + i + "Favorite0", "");
                answer = getFavoritePos(context, favAddress);
            }
        }
        return answer;
    }

    public static int getSensorSecondFavorite(Context context, int MID) {
        SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        int sensorCount = prefs.getInt("sensorCount", 0);
        int answer = 0;
        for (int i = 0; i < sensorCount; i++) {
            int MID2 = prefs.getInt("sensor" + i + "MID", 0);
            if (MID == MID2) {
                String favAddress = prefs.getString("sensor" + i + "Favorite0", "");
                int favoriteCount = prefs.getInt("sensor" + i + "FavoriteCount", 0);
                // With fewer than two stored favorites this keeps Favorite0, so a single favorite
                // gives the same result as getSensorFirstFavorite.
                if (favoriteCount > 1)
                    favAddress = prefs.getString("sensor" + i + "Favorite1", "");
                answer = getFavoritePos(context, favAddress);
            }
        }
        return answer;
    }

    public static String getSensorNameMID(Context context, int desiredMID) {
        SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        int sensorCount = prefs.getInt("sensorCount", 0);
        String answer = "";
        for (int i = 0; i < sensorCount; i++) {
            int myMID = prefs.getInt("sensor" + i + "MID", 0);
            if (myMID == desiredMID) answer = prefs.getString("sensor" + i + "Caption", "");
        }
        return answer;
    }

    public static String getSensorAddress(Context context, int desiredMID) {
        SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        int sensorCount = prefs.getInt("sensorCount", 0);
        String address = "";
        for (int i = 0; i < sensorCount; i++) {
            int myMID = prefs.getInt("sensor" + i + "MID", 0);
            if (myMID == desiredMID) address = prefs.getString("sensor" + i + "Address", "");
        }
        return address;
    }

    /**
     * Unlike the MID lookups, this stops at the first sensor of the type. Returns "" when the type
     * is absent.
     */
    public static String getSensorTypeAddress(Context context, int desiredType) {
        SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        int sensorCount = prefs.getInt("sensorCount", 0);
        String address = "";
        for (int i = 0; i < sensorCount; i++) {
            int type = prefs.getInt("sensor" + i + "Type", 0);
            if (type == desiredType) {
                address = prefs.getString("sensor" + i +"Address", "");
                break;
            }
        }
        return address;
    }

    public static String getSensorTypeCaption(Context context, int desiredType) {
        SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        int sensorCount = prefs.getInt("sensorCount", 0);
        String caption = "";
        for (int i = 0; i < sensorCount; i++) {
            int type = prefs.getInt("sensor" + i + "Type", 0);
            if (type == desiredType) {
                caption = prefs.getString("sensor" + i +"Caption", "");
                break;
            }
        }
        return caption;
    }

    /**
     * Returns 0 both when the type is absent and when the first matching sensor has no stored MID.
     */
    public static int getSensorTypeMID(Context context, int desiredType) {
        int MID = 0;
        SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        int sensorCount = prefs.getInt("sensorCount", 0);
        for (int i = 0; i < sensorCount; i++) {
            int type = prefs.getInt("sensor" + i + "Type", 0);
            if (type == desiredType) {
                MID = prefs.getInt("sensor" + i + "MID", 0);
                break;
            }
        }
        return MID;
    }

    public static int getFirstSensorTypeMID(Context context, int desiredType) {
        int MID = 0;
        SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        int sensorCount = prefs.getInt("sensorCount", 0);
        for (int i = 0; i < sensorCount; i++) {
            int type = prefs.getInt("sensor" + i + "Type", 0);
            if (type == desiredType) {
                MID = prefs.getInt("sensor" + i + "MID", 0);
                break;
            }
        }
        return MID;
    }

    /**
     * Floors are compared by name after toLowerCase, not by index. A floor with no stored name
     * reads as "" and matches sensors whose floor is also empty.
     */
    public static boolean sensorExist(Context context, int mid, int floor) {
        SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        boolean result = false;
        String floorThis = prefs.getString("floorName" + floor, "");
        floorThis = floorThis.toLowerCase();
        if (mid < 0) { //situl in care avem de-a face cu un AIS
            // A negative mid selects the AIS list, shifted by 99 before matching. For example, -99
            // becomes 0 and -98 becomes 1.
            mid += 99;
            int aisSensorCount = prefs.getInt("aisSensorCount", 0);
            for (int i = 0; i < aisSensorCount; i++) {
                int mid2 = prefs.getInt("aisSensor" + i + "MID", 0);
                if (mid2 == mid) {
                    String floorStr = prefs.getString("aisSensor" + i + "Floor", "");
                    floorStr = floorStr.toLowerCase();
                    // An AIS sensor with no floor falls back to the name getFloorName returns for
                    // floor 0.
                    if (floorStr.equals("")) floorStr = getFloorName(context, 0).toLowerCase();
                    Log.e("ThisFloor", floorStr + " | " + floorThis);
                    // The AIS branch returns on the first match on this floor, while the regular
                    // branch keeps scanning.
                    if (floorStr.equals(floorThis)) return true;
                }
            }
        }
        else {
            int sensorCount = prefs.getInt("sensorCount", 0);
            for (int i = 0; i < sensorCount; i++) {
                int mid2 = prefs.getInt("sensor" + i + "MID", 0);
                String floorStr = prefs.getString("sensor" + i + "Floor", "");
                floorStr = floorStr.toLowerCase();
                int sensorType = prefs.getInt("sensor" + i + "Type", 0);
                if (mid2 == mid) {
                    if (floorStr.equals(floorThis) || (sensorType == TYPE_SENSOR_EMERGENCY_REMOTE_CONTROL)) result = true; //EMERGENCY is shown on every floor
                }
            }
        }
        return result;
    }

    /**
     * Matches cameras by their cameraNo against mid and compares floor names after toLowerCase. A
     * camera with no floor falls back to the name getFloorName returns for floor 0.
     */
    public static boolean cameraExist(Context context, int mid, int floor) {
        SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        boolean result = false;
        String floorThis = prefs.getString("floorName" + floor, "");
        floorThis = floorThis.toLowerCase();
        int sensorCount = prefs.getInt("camerasCount", 0);
        for (int i = 0; i < sensorCount; i++) {
            int mid2 = prefs.getInt("cameraNo" + i, 0);
            String floorStr = prefs.getString("cameraFloor" + i, "");
            floorStr = floorStr.toLowerCase();
            if (floorStr.equals(""))
                floorStr = getFloorName(context, 0).toLowerCase();
            if (mid2 == mid) {
                if (floorStr.equals(floorThis)) result = true;
            }
        }
        return result;
    }

    /**
     * Returns -1 when no sensor has this MID. A matched sensor with no stored type reads as 1, and
     * the last match wins.
     */
    public static int getSensorType(Context context, int MID) {
        SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        int sensorCount = prefs.getInt("sensorCount", 0);
        int answer = -1;
        for (int i = 0; i < sensorCount; i++) {
            int MID2 = prefs.getInt("sensor" + i + "MID", 0);
            if (MID2 == MID) answer = prefs.getInt("sensor" + i + "Type", 1);
        }
        return answer;
    }

    /**
     * A state of exactly 1 selects the "on" drawable, and any other value selects "off". Types not
     * listed below get the generic button_sensor pair.
     */
    public static int getSensorIcon(Context context, int type, int state) {
        SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        // This initial value is always replaced, because every branch below, including the final
        // else, assigns answer.
        int answer = R.drawable.button_sensor_smoke_on;
        if (type == 4) { //MOTION
            if (state == 1)
                answer = R.drawable.button_sensor_motion_on;
            else
                answer = R.drawable.button_sensor_motion_off;
        }
        else if (type == 25) { //MOTION INDOOR
            if (state == 1)
                answer = R.drawable.button_sensor_motion_on;
            else
                answer = R.drawable.button_sensor_motion_off;
        }
        else if (type == 7) { //MOTION SMOKE COMBO
            if (state == 1)
                answer = R.drawable.button_sensor_smoke_motion_combi_on;
            else
                answer = R.drawable.button_sensor_smoke_motion_combi_off;
        }
        else if (type == 6) { //MOTION PROFI
            if (state == 1)
                answer = R.drawable.button_sensor_motion_profi_on;
            else
                answer = R.drawable.button_sensor_motion_profi_off;
        }
        else if (type == 1 || type == 2 || type == 28 || type == 29) { //WINDOW/MAGNET/WINDOW BIG/MAGNET BIG
            if (state == 1)
                answer = R.drawable.button_sensor_magnet_on;
            else
                answer = R.drawable.button_sensor_magnet_off;
        }
        else if (type == 5) { //WINDOW COMBO
            if (state == 1)
                answer = R.drawable.button_sensor_magnet_double_on;
            else
                answer = R.drawable.button_sensor_magnet_double_off;
        }
        else if (type == 3) { //DOOR COMBO
            if (state == 1)
                answer = R.drawable.button_sensor_magnet_combi_on;
            else
                answer = R.drawable.button_sensor_magnet_combi_off;
        }
        else if (type == 13) { //CURTAIN DETECTOR
            if (state == 1)
                answer = R.drawable.button_sensor_light_on;
            else
                answer = R.drawable.button_sensor_light_off;
        }
        else if (type == 40) {
            if (state == 1)
                answer = R.drawable.button_sensor_light_on;
            else answer = R.drawable.button_sensor_light_off;
        }
        else if (type == 12) { //DOOR SPHERE
            if (state == 1)
                answer = R.drawable.button_sensor_dsp_on;
            else
                answer = R.drawable.button_sensor_dsp_off;
        }

        else if (type == 10) { //ROLLADE
            if (state == 1)
                answer = R.drawable.button_sensor_rollade_on;
            else
                answer = R.drawable.button_sensor_rollade_off;
        }
        else if (type == 38) { //MAGNET DOTTED
            if (state == 1)
                answer = R.drawable.button_sensor_magnet_double_on;
            else
                answer = R.drawable.button_sensor_magnet_double_off;
        }
        else if (type == 18) { //TEMPERATURE
            if (state == 1)
                answer = R.drawable.button_sensor_temperature_on;
            else
                answer = R.drawable.button_sensor_temperature_off;
        }
        else if (type == 14) { //FIRE SENSOR
            if (state == 1)
                answer = R.drawable.button_sensor_smoke_on;
            else
                answer = R.drawable.button_sensor_smoke_off;
        }
        else if (type == 42) { //FLOOD SENSOR
            if (state == 1)
                answer = R.drawable.button_sensor_smoke_on;
            else
                answer = R.drawable.button_sensor_smoke_off;
        }
        else if (type == 15 || type == 30 || type == 33 || type == 34) { //WATER SENSOR/HEAT PLUVIOMETER/GAS PLUVIOMETER/FLOOD PROFI
            if (state == 1)
                answer = R.drawable.button_sensor_water_on;
            else
                answer = R.drawable.button_sensor_water_off;
        }
        else if (type == -11) { //SIGNAL SENSOR
            if (state == 1)
                answer = R.drawable.button_signal_on;
            else
                answer = R.drawable.button_signal_off;
        }
        else if (type == -10) { //SABOTAGE CENTRAL
            if (state == 1)
                answer = R.drawable.button_sensor_sabotage_central_on;
            else
                answer = R.drawable.button_sensor_sabotage_central_off;
        }
        else if (type == 8) { //AURA
            if (state == 1)
                answer = R.drawable.button_sensor_aura_on;
            else
                answer = R.drawable.button_sensor_aura_off;
        }
        else if (type == 21) { //CO
            if (state == 1)
                answer = R.drawable.button_sensor_co_on;
            else
                answer = R.drawable.button_sensor_co_off;
        }
        else if (type == 20) { //GAS
            if (state == 1)
                answer = R.drawable.button_sensor_gas_on;
            else
                answer = R.drawable.button_sensor_gas_off;
        }

        else if (type == 16) { //HEAT
            if (state == 1)
                answer = R.drawable.button_sensor_heat_on;
            else
                answer = R.drawable.button_sensor_heat_off;
        }
        else if (type == 19) { //LIGHT
            if (state == 1)
                answer = R.drawable.button_sensor_light2_on;
            else
                answer = R.drawable.button_sensor_light2_off;
        }
        else if (type == 22) { //NARCOTIC
            if (state == 1)
                answer = R.drawable.button_sensor_narcotic_on;
            else
                answer = R.drawable.button_sensor_narcotic_off;
        }
        else if (type == 24 || type == 26 || type == 27 || type == 31 || type == 35) { //RFID ADM/DEF/PRIM/SEC/OMNIKEY
            if (state == 1)
                answer = R.drawable.button_sensor_rfid_on;
            else
                answer = R.drawable.button_sensor_rfid_off;
        }
        else if (type == 17) { //SABOTAGE SENSOR
            if (state == 1)
                answer = R.drawable.button_sensor_sabotage_on;
            else
                answer = R.drawable.button_sensor_sabotage_off;
        }
        else if (type == 23) { //SPECIAL
            if (state == 1)
                answer = R.drawable.button_sensor_special_on;
            else
                answer = R.drawable.button_sensor_special_off;
        }
        else if (type == 11 || type == 9) { //VIBRATION
            if (state == 1)
                answer = R.drawable.button_sensor_vibration_on;
            else
                answer = R.drawable.button_sensor_vibration_off;
        }
        else if (type == 32) { //EZVIZ
            if (state == 1)
                answer = R.drawable.button_sensor_on;
            else
                answer = R.drawable.button_sensor_off;
        }
        else if (type == 39) { //RFID DOTTED
            if (state == 1)
                answer = R.drawable.button_sensor_on;
            else
                answer = R.drawable.button_sensor_off;
        }
        else if (type == 36) { //EMERGENCY
            if (state == 1)
                answer = R.drawable.button_sensor_emergency_on;
            else
                answer = R.drawable.button_sensor_emergency_off;
        }
        else if (type == 37) { //SMOKE TEST
            if (state == 1)
                answer = R.drawable.button_sensor_on;
            else
                answer = R.drawable.button_sensor_off;
        }
        else if (type == 41) { //AIS
            if (state == 1)
                answer = R.drawable.button_sensor_ais_on;
            else
                answer = R.drawable.button_sensor_ais_off;
        }
        else {
            if (state == 1)
                answer = R.drawable.button_sensor_on;
            else
                answer = R.drawable.button_sensor_off;
        }
        return answer;
    }

    /*
     * Static helpers that map sensor types and states to drawable ids and read the alarm log kept in
     * the "AlarmTab_Prefs" shared preferences. The log is stored as "alarmLogCount" plus per-entry
     * keys with the entry index appended: "alarmLogTime", "alarmLogFloor", "alarmLogAddress" and
     * "alarmLogType".
     */

    /**
     * Returns the drawable id for a sensor type and status. Status 2 gives the red picture, 3 the
     * orange one, 0 the off one, and any other value, including negatives, the on one.
     * prefferesFlame only has an effect for types 7, 14 and 42 in status 2 or 3, where it replaces
     * the smoke picture with the flame picture.
     */
    public static int getSensorPicto(Context context, int sensorType, int status, boolean prefferesFlame)
    {
        context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);

        // Each type value appears in only one block, so the order of the blocks does not change
        // the result. The generic fallback at the end must stay last.
        if(sensorType ==  TYPE_SENSOR_MOTION)
        {
            if(status == 2)
            {
                return R.drawable.picto_sensor_motion_red;
            }
            else
            {
                if(status == 3)
                {
                    return R.drawable.picto_sensor_motion_orange;
                }
                else
                {
                    if(status == 0)
                    {
                        return R.drawable.picto_sensor_motion_off;
                    }
                    else
                    {
                        return R.drawable.picto_sensor_motion_on;
                    }
                }
            }
        }

        if(sensorType ==  TYPE_SENSOR_MOTION_COMBI_MAGNET)
        {
            if(status == 2)
            {
                return R.drawable.picto_sensor_motion_red;
            }
            else
            {
                if(status == 3)
                {
                    return R.drawable.picto_sensor_motion_orange;
                }
                else
                {
                    if(status == 0)
                    {
                        return R.drawable.picto_sensor_motion_off;
                    }
                    else
                    {
                        return R.drawable.picto_sensor_motion_on;
                    }
                }
            }
        }

        // For this type, the flame option applies only to the alarm states. The off and on states
        // always use the combined pictures.
        if(sensorType ==  TYPE_SENSOR_MOTION_COMBI)
        {
            if(status == 2)
            {
                if(!prefferesFlame)
                {
                    return R.drawable.picto_sensor_smoke_motion_combi_red;
                }
                else
                {
                    return R.drawable.picto_flame;
                }
            }
            else
            {
                if(status == 3)
                {
                    if(!prefferesFlame)
                    {
                        return R.drawable.picto_sensor_smoke_motion_combi_orange;
                    }
                    else
                    {
                        return R.drawable.picto_flame;
                    }

                }
                else
                {
                    if(status == 0)
                    {
                        return R.drawable.picto_sensor_smoke_motion_combi_off;
                    }
                    else
                    {
                        return R.drawable.picto_sensor_smoke_motion_combi_on;
                    }
                }
            }
        }

        if(sensorType ==  TYPE_SENSOR_MOTION_PROFI)
        {
            if(status == 2)
            {
                return R.drawable.picto_sensor_motion_profi_red;
            }
            else
            {
                if(status == 3)
                {
                    return R.drawable.picto_sensor_motion_profi_orange;
                }
                else
                {
                    if(status == 0)
                    {
                        return R.drawable.picto_sensor_motion_profi_off;
                    }
                    else
                    {
                        return R.drawable.picto_sensor_motion_profi_on;
                    }
                }
            }
        }

        // Four type values share the magnet pictures.
        if((sensorType ==  TYPE_SENSOR_WINDOW) || (sensorType ==  TYPE_SENSOR_DOOR) || (sensorType ==  TYPE_SENSOR_WINDOW_DOOR_LOCK) || (sensorType ==  TYPE_SENSOR_COMBI_LOCK_GLASS))
        {
            if(status == 2)
            {
                return R.drawable.picto_sensor_magnet_red;
            }
            else
            {
                if(status == 3)
                {
                    return R.drawable.picto_sensor_magnet_orange;
                }
                else
                {
                    if(status == 0)
                    {
                        return R.drawable.picto_sensor_magnet_off;
                    }
                    else
                    {
                        return R.drawable.picto_sensor_magnet_on;
                    }
                }
            }
        }

        if(sensorType ==  TYPE_SENSOR_WINDOW_DOOR_DOUBLE)
        {
            if(status == 2)
            {
                return R.drawable.picto_sensor_magnet_double_red;
            }
            else
            {
                if(status == 3)
                {
                    return R.drawable.picto_sensor_magnet_double_orange;
                }
                else
                {
                    if(status == 0)
                    {
                        return R.drawable.picto_sensor_magnet_double_off;
                    }
                    else
                    {
                        return R.drawable.picto_sensor_magnet_double_on;
                    }
                }
            }
        }





            if(sensorType ==  TYPE_SENSOR_COMBI)
            {
                if(status == 2)
                {
                    return R.drawable.picto_sensor_magnet_combi_red;
                }
                else
                {
                    if(status == 3)
                    {
                        return R.drawable.picto_sensor_magnet_combi_orange;
                    }
                    else
                    {
                        if(status == 0)
                        {
                            return R.drawable.picto_sensor_magnet_combi_off;
                        }
                        else
                        {
                            return R.drawable.picto_sensor_magnet_combi_on;
                        }
                    }
                }
            }
            if((sensorType ==  TYPE_SENSOR_LIGHTBARRIER) || (sensorType ==  TYPE_SENSOR_LIGHTBARRIER_RC))
            {
                if(status == 2)
                {
                    return R.drawable.picto_sensor_light_red;
                }
                else
                {
                    if(status == 3)
                    {
                        return R.drawable.picto_sensor_light_orange;
                    }
                    else
                    {
                        if(status == 0)
                        {
                            return R.drawable.picto_sensor_light_off;
                        }
                        else
                        {
                            return R.drawable.picto_sensor_light_on;
                        }
                    }
                }
            }
            if(sensorType ==  TYPE_SENSOR_DSP)
            {
                if(status == 2)
                {
                    return R.drawable.picto_sensor_dsp_red;
                }
                else
                {
                    if(status == 3)
                    {
                        return R.drawable.picto_sensor_dsp_orange;
                    }
                    else
                    {
                        if(status == 0)
                        {
                            return R.drawable.picto_sensor_dsp_off;
                        }
                        else
                        {
                            return R.drawable.picto_sensor_dsp_on;
                        }
                    }
                }
            }
            if(sensorType ==  TYPE_SENSOR_ROLLADEN)
            {
                if(status == 2)
                {
                    return R.drawable.picto_sensor_rollade_red;
                }
                else
                {
                    if(status == 3)
                    {
                        return R.drawable.picto_sensor_rollade_orange;
                    }
                    else
                    {
                        if(status == 0)
                        {
                            return R.drawable.picto_sensor_rollade_off;
                        }
                        else
                        {
                            return R.drawable.picto_sensor_rollade_on;
                        }
                    }
                }
            }
            // Type 38 uses the same double magnet pictures as type 5.
            if(sensorType ==  TYPE_SENSOR_COMBI_WINDOW_ROLLADEN)
            {
                if(status == 2)
                {
                    return R.drawable.picto_sensor_magnet_double_red;
                }
                else
                {
                    if(status == 3)
                    {
                        return R.drawable.picto_sensor_magnet_double_orange;
                    }
                    else
                    {
                        if(status == 0)
                        {
                            return R.drawable.picto_sensor_magnet_double_off;
                        }
                        else
                        {
                            return R.drawable.picto_sensor_magnet_double_on;
                        }
                    }
                }
            }
            if(sensorType ==  TYPE_SENSOR_TEMPERATURE)
            {
                if(status == 2)
                {
                    return R.drawable.picto_sensor_temperature_red;
                }
                else
                {
                    if(status == 3)
                    {
                        return R.drawable.picto_sensor_temperature_orange;
                    }
                    else
                    {
                        if(status == 0)
                        {
                            return R.drawable.picto_sensor_temperature_off;
                        }
                        else
                        {
                            return R.drawable.picto_sensor_temperature_on;
                        }
                    }
                }
            }
            // Types 14 and 42 share the smoke pictures and follow the same flame rule as type 7.
            if((sensorType ==  TYPE_SENSOR_SMOKE) || (sensorType ==  TYPE_SENSOR_FIRE))
            {
                if(status == 2)
                {
                    if(!prefferesFlame)
                    {
                        return R.drawable.picto_sensor_smoke_red;
                    }
                    else
                    {
                        return R.drawable.picto_flame;
                    }
                } else
                {
                    if (status == 3)
                    {
                        if(!prefferesFlame)
                        {
                            return R.drawable.picto_sensor_smoke_orange;
                        }
                        else
                        {
                            return R.drawable.picto_flame;
                        }
                    }
                    else
                    {
                        if (status == 0)
                        {
                            return R.drawable.picto_sensor_smoke_off;
                        }
                        else
                        {
                            return R.drawable.picto_sensor_smoke_on;
                        }
                    }
                }
            }
            if((sensorType ==  TYPE_SENSOR_WATER) || (sensorType ==  TYPE_SENSOR_COMBI_WATER_GAS) || (sensorType ==  TYPE_SENSOR_COMBI_WATER_GAS_CO) || (sensorType ==  TYPE_SENSOR_COMBI_WATER_HEAT))
            {
                if(status == 2)
                {
                    return R.drawable.picto_sensor_water_red;
                }
                else
                {
                    if(status == 3)
                    {
                        return R.drawable.picto_sensor_water_orange;
                    }
                    else
                    {
                        if(status == 0)
                        {
                            return R.drawable.picto_sensor_water_off;
                        }
                        else
                        {
                            return R.drawable.picto_sensor_water_on;
                        }
                    }
                }
            }
            if(sensorType  == -11)
            {
             if(status == 2)
             {
                 return R.drawable.picto_signal_red;
             }
             else
             {
                 if(status == 3)
                 {
                     return R.drawable.picto_signal_orange;
                 }
                 else
                 {
                     if(status == 0)
                     {
                         return R.drawable.picto_signal_off;
                     }
                     else
                     {
                         return R.drawable.picto_signal_on;
                     }
                 }
             }
            }
            if(sensorType  ==  -10)
            {
                if(status == 2)
                {
                    return R.drawable.picto_sensor_sabotage_central_red;
                }
                else
                {
                    if(status == 3)
                    {
                        return R.drawable.picto_sensor_sabotage_central_orange;
                    }
                    else
                    {
                        if(status == 0)
                        {
                            return R.drawable.picto_sensor_sabotage_central_off;
                        }
                        else
                        {
                            return R.drawable.picto_sensor_sabotage_central_on;
                        }
                    }
                }
            }
            if(sensorType  ==  TYPE_SENSOR_AURA)
            {
                if(status == 2)
                {
                    return R.drawable.picto_sensor_aura_red;
                }
                else
                {
                    if(status == 3)
                    {
                        return R.drawable.picto_sensor_aura_orange;
                    }
                    else
                    {
                        if(status == 0)
                        {
                            return R.drawable.picto_sensor_aura_off;
                        }
                        else
                        {
                            return R.drawable.picto_sensor_aura_on;
                        }
                    }
                }
            }
            if(sensorType  ==  TYPE_SENSOR_CO)
            {
                if(status == 2)
                {
                    return R.drawable.picto_sensor_co_red;
                }
                else
                {
                    if(status == 3)
                    {
                        return R.drawable.picto_sensor_co_orange;
                    }
                    else
                    {
                        if(status == 0)
                        {
                            return R.drawable.picto_sensor_co_off;
                        }
                        else
                        {
                            return R.drawable.picto_sensor_co_on;
                        }
                    }
                }
            }
            if(sensorType  ==  TYPE_SENSOR_GAS)
            {
                if(status == 2)
                {
                    return R.drawable.picto_sensor_gas_red;
                }
                else
                {
                    if(status == 3)
                    {
                        return R.drawable.picto_sensor_gas_orange;
                    }
                    else
                    {
                        if(status == 0)
                        {
                            return R.drawable.picto_sensor_gas_off;
                        }
                        else
                        {
                            return R.drawable.picto_sensor_gas_on;
                        }
                    }
                }
            }
            if(sensorType  ==  TYPE_SENSOR_HEAT)
            {
                if(status == 2)
                {
                    return R.drawable.picto_sensor_heat_red;
                }
                else
                {
                    if(status == 3)
                    {
                        return R.drawable.picto_sensor_heat_orange;
                    }
                    else
                    {
                        if(status == 0)
                        {
                            return R.drawable.picto_sensor_heat_off;
                        }
                        else
                        {
                            return R.drawable.picto_sensor_heat_on;
                        }
                    }
                }

            }
            if(sensorType  ==  TYPE_SENSOR_LIGHT)
            {
                if(status == 2)
                {
                    return R.drawable.picto_sensor_light2_red;
                }
                else
                {
                    if(status == 3)
                    {
                        return R.drawable.picto_sensor_light2_orange;
                    }
                    else
                    {
                        if(status == 0)
                        {
                            return R.drawable.picto_sensor_light2_off;
                        }
                        else
                        {
                            return R.drawable.picto_sensor_light2_on;
                        }
                    }
                }

            }
            if(sensorType  ==  TYPE_SENSOR_NARCOTIC)
            {
                if(status == 2)
                {
                    return R.drawable.picto_sensor_narcotic_red;
                }
                else
                {
                    if(status == 3)
                    {
                        return R.drawable.picto_sensor_narcotic_orange;
                    }
                    else
                    {
                        if(status == 0)
                        {
                            return R.drawable.picto_sensor_narcotic_off;
                        }
                        else
                        {
                            return R.drawable.picto_sensor_narcotic_on;
                        }
                    }
                }
            }
            if((sensorType  ==  TYPE_SENSOR_RFID)||
                    (sensorType  ==  TYPE_SENSOR_REPEATER)||
                    (sensorType  ==  TYPE_SENSOR_REMOTE_SWITCH)||
                    (sensorType  ==  TYPE_SENSOR_MAGNET_KEY_RC)||
                    (sensorType  ==  TYPE_SENSOR_HAND_REMOTE_CONTROL))
            {
                if(status == 2)
                {
                    return R.drawable.picto_sensor_rfid_red;
                }
                else
                {
                    if(status == 3)
                    {
                        return R.drawable.picto_sensor_rfid_orange;
                    }
                    else
                    {
                        if(status == 0)
                        {
                            return R.drawable.picto_sensor_rfid_off;
                        }
                        else
                        {
                            return R.drawable.picto_sensor_rfid_on;
                        }
                    }
                }
            }
        if(sensorType  ==  TYPE_SENSOR_SABOTAGE)
        {
            if(status == 2)
            {
                return R.drawable.picto_sensor_sabotage_red;
            }
            else
            {
                if(status == 3)
                {
                    return R.drawable.picto_sensor_sabotage_orange;
                }
                else
                {
                    if(status == 0)
                    {
                        return R.drawable.picto_sensor_sabotage_off;
                    }
                    else
                    {
                        return R.drawable.picto_sensor_sabotage_on;
                    }
                }
            }
        }
            // Types 32, 39 and 37 return the generic pictures, the same result as the fallback at
            // the end.
            if(sensorType  ==  TYPE_SENSOR_ARMING_INDICATOR)
            {
                if(status == 2)
                {
                    return R.drawable.picto_sensor_red;
                }
                else
                {
                    if(status == 3)
                    {
                        return R.drawable.picto_sensor_orange;
                    }
                    else
                    {
                        if(status == 0)
                        {
                            return R.drawable.picto_sensor_off;
                        }
                        else
                        {
                            return R.drawable.picto_sensor_on;
                        }
                    }
                }
            }
            if(sensorType  ==  TYPE_SENSOR_BUZZER)
            {
                if(status == 2)
                {
                    return R.drawable.picto_sensor_red;
                }
                else
                {
                    if(status == 3)
                    {
                        return R.drawable.picto_sensor_orange;
                    }
                    else
                    {
                        if(status == 0)
                        {
                            return R.drawable.picto_sensor_off;
                        }
                        else
                        {
                            return R.drawable.picto_sensor_on;
                        }
                    }
                }
            }

            if(sensorType  ==  TYPE_SENSOR_SPECIAL)
            {
                if(status == 2)
                {
                    return R.drawable.picto_sensor_special_red;
                }
                else
                {
                    if(status == 3)
                    {
                        return R.drawable.picto_sensor_special_orange;
                    }
                    else
                    {
                        if(status == 0)
                        {
                            return R.drawable.picto_sensor_special_off;
                        }
                        else
                        {
                            return R.drawable.picto_sensor_special_on;
                        }
                    }
                }
            }

            // Types 11 and 9 share the vibration pictures.
            if((sensorType  ==  TYPE_SENSOR_VIBRATION) ||
               (sensorType  ==  TYPE_SENSOR_GLASS))
            {
                if(status == 2)
                {
                    return R.drawable.picto_sensor_vibration_red;
                }
                else
                {
                    if(status == 3)
                    {
                        return R.drawable.picto_sensor_vibration_orange;
                    }
                    else
                    {
                        if(status == 0)
                        {
                            return R.drawable.picto_sensor_vibration_off;
                        }
                        else
                        {
                            return R.drawable.picto_sensor_vibration_on;
                        }
                    }
                }
            }
        if(sensorType  ==  TYPE_SENSOR_EMERGENCY_REMOTE_CONTROL)
        {
            if(status == 2)
            {
                return R.drawable.picto_sensor_emergency_red;
            }
            else
            {
                if(status == 3)
                {
                    return R.drawable.picto_sensor_emergency_orange;
                }
                else
                {
                    if(status == 0)
                    {
                        return R.drawable.picto_sensor_emergency_off;
                    }
                    else
                    {
                        return R.drawable.picto_sensor_emergency_on;
                    }
                }
            }
        }
            if(sensorType  ==  TYPE_SENSOR_FLOOR_CONTACT_MAT)
            {
                if(status == 2)
                {
                    return R.drawable.picto_sensor_red;
                }
                else
                {
                    if(status == 3)
                    {
                        return R.drawable.picto_sensor_orange;
                    }
                    else
                    {
                        if(status == 0)
                        {
                            return R.drawable.picto_sensor_off;
                        }
                        else
                        {
                            return R.drawable.picto_sensor_on;
                        }
                    }
                }
            }

            if(sensorType  ==  TYPE_SENSOR_AIS)
            {
                if(status == 2)
                {
                    return R.drawable.picto_sensor_ais_red;
                }
                else
                {
                    if(status == 3)
                    {
                        return R.drawable.picto_sensor_ais_orange;
                    }
                    else
                    {
                        if(status == 0)
                        {
                            return R.drawable.picto_sensor_ais_off;
                        }
                        else
                        {
                            return R.drawable.picto_sensor_ais_on;
                        }
                    }
                }
            }
            // This is the fallback for any type not matched above, including unknown and negative
            // values other than -10 and -11.
            if(status == 2)
            {
                return R.drawable.picto_sensor_red;
            }
            else
            {
                if(status == 3)
                {
                    return R.drawable.picto_sensor_orange;
                }
                else
                {
                    if(status == 0)
                    {
                        return R.drawable.picto_sensor_off;
                    }
                    else
                    {
                        return R.drawable.picto_sensor_on;
                    }
                }
            }
    }

    /**
     * Every camera gets the same picture. cameraMid and status do not affect the result.
     */
    public static int getCameraPicto(Context context, int cameraMid, int status)
    {
        context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);

        return R.drawable.picto_camera2;
    }

    /**
     * Counts the distinct sensors with a log entry in the current alarm window for this floor and
     * alarm center. A sensor counts once no matter how many entries it has. A zero or missing log
     * count returns 0.
     */
    public static int getLastAlarmSensorCount(Context context, String floorMid, int alarmCenterMid)
    {
        SharedPreferences sharedPref = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        List<Integer> mainSensorMIDsList = new ArrayList<Integer>();
        boolean addSensor = false;
        int sensorMID = -1;

        // The window opens 10000 (in the units of the stored times) before the recorded alarm
        // start and is clamped at zero. For example, a start of 25000 gives 15000, and a start of
        // 4000 gives -6000, which becomes 0.
        long startTime = sharedPref.getLong("lastAlarmStart", 0) - 10000;

        if(startTime  < 0)
        {
            startTime = 0;
        }

        System.currentTimeMillis();

        long lastClear = sharedPref.getLong("ClearAlarmDrawTime" + alarmCenterMid, 0);
        // A per-center clear time can only move the window start later, never earlier. Each alarm
        // center (alarmCenterMid) has its own key.
        if(lastClear > startTime)
        {
            //Sensor Alarme sollen nur getzted bis zu einem manuellen Reset angezeigt werden
            startTime = lastClear;
        }

        // Missing per-entry keys read as time 0, an empty floor and address, and type 0.
        int alarmLogCount = sharedPref.getInt("alarmLogCount", 0);

        int sensorCount = 0;
        boolean alarmNoticed = false;
        if(alarmLogCount > 0)
        {
            // The log is walked from the highest index down, so entries are visited newest first,
            // assuming they were appended in time order.
            for(int alarmLogID = alarmLogCount-1; alarmLogID >= 0; alarmLogID--)
            {
                long alarmLogTime = sharedPref.getLong("alarmLogTime" + alarmLogID,0);

                // The break relies on the log being stored in ascending time order. One entry
                // older than the window placed after newer ones ends the scan and hides everything
                // below it.
                if(alarmLogTime < startTime)
                {
                    break;
                }

                String alarmLogFloor = sharedPref.getString("alarmLogFloor" + alarmLogID,"");
                String alarmLogObject = sharedPref.getString("alarmLogAddress" + alarmLogID,"");
                int alarmLogObjectType = sharedPref.getInt("alarmLogType" + alarmLogID,0);
                // The MID is resolved for every entry, AIS ones included, because the AIS branch
                // reuses it.
                sensorMID = getSensorMID(context, alarmLogObject);

                // log types -20 to -31 are AIS entries
                if ((alarmLogObjectType != -20) &&
                        (alarmLogObjectType != -21) &&
                        (alarmLogObjectType != -22) &&
                        (alarmLogObjectType != -23) &&
                        (alarmLogObjectType != -24) &&
                        (alarmLogObjectType != -25) &&
                        (alarmLogObjectType != -26) &&
                        (alarmLogObjectType != -27) &&
                        (alarmLogObjectType != -28) &&
                        (alarmLogObjectType != -29) &&
                        (alarmLogObjectType != -30) &&
                        (alarmLogObjectType != -31))
                {
                    int sensorType = SensorFunctions.getSensorType(context, sensorMID);

                    // Floor matching ignores case here. Type 36 sensors are counted on every
                    // floor.
                    if((alarmLogFloor.toLowerCase().equals(floorMid.toLowerCase())) || (sensorType == TYPE_SENSOR_EMERGENCY_REMOTE_CONTROL))
                    {

                        // Only positive MIDs take part. A non-positive result is skipped.
                        if (sensorMID > 0) {
                            if (mainSensorMIDsList.size() > 0) {
                                addSensor = true;

                                for (int sensorIndex = 0; sensorIndex < mainSensorMIDsList.size(); sensorIndex++) {
                                    // Comparing a list element with the int unboxes it, so this is
                                    // a value comparison, not a reference comparison.
                                    if (mainSensorMIDsList.get(sensorIndex) == sensorMID) {
                                        addSensor = false;
                                    }
                                }
                            } else {
                                addSensor = true;
                            }

                            if (addSensor) {
                                // A sensor is counted only if it exists for this alarm center,
                                // passes isSensorAlreadyHere, and is not in test mode. A sensor
                                // rejected here is not added to the list, so a later entry for it
                                // is checked again.
                                if (SensorFunctions.sensorExist(context, sensorMID, alarmCenterMid)) {
                                    if (SensorFunctions.isSensorAlreadyHere(context, sensorMID, alarmCenterMid)) {
                                        if(!SensorFunctions.getSensorTestMode(context, alarmLogObject))
                                        {
                                            mainSensorMIDsList.add(sensorMID);
                                            sensorCount++;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                else
                {
                    if ((alarmLogObjectType == -20) ||
                            (alarmLogObjectType == -21) ||
                            (alarmLogObjectType == -22) ||
                            (alarmLogObjectType == -23) ||
                            (alarmLogObjectType == -24) ||
                            (alarmLogObjectType == -25) ||
                            (alarmLogObjectType == -26) ||
                            (alarmLogObjectType == -27) ||
                            (alarmLogObjectType == -28) ||
                            (alarmLogObjectType == -29) ||
                            (alarmLogObjectType == -30) ||
                            (alarmLogObjectType == -31))
                    {
                        int ais_sensor_mid = GeneralFunctions.getAISSensorMID(context, alarmLogObject);
                        // AIS sensors are handled with MIDs shifted down by 99. An AIS MID of 5 is
                        // checked as -94, and the lookups in isSensorLastAlarm and
                        // getSensorLastTimestamp add 99 back to get 5.
                        int alarmLogAISMID  = ais_sensor_mid-99;
                        if (SensorFunctions.isSensorAlreadyHere(context, alarmLogAISMID, alarmCenterMid))
                        {
                            // Only the first AIS entry in the window is counted. Any number of AIS
                            // entries adds at most one to the count.
                            if(!alarmNoticed)
                            {
                                // This adds the MID resolved from the log address, not the shifted
                                // AIS MID.
                                mainSensorMIDsList.add(sensorMID);
                                sensorCount++;
                                alarmNoticed = true;
                            }
                        }
                    }
                }
            }
        }
        return sensorCount;
    }

    /**
     * Returns the MID at position sensorListIndex among the sensors collected in the same
     * newest-first order as the count, or -1 when no position matches. The whole window is scanned
     * even after a match.
     */
    public static int getLastAlarmSensorMID(Context context, String floorMid, int alarmCenterMid, int sensorListIndex)
    {
        SharedPreferences sharedPref = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        List<Integer> mainSensorMIDsList = new ArrayList<Integer>();
        boolean addSensor = false;
        int retVal = -1;
        int sensorMID = -1;

        long startTime = sharedPref.getLong("lastAlarmStart", 0) - 10000;

        if(startTime  < 0)
        {
            startTime = 0;
        }

        System.currentTimeMillis();
        long lastClear = sharedPref.getLong("ClearAlarmDrawTime" + alarmCenterMid, 0);
        if(lastClear > startTime)
        {
            //Sensor Alarme sollen nur getzted bis zu einem manuellen Reset angezeigt werden
            startTime = lastClear;
        }

        int alarmLogCount = sharedPref.getInt("alarmLogCount", 0);

        int sensorCount = 0;
        boolean alarmNoticed = false;
        if(alarmLogCount > 0)
        {
            for(int alarmLogID = alarmLogCount-1; alarmLogID >= 0; alarmLogID--)
            {
                long alarmLogTime = sharedPref.getLong("alarmLogTime" + alarmLogID,0);

                if(alarmLogTime < startTime)
                {
                    break;
                }

                String alarmLogFloor = sharedPref.getString("alarmLogFloor" + alarmLogID,"");
                String alarmLogObject = sharedPref.getString("alarmLogAddress" + alarmLogID,"");
                int alarmLogObjectType = sharedPref.getInt("alarmLogType" + alarmLogID,0);
                sensorMID = getSensorMID(context, alarmLogObject);

                // log types -20 to -31 are AIS entries
                if ((alarmLogObjectType != -20) &&
                   (alarmLogObjectType != -21) &&
                   (alarmLogObjectType != -22) &&
                   (alarmLogObjectType != -23) &&
                   (alarmLogObjectType != -24) &&
                   (alarmLogObjectType != -25) &&
                   (alarmLogObjectType != -26) &&
                   (alarmLogObjectType != -27) &&
                   (alarmLogObjectType != -28) &&
                   (alarmLogObjectType != -29) &&
                   (alarmLogObjectType != -30) &&
                   (alarmLogObjectType != -31))
                {

                    int sensorType = SensorFunctions.getSensorType(context, sensorMID);

                    // Floor matching ignores case here too. Type 36 matches on every floor.
                    if((alarmLogFloor.toLowerCase().equals(floorMid.toLowerCase())) || (sensorType == TYPE_SENSOR_EMERGENCY_REMOTE_CONTROL))
                    {

                        if (sensorMID > 0) {
                            if (mainSensorMIDsList.size() > 0) {
                                addSensor = true;

                                for (int sensorIndex = 0; sensorIndex < mainSensorMIDsList.size(); sensorIndex++) {
                                    if (mainSensorMIDsList.get(sensorIndex) == sensorMID) {
                                        addSensor = false;
                                    }
                                }
                            } else {
                                addSensor = true;
                            }

                            if (addSensor) {
                                if (SensorFunctions.sensorExist(context, sensorMID, alarmCenterMid)) {
                                    if (SensorFunctions.isSensorAlreadyHere(context, sensorMID, alarmCenterMid)
                                            && !SensorFunctions.getSensorTestMode(context, alarmLogObject)) {
                                        mainSensorMIDsList.add(sensorMID);


                                        // The index is compared before sensorCount is incremented,
                                        // so sensorListIndex is zero-based. Index 0 picks the
                                        // newest qualifying sensor, and index 1 picks the next
                                        // distinct one.
                                        if (sensorListIndex == sensorCount) {
                                            retVal = sensorMID;
                                        }

                                        sensorCount++;
                                    }


                                }
                            }
                        }
                    }
                }
                else
                {
                    if ((alarmLogObjectType == -20) ||
                            (alarmLogObjectType == -21) ||
                            (alarmLogObjectType == -22) ||
                            (alarmLogObjectType == -23) ||
                            (alarmLogObjectType == -24) ||
                            (alarmLogObjectType == -25) ||
                            (alarmLogObjectType == -26) ||
                            (alarmLogObjectType == -27) ||
                            (alarmLogObjectType == -28) ||
                            (alarmLogObjectType == -29) ||
                            (alarmLogObjectType == -30) ||
                            (alarmLogObjectType == -31))
                    {
                        int ais_sensor_mid = GeneralFunctions.getAISSensorMID(context, alarmLogObject);
                        int alarmLogAISMID  = ais_sensor_mid-99;
                        if (SensorFunctions.isSensorAlreadyHere(context, alarmLogAISMID, alarmCenterMid))
                        {
                            if(!alarmNoticed)
                            {
                                // The AIS entry takes up a position in the list without setting
                                // retVal. An index that lands on that position returns -1.
                                mainSensorMIDsList.add(sensorMID);
                                sensorCount++;
                                alarmNoticed = true;
                            }
                        }
                    }
                }
            }
        }
        return retVal;
    }

    /**
     * Reports whether the given sensor has a log entry inside the current alarm window. For
     * positive MIDs, the entry must be on this floor (or the sensor must be type 36), and the
     * sensor must not be in test mode. Returns false on an empty log.
     */
    public static boolean isSensorLastAlarm(Context context, String floorMid, int sensorMID, int alarmCenterMid)
    {
        SharedPreferences sharedPref = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);

        long startTime = sharedPref.getLong("lastAlarmStart", 0) - 10000;

        if(startTime  < 0)
        {
            startTime = 0;
        }

        System.currentTimeMillis();
        long lastClear = sharedPref.getLong("ClearAlarmDrawTime" + alarmCenterMid, 0);
        if(lastClear > startTime)
        {
            //Sensor Alarme sollen nur getzted bis zu einem manuellen Reset angezeigt werden
            startTime = lastClear;
        }

        int alarmLogCount = sharedPref.getInt("alarmLogCount", 0);

        if(alarmLogCount > 0)
        {
            for(int alarmLogID = alarmLogCount-1; alarmLogID >= 0; alarmLogID--)
            {
                long alarmLogTime = sharedPref.getLong("alarmLogTime" + alarmLogID,0);

                if(alarmLogTime < startTime)
                {
                    break;
                }

                String alarmLogFloor = sharedPref.getString("alarmLogFloor" + alarmLogID,"");
                String alarmLogObject = sharedPref.getString("alarmLogAddress" + alarmLogID,"");
                int alarmLogObjectType = sharedPref.getInt("alarmLogType" + alarmLogID,0);
                int alarmLogSensorMID = getSensorMID(context, alarmLogObject);

                // log types -20 to -31 are AIS entries
                if ((alarmLogObjectType != -20) &&
                        (alarmLogObjectType != -21) &&
                        (alarmLogObjectType != -22) &&
                        (alarmLogObjectType != -23) &&
                        (alarmLogObjectType != -24) &&
                        (alarmLogObjectType != -25) &&
                        (alarmLogObjectType != -26) &&
                        (alarmLogObjectType != -27) &&
                        (alarmLogObjectType != -28) &&
                        (alarmLogObjectType != -29) &&
                        (alarmLogObjectType != -30) &&
                        (alarmLogObjectType != -31))
                {
                    int sensorType = SensorFunctions.getSensorType(context, alarmLogSensorMID);

                    // This floor comparison is exact and case-sensitive, unlike the one in the
                    // count and MID lookups.
                    if((alarmLogFloor.equals(floorMid)) || (sensorType == TYPE_SENSOR_EMERGENCY_REMOTE_CONTROL))
                    {
                        // Non-positive resolved MIDs never match, so a negative sensorMID can only
                        // be found through the AIS branch.
                        if(alarmLogSensorMID > 0)
                        {
                            if (alarmLogSensorMID == sensorMID) {

                                if (SensorFunctions.getSensorTestMode(context, alarmLogObject) == false) {
                                    return true;
                                }
                            }
                        }
                    }
                }
                else
                {
                    // A negative sensorMID marks an AIS sensor. Adding 99 recovers the AIS MID, so
                    // -94 looks up AIS address 5. A positive sensorMID never matches an AIS entry.
                    if(sensorMID < 0)
                    {
                        String sensorAddress = GeneralFunctions.getAISSensorAddress(context, sensorMID+99);

                        if (sensorAddress.equals(alarmLogObject))
                        {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the time of the newest log entry for the sensor inside the current alarm window,
     * using the same window and AIS MID shift as isSensorLastAlarm.
     */
    public static long getSensorLastTimestamp(Context context, String floorMid, int sensorMID, int alarmCenterMid)
    {
        SharedPreferences sharedPref = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);

        long startTime = sharedPref.getLong("lastAlarmStart", 0) - 10000;

        if(startTime  < 0)
        {
            startTime = 0;
        }

        System.currentTimeMillis();
        long lastClear = sharedPref.getLong("ClearAlarmDrawTime" + alarmCenterMid, 0);
        if(lastClear > startTime)
        {
            //Sensor Alarme sollen nur getzted bis zu einem manuellen Reset angezeigt werden
            startTime = lastClear;
        }

        int alarmLogCount = sharedPref.getInt("alarmLogCount", 0);

        if(alarmLogCount > 0)
        {
            for(int alarmLogID = alarmLogCount-1; alarmLogID >= 0; alarmLogID--)
            {
                long alarmLogTime = sharedPref.getLong("alarmLogTime" + alarmLogID,0);

                if(alarmLogTime < startTime)
                {
                    break;
                }


                String alarmLogFloor = sharedPref.getString("alarmLogFloor" + alarmLogID,"");
                String alarmLogObject = sharedPref.getString("alarmLogAddress" + alarmLogID,"");
                int alarmLogObjectType = sharedPref.getInt("alarmLogType" + alarmLogID,0);

                // The sign of the requested MID decides which kind of log entry can match.
                // Negative MIDs are compared only with AIS entries by address. Positive MIDs are
                // compared only with non-AIS entries by resolved MID.
                if(sensorMID < 0)
                {
                    // The AIS address depends only on sensorMID, so every iteration gets the same
                    // address.
                    String sensorAddress = GeneralFunctions.getAISSensorAddress(context, sensorMID+99);

                    // log types -20 to -31 are AIS entries
                    if ((alarmLogObjectType == -20) ||
                            (alarmLogObjectType == -21) ||
                            (alarmLogObjectType == -22) ||
                            (alarmLogObjectType == -23) ||
                            (alarmLogObjectType == -24) ||
                            (alarmLogObjectType == -25) ||
                            (alarmLogObjectType == -26) ||
                            (alarmLogObjectType == -27) ||
                            (alarmLogObjectType == -28) ||
                            (alarmLogObjectType == -29) ||
                            (alarmLogObjectType == -30) ||
                            (alarmLogObjectType == -31))
                    {
                        if (sensorAddress.equals(alarmLogObject) )
                        {

                            // The scan runs newest first, so the first match is the latest
                            // timestamp within the window.
                            return alarmLogTime;
                        }
                    }
                }
                else
                {
                    int alarmLogSensorMID = getSensorMID(context, alarmLogObject);
                    int sensorType = SensorFunctions.getSensorType(context, alarmLogSensorMID);

                    // Exact floor match, or type 36 on any floor, as in isSensorLastAlarm.
                    if((alarmLogFloor.equals(floorMid)) || (sensorType == TYPE_SENSOR_EMERGENCY_REMOTE_CONTROL))
                    {
                        if(alarmLogSensorMID > 0)
                        {
                            if (alarmLogSensorMID == sensorMID) {

                                return alarmLogTime;
                            }
                        }
                    }
                }
            }
        }
        // 0 means no matching entry in the window. An entry stored with time 0 can also return 0
        // when the window starts at 0.
        return 0;
    }

	public static boolean isSensorAlreadyHere(Context context, int sensorMID, int floorPos) {
		boolean result = false;
		SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        int individualLineCount = settings.getInt("floorIndividualLineCount" + floorPos, 0);
       	if (individualLineCount > 0) {
    		for (int il=0;il<individualLineCount;il++) {
				if (settings.getString("floorIndividualLine" + floorPos + "Type" + il, "").equals("sensor")) {
					int imid = settings.getInt("floorIndividualLine" + floorPos + "Int" + il, 0);
					if (imid == sensorMID) {
						result = true;
					}
				}
    		}
       	}
		return result;
	}

	public static float[] getSensorAlarmPoints(Context context, int floorPos, int sensorMID) {
		SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		float[] result = {
				0,
				0
		};
        int individualLineCount = settings.getInt("floorIndividualLineCount" + floorPos, 0);
       	if (individualLineCount > 0) {
    		for (int il=0;il<individualLineCount;il++) {
				if (settings.getString("floorIndividualLine" + floorPos + "Type" + il, "").equals("sensor")) {
					int imid = settings.getInt("floorIndividualLine" + floorPos + "Int" + il, 0);
					if (imid == sensorMID) {
						float startX = settings.getFloat("floorIndividualLine" + floorPos + "StartX" + il, 0);
						float startY = settings.getFloat("floorIndividualLine" + floorPos + "StartY" + il, 0);
						result[0] = startX;
						result[1] = startY;
						break;
					}
				} 
    		}
       	}
		return result;
	}
	
	public static boolean isSensorLatestAlarm(Context context, 
			String alarmFloorName, int alarmSensorMID, int alarmFloorPos) {
		boolean result = false;
		SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		long lastAlarmOn = settings.getLong("lastAlarmStart", 0) - 10000; //10 seconds before.
        if (lastAlarmOn < 0) {
        	lastAlarmOn = 0;
        }
        //Take the latest of the two log times.
        if (settings.getLong("ClearAlarmDrawTime" + alarmFloorPos, 0) > lastAlarmOn) {
        	lastAlarmOn = settings.getLong("ClearAlarmDrawTime" + alarmFloorPos, 0);
        }
    	int alarmLogCount = settings.getInt("alarmLogCount", 0);
		if (alarmLogCount > 0) {
			for (int i=alarmLogCount-1;i>=0;i--) {
				long alarmTime = settings.getLong("alarmLogTime" + i, 0);
				if (alarmTime >= lastAlarmOn) {
					String floorName = settings.getString("alarmLogFloor" + i, "");
					String address = settings.getString("alarmLogAddress" + i, "");
					int logType = settings.getInt("alarmLogType" + i, 0);
					if (alarmSensorMID < 0) {
						//AIS sensors are matched by address, only the latest log entry counts (log types -20 to -31).
						String aisSensorAddress = GeneralFunctions.getAISSensorAddress(context, alarmSensorMID + 99);
						if (logType <= -20 && logType >= -31 && aisSensorAddress.equals(address)) {
							result = true;
						}
						break;
					}
					int sensorMID = getSensorMID(context, address);
					int type = getSensorType(context, sensorMID);
					if ((floorName.equals(alarmFloorName) || (type == 36)) && sensorMID > 0) {
						if (isSensorAlreadyHere(context, sensorMID, alarmFloorPos)) {
							if (!getSensorTestMode(context, address)) {
								if (sensorMID == alarmSensorMID) {
									result = true;
								}
								break;
							}
						}
					}
				} else {
					break;
				}
			}
		}
		return result;
	}
	
	public static boolean isNextLatest(Context context, String alarmFloorName, int alarmSensorMID, int alarmFloorPos) {
		boolean result = false;
		SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		List<Integer> knownSensors = new ArrayList<Integer>();
		long lastAlarmOn = settings.getLong("lastAlarmStart", 0) - 10000; //10 seconds before.
		if (lastAlarmOn < 0) {
			lastAlarmOn = 0;
		}
		//Take the latest of the two log times.
		if (settings.getLong("ClearAlarmDrawTime" + alarmFloorPos, 0) > lastAlarmOn) {
			lastAlarmOn = settings.getLong("ClearAlarmDrawTime" + alarmFloorPos, 0);
		}
		int counter = 0;
    	int alarmLogCount = settings.getInt("alarmLogCount", 0);
		if (alarmLogCount > 0) {
			for (int i=alarmLogCount-1;i>=0;i--) {
				long alarmTime = settings.getLong("alarmLogTime" + i, 0);
				if (alarmTime >= lastAlarmOn) {
					String floorName = settings.getString("alarmLogFloor" + i, "");
					int sensorMID = getSensorMID(context, settings.getString("alarmLogAddress" + i, ""));
					int type = getSensorType(context, sensorMID);
					if ((floorName.equals(alarmFloorName) || (type == 36)) && sensorMID > 0) {
						boolean noDouble = true;
						if (knownSensors.size() > 0) {
							for (int j=0;j<knownSensors.size();j++) {
								if (knownSensors.get(j) == sensorMID) {
									noDouble = false;
								}
							}
						}
						if (noDouble) {
							if (isSensorAlreadyHere(context, sensorMID, alarmFloorPos)) {
								knownSensors.add(sensorMID);
								if (sensorMID == alarmSensorMID) {
									if (counter == 1) {
										result = true;
									}
								}
								counter++;
							}							
						}
					}
				} else {
					break;
				}
			}
		}
		return result;
	}

	public static boolean getSensorTestMode(Context context, String mac) {
		boolean result = false;
		SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		int sensorCount = settings.getInt("sensorCount", 0);
		if (!mac.equals("")) {
			for (int i = 0; i < sensorCount; i++) {
				String macAddress = settings.getString("sensor" + i + "Address", "");
				if (macAddress.equals(mac)) {
					result = settings.getBoolean("sensor" + i + "TestMode", false);
				}
			}
		}
		return result;
	}
	
	public static boolean getSensorInstantAlarm(Context context, int MID) {
		boolean result = false;
		SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		int sensorCount = settings.getInt("sensorCount", 0);
		for (int i = 0; i < sensorCount; i++) {
			int mid = settings.getInt("sensor" + i + "MID", 0);
			if (mid == MID) {
				result = settings.getBoolean("sensor" + i + "InstantAlarm", false);
			}
		}
		return result;
	}
	
	public static boolean getSensorAlarmOnVibration(Context context, int MID) {
		boolean result = false;
		SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		int sensorCount = settings.getInt("sensorCount", 0);
		for (int i = 0; i < sensorCount; i++) {
			int mid = settings.getInt("sensor" + i + "MID", 0);
			if (mid == MID) {
				result = settings.getBoolean("sensor" + i + "AlarmOnVibration", false);
			}
		}
		return result;
	}
	public static boolean getSensorNoLog(Context context, int MID) {
		boolean result = false;
		SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		int sensorCount = settings.getInt("sensorCount", 0);
		for (int i = 0; i < sensorCount; i++) {
			int mid = settings.getInt("sensor" + i + "MID", 0);
			if (mid == MID) {
				result = settings.getBoolean("sensor" + i + "NoLog", false);
			}
		}
		return result;
	}
	
	public static boolean getSensorAlarmSirene(Context context, int MID) {
		boolean result = false;
		SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		int sensorCount = settings.getInt("sensorCount", 0);
		for (int i = 0; i < sensorCount; i++) {
			int mid = settings.getInt("sensor" + i + "MID", 0);
			if (mid == MID) {
				result = settings.getBoolean("sensor" + i + "AlarmSireneTrigger", false);
			}
		}
		return result;
	}
	
	public static boolean getSensorVisitorMode(Context context, int MID) {
		boolean result = false;
		SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		int sensorCount = settings.getInt("sensorCount", 0);
		for (int i = 0; i < sensorCount; i++) {
			int mid = settings.getInt("sensor" + i + "MID", 0);
			if (mid == MID) {
				result = settings.getBoolean("sensor" + i + "VisitorMode", false);
			}
		}
		return result;
	}
	
	public static boolean getSensorTestModeMID(Context context, int MID) {
		boolean result = false;
		SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		int sensorCount = settings.getInt("sensorCount", 0);
		for (int i = 0; i < sensorCount; i++) {
			int mid = settings.getInt("sensor" + i + "MID", 0);
			if (mid == MID) {
				result = settings.getBoolean("sensor" + i + "TestMode", false);
			}
		}
		return result;
	}
	
	public static boolean isSensorTypePresent(Context context, int type) {
		boolean result = false;
		SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		int sensorCount = settings.getInt("sensorCount", 0);
		for (int i = 0; i < sensorCount; i++) {
			int t = settings.getInt("sensor" + i + "Type", -1);
			if (t == type) {
				result = true;
				break;
			}
		}
		return result;		
	}
	
	public static boolean isSensorTypePresentEnabled(Context context, int type) {
		boolean result = false;
		SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		int sensorCount = settings.getInt("sensorCount", 0);
		for (int i = 0; i < sensorCount; i++) {
			int t = settings.getInt("sensor" + i + "Type", -1);
			int state = settings.getInt("sensor" + i + "State", 0);
			if ((t == type) && (state == 1)) {
				result = true;
				break;
			}
		}
		return result;		
	}
	public static int getSensorsEnabledCount(Context context) {
		int result = 0;
		SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		int sensorCount = settings.getInt("sensorCount", 0);
		for (int i = 0; i < sensorCount; i++) {
			int state = settings.getInt("sensor" + i + "State", 0);
			if (state == 1) {
				result++;
			}
		}
		return result;		
	}
	public static int getFavoritePos(Context context, String favoriteName) {
    	int result = 0;
    	SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
    	int favoriteCount = settings.getInt("favoriteCount", 0);
		for (int j=0;j<favoriteCount;j++) {
			String name = settings.getString("favoriteName" + j, "");
			String nameOld = "";
			if (j == 0) {
				nameOld = context.getString(R.string.default_favorite1);
			} else {
				nameOld = settings.getString("favoriteName" + j, "");
			}
			if (name.equals(favoriteName) || nameOld.equals(favoriteName)) {
				result = j;
			}
		}
		return result;
	}

	public static String getFavoriteName(Context context, int favoritePos) {
    	String result = "";
    	SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
    	int favoriteCount = settings.getInt("favoriteCount", 0);
		for (int j=0;j<favoriteCount;j++) {
			if (j == favoritePos) {
				if (j == 0) {
					result = context.getString(R.string.default_favorite1);
				} else {
					result = settings.getString("favoriteName" + j, "");
				}
			}
		}
		return result;
	}

	public static String getFavoriteCaption(Context context, String favoriteName) {
    	String result = "";
    	SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
    	int favoriteCount = settings.getInt("favoriteCount", 0);
		for (int j=0;j<favoriteCount;j++) {
			String name = settings.getString("favoriteName" + j, "");
			String nameOld = "";
			String caption = "";
			if (j == 0) {
				caption = context.getString(R.string.default_favorite1);
				nameOld = context.getString(R.string.default_favorite1);
			} else {
				nameOld = settings.getString("favoriteName" + j, "");
				caption = settings.getString("favoriteNameCaption" + j, "");
			}
			if (name.equals(favoriteName) || nameOld.equals(favoriteName)) {
				result = caption;
			}
		}
		return result;
	}

	public static String getFavoriteCaptionInt(Context context, int favoritePos) {
    	String result = "";
    	SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
    	int favoriteCount = settings.getInt("favoriteCount", 0);
		for (int j=0;j<favoriteCount;j++) {
			if (j == favoritePos) {
				if (j == 0) {
					result = context.getString(R.string.default_favorite1);
				} else {
					result = settings.getString("favoriteNameCaption" + j, "");
				}
			}
		}
		return result;
	}

	public static boolean getFavoriteDelay(Context context, int favoritePos) {
		boolean result = false;
    	SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
    	int favoriteCount = settings.getInt("favoriteCount", 0);
		for (int j=0;j<favoriteCount;j++) {
			if (j == favoritePos) {
				result = settings.getBoolean("favoriteWithoutDelay" + j, false);
				break;
			}
		}
    	return result;
	}
	
	public static String getFloorName(Context context, int floorPos) {
    	String result = "";
    	SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
    	int floorCount = settings.getInt("floorCount", 0);
		for (int j=0;j<floorCount;j++) {
			if (j == floorPos) {
				result = settings.getString("floorName" + j, "");
			}
		}
		return result;
	}
	
	public static String getFloorCaption(Context context, String floorName) {
    	String result = "";
    	SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
    	int floorCount = settings.getInt("floorCount", 0);
		for (int j=0;j<floorCount;j++) {
			String name = settings.getString("floorName" + j, "");
			String caption = settings.getString("floorNameCaption" + j, "");
			if (name.equals(floorName)) {
				result = caption;
			}
		}
		return result;
	}
	
	public static boolean isPINUserPresent(Context context, String pinUser) {
		boolean result = false;
		SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		
		boolean masterPINPresent = settings.getBoolean("optionMasterPIN", false);
		if (masterPINPresent) {
			String masterUser = settings.getString("masterPINUser", "");
			if (masterUser.toLowerCase().equals(pinUser.toLowerCase())) {
				result = true;
			}
		}
		
		if (!result) {
	        int pinCount = settings.getInt("PINCount", 0);
	        String currentPinUser = "";
	        for (int i=0;i<pinCount;i++) {
	        	currentPinUser = (settings.getString("PINUser" + i, "")).toLowerCase();
	        	if (!currentPinUser.equals("")) {
	        		if (currentPinUser.equals(pinUser.toLowerCase())) {
	        			result = true;
	        		}
	        	}
	        }
		}		
		return result;
	}
	
	public static boolean isPINUserPresent2(Context context, String pinUser) {
		boolean result = false;
		SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		
		boolean masterPINPresent = settings.getBoolean("optionMasterPIN", false);
		if (masterPINPresent) {
			String masterUser = settings.getString("masterPINUser", "");
			if (masterUser.toLowerCase().equals(pinUser.toLowerCase())) {
				result = true;
			}
		}
		
		if (!result) {
	        int pinCount = settings.getInt("PINCount", 0);
	        String currentPinUser = "";
	        for (int i=0;i<pinCount;i++) {
	        	currentPinUser = (settings.getString("PINUser" + i, "")).toLowerCase();
	        	if (!currentPinUser.equals("")) {
	        		if (currentPinUser.equals(pinUser.toLowerCase())) {
	        			result = true;
	        		}
	        	}
	        }
		}		
		return result;
	}

	public static boolean isPINInputPresent(Context context, String suppliedCode) {
		boolean result = false;
		SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		
		boolean masterPINPresent = settings.getBoolean("optionMasterPIN", false);
		if (masterPINPresent) {
			String masterCode = settings.getString("masterPINCode", "");
			if (masterCode.equals(suppliedCode)) {
				result = true;
			}
		}
		
		if (!result) {
	        int pinCount = settings.getInt("PINCount", 0);
	        String currentPinCode = "";
	        for (int i=0;i<pinCount;i++) {
	        	currentPinCode = (settings.getString("PINValue" + i, ""));
	        	if (!currentPinCode.equals("")) {
	        		if (currentPinCode.equals(suppliedCode)) {
	        			result = true;
	        		}
	        	}
	        }
		}		
		return result;
	}
	
	public static boolean isPINInputPresent2(Context context, String suppliedCode) {
		boolean result = false;
		SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		boolean masterPINPresent = settings.getBoolean("optionMasterPIN", false);
		if (masterPINPresent) {
			String masterCode = settings.getString("masterPINCode", "");
			if (!masterCode.equals("") && suppliedCode.contains(masterCode)) {
				result = true;
			}
		}
		if (!result) {
	        int pinCount = settings.getInt("PINCount", 0);
	        String currentPinCode = "";
	        for (int i=0;i<pinCount;i++) {
	        	currentPinCode = (settings.getString("PINValue" + i, ""));
	        	if (!currentPinCode.equals("")) {
	        		if (suppliedCode.contains(currentPinCode)) {
	        			result = true;
	        		}
	        	}
	        }
		}		
		return result;
	}

	
	public static boolean isPINInputCorrect(Context context, String suppliedPIN, boolean checkPosition, int direction, int favoritePos) {
		boolean result = false;
		SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		
		boolean masterPINPresent = settings.getBoolean("optionMasterPIN", false);
		String masterCode = settings.getString("masterPINCode", "");
		String currentPinCode = "";
		String currentFavorite = "";
		String currentFavoriteOld = "";
		
		if (!checkPosition) {
			if (masterPINPresent && masterCode.equals(suppliedPIN)) {
				result = true;
			}
		} else {
			currentFavorite = settings.getString("favoriteName" + favoritePos, "");
			currentFavorite = currentFavorite.toLowerCase();
			if (favoritePos == 0) {
				currentFavoriteOld = context.getString(R.string.default_favorite1).toLowerCase();
			} else {
				currentFavoriteOld = settings.getString("favoriteName" + favoritePos, "");
				currentFavoriteOld = currentFavoriteOld.toLowerCase();
			}
			
			if (masterPINPresent && masterCode.equals(suppliedPIN)) {
				result = true;
			}
		}
		
		//Other PINs are only accepted for a favorite they are assigned to.
		if (!result && checkPosition) {
	        int pinCount = settings.getInt("PINCount", 0);
        	for (int i=0;i<pinCount;i++) {
	        	currentPinCode = (settings.getString("PINValue" + i, ""));
	        	via: if (!currentPinCode.equals("")) {
	        		if (currentPinCode.equals(suppliedPIN)) {
	        			//Check here if the list contains this particular favorite
	        			int favoriteCount = settings.getInt("PINFavoriteCount" + i, 0);
	        			for (int j=0;j<favoriteCount;j++) {
	        				String currentPinFavoriteName2 = (settings.getString("PINFavorite" + i + "Name" + j, "")).toLowerCase();
	        				if (!currentPinFavoriteName2.equals("")) {
	        					if (currentPinFavoriteName2.equals(currentFavorite) || currentPinFavoriteName2.equals(currentFavoriteOld)) {
	        						result = true;
	        						break via;
	        					}
	        				}
	        			}
	        		}
	        	}
        	}
		}
		return result;
	}
	
	public static boolean isPINInputCorrect2(Context context, String suppliedPIN, boolean checkPosition, int direction, int favoritePos) {
		boolean result = false;
		SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		
		boolean masterPINPresent = settings.getBoolean("optionMasterPIN", false);
		String masterCode = settings.getString("masterPINCode", "");
		String currentPinCode = "";
		String currentFavorite = "";
		String currentFavoriteOld = "";
		
		if (!checkPosition) {
			if (masterPINPresent && !masterCode.equals("") && suppliedPIN.contains(masterCode)) {
				result = true;
			}
		} else {
			currentFavorite = settings.getString("favoriteName" + favoritePos, "");
			currentFavorite = currentFavorite.toLowerCase();
			if (favoritePos == 0) {
				currentFavoriteOld = context.getString(R.string.default_favorite1).toLowerCase();
			} else {
				currentFavoriteOld = settings.getString("favoriteName" + favoritePos, "");
				currentFavoriteOld = currentFavoriteOld.toLowerCase();
			}
			
			if (masterPINPresent && !masterCode.equals("") && suppliedPIN.contains(masterCode)) {
				result = true;
			}
		}
		
		//Other PINs are only accepted for a favorite they are assigned to.
		if (!result && checkPosition) {
	        int pinCount = settings.getInt("PINCount", 0);
        	for (int i=0;i<pinCount;i++) {
	        	currentPinCode = (settings.getString("PINValue" + i, ""));
	        	via: if (!currentPinCode.equals("")) {
	        		if (suppliedPIN.contains(currentPinCode)) {
	        			//Check here if the list contains this particular favorite
	        			int favoriteCount = settings.getInt("PINFavoriteCount" + i, 0);
	        			for (int j=0;j<favoriteCount;j++) {
	        				String currentPinFavoriteName2 = (settings.getString("PINFavorite" + i + "Name" + j, "")).toLowerCase();
	        				if (!currentPinFavoriteName2.equals("")) {
	        					if (currentPinFavoriteName2.equals(currentFavorite) || currentPinFavoriteName2.equals(currentFavoriteOld)) {
	        						result = true;
	        						break via;
	        					}
	        				}
	        			}
	        		}
	        	}
        	}
		}
		return result;
	}
	
	public static boolean isPINInputMaster(Context context, String suppliedPIN) {
		boolean result = false;
		SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		
		boolean masterPINPresent = settings.getBoolean("optionMasterPIN", false);
		if (masterPINPresent) {
			String masterCode = settings.getString("masterPINCode", "");
			
			if (masterCode.equals(suppliedPIN)) {
				result = true;
			}
		}
		return result;
	}
	
	public static boolean isPINInputMaster2(Context context, String suppliedPIN) {
		boolean result = false;
		SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		
		boolean masterPINPresent = settings.getBoolean("optionMasterPIN", false);
		if (masterPINPresent) {
			String masterCode = settings.getString("masterPINCode", "");
			
			if (!masterCode.equals("") && suppliedPIN.contains(masterCode)) {
				result = true;
			}
		}
		return result;
	}



    public static String getPINInputUser(Context cont, String PINInput) {
        SharedPreferences settings = cont.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);

        String PINUser = "";

        boolean optionMasterPIN = settings.getBoolean("optionMasterPIN", false);

        // Master PIN nur wenn optionMasterPIN = true
        if (optionMasterPIN) {
            String masterPINValue = settings.getString("masterPINCode", "");

            if (!masterPINValue.equals("") && masterPINValue.equals(PINInput)) {
                PINUser = settings.getString("masterPINUser", "");
            }
        }

        // Wenn Master nicht zutrifft (oder deaktiviert ist), auf normale PINs prüfen
        if (PINUser.equals("")) {
            int count = settings.getInt("PINCount", 0);

            for (int i = 0; i < count; i++) {
                String value = settings.getString("PINValue" + i, "");
                if (!value.equals("")) {
                    if (value.equals(PINInput)) {
                        PINUser = settings.getString("PINUser" + i, "");
                    }
                }
            }
        }

        return PINUser;
    }

    public static String getPINInputUser2(Context cont, String PINInput) {
        SharedPreferences settings = cont.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        String PINUser = "";

        boolean optionMasterPIN = settings.getBoolean("optionMasterPIN", false);

        // Master PIN nur wenn erlaubt
        if (optionMasterPIN) {
            String masterPINValue = settings.getString("masterPINCode", "");

            if (!masterPINValue.equals("") && PINInput.contains(masterPINValue)) {
                PINUser = settings.getString("masterPINUser", "");
            }
        }

        // Normale PINs prüfen
        if (PINUser.equals("")) {
            int count = settings.getInt("PINCount", 0);
            for (int i = 0; i < count; i++) {
                String value = settings.getString("PINValue" + i, "");

                if (!value.equals("")) {
                    if (PINInput.contains(value)) {
                        PINUser = settings.getString("PINUser" + i, "");
                    }
                }
            }
        }

        return PINUser;
    }

    public static int getPINInputPos(Context cont,String PINInput) {
        SharedPreferences settings = cont.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        int PINUserPos = -1;

        int PINCount = settings.getInt("PINCount", 0);
        for (int i = 0; i < PINCount; i++) {
            if (!settings.getString("PINValue" + i,"").equals("")) {
                if (settings.getString("PINValue" + i,"").equals(PINInput))
                    PINUserPos = i;
            }
        }
        return PINUserPos;
    }

    public static int favoriteSensorsCount(Context cont, int favoriteIndex) {
        int sensorsFav = 0;
        SharedPreferences settings = cont.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);

        String favoriteName = settings.getString("favoriteName" + favoriteIndex,"");
        String favoriteNameDisplay;
        if (favoriteIndex == 0)
            favoriteNameDisplay = cont.getString(R.string.default_favorite1);
        else
            favoriteNameDisplay = settings.getString("favoriteName" + favoriteIndex,"");

        int sensorCount = settings.getInt("sensorCount", 0);
        for (int y = 0; y < sensorCount; y++) {
            String favoriteNameChk;
            int sensorFavCount = settings.getInt("sensor" + y + "FavoriteCount", 0);
            for (int i = 0; i < sensorFavCount; i++) {
                favoriteNameChk = settings.getString("sensor" + y + "Favorite" + i, "");
                if (((favoriteNameChk.equals(favoriteName)) || (favoriteNameChk.equals(favoriteNameDisplay)))) {
                    sensorsFav += 1;
                }
            }
        }
        if (sensorsFav < 1) {
            int countSensorAIS = settings.getInt("aisSensorCount", 0);
            if (countSensorAIS > 0) {
                for (int y = 0; y < countSensorAIS; y++) {
                    int ms = settings.getInt("aisSensor" + y + "MID", 0);
                    if (isSensorOnFavoriteAIS(cont, ms, favoriteIndex)) {
                        sensorsFav += 1;
                    }
                }
            }
        }
        return sensorsFav;
    }

    public static boolean isSensorOnFavoriteAIS(Context cont,int sIndex,int favID) {
        boolean ret = false;
        SharedPreferences settings = cont.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);

        String favX = "";

        String favoriteName = settings.getString("favoriteName" + favID,"");

        int index = GeneralFunctions.getAISSensorPos(cont, sIndex);
        int countFav = settings.getInt("aisSensor" + index + "FavoriteCount",0);
        for (int i=0; i < countFav;i++){
            favX = settings.getString("aisSensor" + index + "Favorite" + i,"");
            if (favX.equals(favoriteName)) ret = true;
        }
        return ret;
    }

    public static int favoriteSensorsEnabledCount(Context cont, int favoriteIndex) {
        int sensorsFav = 0;
        SharedPreferences settings = cont.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);

        String favoriteName = settings.getString("favoriteName" + favoriteIndex,"");
        String favoriteNameDisplay;
        if (favoriteIndex == 0)
            favoriteNameDisplay = cont.getString(R.string.default_favorite1);
        else
            favoriteNameDisplay = settings.getString("favoriteName" + favoriteIndex,"");

        int sensorCount = settings.getInt("sensorCount", 0);
        for (int y = 0; y < sensorCount; y++) {
            String favoriteNameChk;
            int sensorFavCount = settings.getInt("sensor" + y + "FavoriteCount", 0);
            int sensorState = settings.getInt("sensor" + y + "State", 0);
            for (int i = 0; i < sensorFavCount; i++) {
                favoriteNameChk = settings.getString("sensor" + y + "Favorite" + i, "");
                if (((favoriteNameChk.equals(favoriteName)) || (favoriteNameChk.equals(favoriteNameDisplay)))) {
                    if (sensorState == 1) sensorsFav += 1;
                }
            }
        }
        if (sensorsFav < 1) {
            int countSensorAIS = settings.getInt("aisSensorCount", 0);
            if (countSensorAIS > 0) {
                for (int y = 0; y < countSensorAIS; y++) {
                    int gid = settings.getInt("aisSensor" + y + "MID", 0);
                    boolean enabled = settings.getBoolean("aisSensor" + y + "Enabled", true);
                    if (isSensorOnFavoriteAIS(cont, gid, favoriteIndex)) {
                        if (enabled) sensorsFav += 1;
                    }
                }
            }
        }
        return sensorsFav;
    }

    public static boolean isSensorVisitorModePresent(Context cont) {
        boolean SensorVisitorModePresent = false;
        SharedPreferences settings = cont.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        int sensorCount = settings.getInt("sensorCount", 0);
        for (int y = 0; y < sensorCount; y++) {
            int ms = settings.getInt("sensor" + y + "MID", 0);
            boolean enabled = (settings.getInt("sensor" + y + "State", 0) == 1);
            if (enabled) {
                int SensorType = getSensorType(cont, ms);
                boolean SensorVisitor = getSensorVisitorMode(cont, ms);
                if ((SensorType == TYPE_SENSOR_DSP) || (SensorType == TYPE_SENSOR_DOOR) || (SensorType == TYPE_SENSOR_MOTION_PROFI) || (SensorType == TYPE_SENSOR_LIGHTBARRIER)) {
                    if (SensorVisitor) {
                        SensorVisitorModePresent = true;
                        break;
                    }
                }
            }
        }
        return SensorVisitorModePresent;
    }

    public static int getSensorVisitorCount(Context cont) {
        int sc = 0;
        SharedPreferences settings = cont.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        int sensorCount = settings.getInt("sensorCount", 0);
        for (int y = 0; y < sensorCount; y++) {
            int ms = settings.getInt("sensor" + y + "MID",0);
            boolean enabled = (settings.getInt("sensor" + y + "State", 0) == 1);
            if (enabled) {
                int SensorType = getSensorType(cont, ms);
                boolean SensorVisitor = getSensorVisitorMode(cont, ms);
                if ((SensorType == TYPE_SENSOR_DSP) || (SensorType == TYPE_SENSOR_DOOR) || (SensorType == TYPE_SENSOR_MOTION_PROFI) || (SensorType == TYPE_SENSOR_LIGHTBARRIER)) {
                    if (SensorVisitor) sc += 1;
                }
            }
        }
        return sc;
    }

    public static boolean isSensorVisitorMode(Context cont,int sensorId,int detectEvent) {
        boolean result = false;
        SharedPreferences settings = cont.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        if (settings.getBoolean("VisitorsDetector", true)) {
            int SensorType = getSensorType(cont, sensorId);
            boolean SensorVisitor = SensorFunctions.getSensorVisitorMode(cont, sensorId);
            if ((SensorType == TYPE_SENSOR_DSP) || (SensorType == TYPE_SENSOR_DOOR) || (SensorType == TYPE_SENSOR_MOTION_PROFI) || (SensorType == TYPE_SENSOR_LIGHTBARRIER)) {
                if (SensorVisitor) {
                    if ( (SensorType == TYPE_SENSOR_DSP) && ((detectEvent == 3) || (detectEvent == 23)) ) {
                        result = true;
                    }
                    else if ( (SensorType == TYPE_SENSOR_DOOR) && (detectEvent == 4) ) {
                        result = true;
                    }
                    else if ( (SensorType == TYPE_SENSOR_MOTION_PROFI) && ((detectEvent == 23) || (detectEvent == 81)) ) {
                        result = true;
                    }
                    else if ( (SensorType == TYPE_SENSOR_LIGHTBARRIER) && ((detectEvent == 4) || (detectEvent == 23) || (detectEvent == 46) || (detectEvent == 9)) ) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    public static boolean isSensorAlarmDelayedPresent(Context cont) {
        boolean SensorAlarmDelayedPresent = false;
        SharedPreferences settings = cont.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        int sensorCount = settings.getInt("sensorCount", 0);
        for (int y = 0; y < sensorCount; y++) {
            int ms = settings.getInt("sensor" + y + "MID",0);
            boolean enabled = (settings.getInt("sensor" + y + "State", 0) == 1);
            if (enabled) {
                getSensorType(cont, ms);
                if (getSensorAlarmDelayed(cont, ms)) {
                    SensorAlarmDelayedPresent = true;
                    break;
                }
            }
        }
        return SensorAlarmDelayedPresent;
    }

    public static boolean isSensorAlarmDelayedFav(Context cont,int favoriteIndex) {
        boolean SensorAlarmDelayedPresent = false;

        SharedPreferences settings = cont.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        String favoriteName = settings.getString("favoriteName" + favoriteIndex,"");
        String favoriteNameDisplay;
        if (favoriteIndex == 0)
            favoriteNameDisplay = cont.getString(R.string.default_favorite1);
        else
            favoriteNameDisplay = settings.getString("favoriteName" + favoriteIndex,"");

        int sensorCount = settings.getInt("sensorCount", 0);
        for (int y = 0; y < sensorCount; y++) {
            int ms = settings.getInt("sensor" + y + "MID",0);
            int SensorType = getSensorType(cont,ms);
            boolean ASDelayed = getSensorAlarmDelayed(cont,ms);
            if ((SensorType == TYPE_SENSOR_DOOR)) {
                int favoriteCount = settings.getInt("sensor" + y + "FavoriteCount",1);

                boolean enabled = (settings.getInt("sensor" + y + "State", 0) == 1);
                if (enabled) {
                    boolean FavSensor = false;

                    for (int i = 0; i < favoriteCount; i++) {
                        String favoriteNameChk = settings.getString("sensor" + y + "Favorite" + i, "");
                        if (favoriteNameChk.equals(favoriteName) || favoriteNameChk.equals(favoriteNameDisplay)) {
                            FavSensor = true;
                        }
                    }

                    if (FavSensor) {
                        if (ASDelayed) {
                            SensorAlarmDelayedPresent = true;
                            break;
                        }
                    }

                }
            }
        }
        return SensorAlarmDelayedPresent;
    }

    public static boolean isSensorTypeInFav(Context cont,int favoriteIndex,int sensorType) {
        boolean SensorTypeInFavPresent = false;

        SharedPreferences settings = cont.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        String favoriteName = settings.getString("favoriteName" + favoriteIndex,"");
        String favoriteNameDisplay;
        if (favoriteIndex == 0)
            favoriteNameDisplay = cont.getString(R.string.default_favorite1);
        else
            favoriteNameDisplay = settings.getString("favoriteName" + favoriteIndex,"");

        int sensorCount = settings.getInt("sensorCount", 0);
        for (int y = 0; y < sensorCount; y++) {
            int ms = settings.getInt("sensor" + y + "MID",0);
            int SensorType = getSensorType(cont,ms);
            if (SensorType == sensorType) {
                int favoriteCount = settings.getInt("sensor" + y + "FavoriteCount",1);

                boolean enabled = (settings.getInt("sensor" + y + "State", 0) == 1);
                if (enabled) {
                    boolean FavSensor = false;

                    for (int i = 0; i < favoriteCount; i++) {
                        String favoriteNameChk = settings.getString("sensor" + y + "Favorite" + i, "");
                        if (favoriteNameChk.equals(favoriteName) || favoriteNameChk.equals(favoriteNameDisplay)) {
                            FavSensor = true;
                        }
                    }

                    if (FavSensor) {
                        SensorTypeInFavPresent = true;
                        break;
                    }

                }
            }
        }
        return SensorTypeInFavPresent;
    }
    public static boolean getSensorAlarmDelayed(Context cont,int sensorId) {
        boolean alDel = false;
        SharedPreferences settings = cont.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        int sensorCount = settings.getInt("sensorCount", 0);
        for (int y = 0; y < sensorCount; y++) {
            int ms = settings.getInt("sensor" + y + "MID",0);
            if (ms == sensorId) alDel = (settings.getBoolean("sensor" + y + "AlarmDelayed", false));
        }
        return alDel;
    }

    public static int getSensorNumber(Context cont,int sensorId) {
        int ret = -1;
        SharedPreferences settings = cont.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        int sensorCount = settings.getInt("sensorCount", 0);
        for (int y = 0; y < sensorCount; y++) {
            int ms = settings.getInt("sensor" + y + "MID",0);
            if (ms == sensorId) return y;
        }
        return ret;
    }

    public static int lastSensorEventFunction(Context cont, String sensorAdd) {
        SharedPreferences settings = cont.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        int eventLogCount = settings.getInt("eventLogCount",0) -1;
        int ret = -1;
        for (int i = eventLogCount; i >= 0; i--) {
            String eLA = settings.getString("eventLogAddress" + i,"");
            if (eLA.equals(sensorAdd)) {
                ret = settings.getInt("eventLogFunction" + i,0);
                break;
            }
        }
        return ret;
    }

    public static long lastSensorEventTime(Context cont, String sensorAdd) {
        SharedPreferences settings = cont.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        int eventLogCount = settings.getInt("eventLogCount",0) -1;
        long ret = 0;
        for (int i = eventLogCount; i >= 0; i--) {
            String eLA = settings.getString("eventLogAddress" + i,"");
            if (eLA.equals(sensorAdd)) {
                ret = settings.getLong("eventLogTime" + i,0);
                break;
            }
        }
        return ret;
    }

    public static boolean isActivateWarning(Context cont, int favoriteIndex) {
        boolean ret = false;
        SharedPreferences settings = cont.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        String tFav = settings.getString("favoriteName" + favoriteIndex,"");
        ret = isSensorEventActive(cont, tFav);
        return ret;
    }

    public static int getSmartHomePosByType(Context cont, int sensorType) {
        SharedPreferences settings = cont.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        int SensorPos = -1;
        int SensorCount = settings.getInt("smartHomeCount", 0);
        for (int y = 0; y < SensorCount; y++) {
            boolean SHOK = settings.getBoolean("smartHome" + y + "TurnOnSensorTypeRight",false);
            int Type = settings.getInt("smartHome" + y + "TurnOnSensorTypeTypeRight",0);
            if (SHOK) {
                if (Type == sensorType) {
                    SensorPos = y;
                }
            }
        }
        return SensorPos;
    }
    public static int getSmartHomePos(Context cont, int SensorID) {
        SharedPreferences settings = cont.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        int SensorPos = -1;
        int SensorCount = settings.getInt("smartHomeCount", 0);
        for (int y = 0; y < SensorCount; y++) {
            int tGID = settings.getInt("smartHome" + y + "MID", 0);
            if (tGID == SensorID) SensorPos = y;
        }
        return SensorPos;
    }

    public static int getSmartHomeLastSwitchTime(Context cont, int SensorID) {
        SharedPreferences settings = cont.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        int lastSwitchTime = 30;
        int SensorCount = settings.getInt("smartHomeCount", 0);
        for (int y = 0; y < SensorCount; y++) {
            int tGID = settings.getInt("smartHome" + y + "MID", 0);
            if (tGID == SensorID) lastSwitchTime = settings.getInt("smartHome" + y + "lastSwitchTime", 30);
        }

        return lastSwitchTime;
    }

    public static String getSmartHomeName(Context cont, int SensorID) {
        SharedPreferences settings = cont.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        String sName = "";
        int SensorCount = settings.getInt("smartHomeCount", 0);
        for (int y = 0; y < SensorCount; y++) {
            int tGID = settings.getInt("smartHome" + y + "MID", 0);
            if (tGID == SensorID) sName = settings.getString("smartHome" + y + "Caption", "");
        }
        return sName;
    }
    public static ArrayList<Integer> getSmartHomeSensorsPrealarm(Context cont) {
        SharedPreferences settings = cont.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);

        ArrayList<Integer> SensorList = new ArrayList<Integer>();

        int SensorCount = settings.getInt("smartHomeCount", 0);
        for (int y = 0; y < SensorCount; y++) {
            int SensorID = 0;

            SensorID = settings.getInt("smartHome" + y + "MID",0);

            boolean SHOKLeft = settings.getBoolean("smartHome" + y + "TurnOnPrealarmLeft",false);
            boolean SHOKRight = settings.getBoolean("smartHome" + y + "TurnOnPrealarmRight",false);

            if (SHOKLeft) SensorList.add(SensorID);
            if (SHOKRight) SensorList.add(SensorID);
        }

        return SensorList;
    }

    public static ArrayList<Integer> getSmartHomeSensorsPrealarmTime(Context cont) {
        SharedPreferences settings = cont.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        ArrayList<Integer> CounterList = new ArrayList<Integer>();

        int SensorCount = settings.getInt("smartHomeCount", 0);
        for (int y = 0; y < SensorCount; y++) {
            int CounterLeft = 0;
            int CounterRight = 0;

            CounterLeft = settings.getInt("smartHome" + y + "TurnOnPrealarmTimeLeft",90);
            CounterRight = settings.getInt("smartHome" + y + "TurnOnPrealarmTimeRight",90);

            boolean SHOKLeft = settings.getBoolean("smartHome" + y + "TurnOnPrealarmLeft",false);
            boolean SHOKRight = settings.getBoolean("smartHome" + y + "TurnOnPrealarmRight",false);

            if (SHOKLeft) {
                CounterList.add(CounterLeft);
            }
            if (SHOKRight) {
                CounterList.add(CounterRight);
            }
        }

        return CounterList;
    }

    public static ArrayList<Integer> getSmartHomeSensorsPrealarmConn(Context cont) {
        SharedPreferences settings = cont.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        ArrayList<Integer> ConnectorList = new ArrayList<Integer>();

        int SensorCount = settings.getInt("smartHomeCount", 0);
        for (int y = 0; y < SensorCount; y++) {
            boolean SHOKLeft = settings.getBoolean("smartHome" + y + "TurnOnPrealarmLeft",false);
            boolean SHOKRight = settings.getBoolean("smartHome" + y + "TurnOnPrealarmRight",false);
            if (SHOKLeft) {
                ConnectorList.add(1);
            }
            if (SHOKRight) {
                ConnectorList.add(2);
            }
        }
        return ConnectorList;
    }

    public static ArrayList<Integer> getSmartHomeSensorsArmed(Context cont) {
        SharedPreferences settings = cont.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        ArrayList<Integer> SensorList = new ArrayList<Integer>();

        int SensorCount = settings.getInt("smartHomeCount", 0);
        for (int y = 0; y < SensorCount; y++) {
            int SensorID = 0;
            SensorID = settings.getInt("smartHome" + y + "MID",0);

            boolean SHOKLeft = settings.getBoolean("smartHome" + y + "TurnOnArmedLeft",false);
            boolean SHOKRight = settings.getBoolean("smartHome" + y + "TurnOnArmedRight",false);

            if (SHOKLeft) SensorList.add(SensorID);
            if (SHOKRight) SensorList.add(SensorID);
        }

        return SensorList;
    }

    public static ArrayList<Integer> getSmartHomeSensorsDisarmed(Context cont) {
        SharedPreferences settings = cont.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        ArrayList<Integer> SensorList = new ArrayList<Integer>();

        int SensorCount = settings.getInt("smartHomeCount", 0);
        for (int y = 0; y < SensorCount; y++) {
            int SensorID = 0;
            SensorID = settings.getInt("smartHome" + y + "MID",0);

            boolean SHOKLeft = settings.getBoolean("smartHome" + y + "TurnOffDisarmedLeft",false);
            boolean SHOKRight = settings.getBoolean("smartHome" + y + "TurnOffDisarmedRight",false);

            if (SHOKLeft) SensorList.add(SensorID);
            if (SHOKRight) SensorList.add(SensorID);
        }

        return SensorList;
    }

    public static ArrayList<Integer> getSmartHomeSensorsArmedConn(Context cont) {
        SharedPreferences settings = cont.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        ArrayList<Integer> ConnectorList = new ArrayList<Integer>();

        int SensorCount = settings.getInt("smartHomeCount", 0);
        for (int y = 0; y < SensorCount; y++) {
            boolean SHOKLeft = settings.getBoolean("smartHome" + y + "TurnOnArmedLeft",false);
            boolean SHOKRight = settings.getBoolean("smartHome" + y + "TurnOnArmedRight",false);
            if (SHOKLeft) {
                ConnectorList.add(1);
            }
            if (SHOKRight) {
                ConnectorList.add(2);
            }
        }
        return ConnectorList;
    }
    public static ArrayList<Integer> getSmartHomeSensorsArmedTime(Context cont) {
        SharedPreferences settings = cont.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        ArrayList<Integer> CounterList = new ArrayList<Integer>();

        int SensorCount = settings.getInt("smartHomeCount", 0);
        for (int y = 0; y < SensorCount; y++) {
            int CounterRight = 0;

            boolean SHOKRight = settings.getBoolean("smartHome" + y + "TurnOnArmedRight",false);
            CounterRight = settings.getInt("smartHome" + y + "TurnOnArmedTimeRight",999);

            if (SHOKRight) {
                CounterList.add(CounterRight);
            }
        }
        return CounterList;
    }

    public static ArrayList<Integer> getSmartHomeSensorsDisarmedConn(Context cont) {
        SharedPreferences settings = cont.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        ArrayList<Integer> ConnectorList = new ArrayList<Integer>();

        int SensorCount = settings.getInt("smartHomeCount", 0);
        for (int y = 0; y < SensorCount; y++) {
            boolean SHOKLeft = settings.getBoolean("smartHome" + y + "TurnOffDisarmedLeft", false);
            boolean SHOKRight = settings.getBoolean("smartHome" + y + "TurnOffDisarmedRight", false);

            if (SHOKLeft) {
                ConnectorList.add(1);
            }
            if (SHOKRight) {
                ConnectorList.add(2);
            }
        }
        return ConnectorList;
    }


    /*
     * Every method reads the private preferences file "AlarmTab_Prefs" and writes nothing. Keys are a
     * prefix, a slot index and a suffix, so slot 3's MID is stored under "smartHome3MID". Only slots 0
     * to count-1 are read, so a count of 0 or less gives an empty list or false, and keys above the
     * count are ignored.
     */


	/**
	 * Returns one MID per enabled alarm side. Each slot adds its MID twice when both sides are on,
	 * so the same MID can appear more than once. This list, the one from
	 * getSmartHomeSensorsAlarmTime and the one from getSmartHomeSensorsAlarmConn are built under
	 * the same conditions in the same order, so index k refers to the same side in all three. For
	 * example, with two slots where slot 0 has both sides on and slot 1 only the right, the lists
	 * are [m0, m0, m1], [L0, R0, R1] and [1, 2, 2].
	 */
	public static ArrayList<Integer> getSmartHomeSensorsAlarm(Context ctx) {
		SharedPreferences prefs;
		prefs = ctx.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		ArrayList<Integer> smartHomeSensors = new ArrayList<Integer>();
		int smartHomeCount = 0;
		smartHomeCount = prefs.getInt("smartHomeCount", 0);
		for (int i = 0; i < smartHomeCount; i++) {
			int mid = prefs.getInt("smartHome" + i + "MID", 0);
			// Both alarm flags default to true, so a slot with no stored flags counts as having
			// both sides on.
			boolean turnOnAlarmLeft = prefs.getBoolean("smartHome" + i
					+ "TurnOnAlarmLeft", true);
			boolean turnOnAlarmRight = prefs.getBoolean("smartHome" + i
					+ "TurnOnAlarmRight", true);
			// Left is added before right. The parallel time and conn lists depend on this order.
			if (turnOnAlarmLeft) {
				smartHomeSensors.add(mid);
			}
			if (turnOnAlarmRight) {
				smartHomeSensors.add(mid);
			}
		}
		return smartHomeSensors;
	}

	/**
	 * Returns the alarm time of each enabled side, index-aligned with getSmartHomeSensorsAlarm. A
	 * time that was never stored reads as 90.
	 */
	public static ArrayList<Integer> getSmartHomeSensorsAlarmTime(Context ctx) {
		SharedPreferences prefs;
		prefs = ctx.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		ArrayList<Integer> smartHomeSensors = new ArrayList<Integer>();
		int smartHomeCount = 0;
		smartHomeCount = prefs.getInt("smartHomeCount", 0);
		for (int i = 0; i < smartHomeCount; i++) {
			int turnOnAlarmTimeLeft = prefs.getInt("smartHome" + i
					+ "TurnOnAlarmTimeLeft", 90);
			int turnOnAlarmTimeRight = prefs.getInt("smartHome" + i
					+ "TurnOnAlarmTimeRight", 90);
			boolean turnOnAlarmLeft = prefs.getBoolean("smartHome" + i
					+ "TurnOnAlarmLeft", true);
			boolean turnOnAlarmRight = prefs.getBoolean("smartHome" + i
					+ "TurnOnAlarmRight", true);
			if (turnOnAlarmLeft) {
				smartHomeSensors.add(turnOnAlarmTimeLeft);
			}
			if (turnOnAlarmRight) {
				smartHomeSensors.add(turnOnAlarmTimeRight);
			}
		}
		return smartHomeSensors;
	}

	/**
	 * Returns 1 for each enabled left side and 2 for each enabled right side, index-aligned with
	 * getSmartHomeSensorsAlarm and getSmartHomeSensorsAlarmTime.
	 */
	public static ArrayList<Integer> getSmartHomeSensorsAlarmConn(Context ctx) {
		SharedPreferences prefs;
		prefs = ctx.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		ArrayList<Integer> smartHomeSensors = new ArrayList<Integer>();
		int smartHomeCount = 0;
		smartHomeCount = prefs.getInt("smartHomeCount", 0);
		for (int i = 0; i < smartHomeCount; i++) {
			boolean turnOnAlarmLeft = prefs.getBoolean("smartHome" + i
					+ "TurnOnAlarmLeft", true);
			boolean turnOnAlarmRight = prefs.getBoolean("smartHome" + i
					+ "TurnOnAlarmRight", true);
			if (turnOnAlarmLeft) {
				smartHomeSensors.add(1);
			}
			if (turnOnAlarmRight) {
				smartHomeSensors.add(2);
			}
		}
		return smartHomeSensors;
	}

	/**
	 * Checks only the single slot that getSmartHomePos returns for aidsh; it does not scan all
	 * slots. The result is true when any of the six event flags is set. The matching MIDs are not
	 * compared here.
	 */
	public static boolean hasSmartHomeSensorEvent(Context ctx, int aidsh) {
		SharedPreferences prefs;
		prefs = ctx.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		boolean hasEvent = false;
		int smartHomeCount = 0;
		smartHomeCount = prefs.getInt("smartHomeCount", 0);
		int smartHomeId = getSmartHomePos(ctx, aidsh);
		boolean turnOnSensorEventLeft = prefs.getBoolean("smartHome"
				+ smartHomeId + "TurnOnSensorEventLeft", false);
		boolean turnOnSensorEventRight = prefs.getBoolean("smartHome"
				+ smartHomeId + "TurnOnSensorEventRight", false);
		boolean turnOnSensorEvent2Left = prefs.getBoolean("smartHome"
				+ smartHomeId + "TurnOnSensorEvent2Left", false);
		boolean turnOnSensorEvent2Right = prefs.getBoolean("smartHome"
				+ smartHomeId + "TurnOnSensorEvent2Right", false);
		boolean turnOnSensorEvent3Left = prefs.getBoolean("smartHome"
				+ smartHomeId + "TurnOnSensorEvent3Left", false);
		boolean turnOnSensorEvent3Right = prefs.getBoolean("smartHome"
				+ smartHomeId + "TurnOnSensorEvent3Right", false);
		// Every branch sets the same value, so the order of the checks does not change the result.
		if (turnOnSensorEvent3Right) {
			hasEvent = true;
		} else if (turnOnSensorEvent3Left) {
			hasEvent = true;
		} else if (turnOnSensorEvent2Right) {
			hasEvent = true;
		} else if (turnOnSensorEvent2Left) {
			hasEvent = true;
		} else if (turnOnSensorEventRight) {
			hasEvent = true;
		} else if (turnOnSensorEventLeft) {
			hasEvent = true;
		}
		return hasEvent;
	}

	/**
	 * Only the right-side type entry is considered. The loop keeps going after a match, and the
	 * result says whether any slot matched.
	 */
	public static boolean isSmartHomeSensorTypeEvent(Context ctx, int aidst) {
		SharedPreferences prefs;
		prefs = ctx.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		boolean event = false;
		int smartHomeCount = 0;
		smartHomeCount = prefs.getInt("smartHomeCount", 0);
		for (int i = 0; i < smartHomeCount; i++) {
			boolean turnOnSensorTypeRight = prefs.getBoolean("smartHome" + i
					+ "TurnOnSensorTypeRight", false);
			if (turnOnSensorTypeRight) {
				int sensorType = prefs.getInt("smartHome" + i
						+ "TurnOnSensorTypeTypeRight", 0);
				if (sensorType == aidst) {
					event = true;
				}
			}
		}
		return event;
	}

	/**
	 * Scans every slot and compares aidsh with each event MID whose flag is on. A MID is only read
	 * when its flag is on, and flags default to false, so a MID that was never stored (read as 0)
	 * cannot match through an unset flag.
	 */
	public static boolean isSmartHomeSensorEvent(Context ctx, int aidsh) {
		SharedPreferences prefs;
		prefs = ctx.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		boolean isEvent = false;
		int smartHomeCount = 0;
		smartHomeCount = prefs.getInt("smartHomeCount", 0);
		for (int i = 0; i < smartHomeCount; i++) {
			boolean turnOnSensorEventLeft = prefs.getBoolean("smartHome" + i
					+ "TurnOnSensorEventLeft", false);
			boolean turnOnSensorEventRight = prefs.getBoolean("smartHome" + i
					+ "TurnOnSensorEventRight", false);
			boolean turnOnSensorEvent2Left = prefs.getBoolean("smartHome" + i
					+ "TurnOnSensorEvent2Left", false);
			boolean turnOnSensorEvent2Right = prefs.getBoolean("smartHome" + i
					+ "TurnOnSensorEvent2Right", false);
			boolean turnOnSensorEvent3Left = prefs.getBoolean("smartHome" + i
					+ "TurnOnSensorEvent3Left", false);
			boolean turnOnSensorEvent3Right = prefs.getBoolean("smartHome" + i
					+ "TurnOnSensorEvent3Right", false);
			if (turnOnSensorEventLeft) {
				int sensorEventMIDLeft = prefs.getInt("smartHome" + i
						+ "TurnOnSensorEventMIDLeft", 0);
				if (sensorEventMIDLeft == aidsh) {
					isEvent = true;
				}
			}
			if (turnOnSensorEventRight) {
				int sensorEventMIDRight = prefs.getInt("smartHome" + i
						+ "TurnOnSensorEventMIDRight", 0);
				if (sensorEventMIDRight == aidsh) {
					isEvent = true;
				}
			}
			if (turnOnSensorEvent2Left) {
				int sensorEvent2MIDLeft = prefs.getInt("smartHome" + i
						+ "TurnOnSensorEvent2MIDLeft", 0);
				if (sensorEvent2MIDLeft == aidsh) {
					isEvent = true;
				}
			}
			if (turnOnSensorEvent2Right) {
				int sensorEvent2MIDRight = prefs.getInt("smartHome" + i
						+ "TurnOnSensorEvent2MIDRight", 0);
				if (sensorEvent2MIDRight == aidsh) {
					isEvent = true;
				}
			}
			if (turnOnSensorEvent3Left) {
				int sensorEvent3MIDLeft = prefs.getInt("smartHome" + i
						+ "TurnOnSensorEvent3MIDLeft", 0);
				if (sensorEvent3MIDLeft == aidsh) {
					isEvent = true;
				}
			}
			if (turnOnSensorEvent3Right) {
				int sensorEvent3MIDRight = prefs.getInt("smartHome" + i
						+ "TurnOnSensorEvent3MIDRight", 0);
				if (sensorEvent3MIDRight == aidsh) {
					isEvent = true;
				}
			}
		}
		return isEvent;
	}

	/**
	 * Uses the separate voice slot set, whose size comes from "smartHomeVoiceCount" and whose
	 * entries have no left and right variants.
	 */
	public static boolean isSHVoiceSensorEvent(Context ctx, int midsh,
			int sensorType) {
		SharedPreferences prefs;
		prefs = ctx.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		boolean isEvent = false;
		int smartHomeCount = 0;
		smartHomeCount = prefs.getInt("smartHomeVoiceCount", 0);
		// When isSensorTypeAIS reports true for sensorType, the result is false and no voice slot
		// is read.
		if (isSensorTypeAIS(sensorType)) {
			isEvent = false;
		} else {
			for (int i = 0; i < smartHomeCount; i++) {
				boolean turnOnSensorEvent = prefs.getBoolean("smartHomeVoice"
						+ i + "TurnOnSensorEvent", false);
				boolean turnOnSensorEvent2 = prefs.getBoolean("smartHomeVoice"
						+ i + "TurnOnSensorEvent2", false);
				boolean turnOnSensorEvent3 = prefs.getBoolean("smartHomeVoice"
						+ i + "TurnOnSensorEvent3", false);
				if (turnOnSensorEvent) {
					int sensorEventMID = prefs.getInt("smartHomeVoice" + i
							+ "TurnOnSensorEventMID", 0);
					if (sensorEventMID == midsh) {
						isEvent = true;
					}
				}
				if (turnOnSensorEvent2) {
					int sensorEvent2MID = prefs.getInt("smartHomeVoice" + i
							+ "TurnOnSensorEvent2MID", 0);
					if (sensorEvent2MID == midsh) {
						isEvent = true;
					}
				}
				if (turnOnSensorEvent3) {
					int sensorEvent3MID = prefs.getInt("smartHomeVoice" + i
							+ "TurnOnSensorEvent3MID", 0);
					if (sensorEvent3MID == midsh) {
						isEvent = true;
					}
				}
			}
		}
		return isEvent;
	}

	/**
	 * Returns voice slot indices, not MIDs.
	 */
	public static ArrayList<Integer> getSHVoiceSensorsSensorEvent(Context ctx,
			int mid) {
		SharedPreferences prefs;
		prefs = ctx.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		ArrayList<Integer> smartHomeVoices = new ArrayList<Integer>();
		int smartHomeCount = 0;
		smartHomeCount = prefs.getInt("smartHomeVoiceCount", 0);
		for (int i = 0; i < smartHomeCount; i++) {
			boolean turnOnSensorEvent = prefs.getBoolean("smartHomeVoice" + i
					+ "TurnOnSensorEvent", false);
			boolean turnOnSensorEvent2 = prefs.getBoolean("smartHomeVoice" + i
					+ "TurnOnSensorEvent2", false);
			boolean turnOnSensorEvent3 = prefs.getBoolean("smartHomeVoice" + i
					+ "TurnOnSensorEvent3", false);
			// The added flag ensures each voice slot index appears at most once, even when two or
			// three of its event MIDs match.
			boolean added = false;
			if (turnOnSensorEvent) {
				int sensorEventMID = prefs.getInt("smartHomeVoice" + i
						+ "TurnOnSensorEventMID", 0);
				if (sensorEventMID == mid) {
					smartHomeVoices.add(i);
					added = true;
				}
			}
			if (turnOnSensorEvent2) {
				int sensorEvent2MID = prefs.getInt("smartHomeVoice" + i
						+ "TurnOnSensorEvent2MID", 0);
				if (sensorEvent2MID == mid) {
					if (!added) {
						smartHomeVoices.add(i);
						added = true;
					}
				}
			}
			if (turnOnSensorEvent3) {
				int sensorEvent3MID = prefs.getInt("smartHomeVoice" + i
						+ "TurnOnSensorEvent3MID", 0);
				if (sensorEvent3MID == mid) {
					if (!added) {
						smartHomeVoices.add(i);
						added = true;
					}
				}
			}
		}
		return smartHomeVoices;
	}

	/**
	 * Returns the MID of each slot whose right-side type equals sensorType, one entry per slot.
	 * This list is index-aligned with getSmartHomeSensorsSensorTypeTime, which applies the same
	 * test in the same slot order.
	 */
	public static ArrayList<Integer> getSmartHomeSensorsSensorType(Context ctx,
			int sensorType) {
		SharedPreferences prefs;
		prefs = ctx.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		ArrayList<Integer> smartHomeSensors = new ArrayList<Integer>();
		int smartHomeCount = 0;
		smartHomeCount = prefs.getInt("smartHomeCount", 0);
		for (int i = 0; i < smartHomeCount; i++) {
			int mid = prefs.getInt("smartHome" + i + "MID", 0);
			boolean turnOnSensorTypeRight = prefs.getBoolean("smartHome" + i
					+ "TurnOnSensorTypeRight", false);
			if (turnOnSensorTypeRight) {
				int sensorTypeRight = prefs.getInt("smartHome" + i
						+ "TurnOnSensorTypeTypeRight", 0);
				if (sensorTypeRight == sensorType) {
					smartHomeSensors.add(mid);
				}
			}
		}
		return smartHomeSensors;
	}

	/**
	 * Adds the slot's own MID once for every matching event entry, so one slot can appear up to
	 * six times. The entries are checked in the order Left, Right, 2Left, 2Right, 3Left, 3Right.
	 * The time and conn variants below use the same order, so the three lists stay index-aligned.
	 */
	public static ArrayList<Integer> getSmartHomeSensorsSensorEvent(Context ctx,
			int mid) {
		SharedPreferences prefs;
		prefs = ctx.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		ArrayList<Integer> smartHomeSensors = new ArrayList<Integer>();
		int smartHomeCount = 0;
		smartHomeCount = prefs.getInt("smartHomeCount", 0);
		for (int i = 0; i < smartHomeCount; i++) {
			int smartHomeMid = prefs.getInt("smartHome" + i + "MID", 0);
			boolean turnOnSensorEventLeft = prefs.getBoolean("smartHome" + i
					+ "TurnOnSensorEventLeft", false);
			boolean turnOnSensorEventRight = prefs.getBoolean("smartHome" + i
					+ "TurnOnSensorEventRight", false);
			boolean turnOnSensorEvent2Left = prefs.getBoolean("smartHome" + i
					+ "TurnOnSensorEvent2Left", false);
			boolean turnOnSensorEvent2Right = prefs.getBoolean("smartHome" + i
					+ "TurnOnSensorEvent2Right", false);
			boolean turnOnSensorEvent3Left = prefs.getBoolean("smartHome" + i
					+ "TurnOnSensorEvent3Left", false);
			boolean turnOnSensorEvent3Right = prefs.getBoolean("smartHome" + i
					+ "TurnOnSensorEvent3Right", false);
			if (turnOnSensorEventLeft) {
				int sensorEventMIDLeft = prefs.getInt("smartHome" + i
						+ "TurnOnSensorEventMIDLeft", 0);
				if (sensorEventMIDLeft == mid) {
					smartHomeSensors.add(smartHomeMid);
				}
			}
			if (turnOnSensorEventRight) {
				int sensorEventMIDRight = prefs.getInt("smartHome" + i
						+ "TurnOnSensorEventMIDRight", 0);
				if (sensorEventMIDRight == mid) {
					smartHomeSensors.add(smartHomeMid);
				}
			}
			if (turnOnSensorEvent2Left) {
				int sensorEvent2MIDLeft = prefs.getInt("smartHome" + i
						+ "TurnOnSensorEvent2MIDLeft", 0);
				if (sensorEvent2MIDLeft == mid) {
					smartHomeSensors.add(smartHomeMid);
				}
			}
			if (turnOnSensorEvent2Right) {
				int sensorEvent2MIDRight = prefs.getInt("smartHome" + i
						+ "TurnOnSensorEvent2MIDRight", 0);
				if (sensorEvent2MIDRight == mid) {
					smartHomeSensors.add(smartHomeMid);
				}
			}
			if (turnOnSensorEvent3Left) {
				int sensorEvent3MIDLeft = prefs.getInt("smartHome" + i
						+ "TurnOnSensorEvent3MIDLeft", 0);
				if (sensorEvent3MIDLeft == mid) {
					smartHomeSensors.add(smartHomeMid);
				}
			}
			if (turnOnSensorEvent3Right) {
				int sensorEvent3MIDRight = prefs.getInt("smartHome" + i
						+ "TurnOnSensorEvent3MIDRight", 0);
				if (sensorEvent3MIDRight == mid) {
					smartHomeSensors.add(smartHomeMid);
				}
			}
		}
		return smartHomeSensors;
	}

	/**
	 * Returns the right-side type time of each matching slot, index-aligned with
	 * getSmartHomeSensorsSensorType. A time that was never stored reads as 90.
	 */
	public static ArrayList<Integer> getSmartHomeSensorsSensorTypeTime(
			Context ctx, int sensorType) {
		SharedPreferences prefs;
		prefs = ctx.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		ArrayList<Integer> smartHomeSensorsTimes = new ArrayList<Integer>();
		int smartHomeCount = 0;
		smartHomeCount = prefs.getInt("smartHomeCount", 0);
		for (int i = 0; i < smartHomeCount; i++) {
			boolean turnOnSensorTypeRight = prefs.getBoolean("smartHome" + i
					+ "TurnOnSensorTypeRight", false);
			if (turnOnSensorTypeRight) {
				int sensorTypeRight = prefs.getInt("smartHome" + i
						+ "TurnOnSensorTypeTypeRight", 0);
				if (sensorTypeRight == sensorType) {
					int turnOnSensorTypeTimeRight = prefs.getInt("smartHome"
							+ i + "TurnOnSensorTypeTimeRight", 90);
					smartHomeSensorsTimes.add(turnOnSensorTypeTimeRight);
				}
			}
		}
		return smartHomeSensorsTimes;
	}

	/**
	 * Returns one time per matching event entry, in the same order as
	 * getSmartHomeSensorsSensorEvent. Each entry reads its own time key, and a time that was never
	 * stored reads as 90.
	 */
	public static ArrayList<Integer> getSmartHomeSensorsSensorEventTime(
			Context ctx, int mid) {
		SharedPreferences prefs;
		prefs = ctx.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		ArrayList<Integer> smartHomeSensorsTimes = new ArrayList<Integer>();
		int smartHomeCount = 0;
		smartHomeCount = prefs.getInt("smartHomeCount", 0);
		for (int i = 0; i < smartHomeCount; i++) {
			int smartHomeMid = prefs.getInt("smartHome" + i + "MID", 0);
			boolean turnOnSensorEventLeft = prefs.getBoolean("smartHome" + i
					+ "TurnOnSensorEventLeft", false);
			boolean turnOnSensorEventRight = prefs.getBoolean("smartHome" + i
					+ "TurnOnSensorEventRight", false);
			boolean turnOnSensorEvent2Left = prefs.getBoolean("smartHome" + i
					+ "TurnOnSensorEvent2Left", false);
			boolean turnOnSensorEvent2Right = prefs.getBoolean("smartHome" + i
					+ "TurnOnSensorEvent2Right", false);
			boolean turnOnSensorEvent3Left = prefs.getBoolean("smartHome" + i
					+ "TurnOnSensorEvent3Left", false);
			boolean turnOnSensorEvent3Right = prefs.getBoolean("smartHome" + i
					+ "TurnOnSensorEvent3Right", false);
			if (turnOnSensorEventLeft) {
				int sensorEventMIDLeft = prefs.getInt("smartHome" + i
						+ "TurnOnSensorEventMIDLeft", 0);
				if (sensorEventMIDLeft == mid) {
					int turnOnSensorEventTimeLeft = prefs.getInt("smartHome"
							+ i + "TurnOnSensorEventTimeLeft", 90);
					smartHomeSensorsTimes.add(turnOnSensorEventTimeLeft);
				}
			}
			if (turnOnSensorEventRight) {
				int sensorEventMIDRight = prefs.getInt("smartHome" + i
						+ "TurnOnSensorEventMIDRight", 0);
				if (sensorEventMIDRight == mid) {
					int turnOnSensorEventTimeRight = prefs.getInt("smartHome"
							+ i + "TurnOnSensorEventTimeRight", 90);
					smartHomeSensorsTimes.add(turnOnSensorEventTimeRight);
				}
			}
			if (turnOnSensorEvent2Left) {
				int sensorEvent2MIDLeft = prefs.getInt("smartHome" + i
						+ "TurnOnSensorEvent2MIDLeft", 0);
				if (sensorEvent2MIDLeft == mid) {
					int turnOnSensorEvent2TimeLeft = prefs.getInt("smartHome"
							+ i + "TurnOnSensorEvent2TimeLeft", 90);
					smartHomeSensorsTimes.add(turnOnSensorEvent2TimeLeft);
				}
			}
			if (turnOnSensorEvent2Right) {
				int sensorEvent2MIDRight = prefs.getInt("smartHome" + i
						+ "TurnOnSensorEvent2MIDRight", 0);
				if (sensorEvent2MIDRight == mid) {
					int turnOnSensorEvent2TimeRight = prefs.getInt("smartHome"
							+ i + "TurnOnSensorEvent2TimeRight", 90);
					smartHomeSensorsTimes.add(turnOnSensorEvent2TimeRight);
				}
			}
			if (turnOnSensorEvent3Left) {
				int sensorEvent3MIDLeft = prefs.getInt("smartHome" + i
						+ "TurnOnSensorEvent3MIDLeft", 0);
				if (sensorEvent3MIDLeft == mid) {
					int turnOnSensorEvent3TimeLeft = prefs.getInt("smartHome"
							+ i + "TurnOnSensorEvent3TimeLeft", 90);
					smartHomeSensorsTimes.add(turnOnSensorEvent3TimeLeft);
				}
			}
			if (turnOnSensorEvent3Right) {
				int sensorEvent3MIDRight = prefs.getInt("smartHome" + i
						+ "TurnOnSensorEvent3MIDRight", 0);
				if (sensorEvent3MIDRight == mid) {
					int turnOnSensorEvent3TimeRight = prefs.getInt("smartHome"
							+ i + "TurnOnSensorEvent3TimeRight", 90);
					smartHomeSensorsTimes.add(turnOnSensorEvent3TimeRight);
				}
			}
		}
		return smartHomeSensorsTimes;
	}

	/**
	 * Returns 1 for every matching left entry and 2 for every matching right entry across all
	 * three event sets, index-aligned with getSmartHomeSensorsSensorEvent. For example, one slot
	 * matching on EventLeft and Event3Right gives [1, 2].
	 */
	public static ArrayList<Integer> getSmartHomeSensorsSensorEventConn(
			Context ctx, int mid) {
		SharedPreferences prefs;
		prefs = ctx.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		ArrayList<Integer> smartHomeSensors = new ArrayList<Integer>();
		int smartHomeCount = 0;
		smartHomeCount = prefs.getInt("smartHomeCount", 0);
		for (int i = 0; i < smartHomeCount; i++) {
			boolean turnOnSensorEventLeft = prefs.getBoolean("smartHome" + i
					+ "TurnOnSensorEventLeft", false);
			boolean turnOnSensorEventRight = prefs.getBoolean("smartHome" + i
					+ "TurnOnSensorEventRight", false);
			boolean turnOnSensorEvent2Left = prefs.getBoolean("smartHome" + i
					+ "TurnOnSensorEvent2Left", false);
			boolean turnOnSensorEvent2Right = prefs.getBoolean("smartHome" + i
					+ "TurnOnSensorEvent2Right", false);
			boolean turnOnSensorEvent3Left = prefs.getBoolean("smartHome" + i
					+ "TurnOnSensorEvent3Left", false);
			boolean turnOnSensorEvent3Right = prefs.getBoolean("smartHome" + i
					+ "TurnOnSensorEvent3Right", false);
			if (turnOnSensorEventLeft) {
				int sensorEventMIDLeft = prefs.getInt("smartHome" + i
						+ "TurnOnSensorEventMIDLeft", 0);
				if (sensorEventMIDLeft == mid) {
					smartHomeSensors.add(1);
				}
			}
			if (turnOnSensorEventRight) {
				int sensorEventMIDRight = prefs.getInt("smartHome" + i
						+ "TurnOnSensorEventMIDRight", 0);
				if (sensorEventMIDRight == mid) {
					smartHomeSensors.add(2);
				}
			}
			if (turnOnSensorEvent2Left) {
				int sensorEvent2MIDLeft = prefs.getInt("smartHome" + i
						+ "TurnOnSensorEvent2MIDLeft", 0);
				if (sensorEvent2MIDLeft == mid) {
					smartHomeSensors.add(1);
				}
			}
			if (turnOnSensorEvent2Right) {
				int sensorEvent2MIDRight = prefs.getInt("smartHome" + i
						+ "TurnOnSensorEvent2MIDRight", 0);
				if (sensorEvent2MIDRight == mid) {
					smartHomeSensors.add(2);
				}
			}
			if (turnOnSensorEvent3Left) {
				int sensorEvent3MIDLeft = prefs.getInt("smartHome" + i
						+ "TurnOnSensorEvent3MIDLeft", 0);
				if (sensorEvent3MIDLeft == mid) {
					smartHomeSensors.add(1);
				}
			}
			if (turnOnSensorEvent3Right) {
				int sensorEvent3MIDRight = prefs.getInt("smartHome" + i
						+ "TurnOnSensorEvent3MIDRight", 0);
				if (sensorEvent3MIDRight == mid) {
					smartHomeSensors.add(2);
				}
			}
		}
		return smartHomeSensors;
	}

	/**
	 * posn is used directly as the voice slot index, with no lookup and no check against
	 * "smartHomeVoiceCount".
	 */
	public static boolean isSHVoiceTimerTimer(Context ctx, int posn) {
		SharedPreferences prefs;
		prefs = ctx.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		boolean isEvent = false;
		int smartHomeId = posn;
		boolean turnOnTimer = prefs.getBoolean("smartHomeVoice" + smartHomeId
				+ "TurnOnTimer", false);
		if (turnOnTimer) {
			int turnOnTimerDay1 = prefs.getInt("smartHomeVoice" + smartHomeId
					+ "TurnOnTimerDay1", 0);
			int turnOnTimerDay2 = prefs.getInt("smartHomeVoice" + smartHomeId
					+ "TurnOnTimerDay2", 0);
			int turnOnTimerDay3 = prefs.getInt("smartHomeVoice" + smartHomeId
					+ "TurnOnTimerDay3", 0);
			int turnOnTimerDay4 = prefs.getInt("smartHomeVoice" + smartHomeId
					+ "TurnOnTimerDay4", 0);
			int turnOnTimerDay5 = prefs.getInt("smartHomeVoice" + smartHomeId
					+ "TurnOnTimerDay5", 0);
			int turnOnTimerDay6 = prefs.getInt("smartHomeVoice" + smartHomeId
					+ "TurnOnTimerDay6", 0);
			int turnOnTimerDay7 = prefs.getInt("smartHomeVoice" + smartHomeId
					+ "TurnOnTimerDay7", 0);
			// The days are stored as ints. Only a value of exactly 1 counts, so other nonzero
			// values do not enable a day. The result is true only when the timer flag is on and at
			// least one day is enabled.
			if (turnOnTimerDay1 == 1 || turnOnTimerDay2 == 1
					|| turnOnTimerDay3 == 1 || turnOnTimerDay4 == 1
					|| turnOnTimerDay5 == 1 || turnOnTimerDay6 == 1
					|| turnOnTimerDay7 == 1) {
				isEvent = true;
			}
		}
		return isEvent;
	}

	/**
	 * Uses the slot that getSmartHomePos returns for aidsh. It is enough for either side to have
	 * its timer on with at least one day equal to 1.
	 */
	public static boolean isSmartHomeTimerTimer(Context ctx, int aidsh) {
		SharedPreferences prefs;
		prefs = ctx.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		boolean isEvent = false;
		int smartHomeCount = 0;
		smartHomeCount = prefs.getInt("smartHomeCount", 0);
		int smartHomeId = getSmartHomePos(ctx, aidsh);
		boolean turnOnTimerLeft = prefs.getBoolean("smartHome" + smartHomeId
				+ "TurnOnTimerLeft", false);
		boolean turnOnTimerRight = prefs.getBoolean("smartHome" + smartHomeId
				+ "TurnOnTimerRight", false);
		if (turnOnTimerLeft) {
			int turnOnTimerDay1Left = prefs.getInt("smartHome" + smartHomeId
					+ "TurnOnTimerDay1Left", 0);
			int turnOnTimerDay2Left = prefs.getInt("smartHome" + smartHomeId
					+ "TurnOnTimerDay2Left", 0);
			int turnOnTimerDay3Left = prefs.getInt("smartHome" + smartHomeId
					+ "TurnOnTimerDay3Left", 0);
			int turnOnTimerDay4Left = prefs.getInt("smartHome" + smartHomeId
					+ "TurnOnTimerDay4Left", 0);
			int turnOnTimerDay5Left = prefs.getInt("smartHome" + smartHomeId
					+ "TurnOnTimerDay5Left", 0);
			int turnOnTimerDay6Left = prefs.getInt("smartHome" + smartHomeId
					+ "TurnOnTimerDay6Left", 0);
			int turnOnTimerDay7Left = prefs.getInt("smartHome" + smartHomeId
					+ "TurnOnTimerDay7Left", 0);
			if (turnOnTimerDay1Left == 1 || turnOnTimerDay2Left == 1
					|| turnOnTimerDay3Left == 1 || turnOnTimerDay4Left == 1
					|| turnOnTimerDay5Left == 1 || turnOnTimerDay6Left == 1
					|| turnOnTimerDay7Left == 1) {
				isEvent = true;
			}
		}
		// This is checked even when the left side already matched. The result stays true either
		// way.
		if (turnOnTimerRight) {
			int turnOnTimerDay1Right = prefs.getInt("smartHome" + smartHomeId
					+ "TurnOnTimerDay1Right", 0);
			int turnOnTimerDay2Right = prefs.getInt("smartHome" + smartHomeId
					+ "TurnOnTimerDay2Right", 0);
			int turnOnTimerDay3Right = prefs.getInt("smartHome" + smartHomeId
					+ "TurnOnTimerDay3Right", 0);
			int turnOnTimerDay4Right = prefs.getInt("smartHome" + smartHomeId
					+ "TurnOnTimerDay4Right", 0);
			int turnOnTimerDay5Right = prefs.getInt("smartHome" + smartHomeId
					+ "TurnOnTimerDay5Right", 0);
			int turnOnTimerDay6Right = prefs.getInt("smartHome" + smartHomeId
					+ "TurnOnTimerDay6Right", 0);
			int turnOnTimerDay7Right = prefs.getInt("smartHome" + smartHomeId
					+ "TurnOnTimerDay7Right", 0);
			if (turnOnTimerDay1Right == 1 || turnOnTimerDay2Right == 1
					|| turnOnTimerDay3Right == 1 || turnOnTimerDay4Right == 1
					|| turnOnTimerDay5Right == 1 || turnOnTimerDay6Right == 1
					|| turnOnTimerDay7Right == 1) {
				isEvent = true;
			}
		}
		return isEvent;
	}

    /*
     * Every method reads the private "AlarmTab_Prefs" file (mode 0). Keys are built as prefix + index
     * + suffix. Each loop runs from 0 to the stored count, and a missing count reads as 0, so a
     * missing count means no entries are visited.
     */


    /**
     * True only when the entry at the position from getSmartHomePos has a Left or Right timer flag
     * on and hasSmartHomeSensorEvent also reports true for mid.
     */
    public static boolean isSmartHomeTimerEvent(Context context, int mid) {
        boolean result = false;
        SharedPreferences sharedPreferences = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        int smartHomeCount = sharedPreferences.getInt("smartHomeCount", 0);
        int sh_pos = SensorFunctions.getSmartHomePos(context, mid);
        // These keys are built from sh_pos, not from a loop index, so they read whatever entry
        // that position names.
        boolean turnOnTimerLeft = sharedPreferences.getBoolean("smartHome" + sh_pos + "TurnOnTimerLeft", false);
        boolean turnOnTimerRight = sharedPreferences.getBoolean("smartHome" + sh_pos + "TurnOnTimerRight", false);

        if (turnOnTimerLeft || turnOnTimerRight) {
            // The event lookup runs only after a timer flag is found on.
            boolean result_event = SensorFunctions.hasSmartHomeSensorEvent(context, mid);
            if(result_event) result = true;
        }
        return result;
    }

    /**
     * Only the Right sensor type and the Right act timer are compared; the Left keys are never
     * read. The key name with "TypeType" must match the name used when the value was written.
     */
    public static boolean isSmartHomeActTimerSwitcher(Context context, int sensorType) {
        boolean result = false;
        SharedPreferences sharedPreferences = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        int smartHomeCount = sharedPreferences.getInt("smartHomeCount", 0);
        for(int s =0; s<smartHomeCount; s++){
            int sensor_type = sharedPreferences.getInt("smartHome" + s + "TurnOnSensorTypeTypeRight", 0);
            boolean turnOnActTimerRight = sharedPreferences.getBoolean("smartHome" + s + "TurnOnActTimerRight", false);
            // A matching type alone is not enough; the Right act timer must also be on. The first
            // such entry ends the loop.
            if(sensor_type == sensorType) {
                if (turnOnActTimerRight) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public static boolean isSmartHomeActTimerMID(Context context, int mid){
        boolean result = false;
        SharedPreferences sharedPreferences = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        int smartHomeCount = sharedPreferences.getInt("smartHomeCount", 0);
        for(int s =0; s<smartHomeCount; s++){
            int smartHomeMID = sharedPreferences.getInt("smartHome" + s + "MID", 0);
            boolean turnOnSensorEventLeft = sharedPreferences.getBoolean("smartHome" + s + "TurnOnSensorEventLeft", false);
            boolean turnOnSensorEventRight = sharedPreferences.getBoolean("smartHome" + s + "TurnOnSensorEventRight", false);
            boolean turnOnSensorEvent2Left = sharedPreferences.getBoolean("smartHome" + s + "TurnOnSensorEvent2Left", false);
            boolean turnOnSensorEvent2Right = sharedPreferences.getBoolean("smartHome" + s + "TurnOnSensorEvent2Right", false);
            boolean turnOnSensorEvent3Left = sharedPreferences.getBoolean("smartHome" + s + "TurnOnSensorEvent3Left", false);
            boolean turnOnSensorEvent3Right = sharedPreferences.getBoolean("smartHome" + s + "TurnOnSensorEvent3Right", false);

            boolean turnOnActTimerLeft = sharedPreferences.getBoolean("smartHome" + s + "TurnOnActTimerLeft", false);
            boolean turnOnActTimerRight = sharedPreferences.getBoolean("smartHome" + s + "TurnOnActTimerRight", false);

            // The branches run in a fixed order: the three Right event slots, then the three Left
            // ones. An event slot counts only when its flag is on, its stored MID equals mid, and
            // the act timer on that same side is on. A Left event match with only the Right act
            // timer on does not count. The loop stops at the first match.
            if((turnOnSensorEventRight && sharedPreferences.getInt("smartHome" + s + "TurnOnSensorEventMIDRight", 0) == mid) && turnOnActTimerRight){
                result = true;
                break;
            } else if((turnOnSensorEvent2Right && sharedPreferences.getInt("smartHome" + s + "TurnOnSensorEvent2MIDRight", 0) == mid) && turnOnActTimerRight) {
                result = true;
                break;
            } else if((turnOnSensorEvent3Right && sharedPreferences.getInt("smartHome" + s + "TurnOnSensorEvent3MIDRight", 0) == mid) && turnOnActTimerRight) {
                result = true;
                break;
            } else if((turnOnSensorEventLeft && sharedPreferences.getInt("smartHome" + s + "TurnOnSensorEventMIDLeft", 0) == mid) && turnOnActTimerLeft){
                result = true;
                break;
            } else if((turnOnSensorEvent2Left && sharedPreferences.getInt("smartHome" + s + "TurnOnSensorEvent2MIDLeft", 0) == mid) && turnOnActTimerLeft) {
                result = true;
                break;
            } else if((turnOnSensorEvent3Left && sharedPreferences.getInt("smartHome" + s + "TurnOnSensorEvent3MIDLeft", 0) == mid) && turnOnActTimerLeft) {
                result = true;
                break;
            }
        }
        // This logs at error level under tag SH_POS_TIMER on every call, whatever the result.
        Log.e("SH_POS_TIMER", result + "");
        return result;
    }

    /**
     * Returns the MID of the first smart home entry whose sensor event slot points at mid on a
     * side with its act timer on.
     */
    public static int getSmartHomeActTimerSHMID(Context context, int mid){
        // This stays -1 when nothing matches, including when smartHomeCount is 0. A matching entry
        // with no stored MID returns 0, not -1.
        int result = -1;
        SharedPreferences sharedPreferences = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        int smartHomeCount = sharedPreferences.getInt("smartHomeCount", 0);
        for(int s =0; s<smartHomeCount; s++){
            int smartHomeMID = sharedPreferences.getInt("smartHome" + s + "MID", 0);
            boolean turnOnSensorEventLeft = sharedPreferences.getBoolean("smartHome" + s + "TurnOnSensorEventLeft", false);
            boolean turnOnSensorEventRight = sharedPreferences.getBoolean("smartHome" + s + "TurnOnSensorEventRight", false);
            boolean turnOnSensorEvent2Left = sharedPreferences.getBoolean("smartHome" + s + "TurnOnSensorEvent2Left", false);
            boolean turnOnSensorEvent2Right = sharedPreferences.getBoolean("smartHome" + s + "TurnOnSensorEvent2Right", false);
            boolean turnOnSensorEvent3Left = sharedPreferences.getBoolean("smartHome" + s + "TurnOnSensorEvent3Left", false);
            boolean turnOnSensorEvent3Right = sharedPreferences.getBoolean("smartHome" + s + "TurnOnSensorEvent3Right", false);

            boolean turnOnActTimerLeft = sharedPreferences.getBoolean("smartHome" + s + "TurnOnActTimerLeft", false);
            boolean turnOnActTimerRight = sharedPreferences.getBoolean("smartHome" + s + "TurnOnActTimerRight", false);

            // Matching follows the same rules and order as isSmartHomeActTimerMID. The first entry
            // by index wins, even if later entries also match.
            if((turnOnSensorEventRight && sharedPreferences.getInt("smartHome" + s + "TurnOnSensorEventMIDRight", 0) == mid) && turnOnActTimerRight) {
                result = smartHomeMID;
                break;
            } else if((turnOnSensorEvent2Right && sharedPreferences.getInt("smartHome" + s + "TurnOnSensorEvent2MIDRight", 0) == mid) && turnOnActTimerRight) {
                result = smartHomeMID;
                break;
            } else if((turnOnSensorEvent3Right && sharedPreferences.getInt("smartHome" + s + "TurnOnSensorEvent3MIDRight", 0) == mid) && turnOnActTimerRight) {
                result = smartHomeMID;
                break;
            } else if((turnOnSensorEventLeft && sharedPreferences.getInt("smartHome" + s + "TurnOnSensorEventMIDLeft", 0) == mid) && turnOnActTimerLeft) {
                result = smartHomeMID;
                break;
            } else if((turnOnSensorEvent2Left && sharedPreferences.getInt("smartHome" + s + "TurnOnSensorEvent2MIDLeft", 0) == mid) && turnOnActTimerLeft) {
                result = smartHomeMID;
                break;
            } else if((turnOnSensorEvent3Left && sharedPreferences.getInt("smartHome" + s + "TurnOnSensorEvent3MIDLeft", 0) == mid) && turnOnActTimerLeft) {
                result = smartHomeMID;
                break;
            }
        }
        return result;
    }

    /**
     * True if any voice entry has its timer on and at least one of its seven day flags is exactly
     * 1. Any other nonzero day value does not count.
     */
    public static boolean isSHVoiceTimer(Context context) {
        boolean result = false;
        SharedPreferences sharedPreferences = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        int smartHomeVoiceCount = sharedPreferences.getInt("smartHomeVoiceCount", 0);
        for(int s =0; s<smartHomeVoiceCount; s++){
            boolean turnOnTimer = sharedPreferences.getBoolean("smartHomeVoice" + s + "TurnOnTimer", false);
            if(turnOnTimer){
                int turnOnTimerDay1 = sharedPreferences.getInt("smartHomeVoice" + s + "TurnOnTimerDay1", 0);
                int turnOnTimerDay2 = sharedPreferences.getInt("smartHomeVoice" + s + "TurnOnTimerDay2", 0);
                int turnOnTimerDay3 = sharedPreferences.getInt("smartHomeVoice" + s + "TurnOnTimerDay3", 0);
                int turnOnTimerDay4 = sharedPreferences.getInt("smartHomeVoice" + s + "TurnOnTimerDay4", 0);
                int turnOnTimerDay5 = sharedPreferences.getInt("smartHomeVoice" + s + "TurnOnTimerDay5", 0);
                int turnOnTimerDay6 = sharedPreferences.getInt("smartHomeVoice" + s + "TurnOnTimerDay6", 0);
                int turnOnTimerDay7 = sharedPreferences.getInt("smartHomeVoice" + s + "TurnOnTimerDay7", 0);
                // The loop does not break, so later entries are still read after a match.
                if(turnOnTimerDay1 == 1 || turnOnTimerDay2 == 1 || turnOnTimerDay3 == 1 || turnOnTimerDay4 == 1 || turnOnTimerDay5 == 1 || turnOnTimerDay6 == 1 || turnOnTimerDay7 == 1)
                    result = true;
            }
        }
        return result;
    }

    /**
     * Left and Right each have their own on flag and seven day flags. One qualifying side on any
     * entry is enough.
     */
    public static boolean isSmartHomeTimer(Context context) {
        boolean result = false;
        SharedPreferences sharedPreferences = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        int smartHomeCount = sharedPreferences.getInt("smartHomeCount", 0);
        for(int s =0; s<smartHomeCount; s++){
            boolean turnOnTimerLeft = sharedPreferences.getBoolean("smartHome" + s + "TurnOnTimerLeft", false);
            boolean turnOnTimerRight = sharedPreferences.getBoolean("smartHome" + s + "TurnOnTimerRight", false);
            if(turnOnTimerLeft){
                int turnOnTimerDay1 = sharedPreferences.getInt("smartHome" + s + "TurnOnTimerDay1Left", 0);
                int turnOnTimerDay2 = sharedPreferences.getInt("smartHome" + s + "TurnOnTimerDay2Left", 0);
                int turnOnTimerDay3 = sharedPreferences.getInt("smartHome" + s + "TurnOnTimerDay3Left", 0);
                int turnOnTimerDay4 = sharedPreferences.getInt("smartHome" + s + "TurnOnTimerDay4Left", 0);
                int turnOnTimerDay5 = sharedPreferences.getInt("smartHome" + s + "TurnOnTimerDay5Left", 0);
                int turnOnTimerDay6 = sharedPreferences.getInt("smartHome" + s + "TurnOnTimerDay6Left", 0);
                int turnOnTimerDay7 = sharedPreferences.getInt("smartHome" + s + "TurnOnTimerDay7Left", 0);
                if(turnOnTimerDay1 == 1 || turnOnTimerDay2 == 1 || turnOnTimerDay3 == 1 || turnOnTimerDay4 == 1 || turnOnTimerDay5 == 1 || turnOnTimerDay6 == 1 || turnOnTimerDay7 == 1)
                    result = true;
            }
            if(turnOnTimerRight){
                int turnOnTimerDay1 = sharedPreferences.getInt("smartHome" + s + "TurnOnTimerDay1Right", 0);
                int turnOnTimerDay2 = sharedPreferences.getInt("smartHome" + s + "TurnOnTimerDay2Right", 0);
                int turnOnTimerDay3 = sharedPreferences.getInt("smartHome" + s + "TurnOnTimerDay3Right", 0);
                int turnOnTimerDay4 = sharedPreferences.getInt("smartHome" + s + "TurnOnTimerDay4Right", 0);
                int turnOnTimerDay5 = sharedPreferences.getInt("smartHome" + s + "TurnOnTimerDay5Right", 0);
                int turnOnTimerDay6 = sharedPreferences.getInt("smartHome" + s + "TurnOnTimerDay6Right", 0);
                int turnOnTimerDay7 = sharedPreferences.getInt("smartHome" + s + "TurnOnTimerDay7Right", 0);
                if(turnOnTimerDay1 == 1 || turnOnTimerDay2 == 1 || turnOnTimerDay3 == 1 || turnOnTimerDay4 == 1 || turnOnTimerDay5 == 1 || turnOnTimerDay6 == 1 || turnOnTimerDay7 == 1)
                    result = true;
            }
        }
        return result;
    }

    /**
     * Same rule as isSmartHomeTimer, but applied to the act timer flags and their own day keys.
     */
    public static boolean isSmartHomeActTimer(Context context) {
        boolean result = false;
        SharedPreferences sharedPreferences = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        int smartHomeCount = sharedPreferences.getInt("smartHomeCount", 0);
        for(int s =0; s<smartHomeCount; s++){
            boolean turnOnActTimerLeft = sharedPreferences.getBoolean("smartHome" + s + "TurnOnActTimerLeft", false);
            boolean turnOnActTimerRight = sharedPreferences.getBoolean("smartHome" + s + "TurnOnActTimerRight", false);
            if(turnOnActTimerLeft){
                int turnOnActTimerDay1 = sharedPreferences.getInt("smartHome" + s + "TurnOnActTimerDay1Left", 0);
                int turnOnActTimerDay2 = sharedPreferences.getInt("smartHome" + s + "TurnOnActTimerDay2Left", 0);
                int turnOnActTimerDay3 = sharedPreferences.getInt("smartHome" + s + "TurnOnActTimerDay3Left", 0);
                int turnOnActTimerDay4 = sharedPreferences.getInt("smartHome" + s + "TurnOnActTimerDay4Left", 0);
                int turnOnActTimerDay5 = sharedPreferences.getInt("smartHome" + s + "TurnOnActTimerDay5Left", 0);
                int turnOnActTimerDay6 = sharedPreferences.getInt("smartHome" + s + "TurnOnActTimerDay6Left", 0);
                int turnOnActTimerDay7 = sharedPreferences.getInt("smartHome" + s + "TurnOnActTimerDay7Left", 0);
                if(turnOnActTimerDay1 == 1 || turnOnActTimerDay2 == 1 || turnOnActTimerDay3 == 1 || turnOnActTimerDay4 == 1 || turnOnActTimerDay5 == 1 || turnOnActTimerDay6 == 1 || turnOnActTimerDay7 == 1)
                    result = true;
            }
            if(turnOnActTimerRight){
                int turnOnActTimerDay1 = sharedPreferences.getInt("smartHome" + s + "TurnOnActTimerDay1Right", 0);
                int turnOnActTimerDay2 = sharedPreferences.getInt("smartHome" + s + "TurnOnActTimerDay2Right", 0);
                int turnOnActTimerDay3 = sharedPreferences.getInt("smartHome" + s + "TurnOnActTimerDay3Right", 0);
                int turnOnActTimerDay4 = sharedPreferences.getInt("smartHome" + s + "TurnOnActTimerDay4Right", 0);
                int turnOnActTimerDay5 = sharedPreferences.getInt("smartHome" + s + "TurnOnActTimerDay5Right", 0);
                int turnOnActTimerDay6 = sharedPreferences.getInt("smartHome" + s + "TurnOnActTimerDay6Right", 0);
                int turnOnActTimerDay7 = sharedPreferences.getInt("smartHome" + s + "TurnOnActTimerDay7Right", 0);
                if(turnOnActTimerDay1 == 1 || turnOnActTimerDay2 == 1 || turnOnActTimerDay3 == 1 || turnOnActTimerDay4 == 1 || turnOnActTimerDay5 == 1 || turnOnActTimerDay6 == 1 || turnOnActTimerDay7 == 1)
                    result = true;
            }
        }
        return result;
    }

    /**
     * Returns voice entry indexes, not MIDs, in ascending order. The list is empty when no entry
     * qualifies.
     */
    public static ArrayList<Integer> getSHVoiceTimerSensors(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        ArrayList<Integer> dataMap = new ArrayList<>();
        int smartHomeVoiceCount = sharedPreferences.getInt("smartHomeVoiceCount", 0);
        for(int s =0; s<smartHomeVoiceCount; s++){
            boolean turnOnTimer = sharedPreferences.getBoolean("smartHomeVoice" + s + "TurnOnTimer", false);
            if(turnOnTimer){
                int turnOnTimerDay1 = sharedPreferences.getInt("smartHomeVoice" + s + "TurnOnTimerDay1", 0);
                int turnOnTimerDay2 = sharedPreferences.getInt("smartHomeVoice" + s + "TurnOnTimerDay2", 0);
                int turnOnTimerDay3 = sharedPreferences.getInt("smartHomeVoice" + s + "TurnOnTimerDay3", 0);
                int turnOnTimerDay4 = sharedPreferences.getInt("smartHomeVoice" + s + "TurnOnTimerDay4", 0);
                int turnOnTimerDay5 = sharedPreferences.getInt("smartHomeVoice" + s + "TurnOnTimerDay5", 0);
                int turnOnTimerDay6 = sharedPreferences.getInt("smartHomeVoice" + s + "TurnOnTimerDay6", 0);
                int turnOnTimerDay7 = sharedPreferences.getInt("smartHomeVoice" + s + "TurnOnTimerDay7", 0);
                if(turnOnTimerDay1 == 1 || turnOnTimerDay2 == 1 || turnOnTimerDay3 == 1 || turnOnTimerDay4 == 1 || turnOnTimerDay5 == 1 || turnOnTimerDay6 == 1 || turnOnTimerDay7 == 1)
                    dataMap.add(s);
            }
        }
        return dataMap;
    }

    /**
     * Adds one MID per qualifying side, so an entry with both sides qualifying appears twice. An
     * entry with no stored MID adds 0.
     */
    public static ArrayList<Integer> getSmartHomeTimerSensors(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        ArrayList<Integer> dataMap = new ArrayList<>();
        int smartHomeCount = sharedPreferences.getInt("smartHomeCount", 0);
        for(int s =0; s<smartHomeCount; s++){
            int sensorAlarmDevice = sharedPreferences.getInt("smartHome" + s + "MID", 0);
            boolean turnOnTimerLeft = sharedPreferences.getBoolean("smartHome" + s + "TurnOnTimerLeft", false);
            boolean turnOnTimerRight = sharedPreferences.getBoolean("smartHome" + s + "TurnOnTimerRight", false);
            if(turnOnTimerLeft){
                int turnOnTimerDay1 = sharedPreferences.getInt("smartHome" + s + "TurnOnTimerDay1Left", 0);
                int turnOnTimerDay2 = sharedPreferences.getInt("smartHome" + s + "TurnOnTimerDay2Left", 0);
                int turnOnTimerDay3 = sharedPreferences.getInt("smartHome" + s + "TurnOnTimerDay3Left", 0);
                int turnOnTimerDay4 = sharedPreferences.getInt("smartHome" + s + "TurnOnTimerDay4Left", 0);
                int turnOnTimerDay5 = sharedPreferences.getInt("smartHome" + s + "TurnOnTimerDay5Left", 0);
                int turnOnTimerDay6 = sharedPreferences.getInt("smartHome" + s + "TurnOnTimerDay6Left", 0);
                int turnOnTimerDay7 = sharedPreferences.getInt("smartHome" + s + "TurnOnTimerDay7Left", 0);
                if(turnOnTimerDay1 == 1 || turnOnTimerDay2 == 1 || turnOnTimerDay3 == 1 || turnOnTimerDay4 == 1 || turnOnTimerDay5 == 1 || turnOnTimerDay6 == 1 || turnOnTimerDay7 == 1)
                    dataMap.add(sensorAlarmDevice);
            }
            if(turnOnTimerRight){
                int turnOnTimerDay1 = sharedPreferences.getInt("smartHome" + s + "TurnOnTimerDay1Right", 0);
                int turnOnTimerDay2 = sharedPreferences.getInt("smartHome" + s + "TurnOnTimerDay2Right", 0);
                int turnOnTimerDay3 = sharedPreferences.getInt("smartHome" + s + "TurnOnTimerDay3Right", 0);
                int turnOnTimerDay4 = sharedPreferences.getInt("smartHome" + s + "TurnOnTimerDay4Right", 0);
                int turnOnTimerDay5 = sharedPreferences.getInt("smartHome" + s + "TurnOnTimerDay5Right", 0);
                int turnOnTimerDay6 = sharedPreferences.getInt("smartHome" + s + "TurnOnTimerDay6Right", 0);
                int turnOnTimerDay7 = sharedPreferences.getInt("smartHome" + s + "TurnOnTimerDay7Right", 0);
                if(turnOnTimerDay1 == 1 || turnOnTimerDay2 == 1 || turnOnTimerDay3 == 1 || turnOnTimerDay4 == 1 || turnOnTimerDay5 == 1 || turnOnTimerDay6 == 1 || turnOnTimerDay7 == 1)
                    dataMap.add(sensorAlarmDevice);
            }
        }
        return dataMap;
    }

    /**
     * Uses the same conditions and the same order as getSmartHomeTimerSensors but adds 1 for a
     * Left timer and 2 for a Right timer. The two lists therefore line up element by element. For
     * example, an entry with MID 5 whose sides both qualify gives [5, 5] there and [1, 2] here.
     */
    public static ArrayList<Integer> getSmartHomeTimerConns(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        ArrayList<Integer> dataMap = new ArrayList<>();
        int smartHomeCount = sharedPreferences.getInt("smartHomeCount", 0);
        for(int s =0; s<smartHomeCount; s++){
            int sensorAlarmDevice = sharedPreferences.getInt("smartHome" + s + "MID", 0);
            boolean turnOnTimerLeft = sharedPreferences.getBoolean("smartHome" + s + "TurnOnTimerLeft", false);
            boolean turnOnTimerRight = sharedPreferences.getBoolean("smartHome" + s + "TurnOnTimerRight", false);
            if(turnOnTimerLeft){
                int turnOnTimerDay1 = sharedPreferences.getInt("smartHome" + s + "TurnOnTimerDay1Left", 0);
                int turnOnTimerDay2 = sharedPreferences.getInt("smartHome" + s + "TurnOnTimerDay2Left", 0);
                int turnOnTimerDay3 = sharedPreferences.getInt("smartHome" + s + "TurnOnTimerDay3Left", 0);
                int turnOnTimerDay4 = sharedPreferences.getInt("smartHome" + s + "TurnOnTimerDay4Left", 0);
                int turnOnTimerDay5 = sharedPreferences.getInt("smartHome" + s + "TurnOnTimerDay5Left", 0);
                int turnOnTimerDay6 = sharedPreferences.getInt("smartHome" + s + "TurnOnTimerDay6Left", 0);
                int turnOnTimerDay7 = sharedPreferences.getInt("smartHome" + s + "TurnOnTimerDay7Left", 0);
                if(turnOnTimerDay1 == 1 || turnOnTimerDay2 == 1 || turnOnTimerDay3 == 1 || turnOnTimerDay4 == 1 || turnOnTimerDay5 == 1 || turnOnTimerDay6 == 1 || turnOnTimerDay7 == 1)
                    dataMap.add(1);
            }
            if(turnOnTimerRight){
                int turnOnTimerDay1 = sharedPreferences.getInt("smartHome" + s + "TurnOnTimerDay1Right", 0);
                int turnOnTimerDay2 = sharedPreferences.getInt("smartHome" + s + "TurnOnTimerDay2Right", 0);
                int turnOnTimerDay3 = sharedPreferences.getInt("smartHome" + s + "TurnOnTimerDay3Right", 0);
                int turnOnTimerDay4 = sharedPreferences.getInt("smartHome" + s + "TurnOnTimerDay4Right", 0);
                int turnOnTimerDay5 = sharedPreferences.getInt("smartHome" + s + "TurnOnTimerDay5Right", 0);
                int turnOnTimerDay6 = sharedPreferences.getInt("smartHome" + s + "TurnOnTimerDay6Right", 0);
                int turnOnTimerDay7 = sharedPreferences.getInt("smartHome" + s + "TurnOnTimerDay7Right", 0);
                if(turnOnTimerDay1 == 1 || turnOnTimerDay2 == 1 || turnOnTimerDay3 == 1 || turnOnTimerDay4 == 1 || turnOnTimerDay5 == 1 || turnOnTimerDay6 == 1 || turnOnTimerDay7 == 1)
                    dataMap.add(2);
            }
        }
        return dataMap;
    }

    // true if at least one smart home output is switched on and its switch timer has not run out
    public static boolean isSmartHomeOn(Context context){
        boolean result = false;
        SharedPreferences sharedPreferences = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        int smartHomeCount = sharedPreferences.getInt("smartHomeCount", 0);
        long currentTime = System.currentTimeMillis();
        // There is no break, so every entry is read even after one is found on. The result is
        // false when smartHomeCount is 0.
        for(int s =0; s<smartHomeCount; s++){
            // Only the Right switch keys are read here, so Left switch state never affects the
            // result. Only the exact value 1 counts as switched on.
            int lastSwitchRight = sharedPreferences.getInt("smartHome" + s + "LastSwitchRight", 0);
            int lastSwitchTimerRight = sharedPreferences.getInt("smartHome" + s + "LastSwitchTimerRight", 0);
            // A missing switch time defaults to 0, so an output with a valid timer but no stored
            // time counts as timed out at any real clock time.
            long lastSwitchTimeRight = sharedPreferences.getLong("smartHome" + s + "LastSwitchTimeRight", 0);
            if(lastSwitchRight == 1){
                // A timer of 0, a negative timer, or one of 99999999 or more means no timer, and
                // the output counts as on for as long as its switch state is 1.
                if(lastSwitchTimerRight > 0 && lastSwitchTimerRight < 99999999){
                    // The stored timer is in seconds and the switch time in milliseconds, so the
                    // timer is scaled by 1000. The cast to long comes before the multiply because
                    // a timer near the 99999999 cap times 1000 would overflow int. For example,
                    // with a timer of 60 switched on at time T, at T + 61000 the left side is T +
                    // 1000, which is greater than T, so the output counts as timed out.
                    if(currentTime - ((long)lastSwitchTimerRight * 1000) > lastSwitchTimeRight){
                        // time out
                    } else {
                        result = true;
                    }
                } else {
                    // no switch timer set - stays on
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Every sensor of this type gets the floor name stored as floorName0, or an empty string if
     * that key is missing.
     */
    public static void fixSensorFloor(Context context, int sensorType){
        SharedPreferences sharedPreferences = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        int sensorCount = sharedPreferences.getInt("sensorCount", 0);
        String floorName_0 = sharedPreferences.getString("floorName0", "");
        for(int s =0; s<sensorCount; s++){
            int type = sharedPreferences.getInt("sensor" + s + "Type", 0);
            // Each match is written with its own synchronous commit, so earlier matches stay saved
            // even if a later write fails.
            if(type == sensorType)
                sharedPreferences.edit().putString("sensor"+ s +"Floor", floorName_0).commit();
        }
    }

    /**
     * Compares each smart home MID against sensor_type. Because there is no break, the last
     * matching entry's Type wins. The result is 0 when nothing matches or the Type key is missing.
     */
    public static int getSensorTypeSH(Context context, int sensor_type){
        SharedPreferences sharedPreferences = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        int result = 0;
        int count = sharedPreferences.getInt("smartHomeCount", 0);
        for (int i = 0; i < count; i++){
            int mid = sharedPreferences.getInt("smartHome"+i+"MID", 0);
            if(mid == sensor_type) result = sharedPreferences.getInt("smartHome"+i+"Type", 0);
        }
        return result;
    }

    /**
     * Only 12 gives "NO"; every other value, including 0 and negative values, gives "NC".
     */
    public static String getNCNO(int turnOff){
        String result = "NC";
        if(turnOff == 12) {
            result = "NO";
        }
        return result;
    }

    /**
     * Returns 2 or 3 for the listed types and 1 for every other value, so an unknown type falls
     * into group 1.
     */
    public static int getSensorHardwareType(int type){
        int result = 1;
        if(type == 2 || type == 1 || type == 3 || type == 38){
            result =  2;
        } else if(type == 35 || type == 36 || type == 14 ||
            type == 42 || type == 7 || type == 6 ||
                type == 20 || type == 12 || type == 21 ||
                type == 40 || type == 37){
            result = 3;
        }
        return  result;
    }

    /**
     * True only for the exact values listed, which include negative ones. Every other value gives
     * false.
     */
    public static boolean isSensorTypeAIS(int type){
        if (type == 41 ||type == -20 ||type == -21 ||type == -22 ||type == -23 ||
                type == -24||type == -25 ||type == -26 ||type == -27 ||type == -28 ||type == -29 ||
                type == -30 ||type == -31) {
            return true;
        } else {
            return false;
        }
    }

}
