// Stand-in for AndPermission (not served): what a permission request reports to.
package com.yanzhenjie.permission;

import java.util.List;

public interface Action {
    void onAction(List<String> permissions);
}
