/*
 * Shows one camera's stream full-screen in a web view. onCreate uses the "cameraPos" intent extra
 * as the suffix for the "AlarmTab_Prefs" keys, reads that camera's settings, builds the caption
 * and wires the back button. onStart loads a bundled HTML page and, once it finishes, calls its
 * writeVideo JavaScript function with the camera type, address and orientation. onStop blanks the
 * page and onDestroy destroys the web view, so each return to the foreground runs onStart and
 * starts the stream again.
 */
package com.obrirex.alarmtab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.Vibrator;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

@SuppressLint("NewApi")
public class CameraVideoActivity extends Activity implements SurfaceHolder.Callback 
{	
	public static final String TAG = "CameraVideoActivity";
	public static final String APP_PATH_SD_CARD = "/";
    public static final int SERVERPORT = 8080;
    public static String SERVERIP = "192.168.2.99";
    /**
     * Fallback address used when no "cameraIPAddress" key is stored for this position.
     */
    public static String DEFAULT_IP = "127.0.0.1";

	SharedPreferences prefs;
	
	public static final int STATE_SPEAKER_ON = 1;
	public static final int STATE_SPEAKER_OFF = 0;

	public static final int TYPE_SPEAKER_BT = 1;
	public static final int TYPE_SPEAKER_QUITTIER = 2;
	
	private WebView webView;

	private VideoView myVideoView;
	
	private String 		cameraName = null;
	private int	   		cameraNo;
	private int	   		cameraPos;
	private int	   		cameraType;
	private int	   		cameraOrientation;
	private String 		cameraAddress = null;
	private String 		cameraNameCaption = null;

	private TextView		cameraNameText;
	private FrameLayout		buttonBack;
	
	MediaPlayer mp;
	
	private boolean videoPlaying = false;
	private Vibrator vib;
	Socket clientSocket;
	
    private InetAddress IPAddress;
	
   	private ParcelFileDescriptor pfd;
	private MediaPlayer mMediaPlayer;
    private SurfaceHolder holder;
    private SurfaceView mPreview;
	
