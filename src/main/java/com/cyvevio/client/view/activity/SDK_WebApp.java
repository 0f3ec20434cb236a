/*
 * Hosts a web app inside an embedded runtime driven by EntryProxy, and passes speech recognition
 * results from the robot's SpeechManager to the static RobotXBPluginSpeech.Listener. onCreate
 * admits one live instance through the static mPersistance field and finishes any later one. It
 * then loads the app id from the assets control file, builds the content view and starts the
 * runtime in WEBAPP mode before hooking speech. Lifecycle, key, menu, configuration and
 * activity-result events are forwarded to mEntryProxy. onDestroy stops the runtime and, for the
 * admitted instance only, detaches speech and clears the static references; startSpeak lets other
 * code speak through the same manager.
 */
package com.cyvevio.client.view.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.cyvevio.client.MyApplication;
import com.cyvevio.client.utils.WebResUpdate;
import com.cyvevio.client.view.view.ImmersiveFrameLayout;
import com.ixrodex.opensdk.base.BindBaseActivity;
import com.ixrodex.opensdk.beans.OperationResult;
import com.ixrodex.opensdk.function.unit.SpeechManager;
import com.ixrodex.opensdk.function.unit.interfaces.speech.RecognizeListener;

import io.dcloud.EntryProxy;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.util.ImageLoaderUtil;
import io.dcloud.feature.internal.sdk.SDK;
import io.dcloud.plugin.RobotXBPluginSpeech;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class SDK_WebApp extends BindBaseActivity {

    /**
     * Set by the first onCreate and cleared only by destroyBotSDK of that same instance; while it
     * is set, any newly created instance finishes itself.
     */
    public static SDK_WebApp mPersistance=null;//get webapp reference

    boolean doHardAcc = true;
    EntryProxy mEntryProxy = null;
    /**
     * Filled by loadAppid during onCreate, always in the form "/apps/<id>".
     */
    public String mAPPID = "";

    private SpeechManager mSpeechManager;//语音控制的manager

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered under the simple class name unless a running instance already is. onDestroy
        // of the registered instance removes it by the same key.
        if (MyApplication.instance.getActivity(SDK_WebApp.class.getSimpleName()) == null) {
            MyApplication.instance.addActivity(this, SDK_WebApp.class.getSimpleName());//添加进MyApplication管理类中，便于退出管理
        }

        Log.e("SDK_Runtime", "+++++onCreate+++++ " + this);
        // A duplicate still runs the rest of onCreate after finish(), but destroyBotSDK later
        // ignores it because it never became mPersistance.
        if (mPersistance == null) {
            mPersistance = this;// Main Activity onCreate时赋值,
        } else {
            Log.e("SDK_Runtime", "+++++onCreate+++++!!!!!NO!!!!!!!!!!!!!!!!!NO!!!!!!!!!!!!!!!!!!!!NO!!!!!!!!!!!!!!!!!!" + mPersistance);
            finish();// 已经有一个正在运行时，主动退出
        }

        super.onCreate(savedInstanceState);
        // 检查资源更新
        if (WebResUpdate.needCheckUpdate(getIntent())) {
            Toast.makeText(this, "Debug - 检查资源更新", Toast.LENGTH_LONG).show();
            WebResUpdate.updateWebRes(this, getIntent(), null);
        }

        mAPPID = loadAppid();
        // Android requires window features to be requested before content is added, so this must
        // stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (mEntryProxy == null) {
            // contentView is handed to the mode listener before the runtime starts and is shown
            // only after the runtime's onCreate has run.
            FrameLayout contentView = new ImmersiveFrameLayout(this);
            contentView.setFitsSystemWindows(true);
            WebappModeListener webAppListener = new WebappModeListener(this, contentView);
            mEntryProxy = EntryProxy.init(this, webAppListener);
            mEntryProxy.onCreate(this, savedInstanceState, SDK.IntegratedMode.WEBAPP, null);
            setContentView(contentView);
        }

        initBotSDK();
        ImageLoaderUtil.initImageLoaderL(this);
    }

    /**
     * Recognition results go to the plugin's static listener; the boolean returned is that
     * listener's answer, or false while none is set.
     */
    private void initBotSDK() {
        mSpeechManager = (SpeechManager) getUnitManager("speech_manager");
        mSpeechManager.setOnSpeechListener(new RecognizeListener() {
            @Override
            public boolean onRecognizeResult(String s) {
                Log.e("SDK_Runtime", "onRecognizeResult: " + s);
                return RobotXBPluginSpeech.Listener == null ? false : RobotXBPluginSpeech.Listener.onRecognizeResult(s);
            }
        });
    }

    /**
     * Returns null while mSpeechManager is unset (before initBotSDK), otherwise the manager's
     * result.
     */
    public OperationResult startSpeak(String content, int playId) {
        return  mSpeechManager != null ? mSpeechManager.startSpeak(content, playId) : null;
    }

    private void destroyBotSDK() {
        Log.e("SDK_Runtime", "-----onDestroy----- " + this);
        // Only the admitted instance tears down, so a finished duplicate cannot unhook the live
        // instance's speech listener.
        if (mPersistance != this) {
            return;
        }
        SpeechManager speechManager = (SpeechManager) getUnitManager("speech_manager");
        // A listener that logs and returns false replaces the forwarding one, so late results no
        // longer reach the plugin.
        speechManager.setOnSpeechListener(new RecognizeListener() {
            @Override
            public boolean onRecognizeResult(String s) {
                Log.e("SDK_Runtime", "onRecognizeResult(empty):" + s);
                return false;
            }
        });

        RobotXBPluginSpeech.Listener = null;

        if (mPersistance == this) {
            Log.e("SDK_Runtime", "+++++onDestroy+++++!!!!!NO!!!!!!!!!!!!!!!!!NO!!!!!!!!!!!!!!!!!!!!NO!!!!!!!!!!!!!!!!!!" + mPersistance);
            mPersistance.finish();
            // Clearing the field lets the next created instance be admitted.
            mPersistance = null;
        }
    }

    /**
     * Reads the assets control file line by line, skipping any line that holds a comment marker,
     * and takes the text from "appid=" up to "appver=". For a line such as <app appid="ABC"
     * appver="1"/> the slice `appid="ABC"` trims and splits into ["appid", "\"ABC\""], giving
     * "/apps/ABC". "appid=" at column 0, a value containing "=", or a read error leaves the
     * default.
     */
    public String loadAppid() {
        String appid = "/apps/H5Plugin";
        BufferedReader bufReader = null;
        try {
            InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open("data/dcloud_control.xml"));
            bufReader = new BufferedReader(inputReader);
            String line = "";
            while ((line = bufReader.readLine()) != null) {
                if (line.contains("<!--") || line.contains("-->")) {
                    continue;
                }
                int iStart = line.indexOf("appid=");
                int iLast = line.indexOf("appver=");
                if (iStart > 0 && iLast > 0 && iLast > iStart) {
                    String s = line.substring(iStart, iLast);
                    String[] ss = s.trim().split("=");
                    if (ss.length == 2 && ss[0].equals("appid")) {
                        appid = "/apps/" + ss[1].replace("\"", "");
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return appid;
    }

    @Override
    protected void onMainServiceConnected() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The runtime builds the menu, and its return value decides whether Android shows it.
        return mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onCreateOptionMenu, menu);
    }

    @Override
    public void onPause() {
        super.onPause();
        mEntryProxy.onPause(this);
    }

    @Override
    public void onResume() {
        // An exception from the superclass is printed and dropped so the runtime still gets its
        // resume.
        try {
            super.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mEntryProxy.onResume(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // NEW_TASK | RESET_TASK_IF_NEEDED | BROUGHT_TO_FRONT
        if (intent.getFlags() != 274726912) {
            mEntryProxy.onNewIntent(this, intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removed only when the registry maps to this instance, so a finished duplicate cannot
        // remove the live one.
        if (MyApplication.instance.getActivity(SDK_WebApp.class.getSimpleName()) == this) {
            MyApplication.instance.removeActivity(SDK_WebApp.class.getSimpleName());//从MyApplication管理类中移除
        }

        // The runtime is stopped before speech is detached.
        mEntryProxy.onStop(this);
        destroyBotSDK();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The runtime gets first chance at the key; default handling runs only when it returns
        // false. onKeyUp and onKeyLongPress follow the same pattern.
        boolean ret = (mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onKeyDown, new Object[]{keyCode, event}));
        if (!ret) {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = (mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onKeyUp, new Object[]{keyCode, event}));
        if (!ret) {
            ret = super.onKeyUp(keyCode, event);
        }
        return ret;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        boolean ret = (mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onKeyLongPress, new Object[]{keyCode, event}));
        if (!ret) {
            ret = super.onKeyLongPress(keyCode, event);
        }
        return ret;
    }

    @Override
    public void onConfigurationChanged(Configuration arg0) {
        try {
            // Orientation is read from the current resources rather than from arg0; any exception
            // here, including from the superclass, is printed and dropped.
            int orient = getResources().getConfiguration().orientation;
            if (mEntryProxy != null) {
                mEntryProxy.onConfigurationChanged(this, orient);
            }
            super.onConfigurationChanged(arg0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the runtime only; the superclass is not called.
        mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onActivityResult, new Object[]{requestCode, resultCode, data});
    }

}
