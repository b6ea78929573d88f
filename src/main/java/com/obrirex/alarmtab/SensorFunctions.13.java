package com.obrirex.alarmtab;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;

/**
 * Every method reads the private "AlarmTab_Prefs" file (mode 0). Keys are built as prefix + index
 * + suffix. Each loop runs from 0 to the stored count, and a missing count reads as 0, so a
 * missing count means no entries are visited.
 */
public class SensorFunctions {

    /**
     * True only when the entry at the position from getSmartHomePos has a Left or Right timer flag
     * on and hasSmartHomeSensorEvent also reports true for mid.
     */
    public static boolean isSmartHomeTimerEvent(Context context, int mid) {
        boolean result = false;
        SharedPreferences sharedPreferences = context.getSharedPreferences("AlarmTab_Prefs", 0);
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
        SharedPreferences sharedPreferences = context.getSharedPreferences("AlarmTab_Prefs", 0);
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
        SharedPreferences sharedPreferences = context.getSharedPreferences("AlarmTab_Prefs", 0);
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
        SharedPreferences sharedPreferences = context.getSharedPreferences("AlarmTab_Prefs", 0);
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
        SharedPreferences sharedPreferences = context.getSharedPreferences("AlarmTab_Prefs", 0);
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
        SharedPreferences sharedPreferences = context.getSharedPreferences("AlarmTab_Prefs", 0);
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
        SharedPreferences sharedPreferences = context.getSharedPreferences("AlarmTab_Prefs", 0);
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
        SharedPreferences sharedPreferences = context.getSharedPreferences("AlarmTab_Prefs", 0);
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
        SharedPreferences sharedPreferences = context.getSharedPreferences("AlarmTab_Prefs", 0);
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
        SharedPreferences sharedPreferences = context.getSharedPreferences("AlarmTab_Prefs", 0);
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
        SharedPreferences sharedPreferences = context.getSharedPreferences("AlarmTab_Prefs", 0);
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
        SharedPreferences sharedPreferences = context.getSharedPreferences("AlarmTab_Prefs", 0);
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
        SharedPreferences sharedPreferences = context.getSharedPreferences("AlarmTab_Prefs", 0);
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
                type == -24||type == -25 ||type == -27 ||type == -28 ||type == -29 ||
                type == -30 ||type == -31) {
            return true;
        } else {
            return false;
        }
    }

}
