/*
 * Lets the user choose which page is stored as the start page: the home page, or one floor out of
 * those flagged for this view. onCreateView reads the floor list from the "AlarmTab_Prefs"
 * preferences, keeps only floors whose "floorView" value is 1, and restores the saved choice,
 * falling back to home or to the first floor when it no longer fits. Two clickable rows and two
 * checkboxes act as one radio pair, with the flags lineHomePressed and lineGroundPressed telling
 * the checkbox listeners whether a row click caused the change. Each change is written back at
 * once with commit().
 */
package com.obrirex.alarmtab;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import java.util.ArrayList;

public class HomeViewActivity extends Fragment {

    public static final String ITEM_NAME = "itemName";

    private RelativeLayout buttonHome;
    private RelativeLayout buttonGround;

    private LinearLayout groundSelection;
    private Spinner groundSpinner;

    private CheckBox checkboxHome;
    private CheckBox checkboxGround;

    private ArrayList<String> arrayGroundNames;
    private ArrayList<String> arrayGroundCaptions;
    private ArrayList<Integer> arrayGroundPos;

    private String[] groundEntries;
    private String[] groundEntriesValues;

    /**
     * A row click sets its flag just before it changes the checkboxes, so the checkbox listeners
     * can tell that from a direct tap; each checkbox listener clears only its own flag.
     */
    private boolean lineHomePressed = false;
    private boolean lineGroundPressed = false;

