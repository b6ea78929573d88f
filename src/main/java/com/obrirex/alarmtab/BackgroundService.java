/*
 * Runs a background service that watches shared preferences for a stop request and, once a second,
 * may reopen MainActivity. onCreate loads the preferences and device-admin handles, builds the
 * preference listener and starts MyTask. onStartCommand then registers that listener and schedules
 * a repeating alarm that broadcasts to ServiceStarter. MyTask sleeps on a worker thread and hands
 * each tick to onProgressUpdate on the main thread, which reads the prefs, devicePolicyManager and
 * componentName set in onCreate. Writing true to "stopBackgroundService", or destroying the
 * service, cancels the task.
 */
package com.obrirex.alarmtab;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import java.util.concurrent.TimeUnit;

public class BackgroundService extends Service {
	SharedPreferences prefs;
	ComponentName componentName;
	DevicePolicyManager devicePolicyManager;
	
	/**
	 * Kept in a field because SharedPreferences holds registered listeners only through weak
	 * references, so a listener held only locally could be collected and stop firing.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;
	
	private static final int SERVICE_TASK_TIMEOUT_SEC = 10;//sec
	private static final int SERVICE_TASK_TIMEOUT_SEC2 = 1;//sec
	private static final int FIRST_RUN_TIMEOUT_MILISEC = 1000;
	private static final int SERVICE_STARTER_INTERVAL_MILISEC = 1000;
	
	private AlarmManager serviceStarterAlarmManager = null;
	private MyTask asyncTask = null;
	private final int REQUEST_CODE = 1;
	
	private Intent serviceIntent;
	
	/**
	 * Returning null means clients cannot bind, so the service runs only when started.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		serviceIntent = intent;
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		prefs = getApplicationContext().getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		componentName = new ComponentName(getApplicationContext(), AdminReceiver.class);
		devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
		
		prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				if (key.equals("stopBackgroundService")) {
					if (sharedPreferences.getBoolean(key, false)) {
						// The flag goes back to false before stopping because the listener fires
						// only on a change. If it stayed true, a later write of true would not
						// trigger this again.
						sharedPreferences.edit().putBoolean(key, false).commit();
						StopPerformingServiceTask();
						stopSelf();
					}
				}
			}
		  };
		
		
		// The polling task starts here, not in onStartCommand, so it is created once per service
		// instance and repeated start requests do not add more loops.
		serviceTask();
		Log.e("Background Service", "Service created!");	
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Log.i("Background Service", "Service started");
		
		prefs.registerOnSharedPreferenceChangeListener(prefsListener);
		// ServiceStarter keeps AlarmTabService running
		startServiceStarter();
		
		// START_NOT_STICKY means the system does not recreate the service by itself after killing
		// its process.
		return Service.START_NOT_STICKY;
	}
	
	/**
	 * asyncTask is assigned in onCreate, so this needs onCreate to have run. cancel(true)
	 * interrupts the worker, whose sleep then throws InterruptedException and ends doInBackground.
	 */
	private void StopPerformingServiceTask() {
		if (!asyncTask.isCancelled())
			asyncTask.cancel(true);
		
		Log.e("Background Service", "Task killed!");	
	}
	
	private void GoToDesktop() {
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(startMain);
	}
	
	private void LockTheScreen() {
		ComponentName componentName = new ComponentName(this, AdminReceiver.class);
		DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
		
		if (devicePolicyManager.isAdminActive(componentName))
			devicePolicyManager.setPasswordQuality(componentName, DevicePolicyManager.PASSWORD_QUALITY_NUMERIC);
		
		devicePolicyManager.lockNow();
	}
	
	@Override
	public void onDestroy() {
		Log.i("Background Service", "Service killed");
		StopPerformingServiceTask();
		
		prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
	}

	private void serviceTask() {
		
		asyncTask = new MyTask();
		asyncTask.execute();
	}
	
	class MyTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			
			try {
				// The loop runs until the task is cancelled. publishProgress moves each tick to
				// onProgressUpdate on the main thread, where starting an activity is allowed.
				while (true) {
					TimeUnit.SECONDS.sleep(SERVICE_TASK_TIMEOUT_SEC2);
					
					if (isCancelled())
						break;
					publishProgress();
				}
				
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

	    /**
	     * MainActivity is started only while device admin is inactive,
	     * DeviceAdminDisabledRequested is true and MainPresent is false. In every other case a
	     * tick does nothing.
	     */
	    protected void onProgressUpdate(Void... progress) {
	    	super.onProgressUpdate(progress);
	    	
	    	// Reopens the main screen when device admin was disabled on request
	    	if (!devicePolicyManager.isAdminActive(componentName))
	    		if (prefs.getBoolean("DeviceAdminDisabledRequested", false)) {
	    			System.currentTimeMillis();
	    			prefs.getLong("deviceAdminOpenTime", 0);
	    			if (!prefs.getBoolean("MainPresent", false)) {
		    			Intent intent = getIntent(getApplicationContext(), MainActivity.class);
		    			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		    			startActivity(intent);
	    			}
	    		}
	    }		
	}
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context. SINGLE_TOP and
	 * REORDER_TO_FRONT bring an existing MainActivity forward instead of stacking a new copy on
	 * each tick.
	 */
	private static Intent getIntent(Context context, Class<?> cls) { 
		Intent intent = new Intent(context, cls); 
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); 
		return intent; 
	}
	
	private void startServiceStarter() {
		Intent intent = new Intent(this, ServiceStarter.class);
		// FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later unless
		// FLAG_MUTABLE is given.
		PendingIntent pintent = PendingIntent.getBroadcast(this, REQUEST_CODE, intent, PendingIntent.FLAG_IMMUTABLE);
        	if (pintent == null) {
        		Toast.makeText(this, "Some problems with creating of PendingIntent", Toast.LENGTH_LONG).show();
        	} else {
        		// The null check means the alarm is set at most once per service instance,
        		// although onStartCommand calls this on every start. ELAPSED_REALTIME does not
        		// wake the device; the first broadcast comes 1000 ms from now and then repeats
        		// every 1000 ms.
        		if (serviceStarterAlarmManager == null) {
        			serviceStarterAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            		
        			serviceStarterAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + FIRST_RUN_TIMEOUT_MILISEC, SERVICE_STARTER_INTERVAL_MILISEC, pintent);
        		}
        	}
	}
	
}
