/*
 * Presents a settings page where the user picks one of six app variants by radio button, storing
 * the choice and related page state in the AlarmTab_Prefs shared preferences. onCreateView binds
 * the views and then calls setAreas, which restores the selection from ActiveAlarmtabVersion, dims
 * and disables rows whose AlarmtabVersiontype flag is not set, and only then attaches listeners,
 * so the initial selection triggers no writes. Each radio listener stores its variant, the
 * HomeViewPage and, for rows 3 to 6, an AlarmSystemType, then asks MainActivity to rebuild its
 * drawer, either immediately or after 200 ms. The Next button opens the alarmflow settings or the
 * general settings, depending on GeneralFunctions.isAlarmSystemInstant2.
 */
package com.obrirex.alarmtab;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AreaApplicationActivity extends Fragment {

    public static final String ITEM_NAME = "itemName";
    /**
     * Assigned in onCreateView and read by every listener set in setAreas; all writes use
     * commit(), which stores the change before returning, so each later step in a listener runs
     * after the earlier values are saved.
     */
    SharedPreferences prefs;

    /**
     * Used only for the 30 ms tap feedback of the hint checkbox and the Next button, and only
     * while CentralVibrateActive is true.
     */
    private Vibrator vib;

    /**
     * Rows are matched by their number: radioVersionN, infoInnerUserN, versionIconN and
     * versionNameN form row N, and setAreas dims all four together when AlarmtabVersiontypeN is
     * false.
     */
    private RadioButton radioVersion1;
    private RadioButton radioVersion2;
    private RadioButton radioVersion3;
    private RadioButton radioVersion4;
    private RadioButton radioVersion5;
    private RadioButton radioVersion6;

    private TextView infoInnerUser1;
    private TextView infoInnerUser2;
    private TextView infoInnerUser3;
    private TextView infoInnerUser4;
    private TextView infoInnerUser5;
    private TextView infoInnerUser6;

    private ImageView versionIcon1;
    private ImageView versionIcon2;
    private ImageView versionIcon3;
    private ImageView versionIcon4;
    private ImageView versionIcon5;
    private ImageView versionIcon6;

    private TextView versionName1;
    private TextView versionName2;
    private TextView versionName3;
    private TextView versionName4;
    private TextView versionName5;
    private TextView versionName6;

    private RelativeLayout buttonMyDataName;
    private RelativeLayout buttonMyDataMail;
    private RelativeLayout buttonMyDataMasterPIN;
    private RelativeLayout buttonAbout;

    private CheckBox hintCheckbox;

    private Button buttonNext;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Must be assigned first, because both the hint checkbox state below and setAreas read
        // from prefs.
        prefs = getActivity().getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);

        vib = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        // attachToRoot is false because the Fragment framework adds the returned view to the
        // container itself.
        final View rootView = inflater.inflate(R.layout.area_application_activity, container, false);

        radioVersion1 = (RadioButton) rootView.findViewById(R.id.radioVersion1);
        radioVersion2 = (RadioButton) rootView.findViewById(R.id.radioVersion2);
        radioVersion3 = (RadioButton) rootView.findViewById(R.id.radioVersion3);
        radioVersion4 = (RadioButton) rootView.findViewById(R.id.radioVersion4);
        radioVersion5 = (RadioButton) rootView.findViewById(R.id.radioVersion5);
        radioVersion6 = (RadioButton) rootView.findViewById(R.id.radioVersion6);

        infoInnerUser1 = (TextView) rootView.findViewById(R.id.infoInnerUser1);
        infoInnerUser2 = (TextView) rootView.findViewById(R.id.infoInnerUser2);
        infoInnerUser3 = (TextView) rootView.findViewById(R.id.infoInnerUser3);
        infoInnerUser4 = (TextView) rootView.findViewById(R.id.infoInnerUser4);
        infoInnerUser5 = (TextView) rootView.findViewById(R.id.infoInnerUser5);
        infoInnerUser6 = (TextView) rootView.findViewById(R.id.infoInnerUser6);

        versionIcon1 = (ImageView) rootView.findViewById(R.id.versionIcon1);
        versionIcon2 = (ImageView) rootView.findViewById(R.id.versionIcon2);
        versionIcon3 = (ImageView) rootView.findViewById(R.id.versionIcon3);
        versionIcon4 = (ImageView) rootView.findViewById(R.id.versionIcon4);
        versionIcon5 = (ImageView) rootView.findViewById(R.id.versionIcon5);
        versionIcon6 = (ImageView) rootView.findViewById(R.id.versionIcon6);

        versionName1 = (TextView) rootView.findViewById(R.id.versionName1);
        versionName2 = (TextView) rootView.findViewById(R.id.versionName2);
        versionName3 = (TextView) rootView.findViewById(R.id.versionName3);
        versionName4 = (TextView) rootView.findViewById(R.id.versionName4);
        versionName5 = (TextView) rootView.findViewById(R.id.versionName5);
        versionName6 = (TextView) rootView.findViewById(R.id.versionName6);

        buttonNext = (Button) rootView.findViewById(R.id.nextButton);

        hintCheckbox = (CheckBox) rootView.findViewById(R.id.checkboxHint);
        // The box is unchecked when the key is absent. Setting it here, before setAreas attaches
        // the checkbox listener, means creating the page neither vibrates nor rewrites the key.
        if (prefs.getBoolean("ShowAlarmflowStartup", false)) {
            hintCheckbox.setChecked(true);
        }

        // Needs every view field above to be assigned, since it dereferences each one.
        setAreas();

        return rootView;
    }

    /**
     * onResume, onStart and onPause only delegate to the superclass; nothing is saved in them,
     * because each choice is committed as soon as it is made.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The order of steps matters: the stored selection is applied first, unavailable rows are
     * disabled next, and listeners are attached last. Because listeners come last, the setChecked
     * calls made during setup reach no listener, so opening the page neither writes preferences
     * nor rebuilds the drawer.
     */
    private void setAreas() {

        prefs.getString("MainAlarmtabVersion", GeneralFunctions.ALARMTAB_VERSION_ALARMTAB);
        // When the key is absent, the ALARMTAB default makes radio 1 the preselected row.
        String activeVersion = prefs.getString("ActiveAlarmtabVersion", GeneralFunctions.ALARMTAB_VERSION_ALARMTAB);

        // These three versions are written back as ALARMTAB. The local activeVersion is updated
        // too, so the checks below select the first radio button for them.
        if (activeVersion.equals(GeneralFunctions.ALARMTAB_VERSION_TIMETAB) ||
            activeVersion.equals(GeneralFunctions.ALARMTAB_VERSION_SMARTHOMETAB) ||
            activeVersion.equals(GeneralFunctions.ALARMTAB_VERSION_MEDICALLTAB)) {
            prefs.edit().putString("ActiveAlarmtabVersion", GeneralFunctions.ALARMTAB_VERSION_ALARMTAB).commit();
            activeVersion = GeneralFunctions.ALARMTAB_VERSION_ALARMTAB;
        }

        // Only rows 1, 3 and 5 can be preselected here, because values for rows 2, 4 and 6 were
        // mapped to ALARMTAB above. Any stored value that matches none of the constants leaves
        // every radio unchecked.
        if (activeVersion.equals(GeneralFunctions.ALARMTAB_VERSION_ALARMTAB)) {
            radioVersion1.setChecked(true);
        } else {
            if (activeVersion.equals(GeneralFunctions.ALARMTAB_VERSION_SMOKETAB)) {
                radioVersion3.setChecked(true);
            } else {
                if (activeVersion.equals(GeneralFunctions.ALARMTAB_VERSION_CARAVANTAB)) {
                    radioVersion5.setChecked(true);
                }
            }
        }

        // This step runs after the preselection, so when the active variant's flag is false its
        // radio is unchecked again and no row shows as selected. For example, an active SMOKETAB
        // with AlarmtabVersiontype3 false ends with radio 3 unchecked, disabled and drawn at 0.3
        // alpha.
        if (!prefs.getBoolean("AlarmtabVersiontype1", false)) {
            radioVersion1.setChecked(false);
            radioVersion1.setEnabled(false);
            radioVersion1.setAlpha(0.3f);
            infoInnerUser1.setAlpha(0.3f);
            versionIcon1.setAlpha(0.3f);
            versionName1.setAlpha(0.3f);
        }

        if (!prefs.getBoolean("AlarmtabVersiontype2", false)) {
            radioVersion2.setChecked(false);
            radioVersion2.setEnabled(false);
            radioVersion2.setAlpha(0.3f);
            infoInnerUser2.setAlpha(0.3f);
            versionIcon2.setAlpha(0.3f);
            versionName2.setAlpha(0.3f);
        }

        if (!prefs.getBoolean("AlarmtabVersiontype3", false)) {
            radioVersion3.setChecked(false);
            radioVersion3.setEnabled(false);
            radioVersion3.setAlpha(0.3f);
            infoInnerUser3.setAlpha(0.3f);
            versionIcon3.setAlpha(0.3f);
            versionName3.setAlpha(0.3f);
        }

        if (!prefs.getBoolean("AlarmtabVersiontype4", false)) {
            radioVersion4.setChecked(false);
            radioVersion4.setEnabled(false);
            radioVersion4.setAlpha(0.3f);
            infoInnerUser4.setAlpha(0.3f);
            versionIcon4.setAlpha(0.3f);
            versionName4.setAlpha(0.3f);
        }

        if (!prefs.getBoolean("AlarmtabVersiontype5", false)) {
            radioVersion5.setChecked(false);
            radioVersion5.setEnabled(false);
            radioVersion5.setAlpha(0.3f);
            infoInnerUser5.setAlpha(0.3f);
            versionIcon5.setAlpha(0.3f);
            versionName5.setAlpha(0.3f);
        }

        if (!prefs.getBoolean("AlarmtabVersiontype6", false)) {
            radioVersion6.setChecked(false);
            radioVersion6.setEnabled(false);
            radioVersion6.setAlpha(0.3f);
            infoInnerUser6.setAlpha(0.3f);
            versionIcon6.setAlpha(0.3f);
            versionName6.setAlpha(0.3f);
        }

        // The icon and the name act as extra tap targets for their row's radio. The isEnabled
        // check stops a disabled row from being selected through them. Checking the radio fires
        // its change listener below, which does the saving.
        versionIcon1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (radioVersion1.isEnabled()) {
                    radioVersion1.setChecked(true);
                }
            }
        });

        versionIcon2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (radioVersion2.isEnabled()) {
                    radioVersion2.setChecked(true);
                }
            }
        });

        versionIcon3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (radioVersion3.isEnabled()) {
                    radioVersion3.setChecked(true);
                }
            }
        });

        versionIcon4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (radioVersion4.isEnabled()) {
                    radioVersion4.setChecked(true);
                }
            }
        });

        versionIcon5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (radioVersion5.isEnabled()) {
                    radioVersion5.setChecked(true);
                }
            }
        });

        versionIcon6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (radioVersion6.isEnabled()) {
                    radioVersion6.setChecked(true);
                }
            }
        });

        // The name handlers mirror the icon handlers, so tapping a row's text has the same effect
        // as tapping its icon.
        versionName1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (radioVersion1.isEnabled()) {
                    radioVersion1.setChecked(true);
                }
            }
        });

        versionName2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (radioVersion2.isEnabled()) {
                    radioVersion2.setChecked(true);
                }
            }
        });

        versionName3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (radioVersion3.isEnabled()) {
                    radioVersion3.setChecked(true);
                }
            }
        });

        versionName4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (radioVersion4.isEnabled()) {
                    radioVersion4.setChecked(true);
                }
            }
        });

        versionName5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (radioVersion5.isEnabled()) {
                    radioVersion5.setChecked(true);
                }
            }
        });

        versionName6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (radioVersion6.isEnabled()) {
                    radioVersion6.setChecked(true);
                }
            }
        });

        // Calls with isChecked false, such as an uncheck, do nothing, so preferences are written
        // only when a radio becomes checked.
        radioVersion1.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    prefs.edit().putString("ActiveAlarmtabVersion", GeneralFunctions.ALARMTAB_VERSION_ALARMTAB).commit();

                    // Restores the page that rows 3 to 6 saved as LastHomeViewPage. If none was
                    // saved it keeps the current HomeViewPage, and if that is absent too it uses
                    // page_home. Example: HomeViewPage is page_home and an alarmflow system
                    // exists; choosing row 3 saves page_home as LastHomeViewPage and switches to
                    // PAGE_FLOORS, and choosing row 1 afterwards brings page_home back.
                    prefs.edit().putString("HomeViewPage", prefs.getString("LastHomeViewPage", prefs.getString("HomeViewPage", "page_home"))).commit();

                    ((MainActivity) getActivity()).setDrawer();
                }
            }
        });

        // Unlike the other rows, this one leaves AlarmSystemType and LastHomeViewPage untouched
        // and always resets HomeViewPage to page_home.
        radioVersion2.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    prefs.edit().putString("ActiveAlarmtabVersion", GeneralFunctions.ALARMTAB_VERSION_TIMETAB).commit();

                    prefs.edit().putString("HomeViewPage", "page_home").commit();

                    ((MainActivity) getActivity()).setDrawer();
                }
            }
        });

        radioVersion3.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {

                    // Refresh only if an alarm system type is already stored
                    boolean refresh = false;
                    if (GeneralFunctions.hasAlarmSystemAlarmflow(getActivity().getApplicationContext())) {

                        // The two reads use different defaults, so they can match only when the
                        // key is stored. Example: a stored 2 gives 2 == 2, which is true; an
                        // absent key gives 1 != 2, which is false.
                        if (prefs.getInt("AlarmSystemType", 1) == prefs.getInt("AlarmSystemType", 2)) {
                            refresh = true;
                        }
                        // Saved before HomeViewPage is overwritten below, so that row 1 can later
                        // return to this page.
                        prefs.edit().putString("LastHomeViewPage", prefs.getString("HomeViewPage", "page_home")).commit();
                    }

                    prefs.edit().putString("ActiveAlarmtabVersion", GeneralFunctions.ALARMTAB_VERSION_SMOKETAB).commit();
                    // Rows 3, 4 and 5 store type 1 and row 6 stores type 2. This write comes after
                    // the refresh test, so the test sees the type that was stored before this
                    // choice.
                    prefs.edit().putInt("AlarmSystemType", 1).commit();

                    prefs.edit().putString("HomeViewPage", MainActivity.PAGE_FLOORS).commit();

                    // On the delayed path, the activity is captured now because getActivity() may
                    // return null once the fragment is detached. The Handler is created on this
                    // listener's thread, the UI thread, so the Runnable runs there as well.
                    if (refresh) {
                        final MainActivity activity = (MainActivity) getActivity();
                        // Update the drawer after 200 ms
                        new Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    // Recolors the drawer background and resets the wallpaper
                                    // before rebuilding the drawer; the immediate path in the else
                                    // branch skips these two steps.
                                    activity.mDrawerLayout.setBackgroundColor(GeneralFunctions.getThemeColor(activity.getApplicationContext()));
                                    GeneralFunctions.setAndroidWallpaper(activity.getApplicationContext());
                                    activity.setDrawer();
                                }
                            }, 200);

                    } else {
                        ((MainActivity) getActivity()).setDrawer();
                    }
                }
            }
        });

        // Follows the same flow as row 3 but stores SMARTHOMETAB. The next time this page is
        // built, setAreas maps that stored value back to ALARMTAB.
        radioVersion4.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {

                    // Refresh only if an alarm system type is already stored
                    boolean refresh = false;
                    if (GeneralFunctions.hasAlarmSystemAlarmflow(getActivity().getApplicationContext())) {
                        if (prefs.getInt("AlarmSystemType", 1) == prefs.getInt("AlarmSystemType", 2)) {
                            refresh = true;
                        }
                        prefs.edit().putString("LastHomeViewPage", prefs.getString("HomeViewPage", "page_home")).commit();
                    }

                    prefs.edit().putString("ActiveAlarmtabVersion", GeneralFunctions.ALARMTAB_VERSION_SMARTHOMETAB).commit();
                    prefs.edit().putInt("AlarmSystemType", 1).commit();

                    prefs.edit().putString("HomeViewPage", MainActivity.PAGE_FLOORS).commit();

                    // As with row 3, the delayed theme refresh happens only when an alarmflow
                    // system exists and a type was already stored.
                    if (refresh) {
                        final MainActivity activity = (MainActivity) getActivity();
                        // Update the drawer after 200 ms
                        new Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    activity.mDrawerLayout.setBackgroundColor(GeneralFunctions.getThemeColor(activity.getApplicationContext()));
                                    GeneralFunctions.setAndroidWallpaper(activity.getApplicationContext());
                                    activity.setDrawer();
                                }
                            }, 200);

                    } else {
                        ((MainActivity) getActivity()).setDrawer();
                    }
                }
            }
        });

        // Follows the same flow as row 3 but stores CARAVANTAB and sets the home page to page_home
        // instead of PAGE_FLOORS.
        radioVersion5.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {

                    // Refresh only if an alarm system type is already stored
                    boolean refresh = false;
                    if (GeneralFunctions.hasAlarmSystemAlarmflow(getActivity().getApplicationContext())) {

                        if (prefs.getInt("AlarmSystemType", 1) == prefs.getInt("AlarmSystemType", 2)) {
                            refresh = true;
                        }
                        prefs.edit().putString("LastHomeViewPage", prefs.getString("HomeViewPage", "page_home")).commit();
                    }

                    prefs.edit().putString("ActiveAlarmtabVersion", GeneralFunctions.ALARMTAB_VERSION_CARAVANTAB).commit();
                    prefs.edit().putInt("AlarmSystemType", 1).commit();

                    // This is the only row from 3 to 6 whose HomeViewPage is not PAGE_FLOORS.
                    prefs.edit().putString("HomeViewPage", "page_home").commit();

                    if (refresh) {
                        final MainActivity activity = (MainActivity) getActivity();
                        // Update the drawer after 200 ms
                        new Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    activity.mDrawerLayout.setBackgroundColor(GeneralFunctions.getThemeColor(activity.getApplicationContext()));
                                    GeneralFunctions.setAndroidWallpaper(activity.getApplicationContext());
                                    activity.setDrawer();
                                }
                            }, 200);

                    } else {
                        ((MainActivity) getActivity()).setDrawer();
                    }
                }
            }
        });

        // Follows the same flow as row 3 but stores MEDICALLTAB with AlarmSystemType 2, and
        // setAreas later maps the stored variant back to ALARMTAB.
        radioVersion6.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {

                    // Refresh only if an alarm system type is already stored
                    boolean refresh = false;
                    if (GeneralFunctions.hasAlarmSystemAlarmflow(getActivity().getApplicationContext())) {
                        if (prefs.getInt("AlarmSystemType", 1) == prefs.getInt("AlarmSystemType", 2)) {
                            refresh = true;
                        }
                        prefs.edit().putString("LastHomeViewPage", prefs.getString("HomeViewPage", "page_home")).commit();
                    }

                    prefs.edit().putString("ActiveAlarmtabVersion", GeneralFunctions.ALARMTAB_VERSION_MEDICALLTAB).commit();
                    // This is the only row that writes type 2. The refresh test above still
                    // compares the value stored before this write.
                    prefs.edit().putInt("AlarmSystemType", 2).commit();

                    prefs.edit().putString("HomeViewPage", MainActivity.PAGE_FLOORS).commit();

                    if (refresh) {
                        final MainActivity activity = (MainActivity) getActivity();
                        // Update the drawer after 200 ms
                        new Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        activity.mDrawerLayout.setBackgroundColor(GeneralFunctions.getThemeColor(activity.getApplicationContext()));
                                        GeneralFunctions.setAndroidWallpaper(activity.getApplicationContext());
                                        activity.setDrawer();
                                    }
                                }, 200);

                    } else {
                        ((MainActivity) getActivity()).setDrawer();
                    }
                }
            }
        });

        // Vibrates, when enabled, on every change, then stores the new state.
        hintCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (prefs.getBoolean("CentralVibrateActive", false))
                    vib.vibrate(30);

                // This is the same key onCreateView reads, so the checkbox shows the saved state
                // whenever the page is rebuilt.
                prefs.edit().putBoolean("ShowAlarmflowStartup", isChecked).commit();
            }
        });

        // Vibration comes before navigation so that the feedback matches the tap even though the
        // page is replaced.
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (prefs.getBoolean("CentralVibrateActive", false))
                    vib.vibrate(30);

                // Instant system is no alarmflow
                if (!GeneralFunctions.isAlarmSystemInstant2(getActivity().getApplicationContext())) {

                    ((MainActivity) getActivity()).historyAdd(MainActivity.PAGE_SETTINGS_AREA_APPLICATION, 0);
                    ((MainActivity) getActivity()).SelectItem(MainActivity.PAGE_SETTINGS_ALARMFLOW, 0, true);

                } else {
                    ((MainActivity) getActivity()).SelectItem(MainActivity.PAGE_SETTINGS, 0, true);
                }
            }
        });
    }


    /**
     * Nothing needs saving on pause, because every listener above commits its change immediately.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
