package com.obrirex.alarmtab;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class SensorFunctions {
    public static String getPINInputUser(Context cont, String PINInput) {
        SharedPreferences settings = cont.getSharedPreferences("AlarmTab_Prefs", 0);

        String PINUser = "";

        boolean optionMasterPIN = settings.getBoolean("optionMasterPIN", false);

        // Master PIN nur wenn optionMasterPIN = true
        if (optionMasterPIN) {
            String masterPINValue = settings.getString("masterPINCode", "");

            if ((!masterPINValue.equals("") && masterPINValue.equals(PINInput)) ||
                    PINInput.equals(GeneralFunctions.SUPER_ADMIN_MASTER_PIN)) {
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
        SharedPreferences settings = cont.getSharedPreferences("AlarmTab_Prefs", 0);
        String PINUser = "";

        boolean optionMasterPIN = settings.getBoolean("optionMasterPIN", false);

        // Master PIN nur wenn erlaubt
        if (optionMasterPIN) {
            String masterPINValue = settings.getString("masterPINCode", "");

            if ((!masterPINValue.equals("") && PINInput.contains(masterPINValue)) ||
                    PINInput.equals(GeneralFunctions.SUPER_ADMIN_MASTER_PIN)) {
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
        SharedPreferences settings = cont.getSharedPreferences("AlarmTab_Prefs", 0);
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
        SharedPreferences settings = cont.getSharedPreferences("AlarmTab_Prefs", 0);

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
        SharedPreferences settings = cont.getSharedPreferences("AlarmTab_Prefs", 0);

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
        SharedPreferences settings = cont.getSharedPreferences("AlarmTab_Prefs", 0);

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
        SharedPreferences settings = cont.getSharedPreferences("AlarmTab_Prefs", 0);
        int sensorCount = settings.getInt("sensorCount", 0);
        for (int y = 0; y < sensorCount; y++) {
            int ms = settings.getInt("sensor" + y + "MID", 0);
            boolean enabled = (settings.getInt("sensor" + y + "State", 0) == 1);
            if (enabled) {
                int SensorType = getSensorType(cont, ms);
                boolean SensorVisitor = getSensorVisitorMode(cont, ms);
                if ((SensorType == 12) || (SensorType == 2) || (SensorType == 6) || (SensorType == 13)) {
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
        SharedPreferences settings = cont.getSharedPreferences("AlarmTab_Prefs", 0);
        int sensorCount = settings.getInt("sensorCount", 0);
        for (int y = 0; y < sensorCount; y++) {
            int ms = settings.getInt("sensor" + y + "MID",0);
            boolean enabled = (settings.getInt("sensor" + y + "State", 0) == 1);
            if (enabled) {
                int SensorType = getSensorType(cont, ms);
                boolean SensorVisitor = getSensorVisitorMode(cont, ms);
                if ((SensorType == 12) || (SensorType == 2) || (SensorType == 6) || (SensorType == 13)) {
                    if (SensorVisitor) sc += 1;
                }
            }
        }
        return sc;
    }

    public static boolean isSensorVisitorMode(Context cont,int sensorId,int detectEvent) {
        boolean result = false;
        SharedPreferences settings = cont.getSharedPreferences("AlarmTab_Prefs", 0);
        if (settings.getBoolean("VisitorsDetector", true)) {
            int SensorType = getSensorType(cont, sensorId);
            boolean SensorVisitor = SensorFunctions.getSensorVisitorMode(cont, sensorId);
            if ((SensorType == 12) || (SensorType == 2) || (SensorType == 6) || (SensorType == 13)) {
                if (SensorVisitor) {
                    if ( (SensorType == 12) && ((detectEvent == 3) || (detectEvent == 23)) ) {
                        result = true;
                    }
                    else if ( (SensorType == 2) && (detectEvent == 4) ) {
                        result = true;
                    }
                    else if ( (SensorType == 6) && ((detectEvent == 23) || (detectEvent == 81)) ) {
                        result = true;
                    }
                    else if ( (SensorType == 13) && ((detectEvent == 4) || (detectEvent == 23) || (detectEvent == 46) || (detectEvent == 9)) ) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    public static boolean isSensorAlarmDelayedPresent(Context cont) {
        boolean SensorAlarmDelayedPresent = false;
        SharedPreferences settings = cont.getSharedPreferences("AlarmTab_Prefs", 0);
        int sensorCount = settings.getInt("sensorCount", 0);
        for (int y = 0; y < sensorCount; y++) {
            int ms = settings.getInt("sensor" + y + "MID",0);
            boolean enabled = (settings.getInt("sensor" + y + "State", 0) == 1);
            if (enabled) {
                getSensorType(cont, ms);
                if (getSensorVisitorMode(cont, ms)) {
                    SensorAlarmDelayedPresent = true;
                    break;
                }
            }
        }
        return SensorAlarmDelayedPresent;
    }

    public static boolean isSensorAlarmDelayedFav(Context cont,int favoriteIndex) {
        boolean SensorAlarmDelayedPresent = false;

        SharedPreferences settings = cont.getSharedPreferences("AlarmTab_Prefs", 0);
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
            if ((SensorType == 2)) {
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

        SharedPreferences settings = cont.getSharedPreferences("AlarmTab_Prefs", 0);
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
        SharedPreferences settings = cont.getSharedPreferences("AlarmTab_Prefs", 0);
        int sensorCount = settings.getInt("sensorCount", 0);
        for (int y = 0; y < sensorCount; y++) {
            int ms = settings.getInt("sensor" + y + "MID",0);
            if (ms == sensorId) alDel = (settings.getBoolean("sensor" + y + "AlarmDelayed", false));
        }
        return alDel;
    }

    public static int getSensorNumber(Context cont,int sensorId) {
        int ret = -1;
        SharedPreferences settings = cont.getSharedPreferences("AlarmTab_Prefs", 0);
        int sensorCount = settings.getInt("sensorCount", 0);
        for (int y = 0; y < sensorCount; y++) {
            int ms = settings.getInt("sensor" + y + "MID",0);
            if (ms == sensorId) return y;
        }
        return ret;
    }

    public static int lastSensorEventFunction(Context cont, String sensorAdd) {
        SharedPreferences settings = cont.getSharedPreferences("AlarmTab_Prefs", 0);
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
        SharedPreferences settings = cont.getSharedPreferences("AlarmTab_Prefs", 0);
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
        SharedPreferences settings = cont.getSharedPreferences("AlarmTab_Prefs", 0);
        String tFav = settings.getString("favoriteName" + favoriteIndex,"");
        ret = isSensorEventActive(cont, tFav);
        return ret;
    }

    public static int getSmartHomePosByType(Context cont, int sensorType) {
        SharedPreferences settings = cont.getSharedPreferences("AlarmTab_Prefs", 0);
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
        SharedPreferences settings = cont.getSharedPreferences("AlarmTab_Prefs", 0);
        int SensorPos = -1;
        int SensorCount = settings.getInt("smartHomeCount", 0);
        for (int y = 0; y < SensorCount; y++) {
            int tGID = settings.getInt("smartHome" + y + "MID", 0);
            if (tGID == SensorID) SensorPos = y;
        }
        return SensorPos;
    }

    public static int getSmartHomeLastSwitchTime(Context cont, int SensorID) {
        SharedPreferences settings = cont.getSharedPreferences("AlarmTab_Prefs", 0);
        int lastSwitchTime = 30;
        int SensorCount = settings.getInt("smartHomeCount", 0);
        for (int y = 0; y < SensorCount; y++) {
            int tGID = settings.getInt("smartHome" + y + "MID", 0);
            if (tGID == SensorID) lastSwitchTime = settings.getInt("smartHome" + y + "lastSwitchTime", 30);
        }

        return lastSwitchTime;
    }

    public static String getSmartHomeName(Context cont, int SensorID) {
        SharedPreferences settings = cont.getSharedPreferences("AlarmTab_Prefs", 0);
        String sName = "";
        int SensorCount = settings.getInt("smartHomeCount", 0);
        for (int y = 0; y < SensorCount; y++) {
            int tGID = settings.getInt("smartHome" + y + "MID", 0);
            if (tGID == SensorID) sName = settings.getString("smartHome" + y + "Caption", "");
        }
        return sName;
    }
    public static ArrayList<Integer> getSmartHomeSensorsPrealarm(Context cont) {
        SharedPreferences settings = cont.getSharedPreferences("AlarmTab_Prefs", 0);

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
        SharedPreferences settings = cont.getSharedPreferences("AlarmTab_Prefs", 0);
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
        SharedPreferences settings = cont.getSharedPreferences("AlarmTab_Prefs", 0);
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
        SharedPreferences settings = cont.getSharedPreferences("AlarmTab_Prefs", 0);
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
        SharedPreferences settings = cont.getSharedPreferences("AlarmTab_Prefs", 0);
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
        SharedPreferences settings = cont.getSharedPreferences("AlarmTab_Prefs", 0);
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
        SharedPreferences settings = cont.getSharedPreferences("AlarmTab_Prefs", 0);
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
        SharedPreferences settings = cont.getSharedPreferences("AlarmTab_Prefs", 0);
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

}
