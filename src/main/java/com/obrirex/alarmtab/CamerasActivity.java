/*
 * Lists the configured cameras and holds the camera options. Rows come from "AlarmTab_Prefs":
 * "camerasCount" gives the row count and each camera's keys end in its position. onStart registers
 * a preference listener and rebuilds the list with setCameras; onStop hides progress, destroys the
 * rows' web views and unregisters the listener. Other code can ask for a clear or a reload by
 * setting "clearCameraWebViews" or "reloadCameraWebViews" to true. A row's test button sets the
 * stream-start keys and, four seconds later, opens CameraVideoActivity for that row's position.
 */
package com.obrirex.alarmtab;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

public class CamerasActivity extends Fragment
{
	/**
	 * setCameras appends one entry to each of these three lists per row. clearWebViews empties
	 * all three lists.
	 */
	private ArrayList<WebView> webViewList = new ArrayList<WebView>();
	/**
	 * Index i here and in webViewIPs belongs to the web view at index i of webViewList;
	 * loadWebViews reads all three with one index.
	 */
	private ArrayList<Integer> webViewTypes = new ArrayList<Integer>();
	private ArrayList<String> webViewIPs = new ArrayList<String>();

	private LinearLayout buttonAdd;
	
	/**
	 * Kept so setCameras and setFakeEntry can inflate rows after onCreateView; the container
	 * supplies only layout params, since rows are inflated without attaching.
	 */
	private ViewGroup lContainer;	
	private LayoutInflater lInflater;

	private LinearLayout camerasExtraContainer;
	private LinearLayout camerasOnFloorTimeoutContainer;

	private LinearLayout camerasList;
	private TextView camerasEmptyText;
	private LinearLayout buttonCamerasFloor;
	private CheckBox checkboxCamerasFloor;
	private SeekBar camerasOnFloorTimoutSeeker;
	
	private Vibrator vib;
	
    SharedPreferences prefs;
    SharedPreferences.OnSharedPreferenceChangeListener prefsListener;

    public static final String ITEM_NAME = "itemName";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Save the LayoutInflater for later
		lInflater = inflater;
    	lContainer = container;

    	// Same file CameraVideoActivity reads, so the per-position keys must match between the
    	// two.
    	prefs = getActivity().getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        vib = (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);       

		View rootView = inflater.inflate(R.layout.cameras_activity, container, false);

        // View-Komponenten
		buttonAdd = (LinearLayout) rootView.findViewById(R.id.buttonAdd);
        camerasList = (LinearLayout) rootView.findViewById(R.id.camerasEntryList);
        camerasEmptyText = (TextView) rootView.findViewById(R.id.cameraEmptyText);
        camerasExtraContainer = (LinearLayout) rootView.findViewById(R.id.cameraOptions);

        buttonCamerasFloor = (LinearLayout) rootView.findViewById(R.id.camerasOnFloorLine);
		checkboxCamerasFloor = (CheckBox) rootView.findViewById(R.id.camerasOnFloorCheckbox);
		camerasOnFloorTimeoutContainer = (LinearLayout) rootView.findViewById(R.id.camerasOnFloorTimeoutContainer);
				
		camerasOnFloorTimoutSeeker = (SeekBar) rootView.findViewById(R.id.seekerCamerasOnFloorTimeout);          		

		// The checkbox state and the dimming are set before the change listener is attached, so
		// starting up neither vibrates nor commits.
		checkboxCamerasFloor.setChecked(prefs.getBoolean("OptionShowCamerasOnFloor", true));
		if (prefs.getBoolean("OptionShowCamerasOnFloor", true)) 
		{
			camerasOnFloorTimeoutContainer.setAlpha((float) 1.0);
            camerasOnFloorTimoutSeeker.setEnabled(true);
		}
		else 
		{
			camerasOnFloorTimeoutContainer.setAlpha((float) 0.3);
            camerasOnFloorTimoutSeeker.setEnabled(false);       	   
		}
        // Default 10 when no timeout is stored; set before the touch listener exists.
        camerasOnFloorTimoutSeeker.setProgress(prefs.getInt("CamerasOnFloorTimeout", 10));
		
