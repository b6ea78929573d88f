/*
 * Plays a looping full-screen alarm video with its own volume and audio routing, and puts the
 * device's audio settings back when it closes. onCreate saves the current audio mode, music volume
 * and speakerphone state, then sets up the window. Each onResume calls startVideo, which picks a
 * user file or a bundled clip from preferences, sets volume and route, and starts playback only if
 * audio focus is granted. onDestroy stops playback and restores the saved settings, including
 * undoing a forced speaker.
 */
package com.obrirex.alarmtab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.io.File;

@SuppressLint("NewApi")
public class AlarmVideoActivity extends Activity {
	private VideoView myVideoView;
	private FrameLayout buttonBack;
	/**
	 * Guards startVideo so a resume while playing doesn't restart the clip; it is cleared when
	 * focus is refused, so the next resume tries again.
	 */
	private boolean videoPlaying = false;
	SharedPreferences prefs;									// No I18N
	private Vibrator vib;
	public AudioManager audioManager;
	public OnAudioFocusChangeListener afChangeListener;
	public static final String TAG = "AlarmVideoActivity";									// No I18N
	
	public static final int STATE_SPEAKER_OFF = 0;
	public static final int STATE_SPEAKER_ON = 1;
	public static final int TYPE_SPEAKER_BT = 1;
	public static final int TYPE_SPEAKER_QUITTIER = 2;
	// The audio settings found at the start, given back on close
	private int oldMode;
	private int oldVolume;
	private boolean oldSpeakerphoneOn;
	/**
	 * Set only when setAudioRoute forced the speaker for Bluetooth output, so onDestroy knows to
	 * switch it off.
	 */
	private boolean speakerForced = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		prefs = getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		oldMode = audioManager.getMode();
		oldVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		oldSpeakerphoneOn = audioManager.isSpeakerphoneOn();
		
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //Keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        if(Build.VERSION.SDK_INT >= 21){
            getWindow().setNavigationBarColor(getResources().getColor(android.R.color.transparent));
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        getWindow().getDecorView().setSystemUiVisibility(0);
        
		setContentView(R.layout.alarm_video_activity);
		myVideoView = (VideoView) findViewById(R.id.video_view);
		
