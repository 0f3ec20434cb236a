// Stand-in for lib_zxing (not served): the camera preview of a scan screen. Preview frames are
// decoded with zxing core (formats from decodeFormats, all when null) and the first code found
// goes to the AnalyzeCallback; a camera that can't be opened gives onAnalyzeFailed.
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Opens the camera once the preview surface exists, asks for one preview frame at a time, decodes
 * each whole frame with zxing's MultiFormatReader on a single background thread and posts the
 * result to the main thread. A frame with no code asks for the next frame; the first code found
 * sets found and reports its text and a thumbnail, while empty text or a camera that fails to open
 * reports failure. Without a layout_id argument it shows a bare SurfaceView, whereas lib_zxing
 * inflates its own layout with a viewfinder overlay.
 */
public class CaptureFragment extends Fragment implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /** Formats to decode; null means all. Subclasses replace it by reflection after onResume. */
    private Vector<BarcodeFormat> decodeFormats;
    private CodeUtils.AnalyzeCallback analyzeCallback;
    private SurfaceView surfaceView;
    private boolean hasSurface;
    private boolean found;
    private Camera camera;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService decoder = Executors.newSingleThreadExecutor();

    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback analyzeCallback) {
        this.analyzeCallback = analyzeCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getArguments() == null ? 0 : getArguments().getInt("layout_id");
        if (layoutId == 0) {
            surfaceView = new SurfaceView(getActivity());
            return surfaceView;
        }
        View view = inflater.inflate(layoutId, container, false);
        surfaceView = (SurfaceView) view.findViewById(getResources().getIdentifier("preview_view", "id", getActivity().getPackageName()));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        decodeFormats = null;
        found = false;
        SurfaceHolder holder = surfaceView.getHolder();
        if (hasSurface) {
            initCamera(holder);
        } else {
            holder.addCallback(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        closeCamera();
        if (!hasSurface) {
            surfaceView.getHolder().removeCallback(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        decoder.shutdownNow();
    }

    private void initCamera(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            camera.setOneShotPreviewCallback(this);
        } catch (IOException | RuntimeException e) {
            closeCamera();
            if (analyzeCallback != null) {
                analyzeCallback.onAnalyzeFailed();
            }
        }
    }

    private void closeCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera frameCamera) {
        final Camera.Size size = frameCamera.getParameters().getPreviewSize();
        final Vector<BarcodeFormat> formats = decodeFormats;
        decoder.execute(new Runnable() {
            @Override
            public void run() {
                decode(data, size.width, size.height, formats);
            }
        });
    }

    private void decode(byte[] data, int width, int height, Vector<BarcodeFormat> formats) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        if (formats != null) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        }
        Result result;
        try {
            result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (ReaderException e) {
            result = null;
        }
        final Result decoded = result;
        final Bitmap barcode = decoded == null ? null : Bitmap.createBitmap(source.renderThumbnail(),
                source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleDecode(decoded, barcode);
            }
        });
    }

    private void handleDecode(Result result, Bitmap barcode) {
        if (camera == null || found) {
            return;
        }
        if (result == null) {
            camera.setOneShotPreviewCallback(this); // nothing in this frame: look at the next
            return;
        }
        found = true;
        if (analyzeCallback == null) {
            return;
        }
        if (TextUtils.isEmpty(result.getText())) {
            analyzeCallback.onAnalyzeFailed();
        } else {
            analyzeCallback.onAnalyzeSuccess(barcode, result.getText());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }
}
