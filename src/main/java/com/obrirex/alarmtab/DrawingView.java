/*
 * Draws and edits a floor plan made of walls, windows, doors and placed text, sensor and camera
 * markers, and stores that plan in SharedPreferences under the floor chosen by currDrawFloorPos.
 * onTouchEvent reads mode flags from preferences and handles each finished gesture the same way:
 * it maps screen coordinates into stored plan coordinates, checks them against the existing
 * entries with the hit-test helpers, appends a start/end pair to five parallel lists, saves them
 * with savePathToPref and repaints through drawPoints. drawPoints rebuilds an off-screen bitmap
 * from the lists and maps plan coordinates back to the screen, and onDraw copies that bitmap plus
 * the live gesture preview to the view. A canvas made by onSizeChanged or redrawCanvas has to
 * exist before drawPoints, refreshDraw or clearAll can paint. removeEntry, stepBack and clearAll
 * change the preference keys and the in-memory lists together so the two stay in step.
 */
package com.obrirex.alarmtab;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * A custom View created from layout attributes. Every plan object takes two consecutive list
 * indices, so object n sits at indices 2n and 2n+1, and n is also the suffix of its preference
 * keys. Even indices hold the start point and odd indices the end point. Text, sensor and camera
 * markers store the same point at both indices.
 */
public class DrawingView extends View{

    //drawing path
    public Path drawPath, drawPath2;
    //drawing and canvas paint
    public Paint drawPaint, drawPaint2, drawPaintAlarmLine, drawPaintAlarmLinePrev, drawPaintWallDiag, drawPaintTemp, drawPaintWindow, drawPaintWindow2, drawPaintDoor, drawPaintText, drawPaintSensor, drawPaintSensorText, drawPaintSensorTextBG, drawPaintCamera, drawPaintCameraText, drawPaintCameraTextBG;
    /**
     * Paint that onDraw uses to copy canvasBitmap to the screen. DITHER_FLAG dithers colours when
     * the target has fewer bits per channel than the bitmap.
     */
    public Paint canvasPaint;
    //initial color
    public int paintColor = 0xffffff, paintColor2 = 0xffffff, paintColor3 = 0x686868,
                paintColor4 = 0x000000;
    //canvas
    public Canvas drawCanvas;
    //canvas bitmap
    public Bitmap canvasBitmap;
    Bitmap sensorBitmapScaled;
    //nearest wall directions
    private static final int NO_WALL = 0,
                             WALL_LEFT = 1,
                             WALL_TOP = 2,
                             WALL_RIGHT = 3,
                             WALL_BOTTOM = 4,
                             WALL_TOP_LEFT = 5,
                             WALL_TOP_RIGHT = 6,
                             WALL_BOTTOM_RIGHT = 7,
                             WALL_BOTTOM_LEFT = 8;
    /**
     * Gesture start in touch coordinates, written on ACTION_DOWN and read on the matching
     * ACTION_UP. The wall and text branches overwrite them in place while mapping and snapping, so
     * they hold the raw touch only between those two events and the mapped values afterwards.
     */
    private float downX, downY;
    /**
     * View size cached by onSizeChanged. redrawCanvas uses it in preference to getWidth/getHeight
     * and falls back to those while either value is still zero.
     */
    private int lastW = 0, lastH = 0;
    private boolean wasDrawn = true;
    /**
     * Parallel lists that hold the whole plan. pointsX/pointsY hold coordinates, pointsType the
     * kind ("wall", "window", "door", "text", "sensor" or "camera"), pointsText the label of a
     * text entry and pointsInt the id of a sensor or camera; each value is written to both indices
     * of a pair. All five lists must grow and shrink together, because every lookup reads index i
     * from all of them and takes index i+1 as the end point.
     */
    private ArrayList<Float> pointsX = new ArrayList<Float>();
    private ArrayList<Float> pointsY = new ArrayList<Float>();
    private ArrayList<String> pointsType = new ArrayList<String>();
    private ArrayList<String> pointsText = new ArrayList<String>();
    private ArrayList<Integer> pointsInt = new ArrayList<Integer>();
    /**
     * Vibrator used for the 30 ms feedback pulses during touch handling when CentralVibrateActive
     * is set.
     */
    private Vibrator vib;
    /**
     * Context passed to the constructor. The helper methods use it for Toasts, for getRatioWidth
     * and to open AlarmTab_Prefs.
     */
    private Context mainContext;
    /**
     * Preference handle opened once in the constructor. onDraw writes its timestamp through it;
     * the other methods open the same file again locally.
     */
    private SharedPreferences prefs;
    private Handler drawHandler;
    private Runnable drawRunnable;

    /**
     * Runs when the view is inflated from XML. Paths and paints are built here, but the bitmap has
     * to wait for onSizeChanged because the view has no size yet.
     */
    public DrawingView(Context context, AttributeSet attrs){
        super(context, attrs);
        mainContext = context;
        setupDrawing();
        prefs = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }
    //setup drawing
    private void setupDrawing(){
        // Builds each path and paint once; later code only changes them in place. drawPath holds
        // the live wall drag and drawPath2 the text-mode marker, both drawn by onDraw. drawPaint
        // strokes straight walls in drawPoints, and drawPaint2 strokes the wall preview.
        drawPath = new Path();
        drawPath2 = new Path();
        drawPaint = new Paint();
        drawPaint2 = new Paint();
        drawPaintAlarmLine = new Paint();
        drawPaintAlarmLinePrev = new Paint();
        drawPaintWallDiag = new Paint();
        drawPaintTemp = new Paint();
        drawPaintWindow = new Paint();
        drawPaintWindow2 = new Paint();
        drawPaintDoor = new Paint();
        drawPaintText = new Paint();
        drawPaintSensor = new Paint();
        drawPaintSensorText = new Paint();
        drawPaintSensorTextBG = new Paint();
        drawPaintCamera = new Paint();
        drawPaintCameraText = new Paint();
        drawPaintCameraTextBG = new Paint();
        // Set an initial color for painter
        drawPaint.setColor(paintColor);
        //antialiasing
        drawPaint.setAntiAlias(true);
        // Straight walls use a 12 px stroke with square caps. Each segment therefore reaches half
        // the stroke width past its end point, so two walls that meet at a corner close without a
        // notch.
        drawPaint.setStrokeWidth(12);
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setStrokeJoin(Paint.Join.ROUND);
        drawPaint.setStrokeCap(Paint.Cap.SQUARE);

        // Same stroke as the walls, but onDraw uses it for the preview of the wall being dragged.
        // setColor later makes it translucent white.
        drawPaint2.setColor(paintColor2);
        //antialiasing
        drawPaint2.setAntiAlias(true);
        drawPaint2.setStrokeWidth(12);
        drawPaint2.setStyle(Paint.Style.STROKE);
        drawPaint2.setStrokeJoin(Paint.Join.ROUND);
        drawPaint2.setStrokeCap(Paint.Cap.SQUARE);

        drawPaintAlarmLine.setColor(paintColor2);
        //antialiasing
        drawPaintAlarmLine.setAntiAlias(true);
        // Alarm line paint, 4 px wide and dashed. The interval array alternates 10 on and 10 off
        // twice, which repeats one 20-unit dash pattern. Phase 0 means the line starts with a
        // drawn dash.
        drawPaintAlarmLine.setStrokeWidth(4);
        drawPaintAlarmLine.setStyle(Paint.Style.STROKE);
        drawPaintAlarmLine.setStrokeJoin(Paint.Join.ROUND);
        drawPaintAlarmLine.setStrokeCap(Paint.Cap.SQUARE);
        DashPathEffect dp = new DashPathEffect(new float[]{10, 10, 10, 10}, 0);
        drawPaintAlarmLine.setPathEffect(dp);

        // Same dashed style as the alarm line. drawPoints strokes the alarm path from the second
        // point onward with it, and setColor gives the two paints different colours.
        drawPaintAlarmLinePrev.setColor(paintColor2);
        //antialiasing
        drawPaintAlarmLinePrev.setAntiAlias(true);
        drawPaintAlarmLinePrev.setStrokeWidth(4);
        drawPaintAlarmLinePrev.setStyle(Paint.Style.STROKE);
        drawPaintAlarmLinePrev.setStrokeJoin(Paint.Join.ROUND);
        drawPaintAlarmLinePrev.setStrokeCap(Paint.Cap.SQUARE);
        DashPathEffect dp2 = new DashPathEffect(new float[]{10, 10, 10, 10}, 0);
        drawPaintAlarmLinePrev.setPathEffect(dp2);

        // Diagonal walls use BUTT caps instead of square ones, so the slanted stroke stops exactly
        // at its end points instead of sticking out past them along the slope.
        drawPaintWallDiag.setColor(paintColor);
        //antialiasing
        drawPaintWallDiag.setAntiAlias(true);
        drawPaintWallDiag.setStrokeWidth(12);
        drawPaintWallDiag.setStyle(Paint.Style.STROKE);
        drawPaintWallDiag.setStrokeJoin(Paint.Join.ROUND);
        drawPaintWallDiag.setStrokeCap(Paint.Cap.BUTT);

        // Marker for text placement mode. A 50 px stroke with round caps turns the 2-unit path set
        // on ACTION_DOWN into a round dot about 50 px across, and onDraw shows it while
        // drawTextActive is set.
        drawPaintTemp.setColor(paintColor);
        //antialiasing
        drawPaintTemp.setAntiAlias(true);
        drawPaintTemp.setStrokeWidth(50);
        drawPaintTemp.setStyle(Paint.Style.STROKE);
        drawPaintTemp.setStrokeJoin(Paint.Join.ROUND);
        drawPaintTemp.setStrokeCap(Paint.Cap.ROUND);

        // drawPoints strokes each window twice: first with this 18 px band, then with
        // drawPaintWindow2's 4 px line along the same path. The result is a wide band with a thin
        // centre line. BUTT caps keep both strokes flush with the computed window ends.
        drawPaintWindow.setColor(paintColor3);
        //antialiasing
        drawPaintWindow.setAntiAlias(true);
        drawPaintWindow.setStrokeWidth(18);
        drawPaintWindow.setStyle(Paint.Style.STROKE);
        drawPaintWindow.setStrokeJoin(Paint.Join.MITER);
        drawPaintWindow.setStrokeCap(Paint.Cap.BUTT);

        drawPaintWindow2.setColor(paintColor);
        //antialiasing
        drawPaintWindow2.setAntiAlias(true);
        drawPaintWindow2.setStrokeWidth(4);
        drawPaintWindow2.setStyle(Paint.Style.STROKE);
        drawPaintWindow2.setStrokeJoin(Paint.Join.MITER);
        drawPaintWindow2.setStrokeCap(Paint.Cap.BUTT);

        // Doors use a single 14 px stroke with butt caps; setColor later sets it to opaque black.
        drawPaintDoor.setColor(paintColor4);
        //antialiasing
        drawPaintDoor.setAntiAlias(true);
        drawPaintDoor.setStrokeWidth(14);
        drawPaintDoor.setStyle(Paint.Style.STROKE);
        drawPaintDoor.setStrokeJoin(Paint.Join.MITER);
        drawPaintDoor.setStrokeCap(Paint.Cap.BUTT);

        // One bold sans-serif typeface is shared by the text, sensor-label and camera-label
        // paints. setFlags replaces every flag with ANTI_ALIAS_FLAG alone. The shadow layer draws
        // a black blur of radius 5, moved 3 px down, under each glyph.
        int typfaceStyle=Typeface.BOLD;
        Typeface font = Typeface.create("sans-serif", typfaceStyle);
        drawPaintText.setARGB(255,255,255,255);
        drawPaintText.setTextSize(20f);
        drawPaintText.setTextAlign(Paint.Align.CENTER);
        drawPaintText.setTypeface(font);
        drawPaintText.setFlags(Paint.ANTI_ALIAS_FLAG);
        drawPaintText.setShadowLayer(5.0f, 0f, 3.0f, 0xFF000000);
        drawPaintText.setStrokeCap(Paint.Cap.SQUARE);

        drawPaintSensorText.setARGB(255,255,255,255);
        drawPaintSensorText.setTextSize(14f);
        drawPaintSensorText.setTextAlign(Paint.Align.CENTER);
        drawPaintSensorText.setTypeface(font);
        drawPaintSensorText.setFlags(Paint.ANTI_ALIAS_FLAG);
        drawPaintSensorText.setShadowLayer(5.0f, 0f, 3.0f, 0xFF000000);
        drawPaintSensorText.setStrokeCap(Paint.Cap.SQUARE);

        // Background stroke for sensor labels: 20 px wide with round caps. setColor later gives it
        // translucent white; the camera label background gets the same setup.
        drawPaintSensorTextBG.setColor(paintColor4);
        //antialiasing
        drawPaintSensorTextBG.setAntiAlias(true);
        drawPaintSensorTextBG.setStrokeWidth(20);
        drawPaintSensorTextBG.setStyle(Paint.Style.STROKE);
        drawPaintSensorTextBG.setStrokeJoin(Paint.Join.ROUND);
        drawPaintSensorTextBG.setStrokeCap(Paint.Cap.ROUND);

        // The sensor and camera paints only turn on bitmap filtering and anti-aliasing, so scaled
        // bitmaps drawn with them come out smoothed.
        drawPaintSensor.setFilterBitmap(true);
        drawPaintSensor.setAntiAlias(true);

        drawPaintCameraText.setARGB(255,255,255,255);
        drawPaintCameraText.setTextSize(14f);
        drawPaintCameraText.setTextAlign(Paint.Align.CENTER);
        drawPaintCameraText.setTypeface(font);
        drawPaintCameraText.setFlags(Paint.ANTI_ALIAS_FLAG);
        drawPaintCameraText.setShadowLayer(5.0f, 0f, 3.0f, 0xFF000000);
        drawPaintCameraText.setStrokeCap(Paint.Cap.SQUARE);

        drawPaintCameraTextBG.setColor(paintColor4);
        //antialiasing
        drawPaintCameraTextBG.setAntiAlias(true);
        drawPaintCameraTextBG.setStrokeWidth(20);
        drawPaintCameraTextBG.setStyle(Paint.Style.STROKE);
        drawPaintCameraTextBG.setStrokeJoin(Paint.Join.ROUND);
        drawPaintCameraTextBG.setStrokeCap(Paint.Cap.ROUND);

        drawPaintCamera.setFilterBitmap(true);
        drawPaintCamera.setAntiAlias(true);

        //canvas paint
        canvasPaint = new Paint(Paint.DITHER_FLAG);
    }

