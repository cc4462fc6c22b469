/*
 * Exercises the camera plug-in under Robolectric against two fake cameras that are registered
 * before each test. Camera "0" faces back with sensor orientation 90, and camera "1" faces front
 * with 270. Each offers YUV_420_888 at 640x360 and 1920x1080, plus three frame-rate ranges. The
 * tests read Camera's private fields by reflection through field() to see its session, reader and
 * thread state. They wait for the asynchronous open by polling those fields with short sleeps.
 * They feed frames by calling the stored image listener directly with a fake Frame.
 */
package jp.co.quasaza.nativecamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.Image;
import android.media.ImageReader;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.concurrent.Semaphore;

import jp.co.quasaza.unity.UnityPlayerActivityEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    /**
     * JUnit makes a new instance of this class for each test method, so every test gets its own
     * resumed activity to pass to Camera as the Context.
     */
    private final UnityPlayerActivityEx activity = Robolectric.setupActivity(UnityPlayerActivityEx.class);

    @Before
    public void addCameras() {
        CameraManager cameras = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        // Ids are registered in this order; reportsCameraFacts expects GetCameraId to return them
        // as {"0", "1"}.
        shadowOf(cameras).addCamera("0", characteristics(CameraCharacteristics.LENS_FACING_BACK, 90));
        shadowOf(cameras).addCamera("1", characteristics(CameraCharacteristics.LENS_FACING_FRONT, 270));
    }

    private static CameraCharacteristics characteristics(int facing, int orientation) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, orientation);
        // Two sizes of the one format, so the Request tests can check which size is chosen for a
        // requested resolution.
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(ImageFormat.YUV_420_888, new Size(640, 360))
                .addOutputSize(ImageFormat.YUV_420_888, new Size(1920, 1080))
                .build());
        // Three ranges so the choice can be traced: for 30 fps the tests expect (15, 30) even
        // though (24, 30) also contains 30, and for 50 fps they expect (60, 60).
        shadow.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES,
                new Range[] {new Range<>(15, 30), new Range<>(24, 30), new Range<>(60, 60)});
        return characteristics;
    }

    /**
     * Looks a private field of Camera up by name; a renamed field makes getDeclaredField throw
     * NoSuchFieldException, so these names must follow Camera's fields.
     */
    private static Object field(Camera camera, String name) throws Exception {
        Field field = Camera.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(camera);
    }

    /** A YUV_420_888 frame of three planes, as the camera's ImageReader would hand out. */
    private static final class Frame extends Image {
        /**
         * Set only by close(), so a test can check that whoever acquired the frame released it.
         */
        boolean closed;
        /**
         * The Y plane is 64*36 = 2304 bytes. The chroma planes each hold 18 rows of 32 samples
         * that sit two bytes apart. The last sample of row 17 is at 17*64 + 31*2 = 1150, so each
         * chroma buffer needs 1151 bytes, one short of 64*18.
         */
        final Plane[] planes = {plane(64 * 36, 64, 1), plane(64 * 18 - 1, 64, 2), plane(64 * 18 - 1, 64, 2)};

        /**
         * The buffer is created once and captured, so every getBuffer call on a plane returns the
         * same direct buffer.
         */
        private static Plane plane(int size, int rowStride, int pixelStride) {
            ByteBuffer buffer = ByteBuffer.allocateDirect(size);
            return new Plane() {
                public int getRowStride() { return rowStride; }
                public int getPixelStride() { return pixelStride; }
                public ByteBuffer getBuffer() { return buffer; }
            };
        }

        public int getFormat() { return ImageFormat.YUV_420_888; }
        public int getWidth() { return 64; }
        public int getHeight() { return 36; }
        public long getTimestamp() { return 0; }
        public int getTransform() { return 0; }
        public int getScalingMode() { return 0; }
        public Plane[] getPlanes() { return planes; }
        public void close() { closed = true; }
    }

    @Test
    public void reportsCameraFacts() {
        assertArrayEquals(new String[] {"0", "1"}, Camera.GetCameraId(activity));
        assertFalse(Camera.IsFrontFacing(activity, 0));
        assertTrue(Camera.IsFrontFacing(activity, 1));
        // Index 2 is past both cameras; the test expects false rather than an exception.
        assertFalse(Camera.IsFrontFacing(activity, 2));
        assertEquals(90, Camera.GetCameraRotation(activity, "0"));
        assertEquals(270, Camera.GetCameraRotation(activity, "1"));
        // Surface.ROTATION_270 is a rotation constant, not degrees, so the expected 270 shows
        // GetDeviceRotation converts it to degrees.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        assertEquals(270, Camera.GetDeviceRotation(activity));
    }

    @Test
    public void feedsFramesToTheNativeSideUntilPausedAndStopped() throws Exception {
        Camera camera = new Camera(activity);
        assertTrue(camera.Request("0", 1280, 720, 30));
        assertTrue(camera.Open());
        camera.Play();
        // The capture session appears on a background thread, so this polls for up to 250 * 20 ms
        // = 5 s before giving up.
        for (int wait = 0; wait < 250 && field(camera, "mCaptureSession") == null; wait++) {
            Thread.sleep(20);
        }
        assertNotNull(field(camera, "mCaptureSession"));
        // The reader is sized to the 1920x1080 output that Request chose, not to the 1280x720 that
        // was asked for.
        assertEquals(1920, ((ImageReader) field(camera, "mImageReader")).getWidth());

        Frame frame = new Frame();
        ImageReader reader = mock(ImageReader.class);
        // acquireLatestImage is the only reader call stubbed; the fake frame stands in for a
        // camera image.
        when(reader.acquireLatestImage()).thenReturn(frame);
        ((ImageReader.OnImageAvailableListener) field(camera, "imageAvailableListener")).onImageAvailable(reader);
        assertTrue(frame.closed);

        camera.Pause();
        // Pause leaves the session in place; only Stop tears down the session, the reader and the
        // background thread.
        assertNotNull(field(camera, "mCaptureSession"));
        camera.Stop();
        assertNull(field(camera, "mCaptureSession"));
        assertNull(field(camera, "mImageReader"));
        assertNull(field(camera, "mBackgroundThread"));
    }

    @Test
    public void aDisconnectedCameraClosesWithoutHangingAndOpensAgain() throws Exception {
        Camera camera = new Camera(activity);
        assertTrue(camera.Request("0", 1280, 720, 30));
        assertTrue(camera.Open());

        // Simulates the camera going away; the camera's own callbacks then have to shut everything
        // down.
        shadowOf((CameraManager) activity.getSystemService(Context.CAMERA_SERVICE)).triggerDisconnect();
        // Polls for up to 400 * 20 ms = 8 s for the background thread to be cleared.
        for (int wait = 0; wait < 400 && field(camera, "mBackgroundThread") != null; wait++) {
            Thread.sleep(20);
        }
        assertNull(field(camera, "mBackgroundThread"));
        assertNull(field(camera, "mCameraDevice"));
        // One free permit means the open/close semaphore was given back, which is what lets the
        // next Open succeed instead of blocking.
        assertEquals(1, ((Semaphore) field(camera, "mSemaphore")).availablePermits());
        assertTrue(camera.Open());
        camera.Stop();
    }

    @Test
    public void requestPicksTheNearestSizeAndFpsRangeAndOpenNeedsThePermission() throws Exception {
        Camera camera = new Camera(activity);
        // 1280 is 640 pixels away from both 640 and 1920 in width; the test expects 1920x1080.
        assertTrue(camera.Request("0", 1280, 720, 30));
        assertEquals(1920, camera.GetWidth());
        assertEquals(1080, camera.GetHeight());
        assertEquals(new Range<>(15, 30), field(camera, "mFPSRange"));
        assertTrue(camera.Request("1", 600, 400, 50));
        assertEquals(640, camera.GetWidth());
        assertEquals(new Range<>(60, 60), field(camera, "mFPSRange"));
        // An id with no camera makes Request return false.
        assertFalse(camera.Request("9", 1280, 720, 30));

        // getInternalMutablePackageInfo lets the test edit the app's manifest data in place; an
        // empty requestedPermissions list leaves the camera permission undeclared.
        PackageInfo app = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        app.requestedPermissions = new String[0];
        assertTrue(camera.Request("0", 1280, 720, 30));
        // Request still succeeds without the permission; only Open checks it and returns false.
        assertFalse(camera.Open());
    }
}
