/*
 * A help and settings menu fragment. Each row vibrates for 30 ms when central vibration is on,
 * then calls MainActivity to open a page, dialog or question. Preferences read at creation decide
 * whether the activation row is hidden and whether the forgotten-PIN row is dimmed or removed.
 * onStart relabels the OTA row and hides rows by system type each time the fragment starts. Every
 * handler casts getActivity() to MainActivity, so the fragment must be hosted there.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

public class HelpActivity extends Fragment{
    private RelativeLayout buttonManual;
    private RelativeLayout buttonUpdate;
    private RelativeLayout buttonDealer;
    private RelativeLayout buttonReset;
    private RelativeLayout buttonMyData;
    private RelativeLayout buttonBugreport;
    private RelativeLayout buttonForgotPIN;
    private RelativeLayout buttonRecommend;
    private RelativeLayout buttonHints;
    private RelativeLayout buttonActivate;
    private RelativeLayout buttonAppearance;
    private RelativeLayout buttonBetatester;
    private RelativeLayout buttonAutomaticReboot;
    private RelativeLayout buttonAutomaticBTRestart;
    private RelativeLayout buttonOTA;
    private TextView buttonOTAText;

    private View activateBorder1;
    private View forgotPINBorder;
    public static final String ITEM_NAME = "itemName";
    SharedPreferences prefs;
    private Vibrator vib;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        prefs = this.getActivity().getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        this.vib = (Vibrator) getActivity().getSystemService(
                Context.VIBRATOR_SERVICE);
        View rootView = inflater.inflate(R.layout.help_activity, container, false);
        buttonActivate= (RelativeLayout) rootView.findViewById(R.id.help7);
        buttonManual = (RelativeLayout) rootView.findViewById(R.id.help0);
        buttonUpdate = (RelativeLayout) rootView.findViewById(R.id.help1);
        buttonDealer= (RelativeLayout) rootView.findViewById(R.id.help2);
        buttonForgotPIN= (RelativeLayout) rootView.findViewById(R.id.help9);
        buttonReset = (RelativeLayout) rootView.findViewById(R.id.help3);
        buttonMyData = (RelativeLayout) rootView.findViewById(R.id.help4);
        buttonRecommend= (RelativeLayout) rootView.findViewById(R.id.help6);
        buttonHints= (RelativeLayout) rootView.findViewById(R.id.help8);
        buttonAppearance= (RelativeLayout) rootView.findViewById(R.id.help5);
        buttonBugreport= (RelativeLayout) rootView.findViewById(R.id.help11);
        buttonBetatester= (RelativeLayout) rootView.findViewById(R.id.help12);
        buttonAutomaticReboot= (RelativeLayout) rootView.findViewById(R.id.help13);
        buttonAutomaticBTRestart= (RelativeLayout) rootView.findViewById(R.id.help14);
        buttonOTA= (RelativeLayout) rootView.findViewById(R.id.help10);
        buttonOTAText= (TextView) rootView.findViewById(R.id.helpOTAText);

        activateBorder1= rootView.findViewById(R.id.activateBorder1);
        forgotPINBorder= rootView.findViewById(R.id.listBorderForgotPIN);

        boolean versionActivated= prefs.getBoolean("VersionActivated", false);
        String activationCode= prefs.getString("ActivationCode", "");

        // The activation row is hidden only when activated with a code of at least 10 characters.
        // In every other case, or when the master PIN option is off, the forgotten-PIN row is
        // dimmed to half opacity but still clickable.
        if (versionActivated){
            if (activationCode.length()>=10){
                activateBorder1.setVisibility(View.GONE);
                buttonActivate.setVisibility(View.GONE);
                if (!prefs.getBoolean("optionMasterPIN", false)){
                    buttonForgotPIN.setAlpha(0.5f);
                }
            }else{
                buttonForgotPIN.setAlpha(0.5f);
            }
        }else{
            buttonForgotPIN.setAlpha(0.5f);
        }
        // A channel counts only when something is on record for it and its option has not been
        // turned off (both options default to true). With neither channel, the row and its border
        // are removed.
        boolean pinMail= (prefs.getInt("mailCount",0)>0 && prefs.getBoolean("optionPINMail",true));
        boolean pinSMS= (prefs.getInt("smsCount",0)>0 && prefs.getBoolean("optionPINSMS",true));
        if (!pinMail && !pinSMS) {
            buttonForgotPIN.setVisibility(View.GONE);
            forgotPINBorder.setVisibility(View.GONE);
        }

        // Each handler follows the same pattern: an optional 30 ms vibration, then a hand-off to
        // MainActivity.
        buttonActivate.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (prefs.getBoolean("CentralVibrateActive", false)) {
                    vib.vibrate(30);
                }
                ((MainActivity)getActivity()).showInput("text", "activate_app",0);
            };
        });
        buttonManual.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (prefs.getBoolean("CentralVibrateActive", false)) {
                    vib.vibrate(30);
                }

                ((MainActivity)getActivity()).showHelp(((MainActivity)getActivity()).PAGE_HELP_MANUAL);
            };
        });
        buttonUpdate.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (prefs.getBoolean("CentralVibrateActive", false)) {
                    vib.vibrate(30);
                }
                ((MainActivity)getActivity()).searchUpdate();
            };
        });
        // When a PIN is set, the factory reset goes through the PIN dialog. Otherwise it asks for
        // confirmation directly.
        buttonReset.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (prefs.getBoolean("CentralVibrateActive", false)) {
                    vib.vibrate(30);
                }
                // PIN check
                if (prefs.getBoolean("optionPIN", false)){
                    ((MainActivity)getActivity()).deactivatePINDialog("factory_reset",0);
                }else{
                    ((MainActivity)getActivity()).showAsk("factory_reset", "",0);
                }
            };
        });
        buttonDealer.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (prefs.getBoolean("CentralVibrateActive", false)) {
                    vib.vibrate(30);
                }
                ((MainActivity)getActivity()).SelectItem(MainActivity.PAGE_HELP_DEALER, 0, true);
            };
        });
        buttonForgotPIN.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (prefs.getBoolean("CentralVibrateActive", false)) {
                    vib.vibrate(30);
                }
                // Picks the question from the channels available when the view was created. With
                // both it asks "send_pin", otherwise the single channel's question.
                if (pinMail && pinSMS){
                    ((MainActivity)getActivity()).showAsk("send_pin", "",0);
                }else if(pinMail){
                    ((MainActivity)getActivity()).showAsk("send_pin_mail", "",0);
                }else if(pinSMS){
                    ((MainActivity)getActivity()).showAsk("send_pin_sms", "",0);
                }

            };
        });
        buttonMyData.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (prefs.getBoolean("CentralVibrateActive", false)) {
                    vib.vibrate(30);
                }
                ((MainActivity)getActivity()).SelectItem(MainActivity.PAGE_HELP_MYDATA, 0, true);
            };
        });

        buttonAppearance.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (prefs.getBoolean("CentralVibrateActive", false)) {
                    vib.vibrate(30);
                }
                ((MainActivity)getActivity()).SelectItem(MainActivity.PAGE_HELP_APPEARANCE, 0, true);
            };
        });

        buttonBugreport.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (prefs.getBoolean("CentralVibrateActive", false)) {
                    vib.vibrate(30);
                }
                ((MainActivity)getActivity()).SelectItem(MainActivity.PAGE_HELP_BUGREPORT, 0, true);
            };
        });

        buttonAutomaticReboot.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (prefs.getBoolean("CentralVibrateActive", false)) {
                    vib.vibrate(30);
                }
                ((MainActivity)getActivity()).setRebootTimerDialog();
            }
        });

        buttonAutomaticBTRestart.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (prefs.getBoolean("CentralVibrateActive", false)) {
                    vib.vibrate(30);
                }
                ((MainActivity)getActivity()).showBTRestartDialog();
            }
        });

        buttonBetatester.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (prefs.getBoolean("CentralVibrateActive", false)) {
                    vib.vibrate(30);
                }
                ((MainActivity)getActivity()).SelectItem(MainActivity.PAGE_HELP_BETA_TESTER, 0, true);
            };
        });

        buttonRecommend.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (prefs.getBoolean("CentralVibrateActive", false)) {
                    vib.vibrate(30);
                }
                ((MainActivity)getActivity()).showInputRecommendSingle();
            }
        });

        buttonHints.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (prefs.getBoolean("CentralVibrateActive", false)) {
                    vib.vibrate(30);
                }
                ((MainActivity)getActivity()).showAsk("reset_hints", "",0);
            }
        });

        buttonOTA.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (prefs.getBoolean("CentralVibrateActive", false)) {
                    vib.vibrate(30);
                }
                // Three outcomes: tool missing gives "install_ota"; tool present with
                // InstallNewBTSOTATool (default true) gives "update_ota"; otherwise "open_ota".
                if (((MainActivity)getActivity()).checkOTAToolInstalled()){
                    if (prefs.getBoolean("InstallNewBTSOTATool", true)){
                        ((MainActivity)getActivity()).showAsk("update_ota", "",0);
                    }else{
                        ((MainActivity)getActivity()).showAsk("open_ota", "",0);
                    }
                }else{
                    ((MainActivity)getActivity()).showAsk("install_ota", "",0);
                }
            }
        });

        return rootView;
    }

    /**
     * Hides MainActivity's progress indicator before the usual resume work.
     */
    @Override
    public void onResume(){
        ((MainActivity)getActivity()).hideProgress();
        super.onResume();
    }

    /**
     * Runs on every start, so the OTA label reflects whether the tool was installed while the
     * fragment was away.
     */
    @Override
    public void onStart(){
        if (((MainActivity)getActivity()).checkOTAToolInstalled()){
            buttonOTAText.setText(getString(R.string.install_ota_tool_open));
        }else{
            buttonOTAText.setText(getString(R.string.install_ota_tool));
        }
        checkVisibleContent();
        super.onStart();
    }
    /**
     * The BT restart row is hidden in every case. System type 1, which is also the default when
     * unset, hides four more rows. Nothing here makes any row visible again.
     */
    private void checkVisibleContent(){
        buttonAutomaticBTRestart.setVisibility(View.GONE);
        if (prefs.getInt("AlarmSystemType", 1)==1) {
            buttonDealer.setVisibility(View.GONE);
            buttonRecommend.setVisibility(View.GONE);
            buttonHints.setVisibility(View.GONE);
            buttonOTA.setVisibility(View.GONE);
        }

    }
}
