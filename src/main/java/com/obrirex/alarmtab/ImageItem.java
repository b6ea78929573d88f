package com.obrirex.alarmtab;

import android.graphics.Bitmap;

/**
 * One tile of the photo and recording grids: its picture (may be null) and its title, the file
 * name up to the first ".".
 */
public class ImageItem {
    private Bitmap image;
    private String title;

    public ImageItem(Bitmap image, String title) {
        this.image = image;
        this.title = title;
    }

    public Bitmap getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }
}
