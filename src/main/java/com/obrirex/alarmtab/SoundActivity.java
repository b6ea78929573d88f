/*
 * Builds a settings screen for alarm sounds, the alarm video and connected speakers, and keeps it
 * in sync with the "AlarmTab_Prefs" SharedPreferences. onCreateView reads the stored values, fixes
 * up user files that are missing, and sets labels, seekbars and visibility. It lists regular
 * speakers, or, when there are none, BTS speakers. It then attaches listeners that write choices
 * back to prefs and call into the host MainActivity for dialogs, playback and Bluetooth connects.
 * Sound previews are driven by delayed Handler runnables and by false-then-true toggles of prefs
 * keys. checkStopAudio cancels these and is called before most actions and from onStop and
 * onDestroy.
 */
package com.obrirex.alarmtab;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

/**
 * Every handler casts getActivity() to MainActivity, so this fragment only works when hosted by
 * that activity; any other host fails with ClassCastException on first use.
 */
public class SoundActivity extends Fragment {

	public static final String ITEM_NAME = "itemName";
	/**
	 * Gives 30 ms tap feedback whenever the CentralVibrateActive pref is true, and plays the
	 * host's pattern when the vibrate option is checked.
	 */
	private Vibrator vib;
	/**
	 * Holds all settings shown here and also acts as a signal channel: keys such as
	 * startSpeakerPlay and stopSpeakerPlay are toggled to request speaker playback.
	 */
	SharedPreferences prefs;

	private LinearLayout buttonAdd;
	private Button buttonAddNew;

	private LinearLayout speakerList;
	private LinearLayout soundList;

	private LinearLayout alarmSpeakerContainer;
	
	private TextView speakersEmptyText;
	
	private RelativeLayout buttonQuittierSound;
	private RelativeLayout buttonVideoSound;
	private RelativeLayout buttonTestHFQ;
	private RelativeLayout buttonTestQT;

	private RelativeLayout buttonAlarmSpeaker;

	private CheckBox checkboxAlarmSpeaker;
	
	private ImageView infoMultiple;
	private ImageView infoInstant;
	private CheckBox checkboxMultiple;
	private CheckBox checkboxInstant;
	
	private RelativeLayout buttonVibrate;
	private CheckBox checkboxVibrate;

	private TextView subtextQuittierSound;

	private RelativeLayout buttonAlarmSound;
	private Button buttonTestVideoSound;
	private LinearLayout buttonVideoSound2;

	private View borderSound2_1;
	private View borderSound2_2;

	private View borderAlarmSound;
	private View borderTestHFQ;
	private View borderTestQT;
	
	private ImageView pictoTestQT;

	private RelativeLayout buttonAlarmVideoDuration;
	private RelativeLayout buttonDelayAlarmSound;

	private TextView subtextAlarmSound;
	private TextView subtextVideoSound;
	private TextView subtextDelayAlarmSound;
	
	private LinearLayout buttonAlarmVideo;
	private TextView subtextAlarmVideo;

	private SeekBar volumeSeeker;
	private SeekBar volumeSeekerAlarmSound;

	private TextView subtextAlarmVideoDuration;

	/**
	 * Handler for pending delayed preview actions; checkStopAudio clears its queue and nulls it,
	 * and the alarm volume seekbar creates it again on each release.
	 */
	private Handler playSoundHandler;
	/**
	 * Only the most recently posted runnable is kept here; cancelling still covers every queued
	 * one because checkStopAudio removes all callbacks of the handler.
	 */
	private Runnable playSoundRunnable;

	private LinearLayout alarmFlowOptions;

	private ImageView infoDelayAlarmSound;

	private RelativeLayout buttonSpeakOut;
	private CheckBox checkboxSpeakOut;
	
	private TextView subheadlinePreAlarm;
	private TextView subheadlineAlarm;
	
	private SeekBar sensitivity3GSeeker;
	
