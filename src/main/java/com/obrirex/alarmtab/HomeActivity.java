/*
 * Builds the home screen fragment of an alarm app and keeps it in step with the stored alarm
 * state. onCreateView finds the views, fills the shortcut and arming (favorite) lists from
 * SharedPreferences, wires every click handler and creates a change listener without registering
 * it. onStart registers the listener and lays the screen out from the stored keys: idle, arming
 * countdown, armed, sensor alarm or presence clip. State is shared through the "AlarmTab_Prefs"
 * file: writers set keys, the listener reacts, and many keys are one-shot triggers that the
 * listener resets to false. onStop stops both clips, removes pending posts and unregisters the
 * listener, so anything written while stopped is picked up again by the next onStart.
 */
package com.obrirex.alarmtab;

import android.app.ActivityManager;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Extends the framework android.app.Fragment and casts getActivity() to MainActivity in almost
 * every handler, so it only works while attached to that activity; the voice icons, handlers for
 * the camera switch buttons and the PIN dialog it touches are fields of MainActivity, not of this
 * class.
 */
public class HomeActivity extends Fragment {
    /**
     * Overwritten in onCreateView with the default locale's string form, such as "de_DE" or
     * "en_US". getTimeText uses 24-hour text only when this is exactly "de" or "de_DE", so "de_AT"
     * or "en_US" both get the 12-hour form with am and pm.
     */
    private String defaultLang = "de";

    // General
    SharedPreferences prefs;
    /**
     * Created once in onCreateView, registered in onStart and unregistered in onStop, so it only
     * sees keys written while the fragment is started; onStart re-reads every key it depends on to
     * cover the gap.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;

    /**
     * Root view inflated from home_activity; startVideo and startVideoPresence look their
     * VideoViews up in it on every call, because stopVideo and stopVideoPresence drop their
     * references.
     */
    private View view;
    public static final String ITEM_NAME="itemName";
    /**
     * Kept from onCreateView so that warning rows, Leave indicator rows and favorite rows can be
     * inflated later, after that call has returned.
     */
    private LayoutInflater mainInflater;
    private PowerManager pm;

    // Video
    private VideoView myVideoView;
    /**
     * Set by startVideoPresence and set back to null by stopVideoPresence; null means no presence
     * clip has been set up since the last stop, and stopVideoPresence then skips the player calls.
     */
    private VideoView presenceVideoView;
    /**
     * True from the point startVideo prepares playback until stopVideo runs or audio focus is
     * refused. While it is true, startVideo only shows the layers and neither reloads nor restarts
     * the clip, so repeated alarm triggers do not restart playback from the beginning.
     */
    private boolean videoPlaying = false;
    /**
     * Same role for the presence clip: set when startVideoPresence starts playback and cleared by
     * stopVideoPresence or a refused focus request; while true a second start only brings the
     * presence layers to front.
     */
    private boolean presenceVideoPlaying = false;

    // Bitmap
    private Bitmap headerBitmap = null;
    /**
     * Path of the custom header image taken from "valueDealerImage"; an empty string makes
     * setHeaderImage fall back to the image for the active version.
     */
    private String dealerImage;

    // Delay fake sound start handler
    private Handler videoDelayHandler;
    /**
     * Delayed start of the alarm clip, posted by startVideo for 10000 ms when "SireneAlarmActive"
     * is set. stopVideo and onStop remove it, so the clip cannot begin after the alarm has been
     * stopped.
     */
    private Runnable videoDelayRunnable;

    // Service start handler
    private Handler serviceStartHandler;
    /**
     * Posted by isServiceOn to look for the service again 2000 ms later and start it only if it is
     * still not running.
     */
    private Runnable serviceStartRunnable;

    // Stop speech recognizer handler
    private Handler speechHandler;
    /**
     * Posted 300 ms after a tap on the speech button; it hides the button unless
     * "RecognizerActive" has become true by then.
     */
    private Runnable speechRunnable;

    private Handler speechHandler2;
    /**
     * Posted 3000 ms after the same tap; it shows the button again if the recognizer still has not
     * reported itself active, so a start that never happens leaves the button usable. onStop
     * removes both speech posts.
     */
    private Runnable speechRunnable2;

    /**
     * Used for the 30 ms tap feedback that most click handlers give when "CentralVibrateActive" is
     * true; the Leave rows do not vibrate.
     */
    private Vibrator vib;

    // PNG Animation
    ImageView ivIcon;

    private boolean isVoice;

    TextView tvItemName;

    /**
     * Separator above the deactivate area; the handlers show it together with the deactivate
     * button or the PIN pad and hide it with them.
     */
    private View activateDevider;

    // New Hintergrundbild
    private RelativeLayout activeContent;

    // Speech Button
    private LinearLayout speechOnButton;

    // Header
    private ImageView headerImage;
    /**
     * Made GONE in onCreateView whenever the restart button is made visible; otherwise it keeps
     * its layout visibility.
     */
    private ImageView headerLogo2;
    private TextView headerName;

    // Smart Home Button
    private LinearLayout smartHomeButton;
    /**
     * Its background switches between entry_background and the red entry_background_red in
     * checkSMActive, depending on whether smart home is on.
     */
    private LinearLayout smartHomeButtonContainer;

    // Content
    private RelativeLayout presenceContent;
    /**
     * Presence screen parts: presenceContent, this image and presenceVideoLayer are shown by
     * startVideoPresence and showPresenceVideo and hidden by the stop paths and most state
     * handlers.
     */
    private ImageView presenceImageLayer;
    private ImageView myImageLayer;
    private RelativeLayout myVideoLayer;
    private RelativeLayout presenceVideoLayer;

    /**
     * Alarm clip screen used when "isAlarmNoVideo" is false: fakeContent, myImageLayer and
     * myVideoLayer are brought to front instead of activeContent while the alarm clip plays.
     */
    private RelativeLayout fakeContent;
    /**
     * Idle view with the arming list; shown only while neither armed nor counting down, and hidden
     * by every armed or countdown branch.
     */
    private LinearLayout homeContent;

    // Left
    private RelativeLayout leftHomeList;
    // Left Home Buttons
    private RelativeLayout deactivateButton;

    // Deactivate Home Button for Fake Content
    private RelativeLayout deactivateButtonFake;
    /**
     * Deactivate button on the presence screen; deactivateButtonFake is the one on the alarm clip
     * screen, and both end in MainActivity.checkDeactivateTab.
     */
    private RelativeLayout deactivateButtonFake2;

    /**
     * Shows the remaining arming countdown taken from "countdownCounter"; hidden when the count
     * drops below 1 or the system is armed.
     */
    private TextView isActivatingText;
    /**
     * Both alarm texts always receive the same last-alarm string; only isAlarmTextLarge is ever
     * made visible in this class, the small one is only hidden.
     */
    private TextView isAlarmText;
    private TextView isAlarmTextLarge;
    private TextView deactivateButtonText;
    /**
     * Countdown of a delayed alarm from "countdownCounterAlarm"; shown when the delay starts with
     * a count above 0 and hidden once a tick reports less than 1.
     */
    private TextView alarmDelayText;

    // Right
    private LinearLayout rightHomeList;

    /**
     * Camera switch controls used only when the active version is ALARMTAB_VERSION_TIMETAB. Start
     * and stop are shown one at a time by checkSwitchStates and by the reset runnable that the
     * stop button posts; the empty text replaces them when no smart home device is stored.
     */
    private RelativeLayout videoCamListLeft;
    private RelativeLayout videoCamListRight;
    private TextView videoCamEmptyText;
    private Button videoCamButtonOpen;
    private Button videoCamButtonStart;
    private Button videoCamButtonStop;

    // Warning
    private LinearLayout warning;
    /**
     * warning and warningList hold all current warnings with delete controls; activateWarning and
     * activateWarningList list only the warnings of the favorite being armed and are shown during
     * the arming countdown.
     */
    private LinearLayout warningList;
    private LinearLayout activateWarningList;
    private RelativeLayout activateWarning;

    // PIN Input
    private RelativeLayout PINInput;
    /**
     * Collects digits typed on the on-screen pad; every check hands its text to MainActivity and
     * clears it, and onStart clears it as well.
     */
    private TextView PINInputText;
    private Button PINButton1;
    private Button PINButton2;
    private Button PINButton3;
    private Button PINButton4;
    private Button PINButton5;
    private Button PINButton6;
    private Button PINButton7;
    private Button PINButton8;
    private Button PINButton9;
    private Button PINButtonCancel;
    private Button PINButton0;
    private Button PINButtonOK;

    // Leave Wifi
    private LinearLayout leaveWifiItem;
    /**
     * The Leave Wifi and Leave Smartphone blocks each have a row (item), a clickable line and a
     * list of state dots filled by checkLeaveWifi and checkLeaveSP.
     */
    private LinearLayout leaveWifiButtonLine;
    private LinearLayout leaveWifiList;

    // Leave Smartphone
    private LinearLayout leaveSPItem;
    private LinearLayout leaveSPButtonLine;
    private LinearLayout leaveSPList;

    /**
     * The pause button puts the app aside and goes to the launcher; the restart button restarts
     * the Bluetooth connection and is shown only when MainActivity reports enabled speakers of
     * kind 2.
     */
    private Button pauseButton;
    private Button restartQTButton;

    private Handler restartQTHandler;
    private Runnable restartQTRunnable;

    // Time
    private TextView homeTimeText;
    /**
     * Trial notice written by checkTestTime; GONE unless "VersionActivated" is set with a short
     * activation code whose period has not ended.
     */
    private TextView homeTestTimeText;

