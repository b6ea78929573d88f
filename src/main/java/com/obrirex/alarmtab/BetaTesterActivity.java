/*
 * Builds the beta-tester screen fragment by inflating beta_tester_activity and wiring three
 * buttons that delegate to the hosting MainActivity. The previous-version button stays visible
 * only on a rooted device where MainActivity reports that a previous version exists. The download
 * button may vibrate and then starts the beta update search, and the changelog button shows the
 * stored changelog.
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
import android.widget.Button;
import android.widget.LinearLayout;

public class BetaTesterActivity extends Fragment {
	public static final String ITEM_NAME = "itemName";
	SharedPreferences prefs;
	private LinearLayout betatesterList;
	
	private Vibrator vib;//Wibrator
	
	public View onCreateView(LayoutInflater inflater, 
	        ViewGroup container, Bundle savedInstanceState) {
		prefs = getActivity().getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        vib = (Vibrator) getActivity().getSystemService(getActivity().VIBRATOR_SERVICE);
		
	    View view = inflater.inflate(R.layout.beta_tester_activity, container, false);
	    
	    betatesterList = (LinearLayout) view.findViewById(R.id.betatesterList);
	    
	    Button goToPreversionButton = (Button) view.findViewById(R.id.goToPreversionButton);
	    Button downloadNewestButton = (Button) view.findViewById(R.id.downloadNewest);
	    Button newestChangelogButton = (Button) view.findViewById(R.id.newestChangelog);
	    
	    // Both branches hide the button unless the device is rooted and a previous version exists,
	    // so its click listener can only fire in that case.
	    if (RootUtil.isDeviceRooted()) {
	    	// Each getActivity() cast assumes the fragment is hosted by MainActivity; any other
	    	// host throws ClassCastException.
	    	if (!((MainActivity)getActivity()).checkPreversionExist())
		    	goToPreversionButton.setVisibility(goToPreversionButton.GONE);
	    } else {
	    	goToPreversionButton.setVisibility(goToPreversionButton.GONE);
	    }
	    
	    goToPreversionButton.setOnClickListener(new Button.OnClickListener() {
	    	public void onClick(View view) {
	    		((MainActivity)getActivity()).showAsk("goto_previous_version", "", 0);
			}
	    });
	    
	    downloadNewestButton.setOnClickListener(new Button.OnClickListener() {
	    	public void onClick(View view) {
	    		// Vibrates for 30 ms only when CentralVibrateActive is set, and that setting
	    		// defaults to off.
	    		if (prefs.getBoolean("CentralVibrateActive", false))//Jeśli funkcja aktywna
                	vib.vibrate(30);//Wywołuje wibrator
	    		((MainActivity)getActivity()).searchUpdateBeta();
			}
	    });
	    
	    // When no beta changelog is stored, it falls back to versionChangelog, then to an empty
	    // string.
	    newestChangelogButton.setOnClickListener(new Button.OnClickListener() {
	    	public void onClick(View view) {
				((MainActivity)getActivity()).showInfo2(getString(R.string.changelog_text), prefs.getString("versionNewChangelogBeta", prefs.getString("versionChangelog", "")));
			}
	    });
	    
	    return view;
	}

	@Override
	public void onResume() {
		super.onResume();		

	}
}
