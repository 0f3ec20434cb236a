// Stand-in for DCloud's 5+ runtime (not served): the page that calls a plugin. The device
// console (stubs/device) and the tests implement it.
package io.dcloud.common.DHInterface;

import android.app.Activity;

public interface IWebview {
    Activity getActivity();

    IFrameView obtainFrameView();
}
