/*
 * A JavaScript plugin that forwards page calls to the shared NetApi client and sends results back
 * to the page as JS callbacks. Most calls either send a request and park their callback, or run a
 * blocking NetApi call on an AsyncTask. Callbacks are parked in one of three single slots (login,
 * add device, delete device) or as a Cmd entry in mCmdList keyed by sequence number. Replies
 * arrive in showRecv, which switches on a numeric command code and finds the waiting callback by
 * slot or by seq. Replies that need names trigger a second base-info query, and SeqToCmd holds the
 * pending work until that reply (code 16) arrives. A 100 ms tick on the main looper counts down
 * Cmd timeouts, and onStart must run first because it sets mNetApi.
 */
package io.dcloud.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;

import com.common.util.util.TraceUtil;
import com.cyvevio.client.MyApplication;
import com.cyvevio.client.view.activity.RobotVideoActivity;
import com.cysatro.bot.NetApi;
import com.cysatro.bot.model.BaseInfo;
import com.cysatro.bot.model.FriendAddInfo;
import com.cysatro.bot.model.FriendVersionInfo;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements NetApi.ShowRecvListener so that, once onStart registers it, every NetApi reply comes
 * back through showRecv.
 */
public class RobotXBPluginCtrl extends StandardFeature implements NetApi.ShowRecvListener {

    private String mCallbackForVideo = null;
    /**
     * Slots that hold one pending callback each; a newer request of the same kind first tells the
     * old callback "override" with an error, then replaces it.
     */
    private String mCallbackForLogin;
    private String mCallbackForAddDevice;
    /**
     * Long-lived page callback for pushed events; JSCallbacker.event reads it and posts with
     * keepCallback so the page can receive many events.
     */
    private String mCallbackForEvent = null;
    private String mCallbackForDelDevice;
    /**
     * Set by the first call that passes a webview and never replaced afterwards; slot replies and
     * events all post through it.
     */
    private IWebview mIWebview;

    private NetApi mNetApi;
    private static final String METHOD_QHC_CMD_RECV_ADD_ASK_REQ = "METHOD_QHC_CMD_RECV_ADD_ASK_REQ";

    /**
     * Pending commands keyed by seq; entries stay until the tick sees them no longer living, so a
     * reply can still find its Cmd up to the next tick.
     */
    private SparseArray<Cmd> mCmdList;
    /**
     * Commands waiting for a base-info reply, keyed by the same seq as the original request.
     */
    private SeqToCmd mSeqToCmd;

    private Handler mTickHandler;
    private Runnable mTickRunnable;

    /**
     * Passed unchanged to the registration and registration-code calls.
     */
    private int areaCode = 6;
    /**
     * Timeout in milliseconds, which is 150 ticks of TICK_PERIOD_MS.
     */
    private static final int TTL_DEFAULT = 15000;
    private static final int TICK_PERIOD_MS = 100;

    public RobotXBPluginCtrl() {
        Log.e("QHSDK #################", "RobotXBPluginCtrl: RobotXBPluginCtrl!");

        mCmdList = new SparseArray<>(8);
        mSeqToCmd = new SeqToCmd();

        // The tick runs on the main thread, so timeouts are counted there whatever thread started
        // the command.
        mTickHandler = new Handler(Looper.getMainLooper());
        mTickRunnable = new Runnable() {
            @Override
            public void run() {
                int i;
                int idx = 0;
                int[] _listForRm = null;
                // One pass both ages every command and collects the indices of finished ones.
                for (i = 0; i < mCmdList.size(); i++) {
                    Cmd cmd = mCmdList.valueAt(i);

                    // ttl <=0, always living command
                    if (cmd.mTTL > 0) {
                        // Clamps to zero rather than going negative, because a negative TTL would
                        // read as "never expires". Example: a TTL of 15000 reaches 0 after 150
                        // ticks, and a TTL of 50 becomes 0 on the first tick.
                        if (cmd.mTTL > TICK_PERIOD_MS) {
                            cmd.mTTL -= TICK_PERIOD_MS;
                        } else {
                            cmd.mTTL = 0;
                        }
                        // A command reaching zero here has had no reply in time; its callback gets
                        // result -1 with message "overtime", and result() marks it not living.
                        if (cmd.mTTL == 0) {
                            cmd.mLiving = false;
                            JSCallbacker.result(cmd, -1)
                                    .msg("overtime").post();
                        }
                    }

                    // This also catches commands already answered, since JSCallbacker.result sets
                    // mLiving to false when the reply is posted.
                    if (!cmd.mLiving) {
                        if (_listForRm == null)
                            _listForRm = new int[mCmdList.size()];

                        _listForRm[idx++] = i;
                    }
                }

                // remove from the back so the remaining indices stay valid
                for (i = idx - 1; i >= 0; i--) {
                    mCmdList.removeAt(_listForRm[i]);
                }

                // Reschedules only while commands remain; startCmd restarts the tick when the next
                // command arrives into an empty list.
                if (mCmdList.size() > 0)
                    mTickHandler.postDelayed(mTickRunnable, TICK_PERIOD_MS);
            }
        };
    }

