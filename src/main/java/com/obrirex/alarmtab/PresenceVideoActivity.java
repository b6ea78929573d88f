/*
 * Plays a looping full-screen video from the app's raw resources and leaves it only through a back
 * button or the back key, both of which slide the screen away. onCreate reads the stored
 * preferences and sets up the window, the video view and the button. Each onResume calls
 * startVideo. startVideo picks the clip and the audio level from the "valueVolumePresenceVideo"
 * setting, and the videoPlaying flag keeps it from loading the clip again while that flag is set.
 */
package com.obrirex.alarmtab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.VideoView;

@SuppressLint("NewApi")
public class PresenceVideoActivity extends Activity {
	public final static String TAG = "PresenceVideoActivity";
	public final static int TYPE_SPEAKER_BT = 1;
	public final static int TYPE_SPEAKER_QUITTIER = 2;
	public final static int STATE_SPEAKER_ON = 1;
    public final static int STATE_SPEAKER_OFF = 0;
	private FrameLayout buttonBack;
	private VideoView myVideoView;
	/**
	 * Set true when startVideo begins playback and reset only by stopVideo.
	 */
	private boolean videoPlaying=false;
	SharedPreferences prefs;
	private Vibrator vib;
	public AudioManager audioManager;
	public AudioManager.OnAudioFocusChangeListener afChangeListener;
	
	public PresenceVideoActivity() {
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		vib = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		prefs = this.getSharedPreferences( "AlarmTab_Prefs", Context.MODE_PRIVATE );
		audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
         	    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // setNavigationBarColor exists only from API 21, so older devices skip both calls.
        if (Build.VERSION.SDK_INT >= 21) {
        	getWindow().setNavigationBarColor(getResources().getColor(android.R.color.transparent));
        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        getWindow().getDecorView().setSystemUiVisibility(0);
        
		setContentView(R.layout.alarm_video_activity);
		myVideoView = (VideoView)findViewById(R.id.video_view);
		
		buttonBack = (FrameLayout) findViewById(R.id.buttonLeft);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.animator.push_left_in_fast, R.animator.push_right_out_fast);
			}
		});
		// Raises the button above its siblings so the video drawn next to it does not cover it.
		buttonBack.bringToFront();
	}
	
	@Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }
	
	@Override
    protected void onPause() {
        super.onPause();
    }
	
	 @Override
	    protected void onDestroy() {
	        super.onDestroy();
	    }

	@Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the same slide-out animation as the on-screen back button.
        overridePendingTransition(R.animator.push_left_in_fast, R.animator.push_right_out_fast);
    }
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // Also runs after onCreate, so this is where playback first starts.
	    startVideo();
	}
	
	private void startVideo() {
		myVideoView.setVisibility(View.VISIBLE);
		if (!videoPlaying) {
			// Read as a percentage, with 100 when the setting was never saved. Any positive value
			// selects presence_tone2, and zero or less selects presence, which gets no volume
			// adjustment.
			int vol = prefs.getInt("valueVolumePresenceVideo", 100);
			int fileId;
			if (vol > 0) {
				fileId = R.raw.presence_tone2;
			} else {
				fileId = R.raw.presence;
			}
			// Builds an android.resource URI from the package name and the numeric resource id.
			Uri uri = Uri.parse("android.resource://"+getApplicationContext().getPackageName()+"/"+fileId);
			myVideoView.setVideoURI(uri);
			myVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
		        @Override
		        public void onPrepared(MediaPlayer mp) {
		            mp.setLooping(true);
		        }
		    });
			
			if (vol > 0) {
				int audioMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				// Scales the music stream's maximum by the percentage and truncates it, so a
				// maximum of 15 at 50 percent gives 7.5, which becomes 7.
				final int volume = (int) (((float)audioMaxVolume) * ((float)vol / 100f));
				final float gain = (float)vol / 100f;
				// replaces the listener above to also apply the configured volume
				myVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			        @Override
			        public void onPrepared(MediaPlayer mp) {
			            mp.setVolume(gain, gain);
			            mp.setLooping(true);
			            // Flag 0 changes the device-wide music stream level without showing the
			            // volume UI.
			            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0); 
			        }
			    });
			}
			videoPlaying = true;
			// Called before preparation finishes, so the VideoView starts once the clip is
			// prepared.
			myVideoView.start();
		}
	}
	
	/**
	 * Stops the clip if it is flagged or actually playing, hides and suspends the view, then drops
	 * the reference so that later calls do nothing.
	 */
	private void stopVideo() {
		if (myVideoView != null) {
			if (videoPlaying) {
				myVideoView.stopPlayback();
				videoPlaying = false;
			}
			else if (myVideoView.isPlaying()) {
				myVideoView.stopPlayback();
				videoPlaying = false;
			}
			myVideoView.setVisibility(View.GONE);
			myVideoView.suspend();
			myVideoView = null;
		}
	}

	
}
