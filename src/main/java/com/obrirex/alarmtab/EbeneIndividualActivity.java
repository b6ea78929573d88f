/*
 * Shows one floor as an editable plan: a sidebar listing every floor, a DrawingView canvas, an
 * overlay of tappable text, sensor and camera views placed over it, and side lists of this floor's
 * cameras and sensors. Almost all state lives in SharedPreferences: each plan element is stored
 * under keys "floorIndividualLine" + floor + field + index, with the count under
 * "floorIndividualLineCount" + floor. Other parts of the app talk to this page through boolean
 * trigger keys, which the change listener handles and resets. onCreateView inflates and wires the
 * views, onStart registers the listener, loads the stored points and draws the canvas and overlay
 * after short delays, and onStop cancels those delayed tasks and unregisters. Long-pressing a list
 * or overlay item sets one of three drawing flags plus an id in prefs; MyDragListener turns the
 * drop position back into stored coordinates and passes it to DrawingView.
 */
package com.obrirex.alarmtab;

import android.app.Fragment;
import android.content.ClipData;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.DragShadowBuilder;
import android.view.View.OnDragListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * A Fragment for one floor page. The ITEM_POSITION argument picks the floor index floorPos. A
 * negative index skips the plan, the side lists and the buttons, and shows only the empty-floor
 * placeholder.
 */
public class EbeneIndividualActivity extends Fragment
{
	// Declare Variables
	public static final String ITEM_NAME = "itemName";
	/**
	 * Argument key that onCreateView reads through getArguments() as the floor index. The
	 * arguments bundle must therefore be set before the fragment is created.
	 */
	public static final String ITEM_POSITION = "position";
	
	/**
	 * Inflater and container kept from onCreateView. setSensorList and setFloorList use them to
	 * inflate rows with attachToRoot false, then add those rows to their own lists by hand.
	 */
	LayoutInflater mainInflater;
	ViewGroup mainContainer;
	
	private LinearLayout floorOverview;
	private ScrollView floorOverviewScroll;
	private LinearLayout floorList;
	private LinearLayout floorContent;
	private LinearLayout shrinkView;
	private LinearLayout expandView;
	private RelativeLayout buttonShrink;
	private RelativeLayout buttonExpand;
	
	/**
	 * WebViews are destroyed and emptied by clearWebViews. drawOverlay treats an empty list as a
	 * request for a full overlay rebuild, whatever mark it was given.
	 */
	private ArrayList<WebView> webViewList = new ArrayList<WebView>();	
	private LinearLayout sensorsList;
	private LinearLayout camerasList;	
	private LinearLayout leaveWifiItem;
	private LinearLayout leaveWifiButtonLine;
	private LinearLayout leaveWifiList;
	private RelativeLayout drawingOverlay;
	private DrawingView drawView;
	private TextView groundTimeText;
	private Button removeItemButton;
	private Button undoButton;
	private Button resetButton;
	private Button clearAlarmButton;
	private Button warningButton;
	private Button infoColorsButton;
	private Button armingButton;
	private LinearLayout speechOnButton;
	private LinearLayout smartHomeButton;
	private LinearLayout smartHomeButtonContainer;
	private ImageView homeVoiceIcon;
	boolean sensorsVisible = false;
	boolean camerasVisible = false;
	boolean alarmLogVisible = false;
	boolean eventLogVisible = false;
	
	private RelativeLayout armingLine;
	
    /**
     * Last drop position, already converted by MyDragListener from view pixels into the coordinate
     * space the plan elements are stored in.
     */
    private float touchX = 0.0f;
    private float touchY = 0.0f;
    
    /**
     * Holds Locale.getDefault().toString(), for example "de_DE" or "en_US". getTimeText uses a
     * 24-hour clock only for the exact values "de" and "de_DE".
     */
    private String defaultLang = "de";
    
    /**
     * Tells the drop handler what kind of element is being dragged. Each long-press handler sets
     * exactly one of these three to true and the others to false, and every ACTION_DROP clears all
     * three.
     */
    private boolean drawingSensorActive = false;
    private boolean drawingCameraActive = false;
    private boolean drawingTextActive = false;
    
    /**
     * Stored name of this floor. It is passed to the last-alarm lookups in SensorFunctions
     * together with floorPos.
     */
    private String currFloorName = "";
    
    private int floorPos = 0;
    
    SharedPreferences prefs;
	private OnSharedPreferenceChangeListener prefsListener;
	/**
	 * Cached element count for this floor. getLinePoints refreshes it, and onStart reads it right
	 * after that call to decide whether the canvas needs drawing.
	 */
	private int indLineCount = 0;
	
	/**
	 * Restores a sensor icon 6000 ms after it was swapped for the flame picture. Any pending
	 * restore is cancelled before a new one is posted, so only the latest one runs.
	 */
	private Handler resetImageHandler;
	private Runnable resetImageRunnable;
	long lastNetworkScreenCheck = 0;
	private Vibrator vib;
	/**
	 * Loaded once in onCreateView. checkWarning starts it on the warning button 4000 ms after the
	 * button becomes visible.
	 */
	private Animation flash;
	private Handler flashHandler;
	private Runnable flashRunnable;

	private LayoutInflater thisInflater;
	private long lastOnCreate = 0;
	/**
	 * Becomes true when "FloorOverviewShrinked" was missing from prefs at creation. The next
	 * getLinePoints call then scales every stored X coordinate by getRatioWidth, writes the points
	 * back once, and clears this flag.
	 */
	private boolean pointsCorrection = false;
	
	/**
	 * Parallel point lists with two entries per stored element: the start at index 2*i and the end
	 * at 2*i+1. Type, text and id are duplicated so every list has the same length. getLinePoints
	 * fills them, drawView.drawPoints draws them, and resavePoints reads them back.
	 */
	private ArrayList<Float> pPX;
	private ArrayList<Float> pPY;
	private ArrayList<String> pPType;
	private ArrayList<String> pPText;
	private ArrayList<Integer> pPInt;
	
	private Handler speechHandler;
	private Runnable speechRunnable;
	
	private Handler speechHandler2;
	private Runnable speechRunnable2;
	
	/**
	 * When this is false at onStop, the key "stopVoiceRecognizer" is written false and then true.
	 * It stays true in onStart and is set to false only just before this page asks MainActivity to
	 * show a floor again.
	 */
	private boolean stopVoice = true;
	
	/**
	 * Becomes true once the delayed first canvas draw in onStart has also placed the overlay.
	 * Later onStart calls then redraw the overlay at once, without the timed steps.
	 */
	private boolean isAlreadyDrawn = false;
	
	/**
	 * Delayed-task pairs: drawHandler4 runs the first canvas draw after 500 ms, drawHandler checks
	 * the result after a further 600 ms, and drawHandler3 looks at pending sensor events after
	 * 1500 ms. onStop removes every pair.
	 */
	private Handler drawHandler;
	private Runnable drawRunnable;
	
	private Handler drawHandler2;
	private Runnable drawRunnable2;
	
	private Handler drawHandler3;
	private Runnable drawRunnable3;
	
	private Handler drawHandler4;
	private Runnable drawRunnable4;
	
	/**
	 * Display size read in onCreateView. setFloorList may lower screenHeight for one device
	 * family, and setFloorListHeights uses it to size the empty filler entry at the end of the
	 * floor list.
	 */
	int screenHeight = 0;
	int screenWidth = 0;
	
	/**
	 * Latest vertical scroll of the floor sidebar. It is copied into
	 * MainActivity.floorOverviewScrollPos before every navigation, so the rebuilt page can scroll
	 * back to the same place.
	 */
	int scrollFloor = 0;
	
	/**
	 * Parallel lists built by setSensorList: a count TextView and the sensor id at the same index.
	 * setSensorCounters refreshes each text from "sensor<pos>LogCount".
	 */
	private ArrayList<TextView> sensorCounters = new ArrayList<TextView>();
	private ArrayList<Integer> sensorCountersSensors = new ArrayList<Integer>();
	
	private ArrayList<TextView> aisSensorCounters = new ArrayList<TextView>();
	private ArrayList<Integer> aisSensorCountersSensors = new ArrayList<Integer>();
    
	/**
	 * Floor name compared with the floor strings of cameras, AIS sensors and sensors, so that only
	 * items on this floor appear in the side lists.
	 */
	private String itemFloorName;