    @Override
    public void onStart(Context pContext, Bundle pSavedInstanceState, String[] pRuntimeArgs) {
        Log.e("QHSDK #################", "RobotXBPluginCtrl: create!");
        // NetApi is a shared instance; registering here is what routes its replies into showRecv.
        mNetApi = NetApi.getInstance();
        mNetApi.addRecvListener(this);
    }

    private void startCmd(Cmd cmd) {
        // Checked before the put, since after it the size could never be zero; a non-empty list
        // means a tick is already scheduled.
        if (mCmdList.size() <= 0) {
            mTickHandler.postDelayed(mTickRunnable, TICK_PERIOD_MS);
        }

        // Keyed by seq, so a duplicate seq would replace the earlier command, which would then
        // never be answered.
        mCmdList.put(cmd.mSEQ, cmd);
    }

    /**
     * Argument 0 is the callback id of the page's event listener.
     */
    public void setupEventListener(IWebview pWebview, JSONArray array) {
        if (null == mIWebview) {
            mIWebview = pWebview;
        }

        // inform user, override event-listener
        if (mCallbackForEvent != null) {
            // Must run before the field is cleared, because event() reads mCallbackForEvent to
            // know where to post.
            JSCallbacker.event(this, "override").postKeepCallback();
            mCallbackForEvent = null;
        }

        mCallbackForEvent = array.optString(0);
    }

    /**
     * Arguments are callback id and device account; the reply is code 5 in showRecv, matched only
     * through mCallbackForAddDevice and with no timeout.
     */
    public void robotAddDevice(IWebview pWebview, JSONArray array) {
        String callbackID = array.optString(0);
        String deviceId = array.optString(1);
        if (null == mIWebview) {
            mIWebview = pWebview;
        }
        if (null != mCallbackForAddDevice) {
            JSUtil.execCallback(mIWebview, mCallbackForAddDevice, "override", JSUtil.ERROR, false);
            mCallbackForAddDevice = null;
        }
        // A nonzero return means the request was not sent, so this call's callback gets the error
        // at once and the slot stays empty.
        int ret = mNetApi.getUidByAccount("device", deviceId, NetApi.getSEQ());
        if (ret != 0) {
            JSCallbacker.result(pWebview, callbackID, ret).post();
        } else {
            mCallbackForAddDevice = callbackID;
        }
    }

    /**
     * Arguments are callback id and device uid; the reply is code 9 in showRecv, matched through
     * mCallbackForDelDevice.
     */
    public void robotDelDevice(IWebview pWebview, JSONArray array) {
        String callbackID = array.optString(0);
        int deviceUId = array.optInt(1);
        if (null == mIWebview) {
            mIWebview = pWebview;
        }
        if (null != mCallbackForDelDevice) {
            JSUtil.execCallback(mIWebview, mCallbackForDelDevice, "override", JSUtil.ERROR, false);
            mCallbackForDelDevice = null;
        }
        int ret = mNetApi.friendDelete(deviceUId, NetApi.getSEQ());
        if (ret != 0) {
            JSCallbacker.result(pWebview, callbackID, ret).post();
        } else {
            mCallbackForDelDevice = callbackID;
        }
    }

