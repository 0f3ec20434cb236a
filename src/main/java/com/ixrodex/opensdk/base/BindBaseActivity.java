/*
 * Base activity that links an app to a main control service over a bound AIDL interface. onResume
 * binds; on connect it reports status IN, runs the subclass hook and registers a callback. onStop
 * unregisters, reports OUT and unbinds. Commands from the service arrive on sCallback and go
 * through receiveCmd, which on the UI thread calls hidden methods of cached managers by
 * reflection. Outgoing commands pass through sendCommandToMainService. Managers exist only once
 * getUnitManager has been asked for them, so events for managers never requested are dropped.
 */
package com.ixrodex.opensdk.base;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.ixrodex.opensdk.beans.ErrorCode;
import com.ixrodex.opensdk.beans.FuncConstant;
import com.ixrodex.opensdk.beans.OperationResult;
import com.ixrodex.opensdk.function.beans.RecognizeReply;
import com.ixrodex.opensdk.function.unit.BaseManager;
import com.ixrodex.opensdk.function.unit.HandMotionManager;
import com.ixrodex.opensdk.function.unit.HardWareManager;
import com.ixrodex.opensdk.function.unit.HeadMotionManager;
import com.ixrodex.opensdk.function.unit.MediaManager;
import com.ixrodex.opensdk.function.unit.ModuleMotionManager;
import com.ixrodex.opensdk.function.unit.PowerManager;
import com.ixrodex.opensdk.function.unit.ProjectorManager;
import com.ixrodex.opensdk.function.unit.SpeechManager;
import com.ixrodex.opensdk.function.unit.SystemManager;
import com.ixrodex.opensdk.function.unit.WheelMotionManager;
import com.ixrodex.opensdk.mcu.beans.QueryPIRCommand;
import com.ixrodex.opensdk.mcu.beans.QueryTouchSwitch;
import com.ixrodex.opensdk.utils.GsonUtil;
import com.ixrodex.opensdk.utils.ResUtils;
import com.sunbo.main.aidl.IMyService;
import com.sunbo.main.aidl.IMyServiceCallback;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public abstract class BindBaseActivity extends AppCompatActivity implements BindBaseInterface {
    private static final String TAG = "opensdk";
    /**
     * Guards connService against binding twice. It is cleared only by breakService.
     */
    private boolean isMainBind = false;
    private MusicConnection mMainConnection;
    public IMyService mMainService = null;
    /**
     * Result of bindService; outgoing commands also need this to be true.
     */
    private boolean isBindSuccess = false;
    /**
     * Cache of managers by name, filled only by getUnitManager. receiveCmd and the broadcast
     * receiver look up the same keys.
     */
    protected Map<String, BaseManager> managerMap;
    /**
     * Read at the top of onCreate, so requestWindowKeepLight must be called before super.onCreate
     * runs.
     */
    private boolean isRequestWindowKeepLight = false;
    /**
     * Identifier sent with every command and status; set to the package name in onCreate.
     */
    protected String currentFunction = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The keep-screen-on flag is applied before super.onCreate sets up the window.
        if (isRequestWindowKeepLight) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        super.onCreate(savedInstanceState);
        managerMap = new HashMap<>();
        currentFunction = getPackageName();
        registerReceiver();
        Log.i("tracer100", "    Activity onCreate^^^^^^^^^^^^^^" + getPackageName());
    }

    protected void requestWindowKeepLight() {
        isRequestWindowKeepLight = true;
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.hfis.message.result");
        // Only senders holding the package-specific permission can deliver this broadcast.
        registerReceiver(receiver, intentFilter, getPackageName() + ".permission.FACE_RECOGNIZE", null);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("tracer100", "    Activity onResume^^^^^^^^^^^^^^" + getPackageName());
        // Binds on every resume; connService ignores the call while already bound.
        connService();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("tracer100", "    Activity onStart^^^^^^^^^^^^^^" + getPackageName());
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("tracer100", "    Activity onStop^^^^^^^^^^^^^^" + getPackageName());
        // The callback is unregistered and OUT reported before breakService, because breakService
        // nulls mMainService.
        if (mMainService != null && isBindSuccess) {
            try {
                Log.i("tracer", " mainService sendcurStatues  app_status_out");
                mMainService.unregisterCallback(sCallback);
                mMainService.setCurrentStatus(currentFunction, APP_STATUS_OUT, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        breakService();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("tracer100", "    Activity onPause^^^^^^^^^^^^^^" + getPackageName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(receiver);
    }

    /**
     * Passes the broadcast's "data" extra to MediaManager's non-public onFaceRecognize, only when
     * a media manager was created. Reflection failures are printed, not rethrown.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MediaManager mediaManager = (MediaManager) managerMap.get("media_manager");
            if (mediaManager != null) {
                try {
                    Method method = MediaManager.class.getDeclaredMethod("onFaceRecognize", String.class);
                    String msg = intent.getStringExtra("data");
                    method.setAccessible(true);
                    method.invoke(mediaManager, msg);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public OperationResult sendCommand(int cmd, int sub_cmd, String content) {
        return sendCommandToMainService(cmd, sub_cmd, content);
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Called from sCallback on a binder thread, so the work is posted to the UI thread. functionId
     * is not used. Each case hands the payload to one manager's hidden callback, and only if that
     * manager has been created.
     */
    protected void receiveCmd(String functionId, int cmd, int sub_cmd, String content) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean isIntercept;
                    SpeechManager speechManager;
                    RecognizeReply recognizeReply;
                    HardWareManager hardWareManager;
                    switch (cmd) {
                        case 1000: // 识别结果
                            speechManager = (SpeechManager) managerMap.get("speech_manager");
                            if (speechManager != null) {
                                // content is JSON parsed into the type the callback expects.
                                recognizeReply = (RecognizeReply) GsonUtil.jsonToCommand(content, RecognizeReply.class);
                                Method method = SpeechManager.class.getDeclaredMethod("onRecognizeResult", RecognizeReply.class);
                                method.setAccessible(true);
                                isIntercept = (boolean) method.invoke(speechManager, recognizeReply);
                                // When the speech manager does not claim the result, the raw
                                // content is sent back to the service as command 869, sub-command
                                // 0.
                                if (!isIntercept) {
                                    sendCommandToMainService(869, 0, content);
                                }
                            }
                            break;
                        case -1: // 唤醒状态
                            speechManager = (SpeechManager) managerMap.get("speech_manager");
                            if (speechManager != null) {
                                Method method = SpeechManager.class.getDeclaredMethod("onWakeStatus", String.class);
                                method.setAccessible(true);
                                method.invoke(speechManager, content);
                            }
                            break;
                        case -3: // 说话结束
                            speechManager = (SpeechManager) managerMap.get("speech_manager");
                            if (speechManager != null) {
                                Method method = SpeechManager.class.getDeclaredMethod("onSpeakFinish");
                                method.setAccessible(true);
                                method.invoke(speechManager);
                            }
                            break;
                        case -29: // 说话进度
                            speechManager = (SpeechManager) managerMap.get("speech_manager");
                            if (speechManager != null) {
                                Method method = SpeechManager.class.getDeclaredMethod("onSpeakProgress", Integer.class);
                                method.setAccessible(true);
                                // sub_cmd is boxed to Integer, which matches the Integer.class
                                // parameter used in the lookup.
                                method.invoke(speechManager, sub_cmd);
                            }
                            break;
                        case -7: // 触摸
                            hardWareManager = (HardWareManager) managerMap.get("hardware_manager");
                            if (hardWareManager != null) {
                                QueryTouchSwitch queryTouchSwitch = (QueryTouchSwitch) GsonUtil.jsonToCommand(content, QueryTouchSwitch.class);
                                Method method = HardWareManager.class.getDeclaredMethod("onTouch", QueryTouchSwitch.class);
                                method.setAccessible(true);
                                method.invoke(hardWareManager, queryTouchSwitch);
                            }
                            break;
                        case -10: // PIR 检测
                            hardWareManager = (HardWareManager) managerMap.get("hardware_manager");
                            if (hardWareManager != null) {
                                QueryPIRCommand queryPIRCommand = (QueryPIRCommand) GsonUtil.jsonToCommand(content, QueryPIRCommand.class);
                                Method method = HardWareManager.class.getDeclaredMethod("onPIRCheckResult", QueryPIRCommand.class);
                                method.setAccessible(true);
                                method.invoke(hardWareManager, queryPIRCommand);
                            }
                            break;
                        case -11: // 声源定位
                            hardWareManager = (HardWareManager) managerMap.get("hardware_manager");
                            if (hardWareManager != null) {
                                Method method = HardWareManager.class.getDeclaredMethod("onVoiceLocate", Integer.class);
                                method.setAccessible(true);
                                method.invoke(hardWareManager, sub_cmd);
                            }
                            break;
                        case -17: // 投影开关
                            ProjectorManager projectorManager = (ProjectorManager) managerMap.get("projector_manager");
                            if (projectorManager != null) {
                                Method method = ProjectorManager.class.getDeclaredMethod("onReturnSwitchStatus", Integer.class);
                                method.setAccessible(true);
                                method.invoke(projectorManager, sub_cmd);
                            }
                            break;
                        default:
                            break;
                    }
                } catch (NoSuchMethodException e) {
                    // Reflection failures are logged and swallowed, so a missing or throwing
                    // callback never reaches the binder caller. For InvocationTargetException the
                    // callback's own exception is logged.
                    Log.e("error", e.getMessage());
                } catch (InvocationTargetException e) {
                    Log.e("error", String.valueOf(e.getCause()), e);
                } catch (IllegalAccessException e) {
                    Log.e("error", e.getMessage());
                }
            }
        });
    }

    private void connService() {
        if (!isMainBind) {
            isMainBind = true;
            mMainConnection = new MusicConnection();
            // Addresses the service by action and package. BIND_AUTO_CREATE starts it if it is not
            // running.
            Intent intent = new Intent("com.sunbo.MainService").setPackage(FuncConstant.FC_MAINSERVICE);
            // isMainBind is already set even if binding fails, so a failed bind is not retried
            // until breakService runs.
            isBindSuccess = bindService(intent, mMainConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void breakService() {
        if (mMainConnection != null && isMainBind) {
            Log.i("tracer100", "    解绑主控********" + currentFunction + "   packagename:" + getPackageName());
            unbindService(mMainConnection);
            isMainBind = false;
            mMainConnection = null;
            mMainService = null;
        }
    }

    /**
     * Runs on connect, after status IN and before the callback is registered.
     */
    protected abstract void onMainServiceConnected();

    class MusicConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.i("tracer100", " 绑定主控成功 currentActivityId:" + currentFunction + "  packagename" + getPackageName());
            mMainService = IMyService.Stub.asInterface(iBinder);
            try {
                // Kept in its own try block so that a RemoteException here still lets callback
                // registration run below.
                mMainService.setCurrentStatus(currentFunction, APP_STATUS_IN, 0);
                onMainServiceConnected();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            try {
                mMainService.registerCallback(sCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.i("tracer", " mainService is disconnected****************" + getPackageName());
            // Only the service reference is cleared. isMainBind stays true, so no rebind happens
            // until onStop has called breakService.
            mMainService = null;
        }
    }

    /**
     * Only sendToFunction acts; ShowData and doCmd ignore their calls.
     */
    private IMyServiceCallback sCallback = new IMyServiceCallback.Stub() {
        @Override
        public void ShowData(byte[] byteIn) throws RemoteException {
        }

        @Override
        public void doCmd(int CTRLsort, int cmdindex, int paraID, String parabuffer) throws RemoteException {
        }

        @Override
        public void sendToFunction(String functionId, int cmd, int subCmd, String content) throws RemoteException {
            Log.i(TAG, "functionId=" + functionId + ",cmd=" + cmd + ",subCmd=" + subCmd + ",content=" + content);
            receiveCmd(functionId, cmd, subCmd, content);
        }
    };

    /**
     * Never throws. When not connected, or when the remote call fails, it returns a failure result
     * with an error code and a message looked up by resource name.
     */
    private OperationResult sendCommandToMainService(int cmd, int sub_cmd, String content) {
        OperationResult operationResult;
        if (mMainService != null && isBindSuccess) {
            try {
                operationResult = mMainService.sendCommand(currentFunction, cmd, sub_cmd, content);
                Log.i(TAG, GsonUtil.commandToJson(operationResult));
            } catch (RemoteException e) {
                e.printStackTrace();
                operationResult = new OperationResult(ErrorCode.FAIL_REMOTE_ERROR, getString(ResUtils.getStringId(this, "fail_remote_error")));
            }
        } else {
            operationResult = new OperationResult(ErrorCode.FAIL_NOT_CONNECT_MAINSERVICE, getString(ResUtils.getStringId(this, "fail_not_connect_mainservice")));
        }
        return operationResult;
    }

    /**
     * Status codes passed to setCurrentStatus when the activity connects and stops.
     */
    public int APP_STATUS_IN = 0xc9;
    public int APP_STATUS_OUT = 0xca;

    /**
     * Unlike outgoing commands, this does not check isBindSuccess. It does nothing while no
     * service is connected.
     */
    protected void sendAppStatue(int statue) {
        try {
            if (mMainService != null) {
                mMainService.setCurrentStatus(currentFunction, statue, 0);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public void finish() {
        super.finish();
    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when a view has focus, since its window token is needed.
        if (imm.isActive() && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Lazily creates and caches a manager for a fixed name, passing this activity in. Names must
     * match exactly, as spelled here. An unknown name returns null and stores nothing.
     */
    protected BaseManager getUnitManager(String managerName) {
        BaseManager manager = managerMap.get(managerName);
        if (manager == null) {
            switch (managerName) {
                case "handmotion_manager":
                    manager = new HandMotionManager(this);
                    break;
                case "headmotion_manager":
                    manager = new HeadMotionManager(this);
                    break;
                case "wheelmotin_manager":
                    manager = new WheelMotionManager(this);
                    break;
                case "speech_manager":
                    manager = new SpeechManager(this);
                    break;
                case "hardware_manager":
                    manager = new HardWareManager(this);
                    break;
                case "power_manager":
                    manager = new PowerManager(this);
                    break;
                case "modulemotion_manager":
                    manager = new ModuleMotionManager(this);
                    break;
                case "system_manager":
                    manager = new SystemManager(this);
                    break;
                case "media_manager":
                    manager = new MediaManager(this);
                    break;
                case "projector_manager":
                    manager = new ProjectorManager(this);
                    break;
            }
        }
        if (manager != null) {
            managerMap.put(managerName, manager);
        }
        return manager;
    }
}
