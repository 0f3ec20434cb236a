/*
 * Forces the ZXing capture fragment to decode only QR codes by overwriting the superclass's
 * private decodeFormats field through reflection on every resume.
 */
package com.cysatro.cloudsee.activity;

import com.google.zxing.BarcodeFormat;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.decoding.DecodeFormatManager;

import java.lang.reflect.Field;
import java.util.Vector;

/**
 *   重写CaptureFragment，强行修改decodeFormats
 * */
public class CustomCaptureFragment extends CaptureFragment {
    public void onResume() {
        // The replacement runs after super.onResume returns; a failure is only printed and
        // decodeFormats keeps its previous value.
        super.onResume();

        Vector<BarcodeFormat> decodeFormats = new Vector<BarcodeFormat>();
        decodeFormats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
        try {
            // getSuperclass() is CaptureFragment, and the field name must match exactly or
            // NoSuchFieldException is raised.
            Field field = CustomCaptureFragment.class.getSuperclass().getDeclaredField("decodeFormats");
            field.setAccessible(true);
            field.set(this, decodeFormats);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
