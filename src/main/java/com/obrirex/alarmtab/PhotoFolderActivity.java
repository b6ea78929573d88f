/*
 * Shows up to ten recent photo thumbnails from the app's private ".photos" folder in a grid, and
 * lets the user tick photos and delete them. setGrid lists the folder and builds three lists:
 * checkbox listeners, click listeners and bitmap items. Each is built from the same
 * case-insensitive sort, the same last-ten window and the same stored "photosMaxTime" threshold,
 * so index i in each list is meant to refer to the same file. Ticked paths collect in checkedFiles
 * and are mirrored in the activity's deletePhotosCheckCount. Deletion runs when the
 * "deleteSelectedPhotos" preference turns true while this fragment is resumed, because the
 * preference listener is registered only between onResume and onPause.
 */
package com.obrirex.alarmtab;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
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

public class PhotoFolderActivity extends Fragment {

    public static final String ITEM_NAME = "itemName";
    private GridView gridView;
    /**
     * Thumbnails shown in the grid. removeFiles removes entries from it by index together with
     * checkListeners and imageListeners, so the three lists must keep the same length and order.
     */
    private ArrayList<ImageItem> imageData = new ArrayList<ImageItem>();
    private GridViewAdapter gridAdapter;
    private TextView emptyText;
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;
    /**
     * Absolute paths of ticked photos, each the folder path plus the file name. The list is handed
     * to the adapter and emptied by clearChecked after deletion.
     */
    private ArrayList<String> checkedFiles = new ArrayList<String>();
    private ArrayList<CompoundButton.OnCheckedChangeListener> checkListeners = new ArrayList<CompoundButton.OnCheckedChangeListener>();
    private ArrayList<View.OnClickListener> imageListeners = new ArrayList<View.OnClickListener>();
    private Vibrator vib;
    SharedPreferences prefs;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This preferences file holds the display threshold, the vibration option and the delete
        // trigger flag read below.
        prefs = getActivity().getSharedPreferences("AlarmTab_Prefs", getActivity().MODE_PRIVATE);
        vib = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        
        View rootView = inflater.inflate(R.layout.photo_folder_activity, container, false);

        gridView = (GridView) rootView.findViewById(R.id.gridView);
        emptyText = (TextView) rootView.findViewById(R.id.emptyText);

