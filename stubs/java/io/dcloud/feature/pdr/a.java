// Stand-in for DCloud's 5+ runtime (not served): the image side of the "Zip" feature.
// a(webview, [options, callbackId]) is plus.zip.compressImage: options {src, dst, overwrite,
// format, quality, width, height, rotate} (width/height as "200px", "50%" or "auto"); the picture
// is scaled, turned and written with Bitmap, and the page gets {target,width,height,size}.
// a(webview, callbackId, message, code) answers a failure with {code,message}.
package io.dcloud.feature.pdr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.JSUtil;

public class a {

    public static void a(IWebview webview, String[] params) throws Exception {
        JSONObject options = new JSONObject(params[0]);
        File src = ZipFeature.file(webview.getActivity(), options.getString("src"));
        File dst = ZipFeature.file(webview.getActivity(), options.getString("dst"));
        if (dst.exists() && !options.optBoolean("overwrite", false)) {
            throw new IOException("file exists " + dst);
        }
        Bitmap bitmap;
        try (InputStream in = new BufferedInputStream(new FileInputStream(src))) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            throw new IOException("not a picture " + src);
        }
        int width = size(options.optString("width", "auto"), bitmap.getWidth());
        int height = size(options.optString("height", "auto"), bitmap.getHeight());
        if (width < 0 && height < 0) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        } else if (width < 0) {
            width = Math.max(1, Math.round((float) bitmap.getWidth() * height / bitmap.getHeight()));
        } else if (height < 0) {
            height = Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
        }
        // Any clip option is not read, so the whole picture is scaled and turned;
        // plus.zip.compressImage instead crops the picture to its clip region {top, left, width,
        // height}.
        Matrix matrix = new Matrix();
        matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        matrix.postRotate(options.optInt("rotate", 0));
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        String format = options.optString("format", dst.getName().toLowerCase().endsWith(".png") ? "png" : "jpg");
        if (dst.getParentFile() != null) {
            dst.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(dst)) {
            result.compress("png".equalsIgnoreCase(format) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
                    options.optInt("quality", 50), out);
        }
        JSONObject reply = new JSONObject();
        reply.put("target", dst.getPath());
        reply.put("width", result.getWidth());
        reply.put("height", result.getHeight());
        reply.put("size", dst.length());
        JSUtil.execCallback(webview, params[1], reply, JSUtil.OK, false);
    }

    public static void a(IWebview webview, String callbackId, String message, int code) {
        JSONObject reply = new JSONObject();
        try {
            reply.put("code", code);
            reply.put("message", message);
        } catch (JSONException ignored) {
        }
        JSUtil.execCallback(webview, callbackId, reply, JSUtil.ERROR, false);
    }

    /** A width or height option in pixels of a picture that is whole pixels wide; -1 for "auto". */
    private static int size(String value, int whole) {
        value = value.trim();
        if (value.isEmpty() || value.equals("auto")) {
            return -1;
        }
        if (value.endsWith("%")) {
            return Math.max(1, Math.round(whole * Float.parseFloat(value.substring(0, value.length() - 1)) / 100f));
        }
        return Math.max(1, Math.round(Float.parseFloat(value.endsWith("px") ? value.substring(0, value.length() - 2) : value)));
    }
}
