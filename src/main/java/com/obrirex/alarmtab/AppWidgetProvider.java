/*
 * Drives a home-screen widget that shows either an armed or a disarmed button, chosen from the
 * isActive flag in AlarmTab_Prefs. Each refresh builds a fresh RemoteViews from widget_layout and
 * makes one button visible. It points both buttons at an ACTION_WIDGET_OPEN broadcast back to this
 * provider and pushes the result to every instance through the provider's ComponentName. In
 * onReceive, ACTION_WIDGET_STATUS_ARMED and ACTION_WIDGET_STATUS_DISARMED force a state without
 * reading the flag, and any other action except ACTION_WIDGET_OPEN re-reads it. ACTION_WIDGET_OPEN
 * instead vibrates, sets SHOW_HOME and starts MainActivity without touching the widget.
 */
package com.obrirex.alarmtab;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

public class AppWidgetProvider extends android.appwidget.AppWidgetProvider {
	/**
	 * Plain strings that onReceive matches with equals, so a broadcast must carry exactly these
	 * values to take a branch other than the final one.
	 */
	public static String ACTION_WIDGET_STATUS = "ActionReceiverStatus";
	public static String ACTION_WIDGET_STATUS_ARMED = "ActionReceiverStatusArmed";
	public static String ACTION_WIDGET_STATUS_DISARMED = "ActionReceiverStatusDisarmed";
	public static String ACTION_WIDGET_OPEN = "ActionReceiverOpen";
	private Context mainContext;
	/**
	 * Reassigned at the start of each callback that reads it, so no callback relies on another
	 * having run first on the same instance.
	 */
	private SharedPreferences prefs;

	@Override
	public void onEnabled(Context cntx) {
    	// Pushes the bare layout with no click handlers; the buttons become tappable at the next
    	// onUpdate or onReceive refresh.
    	AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(cntx);
    	RemoteViews updateView = new RemoteViews(cntx.getPackageName(), R.layout.widget_layout);
        ComponentName thisWidget = new ComponentName(cntx,AppWidgetProvider.class);
        prefs=cntx.getApplicationContext().getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        
        appWidgetManager.updateAppWidget(thisWidget, updateView);
    }
	
	@Override
    public void onUpdate(Context cntx, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
    	ComponentName thisWidget = new ComponentName(cntx,AppWidgetProvider.class);
    	appWidgetManager.getAppWidgetIds(thisWidget);
    	
    	RemoteViews remoteViews = new RemoteViews(cntx.getPackageName(), R.layout.widget_layout);
    	prefs=cntx.getApplicationContext().getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
    	
    	// Both buttons send the same ACTION_WIDGET_OPEN broadcast, so a tap opens the app
    	// whichever state is shown.
    	remoteViews.setOnClickPendingIntent(R.id.button_status_disarmed, getPendingSelfIntent(cntx, ACTION_WIDGET_OPEN));
    	remoteViews.setOnClickPendingIntent(R.id.button_status_armed, getPendingSelfIntent(cntx, ACTION_WIDGET_OPEN));
    	
    	// true shows the armed button; false or a missing key shows the disarmed one.
    	if(prefs.getBoolean("isActive", false))
    	{
    		remoteViews.setViewVisibility(R.id.button_status_disarmed, View.GONE);
    		remoteViews.setViewVisibility(R.id.button_status_armed, View.VISIBLE);
    	}
    	else
    	{
    		remoteViews.setViewVisibility(R.id.button_status_disarmed, View.VISIBLE);
    		remoteViews.setViewVisibility(R.id.button_status_armed, View.GONE);
    	}
    	// Updating by ComponentName replaces the views of every placed instance rather than only
    	// the IDs passed in.
    	appWidgetManager.updateAppWidget(thisWidget, remoteViews);
    }
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The base class first dispatches standard widget broadcasts, such as updates, to onUpdate
		// and the other callbacks; those actions then reach the final branch and refresh the
		// widget again from isActive.
		super.onReceive(context, intent);
		ComponentName thisWidget = new ComponentName(context,AppWidgetProvider.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
	    prefs=context.getApplicationContext().getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
	    Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    	
		if (intent.getAction().equals(ACTION_WIDGET_STATUS_ARMED))
		{
			Log.e("onReceive", ACTION_WIDGET_STATUS_ARMED);
			remoteViews.setViewVisibility(R.id.button_status_disarmed, View.GONE);
    		remoteViews.setViewVisibility(R.id.button_status_armed, View.VISIBLE);
		}
		else if (intent.getAction().equals(ACTION_WIDGET_STATUS_DISARMED))
		{
			Log.e("onReceive", ACTION_WIDGET_STATUS_DISARMED);
			remoteViews.setViewVisibility(R.id.button_status_disarmed, View.VISIBLE);
    		remoteViews.setViewVisibility(R.id.button_status_armed, View.GONE);
		}
		else if (intent.getAction().equals(ACTION_WIDGET_OPEN))
		{
			Log.e("onReceive", ACTION_WIDGET_OPEN);
			vib.vibrate(30);
			// After both commits SHOW_HOME holds true when MainActivity starts.
			prefs.edit().putBoolean("SHOW_HOME", false).commit();
		    prefs.edit().putBoolean("SHOW_HOME", true).commit();
		    context.startActivity(getIntent(context, MainActivity.class));
		    // The widget keeps the views it shows.
		    return;
		}
		else
		{
			Log.e("onReceive", ACTION_WIDGET_STATUS);
			if(prefs.getBoolean("isActive", false))
			{
				remoteViews.setViewVisibility(R.id.button_status_disarmed, View.GONE);
	    		remoteViews.setViewVisibility(R.id.button_status_armed, View.VISIBLE);
			}
	    	else
	    	{
	    		remoteViews.setViewVisibility(R.id.button_status_disarmed, View.VISIBLE);
	    		remoteViews.setViewVisibility(R.id.button_status_armed, View.GONE);
	    	}
		}
		// The views are replaced as a whole, so they get the taps again.
		remoteViews.setOnClickPendingIntent(R.id.button_status_disarmed, getPendingSelfIntent(context, ACTION_WIDGET_OPEN));
		remoteViews.setOnClickPendingIntent(R.id.button_status_armed, getPendingSelfIntent(context, ACTION_WIDGET_OPEN));
		manager.updateAppWidget(thisWidget, remoteViews);
	}
	
