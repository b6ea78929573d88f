package com.obrirex.alarmtab;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.IOException;

/**
 * The front camera page: the front camera's preview in full screen, the faces that the camera's
 * face detection reports framed on top, and over all the double-tap detector that turns the
 * screen on.
 */
public class FrontCamActivity extends Activity implements SurfaceHolder.Callback {

    Camera camera;
    private int cameraId = -1;
    FaceOverlayView faceView;
    private OrientationEventListener orientationListener;
    private SurfaceHolder surfaceHolder;
    private boolean reopenCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getSharedPreferences("AlarmTab_Prefs", MODE_PRIVATE).edit().putBoolean("FirstOpenedFrontCam", true).commit();

        SurfaceView surfaceView = new SurfaceView(this);
        setContentView(surfaceView);
        faceView = new FaceOverlayView(this);
        addContentView(faceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addContentView(new HUDView(this), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                faceView.setOrientation(orientation);
            }
        };
        surfaceHolder = surfaceView.getHolder();
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        orientationListener.enable();
        if (reopenCamera && camera == null && surfaceHolder.getSurface().isValid()) {
            surfaceCreated(surfaceHolder);
            surfaceChanged(surfaceHolder, 0, surfaceHolder.getSurfaceFrame().width(), surfaceHolder.getSurfaceFrame().height());
        }
        reopenCamera = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        orientationListener.disable();
        reopenCamera = camera != null;
        releaseCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The page starts again, now with the camera.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            recreate();
        }
    }

    /** Opens the front camera, if the tablet has one, and shows its picture on the surface. */
    public void surfaceCreated(SurfaceHolder holder) {
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] {Manifest.permission.CAMERA}, 0);
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
            }
        }
        if (cameraId < 0) {
            return;
        }
        camera = Camera.open(cameraId);
        camera.setErrorCallback(new CameraErrorCallback());
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            Log.e("FrontCamActivity", "Preview display: " + e.getMessage());
        }
    }

    /** Turns the preview upright, starts it and hands the faces found to the overlay. */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera == null) {
            return;
        }
        camera.stopPreview();
        int orientation = Util.getDisplayOrientation(this, cameraId);
        camera.setDisplayOrientation(orientation);
        faceView.setDisplayOrientation(orientation);
        camera.startPreview();
        camera.setFaceDetectionListener(new Camera.FaceDetectionListener() {
            public void onFaceDetection(Camera.Face[] faces, Camera camera) {
                faceView.setFaces(faces);
            }
        });
        if (camera.getParameters().getMaxNumDetectedFaces() > 0) {
            camera.startFaceDetection();
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.setFaceDetectionListener(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
