/*
 * Lists the voice commands stored in "AlarmTab_Prefs" as one row each, reading index i from 0 to
 * voiceCommandCount-1 through the keys commandText, commandType, commandFavorite and commandUser
 * with i appended. Clicks on a row or on the add button first vibrate for 30 ms when
 * CentralVibrateActive is set, then pass control to the hosting MainActivity: a row passes its own
 * index, and the add button passes -1.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The voice commands of the voice arming type (PAGE_SETTINGS_ARMING_TYPES_VOICE): each command's
 * text, whether it arms or disarms, its favorite and its user, as VoiceCommandFunctions reads
 * them. A tap on a command edits or deletes it; the button adds one.
 */
public class VoiceCommandActivity extends Fragment {

    public static final String ITEM_NAME = "itemName";
    private Vibrator vib;
    SharedPreferences prefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both fields are set here, before any listener is attached, because the click listeners
        // built below read them when they fire.
        prefs = getActivity().getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        vib = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        View rootView = inflater.inflate(R.layout.voice_commands_activity, container, false);

        LinearLayout content = (LinearLayout) rootView.findViewById(R.id.voiceCommandsContent);
        // With a count of 0 or less, the loop adds no rows and the empty-list text stays visible.
        int count = prefs.getInt("voiceCommandCount", 0);
        if (count > 0) {
            rootView.findViewById(R.id.voiceCommandsEmptyText).setVisibility(View.GONE);
        }
        for (int i = 0; i < count; i++) {
            View commandView = inflater.inflate(R.layout.list_item8, container, false);
            // Only the row at index 0 turns on its top border.
            if (i == 0) {
                commandView.findViewById(R.id.border_top).setVisibility(View.VISIBLE);
            }
            // A missing commandType key counts as arm. Any stored value other than
            // TYPE_COMMAND_ARM makes the row show the disarm text.
            boolean arm = prefs.getInt("commandType" + i, VoiceCommandFunctions.TYPE_COMMAND_ARM) == VoiceCommandFunctions.TYPE_COMMAND_ARM;
            // A missing favorite key passes "" to getFavoriteCaption.
            String favorite = SensorFunctions.getFavoriteCaption(getActivity().getApplicationContext(), prefs.getString("commandFavorite" + i, ""));
            ((ImageView) commandView.findViewById(R.id.listPicto)).setImageResource(R.drawable.picto_arming_type_voice);
            ((TextView) commandView.findViewById(R.id.listItemTitle)).setText("\"" + prefs.getString("commandText" + i, "") + "\"");
            ((TextView) commandView.findViewById(R.id.listItemSubtext)).setText(getString(arm ? R.string.voice_command_arm : R.string.voice_command_disarm)
                    + " " + favorite + " | " + prefs.getString("commandUser" + i, ""));
            // Each listener needs its own fixed copy of the loop index, because i itself keeps
            // changing; row 2 always reports 2.
            final int pos = i;
            commandView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Haptic feedback is opt-in and is read at click time, so a changed setting
                    // applies without rebuilding the list.
                    if (prefs.getBoolean("CentralVibrateActive", false)) {
                        vib.vibrate(30);
                    }
                    ((MainActivity) getActivity()).askVoiceCommandChoiseDialog(pos);
                }
            });
            content.addView(commandView);
        }

        // The add button passes -1 where rows pass their index.
        rootView.findViewById(R.id.buttonAdd).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (prefs.getBoolean("CentralVibrateActive", false)) {
                    vib.vibrate(30);
                }
                ((MainActivity) getActivity()).setVoiceCommandDialog(-1);
            }
        });
        return rootView;
    }
}
