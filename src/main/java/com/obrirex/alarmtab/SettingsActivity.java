/*
 * Builds the settings overview page as a fragment. onCreateView reads the private "AlarmTab_Prefs"
 * file, inflates one of two layouts depending on the stored alarm system type, and sets a status
 * icon beside each settings row from counts and "FirstOpened" flags kept in those preferences.
 * Each row's click handler optionally vibrates, then asks the hosting MainActivity to switch page;
 * the front camera row instead starts FrontCamActivity. The online sync row and checkbox depend on
 * the PIN preference and go through MainActivity dialogs. onStart then hides rows that the active
 * app variant does not use, so it relies on the prefs and view references that onCreateView
 * assigned first.
 */
package com.obrirex.alarmtab;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Displays settings pages.
 */
public class SettingsActivity extends Fragment 
{
    public static final String ITEM_NAME = "itemName";

    /**
     * Assigned at the start of onCreateView and read later by every click handler and by
     * checkVisibleContent. It has package visibility rather than private.
     */
    SharedPreferences prefs;
    /**
     * Used for a 30 millisecond tap feedback, and only while the CentralVibrateActive preference
     * is true at click time.
     */
    private Vibrator vib; 

    // Views
    private RelativeLayout buttonMyData, buttonFloors, buttonFavorites, buttonArmingTypes, buttonArmingDelays;
    /**
     * Clickable rows bound in onCreateView; checkVisibleContent hides some of them again depending
     * on the active app variant.
     */
    private RelativeLayout buttonShortcuts, buttonSensors, buttonSmartHome;
    private RelativeLayout buttonAlarmFlow, buttonAreaApplication, buttonHomeView;
    private RelativeLayout buttonCameras, buttonSignal, buttonPhone, buttonSMS, buttonMail;
    private RelativeLayout buttonFront, buttonOnlineSync;
    private RelativeLayout optionsHeadline;
    /**
     * Mirrors the stored OnlineSync flag. Its listener never writes that flag; it only opens
     * dialogs and resets the tick.
     */
    private CheckBox checkboxOnlineSync;
    private View listBorderCameras, listBorderSmartHome;
    /**
     * Status icons beside the rows. Each one receives a picto_check drawable id chosen from the
     * preferences in onCreateView.
     */
    private ImageView listCheckMyData, listCheckFloors, listCheckFavorites, listCheckArmingTypes, listCheckArmingDelays;
    private ImageView listCheckSensors, listCheckShortcuts;
    private ImageView listCheckAlarmflow, listCheckAreaApplication, listCheckHomeview;
    private ImageView listCheckSmartHome, listCheckCameras;
    private ImageView listCheckAudio, listCheckSMS, listCheckMail, listCheckPhone, listCheckOnlineSync, listCheckFrontCam;
    /**
     * Optional settings block whose open or closed state is persisted in settingsOptionsExpanded.
     * switchExpand shows button_hide while the block is open and button_show while it is closed.
     */
    private LinearLayout expandedOptions;
    private ImageView switchExpand;