    SharedPreferences prefs;
    private Vibrator vib;


    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)  {

        prefs = getActivity().getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        vib = (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        View rootView = inflater.inflate(
                R.layout.homeview_activity, container, false);

        // Objekte deklarieren
        buttonHome = (RelativeLayout) rootView.findViewById(R.id.homeviewHome);
        buttonGround = (RelativeLayout) rootView.findViewById(R.id.homeviewGround);

        checkboxHome = (CheckBox) rootView.findViewById(R.id.checkboxHomeviewHome);
        checkboxGround = (CheckBox) rootView.findViewById(R.id.checkboxHomeviewGround);

        groundSelection = (LinearLayout) rootView.findViewById(R.id.homeviewGroundSelection);
        groundSpinner = (Spinner) rootView.findViewById(R.id.homeviewGroundSpinner);

        arrayGroundNames = new ArrayList<String>();
        arrayGroundCaptions = new ArrayList<String>();
        arrayGroundPos = new ArrayList<Integer>();

        // Floors are stored as indexed keys up to floorCount; with a count of 0 the lists stay
        // empty and the floor option is disabled below.
        int floors = prefs.getInt("floorCount", 0);

        if (floors > 0) {
            int fPos[] = new int[floors];
            String fName[] = new String[floors];
            String fNameCaption[] = new String[floors];

            for (int i = 0; i < floors; i++) {

                int fP = prefs.getInt("floorView"+i, 0);
                String fT = prefs.getString("floorName"+i, "");
                String fNC = prefs.getString("floorNameCaption"+i, "");

                fName[i] = fT;
                fNameCaption[i] = fNC;
                fPos[i] = fP;

                // Only floors with floorView 1 enter the three parallel lists, and their original
                // index is kept; e.g. floorView0=1, floorView1=0, floorView2=1 gives
                // arrayGroundPos [0, 2].
                if (fP == 1) {
                    arrayGroundNames.add(fT);		// Konkreter Name für Ansicht
                    arrayGroundCaptions.add(fNC);   // allgemeine Caption für Ansicht
                    arrayGroundPos.add(Integer.valueOf(i));
                }
            }
        }

        // Defaults: home page, no floor name and floor index 0 when nothing is saved yet.
        String viewPage = prefs.getString("HomeViewPage", "page_home");
        String viewGround = prefs.getString("HomeViewGround", "");
        int viewPos = prefs.getInt("HomeViewPos", 0);


        // These setChecked calls run before the change listeners are registered further down, so
        // they do not vibrate or write preferences.
        if (viewPage.equals("page_home")) {
            checkboxHome.setChecked(true);
            groundSelection.setVisibility(View.GONE);

        }
        else {
            // A saved floor page is kept only if at least one floor qualifies; otherwise the
            // choice is reset to home and persisted, so the stored value matches the screen.
            if (floors > 0) {
                if (arrayGroundNames.size() > 0) {
                    checkboxGround.setChecked(true);
                }
                else {
                    checkboxHome.setChecked(true);
                    groundSelection.setVisibility(View.GONE);
                    prefs.edit().putString("HomeViewPage", "page_home").commit();
                }
            }
            else {
                checkboxHome.setChecked(true);
                groundSelection.setVisibility(View.GONE);
                prefs.edit().putString("HomeViewPage", "page_home").commit();
            }
        }

        if (floors > 0) {
            // Spinnerfüllen
            if (arrayGroundNames.size() <= 0) {
                buttonGround.setEnabled(false);
                checkboxGround.setEnabled(false);
                buttonGround.setAlpha((float) 0.3);
                checkboxGround.setAlpha((float) 0.3);
            }
            else {
                groundEntries = new String[arrayGroundNames.size()];
                groundEntriesValues = new String[arrayGroundNames.size()];

                int viewArrayPos = -1;

                // The saved floor counts as found only if both its name and its original floor
                // index match, so two floors with the same name are still told apart.
                for (int j=0; j<arrayGroundCaptions.size(); j++) {
                    groundEntries[j] = arrayGroundNames.get(j);
                    groundEntriesValues[j] = arrayGroundCaptions.get(j);
                    int viewPos1 = arrayGroundPos.get(j);
                    if (arrayGroundNames.get(j).equals(viewGround) && viewPos1 == viewPos) viewArrayPos = j;
                }

                // No match, e.g. after the saved floor was removed or unflagged: the first
                // qualifying floor is selected and saved as the new choice.
                if (viewArrayPos < 0) {
                    viewArrayPos = 0;
                    prefs.edit().putString("HomeViewGround", arrayGroundNames.get(0)).commit();
                    prefs.edit().putInt("HomeViewPos", arrayGroundPos.get(0)).commit();
                }


                // The spinner shows the captions, not the names; its positions line up with
                // arrayGroundNames and arrayGroundPos, which the selection listener relies on.
                ArrayAdapter<String> groundEntriesValuesList = new ArrayAdapter<String>(
                        getActivity(), R.layout.spinner_small_item, groundEntriesValues);
                groundEntriesValuesList.setDropDownViewResource(R.layout.spinner_dropdown_item);
                groundSpinner.setAdapter(groundEntriesValuesList);
                groundSpinner.setSelection(viewArrayPos);
            }
        }
        else {
            buttonGround.setEnabled(false);
            checkboxGround.setEnabled(false);
            buttonGround.setAlpha((float)0.3);
            checkboxGround.setAlpha((float)0.3);
        }


        // A row click on an unchecked home row sets lineHomePressed, so unchecking the floor box
        // skips its listener's logic, and checking the home box then hides the floor selection and
        // clears the flag.
        buttonHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(prefs.getBoolean("CentralVibrateActive", false)) vib.vibrate(30);

                if(!checkboxHome.isChecked()) {
                    lineHomePressed = true;
                    checkboxGround.setChecked(false);
                    checkboxHome.setChecked(true);
                }
            }
        });

        // Mirror of the home row: lineGroundPressed makes the home listener ignore its uncheck,
        // and the floor listener shows the spinner.
        buttonGround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(prefs.getBoolean("CentralVibrateActive", false)) vib.vibrate(30);

                if(!checkboxGround.isChecked()) {
                    lineGroundPressed = true;
                    checkboxHome.setChecked(false);
                    checkboxGround.setChecked(true);
                }
            }
        });

        // Every state change, including ones made by setChecked from the other listener, runs this
        // listener again and may vibrate once more.
        checkboxHome.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(prefs.getBoolean("CentralVibrateActive", false)) vib.vibrate(30);

                if(lineHomePressed) {
                    lineHomePressed = false;
                    buttonView.setChecked(true);
                    groundSelection.setVisibility(View.GONE);
                }
                else {
                    if (!lineGroundPressed) {
                        // Direct tap that checks home: uncheck the floor box, whose listener then
                        // finds home checked and does nothing but vibrate.
                        if(isChecked) {
                            checkboxGround.setChecked(false);
                            groundSelection.setVisibility(View.GONE);
                        }
                        else {
                            // Direct tap that unchecks home while the floor box is unchecked too:
                            // home is checked again, so one of the two always stays selected; that
                            // re-check runs this listener once more with isChecked true.
                            if (!checkboxGround.isChecked()) {
                                buttonView.setChecked(true);
                                groundSelection.setVisibility(View.GONE);
                            }
                        }
                    }
                }

                // Only the checked state writes, so the uncheck half of a switch leaves the stored
                // page to the other listener.
                if(isChecked) prefs.edit().putString("HomeViewPage", "page_home").commit();

            }
        });

        checkboxGround.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(prefs.getBoolean("CentralVibrateActive", false)) vib.vibrate(30);

                // Same rules as the home listener, but the floor selection is made visible instead
                // of hidden.
                if(lineGroundPressed) {
                    lineGroundPressed = false;
                    buttonView.setChecked(true);
                    groundSelection.setVisibility(View.VISIBLE);
                }
                else {
                    if (!lineHomePressed) {
                        if (isChecked) {
                            checkboxHome.setChecked(false);
                            groundSelection.setVisibility(View.VISIBLE);
                        } else {
                            if (!checkboxHome.isChecked()) {
                                buttonView.setChecked(true);
                                groundSelection.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }

                // Stores MainActivity.PAGE_FLOORS as the page; which floor is shown comes from
                // HomeViewGround and HomeViewPos.
                if(isChecked) prefs.edit().putString("HomeViewPage", MainActivity.PAGE_FLOORS).commit();

            }
        });

        groundSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
            {
                if(prefs.getBoolean("CentralVibrateActive", false)) vib.vibrate(30);

                // Saves both the name and the original floor index of the chosen entry, the same
                // pair the restore loop above matches against.
                prefs.edit().putString("HomeViewGround", arrayGroundNames.get(groundSpinner.getSelectedItemPosition())).commit();
                prefs.edit().putInt("HomeViewPos", arrayGroundPos.get(pos)).commit();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        // Set to true each time the view is created.
        prefs.edit().putBoolean("FirstOpenedHomeview", true).commit();

        return rootView;
    }


    @Override
    public void onResume () {
        super.onResume();
    }



}
