/*
 * Builds the personal data settings page from the AlarmTab_Prefs preferences file. The saved name,
 * mail address and PIN flag fill the row subtitles. Each row tap gives an optional vibration and
 * then hands off to the hosting MainActivity, which opens a dialog or switches page. onResume
 * schedules a one-off hint after a delay and onPause cancels it if it is still pending. Two static
 * helpers convert text between UTF-8 and ISO-8859-1 byte readings.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;

public class MyDataActivity extends Fragment {
	public static final String ITEM_NAME = "itemName";
		
	SharedPreferences prefs;
	private Vibrator vib;
	private RelativeLayout buttonMyDataName;
	private RelativeLayout buttonMyDataMail;
	private RelativeLayout buttonMyDataMasterPIN;
	private RelativeLayout buttonAbout;
	private RelativeLayout buttonAreaApplication;
	private TextView subTextMyDataName;
	private TextView subTextMyDataMail;
	private TextView subTextMyDataMasterPIN;
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		prefs = getActivity().getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		vib = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.my_data_activity, container, false);
		
		buttonMyDataName = (RelativeLayout)rootView.findViewById(R.id.my_data_name);
		buttonMyDataMail = (RelativeLayout)rootView.findViewById(R.id.my_data_mail);
		buttonMyDataMasterPIN = (RelativeLayout)rootView.findViewById(R.id.my_data_master_pin);
		buttonAbout = (RelativeLayout)rootView.findViewById(R.id.about);
		buttonAreaApplication = (RelativeLayout)rootView.findViewById(R.id.area_application);
				
		subTextMyDataName = (TextView)rootView.findViewById(R.id.subtextMyDataName);
		subTextMyDataMail = (TextView)rootView.findViewById(R.id.subtextMyDataMail);
		subTextMyDataMasterPIN = (TextView)rootView.findViewById(R.id.subtextMyDataMasterPin);
		
		// Only the name passes through decodeUTF8, which reads the stored characters as ISO-8859-1
		// bytes and decodes them as UTF-8. The mail address is shown unchanged, and both subtitles
		// show empty text when nothing is saved.
		subTextMyDataName.setText(decodeUTF8(prefs.getString("MyDataName", "")));
		subTextMyDataMail.setText(prefs.getString("MyDataMail", ""));
		String strPin = "";
		// The subtitle only reports whether the PIN option is on; the PIN itself is never read
		// here.
		if(prefs.getBoolean("optionPIN", false)) {
			strPin = getString(R.string.master_pin_present);
		} else {
			strPin = getString(R.string.master_pin_missing);
		}
		subTextMyDataMasterPIN.setText(strPin);
		
		buttonMyDataName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each tap handler first gives a 30 ms vibration, but only while
				// CentralVibrateActive is on, which is off by default.
				if(prefs.getBoolean("CentralVibrateActive",false)) {
					vib.vibrate(30);
				}
				((MainActivity) getActivity()).showInput("text", "my_data_name", 0);
			}			
		});
		
		buttonMyDataMail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(prefs.getBoolean("CentralVibrateActive",false)) {
					vib.vibrate(30);
				}
				
				// An existing address leads to a choice dialog; with no address saved, the input
				// dialog opens directly.
				if(!prefs.getString("MyDataMail", "").equals("")) {
					((MainActivity) getActivity()).askChoiseDialog("my_mail");
				} else {
					((MainActivity) getActivity()).editInputDialog("my_mail");
				}
				
			}			
		});
		
		buttonMyDataMasterPIN.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(prefs.getBoolean("CentralVibrateActive",false)) {
					vib.vibrate(30);
				}
				
				// With the PIN option on, the PIN choice dialog is opened with -1; otherwise the
				// dialog for setting a new PIN opens with the pin_mydata tag.
				if(prefs.getBoolean("optionPIN", false)) {
					((MainActivity) getActivity()).askPINChoiseDialog(-1);
				} else {
					((MainActivity) getActivity()).setPINDialog("pin_mydata", true);
				}				
			}			
		});
		
		// About and the area setting switch the main activity to another page instead of opening a
		// dialog.
		buttonAbout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(prefs.getBoolean("CentralVibrateActive",false)) {
					vib.vibrate(30);
				}
				
				((MainActivity) getActivity()).SelectItem(MainActivity.PAGE_HELP_MYDATA_ABOUT, 0, true);			
			}			
		});
		
		buttonAreaApplication.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(prefs.getBoolean("CentralVibrateActive",false)) {
					vib.vibrate(30);
				}
				
				((MainActivity) getActivity()).SelectItem(MainActivity.PAGE_SETTINGS_AREA_APPLICATION, 0, true);			
			}			
		});
		
		// Written on every view creation, not only the first one.
		prefs.edit().putBoolean("FirstOpenedMyData",true).commit();
		
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The hint is shown only while hintMyData is on (default on) and more than 5000 ms have
		// passed since the last scheduled hint. For example, a hint saved at t followed by a
		// resume at t+3000 schedules nothing.
		if(prefs.getBoolean("hintMyData", true) && (System.currentTimeMillis() - prefs.getLong("hintMyDataTime", 0) > 5000)) {
			// The time is saved when the hint is scheduled, not when it appears. A pause and
			// resume within 5 seconds therefore won't schedule it again, even if the first one was
			// cancelled.
			prefs.edit().putLong("hintMyDataTime",System.currentTimeMillis()).commit();
			
			showHelpHandler = new Handler();
			showHelpRunnable = new Runnable() {
				@Override
				public void run() {
					((MainActivity) getActivity()).showHint("hint_my_data");
				}
			};
			// The handler and runnable are kept in fields so that onPause can remove the hint
			// during its 1000 ms delay.
			showHelpHandler.postDelayed(showHelpRunnable, 1000);
		}
	}
	
	private Handler showHelpHandler;
	private Runnable showHelpRunnable;
	
	@Override
	public void onPause() {
		// Removing the pending runnable keeps the hint from appearing after the page is left
		// within the delay. Clearing the handler makes a later pause do nothing.
		if((showHelpHandler) != null) {
			showHelpHandler.removeCallbacks(showHelpRunnable);
			showHelpHandler = null;
		}
		
		super.onPause();
	}
	
	/**
	 * Encodes to UTF-8 bytes and rebuilds a string with the platform default charset. Any
	 * exception is printed and an empty string is returned.
	 */
	private String decodeUTF82(String str){
		String newstr = "";
		try{
		    byte[] strByte = str.getBytes("UTF-8");             
		    newstr = new String(strByte);            
		}catch(Exception e){
		    e.printStackTrace();
		}             
        return newstr;
	}
	
	/**
	 * Reverses convertStringToUTF8: each char becomes one ISO-8859-1 byte, and the bytes are
	 * decoded as UTF-8, so "Ã©" becomes "é". Returns null if a charset is unsupported; a null
	 * input throws.
	 */
	static String decodeUTF8(String str) {
		String strEncoded = "";
		try{
			strEncoded = new String(str.getBytes("ISO-8859-1"), "UTF-8");
		}catch (UnsupportedEncodingException e) {
		    return null;
		} 
	    return strEncoded;
	}
	
	/**
	 * Encodes the text as UTF-8 and reads each byte back as one ISO-8859-1 char, so "é" (bytes C3
	 * A9) becomes the two chars "Ã©". Plain ASCII is unchanged. Returns null if a charset is
	 * unsupported.
	 */
	static String convertStringToUTF8(String str) {
		String out = "";
		try{
			out = new String(str.getBytes("UTF-8"), "ISO-8859-1");
		} catch(UnsupportedEncodingException e) {
			return null;
		}
		return out;
	}
}
