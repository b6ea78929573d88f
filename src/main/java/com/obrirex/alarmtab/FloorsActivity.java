/*
 * Shows the floors list from indexed "floorName"/"floorNameCaption"/"floorView" entries in the
 * "AlarmTab_Prefs" preferences, one inflated row per stored floor. Each row opens the floor's
 * details and offers up and down arrows that call MainActivity.changeFloorPos and then resetList.
 * resetList shows a progress message, waits 600 ms, then clears the rows, rebuilds them with
 * getList, and restores the scroll position. The inflater and container from onCreateView are kept
 * in fields so getList can run again later from resetList. Other buttons hand off to MainActivity
 * for the floor view, the area overview and adding a floor.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Fragment for the floors list
 */
public class FloorsActivity extends Fragment {

    public static final String ITEM_NAME = "itemName";

    SharedPreferences prefs;
    /**
     * Saved from onCreateView because getList also runs later, from resetList, when no inflate
     * arguments are passed in.
     */
    private ViewGroup mainContainer;
    private LayoutInflater mainInflater;
    private LinearLayout buttonAdd;
    private LinearLayout floorsList;
    private ScrollView scrollFloors;
    private TextView floorsEmptyText, floorsChangeInfo;
    private RelativeLayout optionFloorView, areaOverviewButton;
    private Vibrator vib;
    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Initialize vars
        prefs = getActivity().getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        // Vibrate
        this.vib = (Vibrator) this.getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        this.mainInflater = inflater;
        this.mainContainer = container;

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.floors_activity, container, false);

        // Initialize View Vars
        buttonAdd = (LinearLayout)rootView.findViewById(R.id.buttonAdd);
        optionFloorView = (RelativeLayout)rootView.findViewById(R.id.optionFloorView);
        floorsEmptyText = (TextView)rootView.findViewById(R.id.floorsEmptyText);
        floorsChangeInfo = (TextView) rootView.findViewById(R.id.floorChangeInfo);
        floorsList = (LinearLayout)rootView.findViewById(R.id.floorsList);
        scrollFloors = (ScrollView)rootView.findViewById(R.id.scrollFloors);
        areaOverviewButton = (RelativeLayout)rootView.findViewById(R.id.areaOverviewButton);

        // Must run after the view fields above are assigned, since getList writes to floorsList,
        // floorsEmptyText and floorsChangeInfo.
        getList();

        optionFloorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (prefs.getBoolean("CentralVibrateActive", false))
                    vib.vibrate(30);
                ((MainActivity)getActivity()).showFloorView();
            }
        });

        areaOverviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (prefs.getBoolean("CentralVibrateActive", false))
                    vib.vibrate(30);
                ((MainActivity)getActivity()).SelectItem(MainActivity.PAGE_FLOORS, 0, true);
            }
        });

        // Button Add
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (prefs.getBoolean("CentralVibrateActive", false))
                    vib.vibrate(30);
                buttonAdd.setAlpha(0.7f);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        buttonAdd.setAlpha(1f);
                        ((MainActivity)getActivity()).showFloorAdd();
                    }
                }, 50);
            }
        });


        prefs.edit().putBoolean("FirstOpenedFloors", true).commit();
        return rootView;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onResume() {
        super.onResume();
    }

    private void resetList() {
        // Captured before the rows are removed, because clearing the list resets the scroll, so
        // the same offset can be reapplied after rebuilding.
        final int scrollY = scrollFloors.getScrollY();
        ((MainActivity)getActivity()).showProgress(getResources().getString(R.string.changing_position), false);

        ((MainActivity)getActivity()).progressHandler = new Handler();
        ((MainActivity)getActivity()).progressRunnable = new Runnable() {
            public void run() {

                // Without clearing, getList would append a second full set of rows after the old
                // ones.
                floorsList.removeAllViews();
                getList();
                scrollFloors.scrollTo(0, scrollY);
                ((MainActivity)getActivity()).hideProgress();
            }
        };
        ((MainActivity)getActivity()).progressHandler.postDelayed(((MainActivity)getActivity()).progressRunnable, 600);

    }
    private void getList()
    {

        SharedPreferences PREF = prefs;
        // Floors are indexed 0..floorCount-1 in preferences; zero or a missing count takes the
        // empty branch below.
        final int floorscount = PREF.getInt("floorCount",0);
        if (floorscount>0) {
            floorsEmptyText.setVisibility(View.GONE);
            for (int a = 0; a < floorscount;a++)
            {

                // The saved container is passed only for layout parameters; attachToRoot is false,
                // so the row is added explicitly at the end of the loop.
                final View LayoutArea = mainInflater.inflate(R.layout.list_item3, mainContainer, false);
                LinearLayout item_line = (LinearLayout) LayoutArea.findViewById(R.id.item_line);
                View arrow_up = LayoutArea.findViewById(R.id.arrow_up);
                View arrow_down = LayoutArea.findViewById(R.id.arrow_down);
                TextView ItemName = (TextView)LayoutArea.findViewById(R.id.listItemTitle);
                ImageView imgList = (ImageView) LayoutArea.findViewById(R.id.listPicto);
                View border_top = LayoutArea.findViewById(R.id.border_top);
                if (a==0) {
                    border_top.setVisibility(View.VISIBLE);
                }
                String floorname = prefs.getString("floorName"+a,"");

                String floornamecaption = prefs.getString("floorNameCaption"+a,"");
                // 1 = individual view, 0 = list view
                int floorview = prefs.getInt("floorView"+a,1);


                String showFloorName = floornamecaption;
                // A stored floorView of 0 gives the list icon; any other value, including the
                // default 1, gives the individual icon.
                imgList.setImageResource(floorview == 0 ? R.drawable.picto_floor_list : R.drawable.picto_floor_individual);
                ItemName.setText(showFloorName);
                final int pos = a;
                // The click listener sits on item_line rather than the whole row, so presses on
                // the arrows do not also open the floor.
                item_line.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (prefs.getBoolean("CentralVibrateActive", false))
                            vib.vibrate(30);
                        ((MainActivity)getActivity()).showFloorInfo(pos);
                    }
                });
                boolean addup = true, adddown = true;
                // With several floors, the first row loses its up arrow and the last row loses its
                // down arrow; for two floors, row 0 hides up and row 1 hides down. Middle rows
                // keep both.
                if (floorscount>1) {
                    if (a==0) {
                        arrow_up.setVisibility(View.GONE);
                        addup = false;
                    }
                    else if (a==floorscount-1) {
                        arrow_down.setVisibility(View.GONE);
                        adddown = false;
                    }
                }
                else
                {
                    // A single floor cannot be reordered, so both arrows and the reordering hint
                    // are hidden.
                    arrow_up.setVisibility(View.GONE);
                    arrow_down.setVisibility(View.GONE);
                    floorsChangeInfo.setVisibility(View.GONE);
                    adddown = false;
                    addup = false;
                }

                if (addup) {
                    final int pos2 = a;
                    arrow_up.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (prefs.getBoolean("CentralVibrateActive", false))
                                vib.vibrate(30);
                            ((MainActivity) getActivity()).changeFloorPos(pos2, false);
                            resetList();
                        }
                    });
                }

                if (adddown) {
                    final int pos3 = a;
                    arrow_down.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (prefs.getBoolean("CentralVibrateActive", false))
                                vib.vibrate(30);
                            ((MainActivity) getActivity()).changeFloorPos(pos3, true);
                            resetList();
                        }
                    });
                }

                floorsList.addView(LayoutArea);
            }
        }
        else
        {
            // With no floors the reordering hint is hidden, while floorsEmptyText keeps whatever
            // visibility the layout gives it.
            floorsChangeInfo.setVisibility(View.GONE);
        }
    }

}
