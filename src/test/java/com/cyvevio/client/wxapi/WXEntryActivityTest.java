/*
 * Checks the WeChat callback screens. Both must be exported under the package name followed by
 * .wxapi and their simple class names. Each one passes the extras of its starting intent to the
 * receiver set on its base class and then finishes. Auth replies carry errCode and code; pay
 * replies carry only errCode.
 */
package com.cyvevio.client.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;
import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void weChatRepliesReachTheWaitingFeatureAndTheScreensClose() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The component name is built as package plus ".wxapi." plus the simple class name;
        // getActivityInfo throws NameNotFoundException if no activity is declared under it.
        for (Class<?> type : new Class<?>[]{WXEntryActivity.class, WXPayEntryActivity.class}) {
            // WeChat starts them by these fixed names, from its own app
            ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .getActivityInfo(new ComponentName(pkg, pkg + ".wxapi." + type.getSimpleName()), 0);
            assertTrue(info.exported);
        }
        List<String> replies = new ArrayList<>();
        // Receivers are set before the activities start because each screen hands on its reply
        // during setup; the list then holds both replies in start order.
        AbsWXCallbackActivity.setReceiver(resp -> replies.add("auth " + resp.getInt("errCode") + " " + resp.getString("code")));
        AbsWXPayCallbackActivity.setReceiver(resp -> replies.add("pay " + resp.getInt("errCode")));

        Bundle auth = new Bundle();
        auth.putInt("errCode", 0);
        auth.putString("code", "c0de");
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent().setClassName(pkg, WXEntryActivity.class.getName()).putExtras(auth)).setup().get();
        Bundle pay = new Bundle();
        pay.putInt("errCode", -2);
        WXPayEntryActivity payEntry = Robolectric.buildActivity(WXPayEntryActivity.class,
                new Intent().setClassName(pkg, WXPayEntryActivity.class.getName()).putExtras(pay)).setup().get();

        // The pay code of -2 shows that a non-zero error is passed through unchanged.
        assertEquals(List.of("auth 0 c0de", "pay -2"), replies);
        assertTrue(entry.isFinishing());
        assertTrue(payEntry.isFinishing());
    }
}
