/*
 * Notification listener that, once connected, dismisses the notifications already present. After
 * that it cancels each newly posted notification whose package is neither this app nor the system
 * "android" package; removals are ignored.
 */
package com.obrirex.alarmtab;

import android.annotation.SuppressLint;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

public class NLService extends NotificationListenerService {
	@Override
    public void onCreate() {
    	super.onCreate();	
    }

	@SuppressLint("NewApi")
	@Override
    public void onListenerConnected() {
    	super.onListenerConnected();
    	// Clears every notification already showing once the listener is connected.
    	cancelAllNotifications();
    }
    
	@SuppressLint("NewApi")
	@Override
    public void onNotificationPosted(StatusBarNotification sbn) {
		String pack = sbn.getPackageName();
		// Only this app's own notifications and the system package's survive; the package is
		// logged either way.
		if(!pack.equals("com.obrirex.alarmtab") && !pack.equals("android")) {
			cancelNotification(sbn.getKey());
		}		
		Log.e("Notification Posted", pack);
	}

    @SuppressLint("NewApi")
	@Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
    }
		
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
