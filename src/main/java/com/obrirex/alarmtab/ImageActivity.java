/*
 * Shows one photo full screen from the file path, title and date passed as intent extras, and
 * offers buttons to step to the neighbouring files. It lists the ".photos" folder under the app's
 * files directory, sorts the names case-insensitively and treats the "imageNo" extra as an index
 * into that sorted list. For each neighbour it skips one ".nomedia" entry, reads a 14-digit
 * timestamp from the file name and formats it for display. A prev or next click starts a new
 * ImageActivity with that file's extras and finishes the current one. The static layers let
 * showHideLayer toggle the overlays of the current instance.
 */
package com.obrirex.alarmtab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

@SuppressWarnings("deprecation")
public class ImageActivity extends Activity implements View.OnTouchListener{

	public static final String APP_PATH_SD_CARD = "/.photos";

	private Button buttonPrev;
	private Button buttonNext;
	private Button buttonClose;

	private String image;
	private Bitmap entryBitmap;

	private String imageName;
	private String imageDate;

	private int imageCount;

	private ImageView imageView;

	private TextView titleText;
	private TextView subText;
	
	/**
	 * These fields are static so that showHideLayer needs no instance. They point to the views of
	 * the most recently created instance until that instance is destroyed.
	 */
	private static RelativeLayout topLayer;
	private static RelativeLayout bottomLayer;
	
	private Vibrator vib;


