// Stand-in for DCloud's WeChat sign-in callback activity (not served): WeChat starts
// <app>.wxapi.WXEntryActivity with its reply in the extras; the activity hands the reply to the
// sign-in feature that waits for it (the receiver) and closes.
package io.dcloud.feature.oauth.weixin;

import android.app.Activity;
import android.os.Bundle;

public class AbsWXCallbackActivity extends Activity {
    /** What waits for WeChat's reply: DCloud's WeChat feature. */
    public interface Receiver {
        void onResp(Bundle resp);
    }

    private static volatile Receiver receiver;

    public static void setReceiver(Receiver r) {
        receiver = r;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle resp = getIntent().getExtras();
        Receiver r = receiver;
        if (resp != null && r != null) {
            r.onResp(resp);
        }
        finish();
    }
}
