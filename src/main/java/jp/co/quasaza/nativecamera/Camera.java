/*
 * Drives one Camera2 device for a Unity activity and passes its YUV_420_888 frames to a native
 * library. Request picks the output size and auto-exposure frame-rate range nearest the caller's
 * values. Open waits for the device on a dedicated handler thread, Play creates or resumes a
 * repeating preview capture into an ImageReader, Pause stops repeating, and Stop or Close tears
 * everything down. A single-permit semaphore orders device opening and closing against the device
 * callbacks, and frame delivery skips frames while another step holds it. Static helpers list
 * cameras and report lens facing and rotation.
 */
package jp.co.quasaza.nativecamera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.Surface;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayerActivity;

import java.util.Arrays;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class Camera {

    private String mCameraID;
    private int mRequestWidth;
    private int mRequestHeight;
    private int mRequestFPS;
    /**
     * Rectangle anchored at the origin whose width and height are the chosen output size; it stays
     * null until Request succeeds, so GetWidth, GetHeight and Play need a successful Request
     * first.
     */
    private Rect mImageSize;
    private Range<Integer> mFPSRange;
    /**
     * Single permit. Open and CloseCamera take it, then take it again to wait for onOpened or
     * onClosed to hand it back, so only one open or close is in progress at a time.
     */
    private Semaphore mSemaphore = new Semaphore(1);
    private HandlerThread mBackgroundThread;
    private Handler mBackgroundHandler;
    private CameraDevice mCameraDevice;
    private ImageReader mImageReader;
    private CameraCaptureSession mCaptureSession;
    private CaptureRequest.Builder mCaptureRequestBuilder;
    private Context mContext;
    private CameraManager mCameraManager;
    /**
     * Guards mCaptureSession in Pause and CloseCaptureSession so stopping and closing the session
     * do not interleave.
     */
    private Object mSync = new Object();

    // Loads the native 'Camerac' library.
    static {
        System.loadLibrary("Camerac");
    }

    /**
     * Looks up the camera system service once; the camera choice comes from a later Request call.
     */
    public Camera(UnityPlayerActivity context) {
        mContext = context;
        mCameraManager = GetCameraManager(context);
    }

    private final CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            mCameraDevice = camera;
            mSemaphore.release();
        }

        @Override
        public void onClosed(CameraDevice camera) {
            mSemaphore.release();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            // Open is still waiting for the permit only while onOpened has not stored a device.
            boolean opening = mCameraDevice == null;
            // Storing the device lets Close see a non-null device and close it, even when onOpened
            // never ran.
            mCameraDevice = camera;
            // Close waits for onClosed, which runs on this thread, and then joins this thread, so
            // it runs on a thread of its own.
            new Thread(Camera.this::Close).start();
            if (opening) {
                mSemaphore.release();
            }
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            // Handled as a disconnect: the device is closed and a waiting Open is released.
            onDisconnected(camera);
        }
    };

    private CameraCaptureSession.CaptureCallback mCaptureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public final void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        }

        @Override
        public final void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
        }
    };

    private final ImageReader.OnImageAvailableListener imageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public final void onImageAvailable(ImageReader reader) {
            // Non-blocking on purpose: this runs on the background thread, the same thread that
            // must deliver onOpened or onClosed to return the permit, so a blocking wait here
            // could stall Open or CloseCamera until their timeouts. The frame is dropped instead.
            if (!mSemaphore.tryAcquire()) {
                return;
            }
            // Takes the newest queued image and discards older ones, so a slow consumer sees fresh
            // frames instead of a backlog.
            Image image = reader.acquireLatestImage();
            if (image == null) {
                mSemaphore.release();
                return;
            }
            Image.Plane[] planes = image.getPlanes();
            // Only three-plane YUV frames reach the native side: the Y buffer and its row stride,
            // then U and V buffers with the U plane's row and pixel strides, which are also used
            // for V.
            if (image.getFormat() == ImageFormat.YUV_420_888 && planes != null && planes.length == 3) {
                SetData(
                        planes[0].getBuffer(),
                        planes[1].getBuffer(),
                        planes[2].getBuffer(),
                        planes[0].getRowStride(),
                        planes[1].getRowStride(),
                        planes[1].getPixelStride()
                );
            }
            // Closing returns the buffer to the reader; it holds at most two images, so unclosed
            // images would stop further frames.
            image.close();
            mSemaphore.release();
        }
    };

    // Native Method
    private static native int SetData(Object yb, Object ub, Object vb, int ys, int us, int ps);


    // 静的メソッド
    private static CameraManager GetCameraManager(final Context context) {
        return (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    public static String[] GetCameraId(final UnityPlayerActivity context) {
        try {
            return GetCameraManager(context).getCameraIdList();
        } catch (Exception e) {
            e.printStackTrace();
            return new String[0];
        }
    }

    /**
     * An index outside the ID list, or a missing LENS_FACING value (whose unboxing throws), is
     * caught and reported as not front facing.
     */
    public static boolean IsFrontFacing(final UnityPlayerActivity context, final int index) {
        try {
            String[] cameraID = GetCameraId(context);
            CameraCharacteristics c = GetCameraManager(context).getCameraCharacteristics(cameraID[index]);
            return c.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static int GetCameraRotation(final UnityPlayerActivity context, final String cameraId) {
        try {
            CameraCharacteristics c = GetCameraManager(context).getCameraCharacteristics(cameraId);
            // Sensor orientation in degrees; if the key is missing, unboxing null throws and the
            // catch returns 0.
            return c.get(CameraCharacteristics.SENSOR_ORIENTATION);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Converts the display's Surface rotation constant to degrees; any other value falls back to
     * 0.
     */
    public static int GetDeviceRotation(final UnityPlayerActivity context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int displayRotation = wm.getDefaultDisplay().getRotation();
        switch (displayRotation) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
        }
        return 0;
    }

    /**
     * Returns null rather than an empty array when the device offers no YUV_420_888 sizes, so
     * callers check only for null.
     */
    private static Size[] GetCameraSize(CameraCharacteristics characteristics) {
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (map == null) {
            return null;
        }
        Size[] sizes = map.getOutputSizes(ImageFormat.YUV_420_888);
        if (sizes == null || sizes.length == 0) {
            return null;
        }
        return sizes;
    }

    private static Rect GetTargetRect(Size[] imageSize, double requestWidth, double requestHeight) {
        double diff = Double.MAX_VALUE;
        int nearWidth = 0;
        int nearHeight = 0;
        for (int i = 0; i < imageSize.length; i++) {
            int width = imageSize[i].getWidth();
            int height = imageSize[i].getHeight();
            // Log-ratio distance treats doubling and halving alike. For a 1280x720 request,
            // 1920x1080 scores 0.405+0.405=0.81 and 640x480 scores 0.693+0.405=1.10, so 1920x1080
            // wins. Ties keep the earlier size. A zero request gives infinite scores for every
            // size, and the result is a 0x0 rect.
            double subDiff = Math.abs(Math.log(requestWidth / width)) + Math.abs(Math.log(requestHeight / height));
            if (subDiff < diff) {
                diff = subDiff;
                nearWidth = width;
                nearHeight = height;
            }
        }
        return new Rect(0, 0, nearWidth, nearHeight);
    }

    private static Range<Integer> GetTargetFPSRange(Range<Integer>[] range, int targetFPS) {
        double diff = Double.MAX_VALUE;
        int nearID = -1;
        for (int i = 0; i < range.length; i++) {
            int lower = range[i].getLower();
            int upper = range[i].getUpper();
            // The first range containing the target, with a 0.1 margin so a target equal to an
            // endpoint counts, is returned at once. For target 30 with [15,15] and [7,30], [7,30]
            // is returned.
            if (targetFPS + 0.1f > lower && targetFPS - 0.1f < upper) {
                return range[i];
            }
            // Otherwise the range whose nearer endpoint is closest to the target is remembered.
            // The array must be non-empty, since nearID stays -1 otherwise; Request checks this
            // before calling.
            float subDiff = Math.min(Math.abs(targetFPS - lower), Math.abs(targetFPS - upper));
            if (subDiff < diff) {
                diff = subDiff;
                nearID = i;
            }
        }
        return range[nearID];
    }


    // メソッド
    public boolean Request(String cameraID, int requestWidth, int requestHeight, int requestFPS) {
        mCameraID = cameraID;
        mRequestWidth = requestWidth;
        mRequestHeight = requestHeight;
        mRequestFPS = requestFPS;
        return Request();
    }

    private boolean Request() {
        CameraCharacteristics characteristics;
        try {
            characteristics = mCameraManager.getCameraCharacteristics(mCameraID);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Unity", "Characteristics error");
            return false;
        }

        // カメラ画像サイズ [image size]
        Size[] cameraSize = GetCameraSize(characteristics);
        if (cameraSize == null || cameraSize.length == 0) {
            Log.e("Unity", "cameraSize error");
            return false;
        }

        // カメラ画像サイズをリクエストに近いものに変える [change image size]
        mImageSize = GetTargetRect(cameraSize, mRequestWidth, mRequestHeight);

        // fps
        Range<Integer>[] fpsRanges = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        if (fpsRanges == null || fpsRanges.length == 0) {
            Log.e("Unity", "fps error");
            return false;
        }

        mFPSRange = GetTargetFPSRange(fpsRanges, mRequestFPS);
        return true;
    }

    public boolean Open() {
        // Without the camera permission no thread is started and nothing is opened.
        if (mContext.getPackageManager().checkPermission(Manifest.permission.CAMERA, mContext.getPackageName()) == PackageManager.PERMISSION_DENIED) {
            Log.e("Unity", "permission denied");
            return false;
        }
        StartBackgroundThread();
        try {
            // The first wait takes the free permit, or waits out a close still in progress. The
            // second wait blocks until onOpened, or onDisconnected during opening, releases it.
            // Each wait gives up after four seconds.
            if (!mSemaphore.tryAcquire(4000, TimeUnit.MILLISECONDS)) {
                StopBackgroundThread();
                return false;
            }
            mCameraManager.openCamera(mCameraID, mStateCallback, mBackgroundHandler);
            if (!mSemaphore.tryAcquire(4000, TimeUnit.MILLISECONDS)) {
                StopBackgroundThread();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            StopBackgroundThread();
            return false;
        }
        // Returns the permit taken by the second wait, so frame delivery and later closes can
        // proceed.
        mSemaphore.release();
        return true;
    }

    public void Play() {
        CreateCaptureSession();
    }

    /**
     * Only the repeating request stops; the session and request builder are kept so Play can
     * resume with them.
     */
    public void Pause() {
        synchronized (mSync) {
            if (mCaptureSession == null) {
                return;
            }
            try {
                mCaptureSession.stopRepeating();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void Stop() {
        Close();
    }

    public int GetWidth() {
        return mImageSize.width();
    }

    public int GetHeight() {
        return mImageSize.height();
    }

    /**
     * Order matters. CloseCamera waits for onClosed, which is delivered on the background thread,
     * so that thread is stopped last. The session is closed before the device, and the reader,
     * whose surface the session targets, after both. Without a device, only the thread is stopped.
     */
    public void Close() {
        if (mCameraDevice != null) {
            CloseCaptureSession();
            CloseCamera();
            if (mImageReader != null) {
                mImageReader.close();
                mImageReader = null;
            }
        }
        StopBackgroundThread();
    }

    private void CloseCamera() {
        try {
            // Same two-step wait as Open. The second acquire succeeds only after onClosed releases
            // the permit, and only then is the device reference cleared.
            if (!mSemaphore.tryAcquire(4000, TimeUnit.MILLISECONDS)) {
                return;
            }
            mCameraDevice.close();
            if (!mSemaphore.tryAcquire(4000, TimeUnit.MILLISECONDS)) {
                return;
            }
            mCameraDevice = null;
            mSemaphore.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void CloseCaptureSession() {
        synchronized (mSync) {
            if (mCaptureSession == null) {
                return;
            }
            try {
                // Discards pending captures before closing; a failure here is logged and the close
                // still happens.
                mCaptureSession.abortCaptures();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mCaptureSession.close();
            mCaptureSession = null;
        }
    }


    /**
     * Each Open creates a fresh thread; all camera, session and image callbacks are posted to its
     * looper.
     */
    private void StartBackgroundThread() {
        mBackgroundThread = new HandlerThread("CameraBackground");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    private void StopBackgroundThread() {
        if (mBackgroundThread == null) {
            return;
        }
        // quit lets the looper finish its current message; join waits for the thread to end. If
        // interrupted, the fields stay set, so a later call can try again.
        mBackgroundThread.quit();
        try {
            mBackgroundThread.join();
            mBackgroundThread = null;
            mBackgroundHandler = null;
        } catch (InterruptedException e) {
            mBackgroundThread.interrupt();
            e.printStackTrace();
        }
    }

    private void CreateCaptureSession() {
        if (mImageReader == null) {
            // The reader is created once per opened device at the chosen size and holds up to two
            // images; Close discards it.
            mImageReader = ImageReader.newInstance(mImageSize.width(), mImageSize.height(), ImageFormat.YUV_420_888, 2);
            mImageReader.setOnImageAvailableListener(imageAvailableListener, mBackgroundHandler);
        }
        try {
            if (mCaptureSession != null) {
                // A session left by Pause is reused: the same builder, already holding autofocus
                // and frame-rate settings, restarts the repeating request.
                mCaptureSession.setRepeatingRequest(mCaptureRequestBuilder.build(), mCaptureCallback, mBackgroundHandler);
            } else {
                // A preview template is used, with the reader surface as its only output target.
                mCaptureRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                mCaptureRequestBuilder.addTarget(mImageReader.getSurface());
                mCameraDevice.createCaptureSession(Arrays.asList(mImageReader.getSurface()), new CameraCaptureSession.StateCallback() {
                    @Override
                    public void onConfigured(CameraCaptureSession session) {
                        // Continuous autofocus and the frame-rate range from Request are set only
                        // after the session is configured, just before the repeating request
                        // starts.
                        mCaptureSession = session;
                        mCaptureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                        mCaptureRequestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, mFPSRange);
                        CaptureRequest captureRequest = mCaptureRequestBuilder.build();
                        try {
                            mCaptureSession.setRepeatingRequest(captureRequest, mCaptureCallback, mBackgroundHandler);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onConfigureFailed(CameraCaptureSession session) {
                    }
                }, mBackgroundHandler);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