	/**
	 * Builds the page. It picks the shrunk or full layout from prefs, builds the floor sidebar,
	 * and for a non-negative floor inflates a plan layout chosen by manufacturer and density, then
	 * wires every button before adding the plan and filling the side lists. The prefs listener is
	 * only created here; onStart registers it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState)
	{
		
		prefs = getActivity().getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		
		// Used for 30 ms haptic pulses on taps, but only when "CentralVibrateActive" is true.
		vib = (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		
		thisInflater=inflater;
		
		mainInflater = inflater;
		mainContainer = container;
		
		Display display = getActivity().getWindowManager().getDefaultDisplay();        
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		screenHeight = size.y;
		screenWidth = width;
		Log.e("ScreenHeight", "_" + screenHeight);
		
		
		defaultLang = Locale.getDefault().toString();
		
		flash = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.ani_flash2);
		
		// Every trigger key handled here is used once: when it reads true, it is first written
		// back to false and then acted on. That write calls this listener again with false, and
		// that second call falls through every "== true" check.
		prefsListener = new OnSharedPreferenceChangeListener()
		{
			@Override
			public void onSharedPreferenceChanged(
					final SharedPreferences sharedPreferences, String key)
			{	

				// Set when a new element has been added to the plan. The handler reloads the
				// points, rebuilds the whole overlay, and enables undo, reset and remove now that
				// at least one element exists.
				if (key.equals("newDraw"))
				{
					boolean wertDraw = sharedPreferences.getBoolean(key, false);
					if(wertDraw == true)
					{
						sharedPreferences.edit().putBoolean(key, false).commit();
						getLinePoints();
						drawOverlay(floorPos, true);
						enableUndo(true);
						enableTrash(true);
						enableRemoveItem(true);
					}
				}
				// Raised by the overlay tap handlers after drawView.removeEntry. After the redraw,
				// an element count of 0 or less disables remove, undo and reset;
				// enableRemoveItem(false) also switches off remove mode.
				if (key.equals("drawRemoved"))
				{
					boolean wertEntry = sharedPreferences.getBoolean(key, false);
					if(wertEntry == true)
					{
						sharedPreferences.edit().putBoolean(key, false).commit();
						getLinePoints();
						drawOverlay(floorPos, true);
						if(prefs.getInt("floorIndividualLineCount" + floorPos, 0) <= 0)
						{
							enableRemoveItem(false);
							enableUndo(false);
							enableTrash(false);
						}
					}
				}
				// Wipes the canvas through resetView, which also disables the edit buttons and
				// rebuilds the overlay, then confirms with a toast.
				if (key.equals("resetDrawView"))
				{
					boolean wertEntry = sharedPreferences.getBoolean(key, false);
					if(wertEntry == true)
					{
						sharedPreferences.edit().putBoolean(key, false).commit();
						resetView(drawView);
						Toast.makeText(getActivity().getApplicationContext(), R.string.drawing_resetted, Toast.LENGTH_SHORT).show();
					}
				}
				// This key and RefreshLeaveSPHome2 below both rebuild the status dots through
				// checkLeaveWifiSP.
				if (key.equals("RefreshLeaveWifiHome2"))
				{
					boolean wertEntry = sharedPreferences.getBoolean(key, false);
					if(wertEntry == true)
					{
						sharedPreferences.edit().putBoolean(key, false).commit();
						checkLeaveWifiSP();
					}
				}
				if (key.equals("RefreshLeaveSPHome2"))
				{
					boolean wertEntry = sharedPreferences.getBoolean(key, false);
					if(wertEntry == true)
					{
						sharedPreferences.edit().putBoolean(key, false).commit();
						checkLeaveWifiSP();
					}
				}
				// Stores the current time as "ClearAlarmDrawTime" + floorPos, repaints the canvas
				// and the overlay, and hides the clear-alarm button until the page is built again.
				if (key.equals("clearAlarmDraw"))
				{
					boolean wertEntry = sharedPreferences.getBoolean(key, false);
					if(wertEntry == true)
					{
						sharedPreferences.edit().putBoolean(key, false).commit();
						prefs.edit().putLong("ClearAlarmDrawTime" + floorPos, System.currentTimeMillis()).commit();
						drawView.refreshDraw();
						drawOverlay(floorPos, true);
						clearAlarmButton.setVisibility(View.GONE);
						Toast.makeText(getActivity().getApplicationContext(), R.string.alarm_draw_cleared, Toast.LENGTH_SHORT).show();
					}
				}
				
				// A text label was entered in a dialog. Its position comes from DrawingTextX/Y and
				// its text from DrawingTextFieldText. It is passed with true and -1, where a
				// dragged label passes false and its old index.
				if (key.equals("DrawingTextFieldEntered"))
				{
					boolean wertEntry = sharedPreferences.getBoolean(key, false);
					if(wertEntry == true)
					{
						sharedPreferences.edit().putBoolean(key, false).commit();
						
						float x = prefs.getFloat("DrawingTextX", 0.0f);
						float y = prefs.getFloat("DrawingTextY", 0.0f);
						
						String newText = prefs.getString("DrawingTextFieldText", "");
						drawView.setTextfield(getActivity().getApplicationContext(), x, y, newText, true, -1);
						getLinePoints();
						drawOverlay(floorPos, true);
					}
				}
				// Acts only while "isActive" is false. A sensor event first refreshes the list
				// counters. If the sensor sits on this floor's plan, DrawNewSensorEvent is set and
				// the overlay is redrawn with mark false so drawOverlay can animate that sensor's
				// icon.
				if (key.equals("NewSensorEvent"))
				{
					boolean dEvent = sharedPreferences.getBoolean(key, false);
					if(dEvent == true)
					{
						sharedPreferences.edit().putBoolean(key, false).commit();
						
						if(prefs.getBoolean("isActive", false) == false)
						{
							setSensorCounters();
							
							int amID = prefs.getInt("NewSensorEventMID2", 0);
							boolean onGround = isSensorOnGroundPlan(amID); 
							if(onGround == true)
							{
								prefs.edit().putBoolean("DrawNewSensorEvent", true).commit();
								drawOverlay(floorPos, false);
							}
							else
							{
								// The sensor is not on this plan, so its own floor is looked up. A
								// position at or beyond floorCount is not a valid floor and
								// nothing happens. Otherwise the page switches to that floor,
								// keeping the sidebar scroll, but only if that floor shows a plan
								// containing the sensor.
								int ePos = SensorFunctions.getSensorFloorPos(getActivity().getApplicationContext(), prefs.getInt("NewSensorEventMID2", 0));
								int fCount = prefs.getInt("floorCount", 0);
								if(ePos < fCount)
								{
									boolean onGround2 = isSensorOnGroundPlan2(prefs.getInt("NewSensorEventMID2", 0), ePos); 
									if(onGround2 == true)
									{
										prefs.edit().putBoolean("DrawNewSensorEvent", true).commit();
										((MainActivity)getActivity()).floorOverviewScrollPos = scrollFloor;
										((MainActivity)getActivity()).SelectItem(MainActivity.PAGE_FLOORS_SINGLE, ePos, false);
									}
								}
								
							}
						}
					}
				}
				else if(key.equals("TimeMinute"))
				{
					// Runs on every change of the minute value, so the clock text follows the
					// value that other code writes into prefs.
					groundTimeText.setText(getTimeText());
				}
				
				/*
				 * Sprachkontrolle 
				 */
				else if(key.equals("RecognizerActive"))
				{
					boolean wertActive = sharedPreferences.getBoolean(key, false);
					if(wertActive == true)
					{
						if(prefs.getBoolean("isActive", false) == false)
						{
							speechOnButton.setVisibility(View.GONE);
							groundTimeText.setVisibility(View.GONE);
							homeVoiceIcon.setImageResource(R.drawable.speech_listen_ani);
							homeVoiceIcon.setVisibility(View.VISIBLE);
							// Starting the animation requires the drawable set just above to
							// implement Animatable; otherwise this cast throws.
							Animatable frameAnimation = (Animatable) homeVoiceIcon.getDrawable();
							frameAnimation.start();		
						}
						else
						{
							speechOnButton.setVisibility(View.VISIBLE);
							homeVoiceIcon.setVisibility(View.GONE);
							groundTimeText.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						speechOnButton.setVisibility(View.VISIBLE);
						homeVoiceIcon.setVisibility(View.GONE);
						groundTimeText.setVisibility(View.VISIBLE);
					}
				}
				else if(key.equals("showHomeVoiceError2"))
				{
					boolean wertActive = sharedPreferences.getBoolean(key, false);
					if(wertActive == true)
					{
						prefs.edit().putBoolean(key, false).commit();
						if(prefs.getBoolean("isActive", false) == false)
						{
							homeVoiceIcon.setImageResource(R.drawable.speech_button_error);		
						}
					}
				}
				else if(key.equals("showHomeVoiceSuccess2"))
				{
					boolean wertActive = sharedPreferences.getBoolean(key, false);
					if(wertActive == true)
					{
						prefs.edit().putBoolean(key, false).commit();
						if(prefs.getBoolean("isActive", false) == false)
						{
							homeVoiceIcon.setImageResource(R.drawable.speech_button_success);		
						}
					}
				}
				else if(key.equals("refreshWarning"))
				{
					boolean wertActive = sharedPreferences.getBoolean(key, false);
					if(wertActive == true)
					{
						sharedPreferences.edit().putBoolean(key, false).commit();
						checkWarning();
					}
				}
				else if(key.equals("invalidateHome"))
				{
					boolean wertActive = sharedPreferences.getBoolean(key, false);
					if(wertActive == true)
					{
						sharedPreferences.edit().putBoolean(key, false).commit();
						checkWarning();
					}
				}
				/*
				 * MiniMS-Button
				 */
				else if (key.equals("RefreshSMState2"))
				{
					boolean wertDEntry = sharedPreferences.getBoolean(key, false);
					if(wertDEntry == true)
					{
						sharedPreferences.edit().putBoolean(key, false).commit();
						checkSMActive();
					}
				}
				/*
				 * AIS Listen-Refresh
				 */
				else if (key.equals("NewAISRefresh2"))
				{
					boolean wertEntry = sharedPreferences.getBoolean(key, false);
					if(wertEntry == true)
					{
						sharedPreferences.edit().putBoolean(key, false).commit();
						setSensorList();
					}
				}
			}
		};
		
		// Reading the key with two different defaults tells whether it exists: if it is missing,
		// the results differ, for example true and false. In that case the point correction is
		// armed and the key is written as true, so later pages see a stored value.
		boolean flashShr = prefs.getBoolean("FloorOverviewShrinked", true);
		boolean flashShr2 = prefs.getBoolean("FloorOverviewShrinked",false); 
		if(flashShr != flashShr2)
		{
			pointsCorrection = true;
			prefs.edit().putBoolean("FloorOverviewShrinked", true).commit();
		}
		
		View myFragmentView = null;
		// The shrunk layout is the default when the key is absent. The same flag later decides the
		// X scaling in drawOverlay, getLinePoints and MyDragListener.
		if(prefs.getBoolean("FloorOverviewShrinked", true) == true)
		{
			myFragmentView = inflater.inflate(R.layout.ebene_individual_activity_shrinked, container, false);
		}
		else
		{
			myFragmentView = inflater.inflate(R.layout.ebene_individual_activity, container, false);
		}
		// getArguments() must not be null here. A negative position leads to the empty-floor
		// branch further down.
		floorPos = getArguments().getInt(ITEM_POSITION);
		itemFloorName = prefs.getString("floorName" + floorPos, "");
		
		floorOverview = (LinearLayout) myFragmentView.findViewById(R.id.floorOverviewMain);
		floorOverviewScroll = (ScrollView) myFragmentView.findViewById(R.id.floorOverviewScroll);
		floorList = (LinearLayout) myFragmentView.findViewById(R.id.floorOverviewList);
		RelativeLayout floorOverviewRelative = (RelativeLayout) myFragmentView.findViewById(R.id.floorOverviewRelative);
		// Keeps scrollFloor equal to the sidebar's current scroll, so every click that leaves this
		// page can hand the position to MainActivity.
		floorOverviewScroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() 
		{

		    @Override

		    public void onScrollChanged() {
		       
		       int scrollPos = floorOverviewScroll.getScrollY();
				scrollFloor = scrollPos;

		    }

		});
		
		floorContent = (LinearLayout) myFragmentView.findViewById(R.id.floorOverviewContent);
		shrinkView = (LinearLayout) myFragmentView.findViewById(R.id.shrinkView);
		expandView = (LinearLayout) myFragmentView.findViewById(R.id.expandView);
		
		View entry1 = inflater.inflate(R.layout.overview_entry, container, false );
		// Placeholder for a floor without a plan. It is added to floorContent only in the
		// negative-position branch.
		View floor3 = inflater.inflate(R.layout.floor_empty, container, false);
		
		buttonShrink = (RelativeLayout) shrinkView.findViewById(R.id.shrinkButton);
		buttonExpand = (RelativeLayout) expandView.findViewById(R.id.expandButton);
		
		buttonShrink.setBackgroundColor(GeneralFunctions.getThemeColor(getActivity().getApplicationContext()));
		buttonExpand.setBackgroundColor(GeneralFunctions.getThemeColor(getActivity().getApplicationContext()));
		
		// Saves the scroll position, stores the shrunk mode and asks MainActivity to show this
		// same floor again. onCreateView then inflates the layout that matches the new flag;
		// buttonExpand below does the same for the full mode.
		buttonShrink.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{	
				if(prefs.getBoolean("CentralVibrateActive", false) == true)
	    		{
					vib.vibrate(30); 
	    		}
				((MainActivity)getActivity()).floorOverviewScrollPos = scrollFloor;
				prefs.edit().putBoolean("FloorOverviewShrinked", true).commit();
				((MainActivity)getActivity()).SelectItem(MainActivity.PAGE_FLOORS_SINGLE, floorPos, false);

			}
		});
		buttonExpand.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				if(prefs.getBoolean("CentralVibrateActive", false) == true)
	    		{
					vib.vibrate(30); 
	    		}
				((MainActivity)getActivity()).floorOverviewScrollPos = scrollFloor;
				prefs.edit().putBoolean("FloorOverviewShrinked", false).commit();
				((MainActivity)getActivity()).SelectItem(MainActivity.PAGE_FLOORS_SINGLE, floorPos, false);
				

			}
		});

		// The floor sidebar is built for every floor before the floorPos check, so it exists even
		// when this page shows no plan.
		setFloorList();
		
		Log.e("DPI", "" + getResources().getDisplayMetrics().densityDpi);
		Log.e("DPI2", "" + getResources().getDisplayMetrics().density);
		Log.e("Manufactor", getDeviceName());
		Log.e("ScreenHeight", "" + screenHeight);
		
		if(floorPos >= 0)
		{
			// "currDrawFloorPos" is the floor that resavePoints writes to, so it must name this
			// page's floor before any point correction runs.
			prefs.edit().putInt("currDrawFloorPos", floorPos).commit();
			
			currFloorName = prefs.getString("floorName" + floorPos, "");
			
			View floor;
			
			// Picks the plan layout variant from Build.MANUFACTURER in lower case and, for two
			// manufacturers, from screen density. The first matching branch wins, and an unknown
			// manufacturer gets floor_individual. Each variant must define every id read below,
			// because most of those views are used without null checks.
			if(getDeviceName().toLowerCase().equals("alps") && getResources().getDisplayMetrics().densityDpi > 300)
			{
				floor = inflater.inflate(R.layout.floor_individual2, container, false );
			}
			else if(getDeviceName().toLowerCase().equals("alps"))
			{
				floor = inflater.inflate(R.layout.floor_individual8, container, false );
			}
			else if(getDeviceName().toLowerCase().equals("lephone"))
			{
				floor = inflater.inflate(R.layout.floor_individual3, container, false );
			}
			else if(getDeviceName().toLowerCase().equals("teclast") && getResources().getDisplayMetrics().densityDpi >= 240)
			{
				floor = inflater.inflate(R.layout.floor_individual4_2, container, false );
			}
			else if(getDeviceName().toLowerCase().equals("teclast"))
			{
				floor = inflater.inflate(R.layout.floor_individual4, container, false );
			}
			else if(getDeviceName().toLowerCase().equals("samsung"))
			{
				floor = inflater.inflate(R.layout.floor_individual5, container, false );
			}
			else if(getDeviceName().toLowerCase().equals("jlinksz"))
			{
				floor = inflater.inflate(R.layout.floor_individual6, container, false );
			}
			else if(getDeviceName().toLowerCase().equals("bluetosec"))
			{
				floor = inflater.inflate(R.layout.floor_individual7, container, false );
			}
			else if(getDeviceName().toLowerCase().equals("wd"))
			{
				floor = inflater.inflate(R.layout.floor_individual, container, false );
			}
			else
			{
				floor = inflater.inflate(R.layout.floor_individual, container, false );
			}
		
			drawView = (DrawingView)floor.findViewById(R.id.drawing);
			drawingOverlay = (RelativeLayout)floor.findViewById(R.id.drawingOverlay);
			removeItemButton = (Button) floor.findViewById(R.id.remove_element_button);
			undoButton = (Button) floor.findViewById(R.id.undo_button);
			resetButton = (Button) floor.findViewById(R.id.reset_button);
			clearAlarmButton = (Button) floor.findViewById(R.id.clear_alarm_button);
			sensorsList = (LinearLayout) floor.findViewById(R.id.individualSensorList);
			camerasList = (LinearLayout) floor.findViewById(R.id.individualCameraList);	
			ScrollView individualScrollView = (ScrollView) floor.findViewById(R.id.sensorCamScroll);
			
			armingLine =  (RelativeLayout) floor.findViewById(R.id.arming_line);
			armingButton =  (Button) floor.findViewById(R.id.arming_button);	
			infoColorsButton = (Button) floor.findViewById(R.id.info_colors_button);
			warningButton = (Button) floor.findViewById(R.id.warning_button);
			leaveWifiItem = (LinearLayout) floor.findViewById(R.id.leaveWifiItem);
			leaveWifiButtonLine = (LinearLayout) floor.findViewById(R.id.leaveWifiButtonLine);
			leaveWifiList = (LinearLayout) floor.findViewById(R.id.leaveWifiList);
			// Opens the arming-type settings. When "optionPIN" is set, the PIN dialog is shown
			// first, with the target page passed as a string.
			leaveWifiButtonLine.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					if(prefs.getBoolean("optionPIN", false) == true)
					{
						((MainActivity)getActivity()).deactivatePINDialog("open_settings_arming_types", 0);
					}
					else
					{
						((MainActivity)getActivity()).SelectItem(MainActivity.PAGE_SETTINGS_ARMING_TYPES, 0, true);
					}
				}
			});
			groundTimeText = (TextView) floor.findViewById(R.id.groundTime);
			homeVoiceIcon = (ImageView) floor.findViewById(R.id.homeVoiceIcon);
			speechOnButton = (LinearLayout) floor.findViewById(R.id.speechOnButton);	
			smartHomeButton = (LinearLayout) floor.findViewById(R.id.smartHomeButton);
			smartHomeButtonContainer = (LinearLayout) floor.findViewById(R.id.smartHomeButtonContainer);	
			
			// One tap starts speech input by writing StartSpeechNow false and then true, so the
			// stored value changes and change listeners are notified even if it was already true.
			// After 300 ms the button is hidden if RecognizerActive is still false; after 3000 ms
			// it is shown again if RecognizerActive is still false.
			speechOnButton.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					if(prefs.getBoolean("CentralVibrateActive", false) == true)
		    		{
						vib.vibrate(30); 
		    		}
					
					speechHandler = new Handler();
					speechRunnable = new Runnable() 
					{
					  public void run() 
					  {
						  if(prefs.getBoolean("RecognizerActive", false) == false)
						  {
							  speechOnButton.setVisibility(View.GONE);
						  }
					  }
					};
					speechHandler.postDelayed(speechRunnable, 300);
					
					prefs.edit().putBoolean("StartSpeechNow", false).commit();
					prefs.edit().putBoolean("StartSpeechNow", true).commit();
					
					speechHandler2 = new Handler();
					speechRunnable2 = new Runnable() 
					{
					  public void run() 
					  {
						  if(prefs.getBoolean("RecognizerActive", false) == false)
						  {
							  speechOnButton.setVisibility(View.VISIBLE);
						  }
					  }
					};
					speechHandler2.postDelayed(speechRunnable2, 3000);
				}
			});
			
			if(VoiceCommandFunctions.isVoiceCommandOn(getActivity().getApplicationContext(), 1, -1) == true)
			{
				speechOnButton.setVisibility(View.VISIBLE);
			}
			
			// The only view here that is null-checked before its listener is set.
			if(smartHomeButton != null)
			{
				smartHomeButton.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View v) 
					{
						if(prefs.getBoolean("CentralVibrateActive", false) == true)
			    		{
							vib.vibrate(30); 
			    		}
						
						((MainActivity)getActivity()).showSmartHomeSwitches();
					}
				});
			}
			
			// The canvas is the drop target for all drags. The drop handler places the element,
			// and the drag-end event rebuilds the overlay.
			drawView.setOnDragListener(new MyDragListener());
			
			LinearLayout lineButtons = (LinearLayout) floor.findViewById(R.id.buttons_line);
			LinearLayout drawButtonsLine = (LinearLayout) floor.findViewById(R.id.individual_draw_buttons);
			LinearLayout individualButtons = (LinearLayout) floor.findViewById(R.id.individual_buttons);
			Button enableDraw = (Button) floor.findViewById(R.id.activate_draw_button);
			Button buttonWall = (Button) floor.findViewById(R.id.draw_wall_button);
			Button buttonWindow = (Button) floor.findViewById(R.id.draw_window_button);
			Button buttonDoor = (Button) floor.findViewById(R.id.draw_door_button);
			Button buttonText = (Button) floor.findViewById(R.id.draw_text_button);
			
			Drawable draw_lock = getResources().getDrawable(R.drawable.picto_edit_lock);
			Drawable draw_unlock = getResources().getDrawable(R.drawable.picto_edit_unlock);
			
			// Seeds the element count that decides how the remove button looks in edit mode.
			indLineCount = prefs.getInt("floorIndividualLineCount" + floorPos, 0);
			
			String mColor = "#ffffff";
			
			drawView.setColor(mColor);
			
			long now = System.currentTimeMillis();
			
			lastOnCreate = 0;
			
			drawView.setEnabled(true);
			
			// checkWarning reads clearAlarmButton, infoColorsButton and warningButton, so it has
			// to run after they are looked up above.
			checkWarning();
			
			// Edit mode persists in prefs across page rebuilds, so the tool buttons are restored
			// here. Only the first true flag in the order wall, window, door, text, remove is
			// highlighted. Remove mode is kept only while elements exist; with none, its flag is
			// cleared.
			if(prefs.getBoolean("individualDrawActive", false) == true)
			{
				clearAlarmButton.setVisibility(View.GONE);
				lineButtons.setVisibility(View.VISIBLE);
				armingLine.setVisibility(View.GONE);
				
				enableDraw.setCompoundDrawablesWithIntrinsicBounds(R.drawable.picto_edit_unlock, 0, 0, 0);
	            enableDraw.setBackgroundResource(R.drawable.btn_default_focused_holo_light);
	            
	            buttonWall.setBackgroundResource(R.drawable.btn_default_normal_holo_light);
	            buttonWindow.setBackgroundResource(R.drawable.btn_default_normal_holo_light);
	            buttonDoor.setBackgroundResource(R.drawable.btn_default_normal_holo_light);
	            buttonText.setBackgroundResource(R.drawable.btn_default_normal_holo_light);
	            if(indLineCount > 0)
	            {
	            	removeItemButton.setBackgroundResource(R.drawable.btn_default_normal_holo_light);
	            }
	            else
	            {
	            	removeItemButton.setBackgroundResource(R.drawable.empty);
	            }
	            
	            if(prefs.getBoolean("drawWallActive", false) == true)
				{
	            	buttonWall.setBackgroundResource(R.drawable.btn_default_focused_holo_light);
				}
	            else if(prefs.getBoolean("drawWindowActive", false) == true)
				{
	            	buttonWindow.setBackgroundResource(R.drawable.btn_default_focused_holo_light);
				}
	            else if(prefs.getBoolean("drawDoorActive", false) == true)
				{
	            	buttonDoor.setBackgroundResource(R.drawable.btn_default_focused_holo_light);
				}
	            else if(prefs.getBoolean("drawTextActive", false) == true)
				{
	            	buttonText.setBackgroundResource(R.drawable.btn_default_focused_holo_light);
				}
	            else if(prefs.getBoolean("drawRemoveActive", false) == true)
				{
	            	if(indLineCount > 0)
		            {
	            		removeItemButton.setBackgroundResource(R.drawable.btn_default_focused_holo_light);
		            }
	            	else
	            	{
	            		prefs.edit().putBoolean("drawRemoveActive", false).commit();
	            		removeItemButton.setBackgroundResource(R.drawable.empty);
	            	}
				}
			}
			else
			{
				// View mode: the arming line replaces the edit buttons. The clear-alarm button
				// appears only if some sensor on this floor has a last alarm. All tool flags are
				// cleared so that unlocking later starts with no tool selected.
				lineButtons.setVisibility(View.GONE);
				armingLine.setVisibility(View.VISIBLE);
				if(SensorFunctions.getLastAlarmSensorCount(getActivity().getApplicationContext(), currFloorName, floorPos) > 0)
				{
					clearAlarmButton.setVisibility(View.VISIBLE);
				}
				else
				{
					clearAlarmButton.setVisibility(View.GONE);
				}
				enableDraw.setCompoundDrawablesWithIntrinsicBounds(R.drawable.picto_edit_lock, 0, 0, 0);
				prefs.edit().putBoolean("drawWallActive", false).commit();
				prefs.edit().putBoolean("drawWindowActive", false).commit();
				prefs.edit().putBoolean("drawDoorActive", false).commit();
				prefs.edit().putBoolean("drawTextActive", false).commit();
				prefs.edit().putBoolean("drawRemoveActive", false).commit();
				buttonWall.setBackgroundResource(R.drawable.btn_default_normal_holo_light);
	            buttonWindow.setBackgroundResource(R.drawable.btn_default_normal_holo_light);
	            buttonDoor.setBackgroundResource(R.drawable.btn_default_normal_holo_light);
	            buttonText.setBackgroundResource(R.drawable.btn_default_normal_holo_light);
	            removeItemButton.setBackgroundResource(R.drawable.btn_default_normal_holo_light);  
	            enableDraw.setBackgroundResource(R.drawable.btn_default_normal_holo_light);
	            
	            
			}
			
			/*
			 * Hier kann man alle Alarme fuer diese Etage loeschen
			 */
			clearAlarmButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(prefs.getBoolean("CentralVibrateActive", false) == true)
		    		{
						vib.vibrate(30); 
		    		}
					
					((MainActivity)getActivity()).showAsk("clear_alarm_draw", "", 0);
				}
			});
			
			/*
			 * Undo
			 */
			undoButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(prefs.getBoolean("CentralVibrateActive", false) == true)
		    		{
						vib.vibrate(30); 
		    		}
					
					// Undo removes the last element in drawView, then reloads the stored points
					// and rebuilds the overlay. When no elements remain, remove, undo and reset
					// are disabled.
					drawView.stepBack();
					getLinePoints();
					drawOverlay(floorPos, true);
					if(prefs.getInt("floorIndividualLineCount" + floorPos, 0) <= 0)
					{
						enableRemoveItem(false);
						enableUndo(false);
						enableTrash(false);
					}
				}
			});
			
			/*
			 * Reset
			 */
			resetButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(prefs.getBoolean("CentralVibrateActive", false) == true)
		    		{
						vib.vibrate(30); 
		    		}					
					((MainActivity)getActivity()).showAsk("reset_drawing", "", 0);
				}
			});
			
			// Toggles remove mode. The other tool flags are cleared first, so at most one tool is
			// active. While remove mode is on, tapping an overlay text or sensor deletes that
			// element.
			removeItemButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(prefs.getBoolean("CentralVibrateActive", false) == true)
		    		{
						vib.vibrate(30); 
		    		}
					
					prefs.edit().putBoolean("drawWallActive", false).commit();
					prefs.edit().putBoolean("drawWindowActive", false).commit();
					prefs.edit().putBoolean("drawDoorActive", false).commit();
					prefs.edit().putBoolean("drawTextActive", false).commit();
					buttonWall.setBackgroundResource(R.drawable.btn_default_normal_holo_light);
					buttonWindow.setBackgroundResource(R.drawable.btn_default_normal_holo_light);
					buttonDoor.setBackgroundResource(R.drawable.btn_default_normal_holo_light);
					buttonText.setBackgroundResource(R.drawable.btn_default_normal_holo_light);
					
					if(prefs.getBoolean("drawRemoveActive", false) == true)
		            {
						prefs.edit().putBoolean("drawRemoveActive", false).commit();
		            	removeItemButton.setBackgroundResource(R.drawable.btn_default_normal_holo_light);
		            }
					else
					{
						prefs.edit().putBoolean("drawRemoveActive", true).commit();
						removeItemButton.setBackgroundResource(R.drawable.btn_default_focused_holo_light);
						Toast toast = Toast.makeText(getActivity().getApplicationContext(), R.string.draw_remove_text, Toast.LENGTH_SHORT);
						toast.show();
					}
				}
			});
			
			// Switches between view and edit mode. Every tool flag is cleared first. Unlocking
			// destroys the web views, hides the arming line and shows the edit buttons; locking
			// does the reverse and re-checks the clear-alarm button. The canvas and the whole
			// overlay are redrawn afterwards, because the overlay shows last-alarm times only in
			// view mode.
			enableDraw.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{		
					if(prefs.getBoolean("CentralVibrateActive", false) == true)
		    		{
						vib.vibrate(30); 
		    		}		
					
					prefs.edit().putBoolean("drawWallActive", false).commit();
					prefs.edit().putBoolean("drawWindowActive", false).commit();
					prefs.edit().putBoolean("drawDoorActive", false).commit();
					prefs.edit().putBoolean("drawTextActive", false).commit();
					prefs.edit().putBoolean("drawRemoveActive", false).commit();
					buttonWall.setBackgroundResource(R.drawable.btn_default_normal_holo_light);
					buttonWindow.setBackgroundResource(R.drawable.btn_default_normal_holo_light);
					buttonDoor.setBackgroundResource(R.drawable.btn_default_normal_holo_light);
					buttonText.setBackgroundResource(R.drawable.btn_default_normal_holo_light);
					
					if(prefs.getInt("floorIndividualLineCount" + floorPos, 0) > 0)
		            {
		            	removeItemButton.setBackgroundResource(R.drawable.btn_default_normal_holo_light);
		            }
		            else
		            {
		            	removeItemButton.setBackgroundResource(R.drawable.empty);
		            }
					
					if(prefs.getBoolean("individualDrawActive", false) == true)
					{
						v.setActivated(false);
						prefs.edit().putBoolean("individualDrawActive", false).commit();
						lineButtons.setVisibility(View.GONE);
						armingLine.setVisibility(View.VISIBLE);
						if(SensorFunctions.getLastAlarmSensorCount(getActivity().getApplicationContext(), currFloorName, floorPos) > 0)
						{
							clearAlarmButton.setVisibility(View.VISIBLE);
						}
						else
						{
							clearAlarmButton.setVisibility(View.GONE);
						}
						enableDraw.setCompoundDrawablesWithIntrinsicBounds(R.drawable.picto_edit_lock, 0, 0, 0);
						enableDraw.setBackgroundResource(R.drawable.btn_default_normal_holo_light);
						Toast toast = Toast.makeText(getActivity().getApplicationContext(), R.string.floorview_locked, Toast.LENGTH_SHORT);
						toast.show();
					}
					else
					{	
						clearWebViews();		
						v.setActivated(true);
						prefs.edit().putBoolean("individualDrawActive", true).commit();
						clearAlarmButton.setVisibility(View.GONE);
						lineButtons.setVisibility(View.VISIBLE);
						armingLine.setVisibility(View.GONE);
						enableDraw.setCompoundDrawablesWithIntrinsicBounds(R.drawable.picto_edit_unlock, 0, 0, 0);
						enableDraw.setBackgroundResource(R.drawable.btn_default_focused_holo_light);
						Toast toast = Toast.makeText(getActivity().getApplicationContext(), R.string.floorview_unlocked, Toast.LENGTH_SHORT);
						toast.show();
					}
					drawView.refreshDraw();
					drawOverlay(floorPos, true);
				}
			});
			
			infoColorsButton.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					if(prefs.getBoolean("CentralVibrateActive", false) == true)
		    		{
						vib.vibrate(30); 
		    		}
					
					((MainActivity)getActivity()).showSensorColorInfo();
				}
			});
			warningButton.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					if(prefs.getBoolean("CentralVibrateActive", false) == true)
		    		{
						vib.vibrate(30); 
		    		}
					
					((MainActivity)getActivity()).showWarningInfo(false, "", -1, 0);
				}
			});
			armingButton.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					if(prefs.getBoolean("CentralVibrateActive", false) == true)
		    		{
						vib.vibrate(30); 
		    		}
					
					((MainActivity)getActivity()).showArmingDialog();
				}
			});
			
			// Wall tool. The window, door and text buttons below follow the same pattern: clear
			// the other three tool flags and remove mode, show the remove button as enabled only
			// when elements exist, then toggle this tool and show a hint toast when it turns on.
			buttonWall.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(prefs.getBoolean("CentralVibrateActive", false) == true)
		    		{
						vib.vibrate(30); 
		    		}
					
					prefs.edit().putBoolean("drawWindowActive", false).commit();
					prefs.edit().putBoolean("drawDoorActive", false).commit();
					prefs.edit().putBoolean("drawTextActive", false).commit();
					prefs.edit().putBoolean("drawRemoveActive", false).commit();
					buttonWindow.setBackgroundResource(R.drawable.btn_default_normal_holo_light);
					buttonDoor.setBackgroundResource(R.drawable.btn_default_normal_holo_light);
					buttonText.setBackgroundResource(R.drawable.btn_default_normal_holo_light);
					if(prefs.getInt("floorIndividualLineCount" + floorPos, 0) > 0)
		            {
		            	removeItemButton.setBackgroundResource(R.drawable.btn_default_normal_holo_light);
		            }
		            else
		            {
		            	removeItemButton.setBackgroundResource(R.drawable.empty);
		            }
					if(prefs.getBoolean("drawWallActive", false) == true)
					{
						prefs.edit().putBoolean("drawWallActive", false).commit();
						buttonWall.setBackgroundResource(R.drawable.btn_default_normal_holo_light);
					}
					else
					{
						prefs.edit().putBoolean("drawWallActive", true).commit();
						buttonWall.setBackgroundResource(R.drawable.btn_default_focused_holo_light);
						Toast toast = Toast.makeText(getActivity().getApplicationContext(), R.string.draw_wall_text, Toast.LENGTH_SHORT);
						toast.show();
					}
				}
			});
			buttonWindow.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(prefs.getBoolean("CentralVibrateActive", false) == true)
		    		{
						vib.vibrate(30); 
		    		}
					
					prefs.edit().putBoolean("drawWallActive", false).commit();
					prefs.edit().putBoolean("drawDoorActive", false).commit();
					prefs.edit().putBoolean("drawTextActive", false).commit();
					prefs.edit().putBoolean("drawRemoveActive", false).commit();
					buttonWall.setBackgroundResource(R.drawable.btn_default_normal_holo_light);
					buttonDoor.setBackgroundResource(R.drawable.btn_default_normal_holo_light);
					buttonText.setBackgroundResource(R.drawable.btn_default_normal_holo_light);
					if(prefs.getInt("floorIndividualLineCount" + floorPos, 0) > 0)
		            {
		            	removeItemButton.setBackgroundResource(R.drawable.btn_default_normal_holo_light);
		            }
		            else
		            {
		            	removeItemButton.setBackgroundResource(R.drawable.empty);
		            }
					if(prefs.getBoolean("drawWindowActive", false) == true)
					{
						prefs.edit().putBoolean("drawWindowActive", false).commit();
						buttonWindow.setBackgroundResource(R.drawable.btn_default_normal_holo_light);
					}
					else
					{
						prefs.edit().putBoolean("drawWindowActive", true).commit();
						buttonWindow.setBackgroundResource(R.drawable.btn_default_focused_holo_light);
						Toast toast = Toast.makeText(getActivity().getApplicationContext(), R.string.draw_window_text, Toast.LENGTH_SHORT);
						toast.show();
					}
				}
			});
			
			buttonDoor.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(prefs.getBoolean("CentralVibrateActive", false) == true)
		    		{
						vib.vibrate(30); 
		    		}
					
					prefs.edit().putBoolean("drawWindowActive", false).commit();
					prefs.edit().putBoolean("drawWallActive", false).commit();
					prefs.edit().putBoolean("drawTextActive", false).commit();
					prefs.edit().putBoolean("drawRemoveActive", false).commit();
					buttonWindow.setBackgroundResource(R.drawable.btn_default_normal_holo_light);
					buttonWall.setBackgroundResource(R.drawable.btn_default_normal_holo_light);
					buttonText.setBackgroundResource(R.drawable.btn_default_normal_holo_light);
					if(prefs.getInt("floorIndividualLineCount" + floorPos, 0) > 0)
		            {
		            	removeItemButton.setBackgroundResource(R.drawable.btn_default_normal_holo_light);
		            }
		            else
		            {
		            	removeItemButton.setBackgroundResource(R.drawable.empty);
		            }
					if(prefs.getBoolean("drawDoorActive", false) == true)
					{
						prefs.edit().putBoolean("drawDoorActive", false).commit();
						buttonDoor.setBackgroundResource(R.drawable.btn_default_normal_holo_light);
					}
					else
					{
						prefs.edit().putBoolean("drawDoorActive", true).commit();
						buttonDoor.setBackgroundResource(R.drawable.btn_default_focused_holo_light);
						Toast toast = Toast.makeText(getActivity().getApplicationContext(), R.string.draw_door_text, Toast.LENGTH_SHORT);
						toast.show();
					}
				}
			});
			
			buttonText.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(prefs.getBoolean("CentralVibrateActive", false) == true)
		    		{
						vib.vibrate(30); 
		    		}
					
					prefs.edit().putBoolean("drawWindowActive", false).commit();
					prefs.edit().putBoolean("drawWallActive", false).commit();
					prefs.edit().putBoolean("drawDoorActive", false).commit();
					prefs.edit().putBoolean("drawRemoveActive", false).commit();
					buttonWindow.setBackgroundResource(R.drawable.btn_default_normal_holo_light);
					buttonWall.setBackgroundResource(R.drawable.btn_default_normal_holo_light);
					buttonDoor.setBackgroundResource(R.drawable.btn_default_normal_holo_light);
					if(prefs.getInt("floorIndividualLineCount" + floorPos, 0) > 0)
		            {
		            	removeItemButton.setBackgroundResource(R.drawable.btn_default_normal_holo_light);
		            }
		            else
		            {
		            	removeItemButton.setBackgroundResource(R.drawable.empty);
		            }
					if(prefs.getBoolean("drawTextActive", false) == true)
					{
						prefs.edit().putBoolean("drawTextActive", false).commit();
						buttonText.setBackgroundResource(R.drawable.btn_default_normal_holo_light);
					}
					else
					{
						prefs.edit().putBoolean("drawTextActive", true).commit();
						buttonText.setBackgroundResource(R.drawable.btn_default_focused_holo_light);
						Toast toast = Toast.makeText(getActivity().getApplicationContext(), R.string.draw_text_text, Toast.LENGTH_SHORT);
						toast.show();
					}
				}
			});

			/*
			 * Etagenlayout erstellen 
			 */
			floorContent.addView(floor);		
			
			// Fills the camera and sensor lists now; onStart fills them again.
			setSensorList();
			
			if(prefs.getBoolean("VersionPremiumPlus", false) == true)
			{
				smartHomeButton.setVisibility(View.VISIBLE);	
				smartHomeButtonContainer.setVisibility(View.VISIBLE);	
				checkSMActive();
			}
			else
			{
				smartHomeButton.setVisibility(View.VISIBLE);
				smartHomeButtonContainer.setVisibility(View.VISIBLE);
				checkSMActive();
			}
			
		}
		else
		{
			/*
			 * Kein Etagenlayout
			 */
			floorList.setVisibility(View.GONE);
			floorContent.addView(floor3);	
		}
		
		int floors = prefs.getInt("floorCount", 0);

		return myFragmentView;
	}

	@Override
	public void onResume() 
    {
        super.onResume();
        Log.e("OnResume", "true");        
    }	

	@Override
	public void onPause() 
	{
		Log.e("OnPause", "true");
		super.onPause();
	}

	/**
	 * Returns true for down, move and up so the view receives the rest of the gesture; any other
	 * action returns false.
	 */
	private final class MyTouchListener implements OnTouchListener 
	{
	    @Override
	    public boolean onTouch(View view, MotionEvent motionEvent) 
	    {
	        switch (motionEvent.getAction()) 
	        {
		        case MotionEvent.ACTION_DOWN:
		 
		            return true;
		 
		        case MotionEvent.ACTION_MOVE:
		            
		            return true;
		 
		        case MotionEvent.ACTION_UP:
		 
		            return true;
	        }
	        return false;
	    }
	}
	
	/**
	 * Disabling also writes drawRemoveActive false, so remove mode cannot stay on with nothing to
	 * remove. The button is shown at 30% alpha with an empty background. Enabling restores full
	 * alpha and reflects the stored remove flag.
	 */
	private void enableRemoveItem(boolean mEnable)
	{
		if(removeItemButton != null)
		{
			if(mEnable == true)
			{
				if(prefs.getBoolean("drawRemoveActive", false) == true)
				{
					removeItemButton.setBackgroundResource(R.drawable.btn_default_focused_holo_light);
				}
				else
				{
					removeItemButton.setBackgroundResource(R.drawable.btn_default_normal_holo_light);
				}
				removeItemButton.setAlpha(1.0f);
			}
			else
			{
				prefs.edit().putBoolean("drawRemoveActive", false).commit();
				removeItemButton.setBackgroundResource(R.drawable.empty);
				removeItemButton.setAlpha(0.3f);
			}
			removeItemButton.setEnabled(mEnable);
		}
	}
	/**
	 * Like enableTrash below: alpha 1.0 and enabled, or alpha 0.3 and disabled. Does nothing if
	 * the button was never looked up, for example on a page without a plan.
	 */
	private void enableUndo(boolean mEnable)
	{
		if(undoButton != null)
		{
			if(mEnable == true)
			{
				undoButton.setAlpha(1.0f);
			}
			else
			{
				undoButton.setAlpha(0.3f);
			}
			undoButton.setEnabled(mEnable);
		}
	}
	private void enableTrash(boolean mEnable)
	{
		if(resetButton != null)
		{
			if(mEnable == true)
			{
				resetButton.setAlpha(1.0f);
			}
			else
			{
				resetButton.setAlpha(0.3f);
			}
			resetButton.setEnabled(mEnable);
		}
	}
	/**
	 * Clears the canvas first, so that getLinePoints afterwards rereads the element count and
	 * points from prefs before the overlay is rebuilt.
	 */
	private void resetView(DrawingView mDrawView)
	{
		if(mDrawView != null)
		{
			mDrawView.clearAll();
			enableRemoveItem(false);
			enableTrash(false);
			enableUndo(false);
			getLinePoints();
			drawOverlay(floorPos, true);
		}
	}
	
	/**
	 * Rebuilds the overlay views for floor fl: text labels, sensor icons and camera icons at their
	 * stored positions. Other element types create no view here. mark true removes all overlay
	 * children first; mark false removes only children whose id is not 3. An empty webViewList
	 * forces mark to true.
	 */
	private void drawOverlay(int fl, boolean mark)
	{
		if(fl >= 0)
		{
			/*
			 * TEXT MANUELL
			 */
			boolean textMan = false;
			// On screens above 250 dpi, or above 230 dpi from API 23 on, stored coordinates are
			// shown at 1.5 times their value. MyDragListener applies 2/3 on a drop, so a stored
			// 200 is shown at 300 and a drop at 300 is stored as 200 again.
			int densityDpi = getResources().getDisplayMetrics().densityDpi;
			if(densityDpi > 250)
			{
				textMan = true;
			}
			else if(densityDpi > 230 && Build.VERSION.SDK_INT >= 23)
			{
				textMan = true;
			}
			if(webViewList != null && webViewList.size() > 0)
			{
				
			}
			else
			{
				mark = true;
			}

			if(mark)
			{
				clearWebViews();
			}

			// Used for a new sensor event: the icon grows to 2.15 times, pivoting on its
			// horizontal centre and bottom edge. It runs 500 ms per pass, repeated 9 times in
			// reverse mode, which gives 10 passes or 5 seconds.
			Animation scaleAnim = new ScaleAnimation(1, 2.15f, 1, 2.15f ,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,1.0f); 
			scaleAnim.setFillAfter(false); 
			scaleAnim.setRepeatCount(9);
			scaleAnim.setRepeatMode(Animation.REVERSE);
			
			scaleAnim.setDuration(500); 
			
			// In shrunk mode, stored X is divided by this ratio for display, and the drop handler
			// multiplies by a ratio before storing.
			float ratioW1 = getRatioWidth(getActivity().getApplicationContext());
			
			int lineCount = prefs.getInt("floorIndividualLineCount" + fl, 0);
			
			if(drawingOverlay != null)
			{
				if(mark)
				{
					drawingOverlay.removeAllViews();
				}
				else
				{
					for(int i = 0; i < drawingOverlay.getChildCount(); i++)
					{
						View currView = drawingOverlay.getChildAt(i);
						int currId = currView.getId();
						if(currId != 3)
						{
							drawingOverlay.removeView(currView);
						}
					}
				}
			}
			if(lineCount > 0)
			{	
				boolean shrinked = prefs.getBoolean("FloorOverviewShrinked", true);
				
				// i is the stored element index. It is captured as oldPos so a tap or drag can
				// address the same element in drawView.
				for(int i = 0; i < lineCount; i++)
				{
					String lineType = prefs.getString("floorIndividualLine" + fl + "Type" + i, "");
					
					if(lineType.equals("text"))
					{
						String entry = prefs.getString("floorIndividualLine" + fl + "Text" + i, "");
						float startX = prefs.getFloat("floorIndividualLine" + fl + "StartX" + i, 0.0f);
						float startY = prefs.getFloat("floorIndividualLine" + fl + "StartY" + i, 0.0f);
						if(shrinked == true)
						{
							startX = startX / ratioW1;
						}
						if(textMan == true)
						{
							startX = startX * 1.5f;
							startY = startY * 1.5f;
						}
						View contentsView = null;
						contentsView = thisInflater.inflate(R.layout.draw_text, null);
						final TextView line = (TextView) contentsView.findViewById(R.id.drawText);
						line.setText(entry.toUpperCase());
						
						// measure(0, 0) asks for the natural size before layout, so the view can
						// be centred on the stored point: a label 80 px wide at x 300 gets
						// setX(260).
						contentsView.measure(0, 0);
			            int width = contentsView.getMeasuredWidth();
			            int height = contentsView.getMeasuredHeight();
			            
						line.setX(startX - width / 2.0f);
						line.setY(startY - height / 2.0f);				
						int oldPos = i;
						// A tap deletes the label only in edit mode with remove mode on. Raising
						// drawRemoved makes the prefs listener reload the points and rebuild the
						// overlay.
						contentsView.setOnClickListener(new View.OnClickListener() 
						{
							public void onClick(View v) 
							{
								if(prefs.getBoolean("CentralVibrateActive", false) == true)
					    		{
									vib.vibrate(30); 
					    		}
								
								if(prefs.getBoolean("individualDrawActive", false) == true)
								{
									if(prefs.getBoolean("drawRemoveActive", false) == true)
									{
										drawView.removeEntry(oldPos, true);
										prefs.edit().putBoolean("drawRemoved", true).commit();
										Toast toast = Toast.makeText(getActivity().getApplicationContext(), R.string.draw_text_removed, Toast.LENGTH_SHORT);
										toast.show();
									}
								}
							}
						});
						// In edit mode a long press starts a text drag. The old index and the text
						// are stored for the drop, and the view is dimmed to half alpha until the
						// drag-end rebuild replaces it. When the plan is locked, it shows a toast
						// and consumes the press.
						contentsView.setOnLongClickListener(new View.OnLongClickListener()
						{
						    @Override
						    public boolean onLongClick(View v)
						    {
						    	if(prefs.getBoolean("CentralVibrateActive", false) == true)
					    		{
									vib.vibrate(30); 
					    		}
								
						    	if(prefs.getBoolean("individualDrawActive", false) == true)
								{ 	
							    	drawingSensorActive = false;
							    	drawingCameraActive = false;
							    	drawingTextActive = true;
							    	prefs.edit().putInt("DrawingTextOldPos", oldPos).commit();
							    	prefs.edit().putString("DrawingTextFieldText", entry).commit();
							    	ClipData data = ClipData.newPlainText("", "");
					                DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
					                v.startDrag(data, shadowBuilder, v, 0);
					                v.setAlpha(0.5f);
					                return false;
								}
						    	else
						    	{
									Toast toast = Toast.makeText(getActivity().getApplicationContext(), R.string.no_drawing_locked_textfield, Toast.LENGTH_LONG);
									toast.show();
									return true;
						    	}
						    }
						});
						// Text views get id 1 and sensor and camera views get id 2, so a
						// mark-false rebuild removes them.
						contentsView.setId(1);
						drawingOverlay.addView(contentsView);
					}
					else if(lineType.equals("sensor"))
					{					
						// Negative ids are looked up through GeneralFunctions' AIS calls using
						// mInt + 99; other ids go through SensorFunctions.
						int mInt = prefs.getInt("floorIndividualLine" + fl + "Int" + i, 0);
						float startX = prefs.getFloat("floorIndividualLine" + fl + "StartX" + i, 0.0f);
						float startY = prefs.getFloat("floorIndividualLine" + fl + "StartY" + i, 0.0f);
						
						Log.e("ThisSensorInt", "" + mInt);
						
						// Elements whose sensor no longer exists on this floor are skipped; they
						// stay in prefs.
						boolean sensorExist = SensorFunctions.sensorExist(getActivity().getApplicationContext(), mInt, fl);
						
						if(sensorExist == true)
						{
							Log.e("SensorExist", "true");
							
							// Display position; the stored position is kept for the rotation
							float drawX = startX;
							float drawY = startY;
							if(shrinked == true)
							{
								drawX = drawX / ratioW1;
							}
							if(textMan == true)
							{
								drawX = drawX * 1.5f;
								drawY = drawY * 1.5f;
							}
							
							String sensorText = "";
							
							// The label is padded to two digits. Negative ids are shown as mInt +
							// 99 with an "A" suffix: -95 becomes 4, then "04A". A positive 7
							// becomes "07", and 123 stays "123".
							if(mInt < 0)
							{
								sensorText = "" + (mInt + 99);
								if(sensorText.length() < 3)
					    		{
									if(sensorText.length() < 2)
						    		{
										sensorText = "0" + sensorText;
						    		}
									else
									{
										sensorText = "" + sensorText;
									}
					    		}
								sensorText = sensorText + "A";
							}
							else
							{
								sensorText = "" + mInt;
								if(sensorText.length() < 3)
					    		{
									if(sensorText.length() < 2)
						    		{
										sensorText = "0" + sensorText;
						    		}
									else
									{
										sensorText = "" + sensorText;
									}
					    		}
							}
							
							
							// Negative ids always use type 41. State and type select the pictogram
							// through getSensorPicto below.
							int type = 0;
							int state = 0;
							if(mInt < 0)
							{
								state = GeneralFunctions.getAISSensorState(getActivity().getApplicationContext(), (mInt + 99));
								type = 41;
							}
							else
							{
								state = SensorFunctions.getSensorState(getActivity().getApplicationContext(), mInt);
								type = SensorFunctions.getSensorType(getActivity().getApplicationContext(), mInt);
							}
							
							// rauch selects the alternate pictogram. It can only become true when
							// the active version string equals ALARMTAB_VERSION_SMOKETAB, and only
							// for type 14 or type 7 with one of the listed function codes.
							boolean rauch = false;
							
							String lastAlarmTime = "";
							View sensorContent = null;
							sensorContent = thisInflater.inflate(R.layout.draw_sensor, null);
							ImageView sImage = (ImageView) sensorContent.findViewById(R.id.sensorImage);
							TextView sText = (TextView) sensorContent.findViewById(R.id.sensorText);
							TextView sActionText = (TextView) sensorContent.findViewById(R.id.sensorActionText);
							sText.setText(sensorText);
							/*
							 * Letztes Alarmereignis
							 */
							if(prefs.getBoolean("individualDrawActive", false) == false)
							{
								boolean isLastAlarm = SensorFunctions.isSensorLastAlarm(getActivity().getApplicationContext(), currFloorName, mInt, fl); 
								if(isLastAlarm == true)
								{
									long lastStamp = SensorFunctions.getSensorLastTimestamp(getActivity().getApplicationContext(), currFloorName, mInt, fl);
									if(lastStamp == 0)
									{
										isLastAlarm = false;
									}
								}
								if(isLastAlarm == true)
								{
									long lastStamp = SensorFunctions.getSensorLastTimestamp(getActivity().getApplicationContext(), currFloorName, mInt, fl);
									boolean isLatestAlarm = SensorFunctions.isSensorLatestAlarm(getActivity().getApplicationContext(), currFloorName, mInt, fl);
									// The newest alarm on the floor gets the first text colour and
									// state 2, with its function taken from getlastAlarmFunction.
									// An older alarm gets the second colour and state 3, with the
									// function taken from that sensor's own last alarm; for
									// regular sensors this is looked up by list position.
									if(isLatestAlarm == true)
									{
										sActionText.setTextColor(Color.parseColor("#f97806"));
										state = 2;
										int sFunc = SensorFunctions.getlastAlarmFunction(getActivity().getApplicationContext());
										if(prefs.getString("ActiveAlarmtabVersion", GeneralFunctions.ALARMTAB_VERSION_ALARMTAB).equals(GeneralFunctions.ALARMTAB_VERSION_SMOKETAB))
										{
											if(type == 14)
											{
												if(sFunc == 3 || sFunc == 4 || sFunc == 5 || sFunc == 6 || sFunc == 23)
												{
													rauch = true;
												}
											}
											else if (type == 7)
											{
												if(sFunc == 5 || sFunc == 6 || sFunc == 23)
												{
													rauch = true;
												}
											}
										}
									}
									else
									{
										int sFunc = 0;
										if(mInt < 0)
										{
											sFunc = SensorFunctions.getlastSensorAlarmFunction(getActivity().getApplicationContext(), mInt);
										}
										else
										{
											int vPos = SensorFunctions.getSensorPos(getActivity().getApplicationContext(), mInt);
											sFunc = SensorFunctions.getlastSensorAlarmFunction(getActivity().getApplicationContext(), vPos);
										}
										if(prefs.getString("ActiveAlarmtabVersion", GeneralFunctions.ALARMTAB_VERSION_ALARMTAB).equals(GeneralFunctions.ALARMTAB_VERSION_SMOKETAB))
										{
											if(type == 14)
											{
												if(sFunc == 3 || sFunc == 4 || sFunc == 5 || sFunc == 6 || sFunc == 23)
												{
													rauch = true;
												}
											}
											else if (type == 7)
											{
												if(sFunc == 5 || sFunc == 6 || sFunc == 23)
												{
													rauch = true;
												}
											}
										}
										sActionText.setTextColor(Color.parseColor("#ebdd10"));
										state = 3;
									}
									// The time is formatted on two lines as date, then time.
									lastAlarmTime = ((MainActivity)getActivity()).getDate2(lastStamp, "dd.MM.yyyy\nHH:mm:ss");
									sActionText.setAlpha(1.0f);
								}
								else
								{
									// Without an alarm, the current time is still set but shown at
									// alpha 0. The view therefore measures the same height either
									// way, and the centring below does not shift.
									lastAlarmTime = ((MainActivity)getActivity()).getDate2(System.currentTimeMillis(), "dd.MM.yyyy\nHH:mm:ss");
									sActionText.setAlpha(0.0f);
								}
							}
							else
							{
								lastAlarmTime = ((MainActivity)getActivity()).getDate2(System.currentTimeMillis(), "dd.MM.yyyy\nHH:mm:ss");
								sActionText.setAlpha(0.0f);
							}
							sActionText.setVisibility(View.VISIBLE);
							sActionText.setText(lastAlarmTime);
							Drawable iconDraw = null;
							if(mInt < 0)
							{
								iconDraw = getResources().getDrawable(SensorFunctions.getSensorPicto(getActivity().getApplicationContext(), 41, state, rauch));
							}
							else
							{
								iconDraw = getResources().getDrawable(SensorFunctions.getSensorPicto(getActivity().getApplicationContext(), type, state, rauch));
							}
							
							final Drawable iconF = iconDraw;
							sImage.setImageDrawable(iconF);
							
							// The icon animates once if DrawNewSensorEvent or NewSensorEvent is
							// set and NewSensorEventMID2 matches this sensor. Both flags are
							// cleared here so later rebuilds do not repeat it. Only events younger
							// than 5000 ms animate: an event at t drawn at t+4999 animates, at
							// t+5000 it does not.
							boolean refAnim = prefs.getBoolean("DrawNewSensorEvent", false);
							boolean autoAnim = prefs.getBoolean("NewSensorEvent", false);
							if((refAnim == true || autoAnim == true) && prefs.getInt("NewSensorEventMID2", 0) == mInt)
							{
								prefs.edit().putBoolean("DrawNewSensorEvent", false).commit();
								prefs.edit().putBoolean("NewSensorEvent", false).commit();
								long newSensorEventTime = prefs.getLong("NewSensorEventTime", 0);
								long now = System.currentTimeMillis();
								
								long diff = now - newSensorEventTime;
								
								if(diff < 5000)
								{
									// If the stored alarm did not already pick the alternate icon,
									// the sensor's latest function can swap in the flame picture
									// during the animation. Type 14 also accepts code 25 here. The
									// original icon is put back after 6000 ms, which is after the
									// 5-second animation ends.
									boolean rauch2 = false;
									if(rauch == false)
									{
										int sFunc = 0;
										if(mInt < 0)
										{
											sFunc = SensorFunctions.getlastSensorFunction(getActivity().getApplicationContext(), mInt);
										}
										else
										{
											int vPos = SensorFunctions.getSensorPos(getActivity().getApplicationContext(), mInt);
											sFunc = SensorFunctions.getlastSensorFunction(getActivity().getApplicationContext(), vPos);
										}
										if(type == 14)
										{
											Log.e("ThisInt", "_" + mInt);
											Log.e("LastFuncSmoke", "_" + sFunc);
											if(sFunc == 3 || sFunc == 4 || sFunc == 5 || sFunc == 6 || sFunc == 23 || sFunc == 25)
											{
												Drawable iconDraw2 = getResources().getDrawable(R.drawable.picto_flame);
												sImage.setImageDrawable(iconDraw2);
												rauch2 = true;
											}
										}
										else if(type == 7)
										{
											if(sFunc == 5 || sFunc == 6 || sFunc == 23)
											{
												Drawable iconDraw2 = getResources().getDrawable(R.drawable.picto_flame);
												sImage.setImageDrawable(iconDraw2);
												rauch2 = true;
											}
										}
									}
									sImage.startAnimation(scaleAnim);
									if(rauch2 == true)
									{
										if (resetImageHandler != null)
										{
											resetImageHandler.removeCallbacks(resetImageRunnable);
											resetImageHandler = null;
										}
										resetImageHandler = new Handler();
										resetImageRunnable = new Runnable() 
										{
										  public void run() 
										  {
											  	sImage.setImageDrawable(iconF);
										  }
										};
										resetImageHandler.postDelayed(resetImageRunnable, 6000);
									}
								}
							}
							// Types 4, 6 and 7 are rotated by a value DrawingView computes from
							// the stored, unscaled position.
							if(type == 4 || type == 6)
							{
								float rotate = drawView.getSensorRotation(getActivity().getApplicationContext(), startX, startY, startX, startY);
								sImage.setRotation(rotate);
							}
							else if(type == 7)
							{
								float rotate = drawView.getSensorRotation(getActivity().getApplicationContext(), startX, startY, startX, startY);
								sImage.setRotation(rotate);
							}
							
							sensorContent.measure(0, 0);
				            int width = sensorContent.getMeasuredWidth();
				            int height = sensorContent.getMeasuredHeight();
				            
				            sensorContent.setX(drawX - width / 2.0f);
				            sensorContent.setY(drawY - height / 2.0f);
																	
							int oldPos = i;

							// Same rule as for labels: a tap deletes only in edit mode with remove
							// mode on, and drawRemoved triggers the reload.
							sensorContent.setOnClickListener(new View.OnClickListener() 
							{
								public void onClick(View v) 
								{
									if(prefs.getBoolean("CentralVibrateActive", false) == true)
						    		{
										vib.vibrate(30); 
						    		}
									
									if(prefs.getBoolean("individualDrawActive", false) == true)
									{
										if(prefs.getBoolean("drawRemoveActive", false) == true)
										{
											drawView.removeEntry(oldPos, true);
											prefs.edit().putBoolean("drawRemoved", true).commit();
											Toast toast = Toast.makeText(getActivity().getApplicationContext(), R.string.draw_sensor_removed, Toast.LENGTH_SHORT);
											toast.show();
										}
									}
								}
							});
							int thisInt = mInt;
							// In edit mode a long press starts a sensor drag, with the id stored
							// in DrawingSensorMID for the drop. MovingAISInside is cleared only
							// for non-negative ids, so for AIS icons an earlier MovingAISInside
							// setting still applies when the drop arrives.
							sensorContent.setOnLongClickListener(new View.OnLongClickListener()
							{
							    @Override
							    public boolean onLongClick(View v)
							    {
							    	if(prefs.getBoolean("CentralVibrateActive", false) == true)
						    		{
										vib.vibrate(30); 
						    		}
									
							    	if(prefs.getBoolean("individualDrawActive", false) == true)
									{
								    	drawingTextActive = false;
								    	drawingCameraActive = false;
								    	drawingSensorActive = true;
								    	if(thisInt >= 0)
								    	{
								    		prefs.edit().putBoolean("MovingAISInside" , false).commit();
								    	}
								    	prefs.edit().putInt("DrawingSensorMID", thisInt).commit();
								    	ClipData data = ClipData.newPlainText("", "");
						                DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
						                v.startDrag(data, shadowBuilder, v, 0);
						                v.setAlpha(0.5f);
						                return false;
									}
							    	else
							    	{
										Toast toast = Toast.makeText(getActivity().getApplicationContext(), R.string.no_drawing_locked_sensor, Toast.LENGTH_LONG);
										toast.show();
										return true;
							    	}
							    }
							});		
							sensorContent.setId(2);
							drawingOverlay.addView(sensorContent);
						}					
					}
					else if(lineType.equals("camera"))
					{
						int mInt = prefs.getInt("floorIndividualLine" + fl + "Int" + i, 0);
						float startX = prefs.getFloat("floorIndividualLine" + fl + "StartX" + i, 0.0f);
						float startY = prefs.getFloat("floorIndividualLine" + fl + "StartY" + i, 0.0f);
						
						if(SensorFunctions.cameraExist(getActivity().getApplicationContext(), mInt, fl))
						{
							// Display position, as for the sensors
							float drawX = startX;
							float drawY = startY;
							if(shrinked == true)
							{
								drawX = drawX / ratioW1;
							}
							if(textMan == true)
							{
								drawX = drawX * 1.5f;
								drawY = drawY * 1.5f;
							}
							// The label is mInt - 120, at least 1, padded to three digits: 125
							// becomes "005" and 100 becomes "001". Cameras get only a long-press
							// drag here and no tap handler.
							View cameraContent = thisInflater.inflate(R.layout.draw_sensor, null);
							// The number as the camera list shows it
							((TextView) cameraContent.findViewById(R.id.sensorText)).setText(String.format(Locale.ROOT, "%03d", Math.max(mInt - 120, 1)));
							((ImageView) cameraContent.findViewById(R.id.sensorImage)).setImageResource(SensorFunctions.getCameraPicto(getActivity().getApplicationContext(), mInt, 0));
							cameraContent.measure(0, 0);
							cameraContent.setX(drawX - cameraContent.getMeasuredWidth() / 2.0f);
							cameraContent.setY(drawY - cameraContent.getMeasuredHeight() / 2.0f);
							cameraContent.setOnLongClickListener(cameraDragListener(mInt));
							cameraContent.setId(2);
							drawingOverlay.addView(cameraContent);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Ratio used to map X between the shrunk and full layouts, computed only from the current
	 * display width. For width 1280 it is (720 - 40) / (907.5 - 40) = 680 / 867.5, about 0.784.
	 */
	public float getRatioWidth(Context context)
	{
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();        
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;
		float ratioW = (width * 0.75f * 0.75f - 40) / (((width - 70) * 0.75f) - 40);
		return ratioW;
	}
	
	/**
	 * Copies this floor's elements from prefs into the pP* lists, two points per element,
	 * replacing the old lists rather than appending. It also refreshes indLineCount. Callers such
	 * as undo, the listener and onStart call it before drawOverlay or drawPoints.
	 */
	public void getLinePoints()
	{
		int floor = floorPos;
		indLineCount = prefs.getInt("floorIndividualLineCount" + floor, 0);
		
		ArrayList<Float> pointsX = new ArrayList<Float>();
		ArrayList<Float> pointsY = new ArrayList<Float>();
		ArrayList<String> pointsType = new ArrayList<String>();
		ArrayList<String> pointsText = new ArrayList<String>();
		ArrayList<Integer> pointsInt = new ArrayList<Integer>();
		
		float ratioW1 = getRatioWidth(getActivity().getApplicationContext());
		
		boolean corrected = false;
		// The correction runs at most once per page, and the flag is cleared even when there are
		// no elements to correct.
		if(pointsCorrection == true)
		{
			pointsCorrection = false;
			if(indLineCount > 0)
			{
				corrected = true;
			}
		}
		
		for(int i = 0; i < indLineCount; i++)
		{
			float startX = prefs.getFloat("floorIndividualLine" + floor + "StartX" + i, 0.0f);
			float endX = prefs.getFloat("floorIndividualLine" + floor + "EndX" + i, 0.0f);
			
			// Each X is multiplied by the ratio: with ratio 0.784, a stored 400 becomes about
			// 313.6. Y values are not changed.
			if(corrected == true)
			{
				startX = startX * ratioW1;
				endX = endX * ratioW1;
			}
			
			// Each field is added twice, once for the start point and once for the end point, so
			// all five lists stay aligned by index.
			pointsType.add(prefs.getString("floorIndividualLine" + floor + "Type" + i, ""));
			pointsType.add(prefs.getString("floorIndividualLine" + floor + "Type" + i, ""));
			pointsText.add(prefs.getString("floorIndividualLine" + floor + "Text" + i, ""));
			pointsText.add(prefs.getString("floorIndividualLine" + floor + "Text" + i, ""));
			pointsInt.add(prefs.getInt("floorIndividualLine" + floor + "Int" + i, 0));
			pointsInt.add(prefs.getInt("floorIndividualLine" + floor + "Int" + i, 0));
			pointsX.add(startX);
			pointsY.add(prefs.getFloat("floorIndividualLine" + floor + "StartY" + i, 0.0f));
			pointsX.add(endX);
			pointsY.add(prefs.getFloat("floorIndividualLine" + floor + "EndY" + i, 0.0f));
		}
		
		pPX = pointsX;
		pPY = pointsY;
		pPType = pointsType;
		pPText = pointsText;
		pPInt = pointsInt;
		
		// Writes the corrected coordinates back so the correction is not applied again on the next
		// load.
		if(corrected == true)
		{
			resavePoints();
		}
	}
		
	/**
	 * The order matters: the listener is registered first, then the points are loaded so
	 * indLineCount is current, then the canvas draw is scheduled or the overlay drawn, then
	 * delayed checks for sensor events and the scroll restore are posted. Everything scheduled
	 * here is cancelled in onStop.
	 */
	@Override
	public void onStart()
	{	
		super.onStart();
		
		// Registered here and unregistered in onStop, so trigger keys are handled only while the
		// page is started.
		prefs.registerOnSharedPreferenceChangeListener(prefsListener);
		Log.e("OnStartEI", "true");
		
		// The previous "lastPageOpen" value moves to "prevPageOpen" before the current time is
		// stored.
		prefs.edit().putLong("prevPageOpen", prefs.getLong("lastPageOpen", 0)).commit();
		prefs.edit().putLong("lastPageOpen", System.currentTimeMillis()).commit();
		
		stopVoice = true;
		
		groundTimeText.setText(getTimeText());
		
		checkLeaveWifiSP();
		
		int floor = floorPos;
		
		// Must run before the indLineCount check below, because it is what refreshes that count.
		getLinePoints();

		if(floor >= 0)
		{
			setSensorList();
		}
		if(indLineCount > 0)
		{
			enableRemoveItem(true);
			enableUndo(true);
			enableTrash(true);
			long now = System.currentTimeMillis();
			// First draw: after 500 ms, if the canvas exists and drawPoints returns true, a check
			// runs 600 ms later. If "lastGroundDraw" is less than 700 ms old, the overlay is
			// drawn; for example, 650 ms draws and 800 ms does not. Otherwise, and whenever
			// drawCanvas is still null, the page asks MainActivity to show this floor again.
			if(isAlreadyDrawn == false)
			{
				drawHandler4 = new Handler();
				drawRunnable4 = new Runnable() 
				{
				  public void run() 
				  {
					  if(drawView.drawCanvas != null)
					  {
						  if(drawView.drawPoints(pPX, pPY, pPType, pPText, pPInt) == true)
						  {
							  drawHandler = new Handler();
								drawRunnable = new Runnable() 
								{
								  public void run() 
								  {
									  long lastDraw = prefs.getLong("lastGroundDraw", 0);
										long now6 = System.currentTimeMillis();
										if(now6 - lastDraw < 700)
										{
											drawOverlay(floorPos, true);
											isAlreadyDrawn = true;
										}
										else
										{
											// Set to false just before asking for this page again,
											// so the coming onStop writes the recognizer stop
											// signal.
											stopVoice = false;
											((MainActivity)getActivity()).SelectItem(MainActivity.PAGE_FLOORS_SINGLE, floorPos, false);
										}
								  }
								};
								drawHandler.postDelayed(drawRunnable, 600);
						  }
					  }
					  else
					  {
						  lastOnCreate = 0;
						  stopVoice = false;
						((MainActivity)getActivity()).SelectItem(MainActivity.PAGE_FLOORS_SINGLE, floorPos, false);
					  }
				  }
				};
				drawHandler4.postDelayed(drawRunnable4, 500);
			}
			else
			{
				drawOverlay(floorPos, true);
			}
			
			// Shown only once: the flag is stored when the info dialog opens, 500 ms after
			// onStart, and only on floors that have elements.
			if(prefs.getBoolean("floorFirstIndividualInfo", false) == false)
			{
				((MainActivity)getActivity()).infoHandler = new Handler();
				((MainActivity)getActivity()).infoRunnable = new Runnable() 
				{
					public void run() 
					{
						prefs.edit().putBoolean("floorFirstIndividualInfo", true).commit();
						((MainActivity)getActivity()).showInfo(getResources().getString(R.string.info_headline), getResources().getString(R.string.floor_individual_info_list));
					}
				};
				((MainActivity)getActivity()).infoHandler.postDelayed(((MainActivity)getActivity()).infoRunnable, 500);	
			}
		}
		else
		{
			enableRemoveItem(false);
			enableUndo(false);
			enableTrash(false);
		}
		
		// 1500 ms after start, a NewSensorEvent that arrived while the page was being built is
		// handled. If the canvas is laid out, the flag is consumed. An event under 3000 ms old on
		// this plan rebuilds the overlay; one that belongs on another floor's plan switches to
		// that floor. If the canvas has no width yet, only the floor switch is tried.
		drawHandler3 = new Handler();
		drawRunnable3 = new Runnable() 
		{
		  public void run() 
		  {
			  long now3 = System.currentTimeMillis();
			  
			  boolean smallRefresh = false;
			  boolean bigRefresh = false;
			  
			  if(drawView != null && drawView.getWidth() > 0)
			  {
				  if(prefs.getBoolean("NewSensorEvent", false) == true)
				  {
					  prefs.edit().putBoolean("NewSensorEvent", false).commit();
					  long newSensorEventTime = prefs.getLong("NewSensorEventTime", 0);
					  long diff = now3 - newSensorEventTime;
					  if(diff < 3000)
					  {
							int amID = prefs.getInt("NewSensorEventMID2", 0);
							boolean onGround = isSensorOnGroundPlan(amID); 
							if(onGround == true)
							{
								drawOverlay(floorPos, true);
							}
							else
							{
								int ePos = SensorFunctions.getSensorFloorPos(getActivity().getApplicationContext(), prefs.getInt("NewSensorEventMID2", 0));
								int fCount = prefs.getInt("floorCount", 0);
								if(ePos >= fCount)
								{
									bigRefresh = true;
								}
								else
								{
									boolean onGround2 = isSensorOnGroundPlan2(prefs.getInt("NewSensorEventMID2", 0), ePos); 
									if(onGround2 == true)
									{
										prefs.edit().putBoolean("DrawNewSensorEvent", true).commit();
										((MainActivity)getActivity()).floorOverviewScrollPos = scrollFloor;
										((MainActivity)getActivity()).SelectItem(MainActivity.PAGE_FLOORS_SINGLE, ePos, false);
									}
									else
									{
										bigRefresh = true;
									}
								}
							}
					  }
					  else
					  {
						  bigRefresh = true;
					  }
				  }
				  else
				  {
					  bigRefresh = true;
				  }
			  }
			  else
			  {
				  smallRefresh = true;
				  bigRefresh = true;
			  }
			  
			  if(smallRefresh == true)
			  {
				  if(prefs.getBoolean("NewSensorEvent", false) == true)
				  {
					  prefs.edit().putBoolean("NewSensorEvent", false).commit();
					  int ePos = SensorFunctions.getSensorFloorPos(getActivity().getApplicationContext(), prefs.getInt("NewSensorEventMID2", 0));
						int fCount = prefs.getInt("floorCount", 0);
						if(ePos < fCount)
						{
							boolean onGround2 = isSensorOnGroundPlan2(prefs.getInt("NewSensorEventMID2", 0), ePos); 
							if(onGround2 == true)
							{
								prefs.edit().putBoolean("DrawNewSensorEvent", true).commit();
								((MainActivity)getActivity()).floorOverviewScrollPos = scrollFloor;
								((MainActivity)getActivity()).SelectItem(MainActivity.PAGE_FLOORS_SINGLE, ePos, false);
							}
						}
				  }
			  }
			  
			  if(bigRefresh == true)
			  {
				  String viewString = prefs.getString("HomeViewPage", "page_home");
				  if(viewString.equals(MainActivity.PAGE_FLOORS))
				  {
					  if(prefs.getBoolean("isActive", false) == false)
					  {
						  prefs.getBoolean("activateCountdown", false);
					  }
				  }
			  }
		  }
		};
		drawHandler3.postDelayed(drawRunnable3, 1500);
		
		// Sets the voice controls: with voice commands on and "isActive" false, a running
		// recognizer shows the listening icon, and otherwise the speech button and clock are
		// shown. With "isActive" true, only the clock is shown.
		if(prefs.getBoolean("isActive", false) == false)
		{
			if(VoiceCommandFunctions.isVoiceCommandOn(getActivity().getApplicationContext(), 1, -1) == true)
			{
				if(prefs.getBoolean("RecognizerActive", false) == true)
				{
					groundTimeText.setVisibility(View.GONE);
					speechOnButton.setVisibility(View.GONE);
					homeVoiceIcon.setImageResource(R.drawable.speech_listen_ani);
					homeVoiceIcon.setVisibility(View.VISIBLE);
					
					
				}
				else
				{
					speechOnButton.setVisibility(View.VISIBLE);
					homeVoiceIcon.setVisibility(View.GONE);
					groundTimeText.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				speechOnButton.setVisibility(View.GONE);
				homeVoiceIcon.setVisibility(View.GONE);
				groundTimeText.setVisibility(View.VISIBLE);
			}	
		}
		else
		{
			homeVoiceIcon.setVisibility(View.GONE);
			groundTimeText.setVisibility(View.VISIBLE);
		}
		
		checkWarning();
		
		// Posting with a 0 ms delay runs the scroll restore after the current main-thread message,
		// once onStart has returned. A stored position of 0 is not applied.
		Handler refreshHandler = new Handler();
		refreshHandler.postDelayed(new Runnable()
		{
		    @Override 
		    public void run() 
		    {
		    	int scrollPos = ((MainActivity)getActivity()).floorOverviewScrollPos;
		    	if(floorOverviewScroll != null && scrollPos > 0)
				{
					floorOverviewScroll.scrollTo(0, scrollPos);
				}
		    }
		}, 0);
		
		if(prefs.getBoolean("VersionPremiumPlus", false) == true)
		{
			checkSMActive();
		}
		
	}
	
	/**
	 * Removes every pending delayed task so none of them runs against this page after it stops. It
	 * then sends the recognizer stop signal if a page reload is pending, destroys the web views
	 * and unregisters the listener before calling super.
	 */
	@Override
	public void onStop()
	{
		if (drawHandler != null)
		{
			drawHandler.removeCallbacks(drawRunnable);
			drawHandler = null;
		}
		if (drawHandler2 != null)
		{
			drawHandler2.removeCallbacks(drawRunnable2);
			drawHandler2 = null;
		}
		if (drawHandler3 != null)
		{
			drawHandler3.removeCallbacks(drawRunnable3);
			drawHandler3 = null;
		}
		if (drawHandler4 != null)
		{
			drawHandler4.removeCallbacks(drawRunnable4);
			drawHandler4 = null;
		}
		if (flashHandler != null)
		{
			flashHandler.removeCallbacks(flashRunnable);
			flashHandler = null;
		}
		if (speechHandler != null)
		{
			speechHandler.removeCallbacks(speechRunnable);
			speechHandler = null;
		}
		if (speechHandler2 != null)
		{
			speechHandler2.removeCallbacks(speechRunnable2);
			speechHandler2 = null;
		}
		if (resetImageHandler != null)
		{
			resetImageHandler.removeCallbacks(resetImageRunnable);
			resetImageHandler = null;
		}
		if(stopVoice == false)
		{
			// Written false, then true, so the stored value changes and change listeners are
			// notified even if it was already true.
			prefs.edit().putBoolean("stopVoiceRecognizer", false).commit();
			prefs.edit().putBoolean("stopVoiceRecognizer", true).commit();
		}
		clearWebViews();
		prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
		super.onStop();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	/**
	 * Writes the pP* lists back into prefs for floor "currDrawFloorPos" in one commit. Element i
	 * takes its start from index 2*i and its end from 2*i+1. The lists must come from
	 * getLinePoints for the same floor and count, or these get calls run past their end.
	 */
	public void resavePoints()
	{
		int floor = prefs.getInt("currDrawFloorPos", 0);
		
		SharedPreferences.Editor editor = prefs.edit();
		
		int lineCount = prefs.getInt("floorIndividualLineCount" + floor, 0);
		for(int i = 0; i < lineCount; i++)
		{
			String nType = pPType.get(i * 2);
			String nText = pPText.get(i * 2);
			int nInt = pPInt.get(i * 2);
			float newStartX = pPX.get(i * 2);
			float newStartY = pPY.get(i * 2);
			float newEndX = pPX.get((i * 2) + 1);
			float newEndY = pPY.get((i * 2) + 1);

			editor.putString("floorIndividualLine" + floor + "Type" + i, nType);
			editor.putString("floorIndividualLine" + floor + "Text" + i, nText);
			editor.putInt("floorIndividualLine" + floor + "Int" + i, nInt);
			editor.putFloat("floorIndividualLine" + floor + "StartX" + i, newStartX);
			editor.putFloat("floorIndividualLine" + floor + "StartY" + i, newStartY);
			editor.putFloat("floorIndividualLine" + floor + "EndX" + i, newEndX);
			editor.putFloat("floorIndividualLine" + floor + "EndY" + i, newEndY);
		}
		editor.commit();
	}
	
	/**
	 * True when some sensor element on this floor's plan has the given id and that sensor's floor
	 * name equals this floor's name, or its type is 36. AIS sensors with no floor fall back to the
	 * name of floor 0. If this floor's name is empty, the result is always false.
	 */
	private boolean isSensorOnGroundPlan(int sensorMID)
	{
		boolean active = false;
		int pointsCount = prefs.getInt("floorIndividualLineCount" + floorPos, 0);
		
		String actionFloorName = prefs.getString("floorName" + floorPos, ""); 
		
		if(pointsCount > 0)
		{
			for(int i = 0; i < pointsCount; i++)
			{
				String lineType = prefs.getString("floorIndividualLine" + floorPos + "Type" + i, "");
				if(lineType.equals("sensor"))
				{	
					int elInt = prefs.getInt("floorIndividualLine" + floorPos + "Int" + i, 0);
					
					if(elInt == sensorMID)
					{
						if(!actionFloorName.equals(""))
						{
							int elSensorPos = 0;
							int elType = 0;
							String elSensorFloor = "";
							
							if(sensorMID < 0)
							{
								elSensorFloor = GeneralFunctions.getAISSensorFloor(getActivity().getApplicationContext(), (sensorMID + 99));
								if(elSensorFloor.equals(""))
								{
									elSensorFloor = SensorFunctions.getFloorName(getActivity().getApplicationContext(), 0);
								}
								elType = 41;
							}
							else
							{
								elSensorPos = SensorFunctions.getSensorPos(getActivity().getApplicationContext(), sensorMID);
								elSensorFloor = prefs.getString("sensor" + elSensorPos + "Floor", "");
								elType = prefs.getInt("sensor" + elSensorPos + "Type", 0);
							}
	
							if(actionFloorName.equals(elSensorFloor) || elType == 36)
							{
								active = true;
							}
						}
					}
				}
			}
		}
		
		return active;
	}
	
	/**
	 * Same test for another floor, with two differences: that floor must have "floorView" set to
	 * 1, and the type-36 exception is not applied.
	 */
	private boolean isSensorOnGroundPlan2(int sensorMID, int fFloorPos)
	{
		boolean active = false;
		
		boolean fActive = false;
		if(prefs.getInt("floorView" + fFloorPos, 0) == 1)
		{
			fActive = true;
		}
		if(fActive == true)
		{
			String actionFloorName = prefs.getString("floorName" + fFloorPos, ""); 
			int pointsCount = prefs.getInt("floorIndividualLineCount" + fFloorPos, 0);
			
			if(pointsCount > 0)
			{
				for(int i = 0; i < pointsCount; i++)
				{
					String lineType = prefs.getString("floorIndividualLine" + fFloorPos + "Type" + i, "");
					if(lineType.equals("sensor"))
					{	
						int elInt = prefs.getInt("floorIndividualLine" + fFloorPos + "Int" + i, 0);
		
						if(elInt == sensorMID)
						{
							if(!actionFloorName.equals(""))
							{
								int elSensorPos = 0;
								int elType = 0;
								String elSensorFloor = "";
								
								if(sensorMID < 0)
								{
									elSensorFloor = GeneralFunctions.getAISSensorFloor(getActivity().getApplicationContext(), (sensorMID + 99));
									if(elSensorFloor.equals(""))
									{
										elSensorFloor = SensorFunctions.getFloorName(getActivity().getApplicationContext(), 0);
									}
								}
								else
								{
									elSensorPos = SensorFunctions.getSensorPos(getActivity().getApplicationContext(), sensorMID);
									elSensorFloor = prefs.getString("sensor" + elSensorPos + "Floor", "");
									elType = prefs.getInt("sensor" + elSensorPos + "Type", 0);
								}
								if(actionFloorName.equals(elSensorFloor) )
								{
									active = true;
								}
							}
						}
					}
				}
			}
		}
		
		return active;
	}
	
	/**
	 * Builds the clock text from the TimeHour and TimeMinute prefs. For "de" and "de_DE" it is
	 * 24-hour with padding, so 9:05 gives "09:05". Any other locale gets 12-hour: 0:05 gives
	 * "12:05 am", 9:05 gives "9:05 am", 12:00 gives "12:00 pm" and 13:30 gives "1:30 pm".
	 */
	private String getTimeText()
	{
		String fullTime = "";
		
		int hour = prefs.getInt("TimeHour", 0);
		int minute = prefs.getInt("TimeMinute", 0);
		String hString = "" + hour;
		String mString = "" + minute;
		String amString = "";
		if(hour < 10)
		{
			hString = "0" + hour;
			if(defaultLang.equals("de") || defaultLang.equals("de_DE"))
			{
				
			}
			else
			{
				hString = "" + hour;
				if(hour == 0)
				{
					hString = "12";
				}
				amString = " am";
			}
			
		}
		else
		{
			if(defaultLang.equals("de") || defaultLang.equals("de_DE"))
			{
				
			}
			else
			{
				if(hour >= 12)
				{
					int newHour = 0;
					if(hour > 12)
					{
						newHour = hour - 12;
						hString = "" + newHour;
					}
	
					amString = " pm";
				}
				else
				{
					amString = " am";
				}
			}
		}
		if(minute < 10)
		{
			mString = "0" + minute;
		}

		fullTime = hString + ":" + mString + amString;	
		
		return fullTime;
	}
	
	/**
	 * Shows the warning button only while any warning is active. It sets the three button texts
	 * from the shrunk flag and this floor's last-alarm count; with alarms and an active warning,
	 * the info text is left empty. It also starts or stops the warning flash. getActivity() must
	 * be non-null when this is called.
	 */
	private void checkWarning()
	{
		Context con = getActivity().getApplicationContext();
		if(con != null)
		{
			boolean warningActive = SensorFunctions.isWarningActive(con, "all");

			if(warningActive == false)
			{
				warningButton.setVisibility(View.GONE);
			}
			else
			{
				warningButton.setVisibility(View.VISIBLE);
			}
			
			if(prefs.getBoolean("FloorOverviewShrinked", true) == true)
			{
				clearAlarmButton.setText(getString(R.string.clear_alarm_view));
				warningButton.setText(getString(R.string.title_window_door_open) + getString(R.string.empty3));
				if(SensorFunctions.getLastAlarmSensorCount(con, currFloorName, floorPos) > 0)
				{
					if(warningActive == false)
					{
						infoColorsButton.setText(getString(R.string.info_colors_button_text) + getString(R.string.empty3));
					}
					else
					{
						infoColorsButton.setText("");
					}
				}
				else
				{
					infoColorsButton.setText(getString(R.string.info_colors_button_text) + getString(R.string.empty3));
				}
			}
			else
			{
				if(SensorFunctions.getLastAlarmSensorCount(con, currFloorName, floorPos) > 0)
				{
					if(warningActive == false)
					{
						infoColorsButton.setText(getString(R.string.info_colors_button_text_small) + getString(R.string.empty3));
					}
					else
					{
						infoColorsButton.setText("");
					}
					warningButton.setText("");
				}
				else
				{	
					infoColorsButton.setText(getString(R.string.info_colors_button_text) + getString(R.string.empty3));
					warningButton.setText(getString(R.string.title_window_door_open) + getString(R.string.empty3));
				}
				clearAlarmButton.setText(getString(R.string.clear_alarm_view_short));
			}
			
			// The flash is posted only when the button has no animation attached yet, and it
			// starts 4000 ms later. A hidden button has its animation cleared.
			if(warningButton.getVisibility() == View.VISIBLE)
			{
				if(warningButton.getAnimation() == null)
				{ 
					flashHandler = new Handler();
					flashRunnable = new Runnable() 
					{
					  public void run() 
					  {
						  warningButton.startAnimation(flash);
					  }
					};
					flashHandler.postDelayed(flashRunnable, 4000);
				}
			}
			else
			{
				if(warningButton.getAnimation() != null)
				{
					warningButton.clearAnimation();
				}
			}
		}
	}
	
	/**
	 * Clears each WebView's cache, including disk files, destroys it, then empties the list.
	 * drawOverlay treats the empty list as a request for a full rebuild.
	 */
	private void clearWebViews()
	{
		if(webViewList != null)
		{
			for(int i = 0; i < webViewList.size(); i++)
			{
				WebView currView = webViewList.get(i);
				if(currView != null)
				{
					currView.clearCache(true);
					currView.destroy();
					currView = null;
				}
			}
			webViewList.clear();
		}
	}
	
	/**
	 * In edit mode it starts a drag of the pressed view but sets none of the drawing flags itself;
	 * when locked it shows a toast. It returns false in both cases, so the click chain continues.
	 */
	private final class MyLongClickListener implements OnLongClickListener 
	{
		@Override
		public boolean onLongClick(View view) 
		{
			if(prefs.getBoolean("CentralVibrateActive", false) == true)
    		{
				vib.vibrate(30); 
    		}
			
			if(prefs.getBoolean("individualDrawActive", false) == true)
			{
			    ClipData data = ClipData.newPlainText("", "");
			    DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
			    view.startDrag(data, shadowBuilder, view, 0);
			}
			else
			{
				Toast toast = Toast.makeText(getActivity().getApplicationContext(), R.string.no_drawing_locked_sensor, Toast.LENGTH_LONG);
				toast.show();
			}
			return false;
		}
	}
	
	/**
	 * Drop handler for the canvas and for the AIS list icons. It returns true for every event, so
	 * the view stays registered for the rest of the drag, including the drop.
	 */
	class MyDragListener implements OnDragListener
	{
		@Override
		public boolean onDrag(View v, DragEvent event)
		{
			float ratioW1 = drawView.getRatioWidth(getActivity().getApplicationContext());
			
			switch (event.getAction()) 
			{
	        case DragEvent.ACTION_DRAG_STARTED:
	            // do nothing
	            break;
	        case DragEvent.ACTION_DRAG_ENTERED:
	        	break;
	        case DragEvent.ACTION_DRAG_EXITED:        
		        break;
	        // Converts a drop from view pixels back into stored coordinates, as the inverse of
	        // drawOverlay: in shrunk mode X is multiplied by the ratio, and on dense screens both
	        // axes are multiplied by 2/3. With ratio 0.784, an element stored at 200 is shown at
	        // about 382.7, and a drop there gives 300 and then 200.
	        case DragEvent.ACTION_DROP:
	        	touchX = event.getX();
				touchY = event.getY();
	        	if(prefs.getBoolean("FloorOverviewShrinked", true) == true)
				{
	        		touchX = touchX * ratioW1;
				}
	        	if(getResources().getDisplayMetrics().densityDpi > 250)
				{
					touchX = touchX * 0.66666666666667f;
					touchY = touchY * 0.66666666666667f;
				}
				else if(getResources().getDisplayMetrics().densityDpi > 230 && Build.VERSION.SDK_INT >= 23)
				{
					touchX = touchX * 0.66666666666667f;
					touchY = touchY * 0.66666666666667f;
				}
	        	
	        	// For an AIS id, MovingAISInside means the dragged icon already sat on the plan,
	        	// so its old entry at MovingAISInsidePos is removed first; a failure there is only
	        	// logged. The flag is always cleared before the sensor is placed.
	        	if(drawingSensorActive == true)
	    		{
	        		int sMID = prefs.getInt("DrawingSensorMID", 0);
	        		if(sMID < 0)
	        		{
	        			boolean movingAISInside = prefs.getBoolean("MovingAISInside", false);
	        			if(movingAISInside == true)
	        			{
	        				int pos = prefs.getInt("MovingAISInsidePos", 0);
	        				try
	        				{
	        					drawView.removeEntry(pos, false);
		        			}
	        				catch(Exception e)
	        				{
	        					e.printStackTrace();
	        				}
	        			}
	        		}
	        		prefs.edit().putBoolean("MovingAISInside", false).commit();
	        		Log.e("DropSensor", "true " + sMID);
	    			drawView.setSensor(getActivity().getApplicationContext(), touchX, touchY, sMID);
	    		}
	    		else if(drawingCameraActive == true)
	    		{
	    			int cMID = prefs.getInt("DrawingCameraMID", 0);
	    			drawView.setCamera(getActivity().getApplicationContext(), touchX, touchY, cMID);
	    		}
	    		else if(drawingTextActive == true)
	    		{
	    			// The text and old index come from the long-press handler; when no index was
	    			// stored, -1 is passed.
	    			String tText = prefs.getString("DrawingTextFieldText", "");
	    			int oldPos = prefs.getInt("DrawingTextOldPos", -1);
	    			drawView.setTextfield(getActivity().getApplicationContext(), touchX, touchY, tText, false, oldPos);
	    		}
	    		drawingSensorActive = false;
	    		drawingCameraActive = false;
				drawingTextActive = false;
	            break;
	        // Rebuilding the whole overlay replaces the dragged view that was dimmed to half alpha
	        // at the drag start.
	        case DragEvent.ACTION_DRAG_ENDED:
	        	drawOverlay(floorPos, true);
	        	touchX = event.getX();
				touchY = event.getY();
	            break;
	        default:
	            break;
	        }
			return true;
		}

	}

	/**
	 * Walks the parallel lists built by setSensorList and sets each counter to the stored log
	 * count of that sensor's list position.
	 */
	private void setSensorCounters()
	{
		if(sensorCounters != null && sensorCounters.size() > 0)
		{
			for(int i = 0; i < sensorCounters.size(); i++)
			{
				TextView currText = sensorCounters.get(i);
				int sensor = sensorCountersSensors.get(i);
				int sPos = SensorFunctions.getSensorPos(getActivity().getApplicationContext(), sensor);
				currText.setText("" + prefs.getInt("sensor" + sPos + "LogCount", 0));
			}
		}
	}
	
	/**
	 * Returns Build.MANUFACTURER, or an empty string when it is null. Callers lower-case it before
	 * comparing it with fixed names.
	 */
	public static String getDeviceName() 
	{
	  String manufacturer = Build.MANUFACTURER;
	  if(manufacturer == null)
	  {
		  manufacturer = "";
	  }
	  return manufacturer;
	}
	
	/**
	 * Rebuilds the status dots. The SP option is checked first, so it wins over the Wi-Fi option.
	 * There is one dot per entry, locked or unlocked from its state, which defaults to unlocked.
	 * The whole row is hidden when both options are off or the chosen one has no entries.
	 */
	private void checkLeaveWifiSP()
	{
		if(prefs.getBoolean("optionLeaveSP", false) == true)
		{
			int leaveSPCount = prefs.getInt("leaveSPCount", 0);
			if(leaveSPCount > 0)
			{
				if(leaveWifiList != null)
				{
					leaveWifiList.removeAllViews();
				}
				long curTime = System.currentTimeMillis();
				for(int i = 0; i < leaveSPCount; i++)
				{
					View item = thisInflater.inflate(R.layout.list_item_lsp_indicator2, null);
					ImageView itemPicto = (ImageView) item.findViewById(R.id.itemPicto);
					TextView itemText = (TextView) item.findViewById(R.id.itemText);
					boolean state = prefs.getBoolean("leaveSPState" + i, true);
					long lastUpdate = prefs.getLong("leaveSPLastUpdate" + i, 0);
					if(state == true)
					{
						// SP entries with no update in the last 10 minutes (600000 ms) get the
						// inactive dot variants; an entry never updated has time 0, so it is
						// always inactive.
						if(curTime - lastUpdate > 10 * 60 * 1000)
						{
							itemPicto.setImageResource(R.drawable.dot_unlocked_inactive);
						}
						else
						{
							itemPicto.setImageResource(R.drawable.dot_unlocked);
						}
					}
					else
					{
						if(curTime - lastUpdate > 10 * 60 * 1000)
						{
							itemPicto.setImageResource(R.drawable.dot_locked_inactive);
						}
						else
						{
							itemPicto.setImageResource(R.drawable.dot_locked);
						}
					}
					itemText.setText("");
					leaveWifiList.addView(item);
				}
				leaveWifiItem.setVisibility(View.VISIBLE);
			}
			else
			{
				leaveWifiItem.setVisibility(View.GONE);
			}
		}
		else if(prefs.getBoolean("optionLeaveWifi", false) == true)
		{
			int leaveWifiCount = prefs.getInt("leaveWifiCount", 0);
			if(leaveWifiCount > 0)
			{
				if(leaveWifiList != null)
				{
					leaveWifiList.removeAllViews();
				}
				for(int i = 0; i < leaveWifiCount; i++)
				{
					View item = thisInflater.inflate(R.layout.list_item_lw_indicator2, null);
					ImageView itemPicto = (ImageView) item.findViewById(R.id.itemPicto);
					TextView itemText = (TextView) item.findViewById(R.id.itemText);
					boolean state = prefs.getBoolean("leaveWifiState" + i, true);
					if(state == true)
					{
						itemPicto.setImageResource(R.drawable.dot_unlocked);
					}
					else
					{
						itemPicto.setImageResource(R.drawable.dot_locked);
					}	
					itemText.setText("");
					leaveWifiList.addView(item);
				}
				leaveWifiItem.setVisibility(View.VISIBLE);
			}
			else
			{
				leaveWifiItem.setVisibility(View.GONE);
			}
		}
		else
		{
			leaveWifiItem.setVisibility(View.GONE);
		}
	}	
	
	/**
	 * The smart-home button background is red while SensorFunctions reports smart-home on;
	 * otherwise it uses the normal background.
	 */
	private void checkSMActive()
	{
		if(SensorFunctions.isSmartHomeOn(getActivity().getApplicationContext()) == true)
		{
			smartHomeButtonContainer.setBackgroundResource(R.drawable.entry_background_red);
		}
		else
		{
			smartHomeButtonContainer.setBackgroundResource(R.drawable.entry_background);
		}
	}
	
	/** The long press that drags a camera, from the side list or from the plan, onto the plan. */
	private View.OnLongClickListener cameraDragListener(final int nMID)
	{
		// In edit mode the camera id goes into DrawingCameraMID, which the drop handler reads, and
		// the press returns false. When locked it shows a toast and returns true.
		return new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				if(prefs.getBoolean("CentralVibrateActive", false) == true)
				{
					vib.vibrate(30); 
				}
				
				if(prefs.getBoolean("individualDrawActive", false) == true)
				{ 
					drawingTextActive = false;
					drawingSensorActive = false;
					drawingCameraActive = true;
					prefs.edit().putInt("DrawingCameraMID", nMID).commit();
					ClipData data = ClipData.newPlainText("", "");
					DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
					v.startDrag(data, shadowBuilder, v, 0);
					
					return false;
				}
				else
				{
					Toast toast = Toast.makeText(getActivity().getApplicationContext(), R.string.no_drawing_locked_camera, Toast.LENGTH_LONG);
					toast.show();
					return true;
				}
			}
		};
	}

	/**
	 * Rebuilds both side lists for itemFloorName: cameras sorted by number, then AIS sensors in
	 * stored order, then regular sensors sorted by number. It then refreshes the counters and adds
	 * an empty-state row to any list that got no entries.
	 */
	private void setSensorList()
	{
		if(sensorsList != null)
		{
			try
			{
				sensorsList.removeAllViews();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		if(camerasList != null)
		{
			try
			{
				camerasList.removeAllViews();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		int camerasCount = prefs.getInt("camerasCount", 0);
	    ArrayList<String> camerasOrder = new ArrayList<String>();
		for (int i = 0; i < camerasCount; i++) 
		{
			
			// A camera with no floor name counts as being on floor 0.
			String currCRFloor = prefs.getString("cameraFloor" + i, "");
    		if(currCRFloor.equals(""))
    		{
    			currCRFloor = SensorFunctions.getFloorName(getActivity().getApplicationContext(), 0);
    		}

			if(currCRFloor.equals(itemFloorName))
			{
				int currCamera = prefs.getInt("cameraNo" + i, 0);
				String newCurrCamera = "" + currCamera;
				// Padding to three digits makes string order match number order for 0 to 999, so
				// "007" sorts before "012" and "121". parseInt below turns "007" back into 7.
				if(currCamera < 100)
				{
					if(currCamera < 10)
					{
						newCurrCamera = "00" + currCamera;
					}
					else
					{
						newCurrCamera = "0" + currCamera;
					}
				}
				camerasOrder.add(newCurrCamera);
			}
		}
		Collections.sort(camerasOrder, String.CASE_INSENSITIVE_ORDER);
		int cameraCount = 0;
		for (int i = 0; i < camerasOrder.size(); i++) 
		{	
			int currCamera = Integer.parseInt(camerasOrder.get(i));
			int cPos = SensorFunctions.getCameraPos(getActivity().getApplicationContext(), currCamera);
			View newRow = mainInflater.inflate(R.layout.floor_overview_line, mainContainer, false);
			View newCamera = mainInflater.inflate(R.layout.camera_item, mainContainer, false); 
			TextView floorEvent = (TextView) newRow.findViewById(R.id.floorEvent);
			TextView sensorsEmpty = (TextView) newRow.findViewById(R.id.sensorsEmpty);
			TextView camerasEmpty = (TextView) newRow.findViewById(R.id.camerasEmpty);
			TextView floorAlarmEmpty = (TextView) newRow.findViewById(R.id.floorAlarmEmpty);
			TextView floorEventEmpty = (TextView) newRow.findViewById(R.id.floorEventEmpty);
			
			View topLine = newCamera.findViewById(R.id.topLine);
			View bottomLine = newCamera.findViewById(R.id.bottomLine);
			
			// The top connector line is hidden on the first row and the bottom one on the last; a
			// single row loses both.
			if(i == 0)
			{
				topLine.setVisibility(View.GONE);
				if(i == camerasOrder.size() - 1)
				{
					bottomLine.setVisibility(View.GONE);
				}
			}
			else if(i == camerasOrder.size() - 1)
			{
				bottomLine.setVisibility(View.GONE);
			}
			floorEvent.setVisibility(View.GONE);
			sensorsEmpty.setVisibility(View.GONE);
			camerasEmpty.setVisibility(View.GONE);
			floorAlarmEmpty.setVisibility(View.GONE);
			floorEventEmpty.setVisibility(View.GONE);
			
			LinearLayout buttonSensor = (LinearLayout) newCamera.findViewById(R.id.buttonSensor);
			final ImageView sensorIcon = (ImageView) newCamera.findViewById(R.id.sensorIcon);
			TextView sensorText = (TextView) newCamera.findViewById(R.id.sensorText);
			TextView sensorTypeText = (TextView) newCamera.findViewById(R.id.sensorTypeText);
		
			final String nCaption = prefs.getString("cameraCaption" + cPos, "");
			final int nType = prefs.getInt("cameraType" + cPos, 0);
			int ncInt = currCamera;
			final int nMID = ncInt;
			// The shown number is the camera number minus 120, at least 1, padded to three digits:
			// 125 shows "005", and 100 is raised to 121 and shows "001". nMID keeps the original
			// value for the detail dialog and for dragging.
			String newNo = "";
			if(ncInt - 120 < 1)
			{
				ncInt = 120 + 1;
			}
			ncInt = ncInt - 120; 
	    	if(ncInt < 100)
	    	{
	    		if(ncInt < 10)
	    		{
	    			newNo = "00" + ncInt;
	    		}
	    		else
	    		{
	    			newNo = "0" + ncInt;
	    		}
	    	}
	    	else
	    	{
	    		newNo = "" + ncInt;
	    	}
	    	String typeText = "";
			if(nType == 2)
    		{
    			typeText = getString(R.string.camera_type_door);
    		}
			else
			{
				typeText = getString(R.string.camera_type_bts);
			}
			
			sensorIcon.setImageResource(R.drawable.picto_camera2);
	        sensorText.setText(nCaption + " (" + newNo + ")");
	        sensorTypeText.setText(typeText);

			// Tapping the icon only gives haptic feedback; a long press on the same icon starts
			// the drag.
			sensorIcon.setOnClickListener(new View.OnClickListener()
			{
			    @Override 
			    public void onClick(View v) 
			    {    
					if(prefs.getBoolean("CentralVibrateActive", false) == true)
		    		{
						vib.vibrate(30); 
		    		}

			    }
			});
	        
	        sensorIcon.setOnLongClickListener(cameraDragListener(nMID));
		        
	        buttonSensor.setOnClickListener(new View.OnClickListener()
	    	{
				@Override
				public void onClick(View v)
				{
					if(prefs.getBoolean("CentralVibrateActive", false) == true)
		    		{
						vib.vibrate(30); 
		    		}
					
					((MainActivity)getActivity()).showCameraDetail(nMID, true);
				}
			});
	        
	        // A long press on the row, rather than the icon, only shows a hint to drag the icon
	        // instead.
	        buttonSensor.setOnLongClickListener(new View.OnLongClickListener()
	    	{
				@Override
				public boolean onLongClick(View v)
				{
					if(prefs.getBoolean("CentralVibrateActive", false) == true)
		    		{
						vib.vibrate(30); 
		    		}
								
					Toast toast = Toast.makeText(getActivity().getApplicationContext(), R.string.drag_camera_icon_info, Toast.LENGTH_LONG);
					toast.show();
					return true;
				}
			});
	        
	        camerasList.addView(newCamera);
	        cameraCount++;
		}	
		    
		int aisSensorCount = prefs.getInt("aisSensorCount", 0);
		// Counts all listed sensors (AIS and regular)
	    int sensorCounter = 0;
		for (int i = 0; i < aisSensorCount; i++) 
		{
			String nFloor = prefs.getString("aisSensor" + i + "Floor", "");
			boolean showSensor = false;
			
			if(nFloor.equals(itemFloorName))
			{
				showSensor = true;
			}
			
			if(showSensor == true)
			{
				View newRow = mainInflater.inflate(R.layout.floor_overview_line, mainContainer, false);
				View newEntry = mainInflater.inflate(R.layout.sensor_item_ais2, mainContainer, false); 
				TextView floorEvent = (TextView) newRow.findViewById(R.id.floorEvent);
				TextView sensorsEmpty = (TextView) newRow.findViewById(R.id.sensorsEmpty);
				TextView camerasEmpty = (TextView) newRow.findViewById(R.id.camerasEmpty);
				TextView floorAlarmEmpty = (TextView) newRow.findViewById(R.id.floorAlarmEmpty);
				TextView floorEventEmpty = (TextView) newRow.findViewById(R.id.floorEventEmpty);
				
				View topLine = newEntry.findViewById(R.id.topLine);
				View bottomLine = newEntry.findViewById(R.id.bottomLine);
				
				// An AIS row hides its top line only if it is the first sensor row. Its bottom
				// line is always hidden.
				if(sensorCounter == 0)
				{
					topLine.setVisibility(View.GONE);
				}
				bottomLine.setVisibility(View.GONE);
				floorEvent.setVisibility(View.GONE);
				sensorsEmpty.setVisibility(View.GONE);
				camerasEmpty.setVisibility(View.GONE);
				floorAlarmEmpty.setVisibility(View.GONE);
				floorEventEmpty.setVisibility(View.GONE);
				
				LinearLayout buttonSensor = (LinearLayout) newEntry.findViewById(R.id.buttonSensor);
				final ImageView sensorIcon = (ImageView) newEntry.findViewById(R.id.sensorIcon);
				TextView sensorText = (TextView) newEntry.findViewById(R.id.sensorText);
				TextView sensorCount = (TextView) newEntry.findViewById(R.id.entry_count);
				TextView sensorTypeText = (TextView) newEntry.findViewById(R.id.sensorTypeText);
				
				RelativeLayout statusTemperatureContainer = (RelativeLayout) newEntry.findViewById(R.id.statusTemperatureContainer);
				RelativeLayout statusHumidityContainer = (RelativeLayout) newEntry.findViewById(R.id.statusHumidityContainer);
				RelativeLayout statusDaylightContainer = (RelativeLayout) newEntry.findViewById(R.id.statusDaylightContainer);
				final ImageView statusTemperatureIcon = (ImageView) newEntry.findViewById(R.id.statusTemperatureIcon);
				final ImageView statusHumidityIcon = (ImageView) newEntry.findViewById(R.id.statusHumidityIcon);
				final ImageView statusDaylightIcon = (ImageView) newEntry.findViewById(R.id.statusDaylightIcon);
				TextView statusTemperatureText = (TextView) newEntry.findViewById(R.id.statusTemperatureText);
				TextView statusHumidityText = (TextView) newEntry.findViewById(R.id.statusHumidityText);
				LinearLayout statusContainer = (LinearLayout) newEntry.findViewById(R.id.statusContainer);
				RelativeLayout modeText = (RelativeLayout) newEntry.findViewById(R.id.modeText);
				ImageView modeIcon = (ImageView) newEntry.findViewById(R.id.modeIcon);
				RelativeLayout settingIcon = (RelativeLayout) newEntry.findViewById(R.id.aisSetting);
				
				boolean sTemp = prefs.getBoolean("aisSensor" + i + "TempEnabled", true);
				boolean sHum = prefs.getBoolean("aisSensor" + i + "HumEnabled", true);
				boolean sLight = prefs.getBoolean("aisSensor" + i + "LightEnabled", true);
				
				final int nMID = prefs.getInt("aisSensor" + i + "MID", 0);
				final String nCaption = prefs.getString("aisSensor" + i + "Caption", "");
				String nFloor2 = prefs.getString("aisSensor" + i + "Floor", "");
				int nMode2 = prefs.getInt("aisSensor" + i + "Mode", 2);
				String typeText = SensorFunctions.getTypeText(getActivity().getApplicationContext(), 41);
				boolean sensorActive = prefs.getBoolean("aisSensor" + i + "Enabled", true);
				// Mode 3 dims the whole status block to 10% and shows the mode text. Other modes
				// keep the block at full alpha and dim each disabled reading to 50%; for daylight
				// this applies to the icon, not its container.
				if(nMode2 == 3)
				{
					modeIcon.setImageResource(R.drawable.circle_smode_dark);
					statusContainer.setAlpha(0.1f);
					modeText.setVisibility(View.VISIBLE);
					statusTemperatureContainer.setAlpha(1.0f);
					statusHumidityContainer.setAlpha(1.0f);
					statusDaylightContainer.setAlpha(1.0f);
				}
				else
				{
					modeIcon.setImageResource(R.drawable.circle_rmode_dark);
					statusContainer.setAlpha(1.0f);
					modeText.setVisibility(View.GONE);
					
					if(sTemp == true)
					{
						statusTemperatureContainer.setAlpha(1.0f);
					}
					else
					{
						statusTemperatureContainer.setAlpha(0.5f);
					}
					if(sHum == true)
					{
						statusHumidityContainer.setAlpha(1.0f);
					}
					else
					{
						statusHumidityContainer.setAlpha(0.5f);
					}
					if(sLight == true)
					{
						statusDaylightIcon.setAlpha(1.0f);
					}
					else
					{
						statusDaylightIcon.setAlpha(0.5f);
					}
				}
				// The AIS number is padded to two digits and marked with "A": 4 becomes "04A".
				String newNo = "" + nMID;
				
				if(newNo.length() < 3)
	    		{
					if(newNo.length() < 2)
		    		{
						newNo = "0" + newNo;
		    		}
					else
					{
						newNo = "" + newNo;
					}
	    		}
				newNo = newNo + "A";

				sensorCount.setVisibility(View.GONE);
				aisSensorCounters.add(sensorCount);
				aisSensorCountersSensors.add(nMID);
				
				final MainActivity mAct = (MainActivity) getActivity();
				
				if(sensorActive == true)
				{
					sensorIcon.setImageResource(SensorFunctions.getSensorIcon(getActivity().getApplicationContext(), 41, 1));
				}
				else
				{
					sensorIcon.setImageResource(SensorFunctions.getSensorIcon(getActivity().getApplicationContext(), 41, 0));
				}
			    sensorText.setText(nCaption + " (" + newNo + ")");
			    sensorTypeText.setText(typeText);
			    
			    String tempValueString = "";
			    String humValueString = "";
			    
			    int tempValue = prefs.getInt("aisSensor" + i + "TempValue", 0);
			    int humValue = prefs.getInt("aisSensor" + i + "HumValue", 0);
			    int lightValue = prefs.getInt("aisSensor" + i + "LightValue", 0);
			    
			    // Appends the degree sign and C to the temperature, and % to the humidity.
			    tempValueString = tempValue + "\u00b0C";
			    humValueString = humValue + "%";
			    
			    /*
			     * Ergebnisse der AIS Sensoren anzeigen
			     */
			    
			    if(sTemp == true)
			    {
			    	statusTemperatureText.setText(tempValueString);
			    }
			    else
			    {
			    	statusTemperatureText.setText("");
			    }
			    if(sHum == true)
			    {
			    	statusHumidityText.setText(humValueString);
			    }
			    else
			    {
			    	statusHumidityText.setText("");
			    }
			    
			    Log.e("LastValLight", lightValue + " | " + sLight);
			    if(sLight == true)
			    {
			    	statusDaylightIcon.setImageResource(GeneralFunctions.getAISDaylightValueIcon(lightValue));
			    }
			    else
			    {
			    	statusDaylightIcon.setImageResource(R.drawable.picto_lightcircle_full);
			    }
				
				// Both the settings area and the icon write AlarmtabPausing true and then open a
				// separate app through GeneralFunctions.openApp.
				settingIcon.setOnClickListener(new View.OnClickListener()
		    	{
					@Override
					public void onClick(View v)
					{
						if(prefs.getBoolean("CentralVibrateActive", false) == true)
			    		{
							vib.vibrate(30); 
			    		}
						
				        prefs.edit().putBoolean("AlarmtabPausing", true).commit();
	  		    		
	  		    		GeneralFunctions.openApp(getActivity().getApplicationContext(), "com.obrirex.all_in_sensor");
					}
				});
				
				sensorIcon.setOnClickListener(new View.OnClickListener()
		    	{
					@Override
					public void onClick(View v)
					{
						if(prefs.getBoolean("CentralVibrateActive", false) == true)
			    		{
							vib.vibrate(30); 
			    		}
						
				        prefs.edit().putBoolean("AlarmtabPausing", true).commit();
	  		    		
	  		    		GeneralFunctions.openApp(getActivity().getApplicationContext(), "com.obrirex.all_in_sensor");
					}
				});
				
				// In edit mode the drag stores nMID - 99, so AIS sensor 4 is stored as -95.
				// drawOverlay turns that back into 4 by adding 99 and labels it "04A".
				sensorIcon.setOnLongClickListener(new View.OnLongClickListener()
		    	{
					@Override
					public boolean onLongClick(View v)
					{
						if(prefs.getBoolean("CentralVibrateActive", false) == true)
		    		{
			    		vib.vibrate(30); 
		    		}

						
						if(prefs.getBoolean("individualDrawActive", false) == true)
						{ 
					    	drawingTextActive = false;
					    	drawingCameraActive = false;
					    	drawingSensorActive = true;
					    	prefs.edit().putInt("DrawingSensorMID", (nMID - 99)).commit();
					    	Log.e("DrawMID", "" + (nMID - 99));
					    	ClipData data = ClipData.newPlainText("", "");
			                DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
			                v.startDrag(data, shadowBuilder, v, 0);
			                return false;
						}
						else
						{
							Toast toast = Toast.makeText(getActivity().getApplicationContext(), R.string.no_drawing_locked_sensor, Toast.LENGTH_LONG);
							toast.show();
							return true;
						}
					}
				});
				// AIS icons also take drops, handled by the same code as the canvas.
				sensorIcon.setOnDragListener(new MyDragListener());
				buttonSensor.setOnClickListener(new View.OnClickListener()
		    	{
					@Override
					public void onClick(View v)
					{
						if(prefs.getBoolean("CentralVibrateActive", false) == true)
			    		{
							vib.vibrate(30); 
			    		}
						
						((MainActivity)getActivity()).showSensorInfo(nMID, 41, true);
					}
				});
				
				buttonSensor.setOnLongClickListener(new View.OnLongClickListener()
		    	{
					@Override
					public boolean onLongClick(View v)
					{
						if(prefs.getBoolean("CentralVibrateActive", false) == true)
			    		{
							vib.vibrate(30); 
							
			    		}
						
						Toast toast = Toast.makeText(getActivity().getApplicationContext(), R.string.drag_sensor_icon_info, Toast.LENGTH_LONG);
						toast.show();
						return true;
					}
				});
				
				sensorsList.addView(newEntry);
				sensorCounter++;
			}
		}
	    
    	// Regular sensor ids are padded only below 10 before the string sort, so 7, 30 and 12 are
    	// ordered as "07", "12", "30".
    	int sensorCount = prefs.getInt("sensorCount", 0);
    	ArrayList<String> sensorOrder = new ArrayList<String>();
		for (int i = 0; i < sensorCount; i++) 
		{
			String nFloor = prefs.getString("sensor" + i + "Floor", "");
			int nType = prefs.getInt("sensor" + i + "Type", 0);
			boolean showSensor = false;

			if(nFloor.equals(itemFloorName))
			{
				showSensor = true;
			}
			
			if(showSensor == true)
			{
				int currSensor = prefs.getInt("sensor" + i + "MID", 0);
				String newCurrSensor = "" + currSensor;
				if(currSensor < 10)
				{
					newCurrSensor = "0" + currSensor;
				}
				sensorOrder.add(newCurrSensor);
			}
		}
		Collections.sort(sensorOrder, String.CASE_INSENSITIVE_ORDER);
		for (int i = 0; i < sensorOrder.size(); i++) 
		{	
			int currSensor = Integer.parseInt(sensorOrder.get(i));
			int cPos = SensorFunctions.getSensorPos(getActivity().getApplicationContext(), currSensor);
			View newRow = mainInflater.inflate(R.layout.floor_overview_line, mainContainer, false);
			View newEntry = mainInflater.inflate(R.layout.sensor_item3, mainContainer, false);
			TextView floorEvent = (TextView) newRow.findViewById(R.id.floorEvent);
			TextView sensorsEmpty = (TextView) newRow.findViewById(R.id.sensorsEmpty);
			TextView camerasEmpty = (TextView) newRow.findViewById(R.id.camerasEmpty);
			TextView floorAlarmEmpty = (TextView) newRow.findViewById(R.id.floorAlarmEmpty);
			TextView floorEventEmpty = (TextView) newRow.findViewById(R.id.floorEventEmpty);
			
			View topLine = newEntry.findViewById(R.id.topLine);
			View bottomLine = newEntry.findViewById(R.id.bottomLine);
			
			// sensorCounter already includes AIS rows, so the first regular row hides its top line
			// only when no AIS rows precede it.
			if(sensorCounter == 0)
			{
				topLine.setVisibility(View.GONE);
				if(i == sensorOrder.size() - 1)
				{
					bottomLine.setVisibility(View.GONE);
				}
			}
			else if(i == sensorOrder.size() - 1)
			{
				bottomLine.setVisibility(View.GONE);
			}
			floorEvent.setVisibility(View.GONE);
			sensorsEmpty.setVisibility(View.GONE);
			camerasEmpty.setVisibility(View.GONE);
			floorAlarmEmpty.setVisibility(View.GONE);
			floorEventEmpty.setVisibility(View.GONE);
			
			LinearLayout buttonSensor = (LinearLayout) newEntry.findViewById(R.id.buttonSensor);
			final ImageView sensorIcon = (ImageView) newEntry.findViewById(R.id.sensorIcon);
			TextView sensorText = (TextView) newEntry.findViewById(R.id.sensorText);
			TextView sensorCountText = (TextView) newEntry.findViewById(R.id.entry_count);
			TextView sensorTypeText = (TextView) newEntry.findViewById(R.id.sensorTypeText);
			
			String nCaption = prefs.getString("sensor" + cPos + "Caption", "");
			String nAddress = prefs.getString("sensor" + cPos + "Address", "");
			int nType = prefs.getInt("sensor" + cPos + "Type", 0);
			String typeText = SensorFunctions.getTypeText(getActivity().getApplicationContext(), nType);
			
			// A missing state counts as 1, which selects the icon variant passed 1 to
			// getSensorIcon.
			int cState = prefs.getInt("sensor" + cPos + "State", 1);
			
			String newNo = "" + currSensor;
			
			sensorCounters.add(sensorCountText);
			sensorCountersSensors.add(currSensor);
			
			if(newNo.length() < 3)
    		{
				if(newNo.length() < 2)
	    		{
					newNo = "0" + newNo;
	    		}
				else
				{
					newNo = "" + newNo;
				}
    		}
			final MainActivity mAct = (MainActivity) getActivity();
			if(cState == 1)
			{
				sensorIcon.setImageResource(SensorFunctions.getSensorIcon(getActivity().getApplicationContext(), nType, 1));
			}
			else
			{
				sensorIcon.setImageResource(SensorFunctions.getSensorIcon(getActivity().getApplicationContext(), nType, 0));
			}
	        sensorText.setText(nCaption + " (" + newNo + ")");
	        sensorTypeText.setText(typeText);
	
			// A tap toggles the sensor through MainActivity.switchSensorState, using the state it
			// returns for the icon and the toast. The canvas and overlay are then redrawn with
			// mark false, so views with id 3 are kept.
			sensorIcon.setOnClickListener(new View.OnClickListener()
			{
			    @Override
			    public void onClick(View v) 
			    {   
			    	if(prefs.getBoolean("CentralVibrateActive", false) == true)
		    		{
						vib.vibrate(30); 
		    		}
					
					final MainActivity mAct = (MainActivity) getActivity();
					final int newCuState = mAct.switchSensorState(cPos);

					int iconRes = 0;
					String state = "";
					if(newCuState == 1)
					{
						iconRes = SensorFunctions.getSensorIcon(getActivity().getApplicationContext(), nType, 1);
						state = getResources().getString(R.string.activated);
					}
					else
					{
						iconRes = SensorFunctions.getSensorIcon(getActivity().getApplicationContext(), nType, 0);
						state = getResources().getString(R.string.deactivated);
					}
					
					sensorIcon.setImageResource(iconRes);
					
					String toastText = getResources().getString(R.string.sensor) + " " + nCaption.toUpperCase() + " " + state;
					Toast toast = Toast.makeText(getActivity().getApplicationContext(), toastText, Toast.LENGTH_SHORT);
					toast.show();
					
					drawView.refreshDraw();
					drawOverlay(floorPos, false);
			    }
			});
			
			// In edit mode the long press drags this sensor using its real id; when locked it
			// shows a toast and consumes the press.
			sensorIcon.setOnLongClickListener(new View.OnLongClickListener()
	    	{
				@Override
				public boolean onLongClick(View v)
				{
					if(prefs.getBoolean("CentralVibrateActive", false) == true)
		    		{
			    		vib.vibrate(30); 
		    		}

					if(prefs.getBoolean("individualDrawActive", false) == true)
					{ 
				    	drawingTextActive = false;
				    	drawingCameraActive = false;
				    	drawingSensorActive = true;
				    	prefs.edit().putInt("DrawingSensorMID", currSensor).commit();
				    	ClipData data = ClipData.newPlainText("", "");
		                DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
		                v.startDrag(data, shadowBuilder, v, 0);
		                return false;
					}
					else
					{
						Toast toast = Toast.makeText(getActivity().getApplicationContext(), R.string.no_drawing_locked_sensor, Toast.LENGTH_LONG);
						toast.show();
						return true;
					}
				}
			});

			buttonSensor.setOnClickListener(new View.OnClickListener()
	    	{
				@Override
				public void onClick(View v)
				{
					if(prefs.getBoolean("CentralVibrateActive", false) == true)
		    		{
						vib.vibrate(30); 
		    		}
					
					((MainActivity)getActivity()).showSensorInfo(currSensor, 0, true);
				}
			});
			
			buttonSensor.setOnLongClickListener(new View.OnLongClickListener()
	    	{
				@Override
				public boolean onLongClick(View v)
				{
					if(prefs.getBoolean("CentralVibrateActive", false) == true)
		    		{
						vib.vibrate(30); 
		    		}
					
					Toast toast = Toast.makeText(getActivity().getApplicationContext(), R.string.drag_sensor_icon_info, Toast.LENGTH_LONG);
					toast.show();

					return true;
				}
			});
	        
	        sensorsList.addView(newEntry);
	        sensorCounter++;
		}
		// Counters are filled only after all rows exist, because setSensorCounters walks the lists
		// built in the loop above.
		setSensorCounters();
		
		// Counts both AIS and regular rows, so "no sensors" appears only when neither kind is on
		// this floor.
		if(sensorCounter < 1)
		{
			View newRow = mainInflater.inflate(R.layout.floor_overview_line, mainContainer, false);
			TextView floorEvent = (TextView) newRow.findViewById(R.id.floorEvent);
			TextView sensorsEmpty = (TextView) newRow.findViewById(R.id.sensorsEmpty);
			TextView camerasEmpty = (TextView) newRow.findViewById(R.id.camerasEmpty);
			TextView floorAlarmEmpty = (TextView) newRow.findViewById(R.id.floorAlarmEmpty);
			TextView floorEventEmpty = (TextView) newRow.findViewById(R.id.floorEventEmpty);
			
			floorEvent.setVisibility(View.GONE);
			sensorsEmpty.setVisibility(View.VISIBLE);
			camerasEmpty.setVisibility(View.GONE);
			floorAlarmEmpty.setVisibility(View.GONE);
			floorEventEmpty.setVisibility(View.GONE);
			
			sensorsList.addView(newRow);
		}
		if(cameraCount < 1)
		{
			View newRow = mainInflater.inflate(R.layout.floor_overview_line, mainContainer, false);
			TextView floorEvent = (TextView) newRow.findViewById(R.id.floorEvent);
			TextView sensorsEmpty = (TextView) newRow.findViewById(R.id.sensorsEmpty);
			TextView camerasEmpty = (TextView) newRow.findViewById(R.id.camerasEmpty);
			TextView floorAlarmEmpty = (TextView) newRow.findViewById(R.id.floorAlarmEmpty);
			TextView floorEventEmpty = (TextView) newRow.findViewById(R.id.floorEventEmpty);
			
			floorEvent.setVisibility(View.GONE);
			sensorsEmpty.setVisibility(View.GONE);
			camerasEmpty.setVisibility(View.VISIBLE);
			floorAlarmEmpty.setVisibility(View.GONE);
			floorEventEmpty.setVisibility(View.GONE);
			
			camerasList.addView(newRow);
		}

	}
	
	/**
	 * Adds one sidebar entry per floor. The current floor uses the active layout and gets no click
	 * handler; the others save the scroll position and switch to their floor. Entry heights are
	 * finished later by a one-time layout listener, after the list has been measured.
	 */
	void setFloorList()
	{
		int floors = prefs.getInt("floorCount", 0);
		
		floorList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
		{
		    @Override
		    @SuppressWarnings("deprecation")
		    public void onGlobalLayout() 
		    {
		    	// The listener removes itself first, so setFloorListHeights runs only after the
		    	// first layout.
		    	floorList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		    	setFloorListHeights();
		    }
		});
		
		for(int i = 0; i < floors; i++) 
		{
			String currFloor = prefs.getString("floorName" + i, ""); 
			String currFloorCaption = prefs.getString("floorNameCaption" + i, "");
			int currFloorView = prefs.getInt("floorView" + i, 0);

			MainActivity mAct = (MainActivity) getActivity();
			Drawable floorIcon = null;
			String viewText = "";
			// A floorView of 0 shows the flat-list icon and text; any other value shows the plan
			// icon.
			if(currFloorView == 0)
			{
				viewText = getResources().getString(R.string.switch_floor_flat);
				floorIcon = getResources().getDrawable(R.drawable.picto_floor_list);
			}
			else
			{
				viewText = getResources().getString(R.string.switch_floor_individual);
				floorIcon = getResources().getDrawable(R.drawable.picto_floor_individual);
			}
			
			int newPos = i;
			
			View entry = null;
			if(floorPos == i)
			{
				entry = mainInflater.inflate(R.layout.overview_entry_active, mainContainer, false);
			}
			else
			{
				entry = mainInflater.inflate(R.layout.overview_entry, mainContainer, false);
			}
			
			TextView entryTitle = (TextView) entry.findViewById(R.id.entryTitle);
			TextView entrySubtitle = (TextView) entry.findViewById(R.id.entrySubtitle);
			ImageView entryPicto = (ImageView) entry.findViewById(R.id.entryPicto);
			TextView entryPictoTitle = (TextView) entry.findViewById(R.id.pictoTitle);		
			
			// Full mode shows caption and view type as title and subtitle; shrunk mode shows only
			// the caption under the picture.
			if(!prefs.getBoolean("FloorOverviewShrinked", true))
			{
				entryTitle.setText(currFloorCaption);
				entrySubtitle.setText(viewText);
			}
			else
			{
				entryPictoTitle.setText(currFloorCaption);
			}

			entryPicto.setImageDrawable(floorIcon);
			
			if(floorPos != i)
			{
				entry.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View v) 
					{
						if(prefs.getBoolean("CentralVibrateActive", false) == true)
			    		{
							vib.vibrate(30); 
			    		}
						
						((MainActivity)getActivity()).floorOverviewScrollPos = scrollFloor;
						((MainActivity)getActivity()).SelectItem(MainActivity.PAGE_FLOORS_SINGLE, newPos, true);
					}
				});
			}
				
			floorList.addView(entry);
		}
		// Runs before the layout listener fires, so setFloorListHeights already sees the reduced
		// height of 1137 on that device family.
		if(getDeviceName().toLowerCase().equals("teclast") && screenHeight > 1200)
		{
			screenHeight = 1137;
		}
	}
	
	/**
	 * Adds an empty filler entry to the floor sidebar so the list reaches the bottom of the
	 * screen. It then shows the shrink or expand button that matches the current mode and restores
	 * the saved scroll.
	 */
	void setFloorListHeights()
	{
		int floors = prefs.getInt("floorCount", 0);
		int heightList = screenHeight;
		heightList = heightList - 14;
		// The per-entry height is chosen by manufacturer, density and API level, and the first
		// matching branch wins. It is used only when the list is taller than the screen.
		int height = 125;
		if(getDeviceName().toLowerCase().equals("samsung") && Build.VERSION.SDK_INT >= 27)
		{
			height = 200;
			int densityDpi = getResources().getDisplayMetrics().densityDpi;
		}
		else
		{
			if(getDeviceName().toLowerCase().equals("samsung"))
			{
				height = 200;
			}
			else
			{
				if(getDeviceName().toLowerCase().equals("lephone"))
				{
					height = 100;
				}
				else
				{
					if(getDeviceName().toLowerCase().equals("bluetosec"))
					{
						height = 105;
					}
					else if(getDeviceName().toLowerCase().equals("wd"))
					{				
						height = 120;
					}
					else
					{
						if(getDeviceName().toLowerCase().equals("teclast") && getResources().getDisplayMetrics().densityDpi >= 240)
						{
							height = 125;
						}
						else
						{
							if(getDeviceName().toLowerCase().equals("teclast"))
							{
								height = 125;
							}
							else
							{
								if(getDeviceName().toLowerCase().equals("jlinksz"))
								{
									height = 78;
								}
								else
								{
									if(getDeviceName().toLowerCase().equals("alps") && getResources().getDisplayMetrics().densityDpi > 300)
									{
										height = 140;
									}
									else
									{	
										if(getResources().getDisplayMetrics().densityDpi > 230 && Build.VERSION.SDK_INT >= 21)
										{
											height = 80;
										}
										else
										{
											if(getResources().getDisplayMetrics().densityDpi > 230 && Build.VERSION.SDK_INT >= 23)
											{
												height = 122;
											}
											else if(getResources().getDisplayMetrics().densityDpi > 250)
											{
												height = 122;
											}
											else
											{
												height = 125;
											}
										}
								
									}
								}
							}
						}
					}
				}
			}
		}
		
		int actionBarHeight = 0;
		// If getActionBar() returns null, the call throws, the exception is swallowed and
		// actionBarHeight stays 0.
		try
		{
			heightList = heightList - (floors * height);
			actionBarHeight = getActivity().getActionBar().getHeight();
		} 
		catch (Exception e) {}

		int lHeight = floorList.getHeight();
		// The filler height is whatever the screen leaves: a screen height of 1200, a list of 800
		// and an action bar of 64 give 336.
		int rest = screenHeight - lHeight - actionBarHeight;
		
		Log.e("FloorHeight", "_" + lHeight);
		Log.e("ScreenHeight", "_" + screenHeight);
		
		// When the list is already taller than the screen, the overview is capped at screen height
		// minus 100, and the filler gets one entry height.
		if(rest < 0)
		{
			ViewGroup.LayoutParams params = floorOverview.getLayoutParams();
			int newSHeight = screenHeight - 100;
			params.height = newSHeight;
			floorOverview.setLayoutParams(params);
			rest = height;
		}
		
		// Inflated without a parent. addView then gives it default layout params, so
		// getLayoutParams below is not null.
		View entry2 = mainInflater.inflate(R.layout.overview_entry_empty, null);
		floorList.addView(entry2);
		
		ViewGroup.LayoutParams params = entry2.getLayoutParams();
    	params.height = rest;
    	entry2.setLayoutParams(params);
    	
    	// Only pages with a plan get a mode-switch button, and it offers the mode opposite to the
    	// current one.
    	if(floorPos >= 0)
		{
	    	if(prefs.getBoolean("FloorOverviewShrinked", true) == true)
			{
				expandView.setVisibility(View.VISIBLE);
			}
			else
			{
				shrinkView.setVisibility(View.VISIBLE);
			}
		}
		
		int scrollPos = ((MainActivity)getActivity()).floorOverviewScrollPos;
		floorOverviewScroll.scrollTo(0, scrollPos);
	}
}