    /**
     * Runs on each view creation and does everything that does not depend on the live alarm state:
     * view lookups, click handlers, the listener object, the shortcut and favorite lists, and the
     * choice between the arming list and the camera controls. State-dependent visibility is left
     * to onStart, which the framework calls after this.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainInflater = inflater;

        // Example: with "en_US" here, a stored time of 15:05 is rendered as "3:05 pm"; with
        // "de_DE" it stays "15:05".
        defaultLang = Locale.getDefault().toString();

        this.view = inflater.inflate(R.layout.home_activity, container, false);

        // Every flag this fragment reads and every trigger its listener reacts to lives in this
        // one private file; the listener must be registered on this same instance to receive them.
        prefs = getActivity().getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        vib = ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE));

        // headerImage is looked up by the id headerText and is filled by setHeaderImage or
        // setHeaderVersionImage; headerName receives the version caption from setHeaderText.
        headerImage = (ImageView) view.findViewById(R.id.headerText);
        headerLogo2 = (ImageView) view.findViewById(R.id.headerLogo2);
        headerName = (TextView) view.findViewById(R.id.headerNameText);
        activeContent = (RelativeLayout) view.findViewById(R.id.active_content);

        presenceContent = (RelativeLayout) view.findViewById(R.id.presence_image_layer);

        fakeContent = (RelativeLayout) view.findViewById(R.id.fake_image_layer);
        myVideoLayer = (RelativeLayout) view.findViewById(R.id.video_view_layer);
        myImageLayer = (ImageView) view.findViewById(R.id.image_view);

        presenceVideoLayer = (RelativeLayout) view.findViewById(R.id.presence_video_view_layer);
        presenceImageLayer = (ImageView) view.findViewById(R.id.presence_image_view);

        homeContent = (LinearLayout) view.findViewById(R.id.home_content);

        deactivateButton = (RelativeLayout) view.findViewById(R.id.deactivate_button);
        deactivateButtonFake = (RelativeLayout) view.findViewById(R.id.deactivate_button_fake);
        deactivateButtonFake2 = (RelativeLayout) view.findViewById(R.id.deactivate_button_presence);

        deactivateButtonText = (TextView) view.findViewById(R.id.deactivate_button_text);

        isActivatingText = (TextView) view.findViewById(R.id.is_activating_text);
        isAlarmText = (TextView) view.findViewById(R.id.is_alarm_text);
        isAlarmTextLarge = (TextView) view.findViewById(R.id.is_alarm_text_large);

        activateDevider= view.findViewById(R.id.activateDevider);

        alarmDelayText = (TextView) view.findViewById(R.id.alarmDelayCountdown);

        // Kept as locals because they are only needed here: one of the two lists is shown and the
        // other hidden by the version check further down, and the favorite loop adds its rows to
        // activateList.
        LinearLayout activateList = (LinearLayout) view.findViewById(R.id.activateList);

        LinearLayout videoCamList = (LinearLayout) view.findViewById(R.id.videoCamList);

        leftHomeList = (RelativeLayout) view.findViewById(R.id.leftHomeList);
        rightHomeList = (LinearLayout) view.findViewById(R.id.rightHomeList);

        videoCamListLeft = (RelativeLayout) view.findViewById(R.id.videoCamListLeft);
        videoCamListRight = (RelativeLayout) view.findViewById(R.id.videoCamListRight);
        videoCamEmptyText = (TextView) view.findViewById(R.id.videoCamEmptyText);
        videoCamButtonOpen = (Button) view.findViewById(R.id.videoCamButton1);
        videoCamButtonStart = (Button) view.findViewById(R.id.videoCamButton2);
        videoCamButtonStop = (Button) view.findViewById(R.id.videoCamButton3);

        // Filled from "shortcutsEntries0", "shortcutsEntries1" and so on; hidden when no entry is
        // stored or when every stored entry is filtered out.
        LinearLayout shortcutList = (LinearLayout) view.findViewById(R.id.shortcutList);

        warning = (LinearLayout) view.findViewById(R.id.warning);
        warningList = (LinearLayout) view.findViewById(R.id.warningList);
        activateWarningList = (LinearLayout) view.findViewById(R.id.activateWarningList);
        PINInput = (RelativeLayout) view.findViewById(R.id.pin_input);
        activateWarning = (RelativeLayout) view.findViewById(R.id.activateWarning);
        PINInputText = (TextView) view.findViewById(R.id.pin_input_text);
        PINButton1 = (Button) view.findViewById(R.id.pin_button1);
        PINButton2 = (Button) view.findViewById(R.id.pin_button2);
        PINButton3 = (Button) view.findViewById(R.id.pin_button3);
        PINButton4 = (Button) view.findViewById(R.id.pin_button4);
        PINButton5 = (Button) view.findViewById(R.id.pin_button5);
        PINButton6 = (Button) view.findViewById(R.id.pin_button6);
        PINButton7 = (Button) view.findViewById(R.id.pin_button7);
        PINButton8 = (Button) view.findViewById(R.id.pin_button8);
        PINButton9 = (Button) view.findViewById(R.id.pin_button9);
        PINButton0 = (Button) view.findViewById(R.id.pin_button0);
        PINButtonOK = (Button) view.findViewById(R.id.pin_button_ok);
        PINButtonCancel = (Button) view.findViewById(R.id.pin_button_cancel);

        // Leave Wifi
        leaveWifiItem = (LinearLayout) view.findViewById(R.id.leaveWifiItem);
        leaveWifiButtonLine = (LinearLayout) view.findViewById(R.id.leaveWifiButtonLine);
        leaveWifiList = (LinearLayout) view.findViewById(R.id.leaveWifiList);

        // Leave Smartphone
        leaveSPItem = (LinearLayout) view.findViewById(R.id.leaveSPItem);
        leaveSPButtonLine = (LinearLayout) view.findViewById(R.id.leaveSPButtonLine);
        leaveSPList = (LinearLayout) view.findViewById(R.id.leaveSPList);

        // Both buttons have listeners even when hidden; the restart button is only made visible
        // below when speakers are enabled.
        pauseButton = (Button) view.findViewById(R.id.pause_alarmtab_button);
        restartQTButton = (Button) view.findViewById(R.id.restart_qt_button);

        // Time
        homeTimeText = (TextView) view.findViewById(R.id.homeTime);
        homeTestTimeText = (TextView) view.findViewById(R.id.homeTestTime);

        speechOnButton = (LinearLayout) view.findViewById(R.id.speechOnButton);

        smartHomeButton = (LinearLayout) view.findViewById(R.id.smartHomeButton);
        smartHomeButtonContainer = (LinearLayout) view.findViewById(R.id.smartHomeButtonContainer);

        // The button is disabled for 3000 ms after a press, so further taps are ignored while a
        // Bluetooth restart is under way. onStop removes the pending re-enable and enables the
        // button at once.
        restartQTButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Vibrate
                if (prefs.getBoolean("CentralVibrateActive", false)) {
                    vib.vibrate(30);
                }
                // Restart Bluetooth Connection
                ((MainActivity) getActivity()).restartBTConnection();
                // Disable button
                restartQTButton.setEnabled(false);
                Toast.makeText(getActivity().getApplicationContext (), R.string.restarting_bluetooth_connection, Toast.LENGTH_LONG).show();

                // Enable button again after delay
                restartQTHandler = new Handler();
                restartQTRunnable = new Runnable(){
                    public void run() {
                        restartQTButton.setEnabled(true);
                    }
                };
                restartQTHandler.postDelayed(restartQTRunnable, 3000);
            }
        });

        // Tries a Bluetooth restart, records the pause in "AlarmtabPausing", then sends the user
        // to the launcher. The restart call is wrapped in try so a failure there still lets the
        // pause flag be stored and the home screen open.
        pauseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.e("Pause pressed", "true");

                // Vibrate
                if (prefs.getBoolean("CentralVibrateActive", false)) {
                    vib.vibrate(30);
                }
                try {
                    ((MainActivity) getActivity()).restartBTConnection();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Save pause state
                prefs.edit().putBoolean("AlarmtabPausing", true).commit();

                // ACTION_MAIN with CATEGORY_HOME resolves to the device launcher;
                // FLAG_ACTIVITY_NEW_TASK lets it open in its own task rather than on top of this
                // app's stack.
                Intent mHomeIntent = new Intent(Intent.ACTION_MAIN).addCategory(
                        Intent.CATEGORY_HOME);
                mHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mHomeIntent);

                // Show Info
                Toast.makeText(getActivity().getApplicationContext(), R.string.pause_alarmtab_info, Toast.LENGTH_LONG).show();
            }
        });

        // With at least one enabled speaker of kind 2 the restart button appears and headerLogo2
        // is hidden; with none both keep their layout visibility.
        if (((MainActivity) getActivity()).getSpeakersEnabledCount(2) > 0) {
            restartQTButton.setVisibility(View.VISIBLE);
            headerLogo2.setVisibility(View.GONE);
        }

        // Both Leave lines open the arming-types settings page, through MainActivity's PIN dialog
        // with the "open_settings_arming_types" action when "optionPIN" is set, otherwise directly
        // with animation.
        leaveWifiButtonLine.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Check for PIN
                if (prefs.getBoolean("optionPIN", false)) {
                    ((MainActivity) getActivity()).deactivatePINDialog("open_settings_arming_types", 0);
                } else {
                    ((MainActivity) getActivity()).SelectItem(MainActivity.PAGE_SETTINGS_ARMING_TYPES, 0, true);
                }
            }
        });

        leaveSPButtonLine.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Check for PIN
                if (prefs.getBoolean("optionPIN", false)) {
                    ((MainActivity) getActivity()).deactivatePINDialog("open_settings_arming_types", 0);
                } else {
                    ((MainActivity) getActivity()).SelectItem(MainActivity.PAGE_SETTINGS_ARMING_TYPES, 0, true);
                }
            }
        });

        // Requests speech recognition through the preference file and schedules two visibility
        // checks on the button, one at 300 ms and one at 3000 ms, both stored in fields so onStop
        // can remove them.
        speechOnButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Vibrate
                if (prefs.getBoolean("CentralVibrateActive", false)) {
                    vib.vibrate(30);
                }
                // A new Handler is created on each tap and replaces the field, so after quick
                // repeated taps onStop can only remove the latest pending check.
                speechHandler = new Handler();
                speechRunnable = new Runnable(){
                    public void run() {
                        if (!prefs.getBoolean("RecognizerActive", false)) {
                            speechOnButton.setVisibility(View.GONE);
                        }
                    }
                };
                speechHandler.postDelayed(speechRunnable, 300);

                // Set Voice Recognizer Listener to start speech recognition
                prefs.edit().putBoolean("StartSpeechNow", false).commit();
                // Second half of a false-then-true pair: committing false first makes this commit
                // a real change even when the key was already true, so listeners registered on the
                // file are notified on every tap. The same pair pattern is used for every trigger
                // key written in this class.
                prefs.edit().putBoolean("StartSpeechNow", true).commit();

                // The later check undoes the early hide: if the recognizer never reports itself
                // active within 3000 ms, the button comes back.
                speechHandler2 = new Handler();
                speechRunnable2 = new Runnable(){
                    public void run() {
                        if (!prefs.getBoolean("RecognizerActive", false)) {
                            speechOnButton.setVisibility(View.VISIBLE);
                        }
                    }
                };
                speechHandler2.postDelayed(speechRunnable2, 3000);
            }
        });
        // At creation the speech button is shown only when
        // VoiceCommandFunctions.isVoiceCommandOn(..., 1, -1) reports voice commands on; onStart
        // and the listener set it again whenever the recognizer state changes.
        if (VoiceCommandFunctions.isVoiceCommandOn(getActivity().getApplicationContext(), 1, -1)) {
            speechOnButton.setVisibility(View.VISIBLE);
        }

        pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);

        ((MainActivity)getActivity()).homeVoiceIcon = (ImageView) view.findViewById(R.id.homeVoiceIcon);
        ((MainActivity)getActivity()).homeVoiceIcon2 = (ImageView) view.findViewById(R.id.homeVoiceIcon2);

        // Header Image
        dealerImage = prefs.getString("valueDealerImage", "");
        // Also run by onStart and by the "reloadHeaderImage" trigger; each call copies the current
        // dealer image key to "valuePrevDealerImage" before loading it.
        setHeaderImage();

        setHeaderText();

        // Repaints the button background from the current smart home state before MainActivity
        // opens the smart home switches.
        smartHomeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Vibrate
                if (prefs.getBoolean("CentralVibrateActive", false)) {
                    vib.vibrate(30);
                }

                checkSMActive();
                ((MainActivity)getActivity()).showSmartHomeSwitches();
            }});

        checkSMActive();

        // Preference listener
        prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            public void onSharedPreferenceChanged(SharedPreferences prefs,
                                                  String key) {

                // Arming countdown started: the deactivate button with its deactivate text and the
                // countdown number are shown, all content layers and both clips are stopped, and
                // homeContent is hidden. checkActivateWarning runs first so the favorite's
                // warnings are listed before activeContent becomes visible.
                if (key.equals("activateCountdown")) {
                    if (prefs.getBoolean(key, false)) {
                        deactivateButton.setVisibility(View.VISIBLE);
                        deactivateButtonText.setText(R.string.deactivate);
                        deactivateButtonText.setVisibility(View.VISIBLE);
                        activateDevider.setVisibility(View.GONE);
                        // Reads the counter through the field because the countdown number is
                        // needed here although the changed key is "activateCountdown"; later ticks
                        // update it in the "countdownCounter" block.
                        isActivatingText.setText("" + HomeActivity.this.prefs.getInt("countdownCounter", 0));
                        isActivatingText.setVisibility(View.VISIBLE);
                        isAlarmText.setVisibility(View.GONE);
                        isAlarmTextLarge.setVisibility(View.GONE);

                        checkActivateWarning();
                        activeContent.setVisibility(View.VISIBLE);
                        PINInput.setVisibility(View.GONE);
                        presenceContent.setVisibility(View.GONE);
                        presenceImageLayer.setVisibility(View.GONE);
                        fakeContent.setVisibility(View.GONE);
                        myImageLayer.setVisibility(View.GONE);
                        myVideoLayer.setVisibility(View.GONE);

                        stopVideoPresence();
                        stopVideo();

                        homeContent.setVisibility(View.GONE);
                        // The voice icons are only hidden while the recognizer is not running;
                        // when "RecognizerActive" is true the icons are left as the recognizer
                        // handler set them.
                        if (!HomeActivity.this.prefs.getBoolean("RecognizerActive", false)) {
                            ((MainActivity)getActivity()).homeVoiceIcon.setVisibility(View.GONE);
                            ((MainActivity)getActivity()).homeVoiceIcon2.setVisibility(View.GONE);
                        }
                    } else {
                        // Countdown just ended
                        isActivatingText.setVisibility(View.GONE);

                        // Countdown ended: the number and deactivate text go away and the arming
                        // warnings are hidden; what follows depends on whether arming took effect.
                        deactivateButtonText.setVisibility(View.GONE);
                        activateDevider.setVisibility(View.GONE);

                        activateWarning.setVisibility(View.GONE);

                        // If "isActive" is still false the general warning list is rebuilt; if
                        // arming took effect the deactivate button is hidden and the "isActive"
                        // block lays out the armed screen.
                        if (!HomeActivity.this.prefs.getBoolean("isActive", false)) {
                            checkWarning();
                        } else {
                            deactivateButton.setVisibility(View.GONE);
                            activateDevider.setVisibility(View.GONE);
                        }
                    }
                }
                // Each tick writes the number; below 1 the text is hidden, and at 1 or more it is
                // shown again only while not armed. Example: counter 3 while arming gives a
                // visible "3"; counter 0 hides it.
                if (key.equals("countdownCounter")) {
                    isActivatingText.setText("" + prefs.getInt(key, 0));
                    if (prefs.getInt(key, 0) < 1) {
                        isActivatingText.setVisibility(View.GONE);
                    } else {
                        if (!HomeActivity.this.prefs.getBoolean("isActive", false)) {
                            isActivatingText.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // Alarm countdown
                if (key.equals("alarmCountdown")) {
                    // The delay count is read once when the flag turns true and shown only if it
                    // is above 0; later values arrive through "countdownCounterAlarm". When the
                    // flag turns false the text is hidden.
                    if (prefs.getBoolean(key, false)) {
                        int count = HomeActivity.this.prefs.getInt("countdownCounterAlarm", 0);
                        alarmDelayText.setText("" + count);
                        if (count > 0) {
                            alarmDelayText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        alarmDelayText.setVisibility(View.GONE);
                    }
                }
                // Ticks update the text and hide it at 0 or below, but never make it visible; only
                // the "alarmCountdown" block and onStart show it.
                if (key.equals("countdownCounterAlarm")) {
                    alarmDelayText.setText("" + prefs.getInt(key, 0));
                    if (prefs.getInt(key, 0) < 1) {
                        alarmDelayText.setVisibility(View.GONE);
                    }
                }

                if (key.equals("centralPressedDeactivate")) {
                    // One-shot trigger: it resets itself and returns the screen to idle. All alarm
                    // and presence layers are hidden, keep-screen-on is cleared, both clips are
                    // stopped, and homeContent is shown.
                    if (prefs.getBoolean(key, false)) {
                        // Reset value
                        prefs.edit().putBoolean(key, false).commit();
                        // Set display text
                        deactivateButtonText.setText(R.string.deactivate);
                        activateDevider.setVisibility(View.GONE);
                        activateWarning.setVisibility(View.GONE);

                        activeContent.setVisibility(View.GONE);

                        PINInput.setVisibility(View.GONE);

                        presenceContent.setVisibility(View.GONE);
                        presenceImageLayer.setVisibility(View.GONE);

                        fakeContent.setVisibility(View.GONE);
                        myImageLayer.setVisibility(View.GONE);
                        myVideoLayer.setVisibility(View.GONE);

                        // Disable Keep screen on
                        ((MainActivity)getActivity()).setKeepScreenOn(false);

                        // Stop presence video
                        stopVideoPresence();
                        // Stop alarm video
                        stopVideo();

                        presenceContent.setVisibility(View.GONE);
                        presenceImageLayer.setVisibility(View.GONE);

                        fakeContent.setVisibility(View.GONE);
                        myImageLayer.setVisibility(View.GONE);
                        myVideoLayer.setVisibility(View.GONE);

                        homeContent.setVisibility(View.VISIBLE);

                        // Voice controls are rebuilt only while the recognizer is not running: the
                        // listening icon goes, the clock returns, and the speech button follows
                        // the voice command setting. homeVoiceIcon2 is hidden in either case.
                        if (!HomeActivity.this.prefs.getBoolean("RecognizerActive", false)) {
                            ((MainActivity)getActivity()).homeVoiceIcon.setVisibility(View.GONE);
                            homeTimeText.setVisibility(View.VISIBLE);
                            if (VoiceCommandFunctions.isVoiceCommandOn(getActivity().getApplicationContext(), 1, -1)) {
                                speechOnButton.setVisibility(View.VISIBLE);
                            } else {
                                speechOnButton.setVisibility(View.GONE);
                            }
                        }
                        ((MainActivity)getActivity()).homeVoiceIcon2.setVisibility(View.GONE);
                    }
                }

                // Armed: the clock stays, the deactivate text becomes the PIN prompt when
                // "optionPIN" is on, and activeContent replaces the idle, clip and presence
                // layers. The deactivate button itself is hidden here; onStart and the alarm
                // handlers decide later whether it appears.
                if (key.equals("isActive")) {
                    if (prefs.getBoolean(key, false)) {
                        homeTimeText.setVisibility(View.VISIBLE);
                        deactivateButton.setVisibility(View.GONE);
                        if (HomeActivity.this.prefs.getBoolean("optionPIN", false)) {
                            deactivateButtonText.setText(R.string.enter_pin_code_text);
                        } else {
                            deactivateButtonText.setText(R.string.deactivate);
                        }

                        activeContent.setVisibility(View.VISIBLE);

                        fakeContent.setVisibility(View.GONE);
                        myImageLayer.setVisibility(View.GONE);
                        myVideoLayer.setVisibility(View.GONE);

                        presenceContent.setVisibility(View.GONE);
                        presenceImageLayer.setVisibility(View.GONE);

                        homeContent.setVisibility(View.GONE);

                        // Without the PIN option both the pad and the button are hidden; with it,
                        // PINInput keeps whatever visibility it had before.
                        if (!HomeActivity.this.prefs.getBoolean("optionPIN", false)) {
                            PINInput.setVisibility(View.GONE);
                            deactivateButton.setVisibility(View.GONE);
                        }

                        isActivatingText.setVisibility(View.GONE);

                        activateWarning.setVisibility(View.GONE);
                    } else {
                        // Disarmed: every alarm and presence layer is hidden, keep-screen-on is
                        // cleared, and both clips are stopped before the idle view is rebuilt.
                        activateWarning.setVisibility(View.GONE);

                        activeContent.setVisibility(View.GONE);

                        PINInput.setVisibility(View.GONE);

                        presenceContent.setVisibility(View.GONE);
                        presenceImageLayer.setVisibility(View.GONE);

                        fakeContent.setVisibility(View.GONE);
                        myImageLayer.setVisibility(View.GONE);
                        myVideoLayer.setVisibility(View.GONE);

                        // Disable Keep screen on
                        ((MainActivity)getActivity()).setKeepScreenOn(false);

                        // Stop presence video
                        stopVideoPresence();
                        // Stop alarm video
                        stopVideo();

                        presenceContent.setVisibility(View.GONE);
                        presenceImageLayer.setVisibility(View.GONE);

                        fakeContent.setVisibility(View.GONE);
                        myImageLayer.setVisibility(View.GONE);
                        myVideoLayer.setVisibility(View.GONE);

                        // The camera switch buttons, then the Leave Wifi and Leave Smartphone
                        // indicators are refreshed from stored state before homeContent and the
                        // deactivate area are shown.
                        checkSwitchStates();

                        checkLeaveWifi();
                        checkLeaveSP();

                        homeContent.setVisibility(View.VISIBLE);
                        deactivateButton.setVisibility(View.VISIBLE);
                        activateDevider.setVisibility(View.VISIBLE);
                        deactivateButtonText.setText(R.string.deactivate);

                        if (!HomeActivity.this.prefs.getBoolean("RecognizerActive", false)) {
                            ((MainActivity)getActivity()).homeVoiceIcon.setVisibility(View.GONE);

                            homeTimeText.setVisibility(View.VISIBLE);
                            if (VoiceCommandFunctions.isVoiceCommandOn(getActivity().getApplicationContext(), 1, -1)) {
                                speechOnButton.setVisibility(View.VISIBLE);
                            } else {
                                speechOnButton.setVisibility(View.GONE);
                            }
                        }
                        ((MainActivity)getActivity()).homeVoiceIcon2.setVisibility(View.GONE);

                        // The warning list is rebuilt 50 ms later on this thread's looper instead
                        // of inline; this post is not kept in a field, so onStop does not remove
                        // it, and checkWarning itself returns early when the fragment is no longer
                        // attached.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                checkWarning();
                            }
                        }, 50);
                    }
                }
                if (key.equals("RecognizerActive")) {
                    // Recognizer started while idle: the clock, speech button and second icon give
                    // way to the animated listening icon. While armed the icon is shown only
                    // without a sensor alarm and without a presence clip; during a sensor alarm
                    // both icons stay hidden.
                    if (prefs.getBoolean(key, false)) {
                        if (!prefs.getBoolean("isActive", false)) {
                            ((MainActivity)getActivity()).homeVoiceIcon2.setVisibility(View.GONE);
                            homeTimeText.setVisibility(View.GONE);
                            speechOnButton.setVisibility(View.GONE);
                            ((MainActivity)getActivity()).homeVoiceIcon.setImageResource(R.drawable.speech_listen_ani);
                            ((MainActivity)getActivity()).homeVoiceIcon.setVisibility(View.VISIBLE);
                            ((Animatable)((MainActivity)getActivity()).homeVoiceIcon.getDrawable()).start();
                        } else {
                            // The armed case checks the sensor alarm first, then "presenceActive",
                            // so a presence clip hides the listening icon even when no alarm is
                            // running.
                            if (!prefs.getBoolean("isSensorAlarm", false)) {
                                ((MainActivity)getActivity()).homeVoiceIcon2.setVisibility(View.GONE);
                                ((MainActivity)getActivity()).homeVoiceIcon.setImageResource(R.drawable.speech_listen_ani);
                                if (!prefs.getBoolean("presenceActive", false)) {
                                    ((MainActivity)getActivity()).homeVoiceIcon.setVisibility(View.VISIBLE);
                                    ((Animatable)((MainActivity)getActivity()).homeVoiceIcon.getDrawable()).start();
                                } else {
                                    ((MainActivity)getActivity()).homeVoiceIcon.setVisibility(View.GONE);
                                }
                            } else {
                                ((MainActivity)getActivity()).homeVoiceIcon.setVisibility(View.GONE);
                                ((MainActivity)getActivity()).homeVoiceIcon2.setImageResource(R.drawable.speech_listen_ani);
                                ((MainActivity)getActivity()).homeVoiceIcon2.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        ((MainActivity)getActivity()).homeVoiceIcon.setVisibility(View.GONE);
                        ((MainActivity)getActivity()).homeVoiceIcon2.setVisibility(View.GONE);
                        homeTimeText.setVisibility(View.VISIBLE);
                        if (VoiceCommandFunctions.isVoiceCommandOn(getActivity().getApplicationContext(), 1, -1)) {
                            speechOnButton.setVisibility(View.VISIBLE);
                        } else {
                            speechOnButton.setVisibility(View.GONE);
                        }
                    }
                }
                // Hide presence video if person moves (also Touch Alarm!)
                if (key.equals("isSensorAlarm")) {
                    // Alarm raised: the presence clip is stopped first, then either the plain
                    // alarm screen (when "isAlarmNoVideo" is set) or the clip screen, which also
                    // keeps the screen on and calls startVideo.
                    if (prefs.getBoolean(key, false)) {
                        hidePresenceVideo();

                        presenceContent.setVisibility(View.GONE);
                        presenceImageLayer.setVisibility(View.GONE);

                        // Show alarm state content
                        if (HomeActivity.this.prefs.getBoolean("isAlarmNoVideo", false)) {
                            activeContent.bringToFront();
                            deactivateButton.setVisibility(View.VISIBLE);
                            activateDevider.setVisibility(View.VISIBLE);
                            activeContent.setVisibility(View.VISIBLE);

                            fakeContent.setVisibility(View.GONE);
                            myImageLayer.setVisibility(View.GONE);
                            myVideoLayer.setVisibility(View.GONE);

                            // Stop alarm video
                            stopVideo();
                        } else {
                            fakeContent.bringToFront();
                            fakeContent.setVisibility(View.VISIBLE);
                            myImageLayer.setVisibility(View.VISIBLE);
                            myVideoLayer.setVisibility(View.VISIBLE);
                            activeContent.setVisibility(View.GONE);
                            ((MainActivity)getActivity()).setKeepScreenOn(true);

                            // Start alarm video
                            startVideo();
                        }
                    } else {
                        // Alarm cleared while still armed: the clip stops and activeContent comes
                        // back; when "isActive" is false nothing is done here.
                        if (prefs.getBoolean("isActive", false)) {
                            // Stop alarm video
                            stopVideo();

                            activeContent.bringToFront();
                            activeContent.setVisibility(View.VISIBLE);
                            fakeContent.setVisibility(View.GONE);
                            myImageLayer.setVisibility(View.GONE);
                            myVideoLayer.setVisibility(View.GONE);

                            presenceContent.setVisibility(View.GONE);
                            presenceImageLayer.setVisibility(View.GONE);

                            // Deactivate view with PIN code
                            if (HomeActivity.this.prefs.getBoolean("optionPIN", false)) {
                                deactivateButtonText.setText(R.string.enter_pin_code_text);
                                // With the PIN option, the pad and separator follow the deactivate
                                // button: shown when the button is currently visible, hidden when
                                // it is not.
                                if (deactivateButton.getVisibility() == View.VISIBLE) {
                                    PINInput.setVisibility(View.VISIBLE);
                                    activateDevider.setVisibility(View.VISIBLE);
                                } else {
                                    PINInput.setVisibility(View.GONE);
                                    activateDevider.setVisibility(View.GONE);
                                }
                            } else {
                                deactivateButtonText.setText(R.string.deactivate);
                                PINInput.setVisibility(View.GONE);
                                activateDevider.setVisibility(View.GONE);
                            }
                            deactivateButtonText.setVisibility(View.VISIBLE);

                            // Disable Keep screen on
                            ((MainActivity)getActivity()).setKeepScreenOn(false);
                        }
                    }
                }
                // Show voice recognition icon
                if (key.equals("showVoiceIcon")) {
                    // One-shot: shows the second, animated voice icon only when neither a sensor
                    // alarm nor a presence clip is on screen; otherwise the flag is just consumed.
                    if (prefs.getBoolean(key, false)) {
                        // Reset value
                        prefs.edit().putBoolean(key, false).commit();
                        // Show voice recognition icon
                        if (!prefs.getBoolean("isSensorAlarm", false) && !prefs.getBoolean("presenceActive", false)) {
                            ((MainActivity)getActivity()).homeVoiceIcon2.setImageResource(R.drawable.speech_listen_ani);
                            ((MainActivity)getActivity()).homeVoiceIcon2.setVisibility(View.VISIBLE);
                            ((Animatable)((MainActivity)getActivity()).homeVoiceIcon2.getDrawable()).start();
                        }
                    }
                }
                if (key.equals("isAlarm")) {
                    // The alarm text is the last alarm's caption in upper case, a newline, then
                    // its function name, e.g. a caption "Hall" gives "HALL" on the first line.
                    // With "isAlarmNoVideo" the deactivate button and separator are hidden;
                    // otherwise both are shown with the large text.
                    if (prefs.getBoolean(key, false)) {
                        if (HomeActivity.this.prefs.getBoolean("isAlarmNoVideo", false)) {
                            String alarmText = SensorFunctions.getlastAlarmCaption(getActivity().getApplicationContext()).toUpperCase() + "\n" + SensorFunctions.getFunctionName(getActivity().getApplicationContext(), SensorFunctions.getlastAlarmFunction(getActivity().getApplicationContext()), SensorFunctions.getlastAlarmType(getActivity().getApplicationContext()));

                            isAlarmText.setText(alarmText);
                            isAlarmTextLarge.setText(alarmText);
                            deactivateButton.setVisibility(View.GONE);
                            activateDevider.setVisibility(View.GONE);
                            isAlarmTextLarge.setVisibility(View.VISIBLE);
                            isAlarmText.setVisibility(View.GONE);
                        } else {
                            // Show alarm as first key
                            deactivateButton.setVisibility(View.VISIBLE);
                            activateDevider.setVisibility(View.VISIBLE);
                            isAlarmText.setVisibility(View.GONE);
                            String alarmText = SensorFunctions.getlastAlarmCaption(getActivity().getApplicationContext()).toUpperCase() + "\n" + SensorFunctions.getFunctionName(getActivity().getApplicationContext(), SensorFunctions.getlastAlarmFunction(getActivity().getApplicationContext()), SensorFunctions.getlastAlarmType(getActivity().getApplicationContext()));

                            // Show alarm text
                            isAlarmText.setText(alarmText);
                            isAlarmTextLarge.setText(alarmText);
                            isAlarmTextLarge.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // When the alarm flag clears, the text stays only if the last alarm is
                        // newer than both the last arming and the last disarming. Example: arming
                        // 1000, alarm 2000, disarming 1500 keeps it; disarming 2500 hides it.
                        if (HomeActivity.this.prefs.getLong("lastAlarmTime", 0) > HomeActivity.this.prefs.getLong("lastArmingTime", 0) && HomeActivity.this.prefs.getLong("lastAlarmTime", 0) > HomeActivity.this.prefs.getLong("lastDisarmingTime", 0)) {
                            String alarmText = SensorFunctions.getlastAlarmCaption(getActivity().getApplicationContext()).toUpperCase() + "\n" + SensorFunctions.getFunctionName(getActivity().getApplicationContext(), SensorFunctions.getlastAlarmFunction(getActivity().getApplicationContext()), SensorFunctions.getlastAlarmType(getActivity().getApplicationContext()));
                            // Show alarm text
                            isAlarmText.setText(alarmText);
                            isAlarmTextLarge.setText(alarmText);
                            isAlarmText.setVisibility(View.GONE);
                            isAlarmTextLarge.setVisibility(View.VISIBLE);
                        } else {
                            isAlarmText.setVisibility(View.GONE);
                            isAlarmTextLarge.setVisibility(View.GONE);
                        }
                    }
                }
                if (key.equals("isAlarmDelayed")) {
                    prefs.getBoolean(key, false);
                }

                if (key.equals("activationCanceled")) {
                    // One-shot: a cancelled arming returns to homeContent, hides activeContent,
                    // all clip and presence layers and the arming warnings, and stops both clips.
                    if (prefs.getBoolean(key, false)) {
                        // Reset value
                        prefs.edit().putBoolean(key, false).commit();

                        homeContent.setVisibility(View.VISIBLE);

                        activeContent.setVisibility(View.GONE);

                        presenceContent.setVisibility(View.GONE);
                        presenceImageLayer.setVisibility(View.GONE);
                        fakeContent.setVisibility(View.GONE);
                        myImageLayer.setVisibility(View.GONE);
                        myVideoLayer.setVisibility(View.GONE);
                        activateWarning.setVisibility(View.GONE);

                        stopVideoPresence();
                        stopVideo();
                    }
                }

                // Start fake sound
                if (key.equals("startFakeSound")) {
                    // One-shot: plays the alarm screen only for a sensor alarm that is not a touch
                    // alarm; in every other case the trigger is simply consumed. The plain screen
                    // or the clip screen is chosen by "isAlarmNoVideo", as in the "isSensorAlarm"
                    // block.
                    if (prefs.getBoolean(key, false)) {
                        // Reset value
                        prefs.edit().putBoolean(key, false).commit();
                        // Start video only for a sensor alarm without touch alarm
                        if (HomeActivity.this.prefs.getBoolean("isSensorAlarm", false) && !HomeActivity.this.prefs.getBoolean("isTouchedAlarm", false)) {
                            if (HomeActivity.this.prefs.getBoolean("isAlarmNoVideo", false)) {
                                activeContent.bringToFront();
                                activeContent.setVisibility(View.VISIBLE);
                                fakeContent.setVisibility(View.GONE);
                                myImageLayer.setVisibility(View.GONE);
                                myVideoLayer.setVisibility(View.GONE);

                                // Stop alarm video
                                stopVideo();
                            } else {
                                fakeContent.bringToFront();
                                fakeContent.setVisibility(View.VISIBLE);
                                myImageLayer.setVisibility(View.VISIBLE);
                                myVideoLayer.setVisibility(View.VISIBLE);
                                activeContent.setVisibility(View.GONE);

                                // Start alarm video
                                startVideo();
                            }

                            // Runs after the alarm layer has been chosen; with "isSensorAlarm"
                            // set, hidePresenceVideo applies the same layer choice again before
                            // hiding the presence layers.
                            hidePresenceVideo();
                        }
                    }
                }

                // Stop fake sound
                if (key.equals("stopFakeSound")) {
                    // One-shot: stops only the alarm clip and leaves layer visibility to the other
                    // handlers.
                    if (prefs.getBoolean(key, false)) {
                        // Reset value
                        prefs.edit().putBoolean(key, false).commit();
                        // Stop video
                        stopVideo();
                    }
                }

                // Resume presence video
                if (key.equals("resumePresenceVideo")) {
                    // One-shot: restarts the presence clip only when armed, without a sensor alarm
                    // and with "presenceActive" set; if it is already playing, startVideoPresence
                    // only brings its layers to front.
                    if (prefs.getBoolean(key, false)) {
                        // Reset value
                        prefs.edit().putBoolean(key, false).commit();

                        if (HomeActivity.this.prefs.getBoolean("isActive", false) && !HomeActivity.this.prefs.getBoolean("isSensorAlarm", false) && HomeActivity.this.prefs.getBoolean("presenceActive", false)) {
                            startVideoPresence();
                        }
                    }
                }

                // Update time on home
                if (key.equals("TimeChanged")) {
                    // The trial notice depends on the current time, so it is re-evaluated whenever
                    // "TimeChanged" is written.
                    checkTestTime();
                }

                if (key.equals("TimeMinute")) {
                    // The clock is drawn from the stored "TimeHour" and "TimeMinute" values, not
                    // from the device clock, and redrawn each time the minute key changes.
                    homeTimeText.setText(getTimeText());

                }

                // Update info icon
                if (key.equals("updateInfoIcon")) {
                    // One-shot: invalidateOptionsMenu makes the activity rebuild its options menu,
                    // which shows or hides the info icon.
                    if (prefs.getBoolean(key, false)) {
                        // Reset value
                        prefs.edit().putBoolean(key, false).commit();
                        // Refresh menu to show / hide the info icon
                        ((MainActivity)getActivity()).invalidateOptionsMenu();
                    }
                }

                // Reload header image
                if (key.equals("reloadHeaderImage")) {
                    // One-shot: reloads both header image and header caption, for example after
                    // the dealer image or the active version changed.
                    if (prefs.getBoolean(key, false)) {
                        // Reset value
                        prefs.edit().putBoolean(key, false).commit();
                        // Reload header image
                        setHeaderImage();
                        // Reload header text
                        setHeaderText();
                    }
                }

                // One-shot: rebuilds the general warning list and the right column's visibility
                // through checkWarning.
                if (key.equals("refreshWarning")) {
                    if (prefs.getBoolean(key, false)) {
                        prefs.edit().putBoolean(key, false).commit();
                        checkWarning();
                    }
                }

                // Show presence video
                if (key.equals("startPresenceVideo")) {
                    // One-shot: shows the presence clip only when armed without a sensor alarm,
                    // keeps the screen on and hides the navigation bar. onStart consumes the same
                    // flag when it was written while the listener was unregistered.
                    if (prefs.getBoolean(key, false)) {
                        prefs.edit().putBoolean(key, false).commit();
                        if (prefs.getBoolean("isActive", false) && !prefs.getBoolean("isSensorAlarm", false)) {

                            ((MainActivity)getActivity()).setKeepScreenOn(true);

                            // Show presence video
                            showPresenceVideo();

                            // Hide navbar
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                // The immersive flag is added to the hide-navigation flags.
                                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                            } else {
                                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                            }
                        }
                    }
                }

                // Stop Presence Video
                if (key.equals("stopPresenceVideo")) {
                    // One-shot: stops the presence clip only while armed; hidePresenceVideo then
                    // restores the standby or alarm screen.
                    if (prefs.getBoolean(key, false)) {
                        prefs.edit().putBoolean(key, false).commit();
                        if (prefs.getBoolean("isActive", false)) {
                            // Stop presence video
                            hidePresenceVideo();

                            // Keep-screen-on is released only without a sensor alarm, because the
                            // alarm branches set it on and expect it to stay on.
                            if (!prefs.getBoolean("isSensorAlarm", false)) {
                                ((MainActivity)getActivity()).setKeepScreenOn(false);
                            }
                        }
                    }
                }

                // Only repaints the smart home button background.
                if (key.equals("RefreshSMState2")) {
                    if (prefs.getBoolean(key, false)) {
                        prefs.edit().putBoolean(key, false).commit();
                        checkSMActive();
                    }
                }

                // Repaints the smart home button and also re-evaluates the camera switch buttons,
                // which matters only for the TIMETAB version.
                if (key.equals("RefreshSMStateHome")) {
                    if (prefs.getBoolean(key, false)) {
                        prefs.edit().putBoolean(key, false).commit();
                        checkSMActive();
                        checkSwitchStates();
                    }
                }

                // One-shot: rebuilds the Leave Wifi dots from their stored states.
                if (key.equals("RefreshLeaveWifiHome")) {
                    if (prefs.getBoolean(key, false)) {
                        prefs.edit().putBoolean(key, false).commit();
                        checkLeaveWifi();
                    }
                }

                // One-shot: rebuilds the Leave Smartphone dots, including the 10-minute staleness
                // check.
                if (key.equals("RefreshLeaveSPHome")) {
                    if (prefs.getBoolean(key, false)) {
                        prefs.edit().putBoolean(key, false).commit();
                        checkLeaveSP();
                    }
                }

                // Invalidate Warning on Home
                if (key.equals("invalidateHome")) {
                    // Same effect as "refreshWarning": reset the trigger and rebuild the warning
                    // list.
                    if (prefs.getBoolean(key, false)) {
                        prefs.edit().putBoolean(key, false).commit();
                        checkWarning();
                    }
                }

            }
        };

        isVoice = prefs.getBoolean("optionVoice", false);

        // The raw stored count decides the right column further down; entries dropped by the
        // version filters still count, so a stored but hidden shortcut keeps the column visible.
        int shortcutCount = prefs.getInt("shortcutsCount", 0);
        boolean isWarning = SensorFunctions.isWarningActive(getActivity().getApplicationContext(), "all");

        // Each stored entry is inflated and wired; only those that pass the version filters are
        // added and counted in shortcutCountDisplayed.
        if (shortcutCount > 0) {
            // Get number of shown Shortcuts
            int shortcutCountDisplayed = 0;

            for(int i = 0; i < shortcutCount; i++) {
                // Each entry is a page id string stored as "shortcutsEntries" plus its index;
                // thisPage is final so the click handler can capture it.
                final String thisPage = prefs.getString("shortcutsEntries"+i, "");
                // Hide Smart Home, Cameras in Free-Version
                boolean isDisplayed = true;
                // Check if Premium version
                if (!prefs.getBoolean("VersionPremium", false) && !prefs.getBoolean("VersionPremiumPlus", false)) {
                    // Not Premium Version
                    if (thisPage.equals(((MainActivity)getActivity()).PAGE_SETTINGS_SMART_HOME)) {
                        // No Smart Home in Free-Version
                        isDisplayed = false;
                    }
                    if (thisPage.equals(((MainActivity)getActivity()).PAGE_SETTINGS_CAMERAS)) {
                        // No Cameras in Free-Version
                        isDisplayed = false;
                    }
                } else {
                    // Check if Premium Plus Version
                    if (!prefs.getBoolean("VersionPremiumPlus", false)) {
                        // Not Premium Plus Version, but still Premium
                        if (thisPage.equals(((MainActivity)getActivity()).PAGE_SETTINGS_SMART_HOME)) {
                            // No Smart Home without Premium Plus
                            isDisplayed = false;
                        }
                    }
                }

                // Check if CaravanTab, no Floor Managemant
                if (prefs.getString("ActiveAlarmtabVersion", GeneralFunctions.ALARMTAB_VERSION_ALARMTAB).equals(GeneralFunctions.ALARMTAB_VERSION_CARAVANTAB)) {
                    // In the ALARMTAB_VERSION_CARAVANTAB version the floors shortcut is dropped as
                    // well.
                    if (thisPage.equals(((MainActivity)getActivity()).PAGE_FLOORS)) {
                        // No Floor Management in CaravanTab
                        isDisplayed = false;
                    }
                }

                // Inflated without a parent, so the row's own layout parameters are ignored until
                // addView attaches it to shortcutList.
                final View v = inflater.inflate(R.layout.list_item_home, null);

                ImageView itemPicto = (ImageView) v.findViewById(R.id.homeButtonPicto);
                TextView itemName = (TextView) v.findViewById(R.id.homeButtonTitle);

                // Picto and caption come from MainActivity's lookup for this page id.
                itemPicto.setImageResource(((MainActivity) getActivity()).getShortcutPicto(thisPage));
                itemName.setText(((MainActivity) getActivity()).getShortcutCaption(thisPage));

                // Routes the tap by page group: settings pages, pages containing PAGE_FLOORS,
                // event and log pages, and a plain SelectItem for anything else. Settings and
                // floors go through the PIN dialog when "optionPIN" is set; event pages need both
                // "optionPIN" and "optionPINLogs" (default true).
                v.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Vibrate
                        if (prefs.getBoolean("CentralVibrateActive", false)) {
                            vib.vibrate(30);
                        }
                        // Settings pages
                        if (thisPage.equals(((MainActivity)getActivity()).PAGE_SETTINGS) || thisPage.equals(((MainActivity)getActivity()).PAGE_SETTINGS_FLOORS) || thisPage.equals(((MainActivity)getActivity()).PAGE_SETTINGS_SENSORS) || thisPage.equals(((MainActivity)getActivity()).PAGE_SETTINGS_CAMERAS) || thisPage.equals(((MainActivity)getActivity()).PAGE_SETTINGS_FAVORITES) || thisPage.equals(((MainActivity)getActivity()).PAGE_SETTINGS_ARMING_TYPES) || thisPage.equals(((MainActivity)getActivity()).PAGE_SETTINGS_ARMING_DELAYS)) {
                            // Allow PIN protection for settings
                            String settingsPage = thisPage;
                            boolean settingsAni = true;
                            // The main settings shortcut opens the alarm flow page without
                            // animation when "ShowAlarmflowStartup" is on; the PIN and hint
                            // branches use the separate "open_settings2" and "pin_settings2"
                            // actions for that case.
                            if (thisPage.equals(((MainActivity)getActivity()).PAGE_SETTINGS) && prefs.getBoolean("ShowAlarmflowStartup", false)) {
                                settingsPage = ((MainActivity)getActivity()).PAGE_SETTINGS_ALARMFLOW;
                                settingsAni = false;
                            }
                            // The sensors page skips both PIN and hint and opens directly when
                            // "optionPINSensors" is false; its default is true.
                            if (!prefs.getBoolean("optionPINSensors", true) && thisPage.equals(((MainActivity)getActivity()).PAGE_SETTINGS_SENSORS)) {
                                ((MainActivity)getActivity()).SelectItem(settingsPage, 0, settingsAni);
                            } else if (prefs.getBoolean("optionPIN", false)) {
                                // Check for PIN
                                if (thisPage.equals(((MainActivity)getActivity()).PAGE_SETTINGS)) {
                                    if (HomeActivity.this.prefs.getBoolean("ShowAlarmflowStartup", false)) {
                                        ((MainActivity)getActivity()).deactivatePINDialog("open_settings2", 0);
                                    } else {
                                        ((MainActivity)getActivity()).deactivatePINDialog("open_settings", 0);
                                    }
                                } else if (thisPage.equals(((MainActivity)getActivity()).PAGE_SETTINGS_FLOORS)) {
                                    ((MainActivity)getActivity()).deactivatePINDialog("open_settings_floors", 0);
                                } else if (thisPage.equals(((MainActivity)getActivity()).PAGE_SETTINGS_SENSORS)) {
                                    ((MainActivity)getActivity()).deactivatePINDialog("open_settings_sensors", 0);
                                } else if (thisPage.equals(((MainActivity)getActivity()).PAGE_SETTINGS_CAMERAS)) {
                                    ((MainActivity)getActivity()).deactivatePINDialog("open_settings_cameras", 0);
                                } else if (thisPage.equals(((MainActivity)getActivity()).PAGE_SETTINGS_FAVORITES)) {
                                    ((MainActivity)getActivity()).deactivatePINDialog("open_settings_favorites", 0);
                                } else if (thisPage.equals(((MainActivity)getActivity()).PAGE_SETTINGS_ARMING_TYPES)) {
                                    ((MainActivity)getActivity()).deactivatePINDialog("open_settings_arming_types", 0);
                                } else if (thisPage.equals(((MainActivity)getActivity()).PAGE_SETTINGS_ARMING_DELAYS)) {
                                    ((MainActivity)getActivity()).deactivatePINDialog("open_settings_arming_delays", 0);
                                } else {
                                    ((MainActivity)getActivity()).deactivatePINDialog("open_settings", 0);
                                }
                            } else {
                                // Show hint, if hint was not shown yet
                                if (prefs.getBoolean("hintPINSettings", true)) {
                                    // While "hintPINSettings" is true (its default) the tap shows
                                    // a page-specific hint instead of opening the page; with the
                                    // flag false the page opens with settingsPage and settingsAni
                                    // as chosen above.
                                    if (thisPage.equals(((MainActivity)getActivity()).PAGE_SETTINGS)) {
                                        if (HomeActivity.this.prefs.getBoolean("ShowAlarmflowStartup", false)) {
                                            ((MainActivity)getActivity()).showHint("pin_settings2");
                                        } else {
                                            ((MainActivity)getActivity()).showHint("pin_settings");
                                        }
                                    } else if (thisPage.equals(((MainActivity)getActivity()).PAGE_SETTINGS_FLOORS)) {
                                        ((MainActivity)getActivity()).showHint("pin_settings_floors");
                                    } else if (thisPage.equals(((MainActivity)getActivity()).PAGE_SETTINGS_SENSORS)) {
                                        ((MainActivity)getActivity()).showHint("pin_settings_sensors");
                                    } else if (thisPage.equals(((MainActivity)getActivity()).PAGE_SETTINGS_CAMERAS)) {
                                        ((MainActivity)getActivity()).showHint("pin_settings_cameras");
                                    } else if (thisPage.equals(((MainActivity)getActivity()).PAGE_SETTINGS_FAVORITES)) {
                                        ((MainActivity)getActivity()).showHint("pin_settings_favorites");
                                    } else if (thisPage.equals(((MainActivity)getActivity()).PAGE_SETTINGS_ARMING_TYPES)) {
                                        ((MainActivity)getActivity()).showHint("pin_settings_arming_types");
                                    } else if (thisPage.equals(((MainActivity)getActivity()).PAGE_SETTINGS_ARMING_DELAYS)) {
                                        ((MainActivity)getActivity()).showHint("pin_settings_arming_delays");
                                    } else {
                                        ((MainActivity)getActivity()).showHint("pin_settings");
                                    }
                                } else {
                                    ((MainActivity)getActivity()).SelectItem(settingsPage, 0, settingsAni);
                                }
                            }
                        } else if (thisPage.contains((((MainActivity)getActivity()).PAGE_FLOORS))) {
                            // Allow PIN protection for floors
                            if (prefs.getBoolean("optionPIN", false)) {
                                ((MainActivity)getActivity()).deactivatePINDialog("open_floors", 0);
                            } else {
                                ((MainActivity)getActivity()).SelectItem(thisPage, -1, true);
                            }
                        } else if (thisPage.equals(((MainActivity)getActivity()).PAGE_EVENTS) || thisPage.equals(((MainActivity)getActivity()).PAGE_EVENTS_ALARM_LOG) || thisPage.equals(((MainActivity)getActivity()).PAGE_EVENTS_EVENT_LOG) || thisPage.equals(((MainActivity)getActivity()).PAGE_EVENTS_ARMING_LOG) || thisPage.equals(((MainActivity)getActivity()).PAGE_EVENTS_PHOTOS) || thisPage.equals(((MainActivity)getActivity()).PAGE_EVENTS_AUDIOS)) {
                            // Allow PIN protection for events
                            if (prefs.getBoolean("optionPIN", false) && prefs.getBoolean("optionPINLogs", true)) {
                                // Check for PIN
                                if (thisPage.equals(((MainActivity)getActivity()).PAGE_EVENTS)) {
                                    ((MainActivity)getActivity()).deactivatePINDialog("open_events", 0);
                                } else if (thisPage.equals(((MainActivity)getActivity()).PAGE_EVENTS_ALARM_LOG)) {
                                    ((MainActivity)getActivity()).deactivatePINDialog("open_events_alarm_log", 0);
                                } else if (thisPage.equals(((MainActivity)getActivity()).PAGE_EVENTS_EVENT_LOG)) {
                                    ((MainActivity)getActivity()).deactivatePINDialog("open_events_event_log", 0);
                                } else if (thisPage.equals(((MainActivity)getActivity()).PAGE_EVENTS_ARMING_LOG)) {
                                    ((MainActivity)getActivity()).deactivatePINDialog("open_events_arming_log", 0);
                                } else if (thisPage.equals(((MainActivity)getActivity()).PAGE_EVENTS_PHOTOS)) {
                                    ((MainActivity)getActivity()).deactivatePINDialog("open_events_photo_folder", 0);
                                } else {
                                    ((MainActivity)getActivity()).deactivatePINDialog("open_events", 0);
                                }
                            } else {
                                // Reached when the PIN is off or logs are unprotected. With
                                // "optionPINLogs" false the page opens; with it true but no PIN
                                // the hint logic below runs. Example: optionPIN false,
                                // optionPINLogs true, hint flag true shows the hint.
                                if (!prefs.getBoolean("optionPINLogs", true)) {
                                    // Logs are not PIN protected
                                    if (thisPage.equals(((MainActivity)getActivity()).PAGE_EVENTS)) {
                                        ((MainActivity) getActivity()).SelectItem(thisPage, 0, true);
                                    } else {
                                        // Log pages first show a progress dialog with a
                                        // page-specific message and open 500 ms later through
                                        // MainActivity's clickHandler; the audio page and unknown
                                        // pages keep the event log message set here.
                                        int messageID = R.string.open_event_log;
                                        if (thisPage.equals(((MainActivity) getActivity()).PAGE_EVENTS_ALARM_LOG)) {
                                            messageID = R.string.open_alarm_log;
                                        } else if (thisPage.equals(((MainActivity) getActivity()).PAGE_EVENTS_EVENT_LOG)) {
                                            messageID = R.string.open_event_log;
                                        } else if (thisPage.equals(((MainActivity) getActivity()).PAGE_EVENTS_ARMING_LOG)) {
                                            messageID = R.string.open_arming_log;
                                        } else if (thisPage.equals(((MainActivity) getActivity()).PAGE_EVENTS_PHOTOS)) {
                                            messageID = R.string.open_picture_folder;
                                        }
                                        ((MainActivity) getActivity()).showProgress(getResources().getString(messageID), false);
                                        // Start Log activity only after progress dialog
                                        ((MainActivity) getActivity()).clickHandler = new Handler();
                                        ((MainActivity) getActivity()).clickRunnable = new Runnable() {
                                            // Runs 500 ms after the tap and still calls
                                            // getActivity(), so it relies on the fragment being
                                            // attached at that time.
                                            public void run() {
                                                ((MainActivity) getActivity()).SelectItem(thisPage, 0, true);
                                            }
                                        };
                                        ((MainActivity) getActivity()).clickHandler.postDelayed(((MainActivity) getActivity()).clickRunnable, 500);
                                    }
                                } else {
                                    // Show hint, if hint was not shown yet
                                    if (prefs.getBoolean("hintPINEvents", true)) {
                                        if (thisPage.equals(((MainActivity)getActivity()).PAGE_EVENTS)) {
                                            ((MainActivity)getActivity()).showHint("pin_events");
                                        } else if (thisPage.equals(((MainActivity)getActivity()).PAGE_EVENTS_ALARM_LOG)) {
                                            ((MainActivity)getActivity()).showHint("pin_events_alarm_log");
                                        } else if (thisPage.equals(((MainActivity)getActivity()).PAGE_EVENTS_EVENT_LOG)) {
                                            ((MainActivity)getActivity()).showHint("pin_events_event_log");
                                        } else if (thisPage.equals(((MainActivity)getActivity()).PAGE_EVENTS_ARMING_LOG)) {
                                            ((MainActivity)getActivity()).showHint("pin_events_arming_log");
                                        } else if (thisPage.equals(((MainActivity)getActivity()).PAGE_EVENTS_PHOTOS)) {
                                            ((MainActivity)getActivity()).showHint("pin_events_photo_folder");
                                        } else {
                                            ((MainActivity)getActivity()).showHint("pin_events");
                                        }
                                    } else {
                                        if (thisPage.equals(((MainActivity)getActivity()).PAGE_EVENTS)) {
                                            ((MainActivity) getActivity()).SelectItem(thisPage, 0, true);
                                        } else {
                                            int messageID = R.string.open_event_log;
                                            if (thisPage.equals(((MainActivity) getActivity()).PAGE_EVENTS_ALARM_LOG)) {
                                                messageID = R.string.open_alarm_log;
                                            } else if (thisPage.equals(((MainActivity) getActivity()).PAGE_EVENTS_EVENT_LOG)) {
                                                messageID = R.string.open_event_log;
                                            } else if (thisPage.equals(((MainActivity) getActivity()).PAGE_EVENTS_ARMING_LOG)) {
                                                messageID = R.string.open_arming_log;
                                            } else if (thisPage.equals(((MainActivity) getActivity()).PAGE_EVENTS_PHOTOS)) {
                                                messageID = R.string.open_picture_folder;
                                            }
                                            ((MainActivity) getActivity()).showProgress(getResources().getString(messageID), false);
                                            // Start Log activity only after progress dialog
                                            ((MainActivity) getActivity()).clickHandler = new Handler();
                                            ((MainActivity) getActivity()).clickRunnable = new Runnable() {
                                                public void run() {
                                                    ((MainActivity) getActivity()).SelectItem(thisPage, 0, true);
                                                }
                                            };
                                            ((MainActivity) getActivity()).clickHandler.postDelayed(((MainActivity) getActivity()).clickRunnable, 500);
                                        }
                                    }
                                }
                            }
                        } else {
                            ((MainActivity)getActivity()).SelectItem(thisPage, 0, true);
                        }
                    }
                });

                // Only entries that passed the filters are counted and added; when none are added
                // the list is hidden even though entries are stored.
                if (isDisplayed) {
                    shortcutCountDisplayed += 1;
                    shortcutList.addView(v);
                }
            }

            // Check if any shortcut is shown
            if (shortcutCountDisplayed <= 0) {
                // No shortcut is shown, hide list
                shortcutList.setVisibility(View.GONE);
            }
        } else {
            // No shortcut set, hide list
            shortcutList.setVisibility(View.GONE);
        }

        // Check for warning messages on Home
        checkWarning();

        // If no shortcut or warning is available, hide complete right side
        if (shortcutCount <= 0 && !isWarning) {
            // checkWarning has just run and may have made the column visible; this hides it only
            // with no stored shortcut and no warning at the moment isWarning was read.
            rightHomeList.setVisibility(View.GONE);
        }

        // TIMETAB version: the arming list is replaced by the camera controls. The start and stop
        // buttons always act on device 0 ("smartHome0MID").
        if (prefs.getString("ActiveAlarmtabVersion", GeneralFunctions.ALARMTAB_VERSION_ALARMTAB).equals(GeneralFunctions.ALARMTAB_VERSION_TIMETAB)) {
            // Show CameraTab functions
            activateList.setVisibility(View.GONE);
            videoCamList.setVisibility(View.VISIBLE);

            // At least one stored smart home device is needed to show the buttons; otherwise only
            // the empty text is shown and no listeners are set.
            if (prefs.getInt("smartHomeCount", 0) > 0) {
                videoCamEmptyText.setVisibility(View.GONE);
                videoCamListLeft.setVisibility(View.VISIBLE);
                videoCamListRight.setVisibility(View.VISIBLE);

                // Opens an external camera app when MainActivity reports it installed, otherwise
                // shows a long toast.
                videoCamButtonOpen.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Vibrate
                        if (prefs.getBoolean("CentralVibrateActive", false)) {
                            vib.vibrate(30);
                        }
                        // Check if Amgocam is installed
                        if (((MainActivity) getActivity()).checkAmgocamInstalled()) {
                            ((MainActivity) getActivity()).openAmgocam();
                        } else {
                            Toast.makeText(getActivity().getApplicationContext(), R.string.no_amgocam_text, Toast.LENGTH_LONG).show();
                        }
                    }
                });

                // Switches device 0 on at position 2 through MainActivity.showSwitchOnSH, passing
                // both buttons along with it.
                videoCamButtonStart.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Vibrate
                        if (prefs.getBoolean("CentralVibrateActive", false)) {
                            vib.vibrate(30);
                        }
                        // Start Smart Home Switch (Take Picture)
                        int switchSmartHomeMID = prefs.getInt("smartHome0MID", 0);
                        ((MainActivity)getActivity()).showSwitchOnSH(switchSmartHomeMID, 2, null, videoCamButtonStart, null, videoCamButtonStop, true);
                    }
                });
                // Requests a stop by writing the device id and position 2, then toggling
                // "stopSwitchAdvertise" false then true. Both buttons are disabled at once and
                // re-evaluated 5000 ms later by a runnable stored on MainActivity, which replaces
                // and cancels any earlier one.
                videoCamButtonStop.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Vibrate
                        if (prefs.getBoolean("CentralVibrateActive", false)) {
                            vib.vibrate(30);
                        }

                        // Get Smarthome MID
                        int switchSmartHomeMID = prefs.getInt("smartHome0MID", 0);

                        // Vibrate
                        if (prefs.getBoolean("CentralVibrateActive", false)) {
                            vib.vibrate(30);
                        }

                        // Start stop switch service
                        prefs.edit().putInt("stopSwitchSmartHomeMID", switchSmartHomeMID).commit();
                        // The id and position are committed before the advertise toggle, so
                        // whatever reacts to "stopSwitchAdvertise" already finds them stored.
                        prefs.edit().putInt("stopSwitchSmartHomePos", 2).commit();
                        prefs.edit().putBoolean("stopSwitchAdvertise", false).commit();
                        prefs.edit().putBoolean("stopSwitchAdvertise", true).commit();

                        // Disable start switch
                        videoCamButtonStart.setEnabled(false);
                        // Both buttons stay disabled until the reset runnable or checkSwitchStates
                        // decides which one to offer.
                        videoCamButtonStop.setEnabled(false);

                        // Enable switch after 5s
                        if (((MainActivity) getActivity()).resetButtonHandler != null) {
                            ((MainActivity) getActivity()).resetButtonHandler.removeCallbacks(((MainActivity) getActivity()).resetButtonRunnable);
                            ((MainActivity) getActivity()).resetButtonHandler = null;
                        }
                        ((MainActivity) getActivity()).resetButtonHandler = new Handler();
                        ((MainActivity) getActivity()).resetButtonRunnable = new Runnable() {
                            // Same decision as checkSwitchStates, applied to each button
                            // separately: switch position 0 offers start; otherwise a timer of 1
                            // to 99999998 seconds offers start once elapsed time exceeds it, and
                            // any other timer keeps stop offered.
                            public void run() {
                                if (videoCamButtonStart != null && videoCamButtonStop != null) {
                                    // Check switch settings
                                    long time = System.currentTimeMillis();
                                    // Concatenating the literal 0 gives keys such as
                                    // "smartHome0LastSwitchRight", i.e. the stored state of device
                                    // 0.
                                    int smartHomeLastSwitch = prefs.getInt("smartHome" + 0 + "LastSwitchRight", 0);
                                    int smartHomeLastSwitchTimer = prefs.getInt("smartHome" + 0 + "LastSwitchTimerRight", 0);
                                    long smartHomeLastSwitchTime = prefs.getLong("smartHome" + 0 + "LastSwitchTimeRight", 0);

                                    // Check State of Switch
                                    if (videoCamButtonStart != null) {
                                        // Example: position 1, timer 60, switched 75 s ago gives
                                        // 75000 > 60000, so start is enabled and visible and stop
                                        // is hidden.
                                        if (smartHomeLastSwitch == 0) {
                                            // Enable switch on button
                                            videoCamButtonStart.setEnabled(true);
                                            videoCamButtonStart.setVisibility(View.VISIBLE);
                                        } else {
                                            // A timer of 0 or 99999999 or more is treated as never
                                            // running out, so stop stays the offered button.
                                            if (smartHomeLastSwitchTimer > 0 && smartHomeLastSwitchTimer < 99999999) {
                                                if (time - smartHomeLastSwitchTime > (smartHomeLastSwitchTimer * 1000)) {
                                                    // Timer ran out
                                                    // Enable switch on button
                                                    videoCamButtonStart.setEnabled(true);
                                                    videoCamButtonStart.setVisibility(View.VISIBLE);
                                                } else {
                                                    // Disable switch on button
                                                    videoCamButtonStart.setEnabled(false);
                                                    videoCamButtonStart.setVisibility(View.GONE);
                                                }
                                            } else {
                                                // Disable switch on button
                                                videoCamButtonStart.setEnabled(false);
                                                videoCamButtonStart.setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                    // Check State of Switch
                                    if (videoCamButtonStop != null) {
                                        if (smartHomeLastSwitch == 0) {
                                            // Disable switch off button
                                            videoCamButtonStop.setEnabled(false);
                                            videoCamButtonStop.setVisibility(View.GONE);
                                        } else {
                                            if (smartHomeLastSwitchTimer > 0 && smartHomeLastSwitchTimer < 99999999) {
                                                if (time - smartHomeLastSwitchTime > (smartHomeLastSwitchTimer * 1000)) {
                                                    // Timer ran out
                                                    // Disable switch off button
                                                    videoCamButtonStop.setEnabled(false);
                                                    videoCamButtonStop.setVisibility(View.GONE);
                                                } else {
                                                    // Enable switch off button
                                                    videoCamButtonStop.setEnabled(true);
                                                    videoCamButtonStop.setVisibility(View.VISIBLE);
                                                }
                                            } else {
                                                // Enable switch off button
                                                videoCamButtonStop.setEnabled(true);
                                                videoCamButtonStop.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                }
                            }
                        };

                        ((MainActivity) getActivity()).resetButtonHandler.postDelayed(((MainActivity) getActivity()).resetButtonRunnable, 5000);
                    }
                });
            } else {
                // No stored device: the buttons are hidden and the empty text explains why.
                videoCamListLeft.setVisibility(View.GONE);
                videoCamListRight.setVisibility(View.GONE);
                videoCamEmptyText.setVisibility(View.VISIBLE);
            }
        } else {
            // Show Alarm functions
            videoCamList.setVisibility(View.GONE);
            // Every version other than TIMETAB shows the arming list instead of the camera
            // controls.
            activateList.setVisibility(View.VISIBLE);
        }

        // Show Alarm
        int favorites = prefs.getInt("favoriteCount", 0);
        // Read once and captured by every favorite's click handler, so a new "valueCountdown" is
        // used only after the view is created again.
        final int countdown = prefs.getInt("valueCountdown", 0);
        for (int i = 0; i < favorites; i++) {
            final String favName = prefs.getString("favoriteName" + i, "");
            String favNameCaption = prefs.getString("favoriteNameCaption" + i, "");
            final int favType = prefs.getInt("favoriteType" + i, 0);
            // Both sensor counts are also fixed at creation; the click handler tests these
            // captured values, not the current ones.
            final int favEnabledCount = SensorFunctions.favoriteSensorsCount(getActivity().getApplicationContext(), i);
            final int favEnabledEnabledCount = SensorFunctions.favoriteSensorsEnabledCount(getActivity().getApplicationContext(), i);

            // One row per stored favorite, in stored order; rows are appended to activateList,
            // which the layout may already contain items in.
            final View v = mainInflater.inflate(R.layout.item_activate_home, null);
            RelativeLayout activateItem = (RelativeLayout) v.findViewById(R.id.activateItem);
            ImageView activatePicto = (ImageView) v.findViewById(R.id.activatePicto);
            TextView activateTitle = (TextView) v.findViewById(R.id.activateTitle);
            View activateBorder = v.findViewById(R.id.itemBorder);
            // The first row has no top border, so the list does not start with a separator line.
            if (i == 0) {
                activateBorder.setVisibility(View.GONE);
            }

            activatePicto.setImageResource(((MainActivity) getActivity()).getFavoritePictoActivate(favType));
            if (i < 2) {
                // Overwrite custom caption of the first favorite with default caption
                if (i == 0) {
                    // The first favorite always shows the default_favorite1 string, whatever
                    // caption is stored for it.
                    favNameCaption = getString(R.string.default_favorite1);
                }
            }
            activateTitle.setText(favNameCaption);

            final int thisPos = i;
            final String thisFavCaption = favNameCaption;
            // Arms only when the favorite has sensors and at least one enabled sensor; otherwise
            // an info box names which count is zero. In every case "ArmingAtGroundPlan" is reset
            // to false, marking the attempt as started from this screen.
            activateItem.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Vibrate
                    if (prefs.getBoolean("CentralVibrateActive", false)) {
                        vib.vibrate(30);
                    }
                    // The chosen index goes to MainActivity.activateFavorite, which
                    // checkActivateWarning later reads to list this favorite's warnings during the
                    // countdown.
                    if (favEnabledCount > 0 && favEnabledEnabledCount > 0) {
                        ((MainActivity) getActivity()).getSpeakersCount(1);
                        ((MainActivity) getActivity()).activateFavorite = thisPos;
                        // Door in favorite that is not delayed
                        boolean doorNotDelayed = SensorFunctions.isSensorTypeInFav(getActivity().getApplicationContext(), thisPos, 2)
                                && !SensorFunctions.isSensorAlarmDelayedFav(getActivity().getApplicationContext(), thisPos);
                        // Warnings block arming only when "ArmingIfWarning" is false and
                        // MainActivity finds a warning for this favorite; then showWarningInfo
                        // opens instead. Next, a non-delayed door in the favorite (sensor type 2)
                        // shows a hint while "hintDoorNotDelayed" is true.
                        boolean doWarningCheck = false;
                        if (!prefs.getBoolean("ArmingIfWarning", true)) {
                            // Arming if Warning is not allowed
                            if (((MainActivity) getActivity()).isActivateWarning(thisPos)) {
                                // Warning found
                                doWarningCheck = true;
                            }
                        }
                        // Order matters: a blocking warning wins over the door hint, and either
                        // one stops this tap from calling checkPressedActivateTab.
                        if (doWarningCheck) {
                            // Show message box
                            ((MainActivity) getActivity()).showWarningInfo(true, thisFavCaption, thisPos, countdown);
                        } else if (doorNotDelayed && prefs.getBoolean("hintDoorNotDelayed", true)) {
                            ((MainActivity) getActivity()).showHint("activate_door_not_delayed");
                        } else {
                            // Check for PIN
                            if (prefs.getBoolean("optionPIN", false) && prefs.getBoolean("optionPINArm", false)) {
                                // PIN is required for Arming
                                ((MainActivity) getActivity()).activatePINTimeoutHandler = new Handler();
                                ((MainActivity) getActivity()).activatePINTimeoutRunnable = new Runnable() {
                                    // Runs 30000 ms after an arming tap with PIN arming on; if
                                    // MainActivity's PIN dialog is still open it is cancelled and
                                    // "PINDialogOpen" is cleared.
                                    public void run() {
                                        if (((MainActivity) getActivity()).pinDialog != null) {
                                            // Cancel PIN Dialog
                                            ((MainActivity) getActivity()).pinDialog.cancel();
                                            // Clear PIN Dialog in MainActivity
                                            prefs.edit().putBoolean("PINDialogOpen", false).commit();
                                        }
                                    }
                                };
                                ((MainActivity) getActivity()).activatePINTimeoutHandler.postDelayed(((MainActivity) getActivity()).activatePINTimeoutRunnable, 30000);
                            }
                            ((MainActivity) getActivity()).checkPressedActivateTab(thisPos, countdown);
                        }
                    } else {
                        // No Sensors in Favorite, don't start arming!
                        if (favEnabledCount <= 0) {
                            ((MainActivity) getActivity()).showInfo(thisFavCaption, getResources().getString(R.string.favorites_activate_empty));
                        } else if (favEnabledEnabledCount <= 0) {
                            ((MainActivity) getActivity()).showInfo(thisFavCaption, getResources().getString(R.string.favorites_activate_enabled_empty));
                        }
                    }
                    // Reset value if user starts arming from Home Tab
                    prefs.edit().putBoolean("ArmingAtGroundPlan", false).commit();
                }
            });

            // Show arming item
            activateList.addView(v);
        }

        // Dims the button, makes sure the background service is running, and 50 ms later restores
        // the alpha and hands off. The PIN check is used when PIN is on, armed and not a touch
        // alarm; otherwise it is used for "AlarmSystemType" 1 (the default), and other types call
        // checkDeactivateTab.
        deactivateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Vibrate
                if (prefs.getBoolean("CentralVibrateActive", false)) {
                    vib.vibrate(30);
                }
                // The 0.7 alpha is visual feedback for the 50 ms until the delayed hand-off sets
                // it back to 1.
                deactivateButton.setAlpha(0.7f);
                try {
                    isServiceOn();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // isServiceOn is wrapped in try so a failure there still lets this post run.
                Handler dHandler = new Handler();
                dHandler.postDelayed(new Runnable() {
                    public void run() {
                        deactivateButton.setAlpha(1);
                        if (HomeActivity.this.prefs.getBoolean("optionPIN", false) && HomeActivity.this.prefs.getBoolean("isActive", false) && !HomeActivity.this.prefs.getBoolean("isTouchedAlarm", false)) {
                            // Disarm with PIN
                            ((MainActivity) getActivity()).checkDeactivatePIN(PINInputText.getText().toString());
                            // The pad text is cleared right after it is handed over, so a wrong
                            // PIN has to be typed again.
                            PINInputText.setText("");
                        } else {
                            if (HomeActivity.this.prefs.getInt("AlarmSystemType", 1) == 1) {
                                // Check for PIN
                                ((MainActivity) getActivity()).checkDeactivatePIN(PINInputText.getText().toString());
                                PINInputText.setText("");
                            } else {
                                ((MainActivity) getActivity()).checkDeactivateTab();
                            }
                        }
                    }
                }, 50);

            }});
        // Deactivate on the alarm clip screen: if ApproxActivity is running it is asked to close
        // through "killApprox" and the rest waits 500 ms. Then the clip stops before
        // checkDeactivateTab; the lookup, the post and the deactivate call each have their own
        // try.
        deactivateButtonFake.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Vibrate
                if (prefs.getBoolean("CentralVibrateActive", false)) {
                    vib.vibrate(30);
                }
                // firstWait stays 0 when ApproxActivity is not running or the lookup throws, so
                // the post then runs on the next looper pass.
                int firstWait = 0;
                try {
                    if (((MainActivity)getActivity()).isRunningActivity("com.obrirex.alarmtab.ApproxActivity")) {
                        HomeActivity.this.prefs.edit().putBoolean("killApprox", true).commit();
                        firstWait = 500;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    Handler dHandler = new Handler();
                    dHandler.postDelayed(new Runnable() {
                        public void run() {
                            // Disable Alarm Sound!
                            stopVideo();
                            try {
                                ((MainActivity) getActivity()).checkDeactivateTab();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, firstWait);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }});
        // Same flow for the presence screen: the optional 500 ms wait for ApproxActivity, then the
        // presence clip is stopped before checkDeactivateTab.
        deactivateButtonFake2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Vibrate
                if (prefs.getBoolean("CentralVibrateActive", false)) {
                    vib.vibrate(30);
                }
                int firstWait = 0;
                if (((MainActivity)getActivity()).isRunningActivity("com.obrirex.alarmtab.ApproxActivity")) {
                    HomeActivity.this.prefs.edit().putBoolean("killApprox", true).commit();
                    firstWait = 500;
                }
                Handler dHandler = new Handler();
                dHandler.postDelayed(new Runnable() {
                    public void run() {
                        // Disable Presence Video
                        stopVideoPresence();
                        try {
                            ((MainActivity) getActivity()).checkDeactivateTab();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, firstWait);
            }});

        // Each digit key appends one character and then, like every pad key, toggles
        // "stopVoiceDeactivate" false then true and stamps "lastPINInput" with the current time in
        // milliseconds.
        PINButton1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Vibrate
                if (prefs.getBoolean("CentralVibrateActive", false)) {
                    vib.vibrate(30);
                }
                // getText() is concatenated with the digit, e.g. "12" followed by this key gives
                // "121".
                PINInputText.setText(PINInputText.getText() + "1");
                // Stop voice recognition for deactivation
                prefs.edit().putBoolean("stopVoiceDeactivate", false).commit();
                prefs.edit().putBoolean("stopVoiceDeactivate", true).commit();

                // Set time of last PIN input
                prefs.edit().putLong("lastPINInput", System.currentTimeMillis()).commit();
            }});
        PINButton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Vibrate
                if (prefs.getBoolean("CentralVibrateActive", false)) {
                    vib.vibrate(30);
                }
                PINInputText.setText(PINInputText.getText() + "2");
                // Stop voice recognition for deactivation
                prefs.edit().putBoolean("stopVoiceDeactivate", false).commit();
                prefs.edit().putBoolean("stopVoiceDeactivate", true).commit();

                // Set time of last PIN input
                prefs.edit().putLong("lastPINInput", System.currentTimeMillis()).commit();
            }});
        PINButton3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Vibrate
                if (prefs.getBoolean("CentralVibrateActive", false)) {
                    vib.vibrate(30);
                }
                PINInputText.setText(PINInputText.getText() + "3");
                // Stop voice recognition for deactivation
                prefs.edit().putBoolean("stopVoiceDeactivate", false).commit();
                prefs.edit().putBoolean("stopVoiceDeactivate", true).commit();

                // Set time of last PIN input
                prefs.edit().putLong("lastPINInput", System.currentTimeMillis()).commit();
            }});
        PINButton4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Vibrate
                if (prefs.getBoolean("CentralVibrateActive", false)) {
                    vib.vibrate(30);
                }
                PINInputText.setText(PINInputText.getText() + "4");
                // Stop voice recognition for deactivation
                prefs.edit().putBoolean("stopVoiceDeactivate", false).commit();
                prefs.edit().putBoolean("stopVoiceDeactivate", true).commit();

                // Set time of last PIN input
                prefs.edit().putLong("lastPINInput", System.currentTimeMillis()).commit();
            }});
        PINButton5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Vibrate
                if (prefs.getBoolean("CentralVibrateActive", false)) {
                    vib.vibrate(30);
                }
                PINInputText.setText(PINInputText.getText() + "5");
                // Stop voice recognition for deactivation
                prefs.edit().putBoolean("stopVoiceDeactivate", false).commit();
                prefs.edit().putBoolean("stopVoiceDeactivate", true).commit();

                // Set time of last PIN input
                prefs.edit().putLong("lastPINInput", System.currentTimeMillis()).commit();
            }});
        PINButton6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Vibrate
                if (prefs.getBoolean("CentralVibrateActive", false)) {
                    vib.vibrate(30);
                }
                PINInputText.setText(PINInputText.getText() + "6");
                // Stop voice recognition for deactivation
                prefs.edit().putBoolean("stopVoiceDeactivate", false).commit();
                prefs.edit().putBoolean("stopVoiceDeactivate", true).commit();

                // Set time of last PIN input
                prefs.edit().putLong("lastPINInput", System.currentTimeMillis()).commit();
            }});
        PINButton7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Vibrate
                if (prefs.getBoolean("CentralVibrateActive", false)) {
                    vib.vibrate(30);
                }
                PINInputText.setText(PINInputText.getText() + "7");
                // Stop voice recognition for deactivation
                prefs.edit().putBoolean("stopVoiceDeactivate", false).commit();
                prefs.edit().putBoolean("stopVoiceDeactivate", true).commit();

                // Set time of last PIN input
                prefs.edit().putLong("lastPINInput", System.currentTimeMillis()).commit();
            }});
        PINButton8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Vibrate
                if (prefs.getBoolean("CentralVibrateActive", false)) {
                    vib.vibrate(30);
                }
                PINInputText.setText(PINInputText.getText() + "8");
                // Stop voice recognition for deactivation
                prefs.edit().putBoolean("stopVoiceDeactivate", false).commit();
                prefs.edit().putBoolean("stopVoiceDeactivate", true).commit();

                // Set time of last PIN input
                prefs.edit().putLong("lastPINInput", System.currentTimeMillis()).commit();
            }});
        PINButton9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Vibrate
                if (prefs.getBoolean("CentralVibrateActive", false)) {
                    vib.vibrate(30);
                }
                PINInputText.setText(PINInputText.getText() + "9");
                // Stop voice recognition for deactivation
                prefs.edit().putBoolean("stopVoiceDeactivate", false).commit();
                prefs.edit().putBoolean("stopVoiceDeactivate", true).commit();

                // Set time of last PIN input
                prefs.edit().putLong("lastPINInput", System.currentTimeMillis()).commit();
            }});
        PINButton0.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Vibrate
                if (prefs.getBoolean("CentralVibrateActive", false)) {
                    vib.vibrate(30);
                }
                PINInputText.setText(PINInputText.getText() + "0");
                // Stop voice recognition for deactivation
                prefs.edit().putBoolean("stopVoiceDeactivate", false).commit();
                prefs.edit().putBoolean("stopVoiceDeactivate", true).commit();

                // Set time of last PIN input
                prefs.edit().putLong("lastPINInput", System.currentTimeMillis()).commit();
            }});
        // Removes the last character, e.g. "123" becomes "12"; on an empty field the text is left
        // as it is, but the voice stop toggle and the timestamp are still written.
        PINButtonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Vibrate
                if (prefs.getBoolean("CentralVibrateActive", false)) {
                    vib.vibrate(30);
                }
                String currText = PINInputText.getText().toString();
                // The length check keeps substring from being called with an end index of -1 on an
                // empty string.
                if (currText.length() > 0) {
                    String newText = currText.substring(0, currText.length() -1);
                    PINInputText.setText(newText);
                }
                // Stop voice recognition for deactivation
                prefs.edit().putBoolean("stopVoiceDeactivate", false).commit();
                prefs.edit().putBoolean("stopVoiceDeactivate", true).commit();

                // Set time of last PIN input
                prefs.edit().putLong("lastPINInput", System.currentTimeMillis()).commit();
            }});
        // Submits the typed PIN to MainActivity.checkDeactivatePIN and clears the field before the
        // voice stop toggle and timestamp.
        PINButtonOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Vibrate
                if (prefs.getBoolean("CentralVibrateActive", false)) {
                    vib.vibrate(30);
                }
                ((MainActivity)getActivity()).checkDeactivatePIN(PINInputText.getText().toString());
                PINInputText.setText("");

                // Stop voice recognition for deactivation
                prefs.edit().putBoolean("stopVoiceDeactivate", false).commit();
                prefs.edit().putBoolean("stopVoiceDeactivate", true).commit();

                // Set time of last PIN input
                prefs.edit().putLong("lastPINInput", System.currentTimeMillis()).commit();
            }});

        // Hide Smart Home button in CameraTab
        if (prefs.getInt("AlarmSystemType", 1) != 1) {
            // The smart home button and its container are hidden only for the TIMETAB version when
            // "AlarmSystemType" is not 1; in all other cases they keep their layout visibility.
            if (prefs.getString("ActiveAlarmtabVersion", GeneralFunctions.ALARMTAB_VERSION_ALARMTAB).equals(GeneralFunctions.ALARMTAB_VERSION_TIMETAB)) {
                // CameraTab, hide Smart Home buton
                smartHomeButton.setVisibility(View.GONE);
                smartHomeButtonContainer.setVisibility(View.GONE);
            }
        }

        return view;
    }

  @Override
  public void onResume()
  {
      super.onResume();
  }



  /**
   * Registers the listener first, then rebuilds the layout from the stored keys, since changes
   * made while stopped never reached it. Order: header and background, clock and trial notice, PIN
   * pad, voice controls and idle or armed layout, armed screen or countdown, final alarm text,
   * welcome screen, smart home button.
   */
  @Override
    public void onStart() {
        super.onStart();
        // Register Preferences Listener
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);