	/**
	 * INITIALISATION
	 * Set-up layout views and variables
	 */
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Same preference file that CamerasActivity fills; per-camera keys end in the list
        // position, e.g. "cameraNo0" for the first row.
        prefs = this.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        vib = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);       

    	// Full-screen and keep-screen-on stay in effect while the stream is shown.
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
    			WindowManager.LayoutParams.FLAG_FULLSCREEN);

	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // setNavigationBarColor exists only from API 21 onward, so older devices skip the
        // transparent bar and the no-limits layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{ 	    	
	    	getWindow().setNavigationBarColor(getResources().getColor(android.R.color.transparent));
	    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	    
       	getWindow().getDecorView().setSystemUiVisibility(0);

        // Setup views and layout from XML files
        setContentView(R.layout.camera_video_activity);

        Intent intent = getIntent();  
        cameraPos = 0;
    	// Without the extra, position 0 is used, so the first configured camera is shown.
    	if (intent.hasExtra("cameraPos"))
    	{
    		cameraPos = intent.getExtras().getInt("cameraPos");
    	}
        cameraNo = prefs.getInt("cameraNo"+cameraPos, 1);
        
        // Set the camera name (three digits, at least 001)
        int cameraNumber = cameraNo - 120;
        // Example: cameraNo 125 gives 5, shown as "005"; the default 1 gives -119, clamped to 1,
        // so "001"; 1120 and above give four digits with no padding.
        if (cameraNumber < 1)
        {
        	cameraNumber = 1;
        }
        cameraName = "" + cameraNumber;
        if (cameraName.length() < 3)
        {
        	if (cameraName.length() < 2)
        	{
        		cameraName = "00" + cameraNumber;
        	}
        	else
        	{
        		cameraName = "0" + cameraNumber;
        	}
        }

        // With nothing stored the caption reads "Test (001)".
        cameraNameCaption = prefs.getString("cameraCaption"+cameraPos, "Test") + " (" + cameraName + ")";
        cameraAddress = prefs.getString("cameraIPAddress"+cameraPos, DEFAULT_IP);
        cameraType = prefs.getInt("cameraType"+cameraPos, 1);
        cameraOrientation = prefs.getInt("cameraOrientation"+cameraPos, 0);
        
        String cameraTypeText = getString(R.string.camera_type_bts);
        // Type 2 forces orientation 1 whatever is stored; every other type keeps the stored
        // orientation and the bts label.
        if (cameraType == 2)
        {
        	cameraTypeText = getString(R.string.camera_type_door);
        	cameraOrientation = 1;
        }
        
	    // BACK BUTTON ------------------
		buttonBack = (FrameLayout) findViewById(R.id.buttonLeft);
	    buttonBack.setOnClickListener(new View.OnClickListener()
		{
		    @Override
		      public void onClick(View arg0)
		    {
		        finish();
		        overridePendingTransition(R.animator.push_left_in_fast, R.animator.push_right_out_fast);
		    }
		});
	    // Raised above the web view so it stays clickable over the stream.
	    buttonBack.bringToFront();
	    
	    webView = (WebView) findViewById(R.id.webView);    
	    
	    // TITLE CAPTION
	    cameraNameText = (TextView) findViewById(R.id.cameraName);
	    // Caption in upper case on the first line, camera type on the second.
	    cameraNameText.setText(cameraNameCaption.toUpperCase() + "\n" + cameraTypeText);
	    cameraNameText.bringToFront();

	}

	@Override 
    protected void onPostCreate(Bundle state)
	{
	   super.onPostCreate(state);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override 
    protected void onStop()
	{
		// The stream stops here; the web view stays for onStart, which loads the page again
		// when the activity is shown again, and is destroyed with the activity.
		if (webView != null)
		{
			webView.clearCache(true);
			webView.loadUrl("about:blank");
		}
		
		super.onStop();
	}

    @Override
    protected void onDestroy()
    {
        if (webView != null)
        {
            // Nulled after destroy so no later call reaches a destroyed web view.
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
        Log.e("OnDestroy", "true");
    }
    
	@Override
	public void onBackPressed()
	{	        
		super.onBackPressed();
		overridePendingTransition(R.animator.push_left_in_fast, R.animator.push_right_out_fast);
	}

    @Override        
    protected void onResume()
    {
        super.onResume();
    }
    
    @Override 
    protected void onStart()
    {
        super.onStart();

	    // Looked up again on each start, so the settings and client below are applied before every
	    // page load.
	    webView = (WebView) findViewById(R.id.webView);
	    
	    webView.getSettings().setBuiltInZoomControls(false);
	    webView.getSettings().setJavaScriptEnabled(true);

	    // Start the video stream once the page has loaded
   	    webView.setWebViewClient(new WebViewClient()
   	    {
   	        public void onPageFinished(WebView view, String url)
   	        {
   	            super.onPageFinished(view, url);	   	            
   	            // All four arguments are passed as quoted strings, e.g. type 1, orientation 0
   	            // gives writeVideo('1','<address>','0','0').
   	            view.loadUrl("javascript:writeVideo('"+cameraType+"','"+cameraAddress+"','"+cameraOrientation+"'" + ",'0');");  	            
   	        }
   	    });
   	    
   	    // Triggers onPageFinished above, which then starts the stream.
   	    webView.loadUrl("file:///android_asset/camera/cameraview_cameravideoactivity.html");

    }

	/**
	 * Wraps the connected socket in a file descriptor and gives it to a new MediaPlayer that draws
	 * on holder; with no socket nothing happens, and IO errors are only printed.
	 */
	private void startVideo()
	{
    	if (clientSocket != null)
    	{
    		mp = new MediaPlayer();
    		try 
    		{
          		ParcelFileDescriptor pfd = ParcelFileDescriptor.fromSocket(clientSocket);
          		pfd.getFileDescriptor().sync();

          		mp.setDataSource(pfd.getFileDescriptor());
          		
          		// MediaPlayer lets the caller close the descriptor once setDataSource returns.
          		pfd.close();
          		
    			
    			mp.setDisplay(holder);

                mp.prepareAsync();
    			mp.start();
    		}
    		catch (IOException e) 
    		{
    			e.printStackTrace();
    		}
    	}
    	
    }	
		
	/**
	 * Stops playback if it is flagged or actually playing, then hides, suspends and drops the
	 * view; once the field is null, later calls do nothing.
	 */
	private void stopVideo()
	{
		if (myVideoView != null)
		{
			if (videoPlaying)
			{
				myVideoView.stopPlayback();
				videoPlaying = false;
			}
			else
			if (myVideoView.isPlaying())
			{
				myVideoView.stopPlayback();
				videoPlaying = false;
			}
			
			myVideoView.setVisibility(View.GONE);
			myVideoView.suspend();
			myVideoView = null;
		}
	}

    /**
     * The three surface callbacks are empty, so surface changes don't affect any player.
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) 
    {

    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder)
    {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder)
    {
    }	
	
}
