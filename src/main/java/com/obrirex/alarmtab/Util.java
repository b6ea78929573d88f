package com.obrirex.alarmtab;

import android.app.Activity;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.view.Surface;

/**
 * Camera helpers for the front camera page.
 */
public final class Util {

    private Util() {
    }

    /**
     * Maps the camera's face coordinates (-1000..1000 on both axes) to view pixels: mirrored for a
     * front camera, turned by the display orientation, then scaled and moved to the view's centre.
     */
    public static void prepareMatrix(Matrix matrix, boolean mirror, int displayOrientation, int viewWidth, int viewHeight) {
        matrix.setScale(mirror ? -1 : 1, 1);
        matrix.postRotate(displayOrientation);
        matrix.postScale(viewWidth / 2000f, viewHeight / 2000f);
        matrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
    }

    /**
     * The degrees to turn the front camera's preview by so that it stands upright on the screen as
     * the activity is shown; the preview is mirrored, so its turn goes against the screen's.
     */
    public static int getDisplayOrientation(Activity activity, int cameraId) {
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return (360 - (info.orientation + degrees) % 360) % 360;
    }
}
