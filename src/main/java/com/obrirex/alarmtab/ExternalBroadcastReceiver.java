/*
 * Receives broadcasts from outside the app and turns their extras into stored sensor state,
 * choosing a path by the "BCType" extra. An "AISSensorsUpdate" broadcast carries a sensor count
 * plus one indexed set of extras per sensor; these are gathered into parallel lists, handed to
 * GeneralFunctions.addUpdateAISSensors, and then two refresh flags are toggled in the shared
 * "AlarmTab_Prefs" preferences. Any other broadcast is treated as a single external sensor event,
 * whose fields are written to the same preferences before the "NewExternalSensorAlarm" flag is
 * toggled. Each flag is written after the data it announces.
 */
package com.obrirex.alarmtab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;

public class ExternalBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        // Get Broadcast Type
        String BroadcastType = "";
        try {
            // If the intent has no extras, getExtras() returns null and the call throws; the catch
            // leaves BroadcastType as its initial value, so the event falls to the single-sensor
            // branch.
            BroadcastType = intent.getExtras().getString("BCType");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The constant is the receiver of equals, so a null BroadcastType from a missing "BCType"
        // key does not throw and also goes to the else branch.
        if ("AISSensorsUpdate".equals(BroadcastType)) {
            int Count = 0;
            try {
                // Any exception inside this try skips addUpdateAISSensors entirely, but the
                // refresh flags below are still toggled because they sit outside the try.
                Count = intent.getExtras().getInt("sensorcount");
                int sensorAMID = 0;
                String sensorACaption = "";
                String sensorAAddress = "";
                int sensorAMode = 0;
                boolean sensorAEnabled = true;
                boolean sensorATempEnabled = false;
                boolean sensorAHumEnabled = false;
                boolean sensorALightEnabled = false;
                int sensorATempValue = 50;
                int sensorAHumValue = 50;
                int sensorALightValue = 50;
                ArrayList<Integer> sensorAMIDs = new ArrayList<Integer>();
                ArrayList<String> sensorACaptions = new ArrayList<String>();
                ArrayList<String> sensorAAddresses = new ArrayList<String>();
                ArrayList<Integer> sensorAModes = new ArrayList<Integer>();
                ArrayList<Boolean> sensorAEnableds = new ArrayList<Boolean>();
                ArrayList<Boolean> sensorATempEnableds = new ArrayList<Boolean>();
                ArrayList<Boolean> sensorAHumEnableds = new ArrayList<Boolean>();
                ArrayList<Boolean> sensorALightEnableds = new ArrayList<Boolean>();
                ArrayList<Integer> sensorATempValues = new ArrayList<Integer>();
                ArrayList<Integer> sensorAHumValues = new ArrayList<Integer>();
                ArrayList<Integer> sensorALightValues = new ArrayList<Integer>();
                // Both branches make the same call; with a count of zero or less the loop is
                // skipped and all eleven lists are passed empty.
                if (Count > 0) {
                    for (int a = 0; a < Count; a++) {
                        // Extras are keyed by name plus index, so sensor 2 is read from
                        // "sensormid2", "sensorcaption2" and so on; a missing key yields 0, false
                        // or null, and that default is stored as-is.
                        sensorAMID = intent.getExtras().getInt("sensormid" + a);
                        sensorACaption = intent.getExtras().getString("sensorcaption" + a);
                        sensorAAddress = intent.getExtras().getString("sensoraddress" + a);
                        sensorAMode = intent.getExtras().getInt("sensormode" + a);
                        sensorAEnabled = intent.getExtras().getBoolean("sensorenabled" + a);
                        sensorATempEnabled = intent.getExtras().getBoolean("sensortempenabled" + a);
                        sensorAHumEnabled = intent.getExtras().getBoolean("sensorhumenabled" + a);
                        sensorALightEnabled = intent.getExtras().getBoolean("sensorlightenabled" + a);
                        sensorATempValue = intent.getExtras().getInt("sensortempvalue" + a);
                        sensorAHumValue = intent.getExtras().getInt("sensorhumvalue" + a);
                        sensorALightValue = intent.getExtras().getInt("sensorlightvalue" + a);
                        Log.e("ExtLightValue", sensorALightValue + " | " + sensorALightEnabled);
                        // All eleven lists get exactly one entry per pass, so index i in every
                        // list describes the same sensor.
                        sensorAMIDs.add(sensorAMID);
                        sensorACaptions.add(sensorACaption);
                        sensorAAddresses.add(sensorAAddress);
                        sensorAModes.add(sensorAMode);
                        sensorAEnableds.add(sensorAEnabled);
                        sensorATempEnableds.add(sensorATempEnabled);
                        sensorAHumEnableds.add(sensorAHumEnabled);
                        sensorALightEnableds.add(sensorALightEnabled);
                        sensorATempValues.add(sensorATempValue);
                        sensorAHumValues.add(sensorAHumValue);
                        sensorALightValues.add(sensorALightValue);
                        Log.e("AISBroadcastMID", "_" + sensorAMID);
                    }

                    GeneralFunctions.addUpdateAISSensors(context, Count, sensorAMIDs, sensorACaptions, sensorAAddresses, sensorAModes, sensorAEnableds, sensorATempEnableds, sensorAHumEnableds, sensorALightEnableds, sensorATempValues, sensorAHumValues, sensorALightValues);
                } else {
                    GeneralFunctions.addUpdateAISSensors(context, Count, sensorAMIDs, sensorACaptions, sensorAAddresses, sensorAModes, sensorAEnableds, sensorATempEnableds, sensorAHumEnableds, sensorALightEnableds, sensorATempValues, sensorAHumValues, sensorALightValues);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("AISBroadcast", "Refresh");
            // Writing false and then true makes the stored value actually change on every
            // broadcast, even if it was already true.
            prefs.edit().putBoolean("NewAISRefresh", false).commit();
            prefs.edit().putBoolean("NewAISRefresh", true).commit();
            prefs.edit().putBoolean("NewAISRefresh2", false).commit();
            prefs.edit().putBoolean("NewAISRefresh2", true).commit();


        } else {


            String SensorType = "";
            String SensorFunction = "";
            String SensorAddress = "";
            int SensorMID = 0;
            // These defaults survive only if reading the extras throws; when extras exist but
            // "sensormode" is absent, getInt returns 0, not 2.
            int SensorMode = 2;
            int SensorIsInstant = 0;


            try {
                SensorType = intent.getExtras().getString("sensortype");
                SensorFunction = intent.getExtras().getString("sensorfunc");
                SensorAddress = intent.getExtras().getString("sensoraddress");
                SensorMID = intent.getExtras().getInt("sensormid");
                SensorMode = intent.getExtras().getInt("sensormode");
                SensorIsInstant = intent.getExtras().getInt("sensorisinstant");

            } catch (Exception e) {
                e.printStackTrace();
            }


            int SensorFunctionInt = 0;
            boolean SensorInstant = false;

            // Only the exact value 1 counts as instant; 0, 2 or a missing key all give false.
            if (SensorIsInstant == 1)
                SensorInstant = true;

            // The function arrives as a string; "12" parses to 12, while a null, empty or
            // non-numeric value such as "x" leaves SensorFunctionInt at 0.
            if (SensorFunction != null && !SensorFunction.equals("")) {
                try {
                    SensorFunctionInt = Integer.parseInt(SensorFunction);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Each value is committed on its own. The alarm flag is written last so the sensor
            // fields are already stored when it changes.
            prefs.edit().putString("ExternalSensorType", SensorType).commit();
            prefs.edit().putInt("ExternalSensorFunc", SensorFunctionInt).commit();
            prefs.edit().putInt("ExternalSensorMID", SensorMID).commit();
            prefs.edit().putInt("ExternalSensorMode", SensorMode).commit();
            prefs.edit().putString("ExternalSensorAddress", SensorAddress).commit();
            prefs.edit().putBoolean("ExternalSensorIsInstant", SensorInstant).commit();
            // Same false-then-true toggle as the AIS flags, so the key changes value on each
            // received event.
            prefs.edit().putBoolean("NewExternalSensorAlarm", false).commit();
            prefs.edit().putBoolean("NewExternalSensorAlarm", true).commit();
        }
    }


}
