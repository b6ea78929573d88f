package com.obrirex.alarmtab;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * Wraps the hidden android.media.AudioSystem class through reflection. Every failure is logged and
 * turned into the value -999 instead of being thrown.
 */
public class AudioSystem {
	private Class<?> mAudioSystem;
	private static final String DEVICE_OUT_SPEAKER = "DEVICE_OUT_SPEAKER";
	private static final String DEVICE_OUT_WIRED_HEADPHONE = "DEVICE_OUT_WIRED_HEADPHONE";
	private static final String DEVICE_OUT_BLUETOOTH_SCO = "DEVICE_OUT_BLUETOOTH_SCO";
	private static final String DEVICE_OUT_BLUETOOTH_SCO_HEADSET = "DEVICE_OUT_BLUETOOTH_SCO_HEADSET";
	private static final String DEVICE_OUT_BLUETOOTH_SCO_CARKIT = "DEVICE_OUT_BLUETOOTH_SCO_CARKIT";
	private static final String DEVICE_OUT_BLUETOOTH_A2DP = "DEVICE_OUT_BLUETOOTH_A2DP";
	private static final String DEVICE_OUT_BLUETOOTH_A2DP_HEADPHONES = "DEVICE_OUT_BLUETOOTH_A2DP_HEADPHONES";
	private static final String DEVICE_OUT_BLUETOOTH_A2DP_SPEAKER = "DEVICE_OUT_BLUETOOTH_A2DP_SPEAKER";
	private static final String DEVICE_OUT_EARPIECE = "DEVICE_OUT_EARPIECE";
	private static final int REFLECTION_ERROR = -999;

