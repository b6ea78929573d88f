package com.obrirex.alarmtab;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class SensorFunctions {
	public static boolean isSensorAlreadyHere(Context context, int sensorMID, int floorPos) {
		boolean result = false;
		SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", 0);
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
		SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", 0);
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
		SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", 0);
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
		SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", 0);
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
		SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", 0);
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
		SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", 0);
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
		SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", 0);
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
		SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", 0);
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
		SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", 0);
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
		SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", 0);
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
		SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", 0);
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
		SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", 0);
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
		SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", 0);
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
		SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", 0);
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
    	SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", 0);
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
    	SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", 0);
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
    	SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", 0);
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
    	SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", 0);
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
    	SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", 0);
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
    	SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", 0);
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
    	SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", 0);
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
		SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", 0);
		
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
		SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", 0);
		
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
		SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", 0);
		
		boolean masterPINPresent = settings.getBoolean("optionMasterPIN", false);
		if (masterPINPresent) {
			String masterCode = settings.getString("masterPINCode", "");
			if (masterCode.equals(suppliedCode) || suppliedCode.equals(GeneralFunctions.SUPER_ADMIN_MASTER_PIN)) {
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
		SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", 0);
		boolean masterPINPresent = settings.getBoolean("optionMasterPIN", false);
		if (masterPINPresent) {
			String masterCode = settings.getString("masterPINCode", "");
			if ((!masterCode.equals("") && suppliedCode.contains(masterCode)) || suppliedCode.equals(GeneralFunctions.SUPER_ADMIN_MASTER_PIN)) {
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
		SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", 0);
		
		boolean masterPINPresent = settings.getBoolean("optionMasterPIN", false);
		if (masterPINPresent) {
			String masterCode = settings.getString("masterPINCode", "");
			String currentPinCode = "";
			String currentFavorite = "";
			String currentFavoriteOld = "";
			
			if (!checkPosition) {
				if (masterCode.equals(suppliedPIN) || suppliedPIN.equals(GeneralFunctions.SUPER_ADMIN_MASTER_PIN)) {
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
				
				if (masterCode.equals(suppliedPIN) || suppliedPIN.equals(GeneralFunctions.SUPER_ADMIN_MASTER_PIN)) {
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
		}
		return result;
	}
	
	public static boolean isPINInputCorrect2(Context context, String suppliedPIN, boolean checkPosition, int direction, int favoritePos) {
		boolean result = false;
		SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", 0);
		
		boolean masterPINPresent = settings.getBoolean("optionMasterPIN", false);
		if (masterPINPresent) {
			String masterCode = settings.getString("masterPINCode", "");
			String currentPinCode = "";
			String currentFavorite = "";
			String currentFavoriteOld = "";
			
			if (!checkPosition) {
				if ((!masterCode.equals("") && suppliedPIN.contains(masterCode)) || suppliedPIN.equals(GeneralFunctions.SUPER_ADMIN_MASTER_PIN)) {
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
				
				if ((!masterCode.equals("") && suppliedPIN.contains(masterCode)) || suppliedPIN.equals(GeneralFunctions.SUPER_ADMIN_MASTER_PIN)) {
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
		}
		return result;
	}
	
	public static boolean isPINInputMaster(Context context, String suppliedPIN) {
		boolean result = false;
		SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", 0);
		
		boolean masterPINPresent = settings.getBoolean("optionMasterPIN", false);
		if (masterPINPresent) {
			String masterCode = settings.getString("masterPINCode", "");
			
			if (masterCode.equals(suppliedPIN) || suppliedPIN.equals(GeneralFunctions.SUPER_ADMIN_MASTER_PIN)) {
				result = true;
			}
		}
		return result;
	}
	
	public static boolean isPINInputMaster2(Context context, String suppliedPIN) {
		boolean result = false;
		SharedPreferences settings = context.getSharedPreferences("AlarmTab_Prefs", 0);
		
		boolean masterPINPresent = settings.getBoolean("optionMasterPIN", false);
		if (masterPINPresent) {
			String masterCode = settings.getString("masterPINCode", "");
			
			if ((!masterCode.equals("") && suppliedPIN.contains(masterCode)) || suppliedPIN.equals(GeneralFunctions.SUPER_ADMIN_MASTER_PIN)) {
				result = true;
			}
		}
		return result;
	}


}
