/*
 * Stand-in for a part of the host: Robolectric 4.18.1's own shadow of WallpaperManager names
 * android.app.wallpaper.WallpaperDescription, a class of SDK 36, and so fails to load on SDK 35.
 * This shadow takes its place (registered in src/test/resources/robolectric.properties): setting
 * a wallpaper keeps the bitmap that was given.
 */
package wallpaper;

import android.app.WallpaperManager;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WallpaperManager.class)
public class ShadowWallpaperManager {
    private Bitmap bitmap;

    @Implementation
    protected void setBitmap(Bitmap fullImage) {
        bitmap = fullImage;
    }

    /** The wallpaper last set. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