    @Override
 	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState){

		// Must run first, because nearly every later step reads prefs; the host activity is
		// attached by the time onCreateView runs.
		prefs = getActivity().getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		vib = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		
		// The view is not attached to container here; the fragment manager adds the returned view
		// itself.
		View view = inflater.inflate(R.layout.sound_activity, container, false);
		
		this.buttonAdd = (LinearLayout) view.findViewById(R.id.buttonAdd);
		this.buttonAddNew = (Button) view.findViewById(R.id.buttonAddNew);
		this.speakerList = (LinearLayout) view.findViewById(R.id.speakerList);
		this.soundList = (LinearLayout) view.findViewById(R.id.soundList);
		this.speakersEmptyText = (TextView) view.findViewById(R.id.speakersEmptyText);
		this.buttonQuittierSound = (RelativeLayout) view.findViewById(R.id.soundQuittierSound);
		this.buttonVideoSound = (RelativeLayout) view.findViewById(R.id.soundVideoSound);
		this.buttonTestHFQ = (RelativeLayout) view.findViewById(R.id.soundTestHFQ);
		this.buttonTestQT = (RelativeLayout) view.findViewById(R.id.soundTestQT);
		this.buttonVibrate = (RelativeLayout) view.findViewById(R.id.soundVibrate);
		this.checkboxVibrate = (CheckBox) view.findViewById(R.id.vibrateCheckbox);
		this.subtextQuittierSound = (TextView) view.findViewById(R.id.subtextQuittierSound);
		this.borderSound2_1 = view.findViewById(R.id.borderSound2_1);
		this.borderSound2_2 = view.findViewById(R.id.borderSound2_2);
		this.borderAlarmSound = view.findViewById(R.id.borderAlarmSound);
		this.borderTestHFQ = view.findViewById(R.id.borderTestHFQ);
		this.borderTestQT = view.findViewById(R.id.borderTestQT);
		this.pictoTestQT = (ImageView) view.findViewById(R.id.soundTestQTPicto);
		this.buttonSpeakOut = (RelativeLayout) view.findViewById(R.id.soundSpeakOut);
		this.checkboxSpeakOut = (CheckBox) view.findViewById(R.id.checkboxSpeakOut);
		this.buttonAlarmSound = (RelativeLayout) view.findViewById(R.id.mainEntryAlarmSound);
		this.buttonVideoSound2 = (LinearLayout) view.findViewById(R.id.mainEntrySoundVideo);
		this.buttonTestVideoSound = (Button) view.findViewById(R.id.testButtonVideoSound);
		this.buttonAlarmVideoDuration = (RelativeLayout) view.findViewById(R.id.durationAlarmVideo);
		this.buttonDelayAlarmSound = (RelativeLayout) view.findViewById(R.id.delayAlarmSpeaker);
		this.subtextAlarmSound = (TextView) view.findViewById(R.id.subtextAlarmSound);
		this.subtextVideoSound = (TextView) view.findViewById(R.id.subtextVideoSound);
		this.subtextDelayAlarmSound = (TextView) view.findViewById(R.id.subtextDelayAlarmSpeaker);
		this.buttonAlarmVideo = (LinearLayout) view.findViewById(R.id.mainEntryAlarmVideo);
		this.subtextAlarmVideo = (TextView) view.findViewById(R.id.subtextAlarmVideo);
		this.volumeSeeker = (SeekBar) view.findViewById(R.id.volume_seeker);
		this.volumeSeekerAlarmSound = (SeekBar) view.findViewById(R.id.alarm_sound_volume_seeker);
		this.subtextAlarmVideoDuration = (TextView) view.findViewById(R.id.subtextDurationAlarmVideo);
		this.alarmFlowOptions = (LinearLayout) view.findViewById(R.id.alarmflowList2);
		this.alarmSpeakerContainer = (LinearLayout) view.findViewById(R.id.alarmSpeakerContainer);
		this.checkboxAlarmSpeaker = (CheckBox) view.findViewById(R.id.checkboxAlarmSpeaker);
		this.buttonAlarmSpeaker = (RelativeLayout) view.findViewById(R.id.soundAlarmSpeaker);
		this.sensitivity3GSeeker = (SeekBar) view.findViewById(R.id.sensitivity_seeker_3g_sensor);
		this.subheadlinePreAlarm = (TextView) view.findViewById(R.id.subheadlinePreAlarm);
		this.subheadlineAlarm = (TextView) view.findViewById(R.id.subheadlineAlarm);
		
		infoDelayAlarmSound = (ImageView) view.findViewById(R.id.delayAlarmSpeakerInfoButton);
		
		prefs.getInt("valueAlarmDuration", ((MainActivity) getActivity()).defaultValueAlarmDuration);
		prefs.getInt("valueAlarmSound2", ((MainActivity) getActivity()).defaultValueAlarmSound2);
		// A missing value defaults to 1, which selects the dong label below.
		final int defaultValueQuittierSound = prefs.getInt("valueQuittierSound", 1);
		prefs.getInt("AlarmVideoType", 1);

		final boolean defaultOptionSpeak = ((MainActivity) getActivity()).defaultOptionSpeak;
		boolean optionSpeakEvent = prefs.getBoolean("optionSpeakEvent", defaultOptionSpeak);
		// The checkbox is restored before its listener is registered further down, so this call
		// neither writes prefs nor vibrates.
		if (optionSpeakEvent){
			checkboxSpeakOut.setChecked(true);
		}

		//quittier sound
		final int quittierSound = defaultValueQuittierSound;	
		
		// Only 1 shows the dong label; 0 and every other value show the voice label.
		if (quittierSound==1){
			subtextQuittierSound.setText(R.string.sound_dong);
		}
		else {
			subtextQuittierSound.setText(R.string.sound_voice);
		}

		if (!prefs.getBoolean("VersionPremium", false) && !prefs.getBoolean("VersionPremiumPlus", false)){
		}
		
        //Alarm sound
		borderAlarmSound.setVisibility(View.GONE);		
		
		final int speakerCount;
		final int btsSPCount;
		final int defaultAlarmSound;

		//multiple Speakers setting
		speakerCount = prefs.getInt("speakersCount", 0);
		btsSPCount = prefs.getInt("btsSpeakerCount", 0);

		// Count for group 1, which decides below whether the two extra sound borders appear.
		int speakersAlarm = ((MainActivity) getActivity()).getSpeakersCount(1);
		
		for (int i=0; i<speakerCount; i++){
		}

		// Once any speaker of either kind exists, both add buttons are dimmed to 0.5; their click
		// handlers apply the same limit and show an info dialog instead.
		if (speakerCount>=1 || btsSPCount>=1){
			buttonAdd.setAlpha(0.5f);
			buttonAddNew.setAlpha(0.5f);
		}
		
		// With no regular speakers, the QT test entry and its border are removed; otherwise its
		// icon shows whether a long test tone is still running.
		if (speakerCount<=0){
			buttonTestQT.setVisibility(View.GONE);
			borderTestQT.setVisibility(View.GONE);
		}
		else {
			if (prefs.getBoolean("LongTestTonePlaying", false)){
				long testStart = prefs.getLong("LongTestTonePlayingTime", 0);
				// The running flag only counts for 120000 ms after LongTestTonePlayingTime. For
				// example, a tone started 90 s ago shows the stop icon, but one started 130 s ago
				// shows play even though the flag is still true.
				if (System.currentTimeMillis()-testStart < 120000){
					pictoTestQT.setImageResource(R.drawable.btn_stop);
				}
				else {
					pictoTestQT.setImageResource(R.drawable.btn_play);
				}
			}
			else {
				pictoTestQT.setImageResource(R.drawable.btn_play);
			}
		}
		
		// Both borders start hidden and are shown only when group 1 has more than one speaker.
		borderSound2_1.setVisibility(View.GONE);
		borderSound2_2.setVisibility(View.GONE);
		if (speakersAlarm>0){
			if (speakersAlarm>1){
				borderSound2_1.setVisibility(View.VISIBLE);
				borderSound2_2.setVisibility(View.VISIBLE);
				((MainActivity) getActivity()).getSpeakerEnabled(1,1);
				((MainActivity) getActivity()).getSpeakerEnabled(1,2);
			}
			else {
				((MainActivity) getActivity()).getSpeakerEnabled(1,1);
			}
		}
		
		defaultAlarmSound = prefs.getInt("AlarmSystemType", 1);

		// Stored defaults: video volume 100, video duration 90 s, alarm volume 100, 3G sensitivity
		// 50 and speaker delay 5 s.
		int nowValueVolumeAlarmVideo = prefs.getInt("valueVolumeAlarmVideo", 100);
		
		final int nowAlarmDuration = prefs.getInt("AlarmVideoDuration", 90);

		final int nowValueVolumeAlarm = prefs.getInt("valueVolumeAlarm", 100);
		
		final int defaultValueAlarm = prefs.getInt("valueAlarmSound", ((MainActivity) getActivity()).defaultValueAlarmSound);
		
		int maxSensitivity3G = prefs.getInt("valueSensitivity3G", 50);
		
		int alarmVideoType = prefs.getInt("AlarmVideoVideoType", 1); 

		final int alarmSpeakerDelay = prefs.getInt("AlarmSpeakerDelay", 5); 
		
		// Shows the delay as a number plus the localized seconds word; for example, the default 5
		// appears as 5 followed by that word.
		subtextDelayAlarmSound.setText(alarmSpeakerDelay+" "+getResources().getString(R.string.seconds));	
		
		int alarmSound = defaultValueAlarm;
		
		
		// Value 6 means a user-chosen sound file. If that file is missing, only the local value
		// drops to 0, which changes both the label and the sound the preview plays; the stored
		// pref keeps 6.
		if (alarmSound==6) {
			String soundPathRaw = prefs.getString("AlarmSoundUser", "");
			boolean userFilePresent = ((MainActivity) getActivity()).userFilePresent(soundPathRaw);
			if (!userFilePresent) {
				alarmSound = 0;
			}
		}		
		
		// A missing user video is handled more firmly than a missing sound: the pref is rewritten
		// to 1 and committed, so the fallback persists.
		if (alarmVideoType==2) {
			String videoPathRaw = prefs.getString("AlarmVideoUser", "");
			boolean userFilePresent = ((MainActivity) getActivity()).userFilePresent(videoPathRaw);
			if (!userFilePresent) {
				prefs.edit().putInt("AlarmVideoVideoType", 1).commit();
				alarmVideoType = 1;
			}
		}		
		
		// Sound codes 0 to 6 each get a label; any unknown code shows the same label as 0.
		switch (alarmSound){
			case 0 :
				subtextAlarmSound.setText(R.string.sound_noise);
				break;
			case 1 :
				subtextAlarmSound.setText(R.string.sound_noise2);
				break;
			case 2 :
				subtextAlarmSound.setText(R.string.sound_dog_bark);
				break;
			case 3 :
				subtextAlarmSound.setText(R.string.sound_man_dog);
				break;
			case 4 :
				subtextAlarmSound.setText(R.string.video_sound_drama);
				break;
			case 5 :
				subtextAlarmSound.setText(R.string.no_sound);
				break;
			case 6 :
				String soundPathRaw = prefs.getString("AlarmSoundUser", "");
				// Only the file's last path segment is shown. For example, a path ending in
				// /tones/alarm.mp3 is shown as alarm.mp3 inside the user-sound caption.
				String soundPath = "";
				boolean userFilePresent = ((MainActivity) getActivity()).userFilePresent(soundPathRaw);
				if (userFilePresent) {
					File soundFile = new File(soundPathRaw);
					soundPath = soundFile.getName();
				}
				else {
					soundPath = soundPathRaw;
				}
				String soundPathShow = getString(R.string.user_alarm_sound)+" ("+soundPath+")";
				
				subtextAlarmSound.setText(soundPathShow);
				break;					
			default:
				subtextAlarmSound.setText(R.string.sound_noise);
				break;
		}
		
		subtextAlarmVideoDuration.setText(nowAlarmDuration+" "+getResources().getString(R.string.seconds));

		// Seekbars are restored from prefs; setProgress clamps the value to the bar's 0..max
		// range.
		volumeSeeker.setProgress(nowValueVolumeAlarmVideo);

		volumeSeekerAlarmSound.setProgress(nowValueVolumeAlarm);
		
		sensitivity3GSeeker.setProgress(maxSensitivity3G);

		//alarmVideo
		int videoType = 1;
		videoType = prefs.getInt("AlarmVideoType", 1);
		// An unknown AlarmVideoType keeps the waterfall text through the empty default branch.
		int videoTypeText = R.string.video_sound_waterfall; 
		switch (videoType){ //Alarm sound
			case 1 :
				videoTypeText = R.string.video_sound_waterfall;
				break;
			case 2 :
				videoTypeText = R.string.video_sound_drama;
				break;
			case 3 :
				videoTypeText = R.string.no_alarm_video_sound;
				break;
			case 4 :
				videoTypeText = R.string.video_sound_sirene;
				break;
			default :
				break;
		}
		subtextVideoSound.setText(videoTypeText);
		// A user video (type 2) dims the video sound entry to 0.3 and blanks its subtext. The
		// enableAlarmflowOptions call below sets this entry's enabled state again, so only the
		// alpha and the empty text set here remain.
		if (alarmVideoType==2){
			buttonVideoSound2.setEnabled(false);
			buttonVideoSound2.setAlpha(0.3f);
			subtextVideoSound.setText("");		
		}
		else {
			subtextVideoSound.setText(videoTypeText);		
		}
		
		// Type 1 and unknown types show the waterfall text; type 2 shows the user-video caption
		// with the file name only.
		String alarmVideoText = getString(R.string.alarm_video_waterfall);
		switch (alarmVideoType){
			case 1:
				alarmVideoText = getString(R.string.alarm_video_waterfall);
				break;
			case 2:
				String videoPathRaw = prefs.getString("AlarmVideoUser", "");
				String videoPath = "";
				boolean userFilePresent = ((MainActivity) getActivity()).userFilePresent(videoPathRaw);
				if (userFilePresent) {
					File videoFile = new File(videoPathRaw);
					videoPath = videoFile.getName();
				}
				else {
					videoPath = videoPathRaw;
				}
				String videoPathShow = getString(R.string.user_alarm_video)+" ("+videoPath+")";
				
				alarmVideoText = videoPathShow;
				break;	
			default :
				break;
		}	
		subtextAlarmVideo.setText(alarmVideoText);
		
		final boolean defaultOptionAlarmSpeaker = false;
		// A missing value means the alarm speaker option is off.
		boolean optionAlarmSpeaker = prefs.getBoolean("optionAlarmSpeaker", defaultOptionAlarmSpeaker);

		boolean instantSystemActive = GeneralFunctions.isAlarmSystemInstant(getActivity().getApplicationContext());
		
		// The HFQ test entry and its border follow this option: they are shown and enabled only
		// when it is on. The speaker container is visible in both branches.
		if (optionAlarmSpeaker){
			checkboxAlarmSpeaker.setChecked(true);
			buttonTestHFQ.setEnabled(true);
			buttonTestHFQ.setVisibility(View.VISIBLE);
			borderTestHFQ.setVisibility(View.VISIBLE);
			alarmSpeakerContainer.setVisibility(View.VISIBLE);
		}
		else {
			checkboxAlarmSpeaker.setChecked(false);
            buttonTestHFQ.setEnabled(false);
            buttonTestHFQ.setVisibility(View.GONE);
			borderTestHFQ.setVisibility(View.GONE);
			alarmSpeakerContainer.setVisibility(View.VISIBLE);
		}
		
		
		// In instant mode, the alarm flow block is hidden and the release subheadline is shown;
		// otherwise the block is shown with the confirm subheadline.
		if (GeneralFunctions.isAlarmSystemInstant(getActivity().getApplicationContext())){
        	//disable alarm sound options only 
        	enableAlarmflowOptions(false);
		}
		else {
        	//enable alarm sound options only 
        	enableAlarmflowOptions(true);
		}
		
		// The list shows regular speakers when any exist, and BTS speakers only when there are no
		// regular ones, so the two kinds never appear together.
		if (speakerCount>0 || btsSPCount>0){
			speakersEmptyText.setVisibility(View.GONE);
			if (speakerCount>0){
				for (int i=0; i<speakerCount; i++){
					// A final copy of the index, so each row's listeners refer to their own
					// speaker.
					final int pos = i;

					View listItem;
					// Inflated without attaching; the row is added to speakerList once its
					// listeners are set.
					listItem = inflater.inflate(R.layout.list_item5, container, false);
					
					TextView listItemTitle = (TextView) listItem.findViewById(R.id.listItemTitle);
					final ImageView listPicto = (ImageView) listItem.findViewById(R.id.listPicto);
					TextView listItemSubtext = (TextView) listItem.findViewById(R.id.listItemSubtext);
							
					// Regular speakers use keys shaped like "speaker"+i+"Caption" for indexes 0 to
					// speakerCount-1.
					final String caption = prefs.getString("speaker"+i+"Caption", "");
					
					final String deviceName = prefs.getString("speaker"+i+"DeviceName", "");
					final String address = prefs.getString("speaker"+i+"Address", "");
					
					// Type 1 gets the alarm speaker title; every other type gets the quittier
					// title. The device name is appended in parentheses.
					final int type = prefs.getInt("speaker"+i+"Type", 0);					
					int state = prefs.getInt("speaker"+i+"State", 0);

					int rawTitle = R.string.speaker_quittier;
					if (type==1){
						rawTitle = R.string.speaker_alarm;
					}
					final String title = getResources().getString(rawTitle)+" ("+deviceName+")";
					
					int stateRes = R.drawable.button_speaker_on;
					// State 1 shows the on icon; the default 0 and every other value show off.
					if (state!=1){
						stateRes = R.drawable.button_speaker_off;
					}
					listPicto.setImageResource(stateRes);
					listItemTitle.setText(caption);
					listItemSubtext.setText(title);

					listPicto.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							if (prefs.getBoolean("CentralVibrateActive", false)){
								vib.vibrate(30);
							}

							
							// The host flips the stored state and returns the new one; 1 means on
							// and anything else means off, both for the icon and for the toast
							// word.
							int result = ((MainActivity) getActivity()).switchSpeakerState(pos, type);
							
							int stateRes2 = R.drawable.button_speaker_on;
							String label = getResources().getString(R.string.activated);
							if (result!=1){
								stateRes2 = R.drawable.button_speaker_off;
								label = getResources().getString(R.string.deactivated);
							}
							
							if (type==1){
								address.equals(((MainActivity) getActivity()).getFirstBTSpeakerAddress());
							}
							listPicto.setImageResource(stateRes2);
							
							// The toast combines the speaker-kind string, the caption in upper
							// case and the activated or deactivated word.
							String showTextRaw = getResources().getString(R.string.bluetooth_speaker)+" "+caption.toUpperCase()+" "+label;
							Toast.makeText(getActivity().getApplicationContext(), showTextRaw, Toast.LENGTH_SHORT).show();
						}
					});				
					
					// Tapping the row outside the icon opens the host's info dialog for this index
					// and type.
					listItem.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							if (prefs.getBoolean("CentralVibrateActive", false)){
								vib.vibrate(30);
							}
							((MainActivity) getActivity()).showSpeakerInfoDialog(pos, type);
						}
					});

					speakerList.addView(listItem);
					
				}
			}
			else {
				//BTS speakers
				final int type = 3;
				// BTS rows always pass type 3 to the host for state switching and the info dialog.
				for (int i=0; i<btsSPCount; i++){
					final int pos = i;

					View listItem;
					listItem = inflater.inflate(R.layout.list_item5, container, false);
					
					TextView listItemTitle = (TextView) listItem.findViewById(R.id.listItemTitle);
					TextView listItemSubtext = (TextView) listItem.findViewById(R.id.listItemSubtext);
					final ImageView listPicto = (ImageView) listItem.findViewById(R.id.listPicto);
							
					// BTS keys put the index at the end, for example "btsSpeakerCaption"+i, unlike
					// the regular speaker keys.
					final String caption = prefs.getString("btsSpeakerCaption"+i, "");
	
					final String address = prefs.getString("btsSpeakerAddress"+i, "");
					
					// A missing BTS state counts as 1, so a new BTS speaker shows as on, whereas a
					// regular speaker defaults to off.
					int state = prefs.getInt("btsSpeakerState"+i, 1); //defaults to on

					int rawTitle = R.string.bts_speaker;
					final String title = getResources().getString(rawTitle);
					
					int stateRes = R.drawable.button_speaker_on;
					if (state!=1){
						stateRes = R.drawable.button_speaker_off;
					}
					
					listPicto.setImageResource(stateRes);
					listItemTitle.setText(caption);
					listItemSubtext.setText(title);

					listPicto.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							
							if (prefs.getBoolean("CentralVibrateActive", false)){
								vib.vibrate(30);
							}
							
							int result = ((MainActivity) getActivity()).switchSpeakerState(pos, type);
							
							int stateRes2 = R.drawable.button_speaker_on;
							String label = getResources().getString(R.string.activated);
							if (result!=1){
								stateRes2 = R.drawable.button_speaker_off;
								label = getResources().getString(R.string.deactivated);
							}
							
							listPicto.setImageResource(stateRes2);
							
							String showTextRaw = getResources().getString(R.string.bts_speaker)+" "+caption.toUpperCase()+" "+label;
							Toast.makeText(getActivity().getApplicationContext(), showTextRaw, Toast.LENGTH_SHORT).show();
						}
					});				
					
					listItem.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							
							if (prefs.getBoolean("CentralVibrateActive", false)){
								vib.vibrate(30);
							}
							
							((MainActivity) getActivity()).showSpeakerInfoDialog(pos, type);
						}
					});		

					speakerList.addView(listItem);
					
				}				
			}
		}

		// Adding is refused while any speaker exists, based on the counts captured at view
		// creation.
		buttonAdd.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (prefs.getBoolean("CentralVibrateActive", false)){
					vib.vibrate(30);
				}
				
				if (speakerCount>=1 || btsSPCount>=1){
					String niceTextNoMore = getResources().getString(R.string.add_speaker_no_left);
					((MainActivity) getActivity()).showInfo(getResources().getString(R.string.add_speaker), niceTextNoMore);
				}
				else {
					// Brief press feedback: the alpha drops to 0.7, and 50 ms later it returns to
					// 1.0 and the add flow opens.
					buttonAdd.setAlpha(0.7f);
					Handler changeColorBackHandler = new Handler();
					changeColorBackHandler.postDelayed(new Runnable(){
						public void run(){
							buttonAdd.setAlpha(1.0f);
							((MainActivity) getActivity()).showSpeakerInfo(2);
						}
					}, 50);
				}
			}
		});

		// Same limit as the row above, but the add flow opens at once, without the alpha feedback.
		buttonAddNew.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {

				if (prefs.getBoolean("CentralVibrateActive", false)){
					vib.vibrate(30);
				}
				
				if (speakerCount>=1 || btsSPCount>=1){
					String niceTextNoMore = getResources().getString(R.string.add_speaker_no_left);
					((MainActivity) getActivity()).showInfo(getResources().getString(R.string.add_speaker), niceTextNoMore);
				}
				else {
					((MainActivity) getActivity()).showSpeakerInfo(2);
				}
			}
		});
		
		// Opens the host's radio chooser for the quittier sound.
		buttonQuittierSound.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (prefs.getBoolean("CentralVibrateActive", false)){
					vib.vibrate(30);
				}
				((MainActivity) getActivity()).showRadio("quittier_sound", 3);
			}
		});	
		
		// A view holds a single click listener, so the later registration for buttonVideoSound2
		// further down replaces this one; that later one also calls checkStopAudio.
		buttonVideoSound2.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (prefs.getBoolean("CentralVibrateActive", false)){
					vib.vibrate(30);
				}
				((MainActivity) getActivity()).showRadio("video_sound", 4);
			}
		});	
		
		// HFQ playback counts as active only within 20000 ms of HFQSoundLastStart. For example, a
		// start 15 s ago gives the already-playing toast, while a start 25 s ago asks for a new
		// test even if the flag is still true.
		buttonTestHFQ.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (prefs.getBoolean("CentralVibrateActive", false)){
					vib.vibrate(30);
				}
				boolean HFQSoundPlaying = prefs.getBoolean("HFQSoundPlaying", false);
				long lastStart = prefs.getLong("HFQSoundLastStart", 0);
				long now = System.currentTimeMillis();
				
				if (HFQSoundPlaying && now-lastStart<20000){
					Toast.makeText(getActivity().getApplicationContext(), R.string.test_hfq_sound_already_playing, Toast.LENGTH_LONG).show();
				}
				else {
					((MainActivity) getActivity()).showAsk("test_hfq", "", 0);
				}
			}
		});	

		// Acts as play/stop. While a long tone is within its 120 s window, the tap only resets the
		// icon to play; otherwise it asks to start a test. In every case stopSounds runs
		// afterwards, so any current sound is stopped.
		buttonTestQT.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
			
				if (prefs.getBoolean("CentralVibrateActive", false)){
					vib.vibrate(30);
				}
				
				boolean LongTestTonePlaying = prefs.getBoolean("LongTestTonePlaying", false);
				if (LongTestTonePlaying){
					long lastStart = prefs.getLong("LongTestTonePlayingTime", 0);
					long now = System.currentTimeMillis();
					if (now - lastStart > 120000){
						
						pictoTestQT.setImageResource(R.drawable.btn_play);
						
						((MainActivity) getActivity()).showAsk("test_qt", "", 0);
					}
					else {
						pictoTestQT.setImageResource(R.drawable.btn_play);
					}
				}
				else {
					
					pictoTestQT.setImageResource(R.drawable.btn_play);
					
					((MainActivity) getActivity()).showAsk("test_qt", "", 0);
				}
				//stop any current play
				((MainActivity) getActivity()).stopSounds();
				
			}
		});	
		
		// Toggles the checkbox only while soundList is enabled; the checkbox listener then stores
		// the value. This entry is hidden further down.
		buttonVibrate.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {

				if (prefs.getBoolean("CentralVibrateActive", false)){
					vib.vibrate(30);
				}
				
				if (soundList.isEnabled()){
					if (checkboxVibrate.isChecked()){
						checkboxVibrate.setChecked(false);
					}
					else {
						checkboxVibrate.setChecked(true);
					}
				}
				else {
					((MainActivity) getActivity()).showInfo(getResources().getString(R.string.alarm_sound), getResources().getString(R.string.settings_sound_no_speaker));
				}
			}
		});

		// Checking plays the host's vibePattern once (-1 means no repeat); the new value is
		// committed under alarmVibrate.
		checkboxVibrate.setOnCheckedChangeListener(new OnCheckedChangeListener() {
	        @Override
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	        	if (soundList.isEnabled()){
	        		if (isChecked){
						vib.vibrate(((MainActivity) getActivity()).vibePattern,-1);
	        		}
	        		else {
	        			if (prefs.getBoolean("CentralVibrateActive", false)){
							vib.vibrate(30);
						}
	        		}
	        		prefs.edit().putBoolean("alarmVibrate", isChecked).commit();
	        	}
	        	else {
					((MainActivity) getActivity()).showInfo(getResources().getString(R.string.alarm_sound), getResources().getString(R.string.settings_sound_no_speaker));
				}
	    	}
		});

		// The option can only be turned on when TTSAvailable is true; otherwise it is forced off
		// and an explanation is shown.
		buttonSpeakOut.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (prefs.getBoolean("CentralVibrateActive", false)){
					vib.vibrate(30);
				}
				boolean TTSAvailable = prefs.getBoolean("TTSAvailable", false);
				if (TTSAvailable){					
					// setChecked triggers the checkbox listener below only when the state actually
					// changes, and that listener writes the same key, so both writes agree.
					if (checkboxSpeakOut.isChecked()){
						checkboxSpeakOut.setChecked(false);
						prefs.edit().putBoolean("optionSpeakEvent", false).commit();
					}
					else {
						prefs.edit().putBoolean("optionSpeakEvent", true).commit();
						checkboxSpeakOut.setChecked(true);
					}
				}
				else {
					prefs.edit().putBoolean("optionSpeakEvent", false).commit();
					checkboxSpeakOut.setChecked(false);
					((MainActivity) getActivity()).showInfo(getResources().getString(R.string.speak_out_title), getResources().getString(R.string.speak_out_not_available));
				}
			}
		});	

		// Also catches direct taps on the checkbox. Without TTS it reverts to unchecked; that
		// setChecked call re-enters this listener once with false, and then the state no longer
		// changes.
		checkboxSpeakOut.setOnCheckedChangeListener(new OnCheckedChangeListener() {
	        @Override
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	        	
				if (prefs.getBoolean("CentralVibrateActive", false)){
					vib.vibrate(30);
				}
				boolean TTSAvailable = prefs.getBoolean("TTSAvailable", false);
				if (TTSAvailable){
		        	prefs.edit().putBoolean("optionSpeakEvent", isChecked).commit();
				}
				else {
					buttonView.setChecked(false);
					prefs.edit().putBoolean("optionSpeakEvent", false).commit();
					((MainActivity) getActivity()).showInfo(getResources().getString(R.string.speak_out_title), getResources().getString(R.string.speak_out_not_available));
				}
	    	}
		});	
		
		
		// The vibrate entry is always hidden on this screen, so its listeners are only reached
		// through the checkbox.
		buttonVibrate.setVisibility(View.GONE);
		if (speakerCount>=4){
			buttonAdd.setAlpha(0.5f);
			buttonAddNew.setAlpha(0.5f);
		}

		// Stops any preview, then flips the stored option and the checkbox. The checkbox listener
		// below then updates the HFQ test visibility.
		buttonAlarmSpeaker.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
				if (prefs.getBoolean("CentralVibrateActive", false)){
					vib.vibrate(30);
				}
				
				checkStopAudio();

				if (checkboxAlarmSpeaker.isChecked() ) {
					prefs.edit().putBoolean("optionAlarmSpeaker", false).commit();
					checkboxAlarmSpeaker.setChecked(false);
				}
				else {
					prefs.edit().putBoolean("optionAlarmSpeaker", true).commit();
					checkboxAlarmSpeaker.setChecked(true);
				}
				
			}
		});	
	    
		// Registered after the initial setChecked above, so restoring the state does not fire it.
		// Each change stops audio, commits optionAlarmSpeaker and shows or hides the HFQ test
		// entry.
		checkboxAlarmSpeaker.setOnCheckedChangeListener(new OnCheckedChangeListener() {
	        @Override
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (prefs.getBoolean("CentralVibrateActive", false)){
					vib.vibrate(30);
				}
	        	checkStopAudio();
				prefs.edit().putBoolean("optionAlarmSpeaker", isChecked).commit();
				
				if (isChecked){
					buttonTestHFQ.setEnabled(true);
		            buttonTestHFQ.setVisibility(View.VISIBLE);
		            borderTestHFQ.setVisibility(View.VISIBLE);
					alarmSpeakerContainer.setVisibility(View.VISIBLE);
				}
				else {
		            buttonTestHFQ.setEnabled(false);
		            buttonTestHFQ.setVisibility(View.GONE);
		            borderTestHFQ.setVisibility(View.GONE);
					alarmSpeakerContainer.setVisibility(View.VISIBLE);
				}
	    	}
		});	

		// Opens the host's number picker for the speaker delay, whose stored value is shown in
		// seconds.
		buttonDelayAlarmSound.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (prefs.getBoolean("CentralVibrateActive", false)){
					vib.vibrate(30);
				}
				checkStopAudio();
				((MainActivity) getActivity()).showPicker("alarm_speaker_delay");
			}
		});	

		infoDelayAlarmSound.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (prefs.getBoolean("CentralVibrateActive", false)){
					vib.vibrate(30);
				}
				checkStopAudio();
				((MainActivity) getActivity()).showInfo(getString(R.string.alarm_speaker_delay), getString(R.string.alarm_speaker_delay_info_text));
			}
		});	
	    
		// Stops previews first, so a sound still playing does not overlap the chooser's own
		// playback.
		buttonAlarmSound.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (prefs.getBoolean("CentralVibrateActive", false)){
					vib.vibrate(30);
				}
				checkStopAudio();
				((MainActivity) getActivity()).showRadio("alarm_sound", 1);
			}
		});
		
		buttonVideoSound2.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (prefs.getBoolean("CentralVibrateActive", false)){
					vib.vibrate(30);
				}
				checkStopAudio();
				((MainActivity) getActivity()).showRadio("video_sound", 4);
			}
		});

		// Commits the test start time and the AlarmVideoTestActive flag before launching
		// AlarmVideoActivity, so both values are stored by the time that activity starts.
		buttonTestVideoSound.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
				if (prefs.getBoolean("CentralVibrateActive", false)){
					vib.vibrate(30);
				}
				checkStopAudio();
				
				prefs.edit().putLong("AlarmVideoTestTime", System.currentTimeMillis()).commit();
				
				prefs.edit().putBoolean("AlarmVideoTestActive", true).commit();
				
				// Uses the application context with the top-of-stack flags from getIntent,
				// followed by a slide transition.
				Intent intent = getIntent(getActivity().getApplicationContext(), AlarmVideoActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.animator.push_right_in,R.animator.push_left_out);
           
			}
		});
		
		buttonAlarmVideo.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (prefs.getBoolean("CentralVibrateActive", false)){
					vib.vibrate(30);
				}
				checkStopAudio();
				((MainActivity) getActivity()).showRadio("alarm_video", 4);
			}
		});	
		
        // Opens the picker for the video duration, which is shown in seconds.
        buttonAlarmVideoDuration.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (prefs.getBoolean("CentralVibrateActive", false)){
					vib.vibrate(30);
				}
				checkStopAudio();
		       	((MainActivity) getActivity()).showPicker("alarm_video_duration");
			}
		});	
		
        // Captures the possibly downgraded sound code, so a missing user file (6) is previewed as
        // 0.
        final int alarmSoundValue = alarmSound;
        // Returns false for MOVE and UP, so the SeekBar still drags and ends normally. DOWN and
        // other actions return true. DOWN stops audio and resets the host's retry and
        // play-after-connect fields; UP stores the volume and starts a preview.
        volumeSeekerAlarmSound.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE){
                	return false;
                }	
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (prefs.getBoolean("CentralVibrateActive", false)){
						vib.vibrate(30);
					}
					checkStopAudio();
					((MainActivity) getActivity()).seekerQuittierTries = 0;
					((MainActivity) getActivity()).seekerInternalTries = 0;
					((MainActivity) getActivity()).playAlarmAfterConnect = false;
					((MainActivity) getActivity()).playQuittierAfterConnect = false;
                }    		
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (prefs.getBoolean("CentralVibrateActive", false)){
						vib.vibrate(30);
					}
					// seekerAlarmTries is 0 only on the first release. Only then can a Bluetooth
					// connect be started; every later release clears the waiting flag and plays
					// straight away.
					if (((MainActivity) getActivity()).seekerAlarmTries==0){
						//first try
						if (((MainActivity) getActivity()).getBTSSpeakersEnabledCount()>0){
							((MainActivity) getActivity()).seekerConnectWaiting = false;
							// The waiting state is kept both in the host field and in prefs, and
							// the two are always updated together here.
							prefs.edit().putBoolean("seekerConnectWaiting", false).commit();
						}
						else if (((MainActivity) getActivity()).getSpeakersEnabledCount(2)>0){
							//speakers present
							((MainActivity) getActivity()).seekerConnectWaiting = true;
							prefs.edit().putBoolean("seekerConnectWaiting", true).commit();
							prefs.edit().putBoolean("QuittierConnectLastTrySuccess", false).commit();
							((MainActivity) getActivity()).showProgress(getResources().getString(R.string.connecting_speaker), false);
							((MainActivity) getActivity()).progressHandler = new Handler();
							((MainActivity) getActivity()).progressRunnable = new Runnable(){
								// Fallback after 10000 ms: it hides the progress, clears waiting
								// and play-after-connect, shows a toast and plays on the internal
								// speaker. The volume is read from prefs, which already holds this
								// release's value because it is committed below before the delay
								// ends.
								public void run(){
									((MainActivity) getActivity()).hideProgress();
									((MainActivity) getActivity()).seekerConnectWaiting = false;
									prefs.edit().putBoolean("seekerConnectWaiting", false).commit();
									((MainActivity) getActivity()).playAlarmAfterConnect = false;
									prefs.edit().putBoolean("QuittierConnectLastTrySuccess", false).commit();
									
									Toast.makeText(getActivity().getApplicationContext(), R.string.connection_failed_speaker_play_internal, Toast.LENGTH_LONG).show();
									
									((MainActivity) getActivity()).wasSeekTry = true;
									((MainActivity) getActivity()).playSeekAlarm(alarmSoundValue, prefs.getInt("valueVolumeAlarm", 100));
								}
							};
							
							((MainActivity) getActivity()).progressHandler.postDelayed(((MainActivity) getActivity()).progressRunnable, 10000);
							
							//now do connect for case test will be done
							prefs.edit().putBoolean("forceConnectFirstQuittier", false).commit();
							// Writing false and then true makes each tap an actual value change.
							// SharedPreferences only notifies change listeners about keys whose
							// value changed, so a plain write of true would go unnoticed if the
							// key was already true.
							prefs.edit().putBoolean("forceConnectFirstQuittier", true).commit();
							((MainActivity) getActivity()).connectA2DPDevice(getActivity().getApplicationContext(), ((MainActivity) getActivity()).getFirstQuittierSpeakerAddress());
							
						}
						else {
							((MainActivity) getActivity()).seekerConnectWaiting = false;
							prefs.edit().putBoolean("seekerConnectWaiting", false).commit();
						}
					}
					else {
						((MainActivity) getActivity()).wasSeekTry = false;
						((MainActivity) getActivity()).seekerConnectWaiting = false;
						prefs.edit().putBoolean("seekerConnectWaiting", false).commit();
					}
					
					
					((MainActivity) getActivity()).seekerAlarmTries++;
					
					// Read on release, so the preview and the stored value use where the thumb
					// ended.
					final int seekVolume = volumeSeekerAlarmSound.getProgress();
					
					// With BTS speakers enabled, the preview is requested through prefs instead of
					// being played locally.
					if (((MainActivity) getActivity()).getBTSSpeakersEnabledCount()>0){
						//play on external speaker
						
						((MainActivity) getActivity()).wasBTSSeekerPlayed = true;

						// Sound codes map to fixed IDs: 0 and 1 share 65. Code 6 and unknown codes
						// keep the initial 65.
						int seekerSoundID = 65;
						
						switch (alarmSoundValue){
							case 0 :
								//uhui
								seekerSoundID = 65;
								break;
							case 1 :
								//uhui2
								seekerSoundID = 65;
								break;
							case 2 :
								//dog
								seekerSoundID = 66;
								break;
							case 3 :
								//dog+man
								seekerSoundID = 67;
								break;
							case 4 :
								//drama
								seekerSoundID = 68;
								break;			
							case 5 :
								seekerSoundID = 60;
								break;				
							default:
								break;				
						}
						
						
						int soundID = seekerSoundID;
						// The ID and the volume are committed before startSpeakerPlay is toggled,
						// so they are stored before that key changes.
						prefs.edit().putInt("startSpeakerPlayFunction", soundID).commit();
						prefs.edit().putInt("startSpeakerPlayVolume", seekVolume).commit();
						
						prefs.edit().putBoolean("startSpeakerPlay", false).commit();
						prefs.edit().putBoolean("startSpeakerPlay", true).commit();
					
						// After 5000 ms, a stop toggle is sent, but only if wasBTSSeekerPlayed is
						// still set. checkStopAudio clears that flag when it has already sent the
						// stop itself.
						playSoundHandler = new Handler();
						playSoundRunnable = new Runnable(){
							public void run(){
								if (((MainActivity) getActivity()).wasBTSSeekerPlayed){
									((MainActivity) getActivity()).wasBTSSeekerPlayed = false;
									prefs.edit().putBoolean("stopSpeakerPlay", false).commit();
									prefs.edit().putBoolean("stopSpeakerPlay", true).commit();
								}
							}
						};
						playSoundHandler.postDelayed(playSoundRunnable, 5000);
						
					}
					else {
						
						((MainActivity) getActivity()).autoHandler = new Handler();
						((MainActivity) getActivity()).autoRunnable = new Runnable(){
							public void run(){
								
								if (!((MainActivity) getActivity()).seekerConnectWaiting){
									((MainActivity) getActivity()).playSeekAlarm(alarmSoundValue, seekVolume);
								}
								else {
									((MainActivity) getActivity()).playAlarmAfterConnect = true;
								}
							}
						};
						((MainActivity) getActivity()).autoHandler.postDelayed(((MainActivity) getActivity()).autoRunnable, 10);
					}
					
					
					// In the BTS path the handler already exists, so the stop runnable below is
					// queued on the same handler and one removeCallbacksAndMessages(null) call
					// cancels both.
					if (playSoundHandler==null){
						playSoundHandler = new Handler();
					}
					playSoundRunnable = new Runnable(){
						public void run(){	
							((MainActivity) getActivity()).stopSounds();
						}
					};
					// Limits every preview to about 5 s by calling the host's stopSounds.
					playSoundHandler.postDelayed(playSoundRunnable, 5000);
					
					
					// The alarm volume is committed on each release, whichever playback path was
					// taken.
					prefs.edit().putInt("valueVolumeAlarm", seekVolume).commit();
					return false;
				}
				// DOWN and other actions are consumed here, so the SeekBar handler only sees MOVE
				// and UP events.
				return true;
			}
        });
        
        
		// Same touch pattern as the alarm volume bar, but there is no preview: a release only
		// commits valueVolumeAlarmVideo.
		volumeSeeker.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE){
                	return false;
                }	
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (prefs.getBoolean("CentralVibrateActive", false)){
						vib.vibrate(30);
					}
					checkStopAudio();

                }    		
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (prefs.getBoolean("CentralVibrateActive", false)){
						vib.vibrate(30);
					}
					final int value = volumeSeeker.getProgress();
					prefs.edit().putInt("valueVolumeAlarmVideo", value).commit();
					return false;
				}
				return true;
			}
        });
        
        // Same pattern again, without stopping audio; a release commits valueSensitivity3G.
        sensitivity3GSeeker.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE){
                	return false;
                }	
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (prefs.getBoolean("CentralVibrateActive", false)){
						vib.vibrate(30);
					}
                }    		
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (prefs.getBoolean("CentralVibrateActive", false)){
						vib.vibrate(30);
					}
					final int value = sensitivity3GSeeker.getProgress();
					prefs.edit().putInt("valueSensitivity3G", value).commit();
					return false;
				}
				return true;
			}
        });
		
        // Runs after all earlier visibility setup, so it overrides it. In this instant mode, speak
        // out, the HFQ test and the alarm speaker entry are all removed.
        if (GeneralFunctions.isAlarmSystemInstant2(getActivity().getApplicationContext())){
        	buttonSpeakOut.setVisibility(View.GONE);
        	buttonTestHFQ.setVisibility(View.GONE);
        	buttonAlarmSpeaker.setVisibility(View.GONE);
        }
        
        // The other instant check removes only the speak-out entry.
        if (GeneralFunctions.isAlarmSystemInstant(getActivity().getApplicationContext())){
        	buttonSpeakOut.setVisibility(View.GONE);
        }
        
		// Set to true on every view creation, not only the first one.
		prefs.edit().putBoolean("FirstOpenedAudio", true).commit();

        return view;	
        
	}    	
    
    @Override
    public void onResume(){
    	super.onResume();
	}   

	/**
	 * CLEAR_TOP together with SINGLE_TOP means that if the activity is already in the task, the
	 * activities above it are finished and the existing instance receives the intent through
	 * onNewIntent instead of being created again.
	 */
	private static Intent getIntent(Context context, Class<?> className)
    {
           Intent intent = new Intent(context, className);
           intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		   return intent;
    }	
	
    /**
     * Cancels pending preview callbacks, sends the BTS stop toggle only when a BTS preview was
     * marked as played, and then always asks the host to stop local sounds.
     */
    private void checkStopAudio(){
		if (playSoundHandler!=null){
			// A null token removes every callback and message on this handler, so both the delayed
			// speaker stop and the delayed stopSounds are dropped.
			playSoundHandler.removeCallbacksAndMessages(null);	
			playSoundHandler = null;
		}
		if (((MainActivity) getActivity()).getBTSSpeakersEnabledCount()>0){
			if (((MainActivity) getActivity()).wasBTSSeekerPlayed){
				((MainActivity) getActivity()).wasBTSSeekerPlayed = false;
				prefs.edit().putBoolean("stopSpeakerPlay", false).commit();
				prefs.edit().putBoolean("stopSpeakerPlay", true).commit();
			}
		} 	
		((MainActivity) getActivity()).stopSounds();
    }
    
    /**
     * enable=false hides the alarm flow block with alpha 0.3 and switches the subheadline to the
     * release text. enable=true shows it at full alpha with the confirm text. Both cases set the
     * enabled state of the five video-related controls.
     */
    private void enableAlarmflowOptions(boolean enable){
    	
		if (enable){
			alarmFlowOptions.setAlpha(1.0f);
	    	alarmFlowOptions.setVisibility(View.VISIBLE);
			subheadlineAlarm.setText(R.string.alarmflow_alarm_confirm_subheadline);	    	
		}
		else {
	    	alarmFlowOptions.setAlpha(0.3f);
	    	alarmFlowOptions.setVisibility(View.GONE);
			subheadlineAlarm.setText(R.string.alarmflow_alarm_release_subheadline);	    		    	
		}
		
		buttonAlarmVideo.setEnabled(enable);
		buttonTestVideoSound.setEnabled(enable);
		buttonVideoSound2.setEnabled(enable);
		buttonAlarmVideoDuration.setEnabled(enable);
		volumeSeeker.setEnabled(enable);
    	
    }

	/**
	 * A long test tone that is still flagged as playing is kept running when the screen stops; all
	 * other previews are stopped.
	 */
	@Override
	public void onStop(){ 
		// Only the flag is checked here, not the 120 s window used for the QT icon.
		if (!prefs.getBoolean("LongTestTonePlaying", false)){
			checkStopAudio();
		}
		super.onStop();
		
	}	
	
	/**
	 * Unlike onStop, this always stops audio, including a long test tone.
	 */
	@Override
	public void onDestroy(){ 
		checkStopAudio();
		super.onDestroy();
		
	}

}
