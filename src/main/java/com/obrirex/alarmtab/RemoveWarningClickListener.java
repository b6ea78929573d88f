/*
 * Click listener that, for the sensor index it was built with, optionally vibrates and then asks
 * MainActivity to show its "remove_warning" prompt for that sensor.
 */
package com.obrirex.alarmtab;

import android.view.View;

class RemoveWarningClickListener implements View.OnClickListener {
	final MainActivity mainActivity;
	final int thisSensor;

	RemoveWarningClickListener(MainActivity activity, int sensor) {
		mainActivity = activity;
		this.thisSensor = sensor;
	}

	@Override
	public void onClick(View v) {
		if (mainActivity.prefs.getBoolean("CentralVibrateActive",false)) mainActivity.vib.vibrate(30);
		mainActivity.showAsk("remove_warning","",thisSensor);
	}
};