    /**
     * The friend-list reply (code 10) leads to a base-info query, whose reply (code 16) finally
     * posts the device list to this Cmd.
     */
    public void robotGetDevices(IWebview pWebview, JSONArray array) {
        String callbackID = array.optString(0);

        int seq = NetApi.getSEQ();
        Cmd cmd = new Cmd(pWebview, callbackID, seq, TTL_DEFAULT);
        // Registered before the request is sent so the reply's seq already has a Cmd to find.
        startCmd(cmd);

        int ret = mNetApi.onGetFriendList(seq);
        if (ret != 0) {
            // Posting through the Cmd marks it not living, so the tick drops it instead of later
            // reporting "overtime".
            JSCallbacker.result(cmd, ret).post();
        }
    }

    /**
     * Argument 0 is the callback id, taken by SyncCallTask; arguments 1 and 2 go to the blocking
     * call together with areaCode.
     */
    public void getCodeForRegister(IWebview pWebview, JSONArray array) {
        new SyncCallTask(pWebview, array) {
            @Override
            protected int doSyncCall() {
                return mNetApi.onGetRegPhoneCode(this.array.optString(1), this.array.optString(2),areaCode);
            }
        }.execute();
    }

    public void registerUser(IWebview pWebview, JSONArray array) {
        new SyncCallTask(pWebview, array) {
            @Override
            protected int doSyncCall() {
                return mNetApi.onReg(
                        this.array.optString(1),
                        this.array.optString(2),
                        this.array.optString(3),
                        this.array.optString(4),
                        areaCode);
            }
        }.execute();
    }

    public void getCodeForResetPwd(IWebview pWebview, JSONArray array) {
        new SyncCallTask(pWebview, array) {
            @Override
            protected int doSyncCall() {
                return mNetApi.onGetResetPwdPhoneCode(this.array.optString(1));
            }
        }.execute();
    }

    public void resetPwd(IWebview pWebview, JSONArray array) {
        new SyncCallTask(pWebview, array) {
            @Override
            protected int doSyncCall() {
                return mNetApi.onResetPwd(
                        this.array.optString(1),
                        this.array.optString(2),
                        this.array.optString(3),
                        this.array.optString(4));
            }
        }.execute();
    }

    public void getCodeForTelephoneLogin(IWebview pWebview, JSONArray array) {
        new SyncCallTask(pWebview, array) {
            @Override
            protected int doSyncCall() {
                return mNetApi.onGetLoginCode(this.array.optString(1));
            }
        }.execute();
    }

    public void loginWithTelephone(IWebview pWebview, JSONArray array) {
        new SyncCallTask(pWebview, array) {
            @Override
            protected int doSyncCall() {
                return mNetApi.onGetLoginByIdentify(
                        this.array.optString(1),
                        this.array.optString(2));
            }
        }.execute();
    }

    /**
     * Arguments are callback id, account type, account and a third login value; success or failure
     * from the server arrives later as code 1 in showRecv.
     */
    public void loginUser(IWebview pWebview, final JSONArray array) {
        final String callbackID = array.optString(0);
        if (null == mIWebview) {
            mIWebview = pWebview;
        }
        // Locked because the executor thread and showRecv also read and clear mCallbackForLogin.
        synchronized (this) {
            if (null != mCallbackForLogin) {
                JSUtil.execCallback(mIWebview, mCallbackForLogin, "override", JSUtil.ERROR, false);
                mCallbackForLogin = null;
            }
            mCallbackForLogin = callbackID;
        }

        MyApplication.executor.submit(new Runnable() {
            @Override
            public void run() {
                int ret = mNetApi.onLogin(
                        array.optString(1),
                        array.optString(2),
                        array.optString(3));
                TraceUtil.e("onLogin", "accountType=" + array.optString(1) + "， account=" + array.optString(2) + "， onLogin=" + ret);
                synchronized (RobotXBPluginCtrl.this) {
                    // Posts an immediate failure only if this call still owns the slot. Example:
                    // call A fails after call B has replaced it, so A's error is dropped, since A
                    // already got "override".
                    if (ret != 0 && callbackID.equals(mCallbackForLogin)) {
                        JSCallbacker.result(mIWebview, callbackID, ret).post();
                        mCallbackForLogin = null;
                    }
                }
            }
        });
    }

