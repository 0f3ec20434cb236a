// Stand-in for DCloud's 5+ runtime (not served): asks for an Android permission by its short name
// (e.g. "CAMERA" for android.permission.CAMERA) and reports to a StreamPermissionRequest.
package io.dcloud.common.adapter.util;

import android.app.Activity;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

import io.dcloud.common.DHInterface.IApp;

public class PermissionUtil {

    public static void usePermission(Activity activity, boolean showDialog, final String name, final StreamPermissionRequest request) {
        AndPermission.with(activity)
                .permission(name.contains(".") ? name : "android.permission." + name)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        request.onGranted(name);
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        request.onDenied(name);
                    }
                })
                .start();
    }

    public abstract static class StreamPermissionRequest {
        public StreamPermissionRequest(IApp app) {
        }

        public void onGranted(String permission) {
        }

        public void onDenied(String permission) {
        }
    }
}
