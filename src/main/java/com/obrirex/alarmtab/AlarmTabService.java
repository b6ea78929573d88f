package com.obrirex.alarmtab;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The app's background service. HomeActivity starts it and checks by its class name that it
 * runs. It keeps TimeHour, TimeMinute and the TimeChanged signal current each minute for the home
 * clock, and runs the online sync every syncCentralInterval seconds. When it is destroyed,
 * ServiceDestroyReceiver decides whether it starts again.
 *
 * It acts on the sensor events that ExternalBroadcastReceiver stores (NewExternalSensorAlarm): it
 * logs them, turns an opened window or door into a warning while disarmed, and raises the alarm
 * (after the alarm delay, where one applies) while armed. Each minute it runs the arming,
 * disarming and presence schedules. Every half minute it sees who is at home, by the devices in
 * the Wi-Fi and the smartphones' places, and arms when everyone has left.
 *
 * It runs the smart-home automation (switches and voice announcements at prealarm, alarm, arming,
 * disarming, sensor events and on their weekday timers) and sends the info notices: arming and
 * disarming, charger, battery, connection and the daily check mail.
 */
public class AlarmTabService extends Service {
    /** Tells ServiceDestroyReceiver that the service was destroyed. */
    public static final String ACTION_DESTROYED = "com.obrirex.alarmtab.SERVICE_DESTROYED";
    /** Arms ("favorite") or disarms ("arm" false) by "method" for "user", as CommandReceiver asks. */
    public static final String ACTION_COMMAND = "com.obrirex.alarmtab.COMMAND";

