/*
 * Shows the dealer's contact card and a maintenance PIN entry, all read from the private
 * AlarmTab_Prefs preferences in onCreateView. Missing dealer data is replaced by resource strings
 * and fixed values, and phone, fax or mail rows with empty values are hidden. The PIN row is
 * hidden, dimmed or retitled based on VersionActivated, the ActivationCode length, optionMasterPIN
 * and the age of MaintenancePINTime. Each row's click gives an optional 30 ms vibration and then
 * hands off to MainActivity, which the hosting activity must be.
 */
package com.obrirex.alarmtab;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class DealerActivity extends Fragment {

	private RelativeLayout buttonAMG;
	private RelativeLayout buttonDeveloper;
	private RelativeLayout buttonShop;
	private RelativeLayout buttonFeedback;
	private RelativeLayout buttonMaintenancePIN;

	/**
	 * Contact text: the first three hold name, street, and postal code with city; 4 to 6 hold
	 * phone, fax and mail, each paired with a Title label that is hidden together with it.
	 */
	private TextView subTextDealer;
	private TextView subTextDealer2;
	private TextView subTextDealer3;
	private TextView subTextDealer4;
	private TextView subTextDealer5;
	private TextView subTextDealer6;
	private TextView subTextDealer4Title;
	private TextView subTextDealer5Title;
	private TextView subTextDealer6Title;
    private TextView maintenancePINTitle;
    private TextView maintenancePINSubtext;
	
	private View listBorderMaintenance;


	/**
	 * Set in onCreateView and read again by the click listeners at tap time, so they see
	 * preference changes made after the view was built.
	 */
	SharedPreferences prefs;

	private Vibrator vib;

	public static final String ITEM_NAME = "itemName";

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		prefs = getActivity().getSharedPreferences("AlarmTab_Prefs", getActivity().MODE_PRIVATE);

		vib = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

		View rootView = inflater.inflate(R.layout.dealer_activity, container, false);

		buttonFeedback = (RelativeLayout) rootView.findViewById(R.id.dealer0);
		buttonAMG = (RelativeLayout) rootView.findViewById(R.id.dealer1);
		buttonDeveloper = (RelativeLayout) rootView.findViewById(R.id.dealer2);
		buttonShop = (RelativeLayout) rootView.findViewById(R.id.dealer4);
		buttonMaintenancePIN = (RelativeLayout) rootView.findViewById(R.id.dealer5);
        maintenancePINTitle = (TextView) rootView.findViewById(R.id.maintenancePINTitle);
        maintenancePINSubtext = (TextView) rootView.findViewById(R.id.maintenancePINSubtext);

		LinearLayout list = (LinearLayout) rootView.findViewById(R.id.dealerList);

		subTextDealer = (TextView) rootView.findViewById(R.id.subtextDealer);
		subTextDealer2 = (TextView) rootView.findViewById(R.id.subtextDealer2);
		subTextDealer3 = (TextView) rootView.findViewById(R.id.subtextDealer3);
		subTextDealer4 = (TextView) rootView.findViewById(R.id.subtextDealer4);
		subTextDealer5 = (TextView) rootView.findViewById(R.id.subtextDealer5);
		subTextDealer6 = (TextView) rootView.findViewById(R.id.subtextDealer6);

		subTextDealer4Title = (TextView) rootView.findViewById(R.id.subtextDealer4Title);
		subTextDealer5Title = (TextView) rootView.findViewById(R.id.subtextDealer5Title);
		subTextDealer6Title = (TextView) rootView.findViewById(R.id.subtextDealer6Title);

		listBorderMaintenance = rootView.findViewById(R.id.listBorderMaintenance);
		
		String dealerName = prefs.getString("valueDealerName", "");
		String dealerShop = prefs.getString("valueDealerShop", "");
		String dealerAddress = prefs.getString("valueDealerAddress", "");
		// Postal code and city are joined by a space, so this value is never empty; with both keys
		// missing it is a single space, and the city line shows only that space unless the name
		// fallback below replaces it.
		String dealerOrt = prefs.getString("valueDealerPLZ", "") + " " + prefs.getString("valueDealerOrt", "");
		String dealerPhone = prefs.getString("valueDealerPhone", "");
		String dealerFax = prefs.getString("valueDealerFax", "");
		String dealerMail = prefs.getString("valueDealerMail", "");

		// Only an empty name triggers the fallback, which replaces address, city, phone, fax and
		// mail together; a stored name with an empty phone keeps the phone empty, so its row is
		// hidden below.
		if(dealerName.equals(""))
		{
			dealerName = getString(R.string.amg_title);
			dealerAddress = "Musterweg 1";
			dealerOrt = "12345 Musterstadt";
			dealerPhone = "01234 - 56 78 0";
			dealerFax = "01234 - 56 78 99";
			dealerMail = getString(R.string.amg_mail);

		}
		if(dealerShop.equals(""))
		{
			dealerShop = getString(R.string.shoplink);
		}

		subTextDealer.setText(dealerName);
		subTextDealer2.setText(dealerAddress);
		subTextDealer3.setText(dealerOrt);

		subTextDealer4Title.setText(getString(R.string.phone_short).toUpperCase() + ":");
		subTextDealer5Title.setText(getString(R.string.fax_short).toUpperCase() + ":");
		subTextDealer6Title.setText(getString(R.string.mail_short).toUpperCase() + ":");

		subTextDealer4.setText(dealerPhone);
		subTextDealer5.setText(dealerFax);
		subTextDealer6.setText(dealerMail);


		if(dealerPhone.equals(""))
		{
			subTextDealer4Title.setVisibility(View.GONE);
			subTextDealer4.setVisibility(View.GONE);
		}
		if(dealerFax.equals(""))
		{
			subTextDealer5Title.setVisibility(View.GONE);
			subTextDealer5.setVisibility(View.GONE);
		}
		if(dealerMail.equals(""))
		{
			subTextDealer6Title.setVisibility(View.GONE);
			subTextDealer6.setVisibility(View.GONE);
		}


		/* create Button for Pin reading */

		if(prefs.getBoolean("VersionActivated", false))
		{
			// The PIN row stays visible only for an activated version whose ActivationCode has at
			// least 10 characters; otherwise both else branches hide the row and its divider.
			if(prefs.getString("ActivationCode", "").length() >= 10)
			{

				// With optionMasterPIN off, the row is shown at half opacity but stays clickable,
				// and a tap shows a hint instead of a PIN dialog.
				if(prefs.getBoolean("optionMasterPIN", false))
				{
                    // MaintenancePINTime defaults to 0, so with no stored time the duration equals
                    // the current epoch milliseconds, far above one day, and the title keeps its
                    // layout text.
                    long currentTimePIN = System.currentTimeMillis();
                    long firstStartTimePIN = prefs.getLong("MaintenancePINTime", 0);
                    long durationPIN = currentTimePIN - firstStartTimePIN;

                    // a created maintenance PIN stays valid for 24 hours
                    if(durationPIN < 86400000)
                    {
                        maintenancePINTitle.setText(R.string.maintenance_pin_show_title);
                    }


				}
				else
				{
                    buttonMaintenancePIN.setAlpha((float) 0.5);
				}
			}
			else
			{
				buttonMaintenancePIN.setVisibility(View.GONE);
				listBorderMaintenance.setVisibility(View.GONE);
			}

		}
		else
		{
			buttonMaintenancePIN.setVisibility(View.GONE);
			listBorderMaintenance.setVisibility(View.GONE);
		}

		/* *********************************************************** */




		buttonMaintenancePIN.setOnClickListener(new RelativeLayout.OnClickListener() {

			// Repeats the checks from onCreateView with current preference values; if the version
			// is not activated or the code is shorter than 10 characters, the tap does nothing
			// beyond the vibration.
			@Override
			public void onClick(View v) {

				// perform action on click

				if(prefs.getBoolean("CentralVibrateActive", false))
				{
					// Every handler in this class vibrates for 30 ms only when
					// CentralVibrateActive is set, which defaults to false.
					vib.vibrate(30);
				}
				
				if(prefs.getBoolean("VersionActivated", false))
				{
					if(prefs.getString("ActivationCode", "").length() >= 10)
					{
						if(prefs.getBoolean("optionMasterPIN", false))
						{
                            long currentTimePIN = System.currentTimeMillis();
                            long firstStartTimePIN = prefs.getLong("MaintenancePINTime", 0);
                            long durationPIN = currentTimePIN - firstStartTimePIN;

                            // 86400000 ms is 24 × 60 × 60 × 1000; a PIN created one hour ago gives
                            // 3600000 and opens the show dialog, while one created 25 hours ago
                            // gives 90000000 and starts creating a new one.
                            if(durationPIN < 86400000)
                            {
                                ((MainActivity) getActivity()).deactivatePINDialog("show_maintenance_pin", 0);
                            }
                            else
                            {
                                ((MainActivity) getActivity()).deactivatePINDialog("create_maintenance_pin", 0);
                            }



						}
						else
						{
							((MainActivity) getActivity()).showHint("pin_maintenance_pin");
						}
					}
				}


			}
		});
		
		// The dealer's row opens the page on which the dealer edits name, shop link and logo.
		buttonAMG.setOnClickListener(new RelativeLayout.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(prefs.getBoolean("CentralVibrateActive", false))
				{
					vib.vibrate(30);
				}
				((MainActivity)getActivity()).SelectItem(MainActivity.PAGE_HELP_DEALER_EDIT, 0, true);
			}
		});

		// Opens the developer link from string resources through MainActivity.openLink.
		buttonDeveloper.setOnClickListener(new RelativeLayout.OnClickListener() {

			@Override
			public void onClick(View v) {

				// perform action on click

				if(prefs.getBoolean("CentralVibrateActive", false))
				{
					vib.vibrate(30);
				}

				((MainActivity)getActivity()).openLink(getString(R.string.developerlink));

			}
		});

		// dealerShop is reassigned above, so the anonymous listener needs this final copy; it
		// holds the link as resolved at view creation.
		final String shopLink = dealerShop;
		
		buttonShop.setOnClickListener(new RelativeLayout.OnClickListener() {

			@Override
			public void onClick(View v) {

				// perform action on click

				if(prefs.getBoolean("CentralVibrateActive", false))
				{
					vib.vibrate(30);
				}
								
				Log.e("ShopLink", "_" + shopLink);

				((MainActivity)getActivity()).openLink(shopLink);

			}
		});

		buttonFeedback.setOnClickListener(new RelativeLayout.OnClickListener() {
			@Override
			public void onClick(View v) {

				// perform action on click

				if(prefs.getBoolean("CentralVibrateActive", false))
				{
					vib.vibrate(30);
				}

				Toast.makeText(getActivity().getApplicationContext(), R.string.function_is_coming, Toast.LENGTH_LONG).show();

			}
		});





		
		return rootView;

	}

	/**
	 * Only calls super; the card is filled in onCreateView, so it reflects the preferences as they
	 * were when the view was created.
	 */
	@Override
	public void onResume() {
	    super.onResume();



	  }

}
