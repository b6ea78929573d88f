/*
 * Builds a settings screen for phone-call and SMS alarm contacts and their options, all kept in
 * the private "AlarmTab_Prefs" preferences. onCreateView reads the two contact counts and the
 * indexed entries, then inflates one row per stored phone entry and one per stored SMS entry into
 * a single list. Each checkbox is restored from its preference key before its listener is
 * attached. Every checkbox listener writes its new state straight back with commit, vibrating
 * first when "CentralVibrateActive" is set. Dialogs for choosing, testing and adding contacts, for
 * info texts and for the alarm text are requested from the host activity, which must be a
 * MainActivity for the casts to succeed.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Rows and option states are built once per view creation from the stored counts, so changes
 * stored elsewhere show up only when the view is created again.
 */
public class PhoneActivity extends Fragment{

    public static final String ITEM_NAME = "itemName";
    /**
     * Assigned at the top of onCreateView before any view is bound; every initial state is read
     * from it and every checkbox listener writes through it.
     */
    SharedPreferences prefs;
    /**
     * Option lines are tappable rows that toggle their checkbox; the containers are hidden
     * depending on the mode and on how many contacts exist.
     */
    private LinearLayout buttonAdd, buttonPhoneBefore,buttonPhonePrealarm,buttonPhoneAlarmtext, phoneExtraContainer, phoneExtraContainer2, smsExtraContainer, buttonSMSPrealarm;
    private CheckBox checkboxPhoneBefore, checkboxPhonePrealarm, checkboxPhoneAlarmtext, checkboxSMSPrealarm;
    private Button buttonPhoneEnterAlarmtext;
    private ImageView infoButtonPhoneBefore, infoButtonPhoneCallPrealarm,infoButtonAlarmtext;
    private TextView headlinePhoneAlarmText;
    private View smsOptionsBorder;
    /**
     * Used for the 30 ms tap feedback, which happens only while the "CentralVibrateActive"
     * preference is true (default false).
     */
    private Vibrator vib;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The file name and key strings must match those used wherever the contact entries and
        // counts are stored; a misspelt key silently falls back to its default.
        prefs=getActivity().getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        vib=(Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View layout = inflater.inflate(R.layout.phone_activity, container, false);

        buttonAdd = (LinearLayout) layout.findViewById(R.id.buttonAdd);
        LinearLayout phoneList = (LinearLayout) layout.findViewById(R.id.phoneList);
        TextView phoneEmptyText=(TextView)layout.findViewById(R.id.phoneEmptyText);


        phoneExtraContainer=(LinearLayout) layout.findViewById(R.id.phoneOptions);
        phoneExtraContainer2=(LinearLayout) layout.findViewById(R.id.phoneOptions2);
        buttonPhoneBefore=(LinearLayout) layout.findViewById(R.id.phoneBeforeLine);
        buttonPhonePrealarm=(LinearLayout) layout.findViewById(R.id.phonePrealarmLine);
        buttonPhoneAlarmtext=(LinearLayout) layout.findViewById(R.id.phoneAlarmtextLine);


        checkboxPhoneBefore=(CheckBox)layout.findViewById(R.id.phoneBeforeCheckbox);
        checkboxPhonePrealarm =(CheckBox)layout.findViewById(R.id.phonePrealarmCheckbox);
        checkboxPhoneAlarmtext =(CheckBox)layout.findViewById(R.id.phoneAlarmtextCheckbox);

        infoButtonPhoneCallPrealarm=(ImageView) layout.findViewById(R.id.phoneCallPrealarmInfoButton);
        infoButtonPhoneBefore=(ImageView) layout.findViewById(R.id.phoneBeforeInfoButton);
        buttonPhoneEnterAlarmtext=(Button)layout.findViewById(R.id.phoneAlarmtextButton);
        infoButtonAlarmtext=(ImageView) layout.findViewById(R.id.phoneAlarmtextInfoButton);
        headlinePhoneAlarmText=(TextView)layout.findViewById(R.id.headlinePhoneAlarmtext);

        smsExtraContainer=(LinearLayout) layout.findViewById(R.id.smsOptions);
        buttonSMSPrealarm=(LinearLayout) layout.findViewById(R.id.smsPrealarmLine);
        checkboxSMSPrealarm =(CheckBox)layout.findViewById(R.id.smsPrealarmCheckbox);

        smsOptionsBorder=layout.findViewById(R.id.smsOptionsBorder);

        // The counts define how many indexed entries exist, for example keys phoneEntry0 up to
        // phoneEntry(phoneCount-1). A missing count reads as zero.
        final int phoneCount = prefs.getInt("phoneCount",0);
        final int smsCount = prefs.getInt("smsCount", 0);

        // Initial states are applied here, before the change listeners are registered further
        // down, so restoring them neither writes back to preferences nor vibrates.
        checkboxPhonePrealarm.setChecked(prefs.getBoolean("PhoneCallPrealarm",true));

        checkboxPhoneBefore.setChecked(prefs.getBoolean("PhoneCallBeforeAudio", true));

        // Only the missing-key default depends on the mode: true when isAlarmSystemInstant reports
        // true, false otherwise; a stored value always wins.
        if(GeneralFunctions.isAlarmSystemInstant(getActivity().getApplicationContext())){
            checkboxPhoneAlarmtext.setChecked(prefs.getBoolean("PhoneCallAlarmText", true));
        }
        else{
            checkboxPhoneAlarmtext.setChecked(prefs.getBoolean("PhoneCallAlarmText", false));
        }


        // The enter-text button follows the checkbox state set just above, so a missing key uses
        // the same mode-dependent default.
        if(checkboxPhoneAlarmtext.isChecked()) {
            buttonPhoneEnterAlarmtext.setEnabled(true);
        }
        else{
            buttonPhoneEnterAlarmtext.setEnabled(false);
        }

        // An empty stored string counts as no alarm text. Within this fragment the label is set
        // only here, so it changes only when the view is rebuilt.
        if(prefs.getString("PhoneCallAlarmTextText","").equals("")){
            buttonPhoneEnterAlarmtext.setText(R.string.enter_alarmtext);
        }
        else{
            buttonPhoneEnterAlarmtext.setText(R.string.change_alarmtext);
        }

        if(GeneralFunctions.isAlarmSystemInstant(getActivity().getApplicationContext())){
            headlinePhoneAlarmText.setText(R.string.phone_alarmtext_headline2);
        }
        else{
            headlinePhoneAlarmText.setText(R.string.phone_alarmtext_headline);
        }

        // In instant mode the first phone option block is hidden whatever phoneCount is; it is
        // also hidden further down when there are no phone entries.
        if(GeneralFunctions.isAlarmSystemInstant(getActivity().getApplicationContext())){
            phoneExtraContainer.setVisibility(View.GONE);
        }

        checkboxSMSPrealarm.setChecked(prefs.getBoolean("OptionSMSPrealarm",true));

        // Outside instant mode the SMS block drops its top border when phone rows sit above it.
        // Example: not instant, phoneCount 2 and smsCount 1 give a visible SMS block without a
        // border.
        if(GeneralFunctions.isAlarmSystemInstant(getActivity().getApplicationContext())){
            smsExtraContainer.setVisibility(View.GONE);
        }
        else {
            if (phoneCount > 0) {
                smsOptionsBorder.setVisibility(View.GONE);
            }
        }

        // Tapping the line only flips the checkbox; the checkbox listener below then stores the
        // value and vibrates as well, so with vibration on one tap gives two pulses.
        buttonSMSPrealarm.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if(prefs.getBoolean("CentralVibrateActive",false)){
                    vib.vibrate(30);
                }
                if(checkboxSMSPrealarm.isChecked()){
                    checkboxSMSPrealarm.setChecked(false);
                }
                else{
                    checkboxSMSPrealarm.setChecked(true);
                }
            }
        });


        checkboxSMSPrealarm.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                if(prefs.getBoolean("CentralVibrateActive",false)){
                    vib.vibrate(30);
                }
                prefs.edit().putBoolean("OptionSMSPrealarm",isChecked).commit();
            }
        });

        // Phone and SMS rows both go into the same phoneList, phone rows first; the empty text is
        // hidden as soon as either count is above zero.
        if(phoneCount>0) {
            phoneEmptyText.setVisibility(View.GONE);
            for (int i = 0; i < phoneCount; i++) {
                // The container is used only for layout parameters; the row is added explicitly at
                // the end of this iteration.
                View listItem = inflater.inflate(R.layout.list_item2_w_checkbox5,container,false);
                TextView listItemText = (TextView)listItem.findViewById(R.id.listItemTitle);
                ImageView listItemPicto = (ImageView) listItem.findViewById(R.id.listPicto);
                CheckBox listItemCheckbox = (CheckBox)listItem.findViewById(R.id.commandInfoCheckbox);
                // Per-entry flag keyed by index, defaulting to true; it is set before the listener
                // is attached so restoring it stores nothing.
                listItemCheckbox.setChecked(prefs.getBoolean("phoneEntryCommand" + i,true));
                LinearLayout listItemMainEntry = (LinearLayout)listItem.findViewById(R.id.mainEntry);
                Button listItemTestButton = (Button)listItem.findViewById(R.id.testButton);
                View listItemBorderTop = listItem.findViewById(R.id.border_top);

                // Only the first phone row makes its top border visible, giving the block a single
                // line on top.
                if(i==0) {
                    listItemBorderTop.setVisibility(View.VISIBLE);
                }

                final String phoneEntryText = prefs.getString("phoneEntry" + i, "");
                String phoneEntryCaptionText = prefs.getString("phoneEntryCaption" + i, "");

                // A caption made only of spaces counts as absent. Example: caption "Home" and
                // number "0123" give "Home (0123)", while caption "  " gives "0123". Only space
                // characters are stripped, so a tab-only caption is still used.
                if(!phoneEntryCaptionText.replaceAll(" ","").equals("")){
                    phoneEntryCaptionText=phoneEntryCaptionText + " ("+phoneEntryText+")";
                }
                else{
                    phoneEntryCaptionText=phoneEntryText;
                }

                listItemPicto.setImageResource(R.drawable.picto_call);
                listItemText.setText(phoneEntryCaptionText);

                // Final copy of the loop index for the listeners, which write back under the same
                // index key that was read.
                final int pos = i;
                listItemCheckbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                        if(prefs.getBoolean("CentralVibrateActive",false)){
                            vib.vibrate(30);
                        }
                        prefs.edit().putBoolean("phoneEntryCommand"+pos, isChecked).commit();
                    }
                });

                // Asks the host to open its contact choice for this index in the "phone" list.
                listItemMainEntry.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        ((MainActivity)getActivity()).askContactChoiseDialog(pos,"phone");
                        if(prefs.getBoolean("CentralVibrateActive",false)){
                            vib.vibrate(30);
                        }
                    }
                });

                // The test passes the number as read when the row was built, not a fresh read from
                // preferences.
                listItemTestButton.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        if(prefs.getBoolean("CentralVibrateActive",false)){
                            vib.vibrate(30);
                        }
                        ((MainActivity)getActivity()).showAsk("test_call",phoneEntryText,0);
                    }
                });
                phoneList.addView(listItem);
            }
        }
        else{
            // With no phone entries both phone option blocks are hidden.
            phoneExtraContainer.setVisibility(View.GONE);
            phoneExtraContainer2.setVisibility(View.GONE);
        }

        if(smsCount>0) {
            phoneEmptyText.setVisibility(View.GONE);

            // Row 0 uses a layout that carries the global SMS option checkboxes; later rows use a
            // layout with only the per-entry checkbox. Variables for checkboxes absent from the
            // chosen layout stay null, and the null checks below attach listeners only to those
            // present.
            for (int i = 0; i < smsCount; i++) {
                View listItem;
                CheckBox listItemCheckbox=null, listItemCheckbox2=null, listItemCheckbox3=null, listItemCheckbox4=null, listItemCheckbox5=null, listItemCheckbox6=null, listItemCheckbox7=null, listItemCheckbox8=null;
                LinearLayout listItemMainEntry;
                Button listItemTestButton;
                RelativeLayout listItemExtraOptions=null;

                if(i>0) {
                    listItem = inflater.inflate(R.layout.list_item2_w_checkbox2, container, false);
                    listItemMainEntry = (LinearLayout) listItem.findViewById(R.id.mainEntry);
                    listItemCheckbox2 = (CheckBox) listItem.findViewById(R.id.commandInfoCheckbox);
                    listItemCheckbox2.setChecked(prefs.getBoolean("smsEntryCommand" + i, true));
                    listItemTestButton = (Button) listItem.findViewById(R.id.testButton);
                }
                else{
                    listItem = inflater.inflate(R.layout.list_item2_w_checkbox, container, false);
                    listItemMainEntry = (LinearLayout)listItem.findViewById(R.id.mainEntry);
                    // These options use keys without an index, so they can be seen and changed
                    // only on the first SMS row.
                    listItemCheckbox = (CheckBox)listItem.findViewById(R.id.pinInfoCheckbox);
                    listItemCheckbox2 = (CheckBox)listItem.findViewById(R.id.commandInfoCheckbox);
                    listItemCheckbox3 = (CheckBox)listItem.findViewById(R.id.chargerInfoCheckbox);
                    listItemCheckbox4 = (CheckBox)listItem.findViewById(R.id.armingInfoCheckbox);
                    listItemCheckbox5 = (CheckBox)listItem.findViewById(R.id.connectionInfoCheckbox);
                    TextView listItemCheckbox5Text = (TextView)listItem.findViewById(R.id.connectionInfoCheckboxText);
                    listItemCheckbox6 = (CheckBox)listItem.findViewById(R.id.rebootInfoCheckbox);
                    listItemCheckbox7 = (CheckBox)listItem.findViewById(R.id.batteryInfoCheckbox);
                    listItemTestButton = (Button)listItem.findViewById(R.id.testButton);
                    listItemExtraOptions=(RelativeLayout)listItem.findViewById(R.id.itemExtraOptions);
                    listItemCheckbox8=(CheckBox)listItem.findViewById(R.id.noMessageAtNightInfoCheckbox);

                    // The connection option label is replaced at runtime with the Wi-Fi text.
                    listItemCheckbox5Text.setText(R.string.info_connection_wifi_text);

                    // Missing keys give these defaults: PIN, per-entry, reboot and battery on;
                    // charger, arming, connection and no-message-at-night off. Listeners are
                    // attached only afterwards, so restoring writes nothing.
                    listItemCheckbox.setChecked(prefs.getBoolean("optionPINSMS", true));
                    listItemCheckbox2.setChecked(prefs.getBoolean("smsEntryCommand" + i, true));
                    listItemCheckbox3.setChecked(prefs.getBoolean("optionChargerSMS", false));
                    listItemCheckbox4.setChecked(prefs.getBoolean("optionArmingSMS", false));
                    listItemCheckbox5.setChecked(prefs.getBoolean("optionConnectionSMS", false));
                    listItemCheckbox6.setChecked(prefs.getBoolean("optionInfoRebootSMS", true));
                    listItemCheckbox7.setChecked(prefs.getBoolean("optionInfoBatterySMS", true));
                    listItemCheckbox8.setChecked(prefs.getBoolean("optionInfoNoMessageAtNightSMS", false));
                }

                View listItemBorderTop = listItem.findViewById(R.id.border_top);

                // The first SMS row also shows a top border, which separates it from any phone
                // rows added above.
                if(i==0) {
                    listItemBorderTop.setVisibility(View.VISIBLE);
                }

                TextView listItemText = (TextView)listItem.findViewById(R.id.listItemTitle);
                ImageView listItemPicto = (ImageView) listItem.findViewById(R.id.listPicto);

                final String smsEntryText = prefs.getString("smsEntry" + i, "");
                String smsEntryCaptionText = prefs.getString("smsEntryCaption" + i, "");

                // Same caption rule as for phone rows: a caption of only spaces leaves just the
                // number.
                if(!smsEntryCaptionText.replaceAll(" ","").equals("")){
                    smsEntryCaptionText=smsEntryCaptionText + " ("+smsEntryText+")";
                }
                else{
                    smsEntryCaptionText=smsEntryText;
                }

                listItemPicto.setImageResource(R.drawable.picto_sms);
                listItemText.setText(smsEntryCaptionText);

                // Captured by the listeners so each row writes its own indexed "smsEntryCommand"
                // key.
                final int pos = i;
                // Asks the host to open its contact choice for this index in the "sms" list.
                listItemMainEntry.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        if(prefs.getBoolean("CentralVibrateActive",false)){
                            vib.vibrate(30);
                        }
                        ((MainActivity)getActivity()).askContactChoiseDialog(pos,"sms");
                    }
                });

                // The test passes the SMS entry as read when the row was built.
                listItemTestButton.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        if(prefs.getBoolean("CentralVibrateActive",false)){
                            vib.vibrate(30);
                        }
                        ((MainActivity)getActivity()).showAsk("test_sms",smsEntryText,0);
                    }
                });

                // For rows after the first this is the only non-null checkbox, so only the
                // per-entry key is written there.
                if(listItemCheckbox2!=null) {
                    listItemCheckbox2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if(prefs.getBoolean("CentralVibrateActive",false)){
                                vib.vibrate(30);
                            }
                            prefs.edit().putBoolean("smsEntryCommand" + pos, isChecked).commit();
                        }
                    });
                }

                // This and the following global option listeners are attached only on row 0,
                // because later rows leave these variables null.
                if(listItemCheckbox!=null) {
                    listItemCheckbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if(prefs.getBoolean("CentralVibrateActive",false)){
                                vib.vibrate(30);
                            }
                            prefs.edit().putBoolean("optionPINSMS", isChecked).commit();
                        }
                    });
                }

                if(listItemCheckbox3!=null) {
                    listItemCheckbox3.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if(prefs.getBoolean("CentralVibrateActive",false)){
                                vib.vibrate(30);
                            }
                            prefs.edit().putBoolean("optionChargerSMS", isChecked).commit();
                        }
                    });
                }

                if(listItemCheckbox4!=null) {
                    listItemCheckbox4.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if(prefs.getBoolean("CentralVibrateActive",false)){
                                vib.vibrate(30);
                            }
                            prefs.edit().putBoolean("optionArmingSMS", isChecked).commit();
                        }
                    });
                }

                if(listItemCheckbox5!=null) {
                    listItemCheckbox5.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if(prefs.getBoolean("CentralVibrateActive",false)){
                                vib.vibrate(30);
                            }
                            prefs.edit().putBoolean("optionConnectionSMS", isChecked).commit();
                        }
                    });
                }

                if(listItemCheckbox6!=null) {
                    listItemCheckbox6.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if(prefs.getBoolean("CentralVibrateActive",false)){
                                vib.vibrate(30);
                            }
                            prefs.edit().putBoolean("optionInfoRebootSMS", isChecked).commit();
                        }
                    });
                }

                if(listItemCheckbox7!=null) {
                    listItemCheckbox7.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if(prefs.getBoolean("CentralVibrateActive",false)){
                                vib.vibrate(30);
                            }
                            prefs.edit().putBoolean("optionInfoBatterySMS", isChecked).commit();
                        }
                    });
                }

                if(listItemCheckbox8!=null) {
                    listItemCheckbox8.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if(prefs.getBoolean("CentralVibrateActive",false)){
                                vib.vibrate(30);
                            }
                            prefs.edit().putBoolean("optionInfoNoMessageAtNightSMS", isChecked).commit();
                        }
                    });
                }

                phoneList.addView(listItem);

                // With AlarmSystemType equal to 1, which is also the default when the key is
                // missing, row 0 hides its extra option area; later rows have none, hence the null
                // check.
                if(prefs.getInt("AlarmSystemType", 1)==1){
                    if(listItemExtraOptions!=null) {
                        listItemExtraOptions.setVisibility(View.GONE);
                    }
                }
            }
        }
        else{
            // With no SMS entries the SMS option block is hidden; the empty text stays visible
            // only if phoneCount was also zero.
            smsExtraContainer.setVisibility(View.GONE);
        }


        // The button dims to 70 % opacity as press feedback, then after 50 ms restores full
        // opacity and asks the host to show the add-number screen. The Handler is created on the
        // UI thread inside onClick, so the delayed runnable runs there too.
        buttonAdd.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if(prefs.getBoolean("CentralVibrateActive",false)){
                    vib.vibrate(30);
                }
                buttonAdd.setAlpha(0.7f);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        buttonAdd.setAlpha(1f);
                        ((MainActivity)getActivity()).showNumberAdd();
                    }
                }, 50);
            }
        });


        // Like the SMS line, these lines only flip their checkbox; storing happens in the checkbox
        // listeners registered below.
        buttonPhonePrealarm.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if(prefs.getBoolean("CentralVibrateActive",false)){
                    vib.vibrate(30);
                }
                if(checkboxPhonePrealarm.isChecked()){
                    checkboxPhonePrealarm.setChecked(false);
                }
                else{
                    checkboxPhonePrealarm.setChecked(true);
                }
            }
        });



        buttonPhoneBefore.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if(prefs.getBoolean("CentralVibrateActive",false)){
                    vib.vibrate(30);
                }
                if(checkboxPhoneBefore.isChecked()){
                    checkboxPhoneBefore.setChecked(false);
                }
                else{
                    checkboxPhoneBefore.setChecked(true);
                }
            }
        });

        buttonPhoneAlarmtext.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if(prefs.getBoolean("CentralVibrateActive",false)){
                    vib.vibrate(30);
                }
                if(checkboxPhoneAlarmtext.isChecked()){
                    checkboxPhoneAlarmtext.setChecked(false);
                }
                else{
                    checkboxPhoneAlarmtext.setChecked(true);
                }
            }
        });


        // These listeners are registered after all the initial setChecked calls above, so they
        // react only to user changes, including the toggles made by the option lines.
        checkboxPhonePrealarm.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                if(prefs.getBoolean("CentralVibrateActive",false)){
                    vib.vibrate(30);
                }
                prefs.edit().putBoolean("PhoneCallPrealarm",isChecked).commit();
            }
        });



        checkboxPhoneBefore.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                if(prefs.getBoolean("CentralVibrateActive",false)){
                    vib.vibrate(30);
                }
                prefs.edit().putBoolean("PhoneCallBeforeAudio",isChecked).commit();
            }
        });

        // Besides storing the value, this keeps the enter-text button enabled exactly while the
        // box is checked, matching the state set when the view was built.
        checkboxPhoneAlarmtext.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                if(prefs.getBoolean("CentralVibrateActive",false)){
                    vib.vibrate(30);
                }
                if(isChecked){
                    buttonPhoneEnterAlarmtext.setEnabled(true);
                }
                else{
                    buttonPhoneEnterAlarmtext.setEnabled(false);
                }
                prefs.edit().putBoolean("PhoneCallAlarmText",isChecked).commit();
            }
        });


        // Opens the host's input with an empty initial string and the "phone_alarmtext" tag;
        // nothing in this fragment stores the entered text.
        buttonPhoneEnterAlarmtext.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if(prefs.getBoolean("CentralVibrateActive",false)){
                    vib.vibrate(30);
                }
                ((MainActivity)getActivity()).showInput("","phone_alarmtext",0);
            }
        });


        // Each info icon only asks the host to show a title and text pair taken from string
        // resources.
        infoButtonAlarmtext.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if(prefs.getBoolean("CentralVibrateActive",false)){
                    vib.vibrate(30);
                }
                ((MainActivity)getActivity()).showInfo(getString(R.string.phone_alarmtext_title), getString(R.string.phone_alarmtext_info_text));
            }
        });

        infoButtonPhoneCallPrealarm.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if(prefs.getBoolean("CentralVibrateActive",false)){
                    vib.vibrate(30);
                }
                ((MainActivity)getActivity()).showInfo(getString(R.string.phone_prealarm_headline), getString(R.string.phone_prealarm_info_text));
            }
        });

        infoButtonPhoneBefore.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if(prefs.getBoolean("CentralVibrateActive",false)){
                    vib.vibrate(30);
                }
                ((MainActivity)getActivity()).showInfo(getString(R.string.phone_before_headline), getString(R.string.phone_before_info_text));
            }
        });

        // Marks that this screen has been opened; the flag is written on every view creation, not
        // only the first.
        prefs.edit().putBoolean("FirstOpenedPhone",true).commit();

        return layout;
    }

    /**
     * Adds nothing beyond the default resume behaviour; all state is set up in onCreateView.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}
