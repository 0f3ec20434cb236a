// Stand-in for the robot's main service (com.sunbo.main, a system app of the robot, not in the
// tree). The robot SDK binds it by the action com.sunbo.MainService; Device.setUp registers it.
// It keeps what each command told it and answers from that; push() sends an event to the app as
// the robot does (speech recognised, wake, touch, PIR, voice direction ...).
package com.sunbo.main;

import android.os.RemoteException;

import com.ixrodex.opensdk.beans.ErrorCode;
import com.ixrodex.opensdk.beans.OperationResult;
import com.sunbo.main.aidl.IMyService;
import com.sunbo.main.aidl.IMyServiceCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MainService extends IMyService.Stub {
    public static final String ACTION = "com.sunbo.MainService";

    /** One command as the main service received it. */
    public static class Command {
        public final String functionId;
        public final int cmd;
        public final int subCmd;
        public final String content;

        Command(String functionId, int cmd, int subCmd, String content) {
            this.functionId = functionId;
            this.cmd = cmd;
            this.subCmd = subCmd;
            this.content = content;
        }

        @Override
        public String toString() {
            return "cmd=" + cmd + " sub=" + subCmd + " from=" + functionId + " content=" + content;
        }
    }

    private final List<Command> commands = new CopyOnWriteArrayList<>();
    private final List<IMyServiceCallback> callbacks = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> appStatus = new ConcurrentHashMap<>();
    /** The last content of each command code: the robot's state as it was told. */
    private final Map<Integer, String> state = new ConcurrentHashMap<>();
    private volatile String foreground = "";

    @Override
    public void setCurrentStatus(String functionId, int status, int arg) {
        appStatus.put(functionId, status);
        if (status == 0xc9) {
            foreground = functionId;
        }
    }

    @Override
    public void registerCallback(IMyServiceCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public void unregisterCallback(IMyServiceCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public OperationResult sendCommand(String functionId, int cmd, int subCmd, String content) {
        commands.add(new Command(functionId, cmd, subCmd, content));
        if (cmd == 103 && (content == null || content.isEmpty())) {
            return new OperationResult(-1, "nothing to speak");
        }
        String now = subCmd + ":" + (content == null ? "" : content);
        state.put(cmd, now);
        return new OperationResult(ErrorCode.SUCCESS, "cmd " + cmd + " done", now);
    }

    /** Sends an event to every registered app, as the robot does. */
    public void push(int cmd, int subCmd, String content) throws RemoteException {
        for (IMyServiceCallback callback : callbacks) {
            callback.sendToFunction(foreground, cmd, subCmd, content);
        }
    }

    public List<Command> getCommands() {
        return new ArrayList<>(commands);
    }

    public Integer getAppStatus(String functionId) {
        return appStatus.get(functionId);
    }
}
