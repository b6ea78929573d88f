package com.obrirex.alarmtab;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * Static helpers over the "AlarmTab_Prefs" store. Each list (cameras, sensors, event log,
 * warnings) is kept as a count key plus indexed keys such as "warningTime"+i. Valid slots run from
 * 0 to count-1.
 */
public class SensorFunctions {

    // CAMERA FUNCTIONS

    public static ArrayList<Integer> getCamerasOnFloor(Context context, String floor){
        SharedPreferences sharedPref = context.getSharedPreferences( "AlarmTab_Prefs", 0);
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
        SharedPreferences sharedPref = context.getSharedPreferences( "AlarmTab_Prefs", 0);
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
        SharedPreferences sharedPref = context.getSharedPreferences( "AlarmTab_Prefs", 0);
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
        SharedPreferences sharedPref = context.getSharedPreferences( "AlarmTab_Prefs", 0);
        ArrayList<Long> times = new ArrayList<Long>();
        int eventLogCount = sharedPref.getInt("eventLogCount", 0);

        for (int i = eventLogCount-1; i >= 0 ; i--){  // from latest to oldest
            times.add(sharedPref.getLong("eventLogTime"+i, 0));
        }

        return times;
    }

    public static ArrayList<Integer> getAllEventSensors(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences( "AlarmTab_Prefs", 0);
        ArrayList<Integer> sensors = new ArrayList<Integer>();
        int eventLogCount = sharedPref.getInt("eventLogCount", 0);

        for (int i = eventLogCount-1; i >= 0 ; i--){  // from latest to oldest
            sensors.add(getSensorMID(context, sharedPref.getString("eventLogAddress"+i, "")));
        }

        return sensors;
    }

    public static ArrayList<Integer> getAllEventFunctions(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences( "AlarmTab_Prefs", 0);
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
        SharedPreferences sharedPref = context.getSharedPreferences( "AlarmTab_Prefs", 0);

        int sensorPos = getSensorPos(context, sensorId);

        long currentSensorWarningClearedTime = sharedPref.getLong("sensor"+sensorPos+"WarningCleared", 0);  // sensorPos
        // The cleared time only ever moves forward. An older newTime leaves the stored value
        // unchanged.
        if (currentSensorWarningClearedTime < newTime){
            sharedPref.edit().putLong("sensor"+sensorPos+"WarningCleared", newTime).commit();  // sensorPos
        }
    }

    public static int getWarningEventCount(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences( "AlarmTab_Prefs", 0);
        return sharedPref.getInt("warningCount", 0);
    }

    /**
     * Searching newest first means that if several slots share both time and sensor, the highest
     * index is returned. Returns -1 when nothing matches.
     */
    public static int getWarningPos(Context context, long warningTime, int sensorId){
        int warningPos = -1;

        SharedPreferences sharedPref = context.getSharedPreferences( "AlarmTab_Prefs", 0);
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

        SharedPreferences sharedPref = context.getSharedPreferences( "AlarmTab_Prefs", 0);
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

        SharedPreferences sharedPref = context.getSharedPreferences( "AlarmTab_Prefs", 0);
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
        SharedPreferences sharedPref = context.getSharedPreferences( "AlarmTab_Prefs", 0);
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

        SharedPreferences sharedPref = context.getSharedPreferences( "AlarmTab_Prefs", 0);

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
        SharedPreferences sharedPref = context.getSharedPreferences( "AlarmTab_Prefs", 0);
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
        SharedPreferences sharedPref = context.getSharedPreferences( "AlarmTab_Prefs", 0);
        int warningCount = sharedPref.getInt("warningCount", 0);

        if (warningCount>0){
            int newWarningCount = warningCount - 1;
            int countForSensor = 0;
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

                        // remove current one
                        editor.remove("warningTime" + i).commit();
                        editor.remove("warningAddress" + i).commit();
                        editor.remove("warningSensor" + i).commit();
                        editor.remove("warningSensorType" + i).commit();
                        editor.remove("warningFunction" + i).commit();
                        editor.remove("warningDeleted" + i).commit();

                        // move the next warning into this slot, if there is one
                        if (i + 1 < warningCount) {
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
                        editor.putInt("warningCount", newWarningCount).commit();
                    } else {
                        // this is the latest matching warning for this sensor, so set the cleared time for this sensor to be just before it
                        setWarningClearedTime(context, sensorId, thisWarningTime - 1000);
                    }
                }
            }
        }
    }

    public static void checkMultipleWarnings(Context context, int sensorId, int function1, int function2){
        context.getSharedPreferences( "AlarmTab_Prefs", 0);
    }

}
