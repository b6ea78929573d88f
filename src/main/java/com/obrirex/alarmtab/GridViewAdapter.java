package com.obrirex.alarmtab;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Grid of photos, the twin of GridViewAdapter2 without playback. Each tile shows the picture, the
 * caption, the date taken from the name <caption>_yyyyMMddHHmmss and a checkbox.
 */
public class GridViewAdapter extends ArrayAdapter {
    public static final String APP_PATH_SD_CARD = "/.photos";
    private Context context;
    private int layoutResourceId;
    private ArrayList<ImageItem> data = new ArrayList<ImageItem>();
    private ArrayList<CompoundButton.OnCheckedChangeListener> listener = new ArrayList<CompoundButton.OnCheckedChangeListener>();
    private ArrayList<View.OnClickListener> imageListener = new ArrayList<View.OnClickListener>();
    private ArrayList<String> checkedFiles = new ArrayList<String>();

    /**
     * The two listener lists are indexed by tile position like data. checkedFiles holds the full
     * paths filesDir/.photos/<title>.jpg of the checked photos.
     */
    public GridViewAdapter(Context context, int layoutResourceId, ArrayList data, ArrayList listener, ArrayList imageListener, ArrayList checkedFiles) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.listener = listener;
        this.imageListener = imageListener;
        this.checkedFiles = checkedFiles;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;

        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.imageTitle = (TextView) row.findViewById(R.id.text);
            holder.imageSubtitle = (TextView) row.findViewById(R.id.subtext);
            holder.image = (ImageView) row.findViewById(R.id.image);
            holder.checkBox = (CheckBox) row.findViewById(R.id.checkbox);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        ImageItem item = data.get(pos);

        // caption_words_yyyyMMddHHmmss: the caption before the last "_", the stamp after it
        String title = item.getTitle();
        int last = title.lastIndexOf("_");
        String stamp = title.substring(last + 1);
        String caption = last >= 0 ? title.substring(0, last).replace("_", " ") : "";
        String datetime = stamp.substring(6, 8) + "." + stamp.substring(4, 6) + "." + stamp.substring(0, 4) + "  ";
        datetime += stamp.substring(8, 10) + ":" + stamp.substring(10, 12) + ":" + stamp.substring(12, 14);

        holder.imageTitle.setText(caption);
        holder.imageSubtitle.setText(datetime);
        holder.image.setImageBitmap(item.getImage());
        holder.image.setOnClickListener(imageListener.get(pos));

        // The listener is set before the state, so a recycled tile shows this photo's tick.
        holder.checkBox.setOnCheckedChangeListener(listener.get(pos));
        holder.checkBox.setChecked(isChecked(title));

        return row;
    }

    private boolean isChecked(String itemTitle) {
        String path = context.getFilesDir() + APP_PATH_SD_CARD + "/" + itemTitle + ".jpg";
        return checkedFiles.contains(path);
    }

    static class ViewHolder {
        TextView imageTitle;
        TextView imageSubtitle;
        ImageView image;
        CheckBox checkBox;
    }
}
