/*
 * Builds the about screen from the shared preferences file AlarmTab_Prefs and from package
 * metadata. It inflates the layout, picks the product image from a stored file path or a bundled
 * drawable, and shows or hides the changelog and previous-version buttons. It then composes two
 * texts: one with the product variant name, version and build, and one with the SIM phone number,
 * serial number, activation or test-period details and a closing about text. The host is cast to
 * MainActivity for dialogs, date formatting, progress and the previous-version check, so the
 * fragment depends on that activity. getTestTimeText and checkSIM read the prefs and phoneManager
 * fields that onCreateView sets first.
 */
package com.obrirex.alarmtab;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class AboutActivity extends Fragment{
	
	SharedPreferences prefs;
	private Vibrator vib;
	private ImageView appImage;
	private Bitmap appBitmap = null;
	public static final String ITEM_NAME = "itemName";
	private TelephonyManager phoneManager;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		prefs = getActivity().getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		vib = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		phoneManager = (TelephonyManager) getActivity().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

		View rootView = inflater.inflate(R.layout.about_activity, container,false);

		final TextView infoText = (TextView) rootView.findViewById(R.id.aboutInfoText);
		final TextView infoText2 = (TextView) rootView.findViewById(R.id.aboutInfoText2);
		final ImageView appImage = (ImageView) rootView.findViewById(R.id.aboutAppImage);
		final Button changelogButton = (Button) rootView.findViewById(R.id.changelogButton);
		final Button goToPreversionButton = (Button) rootView.findViewById(R.id.goToPreversionButton);

		// An empty string means no custom image path was stored, which selects the bundled
		// drawable below.
		final String valueDealerImage = prefs.getString("valueDealerImage","");

		//check if device is rooted
		if (RootUtil.isDeviceRooted()){
			//check if previous version exists
			if (!((MainActivity) getActivity()).checkPreversionExist()){
				goToPreversionButton.setVisibility(View.GONE);
			}
		}else{
			//if device is not rooted, hide Button
			goToPreversionButton.setVisibility(View.GONE);
		}

		final String filesDir = String.valueOf(((MainActivity) getActivity()).getFilesDir());
		final String valueNewDealerImage = (filesDir + "/.dealer/");

		//********************** App-Image ****************************************

		if (!valueDealerImage.equals("")){
			//get App-Image from internal storage
			try{
				// decodeFile returns null when the file cannot be decoded, so that case and the
				// caught exception both fall through to the bundled image.
				appBitmap = BitmapFactory.decodeFile(valueDealerImage);
			}catch(NullPointerException e){
				appBitmap = null;
			}

			//if there is a App-Image
			if (appBitmap != null){
				//set App-Image
				appImage.setImageBitmap(appBitmap);
			}else{
				appImage.setImageResource(R.drawable.apptext);
			}
		}else{
			appImage.setImageResource(R.drawable.apptext);
		}

		// Without a stored changelog the button is hidden, so its click listener only runs when
		// there is text to show.
		if (prefs.getString("versionChangelog","").equals("")){
			changelogButton.setVisibility(View.GONE);
		}

		changelogButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//show changelog
				((MainActivity) getActivity()).showInfo2(
						getString(R.string.changelog_text), prefs.getString("versionChangelog", ""));
			}
		});

		// The previous-version step is not done here; MainActivity is asked to show a confirmation
		// with the key goto_previous_version.
		goToPreversionButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//go to previous version
				((MainActivity) getActivity()).showAsk("goto_previous_version","",0);
			}
		});		

		// ****************************** Serial Number *****************************************************
		String serialNumber = prefs.getString("SerialNumber", "");
		// Only the displayed copy is upper-cased; the stored preference is left unchanged.
		serialNumber = serialNumber.toUpperCase();

		// ****************************** About Text *****************************************************
		PackageInfo pInfo = null;
		String version = "" ;
		String build = "";
		try {
			pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
			version = pInfo.versionName;
			build = "" + pInfo.versionCode;
			// Prepends a single zero to a one- or two-digit code: versionCode 42 gives 042,
			// versionCode 5 gives 05, and 123 stays 123.
			if (build.length()<3) build = "0"+pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, version and build stay empty and the text still shows
			// their labels.
			e.printStackTrace();
		}

		String simNumber = "";
		if (checkSIM()){
			// getLine1Number can return null, which becomes an empty string so the label is only
			// added when a number is known.
			simNumber = simNumber + (phoneManager.getLine1Number() != null ? phoneManager.getLine1Number() : "");
			if (!simNumber.equals(""))
				simNumber = getString(R.string.sim_phone_number)+": " + simNumber +"\n\n";
			else
				simNumber = "";
		}else
			simNumber = "";

		// A missing preference counts as the AlarmTab variant.
		final String mainAlarmtabVersion = prefs.getString("MainAlarmtabVersion", GeneralFunctions.ALARMTAB_VERSION_ALARMTAB);

		// Maps the stored variant key to its display name; an unknown key gives an empty name, but
		// the version and build lines are still appended.
		final String versionText = (
				"" + (mainAlarmtabVersion.equals(GeneralFunctions.ALARMTAB_VERSION_ALARMTAB) ? getString(R.string.at_version_alarmtab) :
				((mainAlarmtabVersion.equals(GeneralFunctions.ALARMTAB_VERSION_TIMETAB) ? getString(R.string.at_version_timetab) :
				((mainAlarmtabVersion.equals(GeneralFunctions.ALARMTAB_VERSION_SMOKETAB) ? getString(R.string.at_version_smoketab) :
				((mainAlarmtabVersion.equals(GeneralFunctions.ALARMTAB_VERSION_CARAVANTAB) ? getString(R.string.at_version_caravantab) :
				((mainAlarmtabVersion.equals(GeneralFunctions.ALARMTAB_VERSION_SMARTHOMETAB) ? getString(R.string.at_version_smarthometab) :
				((mainAlarmtabVersion.equals(GeneralFunctions.ALARMTAB_VERSION_MEDICALLTAB) ? getString(R.string.at_version_medicalltab) :
					"")))))))))))+ //main-version
						"\n\n"+getString(R.string.version)+": "+ version +"\n"+ getString(R.string.build)+": " +build
		);

		String serialNumberText = getString(R.string.serial_number)+": "+ serialNumber + "";
		// Nothing about activation is added when VersionActivated is false; otherwise a code of
		// ten or more characters counts as full activation, and anything shorter as a test period.
		if (prefs.getBoolean("VersionActivated", false)){
			//verion is activated
			if (prefs.getString("ActivationCode","").length() < 10){
				//version is not activated with activation-code (only with test-period)

				long activationTime =  prefs.getLong("ActivationTime",0);
				// Test length in milliseconds; the L suffix keeps the product in long arithmetic,
				// so the default 14 days gives 1,209,600,000 ms.
				long daysTime = prefs.getInt("ActivationDays", 14) * (24 * 60 * 60 * 1000L);
				long elapsedTime = System.currentTimeMillis() - activationTime;
				// end stays true unless the elapsed time is still inside the test period; only
				// then is the remaining time shown.
				boolean end = true;
				String date = ((MainActivity) getActivity()).getDate(activationTime+daysTime,"dd.MM.yyyy");
				String time = ((MainActivity) getActivity()).getDate(activationTime+daysTime,"HH:mm");
				// This code shortens the test period to six hours, replacing both the end check
				// and the displayed end date and time.
				if (prefs.getString("ActivationCode","").equals("amg999999")){
					//test-period of 6 hours
					if (elapsedTime <= (6 * 60 * 60 * 1000)){
						end = false;
					}
					date = ((MainActivity) getActivity()).getDate(activationTime + (6 * 60 * 60 * 1000),"dd.MM.yyyy");
					time = ((MainActivity) getActivity()).getDate(activationTime + (6 * 60 * 60 * 1000),"HH:mm");
				}else{
					if(elapsedTime <= daysTime){
						end = false;
					}
				}
				//show remaining test-time while the test-period is running
				if (!end) {
					serialNumberText = serialNumberText+"\n\n"+getString(R.string.test_time_text1)+" "+getTestTimeText()+" "+getString(R.string.test_time_text2);
					// The end date and time come from MainActivity.getDate with the formats
					// dd.MM.yyyy and HH:mm.
					serialNumberText = serialNumberText+ " ("+ date + " um "+ time + " Uhr)";
				}
			}else{
				//version is activated with activation-code
				serialNumberText = serialNumberText + "\n"+ getString(R.string.activation_code)+": "+
						prefs.getString("ActivationCode","").toUpperCase();
				serialNumberText = serialNumberText +"\n\n"+ getString(R.string.central_is_activated_text);
			}
		}

		// The about text is appended in every case, after any activation details.
		serialNumberText = serialNumberText+"\n\n"+getString(R.string.bluetosec_about_text);

		infoText.setText(versionText);
		// The SIM line, when present, already ends in a blank line, so it sits directly above the
		// serial number.
		infoText2.setText(simNumber+serialNumberText);

		return rootView;
	}

	/**
	 * Hides the host's progress indicator each time the fragment becomes visible.
	 */
	@Override
	public void onResume() {
		((MainActivity) getActivity()).hideProgress();
		super.onResume();
	};
	
	/**
	 * Returns the remaining test time in the largest whole unit that fits: days, then hours, then
	 * minutes, each truncated by integer division. For example, 3 days 5 hours left gives 3 with
	 * the plural days text, and 90 minutes left gives 1 with the singular hour text.
	 */
	private String getTestTimeText() {
		String text = "";
		int time = prefs.getInt("ActivationDays", 14);
		long activationTime = prefs.getLong("ActivationTime", 0);
		//get systemtime in milliseconds
		long currentTime = System.currentTimeMillis();
		//get test-time-Milliseconds
		long testTime = time * (24 * 60 * 60 * 1000L); //days
		// Uses the same six-hour length as onCreateView for this code, so this text matches the
		// end time shown there.
		if (prefs.getString("ActivationCode","").equals("amg999999"))testTime = (6 * 60 * 60 * 1000); //hours
		long endTime = activationTime + testTime;
		//get remaining test-time
		long remainingTime = endTime - currentTime;
		//get remaining-time-text
		if (remainingTime >= (24 * 60 * 60 * 1000)){
			remainingTime = (remainingTime / (24 * 60 * 60 * 1000));
			text = "" + (int) (remainingTime);
			if((int) remainingTime>1){
				text =  text +" "+ getString(R.string.days_plural);
			}else{
				text =  text +" "+ getString(R.string.days_singular);
			}
		}else{
			if (remainingTime >= (60 * 60 * 1000)){
				remainingTime = (remainingTime / (60 * 60 * 1000));
				text = "" + (int) (remainingTime);
				if (remainingTime>1){
					text =  text +" "+ getString(R.string.hours);
				}else{
					text =  text +" "+ getString(R.string.hours_singular);
				}
			}else{
				// Below one hour the value is in whole minutes, truncated, so 59 minutes 50
				// seconds left gives 59.
				remainingTime = (remainingTime / (60 * 1000));
				text = "" + (int) (remainingTime);
				if (remainingTime>1){
					text =  text +" "+ getString(R.string.minutes);
				}else{
					text =  text +" "+ getString(R.string.minute);
				}
			}
		}
		return text;
	}
	
	/**
	 * Reports false when the SIM state is 0 or 1 (TelephonyManager's unknown and absent states) or
	 * when the network operator code is empty; the SIM number is then left out of the text.
	 */
	private boolean checkSIM(){
		boolean ok = true;
		int simState = phoneManager.getSimState();
		if (simState == 0 || simState == 1) ok = false;
		String operator = "" + phoneManager.getNetworkOperator();
		if (operator.equals("")) ok = false;
		return ok;
	}
}