    /**
     * Logs out only when stopping the login succeeds, so the result is the first nonzero code or
     * 0.
     */
    public void stopLogin(IWebview pWebview, JSONArray array) {
        new SyncCallTask(pWebview, array) {
            @Override
            protected int doSyncCall() {
                int ii = mNetApi.onStopLogin();

                if (ii == 0)
                    ii = mNetApi.onLogout();

                return ii;
            }
        }.execute();
    }

    /**
     * Answered at once with NetApi's current status and no Cmd.
     */
    public void getStatus(IWebview pWebview, JSONArray array) {
        JSCallbacker.result(pWebview, array.optString(0), 0)
                .put("status", mNetApi.getStatus()).post();
    }

    /**
     * Argument 0 is the target id handed to the video screen; no callback is ever answered.
     */
    public void goToRobotViewController(IWebview pWebview, JSONArray array) {
        Context mContext = mApplicationContext;
        int toid = array.optInt(0);

        Intent intent = new Intent(mContext, RobotVideoActivity.class);
        // Needed because the activity is started from the application context, not from an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("to_id", toid);
        mContext.startActivity(intent);
    }

    /**
     * Arguments are callback id, device id, message id, ask id, answer type and permission; the
     * reply is code 7 in showRecv.
     */
    public void agreeAddRobot(IWebview pWebview, JSONArray array) {
        String callbackID = array.optString(0);

        int deviceId = array.optInt(1);
        int msgId = array.optInt(2);
        int askId = array.optInt(3);
        int answerType = array.optInt(4);
        long permission = array.optLong(5);

        int seq = NetApi.getSEQ();
        Cmd cmd = new Cmd(pWebview, callbackID, seq, TTL_DEFAULT);
        startCmd(cmd);

        int result = mNetApi.friendResponseAdd(askId, deviceId, answerType, msgId, permission, seq);
        if (result != 0) {
            JSCallbacker.result(cmd, result).post();
        }
    }

    /**
     * The offline-request reply (code 11) leads to a base-info query, whose reply (code 16)
     * completes this Cmd.
     */
    public void getAddRobotList(IWebview pWebview, JSONArray array) {
        String callbackID = array.optString(0);

        int seq = NetApi.getSEQ();
        Cmd cmd = new Cmd(pWebview, callbackID, seq, TTL_DEFAULT);
        startCmd(cmd);

        int result = mNetApi.friendGetOfflineAddMsgs(seq);
        if (result != 0) {
            JSCallbacker.result(cmd, result).post();
        }
    }

