/*
 * Builds the favorites screen from indexed entries in the "AlarmTab_Prefs" preferences, inflating
 * one row per stored favorite into favoritesList. The row layout depends on "AlarmSystemType":
 * type 1 uses a layout without checkboxes, while any other type adds three checkboxes bound to
 * that favorite's per-index boolean settings. Tapping a row, the add button or a checkbox calls
 * back into the hosting MainActivity or writes straight to preferences. When two or fewer
 * favorites exist, a help page is scheduled through MainActivity's infoHandler and infoRunnable.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Fragment for the favorites list
 */
public class FavoritesActivity extends Fragment {

    public static final String ITEM_NAME = "itemName";

    /**
     * Shared by onCreateView and every listener it registers; the listeners read it later, when
     * they fire.
     */
    SharedPreferences prefs;
    private LinearLayout buttonAdd;
    LinearLayout favoritesList;
    private Vibrator vib;
    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Initialize vars
        prefs = getActivity().getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        // Vibrate
        this.vib = (Vibrator) this.getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.favorites_activity, container, false);

        // Initialize View Vars
        buttonAdd = (LinearLayout)rootView.findViewById(R.id.buttonAdd);
        favoritesList = (LinearLayout)rootView.findViewById(R.id.favoritesList);
        TextView helloText = (TextView)rootView.findViewById(R.id.favoriteEmptyText);


        SharedPreferences PREF = prefs;
        // Favorites are stored as favoriteName0..favoriteNameN-1 and so on, so this count bounds
        // every indexed key read below.
        final int faviterecentcount = PREF.getInt("favoriteCount",0);
        //SET ON CLICK LISTENERS
        if (faviterecentcount>0) {
            helloText.setVisibility(View.GONE);
            for (int a = 0; a < faviterecentcount;a++)
            {
                // With no stored value the type defaults to 1, which selects the layout without
                // checkboxes.
                int AlarmSystemType = PREF.getInt("AlarmSystemType", 1);
                View LayoutArea = null;
                // The checkboxes stay null for system type 1, which is why every later use is
                // guarded with a null check.
                CheckBox cWithoutDelay = null, cMaxVolume = null, cPartlyOpen = null;
                if (AlarmSystemType == 1) {
                    LayoutArea = inflater.inflate(R.layout.list_item9_2, container, false);
                } else {
                    LayoutArea = inflater.inflate(R.layout.list_item9, container, false);
                    cWithoutDelay = (CheckBox) LayoutArea.findViewById(R.id.listItemCheckbox);
                    cMaxVolume = (CheckBox) LayoutArea.findViewById(R.id.listItemCheckbox2);
                    cPartlyOpen = (CheckBox) LayoutArea.findViewById(R.id.listItemCheckbox3);
                }
                TextView ItemName = (TextView)LayoutArea.findViewById(R.id.listItemTitle);
                ImageView imgList = (ImageView) LayoutArea.findViewById(R.id.listPicto);
                View border_top = LayoutArea.findViewById(R.id.border_top);
                // Only the first row shows its top border, giving the list a single top edge.
                if (a==0) {
                    border_top.setVisibility(View.VISIBLE);
                }

                String favsName = prefs.getString("favoriteName"+a,"");
                int favsType = prefs.getInt("favoriteType"+a,0);
                String favsNameCaption = prefs.getString("favoriteNameCaption"+a,"");
                boolean favsMaxVolume = prefs.getBoolean("favoriteMaxVolume"+a,false);
                boolean favsWithoutDelay = prefs.getBoolean("favoriteWithoutDelay"+a,false);
                boolean favsPartlyOpen = prefs.getBoolean("favoritePartlyOpen"+a,false);
                // The initial state is set before the change listeners are attached below, so
                // restoring stored values does not trigger a write back to preferences.
                if (cWithoutDelay!=null)
                cWithoutDelay.setChecked(favsWithoutDelay);
                if (cMaxVolume!=null)
                cMaxVolume.setChecked(favsMaxVolume);
                if (cPartlyOpen!=null)
                cPartlyOpen.setChecked(favsPartlyOpen);
                String favsNameToShow = "";
                // Rows from index 1 show their stored caption. Row 0 always shows the
                // default_favorite1 string, whatever caption is stored for it.
                if (a>=1) {
                    favsNameToShow = favsNameCaption;
                }
                else if (a==0)
                {
                    favsNameToShow = getString(R.string.default_favorite1);
                }
                else
                    favsNameToShow = "";
                // The row icon is chosen by MainActivity.getFavoritePicto from the stored favorite
                // type, which defaults to 0.
                imgList.setImageResource(((MainActivity) getActivity()).getFavoritePicto(favsType));
                ItemName.setText(favsNameToShow);
                // Copied into a final local so the anonymous listener captures this row's index
                // rather than the changing loop variable.
                final int pos = a;
                LayoutArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (prefs.getBoolean("CentralVibrateActive", false))
                            vib.vibrate(30);
                        ((MainActivity)getActivity()).showFavoriteInfo(pos);
                    }
                });
                final int pos2 = a;
                if (cWithoutDelay!=null) {
                    cWithoutDelay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (prefs.getBoolean("CentralVibrateActive", false))
                                vib.vibrate(30);
                            // Each toggle is committed immediately under the row's index, e.g. row
                            // 3 writes "favoriteWithoutDelay3".
                            prefs.edit().putBoolean("favoriteWithoutDelay"+pos2,isChecked).commit();
                        }
                    });
                }
                if (cMaxVolume!=null) {
                    cMaxVolume.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (prefs.getBoolean("CentralVibrateActive", false))
                                vib.vibrate(30);
                            prefs.edit().putBoolean("favoriteMaxVolume"+pos2,isChecked).commit();
                        }
                    });
                }

                if (cPartlyOpen!=null) {
                    cPartlyOpen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (prefs.getBoolean("CentralVibrateActive", false))
                                vib.vibrate(30);
                            prefs.edit().putBoolean("favoritePartlyOpen"+pos2,isChecked).commit();
                        }
                    });
                }
                favoritesList.addView(LayoutArea);
            }
        }

        // Button Add
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (prefs.getBoolean("CentralVibrateActive", false))
                    vib.vibrate(30);
                // The alpha dip serves as press feedback; after 50 ms it is restored and the text
                // input for a new favorite is opened.
                buttonAdd.setAlpha(0.7f);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        buttonAdd.setAlpha(1f);
                        ((MainActivity)getActivity()).showInput("text","new_favorite",0);
                    }
                }, 50);
            }
        });

        // With zero, one or two favorites, the favorites help page is shown after 500 ms. The
        // handler and runnable are stored on MainActivity rather than in this fragment.
        if (faviterecentcount<=2) {
            ((MainActivity) getActivity()).infoHandler = new Handler();
            ((MainActivity) getActivity()).infoRunnable = new Runnable() {
                public void run() {
                    ((MainActivity) getActivity()).showHelp(MainActivity.PAGE_SETTINGS_FAVORITES);
                }
            };
            ((MainActivity) getActivity()).infoHandler.postDelayed(((MainActivity) getActivity()).infoRunnable, 500);
        }
        // Recorded on every view creation, not only the first.
        prefs.edit().putBoolean("FirstOpenedFavorites", true).commit();
        return rootView;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onResume() {
        super.onResume();
    }









}
