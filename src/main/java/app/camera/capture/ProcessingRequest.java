package app.camera.capture;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.Size;

import androidx.camera.core.ImageProxy;

import app.camera.image.ImageFormats;
import app.camera.session.CaptureCallback;
import app.camera.utils.ImageMetadata;
import app.camera.utils.ImageUtils;
import app.core.util.Checks;

/**
 * Image data together with its metadata, crop rect, rotation and sensor transform.
 */
public abstract class ProcessingRequest {

    /**
     * Creates a {@link ProcessingRequest} from bitmap.
     */
    public static ProcessingRequest fromBitmap(Bitmap bitmap,
            ImageMetadata imageMetadata, Rect cropRect, int rotationDegrees,
            Matrix sensorToBufferTransform, CaptureCallback callback) {
        // 42 is the image format recorded for bitmap data (ImageFormat.FLEX_RGBA_8888).
        return new ProcessingRequestImpl(bitmap, imageMetadata,
                42, new Size(bitmap.getWidth(), bitmap.getHeight()), cropRect,
                rotationDegrees, sensorToBufferTransform, callback);
    }

    /**
     * Creates a {@link ProcessingRequest} from {@link ImageProxy}
     */
    public static ProcessingRequest fromImageProxy(ImageProxy imageProxy,
            ImageMetadata imageMetadata, Rect cropRect, int rotationDegrees,
            Matrix sensorToBufferTransform, CaptureCallback callback) {
        // The size comes from the proxy's own width and height, so isCropRectNeeded compares the
        // crop rect against the full buffer.
        return fromImageProxyWithSize(imageProxy, imageMetadata,
                new Size(imageProxy.getWidth(), imageProxy.getHeight()), cropRect, rotationDegrees,
                sensorToBufferTransform, callback);
    }

    /**
     * Creates a {@link ProcessingRequest} from {@link ImageProxy}
     *
     * <p> Similar to {@link #fromImageProxy} except that this method allows to specify
     * size of image.
     */
    public static ProcessingRequest fromImageProxyWithSize(ImageProxy imageProxy,
            ImageMetadata imageMetadata, Size size, Rect cropRect,
            int rotationDegrees, Matrix sensorToBufferTransform, CaptureCallback callback) {
        // JPEG input must come with metadata. Other formats are accepted with null metadata.
        if (ImageFormats.isJpegFormat(imageProxy.getFormat())) {
            Checks.checkNotNull(imageMetadata, "JPEG image must have Exif.");
        }
        // The format is read from the proxy rather than passed in, so the recorded format always
        // matches the buffer.
        return new ProcessingRequestImpl(imageProxy, imageMetadata, imageProxy.getFormat(), size, cropRect,
                rotationDegrees, sensorToBufferTransform, callback);
    }

    /**
     * Creates a {@link ProcessingRequest} from image bytes.
     */
    public static ProcessingRequest fromJpegBytes(byte[] bytes,
            ImageMetadata imageMetadata, int format, Size size,
            Rect cropRect, int rotationDegrees, Matrix sensorToBufferTransform,
            CaptureCallback callback) {
        // Format and size come from the caller and are not checked against the bytes, so they must
        // describe the encoded data. Unlike fromImageProxyWithSize, this path does not require
        // metadata.
        return new ProcessingRequestImpl(bytes, imageMetadata, format, size, cropRect,
                rotationDegrees, sensorToBufferTransform, callback);
    }

    /**
     * Returns the {@link ImageMetadata}.
     */
    public abstract ImageMetadata getMetadata();

    /**
     * Returns the image format.
     */
    public abstract int getFormat();

    /**
     * Returns the size of the image source.
     *
     * <p> This value is used to check if cropping is necessary.
     */
    public abstract Size getSize();

    /**
     * Returns where to crop the buffer.
     */
    public abstract Rect getCropRect();

    /**
     * Returns the rotation degrees of output.
     */
    public abstract int getRotationDegrees();

    /**
     * Returns a {@link Matrix} that translates from the sensor coordinates to
     * buffer coordinates.
     */
    public abstract Matrix getSensorToBufferTransform();

    /**
     * Returns the {@link CaptureCallback} attached to this request.
     */
    public abstract CaptureCallback getCallback();

    /**
     * Returns the image data of this request.
     */
    public abstract Object getTag();

    /**
     * Returns {@code true} if the cropping is needed.
     */
    public boolean isCropRectNeeded() {
        // This compares against getSize(), not the real data dimensions. A size passed to
        // fromImageProxyWithSize therefore decides whether cropping happens.
        return ImageUtils.isCropRectDifferent(getCropRect(), getSize());
    }
}