    //size assigned to view
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh){
        // Every size change replaces the bitmap with an empty one of the new size, which throws
        // away everything drawn so far. The plan shows again only after drawPoints or refreshDraw
        // paints it. The new size is also cached for redrawCanvas.
        super.onSizeChanged(w, h, oldw, oldh);
        lastW = w;
        lastH = h;
        canvasBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawCanvas = new Canvas(canvasBitmap);
    }

    /**
     * Replaces the bitmap with a blank one. It uses the size cached by onSizeChanged, or the
     * view's current width and height if nothing was cached yet. Bitmap.createBitmap rejects a
     * width or height of zero, so the view must already be measured.
     */
    public void redrawCanvas() {
        //draw view
        int newW=0, newH=0;
        if (lastH>0&&lastW>0){
            newW=lastW;
            newH=lastH;
        }
        else{
            newW=this.getWidth();
            newH=this.getHeight();
        }

        canvasBitmap = Bitmap.createBitmap(newW, newH, Bitmap.Config.ARGB_8888);
        drawCanvas = new Canvas(canvasBitmap);
    }

    //draw view
    @Override
    protected void onDraw(Canvas canvas){
        // Each frame first stores the current time under lastGroundDraw, with a synchronous
        // commit, before anything is painted.
        wasDrawn = true;
        prefs.edit().putLong("lastGroundDraw", System.currentTimeMillis()).commit();

        Context context = this.getContext();
        // This local handle hides the field for the rest of the method. The saved plan bitmap is
        // drawn first and the live overlay on top of it: the text-mode dot from drawPath2 in text
        // mode, otherwise the wall being dragged from drawPath.
        SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        boolean drawTextActive = prefs.getBoolean("drawTextActive", false);
        if (drawTextActive){
            canvas.drawBitmap(canvasBitmap, 0, 0, canvasPaint);
            canvas.drawPath(drawPath2, drawPaintTemp);
        }
        else{
            canvas.drawBitmap(canvasBitmap, 0, 0, canvasPaint);
            canvas.drawPath(drawPath, drawPaint2);
        }
    }

    //respond to touch interaction
    @Override
    public boolean onTouchEvent(MotionEvent event){
        //detect user touch
        Context context = this.getContext();
        // Touch handling only runs while individualDrawActive is set. The first mode flag found
        // true is used, checked in the order wall, window, door, text, remove, so two set flags
        // never act together. Each branch records the start on ACTION_DOWN and commits its change
        // on ACTION_UP. Actions other than down, move and up return false without invalidating.
        SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        //drawing lock
        boolean individualDraw = prefs.getBoolean("individualDrawActive", false); //locked when false
        if (individualDraw) {
            boolean drawWallActive = prefs.getBoolean("drawWallActive", false);
            boolean drawWindowActive = prefs.getBoolean("drawWindowActive", false);
            boolean drawDoorActive = prefs.getBoolean("drawDoorActive", false);
            boolean drawTextActive = prefs.getBoolean("drawTextActive", false);
            boolean drawRemoveActive = prefs.getBoolean("drawRemoveActive", false);

            if (drawWallActive) {
                // Wall mode. The drag is shown live through drawPath, and the wall itself is
                // decided only when the finger lifts.
                float shrinkWidth = getRatioWidth(mainContext);
                float touchX = event.getX();
                float touchY = event.getY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The preview path starts at the raw touch point and the start is
                        // recorded. ACTION_MOVE extends the preview so onDraw can show the drag.
                        drawPath.moveTo(touchX, touchY);
                        if (prefs.getBoolean("CentralVibrateActive", false))
                            vib.vibrate(30);
                        downX = touchX;
                        downY = touchY;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        drawPath.lineTo(touchX, touchY);
                        break;
                    case MotionEvent.ACTION_UP:
                        if (prefs.getBoolean("CentralVibrateActive", false))
                            vib.vibrate(30);
                        //end of draw
                        Path path2 = new Path();
                        // On release both end points are mapped from touch space into plan space.
                        // x is multiplied by getRatioWidth while FloorOverviewShrinked is set
                        // (true by default). Then x and y are multiplied by 2/3 on screens above
                        // 250 dpi, or above 230 dpi from API 23 on. drawPoints undoes this by
                        // dividing by the ratio and multiplying by 1.5. Example: ratio 0.784 on a
                        // 260 dpi screen maps touch (300, 150) to (156.8, 100).
                        if (prefs.getBoolean("FloorOverviewShrinked", true)){
                            downX = downX * shrinkWidth;
                            touchX = touchX * shrinkWidth;
                        }
                        if (getResources().getDisplayMetrics().densityDpi > 250){
                            downX = downX * 0.666666666666f;
                            downY = downY * 0.666666666666f;
                            touchX = touchX * 0.666666666666f;
                            touchY = touchY * 0.666666666666f;
                        }
                        else if (getResources().getDisplayMetrics().densityDpi > 230 && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
                            downX = downX * 0.666666666666f;
                            downY = downY * 0.666666666666f;
                            touchX = touchX * 0.666666666666f;
                            touchY = touchY * 0.666666666666f;
                        }
                        // Axis snap. If the end differs from the start by at most 25 in x, the end
                        // takes the start's x and the wall becomes vertical. The same rule on y
                        // makes it horizontal. Example: start (100,100) and end (300,118) differ
                        // by 18 in y, so the end becomes (300,100) and the wall is horizontal.
                        float addXA = downX;
                        float addYA = downY;
                        float addXB = touchX;
                        float addYB = touchY;
                        if (addXA <= addXB){
                            if (addXB - addXA <= 25){
                                addXB = addXA;
                            }
                        }
                        else{
                            if (addXA - addXB <= 25){
                                addXB = addXA;
                            }
                        }
                        if (addYA <= addYB){
                            if (addYB - addYA <= 25){
                                addYB = addYA;
                            }
                        }
                        else{
                            if (addYA - addYB <= 25){
                                addYB = addYA;
                            }
                        }

                        //check for existing points near new touch point
                        if (pointsX!=null && pointsX.size()>0){
                            // Snap to existing end points, run only when the plan already has
                            // entries. getNearestX and getNearestY search wall end points
                            // separately, so the nearest x and the nearest y can come from
                            // different points. A start or end moves to that (x, y) pair only when
                            // both differences are 25 or less.
                            float nearestXPointX = downX;
                            float nearestYPointX = downY;
                            float nearestXPointXB = addXB;
                            float nearestYPointXB = addYB;
                            nearestXPointX = getNearestX(nearestXPointX);
                            nearestYPointX = getNearestY(downY);
                            nearestXPointXB = getNearestX(nearestXPointXB);
                            nearestYPointXB = getNearestY(nearestYPointXB);
                            //threshold for positive draw point change
                            float nearestDiff = 1000;
                            // Absolute differences are built branch by branch. A search result of
                            // -1 means no wall exists; the difference then stays at 1000 and
                            // blocks the snap.
                            if (nearestXPointX>=0){
                                if (downX>=nearestXPointX)
                                    nearestDiff=downX-nearestXPointX;
                                else
                                    nearestDiff=nearestXPointX-downX;
                            }
                            float nearestYDiff = 1000;
                            if (nearestYPointX>=0){
                                if (downY>=nearestYPointX)
                                    nearestYDiff=downY-nearestYPointX;
                                else
                                    nearestYDiff=nearestYPointX-downY;
                            }
                            float nearestDiffB = 1000;
                            if (nearestXPointXB>=0){
                                if (addXB>=nearestXPointXB)
                                    nearestDiffB=addXB-nearestXPointXB;
                                else
                                    nearestDiffB=nearestXPointXB-addXB;
                            }
                            float nearestYDiffB = 1000;
                            if (nearestYPointXB>=0){
                                if (addYB>=nearestYPointXB)
                                    nearestYDiffB=addYB-nearestYPointXB;
                                else
                                    nearestYDiffB=nearestYPointXB-addYB;
                            }
                            // changed and changedB record which ends snapped to an existing end
                            // point. Only the ends that did not snap are tested against wall
                            // bodies next.
                            boolean changed = false;
                            if (nearestDiff<=25 && nearestYDiff<=25){
                                changed = true;
                                downX = nearestXPointX;
                                downY = nearestYPointX;
                            }
                            boolean changedB = false;
                            if (nearestDiffB<=25 && nearestYDiffB<=25){
                                changedB = true;
                                addXB = nearestXPointXB;
                                addYB = nearestYPointXB;
                            }
                            // An end that did not snap is tested against the body of the existing
                            // walls. onWallPoints with size 0.5 returns a tiny segment around the
                            // touch on the matching wall, and the end point is then moved onto
                            // that wall.
                            boolean onWallA = false, onWallB = false;
                            if (!changed || !changedB){
                                //check if user touched on existing wall path
                                if (!changed){
                                    onWallA = isOnWall(downX, downY);
                                    if (onWallA){
                                        float[] onWallHit = onWallPoints(downX, downY, 0.5f);
                                        if (onWallHit!=null){
                                            // Equal x in the returned segment means a vertical
                                            // wall: only x is aligned and the user's position
                                            // along the wall is kept. Equal y does the same for a
                                            // horizontal wall. On a diagonal wall both coordinates
                                            // take the segment start, a fraction of a unit left of
                                            // the touch on the wall line.
                                            if (onWallHit[0]==onWallHit[2])
                                                downX = onWallHit[0];
                                            else if (onWallHit[1]==onWallHit[3])
                                                downY = onWallHit[1];
                                            else{
                                                downX = onWallHit[0];
                                                downY = onWallHit[1];
                                            }
                                        }
                                    }
                                }
                                if (!changedB){
                                    onWallB = isOnWall(addXB, addYB);
                                    if (onWallB){
                                        float[] onWallHitB = onWallPoints(addXB, addYB, 0.5f);
                                        if (onWallHitB!=null){
                                            if (onWallHitB[0]==onWallHitB[2])
                                                addXB = onWallHitB[0];
                                            else if (onWallHitB[1]==onWallHitB[3])
                                                addYB = onWallHitB[1];
                                            else{
                                                addXB = onWallHitB[0];
                                                addYB = onWallHitB[1];
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        //check so points are not in same place
                        if (downX>=addXB){
                            if (downX-addXB<=25)
                                addXB = downX;
                        }
                        else{
                            if (addXB-downX<=25)
                                addXB = downX;
                        }
                        if (downY>=addYB){
                            if (downY-addYB<=25)
                                addYB = downY;
                        }
                        else{
                            if (addYB-downY<=25)
                                addYB = downY;
                        }

                        //check points are not too small
                        boolean validWall = false;
                        // A wall is kept only if it spans at least 40 in x or in y. Example: start
                        // (100,100) and end (120,130). The axis snap sets dx 20 to 0, and dy 30 is
                        // below 40, so nothing is stored and the gesture is dropped.
                        if (downX>=addXB){
                            if (downX-addXB>=40)
                                validWall = true;
                        }
                        else{
                            if (addXB-downX>=40)
                                validWall = true;
                        }
                        if (downY>=addYB){
                            if (downY-addYB>=40)
                                validWall = true;
                        }
                        else{
                            if (addYB-downY>=40)
                                validWall = true;
                        }

                        //add draw points
                        if (validWall) {
                            // The wall is appended as a pair with empty text and id 0, saved to
                            // preferences, and the bitmap is rebuilt from the lists. newDraw is
                            // set in preferences after each stored change.
                            pointsX.add(downX);
                            pointsY.add(downY);
                            pointsX.add(addXB);
                            pointsY.add(addYB);
                            pointsType.add("wall");
                            pointsType.add("wall");
                            pointsText.add("");
                            pointsText.add("");
                            pointsInt.add(0);
                            pointsInt.add(0);
                            savePathToPref(mainContext);

                            //draw points
                            drawPoints(pointsX, pointsY, pointsType, pointsText, pointsInt);
                            prefs.edit().putBoolean("newDraw", true).commit();
                        }
                        // The preview path is cleared whether the wall was kept or not, so onDraw
                        // stops showing the drag.
                        drawPath.reset();
                        break;
                    default:
                        return false;
                }
                invalidate();
            } //end drawWall
            else {
                if (drawWindowActive) {
                    // Window mode. Only the release point places the window. Its x is multiplied
                    // by the width ratio, and both coordinates by 2/3 on dense screens, matching
                    // the wall mapping.
                    float shrinkWidth = getRatioWidth(mainContext);
                    float touchX = event.getX();
                    float touchY = event.getY();
                    float addX = touchX, addY = touchY;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downX = touchX;
                            downY = touchY;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            break;
                        case MotionEvent.ACTION_UP:
                            //end of draw
                            if (prefs.getBoolean("FloorOverviewShrinked", true))
                                addX = addX * shrinkWidth;
                            if (getResources().getDisplayMetrics().densityDpi > 250){
                                downX = downX * 0.666666666666f;
                                downY = downY * 0.666666666666f;
                                addX = addX * 0.666666666666f;
                                addY = addY * 0.666666666666f;
                            }
                            else if (getResources().getDisplayMetrics().densityDpi > 230 && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
                                downX = downX * 0.666666666666f;
                                downY = downY * 0.666666666666f;
                                addX = addX * 0.666666666666f;
                                addY = addY * 0.666666666666f;
                            }
                            // A window is stored only on an existing wall, and only at a spot not
                            // already taken by a window or door; otherwise a message is shown or
                            // nothing happens. onWallPoints with 66 gives a 66-long segment
                            // centred on the release point, pushed inward if it would pass a wall
                            // end. Example: wall x 100..400 at y 200, release (110, 205) gives
                            // 77..143, which is moved to 100..166 at y 200.
                            float wallHitX = addX, wallHitY = addY;
                            //check new draw point for wall near by
                            if (!isWallPresent()) {
                                Toast.makeText(mainContext, R.string.no_wall_present_window_info, Toast.LENGTH_SHORT).show();
                            } else {
                                if (!isOnWall(addX, addY)) {
                                    Toast.makeText(mainContext, R.string.no_wall_below_window_info, Toast.LENGTH_SHORT).show();
                                } else {
                                    //check if window or door still below
                                    if (!isWindowDoorBelow(addX, addY)) {
                                        float[] onWallHit = onWallPoints(addX, addY, 66f);

                                        if (onWallHit != null) {
                                            wallHitX = onWallHit[0];
                                            wallHitY = onWallHit[1];
                                            float wallHitXB = onWallHit[2];
                                            float wallHitYB = onWallHit[3];

                                            pointsX.add(wallHitX);
                                            pointsY.add(wallHitY);
                                            pointsX.add(wallHitXB);
                                            pointsY.add(wallHitYB);
                                            pointsType.add("window");
                                            pointsType.add("window");
                                            pointsText.add("");
                                            pointsText.add("");
                                            pointsInt.add(0);
                                            pointsInt.add(0);
                                            savePathToPref(mainContext);

                                            //draw points
                                            drawPoints(pointsX, pointsY, pointsType, pointsText, pointsInt);
                                            drawPath.reset();
                                            prefs.edit().putBoolean("newDraw", true).commit();
                                        }
                                    }
                                }
                            }
                            break;
                        default:
                            return false;
                    }
                    invalidate();
                } //end drawWindow
                else {
                    if (drawDoorActive) {
                        // Door mode follows the window steps but stores a 60-long segment of type
                        // door. Door mode also vibrates on ACTION_DOWN when feedback is on.
                        float shrinkWidth = getRatioWidth(mainContext);
                        float touchX = event.getX();
                        float touchY = event.getY();
                        float addX = touchX, addY = touchY;
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                if (prefs.getBoolean("CentralVibrateActive", false))
                                    vib.vibrate(30);
                                downX = touchX;
                                downY = touchY;
                                break;
                            case MotionEvent.ACTION_MOVE:
                                break;
                            case MotionEvent.ACTION_UP:
                                //end of draw
                                if (prefs.getBoolean("FloorOverviewShrinked", true))
                                    addX = addX * shrinkWidth;
                                if (getResources().getDisplayMetrics().densityDpi > 250){
                                    downX = downX * 0.666666666666f;
                                    downY = downY * 0.666666666666f;
                                    addX = addX * 0.666666666666f;
                                    addY = addY * 0.666666666666f;
                                }
                                else if (getResources().getDisplayMetrics().densityDpi > 230 && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
                                    downX = downX * 0.666666666666f;
                                    downY = downY * 0.666666666666f;
                                    addX = addX * 0.666666666666f;
                                    addY = addY * 0.666666666666f;
                                }
                                float wallHitX = addX, wallHitY = addY;
                                //check new draw point for wall near by
                                if (!isWallPresent()) {
                                    Toast.makeText(mainContext, R.string.no_wall_present_door_info, Toast.LENGTH_SHORT).show();
                                } else {
                                    // Door mode checks for a wall under the point before the
                                    // overlap check, and shows the message in the else branch at
                                    // the end.
                                    if (isOnWall(addX, addY)) {
                                        //check if window or door still below
                                        if (!isWindowDoorBelow(addX, addY)) {
                                            float[] onWallHit = onWallPoints(addX, addY, 60f);

                                            if (onWallHit != null) {
                                                wallHitX = onWallHit[0];
                                                wallHitY = onWallHit[1];
                                                float wallHitXB = onWallHit[2];
                                                float wallHitYB = onWallHit[3];

                                                pointsX.add(wallHitX);
                                                pointsY.add(wallHitY);
                                                pointsX.add(wallHitXB);
                                                pointsY.add(wallHitYB);
                                                pointsType.add("door");
                                                pointsType.add("door");
                                                pointsText.add("");
                                                pointsText.add("");
                                                pointsInt.add(0);
                                                pointsInt.add(0);
                                                savePathToPref(mainContext);

                                                //draw points
                                                drawPoints(pointsX, pointsY, pointsType, pointsText, pointsInt);

                                                drawPath.reset();
                                                prefs.edit().putBoolean("newDraw", true).commit();
                                            }
                                        }
                                    } else
                                        Toast.makeText(mainContext, R.string.no_wall_below_window_info, Toast.LENGTH_SHORT).show();
                                }
                                break;
                            default:
                                return false;
                        }
                        invalidate();
                    } //end drawDoor
                    else {
                        if (drawTextActive) {
                            // Text mode. ACTION_DOWN draws a 2-unit line at the touch, which
                            // onDraw strokes with the 50 px round marker. ACTION_UP removes the
                            // marker again.
                            float shrinkWidth = getRatioWidth(mainContext);
                            float touchX = event.getX();
                            float touchY = event.getY();
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    if (prefs.getBoolean("CentralVibrateActive", false))
                                        vib.vibrate(30);
                                    downX = touchX;
                                    downY = touchY;
                                    drawPath2.moveTo(downX-1, downY);
                                    drawPath2.lineTo(downX+1, downY);
                                    break;
                                case MotionEvent.ACTION_MOVE:
                                    break;
                                case MotionEvent.ACTION_UP:
                                    //end of draw
                                    drawPath2.reset();
                                    // Only downX/downY are used here. x is multiplied by the width
                                    // ratio and both coordinates by 2/3 on dense screens, the same
                                    // mapping walls use.
                                    if (prefs.getBoolean("FloorOverviewShrinked", true))
                                        downX = downX * shrinkWidth;
                                    if (getResources().getDisplayMetrics().densityDpi > 250){
                                        downX = downX * 0.666666666666f;
                                        downY = downY * 0.666666666666f;
                                    }
                                    else if (getResources().getDisplayMetrics().densityDpi > 230 && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
                                        downX = downX * 0.666666666666f;
                                        downY = downY * 0.666666666666f;
                                    }
                                    //check if user touched on existing wall or window/door path
                                    if (!(isWindowDoorBelow(downX, downY))){
                                        if (!(isOnWall(downX, downY))){
                                            prefs.edit().putFloat("DrawingTextX", downX).commit();
                                            prefs.edit().putFloat("DrawingTextY", downY).commit();
                                            prefs.edit().putBoolean("DrawingTextField", true).commit();
                                        }
                                    }
                                    break;
                                default:
                                    return false;
                            }
                            invalidate();
                        } //end drawText
                        else {
                            if (drawRemoveActive) {
                                // Remove mode. The release point is mapped like in the other
                                // modes. Each removal goes through removeEntry with a redraw, sets
                                // drawRemoved in preferences and shows a message naming what was
                                // removed.
                                float shrinkWidth = getRatioWidth(mainContext);
                                float touchX = event.getX();
                                float touchY = event.getY();
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        if (prefs.getBoolean("CentralVibrateActive", false))
                                            vib.vibrate(30);
                                        downX = touchX;
                                        downY = touchY;
                                        break;
                                    case MotionEvent.ACTION_MOVE:
                                        break;
                                    case MotionEvent.ACTION_UP:
                                        //end of draw
                                        if (prefs.getBoolean("FloorOverviewShrinked", true))
                                            downX = downX * shrinkWidth;
                                        if (getResources().getDisplayMetrics().densityDpi > 250){
                                            downX = downX * 0.666666666666f;
                                            downY = downY * 0.666666666666f;
                                        }
                                        else if (getResources().getDisplayMetrics().densityDpi > 230 && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
                                            downX = downX * 0.666666666666f;
                                            downY = downY * 0.666666666666f;
                                        }
                                        //remove window/door?
                                        if (isWindowDoorBelow(downX, downY)){
                                            // isWindowBelow picks the window lookup and message;
                                            // any other window/door hit is tried as a door.
                                            if (isWindowBelow(downX, downY)){
                                                int existSel = getWindowBelowPos(downX, downY);
                                                if (existSel>=0) {
                                                    removeEntry(existSel, true);
                                                    prefs.edit().putBoolean("drawRemoved", true).commit();
                                                    Toast.makeText(mainContext, R.string.draw_window_removed, Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                            else if (isDoorBelow(downX, downY)){
                                                int existSel = getDoorBelowPos(downX, downY);
                                                if (existSel>=0) {
                                                    removeEntry(existSel, true);
                                                    prefs.edit().putBoolean("drawRemoved", true).commit();
                                                    Toast.makeText(mainContext, R.string.draw_door_removed, Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }
                                        //remove wall?
                                        else if (isOnWall(downX, downY)){
                                            // A wall that still carries a window or door is
                                            // refused, so no window or door stays stored without
                                            // its wall. getWallPos returns the first wall in list
                                            // order that passes the same test isOnWall used.
                                            int existSel = getWallPos(downX, downY);
                                            if (isWindowDoorOnWall(existSel)){
                                                Toast.makeText(mainContext, R.string.draw_wall_removed_error, Toast.LENGTH_SHORT).show();
                                            }
                                            else if (existSel>=0) {
                                                removeEntry(existSel, true);
                                                prefs.edit().putBoolean("drawRemoved", true).commit();
                                                Toast.makeText(mainContext, R.string.draw_wall_removed, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                        break;
                                    default:
                                        return false;
                                }
                                invalidate();
                            } //end removeActive
                            else{
                                // Drawing is unlocked but no mode is set, so the touch is rejected
                                // with a message. Returning false on ACTION_DOWN means this view
                                // gets no further events from the gesture.
                                Toast.makeText(mainContext, R.string.no_drawing_activated, Toast.LENGTH_LONG).show();
                                return false;
                            }
                        }
                    }
                }
            }
        }
        else{
            // Drawing is locked: every touch shows a message and returns false, so the gesture is
            // not consumed here.
            Toast.makeText(mainContext, R.string.no_drawing_locked, Toast.LENGTH_LONG).show();
            return false;
        }

        // Handled events return true so the rest of the gesture keeps arriving at this view.
        return true;
    }

    //accept and set color
    public void setColor(String newColor){
        //set color
        invalidate();
        // All four colour fields take the parsed colour, but only drawPaint and drawPaintWallDiag
        // use it. The other paints get fixed ARGB values and the two alarm paints fixed hex
        // colours. Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        // If that happens on the first call, no paint has changed yet. Until this method runs, the
        // paints hold the initial field literals, whose alpha byte is zero.
        paintColor = Color.parseColor(newColor);
        paintColor2 = Color.parseColor(newColor);
        paintColor3 = Color.parseColor(newColor);
        paintColor4 = Color.parseColor(newColor);
        drawPaint.setColor(paintColor);
        drawPaint2.setARGB(130,255,255,255);
        drawPaintAlarmLine.setColor(Color.parseColor("#f97806"));
        drawPaintAlarmLinePrev.setColor(Color.parseColor("#ebdd10"));
        drawPaintWallDiag.setColor(paintColor);
        drawPaintTemp.setARGB(40,255,255,255);
        drawPaintWindow.setARGB(255,104,104,104);
        drawPaintWindow2.setARGB(255,200,200,200);
        drawPaintDoor.setARGB(255,0,0,0);
        drawPaintSensorTextBG.setARGB(80,255,255,255);
        drawPaintCameraTextBG.setARGB(80,255,255,255);
    }

    /**
     * Returns the x of the wall end point closest to number, comparing x only. Both ends of every
     * wall count, other types are skipped, and -1 means there is no wall. On a tie the earlier
     * point stays, because only a strictly smaller difference replaces it. Example: wall ends at x
     * 100 and 300 with number 120 give 100.
     */
    public float getNearestX(float number) {
        float nearestX = -1;
        boolean nearestXSet = false;
        // The starting value 1000 is never used in a comparison first, because nearestXSet makes
        // the first wall point win outright.
        float nearestXDiff = 1000;
        float currentX = 0;
        if (pointsX!=null){
            for (int i=0;i<pointsX.size();i++){
                if (pointsType.get(i).equals("wall")){
                    currentX = pointsX.get(i);
                    if (number>=currentX){
                        if (!nearestXSet || number-currentX<nearestXDiff){
                            nearestX = currentX;
                            nearestXDiff = number-currentX;
                            nearestXSet = true;
                        }
                    }
                    else{
                        if (!nearestXSet || currentX-number<nearestXDiff){
                            nearestX = currentX;
                            nearestXDiff = currentX-number;
                            nearestXSet=true;
                        }
                    }
                }
            }
        }
        return nearestX;
    }

    /**
     * Same search as getNearestX, on the y coordinates. The two results are independent and can
     * belong to different points.
     */
    public float getNearestY(float number) {
        float nearestY = -1;
        boolean nearestYSet = false;
        float nearestYDiff = 1000;
        float currentY = 0;
        if (pointsY!=null){
            for (int i=0;i<pointsY.size();i++) {
                if (pointsType.get(i).equals("wall")) {
                    currentY = pointsY.get(i);
                    if (number >= currentY) {
                        if (!nearestYSet || number - currentY < nearestYDiff) {
                            nearestY = currentY;
                            nearestYDiff = number - currentY;
                            nearestYSet = true;
                        }
                    }
                    else {
                        if (!nearestYSet || currentY - number < nearestYDiff) {
                            nearestY = currentY;
                            nearestYDiff = currentY - number;
                            nearestYSet=true;
                        }
                    }
                }
            }
        }
        return nearestY;
    }

    /**
     * Writes the whole in-memory plan for the floor chosen by currDrawFloorPos. Object n gets
     * Type, Text, Int, StartX and StartY from index 2n, and EndX and EndY from index 2n+1, under
     * keys such as floorIndividualLine{floor}StartX{n}. Nothing is written when pointsX is null.
     * Keys above the new count are left in place, so readers must go by the stored count.
     */
    public void savePathToPref(Context context){
        SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        //save arraylists
        int tempPos = prefs.getInt("currDrawFloorPos", 0);
        if (pointsX!=null){
            SharedPreferences.Editor editor = prefs.edit();
            if (pointsX.size()>0){
                //save lines
                int sNum = 0;
                float pX = 0, nX = 0, pY = 0, nY = 0;
                String pType = "", pText = "";
                int pInt = 0;
                for (int i = 0; i < pointsX.size(); i++) {
                    // Each even index starts object number n = i/2 and writes its descriptive
                    // keys. The odd index that follows writes the end under the same n, which is
                    // why sNum carries over between iterations.
                    if (i==0 || i%2==0){
                        sNum = i==0 ? 0 : i/2;
                        //get draw infos
                        pX = pointsX.get(i);
                        pY = pointsY.get(i);
                        pType = pointsType.get(i);
                        pText = pointsText.get(i);
                        pInt = pointsInt.get(i);
                        //save
                        editor.putString("floorIndividualLine" + tempPos + "Type" + sNum, pType);
                        editor.putString("floorIndividualLine" + tempPos + "Text" + sNum, pText);
                        editor.putInt("floorIndividualLine" + tempPos + "Int" + sNum, pInt);
                        editor.putFloat("floorIndividualLine" + tempPos + "StartX" + sNum, pX);
                        editor.putFloat("floorIndividualLine" + tempPos + "StartY" + sNum, pY);
                    }
                    else{
                        //get draw infos
                        nX = pointsX.get(i);
                        nY = pointsY.get(i);
                        //save
                        editor.putFloat("floorIndividualLine" + tempPos + "EndX" + sNum, nX);
                        editor.putFloat("floorIndividualLine" + tempPos + "EndY" + sNum, nY);
                    }
                }
                // After the loop sNum is the last object's number, so sNum + 1 is the object
                // count. With six list entries n reaches 2 and the count is 3.
                editor.putInt("floorIndividualLineCount" + tempPos, sNum+1);
            }
            else{
                // An empty plan leaves the old keys in place but sets the count to 0, so readers
                // that go by the count see no objects.
                editor.putInt("floorIndividualLineCount" + tempPos, 0);
            }
            //finalize save
            editor.commit();
        }
    }

    /**
     * Rebuilds the bitmap from the given lists. It returns false only when no canvas exists yet.
     * Plan coordinates are mapped back to the screen: x is divided by the width ratio when
     * FloorOverviewShrinked is set, then x and y are multiplied by 1.5 on the dense screens that
     * onTouchEvent scaled by 2/3. Objects are collected into one path per style and each path is
     * drawn once at the end. Only wall, window and door entries add geometry; text, sensor and
     * camera pairs add nothing to these paths.
     */
    public boolean drawPoints(ArrayList<Float> xPoint, ArrayList<Float> yPoint, ArrayList<String> tPoint, ArrayList<String> cPoint, ArrayList<Integer> iPoint) {
        boolean didDraw = true;
        SharedPreferences prefs = mainContext.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);

        int tempPos = prefs.getInt("currDrawFloorPos", 0);
        String tempName = prefs.getString("floorName" + tempPos, "");
        float shrinkWidth = getRatioWidth(mainContext);
        boolean extendedFloor = false;
        // Same dense-screen test as in onTouchEvent. The two must stay the same, or stored points
        // are drawn at the wrong scale.
        if (mainContext.getResources().getDisplayMetrics().densityDpi > 250 || (mainContext.getResources().getDisplayMetrics().densityDpi > 230 && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)){
            extendedFloor = true;
        }
        if (drawCanvas!=null){
            // A new bitmap of the current canvas size replaces the old one before anything is
            // drawn, so empty lists leave a blank plan. In that case nothing is invalidated here;
            // stepBack, refreshDraw and the touch handler invalidate for themselves.
            canvasBitmap = Bitmap.createBitmap(drawCanvas.getWidth(), drawCanvas.getHeight(), Bitmap.Config.ARGB_8888);
            drawCanvas = new Canvas(canvasBitmap);
            if (xPoint!=null && xPoint.size()>0){
                float pX = 0, nX = 0, pY = 0, nY = 0;
                String cText = "";
                int cInt = 0;
                // Read once per rebuild. It has to match the setting used when the points were
                // stored, or x is mapped back with the wrong factor.
                boolean overviewShrinked = prefs.getBoolean("FloorOverviewShrinked", true);
                //straight walls
                Path path3 = new Path();
                //diagonal walls
                Path path4 = new Path();
                //windows
                Path path5 = new Path();
                // path5 and path6 get identical window geometry so the two window paints can
                // stroke it one on top of the other.
                Path path6 = new Path();
                //doors
                Path path7 = new Path();
                //last alarm lines
                Path path8 = new Path();
                // path8 joins the first two last-alarm points. path9 starts at the second point
                // and runs through the rest, so the first segment and the ones after it use
                // different paints.
                Path path9 = new Path();
                //end of the last straight wall, to continue lines
                float lastWallX = -1, lastWallY = -1;
                // Direction of the wall being built. It is set at the wall's start index and read
                // at its end index, which relies on the start having been handled in the previous
                // iteration.
                boolean wallVertical = false, wallHoriz = false;
                for (int i = 0; i < xPoint.size(); i++) {
                    if (i==0 || i%2==0){
                        //get draw infos
                        pX = xPoint.get(i);
                        pY = yPoint.get(i);
                        cText = cPoint.get(i);
                        cInt = iPoint.get(i);
                        if (tPoint.get(i).equals("wall")){
                            // Ends with equal x make a vertical wall and ends with equal y a
                            // horizontal one; anything else is diagonal. Diagonal walls go to
                            // path4 and are drawn with butt caps, straight walls go to path3.
                            if (pX==xPoint.get(i+1)){
                                wallVertical = true;
                                wallHoriz = false;
                            }
                            else if (pY==yPoint.get(i+1)){
                                wallVertical = false;
                                wallHoriz = true;
                            }
                            else{
                                wallVertical = false;
                                wallHoriz = false;
                            }
                            //start a new line unless a straight wall continues the last one
                            if ((!wallVertical && !wallHoriz) || i<=0 || !(lastWallX>=0) || !(lastWallY>=0) || pX!=lastWallX || pY!=lastWallY){
                                if (overviewShrinked)
                                    pX = pX / shrinkWidth;
                                if (extendedFloor){
                                    pX = pX * 1.5f;
                                    pY = pY * 1.5f;
                                }
                                if (!wallVertical && !wallHoriz)
                                    path4.moveTo(pX, pY);
                                else
                                    path3.moveTo(pX, pY);
                            }
                        }
                        else{
                            // Windows and doors map the start x first. y is scaled only after the
                            // horizontal test, because that test compares raw y values.
                            if (tPoint.get(i).equals("window")){
                                if (overviewShrinked)
                                    pX = pX / shrinkWidth;
                                if (extendedFloor)
                                    pX = pX * 1.5f;
                                //horizontal windows get a fixed width around their center
                                if (pY==yPoint.get(i+1)){
                                    nX = xPoint.get(i+1);
                                    if (overviewShrinked)
                                        nX = nX / shrinkWidth;
                                    if (extendedFloor)
                                        nX = nX * 1.5f;
                                    // The start becomes the midpoint of the mapped ends minus 35,
                                    // or minus 52.5 on dense screens (35 × 1.5). The end branch
                                    // adds the same amount, so a horizontal window is drawn 70 or
                                    // 105 wide whatever its stored length. Example: stored x
                                    // 100..166 with no scaling gives midpoint 133 and drawn ends
                                    // 98..168. Vertical windows keep their stored length.
                                    pX = pX + ((nX - pX) / 2) - (extendedFloor == true ? 52.5f : 35);
                                }
                                if (extendedFloor)
                                    pY = pY * 1.5f;
                                path5.moveTo(pX, pY);
                                path6.moveTo(pX, pY);
                            }
                            else if (tPoint.get(i).equals("door")){
                                if (overviewShrinked)
                                    pX = pX / shrinkWidth;
                                if (extendedFloor)
                                    pX = pX * 1.5f;
                                //horizontal doors get a fixed width around their center
                                if (pY==yPoint.get(i+1)){
                                    nX = xPoint.get(i+1);
                                    if (overviewShrinked)
                                        nX = nX / shrinkWidth;
                                    if (extendedFloor)
                                        nX = nX * 1.5f;
                                    // Same centring with a half-width of 30, or 45 on dense
                                    // screens, so horizontal doors are drawn 60 or 90 wide.
                                    pX = pX + ((nX - pX) / 2) - (extendedFloor == true ? 45f : 30f);
                                }
                                if (extendedFloor)
                                    pY = pY * 1.5f;
                                path7.moveTo(pX, pY);
                            }
                            // A non-wall start clears the direction flags; the end branch does not
                            // read them for these types.
                            wallVertical = false;
                            wallHoriz = false;
                        }
                    }
                    else{
                        //get draw infos
                        nX = xPoint.get(i);
                        nY = yPoint.get(i);
                        // End points have their x mapped here for every type. y is scaled inside
                        // each type branch, because windows and doors first compare the raw y with
                        // the raw start y.
                        if (overviewShrinked)
                            nX = nX / shrinkWidth;
                        if (extendedFloor)
                            nX = nX * 1.5f;
                        if (tPoint.get(i).equals("wall")){
                            if (extendedFloor)
                                nY = nY * 1.5f;
                            if (!wallVertical && !wallHoriz)
                                path4.lineTo(nX, nY);
                            else{
                                path3.lineTo(nX, nY);
                                // Only straight walls record their mapped end, which the next
                                // straight wall checks its start against.
                                lastWallY = nY;
                                lastWallX = nX;
                            }
                        }
                        else if (tPoint.get(i).equals("window")){
                            // For a horizontal window the raw start is read and mapped again,
                            // because pX was already moved to the centred start in the previous
                            // iteration.
                            if (nY==yPoint.get(i-1)){
                                pX = xPoint.get(i-1);
                                if (overviewShrinked)
                                    pX = pX / shrinkWidth;
                                if (extendedFloor)
                                    pX = pX * 1.5f;
                                nX = pX + ((nX - pX) / 2) + (extendedFloor == true ? 52.5f : 35);
                            }
                            if (extendedFloor)
                                nY = nY * 1.5f;
                            path5.lineTo(nX, nY);
                            path6.lineTo(nX, nY);
                        }
                        else if (tPoint.get(i).equals("door")){
                            if (nY==yPoint.get(i-1)){
                                pX = xPoint.get(i-1);
                                if (overviewShrinked)
                                    pX = pX / shrinkWidth;
                                if (extendedFloor)
                                    pX = pX * 1.5f;
                                nX = pX + ((nX - pX) / 2) + (extendedFloor == true ? 45f : 30f);
                            }
                            if (extendedFloor)
                                nY = nY * 1.5f;
                            path7.lineTo(nX, nY);
                        }
                    }
                }
                //draw lines finally
                if (!path3.isEmpty()) {
                    // Draw order decides stacking: straight walls, then diagonal walls, then the
                    // window band and centre line, then doors. Openings therefore paint over the
                    // walls they sit on.
                    drawCanvas.drawPath(path3, drawPaint);
                    path3.reset();
                }
                if (!path4.isEmpty()){
                    drawCanvas.drawPath(path4, drawPaintWallDiag);
                    path4.reset();
                }
                if (!path5.isEmpty()) {
                    drawCanvas.drawPath(path5, drawPaintWindow);
                    path5.reset();
                }
                if (!path6.isEmpty()) {
                    drawCanvas.drawPath(path6, drawPaintWindow2);
                    path6.reset();
                }
                if (!path7.isEmpty()) {
                    drawCanvas.drawPath(path7, drawPaintDoor);
                    path7.reset();
                }
                // Last-alarm lines are drawn only while individual drawing is off, and only when
                // there are at least two alarm points. The points come from SensorFunctions for
                // this floor's name and position.
                if (!prefs.getBoolean("individualDrawActive", false)) {
                    int lastAlarmSensorCount = SensorFunctions.getLastAlarmSensorCount(mainContext, tempName, tempPos);
                    if (lastAlarmSensorCount > 1) {
                        float[] lastAlarmX = null, lastAlarmY = null;
                        lastAlarmX = new float[lastAlarmSensorCount];
                        lastAlarmY = new float[lastAlarmSensorCount];
                        for (int i = 0; i < lastAlarmSensorCount; i++) {
                            int lastAlarmMID = SensorFunctions.getLastAlarmSensorMID(mainContext, tempName, tempPos, i);
                            float[] sensorAlarmEndPoint = SensorFunctions.getSensorAlarmPoints(mainContext, tempPos, lastAlarmMID);
                            // Each alarm point is an x,y pair fetched by sensor id. x is divided
                            // by the width ratio and both coordinates are multiplied by 1.5, the
                            // same as plan points.
                            lastAlarmX[i] = sensorAlarmEndPoint[0];
                            lastAlarmY[i] = sensorAlarmEndPoint[1];
                            if (overviewShrinked)
                                lastAlarmX[i] = lastAlarmX[i] / shrinkWidth;
                            if (extendedFloor){
                                lastAlarmX[i] = lastAlarmX[i] * 1.5f;
                                lastAlarmY[i] = lastAlarmY[i] * 1.5f;
                            }
                            // The first point starts path8, the second ends it and starts path9,
                            // and every further point extends path9.
                            if (i == 0)
                                path8.moveTo(lastAlarmX[i], lastAlarmY[i]);
                            else if (i == 1) {
                                path8.lineTo(lastAlarmX[i], lastAlarmY[i]);
                                path9.moveTo(lastAlarmX[i], lastAlarmY[i]);
                            } else
                                path9.lineTo(lastAlarmX[i], lastAlarmY[i]);
                        }
                    }
                    if (!path8.isEmpty()) {
                        drawCanvas.drawPath(path8, drawPaintAlarmLine);
                        path8.reset();
                    }
                    if (!path9.isEmpty()) {
                        drawCanvas.drawPath(path9, drawPaintAlarmLinePrev);
                        path9.reset();
                    }
                }
                // The view takes the passed lists as its own. Every call in this class passes the
                // field lists, so the assignment changes nothing there. It happens only when the
                // lists are non-empty.
                invalidate();
                pointsX = xPoint;
                pointsY = yPoint;
                pointsType = tPoint;
                pointsText = cPoint;
                pointsInt = iPoint;
            }
        }
        else
            didDraw = false;
        return didDraw;
    }

    /**
     * Ratio of two widths derived from the display width: 0.75 × 0.75 of the width minus 40,
     * divided by 0.75 of (width − 70) minus 40. Example: width 1280 gives 680 / 867.5 ≈ 0.784.
     * Stored x values are multiplied by it on input and divided by it in drawPoints.
     */
    public float getRatioWidth(Context context){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        float viewDisplayWidth = ((size.x * 0.75f) * 0.75f) - 40;
        float viewDisplayWidthLand = ((size.x - 70f) * 0.75f) - 40;
        return viewDisplayWidth / viewDisplayWidthLand;
    }

    /**
     * Removes every key set of the current floor up to the stored count, resets the count to 0,
     * empties the five lists and swaps in a blank bitmap. It needs an existing drawCanvas to take
     * the size from.
     */
    public void clearAll(){
        SharedPreferences prefs = mainContext.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        int tempPos = prefs.getInt("currDrawFloorPos", 0);
        SharedPreferences.Editor editor = prefs.edit();
        // The loop bound is read from prefs on every pass but does not change until the commit,
        // because the edits wait in the editor.
        for (int i = 0; i < prefs.getInt("floorIndividualLineCount" + tempPos, 0); i++) {
            editor.remove("floorIndividualLine" + tempPos + "Type" + i);
            editor.remove("floorIndividualLine" + tempPos + "Text" + i);
            editor.remove("floorIndividualLine" + tempPos + "Int" + i);
            editor.remove("floorIndividualLine" + tempPos + "StartX" + i);
            editor.remove("floorIndividualLine" + tempPos + "StartY" + i);
            editor.remove("floorIndividualLine" + tempPos + "EndX" + i);
            editor.remove("floorIndividualLine" + tempPos + "EndY" + i);
        }
        editor.putInt("floorIndividualLineCount" + tempPos, 0);
        editor.commit();
        pointsX.clear();
        pointsY.clear();
        pointsType.clear();
        pointsText.clear();
        pointsInt.clear();
        canvasBitmap = Bitmap.createBitmap(drawCanvas.getWidth(), drawCanvas.getHeight(), Bitmap.Config.ARGB_8888);
        drawCanvas = new Canvas(canvasBitmap);
        invalidate();
    }

    /**
     * Undoes the last stored object. Its key set is removed, the count goes down by one, and the
     * final pair is dropped from each list before the redraw. The stored count and the lists are
     * expected to hold the same number of objects. With a count of 0 nothing is removed.
     */
    public void stepBack(){
        SharedPreferences prefs = mainContext.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        int tempPos = prefs.getInt("currDrawFloorPos", 0);
        SharedPreferences.Editor editor = prefs.edit();
        int activeNumber = prefs.getInt("floorIndividualLineCount" + tempPos, 0);
        if (activeNumber>0){
            editor.remove("floorIndividualLine" + tempPos + "Type" + (activeNumber-1));
            editor.remove("floorIndividualLine" + tempPos + "Text" + (activeNumber-1));
            editor.remove("floorIndividualLine" + tempPos + "Int" + (activeNumber-1));
            editor.remove("floorIndividualLine" + tempPos + "StartX" + (activeNumber-1));
            editor.remove("floorIndividualLine" + tempPos + "StartY" + (activeNumber-1));
            editor.remove("floorIndividualLine" + tempPos + "EndX" + (activeNumber-1));
            editor.remove("floorIndividualLine" + tempPos + "EndY" + (activeNumber-1));
            editor.putInt("floorIndividualLineCount" + tempPos, (activeNumber-1));

            // Two removals from the end drop the last object's start and end from each list.
            pointsX.remove(pointsX.size()-1);
            pointsX.remove(pointsX.size()-1);
            pointsY.remove(pointsY.size()-1);
            pointsY.remove(pointsY.size()-1);
            pointsType.remove(pointsType.size()-1);
            pointsType.remove(pointsType.size()-1);
            pointsText.remove(pointsText.size()-1);
            pointsText.remove(pointsText.size()-1);
            pointsInt.remove(pointsInt.size()-1);
            pointsInt.remove(pointsInt.size()-1);

            drawPoints(pointsX, pointsY, pointsType, pointsText, pointsInt);
        }
        editor.commit();
        // drawPoints does not invalidate when the lists are empty, so after the last undo, or when
        // nothing was stored, the view is invalidated here to show the blank bitmap.
        activeNumber--;
        if (activeNumber<=0){
            invalidate();
        }
    }

    /**
     * Repaints from the in-memory lists into a new bitmap. The stored count only decides whether
     * to redraw or just show the blank bitmap.
     */
    public void refreshDraw(){
        //draw points
        SharedPreferences prefs = mainContext.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        int activeNumber = prefs.getInt("floorIndividualLineCount" + prefs.getInt("currDrawFloorPos", 0), 0);
        // Needs an existing drawCanvas; the new bitmap copies its size.
        canvasBitmap = Bitmap.createBitmap(drawCanvas.getWidth(), drawCanvas.getHeight(), Bitmap.Config.ARGB_8888);
        drawCanvas = new Canvas(canvasBitmap);
        if (activeNumber>0){
            drawPoints(pointsX, pointsY, pointsType, pointsText, pointsInt);
        }
        if (activeNumber<=0){
            invalidate();
        }
    }

    /**
     * Hit test against walls. A horizontal wall matches within 20 above or below it and strictly
     * between its x ends; a vertical wall within 20 left or right and strictly between its y ends.
     * A diagonal wall needs the touch strictly inside its bounding box and within 20 of the wall's
     * y at touchX. Example: wall (0,0)–(100,100) and touch (50,60) give ratio 0.5 and wall y 50;
     * the difference is 10, so it hits. A touch exactly at an end coordinate misses because the
     * range tests are strict.
     */
    private boolean isOnWall(float touchX, float touchY) {
        boolean onWall = false;
        float currentX = 0, currentY = 0, newX = 0, newY = 0;
        boolean wallHoriz = false, wallVertical = false;
        String currentType = "";
        if (pointsX!=null && pointsX.size()>0){
            for (int i=0;i<pointsX.size();i++){
                if (i==0 || i%2==0){
                    currentType = pointsType.get(i);
                    if (currentType.equals("wall")){
                        currentX = pointsX.get(i);
                        currentY = pointsY.get(i);
                        newX = pointsX.get(i+1);
                        newY = pointsY.get(i+1);
                        if (currentY==newY){
                            wallHoriz = true;
                            wallVertical = false;
                        }
                        else if (currentX==newX){
                            wallHoriz = false;
                            wallVertical = true;
                        }
                        else{
                            wallHoriz = false;
                            wallVertical = false;
                        }

                        //calculate if hit
                        if (wallHoriz){
                            if (touchY>=currentY-20 && touchY<=newY+20){
                                if (currentX<newX){
                                    if (touchX>currentX && touchX<newX){
                                        onWall = true;
                                    }
                                }
                                else{
                                    if (touchX<currentX && touchX>newX){
                                        onWall = true;
                                    }
                                }
                            }
                        }
                        else if (wallVertical){
                            if (touchX>=currentX-20 && touchX<=newX+20){
                                if (currentY<newY){
                                    if (touchY>currentY && touchY<newY){
                                        onWall = true;
                                    }
                                }
                                else{
                                    if (touchY<currentY && touchY>newY){
                                        onWall = true;
                                    }
                                }
                            }
                        }
                        else{
                            //wall start points sorted from left to right
                            float wallStartX1 = 0, wallStartY1 = 0, wallStartX2 = 0, wallStartY2 = 0, wallEndY = 0, wallRatio = 0;
                            boolean howfulfilled = false, vwrfulfilled = false;
                            // The diagonal's ends are ordered by x so the ratio runs from 0 at the
                            // left end to 1 at the right end. The y range check is separate and
                            // works in either direction.
                            if (currentX<newX){
                                if (touchX>currentX && touchX<newX){
                                    wallStartX1 = currentX;
                                    wallStartY1 = currentY;
                                    wallStartX2 = newX;
                                    wallStartY2 = newY;
                                    howfulfilled = true;
                                }
                            }
                            else{
                                if (touchX<currentX && touchX>newX){
                                    wallStartX1 = newX;
                                    wallStartY1 = newY;
                                    wallStartX2 = currentX;
                                    wallStartY2 = currentY;
                                    howfulfilled = true;
                                }
                            }
                            if (currentY<newY){
                                if (touchY>currentY && touchY<newY){
                                    vwrfulfilled = true;
                                }
                            }
                            else{
                                if (touchY<currentY && touchY>newY){
                                    vwrfulfilled = true;
                                }
                            }
                            if (howfulfilled && vwrfulfilled){
                                //wall height at touch position
                                wallRatio = (touchX-wallStartX1) / (wallStartX2-wallStartX1);
                                wallEndY = wallStartY1 + ((wallStartY2-wallStartY1) * wallRatio);
                                if (touchY>=wallEndY-20 && touchY<=wallEndY+20){
                                    onWall = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return onWall;
    }

    /**
     * Same tests as isOnWall, but it stops at the first matching wall and returns that wall's
     * object number, which is the suffix of its preference keys, or -1 when none matches.
     */
    private int getWallPos(float touchX, float touchY) {
        boolean onWall = false;
        float currentX = 0, currentY = 0, newX = 0, newY = 0;
        boolean wallHoriz = false, wallVertical = false;
        String currentType = "";
        if (pointsX!=null && pointsX.size()>0){
            for (int i=0;i<pointsX.size();i++){
                if (i==0 || i%2==0){
                    currentType = pointsType.get(i);
                    if (currentType.equals("wall")){
                        currentX = pointsX.get(i);
                        currentY = pointsY.get(i);
                        newX = pointsX.get(i+1);
                        newY = pointsY.get(i+1);
                        if (currentY==newY){
                            wallHoriz = true;
                            wallVertical = false;
                        }
                        else if (currentX==newX){
                            wallHoriz = false;
                            wallVertical = true;
                        }
                        else{
                            wallHoriz = false;
                            wallVertical = false;
                        }

                        //calculate if hit
                        if (wallHoriz){
                            if (touchY>=currentY-20 && touchY<=newY+20){
                                if (currentX<newX){
                                    if (touchX>currentX && touchX<newX){
                                        onWall = true;
                                    }
                                }
                                else{
                                    if (touchX<currentX && touchX>newX){
                                        onWall = true;
                                    }
                                }
                            }
                        }
                        else if (wallVertical){
                            if (touchX>=currentX-20 && touchX<=newX+20){
                                if (currentY<newY){
                                    if (touchY>currentY && touchY<newY){
                                        onWall = true;
                                    }
                                }
                                else{
                                    if (touchY<currentY && touchY>newY){
                                        onWall = true;
                                    }
                                }
                            }
                        }
                        else{
                            //wall start points sorted from left to right
                            float wallStartX1 = 0, wallStartY1 = 0, wallStartX2 = 0, wallStartY2 = 0, wallEndY = 0, wallRatio = 0;
                            boolean howfulfilled = false, vwrfulfilled = false;
                            if (currentX<newX){
                                if (touchX>currentX && touchX<newX){
                                    wallStartX1 = currentX;
                                    wallStartY1 = currentY;
                                    wallStartX2 = newX;
                                    wallStartY2 = newY;
                                    howfulfilled = true;
                                }
                            }
                            else{
                                if (touchX<currentX && touchX>newX){
                                    wallStartX1 = newX;
                                    wallStartY1 = newY;
                                    wallStartX2 = currentX;
                                    wallStartY2 = currentY;
                                    howfulfilled = true;
                                }
                            }
                            if (currentY<newY){
                                if (touchY>currentY && touchY<newY){
                                    vwrfulfilled = true;
                                }
                            }
                            else{
                                if (touchY<currentY && touchY>newY){
                                    vwrfulfilled = true;
                                }
                            }
                            if (howfulfilled && vwrfulfilled){
                                //wall height at touch position
                                wallRatio = (touchX-wallStartX1) / (wallStartX2-wallStartX1);
                                wallEndY = wallStartY1 + ((wallStartY2-wallStartY1) * wallRatio);
                                if (touchY>=wallEndY-20 && touchY<=wallEndY+20){
                                    onWall = true;
                                }
                            }
                        }
                        if (onWall){
                            // i is even here, so i/2 is the object number that removeEntry and the
                            // preference keys use.
                            int tempNum = i>0 ? i/2 : 0;
                            return tempNum;
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Tells whether any window or door lies on the wall with object number wallNum, whose ends are
     * read from indices 2·wallNum and 2·wallNum+1. On a straight wall the object's start must lie
     * on the wall's line, its start not before the wall's lower end and its end not past the upper
     * end. On a diagonal wall the object must also be diagonal with the same slope direction, and
     * its start must lie within 20 of the wall line inside the wall's x and y range.
     */
    private boolean isWindowDoorOnWall(int wallNum) {
        boolean winOnWall = false;
        float currentX = 0, currentY = 0, newX = 0, newY = 0;
        boolean wallHoriz = false, wallVertical = false, wallRising = false;
        //diagonal wall sorted from left to right
        float wallMinX = 0, wallMaxX = 0, wallMinXY = 0, wallMaxXY = 0;
        String currentType = "";
        float tempYSet = 0, tempXSet = 0, tempEndXSet = 0, tempEndYSet = 0;
        if (pointsX!=null && pointsX.size()>0){
            //find wall data
            currentX = pointsX.get(wallNum*2);
            currentY = pointsY.get(wallNum*2);
            newX = pointsX.get((wallNum*2)+1);
            newY = pointsY.get((wallNum*2)+1);
            if (currentY==newY){
                wallHoriz = true;
            }
            else if (currentX==newX){
                wallVertical = true;
            }
            else{
                // wallRising is true when y grows from the left end to the right end, whichever
                // end was stored first. wallMinX and wallMinXY describe the left end in both
                // branches.
                if (currentX<newX){
                    wallRising = currentY<newY;
                    wallMinX = currentX;
                    wallMaxX = newX;
                    wallMinXY = currentY;
                    wallMaxXY = newY;
                }
                else{
                    wallRising = newY<currentY;
                    wallMinX = newX;
                    wallMaxX = currentX;
                    wallMinXY = newY;
                    wallMaxXY = currentY;
                }
            }

            //check if window/door on wall
            for (int i=0;i<pointsX.size();i++){
                if (i==0 || i%2==0){
                    currentType = pointsType.get(i);
                    if (currentType.equals("window") || currentType.equals("door")){
                        tempXSet = pointsX.get(i);
                        tempYSet = pointsY.get(i);
                        tempEndXSet = pointsX.get(i+1);
                        tempEndYSet = pointsY.get(i+1);
                        //calculate if fulfilled
                        if (wallHoriz){
                            // On a horizontal wall the object must have exactly the wall's y.
                            // Windows and doors placed by onWallPoints copy that y from the wall,
                            // so they match without any tolerance.
                            if (tempYSet==currentY){
                                if (currentX<newX){
                                    if (tempXSet>=currentX && tempEndXSet<=newX){
                                        winOnWall = true;
                                    }
                                }
                                else{
                                    if (tempXSet>=newX && tempEndXSet<=currentX){
                                        winOnWall = true;
                                    }
                                }
                            }
                        }
                        else if (wallVertical){
                            if (tempXSet==currentX){
                                if (currentY<newY){
                                    if (tempYSet>=currentY && tempEndYSet<=newY){
                                        winOnWall = true;
                                    }
                                }
                                else{
                                    if (tempYSet>=newY && tempEndYSet<=currentY){
                                        winOnWall = true;
                                    }
                                }
                            }
                        }
                        else{
                            //only diagonal objects running in the wall direction
                            boolean objRising = tempYSet<tempEndYSet;
                            // onWallPoints produces diagonal objects whose start x is smaller than
                            // their end x. Comparing their start and end y therefore gives the
                            // same rising sense as wallRising.
                            if (tempYSet!=tempEndYSet && tempXSet!=tempEndXSet && objRising==wallRising){
                                boolean inYRange;
                                // On a falling wall the left end has the larger y, so the range
                                // test is reversed.
                                if (wallRising)
                                    inYRange = tempYSet>=wallMinXY && tempYSet<=wallMaxXY;
                                else
                                    inYRange = tempYSet<=wallMinXY && tempYSet>=wallMaxXY;
                                if (tempXSet>=wallMinX && tempXSet<=wallMaxX && inYRange){
                                    float wallRatio = (tempXSet-wallMinX) / (wallMaxX-wallMinX);
                                    float wallEndY = wallMinXY + ((wallMaxXY-wallMinXY) * wallRatio);
                                    if (tempYSet>=wallEndY-20 && tempYSet<=wallEndY+20){
                                        winOnWall = true;
                                    }
                                }
                            }
                        }
                        if (winOnWall){
                            return winOnWall;
                        }
                    }
                }
            }
            return winOnWall;
        }
        else {
            return false;
        }
    }

    /**
     * Same band tests as isOnWall, applied to window and door entries instead of walls, and it
     * returns on the first hit. Window and door mode use it to refuse a second object on the same
     * spot, text mode to keep labels off openings, and remove mode to pick openings before walls.
     */
    private boolean isWindowDoorBelow(float touchX, float touchY) {
        boolean existWindowDoorBelow = false;
        float currentX = 0, currentY = 0, newX = 0, newY = 0;
        boolean wallHoriz = false, wallVertical = false;
        String currentType = "";
        if (pointsX!=null && pointsX.size()>0){
            for (int i=0;i<pointsX.size();i++){
                if (i==0 || i%2==0){
                    currentType = pointsType.get(i);
                    if (currentType.equals("window") || currentType.equals("door")){
                        currentX = pointsX.get(i);
                        currentY = pointsY.get(i);
                        newX = pointsX.get(i+1);
                        newY = pointsY.get(i+1);
                        if (currentY==newY){
                            wallHoriz = true;
                            wallVertical = false;
                        }
                        else if (currentX==newX){
                            wallHoriz = false;
                            wallVertical = true;
                        }
                        else{
                            wallHoriz = false;
                            wallVertical = false;
                        }

                        //calculate if hit
                        if (wallHoriz){
                            if (touchY>=currentY-20 && touchY<=newY+20){
                                if (currentX<newX){
                                    if (touchX>currentX && touchX<newX){
                                        existWindowDoorBelow = true;
                                    }
                                }
                                else{
                                    if (touchX<currentX && touchX>newX){
                                        existWindowDoorBelow = true;
                                    }
                                }
                            }
                        }
                        else if (wallVertical){
                            if (touchX>=currentX-20 && touchX<=newX+20){
                                if (currentY<newY){
                                    if (touchY>currentY && touchY<newY){
                                        existWindowDoorBelow = true;
                                    }
                                }
                                else{
                                    if (touchY<currentY && touchY>newY){
                                        existWindowDoorBelow = true;
                                    }
                                }
                            }
                        }
                        else{
                            //object start points sorted from left to right
                            float wallStartX1 = 0, wallStartY1 = 0, wallStartX2 = 0, wallStartY2 = 0, wallEndY = 0, wallRatio = 0;
                            boolean howfulfilled = false, vwrfulfilled = false;
                            if (currentX<newX){
                                if (touchX>currentX && touchX<newX){
                                    wallStartX1 = currentX;
                                    wallStartY1 = currentY;
                                    wallStartX2 = newX;
                                    wallStartY2 = newY;
                                    howfulfilled = true;
                                }
                            }
                            else{
                                if (touchX<currentX && touchX>newX){
                                    wallStartX1 = newX;
                                    wallStartY1 = newY;
                                    wallStartX2 = currentX;
                                    wallStartY2 = currentY;
                                    howfulfilled = true;
                                }
                            }
                            if (currentY<newY){
                                if (touchY>currentY && touchY<newY){
                                    vwrfulfilled = true;
                                }
                            }
                            else{
                                if (touchY<currentY && touchY>newY){
                                    vwrfulfilled = true;
                                }
                            }
                            if (howfulfilled && vwrfulfilled){
                                //object height at touch position
                                wallRatio = (touchX-wallStartX1) / (wallStartX2-wallStartX1);
                                wallEndY = wallStartY1 + ((wallStartY2-wallStartY1) * wallRatio);
                                if (touchY>=wallEndY-20 && touchY<=wallEndY+20){
                                    existWindowDoorBelow = true;
                                }
                            }
                        }

                        if (existWindowDoorBelow) {
                            return existWindowDoorBelow;
                        }
                    }
                }
            }
            return existWindowDoorBelow;
        }
        else {
            return false;
        }
    }

    /**
     * Window-only version of the same hit test. Remove mode uses it to decide which lookup and
     * message apply.
     */
    private boolean isWindowBelow(float touchX, float touchY) {
        boolean existWindowBelow = false;
        float currentX = 0, currentY = 0, newX = 0, newY = 0;
        boolean wallHoriz = false, wallVertical = false;
        String currentType = "";
        if (pointsX!=null && pointsX.size()>0){
            for (int i=0;i<pointsX.size();i++){
                if (i==0 || i%2==0){
                    currentType = pointsType.get(i);
                    if (currentType.equals("window")){
                        currentX = pointsX.get(i);
                        currentY = pointsY.get(i);
                        newX = pointsX.get(i+1);
                        newY = pointsY.get(i+1);
                        if (currentY==newY){
                            wallHoriz = true;
                            wallVertical = false;
                        }
                        else if (currentX==newX){
                            wallHoriz = false;
                            wallVertical = true;
                        }
                        else{
                            wallHoriz = false;
                            wallVertical = false;
                        }

                        //calculate if hit
                        if (wallHoriz){
                            if (touchY>=currentY-20 && touchY<=newY+20){
                                if (currentX<newX){
                                    if (touchX>currentX && touchX<newX){
                                        existWindowBelow = true;
                                    }
                                }
                                else{
                                    if (touchX<currentX && touchX>newX){
                                        existWindowBelow = true;
                                    }
                                }
                            }
                        }
                        else if (wallVertical){
                            if (touchX>=currentX-20 && touchX<=newX+20){
                                if (currentY<newY){
                                    if (touchY>currentY && touchY<newY){
                                        existWindowBelow = true;
                                    }
                                }
                                else{
                                    if (touchY<currentY && touchY>newY){
                                        existWindowBelow = true;
                                    }
                                }
                            }
                        }
                        else{
                            //window start points sorted from left to right
                            float wallStartX1 = 0, wallStartY1 = 0, wallStartX2 = 0, wallStartY2 = 0, wallEndY = 0, wallRatio = 0;
                            boolean howfulfilled = false, vwrfulfilled = false;
                            if (currentX<newX){
                                if (touchX>currentX && touchX<newX){
                                    wallStartX1 = currentX;
                                    wallStartY1 = currentY;
                                    wallStartX2 = newX;
                                    wallStartY2 = newY;
                                    howfulfilled = true;
                                }
                            }
                            else{
                                if (touchX<currentX && touchX>newX){
                                    wallStartX1 = newX;
                                    wallStartY1 = newY;
                                    wallStartX2 = currentX;
                                    wallStartY2 = currentY;
                                    howfulfilled = true;
                                }
                            }
                            if (currentY<newY){
                                if (touchY>currentY && touchY<newY){
                                    vwrfulfilled = true;
                                }
                            }
                            else{
                                if (touchY<currentY && touchY>newY){
                                    vwrfulfilled = true;
                                }
                            }
                            if (howfulfilled && vwrfulfilled){
                                //window height at touch position
                                wallRatio = (touchX-wallStartX1) / (wallStartX2-wallStartX1);
                                wallEndY = wallStartY1 + ((wallStartY2-wallStartY1) * wallRatio);
                                if (touchY>=wallEndY-20 && touchY<=wallEndY+20){
                                    existWindowBelow = true;
                                }
                            }
                        }

                        if (existWindowBelow) {
                            return existWindowBelow;
                        }
                    }
                }
            }
            return existWindowBelow;
        }
        else {
            return false;
        }
    }

    /**
     * Returns the object number of the first window hit by the window-only test, or -1.
     * removeEntry takes this number directly.
     */
    private int getWindowBelowPos(float touchX, float touchY) {
        boolean onWallInv = false;
        float currentX = 0, currentY = 0, newX = 0, newY = 0;
        boolean wallHoriz = false, wallVertical = false;
        String currentType = "";
        if (pointsX!=null && pointsX.size()>0){
            for (int i=0;i<pointsX.size();i++){
                if (i==0 || i%2==0){
                    currentType = pointsType.get(i);
                    if (currentType.equals("window")){
                        currentX = pointsX.get(i);
                        currentY = pointsY.get(i);
                        newX = pointsX.get(i+1);
                        newY = pointsY.get(i+1);
                        if (currentY==newY){
                            wallHoriz = true;
                            wallVertical = false;
                        }
                        else if (currentX==newX){
                            wallHoriz = false;
                            wallVertical = true;
                        }
                        else{
                            wallHoriz = false;
                            wallVertical = false;
                        }

                        //calculate if hit
                        if (wallHoriz){
                            if (touchY>=currentY-20 && touchY<=newY+20){
                                if (currentX<newX){
                                    if (touchX>currentX && touchX<newX){
                                        onWallInv = true;
                                    }
                                }
                                else{
                                    if (touchX<currentX && touchX>newX){
                                        onWallInv = true;
                                    }
                                }
                            }
                        }
                        else if (wallVertical){
                            if (touchX>=currentX-20 && touchX<=newX+20){
                                if (currentY<newY){
                                    if (touchY>currentY && touchY<newY){
                                        onWallInv = true;
                                    }
                                }
                                else{
                                    if (touchY<currentY && touchY>newY){
                                        onWallInv = true;
                                    }
                                }
                            }
                        }
                        else{
                            //window start points sorted from left to right
                            float wallStartX1 = 0, wallStartY1 = 0, wallStartX2 = 0, wallStartY2 = 0, wallEndY = 0, wallRatio = 0;
                            boolean howfulfilled = false, vwrfulfilled = false;
                            if (currentX<newX){
                                if (touchX>currentX && touchX<newX){
                                    wallStartX1 = currentX;
                                    wallStartY1 = currentY;
                                    wallStartX2 = newX;
                                    wallStartY2 = newY;
                                    howfulfilled = true;
                                }
                            }
                            else{
                                if (touchX<currentX && touchX>newX){
                                    wallStartX1 = newX;
                                    wallStartY1 = newY;
                                    wallStartX2 = currentX;
                                    wallStartY2 = currentY;
                                    howfulfilled = true;
                                }
                            }
                            if (currentY<newY){
                                if (touchY>currentY && touchY<newY){
                                    vwrfulfilled = true;
                                }
                            }
                            else{
                                if (touchY<currentY && touchY>newY){
                                    vwrfulfilled = true;
                                }
                            }
                            if (howfulfilled && vwrfulfilled){
                                //window height at touch position
                                wallRatio = (touchX-wallStartX1) / (wallStartX2-wallStartX1);
                                wallEndY = wallStartY1 + ((wallStartY2-wallStartY1) * wallRatio);
                                if (touchY>=wallEndY-20 && touchY<=wallEndY+20){
                                    onWallInv = true;
                                }
                            }
                        }
                        if (onWallInv){
                            int tempNum = i>0 ? i/2 : 0;
                            return tempNum;
                        }
                    }
                }
            }
            return -1;
        }
        else {
            return -1;
        }
    }

    /**
     * Door-only version of isWindowBelow, checked in remove mode when the hit is not a window.
     */
    private boolean isDoorBelow(float touchX, float touchY) {
        boolean existDoorBelow = false;
        float currentX = 0, currentY = 0, newX = 0, newY = 0;
        boolean wallHoriz = false, wallVertical = false;
        String currentType = "";
        if (pointsX!=null && pointsX.size()>0){
            for (int i=0;i<pointsX.size();i++){
                if (i==0 || i%2==0){
                    currentType = pointsType.get(i);
                    if (currentType.equals("door")){
                        currentX = pointsX.get(i);
                        currentY = pointsY.get(i);
                        newX = pointsX.get(i+1);
                        newY = pointsY.get(i+1);
                        if (currentY==newY){
                            wallHoriz = true;
                            wallVertical = false;
                        }
                        else if (currentX==newX){
                            wallHoriz = false;
                            wallVertical = true;
                        }
                        else{
                            wallHoriz = false;
                            wallVertical = false;
                        }

                        //calculate if hit
                        if (wallHoriz){
                            if (touchY>=currentY-20 && touchY<=newY+20){
                                if (currentX<newX){
                                    if (touchX>currentX && touchX<newX){
                                        existDoorBelow = true;
                                    }
                                }
                                else{
                                    if (touchX<currentX && touchX>newX){
                                        existDoorBelow = true;
                                    }
                                }
                            }
                        }
                        else if (wallVertical){
                            if (touchX>=currentX-20 && touchX<=newX+20){
                                if (currentY<newY){
                                    if (touchY>currentY && touchY<newY){
                                        existDoorBelow = true;
                                    }
                                }
                                else{
                                    if (touchY<currentY && touchY>newY){
                                        existDoorBelow = true;
                                    }
                                }
                            }
                        }
                        else{
                            //door start points sorted from left to right
                            float wallStartX1 = 0, wallStartY1 = 0, wallStartX2 = 0, wallStartY2 = 0, wallEndY = 0, wallRatio = 0;
                            boolean howfulfilled = false, vwrfulfilled = false;
                            if (currentX<newX){
                                if (touchX>currentX && touchX<newX){
                                    wallStartX1 = currentX;
                                    wallStartY1 = currentY;
                                    wallStartX2 = newX;
                                    wallStartY2 = newY;
                                    howfulfilled = true;
                                }
                            }
                            else{
                                if (touchX<currentX && touchX>newX){
                                    wallStartX1 = newX;
                                    wallStartY1 = newY;
                                    wallStartX2 = currentX;
                                    wallStartY2 = currentY;
                                    howfulfilled = true;
                                }
                            }
                            if (currentY<newY){
                                if (touchY>currentY && touchY<newY){
                                    vwrfulfilled = true;
                                }
                            }
                            else{
                                if (touchY<currentY && touchY>newY){
                                    vwrfulfilled = true;
                                }
                            }
                            if (howfulfilled && vwrfulfilled){
                                //door height at touch position
                                wallRatio = (touchX-wallStartX1) / (wallStartX2-wallStartX1);
                                wallEndY = wallStartY1 + ((wallStartY2-wallStartY1) * wallRatio);
                                if (touchY>=wallEndY-20 && touchY<=wallEndY+20){
                                    existDoorBelow = true;
                                }
                            }
                        }

                        if (existDoorBelow) {
                            return existDoorBelow;
                        }
                    }
                }
            }
            return existDoorBelow;
        }
        else {
            return false;
        }
    }

    /**
     * Returns the object number of the first door hit, or -1 when none matches.
     */
    private int getDoorBelowPos(float touchX, float touchY) {
        boolean onWallInv = false;
        float currentX = 0, currentY = 0, newX = 0, newY = 0;
        boolean wallHoriz = false, wallVertical = false;
        String currentType = "";
        if (pointsX!=null && pointsX.size()>0){
            for (int i=0;i<pointsX.size();i++){
                if (i==0 || i%2==0){
                    currentType = pointsType.get(i);
                    if (currentType.equals("door")){
                        currentX = pointsX.get(i);
                        currentY = pointsY.get(i);
                        newX = pointsX.get(i+1);
                        newY = pointsY.get(i+1);
                        if (currentY==newY){
                            wallHoriz = true;
                            wallVertical = false;
                        }
                        else if (currentX==newX){
                            wallHoriz = false;
                            wallVertical = true;
                        }
                        else{
                            wallHoriz = false;
                            wallVertical = false;
                        }

                        //calculate if hit
                        if (wallHoriz){
                            if (touchY>=currentY-20 && touchY<=newY+20){
                                if (currentX<newX){
                                    if (touchX>currentX && touchX<newX){
                                        onWallInv = true;
                                    }
                                }
                                else{
                                    if (touchX<currentX && touchX>newX){
                                        onWallInv = true;
                                    }
                                }
                            }
                        }
                        else if (wallVertical){
                            if (touchX>=currentX-20 && touchX<=newX+20){
                                if (currentY<newY){
                                    if (touchY>currentY && touchY<newY){
                                        onWallInv = true;
                                    }
                                }
                                else{
                                    if (touchY<currentY && touchY>newY){
                                        onWallInv = true;
                                    }
                                }
                            }
                        }
                        else{
                            //door start points sorted from left to right
                            float wallStartX1 = 0, wallStartY1 = 0, wallStartX2 = 0, wallStartY2 = 0, wallEndY = 0, wallRatio = 0;
                            boolean howfulfilled = false, vwrfulfilled = false;
                            if (currentX<newX){
                                if (touchX>currentX && touchX<newX){
                                    wallStartX1 = currentX;
                                    wallStartY1 = currentY;
                                    wallStartX2 = newX;
                                    wallStartY2 = newY;
                                    howfulfilled = true;
                                }
                            }
                            else{
                                if (touchX<currentX && touchX>newX){
                                    wallStartX1 = newX;
                                    wallStartY1 = newY;
                                    wallStartX2 = currentX;
                                    wallStartY2 = currentY;
                                    howfulfilled = true;
                                }
                            }
                            if (currentY<newY){
                                if (touchY>currentY && touchY<newY){
                                    vwrfulfilled = true;
                                }
                            }
                            else{
                                if (touchY<currentY && touchY>newY){
                                    vwrfulfilled = true;
                                }
                            }
                            if (howfulfilled && vwrfulfilled){
                                //door height at touch position
                                wallRatio = (touchX-wallStartX1) / (wallStartX2-wallStartX1);
                                wallEndY = wallStartY1 + ((wallStartY2-wallStartY1) * wallRatio);
                                if (touchY>=wallEndY-20 && touchY<=wallEndY+20){
                                    onWallInv = true;
                                }
                            }
                        }
                        if (onWallInv){
                            int tempNum = i>0 ? i/2 : 0;
                            return tempNum;
                        }
                    }
                }
            }
            return -1;
        }
        else {
            return -1;
        }
    }

    /**
     * True when at least one stored object is a wall. Only start indices are checked, which is
     * enough because both indices of a pair have the same type.
     */
    private boolean isWallPresent() {
        boolean wallPresent = false;
        if (pointsX!=null && pointsX.size()>0){
            for (int i=0;i<pointsX.size();i++){
                if (i==0 || i%2==0){
                    String currentType = pointsType.get(i);
                    if (currentType.equals("wall")){
                        wallPresent = true;
                    }
                }
            }
        }
        return wallPresent;
    }

    /**
     * Computes a segment of length objSize that lies along the wall under the touch and returns it
     * as {x1, y1, x2, y2}, or null when no wall matches. Walls are tested with the same bands as
     * isOnWall. The loop does not stop at a hit, so when several walls match, the one stored last
     * decides. On straight walls the segment is centred on the touch and pushed inward if it would
     * pass an end, and the result keeps x1 ≤ x2 and y1 ≤ y2.
     */
    private float[] onWallPoints(float touchX, float touchY, float objSize) {
        float currentX = 0, currentY = 0, newX = 0, newY = 0;
        boolean wallHoriz = false, wallVertical = false, wallHit = false;
        String currentType = "";
        // Halved here once, so from now on objSize is the half-length and objSize*2 gives the full
        // length back.
        objSize = objSize / 2;
        float wallHitX1 = 0, wallHitY1 = 0, wallHitX2 = 0, wallHitY2 = 0;
        if (pointsX!=null && pointsX.size()>0){
            for (int i=0;i<pointsX.size();i++){
                if (i==0 || i%2==0){
                    currentType = pointsType.get(i);
                    if (currentType.equals("wall")){
                        currentX = pointsX.get(i);
                        currentY = pointsY.get(i);
                        newX = pointsX.get(i+1);
                        newY = pointsY.get(i+1);
                        if (currentY==newY){
                            wallHoriz = true;
                            wallVertical = false;
                        }
                        else if (currentX==newX){
                            wallHoriz = false;
                            wallVertical = true;
                        }
                        else{
                            wallHoriz = false;
                            wallVertical = false;
                        }

                        //calculate if hit
                        if (wallHoriz){
                            if (touchY>=currentY-20 && touchY<=newY+20){
                                if (currentX<newX){
                                    if (touchX>currentX && touchX<newX){
                                        // Example: wall x 100..400 at y 200, touch x 110, size 66.
                                        // The centred segment 77..143 crosses the left end, so it
                                        // becomes 100..166.
                                        wallHitX1 = touchX - objSize;
                                        wallHitX2 = touchX + objSize;
                                        wallHitY2 = currentY;
                                        wallHitY1 = currentY;
                                        //if window covers outer border
                                        if (wallHitX1<=currentX){
                                            wallHitX1 = currentX;
                                            wallHitX2 = currentX + objSize*2;
                                        }
                                        else if (wallHitX2>=newX){
                                            wallHitX1 = newX - objSize*2;
                                            wallHitX2 = newX;
                                        }
                                        wallHit = true;
                                    }
                                }
                                else{
                                    if (touchX<currentX && touchX>newX){
                                        wallHitX1 = touchX - objSize;
                                        wallHitX2 = touchX + objSize;
                                        wallHitY2 = currentY;
                                        wallHitY1 = currentY;
                                        //if window covers outer border
                                        if (wallHitX1<=newX){
                                            wallHitX1 = newX;
                                            wallHitX2 = newX + objSize*2;
                                        }
                                        else if (wallHitX2>=currentX){
                                            wallHitX1 = currentX - objSize*2;
                                            wallHitX2 = currentX;
                                        }
                                        wallHit = true;
                                    }
                                }
                            }
                        }
                        else if (wallVertical){
                            if (touchX>=currentX-20 && touchX<=newX+20){
                                if (currentY<newY){
                                    if (touchY>currentY && touchY<newY){
                                        wallHitX1 = currentX;
                                        wallHitX2 = currentX;
                                        wallHitY1 = touchY - objSize;
                                        wallHitY2 = touchY + objSize;
                                        //if window covers outer border
                                        if (wallHitY1<=currentY){
                                            wallHitY1 = currentY;
                                            wallHitY2 = currentY + objSize*2;
                                        }
                                        else if (wallHitY2>=newY){
                                            wallHitY1 = newY - objSize*2;
                                            wallHitY2 = newY;
                                        }
                                        wallHit = true;
                                    }
                                }
                                else{
                                    if (touchY<currentY && touchY>newY){
                                        wallHitX1 = currentX;
                                        wallHitX2 = currentX;
                                        wallHitY1 = touchY - objSize;
                                        wallHitY2 = touchY + objSize;
                                        //if window covers outer border
                                        if (wallHitY1<=newY){
                                            wallHitY1 = newY;
                                            wallHitY2 = newY + objSize*2;
                                        }
                                        else if (wallHitY2>=currentY){
                                            wallHitY1 = currentY - objSize*2;
                                            wallHitY2 = currentY;
                                        }
                                        wallHit = true;
                                    }
                                }
                            }
                        }
                        else{
                            //wall start points sorted from left to right
                            float wallStartX1 = 0, wallStartY1 = 0, wallStartX2 = 0, wallStartY2 = 0;
                            boolean howfulfilled = false, vwrfulfilled = false;
                            // A diagonal wall matches only when the touch lies strictly inside its
                            // bounding box in both x and y.
                            if (currentX<newX){
                                if (touchX>currentX && touchX<newX){
                                    wallStartX1 = currentX;
                                    wallStartY1 = currentY;
                                    wallStartX2 = newX;
                                    wallStartY2 = newY;
                                    howfulfilled = true;
                                }
                            }
                            else{
                                if (touchX<currentX && touchX>newX){
                                    wallStartX1 = newX;
                                    wallStartY1 = newY;
                                    wallStartX2 = currentX;
                                    wallStartY2 = currentY;
                                    howfulfilled = true;
                                }
                            }
                            if (currentY<newY){
                                if (touchY>currentY && touchY<newY){
                                    vwrfulfilled = true;
                                }
                            }
                            else{
                                if (touchY<currentY && touchY>newY){
                                    vwrfulfilled = true;
                                }
                            }
                            if (howfulfilled && vwrfulfilled){
                                // Rising means y grows from the left end to the right end. The
                                // width is positive because the ends were ordered by x, and the
                                // height is an absolute value so both directions share one
                                // formula.
                                boolean wallRising = wallStartY1<wallStartY2;
                                float wallWidth = wallStartX2 - wallStartX1;
                                float wallHeight = Math.abs(wallStartY2 - wallStartY1);
                                //wall height at touch position
                                float wallRatio = (touchX-wallStartX1) / wallWidth;
                                float wallEndY;
                                if (wallRising)
                                    wallEndY = wallRatio * wallHeight + wallStartY1;
                                else
                                    wallEndY = wallStartY1 - wallRatio * wallHeight;
                                if (touchY>=wallEndY-20 && touchY<=wallEndY+20){
                                    //approximate wall angle (0..180) to fit the object length along the wall
                                    float wallAngle;
                                    if (wallWidth<=wallHeight)
                                        wallAngle = wallWidth / wallHeight * 90;
                                    else
                                        wallAngle = 180 - wallHeight / wallWidth * 90;
                                    // halfLength estimates the segment's x half-extent from an
                                    // angle-like value between 0 and 180 built from width and
                                    // height, without trigonometry. Example: wall (0,0)–(100,100)
                                    // with size 66 gives angle value 90 and halfBase 16.5. Since
                                    // 33 ≥ 33, halfLength = 16.5 + 8.25 × 0.5 = 20.625, which
                                    // gives x 29.375..70.625 and, on this rising wall, y
                                    // 29.375..70.625.
                                    float halfBase = objSize / 180 * wallAngle;
                                    float doubleBase = halfBase * 2;
                                    float halfLength = halfBase + (doubleBase>=objSize ? (objSize - halfBase) / 2 * (wallAngle / 180) : (doubleBase - halfBase) * (1 - wallAngle / 180));
                                    wallHitX1 = touchX - halfLength;
                                    wallHitX2 = touchX + halfLength;
                                    //if window covers outer border
                                    if (wallHitX1<=wallStartX1){
                                        wallHitX2 = halfLength * 2 + wallStartX1;
                                        wallHitX1 = wallStartX1;
                                    }
                                    // Each segment end is moved back onto the wall line by its x
                                    // ratio. Rising walls add to the left end's y and falling
                                    // walls subtract from it.
                                    float wallRatio1 = (wallHitX1 - wallStartX1) / wallWidth;
                                    float wallRatio2 = (wallHitX2 - wallStartX1) / wallWidth;
                                    if (wallRising){
                                        wallHitY1 = wallStartY1 + wallRatio1 * wallHeight;
                                        wallHitY2 = wallStartY1 + wallHeight * wallRatio2;
                                    }
                                    else{
                                        wallHitY1 = wallStartY1 - wallRatio1 * wallHeight;
                                        wallHitY2 = wallStartY1 - wallHeight * wallRatio2;
                                    }
                                    wallHit = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        // A null result makes window and door mode store nothing and leaves a wall end point where
        // it was.
        if (wallHit){
            float[] wallHitPoints = {wallHitX1, wallHitY1, wallHitX2, wallHitY2};
            return wallHitPoints;
        }
        else{
            return null;
        }
    }

    /**
     * Adds a text label as a pair with both indices at (tempX, tempY) and the label in pointsText.
     * Unless refresh is set, an earlier text entry is removed first when its label matches
     * ignoring case and its object number equals index. That removal does not redraw, because
     * drawPoints runs after the append anyway. The whole plan is then saved and repainted.
     */
    public void setTextfield(Context context, float tempX, float tempY, String tempText, boolean refresh, int index) {
        SharedPreferences prefs = mainContext.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);

        if (!refresh){
            //remove previous text if available
            for (int z = 0; z < pointsX.size(); z++) {
                if (z==0 || z%2==0){
                    // toLowerCase uses the default locale, so the case-insensitive match follows
                    // that locale's rules.
                    if (pointsType.get(z).equals("text") && pointsText.get(z).toLowerCase().equals(tempText.toLowerCase())){
                        int axi = z>0 ? (z/2) : 0;
                        if (axi==index){
                            removeEntry(axi, false);
                            break;
                        }
                    }
                }
            }
        }

        //set new text
        pointsX.add(tempX);
        pointsY.add(tempY);
        pointsX.add(tempX);
        pointsY.add(tempY);
        pointsType.add("text");
        pointsType.add("text");
        pointsText.add(tempText);
        pointsText.add(tempText);
        pointsInt.add(0);
        pointsInt.add(0);
        savePathToPref(mainContext);

        //draw points
        drawPoints(pointsX, pointsY, pointsType, pointsText, pointsInt);

        drawPath.reset();
        prefs.edit().putBoolean("newDraw", true).commit();

    }

    /**
     * Places sensor sensorSel at the touch point. If that id is already on the plan, the first
     * matching sensor entry is removed without a redraw before the new pair is appended, so each
     * id keeps one position. Entries after the removed one move down by one object number. A
     * message confirms a replacement.
     */
    public void setSensor(Context context, float touchX, float touchY, int sensorSel) {
        SharedPreferences prefs = mainContext.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);

        boolean existAlready = isSensorAlreadyHere(sensorSel);
        if (existAlready){
            //remove previous sensor if available
            for (int z = 0; z < pointsX.size(); z++) {
                if (z==0 || z%2==0){
                    if (pointsType.get(z).equals("sensor") && pointsInt.get(z)==sensorSel){
                        int axi = z>0 ? (z/2) : 0;
                        removeEntry(axi, false);
                        break;
                    }
                }
            }
        }

        //set new sensor
        pointsX.add(touchX);
        pointsY.add(touchY);
        pointsX.add(touchX);
        pointsY.add(touchY);
        pointsType.add("sensor");
        pointsType.add("sensor");
        pointsText.add("");
        pointsText.add("");
        pointsInt.add(sensorSel);
        pointsInt.add(sensorSel);
        savePathToPref(mainContext);

        //draw points
        drawPoints(pointsX, pointsY, pointsType, pointsText, pointsInt);

        drawPath.reset();
        prefs.edit().putBoolean("newDraw", true).commit();

        if (existAlready)
            Toast.makeText(mainContext, R.string.sensor_replaced, Toast.LENGTH_SHORT).show();
    }

    /**
     * Camera version of setSensor, without the replacement message. isCameraAlreadyHere ignores
     * ids of 0 or below, so such cameras are never replaced and can appear more than once.
     */
    public void setCamera(Context context, float touchX, float touchY, int sensorSel) {
        SharedPreferences prefs = mainContext.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);

        boolean existAlready = isCameraAlreadyHere(sensorSel);
        if (existAlready){
            //remove previous camera if available
            for (int z = 0; z < pointsX.size(); z++) {
                if (z==0 || z%2==0){
                    if (pointsType.get(z).equals("camera") && pointsInt.get(z)==sensorSel){
                        int axi = z>0 ? (z/2) : 0;
                        removeEntry(axi, false);
                        break;
                    }
                }
            }
        }

        //set new camera
        pointsX.add(touchX);
        pointsY.add(touchY);
        pointsX.add(touchX);
        pointsY.add(touchY);
        pointsType.add("camera");
        pointsType.add("camera");
        pointsText.add("");
        pointsText.add("");
        pointsInt.add(sensorSel);
        pointsInt.add(sensorSel);
        savePathToPref(mainContext);

        //draw points
        drawPoints(pointsX, pointsY, pointsType, pointsText, pointsInt);

        drawPath.reset();
        prefs.edit().putBoolean("newDraw", true).commit();
    }

    /**
     * Checks every index, both halves of each pair, for a sensor with the given id. pointsInt
     * carries the id at both indices, so either half finds the match.
     */
    public boolean isSensorAlreadyHere(int sensorSel) {
        boolean existAlready = false;
        for (int z = 0; z < pointsInt.size(); z++) {
            if (pointsType.get(z).equals("sensor") && pointsInt.get(z)==sensorSel){
                existAlready = true;
            }
        }
        return existAlready;
    }

    /**
     * Like isSensorAlreadyHere for cameras, except that an id of 0 or less never counts as
     * present.
     */
    public boolean isCameraAlreadyHere(int sensorSel) {
        boolean existAlready = false;
        for (int z = 0; z < pointsInt.size(); z++) {
            if (pointsType.get(z).equals("camera")){
                int confMID = pointsInt.get(z);
                if (confMID>0){
                    if (confMID==sensorSel){
                        existAlready = true;
                    }
                }
            }
        }
        return existAlready;
    }

    /**
     * Deletes object posSel from preferences and lists. The keys at posSel are removed and each
     * later key set is copied one slot down. Reads go to prefs, which keep the old values until
     * the commit, so the ascending copy never reads a slot it already overwrote. Example with
     * count 3 and posSel 1: slot 1 is removed, slot 2 is copied into slot 1, the count becomes 2,
     * and slot 2's keys stay behind above the count.
     */
    public void removeEntry(int posSel, boolean redraw) {
        SharedPreferences prefs = mainContext.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        int tempPos = prefs.getInt("currDrawFloorPos", 0);
        SharedPreferences.Editor editor = prefs.edit();
        int activeNumber = prefs.getInt("floorIndividualLineCount" + tempPos, 0);
        // The loop bound is the stored count, and slots below posSel are left alone.
        for (int u = 0; u < activeNumber; u++) {
            if (u>=posSel){
                if (u==posSel){
                    editor.remove("floorIndividualLine" + tempPos + "Type" + u);
                    editor.remove("floorIndividualLine" + tempPos + "Text" + u);
                    editor.remove("floorIndividualLine" + tempPos + "Int" + u);
                    editor.remove("floorIndividualLine" + tempPos + "StartX" + u);
                    editor.remove("floorIndividualLine" + tempPos + "StartY" + u);
                    editor.remove("floorIndividualLine" + tempPos + "EndX" + u);
                    editor.remove("floorIndividualLine" + tempPos + "EndY" + u);
                    // The end index 2u+1 is removed before the start 2u, so the start index is
                    // still correct when it is removed.
                    pointsX.remove((u*2)+1);
                    pointsY.remove((u*2)+1);
                    pointsX.remove(u*2);
                    pointsY.remove(u*2);
                    pointsType.remove((u*2)+1);
                    pointsType.remove(u*2);
                    pointsText.remove((u*2)+1);
                    pointsText.remove(u*2);
                    pointsInt.remove((u*2)+1);
                    pointsInt.remove(u*2);
                }
                else{
                    // Each later slot u is copied to u−1 from the committed values.
                    editor.putString("floorIndividualLine" + tempPos + "Type" + (u-1), prefs.getString("floorIndividualLine" + tempPos + "Type" + u, ""));
                    editor.putString("floorIndividualLine" + tempPos + "Text" + (u-1), prefs.getString("floorIndividualLine" + tempPos + "Text" + u, ""));
                    editor.putInt("floorIndividualLine" + tempPos + "Int" + (u-1), prefs.getInt("floorIndividualLine" + tempPos + "Int" + u, 0));
                    editor.putFloat("floorIndividualLine" + tempPos + "StartX" + (u-1), prefs.getFloat("floorIndividualLine" + tempPos + "StartX" + u, 0));
                    editor.putFloat("floorIndividualLine" + tempPos + "StartY" + (u-1), prefs.getFloat("floorIndividualLine" + tempPos + "StartY" + u, 0));
                    editor.putFloat("floorIndividualLine" + tempPos + "EndX" + (u-1), prefs.getFloat("floorIndividualLine" + tempPos + "EndX" + u, 0));
                    editor.putFloat("floorIndividualLine" + tempPos + "EndY" + (u-1), prefs.getFloat("floorIndividualLine" + tempPos + "EndY" + u, 0));
                }
            }
        }
        editor.putInt("floorIndividualLineCount" + tempPos, activeNumber-1);
        editor.commit();
        // setTextfield, setSensor and setCamera pass redraw false and repaint once after their own
        // append. With redraw on, drawPoints rebuilds the bitmap and the view is invalidated again
        // while entries remain.
        if (redraw) {
            drawPoints(pointsX, pointsY, pointsType, pointsText, pointsInt);
            drawPath.reset();
            activeNumber--;
            if (activeNumber>0){
                invalidate();
            }
        }
    }

    /**
     * Turns the wall side reported by getWallNear into degrees that grow clockwise: top wall 0,
     * right 90, bottom 180, left 270, and each corner takes the 45° value between its two sides.
     * No wall nearby gives 0.
     */
    public float getSensorRotation(Context context, float touchX, float touchY, float stickyX, float stickyY) {
        float rotValue = 0;
        int wallCorner = getWallNear(touchX, touchY);
        switch (wallCorner){
            case WALL_RIGHT:
                rotValue = 90;
                break;
            case WALL_LEFT:
                rotValue = 270;
                break;
            case WALL_TOP:
                rotValue = 0;
                break;
            case WALL_BOTTOM:
                rotValue = 180;
                break;
            case WALL_TOP_RIGHT:
                rotValue = 45;
                break;
            case WALL_BOTTOM_RIGHT:
                rotValue = 135;
                break;
            case WALL_TOP_LEFT:
                rotValue = 315;
                break;
            case WALL_BOTTOM_LEFT:
                rotValue = 225;
                break;
            case NO_WALL:
            default:
                rotValue = 0;
                break;
        }
        return rotValue;
    }

    /**
     * Finds the nearest horizontal and the nearest vertical straight wall within 60 of the touch
     * whose span covers it, and names the side each lies on. When both are found, the two sides
     * combine into a corner code. Diagonal walls are ignored. Example: touch (100,100), horizontal
     * wall at y 60 over x 0..200 and vertical wall at x 150 over y 0..200 give top at 40 and right
     * at 50, so the result is WALL_TOP_RIGHT.
     */
    private int getWallNear(float touchX, float touchY) {
        float currentX = 0, currentY = 0, newX = 0, newY = 0;
        boolean wallHoriz = false, wallVertical = false;
        String currentType = "";
        // checkCoord is the band for a nearby wall, three times the 20 the hit tests use.
        float checkCoord = 60;
        int hrTopOrBottom = NO_WALL, vrRightOrLeft = NO_WALL;
        //distance to the nearest horizontal and vertical wall
        float hrDist = -1, vrDist = -1;
        if (pointsX!=null && pointsX.size()>0){
            for (int i=0;i<pointsX.size();i++){
                if (i==0 || i%2==0){
                    currentType = pointsType.get(i);
                    if (currentType.equals("wall")){
                        currentX = pointsX.get(i);
                        currentY = pointsY.get(i);
                        newX = pointsX.get(i+1);
                        newY = pointsY.get(i+1);
                        if (currentY==newY){
                            wallHoriz = true;
                            wallVertical = false;
                        }
                        else if (currentX==newX){
                            wallHoriz = false;
                            wallVertical = true;
                        }
                        else{
                            wallHoriz = false;
                            wallVertical = false;
                        }

                        //calculate if near
                        if (wallHoriz){
                            if (touchY>=currentY-checkCoord && touchY<=newY+checkCoord){
                                boolean inRange;
                                if (currentX<newX)
                                    inRange = touchX>currentX && touchX<newX;
                                else
                                    inRange = touchX<currentX && touchX>newX;
                                if (inRange){
                                    // Screen y grows downward, so touchY > currentY puts the wall
                                    // above the touch: WALL_TOP, with the distance measured down
                                    // from it. A nearer wall replaces a farther one.
                                    if (touchY>currentY){
                                        float tempBottom = touchY - currentY;
                                        if (hrDist<0 || hrDist>tempBottom){
                                            hrTopOrBottom = WALL_TOP;
                                            hrDist = tempBottom;
                                        }
                                    }
                                    else{
                                        float tempTop = currentY - touchY;
                                        if (hrDist<0 || hrDist>tempTop){
                                            hrTopOrBottom = WALL_BOTTOM;
                                            hrDist = tempTop;
                                        }
                                    }
                                }
                            }
                        }
                        else if (wallVertical){
                            if (touchX>=currentX-checkCoord && touchX<=newX+checkCoord){
                                boolean inRange;
                                if (currentY<newY)
                                    inRange = touchY>currentY && touchY<newY;
                                else
                                    inRange = touchY<currentY && touchY>newY;
                                if (inRange){
                                    // For vertical walls touchX > currentX puts the wall to the
                                    // left of the touch.
                                    if (touchX>currentX){
                                        float tempLeft = touchX - currentX;
                                        if (vrDist<0 || vrDist>tempLeft){
                                            vrRightOrLeft = WALL_LEFT;
                                            vrDist = tempLeft;
                                        }
                                    }
                                    else{
                                        float tempRight = currentX - touchX;
                                        if (vrDist<0 || vrDist>tempRight){
                                            vrRightOrLeft = WALL_RIGHT;
                                            vrDist = tempRight;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        int returnVal = NO_WALL;
        // A vertical side alone, or a horizontal side alone, is returned as it is. Both together
        // give one of the four corner codes.
        if (vrRightOrLeft!=NO_WALL){
            if (hrTopOrBottom!=NO_WALL){
                if (hrTopOrBottom==WALL_TOP){
                    if (vrRightOrLeft==WALL_LEFT){
                        returnVal = WALL_TOP_LEFT;
                    }
                    else{
                        returnVal = WALL_TOP_RIGHT;
                    }
                }
                else{
                    if (vrRightOrLeft==WALL_LEFT){
                        returnVal = WALL_BOTTOM_LEFT;
                    }
                    else{
                        returnVal = WALL_BOTTOM_RIGHT;
                    }
                }
            }
            else{
                returnVal = vrRightOrLeft;
            }
        }
        else if (hrTopOrBottom != NO_WALL){
            returnVal = hrTopOrBottom;
        }
        return returnVal;
    }
}
