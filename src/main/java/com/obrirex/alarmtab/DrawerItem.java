/*
 * Holds one navigation drawer entry in one of three shapes, chosen by constructor: a named item
 * with an optional image resource, a spinner entry, or a title-only header.
 */
package com.obrirex.alarmtab;

public class DrawerItem {

    String ItemName;
    int imgResID;
    String title;

    boolean hasImage;

    boolean isSpinner;

    String itemTitle;

    public DrawerItem(String ItemName, int imgResID, boolean hasImage) {
        this.ItemName = ItemName;
        this.hasImage = hasImage;
        this.imgResID = imgResID;
    }

    /**
     * The spinner title is also stored as ItemName, so getItemName and getItemTitle return the
     * same string.
     */
    public DrawerItem(String itemTitle, boolean isSpinner) {
        this(itemTitle, 0, false);
        this.itemTitle = itemTitle;
        this.isSpinner = isSpinner;
    }



    /**
     * Header entries have a null ItemName, image 0 and hasImage false; only title is set.
     */
    public DrawerItem(String title) {
        this(null, 0, false);
        this.title = title;
    }

    public String getItemName() {
        return ItemName;
    }

    public void setItemName(String itemName) {
        ItemName = itemName;
    }

    public int getImgResID() {
        return imgResID;
    }

    public void setImgResID(int imgResID) {
        this.imgResID = imgResID;
    }

    public String getTitle() {
        return title;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public boolean getHasImage() {
        return hasImage;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSpinner() {
        return isSpinner;
    }
}
