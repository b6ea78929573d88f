package com.obrirex.alarmtab;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Map;

/**
 * Everything the app sends out, written once: SMS and calls through Android, and mail, bug reports,
 * the online sync and the other requests through the online server. The server's base URL is the
 * string server_url, or the preference "ServerURL" when it is set. Requests run on a thread of
 * their own; their Callback runs on the main thread.
 *
 * Notices go to the recipients of the SMS, mail and phone pages (smsEntry*, mailEntry*,
 * phoneEntry*), each channel as its options on those pages allow.
 */
public class NotifyFunctions {

	/** The answer of a server request: ok for a 2xx status, with the answer's text. */
	public interface Callback {
		void onResult(boolean ok, String answer);
	}

	// Notice kinds
	public static final int NOTICE_ALARM = 0;
	public static final int NOTICE_PREALARM = 1;
	public static final int NOTICE_PIN = 2;
	public static final int NOTICE_ARMING = 3;
	public static final int NOTICE_CHARGER = 4;
	public static final int NOTICE_CONNECTION = 5;
	public static final int NOTICE_REBOOT = 6;
	public static final int NOTICE_BATTERY = 7;
	public static final int NOTICE_GSM_CHECK = 8;
	public static final int NOTICE_SMS_COMMAND = 9;

	/** Info notices are held back in these hours when "no message at night" is set. */
	public static final int NIGHT_START_HOUR = 22;
	public static final int NIGHT_END_HOUR = 7;

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
	}

	// ---- Notices ----

	/** Sends a notice on every channel: SMS, mail (with subject) and, for alarms, a call. */
	public static void sendNotice(Context context, int kind, String subject, String text) {
		noticeSMS(context, kind, text);
		noticeMail(context, kind, subject, text);
		noticeCall(context, kind);
	}

	/** The notice as SMS to each number of the SMS page, when its option there is on. */
	public static void noticeSMS(Context context, int kind, String text) {
		SharedPreferences prefs = prefs(context);
		if (!isChannelOn(prefs, kind, true)) {
			return;
		}
		int count = prefs.getInt("smsCount", 0);
		for (int i = 0; i < count; i++) {
			sendSMS(context, prefs.getString("smsEntry" + i, ""), text);
		}
	}

	/** The notice as mail to each address of the mail page, when its option there is on. */
	public static void noticeMail(Context context, int kind, String subject, String text) {
		SharedPreferences prefs = prefs(context);
		if (!isChannelOn(prefs, kind, false)) {
			return;
		}
		int count = prefs.getInt("mailCount", 0);
		for (int i = 0; i < count; i++) {
			sendMail(context, prefs.getString("mailEntry" + i, ""), subject, text, null);
		}
	}

	/** An alarm calls the first number of the phone page; a prealarm too with PhoneCallPrealarm. */
	public static void noticeCall(Context context, int kind) {
		SharedPreferences prefs = prefs(context);
		boolean call = kind == NOTICE_ALARM || (kind == NOTICE_PREALARM && prefs.getBoolean("PhoneCallPrealarm", true));
		if (call && prefs.getInt("phoneCount", 0) > 0) {
			call(context, prefs.getString("phoneEntry0", ""));
		}
	}

	/** Whether a notice of this kind goes out by SMS (sms) or by mail at this moment. */
	static boolean isChannelOn(SharedPreferences prefs, int kind, boolean sms) {
		String channel = sms ? "SMS" : "Mail";
		boolean on;
		switch (kind) {
			case NOTICE_ALARM:
				return true;
			case NOTICE_PREALARM:
				return prefs.getBoolean("Option" + channel + "Prealarm", true);
			case NOTICE_PIN:
				return prefs.getBoolean("optionPIN" + channel, true);
			case NOTICE_ARMING:
				return prefs.getBoolean("optionArming" + channel, false);
			case NOTICE_GSM_CHECK:
				return !sms && prefs.getBoolean("optionGSMConnectionMail", false);
			case NOTICE_SMS_COMMAND:
				return prefs.getBoolean("SMSCommandNotify", false) && prefs.getBoolean("SMSCommandNotify" + channel, true);
			case NOTICE_CHARGER:
				on = prefs.getBoolean("optionCharger" + channel, false);
				break;
			case NOTICE_CONNECTION:
				on = prefs.getBoolean("optionConnection" + channel, false);
				break;
			case NOTICE_REBOOT:
				on = sms && prefs.getBoolean("optionInfoRebootSMS", true);
				break;
			case NOTICE_BATTERY:
				on = sms && prefs.getBoolean("optionInfoBatterySMS", true);
				break;
			default:
				return false;
		}
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		boolean night = hour >= NIGHT_START_HOUR || hour < NIGHT_END_HOUR;
		return on && !(night && prefs.getBoolean("optionInfoNoMessageAtNight" + channel, false));
	}

	// ---- Android: SMS and calls ----

	public static void sendSMS(Context context, String number, String text) {
		SmsManager sms = SmsManager.getDefault();
		if (SmsMessage.calculateLength(text, false)[0] > 1) {
			sms.sendMultipartTextMessage(number, null, sms.divideMessage(text), null, null);
		} else {
			sms.sendTextMessage(number, null, text, null, null);
		}
	}

	public static void call(Context context, String number) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	// ---- The online server ----

	/** The server's base URL, ending in "/". */
	public static String serverUrl(Context context) {
		return prefs(context).getString("ServerURL", context.getString(R.string.server_url));
	}

	/** Relays a mail through the server. */
	public static void sendMail(Context context, String to, String subject, String text, Callback callback) {
		request(context, "POST", "mail", form("to", to, "subject", subject, "text", text), callback);
	}

	/** Form-encodes name and value pairs: form("a", "1", "b", "2") is "a=1&b=2". */
	public static String form(String... pairs) {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(encode(pairs[i])).append('=').append(encode(pairs[i + 1]));
		}
		return body.toString();
	}

	private static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Sends method (GET, POST, PUT) to the server's path with body (null for none) from a thread of
	 * its own; callback (may be null) gets the result on the main thread.
	 */
	public static void request(Context context, final String method, String path, final String body, final Callback callback) {
		final String url = serverUrl(context) + path;
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				boolean ok = false;
				String answer;
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(20000);
					connection.setRequestMethod(method);
					if (body != null) {
						connection.setDoOutput(true);
						OutputStream out = connection.getOutputStream();
						out.write(body.getBytes("UTF-8"));
						out.close();
					}
					int code = connection.getResponseCode();
					ok = code >= 200 && code < 300;
					answer = readAll(ok ? connection.getInputStream() : connection.getErrorStream());
				} catch (IOException e) {
					answer = e.toString();
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
				if (callback != null) {
					final boolean result = ok;
					final String text = answer;
					mainHandler.post(new Runnable() {
						public void run() {
							callback.onResult(result, text);
						}
					});
				}
			}
		}).start();
	}

	private static String readAll(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	// ---- Online sync ----

	/** The server path of this panel's synced item: sync/(device)/(item). */
	public static String syncPath(Context context, String item) {
		String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return "sync/" + encode(device == null ? "device" : device) + "/" + item;
	}

	/** Tells the server whether online sync is on. */
	public static void writeOnlineSync(Context context) {
		request(context, "PUT", syncPath(context, "state"), form("OnlineSync", String.valueOf(prefs(context).getBoolean("OnlineSync", false))), null);
	}

	/**
	 * One round of the online sync, while OnlineSync is on, isSyncTime allows it and the network
	 * suits SyncOnlyWiFi: the settings (with the location under SyncCurrentLocation), and each log
	 * that changed since its last upload. A log page sets its lastSync key to 0 when it deletes
	 * entries, so the whole log goes up again.
	 */
	public static void sync(Context context) {
		SharedPreferences prefs = prefs(context);
		if (!prefs.getBoolean("OnlineSync", false) || !GeneralFunctions.isSyncTime(context)) {
			return;
		}
		if (prefs.getBoolean("SyncOnlyWiFi", true) && !isOnWiFi(context)) {
			return;
		}
		JSONObject settings = new JSONObject(prefs.getAll());
		if (prefs.getBoolean("SyncCurrentLocation", true)) {
			Location location = lastLocation(context);
			if (location != null) {
				try {
					settings.put("CurrentLat", location.getLatitude()).put("CurrentLng", location.getLongitude());
				} catch (org.json.JSONException e) {
					e.printStackTrace();
				}
			}
		}
		request(context, "PUT", syncPath(context, "settings"), settings.toString(), null);
		syncLog(context, "eventLog", "lastSyncEventLog", "Time", "Caption", "Address", "Function", "Type", "Floor", "FloorCaption", "Strength");
		syncLog(context, "alarmLog", "lastSyncAlarmLog", "Time", "Caption", "Address", "Function", "Type", "Floor", "FloorCaption", "AType");
		syncLog(context, "armingLog", "lastSyncArmingLog", "Time", "Function", "Method", "User", "FloorCaption");
	}

	/** Uploads the log (prefix log*) when its newest entry is newer than lastSyncKey, or that is 0. */
	private static void syncLog(Context context, final String log, final String lastSyncKey, String... fields) {
		final SharedPreferences prefs = prefs(context);
		final int count = prefs.getInt(log + "Count", 0);
		final long newest = count > 0 ? prefs.getLong(log + "Time" + (count - 1), 0) : 0;
		final long last = prefs.getLong(lastSyncKey, 0);
		if (last != 0 && newest <= last) {
			return;
		}
		Map<String, ?> all = prefs.getAll();
		JSONArray entries = new JSONArray();
		for (int i = 0; i < count; i++) {
			JSONObject entry = new JSONObject();
			try {
				for (String field : fields) {
					entry.put(field, all.get(log + field + i));
				}
			} catch (org.json.JSONException e) {
				e.printStackTrace();
			}
			entries.put(entry);
		}
		request(context, "PUT", syncPath(context, log), entries.toString(), new Callback() {
			public void onResult(boolean ok, String answer) {
				if (ok && prefs.getLong(lastSyncKey, 0) == last && prefs.getInt(log + "Count", 0) == count) {
					prefs.edit().putLong(lastSyncKey, Math.max(newest, 1)).commit();
				}
			}
		});
	}

	private static boolean isOnWiFi(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
		return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
	}

	/** The panel's last known position (the network's), or null without one or the permission. */
	static Location lastLocation(Context context) {
		if (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return null;
		}
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	}
}
