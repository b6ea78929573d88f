/*
 * Shows the audio files in the app's files directory under .audio as a grid of checkable items,
 * and deletes the checked files when the preference flag deleteSelectedAudios is set to true.
 * setGrid lists the directory, sorts the names case-insensitively, keeps the last ten and filters
 * them by a number parsed from each name against audiosMaxTime. From these it builds three
 * parallel lists (check listeners, click listeners, grid items) and hands them to GridViewAdapter2
 * together with checkedFiles. Check listeners store full file paths in checkedFiles and keep
 * MainActivity's deleteAudiosCheckCount in step. removeFiles stops playback, drops the checked
 * items from the lists and deletes the files.
 */
package com.obrirex.alarmtab;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class AudioFolderActivity extends Fragment {
	
	SharedPreferences prefs;
	/**
	 * Full paths (directory plus file name) of the checked files. A listener adds a path only when
	 * isChecked reports it absent, so the list holds no duplicates.
	 */
	private ArrayList<String> checkedFiles = new ArrayList<String>();
	private Vibrator vib;
	private GridView gridView;
	private TextView emptyText;
	private GridViewAdapter2 gridAdapter;
	/**
	 * removeFiles removes the same index from imageData, checkListeners and imageListeners,
	 * treating position i in each as the same file.
	 */
	private ArrayList<ImageItem> imageData = new ArrayList<ImageItem>();
	private ArrayList<View.OnClickListener> playListeners = new ArrayList<View.OnClickListener>();
	private ArrayList<CompoundButton.OnCheckedChangeListener> checkListeners = new ArrayList<CompoundButton.OnCheckedChangeListener>();
	private ArrayList<View.OnClickListener> imageListeners = new ArrayList<View.OnClickListener>();
	private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;
	
	public final static String ITEM_NAME = "itemName";

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
 
    	prefs = getActivity().getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
    	vib = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            	
        View rootView = inflater.inflate(R.layout.audio_folder_activity, container, false);  
        gridView = (GridView) rootView.findViewById(R.id.gridView);
        emptyText = (TextView) rootView.findViewById(R.id.emptyText);
        
        prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
  		  @Override
  		  public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
  			  if (key.equals("deleteSelectedAudios")) {
  				  if (prefs.getBoolean(key, false) == true) {
  					  // Clearing the flag first means it can be set to true again later; the
  					  // change event this commit fires sees false and is ignored.
  					  AudioFolderActivity.this.prefs.edit().putBoolean(key, false).commit();
  					  // Counted before removeFiles runs, because removeFiles ends with
  					  // clearChecked, which empties checkedFiles.
  					  int filesToRemove = checkedFiles.size();
  					  removeFiles();
  					  
  					  String toastText = "";
  					  if (filesToRemove > 1) { 
  					  	toastText = filesToRemove + " " + getString(R.string.audios_removed_success);
  					  }
  					  else {
  						toastText = filesToRemove + " " + getString(R.string.audios_removed_success_singular);
  					  }
  					  if (filesToRemove > 0) {
  						  Toast.makeText(getActivity().getApplicationContext(), toastText, Toast.LENGTH_LONG).show();
  					  }
  				  }
  			  }
  		  }
  		};
        
        ((MainActivity)getActivity()).deleteAudiosCheckCount = 0;
        
        setGrid();

        return rootView;
    }
	
	/**
	 * Shows the grid when MainActivity reports at least one audio file, and otherwise shows only
	 * emptyText.
	 */
	private void setGrid() {
		// Rasterlayout für Audiodateien ausgeben
		if (((MainActivity)getActivity()).getAudiosCount() > 0) {
			
			emptyText.setVisibility(View.GONE);
			
			// Voraussetzungen prüfen
			try {
				// Listener für Bilder holen
				checkListeners = getListeners(getFiles());
				// Both listener lists are built before getData, because getData advances
				// audiosMaxTime. Built afterwards, they would be filtered against the new
				// threshold and fall out of step with imageData.
				imageListeners = getImageListeners(getFiles());
				// Daten für Galerie holen
				imageData = getData();
				// Adapter initialisieren
				gridAdapter = new GridViewAdapter2(getActivity(), R.layout.grid_item_layout2, imageData, checkListeners, imageListeners, checkedFiles);
				// Adapter dem Grid-View zuweisen
				gridView.setAdapter(gridAdapter);
				// Event für Long-Click auf Datei setzen
				gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
			        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id){
			            // Returning false leaves long presses unconsumed.
			            return false;
					}
			    });
			}
			catch (OutOfMemoryError e) {
				
			}
		} else { 
			emptyText.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Returns bare file names, or null when File.list cannot list the directory, for example when
	 * it does not exist. Every caller treats null as no files.
	 */
	private String[] getFiles() {
		String path = String.valueOf(getActivity().getApplicationContext().getFilesDir()) + "/.audio/";
    	File file = new File(path);
    	return file.list();
	}
	
	private ArrayList<ImageItem> getData() throws OutOfMemoryError {
		
		// Rasterlayout vorbereiten
		final ArrayList<ImageItem> imageFiles = new ArrayList<ImageItem>();
		
		// Standard-Icon für Audio-Dateien vorbereiten
        Bitmap audioImage1 = null;
        
        // Vorschaubild festlegen
        audioImage1 = BitmapFactory.decodeResource(this.getResources(), R.drawable.picto_audio_file2);
        
        // Bilddaten in Dateisystem lesen
        int counter = 0;
        String directoryPath = String.valueOf(getActivity().getApplicationContext().getFilesDir()) + "/.audio/";
    	String[] files = getFiles();
    	if (files != null) counter = files.length;
    	
    	ArrayList<String> dataFiles = new ArrayList<String>();
    	for (int i = 0; i < counter; i++) {
    		dataFiles.add(files[i]); 
    	}
    	// Sorting makes index order follow name order, so the window below takes the last ten
    	// names.
    	Collections.sort(dataFiles, String.CASE_INSENSITIVE_ORDER);
    	
    	// ab log 10 nur neue auslesen
		int low = 0;
		if (counter > 10) {
			// With 14 files, indices 13 down to 4 are considered.
			low = counter - 10;
		}
		
		long maxTime = prefs.getLong("audiosMaxTime", 0);
		long lastTime = 0;
		long time = 0;
		String timeStr = "";
		int addedTotal = 0;
    	
        for (int i = counter - 1; i >= low; i--) {
        	File tmpFile = new File(directoryPath + dataFiles.get(i));
        	if (tmpFile.exists()) {
        		
        		// Filter für Dateiname
        		if (!dataFiles.get(i).equals(".nomedia")) {
        			// Dateinamen ohne Endung speichern
            		String fileMp3 = tmpFile.getName().substring(0, tmpFile.getName().indexOf("."));
                	// Eintrag in Array für Galerie schreiben
                	timeStr = fileMp3.replace("audio_", "");
                	// Turns a base name such as audio_12-34 into 1234 by dropping the prefix and
                	// the dashes. An empty remainder gives time 0.
                	timeStr = timeStr.replace("-", "");
                	if (!timeStr.equals("")) time = Long.parseLong(timeStr);
                	else time = 0;
                	// Only files at or after the stored threshold get a grid item; each item uses
                	// the shared audio icon and the name without its extension.
                	if (time >= maxTime) {
                		imageFiles.add(new ImageItem(audioImage1, fileMp3));
                		addedTotal++;
                		
                		lastTime = time;
                	}
        		}
        	}
        }
        
        // The threshold moves only when at least one item was added, so an empty scan keeps the
        // old value.
        if (addedTotal > 0) prefs.edit().putLong("audiosMaxTime", lastTime).commit();
		
		return imageFiles;
	}
	
	/**
	 * Linear scan over checkedFiles; returns true when any element equals path.
	 */
	private boolean isChecked(String path) {
		boolean res = false;
		
		int i = 0;
		while (i < checkedFiles.size()) {
			if (checkedFiles.get(i).equals(path)) res = true;
			i++;
		}
		
		return res;
	}
	
	/**
	 * Builds one check listener per file, with the same sort, ten-file window and audiosMaxTime
	 * filter as getData, so that list positions line up with the grid items.
	 */
	private ArrayList<CompoundButton.OnCheckedChangeListener> getListeners(String[] filesAll) {
		
		// Listener-Liste vorbereiten
		ArrayList<CompoundButton.OnCheckedChangeListener> listeners = new ArrayList<CompoundButton.OnCheckedChangeListener>();
	
	    // Dateinamen aus Dateisystem holen
	    int counter = 0;
	    String directoryPath = String.valueOf(getActivity().getApplicationContext().getFilesDir()) + "/.audio/";
	    ArrayList<String> files = new ArrayList<String>();
	    if (filesAll != null) {
	    	counter = filesAll.length;
	        
	        for (int i = 0; i < counter; i++) {
	        	files.add(filesAll[i]);
	        }
	        Collections.sort(files, String.CASE_INSENSITIVE_ORDER);
	    }
	        
	    // für neue Dateien der Nummer nach
		int low = 0;
		if (counter > 10) {
			low = counter - 10;
		}
		
		long time = 0;
		String timeStr = "";
		long maxTime = prefs.getLong("audiosMaxTime", 0);
	        
	    for (int i = counter - 1; i >= low; i--) {
	    	// Captured as the full path, which is the form removeFiles compares and deletes.
	    	String path = directoryPath + files.get(i);
	    	
        	// Dateinamen ohne Endung speichern
	    	String fileMp3 = files.get(i).substring(0, files.get(i).indexOf("."));
        	timeStr = fileMp3.replace("audio_", "");
        	timeStr = timeStr.replace("-", "");
        	if (!timeStr.equals("")) time = Long.parseLong(timeStr);
        	else time = 0;
        	if (time >= maxTime) {
	        	// Eintrag in Array für OnCheckedChangeListener schreiben
	    	    listeners.add(new CompoundButton.OnCheckedChangeListener() {
				    @Override
				    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				    	if (prefs.getBoolean("CentralVibrateActive", false) == true) vib.vibrate(30);
				    	// call stays false when the checkbox state already matches checkedFiles,
				    	// so such a callback changes neither the counter nor the views.
				    	boolean call = false;
				        if(isChecked){
				        	if (!isChecked(path)) {
				        		checkedFiles.add(path);
				        		((MainActivity)getActivity()).deleteAudiosCheckCount++;
				        		call = true;
				        	}
				        } else {
				        	if (isChecked(path)) {
				        		removeChecked(path);
				        		((MainActivity)getActivity()).deleteAudiosCheckCount--;
				        		// Keeps the shared counter from going below zero.
				        		if (((MainActivity)getActivity()).deleteAudiosCheckCount < 0) {
				        			((MainActivity)getActivity()).deleteAudiosCheckCount = 0;
				        		}
				        		call = true;
				        	}
				        }
				        
				        if (call) {
					        // Redraws the grid so the adapter, which holds checkedFiles, shows the
					        // new selection; the menu is rebuilt from the updated count.
					        gridAdapter.notifyDataSetChanged();
					        ((MainActivity)getActivity()).invalidateOptionsMenu();
				        }
				    }
				});
        	}
	    }
		
		return listeners;
	}
	
	/**
	 * Builds one click listener per file, with the same window and threshold filter as
	 * getListeners. The listeners do nothing on click, but imageListeners gets an entry for each
	 * file checkListeners covers.
	 */
	private ArrayList<View.OnClickListener> getImageListeners(String[] filesAll) {
		
		// Listener-Liste vorbereiten
		ArrayList<View.OnClickListener> listeners = new ArrayList<View.OnClickListener>();
	
	    // Dateinamen aus Dateisystem holen
	    int counter = 0;
	    ArrayList<String> files = new ArrayList<String>();
	    if (filesAll != null) {
	    	counter = filesAll.length;
	        
	        for (int i = 0; i < counter; i++) {
	        	files.add(filesAll[i]);
	        }
	        Collections.sort(files, String.CASE_INSENSITIVE_ORDER);
	    }
	        
	    // für neue Dateien der Nummer nach
		int low = 0;
		if (counter > 10) {
			low = counter - 10;
		}
		
		long time = 0;
		String timeStr = "";
		long maxTime = prefs.getLong("audiosMaxTime", 0);
	        
	    for (int i = counter - 1; i >= low; i--) {
        	// Dateinamen ohne Endung speichern
	    	String fileMp3 = files.get(i).substring(0, files.get(i).indexOf("."));
        	timeStr = fileMp3.replace("audio_", "");
        	timeStr = timeStr.replace("-", "");
        	if (!timeStr.equals("")) time = Long.parseLong(timeStr);
        	else time = 0;
        	if (time >= maxTime) {
	        	// Eintrag in Array für OnClickListener schreiben
	    	    listeners.add(new View.OnClickListener() {
	    			public void onClick(View v) {
	    			}
	        	});
        	}
	    }
		
		return listeners;
	}
	
	/**
	 * Drops path from checkedFiles when its checkbox is cleared.
	 */
	private void removeChecked(String path) {
    	int i = 0;
    	
    	while (i < checkedFiles.size()) {
    		if (checkedFiles.get(i).equals(path)) {
				checkedFiles.remove(i);
			}
    		i++;
    	}
    }
	
	private void clearChecked() {
    	checkedFiles.clear();
    	((MainActivity)getActivity()).deleteAudiosCheckCount = 0;
    }
	
	/**
	 * Deletes the checked files and takes their items out of the grid. Playback stops first,
	 * because the adapter may be playing one of them.
	 */
	private void removeFiles() {    	
		
		// Wiedergabe beenden
		if (gridAdapter != null) {
			gridAdapter.stopPlaying();
		}
		
		int audiosCount = ((MainActivity)getActivity()).getAudiosCount();
		int i = 0;
        
        String directoryPath = String.valueOf(getActivity().getApplicationContext().getFilesDir()) + "/.audio/";
        
        // Same list object as checkedFiles, not a copy. The clearChecked call at the end empties
        // it, so it must come after the deletion loop.
        ArrayList<String> checkFiles = this.checkedFiles;
		
        // check which files are in checkFiles (will be removed)
        for (i = imageData.size() - 1; i >= 0; i--) {
			String currentPath = directoryPath + imageData.get(i).getTitle() + ".mp3";
			for (int j = 0; j < checkFiles.size(); j++) {
				if (currentPath.equals(checkFiles.get(j))) {
					// imageData-List cleanup
					imageData.remove(i);
					// checkListeners-List cleanup
					checkListeners.remove(i);
					// imageListeners-List cleanup
					imageListeners.remove(i);
				}
			}
		}
        
        // update grid view contents
        gridAdapter.notifyDataSetChanged();
		
        // saved files of checkFiles will be deleted now
		for (int j = 0; j < checkFiles.size(); j++) {
			// Each checked path is deleted only if the file still exists.
			File file = new File(checkFiles.get(j));
			if (file.exists()) {
				if (!checkFiles.get(j).equals(".nomedia")) file.delete();
			}
		}
    	
    	// Resets the selection and the counter; the menu is then rebuilt for zero checked files.
    	clearChecked();
		((MainActivity)getActivity()).invalidateOptionsMenu();
    }
	
	@Override
    public void onDestroy() {
		((MainActivity)getActivity()).deleteAudiosCheckCount = 0;
		super.onDestroy();
	}
	
	@Override
    public void onResume() {
		((MainActivity)getActivity()).hideProgress();
        super.onResume();
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
    }
    
    @Override
    public void onPause() {
    	// Stops playback when the fragment leaves the foreground, before the preference listener
    	// is removed.
    	if (gridAdapter != null) {
    		gridAdapter.stopPlaying();
    	}
    	prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
        super.onPause();
    }
}