    /**
     * Loads and shows the settings page.
     *
     * @param inflater           LayoutInflater: Inflater.
     * @param container          ViewGroup: Container.
     * @param savedInstanceState Bundle: Bundle.
     * @return View: View.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Load preferences
        prefs = getActivity().getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        // Fetched before any listener is attached, because every click handler may call it.
        vib = (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        // View
        View v;

        // Defaults to 1 when the key is absent, so a fresh install takes the first branch and gets
        // the simplified layout.
        int alarmSystemType = prefs.getInt("AlarmSystemType", 1);

        // For instant mode, inflate the simplified settings page
        if (alarmSystemType == 1)
        {
            // Both layouts are searched with the same ids below. Only switchExpand and
            // optionsHeadline are null-checked before use, so every other id looked up here must
            // exist in both layouts. attachToRoot is false because the fragment returns the view
            // for its host to attach.
            v = inflater.inflate(R.layout.settings_instant_activity, container, false);
        }
        // Otherwise, inflate the normal settings page
        else
        {
            v = inflater.inflate(R.layout.settings_activity, container, false);
        }

        // Other
        optionsHeadline = (RelativeLayout)v.findViewById(R.id.optionsHeadlineLine);
        expandedOptions = (LinearLayout)v.findViewById(R.id.expandSettingsContainer);
        switchExpand = (ImageView)v.findViewById(R.id.switchExpandButton);

        // If required, show expanded options
        if (prefs.getBoolean("settingsOptionsExpanded", false))
        {
            // Restores the state last stored by the expand toggles. The default of false keeps the
            // block collapsed on first display.
            expandedOptions.setVisibility(View.VISIBLE);
            switchExpand.setImageResource(R.drawable.button_hide);
        }
        // Otherwise, hide them
        else
        {
            expandedOptions.setVisibility(View.GONE);
            switchExpand.setImageResource(R.drawable.button_show);
        }

        // Settings buttons
        buttonMyData = (RelativeLayout)v.findViewById(R.id.settingsMyData);
        buttonFloors = (RelativeLayout)v.findViewById(R.id.settingsFloors);
        buttonShortcuts = (RelativeLayout)v.findViewById(R.id.settingsShortcuts);
        buttonFavorites = (RelativeLayout)v.findViewById(R.id.settingsFavorites);
        buttonArmingTypes = (RelativeLayout)v.findViewById(R.id.settingsArmingTypes);
        buttonArmingDelays = (RelativeLayout)v.findViewById(R.id.settingsArmingDelays);

        // Presets
        buttonSensors = (RelativeLayout)v.findViewById(R.id.settingsSensors);
        buttonSmartHome = (RelativeLayout)v.findViewById(R.id.settingsSmartHome);
        buttonCameras = (RelativeLayout)v.findViewById(R.id.settingsCameras);
        buttonSignal = (RelativeLayout)v.findViewById(R.id.settingsSignal);
        buttonPhone = (RelativeLayout)v.findViewById(R.id.settingsPhone);
        buttonSMS = (RelativeLayout)v.findViewById(R.id.settingsSMS);
        buttonMail = (RelativeLayout)v.findViewById(R.id.settingsMail);
        buttonFront = (RelativeLayout)v.findViewById(R.id.settingsFrontCamera);

        // Special pages
        buttonOnlineSync = (RelativeLayout)v.findViewById(R.id.settingOnlineSync);

        // Further settings buttons
        buttonAlarmFlow = (RelativeLayout)v.findViewById(R.id.settingsAlarmflow);
        buttonAreaApplication = (RelativeLayout)v.findViewById(R.id.settingsAreaApplication);
        buttonHomeView = (RelativeLayout)v.findViewById(R.id.settingsHomeview);

        // Checkbox for online sync
        checkboxOnlineSync = (CheckBox)v.findViewById(R.id.checkboxOnlineSync);

        // Borders
        listBorderCameras = v.findViewById(R.id.listBorderCameras);
        listBorderSmartHome = v.findViewById(R.id.listBorderSmartHome);

        // Readystate gfx
        listCheckMyData = (ImageView)v.findViewById(R.id.listCheckMyData);
        listCheckOnlineSync = (ImageView)v.findViewById(R.id.listCheckOnlineSync);
        listCheckAlarmflow = (ImageView)v.findViewById(R.id.listCheckAlarmflow);
        listCheckAreaApplication = (ImageView)v.findViewById(R.id.listCheckAreaApplication);
        listCheckFloors = (ImageView)v.findViewById(R.id.listCheckFloors);
        listCheckFavorites = (ImageView)v.findViewById(R.id.listCheckFavorites);
        listCheckArmingTypes = (ImageView)v.findViewById(R.id.listCheckArmingTypes);
        listCheckArmingDelays = (ImageView)v.findViewById(R.id.listCheckArmingDelays);
        listCheckSensors = (ImageView)v.findViewById(R.id.listCheckSensors);
        listCheckSmartHome = (ImageView)v.findViewById(R.id.listCheckSmartHome);
        listCheckCameras = (ImageView)v.findViewById(R.id.listCheckCameras);
        listCheckAudio = (ImageView)v.findViewById(R.id.listCheckSignal);
        listCheckSMS = (ImageView)v.findViewById(R.id.listCheckSMS);
        listCheckMail = (ImageView)v.findViewById(R.id.listCheckMail);
        listCheckPhone = (ImageView)v.findViewById(R.id.listCheckPhone);
        listCheckShortcuts = (ImageView)v.findViewById(R.id.listCheckShortcuts);
        listCheckFrontCam = (ImageView)v.findViewById(R.id.listCheckFrontCamera);
        listCheckHomeview = (ImageView)v.findViewById(R.id.listCheckHomeview);

        // Check if online sync is enabled but the PIN option is switched off... disable online sync in this case
        if(!prefs.getBoolean("optionPIN", false) && prefs.getBoolean("OnlineSync", false))
        {
            // Online sync is only allowed together with the PIN option. If the stored state has
            // sync on while PIN is off, sync is switched off and committed synchronously.
            // writeOnlineSync and the checkbox initialisation that follows therefore read the
            // corrected value. The checkbox state is set before its listener is attached, so this
            // restore raises no dialog.
            prefs.edit().putBoolean("OnlineSync", false).commit();
            ((MainActivity) getActivity()).writeOnlineSync();
        }

        // Set checkbox to current state
        checkboxOnlineSync.setChecked(prefs.getBoolean("OnlineSync", false));

        // Settings states
        Integer readyStateMyData;
        Integer readyStateFloors;
        Integer readyStateArmingTypes;
        Integer readyStateArmingDelays;
        Integer readyStateFavorites;
        Integer readyStateAlarmflow;
        Integer readyStateHomeview;
        Integer readyStateSensors;
        Integer readyStateSmartHome;
        Integer readyStateCameras;
        Integer readyStateSignal;
        Integer readyStateSMS;
        Integer readyStateMail;
        Integer readyStatePhone;
        Integer readyStateOnlineSync;
        Integer readyStateShortcuts;

        // Check settings states

        // Readystate for "My name and email"
        if((prefs.getString("MyDataName", "").equals("")) ||
           (prefs.getString("MyDataMail", "").equals("")) ||
           (!prefs.getBoolean("optionMasterPIN", false)))
        {
            // An empty name, an empty mail or optionMasterPIN off each give the missing icon. All
            // three present still need FirstOpenedMyData for the full ready icon.
            readyStateMyData = R.drawable.picto_check_missing_optional;
        }
        else
        {
            if(!prefs.getBoolean("FirstOpenedMyData", false))
                readyStateMyData = R.drawable.picto_check_ready_optional;
            else
                readyStateMyData = R.drawable.picto_check_ready;
        }

        // Readystate for "Online sync"
        if(!prefs.getBoolean("OnlineSync", false))
        {
            // Sync off always shows missing_optional. Sync on shows ready only after
            // FirstOpenedOnlineSync has been stored true.
            readyStateOnlineSync = R.drawable.picto_check_missing_optional;
        }
        else
        {
            if(!prefs.getBoolean("FirstOpenedOnlineSync", false))
                readyStateOnlineSync = R.drawable.picto_check_ready_optional;
            else
                readyStateOnlineSync = R.drawable.picto_check_ready;
        }

        // Readystate for "Alarm flow"
        if(!prefs.getBoolean("FirstOpenedAlarmflow", false))
            readyStateAlarmflow = R.drawable.picto_check_ready_optional;
        else
            readyStateAlarmflow = R.drawable.picto_check_ready;

        // Readystate for "Floors"
        if(prefs.getInt("floorCount", 0) <= 0)
        {
            // A floorCount of zero, a negative value or an absent key all count as missing. For
            // example, floorCount 3 with FirstOpenedFloors false gives ready_optional.
            readyStateFloors = R.drawable.picto_check_missing;
        }
        else
        {
            if(!prefs.getBoolean("FirstOpenedFloors", false))
                readyStateFloors = R.drawable.picto_check_ready_optional;
            else
                readyStateFloors = R.drawable.picto_check_ready;
        }

        // Readystate for "Favorites"
        if(prefs.getInt("favoriteCount", 0) <= 0)
        {
            // Same rule as floors, using favoriteCount and FirstOpenedFavorites.
            readyStateFavorites = R.drawable.picto_check_missing;
        }
        else
        {
            if(!prefs.getBoolean("FirstOpenedFavorites", false))
                readyStateFavorites = R.drawable.picto_check_ready_optional;
            else
                readyStateFavorites = R.drawable.picto_check_ready;
        }

        // Readystate for "Arming types"
        if(!prefs.getBoolean("FirstOpenedArmingTypes", false))
            readyStateArmingTypes = R.drawable.picto_check_ready_optional;
        else
            readyStateArmingTypes = R.drawable.picto_check_ready;

        // Readystate for "Arming delays"
        if(!prefs.getBoolean("FirstOpenedArmingDelays", false))
            readyStateArmingDelays = R.drawable.picto_check_ready_optional;
        else
            readyStateArmingDelays = R.drawable.picto_check_ready;

        // Readystate for "Sensors"
        if(prefs.getInt("sensorCount", 0) <= 0)
        {
            // The stored count is checked first, so the enabled count below is only requested when
            // at least one sensor exists.
            readyStateSensors = R.drawable.picto_check_missing;
        }
        else
        {
            // Stored sensors are not enough; SensorFunctions must report at least one enabled
            // sensor. For example, sensorCount 2 with an enabled count of 0 still shows missing.
            if(SensorFunctions.getSensorsEnabledCount(getActivity().getApplicationContext()) <= 0)
            {
                readyStateSensors = R.drawable.picto_check_missing;
            }
            else
            {
                if(!prefs.getBoolean("FirstOpenedSensors", false))
                    readyStateSensors = R.drawable.picto_check_ready_optional;
                else
                    readyStateSensors = R.drawable.picto_check_ready;
            }
        }

        // Readystate for "Smart home"
        if(!prefs.getBoolean("FirstOpenedSmartHome", false))
            readyStateSmartHome = R.drawable.picto_check_ready_optional;
        else
            readyStateSmartHome = R.drawable.picto_check_ready;

        // Readystate for "Cameras"
        if(!prefs.getBoolean("FirstOpenedCameras", false))
            readyStateCameras = R.drawable.picto_check_ready_optional;
        else
            readyStateCameras = R.drawable.picto_check_ready;

        // Readystate for "Signal"
        if((prefs.getInt("speakersCount", 0) <= 0 &&
                prefs.getInt("btsSpeakerCount", 0) <= 0) ||
           (getSpeakersEnabledCount(2) <= 0 &&
                ((MainActivity)getActivity()).getBTSSpeakersEnabledCount() <= 0))
        {
            // Missing when neither kind of speaker is stored, or when neither
            // getSpeakersEnabledCount(2) nor MainActivity's enabled count for the other kind finds
            // any. For example, speakersCount 1 and btsSpeakerCount 0, with that speaker's State
            // not 1, gives missing_optional.
            readyStateSignal = R.drawable.picto_check_missing_optional;
        }
        else
        {
            if(!prefs.getBoolean("FirstOpenedAudio", false))
                readyStateSignal = R.drawable.picto_check_ready_optional;
            else
                readyStateSignal = R.drawable.picto_check_ready;
        }

        // Readystate for "SMS"
        if(prefs.getInt("smsCount", 0) <= 0)
        {
            // Any smsCount of zero or less shows missing_optional, whatever the FirstOpenedSMS
            // flag says.
            readyStateSMS = R.drawable.picto_check_missing_optional;
        }
        else
        {
            if(!prefs.getBoolean("FirstOpenedSMS", false))
                readyStateSMS = R.drawable.picto_check_ready_optional;
            else
                readyStateSMS = R.drawable.picto_check_ready;
        }

        // Readystate for "Mail"
        if(prefs.getInt("mailCount", 0) <= 0)
        {
            readyStateMail = R.drawable.picto_check_missing_optional;
        }
        else
        {
            // The full ready icon needs both FirstOpenedMail and FirstOpenedMailTest; either one
            // still false keeps ready_optional.
            if(!prefs.getBoolean("FirstOpenedMail", false) || 
               !prefs.getBoolean("FirstOpenedMailTest", false))
            {
                readyStateMail = R.drawable.picto_check_ready_optional;
            }
            else
            {
                readyStateMail = R.drawable.picto_check_ready;
            }
        }

        // Readystate for "Phone"
        if((prefs.getInt("phoneCount", 0) <= 0) && 
           (prefs.getInt("smsCount", 0) <= 0))
        {
            // SMS entries also count here. phoneCount 0 with smsCount 2 skips the missing icon and
            // goes to the FirstOpenedPhone check.
            readyStatePhone = R.drawable.picto_check_missing_optional;
        }
        else
        {
            if(!prefs.getBoolean("FirstOpenedPhone", false))
                readyStatePhone = R.drawable.picto_check_ready_optional;
            else
                readyStatePhone = R.drawable.picto_check_ready;
        }

        // Readystate for "Shortcuts"
        if(!prefs.getBoolean("FirstOpenedShortcuts", false))
        {
            readyStateShortcuts = R.drawable.picto_check_ready_optional;
        }
        else
        {
            readyStateShortcuts = R.drawable.picto_check_ready;
        }

        // Readystate for "Homeview"
        if(!prefs.getBoolean("FirstOpenedHomeview", false))
            readyStateHomeview = R.drawable.picto_check_ready_optional;
        else
            readyStateHomeview = R.drawable.picto_check_ready;

        // Readystate for "Area application"
        listCheckAreaApplication.setImageResource(R.drawable.picto_check_ready);

        // Set states
        listCheckMyData.setImageResource(readyStateMyData);
        // The icons are applied only after every state has been computed. The front camera and
        // area application rows are handled inline because they have no data check.
        listCheckOnlineSync.setImageResource(readyStateOnlineSync);
        listCheckAlarmflow.setImageResource(readyStateAlarmflow);
        listCheckFloors.setImageResource(readyStateFloors);
        listCheckFavorites.setImageResource(readyStateFavorites);
        listCheckArmingTypes.setImageResource(readyStateArmingTypes);
        listCheckArmingDelays.setImageResource(readyStateArmingDelays);
        listCheckSensors.setImageResource(readyStateSensors);
        listCheckSmartHome.setImageResource(readyStateSmartHome);
        listCheckCameras.setImageResource(readyStateCameras);
        listCheckAudio.setImageResource(readyStateSignal);
        listCheckSMS.setImageResource(readyStateSMS);
        listCheckMail.setImageResource(readyStateMail);
        listCheckPhone.setImageResource(readyStatePhone);
        listCheckShortcuts.setImageResource(readyStateShortcuts);
        listCheckHomeview.setImageResource(readyStateHomeview);
        // The front camera icon depends only on FirstOpenedFrontCam: ready when it is true,
        // ready_optional otherwise.
        listCheckFrontCam.setImageResource(prefs.getBoolean("FirstOpenedFrontCam", false) ? R.drawable.picto_check_ready : R.drawable.picto_check_ready_optional);

        // My data
        buttonMyData.setOnClickListener(new View.OnClickListener()
        {
            // Every row handler repeats this pattern. It reads CentralVibrateActive at click time,
            // so changing that setting takes effect without rebuilding the view. It vibrates for
            // 30 ms, then passes the row's page constant to MainActivity.SelectItem, with 0 and
            // true as the same further arguments for every row.
            public void onClick(View v)
            {
                if (prefs.getBoolean("CentralVibrateActive", false))
                {
                    vib.vibrate(30);
                }

                ((MainActivity) getActivity()).SelectItem(MainActivity.PAGE_HELP_MYDATA, 0, true);
            }
        });

        // Floors
        buttonFloors.setOnClickListener(new View.OnClickListener()
        {
            // Opens the floors page. checkVisibleContent hides this row in the caravan variant, so
            // the handler cannot fire there.
            public void onClick(View v)
            {
                if (prefs.getBoolean("CentralVibrateActive", false))
                {
                    vib.vibrate(30);
                }

                ((MainActivity) getActivity()).SelectItem(MainActivity.PAGE_SETTINGS_FLOORS, 0, true);
            }
        });

        // Favorites
        buttonFavorites.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (prefs.getBoolean("CentralVibrateActive", false))
                {
                    vib.vibrate(30);
                }

                ((MainActivity) getActivity()).SelectItem(MainActivity.PAGE_SETTINGS_FAVORITES, 0, true);
            }
        });

        // Arming types
        buttonArmingTypes.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (prefs.getBoolean("CentralVibrateActive", false))
                {
                    vib.vibrate(30);
                }

                ((MainActivity) getActivity()).SelectItem(MainActivity.PAGE_SETTINGS_ARMING_TYPES, 0, true);
            }
        });

        // Arming delays
        buttonArmingDelays.setOnClickListener(new View.OnClickListener()
        {
            // Opens the arming delays page. This row is hidden in the smarthome and medicall
            // variants.
            public void onClick(View v)
            {
                if (prefs.getBoolean("CentralVibrateActive", false))
                {
                    vib.vibrate(30);
                }

                ((MainActivity) getActivity()).SelectItem(MainActivity.PAGE_SETTINGS_ARMING_DELAYS, 0, true);
            }
        });

        // Shortcuts
        buttonShortcuts.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (prefs.getBoolean("CentralVibrateActive", false))
                {
                    vib.vibrate(30);
                }

                ((MainActivity) getActivity()).SelectItem(MainActivity.PAGE_SETTINGS_SHORTCUTS, 0, true);
            }
        });

        // Sensors
        buttonSensors.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (prefs.getBoolean("CentralVibrateActive", false))
                {
                    vib.vibrate(30);
                }

                ((MainActivity) getActivity()).SelectItem(MainActivity.PAGE_SETTINGS_SENSORS, 0, true);
            }
        });

        // Smart home
        buttonSmartHome.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (prefs.getBoolean("CentralVibrateActive", false))
                {
                    vib.vibrate(30);
                }

                ((MainActivity) getActivity()).SelectItem(MainActivity.PAGE_SETTINGS_SMART_HOME, 0, true);
            }
        });

        // Alarm flow
        buttonAlarmFlow.setOnClickListener(new View.OnClickListener()
        {
            // Opens the alarm flow page. This row is hidden in the smarthome variant.
            public void onClick(View v)
            {
                if (prefs.getBoolean("CentralVibrateActive", false))
                {
                    vib.vibrate(30);
                }

                ((MainActivity) getActivity()).SelectItem(MainActivity.PAGE_SETTINGS_ALARMFLOW, 0, true);
            }
        });

        // Areas
        buttonAreaApplication.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (prefs.getBoolean("CentralVibrateActive", false))
                {
                    vib.vibrate(30);
                }

                ((MainActivity) getActivity()).SelectItem(MainActivity.PAGE_SETTINGS_AREA_APPLICATION, 0, true);
            }
        });

        // Homeview
        buttonHomeView.setOnClickListener(new View.OnClickListener()
        {
            // Opens the home view page. This row is hidden in the caravan variant.
            public void onClick(View v)
            {
                if (prefs.getBoolean("CentralVibrateActive", false))
                {
                    vib.vibrate(30);
                }

                ((MainActivity) getActivity()).SelectItem(MainActivity.PAGE_SETTINGS_HOMEVIEW, 0, true);
            }
        });

        // Cameras
        buttonCameras.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (prefs.getBoolean("CentralVibrateActive", false))
                {
                    vib.vibrate(30);
                }

                ((MainActivity) getActivity()).SelectItem(MainActivity.PAGE_SETTINGS_CAMERAS, 0, true);
            }
        });

        // Signal
        buttonSignal.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (prefs.getBoolean("CentralVibrateActive", false))
                {
                    vib.vibrate(30);
                }

                ((MainActivity) getActivity()).SelectItem(MainActivity.PAGE_SETTINGS_SOUND, 0, true);
            }
        });

        // Phone
        buttonPhone.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (prefs.getBoolean("CentralVibrateActive", false))
                {
                    vib.vibrate(30);
                }

                ((MainActivity) getActivity()).SelectItem(MainActivity.PAGE_SETTINGS_PHONE, 0, true);
            }
        });

        // SMS
        buttonSMS.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (prefs.getBoolean("CentralVibrateActive", false))
                {
                    vib.vibrate(30);
                }

                ((MainActivity) getActivity()).SelectItem(MainActivity.PAGE_SETTINGS_SMS, 0, true);
            }
        });

        // Mail
        buttonMail.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (prefs.getBoolean("CentralVibrateActive", false))
                {
                    vib.vibrate(30);
                }

                ((MainActivity) getActivity()).SelectItem(MainActivity.PAGE_SETTINGS_MAIL, 0, true);
            }
        });

        // Front camera
        buttonFront.setOnClickListener(new View.OnClickListener()
        {
            // Unlike the other rows, this one leaves MainActivity's page switching and starts a
            // separate activity.
            public void onClick(View v)
            {
                if(prefs.getBoolean("CentralVibrateActive", false))
                {
                    vib.vibrate(30);
                }

                // The intent is built from the application context but started through the
                // fragment's own startActivity, which delegates to the host activity.
                Intent intent = getIntent(getActivity().getApplicationContext(), FrontCamActivity.class);
                startActivity(intent);
                // overridePendingTransition has to follow startActivity to affect this transition;
                // it applies the push_right_in and push_left_out animations.
                getActivity().overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
            }
        });

        // Open online sync settings page
        buttonOnlineSync.setOnClickListener(new View.OnClickListener()
        {
            // Three outcomes are possible. With PIN off, the pin_online_sync hint is shown. With
            // PIN on and sync on, the sync page opens. With PIN on and sync off,
            // MainActivity.showAsk is asked with activate_online_sync, and this handler writes no
            // preference.
            public void onClick(View v)
            {
                if(prefs.getBoolean("CentralVibrateActive", false))
                {
                    vib.vibrate(30);
                }

                // Only allow activation if the PIN is set
                if(prefs.getBoolean("optionPIN", false))
                {
                    // If online sync is on, select the settings page
                    if(prefs.getBoolean("OnlineSync", false))
                    {
                        ((MainActivity) getActivity()).SelectItem(MainActivity.PAGE_SETTINGS_ONLINE_SYNC, 0, true);
                    }
                    // Otherwise, first ask if the user wants to enable it
                    else
                    {
                        ((MainActivity) getActivity()).showAsk("activate_online_sync", "", 0);
                    }
                }
                // Show hint that the PIN must be enabled first, before this function can be used
                else
                {
                    ((MainActivity)getActivity()).showHint("pin_online_sync");
                }
            }
        });

        // Checkbox for online sync
        checkboxOnlineSync.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            // By the time this runs, the user's tap has already toggled the box. Each branch opens
            // a dialog or hint and then forces the tick back to the OnlineSync value stored before
            // the tap. The box therefore keeps matching the stored preference rather than the tap.
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked)
            {
                if (prefs.getBoolean("CentralVibrateActive", false))
                {
                    vib.vibrate(30);
                }

                // Only allow activation if the PIN is set
                if(prefs.getBoolean("optionPIN", false))
                {
                    // If online sync is on, ask if the user wants to disable it and keep the check until confirmed
                    if(prefs.getBoolean("OnlineSync", false))
                    {
                        ((MainActivity) getActivity()).showAsk("deactivate_online_sync", "", 0);
                        // Undoes the user's uncheck, so the box still shows sync as on while the
                        // deactivate question is open.
                        button.setChecked(true);
                    }
                    // Otherwise, ask if the user wants to enable it and keep it unchecked until confirmed
                    else
                    {
                        ((MainActivity) getActivity()).showAsk("activate_online_sync", "", 0);
                        // Undoes the user's check, so the box stays empty while the activate
                        // question is open.
                        button.setChecked(false);
                    }
                }
                // Show info that - to enable this - the PIN function needs to be activated
                else
                {
                    ((MainActivity)getActivity()).showHint("pin_online_sync");
                    // Without the PIN option, sync cannot be turned on from here, so the tick is
                    // always cleared after the hint.
                    button.setChecked(false);
                }
            }
        });

        // Switch to expand/hide optional settings
        if (switchExpand != null)
        {
            // The toggle decides from the current visibility rather than from the preference. It
            // then commits the new state, so the next onCreateView restores it.
            switchExpand.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // If it is visible, collapse and hide it
                    if(expandedOptions.getVisibility() == View.VISIBLE)
                    {
                        expandedOptions.setVisibility(View.GONE);

                        switchExpand.setImageResource(R.drawable.button_show);

                        prefs.edit().putBoolean("settingsOptionsExpanded", false).commit();
                    }
                    // Otherwise, show it
                    else
                    {
                        expandedOptions.setVisibility(View.VISIBLE);

                        switchExpand.setImageResource(R.drawable.button_hide);

                        prefs.edit().putBoolean("settingsOptionsExpanded", true).commit();
                    }
                }
            });
        }

        // Make clicking on the whole headline allow expand/hide of optional settings
        if (optionsHeadline != null)
        {
            // Performs the same toggle as switchExpand, so tapping the headline or the switch
            // gives identical results, and both write settingsOptionsExpanded.
            optionsHeadline.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // If it is visible, collapse and hide it
                    if(expandedOptions.getVisibility() == View.VISIBLE)
                    {
                        expandedOptions.setVisibility(View.GONE);

                        switchExpand.setImageResource(R.drawable.button_show);

                        prefs.edit().putBoolean("settingsOptionsExpanded", false).commit();
                    }
                    // Otherwise, show it
                    else
                    {
                        expandedOptions.setVisibility(View.VISIBLE);

                        switchExpand.setImageResource(R.drawable.button_hide);

                        prefs.edit().putBoolean("settingsOptionsExpanded", true).commit();
                    }
                }
            });
        }

        // Check for first run
        if(prefs.getBoolean("SettingsFirstrun2", true))
        {
            // Disable first run mode
            prefs.edit().putBoolean("SettingsFirstrun2", false).commit();

            // Create info handler
            ((MainActivity)getActivity()).infoHandler = new Handler();

            // Add runnable, which will lead to the settings page info display
            ((MainActivity)getActivity()).infoRunnable = new Runnable()
            {
                 // SettingsFirstrun2 defaults to true and is committed as false before anything is
                 // posted, so the colour info is scheduled only on the first visit while that key
                 // stays false. The Handler is created during onCreateView on the main thread, so
                 // this run executes on the main looper after 500 ms. getActivity is resolved at
                 // that later time, not when the runnable is posted. The handler and runnable are
                 // stored on MainActivity fields.
                 public void run()
                 {
                     // Show info about colors of settings buttons
                     ((MainActivity)getActivity()).showSettingsColorInfo(true);
                }
            };

            // Start handler
            ((MainActivity)getActivity()).infoHandler.postDelayed(((MainActivity)getActivity()).infoRunnable, 500L);
        }

        // Return view
        return v;
    }

    /**
     * Creates an intent.
     *
     * @param context Context: Context.
     * @param cls     Class: Activity class.
     * @return Intent: Intent.
     */
    private static Intent getIntent(Context context, Class<?> cls)
    {
        // Used only for the front camera row; the given context and class fix the target activity.
        Intent intent = new Intent(context, cls);
        // With CLEAR_TOP, an existing instance of the target in the task has the activities above
        // it removed. SINGLE_TOP then reuses that instance instead of creating a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Gets the count of enabled speakers of the given type.
     *
     * @param type int: Type.
     * @return int: Count.
     */
    public int getSpeakersEnabledCount(int type)
    {
        // Counts stored speakers whose Type equals the argument and whose State is exactly 1. For
        // example, with speakersCount 3, speaker0 (Type 2, State 1), speaker1 (Type 2, State 0)
        // and speaker2 (Type 1, State 1), a call with 2 returns 1. prefs must already be assigned;
        // the only call shown is inside onCreateView, after that assignment.
        int count = 0;
        int unid = 0;

        // Cycle through all
        for(int set = 0; set < prefs.getInt("speakersCount", 0); set++)
        {
            // Keys are built from the loop index, so entries run from speaker0 to
            // speaker(speakersCount - 1). An absent speakersCount or a value of zero skips the
            // loop and returns 0.
            unid = set;

            // If type is matching, check the state
            if(prefs.getInt("speaker" + unid + "Type", 0) == type)
            {
                // Any State other than 1, including an absent key read as 0, leaves the speaker
                // uncounted.
                if(prefs.getInt("speaker" + unid + "State", 0) == 1)
                    count++;
            }
        }

        // Return result
        return count;
    }

    /**
     * Is called when the page gets displayed.
     */
    @Override
    public void onStart()
    {
        // Hide buttons not used by the active app version
        checkVisibleContent();

        // Call base method
        super.onStart();
    }

    /**
     * Hides buttons not used by the active app version.
     */
    private void checkVisibleContent()
    {
        // Get prefs
        int alarmSystemType = prefs.getInt("AlarmSystemType", 1);
        // The default is the plain AlarmTab variant, which matches none of the branches below, so
        // an unset key hides nothing. This method only ever sets rows to GONE. The smoketab branch
        // hides nothing either, and any unknown value falls through all branches with no change.
        String activeVersion = prefs.getString("ActiveAlarmtabVersion", GeneralFunctions.ALARMTAB_VERSION_ALARMTAB);

        // Check for caravan version
        if(activeVersion.equals(GeneralFunctions.ALARMTAB_VERSION_CARAVANTAB))
        {
            // Hide floors and home view options
            buttonFloors.setVisibility(View.GONE);
            // The caravan variant removes the floors and home view rows.
            buttonHomeView.setVisibility(View.GONE);
        }
        // Check for smarthome version
        else if(activeVersion.equals(GeneralFunctions.ALARMTAB_VERSION_SMARTHOMETAB))
        {
            // Hide arming types, arming delays and alarm flow options
            buttonArmingTypes.setVisibility(View.GONE);
            // The smarthome variant removes the arming types, alarm flow and arming delays rows.
            buttonAlarmFlow.setVisibility(View.GONE);
            buttonArmingDelays.setVisibility(View.GONE);
        }
        // Check for smoketab version
        else if(activeVersion.equals(GeneralFunctions.ALARMTAB_VERSION_SMOKETAB))
        {
            // Nothing to hide
        }
        // Check for medicalltab version
        else if(activeVersion.equals(GeneralFunctions.ALARMTAB_VERSION_MEDICALLTAB))
        {
            // The medicall variant removes the arming types, arming delays and favorites rows.
            buttonArmingTypes.setVisibility(View.GONE);
            buttonArmingDelays.setVisibility(View.GONE);
            buttonFavorites.setVisibility(View.GONE);
        }
    }
}