	protected AudioSystem() {
		try {
			// Stays null if the class is missing. The static methods below never read this field
			// and look the class up again each time.
			mAudioSystem = Class.forName("android.media.AudioSystem");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads a static int constant by name, for example "DEVICE_OUT_SPEAKER". Field.get ignores its
	 * argument for static fields. Returns -999 if the field is absent or not an int.
	 */
	private static int getConstantValue(String value) {
		int ret = -999;
		try {
			Class<?> audioSystem = Class.forName("android.media.AudioSystem");
			ret = (Integer) audioSystem.getDeclaredField(value).get(int.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Calls the static class method setDeviceConnectionState from the
	 * AudioSystem class using reflection
	 * 
	 * @param device
	 * @param state
	 * @param deviceAddress
	 * @return state
	 */
	private static int setDeviceConnectionState(int device, int state,
			String deviceAddress) {
		// -999 is also what callers get if the class, the method or the cast fails.
		int ret = -999;
		try {
			Class<?> audioSystem = Class.forName("android.media.AudioSystem");
			// The signature must match exactly (int, int, String), or getMethod throws and -999 is
			// returned.
			Method method = audioSystem.getMethod("setDeviceConnectionState",
					Integer.TYPE, Integer.TYPE, String.class);
			// The method is static, so the receiver passed to invoke is ignored.
			Object returnVal = method.invoke(
					Class.forName("android.media.AudioSystem"), device,
					state, deviceAddress);

			ret = (Integer) returnVal;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Logged at error level on every call, including successful ones.
		Log.e("Set State", "" + ret);
		return ret;
	}

	/**
	 * Deactivate a output device
	 * 
	 * @param device
	 * @param enable
	 * @return
	 */
	private static int setDeviceConnectionState(String device,
			Boolean enable) {
		// A failed constant lookup passes -999 on as the device code instead of stopping here.
		return setDeviceConnectionState(getConstantValue(device), 0, "");
	}

	/**
	 * Same lookup as above, but sends connection state 1.
	 */
	private static int setDeviceConnectionStateOn(String device,
			Boolean enable) {
		return setDeviceConnectionState(getConstantValue(device), 1, "");
	}

	/**
	 * Activates the wired headphone and deactivates the Bluetooth A2DP outputs and the
	 * speaker.
	 * 
	 */
	private static void forceWiredHeadphonesMedia() {
		setDeviceConnectionStateOn(DEVICE_OUT_WIRED_HEADPHONE, true);
		setDeviceConnectionState(DEVICE_OUT_BLUETOOTH_A2DP, false);
		setDeviceConnectionState(DEVICE_OUT_BLUETOOTH_A2DP_SPEAKER, false);
		setDeviceConnectionState(DEVICE_OUT_BLUETOOTH_A2DP_HEADPHONES, false);
		setDeviceConnectionState(DEVICE_OUT_SPEAKER, false);
	}

	/**
	 * Activates the speaker and deactivates the Bluetooth outputs, so audio
	 * is routed to the speaker.
	 * 
	 */
	private static void forceSpeakerMedia() {
		// The speaker is switched on before the Bluetooth outputs are switched off.
		setDeviceConnectionStateOn(DEVICE_OUT_SPEAKER, true);

		setDeviceConnectionState(DEVICE_OUT_BLUETOOTH_A2DP, false);
		setDeviceConnectionState(DEVICE_OUT_BLUETOOTH_A2DP_SPEAKER, false);
		setDeviceConnectionState(DEVICE_OUT_BLUETOOTH_A2DP_HEADPHONES, false);
		setDeviceConnectionState(DEVICE_OUT_BLUETOOTH_SCO, false);
		setDeviceConnectionState(DEVICE_OUT_BLUETOOTH_SCO_HEADSET, false);
		setDeviceConnectionState(DEVICE_OUT_BLUETOOTH_SCO_CARKIT, false);
	}

	/**
	 * Deactivates the speaker, the Bluetooth outputs and the wired headphone.
	 * 
	 */
	private static void forceSpeakerNone() {
		setDeviceConnectionState(DEVICE_OUT_SPEAKER, false);

		setDeviceConnectionState(DEVICE_OUT_BLUETOOTH_A2DP, false);
		setDeviceConnectionState(DEVICE_OUT_BLUETOOTH_A2DP_SPEAKER, false);
		setDeviceConnectionState(DEVICE_OUT_BLUETOOTH_A2DP_HEADPHONES, false);
		setDeviceConnectionState(DEVICE_OUT_BLUETOOTH_SCO, false);
		setDeviceConnectionState(DEVICE_OUT_WIRED_HEADPHONE, false);
	}

	/**
	 * Routes to A2DP by marking it connected (state 1) and sending state 0 for the wired headphone
	 * and the speaker.
	 */
	private static void forceSpeakerBluetooth() {
		setDeviceConnectionStateOn(DEVICE_OUT_BLUETOOTH_A2DP, true);
		setDeviceConnectionState(DEVICE_OUT_WIRED_HEADPHONE, false);
		setDeviceConnectionState(DEVICE_OUT_SPEAKER, false);
	}

	/**
	 * If true the audio will be forced to the speaker. Else it will be
	 * forced to Bluetooth A2DP.
	 * 
	 * @param speakerOn
	 */
	public static void setSpeakerOn(Boolean speakerOn) {
		// Unboxing throws NullPointerException for a null argument.
		if (speakerOn) {
			forceSpeakerMedia();
		} else {
			forceSpeakerBluetooth();
		}
	}

	/**
	 * Deactivates all outputs.
	 */
	public static void setAllOff() {
		forceSpeakerNone();
	}

	/**
	 * Deactivates all outputs except the speaker, which is activated.
	 */
	public static void setAllOffSpeakerOn() {
		forceSpeakerNone();
		setDeviceConnectionStateOn(DEVICE_OUT_SPEAKER, true);
	}

	/**
	 * Activates the wired headphone and deactivates the Bluetooth A2DP outputs and the
	 * speaker.
	 */
	public static void setHeadphone() {
		forceWiredHeadphonesMedia();
	}
}
