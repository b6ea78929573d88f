package com.obrirex.alarmtab;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;

@SuppressWarnings("Convert2Diamond")
public class SensorFunctions {
    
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
                            if (sensorType == 2 || sensorType == 1 || sensorType == 3 || sensorType == 5 || sensorType == 25) {
                                sensorNumbers.add(sensorNumber);
                                sensorTypes.add(sensorType);
                                sensorFunctions.add(sensorEvent);
                            }
                        }
                        else if (sensorEvent == 8 || sensorEvent == 10 ) {
                            // 8 and 10 are reported only for type 5 sensors.
                            if (sensorType == 5) {
                                sensorNumbers.add(sensorNumber);
                                sensorTypes.add(sensorType);
                                sensorFunctions.add(sensorEvent);
                            }
                        }
                    }
                    // For type 5 sensors the event before the latest one is reported as well
                    if (sensorType == 5 && sensorPrevTime >= lastSensorWarningClear){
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
                        if (sensorType != 5)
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
                        if( sensorType == 5 ? !bGCBActivated : !bStatusLatch )
                            return logFunction;
                        continue;
                    } else if(logFunction==7){
                        // Function 7 only latches on type 5 sensors, where it hides older 6 and 8
                        // entries.
                        if (sensorType != 5) continue;
                        bGCBActivated = true;
                        continue;
                    } else if(logFunction==8){
                        // 8 and 10 are only ever returned for type 5 sensors. For other types they
                        // are passed over without latching anything.
                        if (sensorType==5 && !bGCBActivated)
                            return logFunction;
                        continue;
                    }else if(logFunction==9){
                        // Function 9 only latches on type 5 sensors. It hides older 10 entries
                        // and, through the shared status latch, older 4 entries as well.
                        if (sensorType!=5) continue;
                        bStatusLatch = true;
                    } else if(logFunction==10){
                        if (sensorType == 5 && !bStatusLatch)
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
                        if (sensorType != 5)
                            bStatusLatch = true;
                        else bGCBActivated = true;
                        continue;
                    } else if(logFunction==4){
                        if (!bStatusLatch)
                            return logFunction;
                        continue;
                    } else if(logFunction==6){
                        if( sensorType == 5 ? !bGCBActivated : !bStatusLatch )
                            return logFunction;
                        continue;
                    } else if(logFunction==7){
                        if (sensorType != 5) continue;
                        bGCBActivated = true;
                        continue;
                    } else if(logFunction==8){
                        if (sensorType==5 && !bGCBActivated)
                            return logFunction;
                        continue;
                    }else if(logFunction==9){
                        if (sensorType!=5) continue;
                        bStatusLatch = true;
                    } else if(logFunction==10){
                        if (sensorType == 5 && !bStatusLatch)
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
                        if (sensorType != 5)
                            bStatusLatch = true;
                        else bGCBActivated = true;
                        continue;
                    } else if(logFunction==4){
                        if (!bStatusLatch)
                            return time;
                        continue;
                    } else if(logFunction==6){
                        if( sensorType == 5 ? !bGCBActivated : !bStatusLatch )
                            return time;
                        continue;
                    } else if(logFunction==7){
                        if (sensorType != 5) continue;
                        bGCBActivated = true;
                        continue;
                    } else if(logFunction==8){
                        if (sensorType==5 && !bGCBActivated)
                            return time;
                        continue;
                    }else if(logFunction==9){
                        if (sensorType!=5) continue;
                        bStatusLatch = true;
                    } else if(logFunction==10){
                        if (sensorType == 5 && !bStatusLatch)
                            return time;
                        continue;
                    }
                }// if 3,4,.., 26
            }
        }
        return 0;
    }
}
