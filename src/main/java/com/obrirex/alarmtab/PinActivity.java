/*
 * Builds the PIN management screen from stored preferences. It shows one master PIN row when
 * "optionMasterPIN" is set, then one row per stored user PIN, indexed from 0 to PINCount minus
 * one. Each row's title and subtext come from keys formed by appending the index, and a tap passes
 * that index to MainActivity. Without a master PIN the user list is dimmed and its rows disabled,
 * and the add button shows an info message instead of opening the PIN dialog.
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
import android.widget.TextView;

public class PinActivity extends Fragment {

    public static final String ITEM_NAME = "itemName";
    private TextView emptyText;
    private LinearLayout buttonAdd;
    private LinearLayout buttonAddMaster;
    private TextView emptyTextMaster;
    private LinearLayout pinContent;
    private LinearLayout pinContentMaster;
    private Vibrator vib;
    SharedPreferences prefs;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        prefs = getActivity().getSharedPreferences("AlarmTab_Prefs", getActivity().MODE_PRIVATE);
        vib = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        View rootView = inflater.inflate(R.layout.pin_activity, container, false);

        emptyText = (TextView) rootView.findViewById(R.id.pinEmptyText);
        emptyTextMaster = (TextView) rootView.findViewById(R.id.pinMasterEmptyText);
        pinContent = (LinearLayout) rootView.findViewById(R.id.pinContent);
        pinContentMaster = (LinearLayout) rootView.findViewById(R.id.pinContentMaster);
        buttonAdd = (LinearLayout) rootView.findViewById(R.id.buttonAdd);
        buttonAddMaster = (LinearLayout) rootView.findViewById(R.id.buttonAddMaster);

        // Declared final because the add-button listener below reads it when tapped. It is read
        // only once, so a changed setting takes effect only in a new view.
        final boolean masterPIN = prefs.getBoolean("optionMasterPIN", false);

        String masterPINUser = prefs.getString("masterPINUser", "");

        if(masterPIN) {
            // hide master PIN empty text
            emptyTextMaster.setVisibility(View.GONE);
            // With a master PIN present, its add button is hidden, so only one master row can
            // appear.
            buttonAddMaster.setVisibility(View.GONE);

            // add pin to list
            final View pinView = inflater.inflate(R.layout.list_item8, container, false);
            final TextView listText = (TextView) pinView.findViewById(R.id.listItemTitle);
            final TextView listText2 = (TextView) pinView.findViewById(R.id.listItemSubtext);
            final ImageView listPicto = (ImageView) pinView.findViewById(R.id.listPicto);
            View pinBorder = pinView.findViewById(R.id.border_top);

            // make top separator visible
            pinBorder.setVisibility(View.VISIBLE);

            // User Name
            String pinTitle = getString(R.string.master_pin);
            String pinSubtext = masterPINUser;

            listPicto.setImageResource(R.drawable.picto_arming_type_pin);
            listText.setText(pinTitle);
            listText2.setText(pinSubtext);

            // The master row passes -1, while user rows pass their own index.
            pinView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Vibrate device
                    if (prefs.getBoolean("CentralVibrateActive", false)) {
                        vib.vibrate(30);
                    }
                    ((MainActivity) getActivity()).askPINChoiseDialog(-1);
                }
            });

            pinContentMaster.addView(pinView);

        }
        else {
            // Master PIN is not set
            pinContent.setAlpha(0.50f);
            // Disabling a LinearLayout does not reach its children, so each user row is also
            // disabled below; the alpha only dims them.
            pinContent.setEnabled(false);
            buttonAdd.setAlpha(0.50f);
        }

        // get total PIN-userCodeMap size
        int PINCount = prefs.getInt("PINCount", 0);
        if(PINCount > 0) {
            emptyText.setVisibility(View.GONE);
        }

        // add new PIN entries until total PIN-userCodeMap size is reached
        for(int index = 0; index < PINCount; index++) {
            // add pin to list
            final View pinView = inflater.inflate(R.layout.list_item8, container, false);
            final TextView listText = (TextView) pinView.findViewById(R.id.listItemTitle);
            final TextView listText2 = (TextView) pinView.findViewById(R.id.listItemSubtext);
            final ImageView listPicto = (ImageView) pinView.findViewById(R.id.listPicto);
            View pinBorder = pinView.findViewById(R.id.border_top);

            // Only the first row shows its top border, giving one separator above the list.
            if(index == 0) {
                // make top separator visible
                pinBorder.setVisibility(View.VISIBLE);
                // make top separator visible
                pinBorder.setVisibility(View.VISIBLE);
            }

            // get data for PIN item
            // User name/alias
            String pinUser = prefs.getString("PINUser" + index, "");
            // PIN code
            String pinCode = prefs.getString("PINValue" + index, "");
            // PIN favorites count
            int favCount = prefs.getInt("PINFavoriteCount" + index, 0);

            // User Name
            String pinCodeText = getString(R.string.pin_code);
            // Numbering starts at 1, so index 0 shows the pin_code text, then " 1 | " and the
            // alias.
            String pinTitle = pinCodeText + " " + (index + 1) + " | " + pinUser;
            String pinSubtext = "";

            // Favourite captions are joined with " | ". For index 0 with two favourites, the keys
            // "PINFavorite0Name0" and "PINFavorite0Name1" give "first | second".
            if(favCount > 0) {
                for(int i=0; i < favCount; i++) {
                    // separate multiple items
                    if(i > 0) {
                        pinSubtext = pinSubtext + " | ";
                    }
                    // favorites keys
                    String favoriteKey = prefs.getString("PINFavorite" + index + "Name" + i, "");
                    String caption = SensorFunctions.getFavoriteCaption(getActivity().getApplicationContext(), favoriteKey);
                    pinSubtext = pinSubtext + caption;
                }
            }
            else {
                pinSubtext = getString(R.string.no_favorites);
            }

            // Item Icon
            listPicto.setImageResource(R.drawable.picto_arming_type_pin);
            // listText
            listText.setText(pinTitle);
            // listText2
            listText2.setText(pinSubtext);

            // Final copy of the index for the click listener.
            final int pos = index;
            pinView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Vibrate device
                    if (prefs.getBoolean("CentralVibrateActive", false)) {
                        vib.vibrate(30);
                    }
                    ((MainActivity) getActivity()).askPINChoiseDialog(pos);
                }
            });

            // Rows stay in the list but accept no clicks while no master PIN is set.
            if(!masterPIN) {
                // Master PIN is not set --> disable list item
                pinView.setEnabled(false);
            }

            pinContent.addView(pinView);
        }
        // master PIN add button
        buttonAddMaster.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Vibrate device
                if (prefs.getBoolean("CentralVibrateActive", false)) {
                    vib.vibrate(30);
                }
                // Dims to 0.7 and restores full opacity after 50 ms as tap feedback before the
                // dialog opens. The Handler posts to the thread that created it.
                buttonAddMaster.setAlpha(0.7f);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        buttonAddMaster.setAlpha(1f);
                        ((MainActivity) getActivity()).setPINDialog("default", true);
                    }
                }, 50);
            }
        });

        // normal PIN add button
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Vibrate device
                if (prefs.getBoolean("CentralVibrateActive", false)) {
                    vib.vibrate(30);
                }
                // Opens the dialog only when a master PIN exists; otherwise the info dialog is
                // shown.
                if(masterPIN){
                    buttonAdd.setAlpha(0.7f);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            buttonAdd.setAlpha(1f);
                            ((MainActivity) getActivity()).setPINDialog("default", false);
                        }
                    }, 50);
                }
                else {
                    // Show Info Dialog: No master PIN is set
                    ((MainActivity) getActivity()).showInfo(getString(R.string.no_master_pin_headline), getString(R.string.no_master_pin_text));
                }
            }
        });



        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