		buttonBack = (FrameLayout) findViewById(R.id.buttonLeft);
		buttonBack.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				finish(); 
				overridePendingTransition(R.animator.push_left_in_fast, R.animator.push_right_out_fast);
			}
		});
		buttonBack.bringToFront();
		
		afChangeListener = new OnAudioFocusChangeListener(){
			@Override
			public void onAudioFocusChange(int focusChange) {
                switch (focusChange) {

                    case AudioManager.AUDIOFOCUS_GAIN:

                        break;

                    case AudioManager.AUDIOFOCUS_LOSS:

                        // Permanent loss gives up focus; gain and transient loss leave playback as
                        // it is.
                        audioManager.abandonAudioFocus(afChangeListener);

                        break;

                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:

                        break;
                }
			}
        };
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
	protected void onDestroy(){
		stopVideo();
		audioManager.abandonAudioFocus(afChangeListener);
		// Restoring happens after playback stops, in this order: speaker override, speakerphone,
		// mode, then the saved music volume.
		if(speakerForced){
			AudioSystem.setSpeakerOn(false);
		}
		audioManager.setSpeakerphoneOn(oldSpeakerphoneOn);
		audioManager.setMode(oldMode);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, oldVolume, 0);
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.animator.push_left_in_fast, R.animator.push_right_out_fast);
	}

	@Override
	protected void onResume() {
		super.onResume();
		startVideo();
	}
	
	private void startVideo(){
		myVideoView.setVisibility(View.VISIBLE);
		if(!videoPlaying){
			int videoType = prefs.getInt("AlarmVideoVideoType", 1);
			// A user video type whose file is missing falls back to the bundled clip; any type
			// other than 1 plays the stored user path.
			if(videoType == 2 && !userFilePresent(prefs.getString("AlarmVideoUser", ""))){
				videoType = 1;
			}
			if(videoType != 1){
				//Use user video
				String userFile = prefs.getString("AlarmVideoUser", "");
				myVideoView.setVideoURI(Uri.parse(userFile));
			}else{
				//Use default video
				
				int vid = R.raw.waterfall;
				// AlarmVideoType picks the bundled variant: 2, 3 and 4 choose the other clips, and
				// any other value keeps the default waterfall.
				switch(prefs.getInt("AlarmVideoType", 1)){
					case 2:
						vid = R.raw.waterfall_drama;
						break;
					case 3:
						vid = R.raw.waterfall_silent;
						break;
					case 4:
				    	vid = R.raw.waterfall_sirene;
				    	break;
				}
				myVideoView.setVideoURI(Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + vid));
			}
			
			// Volume is the music stream maximum scaled by the percent setting; e.g. a maximum of
			// 15 at 50 percent gives 7, because the cast drops the fraction.
			final int volume = (int)(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)*((float)prefs.getInt("valueVolumeAlarmVideo", 100)/100));
			myVideoView.setOnPreparedListener(new OnPreparedListener(){
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.setVolume(volume, volume);
					mp.setLooping(true);
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
				}
			});
			videoPlaying = true;
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
			// Before API 21, audio is routed by call mode plus speakerphone; from 21 on,
			// setAudioRoute decides, and with true it changes anything only when Bluetooth A2DP is
			// on.
			if(Build.VERSION.SDK_INT < 21){
				audioManager.setMode(AudioManager.MODE_IN_CALL);
				audioManager.setSpeakerphoneOn(true);		//re-route audio
			}else{
				setAudioRoute(true);
			}
			
			int result = audioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
	        {
	        	myVideoView.start();
	        }else{
	            // Focus was refused, so playback never starts and the flag is reset for a retry on
	            // the next resume.
	            videoPlaying = false;
				audioManager.abandonAudioFocus(afChangeListener);
	        }
		}
	}
	
	/**
	 * Stops if the flag says playing or the view reports playing, then hides and suspends the view
	 * and drops the reference, so later calls do nothing.
	 */
	private void stopVideo(){
		if(myVideoView!=null){
			if(videoPlaying){
				myVideoView.stopPlayback();
				videoPlaying = false;
			}else if(myVideoView.isPlaying()){
				myVideoView.stopPlayback();
				videoPlaying = false;
			}
			myVideoView.setVisibility(View.GONE);
			myVideoView.suspend();
			myVideoView = null;
		}
	}
	
	/**
	 * With true, the speaker is forced only while Bluetooth A2DP is on. With false, the earpiece
	 * is chosen when a TYPE_SPEAKER_QUITTIER speaker is enabled and Bluetooth is off; if no such
	 * speaker is enabled, the loudspeaker is used.
	 */
	public void setAudioRoute(boolean isSilent){
		if(isSilent){
			if(audioManager.isBluetoothA2dpOn() == true){
				speakerForced = true;
				AudioSystem.setSpeakerOn(true);
				audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	            audioManager.setSpeakerphoneOn(true);							// Use loud-speaker
			}
		}else{
			if(getSpeakersEnabledCount(TYPE_SPEAKER_QUITTIER) > 0){
		        if(audioManager.isBluetoothA2dpOn() == false){
		            AudioSystem.setSpeakerOn(false);
		            audioManager.setMode(AudioManager.MODE_NORMAL);
		            audioManager.setSpeakerphoneOn(false);				// Use earpiece
		        }
			}else{
				AudioSystem.setSpeakerOn(true);
				audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	            audioManager.setSpeakerphoneOn(true);							// Use loud-speaker
			}
		}
	}
	/**
	 * Counts stored speakers 0 to speakersCount-1 whose type matches and whose state is
	 * STATE_SPEAKER_ON; a missing state reads as off and a missing count as 0.
	 */
	public int getSpeakersEnabledCount(int type){
		int count = 0;
		int itemCount = prefs.getInt("speakersCount", 0);
		for(int i=0;i<itemCount;i++){
	        if((prefs.getInt("speaker" + i + "Type", 0) == type) && (prefs.getInt("speaker" + i + "State", STATE_SPEAKER_OFF) == STATE_SPEAKER_ON)){
	        	count++;
	        }
		}
		return count;
	}
	/**
	 * An empty path returns false without touching the file system; otherwise the path must exist
	 * and be a regular file.
	 */
	public boolean userFilePresent(String filePath){
		if(!filePath.equals("")){
			File file = new File(filePath);
		    if(file.exists() && file.isFile()){
		    	return true;
		    }
		}
	    return false;
	}
}
