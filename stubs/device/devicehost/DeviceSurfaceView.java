// The device's surfaces (Robolectric's holder gives no canvas): a SurfaceView's holder hands out a
// canvas on a picture of the view's size, as a real surface would, and so does its Surface (what a
// player draws on); it keeps what was drawn last for the console's screen pictures.
package devicehost;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class DeviceSurfaceView extends ShadowSurfaceView {
    @RealObject
    private SurfaceView surfaceView;
    private final Holder holder = new Holder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Override
    public FakeSurfaceHolder getFakeSurfaceHolder() {
        return holder;
    }

    /** What was last posted to the surface, or null. */
    public synchronized Bitmap picture() {
        return holder.posted;
    }

    public class Holder extends FakeSurfaceHolder {
        private Bitmap drawing;
        private Bitmap posted;
        private final Surface surface = new Surface() {
            @Override
            public Canvas lockCanvas(Rect dirty) {
                return Holder.this.lockCanvas();
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
                Holder.this.unlockCanvasAndPost(canvas);
            }
        };

        @Override
        public Canvas lockCanvas() {
            int w = Math.max(1, surfaceView.getWidth());
            int h = Math.max(1, surfaceView.getHeight());
            synchronized (DeviceSurfaceView.this) {
                if (drawing == null || drawing.getWidth() != w || drawing.getHeight() != h) {
                    drawing = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                }
                return new Canvas(drawing);
            }
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            synchronized (DeviceSurfaceView.this) {
                posted = drawing.copy(Bitmap.Config.ARGB_8888, false);
            }
        }

        @Override
        public Surface getSurface() {
            return surface;
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, surfaceView.getWidth(), surfaceView.getHeight());
        }
    }
}
