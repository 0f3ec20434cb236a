// Stand-in for lib_zxing (com.uuzuche:lib_zxing, not served): the scan screen. It decodes the
// picture the phone's camera shows (setCameraPicture, the device's part) with ZXing, in the
// formats of decodeFormats, and reports the text or the failure.
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

public class CaptureFragment extends Fragment {
    private static Bitmap cameraPicture;

    private Vector<BarcodeFormat> decodeFormats;
    private CodeUtils.AnalyzeCallback analyzeCallback;

    /** What the phone's camera sees (set by the device). */
    public static void setCameraPicture(Bitmap picture) {
        cameraPicture = picture;
    }

    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback callback) {
        this.analyzeCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView preview = new ImageView(getContext());
        preview.setImageBitmap(cameraPicture);
        return preview;
    }

    @Override
    public void onResume() {
        super.onResume();
        getView().post(new Runnable() {
            @Override
            public void run() {
                decode();
            }
        });
    }

    private void decode() {
        if (cameraPicture == null || analyzeCallback == null) {
            return;
        }
        int w = cameraPicture.getWidth();
        int h = cameraPicture.getHeight();
        int[] pixels = new int[w * h];
        cameraPicture.getPixels(pixels, 0, w, 0, 0, w, h);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (decodeFormats != null) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        try {
            String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), hints).getText();
            analyzeCallback.onAnalyzeSuccess(cameraPicture, text);
        } catch (NotFoundException e) {
            analyzeCallback.onAnalyzeFailed();
        }
    }
}
