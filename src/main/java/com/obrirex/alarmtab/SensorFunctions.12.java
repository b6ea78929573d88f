package com.obrirex.alarmtab;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * Every method reads the private preferences file "AlarmTab_Prefs" and writes nothing. Keys are a
 * prefix, a slot index and a suffix, so slot 3's MID is stored under "smartHome3MID". Only slots 0
 * to count-1 are read, so a count of 0 or less gives an empty list or false, and keys above the
 * count are ignored.
 */
public class SensorFunctions {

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
}
