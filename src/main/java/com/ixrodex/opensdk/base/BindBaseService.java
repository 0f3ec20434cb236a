/*
 * Base Android service that binds to a separate main service over AIDL, sends commands to it
 * tagged with this app's package name, and routes incoming events to per-unit manager objects.
 * onCreate binds and registers a broadcast receiver. The connection callback registers sCallback
 * and then calls the subclass hook onMainServiceConnected. Events arriving through
 * sCallback.sendToFunction reach receiveCmd, which finds managers in managerMap and calls their
 * private handler methods by reflection. Managers enter that map only through getUnitManager, so a
 * unit must be requested before it can get events; onDestroy unregisters the callback, unbinds and
 * removes the receiver.
 */
package com.ixrodex.opensdk.base;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.util.Log;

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
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class BindBaseService extends Service implements BindBaseInterface{
    /**
     * Sent as the sender id with every command to the main service. onCreate sets it to the
     * package name, so it is empty only before onCreate runs.
     */
    protected String currentFunction = "";

    /**
     * Set in onServiceConnected and cleared to null on disconnect and in breakService.
     * sendCommandToMainService and onDestroy check it before each remote call.
     */
    public IMyService mMainService = null;
    /**
     * Guards connService so a second call does not bind again. Only breakService resets it.
     */
    private boolean isMainBind = false;
    /**
     * Holds the return value of bindService, which only says the bind request was accepted, not
     * that the connection is up. The send and unregister paths need both this flag and a non-null
     * mMainService.
     */
    private boolean isBindSuccess = false;
    private final static String TAG = "opensdk";
    private MainConnection mMainConnection;

    /**
     * Keys are the literal strings used by getUnitManager, receiveCmd and the face receiver.
     * Collections.synchronizedMap makes each get and put atomic, and callback events arrive on
     * binder threads.
     */
    protected Map<String, BaseManager> managerMap = Collections.synchronizedMap(new HashMap<String, BaseManager>());

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so a client binding to this service gets no binder; this service only acts
        // as a client of the main service.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before connService, because the connection log and every later command use
        // it.
        currentFunction = getPackageName();
        Log.i("ouyang100", "Service onCreate^^^^^^^^^^^^^^" + getPackageName());
        // Both the bind here and the receiver registered next are undone in onDestroy.
        connService();

        registerReceiver();
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.hfis.message.result");
        // Only senders that hold the permission named after this package plus
        // ".permission.FACE_RECOGNIZE" can deliver this action.
        this.registerReceiver(receiver, intentFilter, getPackageName() + ".permission.FACE_RECOGNIZE", null);
    }

    /**
     * Passes the "data" extra of each result broadcast to MediaManager.onFaceRecognize(String) by
     * reflection, which reaches the method even if it is not public. If no media_manager has been
     * created through getUnitManager, the broadcast is dropped. Reflection failures are printed
     * and the event is ignored.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MediaManager mediaManager = (MediaManager) managerMap.get("media_manager");
            if (mediaManager != null) {

                try {
                    Method m = MediaManager.class.getDeclaredMethod(
                            "onFaceRecognize", String.class);
                    m.setAccessible(true);
                    m.invoke(mediaManager, intent.getStringExtra("data"));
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
    public void onDestroy() {
        super.onDestroy();
        Log.i("ouyang100", "    Service destroy^^^^^^^^^^^^^^" + getPackageName());
        // This must run before breakService, which sets mMainService to null.
        if (mMainService != null && isBindSuccess) {
            try {
                mMainService.unregisterCallback(sCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        breakService();
        // Pairs with registerReceiver in onCreate; Android throws IllegalArgumentException for a
        // receiver that was never registered.
        this.unregisterReceiver(receiver);
    }

    public void connService() {
        if (!isMainBind) {
            isMainBind = true;
            mMainConnection = new MainConnection();
            // setPackage limits resolution of the action to the package given by
            // FuncConstant.FC_MAINSERVICE.
            Intent intent = new Intent("com.sunbo.MainService").setPackage(FuncConstant.FC_MAINSERVICE);
            // BIND_AUTO_CREATE starts the main service if needed. If this returns false,
            // isMainBind stays true, so later connService calls do not retry, and every send
            // reports FAIL_NOT_CONNECT_MAINSERVICE.
            isBindSuccess = bindService(intent, mMainConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public OperationResult sendCommand( int cmd, int sub_cmd, String content) {
        // Entry point for managers through BindBaseInterface. It never throws for a missing or
        // failed connection and returns an OperationResult error code instead.
        return sendCommandToMainService( cmd, sub_cmd, content);
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Receives the binder from the main service. sCallback is registered before
     * onMainServiceConnected, so events are already routed when the subclass hook runs.
     */
    class MainConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i("ouyang100", " 绑定主控成功 currentFunction:" + currentFunction + "  packagename" + getPackageName());
            // asInterface wraps the raw binder in a proxy that marshals each call to the other
            // process.
            mMainService = IMyService.Stub.asInterface(service);
            try {
                mMainService.registerCallback(sCallback);
                // If registerCallback throws RemoteException, onMainServiceConnected is skipped.
                // mMainService is already set, so sends can still be tried.
                onMainServiceConnected();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }


        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i("ouyang", " mainService is disconnected****************" + getPackageName());
            // The binding stays, so the system connects again when the main service comes back.
            // Until then mMainService is null and sendCommandToMainService reports "not
            // connected".
            mMainService = null;
        }

    }

    /**
     * A bound, connected service supplies the result. A RemoteException becomes FAIL_REMOTE_ERROR,
     * and a missing bind or connection becomes FAIL_NOT_CONNECT_MAINSERVICE, each with text from
     * the string resource of that name. Example: a call before onServiceConnected returns
     * FAIL_NOT_CONNECT_MAINSERVICE without any remote call.
     */
    private OperationResult sendCommandToMainService( int cmd, int sub_cmd, String content) {
        OperationResult result;
        if (mMainService != null && isBindSuccess) {
            try {
                result =mMainService.sendCommand(currentFunction, cmd, sub_cmd, content);
                Log.i(TAG, GsonUtil.commandToJson(result));
            } catch (RemoteException e) {
                e.printStackTrace();
                result = new OperationResult(ErrorCode.FAIL_REMOTE_ERROR, getString(ResUtils.getStringId(this, "fail_remote_error")));

            }
        } else {
            result = new OperationResult(ErrorCode.FAIL_NOT_CONNECT_MAINSERVICE, getString(ResUtils.getStringId(this, "fail_not_connect_mainservice")));
        }
        return result;
    }


    /**
     * Runs on the main thread once the proxy is set and sCallback is registered. A sendCommand
     * made before this point returns FAIL_NOT_CONNECT_MAINSERVICE.
     */
    protected abstract void onMainServiceConnected();


    /**
     * Stub handed to the main service. Only sendToFunction does work; ShowData and doCmd ignore
     * their input. Its methods run on binder threads, so receiveCmd and the manager handlers it
     * calls do not run on the main thread.
     */
    private IMyServiceCallback sCallback = new IMyServiceCallback.Stub() {


        @Override
        public void ShowData(byte[] data) throws RemoteException {

        }

        @Override
        public void doCmd(int app, int cmd, int sub_cmd, String content) throws RemoteException {

        }

        @Override
        public void sendToFunction(String functionId, int cmd, int subCmd, String content) throws RemoteException {
            Log.i("opensdk", "app=" + functionId + ",cmd=" + cmd + ",subCmd=" + subCmd + ",content=" + content);
            // functionId is passed on unchanged; receiveCmd chooses its case from cmd alone.
            receiveCmd(functionId, cmd, subCmd, content);

        }
    };


    /**
     * Called from onDestroy. A second call does nothing, because mMainConnection is already null.
     */
    private void breakService() {
        // Unbinds only when a bind was attempted, because unbindService throws
        // IllegalArgumentException for a connection that was never bound.
        if (mMainConnection != null && isMainBind) {
            Log.i("ouyang100", "    解绑主控********" + currentFunction + "   packagename:" + getPackageName());
            unbindService(mMainConnection);
            isMainBind = false;
            mMainConnection = null;
            // Cleared so later sends report not connected instead of calling the old proxy.
            mMainService = null;

        }
    }

    /**
     * Returns the cached manager for the key, or builds and caches a new one for a known key. An
     * unknown key returns null and stores nothing.
     */
    protected BaseManager getUnitManager(String unitManagerName) {
        BaseManager manager = managerMap.get(unitManagerName);
        if (manager == null) {
            // The keys must match exactly the strings that receiveCmd and the face receiver look
            // up (speech_manager, projector_manager, hardware_manager, media_manager).
            switch (unitManagerName) {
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
        // A cached manager is put back under its own key, so repeat calls return the same
        // instance.
        if (manager != null) {
            managerMap.put(unitManagerName, manager);
        }

        return manager;
    }

    /**
     * Events reach only managers that were already created through getUnitManager. Codes handled:
     * 1000 recognition result, -3 speak finished, -29 speak progress (in sub_cmd), -17 projector
     * switch (state in sub_cmd), -11 voice locate (angle in sub_cmd), -7 touch, -10 PIR, -1 wake
     * status. All other codes are ignored.
     */
    protected void receiveCmd( String functionId, int cmd, int sub_cmd, String content) {
        // Each case fetches its manager from managerMap and converts content or sub_cmd to the
        // handler's argument type. It then calls the private handler by reflection; a failure is
        // logged and that event is dropped.
        switch (cmd) {
            case 1000:
                try {
                    SpeechManager speechManager = (SpeechManager) managerMap.get("speech_manager");

                    if (speechManager != null) {

                        // content is JSON and is parsed into RecognizeReply before the speech
                        // manager sees it.
                        RecognizeReply recognizeReply = (RecognizeReply) GsonUtil.jsonToCommand(content, RecognizeReply.class);

                        Method m = SpeechManager.class.getDeclaredMethod("onRecognizeResult", RecognizeReply.class);
                        m.setAccessible(true);

                        // The handler reports whether it consumed the result. Example: false sends
                        // the same content back to the main service as cmd 869, sub_cmd 0; true
                        // ends handling here.
                        boolean isIntercept = (boolean) m.invoke(speechManager, recognizeReply);
                        if (!isIntercept) {
                            sendCommandToMainService( 869, 0, content);
                        }
                    }
                } catch (NoSuchMethodException e) {
                    Log.e("error", e.getMessage());
                } catch (InvocationTargetException e) {
                    // InvocationTargetException wraps whatever the handler threw, so its cause is
                    // logged.
                    Log.e("error", String.valueOf(e.getCause()));
                } catch (IllegalAccessException e) {
                    Log.e("error", e.getMessage());
                }
                break;

            case -3: {
                try {
                    SpeechManager speechManager = (SpeechManager) managerMap.get("speech_manager");
                    if (speechManager != null) {
                        Method m = SpeechManager.class.getDeclaredMethod("onSpeakFinish");
                        m.setAccessible(true);
                        m.invoke(speechManager);
                    }
                } catch (NoSuchMethodException e) {
                    Log.e("error", e.getMessage());
                } catch (InvocationTargetException e) {
                    Log.e("error", String.valueOf(e.getCause()));
                } catch (IllegalAccessException e) {
                    Log.e("error", e.getMessage());
                }
            }
            break;
            case -29: {
                try {
                    SpeechManager speechManager = (SpeechManager) managerMap.get("speech_manager");
                    if (speechManager != null) {
                        Method m = SpeechManager.class.getDeclaredMethod("onSpeakProgress", Integer.class);
                        m.setAccessible(true);
                        // sub_cmd is autoboxed to Integer to match the lookup with Integer.class.
                        // A handler declared with an int parameter would not be found by
                        // getDeclaredMethod.
                        m.invoke(speechManager, sub_cmd);
                    }
                } catch (NoSuchMethodException e) {
                    Log.e("error", e.getMessage());
                } catch (InvocationTargetException e) {
                    Log.e("error", String.valueOf(e.getCause()));
                } catch (IllegalAccessException e) {
                    Log.e("error", e.getMessage());
                }
            }
            break;
            case -17: {
                try {
                    ProjectorManager projectorManager = (ProjectorManager) managerMap.get("projector_manager");
                    if (projectorManager != null) {
                        Method m = ProjectorManager.class.getDeclaredMethod("onReturnSwitchStatus", Integer.class);
                        m.setAccessible(true);
                        m.invoke(projectorManager, sub_cmd);
                    }
                } catch (NoSuchMethodException e) {
                    Log.e("error", e.getMessage());
                } catch (InvocationTargetException e) {
                    Log.e("error", String.valueOf(e.getCause()));
                } catch (IllegalAccessException e) {
                    Log.e("error", e.getMessage());
                }
            }
            break;
            case -11: {
                try {
                    HardWareManager hardWareManager = (HardWareManager) managerMap.get("hardware_manager");
                    if (hardWareManager != null) {

                        Method m = HardWareManager.class.getDeclaredMethod("onVoiceLocate", Integer.class);
                        m.setAccessible(true);
                        m.invoke(hardWareManager, sub_cmd);
                    }
                } catch (NoSuchMethodException e) {
                    Log.e("error", e.getMessage());
                } catch (InvocationTargetException e) {
                    Log.e("error", String.valueOf(e.getCause()));
                } catch (IllegalAccessException e) {
                    Log.e("error", e.getMessage());
                }
            }
            break;
            case -7: {
                try {
                    HardWareManager hardWareManager = (HardWareManager) managerMap.get("hardware_manager");
                    if (hardWareManager != null) {
                        // Touch state arrives as JSON in content and is parsed into
                        // QueryTouchSwitch.
                        QueryTouchSwitch queryTouchSwitch = (QueryTouchSwitch) GsonUtil.jsonToCommand(content, QueryTouchSwitch.class);
                        Method m = HardWareManager.class.getDeclaredMethod("onTouch", QueryTouchSwitch.class);
                        m.setAccessible(true);
                        m.invoke(hardWareManager, queryTouchSwitch);
                    }
                } catch (NoSuchMethodException e) {
                    Log.e("error", e.getMessage());
                } catch (InvocationTargetException e) {
                    Log.e("error", String.valueOf(e.getCause()));
                } catch (IllegalAccessException e) {
                    Log.e("error", e.getMessage());
                }
            }
            break;
            case -10: {
                try {
                    HardWareManager hardWareManager = (HardWareManager) managerMap.get("hardware_manager");
                    if (hardWareManager != null) {
                        // PIR data arrives as JSON in content and is parsed into QueryPIRCommand.
                        QueryPIRCommand queryPIRCommand = (QueryPIRCommand) GsonUtil.jsonToCommand(content, QueryPIRCommand.class);
                        Method m = HardWareManager.class.getDeclaredMethod("onPIRCheckResult", QueryPIRCommand.class);
                        m.setAccessible(true);
                        m.invoke(hardWareManager, queryPIRCommand);
                    }
                } catch (NoSuchMethodException e) {
                    Log.e("error", e.getMessage());
                } catch (InvocationTargetException e) {
                    Log.e("error", String.valueOf(e.getCause()));
                } catch (IllegalAccessException e) {
                    Log.e("error", e.getMessage());
                }
            }
            break;
            case -1: {
                try {
                    SpeechManager speechManager = (SpeechManager) managerMap.get("speech_manager");
                    if (speechManager != null) {
                        Method m = SpeechManager.class.getDeclaredMethod("onWakeStatus", String.class);
                        m.setAccessible(true);
                        // Wake status is passed as the raw content string, without parsing.
                        m.invoke(speechManager, content);
                    }
                } catch (NoSuchMethodException e) {
                    Log.e("error", e.getMessage());
                } catch (InvocationTargetException e) {
                    Log.e("error", String.valueOf(e.getCause()));
                } catch (IllegalAccessException e) {
                    Log.e("error", e.getMessage());
                }
            }
            break;
            default:
                break;
        }
    }
}
