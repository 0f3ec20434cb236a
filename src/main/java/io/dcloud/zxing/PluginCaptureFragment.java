/*
 * Narrows the inherited capture screen to QR codes only, by overwriting the superclass's private
 * decodeFormats field through reflection on every resume.
 */
package io.dcloud.zxing;

import com.google.zxing.BarcodeFormat;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.decoding.DecodeFormatManager;

import java.lang.reflect.Field;
import java.util.Vector;

public class PluginCaptureFragment extends CaptureFragment {

    @Override
    public void onResume() {
        super.onResume();
        // A fresh vector is filled with a copy of the QR formats list each time, so the shared
        // DecodeFormatManager set itself is never changed.
        Vector<BarcodeFormat> decodeFormats = new Vector<>();
        decodeFormats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
        // 只扫描QR Code
        Class<?> clazz = PluginCaptureFragment.class.getSuperclass();
        try {
            Field declaredField = clazz.getDeclaredField("decodeFormats");
            declaredField.setAccessible(true);
            declaredField.set(this, decodeFormats);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }
}