        // Home is shown
        prefs.edit().putBoolean("HomePresent", true).commit();
        // "HomePresent" is reset to false in onStop; "AlarmTabInFront" is only ever set to true in
        // this class.
        prefs.edit().putBoolean("AlarmTabInFront", true).commit();

        // Reload header image
        setHeaderImage();
        setHeaderText();

        // Reload background image
        if (myImageLayer != null) {
            // Video type 2 (the user file) gets an empty background and the default fake button;
            // any other type gets the waterfall picture and the flower button.
            if (HomeActivity.this.prefs.getInt("AlarmVideoVideoType", 1) == 2) {
                myImageLayer.setImageResource(R.drawable.empty);
                deactivateButtonFake.setBackgroundResource(R.drawable.fake_button_default);
            } else {
                myImageLayer.setImageResource(R.drawable.waterfall_image);
                deactivateButtonFake.setBackgroundResource(R.drawable.flower);
            }
        }

        // Set first time text on home
        homeTimeText.setText(getTimeText());

        checkTestTime();

        // The PIN pad and separator are shown only with "optionPIN", armed and no touch alarm; the
        // typed text is cleared on every start.
        if (prefs.getBoolean("optionPIN", false)) {
            if (prefs.getBoolean("isActive", false) && !HomeActivity.this.prefs.getBoolean("isTouchedAlarm", false)) {
                PINInput.setVisibility(View.VISIBLE);
                activateDevider.setVisibility(View.VISIBLE);
            } else {
                PINInput.setVisibility(View.GONE);
                activateDevider.setVisibility(View.GONE);
            }
        } else {
            PINInput.setVisibility(View.GONE);
            activateDevider.setVisibility(View.GONE);
        }
        PINInputText.setText("");

