/*
 * Shows the arming log entries kept in shared preferences as a list of checkable rows, and deletes
 * the checked ones when the flag deleteSelectedArmingLogs is set to true. Each entry is a group of
 * preference keys suffixed with its index (time, function, method, user, floor caption).
 * armingLogCount says how many indices exist, and index count-1 is the newest. setList builds the
 * rows newest first, and checkbox listeners record entry times in checkedLogs while keeping
 * MainActivity's deleteArmingLogCheckCount in step. The preference listener calls removeLogs,
 * which deletes the checked entries, closes the index gaps and drops the matching rows.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class ArmingLogActivity extends Fragment {
	
	SharedPreferences prefs;
	/**
	 * Times (armingLogTime values) of the checked rows. A time still names the same entry after
	 * removeLogs shifts indices, whereas an index would not.
	 */
	private ArrayList<Long> checkedLogs = new ArrayList<Long>();
	private Vibrator vib;
	private ViewGroup mainContainer;
	private LayoutInflater mainInflater;
	private LinearLayout logList, logEntryList;
	/**
	 * Kept in a field so that the same instance can be unregistered in onPause.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;
	
	public final static String ITEM_NAME = "itemName";

	@Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
 
    	prefs = getActivity().getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
    	vib = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
    	
    	mainInflater = inflater;
    	mainContainer = container;
 
        View rootView = inflater.inflate(R.layout.arming_log_activity, container, false);  
        logEntryList = (LinearLayout) rootView.findViewById(R.id.logEntryList);
        logList = (LinearLayout) rootView.findViewById(R.id.logList);
        LinearLayout logHeadline = (LinearLayout) rootView.findViewById(R.id.logHeadline);
               
        ((MainActivity)getActivity()).deleteArmingLogCheckCount = 0;
        
    	prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
    		  @Override
    		  public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
    			  if (key.equals("deleteSelectedArmingLogs")) {
    				  if (prefs.getBoolean(key, false) == true) {
    					  // Clearing the flag first means it can be set to true again for the next
    					  // deletion; the change event this commit fires sees false and does
    					  // nothing.
    					  ArmingLogActivity.this.prefs.edit().putBoolean(key, false).commit();
    					  // Counted before removeLogs runs, because removeLogs ends with
    					  // clearChecked, which empties checkedLogs.
    					  int filesToRemove = checkedLogs.size();
    					  removeLogs();
    					  
    					  String toastText = "";
    					  // More than one removal uses the plural text and one uses the singular;
    					  // zero shows no toast at all.
    					  if (filesToRemove > 1) {
    						  toastText = filesToRemove + " " + getString(R.string.arming_logs_removed_success);
    					  }
    					  else {
    						  toastText = filesToRemove + " " + getString(R.string.arming_logs_removed_success_singular);
    					  }
    					  if (filesToRemove > 0) {
    						  Toast.makeText(getActivity().getApplicationContext(), toastText, Toast.LENGTH_LONG).show();
    					  }
    				  }
    			  }
    		  }
    	};
    	
    	// set log entry list
    	setList(mainInflater, mainContainer);
    	
    	int armingLogCount = prefs.getInt("armingLogCount", 0);

        return rootView;
    }
    
    /**
     * Called when a row is unchecked; the stored Long is unboxed, so times are compared by value.
     */
    private void removeChecked(long time) {
    	int i = 0;
    	
    	while (i < checkedLogs.size()) {
    		if (checkedLogs.get(i) == time) {
				checkedLogs.remove(i);
			}
    		i++;
    	}
    }
    
    /**
     * Resets both the local selection and the counter that MainActivity keeps for it.
     */
    private void clearChecked() {
    	checkedLogs.clear();
    	((MainActivity)getActivity()).deleteArmingLogCheckCount = 0;
    }
    
    /**
     * Deletes every entry whose time is in checkedLogs from preferences, renumbers the rest and
     * removes their rows from logEntryList. It then resets the selection and sets
     * lastSyncArmingLog to 0.
     */
    private void removeLogs() {    	
		
		int logsCount = prefs.getInt("armingLogCount", 0);
		int highest = logsCount - 1;
		int low = 0;
		
		// die älteren Log-Einträge unberücksichtigt lassen
		if (logsCount > 10) {
			// Scans only the same window that setList shows. For example, a count of 15 gives
			// indices 14 down to 5.
			low = logsCount - 10;
		}
		
		boolean checked = false;
		ArrayList<Integer> removeIDs = new ArrayList<Integer>();
		SharedPreferences.Editor editor;
		
		if (logsCount > 0) {
			// Walks from newest to oldest. Decrementing logsCount inside the loop does not disturb
			// it, because every index above i has already been visited.
			for (int i = logsCount - 1; i >= low; i--) {
				checked = false;
				long time = prefs.getLong("armingLogTime" + i, 0);
				
				for (int j = 0; j < checkedLogs.size(); j++) {
					if (checkedLogs.get(j) == time) {
						checked = true;
						break;
					}
				}
				
				if (checked) {
					editor = prefs.edit();
					
					// Log entfernen
					editor.remove("armingLogTime" + i);
					editor.remove("armingLogFunction" + i);
					editor.remove("armingLogMethod" + i);
					editor.remove("armingLogUser" + i);
					editor.remove("armingLogFloorCaption" + i);
					editor.commit();
					
					logsCount--;
					
					// alle Logs um eins nach oben versetzen
					editor = prefs.edit();
					// Moves each later entry down one index. Removing index 3 of 6 copies 4 to 3
					// and 5 to 4, then removes the now duplicate keys at index 5, the new
					// logsCount.
					for (int j = i; j < logsCount; j++) {
						int function = prefs.getInt("armingLogFunction" + (j + 1), 0);
						int method = prefs.getInt("armingLogMethod" + (j + 1), 0);
						String user = prefs.getString("armingLogUser" + (j + 1), "");
						String floorCaption = prefs.getString("armingLogFloorCaption" + (j + 1), "");
						long time2 = prefs.getLong("armingLogTime" + (j + 1), 0);
						
						editor.putLong("armingLogTime" + j, time2);
						editor.putInt("armingLogFunction" + j, function);
						editor.putInt("armingLogMethod" + j, method);
						editor.putString("armingLogUser" + j, user);
						editor.putString("armingLogFloorCaption" + j, floorCaption);
					}
					editor.remove("armingLogTime" + logsCount);
					editor.remove("armingLogFunction" + logsCount);
					editor.remove("armingLogMethod" + logsCount);
					editor.remove("armingLogUser" + logsCount);
					editor.remove("armingLogFloorCaption" + logsCount);
					editor.commit();
					
					// row position in the list (newest entry first)
					removeIDs.add(highest - i);
				}
			}
			// save new count
			prefs.edit().putInt("armingLogCount", logsCount).commit();
		}
		
		// removeIDs holds row positions computed as highest - i. Rows run newest first, so with 15
		// entries index 14 is row 0. Positions were added in rising order, so removing from the
		// end keeps the positions still waiting valid.
		for (int i = (removeIDs.size() - 1); i >= 0; i--) {
			logEntryList.removeViewAt(removeIDs.get(i));
		}
		
		// When no entries remain, the whole list area is replaced by the empty placeholder row.
		if (logsCount <= 0) {
			View emptyRow = mainInflater.inflate(R.layout.log_row_empty, mainContainer, false);
			logList.removeAllViews();
	    	logList.addView(emptyRow);
		}
		
    	clearChecked();
		((MainActivity)getActivity()).invalidateOptionsMenu();
		
		// set last sync to 0
		prefs.edit().putLong("lastSyncArmingLog", 0).commit();
    }
    
    @Override
    public void onResume() {
    	((MainActivity)getActivity()).hideProgress();
        super.onResume();
        // Registered here and removed in onPause, so only a flag change made while the fragment is
        // resumed triggers removeLogs.
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
    }
    
    @Override
    public void onDestroy() {
    	((MainActivity)getActivity()).deleteArmingLogCheckCount = 0;
    	super.onDestroy();
    }
    
    @Override
    public void onPause() {
    	prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
        super.onPause();
    }
    
    /**
     * Rebuilds logEntryList from preferences. It shows, among the ten highest indices, the entries
     * whose time is at least armingLogMaxTime, each with a checkbox wired to checkedLogs.
     */
    private void setList(LayoutInflater inflater, ViewGroup container) {
    	
    	if (logEntryList != null) logEntryList.removeAllViews();
    	
    	int logsCount = prefs.getInt("armingLogCount", 0);
		
    	if (logsCount > 0) {
        	// Threshold saved at the end of the previous call; entries older than it are skipped.
        	long maxTime = prefs.getLong("armingLogMaxTime", 0);
        	
        	int logsAlready = 0;
        	int low = 0;
        	
        	// die älteren Log-Einträge unberücksichtigt lassen
    		if (logsCount > 10) {
    			low = logsCount - 10;
    		}
    		
    		long lastLocalDeleted = prefs.getLong("armingLogLastLocalDeleted", 0);
    		long lastTime = 0;
    		
        	// Newest index first, so the newest entry becomes the top row. removeLogs relies on
        	// this order for its row positions.
        	for (int i = logsCount - 1; i >= low; i--) {
        		long time = prefs.getLong("armingLogTime" + i, 0);
        		if (time >= maxTime) {

                	View eventRow = inflater.inflate(R.layout.log_entry, container, false);
                	CheckBox checkBox = (CheckBox) eventRow.findViewById(R.id.logCheckBox);
                	TextView txtDate = (TextView) eventRow.findViewById(R.id.logEntry0);
                	TextView txtFunction = (TextView) eventRow.findViewById(R.id.logEntry1);
                	TextView txtMethod = (TextView) eventRow.findViewById(R.id.logEntry2);
                	TextView txtUserCaption = (TextView) eventRow.findViewById(R.id.logEntry3);
                	TextView txtFloor = (TextView) eventRow.findViewById(R.id.logEntry4);

        			int function = prefs.getInt("armingLogFunction" + i, 0);
        			int method = prefs.getInt("armingLogMethod" + i, 0);
        			String user = prefs.getString("armingLogUser" + i, "");
        			String floorCaption = prefs.getString("armingLogFloorCaption" + i, "");
        			boolean locallyDeleted = prefs.getBoolean("armingLogLocalDeleted" + i, false);
        			
        			String date = ((MainActivity)getActivity()).getDate(time, "dd.MM.yyyy - HH:mm:ss"); 
        			String func = "";
        			// Function 1 shows the arm text; any other value shows disarm.
        			if (function == 1) func = getString(R.string.arm);
        			else func = getString(R.string.disarm);
        			String meth = SensorFunctions.getMethodText(getActivity().getApplicationContext(), method);
        			
        			txtDate.setText(date);
        			txtFunction.setText(func);
        			txtMethod.setText(meth);
        			txtUserCaption.setText(user);
        			txtFloor.setText(floorCaption);
                	
                	// Copied into a final local so that the anonymous listener can capture this
                	// row's time.
                	final long finalTime = time;
                	checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                		@Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                			// A 30 ms vibration gives feedback only when CentralVibrateActive is
                			// set.
                			if (prefs.getBoolean("CentralVibrateActive", false) == true) vib.vibrate(30);
                			if (isChecked) {
                				checkedLogs.add(finalTime);
                				((MainActivity)getActivity()).deleteArmingLogCheckCount++;
                			}
                			else {
                				removeChecked(finalTime);
                				((MainActivity)getActivity()).deleteArmingLogCheckCount--;
                			}
            				
            				((MainActivity)getActivity()).invalidateOptionsMenu();
                		}
                	});
                	logEntryList.addView(eventRow);
        			logsAlready++;
        			
        			// Rows are added in loop order, so after the loop this holds the time of the
        			// last row added, which is stored as the new armingLogMaxTime.
        			lastTime = time;
        		}
        	}
        	
        	// Entries exist but none passed the time filter, so the placeholder row replaces the
        	// list area.
        	if (logsAlready <= 0) {
        		View emptyRow = inflater.inflate(R.layout.log_row_empty, container, false);
        		logList.removeAllViews();
            	logList.addView(emptyRow);
        	}
        	else {
        		prefs.edit().putLong("armingLogMaxTime", lastTime).commit();
        	}
        }
        else {
			
			View emptyRow = null;
			emptyRow = inflater.inflate(R.layout.log_row_empty, container, false);
			logList.removeAllViews();
	    	logList.addView(emptyRow);
		}
    }
}
