package com.obrirex.alarmtab;

import android.graphics.Matrix;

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
}
