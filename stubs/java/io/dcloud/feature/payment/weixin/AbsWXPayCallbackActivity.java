// Stand-in for DCloud's WeChat Pay callback activity (not served): WeChat starts
// <app>.wxapi.WXPayEntryActivity with the payment's result in the extras; the activity hands it
// to the payment feature that waits for it (the receiver) and closes.
package io.dcloud.feature.payment.weixin;

import android.app.Activity;
import android.os.Bundle;

public class AbsWXPayCallbackActivity extends Activity {
    /** What waits for the payment's result: DCloud's WeChat Pay feature. */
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
