// Stand-in for AndPermission (not served): entry to runtime permission requests.
package com.yanzhenjie.permission;

import android.content.Context;

public class AndPermission {

    public static PermissionRequest with(Context context) {
        return new PermissionRequest(context);
    }
}
