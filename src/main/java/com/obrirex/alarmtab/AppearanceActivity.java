/*
 * Shows the appearance screen, whose color row asks the hosting MainActivity to open its color
 * dialog, vibrating for 30 ms first only when CentralVibrateActive is true.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AppearanceActivity extends Fragment {
	public static final String ITEM_NAME = "itemName";
	SharedPreferences prefs;
	private LinearLayout appearanceList;
	private RelativeLayout buttonAppearanceColor;
	
	private TextView subtextAppearanceColor;
	private Vibrator vib;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		prefs = getActivity().getSharedPreferences("AlarmTab_Prefs",
				Context.MODE_PRIVATE);
		vib = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

		// attachToRoot is false because the framework attaches the returned view to the container.
		View view = inflater.inflate(R.layout.appearance_activity,
				container, false);
		appearanceList = (LinearLayout) view.findViewById(R.id.appearanceList);
		buttonAppearanceColor = (RelativeLayout) view.findViewById(R.id.appearanceColor);
		
		buttonAppearanceColor.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The cast below requires the host to be MainActivity, which shows the dialog
				// itself.
				if(prefs.getBoolean("CentralVibrateActive", false))
					vib.vibrate(30);
				((MainActivity) getActivity()).showColorDialog();
			}
		});
		return view;
	}

	/**
	 * Adds nothing to the framework's resume handling.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}
}