	/**
	 * Each of these helpers opens AlarmTab_Prefs from the given context for one key; reads return
	 * 0 or false when the key is absent, and writes use commit, which stores the value before
	 * returning.
	 */
	private int prefGetInt(Context cntx, String name)
	{
		SharedPreferences prefs = cntx.getSharedPreferences("AlarmTab_Prefs",Context.MODE_PRIVATE);
		return prefs.getInt(name, 0);
	}
	
	private boolean prefGetBool(Context cntx, String name)
	{
		SharedPreferences prefs = cntx.getSharedPreferences("AlarmTab_Prefs",Context.MODE_PRIVATE);
		return prefs.getBoolean(name, false);
	}
	
	private String prefGetString(Context cntx, String name)
	{
		SharedPreferences prefs = cntx.getSharedPreferences("AlarmTab_Prefs",Context.MODE_PRIVATE);
		return prefs.getString(name, "");
	}
	
	private void prefPutInt(Context cntx, String name, int value)
	{
		SharedPreferences prefs = cntx.getSharedPreferences("AlarmTab_Prefs",Context.MODE_PRIVATE);
		prefs.edit().putInt(name, value).commit();
	}
	
	private void prefPutBool(Context cntx, String name, boolean value)
	{
		SharedPreferences prefs = cntx.getSharedPreferences("AlarmTab_Prefs",Context.MODE_PRIVATE);
		prefs.edit().putBoolean(name, value).commit();
	}
	
	private void prefPutString(Context cntx, String name, String value)
	{
		SharedPreferences prefs = cntx.getSharedPreferences("AlarmTab_Prefs",Context.MODE_PRIVATE);
		prefs.edit().putString(name, value).commit();
	}
	
	/**
	 * Builds one RemoteViews, attaches the ACTION_WIDGET_OPEN broadcast to both buttons inside the
	 * loop and pushes it to every instance; each iteration sets the same intents, so the result
	 * matches a single pass, and with no placed widgets the views go out without click handlers.
	 */
	private void setButtonHandlers(Context cntx, AppWidgetManager appWidgetManager)
	{
		ComponentName watchWidget = new ComponentName(cntx, AppWidgetProvider.class);
	    int[] allWidgetIds = appWidgetManager.getAppWidgetIds(watchWidget);
	    RemoteViews remoteViews = new RemoteViews(cntx.getPackageName(), R.layout.widget_layout);
	    for (int widgetId : allWidgetIds) {
	        Intent intentDisarmed = new Intent(cntx, AppWidgetProvider.class);
	        intentDisarmed.setAction(ACTION_WIDGET_OPEN);
	        // Request code 0 with the same component and action makes this intent and the armed
	        // one below resolve to one PendingIntent.
	        PendingIntent pendingIntentDisarmed = PendingIntent.getBroadcast(cntx, 0, intentDisarmed, PendingIntent.FLAG_IMMUTABLE);
	        remoteViews.setOnClickPendingIntent(R.id.button_status_disarmed, pendingIntentDisarmed);

	        Intent intentArmed = new Intent(cntx, AppWidgetProvider.class);
	        intentArmed.setAction(ACTION_WIDGET_OPEN);
	        PendingIntent pendingIntentArmed = PendingIntent.getBroadcast(cntx, 0, intentArmed, PendingIntent.FLAG_IMMUTABLE);
	        remoteViews.setOnClickPendingIntent(R.id.button_status_armed, pendingIntentArmed);
	    }   
	    appWidgetManager.updateAppWidget(watchWidget, remoteViews);
	}
	
	/**
	 * NEW_TASK is needed because a receiver's context is not an activity; SINGLE_TOP with
	 * CLEAR_TOP brings back an existing MainActivity, removing any activities above it, instead of
	 * stacking a new one.
	 */
	private static Intent getIntent(Context context, Class<?> cls) {
	    Intent intent = new Intent(context, cls);
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
	            | Intent.FLAG_ACTIVITY_SINGLE_TOP
	            | Intent.FLAG_ACTIVITY_CLEAR_TOP);

	    return intent;
	}
	
	/**
	 * getClass() targets the runtime class. Request code 0 means calls with the same action share
	 * one PendingIntent.
	 */
	protected PendingIntent getPendingSelfIntent(Context context, String action) {
	    Intent intent = new Intent(context, getClass());
	    intent.setAction(action);
	    // FLAG_IMMUTABLE keeps the sender from filling in or changing the intent; onReceive only
	    // needs its action.
	    return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
	}
}
