/*
 * Decides, when the broadcast arrives, whether to restart AlarmTabService and maybe relaunch the
 * app, using timestamps and flags from "AlarmTab_Prefs". A self-restart less than 4000 ms ago
 * always restarts both. Otherwise a restart happens only if the last manual switch-off is over
 * 4000 ms old and one of the flag conditions holds.
 */
package com.obrirex.alarmtab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class ServiceDestroyReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent) {

    	SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", context.MODE_PRIVATE);

    	long timeNow = System.currentTimeMillis();
    	// A missing timestamp reads as 0, so the difference equals the current epoch milliseconds,
    	// far above 4000. A missing self-restart therefore never counts as recent, and a missing
    	// manual switch-off always counts as old.
    	long manualSwitchOffDiff = timeNow - prefs.getLong("manualSwitchOffTime", 0);
    	long selfRestartDiff = timeNow - prefs.getLong("selfRestartTime", 0);
    	Log.e("ManualSwitchOffDiff", "" + manualSwitchOffDiff);
    	Log.e("SelfRestartDiff", "" + selfRestartDiff);
    	
    	// Service was stopped by a self restart shortly before: bring service and app back
    	if (selfRestartDiff < 4000) {
			context.startService(new Intent(context, AlarmTabService.class));
    		
    		startApp(context);
    	}
    	else if (manualSwitchOffDiff > 4000) {
	    	if(prefs.getBoolean("FactoryReset", false)) {
				context.startService(new Intent(context, AlarmTabService.class));
	    	}
	    	else if(prefs.getBoolean("RestoreCompleted", false)) {
				context.startService(new Intent(context, AlarmTabService.class));
	    	}
	    	else if(!prefs.getBoolean("downloadUpdateActive", false) && !prefs.getBoolean("restoreActive", false) &&
	    			!prefs.getBoolean("activationActive", false) && prefs.getBoolean("optionAlwaysFront", false) && 
	    					((prefs.getBoolean("VersionActivated", false) && prefs.getBoolean("ActivationBanned", false) == false) || prefs.getBoolean("FactoryReset", false))) {

				context.startService(new Intent(context, AlarmTabService.class));

	    		// The app is brought back only if the main activity has flagged itself destroyed.
	    		if(prefs.getBoolean("MainActivityDestroyed", false)) {
		    		startApp(context);
	    		}
	    	}	
    	}
    }
    
    /**
     * Starting an activity from a receiver's context needs FLAG_ACTIVITY_NEW_TASK; NO_ANIMATION
     * suppresses the transition.
     */
    private void startApp(Context context) {
		Intent appIntent = new Intent(context, GhostActivity.class);

		appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_NO_ANIMATION);
    	
    	context.startActivity(appIntent);
    }
}