        // Idle: keep-screen-on is released, the deactivate area is shown with its deactivate text,
        // the voice controls follow "optionVoice" and "RecognizerActive", and the switch and Leave
        // indicators are refreshed.
        if (!prefs.getBoolean("isActive", false)) {

            // Disable Keep screen on
            ((MainActivity)getActivity()).setKeepScreenOn(false);

            deactivateButton.setVisibility(View.VISIBLE);
            deactivateButtonText.setText(R.string.deactivate);

            deactivateButtonText.setVisibility(View.VISIBLE);

            // Without "optionVoice" both icons are hidden and the speech button is hidden
            // regardless of the voice command setting, while the clock is shown.
            if (prefs.getBoolean("optionVoice", false)) {
                if (prefs.getBoolean("RecognizerActive", false)) {
                    homeTimeText.setVisibility(View.GONE);

                    speechOnButton.setVisibility(View.GONE);

                    ((MainActivity)getActivity()).homeVoiceIcon2.setVisibility(View.GONE);
                    ((MainActivity)getActivity()).homeVoiceIcon.setImageResource(R.drawable.speech_listen_ani);
                    if (prefs.getBoolean("isSensorAlarm", false)) {
                        ((MainActivity)getActivity()).homeVoiceIcon.setVisibility(View.GONE);
                    } else {
                        ((MainActivity)getActivity()).homeVoiceIcon.setVisibility(View.VISIBLE);
                        ((Animatable)((MainActivity)getActivity()).homeVoiceIcon.getDrawable()).start();
                    }
                } else {
                    ((MainActivity)getActivity()).homeVoiceIcon.setVisibility(View.GONE);
                    ((MainActivity)getActivity()).homeVoiceIcon2.setVisibility(View.GONE);
                    homeTimeText.setVisibility(View.VISIBLE);
                    if (VoiceCommandFunctions.isVoiceCommandOn(getActivity().getApplicationContext(), 1, -1)) {
                        speechOnButton.setVisibility(View.VISIBLE);
                    } else {
                        speechOnButton.setVisibility(View.GONE);
                    }
                }
            } else {
                ((MainActivity)getActivity()).homeVoiceIcon.setVisibility(View.GONE);
                ((MainActivity)getActivity()).homeVoiceIcon2.setVisibility(View.GONE);

                homeTimeText.setVisibility(View.VISIBLE);
                speechOnButton.setVisibility(View.GONE);
            }

            // Check Switches (Smart Home)
            checkSwitchStates();

            // Check Leave Wifi
            checkLeaveWifi();
            // Check Leave Smartphone
            checkLeaveSP();
        } else {
            // Armed: clock and deactivate button are shown, the button text is the PIN prompt when
            // "optionPIN" is on, and the voice icons follow the same rules as in the
            // "RecognizerActive" listener block.
            homeTimeText.setVisibility(View.VISIBLE);
            deactivateButton.setVisibility(View.VISIBLE);
            if (prefs.getBoolean("optionPIN", false)) {
                deactivateButtonText.setText(R.string.enter_pin_code_text);
            } else {
                deactivateButtonText.setText(R.string.deactivate);
            }

            deactivateButtonText.setVisibility(View.VISIBLE);

            // During a sensor alarm both voice icons are hidden; otherwise the listening icon is
            // shown only when no presence clip runs.
            if (prefs.getBoolean("optionVoice", false)) {
                if (prefs.getBoolean("RecognizerActive", false)) {
                    if (!prefs.getBoolean("isSensorAlarm", false)) {
                        ((MainActivity)getActivity()).homeVoiceIcon2.setVisibility(View.GONE);
                        ((MainActivity)getActivity()).homeVoiceIcon.setImageResource(R.drawable.speech_listen_ani);
                        if (!prefs.getBoolean("presenceActive", false)) {
                            ((MainActivity)getActivity()).homeVoiceIcon.setVisibility(View.VISIBLE);
                            ((Animatable)((MainActivity)getActivity()).homeVoiceIcon.getDrawable()).start();
                        } else {
                            ((MainActivity)getActivity()).homeVoiceIcon.setVisibility(View.GONE);
                        }
                    } else {
                        ((MainActivity)getActivity()).homeVoiceIcon.setVisibility(View.GONE);
                        ((MainActivity)getActivity()).homeVoiceIcon2.setImageResource(R.drawable.speech_listen_ani);
                        ((MainActivity)getActivity()).homeVoiceIcon2.setVisibility(View.GONE);
                    }
                } else {
                    ((MainActivity)getActivity()).homeVoiceIcon.setVisibility(View.GONE);
                    ((MainActivity)getActivity()).homeVoiceIcon2.setVisibility(View.GONE);
                }
            } else {
                ((MainActivity)getActivity()).homeVoiceIcon.setVisibility(View.GONE);
                ((MainActivity)getActivity()).homeVoiceIcon2.setVisibility(View.GONE);
            }

            // Without a sensor alarm, presence start and stop requests stored while the listener
            // was off are consumed here; start runs before stop, so if both were set the clip ends
            // up stopped.
            if (!prefs.getBoolean("isSensorAlarm", false)) {
                alarmDelayText.setVisibility(View.GONE);
                // Start Presence Video if activated
                if (prefs.getBoolean("startPresenceVideo", false)) {
                    // Reset value
                    prefs.edit().putBoolean("startPresenceVideo", false).commit();

                    // Do not let the screen to be turned off
                    ((MainActivity)getActivity()).setKeepScreenOn(true);

                    // Show presence video
                    showPresenceVideo();
                }

                // Stop Presence Video
                if (prefs.getBoolean("stopPresenceVideo", false)) {
                    prefs.edit().putBoolean("stopPresenceVideo", false).commit();
                    // Disable keep screen on
                    ((MainActivity)getActivity()).setKeepScreenOn(false);

                    // Stop presence video
                    hidePresenceVideo();
                }
            } else {
                // Do not let the screen to be turned off
                ((MainActivity)getActivity()).setKeepScreenOn(true);

                // During a sensor alarm both presence requests are just cleared, and the screen is
                // kept on.
                if (prefs.getBoolean("startPresenceVideo", false)) {
                    // Reset value
                    prefs.edit().putBoolean("startPresenceVideo", false).commit();
                }
                if (prefs.getBoolean("stopPresenceVideo", false)) {
                    prefs.edit().putBoolean("stopPresenceVideo", false).commit();
                }
            }
        }

