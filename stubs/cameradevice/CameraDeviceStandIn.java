// Stand-in for the phone's camera hardware, which Robolectric does not have: a back camera "0" and a front
// camera "1" (added by install(), called where the app is started) that answer CameraX as far as a still
// picture: the viewfinder's SurfaceView gets a surface, each capture request reports its start, puts a JPEG
// frame on every ImageReader it targets and completes with a result whose timestamp is the frame's.
// Registered in robolectric.properties; it runs in Robolectric's default (legacy) graphics mode only.
package cameradevice;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession.CaptureCallback;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.hardware.camera2.impl.CameraMetadataNative;
import android.hardware.camera2.impl.PhysicalCaptureResultInfo;
import android.hardware.camera2.params.StreamConfiguration;
import android.hardware.camera2.params.StreamConfigurationDuration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.os.Handler;
import android.util.Range;
import android.util.Rational;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.VideoView;

import androidx.exifinterface.media.ExifInterface;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

public final class CameraDeviceStandIn {
    private static final AtomicLong CLOCK = new AtomicLong(1_000_000_000L), FRAMES = new AtomicLong(), SEQUENCES = new AtomicLong();
    /** JPEG orientation of each frame's request, by the frame's timestamp. */
    private static final Map<Long, Integer> ORIENTATIONS = new ConcurrentHashMap<>();

    public static void install(Context context) {
        ShadowCameraManager cameras = Shadow.extract(context.getSystemService(CameraManager.class));
        // Only these two cameras exist, and both list the same fixed 640x480 and 320x240 outputs,
        // where a device reports its own.
        cameras.addCamera("0", characteristics(CameraMetadata.LENS_FACING_BACK, 90));
        cameras.addCamera("1", characteristics(CameraMetadata.LENS_FACING_FRONT, 270));
    }

