/*
 * Static helpers shared across the app, nearly all reading or writing the private preferences file
 * "AlarmTab_Prefs". They cover several areas. Theme color and wallpaper come from the stored color
 * and system type. Weekday schedule checks map Calendar DAY_OF_WEEK onto seven slots, Monday
 * first, and handle periods that run past midnight. Scans of the kernel ARP table fill the static
 * Network lists. AIS sensor records are stored as numbered keys "aisSensor<i><Field>" with their
 * count under "aisSensorCount". The sensor sync in addUpdateAISSensors chooses between updating in
 * place, a remove-then-append pass, or clearing everything, and removal compacts the numbered
 * slots so they stay contiguous from 0. All state is static: the Network lists are shared, and
 * readNetworkDevices empties and refills them on each call.
 */
package com.obrirex.alarmtab;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;

public class GeneralFunctions {
	
	/**
	 * Parallel lists rebuilt by readNetworkDevices: the same index in names, IPs and MACs
	 * describes one device from the ARP table, and isDeviceInWiFi reads the MAC list.
	 */
	public static ArrayList<String> NetworkNamesList = new ArrayList<String>(); 
	public static ArrayList<String> NetworkIPsList = new ArrayList<String>(); 
	public static ArrayList<String> NetworkMacsList = new ArrayList<String>(); 
	
	/** The kernel's ARP table, which the network helpers read; tests point it at a file of their own. */
	static String ARP_TABLE = "/proc/net/arp";
	
	/**
	 * Hex color strings parsed with Color.parseColor. The default is the fallback when
	 * ColorThemeString is not stored, and the instant color replaces the stored color while
	 * AlarmSystemType is 1.
	 */
	public static String DEFAULT_THEME_COLOR = "#676375";
	public static String INSTANT_THEME_COLOR = "#5d7171";
	
	/**
	 * Inclusive upper bounds for the daylight icons chosen by getAISDaylightValueIcon; any value
	 * above the last bound gets the full icon.
	 */
	public static final int DAYLIGHT_ICON_VALUE1 = 5;
	public static final int DAYLIGHT_ICON_VALUE2 = 40;
	public static final int DAYLIGHT_ICON_VALUE3 = 55;
	public static final int DAYLIGHT_ICON_VALUE4 = 87;
	
	public static ArrayList<String> SPNamesList = new ArrayList<String>(); 
	public static ArrayList<String> SPMacList = new ArrayList<String>(); 
	public static ArrayList<String> SPTokenList = new ArrayList<String>(); 
	public static ArrayList<String> SPTypeList = new ArrayList<String>(); 
	public static ArrayList<String> SPLatList = new ArrayList<String>(); 
	public static ArrayList<String> SPLngList = new ArrayList<String>(); 
	public static ArrayList<Long> SPLastUpdateList = new ArrayList<Long>(); 
	
	/**
	 * Values stored under ActiveAlarmtabVersion; the isAlarmSystem checks and
	 * hasAlarmSystemAlarmflow compare against them, with ALARMTAB_VERSION_ALARMTAB as the fallback
	 * when nothing is stored.
	 */
	public static String ALARMTAB_VERSION_ALARMTAB = "alarmtab_alarmtab";
	public static String ALARMTAB_VERSION_SMOKETAB = "alarmtab_smoketab";
	public static String ALARMTAB_VERSION_TIMETAB = "alarmtab_timetab";
	public static String ALARMTAB_VERSION_CARAVANTAB = "alarmtab_caravantab";
	public static String ALARMTAB_VERSION_SMARTHOMETAB = "alarmtab_smarthometab";
	public static String ALARMTAB_VERSION_MEDICALLTAB = "alarmtab_medicalltab";
	
	public static String SUPER_ADMIN_MASTER_PIN = "97531246808642";
	public static String SUPER_ADMIN_RESET_PIN = "666666";
	
	/**
	 * Paints a bitmap the size of the default display in one flat theme color and sets it as the
	 * system wallpaper. A failure from setBitmap is only printed, so the method always returns
	 * normally to the caller.
	 */
	public static void setAndroidWallpaper(Context context){
    	SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
    	
    	WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    	@SuppressWarnings("deprecation")
		Display display = wm.getDefaultDisplay();
    	Point size = new Point();
    	display.getSize(size);
    	
        	// ARGB_8888 takes four bytes per pixel, so a 1920 by 1080 display needs 8,294,400
        	// bytes for this bitmap.
        	Bitmap bitmap = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
        	bitmap.eraseColor(GeneralFunctions.getThemeColor(context));
        	WallpaperManager myWallpaperManager = WallpaperManager.getInstance(context);
	    	myWallpaperManager.getDrawable();
	    	
	    	try {
				myWallpaperManager.setBitmap(bitmap);
	        	
			} catch (IOException e) {
				e.printStackTrace();
			}
	}
    
    /**
     * Reads the stored theme color, but while AlarmSystemType is 1, which is also the value used
     * when none is stored, and the user has not picked a color by hand, the instant color wins.
     * Color.parseColor throws IllegalArgumentException if the stored string is not a valid color.
     */
    public static int getThemeColor(Context context){
		SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
    	String ColorThemeString = prefs.getString("ColorThemeString", DEFAULT_THEME_COLOR);
    	int AlarmSystemType = prefs.getInt("AlarmSystemType", 1);
    	boolean ManualColorChanged = prefs.getBoolean("ManualColorChanged", false);
    	
    	// With type 2 or a manual choice, ColorThemeString is used as stored; with type 1 and no
    	// manual choice the stored string is ignored.
    	if(AlarmSystemType == 1 && !ManualColorChanged){
    		ColorThemeString = INSTANT_THEME_COLOR;
    	}
    	
    	int color = Color.parseColor(ColorThemeString);

		
		return color;
	}
    
    /**
     * Same stored color without any AlarmSystemType override, so a type 1 system still gets
     * ColorThemeString here.
     */
    public static int getThemeColorMultiple(Context context){
		SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
    	String ColorThemeString = prefs.getString("ColorThemeString", DEFAULT_THEME_COLOR);

    	int color = Color.parseColor(ColorThemeString);

		
		return color;
	}
    
    /**
     * Unlike getThemeColor, the instant color replaces the stored string for type 1 even when
     * ManualColorChanged is set, and the result is returned as a string without parsing.
     */
    public static String getThemeColorString(Context context){
		SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
    	String ColorThemeString = prefs.getString("ColorThemeString", DEFAULT_THEME_COLOR);
    	int AlarmSystemType = prefs.getInt("AlarmSystemType", 1);

    	if(AlarmSystemType == 1){
    		ColorThemeString = INSTANT_THEME_COLOR;
    	}

		
		return ColorThemeString;
	}
    
    /**
     * Ignores any stored color: returns the instant color for type 1 and the default theme color
     * for every other type.
     */
    public static int getDefaultColor(Context context){
		SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
    	String currColorTheme = DEFAULT_THEME_COLOR;
    	int AlarmSystemType = prefs.getInt("AlarmSystemType", 1);
    	
    	int color = Color.parseColor(currColorTheme);

    	if(AlarmSystemType == 1){
    		color = Color.parseColor(INSTANT_THEME_COLOR);
    	}
		
		return color;
	}
    
    /**
     * Reports the enabled flag of the Google search app. When that package is not installed, the
     * lookup throws, the exception is printed and the method still returns true.
     */
    public static boolean googleEnabled(Context context){
    	boolean isEnabled = true;
    	
    	try {
    	    PackageManager pm = context.getPackageManager();
    	    ApplicationInfo ai = pm.getApplicationInfo("com.google.android.googlequicksearchbox", 0);
    	    isEnabled = ai.enabled;
    	} catch (PackageManager.NameNotFoundException e) {
    		e.printStackTrace();
    	}
    	
    	return isEnabled;
    }
    
  //Presence scheduler
    public static boolean isInTime(Context context, int day, int hour, int min, int[] days) {
		// Decides whether the given Calendar weekday and time fall in the presence window stored
		// under the presenceStart and presenceEnd keys with suffix 0. days holds seven slots,
		// Monday first, and a slot counts as active when it is above zero. The end minute is
		// exclusive, and a window whose end comes before its start runs past midnight into the
		// next day.
		SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		
		int startHour = prefs.getInt("presenceStartHour0", 0);
		int startMin = prefs.getInt("presenceStartMin0", 0);
		int endHour = prefs.getInt("presenceEndHour0", 0);
		int endMin = prefs.getInt("presenceEndMin0", 0);
		
		// The window crosses midnight when it ends before it starts: 22:00 to 06:00, or 08:30 to
		// 08:10. Equal start and end, such as 08:00 to 08:00, counts as a same-day window here,
		// and then no time passes the exclusive end check below.
		boolean isMultiDays = false;
		
		if(startHour < endHour){	
			isMultiDays = false;
		}
		else if(startHour == endHour){
			if (startMin <= endMin){
				isMultiDays = false;
			}
			else{
				isMultiDays = true;
			}
		}
		else{
				isMultiDays = true;
		}
		
		
		int currPos = 0;
		int nextPos = 0;
		int prevPos = 0;
		
		// Calendar numbers Sunday 1 and Monday 2, so Monday maps to slot 0 and Sunday to slot 6;
		// prevPos wraps Monday back to Sunday.
		if(day >= 2){
			currPos = day - 2;
		}
		else{
			currPos = 6;
		}
		
		if(currPos > 0){
			prevPos = currPos - 1;
		}
		else{
			prevPos = 6;
		}
		
		if(currPos < 6){
			nextPos = currPos + 1;
		}
		else{
			nextPos = 0;
		}
		
		//start day Active
		if(days[currPos] > 0){
			//no multi days
			if(!isMultiDays){
				// Same-day window with today active: once past the start hour only the end
				// matters. With 08:00 to 17:30, 17:29 is inside and 17:30 is not.
				if(hour > startHour){
					if (hour >= endHour){
						if(hour == endHour){
							if(min < endMin){
								return true;
							}
							else{
								return false;
							}
						}
						else{
							return false;
						}
					}
					else{
						return true;
					}
				}
				else if(hour == startHour){
					// In the start hour the start minute is inclusive, so 08:00 is inside for an
					// 08:00 start; the same exclusive end check follows.
					if(min < startMin){
						return false;
					}
					else{
						if (hour >= endHour){
							if(hour == endHour){
								if(min < endMin){
									return true;
								}
								else{
									return false;
								}
							}
							else{
								return false;
							}
						}
						else{
							return true;
						}
					}
				}
				else{
					return false;
				}
			}
			//multi days
			else{
				// For an overnight window today's part runs from the start until midnight, so any
				// later hour is inside; earlier hours can only belong to the morning part of
				// yesterday's window.
				if(hour <= startHour){
					if(hour == startHour){
						if(min < startMin){
							return false;
						}
						else{
							return true;
						}
					}
					else{
						// Before today's start the time is inside only when yesterday was active
						// and it is still before the end. With 22:00 to 06:00 and yesterday
						// active, 05:59 is inside and 06:00 is not.
						if(days[prevPos] > 0){
							if (hour >= endHour){
								if(hour == endHour){
									if(min < endMin){
										return true;
									}
									else{
										return false;
									}
								}
								else{
									return false;
								}
							}
							else{
								return true;
							}
						}
						else{
							return false;
						}
					}
				}
				else{
					return true;
				}
			}
		}
		else{
			//no multi days
			if(!isMultiDays){
				// With today inactive a same-day window cannot match, while an overnight window
				// can still match through yesterday's morning part.
				return false;
			}
			//multi days
			else{
				// Only yesterday's spill-over past midnight is checked, with the same exclusive
				// end as above.
				if(days[prevPos] > 0){
						
						if (hour >= endHour){
							if(hour == endHour){
								if(min < endMin){
									return true;
								}
								else{
									return false;
								}
							}
							else{
								return false;
							}
						}
						else{
							return true;
						}
					
				}
				else{
					return false;
				}
			}
		}
		
	}
    