        // Armed screen: during a sensor alarm the alarm screen is restored; otherwise
        // activeContent is shown with the PIN pad per "optionPIN", the last alarm text, and the
        // presence clip when "presenceActive" is set.
        if (prefs.getBoolean("isActive", false)) {
            homeContent.setVisibility(View.GONE);
            activateWarning.setVisibility(View.GONE);

            // A stop request left over from before this start is cleared without acting on it,
            // because the branches below decide whether the clip plays.
            if (prefs.getBoolean("stopFakeSound", false)) {
                prefs.edit().putBoolean("stopFakeSound", false).commit();
            }

            // Start sound if alarm once was active
            if (prefs.getBoolean("isSensorAlarm", false)) {
                // Stop Presence Video
                stopVideoPresence();

                presenceContent.setVisibility(View.GONE);
                presenceImageLayer.setVisibility(View.GONE);

                // Plain alarm screen: the PIN pad is shown with the PIN option, otherwise the
                // deactivate button; the large alarm text is set and the clip is stopped.
                if (prefs.getBoolean("isAlarmNoVideo", false)) {
                    activeContent.bringToFront();
                    deactivateButton.setVisibility(View.GONE);
                    activateDevider.setVisibility(View.GONE);
                    activeContent.setVisibility(View.VISIBLE);

                    fakeContent.setVisibility(View.GONE);
                    myImageLayer.setVisibility(View.GONE);
                    myVideoLayer.setVisibility(View.GONE);

                    // Show PIN input
                    if (prefs.getBoolean("optionPIN", false)) {
                        deactivateButtonText.setText(R.string.enter_pin_code_text);
                        PINInput.setVisibility(View.VISIBLE);
                    } else {
                        deactivateButtonText.setText(R.string.deactivate);
                        PINInput.setVisibility(View.GONE);
                        deactivateButton.setVisibility(View.VISIBLE);
                    }
                    String alarmText = SensorFunctions.getlastAlarmCaption(getActivity().getApplicationContext()).toUpperCase() + "\n" + SensorFunctions.getFunctionName(getActivity().getApplicationContext(), SensorFunctions.getlastAlarmFunction(getActivity().getApplicationContext()), SensorFunctions.getlastAlarmType(getActivity().getApplicationContext()));

                    isAlarmText.setText(alarmText);
                    isAlarmTextLarge.setText(alarmText);
                    isAlarmTextLarge.setVisibility(View.VISIBLE);
                    isAlarmText.setVisibility(View.GONE);

                    deactivateButtonText.setVisibility(View.VISIBLE);

                    // Stop alarm video
                    stopVideo();
                } else {
                    fakeContent.bringToFront();
                    fakeContent.setVisibility(View.VISIBLE);
                    myImageLayer.setVisibility(View.VISIBLE);
                    myVideoLayer.setVisibility(View.VISIBLE);
                    activeContent.setVisibility(View.GONE);

                    isAlarmText.setVisibility(View.GONE);

                    // A touch alarm keeps the clip screen but stops the clip and shows the alarm
                    // text instead.
                    if (prefs.getBoolean("isTouchedAlarm", false)) {
                        // Stop alarm video
                        stopVideo();
                        String alarmText = SensorFunctions.getlastAlarmCaption(getActivity().getApplicationContext()).toUpperCase() + "\n" + SensorFunctions.getFunctionName(getActivity().getApplicationContext(), SensorFunctions.getlastAlarmFunction(getActivity().getApplicationContext()), SensorFunctions.getlastAlarmType(getActivity().getApplicationContext()));

                        isAlarmText.setText(alarmText);
                        isAlarmTextLarge.setText(alarmText);
                        isAlarmTextLarge.setVisibility(View.VISIBLE);
                    } else {
                        // The clip is not restarted while MainActivity reports an open PIN dialog,
                        // so playback does not start behind it.
                        if (!prefs.getBoolean("PINDialogOpen", false)) {
                            startVideo();
                        }
                    }
                }
                // Alarm countdown
                if (prefs.getBoolean("alarmCountdown", false)) {
                    alarmDelayText.setText("" + HomeActivity.this.prefs.getInt("countdownCounterAlarm", 0));
                    alarmDelayText.setVisibility(View.VISIBLE);
                } else {
                    alarmDelayText.setVisibility(View.GONE);
                }
            } else {
                // No sensor alarm: activeContent is shown, the delay text is hidden, and the PIN
                // pad follows "optionPIN" only, without the touch alarm check used earlier.
                activeContent.setVisibility(View.VISIBLE);
                alarmDelayText.setVisibility(View.GONE);
                if (prefs.getBoolean("optionPIN", false)) {
                    PINInput.setVisibility(View.VISIBLE);
                } else {
                    PINInput.setVisibility(View.GONE);
                }

                // If the large alarm text is already visible only its text is refreshed; otherwise
                // it is shown only when the last alarm is newer than the last arming and
                // disarming.
                if (isAlarmTextLarge.getVisibility() == View.VISIBLE) {
                    String alarmText = SensorFunctions.getlastAlarmCaption(getActivity().getApplicationContext()).toUpperCase() + "\n" + SensorFunctions.getFunctionName(getActivity().getApplicationContext(), SensorFunctions.getlastAlarmFunction(getActivity().getApplicationContext()), SensorFunctions.getlastAlarmType(getActivity().getApplicationContext()));
                    isAlarmText.setText(alarmText);
                    isAlarmTextLarge.setText(alarmText);
                    isAlarmTextLarge.setVisibility(View.VISIBLE);
                    isAlarmText.setVisibility(View.GONE);
                } else {
                    if (HomeActivity.this.prefs.getLong("lastAlarmTime", 0) > HomeActivity.this.prefs.getLong("lastArmingTime", 0) && HomeActivity.this.prefs.getLong("lastAlarmTime", 0) > HomeActivity.this.prefs.getLong("lastDisarmingTime", 0)) {
                        String alarmText = SensorFunctions.getlastAlarmCaption(getActivity().getApplicationContext()).toUpperCase() + "\n" + SensorFunctions.getFunctionName(getActivity().getApplicationContext(), SensorFunctions.getlastAlarmFunction(getActivity().getApplicationContext()), SensorFunctions.getlastAlarmType(getActivity().getApplicationContext()));
                        isAlarmText.setText(alarmText);
                        isAlarmTextLarge.setText(alarmText);
                        // Show last alarm
                        isAlarmText.setVisibility(View.GONE);
                        isAlarmTextLarge.setVisibility(View.VISIBLE);
                    } else {
                        isAlarmText.setVisibility(View.GONE);
                        isAlarmTextLarge.setVisibility(View.GONE);
                    }
                }
                // Start presence video
                if (prefs.getBoolean("presenceActive", false)) {
                    presenceContent.bringToFront();
                    presenceContent.setVisibility(View.VISIBLE);
                    presenceImageLayer.setVisibility(View.VISIBLE);
                    startVideoPresence();
                } else {
                    presenceContent.setVisibility(View.GONE);
                    presenceImageLayer.setVisibility(View.GONE);
                    // Stop Presence sound
                    stopVideoPresence();
                }
                // Stop alarm video
                stopVideo();

                fakeContent.setVisibility(View.GONE);
                myImageLayer.setVisibility(View.GONE);
                myVideoLayer.setVisibility(View.GONE);
            }

            isActivatingText.setVisibility(View.GONE);
        } else {
            // Show countdown if started
            if (prefs.getBoolean("activateCountdown", false)) {
                // Countdown running: homeContent and every clip and presence layer are hidden,
                // both clips stop, and the current count is shown with the favorite's warnings.
                homeContent.setVisibility(View.GONE);
                checkActivateWarning();
                activeContent.setVisibility(View.VISIBLE);

                PINInput.setVisibility(View.GONE);
                // Stop presence sound
                stopVideoPresence();
                // Stop alarm video
                stopVideo();

                alarmDelayText.setVisibility(View.GONE);

                fakeContent.setVisibility(View.GONE);
                myImageLayer.setVisibility(View.GONE);
                myVideoLayer.setVisibility(View.GONE);

                presenceContent.setVisibility(View.GONE);
                presenceImageLayer.setVisibility(View.GONE);

                isActivatingText.setText("" + HomeActivity.this.prefs.getInt("countdownCounter", 0));
                isActivatingText.setVisibility(View.VISIBLE);
                isAlarmText.setVisibility(View.GONE);
                isAlarmTextLarge.setVisibility(View.GONE);
            } else {
                // Stop Presence Video
                stopVideoPresence();

                // Idle with no countdown: arming warnings and all alarm layers are hidden, both
                // clips stop, homeContent is shown and the general warning list rebuilt.
                activateWarning.setVisibility(View.GONE);
                homeContent.setVisibility(View.VISIBLE);

                // Stop alarm video
                stopVideo();

                activeContent.setVisibility(View.GONE);
                fakeContent.setVisibility(View.GONE);
                myImageLayer.setVisibility(View.GONE);
                myVideoLayer.setVisibility(View.GONE);

                presenceContent.setVisibility(View.GONE);
                presenceImageLayer.setVisibility(View.GONE);

                isActivatingText.setVisibility(View.GONE);
                isAlarmText.setVisibility(View.GONE);
                isAlarmTextLarge.setVisibility(View.GONE);

                // Check for warning messages on Home
                checkWarning();
            }
        }

