/*
 * Builds a checkbox list of every shortcut caption stored in preferences and saves the user's
 * selection back through MainActivity. Captions are read from "shortcutsAll" + index (count in
 * "shortcutsAllCount"), and a box starts checked when its caption appears among the
 * "shortcutsEntries" keys. Tapping a row toggles its box, which fires the checked-change listener.
 * On each change, readBoxesChecked and readBoxes rebuild the selection from all boxes and pass it
 * to setShortcuts.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ShortcutsActivity extends Fragment {

	public final static String ITEM_NAME = "itemName";
    SharedPreferences prefs;
    /**
     * Read from "shortcutsAllCount"; it sizes checkBoxes and bounds the loop in readBoxes.
     */
    int sAllCount;
    /**
     * Slot i belongs to preference key "shortcutsAll" + i, which is how readBoxes maps a checked
     * box back to its caption.
     */
    private CheckBox[] checkBoxes;
    private String[] newEntries;
	private Vibrator vib;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		prefs = getActivity().getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		vib = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);  		

		View rootView = inflater.inflate(R.layout.shortcuts_activity, container, false);

	    LinearLayout parentList = (LinearLayout) rootView.findViewById(R.id.shortcutsList);

	    sAllCount = prefs.getInt("shortcutsAllCount", 0);
		checkBoxes = new CheckBox[sAllCount];

		for (int i = 0; i < sAllCount; i++) {
			
			final int pos = i;
			String shortcutCaption = prefs.getString("shortcutsAll" + i, "");
			
			if (shortcutCaption.equals(MainActivity.PAGE_SETTINGS_CAMERAS)) {
			}
			
			View pass = inflater.inflate(R.layout.list_item_check, container, false);
			LinearLayout parentListLine = (LinearLayout) pass.findViewById(R.id.listLine);
			CheckBox checkBox = (CheckBox) pass.findViewById(R.id.listCheckbox);
			// Turns off saved view state, so each box's checked state comes only from preferences
			// when the view is rebuilt.
			checkBox.setSaveEnabled(false);
			TextView textView = (TextView) pass.findViewById(R.id.listItemTitle);
		    ImageView pictoView = (ImageView) pass.findViewById(R.id.listPicto);
		    View upperBorderView = pass.findViewById(R.id.border_top);
		    
		    if (i == 0) {
		    	upperBorderView.setVisibility(View.VISIBLE);
		    }

			textView.setText(((MainActivity)getActivity()).getShortcutCaption(shortcutCaption));
			pictoView.setImageResource(((MainActivity)getActivity()).getShortcutPicto(shortcutCaption));

			// The row listener only flips the box; saving happens in the box's own checked-change
			// listener, so a row tap and a direct box tap take the same path.
			parentListLine.setOnClickListener( new View.OnClickListener() {
				public void onClick(View v) {	
					if (prefs.getBoolean("CentralVibrateActive", false)) vib.vibrate(30);
					if (checkBoxes[pos].isChecked()) {
						checkBoxes[pos].setChecked(false);
					} else {
						checkBoxes[pos].setChecked(true);
					}
				}
			});

            // get their registered state from preferences
			int sCount = prefs.getInt("shortcutsCount", 0);

			// Runs before the checked-change listener is attached, so pre-checking saved entries
			// here does not call setShortcuts while the list is being built.
			for (int i2 = 0; i2 < sCount; i2++) {
				if(prefs.getString("shortcutsEntries" + i2, "").equals(shortcutCaption)) {
					// turn on the checkbox
					checkBox.setChecked(true);
				}
			}

			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (prefs.getBoolean("CentralVibrateActive", false)) vib.vibrate(30);

					// The whole selection is rebuilt from every box on each change, not just the
					// one that changed.
					int i = readBoxesChecked();
					newEntries = new String [i];
					newEntries = readBoxes(i);

					MainActivity ma = ((MainActivity)getActivity());
					ma.setShortcuts(newEntries);
				}
			});

			// we store the checkboxes, we'll need them later
			checkBoxes[i] = checkBox;
			parentList.addView(pass);

		}
		
		// remember that Shortcuts has been opened
		prefs.edit().putBoolean("FirstOpenedShortcuts", true).commit();
        
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	// we read the boxes to count the checked elements
	private int readBoxesChecked() {
		// The count sizes the array that readBoxes fills, so the two must walk the same boxes.
		int nbOfBoxes = 0;
		for (CheckBox checkBox : checkBoxes) {
			if (checkBox.isChecked()) {
				nbOfBoxes++;
			}
		}
		return nbOfBoxes;
	}
	
	// then we allocate the checked boxes' values to an array
	private String[] readBoxes(int nb) {
		// nb must equal the current checked count. Example: five shortcuts with boxes 1 and 3
		// checked gives nb 2 and the result {caption1, caption3}, in list order.
		String[] checkedBoxes = new String[nb];
		int j = 0;
		for (int i = 0; i < sAllCount; i++) {
			if (checkBoxes[i].isChecked()) {
				checkedBoxes[j] = prefs.getString("shortcutsAll" + i, "");
				j++;
			}
		}
		return checkedBoxes;
	}
}