    /**
     * Returns true unless sync timing is switched on and the current local time lies outside every
     * active weekly period. Each of the seven days has its own start and end, defaulting to 08:00
     * and 22:00, and counts only when its syncTimerDay value is above zero. Outside the periods it
     * still returns true while the system is active and a sensor or touch alarm flag is set.
     */
    public static boolean isSyncTime(Context context){
    	SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		boolean SyncTimeControlled = prefs.getBoolean("SyncTimeControlled", false);
    	
		if(SyncTimeControlled){
	    	// Hour, minute and weekday are all taken in the device's default time zone.
	    	Calendar cal = Calendar.getInstance();
			cal.setTimeZone(TimeZone.getDefault());
			
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int min = cal.get(Calendar.MINUTE);
		    int day = cal.get(Calendar.DAY_OF_WEEK);	
			
			int[] days = new int[7];
			int dayIndex = 0;
			// Slot 0 holds syncTimerDay1; through the weekday mapping in the helpers below that
			// slot is Monday, and syncTimerDay7 in slot 6 is Sunday.
			days[dayIndex] = prefs.getInt("syncTimerDay1",0);dayIndex ++;
			days[dayIndex] = prefs.getInt("syncTimerDay2",0);dayIndex ++;
			days[dayIndex] = prefs.getInt("syncTimerDay3",0);dayIndex ++;
			days[dayIndex] = prefs.getInt("syncTimerDay4",0);dayIndex ++;
			days[dayIndex] = prefs.getInt("syncTimerDay5",0);dayIndex ++;
			days[dayIndex] = prefs.getInt("syncTimerDay6",0);dayIndex ++;
			days[dayIndex] = prefs.getInt("syncTimerDay7",0);dayIndex ++;

			int startHour1 = prefs.getInt("syncTimerStartHour1",8);
			int startMin1 = prefs.getInt("syncTimerStartMinute1",0);
			int endHour1 = prefs.getInt("syncTimerEndHour1",22);
			int endMin1 = prefs.getInt("syncTimerEndMinute1",0);
			
			int startHour2 = prefs.getInt("syncTimerStartHour2",8);
			int startMin2 = prefs.getInt("syncTimerStartMinute2",0);
			int endHour2 = prefs.getInt("syncTimerEndHour2",22);
			int endMin2 = prefs.getInt("syncTimerEndMinute2",0);
			
			int startHour3 = prefs.getInt("syncTimerStartHour3",8);
			int startMin3 = prefs.getInt("syncTimerStartMinute3",0);
			int endHour3 = prefs.getInt("syncTimerEndHour3",22);
			int endMin3 = prefs.getInt("syncTimerEndMinute3",0);
			
			int startHour4 = prefs.getInt("syncTimerStartHour4",8);
			int startMin4 = prefs.getInt("syncTimerStartMinute4",0);
			int endHour4 = prefs.getInt("syncTimerEndHour4",22);
			int endMin4 = prefs.getInt("syncTimerEndMinute4",0);
			
			int startHour5 = prefs.getInt("syncTimerStartHour5",8);
			int startMin5 = prefs.getInt("syncTimerStartMinute5",0);
			int endHour5 = prefs.getInt("syncTimerEndHour5",22);
			int endMin5 = prefs.getInt("syncTimerEndMinute5",0);
			
			int startHour6 = prefs.getInt("syncTimerStartHour6",8);
			int startMin6 = prefs.getInt("syncTimerStartMinute6",0);
			int endHour6 = prefs.getInt("syncTimerEndHour6",22);
			int endMin6 = prefs.getInt("syncTimerEndMinute6",0);
			
			int startHour7 = prefs.getInt("syncTimerStartHour7",8);
			int startMin7 = prefs.getInt("syncTimerStartMinute7",0);
			int endHour7 = prefs.getInt("syncTimerEndHour7",22);
			int endMin7 = prefs.getInt("syncTimerEndMinute7",0);
			
			// The per-day values are packed into arrays indexed exactly like days, the layout
			// every schedule helper below expects.
			int[] startHours = new int[7];
			int[] startMins = new int[7];
			int[] endHours = new int[7];
			int[] endMins = new int[7];

			startHours[0] = startHour1;
			startHours[1] = startHour2;
			startHours[2] = startHour3;
			startHours[3] = startHour4;
			startHours[4] = startHour5;
			startHours[5] = startHour6;
			startHours[6] = startHour7;
			
			startMins[0] = startMin1;
			startMins[1] = startMin2;
			startMins[2] = startMin3;
			startMins[3] = startMin4;
			startMins[4] = startMin5;
			startMins[5] = startMin6;
			startMins[6] = startMin7;
			
			endHours[0] = endHour1;
			endHours[1] = endHour2;
			endHours[2] = endHour3;
			endHours[3] = endHour4;
			endHours[4] = endHour5;
			endHours[5] = endHour6;
			endHours[6] = endHour7;
			
			endMins[0] = endMin1;
			endMins[1] = endMin2;
			endMins[2] = endMin3;
			endMins[3] = endMin4;
			endMins[4] = endMin5;
			endMins[5] = endMin6;
			endMins[6] = endMin7;

			boolean inTime = false;

			// With today active, a period that ends after it starts is checked on its own with
			// both ends inclusive. Otherwise today's part from the start until midnight is tried
			// first, then the morning part of yesterday's period.
			if(isToday(day,days)){

				if(isOnlyToday(day,days,startHours, startMins, endHours, endMins)){
					
					inTime = isTodayInTime(day,days,hour,min,startHours, startMins, endHours, endMins);

				}
				else{
					
					inTime = isTodayTomorrowInTime(day,days,hour,min,startHours, startMins, endHours, endMins);
					

					if(!inTime){
						inTime = isTodayYesterdayInTime(day,days,hour,min,startHours, startMins, endHours, endMins);
					}
					
				}

			}
			else{
				
				// With today inactive, only a period from yesterday that runs past midnight can
				// still cover the current time.
				if(isYesterdayToday(day,days,hour,min,startHours, startMins, endHours, endMins)){

					inTime = isTodayYesterdayInTime(day,days,hour,min,startHours, startMins, endHours, endMins);
				

				}
				
			}

			// An active system with a pending sensor or touch alarm skips the early false and
			// reaches the final true, so the time window does not apply in that state.
			if(!inTime){
				boolean isActive = prefs.getBoolean("isActive", false);
				boolean isSensorAlarm = prefs.getBoolean("isSensorAlarm", false);
				boolean isTouchedAlarm = prefs.getBoolean("isTouchedAlarm", false);
				
				if(isActive && (isSensorAlarm || isTouchedAlarm)){
					
				}
				else{
					return false;
				}
			}
		}
		
		
		
		return true;
	}
    
    /**
     * True when the weekday's slot is above zero; day is a Calendar DAY_OF_WEEK value, so Monday
     * (2) reads slot 0 and Sunday (1) reads slot 6.
     */
    public static boolean isToday(int day, int[] days){
		boolean dayActive = false;

		int pos = 0;

		if(day >= 2){
			pos = day - 2;
		}
		else{
			pos = 6;
		}

		if(days[pos] > 0){
			dayActive = true;
		}
		else{
			dayActive = false;
		}

		return dayActive;
    }
    
    /**
     * True when today is active and its period starts strictly before it ends on the same day.
     * Equal start and end, such as 08:00 to 08:00, is treated as crossing midnight here, unlike in
     * isInTime.
     */
    public static boolean isOnlyToday(int day, int[] days, int[] startHours, int[] startMins, int[] endHours, int[] endMins){
		boolean onlyOn = false;

		boolean isMultiDays = false;

		int currPos = 0;
		
		if(day >= 2){
			currPos = day - 2;
		}
		else{
			currPos = 6;
		}
		
		if(days[currPos] > 0){
			if(startHours[currPos] <= endHours[currPos]) {
				if(startHours[currPos] == endHours[currPos]){
					if(startMins[currPos] < endMins[currPos]){
						isMultiDays = false;
					} else {
						isMultiDays = true;	
					}
				} else {
					isMultiDays = false;
				}
			} else {
				isMultiDays = true;	
			}

			// only today when the period does not run past midnight
			if(!isMultiDays){
				onlyOn = true;
			}

		}
		else{
			onlyOn = false;
		}


		return onlyOn;
    }
    
    /**
     * True when yesterday is active and its period crosses midnight, meaning its end hour is below
     * its start hour or, within one hour, its end minute is below its start minute. Equal start
     * and end gives false.
     */
    public static boolean isYesterdayToday(int day, int[] days, int currHour, int currMin, int[] startHours, int[] startMins, int[] endHours, int[] endMins){
		boolean isSameTime = true;

		int currPos = 0;
		int prevPos = 0;
		
		if(day >= 2){
			currPos = day - 2;
		}
		else{
			currPos = 6;
		}
		
		if(currPos > 0){
			prevPos = currPos - 1;
		}
		else{
			prevPos = 6;
		}
		
		// yesterday's period runs past midnight
		if(days[prevPos] > 0){

			if(endHours[prevPos] < startHours[prevPos]) {
				isSameTime = true;	
			}
			else{
				if((endHours[prevPos] == startHours[prevPos]) && (endMins[prevPos] < startMins[prevPos])){
				isSameTime = true;
				}
				else{
					isSameTime = false;	
				}
			}
		}
		else{
			isSameTime = false;
		}

		return isSameTime;
    }
    