        prefsListener =
                new SharedPreferences.OnSharedPreferenceChangeListener() {
                    public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key) {
                        // Only a switch to true acts. The key is tested first because the listener
                        // sees every key written to this preferences file.
                        if(key.equals("deleteSelectedPhotos") && sharedPrefs.getBoolean(key,false)) {
                            // reset central deleteSelectedPhotos flag
                            prefs.edit().putBoolean(key, false).commit();
                            // Writing false back, above, fires this listener again, but that
                            // nested call stops at the getBoolean test; the reset also lets a
                            // later true write register as a change. The count is taken before
                            // removeFiles because removeFiles empties checkedFiles.
                            int selectedNo = checkedFiles.size();
                            removeFiles();

                            String msg;
                            // Counts above one use the plural text, while zero and one fall to the
                            // singular branch. Zero is filtered out below, so no toast appears for
                            // it.
                            if(selectedNo > 1) {
                                msg = selectedNo + " " + getString(R.string.photos_removed_success);
                            }
                            else {
                                msg = selectedNo + " " + getString(R.string.photos_removed_success_singular);
                            }

                            if(selectedNo > 0) {
                                Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                };

        // Set counter for photos to delete to zero
        ((MainActivity)getActivity()).deletePhotosCheckCount = 0;

        setGrid();

        return rootView;
    }

    private void setGrid() {
        // A count of zero or less hides the grid and shows the empty text without reading the
        // folder.
        int total = ((MainActivity)getActivity()).getPhotosCount();
        if(total > 0) {
            emptyText.setVisibility(View.GONE);

            // If decoding thumbnails runs out of memory, the error is swallowed and an empty
            // adapter is set, with the empty text shown.
            try {
                // Both listener lists are built before getData, which rewrites "photosMaxTime", so
                // they are filtered with the threshold as it stood on entry. Each getFiles call
                // lists the folder anew.
                checkListeners = getListeners(getFiles());
                imageListeners = getImageListeners(getFiles());
                imageData = getData();
                gridAdapter = new GridViewAdapter(getActivity(), R.layout.grid_item_layout, imageData, checkListeners, imageListeners, checkedFiles);
                gridView.setAdapter(gridAdapter);

                // Returning false leaves the long press unconsumed, so it has no effect of its own
                // here.
                gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                        return false;
                    }
                });
            }catch (OutOfMemoryError error){
                // no log
                imageData = new ArrayList<ImageItem>();
                // The adapter is still rebuilt with empty lists, so the grid and removeFiles work
                // on consistent, empty data.
                checkListeners = new ArrayList<CompoundButton.OnCheckedChangeListener>();
                imageListeners = new ArrayList<View.OnClickListener>();
                gridAdapter = new GridViewAdapter(getActivity(), R.layout.grid_item_layout, imageData, checkListeners, imageListeners, checkedFiles);
                gridView.setAdapter(gridAdapter);
                emptyText.setVisibility(View.VISIBLE);
            }
        }
        else {
            emptyText.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns bare names, not paths. File.list gives null when the folder is absent or unreadable,
     * and every caller maps that to a count of zero.
     */
    private String[] getFiles() {
        // get all image files of photos folder
        String internalStorage = String.valueOf(getActivity().getApplicationContext().getFilesDir());
        MainActivity mainActivity = (MainActivity)getActivity();
        final String folderPath = internalStorage + "/.photos/";
        final File dir = new File(folderPath);

        return dir.list();
    }

    /**
     * Decodes a thumbnail for each accepted file, taking the newest name first, and then stores
     * the threshold described near its end. An OutOfMemoryError from decoding is left for setGrid
     * to catch.
     */
    private ArrayList<ImageItem> getData() throws OutOfMemoryError {
        final ArrayList<ImageItem> imageItems = new ArrayList<ImageItem>();

        String internalStorage = String.valueOf(getActivity().getApplicationContext().getFilesDir());
        MainActivity mainActivity = (MainActivity)getActivity();
        final String folderPath = internalStorage + "/.photos/";

        // get all image files of photos folder
        final String[] files = getFiles();

        // if files exists, get file count, which is used for the following for-loop
        int fileCount = 0;
        if(files!=null){
            fileCount = files.length;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // optimize thumbnail size for target device
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            options.inSampleSize = 6;
        }
        else {
            options.inSampleSize = 12;
        }
        options.inScreenDensity = 100;

        // get all file names and order them alphabetically
        ArrayList<String> sortFileNames = new ArrayList<String>();
        for(int i=0;i<fileCount;i++){
            sortFileNames.add(files[i]);
        }
        // With a shared name prefix and fixed-width stamps, the last sorted names are the newest.
        // The listener builders repeat this sort to keep the same order.
        Collections.sort(sortFileNames, String.CASE_INSENSITIVE_ORDER);

        // Only the last ten sorted names are read. With 25 names the limit is 15 and the loop
        // walks indices 24 down to 15, so grid position 0 holds the last name.
        int imgLowerLimit = 0;
        if(fileCount > 10) {
            imgLowerLimit = fileCount - 10;
        }

        // only images not older than the stored photosMaxTime are shown
        long tempLastUpdated = prefs.getLong("photosMaxTime", 0);
        long currUpdated = 0;
        boolean updateTime = false;
        long minUpdated = Long.MAX_VALUE;
        for (int i = fileCount - 1 ; i >= imgLowerLimit; i--) {
            File fileEntry = new File(folderPath + sortFileNames.get(i));
            // Skips .nomedia as well as names that no longer exist on disk.
            if (fileEntry.exists() && !sortFileNames.get(i).equals(".nomedia")) {
                long prevUpdated = currUpdated;
                // The title is the name up to its first dot, so "a_b_123.jpg" gives "a_b_123".
                String fileTitle = fileEntry.getName().substring(0, fileEntry.getName().indexOf("."));

                String daten = "";

                // old filename notation
                if(fileTitle.contains("alarmzentrale_")) {
                    daten = fileTitle.replace("alarmzentrale_", "");
                }
                // new filename notation
                else {
                    // find position of last "_"
                    int pos = fileTitle.lastIndexOf("_");

                    // For "a_b_123" the last underscore is at index 3, so daten becomes "123". A
                    // title without an underscore leaves daten empty, which then counts as stamp
                    // 0.
                    if(pos >= 0) {
                        // time format: yyyyMMddHHmmss
                        daten = fileTitle.substring(pos+1, fileTitle.length());
                        String sensor = fileTitle.substring(0, pos);
                        String temp = sensor.replaceAll("_", " ");
                    }
                }

                if(daten.equals("")) {
                    currUpdated = 0;
                }
                else {
                    // Base-10 parsing turns the 14-digit stamp into a long that compares in time
                    // order, because the fields run from year down to second.
                    currUpdated = Long.parseLong(daten, 10);
                }

                // if currUpdated is bigger then tempLastUpdated add item to gridview
                if(currUpdated >= tempLastUpdated) {
                    Bitmap bmp = BitmapFactory.decodeFile(fileEntry.getAbsolutePath(), options);
                    imageItems.add(new ImageItem(bmp, fileEntry.getName().substring(0, fileEntry.getName().indexOf("."))));
                    updateTime = true;
                    minUpdated = Math.min(minUpdated, currUpdated);
                }
                else {
                    // keep the timestamp of the last added image
                    currUpdated = prevUpdated;
                }
            }
        }

        // The stored value is the smallest stamp among the accepted images. For accepted stamps
        // A > B > C, C is stored, and with the >= test C still passes next time.
        if(updateTime) {
            // Written only when at least one image was accepted, so an empty or fully rejected
            // window keeps the old threshold.
            prefs.edit().putLong("photosMaxTime", minUpdated).commit();
        }

        return imageItems;
    }

    /**
     * Linear scan that returns true if any stored path is equal to the given one.
     */
    private boolean isChecked(String path) {
        boolean exists = false;
        for(int i=0; i < checkedFiles.size(); i++) {
            if(checkedFiles.get(i).equals(path)) {
                exists = true;
            }
        }
        return exists;
    }

    /**
     * Builds one checkbox listener per accepted name, in the same order as getData. Each listener
     * captures its sorted index and the whole sorted list; a tick adds the path to checkedFiles,
     * an untick removes it, and deletePhotosCheckCount is kept in step.
     */
    private ArrayList<CompoundButton.OnCheckedChangeListener> getListeners(final String[] files) {
        ArrayList<CompoundButton.OnCheckedChangeListener> listeners = new ArrayList<CompoundButton.OnCheckedChangeListener>();

        String internalStorage = String.valueOf(getActivity().getApplicationContext().getFilesDir());
        final MainActivity mainActivity = (MainActivity)getActivity();
        final String folderPath = internalStorage + "/.photos/";

        // if files exists, get file count, which is used for the following for-loop
        int fileCount = 0;
        if(files!=null){
            fileCount = files.length;
        }

        // get all file names and order them alphabetically
        final ArrayList<String> sortFileNames = new ArrayList<String>();
        for(int i=0;i<fileCount;i++){
            sortFileNames.add(files[i]);
        }
        Collections.sort(sortFileNames, String.CASE_INSENSITIVE_ORDER);

        int imgLowerLimit = 0;
        if(fileCount > 10) {
            imgLowerLimit = fileCount - 10;
        }

        long tempLastUpdated = prefs.getLong("photosMaxTime", 0);
        long currUpdated = 0;

        // add checkboxes for the most recent image folder size items
        for (int i = fileCount - 1 ; i >= imgLowerLimit; i--) {
            // .nomedia is skipped as getData skips it, so checkbox i stays with image i
            if (sortFileNames.get(i).equals(".nomedia")) {
                continue;
            }
            String fileTitle = sortFileNames.get(i).substring(0, sortFileNames.get(i).indexOf("."));

            String daten = "";
            // filename check depending on filename notation

            // old filename notation
            if(fileTitle.indexOf("alarmzentrale_") >= 0) {
                daten = fileTitle.replace("alarmzentrale_", "");
            }
            else {
                // new filename notation
                // find position of last "_"
                int pos = fileTitle.lastIndexOf("_");

                // time format: yyyyMMddHHmmss
                daten = fileTitle.substring(pos + 1, fileTitle.length());
            }

            if(daten.equals("")) {
                currUpdated = 0;
            }
            else {
                currUpdated = Long.parseLong(daten, 10);
            }

            // if currUpdated is bigger then tempLastUpdated add item to gridview
            if(currUpdated >= tempLastUpdated) {
                // Final copy of the loop index for the anonymous listener. It indexes
                // sortFileNames, not the grid.
                final int pos = i;
                listeners.add(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        String filePath = folderPath + sortFileNames.get(pos);
                        // Vibrate device
                        if (prefs.getBoolean("CentralVibrateActive", false)) {
                            vib.vibrate(30);
                        }

                        // Ticking a path that is already stored changes nothing, so the counter
                        // counts distinct paths.
                        boolean checkedChanged = false;
                        if(isChecked) {
                            if(!isChecked(filePath)) {
                                checkedFiles.add(filePath);
                                checkedChanged = true;
                                ((MainActivity)getActivity()).deletePhotosCheckCount++;
                            }
                        }
                        else {
                            if(isChecked(filePath)) {
                                removeChecked(filePath);
                                checkedChanged = true;
                                ((MainActivity)getActivity()).deletePhotosCheckCount--;
                                // The counter is clamped so it never drops below zero.
                                if(((MainActivity)getActivity()).deletePhotosCheckCount < 0) {
                                    ((MainActivity)getActivity()).deletePhotosCheckCount = 0;
                                }
                            }
                        }
                        // force gridView repainting
                        if(checkedChanged) {
                            // Repaints so the adapter reflects checkedFiles, then invalidates the
                            // options menu so the activity rebuilds it with the new count.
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
     * Builds the click listeners that open ImageActivity for one photo, using the same sort,
     * window and threshold as getData.
     */
    private ArrayList<View.OnClickListener> getImageListeners(final String[] files) {
        ArrayList<View.OnClickListener> listeners = new ArrayList<View.OnClickListener>();

        // if files exists, get file count, which is used for the following for-loop
        int fileCount = 0;
        if(files!=null){
            fileCount = files.length;
        }

        // get all file names and order them alphabetically
        ArrayList<String> sortFileNames = new ArrayList<String>();
        for(int i=0;i<fileCount;i++){
            sortFileNames.add(files[i]);
        }
        Collections.sort(sortFileNames, String.CASE_INSENSITIVE_ORDER);

        int imgLowerLimit = 0;
        if(fileCount > 10) {
            imgLowerLimit = fileCount - 10;
        }

        long tempLastUpdated = prefs.getLong("photosMaxTime", 0);
        long currUpdated = 0;

        // add listeners for the most recent image folder size items
        for (int i = fileCount-1 ; i >= imgLowerLimit; i--) {
            if (sortFileNames.get(i).equals(".nomedia")) {
                continue;
            }
            String internalStorage = String.valueOf(getActivity().getApplicationContext().getFilesDir());
            final MainActivity mainActivity = (MainActivity)getActivity();
            final String folderPath = internalStorage + "/.photos/";
            String fileTitle = sortFileNames.get(i).substring(0, sortFileNames.get(i).indexOf("."));

            String monat;
            String tag;
            String jahr;
            String stunden;
            String minuten;
            String sekunden;
            String daten = "";
            // filename check depending on filename notation

            // old filename notation
            if(fileTitle.indexOf("alarmzentrale_") >= 0) {
                daten = fileTitle.replace("alarmzentrale_", "");
                // The 14-digit stamp is cut as year [0,4), month [4,6), day [6,8), hour [8,10),
                // minute [10,12) and second [12,14).
                jahr =  daten.substring(0, 4);
                monat = daten.substring(4, 6);
                tag = daten.substring(6, 8);
                stunden = daten.substring(8, 10);
                minuten = daten.substring(10, 12);
                sekunden = daten.substring(12, 14);
            }
            else {
                // new filename notation
                // find position of last "_"
                int pos = fileTitle.lastIndexOf("_");

                // time format: yyyyMMddHHmmss
                daten = fileTitle.substring(pos + 1, fileTitle.length());
                jahr =  daten.substring(0, 4);
                monat = daten.substring(4, 6);
                tag = daten.substring(6, 8);
                stunden = daten.substring(8, 10);
                minuten = daten.substring(10, 12);
                sekunden = daten.substring(12, 14);
            }

            final String timeStamp = daten;
            final String entryFile = sortFileNames.get(i);
            // A stamp "YYYYMMDDhhmmss" becomes "DD.MM.YYYY  hh:mm:ss", with two spaces between the
            // date and the time.
            final String dateText = tag + "." + monat + "." + jahr + "  " + stunden + ":" + minuten + ":" + sekunden;

            if(daten.equals("")) {
                currUpdated = 0;
            }
            else {
                currUpdated = Long.parseLong(daten, 10);
            }

            // if currUpdated is bigger then tempLastUpdated add item to gridview
            if(currUpdated >= tempLastUpdated) {
                final int pos = i;
                listeners.add(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Vibrate device
                        if (prefs.getBoolean("CentralVibrateActive", false)) {
                            vib.vibrate(30);
                        }

                        Intent view_image = new Intent(getActivity().getApplicationContext(), ImageActivity.class);
                        // The extras carry the full file path, the raw stamp as the name, the
                        // formatted date and the sorted index.
                        view_image.putExtra("imageFile", folderPath + entryFile);
                        view_image.putExtra("imageName", timeStamp);
                        view_image.putExtra("imageDate", dateText);
                        view_image.putExtra("imageNo", pos);
                        startActivity(view_image);
                    }
                });
            }
        }

        return listeners;
    }

    /**
     * Removes entries equal to path from checkedFiles.
     */
    private void removeChecked(String path)
    {
        for(int i=0; i < checkedFiles.size(); i++) {
            if(checkedFiles.get(i).equals(path)) {
                checkedFiles.remove(i);
            }
        }
    }

    private void clearChecked()
    {
        checkedFiles.clear();
        ((MainActivity)getActivity()).deletePhotosCheckCount = 0;
    }

    /**
     * Drops ticked photos from the grid lists, deletes their files and resets the selection.
     */
    private void removeFiles() {
        // get old photos count
        final int oldPhotosCount = ((MainActivity)getActivity()).getPhotosCount();
        String internalStorage = String.valueOf(getActivity().getApplicationContext().getFilesDir());
        MainActivity mainActivity = (MainActivity)getActivity();
        final String folderPath = internalStorage + "/.photos/";

        // remove checked elements from internal photosPaths list
        ArrayList<String> internalFiles = checkedFiles;
        // Walks backwards so removing index i leaves lower indices unchanged. Each item's path is
        // rebuilt as folder plus title plus ".jpg" and compared with the stored paths.
        for(int i = imageData.size()-1; i >= 0; i--) {
            String image = folderPath + imageData.get(i).getTitle() + ".jpg";
            for (int j=0;j<internalFiles.size();j++) {
                if(image.equals(internalFiles.get(j))) {
                    imageData.remove(i);
                    // All three lists lose the same index, so the adapter keeps images and
                    // listeners aligned.
                    checkListeners.remove(i);
                    imageListeners.remove(i);
                }
            }
        }
        // force gridView repainting
        gridAdapter.notifyDataSetChanged();

        // Files are deleted only after the grid has been updated, and missing files are passed
        // over.
        for (int i=0;i<checkedFiles.size();i++) {
            File file = new File(checkedFiles.get(i));
            if(file.exists()) {
                if(!checkedFiles.get(i).equals(".nomedia")) {
                    file.delete();
                }
            }
        }

        // Empties checkedFiles and zeroes the counter, then the menu is rebuilt to match.
        clearChecked();
        ((MainActivity)getActivity()).invalidateOptionsMenu();
    }

    /**
     * Zeroes the shared counter so a later instance starts with no selection count.
     */
    public void onDestroy() {
        // Set counter for photos to delete to zero again
        ((MainActivity)getActivity()).deletePhotosCheckCount = 0;

        super.onDestroy();
    }

    @Override
    public void onResume() {
        // hide progressbar and progress text
        ((MainActivity)getActivity()).hideProgress();

        super.onResume();
        // The listener is active only while resumed, so a delete flag set while paused is not seen
        // here.
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
    }

    @Override
    public void onPause() {
        // Unregisters to match the registration in onResume.
        prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
        super.onPause();
    }
}
