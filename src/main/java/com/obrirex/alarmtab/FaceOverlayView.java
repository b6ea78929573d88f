/*
 * Draws white outline boxes over faces reported by the camera. setFaces stores the latest
 * Camera.Face array and requests a redraw. onDraw builds a Matrix with Util.prepareMatrix from the
 * display orientation and the view's current size, maps each face rectangle through it, and
 * strokes the result.
 */
package com.obrirex.alarmtab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.Log;
import android.view.View;

public class FaceOverlayView extends View {

    private Context ctx;
    private Paint mPaint;
    private Paint mTextPaint;
    /**
     * Replaced wholesale by setFaces; null or an empty array means nothing is drawn.
     */
    private Camera.Face[] mFaces;

    private int mOrientation;
    private int mDisplayOrientation;


    public FaceOverlayView(Context context) {
        super(context);
        ctx = context;

        // The two paints are created once here rather than per frame, because onDraw can run many
        // times per second.
        initialize();
    }

    private void initialize() {
        // We want a white box around the face:
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(3F);
        mPaint.setAlpha(200);
        mPaint.setStyle(Paint.Style.STROKE);

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setDither(true);
        mTextPaint.setTextSize(20);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setStyle(Paint.Style.FILL);

    }



    public void setFaces(Camera.Face[] faces) {
        mFaces = faces;
        // invalidate schedules onDraw, so boxes follow each new detection result; passing null
        // clears previously drawn boxes on the next draw.
        invalidate();
    }

    public void setOrientation(int orientation)
    {
        // Unlike the other two setters, this only stores the value and does not trigger a redraw.
        mOrientation = orientation;
    }

    public void setDisplayOrientation(int orientation)
    {
        mDisplayOrientation = orientation;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Only non-empty face arrays are drawn.
        if (!(mFaces==null) && mFaces.length > 0)
        {
            Matrix matrix = new Matrix();

            if(mDisplayOrientation == 0) {
            }
            // The matrix is rebuilt on every draw from getWidth() and getHeight(), so a resized
            // view or a new display orientation is picked up automatically.
            Util.prepareMatrix(matrix, true, mDisplayOrientation, getWidth(), getHeight());

            canvas.save();
            RectF rect = new RectF();
            for (Camera.Face face : mFaces) {
                Rect rect2 = new Rect();
                rect2.set(face.rect.right, face.rect.top, face.rect.left, face.rect.bottom);
                // Camera.Face.rect is expressed in the camera's -1000..1000 coordinate space, not
                // in view pixels, which is why each rect is copied into a RectF and passed through
                // the matrix before drawing.
                rect.set(face.rect.left, face.rect.top, face.rect.right, face.rect.bottom);

                // mapRect transforms the rect in place and stores the axis-aligned bounds of the
                // result, so a rotation still yields a drawable rectangle.
                matrix.mapRect(rect);


                canvas.drawRect(rect, mPaint);
                Log.e("Canvas",face.rect.left+" "+face.rect.top+" "+face.rect.right+" "+face.rect.bottom);
            }
            canvas.restore();
        }

    }



}
