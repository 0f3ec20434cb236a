// The stand-in device's camera (a Robolectric shadow of android.hardware.Camera, named in
// robolectric.properties): while it previews and a preview callback is set, it delivers a frame
// (NV21 at the preview size) of the picture put in front of it with show(), ten frames a second
// on the main looper.
package devicehost;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowCamera;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {
    /**
     * A fixed 100 ms between frames, whatever frame rate the parameters ask for, unlike a real
     * camera.
     */
    private static final long FRAME_MS = 100;
    private static final List<DeviceCamera> previewing = new CopyOnWriteArrayList<>();
    private static volatile BufferedImage picture;

    @RealObject
    private Camera camera;
    private Camera.PreviewCallback callback;
    private boolean oneShot;
    private boolean scheduled;

    /** Puts a picture in front of the camera (null: nothing). */
    public static void show(BufferedImage image) {
        picture = image;
        for (DeviceCamera c : previewing) {
            c.schedule();
        }
    }

    @Resetter
    public static void reset() {
        previewing.clear();
        picture = null;
    }

    @Implementation
    @Override
    protected void startPreview() {
        super.startPreview();
        previewing.add(this);
        schedule();
    }

    @Implementation
    @Override
    protected void stopPreview() {
        super.stopPreview();
        previewing.remove(this);
    }

    @Implementation
    @Override
    protected void release() {
        super.release();
        previewing.remove(this);
    }

    @Implementation
    @Override
    protected void setPreviewCallback(Camera.PreviewCallback cb) {
        super.setPreviewCallback(cb);
        callback = cb;
        oneShot = false;
        schedule();
    }

    @Implementation
    @Override
    protected void setOneShotPreviewCallback(Camera.PreviewCallback cb) {
        super.setOneShotPreviewCallback(cb);
        callback = cb;
        oneShot = true;
        schedule();
    }

    /**
     * With no picture shown no frames come at all, and frames always come on the main looper,
     * whereas a real camera keeps sending frames and calls back on the looper of the thread that
     * opened it.
     */
    private void schedule() {
        if (scheduled || picture == null || callback == null || !isPreviewing()) {
            return;
        }
        scheduled = true;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                scheduled = false;
                deliver();
            }
        }, FRAME_MS);
    }

    private void deliver() {
        BufferedImage image = picture;
        Camera.PreviewCallback cb = callback;
        if (image == null || cb == null || !isPreviewing()) {
            return;
        }
        if (oneShot) {
            callback = null;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        cb.onPreviewFrame(nv21(image, size.width, size.height), camera);
        schedule();
    }

    /** The picture as the camera sees it: centred on white at width x height, in NV21. */
    static byte[] nv21(BufferedImage image, int width, int height) {
        BufferedImage frame = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = frame.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        double scale = Math.min((double) width / image.getWidth(), (double) height / image.getHeight());
        int w = (int) (image.getWidth() * scale);
        int h = (int) (image.getHeight() * scale);
        g.drawImage(image, (width - w) / 2, (height - h) / 2, w, h, null);
        g.dispose();
        byte[] data = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int rgb = frame.getRGB(x, y);
                int luma = (299 * ((rgb >> 16) & 0xff) + 587 * ((rgb >> 8) & 0xff) + 114 * (rgb & 0xff)) / 1000;
                data[y * width + x] = (byte) luma;
            }
        }
        // Chroma is a flat 128, so every frame is grey, unlike a real camera's colour frames.
        for (int i = width * height; i < data.length; i++) {
            data[i] = (byte) 128;
        }
        return data;
    }
}
