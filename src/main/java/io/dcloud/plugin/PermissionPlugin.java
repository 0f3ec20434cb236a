/*
 * Lets JS check or request one runtime permission and answers with the string "1" when granted or
 * "0" when denied. The request goes through AndPermission first. For a permission whose name
 * contains "CAMERA", a grant at that stage is followed by the platform's own camera permission
 * check, and only that second outcome is reported. Every reply uses JSUtil.OK with the callback
 * released after one call, so JS reads the answer from the string alone.
 */
package io.dcloud.plugin;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.adapter.util.PermissionUtil;
import io.dcloud.common.util.JSUtil;

import java.util.List;

import org.json.JSONArray;

public class PermissionPlugin extends StandardFeature {
    public static final String TAG = PermissionPlugin.class.getSimpleName();
    /**
     * Refreshed from the plugin context at the start of each hasPermission call.
     */
    private Context mContext = null;

    /**
     * Arguments are 0 callback ID and 1 permission name, such as "android.permission.CAMERA".
     */
    public void hasPermission(final IWebview pWebview, JSONArray array) {
        Log.e(TAG, "hasPermission");
        mContext = getDPluginContext();
        final String callbackId = array.optString(0);
        final String permission = array.optString(1);
        final Activity activity = getDPluginActivity();
        // The activity and app are captured before the request starts, because the nested camera
        // check inside the asynchronous grant callback needs them.
        final IApp app = pWebview.obtainFrameView().obtainApp();

        AndPermission.with(mContext)
                // 申请权限。
                .permission(permission)
                // 权限申请成功回调。
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        Log.e(TAG, "hasPermission onGranted");
                        // An empty name, or any name without "CAMERA", is answered "1" right here;
                        // for example "android.permission.RECORD_AUDIO" ends at this point, while
                        // "android.permission.CAMERA" goes on to the second check.
                        if(TextUtils.isEmpty(permission) || !permission.contains("CAMERA")){
                            JSUtil.execCallback(pWebview, callbackId, "1", JSUtil.OK, false);
                        }else{
                            // The system grant is followed by the platform's camera check, and JS
                            // receives "1" or "0" from that step rather than from the first grant.
                            PermissionUtil.usePermission(activity, false, "CAMERA",
                                    new PermissionUtil.StreamPermissionRequest(app) {
                                @Override
                                public void onGranted(String permission) {
                                    Log.e(TAG, "usePermission onGranted");
                                    JSUtil.execCallback(pWebview, callbackId, "1", JSUtil.OK, false);
                                }

                                @Override
                                public void onDenied(String permission) {
                                    Log.e(TAG, "usePermission onDenied");
                                    JSUtil.execCallback(pWebview, callbackId, "0", JSUtil.OK, false);
                                }
                            });
                        }
                    }
                })
                // 权限申请失败回调。
                .onDenied(new Action() {
                    @Override
                    public void onAction(@NonNull List<String> permissions) {
                        Log.e(TAG, "hasPermission onDenied");
                        // A denial at the first stage answers "0" directly, and the platform
                        // camera check is never run.
                        JSUtil.execCallback(pWebview, callbackId, "0", JSUtil.OK, false);
                    }
                })
                .start();
    }

}