    /**
     * Argument 1 is an array of message ids; the reply is code 12 in showRecv.
     */
    public void delateOfflineAddRequest(IWebview pWebview, JSONArray array) {
        String callbackID = array.optString(0);
        JSONArray msgIdJsonArray = array.optJSONArray(1);

        int seq = NetApi.getSEQ();
        Cmd cmd = new Cmd(pWebview, callbackID, seq, TTL_DEFAULT);
        startCmd(cmd);

        int msgIdJsonArrayLen = msgIdJsonArray.length();

        // An empty id list is answered with result 1 without calling NetApi.
        if (msgIdJsonArrayLen == 0) {
            JSCallbacker.result(cmd, 1).post();
            return;
        }

        int[] msgIds = new int[msgIdJsonArrayLen];
        for (int i = 0; i < msgIdJsonArrayLen; i++) {
            try {
                // An element that is not an int leaves its slot at 0.
                msgIds[i] = msgIdJsonArray.getInt(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        int result = mNetApi.friendDelOfflineAddMsgs(msgIds, seq);
        if (result != 0) {
            JSCallbacker.result(cmd, result).post();
        }
    }

    /**
     * Dispatches on the reply code; seq is the one the request was sent with and is used to find
     * the matching Cmd or SeqToCmd entry.
     */
    @Override
    public void showRecv(int cmd, int result, Object object, int seq) {
        switch (cmd) {
            // Login reply, posted under the same lock loginUser uses, so each login callback is
            // answered once.
            case 1: {
                synchronized (this) {
                    if (mCallbackForLogin != null) {
                        TraceUtil.e("............QHC_CMD_LOGIN_RSP.............", "result <--> " + result);
                        JSCallbacker.result(mIWebview, mCallbackForLogin, result).post();
                        mCallbackForLogin = null;
                    }
                }
            }
            break;

            // Forced offline: logout runs off the calling thread, while the "offline" event is
            // posted straight away to the event listener.
            case 4: {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        mNetApi.onStopLogin();
                        mNetApi.onLogout();
                        return null;
                    }
                }.execute();

                // forced offline: log out and notify the page
                JSCallbacker.event(this, "offline").postKeepCallback();
            }
            break;

            // Friend-list reply: the uids are collected so their names can be fetched with the
            // same seq, which ties the later code 16 reply back to this request.
            case 10: {
                ArrayList<FriendVersionInfo> uidList = (ArrayList<FriendVersionInfo>) object;

                int[] uid_list = new int[uidList.size()];

                Log.e("QHSDK FRIEND_LIST", "#####################################");
                for (int i = 0; i < uidList.size(); i++) {
                    FriendVersionInfo info = uidList.get(i);

                    uid_list[i] = info.getUid();
                    Log.e("QHSDK FRIEND_LIST", "## " + info.getUid());
                }
                Log.e("QHSDK FRIEND_LIST", "#####################################");

                // With no friends the request ends here with an empty list; if the Cmd already
                // timed out, get returns null and the post does nothing.
                if (uid_list.length <= 0) {
                    Cmd tcmd = mCmdList.get(seq);
                    JSCallbacker.result(tcmd, 0).put("list", new JSONArray()).post();
                    break;
                }

                int reti = mNetApi.onGetFriendBaseInfo(uid_list, seq);
                if (reti != 0) {
                    Cmd __cmd = mCmdList.get(seq);
                    JSCallbacker.result(__cmd, reti).post();
                    break;
                }

                // Stored only after the query was sent; on failure the Cmd is answered with the
                // error instead.
                SeqToCmd.Command command = new SeqToCmd.Command(cmd, null);
                mSeqToCmd.putCmd(seq, command);
            }
            break;

            // The object is JSON text and is forwarded as the "addResp" event; text that does not
            // parse is only logged.
            case 8: {
                try {
                    String text = (String) object;
                    JSONObject rr = new JSONObject(text);
                    JSCallbacker.event(this, "addResp").put("data", rr).postKeepCallback();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;

            // Offline add requests: every asker and device uid goes into a set, so each uid is
            // queried once. Example: one asker asking for devices 5 and 7 gives three uids.
            case 11: {
                TraceUtil.e("---->", "QLINK_COMM_ADD_ASK_QUERY_RSP");
                ArrayList<FriendAddInfo> addInfos = (ArrayList<FriendAddInfo>) object;
                if (null != addInfos && addInfos.size() != 0) {
                    Set<Integer> uidSet = new HashSet<>();
                    for (FriendAddInfo addInfo : addInfos) {
                        uidSet.add(addInfo.getAskUid());
                        uidSet.add(addInfo.getDevUid());
                    }

                    Log.e("SeqToCmd", "uidSet = " + Arrays.toString(uidSet.toArray()));

                    int[] uid = new int[uidSet.size()];
                    {
                        int i = 0;
                        for (Integer val : uidSet) {
                            uid[i++] = val;
                        }
                    }

                    int ret = mNetApi.onGetFriendBaseInfo(uid, seq);
                    if (ret != 0) {
                        Cmd mCmd = mCmdList.get(seq);
                        if (mCmd != null) {
                            JSCallbacker.result(mCmd, ret).post();
                        }
                        break;
                    }
                    // The request list itself is kept so SeqToCmd.run can join it with the names
                    // when code 16 arrives.
                    SeqToCmd.Command command = new SeqToCmd.Command(cmd, addInfos);
                    mSeqToCmd.putCmd(seq, command);
                } else {
                    // No pending requests: the Cmd is answered at once with an empty data array.
                    Cmd mCmd = mCmdList.get(seq);
                    if (mCmd != null) {
                        JSONArray array = new JSONArray();
                        JSCallbacker.result(mCmd, 0)
                                .put("event", METHOD_QHC_CMD_RECV_ADD_ASK_REQ)
                                .put("data", array).post();
                    }
                }
            }
            break;

            // Delete-device reply, posted to the single slot and then cleared.
            case 9: {
                if (mCallbackForDelDevice != null) {
                    JSCallbacker.result(mIWebview, mCallbackForDelDevice, result).post();
                    mCallbackForDelDevice = null;
                }
            }
            break;

            // Base-info reply; a null object is ignored, so the waiting SeqToCmd entry stays
            // stored.
            case 16: {
                if (object != null) {
                    List<BaseInfo> baseInfoList = (List<BaseInfo>) object;
                    TraceUtil.e("BaseInfos", baseInfoList.toString());
                    mSeqToCmd.run(seq, this, baseInfoList);
                }
            }
            break;

            // Confirms agreeAddRobot; a Cmd already timed out and removed is skipped.
            case 7:{
                Cmd mCmd = mCmdList.get(seq);
                if (mCmd != null) {
                    JSCallbacker.result(mCmd, result).post();
                }
            }
            break;

            // Confirms delateOfflineAddRequest, matched by seq like code 7.
            case 12:{
                Cmd mCmd = mCmdList.get(seq);
                if (mCmd != null) {
                    JSCallbacker.result(mCmd, result).post();
                }
            }
            break;

            // Incoming add request: the asker and device uids are queried for names, and the
            // request is kept for SeqToCmd to post as an event.
            case 6: {
                FriendAddInfo addInfo = (FriendAddInfo) object;

                int[] uid = new int[2];
                uid[0] = addInfo.getAskUid();
                uid[1] = addInfo.getDevUid();

                int ret = mNetApi.onGetFriendBaseInfo(uid, seq);
                if (ret != 0) {
                    JSCallbacker.result(mCmdList.get(seq), ret).post();
                    break;
                }
                SeqToCmd.Command command = new SeqToCmd.Command(cmd, addInfo);
                mSeqToCmd.putCmd(seq, command);
            }
            break;

            // Add-device reply, posted to the single slot and then cleared.
            case 5: {
                if (mCallbackForAddDevice != null) {
                    JSCallbacker.result(mIWebview, mCallbackForAddDevice, result).post();
                    mCallbackForAddDevice = null;
                }
            }
        }
    }

    @Override
    public void showStream(int frame_type, int sub_type, int width, int height, byte[] imgDat, int frame_seq) {

    }

    // Keeps commands that wait for a base-info query (names and telephone numbers);
    // the reply carries the seq, which finds the saved command to finish it
    static class SeqToCmd {
        private SparseArray<Command> mSparseArray;

        public SeqToCmd() {
            mSparseArray = new SparseArray<>(10);
        }

        public void putCmd(int seq, Command cmd) {
            mSparseArray.put(seq, cmd);
            Log.e("SeqToCmd", "size " +mSparseArray.size());
        }

        public Command getCmd(int seq) {
            Command cmd = mSparseArray.get(seq);
            return cmd;
        }

        public void deleteCmd(int seq) {
            mSparseArray.delete(seq);
        }

        /**
         * Builds uid-to-alias and uid-to-tel maps from the reply, and treats an account exactly 32
         * characters long as a device and any other as a friend.
         */
        public void run(int seq, RobotXBPluginCtrl ctrl, List<BaseInfo> baseInfoList) {
            Log.e("SeqToCmd", "=====================================");
            List<BaseInfo> deviceInfoList = new ArrayList<>();
            List<BaseInfo> friendInfoList = new ArrayList<>();

            SparseArray<String> uidToName = new SparseArray<>();
            SparseArray<String> uidToTel = new SparseArray<>();

            for (int i = 0; i < baseInfoList.size(); i++) {
                BaseInfo info = baseInfoList.get(i);
                uidToName.put(info.getUid(), info.getAlias());
                uidToTel.put(info.getUid(), info.getTel());

                String temp = info.getAccount();
                if (temp.length() == 32) {
                    deviceInfoList.add(info);
                } else {
                    friendInfoList.add(info);
                }
            }

            // A seq with no stored command still had its maps built, but nothing is posted.
            Command cmd = getCmd(seq);
            if (null == cmd) {
                return;
            }

            int cmdId = getCmd(seq).cmd;
            switch (cmdId) {
                // Posted as a kept event rather than a result, because the request was pushed from
                // NetApi and not asked for by the page.
                case 6: {
                    deleteCmd(seq);
                    FriendAddInfo addInfo = (FriendAddInfo) cmd.object;
                    JSONArray array = new JSONArray();
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("ask_uid", addInfo.getAskUid());
                        obj.put("ask_name", uidToName.get(addInfo.getAskUid()));
                        obj.put("ask_tel", uidToTel.get(addInfo.getAskUid()));
                        obj.put("msg_id", addInfo.getMsgId());
                        obj.put("dev_uid", addInfo.getDevUid());
                        obj.put("dev_name", uidToName.get(addInfo.getDevUid()));
                        obj.put("dsc", new String(addInfo.getDsc()));
                        array.put(obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.e("SeqToCmd", array.toString());
                    JSCallbacker.event(ctrl, "METHOD_QHC_CMD_RECV_ADD_ASK_REQ")
                            .put("result", 0).put("data", array).postKeepCallback();
                }
                break;

                // Only infos classed as devices above go into the list.
                case 10: {
                    deleteCmd(seq);
                    String[] friendNames = new String[deviceInfoList.size()];
                    JSONArray deviceList = new JSONArray();
                    for (int k = 0; k < deviceInfoList.size(); k++) {
                        friendNames[k] = deviceInfoList.get(k).getAlias();
                        Log.e("SeqToCmd FriendName", "==  [" + deviceInfoList.get(k).getUid() + "]  " + friendNames[k]);
                        try {
                            JSONObject obj = new JSONObject();
                            obj.put("deviceId", deviceInfoList.get(k).getUid());
                            obj.put("alias", friendNames[k]);
                            deviceList.put(obj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The page's Cmd is looked up in the plugin's list by the same seq that keyed
                    // this entry.
                    Cmd mCmd = ctrl.mCmdList.get(seq);
                    if (mCmd != null) {
                        JSCallbacker.result(mCmd, 0)
                                .put("list", deviceList)
                                .post();
                    }
                }
                break;

                case 11: {
                    deleteCmd(seq);
                    ArrayList<FriendAddInfo> addInfos = (ArrayList<FriendAddInfo>) cmd.object;
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < addInfos.size(); i++) {
                        FriendAddInfo addInfo = addInfos.get(i);
                        try {
                            JSONObject obj = new JSONObject();
                            obj.put("ask_uid", addInfo.getAskUid());
                            // A uid missing from the reply gives null, and JSONObject.put with a
                            // null value leaves the key out.
                            obj.put("ask_name", uidToName.get(addInfo.getAskUid()));
                            obj.put("ask_tel", uidToTel.get(addInfo.getAskUid()));
                            obj.put("msg_id", addInfo.getMsgId());
                            obj.put("dev_uid", addInfo.getDevUid());
                            obj.put("dev_name", uidToName.get(addInfo.getDevUid()));
                            // The description bytes are decoded with the platform's default
                            // charset.
                            obj.put("dsc", new String(addInfo.getDsc()));
                            array.put(obj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.e("SeqToCmd", array.toString());
                    Cmd mCmd = ctrl.mCmdList.get(seq);
                    if (mCmd != null) {
                        JSCallbacker.result(mCmd, 0)
                                .put("event", METHOD_QHC_CMD_RECV_ADD_ASK_REQ)
                                .put("data", array).post();
                    }
                }
            }
        }

        /**
         * Pairs the reply code that started the base-info query with the data needed to finish it.
         */
        static class Command {
            private int cmd;
            private Object object;

            public Command(int cmd, Object object) {
                this.cmd = cmd;
                this.object = object;
            }
        }
    }

    /**
     * The constructor runs on the calling thread and registers a timed Cmd; doInBackground makes
     * the blocking call, and onPostExecute reports its return code.
     */
    private abstract class SyncCallTask extends AsyncTask<Void, Void, Void> {
        protected int ret;
        protected Cmd cmd;
        protected JSONArray array;

        public SyncCallTask(IWebview pWebview, JSONArray array) {
            // Argument 0 of every such call is the callback id; the subclass reads its own
            // arguments from array.
            cmd = new Cmd(pWebview, array.optString(0), NetApi.getSEQ(), TTL_DEFAULT);
            startCmd(cmd);
            this.array = array;
        }

        @Override
        protected Void doInBackground(Void... params) {
            ret = doSyncCall();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Skips the post if the tick already timed the command out, so the page gets either
            // "overtime" or the real result, never both.
            if (cmd.mLiving) {
                JSCallbacker.result(cmd, ret).post();
            }
        }

        protected abstract int doSyncCall();
    }

    /**
     * Builds one JSON reply: result() starts it with "result", event() with "event", put() adds
     * fields, post() answers once, and postKeepCallback() keeps the JS callback for later events.
     */
    private static class JSCallbacker {
        JSONObject mRet = null;
        IWebview mWebview = null;
        String mCallbackId = null;

        private static JSCallbacker result(IWebview pWebview, String callbackId, int ret) {
            JSCallbacker thiz = new JSCallbacker();

            thiz.mRet = new JSONObject();
            thiz.mWebview = pWebview;
            thiz.mCallbackId = callbackId;

            try {
                thiz.mRet.put("result", ret);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return thiz;
        }

        private static JSCallbacker result(Cmd cmd, int ret) {
            JSCallbacker callbacker;

            // A null Cmd yields a builder with no JSON or webview, so put and post silently do
            // nothing.
            if (cmd == null) {
                callbacker = new JSCallbacker();
            } else {
                // Marks the command answered so the tick removes it and SyncCallTask won't post
                // again.
                cmd.mLiving = false;
                callbacker = result(cmd.mIWebview, cmd.mCallback, ret);
            }

            return callbacker;
        }

        /**
         * Goes to whatever listener setupEventListener last installed, through the plugin's shared
         * webview.
         */
        private static JSCallbacker event(RobotXBPluginCtrl obj, String evt) {
            JSCallbacker thiz = new JSCallbacker();

            thiz.mRet = new JSONObject();
            thiz.mWebview = obj.mIWebview;
            thiz.mCallbackId = obj.mCallbackForEvent;

            try {
                thiz.mRet.put("event", evt);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return thiz;
        }

        private JSCallbacker msg(String text) {
            return put("message", text);
        }

        private JSCallbacker put(String name, Object value) {
            if (null != mRet) {
                try {
                    mRet.put(name, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return this;
        }

        private void post() {
            // Posts only when a JSON body, webview and callback id are all present.
            if (mRet != null && mWebview != null && mCallbackId != null) {
                JSUtil.execCallback(mWebview, mCallbackId, mRet, JSUtil.OK, false);
            }
        }

        private void postKeepCallback() {
            if (mRet != null && mWebview != null && mCallbackId != null) {
                JSUtil.execCallback(mWebview, mCallbackId, mRet, JSUtil.OK, true);
            }
        }
    }

    /**
     * One pending page callback: mTTL is in milliseconds and a value of zero or less never
     * expires; mLiving turns false once the command is answered or times out.
     */
    private static class Cmd {
        public IWebview mIWebview;
        public String mCallback;
        public int mSEQ;
        public int mTTL;
        public boolean mLiving;

        public Cmd(IWebview webview, String callback, int seq, int ttl) {
            mSEQ = seq;
            mCallback = callback;
            mIWebview = webview;
            mTTL = ttl;
            mLiving = true;
        }
    }
}
