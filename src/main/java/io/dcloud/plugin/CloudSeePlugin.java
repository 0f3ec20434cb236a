/*
 * Opens the CloudSee main screen from the web layer and ignores its arguments. The application
 * context is not an Activity, so the intent needs FLAG_ACTIVITY_NEW_TASK to start in a new task.
 */
package io.dcloud.plugin;

import android.content.Context;
import android.content.Intent;

import com.cysatro.cloudsee.activity.MainActivity;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;

import org.json.JSONArray;

/**
 * CloudSee程序入口
 */
public class CloudSeePlugin extends StandardFeature {
    public void goToCloudSee(IWebview pWebview, JSONArray array) {
        Context mContext = mApplicationContext;
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