        // Final pass on the alarm text that overrides the branches above: with neither "isAlarm"
        // nor "isAlarmDelayed" it follows the newer-than-arming-and-disarming rule; with either
        // set the large text is always shown.
        if (!prefs.getBoolean("isAlarm", false) && !prefs.getBoolean("isAlarmDelayed", false)) {
            if (HomeActivity.this.prefs.getLong("lastAlarmTime", 0) > HomeActivity.this.prefs.getLong("lastArmingTime", 0) && HomeActivity.this.prefs.getLong("lastAlarmTime", 0) > HomeActivity.this.prefs.getLong("lastDisarmingTime", 0)) {
                String alarmText = SensorFunctions.getlastAlarmCaption(getActivity().getApplicationContext()).toUpperCase() + "\n" + SensorFunctions.getFunctionName(getActivity().getApplicationContext(), SensorFunctions.getlastAlarmFunction(getActivity().getApplicationContext()), SensorFunctions.getlastAlarmType(getActivity().getApplicationContext()));
                isAlarmText.setText(alarmText);
                isAlarmTextLarge.setText(alarmText);
                isAlarmText.setVisibility(View.GONE);
                isAlarmTextLarge.setVisibility(View.VISIBLE);
            } else {
                isAlarmText.setVisibility(View.GONE);
                isAlarmTextLarge.setVisibility(View.GONE);
            }
        } else {
            // Set alarm text
            prefs.getBoolean("isAlarm", false);
            if (prefs.getBoolean("isAlarmNoVideo", false)) {
                String alarmText = SensorFunctions.getlastAlarmCaption(getActivity().getApplicationContext()).toUpperCase() + "\n" + SensorFunctions.getFunctionName(getActivity().getApplicationContext(), SensorFunctions.getlastAlarmFunction(getActivity().getApplicationContext()), SensorFunctions.getlastAlarmType(getActivity().getApplicationContext()));
                isAlarmText.setText(alarmText);
                isAlarmTextLarge.setText(alarmText);
                isAlarmTextLarge.setVisibility(View.VISIBLE);
                isAlarmText.setVisibility(View.GONE);
            } else {
                isAlarmText.setVisibility(View.GONE);
                String alarmText = SensorFunctions.getlastAlarmCaption(getActivity().getApplicationContext()).toUpperCase() + "\n" + SensorFunctions.getFunctionName(getActivity().getApplicationContext(), SensorFunctions.getlastAlarmFunction(getActivity().getApplicationContext()), SensorFunctions.getlastAlarmType(getActivity().getApplicationContext()));
                isAlarmText.setText(alarmText);
                isAlarmTextLarge.setText(alarmText);
                isAlarmTextLarge.setVisibility(View.VISIBLE);
            }
        }

        ((MainActivity) getActivity()).showWelcomeScreen();

        // A pending "updateInfoIcon" is cleared here without rebuilding the options menu.
        if (prefs.getBoolean("updateInfoIcon", false)) {
            //Reset value
            HomeActivity.this.prefs.edit().putBoolean("updateInfoIcon", false).commit();
        }

