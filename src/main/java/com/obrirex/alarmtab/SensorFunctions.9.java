package com.obrirex.alarmtab;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers that map sensor types and states to drawable ids and read the alarm log kept in
 * the "AlarmTab_Prefs" shared preferences. The log is stored as "alarmLogCount" plus per-entry
 * keys with the entry index appended: "alarmLogTime", "alarmLogFloor", "alarmLogAddress" and
 * "alarmLogType".
 */
public class SensorFunctions
{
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
        if(sensorType ==  4)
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

        if(sensorType ==  25)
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
        if(sensorType ==  7)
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

        if(sensorType ==  6)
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
        if((sensorType ==  1) || (sensorType ==  2) || (sensorType ==  28) || (sensorType ==  29))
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

        if(sensorType ==  5)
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





            if(sensorType ==  3)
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
            if((sensorType ==  13) || (sensorType ==  40))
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
            if(sensorType ==  12)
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
            if(sensorType ==  10)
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
            if(sensorType ==  38)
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
            if(sensorType ==  18)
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
            if((sensorType ==  14) || (sensorType ==  42))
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
            if((sensorType ==  15) || (sensorType ==  30) || (sensorType ==  33) || (sensorType ==  34))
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
            if(sensorType  ==  8)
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
            if(sensorType  ==  21)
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
            if(sensorType  ==  20)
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
            if(sensorType  ==  16)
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
            if(sensorType  ==  19)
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
            if(sensorType  ==  22)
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
            if((sensorType  ==  24)||
                    (sensorType  ==  26)||
                    (sensorType  ==  27)||
                    (sensorType  ==  31)||
                    (sensorType  ==  35))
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
        if(sensorType  ==  17)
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
            if(sensorType  ==  32)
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
            if(sensorType  ==  39)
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

            if(sensorType  ==  23)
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
            if((sensorType  ==  11) ||
               (sensorType  ==  9))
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
        if(sensorType  ==  36)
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
            if(sensorType  ==  37)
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

            if(sensorType  ==  41)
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
                    if((alarmLogFloor.toLowerCase().equals(floorMid.toLowerCase())) || (sensorType == 36))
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
                    if((alarmLogFloor.toLowerCase().equals(floorMid.toLowerCase())) || (sensorType == 36))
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
                                    if (SensorFunctions.isSensorAlreadyHere(context, sensorMID, alarmCenterMid)) {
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
                    if((alarmLogFloor.equals(floorMid)) || (sensorType == 36))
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
                    if((alarmLogFloor.equals(floorMid)) || (sensorType == 36))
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
}
