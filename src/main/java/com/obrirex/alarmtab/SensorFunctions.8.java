package com.obrirex.alarmtab;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SensorFunctions {

    /**
     * Scans the event log from newest to oldest over at most the last 500 entries, keeping only
     * entries whose address matches the sensor picked by getSensorNumber for desiredSensorTypeMID.
     * It returns the time of the newest entry that qualifies and is not masked by a newer paired
     * entry. It returns 0 when nothing qualifies.
     */
    public static long getprevSensorDoorWindowTimestamp(Context context, int base, int desiredSensorTypeMID, int desiredEventLogFunction) {
        SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", 0);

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
                    else if (eventLogfunction == 3 || (eventLogfunction == 5 && desiredSensorType != 5)) doorNative = true;
                    else if (eventLogfunction == 4) {
                        // A 4 entry is returned only if no newer 3, or 5 on a non-type-5 sensor,
                        // came first. Type-5 sensors can also set doorNative through code 9.
                        if (!doorNative) return eventLogTime;
                    }
                    else if (eventLogfunction == 6) {
                        // For sensor type 5, a 6 entry is masked by a newer 5 or 7. For other
                        // types it is masked by a newer 3 or 5.
                        if (desiredSensorType == 5) {
                            if (!doorAIS) return eventLogTime;
                        }
                        else {
                            if (!doorNative) return eventLogTime;
                        }

                    }
                    else if ((eventLogfunction == 7 && desiredSensorType == 5) || (eventLogfunction == 5 && desiredSensorType == 5)) doorAIS = true;
                    else if (eventLogfunction == 8) {
                        // A code 8 entry can only be returned for sensor type 5. For other types
                        // it is read and dropped.
                        if (desiredSensorType == 5) {
                            if (!doorAIS) return eventLogTime;
                        }
                    }
                    else if ((eventLogfunction == 9 && desiredSensorType == 5)) doorNative = true;
                    else if ((eventLogfunction == 10 && desiredSensorType == 5)) {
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
        SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", 0);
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
        SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", 0);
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
        SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", 0);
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
        SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", 0);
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
        SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", 0);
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
        SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", 0);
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
        SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", 0);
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
        SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", 0);
        int sensorCount = prefs.getInt("sensorCount", 0);
        String answer = "";
        for (int i = 0; i < sensorCount; i++) {
            int myMID = prefs.getInt("sensor" + i + "MID", 0);
            if (myMID == desiredMID) answer = prefs.getString("sensor" + i + "Caption", "");
        }
        return answer;
    }

    public static String getSensorAddress(Context context, int desiredMID) {
        SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", 0);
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
        SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", 0);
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
        SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", 0);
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
        SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", 0);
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
        SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", 0);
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
        SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", 0);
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
                    if (floorStr.equals(floorThis) || (sensorType == 36)) result = true; //EMERGENCY is shown on every floor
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
        SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", 0);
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
        SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", 0);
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
        SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", 0);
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
}