    private SharedPreferences prefs;
    private Handler minuteHandler;
    private Runnable minuteRunnable;
    private Handler syncHandler;
    private Runnable syncRunnable;
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;
    private Handler alarmDelayHandler;
    private Runnable alarmDelayRunnable;
    private Handler leaveHandler;
    private Runnable leaveRunnable;
    private Runnable leaveCountdownRunnable;
    /** The armed state last seen, so that only a change counts as arming or disarming. */
    private boolean armed;
    private boolean connected;
    private BroadcastReceiver systemReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        alarmDelayHandler = new Handler();
        minuteHandler = new Handler();
        minuteRunnable = new Runnable() {
            public void run() {
                updateTime();
                runTimers();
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
        armed = prefs.getBoolean("isActive", false);
        prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                if ("NewExternalSensorAlarm".equals(key) && prefs.getBoolean(key, false)) {
                    onExternalSensorEvent();
                } else if ("isActive".equals(key) && prefs.getBoolean(key, false) != armed) {
                    armed = !armed;
                    onArmedChanged();
                }
            }
        };
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
        leaveHandler = new Handler();
        leaveRunnable = new Runnable() {
            public void run() {
                checkLeaveWifi();
                checkLeaveSP();
                leaveHandler.postDelayed(this, LEAVE_INTERVAL);
            }
        };
        leaveRunnable.run();
        connected = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetwork() != null;
        systemReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_POWER_CONNECTED.equals(action) || Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
                    notice(NotifyFunctions.NOTICE_CHARGER, getString(Intent.ACTION_POWER_CONNECTED.equals(action)
                            ? R.string.notice_charger_connected : R.string.notice_charger_disconnected));
                } else if (Intent.ACTION_BATTERY_LOW.equals(action)) {
                    notice(NotifyFunctions.NOTICE_BATTERY, getString(R.string.notice_battery_low));
                } else if (connected == intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                    connected = !connected;
                    notice(NotifyFunctions.NOTICE_CONNECTION, getString(connected ? R.string.notice_connection_back : R.string.notice_connection_lost));
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(systemReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_COMMAND.equals(intent.getAction())) {
            MainActivity.writeArmingState(this, intent.getBooleanExtra("arm", false), intent.getIntExtra("favorite", 0),
                    intent.getIntExtra("method", 0), intent.getStringExtra("user"));
        }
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
        alarmDelayHandler.removeCallbacks(alarmDelayRunnable);
        leaveHandler.removeCallbacks(leaveRunnable);
        leaveHandler.removeCallbacks(leaveCountdownRunnable);
        prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
        unregisterReceiver(systemReceiver);
        sendBroadcast(new Intent(ACTION_DESTROYED).setClass(this, ServiceDestroyReceiver.class));
        super.onDestroy();
    }

    // ---- Sensor events and alarms ----

    /** A sensor's report, as the event and alarm logs keep it. */
    private static class SensorEvent {
        int mid;
        int function;
        int type;
        String caption;
        String address;
        String floor;
        String floorCaption;
    }

    /**
     * The event that ExternalBroadcastReceiver stored: one of the sensors (sensor*) or an AIS
     * sensor (aisSensor*). It goes into the event log; while disarmed an opened window or door
     * becomes a warning; an alarm message raises the alarm while armed, or at any time from an
     * instant-alarm sensor. Test-mode and switched-off sensors only log.
     */
    private void onExternalSensorEvent() {
        long now = System.currentTimeMillis();
        SensorEvent event = new SensorEvent();
        event.mid = prefs.getInt("ExternalSensorMID", 0);
        event.function = prefs.getInt("ExternalSensorFunc", 0);
        event.address = prefs.getString("ExternalSensorAddress", "");
        int pos = SensorFunctions.getSensorPos(this, event.mid);
        String key = pos >= 0 ? "sensor" + pos : "aisSensor" + GeneralFunctions.getAISSensorPos(this, event.mid);
        boolean known = prefs.contains(key + "MID") && prefs.getInt(key + "MID", 0) == event.mid;
        event.caption = known ? prefs.getString(key + "Caption", "") : "";
        event.floor = known ? prefs.getString(key + "Floor", "") : "";
        if (pos >= 0) {
            event.address = prefs.getString(key + "Address", event.address);
            event.type = prefs.getInt(key + "Type", 0);
        } else {
            event.type = SensorFunctions.getTypeInt(this, prefs.getString("ExternalSensorType", ""));
            GeneralFunctions.updateAISMode(this, event.mid, prefs.getInt("ExternalSensorMode", 2));
        }
        event.floorCaption = SensorFunctions.getFloorCaption(this, event.floor);

        if (!SensorFunctions.getSensorNoLog(this, event.mid)) {
            addLog("eventLog", now, event, "Strength", "");
            if (known) {
                prefs.edit().putInt(key + "LogCount", prefs.getInt(key + "LogCount", 0) + 1).commit();
            }
        }
        prefs.edit().putInt("NewSensorEventMID2", pos >= 0 ? event.mid : event.mid - 99)
                .putLong("NewSensorEventTime", now)
                .putInt("NewSensorEventType", event.type).commit();
        pulse("NewSensorEvent");
        switchOn(SensorFunctions.getSmartHomeSensorsSensorType(this, event.type), null,
                SensorFunctions.getSmartHomeSensorsSensorTypeTime(this, event.type), true);
        switchOn(SensorFunctions.getSmartHomeSensorsSensorEvent(this, event.mid), SensorFunctions.getSmartHomeSensorsSensorEventConn(this, event.mid),
                SensorFunctions.getSmartHomeSensorsSensorEventTime(this, event.mid), true);
        if (SensorFunctions.isSHVoiceSensorEvent(this, event.mid, event.type)) {
            playVoice(SensorFunctions.getSHVoiceSensorsSensorEvent(this, event.mid).get(0));
        }

        boolean armed = prefs.getBoolean("isActive", false);
        int favorite = prefs.getInt("activateFavorite", 0);
        boolean instant = prefs.getBoolean("ExternalSensorIsInstant", false) || SensorFunctions.getSensorInstantAlarm(this, event.mid);
        if (!armed) {
            if (pos >= 0 && (event.function == 4 || event.function == 6) && (event.type == 1 || event.type == 2
                    || event.type == 3 || event.type == 5 || event.type == 25)) {
                SensorFunctions.addWarningEvent(this, now, event.address, event.mid, event.type, event.function);
                SensorFunctions.checkMultipleWarnings(this, event.mid, 4, 6);
            }
            pulse("refreshWarning");
        }
        if (!(armed && isOnFavorite(pos, event.mid, favorite) || instant)
                || SensorFunctions.getSensorState(this, event.mid) == 0 || SensorFunctions.getSensorTestModeMID(this, event.mid)
                || !SensorFunctions.isAlarmMessage(this, 0, 0, event.function, 0, event.type, 0, event.mid, armed ? favorite : -1)) {
            return;
        }
        int delay = prefs.getInt("valueAlarmDelay", 0);
        if (prefs.getBoolean("isAlarm", false)) {
            // a further sensor joins the running alarm
            prefs.edit().putLong("lastAlarmTime", now).commit();
            addLog("alarmLog", now, event, "AType", "sensor");
        } else if (!instant && delay > 0 && SensorFunctions.getSensorAlarmDelayed(this, event.mid)
                && !SensorFunctions.getFavoriteDelay(this, favorite)) {
            if (!prefs.getBoolean("alarmCountdown", false)) {
                startAlarmDelay(event, delay);
            }
        } else {
            raiseAlarm(event);
        }
    }

    /** Whether the sensor (at pos, or an AIS sensor when pos < 0) belongs to the favorite. */
    private boolean isOnFavorite(int pos, int mid, int favorite) {
        if (pos < 0) {
            return SensorFunctions.isSensorOnFavoriteAIS(this, mid, favorite);
        }
        String name = prefs.getString("favoriteName" + favorite, "");
        for (int k = 0; k < prefs.getInt("sensor" + pos + "FavoriteCount", 1); k++) {
            if (prefs.getString("sensor" + pos + "Favorite" + k, "").equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The alarm delay: isAlarmDelayed, then alarmCountdown with countdownCounterAlarm counting down
     * each second, and a prealarm notice. The alarm follows at 0, unless a disarm has ended the
     * countdown (alarmCountdown false) meanwhile.
     */
    private void startAlarmDelay(final SensorEvent event, int delay) {
        alarmDelayHandler.removeCallbacks(alarmDelayRunnable);
        prefs.edit().putBoolean("isAlarmDelayed", true).putInt("countdownCounterAlarm", delay).commit();
        prefs.edit().putBoolean("alarmCountdown", true).commit();
        NotifyFunctions.sendNotice(this, NotifyFunctions.NOTICE_PREALARM, getString(R.string.notice_prealarm_subject),
                noticeText(R.string.notice_prealarm_text, event));
        switchOn(SensorFunctions.getSmartHomeSensorsPrealarm(this), SensorFunctions.getSmartHomeSensorsPrealarmConn(this),
                SensorFunctions.getSmartHomeSensorsPrealarmTime(this), false);
        playVoice("TurnOnPrealarm", false);
        alarmDelayRunnable = new Runnable() {
            public void run() {
                if (!prefs.getBoolean("alarmCountdown", false)) {
                    return;
                }
                int counter = prefs.getInt("countdownCounterAlarm", 0) - 1;
                prefs.edit().putInt("countdownCounterAlarm", counter).commit();
                if (counter > 0) {
                    alarmDelayHandler.postDelayed(this, 1000);
                } else {
                    raiseAlarm(event);
                }
            }
        };
        alarmDelayHandler.postDelayed(alarmDelayRunnable, 1000);
    }

    /**
     * The alarm, which ends a running alarm delay: its times, the alarm-log entry (before isAlarm,
     * whose listeners show the last entry), the alarm state, the alarm screen of the home page, the
     * notices and a photo.
     */
    private void raiseAlarm(SensorEvent event) {
        alarmDelayHandler.removeCallbacks(alarmDelayRunnable);
        long now = System.currentTimeMillis();
        prefs.edit().putLong("lastAlarmStart", now).putLong("lastAlarmTime", now).commit();
        addLog("alarmLog", now, event, "AType", "sensor");
        prefs.edit().putBoolean("alarmCountdown", false).commit();
        prefs.edit().putBoolean("isAlarmDelayed", false).commit();
        prefs.edit().putBoolean("isSensorAlarm", true).commit();
        prefs.edit().putBoolean("isAlarm", true).commit();
        pulse("startFakeSound");
        NotifyFunctions.sendNotice(this, NotifyFunctions.NOTICE_ALARM, getString(R.string.notice_alarm_subject),
                noticeText(R.string.notice_alarm_text, event));
        switchOn(SensorFunctions.getSmartHomeSensorsAlarm(this), SensorFunctions.getSmartHomeSensorsAlarmConn(this),
                SensorFunctions.getSmartHomeSensorsAlarmTime(this), false);
        playVoice("TurnOnAlarm", true);
        takePhoto(event.caption);
    }

    private String noticeText(int textId, SensorEvent event) {
        return getString(textId, event.caption, SensorFunctions.getFunctionName(this, event.function, event.type),
                new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault()).format(new Date()));
    }

    /** Appends an entry to the event log or the alarm log (log = "eventLog" or "alarmLog"). */
    private void addLog(String log, long time, SensorEvent event, String lastKey, String lastValue) {
        int count = prefs.getInt(log + "Count", 0);
        prefs.edit().putLong(log + "Time" + count, time)
                .putString(log + "Caption" + count, event.caption)
                .putString(log + "Address" + count, event.address)
                .putInt(log + "Function" + count, event.function)
                .putInt(log + "Type" + count, event.type)
                .putString(log + "Floor" + count, event.floor)
                .putString(log + "FloorCaption" + count, event.floorCaption)
                .putString(log + lastKey + count, lastValue)
                .putBoolean(log + "LocalDeleted" + count, false)
                .putInt(log + "Count", count + 1).commit();
    }

    /**
     * A photo from the front camera to .photos/(caption, words joined by _)_yyyyMMddHHmmss.jpg,
     * the folder marked by .nomedia. Without a free front camera there is none.
     */
    private void takePhoto(String caption) {
        final File folder = new File(getFilesDir(), ".photos");
        final File file = new File(folder, caption.trim().replace(' ', '_') + "_"
                + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".jpg");
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing != Camera.CameraInfo.CAMERA_FACING_FRONT) {
                continue;
            }
            Camera camera = null;
            try {
                camera = Camera.open(i);
                camera.setPreviewTexture(new SurfaceTexture(0));
                camera.startPreview();
                camera.takePicture(null, null, new Camera.PictureCallback() {
                    public void onPictureTaken(byte[] data, Camera camera) {
                        camera.release();
                        folder.mkdirs();
                        try {
                            new File(folder, ".nomedia").createNewFile();
                            FileOutputStream out = new FileOutputStream(file);
                            out.write(data);
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                if (camera != null) {
                    camera.release();
                }
            }
            return;
        }
    }

    // ---- Timers ----

    /**
     * Each minute: with optionTimer the system is armed at the start of the day's window, with
     * optionTimer2 disarmed at its end (timerDay1-7 Monday to Sunday, timerStartHour,
     * timerStartMinute, timerEndHour, timerEndMinute 1-7). While armed and optionPresence is on,
     * presence simulation runs inside the presence window (presenceDay1-7 and the presence*0
     * times that GeneralFunctions.isInTime reads). The switches' and voice announcements' weekday
     * timers start with the day's timer window on their ticked days, the switches staying on for
     * the window's length (with no window set, from midnight for the whole day). The daily check
     * mail goes at CheckGSMMailHour:CheckGSMMailMinute.
     */
    private void runTimers() {
        Calendar now = Calendar.getInstance();
        int day = now.get(Calendar.DAY_OF_WEEK);
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int min = now.get(Calendar.MINUTE);
        int[] startHours = week("timerStartHour");
        int[] startMins = week("timerStartMinute");
        int[] endHours = week("timerEndHour");
        int[] endMins = week("timerEndMinute");
        if (GeneralFunctions.isTimerEnabled(this)) {
            int[] days = week("timerDay");
            boolean armed = prefs.getBoolean("isActive", false);
            if (!armed && prefs.getBoolean("optionTimer", false)
                    && GeneralFunctions.isTodayExactTime(day, days, hour, min, startHours, startMins)) {
                MainActivity.writeArmingState(this, true, 0, SensorFunctions.METHOD_TIMER, "");
            } else if (armed && prefs.getBoolean("optionTimer2", false)
                    && (GeneralFunctions.isOnlyToday(day, days, startHours, startMins, endHours, endMins)
                    && GeneralFunctions.isTodayExactTime(day, days, hour, min, endHours, endMins)
                    || GeneralFunctions.isYesterdayToday(day, days, hour, min, startHours, startMins, endHours, endMins)
                    && GeneralFunctions.isYesterdayTodayExactTime(day, days, hour, min, endHours, endMins))) {
                MainActivity.writeArmingState(this, false, 0, SensorFunctions.METHOD_TIMER, "");
            }
        }
        boolean presence = prefs.getBoolean("isActive", false) && prefs.getBoolean("optionPresence", false)
                && !prefs.getBoolean("isSensorAlarm", false) && GeneralFunctions.isInTime(this, day, hour, min, week("presenceDay"));
        if (presence != prefs.getBoolean("presenceActive", false)) {
            prefs.edit().putBoolean("presenceActive", presence).commit();
            pulse(presence ? "startPresenceVideo" : "stopPresenceVideo");
        }
        ArrayList<Integer> mids = SensorFunctions.getSmartHomeTimerSensors(this);
        ArrayList<Integer> conns = SensorFunctions.getSmartHomeTimerConns(this);
        for (int k = 0; k < mids.size(); k++) {
            int[] days = week("smartHome" + SensorFunctions.getSmartHomePos(this, mids.get(k)) + "TurnOnTimerDay", conns.get(k) == 1 ? "Left" : "Right");
            long duration = GeneralFunctions.getTodayDuration(day, days, hour, min, startHours, startMins, endHours, endMins);
            if (duration > 0) {
                MainActivity.switchSmartHome(this, mids.get(k), conns.get(k), true, (int) (duration / 1000));
            }
        }
        for (int i : SensorFunctions.getSHVoiceTimerSensors(this)) {
            if (GeneralFunctions.isTodayTime(day, week("smartHomeVoice" + i + "TurnOnTimerDay", ""), hour, min, startHours, startMins)) {
                playVoice(i);
            }
        }
        if (hour == prefs.getInt("CheckGSMMailHour", 9) && min == prefs.getInt("CheckGSMMailMinute", 0)) {
            notice(NotifyFunctions.NOTICE_GSM_CHECK, getString(R.string.notice_gsm_check));
        }
    }

    /** The seven values key1 (Monday) to key7 (Sunday). */
    private int[] week(String key) {
        return week(key, "");
    }

    /** The seven values key1suffix (Monday) to key7suffix (Sunday). */
    private int[] week(String key, String suffix) {
        int[] values = new int[7];
        for (int i = 0; i < 7; i++) {
            values[i] = prefs.getInt(key + (i + 1) + suffix, 0);
        }
        return values;
    }

    // ---- Smart-home automation and info notices ----

    /**
     * An arming or disarming, by whichever path: its notice, and the switches and the voice
     * announcement set for it (the disarmed times are the right channel's).
     */
    private void onArmedChanged() {
        if (armed) {
            notice(NotifyFunctions.NOTICE_ARMING, getString(R.string.notice_armed,
                    SensorFunctions.getFavoriteCaptionInt(this, prefs.getInt("activateFavorite", 0))));
            switchOn(SensorFunctions.getSmartHomeSensorsArmed(this), SensorFunctions.getSmartHomeSensorsArmedConn(this),
                    SensorFunctions.getSmartHomeSensorsArmedTime(this), false);
            playVoice("TurnOnArmed", false);
            return;
        }
        notice(NotifyFunctions.NOTICE_ARMING, getString(R.string.notice_disarmed));
        ArrayList<Integer> mids = SensorFunctions.getSmartHomeSensorsDisarmed(this);
        ArrayList<Integer> times = new ArrayList<>();
        for (int mid : mids) {
            times.add(prefs.getInt("smartHome" + SensorFunctions.getSmartHomePos(this, mid) + "TurnOnDisarmedTimeRight", 999));
        }
        switchOn(mids, SensorFunctions.getSmartHomeSensorsDisarmedConn(this), times, false);
        playVoice("TurnOffDisarmed", false);
    }

    /**
     * Switches channel conns[k] (the right one where conns is null) of switch mids[k] on for
     * times[k] seconds. A sensor's switching (bySensor) happens only on the days of the channel's
     * act timer, where that is on.
     */
    private void switchOn(List<Integer> mids, List<Integer> conns, List<Integer> times, boolean bySensor) {
        int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        for (int k = 0; k < mids.size(); k++) {
            int conn = conns == null ? 2 : conns.get(k);
            String act = "smartHome" + SensorFunctions.getSmartHomePos(this, mids.get(k)) + "TurnOnActTimer";
            String side = conn == 1 ? "Left" : "Right";
            if (!bySensor || !prefs.getBoolean(act + side, false) || prefs.getInt(act + "Day" + today + side, 0) == 1) {
                MainActivity.switchSmartHome(this, mids.get(k), conn, true, times.get(k));
            }
        }
    }

    /** Plays the first voice announcement whose trigger (smartHomeVoice(i)(trigger)) is on. */
    private void playVoice(String trigger, boolean byDefault) {
        for (int i = 0; i < prefs.getInt("smartHomeVoiceCount", 0); i++) {
            if (prefs.getBoolean("smartHomeVoice" + i + trigger, byDefault)) {
                playVoice(i);
                return;
            }
        }
    }

    private void playVoice(int i) {
        MainActivity.playSound2(prefs.getString("smartHomeVoice" + i + "FilePath", ""));
    }

    /** An info notice, its text as the subject too. */
    private void notice(int kind, String text) {
        NotifyFunctions.sendNotice(this, kind, text, text);
    }

    // ---- Leave Wi-Fi and leave smartphone ----

    /** How often the service looks who is at home. */
    private static final long LEAVE_INTERVAL = 30000;
    /** A smartphone that has not reported for this long shows as inactive. */
    private static final long LEAVE_SP_INACTIVE = 10 * 60 * 1000;

    /**
     * With optionLeaveWifi, reads the network from the ARP table (sending nothing) and counts each
     * device (leaveWifiMac*) found there as at home.
     */
    private void checkLeaveWifi() {
        int count = prefs.getInt("leaveWifiCount", 0);
        if (!prefs.getBoolean("optionLeaveWifi", false) || count == 0) {
            return;
        }
        GeneralFunctions.readNetworkDevices(this);
        boolean[] atHome = new boolean[count];
        for (int i = 0; i < count; i++) {
            atHome[i] = GeneralFunctions.isDeviceInWiFi(prefs.getString("leaveWifiIP" + i, ""), prefs.getString("leaveWifiMac" + i, ""));
        }
        updateLeaveStates("Wifi", atHome, false, SensorFunctions.METHOD_LEAVE_WIFI);
    }

    /**
     * With optionLeaveSP, fetches the smartphones' last reported places from the server (by their
     * tokens, leaveSPToken*) into leaveSPLat*, leaveSPLng* and leaveSPLastUpdate*. A phone is at
     * home while its place lies within leaveSPMaxRadius metres of the panel's last known place, the
     * one the online sync reports; without that place the states stay as they are. A phone that
     * has not reported for 10 minutes keeps the state of its last place and shows as inactive.
     */
    private void checkLeaveSP() {
        if (!prefs.getBoolean("optionLeaveSP", false) || prefs.getInt("leaveSPCount", 0) == 0) {
            return;
        }
        NotifyFunctions.request(this, "GET", "smartphones", null, new NotifyFunctions.Callback() {
            public void onResult(boolean ok, String answer) {
                int count = prefs.getInt("leaveSPCount", 0);
                if (!ok || count == 0) {
                    return;
                }
                Location panel = NotifyFunctions.lastLocation(AlarmTabService.this);
                long now = System.currentTimeMillis();
                boolean activityChanged = false;
                boolean[] atHome = new boolean[count];
                for (int i = 0; i < count; i++) {
                    atHome[i] = prefs.getBoolean("leaveSPState" + i, true);
                    boolean wasActive = now - prefs.getLong("leaveSPLastUpdate" + i, 0) <= LEAVE_SP_INACTIVE;
                    for (String line : answer.split("\n")) {
                        String[] fields = line.split("\t");
                        if (fields.length < 7 || !fields[2].equals(prefs.getString("leaveSPToken" + i, ""))
                                || !fields[6].trim().matches("\\d+")) {
                            continue;
                        }
                        prefs.edit().putString("leaveSPLat" + i, fields[4]).putString("leaveSPLng" + i, fields[5])
                                .putLong("leaveSPLastUpdate" + i, Long.parseLong(fields[6].trim())).commit();
                        float[] distance = new float[1];
                        try {
                            if (panel != null) {
                                Location.distanceBetween(panel.getLatitude(), panel.getLongitude(),
                                        Double.parseDouble(fields[4]), Double.parseDouble(fields[5]), distance);
                                atHome[i] = distance[0] <= prefs.getInt("leaveSPMaxRadius", 200);
                            }
                        } catch (NumberFormatException e) {
                            // a phone that reported no place keeps its state
                        }
                    }
                    activityChanged |= wasActive != now - prefs.getLong("leaveSPLastUpdate" + i, 0) <= LEAVE_SP_INACTIVE;
                }
                updateLeaveStates("SP", atHome, activityChanged, SensorFunctions.METHOD_LEAVE_SP);
            }
        });
    }

    /**
     * Stores the states of a leave list ("Wifi" or "SP", true = at home) and, when one changed,
     * tells the home, floor and leave pages (or when only refresh says so). When one has left and
     * now all are away while disarmed and no countdown runs, the list's favorite
     * (leave*ArmingOption, a favorite's name) is armed after leave*Countdown seconds.
     */
    private void updateLeaveStates(String kind, boolean[] atHome, boolean refresh, int method) {
        boolean left = false;
        boolean allAway = true;
        for (int i = 0; i < atHome.length; i++) {
            if (prefs.getBoolean("leave" + kind + "State" + i, true) != atHome[i]) {
                prefs.edit().putBoolean("leave" + kind + "State" + i, atHome[i]).commit();
                refresh = true;
                left |= !atHome[i];
            }
            allAway &= !atHome[i];
        }
        if (refresh) {
            pulse("RefreshLeave" + kind + "Home");
            pulse("RefreshLeave" + kind + "Home2");
            pulse("RefreshLeave" + kind + "Home3");
        }
        if (left && allAway && !prefs.getBoolean("isActive", false) && !prefs.getBoolean("activateCountdown", false)) {
            int favorite = SensorFunctions.getFavoritePos(this,
                    prefs.getString("leave" + kind + "ArmingOption", getString(R.string.default_favorite1)));
            leaveCountdownRunnable = MainActivity.runArmingCountdown(this, leaveHandler, favorite, prefs.getInt("leave" + kind + "Countdown", 10), "", method);
        }
    }

    /** A one-shot signal: false, then true. */
    private void pulse(String key) {
        prefs.edit().putBoolean(key, false).commit();
        prefs.edit().putBoolean(key, true).commit();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