    /**
     * True only in the exact minute of today's start with today active; for an 08:00 start that is
     * 08:00 and not 08:01.
     */
    public static boolean isTodayTime(int day, int[] days, int currHour, int currMin, int[] startHours, int[] startMins){
		boolean isSameTime = false;

		int pos = 0;
		
		if(day >= 2){
			pos = day - 2;
		}
		else{
			pos = 6;
		}
		
		if(days[pos] > 0){

			if((currHour == startHours[pos]) && (currMin == startMins[pos])){
				isSameTime = true;	
			}
		}

		return isSameTime;
    }
    
    /**
     * Same-day check with both ends inclusive: for 08:00 to 22:00, 22:00 is inside and 22:01 is
     * not. isSyncTime calls it only after isOnlyToday has confirmed that the period does not cross
     * midnight.
     */
    public static boolean isTodayInTime(int day, int[] days, int currHour, int currMin, int[] startHours, int[] startMins, int[] endHours, int[] endMins){
		boolean inTime = false;

		int pos = 0;
		
		if(day >= 2){
			pos = day - 2;
		}
		else{
			pos = 6;
		}
		
		if(days[pos] > 0){

			// The hour range comes first; the start and end hours then add their minute limits,
			// and any hour strictly between them is fully inside.
			if((currHour >= startHours[pos]) && (currHour <= endHours[pos])){
	
				// Start and end in the same hour: for 08:10 to 08:40 only minutes 10 through 40 of
				// hour 8 count.
				if(startHours[pos] == endHours[pos]){
					if((currMin >= startMins[pos]) && (currMin <= endMins[pos])){
						inTime = true;
					}
				}
				else{
					if(currHour == startHours[pos]){
						if(currMin >= startMins[pos]){
							inTime = true;
						}
					}
					else if(currHour == endHours[pos]){
						if(currMin <= endMins[pos]){
							inTime = true;
						}
					}
					else{
						inTime = true;
					}
				}
				
			}
		}

		return inTime;
    }
    
    /**
     * Covers today's part of an overnight period, from today's start minute through 23:59. The end
     * values are ignored because they fall on the next morning, which isSyncTime checks through
     * isTodayYesterdayInTime on that day.
     */
    public static boolean isTodayTomorrowInTime(int day, int[] days, int currHour, int currMin, int[] startHours, int[] startMins, int[] endHours, int[] endMins){
		boolean inTime = false;

		int pos = 0;
		
		if(day >= 2){
			pos = day - 2;
		}
		else{
			pos = 6;
		}

		if(days[pos] > 0){

			if(currHour >= startHours[pos]){
	
				if(currHour == startHours[pos]){
					if(currMin >= startMins[pos]){
						inTime = true;
					}
				}
				else{
					inTime = true;
				}
				
			}
		}

		return inTime;
    }
    
    /**
     * Starts from true and clears it when yesterday is inactive, when yesterday's period does not
     * cross midnight, or when the current time is past yesterday's end. The end minute is
     * inclusive: with yesterday 22:00 to 06:30, 06:30 is inside and 06:31 or 07:00 is not.
     */
    public static boolean isTodayYesterdayInTime(int day, int[] days, int currHour, int currMin, int[] startHours, int[] startMins, int[] endHours, int[] endMins){
		boolean inTime = true;

		int currPos = 0;
		int prevPos = 0;
		
		if(day >= 2){
			currPos = day - 2;
		}
		else{
			currPos = 6;
		}
		
		if(currPos > 0){
			prevPos = currPos - 1;
		}
		else{
			prevPos = 6;
		}
		
		if(days[prevPos] > 0){

			// This test only clears the flag for a same-day period; the end check below still runs
			// but can only clear it further.
			if((startHours[prevPos] > endHours[prevPos]) || ((startHours[prevPos] == endHours[prevPos]) && (startMins[prevPos] > endMins[prevPos]))){

			}
			else{
				inTime = false;	
			}

				if((currHour <= endHours[prevPos])){
					if(currHour == endHours[prevPos]){
						if(currMin <= endMins[prevPos]){

						}
						else{
							inTime = false;
						}
					}
					else{

					}

				}
				else{
					inTime = false;
				}
		}
		else{
			inTime = false;
		}

		return inTime;
    }
    
    /**
     * True only in the exact minute of yesterday's start, with yesterday active.
     */
    public static boolean isYesterdayTodayTime(int day, int[] days, int currHour, int currMin, int[] startHours, int[] startMins){
		boolean isSameTime = false;

		int currPos = 0;
		int prevPos = 0;
		
		if(day >= 2){
			currPos = day - 2;
		}
		else{
			currPos = 6;
		}
		
		if(currPos > 0){
			prevPos = currPos - 1;
		}
		else{
			prevPos = 6;
		}
		
		if(days[prevPos] > 0){

			if((currHour == startHours[prevPos]) && (currMin == startMins[prevPos])){
				isSameTime = true;	
			}
		}

		return isSameTime;
    }
    
    /**
     * Uses day - 1 as the slot, which in the Monday-first layout is the following day: Monday (2)
     * reads slot 1 for Tuesday, and Sunday (1) reads slot 0 for Monday. It reports true only at
     * 23:59 when that next day is active and starts at 00:00.
     */
    public static boolean isTomorrowOn(int day, int[] days, int currHour, int currMin, int[] startHours, int[] startMins, int[] endHours, int[] endMins){
		boolean isNextDayOn = false;
		
		int currPos = 0;

		currPos = day-1;
		
		if(days[currPos] > 0){

			if((currHour == 23) && (currMin == 59)){
				if((startHours[currPos] == 0) && (startMins[currPos] == 0)) {
				isNextDayOn = true;
				}
			}
		}

		return isNextDayOn;
    }
    
    /**
     * Same test as isTodayTime: true only in the exact minute of today's start with today active.
     */
    public static boolean isTodayExactTime(int day, int[] days, int currHour, int currMin, int[] startHours, int[] startMins){
		boolean isSameTime = false;

		int pos = 0;
		
		if(day >= 2){
			pos = day - 2;
		}
		else{
			pos = 6;
		}
		
		if(days[pos] > 0){

			if((currHour == startHours[pos]) && (currMin == startMins[pos])){
				isSameTime = true;	
			}
		}

		return isSameTime;
    }
    
    /**
     * At the exact minute of today's start, returns the period's length in milliseconds; at any
     * other minute, or with today inactive, the result is 0.
     */
    public static long getTodayDuration(int day, int[] days, int currHour, int currMin, int[] startHours, int[] startMins, int[] endHours, int[] endMins){
    	long duration = 0;
    	
		int pos = 0;
		
		if(day >= 2){
			pos = day - 2;
		}
		else{
			pos = 6;
		}
		
		if(days[pos] > 0){

			if((currHour == startHours[pos]) && (currMin == startMins[pos])){
				if(startHours[pos] < endHours[pos]){
					// Same-day period: 08:00 to 22:30 gives 14 hours plus 30 minutes, 50,400,000 +
					// 1,800,000 = 52,200,000 ms.
					duration = ((endHours[pos] - startHours[pos]) * 60 * 60 * 1000) + ((endMins[pos] - startMins[pos]) * 60 * 1000); 
				}
				else{
					if(startHours[pos] == endHours[pos]){
						if(startMins[pos] < endMins[pos]){
							duration = (endMins[pos] - startMins[pos]) * 60 * 1000; 
						}
						else{
							// Same hour with the end minute not after the start minute wraps a
							// full day: 08:30 to 08:10 gives 86,400,000 - 1,200,000 = 85,200,000
							// ms, and 08:00 to 08:00 gives exactly one day.
							duration = (24 * 60 * 60 * 1000) + (endMins[pos] - startMins[pos]) * 60 * 1000;  
						}
					}
					else{
						// End hour below start hour crosses midnight: 22:30 to 06:15 gives (24 -
						// 22 + 6) = 8 hours minus 15 minutes, 27,900,000 ms. Results stay under
						// 86,400,000, well inside int range, so the int products do not overflow
						// before widening to long.
						duration = ((24 - startHours[pos] + endHours[pos]) * 60 * 60 * 1000) + ((endMins[pos] - startMins[pos]) * 60 * 1000); 	
					}
				}			
				
			}
		}

		return duration;
    }
    
    /**
     * Starts from true and keeps it only when yesterday is active and the current time equals
     * yesterday's start exactly.
     */
    public static boolean isYesterdayTodayExactTime(int day, int[] days, int currHour, int currMin, int[] startHours, int[] startMins){
		boolean isSameTime = true;

		int currPos = 0;
		int prevPos = 0;
		
		if(day >= 2){
			currPos = day - 2;
		}
		else{
			currPos = 6;
		}
		
		if(currPos > 0){
			prevPos = currPos - 1;
		}
		else{
			prevPos = 6;
		}
		
		if(days[prevPos] > 0){

			if((currHour == startHours[prevPos]) && (currMin == startMins[prevPos])){
				
			}
			else{
				isSameTime = false;	
			}
		}
		else{
			isSameTime = false;
		}

		return isSameTime;
    }
    
    /**
     * True for system type 1, which is also the value used when no type is stored, and for the
     * SMOKETAB, SMARTHOMETAB, CARAVANTAB and MEDICALLTAB versions whatever the type.
     */
    public static boolean isAlarmSystemInstant(Context context){
		SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		
		int AlarmSystemType = prefs.getInt("AlarmSystemType", 1);
		String activeAlarmtabVersion = prefs.getString("ActiveAlarmtabVersion", ALARMTAB_VERSION_ALARMTAB);
		boolean isInstant = false;
		      		
		if(AlarmSystemType == 1 || activeAlarmtabVersion.equals(ALARMTAB_VERSION_SMOKETAB)
						|| activeAlarmtabVersion.equals(ALARMTAB_VERSION_SMARTHOMETAB)
						|| activeAlarmtabVersion.equals(ALARMTAB_VERSION_CARAVANTAB)
						|| activeAlarmtabVersion.equals(ALARMTAB_VERSION_MEDICALLTAB)){
			isInstant = true;
		}

		return isInstant;

	}
    
