/*
 * Reacts to device-admin broadcasts by recording the admin state as flags in the AlarmTab_Prefs
 * shared preferences, which other parts of the app read. When the admin is enabled after an
 * earlier disable request, it stops BackgroundService; an enable may also raise the askOnlineSync
 * prompt flag. A disable request first opens LockScreen and then records the request. A disable
 * only records that the admin is off.
 */
package com.obrirex.alarmtab;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class AdminReceiver extends DeviceAdminReceiver {
 
	private static final String ACTION_DISABLE_REQUESTED  = "android.app.action.DEVICE_ADMIN_DISABLE_REQUESTED";
	private static final String ACTION_ENABLED  = "android.app.action.DEVICE_ADMIN_ENABLED";
	private static final String ACTION_DISABLED  = "android.app.action.DEVICE_ADMIN_DISABLED";
	
    @Override
    public void onReceive(final Context context, Intent intent) {
    	SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
    	final String action = intent.getAction();
        if (action.equals(ACTION_ENABLED)){
        	Log.e("Device Admin: ", "Enabled");
        	if(prefs.getBoolean("DeviceAdminDisabledRequested", false)){
        		// admin enabled again after a disable request --> stop background service
        		Intent serviceIntent = new Intent(context, BackgroundService.class);
				context.stopService(serviceIntent);
        	}
        	prefs.edit().putBoolean("DeviceAdminDisabled", false).commit();
        	prefs.edit().putBoolean("DeviceAdminDisabledRequested", false).commit();
        	// Writing false before true makes the final true a real change, so registered
        	// preference listeners are told even when the flag was already true.
        	prefs.edit().putBoolean("DeviceAdminEnabled", false).commit();
        	prefs.edit().putBoolean("DeviceAdminEnabled", true).commit();
        	
        	// The prompt flag is raised only when online sync is off and the stored activation
        	// code is longer than 10 characters; an absent code reads as empty and fails the
        	// check.
        	if(!prefs.getBoolean("OnlineSync", false) && prefs.getString("ActivationCode", "").length() > 10){
        		// offer to switch to online sync mode
        		prefs.edit().putBoolean("askOnlineSync", true).commit();
        	}
		}else if(action.equals(ACTION_DISABLED)){
        	Log.e("Device Admin: ", "Disabled");
        	prefs.edit().putBoolean("DeviceAdminDisabled", false).commit();
        	// Same false-then-true write as above, so listeners always see the flag become true.
        	prefs.edit().putBoolean("DeviceAdminDisabled", true).commit();
		}else if (action.equals(ACTION_DISABLE_REQUESTED)){
        	Log.e("Device Admin: ", "Admin disable requested");
        	startLock(context);
        	prefs.edit().putBoolean("DeviceAdminDisabledRequested", false).commit();
        	// Again written false first so the final true counts as a change for preference
        	// listeners.
        	prefs.edit().putBoolean("DeviceAdminDisabledRequested", true).commit();
		}
    }
 
    /** Locks the device through LockScreen. */
    public void startLock(final Context context) {
        Intent lockIntent = new Intent(context, LockScreen.class);
        lockIntent.putExtra("lock", true);
        lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(lockIntent);
    }
}
