/*
 * Fragment for the leave settings. It shows summaries of the countdown, radius and arming option
 * saved in "AlarmTab_Prefs", and a list built from indexed "leaveSP" keys for slots
 * 0..leaveSPCount-1. Each tap optionally vibrates, then hands off to MainActivity to show pickers,
 * the add dialog or a confirm dialog, so the host activity must be a MainActivity. The list is
 * rebuilt in onStart and whenever another component sets "RefreshLeaveSPHome3" to true. The
 * listener that watches for this is registered in onStart and unregistered in onStop.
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

public class LeaveSPActivity extends Fragment {
	
	public static final String ITEM_NAME = "itemName";
	
	private TextView emptyText;
	
	SharedPreferences prefs;
	private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;
	/**
	 * Kept from onCreateView so that setDeviceList can inflate rows later with the same inflater
	 * and parent.
	 */
	private LayoutInflater mainInflater;
	private ViewGroup mainContainer;
	private Vibrator vib;
	private RelativeLayout leaveWifiCountdown;
	private RelativeLayout leaveWifiRadius;
	private RelativeLayout leaveWifiArmingOption;
	private TextView subtextCountdown;
	private TextView subtextRadius;
	private TextView subtextArmingOption;
	private LinearLayout buttonAdd;
	
	private int lWCount = 0;
	/**
	 * Container that setDeviceList empties and refills. It is found in the layout under the
	 * voiceCommandsContent ID.
	 */
	private LinearLayout lWContent;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		mainInflater = inflater;
		mainContainer = container;
		
		prefs = getActivity().getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
	    vib = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		
	    View rootView=inflater.inflate(R.layout.leave_sp_activity, container, false);
	    
		lWContent = (LinearLayout) rootView.findViewById(R.id.voiceCommandsContent);
		
		leaveWifiCountdown = (RelativeLayout) rootView.findViewById(R.id.leaveWifiCountdown);
		leaveWifiRadius = (RelativeLayout) rootView.findViewById(R.id.leaveWifiRadius);
		leaveWifiArmingOption = (RelativeLayout) rootView.findViewById(R.id.leaveWifiArmingOption);
		buttonAdd = (LinearLayout) rootView.findViewById(R.id.buttonAdd);
		
		subtextCountdown = (TextView) rootView.findViewById(R.id.subtextCountdown);
		subtextRadius = (TextView) rootView.findViewById(R.id.subtextRadius);
		subtextArmingOption = (TextView) rootView.findViewById(R.id.subtextArmingOption);
		
		
		LinearLayout leaveWifiOptions = (LinearLayout) rootView.findViewById(R.id.leaveWifiOptions);
		TextView buttonText = (TextView) rootView.findViewById(R.id.buttonText);
		
		lWCount = prefs.getInt("leaveSPCount", 0);
		
		// Defaults are used when nothing is saved: a 10 second countdown and a 200 metre radius.
		int delay = prefs.getInt("leaveSPCountdown", 10);
		String armingOption = prefs.getString("leaveSPArmingOption", getString(R.string.default_favorite1));
		int radius = prefs.getInt("leaveSPMaxRadius", 200);
		
		
		if(lWCount > 0) {
			buttonText.setText(R.string.add_leave_wifi);
		} else {
			buttonText.setText(R.string.add_leave_wifi);
		}
		
		// Picks the unit wording: 0 shows the no-delay text, 1 gives "1 second", and for example
		// 10 gives "10 seconds".
		if(delay == 0) {
			subtextCountdown.setText(getResources().getString(R.string.no_delay));
		} else if(delay == 1) {
			subtextCountdown.setText(delay + " " + getResources().getString(R.string.second));
		} else {
			subtextCountdown.setText(delay + " " + getResources().getString(R.string.seconds));
		}
		subtextRadius.setText(radius + " " + getResources().getString(R.string.meters));
		
		// Turns the stored arming-option key into its display caption.
		String msg = SensorFunctions.getFavoriteCaption(getActivity().getApplicationContext(), armingOption);
		
		subtextArmingOption.setText(msg);
		
		
		leaveWifiCountdown.setOnClickListener(new View.OnClickListener() {
			@Override
		    public void onClick(View v) {
				if(prefs.getBoolean("CentralVibrateActive", false)) {
					vib.vibrate(30);
				}

					((MainActivity) getActivity()).showPickerLeaveSP(0);
				
		     }
		});
		
		
		leaveWifiRadius.setOnClickListener(new View.OnClickListener() {
			@Override
		    public void onClick(View v) {
				if(prefs.getBoolean("CentralVibrateActive", false)) {
					vib.vibrate(30);
				}

					((MainActivity) getActivity()).showPickerLeaveSPRadius(0);
				
		     }
		});
		
		
		
		leaveWifiArmingOption.setOnClickListener(new View.OnClickListener() {
			@Override
		    public void onClick(View v) {
				if(prefs.getBoolean("CentralVibrateActive", false)) {
					vib.vibrate(30);
				}
				
				((MainActivity) getActivity()).selectLeaveSPArmingOption(0);
				
		     }
		});
		
		
		
		buttonAdd.setOnClickListener(new View.OnClickListener() {
			@Override
		    public void onClick(View v) {
				
				if(prefs.getBoolean("CentralVibrateActive", false)) {
					vib.vibrate(30);
				}
				
				
				
				// Writing false and then true in separate commits makes the stored value actually
				// change, so preference change listeners fire even when it was already true.
				prefs.edit().putBoolean("StartPingNetwork2", false).commit();
				prefs.edit().putBoolean("StartPingNetwork2", true).commit();
				
				// Dims the button as tap feedback. After 50 ms it restores full opacity and then
				// opens the add dialog.
				buttonAdd.setAlpha(.7f);
				
				new Handler().postDelayed(new Runnable() {
			        public void run() {
			        	buttonAdd.setAlpha(1f);
			            ((MainActivity) getActivity()).leaveSPAddDialog(true, 0);
			        }
			    }, 50);

				
				
		     }
		});
		
		
		
		// Rebuilds the list when a refresh is requested via preferences
		prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			// Fires for every preference change but acts only on a true refresh flag.
			public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
				if (key.equals("RefreshLeaveSPHome3")) {
					if(prefs.getBoolean(key, false)) {
						// Resets the flag through the fragment's own prefs field, so a later true
						// write is a change and triggers again. The false write also reaches this
						// listener but fails the check above.
						LeaveSPActivity.this.prefs.edit().putBoolean(key, false).commit();
						setDeviceList();
					}
				}
			}
		};
		

		
		
		return rootView;
    }
	

	/**
	 * Rebuilds the list from scratch: it removes all rows, then inflates one row per slot, or a
	 * single empty placeholder when the count is 0.
	 */
	private void setDeviceList() {
    			
    			lWCount = prefs.getInt("leaveSPCount", 0);
    			
    			if(lWContent != null) {
    				lWContent.removeAllViews();
    			}

    			
				if(lWCount > 0) {
					long currentTime = System.currentTimeMillis();
					
    				for(int i=0; i < lWCount; i++) {
    					
    					String itemTitle = prefs.getString("leaveSPCaption" + i, "");
    					final String itemCode = prefs.getString("leaveSPToken" + i, "");
    					// The type defaults to "android", and any other value gets the iOS label.
    					final String itemType = prefs.getString("leaveSPType" + i, "android");
    					final String lat = prefs.getString("leaveSPLat" + i, "");
    					final String lng = prefs.getString("leaveSPLng" + i, "");
    					
    					long lastUpdate = prefs.getLong("leaveSPLastUpdate" + i, 0);
    					// The state defaults to true, which shows the unlocked dot.
    					Boolean state = prefs.getBoolean("leaveSPState" + i, true);
    					
    					View newListItem = mainInflater.inflate(R.layout.list_item_lsp, mainContainer, false);
						
    					final TextView title = (TextView) newListItem.findViewById(R.id.listItemTitle);
    					TextView subtext = (TextView) newListItem.findViewById(R.id.listItemSubtext);
    					ImageView picto = (ImageView) newListItem.findViewById(R.id.listPicto);
    					
    					final TextView itemText = (TextView) newListItem.findViewById(R.id.itemText);
    					ImageView itemPicto = (ImageView) newListItem.findViewById(R.id.itemPicto);
    					View borderTop = newListItem.findViewById(R.id.border_top);
    					
    					// Only the first row shows a top border.
    					if(i == 0) borderTop.setVisibility(View.VISIBLE);
    					
    					
    					String itemSubtext = "";
    					
    					if(itemType.equals("android")) {
    						itemSubtext = getString(R.string.sp_type_android);
    					} else {
    						itemSubtext = getString(R.string.sp_type_ios);
    					}
    					
    					title.setText(itemTitle);
    					subtext.setText(itemSubtext);
    					picto.setImageResource(R.drawable.picto_smartphone);
    					
    					// The state picks the unlocked or locked dot. A last update more than 10
    					// minutes old (600000 ms) picks the inactive variant, so a slot never
    					// updated (time 0) always shows inactive.
    					if(state) {
    						if(currentTime - lastUpdate > 10 * 60 * 1000) {
    							itemPicto.setImageResource(R.drawable.dot_unlocked_inactive);
    						} else {
    							itemPicto.setImageResource(R.drawable.dot_unlocked);
    						}
    					} else {
    						if(currentTime - lastUpdate > 10 * 60 * 1000) {
    							itemPicto.setImageResource(R.drawable.dot_locked_inactive);
    						} else {
    							itemPicto.setImageResource(R.drawable.dot_locked);
    						}
    					}
    					
    					// Copies the loop index so the click listener can capture it; the position
    					// tells the confirm dialog which slot was tapped.
    					int itemPos = i;
    					
    					itemText.setText("");
    					
    					newListItem.setOnClickListener(new View.OnClickListener() {
							@Override
		    			    public void onClick(View v) {
								
								if(prefs.getBoolean("CentralVibrateActive", false)) {
									vib.vibrate(30);
								}

								((MainActivity) getActivity()).showAsk5("ask_leave_sp", itemTitle, itemPos, false);
		    			     }
		    			});
    					
    					
    					lWContent.addView(newListItem);
	    					
    				}
    				
    			} else {
    				//No devices
    				View newListItem = mainInflater.inflate(R.layout.list_item_empty_lw, mainContainer, false);
					

    				lWContent.addView(newListItem);
    				

    			}
    			
	}
   
    

    @Override
    public void onResume() {
            super.onResume();
            


    } 
	
    
	@Override
	public void onStart() {
		
		super.onStart();
		
		// Registers before building the list, so a refresh requested from then on rebuilds it.
		prefs.registerOnSharedPreferenceChangeListener(prefsListener);
		setDeviceList();
		
	}

	 
	 @Override
	 public void onStop() {
		 // Unregisters so that no rebuild runs against views while the fragment is stopped.
		 prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
		 
		 super.onStop();
	 }
	 

	 @Override
     public void onPause() {
             super.onPause();
     }

}
