/*
 * Shows a grid of recorded audio entries. Each row has a thumbnail, its name, a date and time read
 * from the name, a checkbox, and a play button for the matching .mp3 in the app's private ".audio"
 * folder. The caller supplies the click and check listeners and the checked paths, and they are
 * indexed by row position, so they must line up with the data list. One MediaPlayer is shared by
 * every row. audioPlaying and audioPlayingNo record which row is playing, so a recycled row draws
 * the right play or stop icon.
 */
package com.obrirex.alarmtab;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class GridViewAdapter2 extends ArrayAdapter {
	public static final String APP_PATH_SD_CARD_AUDIO = "/.audio";
    private Context context;
    private int layoutResourceId;
    private ArrayList<ImageItem> data = new ArrayList<ImageItem>();
    /**
     * Fetched with get(pos), so each of these lists must have at least as many entries as data, or
     * getView throws.
     */
    private ArrayList<CompoundButton.OnCheckedChangeListener> listener = new ArrayList<CompoundButton.OnCheckedChangeListener>();
    private ArrayList<View.OnClickListener> imageListener = new ArrayList<View.OnClickListener>();
    /**
     * Holds full paths of the form filesDir + "/.audio/" + title + ".mp3", which isChecked
     * compares exactly.
     */
    private ArrayList<String> checkedFiles= new ArrayList<String>();
    private ArrayList<View.OnClickListener> playListener= new ArrayList<View.OnClickListener>();
    private MediaPlayer alarmSound = null;
    private boolean audioPlaying= false;
    /**
     * Only meaningful while audioPlaying is true; it is the row position passed to playSound.
     */
    private int audioPlayingNo= 0;
    /**
     * getView adds every play button it binds, so resetPlayButtons can switch them all back to the
     * play icon at once.
     */
    private ArrayList<ImageView> playButtons = new ArrayList<>();
    private Vibrator vib;
    private AudioManager audioManager= null;

    /**
     * The lists are stored as given rather than copied, so later changes by the caller show up in
     * the rows.
     */
    public GridViewAdapter2(Context context, int layoutResourceId, ArrayList data, ArrayList listener, ArrayList imageListener, ArrayList checkedFiles) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.listener = listener;
        this.imageListener = imageListener;
        this.checkedFiles = checkedFiles;

        this.vib = (Vibrator) context.getSystemService(
                Context.VIBRATOR_SERVICE);
        audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;

        // A null convertView means a new row is inflated and its child views are cached in a
        // ViewHolder tag; recycled rows reuse that holder.
        if (row == null)
        {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.imageTitle = (TextView)row.findViewById(R.id.text);
            holder.imageSubtitle = (TextView)row.findViewById(R.id.subtext);
            holder.image = (ImageView)row.findViewById(R.id.image);
            holder.playbutton = (ImageView)row.findViewById(R.id.playButton);
            holder.checkBox = (CheckBox)row.findViewById(R.id.checkbox);
            row.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)row.getTag();
        }
        holder.image.setOnClickListener(imageListener.get(pos));
        ImageItem item = data.get(pos);

        String title = item.getTitle();
        // Drops the prefix, so the text shown and parsed below is the bare timestamp.
        title = title.replace("audio_","");

        // title is yyyyMMdd-HHmmss, shown as dd.MM.yyyy  HH:mm:ss
        String datetime = title.substring(6,8)+"."+title.substring(4,6)+"."+title.substring(0,4)+"  ";
        datetime += title.substring(9,11)+":"+title.substring(11,13)+":"+title.substring(13,15);
        holder.imageTitle.setText(title);

        holder.imageSubtitle.setText(datetime);
        holder.image.setImageBitmap(item.getImage());
        holder.checkBox.setOnCheckedChangeListener(listener.get(pos));
        holder.image.setOnClickListener(imageListener.get(pos));

        // The listener is attached before the state is restored, so setChecked calls this row's
        // listener whenever the restored state differs from the recycled one.
        holder.checkBox.setChecked(isChecked(item.getTitle()));

        final String folderPath = context.getFilesDir()+"/.audio/";
        final String entryFile= item.getTitle()+".mp3";
        final ImageView pButton= holder.playbutton;
        // Copies into final locals, so the anonymous click listener can capture the position, path
        // and button.
        final int pos2= pos;
        // A recycled row shows stop only if its position is the one playing now.
        pButton.setImageResource(audioPlaying && audioPlayingNo==pos ? R.drawable.btn_stop : R.drawable.btn_play);
        holder.playbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every icon goes back to play first, and then only the clicked button is set to
                // stop if playback starts.
                resetPlayButtons();

                if (audioPlaying){
                    // Tapping the playing row stops it. Tapping any other row starts that file,
                    // and playSound stops the current one first.
                    if (audioPlayingNo==pos2){
                        stopPlaying();
                    }else{
                        playSound(folderPath+entryFile, pos2);
                        pButton.setImageResource(R.drawable.btn_stop);
                    }
                }else{
                    playSound(folderPath+entryFile, pos2);
                    pButton.setImageResource(R.drawable.btn_stop);
                }
            }
        });
        playButtons.add(holder.playbutton);

        return row;
    }

    /**
     * Builds the same full path form as checkedFiles and scans the whole list. A title that is
     * absent gives false, and duplicates make no difference.
     */
    private boolean isChecked(String itemTitle){
        boolean checked= false;
        String folderPath = context.getFilesDir()+"/.audio/";
        String entryFile= itemTitle+".mp3";
        
        String concat= folderPath+entryFile;
        for (int i=0; i<checkedFiles.size(); i++){
            if (checkedFiles.get(i).equals(concat)){
                checked= true;
            }
        }

        return checked;
    }

    public void resetPlayButtons(){
        if (playButtons!=null){
            for (int i=0; i<playButtons.size(); i++){
                ImageView b= playButtons.get(i);
                b.setImageResource(R.drawable.btn_play);
            }
        }
    }

    /**
     * Stops if needed, releases the player and restores normal audio routing. With no player this
     * only clears the playing flag.
     */
    public void stopPlaying(){
        if (alarmSound!=null){
            if (alarmSound.isPlaying()){
                alarmSound.stop();
            }
            alarmSound.release();
            alarmSound= null;
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
        audioPlaying= false;
    }

    /**
     * Stops any current sound first, so at most one MediaPlayer exists. If create fails and
     * returns null, the method returns with audioPlaying still false.
     */
    public void playSound(final String filePath, int pos){
        stopPlaying();
        alarmSound = MediaPlayer.create(context, Uri.parse(filePath));
        if (alarmSound==null){
            return;
        }
        // Plays through the speakerphone in in-call mode. stopPlaying undoes both settings.
        audioManager.setMode(AudioManager.MODE_IN_CALL);
        audioManager.setSpeakerphoneOn(true);
        alarmSound.start();
        alarmSound.setLooping(false);
        audioPlayingNo= pos;
        audioPlaying= true;

        // When playback ends, the player is released and every icon goes back to play, so no stop
        // icon stays behind.
        alarmSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                stopPlaying();
                resetPlayButtons();
            }
        });
    }

    static class ViewHolder
    {
        TextView imageTitle;
        TextView imageSubtitle;
        ImageView image;
        ImageView playbutton;
        CheckBox checkBox;
    }
}