        // Last step so the smart home button matches the current state even if it changed while
        // stopped.
        checkSMActive();
    }

    /**
     * Undoes onStart: marks the home screen as gone, asks the voice recognizer to stop, stops both
     * clips, removes the video, speech, restart and MainActivity reset-button posts, and then
     * unregisters the listener before calling super.
     */
    @Override
    public void onStop() {
        // Home is no longer shown
        prefs.edit().putBoolean("HomePresent", false).commit();

        // Stop voice recognizer on home
        if (!prefs.getBoolean("isActive", false)) {
            // When idle the stop request is sent only if "HomeViewPage" is "page_home" (also its
            // default); when armed it is always sent. Both use the false-then-true pair.
            if (prefs.getString("HomeViewPage", "page_home").equals("page_home")) {
                // Stop voice recognizer on home
                prefs.edit().putBoolean("stopVoiceRecognizer", false).commit();
                prefs.edit().putBoolean("stopVoiceRecognizer", true).commit();
            }
        } else {
            prefs.edit().putBoolean("stopVoiceRecognizer", false).commit();
            prefs.edit().putBoolean("stopVoiceRecognizer", true).commit();
        }

        // Stop video if active
        stopVideo();

        // Both stops run before the handler cleanup; stopVideo already removes the delayed clip
        // start, so the check that follows finds its handler null.
        stopVideoPresence();

        // Stop video delay handler
        if (videoDelayHandler != null) {
            videoDelayHandler.removeCallbacks(videoDelayRunnable);
            videoDelayHandler = null;
        }

        // Stop speech delay handler
        if (speechHandler != null) {
            speechHandler.removeCallbacks(speechRunnable);
            speechHandler = null;
        }
        if (speechHandler2 != null) {
            speechHandler2.removeCallbacks(speechRunnable2);
            speechHandler2 = null;
        }

        // Stop restart QT handler
        if (restartQTHandler != null) {
            restartQTHandler.removeCallbacks(restartQTRunnable);
            restartQTHandler = null;
            restartQTButton.setEnabled(true);
        }

        // Stop reset button handler
        if (((MainActivity) getActivity()).resetButtonHandler != null) {
            ((MainActivity) getActivity()).resetButtonHandler.removeCallbacks(((MainActivity) getActivity()).resetButtonRunnable);
            ((MainActivity) getActivity()).resetButtonHandler = null;
        }

        // Unregister Preferences Listener
        prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);

        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Shows the alarm clip layer and, unless already playing, chooses the clip, sets the music
     * stream volume, turns on speakerphone in a call or communication audio mode, requests audio
     * focus and starts playback, right away or 10 s later. When it set up playback it also toggles
     * "TurnScreenOn" at the end, even if focus was refused.
     */
    private void startVideo() {
        myVideoView = (VideoView) view.findViewById(R.id.video_view);
        // A touch on the clip during an armed, non-touch sensor alarm toggles "UserDisplayTouch";
        // returning false leaves the event to the VideoView's own handling.
        myVideoView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                Log.e("Display touched on Video", "true");
                if (HomeActivity.this.prefs.getBoolean("isActive", false) && HomeActivity.this.prefs.getBoolean("isSensorAlarm", false) && !HomeActivity.this.prefs.getBoolean("isTouchedAlarm", false)) {
                    prefs.edit().putBoolean("UserDisplayTouch", false).commit();
                    prefs.edit().putBoolean("UserDisplayTouch", true).commit();
                }
                return false;
            }
        });
        // The layers are shown on every call, including when the clip is already playing.
        myVideoLayer.setVisibility(View.VISIBLE);
        myVideoView.setVisibility(View.VISIBLE);
        if (!videoPlaying) {
            int rawFileID = R.raw.waterfall;
            int videoType = HomeActivity.this.prefs.getInt("AlarmVideoVideoType", 1);

            // Type 2 plays the file named in "AlarmVideoUser"; if MainActivity reports it missing,
            // the type falls back to 1 and a stock clip plays.
            if (videoType == 2) {
                // User sound
                String filename = HomeActivity.this.prefs.getString("AlarmVideoUser", "");
                boolean exists = ((MainActivity)getActivity()).userFilePresent(filename);
                if (!exists) {
                    videoType = 1;
                }
            }

            // "AlarmVideoType" 1 to 4 selects one of four raw clips; any other value keeps the
            // waterfall clip set as the default above.
            if (videoType == 1) {
                // Stock sound
                switch (HomeActivity.this.prefs.getInt("AlarmVideoType", 1)) {
                    case 1:
                        // Waterfall
                        rawFileID = R.raw.waterfall;
                        break;
                    case 2:
                        // Waterfall Drama
                        rawFileID = R.raw.waterfall_drama;
                        break;
                    case 3:
                        // Waterfall Silent
                        rawFileID = R.raw.waterfall_silent;
                        break;
                    case 4:
                        // Waterfall Sirene
                        rawFileID = R.raw.waterfall_sirene;
                        break;
                }
                myVideoView.setVideoURI(Uri.parse("android.resource://" + getActivity().getApplicationContext().getPackageName() + "/" + rawFileID));
            } else {
                // Open sound URI
                String filename = HomeActivity.this.prefs.getString("AlarmVideoUser", "");
                myVideoView.setVideoURI(Uri.parse(filename));
            }

            // "valueVolumeAlarmVideo" is a percentage: 100 gives 1.0 and the stream maximum; 50
            // with a maximum of 15 gives (int) 7.5 = 7.
            float sound = HomeActivity.this.prefs.getInt("valueVolumeAlarmVideo", 100) / 100.0f;
            final int volume = (int) (((MainActivity)getActivity()).audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)*sound);

            // Looping and the stream volume are applied again once the player is prepared, because
            // the MediaPlayer only exists from then on.
            myVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()  {
                // Stream Music
                public void onPrepared(MediaPlayer mp) {
                    mp.setVolume(volume, volume);
                    mp.setLooping(true);
                    // Volume
                    ((MainActivity)getActivity()).audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                }
            });

            // Marked as playing before focus is requested; the refused-focus branch sets it back
            // to false.
            videoPlaying = true;
            // Volume
            ((MainActivity)getActivity()).audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);

            // Both branches turn speakerphone on; before LOLLIPOP the mode is MODE_IN_CALL, from
            // LOLLIPOP on MODE_IN_COMMUNICATION.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                ((MainActivity)getActivity()).audioManager.setMode(AudioManager.MODE_IN_CALL);
                ((MainActivity)getActivity()).audioManager.setSpeakerphoneOn(true);
            } else {
                ((MainActivity)getActivity()).audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                ((MainActivity)getActivity()).audioManager.setSpeakerphoneOn(true);
            }

            // Request audio focus
            int result = ((MainActivity)getActivity()).audioManager.requestAudioFocus(((MainActivity)getActivity()).afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            // With "SireneAlarmActive" the clip is hidden behind the still image, the flag is
            // reset, and the clip starts 10000 ms later unless stopVideo removes the post first.
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                if (HomeActivity.this.prefs.getBoolean("SireneAlarmActive", false)) {
                    myVideoLayer.setVisibility(View.GONE);
                    myVideoView.setVisibility(View.GONE);
                    myImageLayer.setVisibility(View.VISIBLE);
                    Log.e("SireneAlarmActive", "true");
                    // Reset value
                    HomeActivity.this.prefs.edit().putBoolean("SireneAlarmActive", false).commit();
                    videoDelayHandler = new Handler();
                    videoDelayRunnable = new Runnable() {
                        public void run() {
                            myVideoLayer.setVisibility(View.VISIBLE);
                            myVideoView.setVisibility(View.VISIBLE);
                            myVideoView.start();
                        }
                    };
                    videoDelayHandler.postDelayed(videoDelayRunnable, 10000);
                } else {
                    // Start video
                    myVideoView.start();
                }
            } else {
                // Focus refused: nothing is started, the playing flag is cleared and the focus
                // request is abandoned.
                videoPlaying = false;
                // Release audio focus
                ((MainActivity)getActivity()).audioManager.abandonAudioFocus(((MainActivity)getActivity()).afChangeListener);
            }
            // Turn Screen on for alarm
            prefs.edit().putBoolean("TurnScreenOn", false).commit();
            // Uses the false-then-true pair so a screen-on request is signalled even when the key
            // was already true.
            prefs.edit().putBoolean("TurnScreenOn", true).commit();
        }
    }

    /**
     * Can be called when nothing plays: it clears the siren flag, hides the clip layer, removes a
     * pending delayed start, stops playback, gives up audio focus and drops the view reference.
     * Exceptions from the player are caught and printed.
     */
    private void stopVideo() {
        // Reset value
        HomeActivity.this.prefs.edit().putBoolean("SireneAlarmActive", false).commit();

        // The layer is hidden even when myVideoView is already null.
        myVideoLayer.setVisibility(View.GONE);
        // Stop video delay handler
        if (videoDelayHandler != null) {
            videoDelayHandler.removeCallbacks(videoDelayRunnable);
            videoDelayHandler = null;
        }
        if (myVideoView != null) {
            try {
                // Playback is stopped when the flag says it plays or the view reports isPlaying(),
                // so a clip running without the flag set is still stopped.
                if (videoPlaying) {
                    myVideoView.stopPlayback();
                    videoPlaying = false;
                } else {
                    if (myVideoView.isPlaying()) {
                        myVideoView.stopPlayback();
                        videoPlaying = false;
                    }
                }
                myVideoView.setVisibility(View.GONE);

                ((MainActivity)getActivity()).audioManager.abandonAudioFocus(((MainActivity)getActivity()).afChangeListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        videoPlaying = false;

        // Dropping the reference makes the next startVideo look the view up again and set a fresh
        // touch listener.
        myVideoView = null;
    }

    /**
     * Volume 0 plays the silent presence clip without audio setup or focus request; any other
     * volume plays the tone clip at that share of the stream maximum after taking focus. The
     * presence layers are brought to front even when playback was already running or focus was
     * refused.
     */
    private void startVideoPresence() {
        presenceVideoView = (VideoView) view.findViewById(R.id.presence_video_view);

        presenceVideoLayer.setVisibility(View.VISIBLE);
        presenceVideoView.setVisibility(View.VISIBLE);
        if (!presenceVideoPlaying) {
            float sound = HomeActivity.this.prefs.getInt("valueVolumePresenceVideo", 100) / 100.0f;

            int rawFileID = R.raw.presence;
            // "valueVolumePresenceVideo" 0 gives sound 0.0 and the presence clip; 1 gives 0.01 and
            // presence_tone2.
            if (sound > 0.0f) {
                rawFileID = R.raw.presence_tone2;
            }

            presenceVideoView.setVideoURI(Uri.parse("android.resource://" + getActivity().getApplicationContext().getPackageName() + "/" + rawFileID));

            // The silent clip gets only looping in its prepared listener and starts without
            // touching the audio mode or focus.
            if (sound <= 0.0f) {
                // Video without any audio
                presenceVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()  {
                    // Stream Music
                    public void onPrepared(MediaPlayer mp) {
                        mp.setLooping(true);
                    }
                });

                presenceVideoPlaying = true;
                presenceVideoView.start();
            } else {
                // Video with alarm tone

                final int volume = (int) (((MainActivity)getActivity()).audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)*sound);

                presenceVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()  {
                    // Stream Music
                    public void onPrepared(MediaPlayer mp) {
                        mp.setVolume(volume, volume);
                        mp.setLooping(true);
                        // Volume
                        ((MainActivity)getActivity()).audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                    }
                });

                // Volume
                ((MainActivity)getActivity()).audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    ((MainActivity)getActivity()).audioManager.setMode(AudioManager.MODE_IN_CALL);
                    ((MainActivity)getActivity()).audioManager.setSpeakerphoneOn(true);
                } else {
                    ((MainActivity)getActivity()).audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    ((MainActivity)getActivity()).audioManager.setSpeakerphoneOn(true);
                }

                // Request audio focus
                int result = ((MainActivity)getActivity()).audioManager.requestAudioFocus(((MainActivity)getActivity()).afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    presenceVideoPlaying = true;
                    presenceVideoView.start();
                } else {
                    presenceVideoPlaying = false;
                    // Release audio focus
                    ((MainActivity)getActivity()).audioManager.abandonAudioFocus(((MainActivity)getActivity()).afChangeListener);
                }
            }
        }
        // Brought to front last so the presence screen sits above the other content views of the
        // same parent.
        presenceContent.bringToFront();
        presenceContent.setVisibility(View.VISIBLE);
        presenceImageLayer.setVisibility(View.VISIBLE);
    }

    /**
     * Stops the presence clip if the flag or the view says it plays, then calls suspend(), which
     * releases the VideoView's player; the reference is dropped so startVideoPresence looks the
     * view up again.
     */
    private void stopVideoPresence() {
        presenceVideoLayer.setVisibility(View.GONE);
        if (presenceVideoView != null) {
            try {
                if (presenceVideoPlaying) {
                    presenceVideoView.stopPlayback();
                }  else {
                    if (presenceVideoView.isPlaying()) {
                        presenceVideoView.stopPlayback();
                    }
                }
                presenceVideoView.setVisibility(View.GONE);
                presenceVideoPlaying = false;

                // Runs after the flag is cleared; if an exception occurs earlier in the block, the
                // flag keeps its value and only the reference is dropped below.
                presenceVideoView.suspend();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        presenceVideoView = null;
    }

    /**
     * Formats the stored "TimeHour" and "TimeMinute": 24-hour with a leading zero for "de" and
     * "de_DE", otherwise 12-hour with " am" or " pm". Examples: 7:05 gives "07:05" or "7:05 am";
     * 0:30 gives "00:30" or "12:30 am"; 12:00 gives "12:00 pm"; 15:05 gives "15:05" or "3:05 pm".
     */
    private String getTimeText() {
        // Get current home time
        int INackyTime = prefs.getInt("TimeHour", 0);
        int INackyTimeMinute = prefs.getInt("TimeMinute", 0);

        String INackyTimeCaption = "" + INackyTime;
        String INackyTimeMinuteCaption = "" + INackyTimeMinute;
        String INackyTimePeriod = "";
        // Hours 0 to 9: the zero-padded caption is kept for the German locales; other locales
        // replace it with the plain hour and " am", with hour 0 shown as "12".
        if (INackyTime < 10) {
            INackyTimeCaption = "0" + INackyTime;
            // Check current locale -> If not DE, enter am pm
            if (!defaultLang.equals("de") && !defaultLang.equals("de_DE")) {
                // Non-German locale, enter am pm
                // Convert 24 hour to 12 hour
                if (INackyTime == 0) {
                    INackyTimePeriod = " am";
                    INackyTimeCaption = "12";
                } else {
                    INackyTimePeriod = " am";
                    INackyTimeCaption = "" + INackyTime;
                }
            }
        } else {
            // Hours 10 and up in other locales: 10 and 11 are am, 12 stays "12" with pm, and 13 to
            // 23 drop by 12, e.g. 23 becomes "11" with " pm".
            if (!defaultLang.equals("de") && !defaultLang.equals("de_DE")) {
                // Non-German locale, enter am pm
                // Convert 24 hour to 12 hour
                if (INackyTime < 12) {
                    INackyTimePeriod = " am";
                } else {
                    if (INackyTime > 12) {
                        // Convert hour
                        INackyTime -= 12;
                        // Check if conversion < 10
                        if (INackyTime < 10) {
                            INackyTimeCaption = "" + INackyTime;
                        } else {
                            INackyTimeCaption = "" + INackyTime;
                        }
                    }
                    INackyTimePeriod = " pm";
                }
            }
        }
        // Minutes below 10 get a leading zero, e.g. 5 becomes "05".
        if (INackyTimeMinute < 10) {
            INackyTimeMinuteCaption = "0" + INackyTimeMinute;
        }

        String INackyTimeText = INackyTimeCaption + ":" + INackyTimeMinuteCaption + INackyTimePeriod;

        return INackyTimeText;
    }

    /**
     * Remaining trial time as one rounded-down unit: whole days when at least 86400000 ms remain,
     * else whole hours when at least 3600000 ms, else whole minutes. Examples: 2.5 days left gives
     * "2 " plus days_plural; 90 minutes gives "1 " plus hours_singular; 30 s gives "0 " plus
     * minute.
     */
    private String getTestTimeText() {
        // Calculate remaining time
        long activationTime = prefs.getLong("ActivationTime", 0);
        int activationDays = prefs.getInt("ActivationDays", 14);
        long currentTime = System.currentTimeMillis();
        // 86400000L keeps the product in long; as an int, 25 days would be 2160000000 ms, beyond
        // Integer.MAX_VALUE.
        long timeTillActivationEnd = activationTime + (86400000L * activationDays) - (currentTime);
        // One specific activation code is limited to 21600000 ms, six hours after activation,
        // instead of the day count.
        if (prefs.getString("ActivationCode", "").equals("amg999999")) {
            // Limit activation time to 6h
            timeTillActivationEnd = activationTime + (21600000) - (currentTime);
        }

        String test = "";
        // Days need more than 1 for the plural, so exactly one whole day reads "1 " plus
        // days_singular.
        if (timeTillActivationEnd >= 86400000) {
            // Set text in days: 3 Tage bis
            int days = (int) (timeTillActivationEnd / 86400000);
            test = "" + days + " ";

            if (days > 1) {
                test = test + getString(R.string.days_plural);
            } else {
                test = test + getString(R.string.days_singular);
            }
        } else {
            // Set text in hours
            if (timeTillActivationEnd >= 3600000) {
                // Set text in hours: 4 stunden bis
                int hours = (int) (timeTillActivationEnd / 3600000);
                test = "" + hours + " ";

                if (hours > 1) {
                    test = test + getString(R.string.hours);
                } else {
                    test = test + getString(R.string.hours_singular);
                }
            } else {
                // Set text in minutes
                int minutes = (int) (timeTillActivationEnd / 60000);
                // Below one minute the integer division gives 0, and 0 is not above 1, so the
                // singular minute string is used.
                test = "" + minutes + " ";

                if (minutes > 1) {
                    test = test + getString(R.string.minutes);
                } else {
                    test = test + getString(R.string.minute);
                }
            }
        }

        return test;
    }

    /**
     * The notice appears only with "VersionActivated", an activation code shorter than 10
     * characters, and a period that has not run out: six hours (86400000 / 4) for the special
     * code, otherwise "ActivationDays" days, default 14.
     */
    private void checkTestTime() {
        // Check verbleibende Test Zeit, wenn Testzeit eingeschaltet
        if (prefs.getBoolean("VersionActivated", false)) {
            // Nur wenn Testzeit aktiviert
            // Check code length
            if (prefs.getString("ActivationCode", "").length() < 10) {
                // Nur wenn kurzer Code
                long activationTime = prefs.getLong("ActivationTime", 0);
                int activationDays = prefs.getInt("ActivationDays", 14);
                long currentTime = System.currentTimeMillis();

                // Example: activated 3 days ago with 14 days gives 259200000, not above
                // 1209600000, so the notice shows with "11 " plus days_plural remaining.
                if (!(prefs.getString("ActivationCode", "").equals("amg999999") ? (currentTime - activationTime > (86400000 / 4)) : (currentTime - activationTime > (86400000L * activationDays)))) {
                    // Zeige Testzeit
                    // Indem das Testzeittextfeld sichtbar ist

                    String test = getString(R.string.test_time_text1) + " " + getTestTimeText() + " " + getString(R.string.test_time_text2);

                    // Set test time text
                    homeTestTimeText.setText(test);
                    homeTestTimeText.setVisibility(View.VISIBLE);
                } else {
                    // Keine Testzeit mehr
                    homeTestTimeText.setVisibility(View.GONE);
                }
            } else {
                // Keine Testzeit mehr
                homeTestTimeText.setVisibility(View.GONE);
            }
        } else {
            // Testzeit nicht aktiviert
            homeTestTimeText.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the current "valueDealerImage" to "valuePrevDealerImage", then uses that path for the
     * header: the decoded bitmap if it loads, the apptext drawable if decoding yields null, and if
     * the file is gone the key is cleared and apptext shown. An empty key selects the version
     * image.
     */
    private void setHeaderImage() {
        // Dealer Image
        prefs.edit().putString("valuePrevDealerImage", prefs.getString("valueDealerImage", "")).commit();
        dealerImage = prefs.getString("valueDealerImage", "");
        String dealerName = prefs.getString("valueDealerName", "");

        // Get Files directory of the app
        String filesDir = "" + getActivity().getFilesDir();
        // Get dealer directory
        String directory = filesDir + "/.dealer/";

        // Any non-empty value is taken as a file path.
        if (!dealerImage.equals("")) {
            // Load Bitmap
            File file = new File(dealerImage);

            if (file.exists()) {
                // Set dealer picture
                try {
                    // BitmapFactory.decodeFile returns null for a file it cannot decode; that null
                    // leads to the apptext drawable below.
                    headerBitmap = BitmapFactory.decodeFile(dealerImage);
                } catch (NullPointerException e) {
                    headerBitmap = null;
                }

                if (headerBitmap != null) {
                    headerImage.setImageBitmap(headerBitmap);
                } else {
                    headerImage.setImageResource(R.drawable.apptext);
                }
            } else {
                // Set default image
                prefs.edit().putString("valueDealerImage", "").commit();
                // The key was cleared just above, so the next call takes the version image path.
                headerImage.setImageResource(R.drawable.apptext);
            }
        } else {
            // Set version image
            setHeaderVersionImage();
        }
    }

    /**
     * Maps the active version to its header image; an unknown version string keeps text_alarmtab.
     */
    private void setHeaderVersionImage() {
        // Check AlarmTab Version
        int text = R.drawable.text_alarmtab;

        // The default and ALARMTAB versions skip the chain and keep text_alarmtab.
        if (!prefs.getString("ActiveAlarmtabVersion", GeneralFunctions.ALARMTAB_VERSION_ALARMTAB).equals(GeneralFunctions.ALARMTAB_VERSION_ALARMTAB)) {
            if (prefs.getString("ActiveAlarmtabVersion", GeneralFunctions.ALARMTAB_VERSION_ALARMTAB).equals(GeneralFunctions.ALARMTAB_VERSION_TIMETAB)) {
                // Set TimeTab picture
                text = R.drawable.text_videocamtab;
            } else if (prefs.getString("ActiveAlarmtabVersion", GeneralFunctions.ALARMTAB_VERSION_ALARMTAB).equals(GeneralFunctions.ALARMTAB_VERSION_SMOKETAB)) {
                // Set SmokeTab picture
                text = R.drawable.text_smoketab;
            } else if (prefs.getString("ActiveAlarmtabVersion", GeneralFunctions.ALARMTAB_VERSION_ALARMTAB).equals(GeneralFunctions.ALARMTAB_VERSION_CARAVANTAB)) {
                // Set CaravanTab picture
                text = R.drawable.text_caravantab;
            } else if (prefs.getString("ActiveAlarmtabVersion", GeneralFunctions.ALARMTAB_VERSION_ALARMTAB).equals(GeneralFunctions.ALARMTAB_VERSION_SMARTHOMETAB)) {
                // Set SmartHomeTab picture
                text = R.drawable.text_smarthometab;
            } else if (prefs.getString("ActiveAlarmtabVersion", GeneralFunctions.ALARMTAB_VERSION_ALARMTAB).equals(GeneralFunctions.ALARMTAB_VERSION_MEDICALLTAB)) {
                // Set MedicallTab picture
                text = R.drawable.text_medicalltab;
            }
        }

        headerImage.setImageResource(text);
    }

    /**
     * Same version mapping as setHeaderVersionImage, but for the caption string in headerName; an
     * unknown version keeps at_version_alarmtab.
     */
    private void setHeaderText() {
        // Check version + language
        String currentHeaderText = getString(R.string.at_version_alarmtab);
        String currentHeaderVersion = prefs.getString("MainAlarmtabVersion", GeneralFunctions.ALARMTAB_VERSION_ALARMTAB);
        String currentHeaderVersionActive = prefs.getString("ActiveAlarmtabVersion", GeneralFunctions.ALARMTAB_VERSION_ALARMTAB);
        if (currentHeaderVersionActive.equals(GeneralFunctions.ALARMTAB_VERSION_ALARMTAB)) {
            currentHeaderText = getString(R.string.at_version_alarmtab);
        } else {
            if (currentHeaderVersionActive.equals(GeneralFunctions.ALARMTAB_VERSION_TIMETAB)) {
                // Set TimeTab
                currentHeaderText = getString(R.string.at_version_timetab);
            } else if (currentHeaderVersionActive.equals(GeneralFunctions.ALARMTAB_VERSION_SMOKETAB)) {
                // Set SmokeTab
                currentHeaderText = getString(R.string.at_version_smoketab);
            } else if (currentHeaderVersionActive.equals(GeneralFunctions.ALARMTAB_VERSION_CARAVANTAB)) {
                // Set CaravanTab
                currentHeaderText = getString(R.string.at_version_caravantab);
            } else if (currentHeaderVersionActive.equals(GeneralFunctions.ALARMTAB_VERSION_SMARTHOMETAB)) {
                // Set SmartHomeTab
                currentHeaderText = getString(R.string.at_version_smarthometab);
            } else if (currentHeaderVersionActive.equals(GeneralFunctions.ALARMTAB_VERSION_MEDICALLTAB)) {
                // Set MedicallTab
                currentHeaderText = getString(R.string.at_version_medicalltab);
            }
        }
        headerName.setText(currentHeaderText);
    }

    /**
     * startVideoPresence already brings the presence layers to front; this also hides the alarm
     * clip layers and activeContent.
     */
    private void showPresenceVideo() {
        startVideoPresence();

        presenceContent.bringToFront();
        presenceContent.setVisibility(View.VISIBLE);
        presenceImageLayer.setVisibility(View.VISIBLE);

        fakeContent.setVisibility(View.GONE);
        myImageLayer.setVisibility(View.GONE);
        myVideoLayer.setVisibility(View.GONE);

        activeContent.setVisibility(View.GONE);
    }

    /**
     * After stopping presence: without a sensor alarm it returns to activeContent as the standby
     * screen; with one it shows the plain alarm screen or the clip screen according to
     * "isAlarmNoVideo". The presence layers are hidden in every case.
     */
    private void hidePresenceVideo() {
        // Stop Presence Video
        stopVideoPresence();

        // Show standby screen
        if (!prefs.getBoolean("isSensorAlarm", false)) {
            activeContent.setVisibility(View.VISIBLE);

            fakeContent.setVisibility(View.GONE);
            myImageLayer.setVisibility(View.GONE);
            myVideoLayer.setVisibility(View.GONE);

            // Show PIN input
            if (prefs.getBoolean("optionPIN", false)) {
                deactivateButtonText.setText(R.string.enter_pin_code_text);

                // With the PIN option the pad follows the deactivate button's current visibility:
                // both stay visible if the button was, otherwise both are hidden.
                if (deactivateButton.getVisibility() == View.VISIBLE) {
                    PINInput.setVisibility(View.VISIBLE);
                    deactivateButton.setVisibility(View.VISIBLE);
                } else {
                    PINInput.setVisibility(View.GONE);
                    deactivateButton.setVisibility(View.GONE);
                }
            } else {
                deactivateButtonText.setText(R.string.deactivate);
                PINInput.setVisibility(View.GONE);
                deactivateButton.setVisibility(View.GONE);
            }

            deactivateButtonText.setVisibility(View.VISIBLE);
        } else {
            // Show Alarm Screen
            if (prefs.getBoolean("isAlarmNoVideo", false)) {
                // Plain alarm screen: the deactivate button is made visible first, so the PIN
                // check below always keeps the pad shown when the PIN option is on.
                activeContent.bringToFront();
                deactivateButton.setVisibility(View.VISIBLE);
                activeContent.setVisibility(View.VISIBLE);

                fakeContent.setVisibility(View.GONE);
                myImageLayer.setVisibility(View.GONE);
                myVideoLayer.setVisibility(View.GONE);

                // Show PIN input
                if (prefs.getBoolean("optionPIN", false)) {
                    deactivateButtonText.setText(R.string.enter_pin_code_text);

                    if (deactivateButton.getVisibility() == View.VISIBLE) {
                        PINInput.setVisibility(View.VISIBLE);
                        deactivateButton.setVisibility(View.VISIBLE);
                    } else {
                        PINInput.setVisibility(View.GONE);
                        deactivateButton.setVisibility(View.GONE);
                    }
                } else {
                    deactivateButtonText.setText(R.string.deactivate);
                    PINInput.setVisibility(View.GONE);
                    deactivateButton.setVisibility(View.GONE);
                }

                deactivateButtonText.setVisibility(View.VISIBLE);

                // Stop alarm video (no video setup)
                stopVideo();
            } else {
                // Video Alarm on screen
                fakeContent.bringToFront();
                fakeContent.setVisibility(View.VISIBLE);
                myImageLayer.setVisibility(View.VISIBLE);
                myVideoLayer.setVisibility(View.VISIBLE);
                activeContent.setVisibility(View.GONE);
            }
        }

        presenceContent.setVisibility(View.GONE);
        presenceImageLayer.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the general warning list for "all" sensors. With no warning it empties and hides
     * the block, and hides the right column if no shortcut is stored. With warnings it lists at
     * most 10 rows, adds a delete-all row when more than one exists, and shows the block and the
     * column.
     */
    private void checkWarning() {
        // Check warning messages
        if ((getActivity() != null ? getActivity().getApplicationContext() : null) != null) {
            // Skipped entirely while getActivity() is null, e.g. when the 50 ms post from the
            // listener arrives after the fragment has detached.
            boolean isWarning = SensorFunctions.isWarningActive(getActivity().getApplicationContext(), "all");

            // Get number of Shortcuts
            int shortcutCount = prefs.getInt("shortcutsCount", 0);

            // Hiding the right column here uses the stored shortcut count, like onCreateView, not
            // the number of shortcuts actually displayed.
            if (!isWarning) {
                // No warning, hide list
                if (warningList != null) {
                    warningList.removeAllViews();
                }
                warning.setVisibility(View.GONE);

                // No Shortcut are shown and no warnings found, hide complete right side
                if (shortcutCount <= 0) {
                    rightHomeList.setVisibility(View.GONE);
                }
            } else {
                // Warning found
                if (warningList != null) {
                    warningList.removeAllViews();
                }
                try {
                    warningList.removeAllViews();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (isWarning) {
                    // The count and the three lists are read separately and indexed by the same i,
                    // so entry i of each list describes one warning.
                    final int warningCount = SensorFunctions.getWarningActiveCount(getActivity().getApplicationContext(), "all");
                    ArrayList<Integer> warningSensors = SensorFunctions.getWarningActiveSensors(getActivity().getApplicationContext(), "all");
                    ArrayList<Integer> warningFunctions = SensorFunctions.getWarningActiveFunctions(getActivity().getApplicationContext(), "all");
                    // The times are used as identifiers: each row passes its warning's time to
                    // MainActivity when removal is confirmed.
                    ArrayList<Long> warningTimes = SensorFunctions.getWarningActiveTimes(getActivity().getApplicationContext(), "all");

                    // Set max 10 warnings in Listview
                    int warningShown = 0;

                    // Scan through all warnings
                    for (int i = 0; i < warningCount; i++) {
                        View currWarning = mainInflater.inflate(R.layout.warning_item, null);
                        View topBorder = currWarning.findViewById(R.id.topBorder);
                        TextView warningTitle = (TextView) currWarning.findViewById(R.id.homeButtonTitle);
                        TextView warningSubtitle = (TextView) currWarning.findViewById(R.id.homeButtonSubtitle);
                        LinearLayout warningTrash = (LinearLayout) currWarning.findViewById(R.id.warning_trash);
                        ImageView warningPicto = (ImageView) currWarning.findViewById(R.id.homeWarningPicto);
                        warningTrash.setVisibility(View.VISIBLE);

                        // final copies so the trash click handler of this row captures this
                        // warning's sensor id and time.
                        final int thisSensorID = warningSensors.get(i);
                        final long thisTime = warningTimes.get(i);
                        int sensorPos = SensorFunctions.getSensorPos(getActivity().getApplicationContext(), thisSensorID);

                        Log.e("WarnSensor", "" + thisSensorID + " | " + sensorPos);

                        // Get sensor type
                        int sensorType = prefs.getInt("sensor"+sensorPos+"Type", 0);

                        // Sensor ids below 10 get a leading zero, so sensor 7 shows as "Caption
                        // (07)" and sensor 12 as "Caption (12)".
                        String sensorIDCaption = "" + thisSensorID;
                        if (thisSensorID < 10) {
                            // Add leading zero
                            sensorIDCaption = "0" + thisSensorID;
                        }

                        // Set sensor caption (01)
                        warningSubtitle.setText(SensorFunctions.getSensorCaption(getActivity().getApplicationContext(), thisSensorID) + " (" + sensorIDCaption + ")");

                        // Hide top border for first warning
                        if (i == 0) {
                            topBorder.setVisibility(View.GONE);
                        }

                        // Update warning text
                        if (warningFunctions.get(i) != 12 && warningFunctions.get(i) != 26) {
                            // Update warning text
                            if (warningFunctions.get(i) == 16) {
                                // Title by function code: 16 means turned off; 4 and 6 choose a
                                // door, double window/door, combi or window text by sensor type; 8
                                // and 10 set a title only for the double window/door type and
                                // otherwise leave the layout's default; 26 is low battery and 12
                                // empty battery.
                                warningTitle.setText(R.string.message_sensor_turned_off);
                            } else if (warningFunctions.get(i) == 4) {
                                if (sensorType == SensorFunctions.TYPE_SENSOR_DOOR){
                                    // Door
                                    warningTitle.setText(R.string.message_door_open);
                                } else if (sensorType == SensorFunctions.TYPE_SENSOR_WINDOW_DOOR_DOUBLE) {
                                    // Combi
                                    warningTitle.setText(R.string.message_combi_open_left);
                                } else if (sensorType == SensorFunctions.TYPE_SENSOR_COMBI || sensorType == SensorFunctions.TYPE_SENSOR_MOTION_COMBI_MAGNET) {
                                    warningTitle.setText(R.string.message_combi_open);
                                } else {
                                    // All other Sensors
                                    warningTitle.setText(R.string.message_window_open);
                                }
                            } else if (warningFunctions.get(i) == 6) {
                                if (sensorType == SensorFunctions.TYPE_SENSOR_DOOR){
                                    // Door
                                    warningTitle.setText(R.string.message_door_open);
                                } else if (sensorType == SensorFunctions.TYPE_SENSOR_WINDOW_DOOR_DOUBLE) {
                                    // Combi
                                    warningTitle.setText(R.string.message_combi_open_right);
                                } else {
                                    // All other Sensors
                                    warningTitle.setText(R.string.message_window_partly_open);
                                }
                            } else if (warningFunctions.get(i) == 8) {
                                if (sensorType == SensorFunctions.TYPE_SENSOR_WINDOW_DOOR_DOUBLE) {
                                    // Combi
                                    warningTitle.setText(R.string.message_combi_open_right);
                                }
                            } else if (warningFunctions.get(i) == 10) {
                                if (sensorType == SensorFunctions.TYPE_SENSOR_WINDOW_DOOR_DOUBLE) {
                                    // Combi
                                    warningTitle.setText(R.string.message_combi_open_left);
                                }
                            }
                        } else {
                            // Update battery warning text
                            if (warningFunctions.get(i) == 26) {
                                warningTitle.setText(R.string.message_battery_low);
                            } else {
                                warningTitle.setText(R.string.message_battery_empty);
                            }
                        }

                        // Asks MainActivity to confirm removal of this warning, passing its time
                        // as a string and the sensor id.
                        warningTrash.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // Vibrate
                                if (prefs.getBoolean("CentralVibrateActive", false)) {
                                    vib.vibrate(30);
                                }
                                // "remove_warning" is used when other warnings remain,
                                // "remove_warning2" when this is the only one.
                                if (warningCount > 1) {
                                    ((MainActivity) getActivity()).showAsk("remove_warning", "" + thisTime, thisSensorID);
                                } else {
                                    ((MainActivity) getActivity()).showAsk("remove_warning2", "" + thisTime, thisSensorID);
                                }
                            }
                        });
                        ((Animatable) warningPicto.getDrawable()).start();

                        warningList.addView(currWarning);

                        warningShown += 1;
                        // Stops after 10 rows; e.g. 14 warnings give 10 rows plus the delete-all
                        // row.
                        if (warningShown >= 10) {
                            break;
                        }
                    }

                    // Delete all button, only added if more than 1 warning active
                    View currWarning2 = mainInflater.inflate(R.layout.warning_delete_item, null);
                    // Built on every call but only attached to the list when more than one warning
                    // exists.
                    Button warningDeleteAllButton = (Button) currWarning2.findViewById(R.id.warningDeleteAllButton);
                    warningDeleteAllButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Vibrate
                            if (prefs.getBoolean("CentralVibrateActive", false)) {
                                vib.vibrate(30);
                            }
                            ((MainActivity) getActivity()).showAsk2("delete_all_warnings", "");
                        }
                    });

                    // Uses the total warning count, not the number of rows shown.
                    if (warningCount > 1) {
                        warningList.addView(currWarning2);
                    }
                }

                // Shown whenever any warning exists, even if it overrides an earlier hide of the
                // right column.
                warning.setVisibility(View.VISIBLE);
                rightHomeList.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * While "ArmingIfWarning" allows arming despite warnings, lists the warnings of the favorite
     * being armed, found through MainActivity.activateFavorite. Rows have no trash control and
     * there is no row limit; with no warning, or when the option is off, the block is hidden.
     */
    private void checkActivateWarning() {
        if (prefs.getBoolean("ArmingIfWarning", true)) {
            // Check warning messages
            if (getActivity().getApplicationContext() != null) {

                // Get selected favorite to activate
                int alarmFavorite = ((MainActivity) getActivity()).activateFavorite;
                // The favorite's stored name is the filter passed to every SensorFunctions call
                // below, in place of "all".
                String alarmFavoriteID = prefs.getString("favoriteName" + alarmFavorite, "");

                // Only warnings belonging to this favorite's sensors count here, so a warning on
                // another sensor does not show during this countdown.
                boolean isWarning = SensorFunctions.isWarningActive(getActivity().getApplicationContext(), alarmFavoriteID);

                if (isWarning) {
                    if (activateWarningList != null) {
                        activateWarningList.removeAllViews();
                    }
                    // Get active warnings
                    int warningCount = SensorFunctions.getWarningActiveCount(getActivity().getApplicationContext(), alarmFavoriteID);
                    ArrayList<Integer> warningSensors = SensorFunctions.getWarningActiveSensors(getActivity().getApplicationContext(), alarmFavoriteID);
                    ArrayList<Integer> warningFunctions = SensorFunctions.getWarningActiveFunctions(getActivity().getApplicationContext(), alarmFavoriteID);

                    // Scan through all warnings
                    for(int i = 0; i < warningCount; i++) {
                        View currWarning = mainInflater.inflate(R.layout.warning_item, null);
                        View topBorder = currWarning.findViewById(R.id.topBorder);
                        TextView warningTitle = (TextView) currWarning.findViewById(R.id.homeButtonTitle);
                        TextView warningSubtitle = (TextView) currWarning.findViewById(R.id.homeButtonSubtitle);
                        LinearLayout warningTrash = (LinearLayout) currWarning.findViewById(R.id.warning_trash);
                        ImageView warningPicto = (ImageView) currWarning.findViewById(R.id.homeWarningPicto);
                        // Rows here are informational only: the trash control is hidden, so
                        // warnings cannot be removed from the countdown screen.
                        warningTrash.setVisibility(View.GONE);

                        int sensorPos = SensorFunctions.getSensorPos(getActivity().getApplicationContext(), warningSensors.get(i));

                        // Get sensor type
                        int sensorType = prefs.getInt("sensor"+sensorPos+"Type", 0);

                        String sensorIDCaption = "" + warningSensors.get(i);
                        if (warningSensors.get(i) < 10) {
                            // Add leading zero
                            sensorIDCaption = "0" + warningSensors.get(i);
                        }

                        // Set sensor caption (01)
                        warningSubtitle.setText(SensorFunctions.getSensorCaption(getActivity().getApplicationContext(), warningSensors.get(i)) + " (" + sensorIDCaption + ")");

                        // Hide top border for first warning
                        if (i == 0) {
                            topBorder.setVisibility(View.GONE);
                        }

                        // Update warning text
                        if (warningFunctions.get(i) == 16) {
                            // Same texts as checkWarning, with 26 (low battery) and 12 (empty
                            // battery) handled as further cases of the same chain.
                            warningTitle.setText(R.string.message_sensor_turned_off);
                        } else if (warningFunctions.get(i) == 4) {
                            if (sensorType == SensorFunctions.TYPE_SENSOR_DOOR){
                                // Door
                                warningTitle.setText(R.string.message_door_open);
                            } else if (sensorType == SensorFunctions.TYPE_SENSOR_WINDOW_DOOR_DOUBLE) {
                                // Combi
                                warningTitle.setText(R.string.message_combi_open_left);
                            } else if (sensorType == SensorFunctions.TYPE_SENSOR_COMBI || sensorType == SensorFunctions.TYPE_SENSOR_MOTION_COMBI_MAGNET) {
                                warningTitle.setText(R.string.message_combi_open);
                            } else {
                                // All other Sensors
                                warningTitle.setText(R.string.message_window_open);
                            }
                        } else if (warningFunctions.get(i) == 6) {
                            if (sensorType == SensorFunctions.TYPE_SENSOR_DOOR){
                                // Door
                                warningTitle.setText(R.string.message_door_open);
                            } else if (sensorType == SensorFunctions.TYPE_SENSOR_WINDOW_DOOR_DOUBLE) {
                                // Combi
                                warningTitle.setText(R.string.message_combi_open_right);
                            } else {
                                // All other Sensors
                                warningTitle.setText(R.string.message_window_partly_open);
                            }
                        } else if (warningFunctions.get(i) == 8) {
                            if (sensorType == SensorFunctions.TYPE_SENSOR_WINDOW_DOOR_DOUBLE) {
                                // Combi
                                warningTitle.setText(R.string.message_combi_open_right);
                            }
                        } else if (warningFunctions.get(i) == 10) {
                            if (sensorType == SensorFunctions.TYPE_SENSOR_WINDOW_DOOR_DOUBLE) {
                                // Combi
                                warningTitle.setText(R.string.message_combi_open_left);
                            }
                        } else if (warningFunctions.get(i) == 26) {
                            // Update battery warning text
                            warningTitle.setText(R.string.message_battery_low);
                        } else if (warningFunctions.get(i) == 12) {
                            // Update battery warning text
                            warningTitle.setText(R.string.message_battery_empty);
                        }

                        ((Animatable) warningPicto.getDrawable()).start();

                        activateWarningList.addView(currWarning);

                    }

                    // The list is cleared only when a warning is found, and rows are then added
                    // fresh, so repeated calls do not stack rows.
                    activateWarning.setVisibility(View.VISIBLE);
                } else {
                    activateWarning.setVisibility(View.GONE);
                }
            }
        } else {
            activateWarning.setVisibility(View.GONE);
        }
    }

    /**
     * Red entry background while SensorFunctions reports smart home on, the normal entry
     * background otherwise.
     */
    private void checkSMActive() {
        if (SensorFunctions.isSmartHomeOn(getActivity().getApplicationContext())) {
            smartHomeButtonContainer.setBackgroundResource(R.drawable.entry_background_red);
        } else {
            smartHomeButtonContainer.setBackgroundResource(R.drawable.entry_background);
        }
    }

    /**
     * Only for the TIMETAB version: cancels a pending 5 s reset post from the stop button, then
     * offers exactly one of start and stop from device 0's stored state. Position 0 offers start;
     * a timer of 1 to 99999998 s offers start once it has run out; any other timer keeps stop
     * offered.
     */
    public void checkSwitchStates() {
        // Check switch states
        if (prefs.getString("ActiveAlarmtabVersion", GeneralFunctions.ALARMTAB_VERSION_ALARMTAB).equals(GeneralFunctions.ALARMTAB_VERSION_TIMETAB)) {
            // Stop reset button handler
            if (((MainActivity) getActivity()).resetButtonHandler != null) {
                ((MainActivity) getActivity()).resetButtonHandler.removeCallbacks(((MainActivity) getActivity()).resetButtonRunnable);
                ((MainActivity) getActivity()).resetButtonHandler = null;
            }

            // Compared in milliseconds with the stored switch time, so the timer in seconds is
            // multiplied by 1000 below.
            long time = System.currentTimeMillis();

            // Check Switch pos
            int smartHomeLastSwitch = prefs.getInt("smartHome" + 0 + "LastSwitchRight", 0);
            int smartHomeLastSwitchTimer = prefs.getInt("smartHome" + 0 + "LastSwitchTimerRight", 0);
            long smartHomeLastSwitchTime = prefs.getLong("smartHome" + 0 + "LastSwitchTimeRight", 0);

            // Check State of Switch
            if (smartHomeLastSwitch == 0) {
                // Enable switch on button
                videoCamButtonStart.setEnabled(true);
                videoCamButtonStop.setEnabled(false);

                videoCamButtonStart.setVisibility(View.VISIBLE);
                videoCamButtonStop.setVisibility(View.GONE);
            } else {
                // Example: timer 30 and switched 45000 ms ago gives 45000 > 30000, so start comes
                // back and stop is hidden.
                if (smartHomeLastSwitchTimer > 0 && smartHomeLastSwitchTimer < 99999999) {
                    // Check if time ran out
                    if ((time - smartHomeLastSwitchTime) > (smartHomeLastSwitchTimer * 1000)) {
                        // Timer ran out
                        // Enable switch on button
                        videoCamButtonStart.setEnabled(true);
                        videoCamButtonStop.setEnabled(false);

                        videoCamButtonStart.setVisibility(View.VISIBLE);
                        videoCamButtonStop.setVisibility(View.GONE);
                    } else {
                        // Enable switch off button
                        videoCamButtonStart.setEnabled(false);
                        videoCamButtonStop.setEnabled(true);

                        videoCamButtonStart.setVisibility(View.GONE);
                        videoCamButtonStop.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Enable switch off button
                    videoCamButtonStart.setEnabled(false);
                    videoCamButtonStop.setEnabled(true);

                    videoCamButtonStart.setVisibility(View.GONE);
                    videoCamButtonStop.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * With "optionLeaveSP" and at least one entry, shows one dot per entry: unlocked by default,
     * locked when its state is false, and the inactive variant when its last update is more than
     * 600000 ms (10 minutes) old. Otherwise the whole block is hidden.
     */
    private void checkLeaveSP() {
        // Check Leave Smartphone
        if (prefs.getBoolean("optionLeaveSP", false)) {
            // Get Leave Smartphone Count
            int leaveSPCount = prefs.getInt("leaveSPCount", 0);

            // A stored count of 0 hides the block even when the option is on.
            if (leaveSPCount > 0) {
                if (leaveSPList != null) {
                    // Clear Leave Smartphone List
                    leaveSPList.removeAllViews();
                }
                long currentTime = System.currentTimeMillis();

                // Scan through all SP
                for (int i = 0; i < leaveSPCount; i++) {
                    View currItem = mainInflater.inflate(R.layout.list_item_lsp_indicator, null);
                    ImageView itemPicto =  (ImageView) currItem.findViewById(R.id.itemPicto);
                    TextView itemText =  (TextView) currItem.findViewById(R.id.itemText);

                    // Get last state
                    boolean leaveSPState = prefs.getBoolean("leaveSPState" + i, true);
                    // A missing update time reads as 0, which is always older than 10 minutes, so
                    // such an entry shows an inactive dot.
                    long lastUpdateTime = prefs.getLong("leaveSPLastUpdate" + i, 0);

                    // Example: last update 12 minutes ago gives 720000 > 600000, so an unlocked
                    // entry shows dot_unlocked_inactive.
                    if (leaveSPState) {
                        // Unlocked
                        if (currentTime - lastUpdateTime > 600000) {
                            // Last update more than 10min
                            itemPicto.setImageResource(R.drawable.dot_unlocked_inactive);
                        } else {
                            itemPicto.setImageResource(R.drawable.dot_unlocked);
                        }
                    } else {
                        // Locked
                        if (currentTime - lastUpdateTime > 600000) {
                            // Last update more than 10min
                            itemPicto.setImageResource(R.drawable.dot_locked_inactive);
                        } else {
                            itemPicto.setImageResource(R.drawable.dot_locked);
                        }
                    }

                    itemText.setText("");
                    leaveSPList.addView(currItem);
                }
                leaveSPItem.setVisibility(View.VISIBLE);
            } else {
                leaveSPItem.setVisibility(View.GONE);
            }
        } else {
            leaveSPItem.setVisibility(View.GONE);
        }
    }

    /**
     * Same as checkLeaveSP for the Wifi entries, without the staleness check, so each dot is just
     * locked or unlocked.
     */
    private void checkLeaveWifi() {
        // Check Leave Wifi
        if (prefs.getBoolean("optionLeaveWifi", false)) {
            // Get Leave Wifi Count
            int leaveWifiCount = prefs.getInt("leaveWifiCount", 0);

            if (leaveWifiCount > 0) {
                if (leaveWifiList != null) {
                    // Clear Leave Wifi List
                    leaveWifiList.removeAllViews();
                }

                // Scan through all Wifi entries
                for (int i = 0; i < leaveWifiCount; i++) {
                    View currItem = mainInflater.inflate(R.layout.list_item_lw_indicator, null);
                    ImageView itemPicto =  (ImageView) currItem.findViewById(R.id.itemPicto);
                    TextView itemText =  (TextView) currItem.findViewById(R.id.itemText);

                    // Get last state
                    boolean leaveSPState = prefs.getBoolean("leaveWifiState" + i, true);

                    // A missing state reads as true and shows the unlocked dot.
                    if (leaveSPState) {
                        // Unlocked
                        itemPicto.setImageResource(R.drawable.dot_unlocked);
                    } else {
                        // Locked
                        itemPicto.setImageResource(R.drawable.dot_locked);
                    }

                    itemText.setText("");
                    leaveWifiList.addView(currItem);
                }
                leaveWifiItem.setVisibility(View.VISIBLE);
            } else {
                leaveWifiItem.setVisibility(View.GONE);
            }
        } else {
            leaveWifiItem.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true on every path; what it does is the side job: when the service class is not
     * among the running services, it looks again 2000 ms later and starts the service only if it
     * is still absent.
     */
    public boolean isServiceOn() {
        // Check if Alarm Tab Service is running
        if (!isRunning("com.obrirex.alarmtab.AlarmTabService")) {
            serviceStartHandler = new Handler();
            serviceStartRunnable = new Runnable(){
                public void run() {
                    if (!isRunning("com.obrirex.alarmtab.AlarmTabService")) {
                        startAlarmService();
                    }
                }
            };
            serviceStartHandler.postDelayed(serviceStartRunnable, 2000);
        }
        return true;
    }

    /**
     * Compares the class name with each entry ActivityManager returns; Integer.MAX_VALUE asks for
     * an unlimited list, and from API 26 the call returns only the caller's own services, which
     * still covers this app's service.
     */
    private boolean isRunning(String serviceName) {
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        // Stops at the first match; an empty list returns false.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceName.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts AlarmTabService with an explicit intent on the application context; it is called only
     * from isServiceOn's delayed check.
     */
    private void startAlarmService() {
        // Start Alarm Tab Service
        Intent serviceIntent = new Intent(getActivity().getApplicationContext(), AlarmTabService.class);
        getActivity().startService(serviceIntent);
    }

}