	ArrayList<String> filesList = new ArrayList<String>();
	public String[] allFiles;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_view);
		
		vib = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);

		// Any missing extra leaves its value empty or, for imageNo, 0; with an empty file path no
		// bitmap or title is set.
		Intent iValues = getIntent();

		String imageFile = "";
		image = "";
		imageName = "";
		imageDate = "";


		// Daten aus übergebenem Intent
		if(iValues.hasExtra("imageFile")) {
			imageFile = iValues.getExtras().getString("imageFile");
			image = imageFile;
		}

		if(iValues.hasExtra("imageName")) {
			imageName = iValues.getExtras().getString("imageName");
		}

		if(iValues.hasExtra("imageDate")) {
			imageDate = iValues.getExtras().getString("imageDate");
		}

		if(iValues.hasExtra("imageNo")) {
			imageCount = iValues.getExtras().getInt("imageNo");
		}

		int No = imageCount;

		imageView = (ImageView) findViewById(R.id.fullscreen_image);
		topLayer = (RelativeLayout) findViewById(R.id.imageTopLayer);
		bottomLayer = (RelativeLayout) findViewById(R.id.imageBottomLayer);
		titleText = (TextView) findViewById(R.id.titleText);
		subText = (TextView) findViewById(R.id.titleSubText);

		buttonPrev = (Button) findViewById(R.id.prevButton);
		buttonNext = (Button) findViewById(R.id.nextButton);

		buttonClose = (Button) findViewById(R.id.closeButton);


		if (!image.equals("")) {

			entryBitmap = BitmapFactory.decodeFile(image);
			imageView.setImageBitmap(entryBitmap);

			titleText.setText(imageName);
			subText.setText(imageDate);

		}

		// The folder path keeps its trailing slash, so a plain file name can be appended for the
		// neighbour intents.
		final String folderPath = getApplicationContext().getFilesDir()+APP_PATH_SD_CARD + "/";
		File dir = new File(folderPath);

		String[] dirFiles = dir.list();

		int no = dirFiles.length;
		int prevNo;

		// The list is rebuilt from the directory each time; the final order is set by the
		// case-insensitive sort that follows.
		if (no>0) {
			if(!filesList.isEmpty()) {		// falls Liste der Namen schon gefüllt, zuerst aufräumen, ansonsten Einträge kumuliert
				filesList.clear();
			}
			for (int i = no-1; i>=0; i--) {
				filesList.add(dirFiles[i]);
			}
		}

		Collections.sort(filesList, String.CASE_INSENSITIVE_ORDER);

		// Backward steps stop at index no - 10; e.g. 15 files give prevNo 5, so from index 5 the
		// next button is hidden.
		if (no > 10) {
			prevNo = no - 10;		// höchstens Vorgänger der letzten 10
		}
		else {
			prevNo = 0;
		}

		// The neighbour at index + 1 feeds the prev button and the one at index - 1 the next
		// button; e.g. imageNo 3 gives nextCount 4 and prevCount 2.
		No++;

		String cmpFileName = "";
		String cmpFileName2 = "";
		String cmpFileDate = "";
		String cmpFileDate2 = "";
		String cmpFileImage = "";
		String cmpFileDateAll = "";
		String cmpFileImage2 = "";
		String cmpFileDateAll2 = "";
		String cmpFileName3 = "";
		String cmpFileName4 = "";
		String cmpFileName5 = "";
		String cmpFileDate5 = "";

		Integer nextCount = No;
		Integer prevCount = imageCount -1;

		if (nextCount >= no) {
			buttonPrev.setVisibility(View.GONE);
		}
		else {
			cmpFileName = filesList.get(nextCount);
			// Only one ".nomedia" entry is stepped over; if that runs past the end, the button is
			// hidden and the name left empty.
			if (cmpFileName.equals(".nomedia")) {
				nextCount = nextCount + 1;
				if (nextCount < no) {
					cmpFileName = filesList.get(nextCount);
				}
				else {
					cmpFileName = "";
					buttonPrev.setVisibility(View.GONE);
				}
			}
		}
		
		if (prevCount < prevNo) {
			buttonNext.setVisibility(View.GONE);
		}
		else {
			
			cmpFileName2 = filesList.get(prevCount);
			
			// Same skip in the other direction, bounded by prevNo.
			if (cmpFileName2.equals(".nomedia")) {
				prevCount = prevCount - 1;
				if (prevCount < prevNo) {
					cmpFileName2 = "";
					buttonNext.setVisibility(View.GONE);
				}
				else {
					cmpFileName2 = filesList.get(prevCount);
				}
			}
		}

		// Zeitstempel YYYYMMDDHHMMSS aus dem Dateinamen
		if (!cmpFileName.equals("")) {
			// Names containing "alarmzentrale_" use everything left after removing that text and
			// ".jpg" as the timestamp; other names use the text after the last underscore.
			if (cmpFileName.indexOf("alarmzentrale_") >= 0) {
				cmpFileName3 = cmpFileName.replace("alarmzentrale_", "");
				cmpFileName4 = cmpFileName3.replace(".jpg", "");

				cmpFileImage = cmpFileName4;
			}
			else {
				int m = cmpFileName.lastIndexOf("_");

				cmpFileName5 = cmpFileName.replace(".jpg", "");
				// The underscore position is found in the name with ".jpg" and used in the name
				// without it, which works because ".jpg" sits at the end.
				cmpFileDate5 = cmpFileName5.substring(m + 1, cmpFileName5.length());

				cmpFileImage = cmpFileDate5;
			}

			// Needs at least 14 characters in YYYYMMDDHHMMSS order; a shorter timestamp makes
			// substring throw StringIndexOutOfBoundsException.
			cmpFileDateAll = cmpFileImage.substring(0,4)		// Datum YYYY
					+ cmpFileImage.substring(4,6)				// MM
					+ cmpFileImage.substring(6,8)				// DD
					+ cmpFileImage.substring(8,10)				// HH
					+ cmpFileImage.substring(10,12)				// MM
					+ cmpFileImage.substring(12,14);			// SS
		}
		else {
			cmpFileDateAll = "";
		}

		if (!cmpFileName2.equals("")) {
			if (cmpFileName2.indexOf("alarmzentrale_") >= 0) {

				cmpFileName3 = cmpFileName2.replace("alarmzentrale_", "");
				cmpFileName4 = cmpFileName3.replace(".jpg", "");

				cmpFileImage2 = cmpFileName4;
			}
			else {
				int m = cmpFileName2.lastIndexOf("_");

				cmpFileName5 = cmpFileName2.replace(".jpg", "");
				cmpFileDate5 = cmpFileName5.substring(m + 1, cmpFileName5.length());

				cmpFileImage2 = cmpFileDate5;
			}

			cmpFileDateAll2 = cmpFileImage2.substring(0,4)		// Datum YYYY
					+ cmpFileImage2.substring(4,6)				// MM
					+ cmpFileImage2.substring(6,8)				// DD
					+ cmpFileImage2.substring(8,10)				// HH
					+ cmpFileImage2.substring(10,12)				// MM
					+ cmpFileImage2.substring(12,14);			// SS
		}
		else {
			cmpFileDateAll2 = "";
		}

		if (cmpFileDateAll.equals("")) {
			cmpFileDate = "";
		}
		else {
			// Reorders the timestamp into "DD.MM.YYYY  HH:MM:SS", with two spaces between date and
			// time.
			cmpFileDate = cmpFileDateAll.substring(6,8) + "." + cmpFileDateAll.substring(4,6) + "." + cmpFileDateAll.substring(0,4)
					+ "  "
					+ cmpFileDateAll.substring(8,10) + ":" + cmpFileDateAll.substring(10,12) + ":" + cmpFileDateAll.substring(12,14);
		}

		if (cmpFileDateAll2.equals("")) {
			cmpFileDate2 = "";
		}
		else {
			cmpFileDate2 = cmpFileDateAll2.substring(6,8) + "." + cmpFileDateAll2.substring(4,6) + "." + cmpFileDateAll2.substring(0,4)
					+ "  "
					+ cmpFileDateAll2.substring(8,10) + ":" + cmpFileDateAll2.substring(10,12) + ":" + cmpFileDateAll2.substring(12,14);
		}

		
		// Listeners
		
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});


		// Copied into final locals so the anonymous click listeners can capture them.
		final String entryNext = cmpFileName2;
		final String entryPrev = cmpFileName;
		final String dateTextPrev = cmpFileDate;
		final String dateTextNext = cmpFileDate2;
		final int imageNoPrev = nextCount;
		final int imageNoNext = prevCount;


		buttonPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The new instance gets the full path, the name without ".jpg", the formatted date
				// and the neighbour's index, which becomes its own imageNo.
				Intent detailsIntent = new Intent(getApplicationContext(), ImageActivity.class);
				detailsIntent.putExtra("imageFile", folderPath+entryPrev);
				detailsIntent.putExtra("imageName", entryPrev.replace(".jpg", ""));
				detailsIntent.putExtra("imageDate", dateTextPrev);
				detailsIntent.putExtra("imageNo", imageNoPrev);
				startActivity(detailsIntent);
				// The slide direction differs between the two buttons.
				overridePendingTransition(R.animator.push_left_in_fast, R.animator.push_right_out_fast);
				finish();
			}
		});


		buttonNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent detailsIntent = new Intent(getApplicationContext(), ImageActivity.class);
				detailsIntent.putExtra("imageFile", folderPath+entryNext);
				detailsIntent.putExtra("imageName", entryNext.replace(".jpg", ""));
				detailsIntent.putExtra("imageDate", dateTextNext);
				detailsIntent.putExtra("imageNo", imageNoNext);
				startActivity(detailsIntent);
				overridePendingTransition(R.animator.push_right_in_fast, R.animator.push_left_out_fast);
				finish();
			}
		});


	}



	/**
	 * Toggles both overlays together according to the top layer's visibility and does nothing when
	 * no instance has set the fields.
	 */
	public static void showHideLayer() {
		
		if (topLayer == null || bottomLayer == null) {
			return;
		}
		if (topLayer.getVisibility() == View.VISIBLE) {
			topLayer.setVisibility(View.GONE);
			bottomLayer.setVisibility(View.GONE);
		}
		else {
			topLayer.setVisibility(View.VISIBLE);
			bottomLayer.setVisibility(View.VISIBLE);
		}
	}



	@Override
	public void onStop() {
		super.onStop();
	}


	@Override
	public void onDestroy() {
		overridePendingTransition(R.animator.push_right_in_fast, R.animator.push_left_out_fast);
		// The fields are cleared only if they still point to this instance's views, so a newer
		// instance started before this one is destroyed, as after a prev or next click, keeps its
		// own.
		if (topLayer == findViewById(R.id.imageTopLayer)) {
			topLayer = null;
			bottomLayer = null;
		}
		super.onDestroy();
	}


	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {

		
		// Returning false leaves the touch event unconsumed.
		return false;
	}



}
