/*
 * Drives the front camera page through Robolectric the way a user reaches it: the settings page's
 * front camera row records an intent, and that intent builds FrontCamActivity. setUp stores the
 * welcome flag, registers a back camera 0 and a front camera 1 with ShadowCamera, and grants the
 * camera permission, so each test starts from the same device picture. startFrontCam then brings
 * up the activity's surface by hand, because the fake surface holder calls none of its callbacks
 * itself. The tests check preview and release, where face frames are drawn, and the two paths that
 * take a wake lock.
 */
package com.obrirex.alarmtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/** The front camera page, started as the settings page starts it, and the screen-on signal. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land")
public class FrontCamTest {
    /**
     * Handle on the app's preference file, the same file the code under test reads, so a test can
     * seed or check its keys.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        // Stored before any activity starts, so the welcome screen does not take the place of the
        // home page.
        prefs.edit().putBoolean("WelcomeScreenShown", true).commit();
        // A back camera 0 and a front camera 1, able to find faces
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        // The camera is opened only to reach its parameters; "max-num-detected-faces-hw" is the
        // key Camera.Parameters.getMaxNumDetectedFaces reads, and the release afterwards leaves
        // camera 1 free for the activity to open.
        Camera camera = Camera.open(1);
        camera.getParameters().set("max-num-detected-faces-hw", 5);
        camera.release();
        // Granted up front so the activity does not stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Started by the settings page's front camera row; the surface comes up as on a device. */
    private ActivityController<FrontCamActivity> startFrontCam() {
        MainActivity main = HomeArmingTest.start();
        main.SelectItem(MainActivity.PAGE_SETTINGS, 0, false);
        ShadowLooper.idleMainLooper();
        // The click only records the intent on the shadow and launches nothing, so the test builds
        // the activity from that intent itself.
        main.findViewById(R.id.settingsFrontCamera).performClick();
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FrontCamActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs the activity through create, start and resume before its surface exists.
        ActivityController<FrontCamActivity> controller = Robolectric.buildActivity(FrontCamActivity.class, intent).setup();
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        // The activity's SurfaceView is expected as the first child of the content frame; another
        // layout would make this cast fail.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf((SurfaceView) content.getChildAt(0))).getFakeSurfaceHolder();
        // Robolectric fires no surface callbacks on its own, so each registered callback gets
        // surfaceCreated before the size change, the order a device uses.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // 1280 by 800 matches the landscape qualifier, so the preview is sized as on the
        // configured screen.
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 1280, 800);
        return controller;
    }

    /**
     * Builds a 400 by 400 face box from its top-left corner in the camera's -1000 to 1000 face
     * coordinates; face(-1000, 600), for example, spans x -1000 to -600 and y 600 to 1000.
     */
    private static Camera.Face face(int left, int top) {
        Camera.Face face = new Camera.Face();
        face.rect = new Rect(left, top, left + 400, top + 400);
        return face;
    }

    @Test
    public void settingsIntentPreviewsFrontCameraUntilPaused() {
        HomeArmingTest.start();
        ActivityController<FrontCamActivity> controller = startFrontCam();
        Camera camera = controller.get().camera;
        // Id 1 is the camera registered as front-facing in setUp, so this shows the activity chose
        // by facing instead of taking camera 0.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera).isPreviewing());
        // the mirrored front camera's turn against the landscape screen's 90 degrees
        assertEquals(270, shadowOf(camera).getDisplayOrientation());
        // Pausing is expected both to release the camera and to clear the activity's field.
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        assertNull(controller.get().camera);
    }

    @Test
    public void facesReportedByCameraAreFramedMirrored() {
        FrontCamActivity activity = startFrontCam().get();
        // The listener is read from the camera shadow's field, so the test calls exactly the one
        // the activity registered, as the camera would.
        Camera.FaceDetectionListener listener = ReflectionHelpers.getField(activity.camera, "mFaceListener");
        // Both faces sit at the camera's left edge, one high and one low: mirrored and turned by
        // 270 degrees they both come out at the top of the screen.
        listener.onFaceDetection(new Camera.Face[] {face(-1000, -1000), face(-1000, 600)}, activity.camera);
        FaceOverlayView view = activity.faceView;
        // Drawn into an ARGB bitmap whose untouched pixels stay 0, so any non-zero pixel belongs
        // to a drawn frame.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int top = 0, bottom = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) != 0) {
                    // Pixels are split at half the height: rows above it count as top, all others
                    // as bottom.
                    if (y < bitmap.getHeight() / 2) top++; else bottom++;
                }
            }
        }
        assertTrue(top > 0);
        assertEquals(0, bottom);
    }

    @Test
    public void doubleTapTurnsScreenOn() {
        HomeArmingTest.start();
        FrontCamActivity activity = startFrontCam().get();
        // Drops wake locks taken while starting, so the later check sees only one taken because of
        // the taps.
        ShadowPowerManager.clearWakeLocks();
        long now = SystemClock.uptimeMillis();
        // Two down-up pairs at the same time and point make the double tap.
        for (int i = 0; i < 2; i++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 600, 400, 0));
            activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 600, 400, 0));
        }
        // No wake lock yet right after the taps: the screen-on step waits for the looper to move
        // on.
        assertNull(ShadowPowerManager.getLatestWakeLock());
        // Advancing the looper by a second lets the delayed step run; after it the preference is
        // set and a held wake lock exists.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(prefs.getBoolean("TurnScreenOn", false));
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock != null && wakeLock.isHeld());
    }

    @Test
    public void alarmVideoTurnsScreenOn() {
        HomeArmingTest.start();
        // Cleared after start, so any wake lock found afterwards comes from the preference changes
        // below.
        ShadowPowerManager.clearWakeLocks();
        prefs.edit().putBoolean("isActive", true).putBoolean("isSensorAlarm", true).commit();
        // Committed on its own, after the alarm flags are already stored, so whatever reacts to
        // "startFakeSound" sees an active sensor alarm.
        prefs.edit().putBoolean("startFakeSound", true).commit();
        // No looper run comes between the commit and this check, so the wake lock has to be taken
        // while the commit is handled.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock != null && wakeLock.isHeld());
    }
}