		buttonAdd.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
        	    // Every vibration in this class happens only when "CentralVibrateActive" is true.
        	    if (prefs.getBoolean("CentralVibrateActive", false))
        	    {
            	    vib.vibrate(30);   
        	    }
            	
        	    // Dimmed to 0.7 as press feedback and restored 50 ms later, just before
        	    // MainActivity is called; the cast requires the host activity to be MainActivity.
        	    buttonAdd.setAlpha((float) 0.7);
        		new Handler().postDelayed(new Runnable()
                {
        	        @Override
        	        public void run()
        	        {
        	        	buttonAdd.setAlpha((float) 1.0);
        	     		((MainActivity) getActivity()).showCameraIntroduction();		
        	        }
        	    }, 50);
            }
        });        

		buttonCamerasFloor.setOnClickListener(new View.OnClickListener()
	    {
	          public void onClick(View v)
	          {
	        	    if (prefs.getBoolean("CentralVibrateActive", false))
	        	    {
	            	    vib.vibrate(30);   
	        	    }

	        	    // Toggling the checkbox fires the listener below, which saves the option, so
	        	    // with vibration on one tap on the line vibrates twice.
	        	    if (checkboxCamerasFloor.isChecked())
	               		checkboxCamerasFloor.setChecked(false);
	          	    else
	             		checkboxCamerasFloor.setChecked(true);
	          }
	    });        	
		checkboxCamerasFloor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
		      @Override
		      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		      {
		        if (prefs.getBoolean("CentralVibrateActive", false))
		        {
		    	    vib.vibrate(30);   
		        }
		       
		       if (isChecked == true)
		       {               	   
		    	   camerasOnFloorTimeoutContainer.setAlpha((float) 1.0);
            	   camerasOnFloorTimoutSeeker.setEnabled(true);
		       }
		       else
		       {               	   
		    	   camerasOnFloorTimeoutContainer.setAlpha((float) 0.3);
            	   camerasOnFloorTimoutSeeker.setEnabled(false);
		       }
               
		       // commit writes before returning; the preference listener ignores this key.
		       prefs.edit().putBoolean("OptionShowCamerasOnFloor", isChecked).commit();
		      }
		    
		});
		
		// MOVE reaches the seek bar because it returns false, and UP is passed to the seek bar
		// before its progress is read. DOWN and every other action return true, so the listener
		// consumes them.
		camerasOnFloorTimoutSeeker.setOnTouchListener(new View.OnTouchListener() 
        {
        	@Override
        	public boolean onTouch(View v, MotionEvent event)
        	{
            	// Let move events pass through to the seek bar
        		if (event.getAction() == MotionEvent.ACTION_MOVE) 
        		{
        			return false;
        		}
        		
                if (event.getAction() == MotionEvent.ACTION_DOWN)
        	    {
             	  if (prefs.getBoolean("CentralVibrateActive", false))
             	  {
                     	vib.vibrate(30);   
             	  }
        	    }
                else
                if (event.getAction() == MotionEvent.ACTION_UP)
        	    {
             	  if (prefs.getBoolean("CentralVibrateActive", false))
             	  {
                     	vib.vibrate(30);   
             	  }

             	  // The release is passed to the seek bar first, so the progress read next
             	  // reflects where the finger lifted.
             	  camerasOnFloorTimoutSeeker.onTouchEvent(event);
             	  int timeout = camerasOnFloorTimoutSeeker.getProgress();
             	  // Example: progress 0 is saved as 1, so the stored timeout is at least 1.
             	  if (timeout < 1)          		  
             		  timeout = 1;
             	  
      	    	  prefs.edit().putInt("CamerasOnFloorTimeout", timeout).commit();

      	    	  return true;
        	    }
                else
        	    {
        	    	return true;
        	    }

        		// Reached only after ACTION_DOWN, whose branch doesn't return, so DOWN is consumed
        		// too.
        		return true;   
        	} 
        });

        
    	// PREFERENCES LISTENER
		prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener()
	    {
	       public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
	       {             
	         // CHECK IF WE SHOULD CLEAR WEBVIEWS ----------------------------------------------------
	         if (key.equals("clearCameraWebViews"))
	         {
	       	  // Resetting the flag to false means a later write of true is a change again and
	       	  // reaches this listener; the write of false comes back here but fails this check, so
	       	  // nothing repeats.
	       	  if (prefs.getBoolean(key, false) == true)
	              {
	             	  CamerasActivity.this.prefs.edit().putBoolean(key, false).commit();
	           	  clearWebViews();
	              }
	         }
	
	         // CHECK IF WE SHOULD RELOAD WEBVIEWS ----------------------------------------------------
	         if (key.equals("reloadCameraWebViews"))
	         {
	       	  if (prefs.getBoolean(key, false) == true)
	              {
	             	  CamerasActivity.this.prefs.edit().putBoolean(key, false).commit();
	             	  // Rebuilds every row, which also clears the old web views.
	             	  setCameras();
	              }
	         }	
	       	 
	       }
		};

		// Set to true every time the view is created.
		prefs.edit().putBoolean("FirstOpenedCameras", true).commit();
		
        return rootView;
	}	

	/**
	 * Clears each web view's cache and destroys it, skipping nulls, then empties the three lists
	 * together so their indices stay aligned.
	 */
	private void clearWebViews()
	{
       	if (webViewList != null)
    	{
   	  		for (int i=0; i<webViewList.size(); i++)
    	  	{
   	  			WebView webView = webViewList.get(i);
   	  			if (webView != null)
   	  			{
   	  	   			webView.clearCache(true);
   	  				webView.destroy();
   	  			}
    	  	}
   	  		webViewList.clear();
   	  		webViewTypes.clear();
   	  		webViewIPs.clear();
    	  }
	}
	
	private void setCameras()
	{
		// Old rows go first, then their web views, so the rebuilt list holds only rows for the
		// current preferences.
		camerasList.removeAllViews();
		clearWebViews();
		
		// A missing or zero count shows the empty text instead of rows.
		int camerasCount = prefs.getInt("camerasCount", 0);
		if (camerasCount > 0)
		{
			camerasEmptyText.setVisibility(View.GONE);			    
		
	    	// Inflate the appropriate layout from XML
			for (int i=0; i<camerasCount; i++)
		    {
				// Inflated without attaching; the row is added to the list at the end of the loop.
				View rowView = lInflater.inflate(R.layout.list_item_camera, lContainer, false);
			    TextView cameraName = (TextView) rowView.findViewById(R.id.listItemTitle);
			    TextView cameraLocation = (TextView) rowView.findViewById(R.id.listItemSubtext);
			    WebView cameraWebView = (WebView) rowView.findViewById(R.id.webView);			    
	        	LinearLayout mainEntry = (LinearLayout) rowView.findViewById(R.id.mainEntry);

	        	Button testButton = (Button) rowView.findViewById(R.id.testButton);

			    View borderTop = rowView.findViewById(R.id.border_top);
			    
 				cameraWebView.setBackgroundColor(Color.parseColor("#000000"));

 				cameraWebView.getSettings().setBuiltInZoomControls(false);
 			    cameraWebView.getSettings().setJavaScriptEnabled(true);

			    // Show the top divider for the first entry
				if (i==0)
			    {
	 			    borderTop.setVisibility(View.VISIBLE);
			    }
				
			    String cameraNameText = prefs.getString("cameraCaption"+i, "");
			    String cameraAddressText = prefs.getString("cameraAddress"+i, "");
				// Defaults here differ from CameraVideoActivity: an empty address and camera
				// number 0, which the padding below still shows as "001".
				final String cameraIPAddress = prefs.getString("cameraIPAddress"+i, "");

				final int cameraNo = prefs.getInt("cameraNo"+i, 0);
				
				int cameraType = prefs.getInt("cameraType"+i, 1);
				int cameraOrientation = prefs.getInt("cameraOrientation"+i, 0);
				
				String cameraTypeText = getString(R.string.camera_type_bts);
				if (cameraType == 2)
			    {
					cameraTypeText = getString(R.string.camera_type_door);
			    }
				
				// Ansicht
 				cameraWebView.setWebViewClient(new WebViewClient()
		 		{
		   	        public void onPageFinished(WebView view, String url)
		   	        {
		   	            super.onPageFinished(view, url);
		   	        }
		 		});

             	// Final copy of i for the delayed runnable; passed as "cameraPos", it makes
             	// CameraVideoActivity read this same row's keys.
             	final int itemNo = i;

             	// Camera number shown with three digits, at least 001
             	int cameraNumber = cameraNo - 120;
             	if (cameraNumber < 1)
             	{
             		cameraNumber = 1;
             	}
 				String cameraNameNo = "" + cameraNumber;
		        if (cameraNameNo.length() < 3)
		        {
		        	if (cameraNameNo.length() < 2)
		        	{
		        		cameraNameNo = "00" + cameraNumber;
		        	}
		        	else
		        	{
		        		cameraNameNo = "0" + cameraNumber;
		        	}
		        }

 				cameraName.setText(cameraNameText + " (" + cameraNameNo + ")");
 				cameraLocation.setText(cameraTypeText);

 				webViewList.add(cameraWebView);
 				webViewTypes.add(cameraType);
 				webViewIPs.add(cameraIPAddress);

 				new Handler().postDelayed(new Runnable()
                {
        	         @Override
        	         public void run()
        	         {
        	         }
        	    },1000);      	    
		      
			    // OPEN CAMERA BY CLICKING ENTRY ITEM -----------------------------------------------
	          	mainEntry.setOnClickListener(new View.OnClickListener()
		        {
		          public void onClick(View v)
		          {		          
		        	  if (prefs.getBoolean("CentralVibrateActive", false))
		        	  {
		            	  vib.vibrate(30);     
		        	  }
		        	  
		        	  ((MainActivity) getActivity()).showCameraDetail(cameraNo, false);
		          }
		        });
		        
			    // START STREAM -----------------------------------------------
	          	testButton.setOnClickListener(new View.OnClickListener()
		        {
		          public void onClick(View v)
		          {		          
		        	  if (prefs.getBoolean("CentralVibrateActive", false))
		        	  {
		            	  vib.vibrate(30);     
		        	  }
		        		  
	            	  // Destroys every row's web view before the stream opens.
	            	  clearWebViews();
	            		  
		          	  CamerasActivity.this.prefs.edit().putInt("startCameraStreamNo", cameraNo).commit();
		          	  // Writing false and then true makes "startCameraStream2" change to true even
		          	  // if it was already true.
		          	  CamerasActivity.this.prefs.edit().putBoolean("startCameraStream2", false).commit();
		          	  CamerasActivity.this.prefs.edit().putBoolean("startCameraStream2", true).commit();
		          	  
					  ((MainActivity) getActivity()).showProgress(getString(R.string.opening_camera), false);       

		          	  ((MainActivity) getActivity()).openingHandler = new Handler();
		          	  ((MainActivity) getActivity()).openingRunnable = new Runnable(){
		              public void run() {   
		            	  ((MainActivity) getActivity()).hideProgress();

		            	  Intent intent = new Intent((getActivity()).getApplicationContext(), CameraVideoActivity.class);
		            	  intent.putExtra("cameraPos", itemNo);
		            	  
		                  startActivity(intent);
		                  getActivity().overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
		              }};
		              
		              ((MainActivity) getActivity()).openingHandler.postDelayed(((MainActivity) getActivity()).openingRunnable, 4000);
		          }
		        });		         
 				
		        camerasList.addView(rowView);
		    }
	    }
		else
		{
			camerasEmptyText.setVisibility(View.VISIBLE);			    
		}	
	}

	/**
	 * After one second, walks the three lists with one index, so they must still be the same
	 * length then; if clearWebViews runs in the meantime, the loop finds nothing.
	 */
	private void loadWebViews()
	{	
		if (webViewList != null)
	    {
   	  		new Handler().postDelayed(new Runnable()
	         {
 	         @Override
 	         public void run()
 	         {
 	     		for (int i=0; i<webViewList.size(); i++)
 	     		{
 	     			WebView webView = webViewList.get(i);
 	     			
 	     			int type = webViewTypes.get(i);
 	     			String url = webViewIPs.get(i);
 	     			
 	     			if (webView == null)
 	     			{
 	     		   		new WebView(getActivity().getApplicationContext()).setWebViewClient(new WebViewClient()
 	     		   		{
 	     		   	        public void onPageFinished(WebView view, String url)
 	     		   	        {
 	     		   	            super.onPageFinished(view, url);
 	     		   	        }
 	     		   		});
 	     			}
 	     		}
 	         }
 	        }, 1000);      	    
	     
	    }
	}

	/**
	 * Goes from the highest position down to 0, asking MainActivity to remove each camera by its
	 * number, then sets the count to 0.
	 */
	private void removeAllCameras()
	{
		for (int pos=prefs.getInt("camerasCount", 0)-1; pos>=0; pos--)
	    {
       		int cameraNo = prefs.getInt("cameraNo"+pos, 0);
       	
       		((MainActivity) getActivity()).removeCamera(cameraNo, false);
	    }
		prefs.edit().putInt("camerasCount", 0).commit();
	}

	@Override
    public void onResume()
    {
        super.onResume();
    }

	@Override
    public void onStop()
    {
		((MainActivity) getActivity()).hideProgress();

    	// Alle WebViews clearen und freigeben
		clearWebViews();
		
        // Paired with registration in onStart, so flags set while stopped aren't acted on; the
        // next onStart rebuilds the list anyway.
        prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);			
            	
		super.onStop();
    }	

	@Override
	public void onStart()
	{
		super.onStart();	

        prefs.registerOnSharedPreferenceChangeListener(prefsListener);

        // Rebuilt on every start because onStop destroyed the web views.
        setCameras();
	}
	 
    /**
     * Adds one fixed row with the camera picto and a fixed title; its click starts
     * CameraVideoActivity without "cameraPos", so position 0 is shown.
     */
    private void setFakeEntry()
    {
    	camerasEmptyText.setVisibility(View.GONE);
    	
    	View rowView = lInflater.inflate(R.layout.list_item4, lContainer, false);
		
        TextView switchName = (TextView) rowView.findViewById(R.id.listItemTitle);
        ImageView switchPicto = (ImageView) rowView.findViewById(R.id.listPicto);
	    View borderTop = rowView.findViewById(R.id.border_top);

	    // Show the top divider
	    borderTop.setVisibility(View.VISIBLE);
	    
	    // Set the picto
	    switchPicto.setImageResource(R.drawable.picto_camera);
 		
 		switchName.setText("Kamera Flur");
	      
    	// ENTRY LINE
        rowView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
	    		if (prefs.getBoolean("CentralVibrateActive", false) == true)
	    		{
	    			vib.vibrate(30);     
	    		}
	    		
				Intent intent = getIntent(getActivity().getApplicationContext(), CameraVideoActivity.class);
	                startActivity(intent);
	                getActivity().overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
            }
        });	
	    
	    camerasList.addView(rowView);        	
    }
	
    // gets an intent for the given launchable; calling startActivity with this intent
    // will launch it
    private static Intent getIntent(final Context context, final Class<?> launchable)
    {
        final Intent intent = new Intent(context, launchable);
        // CLEAR_TOP finishes activities above an existing instance, and SINGLE_TOP reuses that
        // instance when it is on top instead of creating a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }    
}
