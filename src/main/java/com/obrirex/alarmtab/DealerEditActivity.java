/*
 * Shows the dealer's name, shop link and logo for editing. onCreateView reads both texts from
 * AlarmTab_Prefs with resource defaults, and it loads the logo preview from the file path stored
 * under valueDealerImage, falling back to the app drawable. The rows do not write preferences
 * themselves. Taps hand off to MainActivity input dialogs keyed edit_dealer_name and
 * edit_dealer_shop, or to its folder chooser or logo choice dialog.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DealerEditActivity extends Fragment {

    private RelativeLayout buttonDealerName;
    private RelativeLayout buttonDealerShop;
    private RelativeLayout buttonDealerLogo;

    private TextView subTextDealerName;
    private TextView subTextDealerShopLink;

    private ImageView logoPreview;

    /**
     * Assigned only when a logo path is stored; decodeFile yields null for a file it cannot read
     * or decode.
     */
    private Bitmap previewBitmap;

    SharedPreferences prefs;

    private Vibrator vib;

    public static final String ITEM_NAME = "itemName";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        prefs = getActivity().getSharedPreferences("AlarmTab_Prefs", getActivity().MODE_PRIVATE);

        vib = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        View rootView = inflater.inflate(R.layout.dealer_edit_activity, container, false);

        buttonDealerName = (RelativeLayout) rootView.findViewById(R.id.dealer_name);
        buttonDealerShop = (RelativeLayout) rootView.findViewById(R.id.dealer_shop);
        buttonDealerLogo = (RelativeLayout) rootView.findViewById(R.id.dealer_logo);

        LinearLayout list = (LinearLayout) rootView.findViewById(R.id.dealerList);

        subTextDealerName = (TextView) rootView.findViewById(R.id.subtextDealerName);
        subTextDealerShopLink = (TextView) rootView.findViewById(R.id.subtextDealerShop);

        logoPreview = (ImageView) rootView.findViewById(R.id.dealer_logo_preview);

        // The resource default applies only when the key is absent; a key stored as an empty
        // string is caught by the checks below, so both cases show the same fallback.
        String dealerName = prefs.getString("valueDealerName", getString(R.string.amg_title));

        String dealerShop = prefs.getString("valueDealerShop", getString(R.string.shoplink));

        if(dealerName.equals(""))
        {
            dealerName = getString(R.string.amg_title);
        }
        if(dealerShop.equals(""))
        {
            dealerShop = getString(R.string.shoplink);
        }

        subTextDealerName.setText(dealerName);
        subTextDealerShopLink.setText(dealerShop);

        String savedFileString = prefs.getString("valueDealerImage", "");
        String dirPath = "";

        String fullPath2 = String.valueOf(((MainActivity)getActivity()).getFilesDir());
        String filepath2 = ".dealer";

        //put preview picture

        dirPath = ((MainActivity)getActivity()).getFilesDir() + "/" + filepath2 + "/";

        // An empty path and a failed decode both end on the apptext drawable, so every path sets
        // some image on the preview.
        if(!savedFileString.equals(""))
        {
            // BitmapFactory.decodeFile returns null instead of throwing when the file is missing
            // or not an image; the catch maps a NullPointerException to the same null result.
            try {
               previewBitmap = BitmapFactory.decodeFile(savedFileString);
            }
            catch(NullPointerException ex)
            {
                previewBitmap = null;
            }

            if(previewBitmap != null)
            {
                logoPreview.setImageBitmap(previewBitmap);
            }
            else
            {
                logoPreview.setImageResource(R.drawable.apptext);
            }

        }
        else
        {
            logoPreview.setImageResource(R.drawable.apptext);
        }


        // Opens MainActivity's text input for the name; this fragment does not write the
        // preference itself.
        buttonDealerName.setOnClickListener(new RelativeLayout.OnClickListener() {

            @Override
            public void onClick(View v) {

                // perform action on click

                if(prefs.getBoolean("CentralVibrateActive", false))
                {
                    vib.vibrate(30);
                }

                ((MainActivity)getActivity()).showInput("text", "edit_dealer_name", 0);

            }
        });

        buttonDealerShop.setOnClickListener(new RelativeLayout.OnClickListener() {

            @Override
            public void onClick(View v) {

                // perform action on click

                if(prefs.getBoolean("CentralVibrateActive", false))
                {
                    vib.vibrate(30);
                }

                ((MainActivity)getActivity()).showInput("text", "edit_dealer_shop", 0);

            }
        });

        // With no stored logo path, the tap goes straight to the folder chooser at
        // MainActivity.mainPath; once a path exists, it asks through askLogoChoiseDialog instead.
        buttonDealerLogo.setOnClickListener(new RelativeLayout.OnClickListener() {

            @Override
            public void onClick(View v) {

                // perform action on click

                if(prefs.getBoolean("CentralVibrateActive", false))
                {
                    vib.vibrate(30);
                }

                if(prefs.getString("valueDealerImage", "").equals(""))
                {
                    ((MainActivity)getActivity()).chooseFolder(((MainActivity)getActivity()).mainPath);
                }
                else
                {
                    ((MainActivity)getActivity()).askLogoChoiseDialog();
                }

            }
        });


        return rootView;

    }

    /**
     * Only calls super; nothing is reloaded on resume.
     */
    @Override
    public void onResume() {
        super.onResume();



    }

}
