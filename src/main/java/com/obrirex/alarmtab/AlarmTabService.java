package com.obrirex.alarmtab;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;

import java.util.Calendar;

/**
 * The app's background service. HomeActivity starts it and checks by its class name that it
 * runs. It keeps TimeHour, TimeMinute and the TimeChanged signal current each minute for the home
 * clock, and runs the online sync every syncCentralInterval seconds. When it is destroyed,
 * ServiceDestroyReceiver decides whether it starts again.
 */
public class AlarmTabService extends Service {
    /** Tells ServiceDestroyReceiver that the service was destroyed. */
    public static final String ACTION_DESTROYED = "com.obrirex.alarmtab.SERVICE_DESTROYED";

    private SharedPreferences prefs;
    private Handler minuteHandler;
    private Runnable minuteRunnable;
    private Handler syncHandler;
    private Runnable syncRunnable;

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        minuteHandler = new Handler();
        minuteRunnable = new Runnable() {
            public void run() {
                updateTime();
                minuteHandler.postDelayed(this, 60000 - System.currentTimeMillis() % 60000);
            }
        };
        minuteRunnable.run();
        syncHandler = new Handler();
        syncRunnable = new Runnable() {
            public void run() {
                NotifyFunctions.sync(getApplicationContext());
                syncHandler.postDelayed(this, prefs.getInt("syncCentralInterval", 60) * 1000L);
            }
        };
        syncRunnable.run();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    private void updateTime() {
        Calendar now = Calendar.getInstance();
        prefs.edit().putInt("TimeHour", now.get(Calendar.HOUR_OF_DAY))
                .putInt("TimeMinute", now.get(Calendar.MINUTE)).commit();
        prefs.edit().putBoolean("TimeChanged", !prefs.getBoolean("TimeChanged", false)).commit();
    }

    @Override
    public void onDestroy() {
        minuteHandler.removeCallbacks(minuteRunnable);
        syncHandler.removeCallbacks(syncRunnable);
        sendBroadcast(new Intent(ACTION_DESTROYED).setClass(this, ServiceDestroyReceiver.class));
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