    /**
     * Version-only variant of isAlarmSystemInstant: AlarmSystemType is ignored, so with no stored
     * version the ALARMTAB fallback gives false.
     */
    public static boolean isAlarmSystemInstant2(Context context){
		SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		
		String activeAlarmtabVersion = prefs.getString("ActiveAlarmtabVersion", ALARMTAB_VERSION_ALARMTAB);
		boolean isInstant = false;
		      		
		if(activeAlarmtabVersion.equals(ALARMTAB_VERSION_SMOKETAB)
						|| activeAlarmtabVersion.equals(ALARMTAB_VERSION_SMARTHOMETAB)
						|| activeAlarmtabVersion.equals(ALARMTAB_VERSION_CARAVANTAB)
						|| activeAlarmtabVersion.equals(ALARMTAB_VERSION_MEDICALLTAB)){
			isInstant = true;
		}

		return isInstant;

	}
    
    /**
     * True only when the stored version is CARAVANTAB.
     */
    public static boolean isAlarmSystemInstantNoFloor(Context context){
		SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		
		String activeAlarmtabVersion = prefs.getString("ActiveAlarmtabVersion", ALARMTAB_VERSION_ALARMTAB);
		boolean isInstantNoFloor = false;
		      		
		if(activeAlarmtabVersion.equals(ALARMTAB_VERSION_CARAVANTAB)){
			isInstantNoFloor = true;
		}

		return isInstantNoFloor;

	}
    
    /**
     * True for the ALARMTAB and TIMETAB versions; because ALARMTAB is the fallback, a device with
     * no stored version also gets true.
     */
    public static boolean hasAlarmSystemAlarmflow(Context context){
		SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		
		String activeAlarmtabVersion = prefs.getString("ActiveAlarmtabVersion", ALARMTAB_VERSION_ALARMTAB);
		boolean hasAlarmflow = false;
		      		
		if(activeAlarmtabVersion.equals(ALARMTAB_VERSION_ALARMTAB) || activeAlarmtabVersion.equals(ALARMTAB_VERSION_TIMETAB)){
			hasAlarmflow = true;
		}

		return hasAlarmflow;

	}
    
    /**
     * Returns only the manufacturer string from Build, with an empty string in place of null.
     */
    public static String getDeviceName() {
		  String manufacturer = Build.MANUFACTURER;
		  
		  if (manufacturer == null) {
			  manufacturer = "";
		  }
		  return manufacturer;
		}
    
    
    
    public static String getIpAddress(Context context){
	String ip = "0.0.0.0";
	try
	{
	    for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
	    {
	        NetworkInterface intf = en.nextElement();
	        for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
	        {
	            InetAddress inetAddress = enumIpAddr.nextElement();
	            if (inetAddress.isSiteLocalAddress()){
	            	ip = inetAddress.getHostAddress();
	            	// The break leaves only the inner loop, so each interface contributes its
	            	// first site-local address and a later interface overwrites an earlier one.
	            	break;
	            }
	            
	        }
	    }
	}
	catch (SocketException ex){
	    ex.printStackTrace();
	}
	Log.e("IP Address", ip);
	return ip;
	}
    
    /**
     * Formats the three lowest bytes of an int address as dotted decimal, lowest byte first:
     * 0x0164A8C0 gives 192.168.100. Shift binds tighter than the mask, so each term is one byte,
     * and the top byte is dropped.
     */
    public static String getSubnetAddress(int address) {
        return String.format("%d.%d.%d",
                (address & 0xff),
                (address >> 8 & 0xff),
                (address >> 16 & 0xff));
    }
    
