/*
 * Logs errors reported by the legacy android.hardware.Camera API together with their error code,
 * and takes no further action.
 */
package com.obrirex.alarmtab;

import android.hardware.Camera;
import android.util.Log;

public class CameraErrorCallback implements Camera.ErrorCallback {

	private static final String TAG = "CameraErrorCallback";
	
	public void onError(int error, Camera camera) {
        Log.e(TAG, "Encountered an unexpected camera error: " + error);
    }
}
