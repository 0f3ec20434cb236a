/*
 * Empty subclass; all callback handling comes from the imported base activity.
 */
package com.cyvevio.client.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {

}
