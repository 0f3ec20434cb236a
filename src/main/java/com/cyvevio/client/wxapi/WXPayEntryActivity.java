/*
 * Empty subclass; all payment-callback handling comes from the imported base activity.
 */
package com.cyvevio.client.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {

}
