// Stand-in for lib_zxing (com.uuzuche:lib_zxing, not served): the barcode formats per kind.
package com.uuzuche.lib_zxing.decoding;

import com.google.zxing.BarcodeFormat;

import java.util.Collection;
import java.util.Collections;

public class DecodeFormatManager {
    public static final Collection<BarcodeFormat> QR_CODE_FORMATS = Collections.singletonList(BarcodeFormat.QR_CODE);
}
