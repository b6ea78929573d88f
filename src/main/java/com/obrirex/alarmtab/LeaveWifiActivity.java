/*
 * Shows the saved leave-wifi device list and the countdown and arming-option settings, all read
 * from the "AlarmTab_Prefs" shared preferences, and passes user actions on to MainActivity.
 * onCreateView inflates the layout, fills the two setting subtexts, wires the click handlers and
 * builds the preference listener. onStart registers that listener and builds the list, and onStop
 * unregisters it. Devices are stored under indexed keys such as leaveWifiCaption0 and
 * leaveWifiIP0, up to the "leaveWifiCount" value. Writing true to "RefreshLeaveWifiHome3" makes
 * the listener rebuild the list.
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
import android.widget.TextView;

public class LeaveWifiActivity extends Fragment {

    /**
     * Assigned in onCreateView, so onStart, onStop and the click handlers all need onCreateView to
     * have run first.
     */
    SharedPreferences prefs;

    /**
     * Registered only between onStart and onStop, so refresh requests made while the fragment is
     * stopped are not seen until the list is rebuilt in the next onStart.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;

    private LinearLayout lWContent;
    private LinearLayout buttonAdd;
    private RelativeLayout leaveWifiCountdown;
    private RelativeLayout leaveWifiArmingOption;
    private TextView emptyText;
    private TextView subtextCountdown;
    private TextView subtextArmingOption;

    /**
     * The inflater and container are kept so that setDeviceList can inflate rows outside
     * onCreateView.
     */
    private ViewGroup mainContainer;
    private LayoutInflater mainInflater;

    /**
     * Cached device count, read again from preferences on every list rebuild.
     */
    private int lWCount = 0;

    public static final String ITEM_NAME = "itemName";
    private Vibrator vib;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        mainInflater = inflater;
        mainContainer = parent;
        // LockScreen opens the same preference file, so keys written there and here share one
        // store.
        prefs = getActivity().getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        vib = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        View v = inflater.inflate(R.layout.leave_wifi_activity, parent, false);

        lWContent = (LinearLayout)v.findViewById(R.id.voiceCommandsContent);
        leaveWifiCountdown = (RelativeLayout)v.findViewById(R.id.leaveWifiCountdown);
        leaveWifiArmingOption = (RelativeLayout)v.findViewById(R.id.leaveWifiArmingOption);
        buttonAdd = (LinearLayout)v.findViewById(R.id.buttonAdd);
        subtextCountdown=(TextView)v.findViewById(R.id.subtextCountdown);
        subtextArmingOption=(TextView)v.findViewById(R.id.subtextArmingOption);

        LinearLayout leaveWifiOptions = (LinearLayout)v.findViewById(R.id.leaveWifiOptions);
        TextView buttonText = (TextView)v.findViewById(R.id.buttonText);

        lWCount = prefs.getInt("leaveWifiCount", 0);

        // read settings
        int countdown = prefs.getInt("leaveWifiCountdown", 10);
        String armingOption = prefs.getString("leaveWifiArmingOption", getString(R.string.default_favorite1));

        // show if needed
        if (lWCount>0) {
            buttonText.setText(R.string.add_leave_wifi);
        } else {
            buttonText.setText(R.string.add_leave_wifi);
        }


        // show in subtexts
        if (countdown==0)
            subtextCountdown.setText(getResources().getString(R.string.no_delay));
        else if (countdown==1)
            subtextCountdown.setText(countdown +" "+getResources().getString(R.string.second));
        else
            subtextCountdown.setText(countdown +" "+getResources().getString(R.string.seconds));

        // The stored option is a key, and SensorFunctions turns it into a readable caption.
        String caption = SensorFunctions.getFavoriteCaption(getActivity().getApplicationContext(), armingOption);
        subtextArmingOption.setText(caption);


        leaveWifiCountdown.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // Haptic feedback is given only when the central vibrate setting is on, and the
                // same check is repeated in every click handler.
                if (prefs.getBoolean("CentralVibrateActive", false))
                    vib.vibrate(30);

                ((MainActivity)getActivity()).showPickerLeaveWifi(0);
            }});

        leaveWifiArmingOption.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                if (prefs.getBoolean("CentralVibrateActive", false))
                    vib.vibrate(30);

                ((MainActivity)getActivity()).selectLeaveWifiArmingOption(0);
            }});


        buttonAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                if (prefs.getBoolean("CentralVibrateActive", false))
                    vib.vibrate(30);

                // Writing false and then true makes sure the stored value really changes, so
                // preference listeners for StartPingNetwork are told even if it was already true.
                prefs.edit().putBoolean("StartPingNetwork", false).commit();
                prefs.edit().putBoolean("StartPingNetwork", true).commit();

                // The button is dimmed to 0.7 as press feedback, then restored after 50 ms just
                // before the add dialog opens.
                buttonAdd.setAlpha((float) 0.7);
                // A Handler made with no arguments posts to the thread that creates it, here the
                // UI thread, so the view changes in run are allowed.
                new Handler().postDelayed(new Runnable() {
                    public void run() {

                        buttonAdd.setAlpha((float) 1.0);

                        ((MainActivity)getActivity()).leaveWifiAddDialog(true, 0);
                    }
                }, 50L);
            }
        });

        prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
                // The flag is reset to false before the rebuild so that the next true write counts
                // as a change; the callback caused by this reset is ignored by the getBoolean
                // check.
                if (key.equals("RefreshLeaveWifiHome3") && preferences.getBoolean(key, false)) {
                    prefs.edit().putBoolean(key, false).commit();

                    setDeviceList();
                }
            }
        };

        return v;
    }



    private void setDeviceList(){

        // Rebuilds the whole list from preferences each time rather than updating rows one by one.
        lWCount = prefs.getInt("leaveWifiCount",0);

        // Old rows are removed first so a rebuild does not add duplicates.
        if (lWContent!=null)
            lWContent.removeAllViews();

        if (lWCount>0) {
            // Each index maps to one set of keys; for example, a count of 2 reads
            // leaveWifiCaption0 and leaveWifiCaption1.
            for(int i = 0; i < lWCount; i++){
                final String thislWCaption = prefs.getString("leaveWifiCaption"+i,"");
                String thislWIp = prefs.getString("leaveWifiIP"+i,"0.0.0.0");
                final String thislWMac = prefs.getString("leaveWifiMac"+i,"00:00:00:00:00:00");
                // A missing state counts as true and shows the unlocked dot.
                boolean thislWState = prefs.getBoolean("leaveWifiState"+i,true);

                // The loop index is copied into a final local so the click handler can capture
                // this row's position.
                final int thisPos = i;

                // Inflated without attaching to the container; the row is added to lWContent
                // below.
                View lW = mainInflater.inflate(R.layout.list_item_lw, mainContainer, false);

                TextView listItemTitle = (TextView)lW.findViewById(R.id.listItemTitle);
                TextView listItemSubtext = (TextView)lW.findViewById(R.id.listItemSubtext);
                ImageView listPicto = (ImageView)lW.findViewById(R.id.listPicto);
                final TextView itemText = (TextView)lW.findViewById(R.id.itemText);
                ImageView itemPicto = (ImageView)lW.findViewById(R.id.itemPicto);
                View borderTop = lW.findViewById(R.id.border_top);

                // Only the first row shows a top border, so rows do not draw doubled borders
                // between them.
                if (i==0)
                    borderTop.setVisibility(View.VISIBLE);

                listItemTitle.setText(thislWCaption+" ("+thislWMac+")");
                listItemSubtext.setText(thislWIp);
                listPicto.setImageResource(R.drawable.picto_smartphone);

                if (thislWState)
                    itemPicto.setImageResource(R.drawable.dot_unlocked);
                else
                    itemPicto.setImageResource(R.drawable.dot_locked);


                itemText.setText("");

                lW.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v)
                    {
                        // A row tap passes its title and index to MainActivity.showAsk5 with the
                        // "ask_leave_wifi_sp" key.
                        if (prefs.getBoolean("CentralVibrateActive", false))
                            vib.vibrate(30);

                        ((MainActivity)getActivity()).showAsk5("ask_leave_wifi_sp", thislWCaption+" ("+thislWMac+")", thisPos, false);
                        return;
                    }
                });

                lWContent.addView(lW);

            }
        } else {

            // When the count is 0 or less, a single empty-state row is shown instead.
            View lW = mainInflater.inflate(R.layout.list_item_empty_lw, mainContainer, false);
            lWContent.addView(lW);
        }
    }



    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is registered before the list is built, and the list is rebuilt on every
        // start so that changes made while stopped appear.
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
        setDeviceList();
    }

    @Override
    public void onStop() {
        // Unregistering stops refresh callbacks from touching the views after the fragment stops.
        prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
