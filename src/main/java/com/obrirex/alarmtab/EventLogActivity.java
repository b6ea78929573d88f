/*
 * Fragment that lists stored event log entries and deletes the ones the user ticks. Each entry is
 * a set of preference keys ending in an index from 0 to eventLogCount - 1, and rows are built from
 * the highest index down, for at most ten indexes. Ticking a row adds its timestamp to checkedLogs
 * and adjusts the host's deleteEventLogCheckCount, then refreshes the options menu. While the
 * fragment is resumed, a listener waits for deleteSelectedEventLogs to become true and then runs
 * removeLogs. removeLogs compacts the stored entries and removes the matching rows, and the
 * listener then reports the count in a toast.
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

public class EventLogActivity extends Fragment {
	
	private LinearLayout logEntryList;
	public final static String ITEM_NAME = "itemName";
	SharedPreferences prefs;
	private Vibrator vib;
	private LinearLayout logList;
	private ArrayList<Long> checkedLogs; //timestamps of entries selected for deletion
	/**
	 * Registered in onResume and unregistered in onPause, so deletions are only handled while the
	 * page is visible.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;
	/**
	 * The inflater and container are kept from onCreateView so that removeLogs can inflate the
	 * empty-state row later.
	 */
	private ViewGroup mainContainer;
	private LayoutInflater mainInflater;
	
	/**
	 * The list is created once per instance; onCreateView clears it again each time the view is
	 * rebuilt.
	 */
	public EventLogActivity() {
		checkedLogs = new ArrayList<Long>();
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceBundle) {
		
		prefs = getActivity().getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		vib = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

		mainInflater = inflater;
		mainContainer = group;
		
		
		View viewToReturn = inflater.inflate(R.layout.event_log_activity, group, false);

	 	logEntryList = (LinearLayout) viewToReturn.findViewById(R.id.logEntryList);
	 	// logList is the outer area whose children are all replaced by the empty-state row when
	 	// nothing is left to show.
	 	logList = (LinearLayout) viewToReturn.findViewById(R.id.logList);
	 	LinearLayout headLine = (LinearLayout) viewToReturn.findViewById(R.id.logHeadline);
		
	 	clearChecked(); // reset the selection and its count, the list is rebuilt unchecked
	 	
		// set changed listener
		prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

			@Override
			public void onSharedPreferenceChanged(
					SharedPreferences sharedPreferences, String key) {
				
				if (key.equals("deleteSelectedEventLogs")) {
					if (sharedPreferences.getBoolean(key, false)) {
						// The flag is reset before deleting. The change notification for this
						// reset reads false and does nothing, so one request deletes only once.
						prefs.edit().putBoolean(key, false).commit();
						// The size is taken before removeLogs, because removeLogs empties
						// checkedLogs.
						int size = checkedLogs.size();
						removeLogs();
						String toas = "";
						// The plural text is used only for more than one entry: 3 gives "3 " plus
						// the plural string, and 1 uses the singular string.
						if (size > 1)
							toas = (size + " " + getString(R.string.event_logs_removed_success));
						else
							toas = (size + " " + getString(R.string.event_logs_removed_success_singular));
						// A request with nothing ticked shows no toast.
						if (size > 0)
							Toast.makeText(getActivity().getApplicationContext(), toas, Toast.LENGTH_LONG).show();
					}
				}
				
			}
		};
		
    	setList(mainInflater,mainContainer);
        
		return viewToReturn;
    }
	
	/**
	 * Compares by value, because the Long from the list is unboxed against the primitive x.
	 */
	private void removeChecked(long x) {
		for (int i = 0; i < checkedLogs.size(); i++) {
			if (checkedLogs.get(i) == x) {
				checkedLogs.remove(i);
			}
		}
	}
	
	/**
	 * The host's counter is what the options menu reads, so it must be zeroed together with the
	 * list.
	 */
	private void clearChecked() {
		checkedLogs.clear();
		((MainActivity) getActivity()).deleteEventLogCheckCount = 0;
	}
	
	/**
	 * Uses the same window as setList: indexes n - 1 down to max(0, n - 10). For example, n = 15
	 * checks indexes 14 to 5.
	 */
	private void removeLogs() {
		
		int n = prefs.getInt("eventLogCount", 0);
		
		int first = 0;
		if (n > 10)
			first = n - 10;
		
		ArrayList<Integer> rviews = new ArrayList<Integer>();
		
		int ns = n - 1;
		if (n > 0) {
			
			// Walking downward means each shift only moves entries with higher indexes, which have
			// already been checked. The entries still to visit keep their positions.
			for (int i = ns; i >= first; i--) {

				long ts3 = prefs.getLong("eventLogTime" + i, 0); //actual timestamp of element
				boolean contains = false;
				for (int j = 0; j < checkedLogs.size(); j++) { //check if element is currently in checked logs and thus selected for deletion
					if (checkedLogs.get(j) == ts3) {
						contains = true;
						break;
					}
				}
				
				if (contains) { // delete entry
					SharedPreferences.Editor editor = prefs.edit();

					//remove current
					String tag = "eventLogTime" + i;
					String tag2 = "eventLogCaption" + i;
					String tag3 = "eventLogAddress" + i;
					String tag4 = "eventLogFunction" + i;
					String tag5 = "eventLogType" + i;
					String tag6 = "eventLogFloorCaption" + i;
					String tag7 = "eventLogStrength" + i;

					editor.remove(tag);
					editor.remove(tag2);
					editor.remove(tag3);
					editor.remove(tag4);
					editor.remove(tag5);
					editor.remove(tag6);
					editor.remove(tag7);
					editor.commit();

					// n is lowered first, so the copy loop reads j + 1 up to the old last index.
					// Example: with 5 entries and i = 2, n becomes 4, indexes 3 and 4 move to 2
					// and 3, and the keys at 4 are removed.
					n--;
					// move every entry after this element
					SharedPreferences.Editor editor2 = prefs.edit();
					for (int j = i; j < n; j++) {
						long ts = prefs.getLong("eventLogTime" + (j + 1), 0);
						String caption = prefs.getString("eventLogCaption" + (j + 1), "");
						String address = prefs.getString("eventLogAddress" + (j + 1), "");
						int func = prefs.getInt("eventLogFunction" + (j + 1), 0);
						int type = prefs.getInt("eventLogType" + (j + 1), 0);
						String floor = prefs.getString("eventLogFloor" + (j + 1), "");
						String floorcaption = prefs.getString("eventLogFloorCaption" + (j + 1), "");
						String signal = prefs.getString("eventLogStrength" + (j + 1), "");

						editor2.putLong("eventLogTime" + j, ts);
						editor2.putString("eventLogCaption" + j, caption);
						editor2.putString("eventLogAddress" + j, address);
						editor2.putInt("eventLogFunction" + j, func);
						editor2.putInt("eventLogType" + j, type);
						editor2.putString("eventLogFloor" + j, floor);
						editor2.putString("eventLogFloorCaption" + j, floorcaption);
						editor2.putString("eventLogStrength" + j, signal);
					}

					editor2.remove("eventLogTime" + n);
					editor2.remove("eventLogCaption" + n);
					editor2.remove("eventLogAddress" + n);
					editor2.remove("eventLogFunction" + n);
					editor2.remove("eventLogType" + n);
					editor2.remove("eventLogFloor" + n);
					editor2.remove("eventLogFloorCaption" + n);
					editor2.remove("eventLogStrength" + n);

					editor2.commit();

					// Rows were added from index ns downward, so entry i sits at row ns - i.
					rviews.add(ns - i); // keep elements index which needs to be removed
				}
			}

			// The count is written once, after every match has been removed.
			prefs.edit().putInt("eventLogCount", n).commit();
		}
		
		// rviews grows in ascending row order, so it is walked from the end. For rows 1 and 3, row
		// 3 goes first and row 1 keeps its position.
		for (int i = rviews.size() - 1; i >= 0; i--) {
			logEntryList.removeViewAt(rviews.get(i));
		}
		
		// When every entry is gone, the whole list area is replaced by the empty row, as in
		// setList.
		if (n <= 0) {
			View viewToAdd = mainInflater.inflate(R.layout.log_row_empty, mainContainer, false);
			logList.removeAllViews();
			logList.addView(viewToAdd);
		}
		
		clearChecked();
		((MainActivity)getActivity()).invalidateOptionsMenu();
		
		prefs.edit().putLong("lastSyncEventLog", 0).commit();
	}
	
    @Override
    public void onResume() {
    	
    	((MainActivity)getActivity()).hideProgress();
    	super.onResume();
    	
    	prefs.registerOnSharedPreferenceChangeListener(prefsListener);
    }
    
    /**
     * Zeroes the host counter so a later page does not start with a stale selection count.
     */
    @Override 
    public void onDestroy() {
    	
    	((MainActivity)getActivity()).deleteEventLogCheckCount = 0;
    	super.onDestroy();
    }
    
    @Override
    public void onPause() {
    	prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
    	super.onPause();
    }
	
	private void setList(LayoutInflater inflater, ViewGroup group) {
		
		// removeAllViews discards the old rows; because they are not re-added, the selection was
		// already cleared to match.
		if (logEntryList!=null) {
			logEntryList.removeAllViews();
		}
		
		int n = prefs.getInt("eventLogCount", 0);
		// A count of zero or less shows the empty row and skips the rest.
		if (!(n > 0)) { // no entries stored

			View viewToReplace = inflater.inflate(R.layout.log_row_empty, group, false);
			logList.removeAllViews();
			logList.addView(viewToReplace);
			return;
		} 
		
	    long beginningTimeStamp = prefs.getLong("eventLogMaxTime", 0); // entries older than this are not shown
	    
	    int first = 0;
	    if (n > 10)
	    	first = n - 10;
	    
		long lastLocalDeleted = prefs.getLong("eventLogLastLocalDeleted", 0); // timestamp of last deleted element

		long maxTime = 0;
		boolean zeroflag = true; 
		
		int ns = n - 1;
		// Newest index first, at most ten rows; entries with a timestamp below eventLogMaxTime are
		// skipped.
		for (int i = ns; i >= first; i--) {
			
			final long timestamp = prefs.getLong("eventLogTime" + i, 0);
			if (timestamp < beginningTimeStamp) {
				continue;
			}
			
			View viewToAdd = inflater.inflate(R.layout.log_entry2, group, false);
			CheckBox check = (CheckBox) viewToAdd.findViewById(R.id.logCheckBox);
			TextView logEntry1 = (TextView) viewToAdd.findViewById(R.id.logEntry0);
			TextView logEntryCaption = (TextView) viewToAdd.findViewById(R.id.logEntry1); 
			TextView logEntry2 = (TextView) viewToAdd.findViewById(R.id.logEntry2); 
			TextView logEntry2_2 = (TextView) viewToAdd.findViewById(R.id.logEntry2_2); 
			TextView logEntry3 = (TextView) viewToAdd.findViewById(R.id.logEntry3); 
			TextView logEntry4 = (TextView) viewToAdd.findViewById(R.id.logEntry4); 
			
			String caption = prefs.getString("eventLogCaption" + i, "");
			String date = ((MainActivity) getActivity()).getDate(timestamp, "dd.MM.yyyy - HH:mm:ss");

			int sensorType = prefs.getInt("eventLogType" + i, 0);
			int id = prefs.getInt("eventLogFunction" + i, 0);
			String floor = prefs.getString("eventLogFloorCaption" + i, "");
			String rssiString = prefs.getString("eventLogStrength" + i, "");
			boolean localDeleted = prefs.getBoolean("eventLogLocalDeleted" + i, false);
			String functionText = SensorFunctions.getFunctionName(getActivity().getApplicationContext(), id, sensorType);
			String typeText = SensorFunctions.getTypeText(getActivity().getApplicationContext(), sensorType);
			
			String signalStrength = ""; 
			if (!(rssiString.equals(""))) {
				
				int rssi = Integer.parseInt(rssiString);
				String signalStrengthValue = getSignalValueText(rssi);
				signalStrength = (getString(R.string.signal_strength).toUpperCase() + ": " + rssiString + " (" + signalStrengthValue + ")");			
			}
			
		  	logEntry1.setText(date);
			logEntry2.setText(functionText);
			logEntry2_2.setText(signalStrength);
			logEntryCaption.setText(caption);
			logEntry3.setText(typeText);
			
			// Negative types -10, -11 and -20 to -31, and type 24, show the central label; every
			// other type shows the floor caption.
			switch (sensorType) {
		
				case -11:
				case -10:
				case -20:
				case -21:
				case -22:
				case -23:
				case -24:
				case -25:
				case -26:
				case -27:
				case -28:
				case -29:
				case -30:
				case -31:
			
					logEntry4.setText(R.string.central);
					break;
				case 24:
					logEntry4.setText(R.string.central);
					break;
				default:
					logEntry4.setText(floor);
					break;
			}
				                		
			final long ts2 = timestamp;
		
			// Each row's listener keeps checkedLogs and the host counter in step, then invalidates
			// the menu so it reflects the new count.
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {

					if (prefs.getBoolean("CentralVibrateActive", false)) {
						vib.vibrate((long)30);
					}
					if (isChecked) {
						checkedLogs.add(ts2);	
						((MainActivity)getActivity()).deleteEventLogCheckCount++;
					} else {
						removeChecked(ts2);
						((MainActivity)getActivity()).deleteEventLogCheckCount--;
					}
					
					((MainActivity)getActivity()).invalidateOptionsMenu();
					
				}
				
			});
			
			logEntryList.addView(viewToAdd);
			maxTime = ts2; // remember timestamp of the last shown entry
			zeroflag = false;
		}
		
		// zeroflag stays true when the filter skipped every entry, and that case also shows the
		// empty row.
		if (zeroflag) {
			View viewToReplace = inflater.inflate(R.layout.log_row_empty, group, false);
			logList.removeAllViews();
			logList.addView(viewToReplace);
		} else {
			// maxTime is the timestamp of the last row added, the lowest index shown. If rows with
			// times 500, 400 and 300 were built, 300 is stored, and later calls hide entries older
			// than 300.
			prefs.edit().putLong("eventLogMaxTime", maxTime).commit();
		}
		
	}
	
	/**
	 * Maps the stored level to a label: 0 is weak, 1 and 2 are medium, and 3, 4 and any other
	 * value, including negatives, are strong.
	 */
	private String getSignalValueText(int rssi) {
		String signalStrengthValue = "";
		
		switch (rssi) {

		case 0:
			signalStrengthValue = getString(R.string.signal_value_weak);
			break;
		case 1:
			signalStrengthValue = getString(R.string.signal_value_medium);
			break;
		case 2:
			signalStrengthValue = getString(R.string.signal_value_medium);
			break;
		case 3:
			signalStrengthValue = getString(R.string.signal_value_strong);
			break;
		case 4:
			signalStrengthValue = getString(R.string.signal_value_strong);
			break;
		default:
			signalStrengthValue = getString(R.string.signal_value_strong);
			break;
		}
		
		return signalStrengthValue; 
	}
}