    private static CameraCharacteristics characteristics(int facing, int sensorOrientation) {
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(c);
        List<StreamConfiguration> outputs = new ArrayList<>();
        List<StreamConfigurationDuration> durations = new ArrayList<>();
        for (int halFormat : new int[] {0x21 /* BLOB: JPEG */, 0x22 /* PRIVATE */, 0x23 /* YUV_420_888 */}) {
            for (int[] size : new int[][] {{640, 480}, {320, 240}}) {
                outputs.add(new StreamConfiguration(halFormat, size[0], size[1], false));
                durations.add(new StreamConfigurationDuration(halFormat, size[0], size[1], 33_333_333L));
            }
        }
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, new StreamConfigurationMap(
                outputs.toArray(new StreamConfiguration[0]), durations.toArray(new StreamConfigurationDuration[0]),
                new StreamConfigurationDuration[0], null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, false));
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, sensorOrientation);
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        shadow.set(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE, 0f); // fixed focus
        shadow.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, new Range<>(-12, 12));
        shadow.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP, new Rational(1, 6));
        return c;
    }

    /** The viewfinder: its holder hands over a surface as soon as a size is asked for. */
    @Implements(SurfaceView.class)
    public static class Viewfinder extends ShadowSurfaceView {
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            private Surface surface;

            @Override
            public void setFixedSize(int width, int height) {
                // Each setFixedSize call hands over the surface and runs surfaceCreated again at
                // once, whereas a real SurfaceView creates its surface when it is attached to a
                // shown window, whatever the size.
                if (surface == null) surface = new Surface(new SurfaceTexture(0));
                for (Callback callback : new ArrayList<>(getCallbacks())) {
                    callback.surfaceCreated(this);
                    callback.surfaceChanged(this, PixelFormat.RGBA_8888, width, height);
                }
            }

            @Override
            public Surface getSurface() {
                return surface;
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    /**
     * A VideoView is a SurfaceView, so its shadow must be one of the viewfinder's (in place of Robolectric's): the
     * VideoView's own code runs and, as no size is asked for before a video is prepared, it gets no surface.
     */
    @Implements(VideoView.class)
    public static class Video extends Viewfinder {
    }

    /** The capture session: every request, single or repeating, is answered with one frame. */
    @Implements(value = CameraCaptureSessionImpl.class, isInAndroidSdk = false)
    public static class Session extends ShadowCameraCaptureSessionImpl {
        @RealObject private CameraCaptureSessionImpl session;

        @Implementation
        @Override
        protected int capture(CaptureRequest request, CaptureCallback callback, Handler handler) {
            return answer(List.of(request), callback, handler);
        }

        @Implementation
        protected int captureBurst(List<CaptureRequest> requests, CaptureCallback callback, Handler handler) {
            return answer(requests, callback, handler);
        }

        @Implementation
        @Override
        protected int setRepeatingRequest(CaptureRequest request, CaptureCallback callback, Handler handler) {
            // A real session keeps producing frames for a repeating request until it is stopped or
            // replaced, but this stub yields a single frame.
            return answer(List.of(request), callback, handler);
        }

        @Implementation
        protected int setRepeatingBurst(List<CaptureRequest> requests, CaptureCallback callback, Handler handler) {
            return answer(requests, callback, handler);
        }

        private int answer(List<CaptureRequest> requests, CaptureCallback callback, Handler handler) {
            int sequence = (int) SEQUENCES.incrementAndGet();
            handler.post(() -> {
                long frame = 0;
                for (CaptureRequest request : requests) {
                    long timestamp = CLOCK.addAndGet(33_333_333L);
                    frame = FRAMES.incrementAndGet();
                    callback.onCaptureStarted(session, request, timestamp, frame);
                    Integer orientation = request.get(CaptureRequest.JPEG_ORIENTATION);
                    ORIENTATIONS.put(timestamp, orientation == null ? 0 : orientation);
                    for (Surface target : request.getTargets()) {
                        // Only ImageReader surfaces get a frame here, and the viewfinder surface
                        // is never drawn to, whereas a real camera streams preview frames into it.
                        if (target.getClass().getEnclosingClass() != ShadowImageReader.class) continue;
                        // The reader stamps its next image with its frame count: that count becomes the timestamp.
                        AtomicLong count = ReflectionHelpers.getField(ReflectionHelpers.getField(target, "this$0"), "imageCount");
                        count.set(timestamp - 1);
                        target.unlockCanvasAndPost(target.lockCanvas(null));
                    }
                    TotalCaptureResult result = new TotalCaptureResult(session.getDevice().getId(), new CameraMetadataNative(),
                            request, sequence, frame, new ArrayList<>(), -1, new PhysicalCaptureResultInfo[0]);
                    CameraMetadataNative values = ReflectionHelpers.getField(result, "mResults");
                    values.set(CaptureResult.SENSOR_TIMESTAMP, timestamp);
                    // The 3A states read as converged and locked from the first frame, where a
                    // device's results usually pass through searching states first.
                    values.set(CaptureResult.CONTROL_AE_STATE, CaptureResult.CONTROL_AE_STATE_CONVERGED);
                    values.set(CaptureResult.CONTROL_AF_STATE, CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED);
                    values.set(CaptureResult.CONTROL_AWB_STATE, CaptureResult.CONTROL_AWB_STATE_CONVERGED);
                    callback.onCaptureCompleted(session, request, result);
                }
                callback.onCaptureSequenceCompleted(session, sequence, frame);
            });
            return sequence;
        }
    }

    /** A frame as the app reads it: plane 0 holds a JPEG whose EXIF orientation is the request's. */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class Frame extends ShadowImageReader.ShadowSurfaceImage {
        @RealObject private Image image;
        private Image.Plane[] planes;

        @Implementation
        protected Image.Plane[] getPlanes() throws IOException {
            if (planes != null) return planes;
            File file = File.createTempFile("frame", ".jpg");
            try {
                // The picture is all black at the reader's size because a new BufferedImage is
                // zero-filled, unlike a real camera frame.
                ImageIO.write(new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB), "jpg", file);
                ExifInterface exif = new ExifInterface(file);
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
                exif.rotate(ORIENTATIONS.getOrDefault(image.getTimestamp(), 0));
                exif.saveAttributes();
                ByteBuffer jpeg = ByteBuffer.wrap(Files.readAllBytes(file.toPath()));
                planes = new Image.Plane[] {new Image.Plane() {
                    @Override public int getRowStride() { return 0; }
                    @Override public int getPixelStride() { return 0; }
                    @Override public ByteBuffer getBuffer() { return jpeg; }
                }};
                return planes;
            } finally {
                file.delete();
            }
        }
    }
}
