package com.obrirex.alarmtab;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Fired each second by the alarm that BackgroundService schedules, and at the tablet's start
 * (BOOT_COMPLETED, which also sends the reboot notice): starts AlarmTabService when it is not
 * running.
 */
public class ServiceStarter extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            String text = context.getString(R.string.notice_reboot);
            NotifyFunctions.sendNotice(context, NotifyFunctions.NOTICE_REBOOT, text, text);
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (AlarmTabService.class.getName().equals(service.service.getClassName())) {
                return;
            }
        }
        context.startService(new Intent(context, AlarmTabService.class));
    }
}
