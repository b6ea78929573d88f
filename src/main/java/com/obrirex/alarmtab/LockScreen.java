/*
 * Acts on the device-admin component AdminReceiver according to an extra in the launch intent.
 * "lock", "unlock" and "disable" act at once and finish. "enable_lock", "enable_admin" and
 * "enable_preset" store a sendBack tag in the shared "AlarmTab_Prefs" file, and "enable_admin"
 * also starts the admin request. When the system admin screen returns, onActivityResult reads the
 * tag, writes the matching result flag, clears the tag and finishes. Buttons let the user enable,
 * disable or lock by hand.
 */
package com.obrirex.alarmtab;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;

public class LockScreen extends Activity implements OnClickListener {
    private DevicePolicyManager mDevicePolicyManager;
    private ComponentName mComponentName;
    /**
     * Assigned in onCreate; every method here reads it afterwards.
     */
    public static SharedPreferences prefs;

    /**
     * Request code used to recognise the admin screen's answer in onActivityResult.
     */
    private static final int ADMIN_INTENT = 15;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);

        prefs = getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);

        mDevicePolicyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
        // Identifies the receiver that the admin requests, removal and lock checks refer to.
        mComponentName = new ComponentName(this, AdminReceiver.class);

        Intent i = getIntent();
        // The extras are checked in order, and only the first one present is acted on.
        if (i.hasExtra("lock")) {
            lockDevice();
            finish();
        } else if (i.hasExtra("unlock")) {
            unlockDevice();
            finish();
        } else if (i.hasExtra("disable")) {
            disableDeviceAdmin();
            finish();
        } else if (i.hasExtra("enable")) {
            // nothing to prepare, the buttons handle enabling
        } else if (i.hasExtra("enable_lock")) {
            // Only tags the request here; the enable button starts it, and onActivityResult reads
            // the tag.
            prefs.edit().putString("sendBack", "lock").commit();
        } else if (i.hasExtra("enable_admin")) {
            prefs.edit().putString("sendBack", "deviceadmin").commit();
            enableDeviceAdmin();
        } else if (i.hasExtra("enable_preset")) {
            prefs.edit().putString("sendBack", "enable_preset").commit();
        }

        Button btnEnable = (Button) findViewById(R.id.btnEnable);
        Button btnDisable = (Button) findViewById(R.id.btnDisable);
        Button btnLock = (Button) findViewById(R.id.btnLock);

        btnEnable.setOnClickListener(this);
        btnDisable.setOnClickListener(this);
        btnLock.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("AlarmTab LockSreen", "onResume()");
    }

    @Override
    protected void onPause() {
        Log.i("AlarmTab LockScreen", "onPause()");
        super.onPause();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnEnable:
                enableDeviceAdmin();
                break;
            case R.id.btnDisable:
                disableDeviceAdmin();
                break;
            case R.id.btnLock:
                lockDevice();
                break;
            default:
                break;
        }
    }

    /**
     * Enable this component as a Device Admin
     */
    public void enableDeviceAdmin() {
        // One-shot guard: the admin request starts only while AdminIntentCount is 0 or less, and
        // the count is set to 1 before starting, so later calls do nothing until the count is
        // lowered again.
        int DevAdmin = prefs.getInt("AdminIntentCount", 0);

        if (DevAdmin <= 0) {
            prefs.edit().putInt("AdminIntentCount", 1).commit();


            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mComponentName);
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getResources().getString(R.string.deviceadmin_text));
            // The user's answer arrives in onActivityResult with the ADMIN_INTENT request code.
            startActivityForResult(intent, ADMIN_INTENT);
        }
    }

    /**
     * Disable this component as a Device Admin
     */
    public void disableDeviceAdmin() {
        mDevicePolicyManager.removeActiveAdmin(mComponentName);
    }

    /**
     * Invokes the request for locking the device if this component is an active
     * Device Admin
     */
    public void lockDevice() {
        // lockNow needs active admin rights, so without them this call does nothing.
        if (mDevicePolicyManager.isAdminActive(mComponentName)) {
            mDevicePolicyManager.lockNow();
        }
    }

    public void unlockDevice() {
        // Below API 27, window flags wake the screen and dismiss the keyguard; from API 27 on, the
        // activity methods and KeyguardManager.requestDismissKeyguard do the same work.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        } else {
            setTurnScreenOn(true);
            setShowWhenLocked(true);
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            if (keyguardManager!=null) keyguardManager.requestDismissKeyguard(this, null);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ADMIN_INTENT) {
            // RESULT_OK means the user granted admin rights; each tag is mapped to its own success
            // flag, and the tag is cleared afterwards.
            if (resultCode == Activity.RESULT_OK) {

                if (prefs.getString("sendBack", "").equals("lock")) {
                    prefs.edit().putBoolean("setDeviceLock", true).commit();
                    prefs.edit().putString("sendBack", "").commit();
                } else if (prefs.getString("sendBack", "").equals("unlock")) {
                    prefs.edit().putBoolean("setDeviceUnlock", true).commit();
                    prefs.edit().putString("sendBack", "").commit();
                } else if (prefs.getString("sendBack", "").equals("deviceadmin")) {
                    // Writing false and then true makes sure listeners on setDeviceAdmin are told
                    // even when it was already true.
                    prefs.edit().putBoolean("setDeviceAdmin", false).commit();
                    prefs.edit().putBoolean("setDeviceAdmin", true).commit();
                    prefs.edit().putString("sendBack", "").commit();
                } else if (prefs.getString("sendBack", "").equals("enable_preset")) {
                    prefs.edit().putBoolean("setDeviceAdminPreset", true).commit();
                    prefs.edit().putString("sendBack", "").commit();
                }

            } else {
                // On refusal, only the "enable_preset" and "deviceadmin" tags write a flag and
                // clear the tag; any other tag is left as it is.
                if (prefs.getString("sendBack", "").equals("enable_preset")) {
                    prefs.edit().putBoolean("setDeviceAdminPresetFalse", true).commit();
                    prefs.edit().putString("sendBack", "").commit();
                } else if (prefs.getString("sendBack", "").equals("deviceadmin")) {
                    // Same false-then-true write as above, so listeners on setDeviceAdminFalse see
                    // a change every time.
                    prefs.edit().putBoolean("setDeviceAdminFalse", false).commit();
                    prefs.edit().putBoolean("setDeviceAdminFalse", true).commit();
                    prefs.edit().putString("sendBack", "").commit();
                }
            }
            // Finishes after any admin answer; results with other request codes leave the activity
            // open.
            finish();
        }
    }
}