    /**
     * Scans the ARP table for the first row whose first column equals ip, ignoring case, and whose
     * fourth column has MAC shape, and returns that column as written. Without a match, or when
     * reading fails and the error is printed, the four-group default is returned.
     */
    public static String getMacAddressFromIP(@NonNull final String ip) {
        String result = "00:00:00:00";
        BufferedReader bufferedReader = null;
        // Each dot matches any character, so the pattern checks the length of 17 and the colon
        // positions rather than hex digits; the table's header row fails it.
        String regex = "..:..:..:..:..:..";

        try {
            bufferedReader = new BufferedReader(new FileReader(ARP_TABLE));

            String line;
            while((line = bufferedReader.readLine()) != null) {
                // Basic sanity check
                String[] row = line.split(" +");
                // Rows are split on runs of spaces, and rows with fewer than four columns cannot
                // hold a MAC, so they are skipped.
                if (row == null || row.length < 4) {
                   continue;
                }

                String ipInArpTable = row[0];
                String macInArpTable = row[3];

                // Both conditions must hold in the same row; an IP whose row has no MAC-shaped
                // entry keeps the search going.
                if (macInArpTable.matches(regex) && ipInArpTable.equalsIgnoreCase(ip)) {
                    result = macInArpTable;
                    break;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the file on every path, including after the early break
            // and after a read error.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return  result;
    }       
    
    public static String getIPAddressFromMac(@NonNull final String mac) {
        String result = "0.0.0.0";
        BufferedReader bufferedReader = null;

        try {
            bufferedReader = new BufferedReader(new FileReader(ARP_TABLE));

            String line;
            while((line = bufferedReader.readLine()) != null) {
                // Basic sanity check
                String[] row = line.split(" +");
                if (row == null || row.length < 4) {
                   continue;
                }

                String ipInArpTable = row[0];
                String macInArpTable = row[3];

                // The default locale's case rules apply here, unlike the Locale.ROOT upper-casing
                // in readNetworkDevices; plain hex digits convert the same either way.
                String macUpper = macInArpTable.toUpperCase();
                
                if (macUpper.equals(mac)) {
                    result = ipInArpTable;
                    break;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return  result;
    }
    
    /**
     * Returns the flags column of the first ARP row for ip, or 00 when the IP is absent. Unlike
     * getMacAddressFromIP, it does not require a MAC-shaped fourth column.
     */
    public static String getFlagFromIP(@NonNull final String ip) {
        String result = "00";
        BufferedReader bufferedReader = null;

        try {
            bufferedReader = new BufferedReader(new FileReader(ARP_TABLE));

            String line;
            while((line = bufferedReader.readLine()) != null) {
                // Basic sanity check
                String[] row = line.split(" +");
                if (row == null || row.length < 4) {
                   continue;
                }

                String ipInArpTable = row[0];
                String flagInArpTable = row[2];

                
                
                if (ipInArpTable.equalsIgnoreCase(ip)) {
                    result = flagInArpTable;
                    break;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return  result;
    }
    
    /**
     * When ip is in the table, returns the matching IP string itself; otherwise it returns Device.
     * This is why readNetworkDevices fills NetworkNamesList with IP strings.
     */
    public static String getDeviceNameFromIP(@NonNull final String ip) {
        String result = "Device";
        BufferedReader bufferedReader = null;

        try {
            bufferedReader = new BufferedReader(new FileReader(ARP_TABLE));

            String line;
            while((line = bufferedReader.readLine()) != null) {
                // Basic sanity check
                String[] row = line.split(" +");
                if (row == null || row.length < 4) {
                   continue;
                }

                String ipInArpTable = row[0];
                String deviceNameInArpTable = row[5];

                
                
                if (ipInArpTable.equalsIgnoreCase(ip)) {
                    result = ipInArpTable;
                    break;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return  result;
    }
    
    /**
     * With no scanned devices the answer is true. Once NetworkMacsList holds entries, currMac must
     * equal one of them exactly, case included, and readNetworkDevices stores them in upper case.
     */
    public static boolean isDeviceInWiFi(String currIP, String currMac){
    	boolean isIn = true;
    	
    	Log.e("IsIn Mac",currMac);
    	
    	if(NetworkMacsList != null){
    		if(NetworkMacsList.size() > 0){
    			isIn = false;

    			for(int i = 0; i < NetworkMacsList.size(); i++){
	        		// The loop keeps going after a match; the result is the same, since isIn is
	        		// only ever set to true inside it.
	        		if(NetworkMacsList.get(i).equals(currMac)){
	        			isIn = true;	
	        		}
	        	}

    		}
    		else{
    			isIn = true;
    		}
    	}

    	return isIn;
    }
    
    /**
     * Counts every position holding needle: for "aa:bb:cc" and ':' the result is 2; an empty
     * haystack gives 0.
     */
    public static int countOccurences(String haystack, char needle){
        int count = 0;
        for (int i=0; i < haystack.length(); i++)
        {
            if (haystack.charAt(i) == needle)
            {
                 count++;
            }
        }
        return count;
    }
    
    /**
     * Resolves a host name by reverse lookup through the platform's internal InetAddress name
     * service, reached by reflection. It builds an InetAddress with the first declared
     * constructor, finds the static field nameService and invokes that object's getHostByAddr with
     * the raw address bytes. Returns Device when the reflective steps fail or no field or method
     * of those names is found.
     */
    public static String getHostName(InetAddress inetAddress) throws UnknownHostException {

        try {
            Class<?> inetAddressClass = Class.forName("java.net.InetAddress");
            Constructor<?>[] constructors = inetAddressClass.getDeclaredConstructors();
            Constructor<?> constructor = constructors[0];
            constructor.setAccessible(true);
            InetAddress addr = (InetAddress)constructor.newInstance();

            for (Field nameService : addr.getClass().getDeclaredFields()) {
                if (nameService.getName().equals("nameService")) {
                    nameService.setAccessible(true);
                    // nameService is a static field, so get(null) reads it without an instance; it
                    // is read twice, once to find the method and once as the call target.
                    for (Method getHostByAddr : nameService.get(null).getClass().getDeclaredMethods()) {
                        if (getHostByAddr.getName().equals("getHostByAddr")) {
                            getHostByAddr.setAccessible(true);
                            return (String)getHostByAddr.invoke(nameService.get(null), inetAddress.getAddress());
                        }
                    }
                }
            }

        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            // reflection not available, fall back to the default name
        } catch (InvocationTargetException e) {
            // A lookup failure inside getHostByAddr arrives wrapped in InvocationTargetException;
            // its cause is rethrown so the caller sees the UnknownHostException directly.
            throw (UnknownHostException) e.getCause();
        }

        return "Device";
    }
    
    /**
     * Keeps the stored IP of a leave-Wi-Fi device in step with the network. The first entry among
     * leaveWifiMac0 through leaveWifiMac(count-1) that equals currMac gets its leaveWifiIP
     * rewritten, but only when currIP is non-empty and differs. The MAC match is exact, so stored
     * MACs must use the same case as currMac.
     */
    public static void updateLWIP(Context context,String currMac, String currIP){
	  	SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		int count = prefs.getInt("leaveWifiCount", 0);
		String ip = "";
		String mac = "";
		if(count > 0){
			for(int i = 0; i < count; i++){
				 mac = prefs.getString("leaveWifiMac" + i, "");
				 if(mac.equals(currMac)){
			 		ip = prefs.getString("leaveWifiIP" + i, "");
			 		if(!ip.equals(currIP)){
			 			// An empty currIP never overwrites a stored address, so a lookup that
			 			// found no IP keeps the last known one.
			 			if(!currIP.equals("")){

			 			prefs.edit().putString("leaveWifiIP" + i, currIP).commit();
			 			}
				 	 }
			 		// Only the first entry with this MAC is considered, even when the same MAC
			 		// appears again later in the list.
			 		break;
				
				 }
			}
			
		 }
	}
    
    
    /**
     * True when any of the leaveSPCount stored tokens equals token.
     */
    public static boolean isLSPTokenAdded(Context context, String token, String currCaption){
		
		SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		
			int lcount = prefs.getInt("leaveSPCount", 0);
			
			boolean isLSPTokenAdded = false;
			
			if(lcount > 0){
			
			for(int i = 0; i < lcount; i++){
					String ltoken = prefs.getString("leaveSPToken" + i, "");
					String lMac = prefs.getString("leaveSPMac" + i, "");
					
					if(ltoken.equals(token)){
						isLSPTokenAdded = true;
						break;
					}
					
					
				}
			
			}
			
			
			return isLSPTokenAdded;
		
	}
    
    /**
     * True only when a single index holds both the caption and the token; a caption match with a
     * different token keeps searching later entries.
     */
    public static boolean isLSPNameTokenAdded(Context context, String token, String currCaption){
		
		SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		
			int lcount = prefs.getInt("leaveSPCount", 0);
			
			boolean isLSPNameTokenAdded = false;
			
			if(lcount > 0){
			
			for(int i = 0; i < lcount; i++){
					String lcaption = prefs.getString("leaveSPCaption" + i, "");
					String ltoken = prefs.getString("leaveSPToken" + i, "");
					if(lcaption.equals(currCaption)){
						
						if(ltoken.equals(token)){
							isLSPNameTokenAdded = true;
							break;
						}
					
					}
					
				}
			
			}
			
			
			return isLSPNameTokenAdded;
		
	}
    
    /**
     * True when any stored leaveSPCaption equals currCaption exactly.
     */
    public static boolean isLSPNameAdded(Context context, String currCaption){
		
		SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		
			int lcount = prefs.getInt("leaveSPCount", 0);
			
			boolean isLSPNameAdded = false;
			
			if(lcount > 0){
			
			for(int i = 0; i < lcount; i++){
					String lcaption = prefs.getString("leaveSPCaption" + i, "");
					if(lcaption.equals(currCaption)){
						isLSPNameAdded = true;
						break;
					}
					
				}
			
			}
			
			
			return isLSPNameAdded;
		
	}
    
    /**
     * True when any stored leaveWifiMac equals currMac exactly, case included.
     */
    public static boolean isLWMacAdded(Context context, String currMac){
		
		SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		
			int lcount = prefs.getInt("leaveWifiCount", 0);
			
			boolean isLWMacAdded = false;
			
			if(lcount > 0){
			
			for(int i = 0; i < lcount; i++){
					String lMac = prefs.getString("leaveWifiMac" + i, "");
					
					if(lMac.equals( currMac)){
						isLWMacAdded = true;
						break;
					}
					
				}
			
			}
			
			
			return isLWMacAdded;
		
	}
    
    /**
     * Returns the stored IP of the first leave-Wi-Fi entry with this MAC, or an empty string when
     * none matches or the count is 0.
     */
    public static String getLWMacIP(Context context, String currMac){
		
		SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		
			int lcount = prefs.getInt("leaveWifiCount", 0);
			
			String getLWMacIP = "";
			
			if(lcount > 0){
			
			for(int i = 0; i < lcount; i++){
					String lMac = prefs.getString("leaveWifiMac" + i, "");
					
					if(lMac.equals(currMac)){
						getLWMacIP = prefs.getString("leaveWifiIP" + i, "");
						break;
					}
					
				}
			
			}
			
			
			return getLWMacIP;
		
	}
    
    /**
     * Lists the first column, the IP, of every ARP row whose fourth column has MAC shape.
     * getAllMacs and getAllFlags use the same filter, so the three lists line up by index as long
     * as the table does not change between the three reads.
     */
    public static ArrayList<String> getAllIPs(Context context) {
		ArrayList<String> connected = new ArrayList<String>();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(ARP_TABLE));

            String line;
            
            while ((line = br.readLine()) != null) {
                String[] splitted = line.split(" +");
                if ((splitted != null) && (splitted.length >= 4)) {
                    // Basic sanity check
                    String mac = splitted[0];
                    String mac1 = splitted[1];
                    String mac2 = splitted[2];
                    String mac3 = splitted[3];
                    String mac4 = splitted[4];
                    String mac5 = splitted[5];
                    String regex = "..:..:..:..:..:..";
                    // The MAC-shape test is what drops the header row, whose fourth column is a
                    // word rather than an address.
                    if (splitted[3].matches(regex)) {
                    			connected.add(mac);
                    }
                }
            }

           
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return connected;
	}
    
    /**
     * Returns the fourth column, as written in the table, of each row that passes the MAC-shape
     * filter, in table order.
     */
    public static ArrayList<String> getAllMacs(Context context) {
		ArrayList<String> connected = new ArrayList<String>();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(ARP_TABLE));

            String line;
            
            while ((line = br.readLine()) != null) {
                String[] splitted = line.split(" +");
                if ((splitted != null) && (splitted.length >= 4)) {
                    // Basic sanity check
                    String mac = splitted[0];
                    String mac3 = splitted[3];
                    String regex = "..:..:..:..:..:..";
                    if (splitted[3].matches(regex)) {
                    			connected.add(mac3);
                    }
                }
            }

           
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return connected;
	}
    
    /**
     * Returns the flags column of each row that passes the MAC-shape filter, in table order, so
     * index i matches index i of getAllIPs.
     */
    public static ArrayList<String> getAllFlags(Context context) {
		ArrayList<String> connected = new ArrayList<String>();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(ARP_TABLE));

            String line;
            
            while ((line = br.readLine()) != null) {
                String[] splitted = line.split(" +");
                if ((splitted != null) && (splitted.length >= 4)) {
                    // Basic sanity check
                    String ip = splitted[0];
                    String mac = splitted[3];
                    String flag = splitted[2];
                    String regex = "..:..:..:..:..:..";
                    if (splitted[3].matches(regex)) {
                        
                    			connected.add(flag);
                    	  
                    }
                }
            }

            
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return connected;
	}
    
    /**
     * Fills the Network lists with the devices of the ARP table that answered (flag other than
     * 0x0), their MACs in capitals, and keeps the IP of the leave-Wi-Fi devices current. The
     * StartPingNetwork signal and the service's leave-Wi-Fi check both read the network this way.
     */
    public static void readNetworkDevices(Context context) {
        // The table is read three separate times, and the loop stops at the shortest list, so a
        // row appearing or vanishing between reads cannot push an index out of range.
        ArrayList<String> ips = getAllIPs(context);
        ArrayList<String> macs = getAllMacs(context);
        ArrayList<String> flags = getAllFlags(context);
        // The shared lists are emptied first, so until the loop ends they hold only the devices
        // added so far.
        NetworkNamesList.clear();
        NetworkIPsList.clear();
        NetworkMacsList.clear();
        for (int i = 0; i < ips.size() && i < macs.size() && i < flags.size(); i++) {
            // For example, flags 0x2 and 0x0 from two rows keep the first device and skip the
            // second entirely, including its leave-Wi-Fi update.
            if (flags.get(i).equals("0x0")) {
                continue;
            }
            // Locale.ROOT keeps the case mapping independent of the device language; these
            // upper-case MACs are what isDeviceInWiFi and updateLWIP compare against.
            String mac = macs.get(i).toUpperCase(Locale.ROOT);
            NetworkNamesList.add(getDeviceNameFromIP(ips.get(i)));
            NetworkIPsList.add(ips.get(i));
            NetworkMacsList.add(mac);
            updateLWIP(context, mac, ips.get(i));
        }
    }
    
    /**
     * True when any of the five optionTimer flags is set; each defaults to false when not stored.
     */
    public static boolean isTimerEnabled(Context context){
		SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		 
		boolean autoArm = prefs.getBoolean("optionTimer", false);
		boolean autoDisarm = prefs.getBoolean("optionTimer2", false);
		boolean presenceSimulation = prefs.getBoolean("optionTimer3", false);
		boolean logControl = prefs.getBoolean("optionTimer4", false);
		boolean debugLog = prefs.getBoolean("optionTimer5", false);
		
		boolean isActiveTimer = false;
		
		if(autoArm || autoDisarm || presenceSimulation || logControl || debugLog){
			isActiveTimer = true;
		}

		
		return isActiveTimer;
	}
    
    /**
     * Searches the numbered sensor slots for the first MID equal to currMID and returns its
     * caption, or an empty string when none matches.
     */
    public static String getAISSensorCaption(Context context, int currMID){
    	SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
   
		int aisSensorCount = 0;
	
		aisSensorCount = prefs.getInt("aisSensorCount", 0);
		int sMID = 0;
		String sCaption = "";
		String caption = "";
		
		for (int aa = 0; aa < aisSensorCount; aa++){
			sMID = prefs.getInt("aisSensor" + aa + "MID", 0);
			sCaption = prefs.getString("aisSensor" + aa + "Caption", "");
		
			if(sMID == currMID){
				caption = sCaption;
				break;
			}

		}

		return caption;
    }
    
    /**
     * Same search as getAISSensorCaption, but returns the stored Floor value, or an empty string
     * when none matches.
     */
    public static String getAISSensorFloor(Context context, int currMID){
    	SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
   
		int aisSensorCount = 0;
	
		aisSensorCount = prefs.getInt("aisSensorCount", 0);
		int sMID = 0;
		String sFloor = "";
		String floor = "";
		
		for (int aa = 0; aa < aisSensorCount; aa++){
			sMID = prefs.getInt("aisSensor" + aa + "MID", 0);
			sFloor = prefs.getString("aisSensor" + aa + "Floor", "");
		
			if(sMID == currMID){
				floor = sFloor;
				break;
			}

		}

		return floor;
    }
    
    /**
     * Same search as getAISSensorCaption, but returns the stored Address value.
     */
    public static String getAISSensorAddress(Context context, int currMID){
    	SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
   
		int aisSensorCount = 0;
	
		aisSensorCount = prefs.getInt("aisSensorCount", 0);
		int sMID = 0;
		String sAddress = "";
		String address = "";
		
		for (int aa = 0; aa < aisSensorCount; aa++){
			sMID = prefs.getInt("aisSensor" + aa + "MID", 0);
			sAddress = prefs.getString("aisSensor" + aa + "Address", "");
		
			if(sMID == currMID){
				address = sAddress;
				break;
			}

		}

		return address;
    }
    
    /**
     * Reverse lookup by address: returns the MID of the first slot with exactly this address, or 0
     * when none matches.
     */
    public static int getAISSensorMID(Context context, String currAddress){
    	SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
   
		int aisSensorCount = 0;
	
		aisSensorCount = prefs.getInt("aisSensorCount", 0);
		int sMID = 0;
		String sAddress = "";
		int mid = 0;
		
		for (int aa = 0; aa < aisSensorCount; aa++){
			sMID = prefs.getInt("aisSensor" + aa + "MID", 0);
			sAddress = prefs.getString("aisSensor" + aa + "Address", "");
		
			if(sAddress.equals(currAddress)){
				mid = sMID;
				break;
			}

		}

		return mid;
    }
    
    /**
     * Returns the slot index of the first matching MID, or 0 when none matches, which reads the
     * same as a match in slot 0.
     */
    public static int getAISSensorPos(Context context, int currMID){
    	SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
   
		int aisSensorCount = 0;
	
		aisSensorCount = prefs.getInt("aisSensorCount", 0);
		int sMID = 0;
		int pos = 0;
		
		for (int aa = 0; aa < aisSensorCount; aa++){
			sMID = prefs.getInt("aisSensor" + aa + "MID", 0);
			
			if(sMID == currMID){
				pos = aa;
				break;
			}

		}

		return pos;
    }
    
    /**
     * Returns 0 only when the sensor is found and its Enabled flag is false; a missing sensor or a
     * missing flag gives 1.
     */
    public static int getAISSensorState(Context context, int currMID){
    	SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
   
		int aisSensorCount = 0;
	
		aisSensorCount = prefs.getInt("aisSensorCount", 0);
		int sMID = 0;
		boolean sEnabled = true;
		int enabled = 1;
		
		for (int aa = 0; aa < aisSensorCount; aa++){
			sMID = prefs.getInt("aisSensor" + aa + "MID", 0);
			sEnabled = prefs.getBoolean("aisSensor" + aa + "Enabled", true);
		
			if(sMID == currMID){
				if(!sEnabled){
					enabled = 0;
				}
				else{
					enabled = 1;
				}
				break;
			}

		}

		return enabled;
    }
    
    /**
     * Number of stored sensor slots, 0 when nothing is stored.
     */
    public static int getCurrAISCount(Context context){
    	SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
   
		int aisSensorCount = 0;
		
		aisSensorCount = prefs.getInt("aisSensorCount", 0);

		return aisSensorCount;
    }
    
    /**
     * A sensor counts as added only when one slot holds both the address and the MID; the same MID
     * at another address does not match.
     */
    public static boolean isAISSensorAdded(Context context, int currMID, String currAddress){
    	boolean isAdded = false;
    	
    	SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
   
		int aisSensorCount = 0;
	
		aisSensorCount = prefs.getInt("aisSensorCount", 0);
		int sMID = 0;
		String sCaption = "";
		boolean sEnabled = true;
		
		String sAddress = "";
		
		int sMode = 0;
		
		for (int aa = 0; aa < aisSensorCount; aa++){
			sMID = prefs.getInt("aisSensor" + aa + "MID", 0);
			sCaption = prefs.getString("aisSensor" + aa + "Caption", "");
			sAddress = prefs.getString("aisSensor" + aa + "Address", "");
			sMode = prefs.getInt("aisSensor" + aa + "Mode", 0);
			sEnabled = prefs.getBoolean("aisSensor" + aa + "Enabled", true);
	
			if(sAddress.equals(currAddress)){
				if(sMID == currMID){
					isAdded = true;
					break;
				}
			}

		}

		return isAdded;
    }
    
    /**
     * Writes the mode of the first slot with this MID and stops; when the MID is absent nothing is
     * written.
     */
    public static void updateAISMode(Context context, int currMID,  int mode){
    	SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
   
    	int aisSensorCount = 0;
		int sMID = 0;

		aisSensorCount = prefs.getInt("aisSensorCount", 0);
	
		for (int aa = 0; aa < aisSensorCount; aa++){
			sMID = prefs.getInt("aisSensor" + aa + "MID", 0);
	
			if(sMID == currMID){
				prefs.edit().putInt("aisSensor" + aa + "Mode", mode).commit();
				break;
			}

		}
    }
    
    /**
     * Overwrites the caption, mode, enabled flags and the Temp, Hum and Light values of the first
     * slot matching both MID and address. Floor, favorites and log count stay as they were. Each
     * value is committed on its own, so a failure part-way leaves the earlier fields already
     * written.
     */
    public static void updateAISSensorCaptionState(Context context, int currMID, String currAddress, String currCaption, int currMode, boolean currEnabled, boolean currTempEnabled, boolean currHumEnabled, boolean currLightEnabled, int currTempValue, int currHumValue, int currLightValue){
    	SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
   
		int aisSensorCount = 0;
	
		aisSensorCount = prefs.getInt("aisSensorCount", 0);
		int sMID = 0;
		String sCaption = "";
		boolean sEnabled = true;
		
		
		String sAddress = "";
		
		int sMode = 0;
		
		for (int aa = 0; aa < aisSensorCount; aa++){
			sMID = prefs.getInt("aisSensor" + aa + "MID", 0);
			sCaption = prefs.getString("aisSensor" + aa + "Caption", "");
			sAddress = prefs.getString("aisSensor" + aa + "Address", "");
			sMode = prefs.getInt("aisSensor" + aa + "Mode", 0);
			sEnabled = prefs.getBoolean("aisSensor" + aa + "Enabled", true);
			

			if(sAddress.equals(currAddress)){
			if(sMID == currMID){

				if(true){
					
					// The nine fields go through separate editors, each committed at once, rather
					// than one editor with a single commit.
					prefs.edit().putString("aisSensor" + aa + "Caption", currCaption).commit();
					prefs.edit().putInt("aisSensor" + aa + "Mode", currMode).commit();
					prefs.edit().putBoolean("aisSensor" + aa + "Enabled", currEnabled).commit();
					prefs.edit().putBoolean("aisSensor" + aa + "TempEnabled", currTempEnabled).commit();
					prefs.edit().putBoolean("aisSensor" + aa + "HumEnabled", currHumEnabled).commit();
					prefs.edit().putBoolean("aisSensor" + aa + "LightEnabled", currLightEnabled).commit();
					prefs.edit().putInt("aisSensor" + aa + "TempValue", currTempValue).commit();
					prefs.edit().putInt("aisSensor" + aa + "HumValue", currHumValue).commit();
					prefs.edit().putInt("aisSensor" + aa + "LightValue", currLightValue).commit();
					
				break;
				}
			}
			}

		}
    }
    
    /**
     * Brings the stored sensors in line with the incoming lists: incoming sensors already stored
     * keep their slots unchanged, stored ones absent from the incoming lists are removed, and new
     * ones are appended. Removal runs before appending, so new sensors land after the compacted
     * slots. Only the first aisSensorCount incoming entries are read.
     */
    public static void updateAddRemoveAISSensors(Context context, int aisSensorCount, ArrayList<Integer> currMIDArr, ArrayList<String> currCaptionArr, ArrayList<String> currAddressArr, ArrayList<Integer> currModeArr, ArrayList<Boolean> currEnabledArr, ArrayList<Boolean> currTempEnabledArr, ArrayList<Boolean> currHumEnabledArr, ArrayList<Boolean> currLightEnabledArr, ArrayList<Integer> currTempValueArr, ArrayList<Integer> currHumValueArr, ArrayList<Integer> currLightValueArr){
    	SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);

    		
    		int sMID = 0;
    		String sCaption = "";
    		String sAddress = "";
    		
    		int AISCount = prefs.getInt("aisSensorCount", 0);
    		
    		// stored sensors; the ones not found in the new list are removed afterwards
    		ArrayList<Integer> arr0 = new ArrayList<Integer>();
    		ArrayList<String> arr1 = new ArrayList<String>();
    		ArrayList<String> arr2 = new ArrayList<String>();
    		
    		if(AISCount > 0){
    		for (int aa = 0; aa < AISCount; aa++){
    			sMID = prefs.getInt("aisSensor" + aa + "MID", 0);
    			sCaption = prefs.getString("aisSensor" + aa + "Caption", "");
    			sAddress = prefs.getString("aisSensor" + aa + "Address", "");
    	   			
    			arr0.add(sMID);
    			arr1.add(sCaption);
    			arr2.add(sAddress);
    		}
    		}

    		// sensors to be added
    		ArrayList<Integer> addMIDArr = new ArrayList<Integer>();
    		ArrayList<String> addCaptionArr = new ArrayList<String>();
    		ArrayList<String> addAddressArr = new ArrayList<String>();
    		ArrayList<Integer> addModeArr = new ArrayList<Integer>();
    		ArrayList<Boolean> addEnabledArr = new ArrayList<Boolean>();
    		ArrayList<Boolean> addTempEnabledArr = new ArrayList<Boolean>();
    		ArrayList<Boolean> addHumEnabledArr = new ArrayList<Boolean>();
    		ArrayList<Boolean> addLightEnabledArr = new ArrayList<Boolean>();
    		ArrayList<Integer> addTempValueArr = new ArrayList<Integer>();
    		ArrayList<Integer> addHumValueArr = new ArrayList<Integer>();
    		ArrayList<Integer> addLightValueArr = new ArrayList<Integer>();

			int aiscount = aisSensorCount;
			if(aiscount > 0){
				
				Log.e("AISCount2", "_" + aiscount);
				
				for(int i = 0; i < aiscount; i++){
					
					// Each incoming entry is handled inside its own try, so an entry that throws
					// is skipped without stopping the rest. This happens, for example, when a
					// Temp, Hum or Light list is shorter.
					try {
					Log.e("AISipos", "_" + i);
					
					int mid = 0;
					// A missing MID becomes -1, which skips the entry below; a missing address or
					// caption stays empty, a missing mode falls back to 2 and a missing enabled
					// flag to true.
					try {
									mid = currMIDArr.get(i);
								} catch (Exception e) {
									e.printStackTrace();
									mid = -1;
								}
								
								String address = "";
								try {
									address = currAddressArr.get(i);
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								String caption = "";
								try {
									caption = currCaptionArr.get(i);
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								int mode = 2;
								try {
									   mode = currModeArr.get(i);
								} catch (Exception e) {
									e.printStackTrace();
									
								}
								
								boolean enabled = true;
								try {
									enabled = currEnabledArr.get(i);
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								
								
								Log.e("AISMID", "_" + mid);
								Log.e("AISAddress", "_" + address);
								Log.e("AISCaption", "_" + caption);
								
								if(mid >= 0){
									
									if(isAISSensorAdded(context, mid, address)){
										
										if(arr0.size() > 0){
											// Dropping the MID from the snapshot keeps that stored
											// sensor out of the removal pass; only the first
											// snapshot entry with this MID is dropped.
											int indexArr0 = arr0.indexOf(mid);
											
											Log.e("AISAddedCurrPos", "_" + indexArr0);
											
											if(indexArr0 >= 0){
												arr0.remove(indexArr0);
												arr1.remove(indexArr0);
												arr2.remove(indexArr0);
											}
											
										}
										
										Log.e("AISAdded", "true");
										
									}
									else{
										    Log.e("AISAdded", "false");
										
										boolean tempEnabled = true;
										// These lists are read without fallbacks; an out-of-range
										// index or a null here lands in the outer catch, and the
										// sensor is not queued.
										tempEnabled = currTempEnabledArr.get(i);

										boolean humEnabled = true;
										humEnabled = currHumEnabledArr.get(i);

										boolean lightEnabled = true;
										lightEnabled = currLightEnabledArr.get(i);

										int tempValue = 0;
										tempValue = currTempValueArr.get(i);

										int humValue = 0;
										humValue = currHumValueArr.get(i); 

										int lightValue = 0;
										lightValue = currLightValueArr.get(i);
										
										addMIDArr.add((Integer)mid);
										addAddressArr.add(address);
										addCaptionArr.add(caption); 
										addModeArr.add((Integer)mode);
										
										addEnabledArr.add((Boolean)enabled);
										addTempEnabledArr.add((Boolean)tempEnabled);
										addHumEnabledArr.add((Boolean)humEnabled);
										addLightEnabledArr.add((Boolean)lightEnabled);

										addTempValueArr.add((Integer)tempValue);
										addHumValueArr.add((Integer)humValue);
										addLightValueArr.add((Integer)lightValue);
									}

								}

							} catch (Exception e) {
								e.printStackTrace();
							}

						}
						
						Log.e("AISCount3", "_" + aiscount);
			}

			// Each leftover MID goes through removeAISSensor, which compacts the slots and lowers
			// the stored count by one per call.
			if(arr0.size() > 0){
				for(int p = 0; p < arr0.size(); p++){
					GeneralFunctions.removeAISSensor(context, arr0.get(p));
				}
			}

			
		
		if(addMIDArr.size() > 0){
			Log.e("AddAISSize", "_" + addMIDArr.size());
			
			// Queued sensors are appended one at a time at the current end, so they keep their
			// incoming order.
			for(int a = 0; a < addMIDArr.size(); a++){
				int mid = addMIDArr.get(a);
				String address = addAddressArr.get(a);
				String caption = addCaptionArr.get(a);
				int mode = addModeArr.get(a);
				
				boolean enabled = addEnabledArr.get(a);
				boolean tempEnabled = addTempEnabledArr.get(a);
				boolean humEnabled = addHumEnabledArr.get(a);
				boolean lightEnabled = addLightEnabledArr.get(a);

				int tempValue = addTempValueArr.get(a);
				int humValue = addHumValueArr.get(a);
				int lightValue = addLightValueArr.get(a);
		    	
		    	GeneralFunctions.addAISSensor(context, mid, caption, address, mode, enabled, tempEnabled, humEnabled, lightEnabled, tempValue, humValue, lightValue);
			}
		}

		
		
   }
    
    /**
     * Appends one sensor at slot aisSensorCount and raises the count by one, all in a single
     * commit. A new slot starts with the names returned by SensorFunctions for index 0 as its
     * floor and only favorite, and with a log count of 0. No duplicate check happens here;
     * updateAddRemoveAISSensors checks isAISSensorAdded before queuing.
     */
    public static void addAISSensor(Context context, int currMID, String currCaption, String currAddress, int currMode, boolean currEnabled, boolean currTempEnabled, boolean currHumEnabled, boolean currLightEnabled, int currTempValue, int currHumValue, int currLightValue){
		SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
	   
		String captionDefault = SensorFunctions.getFloorName(context, 0);
		String captionFavoriteDefault = SensorFunctions.getFavoriteName(context, 0);
		
    	int aisSensorCount = 0;
    	
		aisSensorCount = prefs.getInt("aisSensorCount", 0);

		int newaisSensorCount = aisSensorCount;

		// One editor and one commit write the slot and the new count together, so the count never
		// points past a half-written slot.
		SharedPreferences.Editor editor = prefs.edit();

		editor.putInt("aisSensor" + aisSensorCount + "MID", currMID);
		editor.putString("aisSensor" + aisSensorCount + "Caption", currCaption);
		editor.putString("aisSensor" + aisSensorCount + "Address", currAddress);
		editor.putInt("aisSensor" + aisSensorCount + "Mode", currMode);
		
		editor.putBoolean("aisSensor" + aisSensorCount + "Enabled", currEnabled);
		editor.putBoolean("aisSensor" + aisSensorCount + "TempEnabled", currTempEnabled);
		editor.putBoolean("aisSensor" + aisSensorCount + "HumEnabled", currHumEnabled);
		editor.putBoolean("aisSensor" + aisSensorCount + "LightEnabled", currLightEnabled);
		editor.putInt("aisSensor" + aisSensorCount + "TempValue", currTempValue);
		editor.putInt("aisSensor" + aisSensorCount + "HumValue", currHumValue);
		editor.putInt("aisSensor" + aisSensorCount + "LightValue", currLightValue);
		
		editor.putString("aisSensor" + aisSensorCount + "Floor", captionDefault);
		
		editor.putInt("aisSensor" + aisSensorCount + "FavoriteCount", 1);
		editor.putString("aisSensor" + aisSensorCount + "Favorite0", captionFavoriteDefault);
		
		editor.putInt("aisSensor" + aisSensorCount + "LogCount", 0);
		
		newaisSensorCount = aisSensorCount + 1;
		
		editor.putInt("aisSensorCount", newaisSensorCount);
		editor.commit();
	   
	   
   }
    
    /**
     * Copies the slots whose MID differs from currMID, in order, down to indices 0, 1, 2 and so
     * on. It then rewrites them under a count one lower and deletes the keys of the freed last
     * slot.
     */
    public static void removeAISSensor(Context context, int currMID){
    	SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
    	int aisSensorCount = 0;

    	aisSensorCount = prefs.getInt("aisSensorCount", 0);

    	// Clamping keeps the count at 0 when the store is already empty.
    	aisSensorCount = aisSensorCount-1;
		
		if(aisSensorCount < 0){
			aisSensorCount = 0;
		}
    	
    	ArrayList<Integer> arr0 = new ArrayList<Integer>();
    	ArrayList<String> arr1 = new ArrayList<String>();
    	ArrayList<String> arr2 = new ArrayList<String>();
    	ArrayList<Integer> arr4 = new ArrayList<Integer>();
    	
    	ArrayList<Boolean> arr3 = new ArrayList<Boolean>();
    	ArrayList<Boolean> arr5 = new ArrayList<Boolean>();
    	ArrayList<Boolean> arr6 = new ArrayList<Boolean>();
    	ArrayList<Boolean> arr7 = new ArrayList<Boolean>();
    	
    	ArrayList<Integer> arr8 = new ArrayList<Integer>();
    	
    	ArrayList<Integer> arr9 = new ArrayList<Integer>();
    	ArrayList<Integer> arr10 = new ArrayList<Integer>();
    	
    	ArrayList<Integer> arr11 = new ArrayList<Integer>();
    	ArrayList<String> arr12 = new ArrayList<String>();
    	ArrayList<Integer> arr13 = new ArrayList<Integer>();
    	
    	int sMID = 0;
    	String sCaption = "";
    	String sAddress = "";
    	int sMode = 0;
   		
    	boolean sEnabled = true;
    	boolean sTempEnabled = true;
    	boolean sHumEnabled = true;
    	boolean sLightEnabled = true;
    	
		int sTempValue = 0;
		int sHumValue = 0;
		int sLightValue = 0;

    	int autoLogCount = 0;
    	String floor = "";
    	int aisFavoriteCount = 0;
    	String favorite = "";

		int AISCount = prefs.getInt("aisSensorCount", 0);
		
		int aa = 0;
		// bb is the next target slot and never exceeds aa, so writing favorites straight into slot
		// bb only overwrites slots that have already been read.
		int bb = 0;
		
		for (aa = 0; aa < AISCount; aa++){

			sMID = prefs.getInt("aisSensor" + aa + "MID", 0);

			if(sMID != currMID){
				sCaption = prefs.getString("aisSensor" + aa + "Caption", "");
				sAddress = prefs.getString("aisSensor" + aa + "Address", "");
				sMode = prefs.getInt("aisSensor" + aa + "Mode", 0);

				
				sEnabled = prefs.getBoolean("aisSensor" + aa + "Enabled", true);
				sTempEnabled = prefs.getBoolean("aisSensor" + aa + "TempEnabled", true);
				sHumEnabled = prefs.getBoolean("aisSensor" + aa + "HumEnabled", true);
				sLightEnabled = prefs.getBoolean("aisSensor" + aa + "LightEnabled", true);
				
				sTempValue = prefs.getInt("aisSensor" + aa + "TempValue", 0);
				sHumValue = prefs.getInt("aisSensor" + aa + "HumValue", 0);
				sLightValue = prefs.getInt("aisSensor" + aa + "LightValue", 0);

    			autoLogCount = prefs.getInt("aisSensor" + aa + "LogCount", 0);
    			
    			floor = prefs.getString("aisSensor" + aa + "Floor", "");
    			aisFavoriteCount = prefs.getInt("aisSensor" + aa + "FavoriteCount", 1);
    			
    			for(int aaa = 0; aaa < aisFavoriteCount; aaa++){
    				favorite = prefs.getString("aisSensor" + aa + "Favorite" + aaa, "");
    				// Favorites are committed one by one during the scan, while the other fields
    				// are buffered and written together by the editor below.
    				prefs.edit().putString("aisSensor" + bb + "Favorite" + aaa, favorite).commit();
    			}
    	   			
    			arr0.add((Integer)sMID);
    			arr2.add(sAddress);
    			arr1.add(sCaption); 
    			arr4.add((Integer)sMode);
    			
    			arr3.add((Boolean)sEnabled);
    			arr5.add((Boolean)sTempEnabled);
    			arr6.add((Boolean)sHumEnabled);
    			arr7.add((Boolean)sLightEnabled);
    			
    			arr8.add((Integer)sTempValue);
    			arr9.add((Integer)sHumValue);
    			arr10.add((Integer)sLightValue);
    	        
    			arr11.add((Integer)autoLogCount);
    			arr12.add(floor);
    			arr13.add((Integer)aisFavoriteCount);
    			
    			bb++;
			}

		}
		
		
		SharedPreferences.Editor editor = prefs.edit();
		
		// Rewrites slots 0 through count-1 from the kept values in scan order: with slots 0, 1 and
		// 2 and the MID of slot 1 removed, old slot 2 ends up in slot 1.
		for (aa = 0; aa < aisSensorCount; aa++){
			editor.putInt("aisSensor" + aa + "MID", arr0.get(aa));
			editor.putString("aisSensor" + aa + "Caption", arr1.get(aa)); 
			editor.putString("aisSensor" + aa + "Address", arr2.get(aa));
			editor.putInt("aisSensor" + aa + "Mode", arr4.get(aa));
			
			editor.putBoolean("aisSensor" + aa + "Enabled", arr3.get(aa));
			editor.putBoolean("aisSensor" + aa + "TempEnabled", arr5.get(aa));
			editor.putBoolean("aisSensor" + aa + "HumEnabled", arr6.get(aa));
			editor.putBoolean("aisSensor" + aa + "LightEnabled", arr7.get(aa));
			
			editor.putInt("aisSensor" + aa + "TempValue", arr8.get(aa));
			editor.putInt("aisSensor" + aa + "HumValue", arr9.get(aa));
			editor.putInt("aisSensor" + aa + "LightValue", arr10.get(aa));
    	        
			editor.putInt("aisSensor" + aa + "LogCount", arr11.get(aa));
			editor.putString("aisSensor" + aa + "Floor", arr12.get(aa));
			editor.putInt("aisSensor" + aa + "FavoriteCount", arr13.get(aa));
		}

		editor.putInt("aisSensorCount", aisSensorCount);

		// The old last slot now lies beyond the count, so its keys are deleted in the same commit
		// as the rewrite.
		editor.remove("aisSensor" + aisSensorCount + "MID");
    	editor.remove("aisSensor" + aisSensorCount + "Caption");
    	editor.remove("aisSensor" + aisSensorCount + "Address");
    	editor.remove("aisSensor" + aisSensorCount + "Mode");
    	

    	editor.remove("aisSensor" + aisSensorCount + "Enabled");
    	editor.remove("aisSensor" + aisSensorCount + "TempEnabled");
    	editor.remove("aisSensor" + aisSensorCount + "HumEnabled");
    	editor.remove("aisSensor" + aisSensorCount + "LightEnabled");
    	editor.remove("aisSensor" + aisSensorCount + "TempValue");
    	editor.remove("aisSensor" + aisSensorCount + "HumValue");
    	editor.remove("aisSensor" + aisSensorCount + "LightValue");
    	
    	editor.remove("aisSensor" + aisSensorCount + "LogCount");
    	editor.remove("aisSensor" + aisSensorCount + "Floor");
    	editor.remove("aisSensor" + aisSensorCount + "FavoriteCount");
    	editor.commit();

   }
    
    /**
     * Calls removeAISSensor once per stored slot, reading the MID at the current loop index. It
     * then writes a count of 0, so the store reads as empty whatever the removals left.
     */
    public static void removeAllAISSensors(Context context){
    	SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
    	int wallSensorCount = 0;

    		wallSensorCount = prefs.getInt("aisSensorCount", 0);
		
		if(wallSensorCount > 0){
			for (int aa = 0; aa < wallSensorCount; aa++){

				int sMID = prefs.getInt("aisSensor" + aa + "MID", 0);
				

				removeAISSensor(context,sMID);

			}
			
			
			prefs.edit().putInt("aisSensorCount", 0).commit();
		}
    }
    
    /**
     * Takes one of three paths depending on the incoming count. Zero removes every stored sensor.
     * A count equal to the stored count updates in place the incoming sensors already stored under
     * the same MID and address, and runs the full add and remove sync when any other is present.
     * Any other count runs the full add and remove sync.
     */
    public static void addUpdateAISSensors(Context context, int aisSensorCount, ArrayList<Integer> currMIDArr, ArrayList<String> currCaptionArr, ArrayList<String> currAddressArr, ArrayList<Integer> currModeArr, ArrayList<Boolean> currEnabledArr, ArrayList<Boolean> currTempEnabledArr, ArrayList<Boolean> currHumEnabledArr, ArrayList<Boolean> currLightEnabledArr, ArrayList<Integer> currTempValueArr, ArrayList<Integer> currHumValueArr, ArrayList<Integer> currLightValueArr){
    	SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);


    		
    		if(aisSensorCount > 0){
				
				int aiscount = GeneralFunctions.getCurrAISCount(context);
				
				Log.e("AISCount", aisSensorCount + " | " + aiscount);
				
				// With the same count as stored, sensors that are already known are updated in
				// place. One unknown sensor is enough to pass the whole list to the full sync,
				// which then removes the leftover stored sensors and appends the new ones.
				if(aiscount == aisSensorCount){
					boolean hasNewSensor = false;
					for(int i = 0; i < aisSensorCount; i++){
						
								// These reads have no try, so each list must hold at least
								// aisSensorCount entries; a shorter list throws
								// IndexOutOfBoundsException out of this method.
								int mid = currMIDArr.get(i);
								String caption = currCaptionArr.get(i);
								String address = currAddressArr.get(i);
								int mode = currModeArr.get(i);
								
								boolean enabled = currEnabledArr.get(i);
								
								boolean tempEnabled = currTempEnabledArr.get(i);
								boolean humEnabled = currHumEnabledArr.get(i);
								boolean lightEnabled = currLightEnabledArr.get(i);
								
								int tempValue = currTempValueArr.get(i);
								int humValue = currHumValueArr.get(i); 
								int lightValue = currLightValueArr.get(i);
								
								
								if(isAISSensorAdded(context, mid, address)){
									updateAISSensorCaptionState(context, mid, address, caption, mode, enabled, tempEnabled, humEnabled, lightEnabled, tempValue, humValue, lightValue);
								}
								else{
									hasNewSensor = true;
								}
								

							
				}
					if(hasNewSensor){
					    GeneralFunctions.updateAddRemoveAISSensors(context, aisSensorCount, currMIDArr, currCaptionArr, currAddressArr, currModeArr, currEnabledArr, currTempEnabledArr, currHumEnabledArr, currLightEnabledArr, currTempValueArr, currHumValueArr, currLightValueArr);
					}
				}
				else{
				    // A different count goes straight to the full sync without in-place updates,
				    // so sensors that are already known keep their stored caption and settings.
				    GeneralFunctions.updateAddRemoveAISSensors(context, aisSensorCount, currMIDArr, currCaptionArr, currAddressArr, currModeArr, currEnabledArr, currTempEnabledArr, currHumEnabledArr, currLightEnabledArr, currTempValueArr, currHumValueArr, currLightValueArr);

				}
			}
			else{
				GeneralFunctions.removeAllAISSensors(context);
			}
    }
    
    /**
     * Looks the package up with no flags; NameNotFoundException is the only outcome treated as not
     * installed.
     */
    public static boolean isAppInstalled(Context context, String uri) {
    	  PackageManager pm = context.getPackageManager();
    	  try {
    	    pm.getApplicationInfo(uri, 0);
    	    return true;
    	  } catch (PackageManager.NameNotFoundException e) {
    		  
    		  return false;
    	  }
    	}
    
    /**
     * Starts the package's launch activity and reports whether it was started; a package without a
     * launch intent, or any exception from startActivity, gives false.
     */
    public static boolean openApp(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        try {
            Intent i = manager.getLaunchIntentForPackage(packageName);
            if (i == null) {
                return false;
            }
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(i);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Maps a daylight value to an icon by inclusive upper bounds: 5 or less gives the zero icon,
     * up to 40 quarterpast, up to 55 half, up to 87 quarterto, and anything above gives full. For
     * 50 the half icon is chosen, and negative values get the zero icon.
     */
    public static int getAISDaylightValueIcon(int daylight){
		int icon = R.drawable.picto_lightcircle_full;
		
		if(daylight <= DAYLIGHT_ICON_VALUE1){
			icon = R.drawable.picto_lightcircle_zero;
		}
		else if(daylight <= DAYLIGHT_ICON_VALUE2){
			icon = R.drawable.picto_lightcircle_quarterpast;
		}
		else if(daylight <= DAYLIGHT_ICON_VALUE3){
			icon = R.drawable.picto_lightcircle_half;
		}
		else if(daylight <= DAYLIGHT_ICON_VALUE4){
			icon = R.drawable.picto_lightcircle_quarterto;
		}
		else{
			icon = R.drawable.picto_lightcircle_full;
		}
		 
		return icon;
	}

    /**
     * True for types -31 through -20 and for 41; every other value gives false.
     */
    public static boolean isTypeAIS(Context context, int type){
    	boolean isTypeAIS = false;
    	
		if( (type == -20) || (type == -21) || (type == -22) || (type == -23)
				|| (type == -24) || (type == -25) || (type == -26) || (type == -27)
				|| (type == -28) || (type == -29) || (type == -30) || (type == -31)
				|| (type == 41)){
		    isTypeAIS = true;
		}

		return isTypeAIS;
	}
    
}
