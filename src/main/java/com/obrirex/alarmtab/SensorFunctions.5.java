package com.obrirex.alarmtab;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * Static helpers that evaluate sensor warnings kept in the "AlarmTab_Prefs" preferences. Warnings
 * are indexed keys ("warningTime"+i, "warningSensor"+i, "warningSensorType"+i,
 * "warningFunction"+i) counted by "warningCount". Sensors are "sensor"+i+... keys counted by
 * "sensorCount", where i is the sensor's position, not its ID.
 */
public class SensorFunctions {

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
                                if (currSensorType==2 || currSensorType==1 || currSensorType==3 || currSensorType==5 || currSensorType==25) {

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

            // This scan starts at index 0 and covers every stored warning, not only the last 10
            // read by the other getters. With more than 10 stored warnings, it can include sensors
            // those getters leave out.
            int i=0;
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
                            if (currSensorType==2 || currSensorType==1 || currSensorType==3 || currSensorType==5 || currSensorType==25) {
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
}
