/*
 * Shows the ten newest alarm log entries, newest first, and lets the user tick entries for
 * deletion. The entries are stored as numbered key sets (alarmLogTime0, alarmLogCaption0 and so
 * on) in shared preferences. Ticked entries are tracked by timestamp in checkedLogs and counted in
 * MainActivity.deleteAlarmLogCheckCount, and each change rebuilds the options menu. Deletion is
 * triggered through the preferences: while the fragment is resumed, a listener waits for
 * deleteSelectedAlarmLogs to become true. It then resets the flag, removes the ticked entries from
 * storage and the screen, and shows a toast with the count.
 */
package com.obrirex.alarmtab;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class AlarmLogActivity extends Fragment {
	private LayoutInflater mainInflater;
	private ViewGroup mainContainer;
	public static final String ITEM_NAME = "itemName";			// No I18N
	private OnSharedPreferenceChangeListener prefsListener;			// No I18N
	SharedPreferences prefs;									// No I18N
	private Vibrator vib;
	private LinearLayout logEntryList;
	private LinearLayout logList;
	/**
	 * Timestamps of ticked rows; a timestamp serves as the entry ID, so rows with equal times are
	 * matched together.
	 */
	private ArrayList<Long> checkedLogs = new ArrayList<Long>();
	
	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
		prefs = getActivity().getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		vib = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		mainInflater = inflator;
		mainContainer = container;
		
		View rootView = inflator.inflate(R.layout.event_log_activity, container, false);
		logEntryList = (LinearLayout)rootView.findViewById(R.id.logEntryList);
		logList = (LinearLayout)rootView.findViewById(R.id.logList);
		LinearLayout logHeadline = (LinearLayout)rootView.findViewById(R.id.logHeadline);
		
		((MainActivity)getActivity()).deleteAlarmLogCheckCount = 0;
		
		prefsListener = new OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
				// The flag is written back to false first, so the same request isn't handled twice
				// and a later true is a change again.
				if(key.equals("deleteSelectedAlarmLogs") && prefs.getBoolean(key, false)){
					AlarmLogActivity.this.prefs.edit().putBoolean(key, false).commit();
					
					// The count is read before removeLogs, because removeLogs empties checkedLogs.
					int numberDeleted = checkedLogs.size();
					removeLogs();
					
					// feedback to user by toast
					String text = "";
					// A count of 1 uses the singular text, and a count of 0 shows no toast at all.
					if(numberDeleted > 1){
						text = numberDeleted + " " + getString(R.string.alarm_logs_removed_success);
					}else{
						text = numberDeleted + " " + getString(R.string.alarm_logs_removed_success_singular);
					}
					if(numberDeleted > 0) Toast.makeText(getActivity().getApplicationContext(), text, Toast.LENGTH_LONG).show();
				}
			}
		};
		
		setList(mainInflater, mainContainer);
		
		return rootView;
	}
	
	private void removeChecked(long itemID){
		for(int i = 0; i < checkedLogs.size(); i++){
			if(checkedLogs.get(i) == itemID){
				checkedLogs.remove(i);
			}
		}
	}
	private void clearChecked(){
		checkedLogs.clear();
		((MainActivity)getActivity()).deleteAlarmLogCheckCount = 0;
	}
	private void removeLogs(){
		//remove checked logs from list and shared prefs
		int count = prefs.getInt("alarmLogCount", 0);
		
		ArrayList<Integer> removedChildPos = new ArrayList<Integer>();
		// Only the ten newest indices are visited, as in setList; e.g. count 15 gives max 5, so
		// indices 14 down to 5 are checked.
		int max = (count > 10) ? (count - 10): 0;
		if(count>0){
			// index of the newest entry, which is shown at list position 0
			int lastIndex = count - 1;
			// Walking from the newest index downwards means the shifting after a delete only
			// touches indices already visited, so the rest of the loop still reads the original
			// entries.
			for(int i = lastIndex; i>=max; i--){
				long itemID = prefs.getLong("alarmLogTime" + i, 0);
				
				boolean found = false;
				for(int j = 0; j < checkedLogs.size(); j++){
					if(checkedLogs.get(j) == itemID){
						found = true;
					}
				}
				if(found){
					// item found in checked list --> remove from list and shared prefs
					// first remove from shared prefs
					Editor editor = prefs.edit();
					editor.remove("alarmLogTime" + i);
					editor.remove("alarmLogCaption" + i);
					editor.remove("alarmLogAddress" + i);
					editor.remove("alarmLogFunction" + i);
					editor.remove("alarmLogType" + i);
					editor.remove("alarmLogFloorCaption" + i);
					editor.remove("alarmLogAType" + i);
					editor.commit();
					
					// Each newer entry moves down one slot to close the gap, then the top slot is
					// removed; e.g. deleting index 2 of 5 copies 3 to 2 and 4 to 3, then removes
					// 4.
					int index = count - 1;
					for(int j = i; j < index; j++){
						long aUnixTime 			= prefs.getLong("alarmLogTime" + (j+1), 0);
						String aCaption 		= prefs.getString("alarmLogCaption" + (j+1), "");
						String aAddress 		= prefs.getString("alarmLogAddress" + (j+1), "");
						int aFunction 			= prefs.getInt("alarmLogFunction" + (j+1), 0);
						int aType 				= prefs.getInt("alarmLogType" + (j+1), 0);
						String aFloor 			= prefs.getString("alarmLogFloor" + (j+1), "");
						String aFloorCaption 	= prefs.getString("alarmLogFloorCaption" + (j+1), "");
						String aAType 			= prefs.getString("alarmLogAType" + (j+1), "");
						
						editor.putLong("alarmLogTime" + j, aUnixTime);
						editor.putString("alarmLogCaption" + j, aCaption);
						editor.putString("alarmLogAddress" + j, aAddress);
						editor.putInt("alarmLogFunction" + j, aFunction);
						editor.putInt("alarmLogType" + j, aType);
						editor.putString("alarmLogFloor" + j, aFloor);
						editor.putString("alarmLogFloorCaption" + j, aFloorCaption);
						editor.putString("alarmLogAType" + j, aAType);
					}
					editor.remove("alarmLogTime" + index);
					editor.remove("alarmLogCaption" + index);
					editor.remove("alarmLogAddress" + index);
					editor.remove("alarmLogFunction" + index);
					editor.remove("alarmLogType" + index);
					editor.remove("alarmLogFloor" + index);
					editor.remove("alarmLogFloorCaption" + index);
					editor.remove("alarmLogAType" + index);
					editor.commit();

					count--;
					
					// This is the row's position in logEntryList, where the newest entry sits at
					// 0. Positions are added in rising order; e.g. deleting indices 4 and 2 of
					// count 5 records positions 0 and 2.
					removedChildPos.add(Integer.valueOf(lastIndex - i));
				}
			}
			prefs.edit().putInt("alarmLogCount", count).commit();
		}
		// Views are removed from the highest position down, so each removal leaves the lower
		// positions still to be removed where they were.
		for(int i = removedChildPos.size() - 1; i >= 0; i--){
			logEntryList.removeViewAt(removedChildPos.get(i));
		}
		// When no entries are left, the whole log area is replaced by the empty-row layout.
		if(count <= 0){
			View row = mainInflater.inflate(R.layout.log_row_empty, mainContainer, false);
			logList.removeAllViews();
			logList.addView(row);
		}
		
		// Clears the ticks and the activity's count, then rebuilds the menu so it reflects zero
		// ticked rows.
		clearChecked();
		((MainActivity)getActivity()).invalidateOptionsMenu();
		prefs.edit().putLong("lastSyncAlarmLog", 0).commit();
    }
	
	@Override
	public void onResume() {
		((MainActivity)getActivity()).hideProgress();
		super.onResume();
		// The listener is active only between onResume and onPause, so delete requests are handled
		// only while the fragment is showing.
		prefs.registerOnSharedPreferenceChangeListener(prefsListener);
	}
	
	@Override
	public void onDestroy() {
		((MainActivity)getActivity()).deleteAlarmLogCheckCount = 0;
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
		super.onPause();
	}
	
	/**
	 * Rebuilds the rows from preferences, newest first. Only entries whose time is at least
	 * alarmLogMaxTime are shown. Afterwards the time of the oldest row shown is stored back as
	 * alarmLogMaxTime; e.g. showing times 900 down to 500 stores 500, so later calls skip anything
	 * older than 500.
	 */
	private void setList(LayoutInflater inflater, ViewGroup container){
		if(logEntryList != null) {
			logEntryList.removeAllViews();
		}
		
		int count = prefs.getInt("alarmLogCount", 0);
		int itemCount = 0;
		if(count > 0){
			long maxDisplayed = prefs.getLong("alarmLogMaxTime", 0);
			int max = (count > 10) ? (count - 10): 0;
			prefs.getLong("alarmLogLastLocalDeleted", 0);
			long lastTime = 0;
			for(int i = count - 1; i>=max; i--){
				long unixTime = prefs.getLong("alarmLogTime" + i, 0);
				if(unixTime >= maxDisplayed){
					View row = inflater.inflate(R.layout.log_entry, container, false);
					
					final CheckBox checkBox = (CheckBox)row.findViewById(R.id.logCheckBox);
					TextView alarmLogTextView0 = (TextView)row.findViewById(R.id.logEntry0);
					TextView alarmLogTextView1 = (TextView)row.findViewById(R.id.logEntry1);
					TextView alarmLogTextView2 = (TextView)row.findViewById(R.id.logEntry2);
					TextView alarmLogTextView3 = (TextView)row.findViewById(R.id.logEntry3);
					TextView alarmLogTextView4 = (TextView)row.findViewById(R.id.logEntry4);
					
					String caption 			= prefs.getString("alarmLogCaption" + i, "");
					String timeDate 		= ((MainActivity)this.getActivity()).getDate(unixTime, "dd.MM.yyyy - HH:mm:ss");
					int type 				= prefs.getInt("alarmLogType" + i, 0);
					int function 			= prefs.getInt("alarmLogFunction" + i, 0);
					String floorCaption 	= prefs.getString("alarmLogFloorCaption" + i, "");
					prefs.getBoolean("alarmLogLocalDeleted" + i, false);
					
					String function_text = SensorFunctions.getFunctionName(getActivity().getApplicationContext(), function, type);
					String type_text = SensorFunctions.getTypeText(getActivity().getApplicationContext(), type);
					
					final long entryID = unixTime;
					// Ticking adds the entry's timestamp and raises the activity's count;
					// unticking removes it and lowers the count. The menu is rebuilt each time so
					// it can react to the new count.
					checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if(prefs.getBoolean("CentralVibrateActive", false)) vib.vibrate(30);
							
							if(isChecked){
								checkedLogs.add(entryID);
								((MainActivity)getActivity()).deleteAlarmLogCheckCount++;
							}else{
								removeChecked(entryID);
								((MainActivity)getActivity()).deleteAlarmLogCheckCount--;
							}
							((MainActivity)getActivity()).invalidateOptionsMenu();
						}
					});
					// A stored caption of none is shown with the central label instead.
					if(caption.equals("none"))caption = getString(R.string.central);		//set default
					alarmLogTextView0.setText(timeDate);
					alarmLogTextView1.setText(caption);
					alarmLogTextView2.setText(function_text);
					alarmLogTextView3.setText(type_text);
					// These negative types and type 24 get the central label in the last column;
					// every other type shows its stored floor caption.
					if(type == -11 || type == -10 ||
							type == -20 ||
							type == -21 ||
							type == -22 ||
							type == -23 ||
							type == -24 ||
							type == -25 ||
							type == -26 ||
							type == -27 ||
							type == -28 ||
							type == -29 ||
							type == -30 ||
							type == -31){
						alarmLogTextView4.setText(R.string.central);
					}else if(type == 24){
						alarmLogTextView4.setText(R.string.central);
					}else{
						alarmLogTextView4.setText(floorCaption);
					}
					
					logEntryList.addView(row);
					itemCount++;
					lastTime = unixTime;
				}
			}
			// Entries exist but all are older than alarmLogMaxTime, so the empty layout is shown
			// and the stored time is left unchanged.
			if(itemCount <= 0){
				View row = inflater.inflate(R.layout.log_row_empty, container, false);
				logList.removeAllViews();
				logList.addView(row);
			}else{
				prefs.edit().putLong("alarmLogMaxTime", lastTime).commit();
			}
		}else{
			//empty list
			View row = inflater.inflate(R.layout.log_row_empty, container, false);
			logList.removeAllViews();
			logList.addView(row);
		}
	}
	
}
