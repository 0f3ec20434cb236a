/*
 * Implements a device over a request-and-reply connection the subclass supplies through
 * openConnection, request and closeConnection. Every request is a JSON object built by command
 * with "cmd" and "devId", and each reply's "ret" code is mapped through ErrorConst.fromCode.
 * connect runs on the caller's thread; disconnect, read, write, op and bindInfo run on the
 * TaskExecutor and answer through callbacks. read, write and op go through send, which needs the
 * connected flag and turns I/O failures into a lost connection. Events the subclass passes to
 * onDeviceEvent update attributes and alarms or mark the device offline.
 */
package com.galdarix.uhome.control.base.service;

import com.galdarix.library.common.log.Logger;
import com.galdarix.library.common.thread.TaskExecutor;
import com.galdarix.uhome.base.api.ErrorConst;
import com.galdarix.uhome.base.api.ResultCallback;
import com.galdarix.uhome.control.base.api.BindInfoCallback;
import com.galdarix.uhome.control.base.api.ControlDevice;
import com.galdarix.uhome.control.base.api.DeviceAttribute;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.base.api.ReadAttributeCallback;
import com.galdarix.uhome.control.base.json.SubDev;
import com.galdarix.uhome.control.base.model.Alarm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A device driven by JSON requests over a DeviceChannel (see there): connect, disconnect, read,
 * write, op and bindInfo, each answered with "ret". The device's own events: "attrs" (changed
 * attribute values), "alarms", and "offline".
 */
public abstract class ChannelControlDevice extends ControlDevice {

    public ChannelControlDevice(String id, String uplusId) {
        // The type identifier serves as both name and uplusId, with an empty extraInfo and
        // extraFlag 0.
        super(id, uplusId, "", 0);
    }

    /** Makes the connection the requests go over. */
    protected abstract void openConnection() throws IOException;

    /**
     * Called in disconnect whether or not a connection is open, so it must accept being called
     * with none.
     */
    protected abstract void closeConnection();

    /**
     * Blocks up to the given number of seconds; a SocketTimeoutException becomes ERR_USDK_TIMEOUT,
     * any other IOException a connection failure.
     */
    protected abstract JSONObject request(JSONObject request, int timeoutSeconds) throws IOException;

    /** What a connect request carries besides the device id (e.g. the user's token). */
    protected void fillConnectRequest(JSONObject request) throws JSONException {
    }

    /**
     * Connects before it returns (a connection on loopback or the LAN takes milliseconds), so the
     * device's status is settled when the caller goes on to weigh its transports.
     */
    @Override
    public void connect(final boolean needProperty, final ResultCallback callback) {
        // Recorded before the attempt, whatever its outcome.
        setSync(needProperty);
        // The callback runs on the caller's thread before connect returns.
        notifyResult(tryConnect(needProperty), callback);
    }

    private ErrorConst tryConnect(boolean needProperty) {
        // An already connected device answers OK with no request and no status change, even if
        // needProperty differs from the earlier connect.
        if (isConnected()) {
            return ErrorConst.RET_USDK_OK;
        }
        // CONNECTING is reported before the socket opens so listeners see the attempt start.
        updateStatus(DeviceStatus.STATUS_CONNECTING, 0);
        try {
            openConnection();
            JSONObject connect = command("connect");
            fillConnectRequest(connect);
            JSONObject reply = request(connect, 10);
            // An absent "ret" becomes ERR_UNKNOWN's code, so a reply without it never counts as
            // success.
            ErrorConst ret = ErrorConst.fromCode(reply.optInt("ret", ErrorConst.ERR_UNKNOWN.getErrorId()));
            if (ret != ErrorConst.RET_USDK_OK) {
                // A refused connect closes the connection and reports UNCONNECT with the device's
                // error id.
                closeConnection();
                updateStatus(DeviceStatus.STATUS_UNCONNECT, ret.getErrorId());
                return ret;
            }
            // The flag is set before takeAttributes and the status change, so listeners get the
            // attributes from the reply before the status turns READY or CONNECTED.
            setConnected(true);
            takeAttributes(reply.optJSONObject("attrs"));
            // connect(true, cb) ends in STATUS_READY, connect(false, cb) in STATUS_CONNECTED.
            updateStatus(needProperty ? DeviceStatus.STATUS_READY : DeviceStatus.STATUS_CONNECTED, 0);
            return ret;
        } catch (IOException e) {
            Logger.error("connect device<%s> failed: %s", deviceId, e.toString());
            closeConnection();
            // Any I/O failure reports OFFLINE; a timeout differs only in the code returned to the
            // caller.
            updateStatus(DeviceStatus.STATUS_OFFLINE, ErrorConst.ERR_USDK_DEVICE_NOT_CONNECT.getErrorId());
            return e instanceof SocketTimeoutException ? ErrorConst.ERR_USDK_TIMEOUT : ErrorConst.ERR_USDK_DEVICE_NOT_CONNECT;
        } catch (JSONException e) {
            // JSON building errors, including those from fillConnectRequest, are returned as
            // ERR_USDK_INVALID_PARAM.
            return ErrorConst.ERR_USDK_INVALID_PARAM;
        }
    }

    @Override
    public void disconnect(final ResultCallback callback) {
        // Runs on the executor, so the callback fires on a worker thread.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The disconnect request is sent only when connected; its failure is only logged,
                // and the caller always gets RET_USDK_OK.
                if (isConnected()) {
                    try {
                        request(command("disconnect"), 5);
                    } catch (IOException e) {
                        Logger.debug("disconnect device<%s>: %s", deviceId, e.toString());
                    } catch (JSONException ignored) {
                    }
                }
                // Local teardown happens whether or not the request got through.
                setConnected(false);
                closeConnection();
                updateStatus(DeviceStatus.STATUS_UNCONNECT, 0);
                notifyResult(ErrorConst.RET_USDK_OK, callback);
            }
        });
    }

    @Override
    public void readAttribute(final String name, final int timeout, final ReadAttributeCallback callback) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ErrorConst ret;
                String value = null;
                try {
                    JSONObject read = command("read");
                    read.put("name", name);
                    // send fails fast with ERR_USDK_DEVICE_NOT_CONNECTED when the flag is off,
                    // without any I/O.
                    JSONObject reply = send(read, timeout);
                    ret = ErrorConst.fromCode(reply.optInt("ret"));
                    if (ret == ErrorConst.RET_USDK_OK) {
                        // An absent "value" gives null; a successful read is also fed to
                        // updateAttributes, so listeners hear of it when it differs from the
                        // stored value.
                        value = reply.optString("value", null);
                        HashMap<String, String> values = new HashMap<String, String>();
                        values.put(name, value);
                        updateAttributes(values);
                    }
                } catch (CommandException e) {
                    // Errors from send arrive as the ErrorConst carried by the exception.
                    ret = e.error;
                } catch (JSONException e) {
                    ret = ErrorConst.ERR_USDK_INVALID_PARAM;
                }
                if (callback != null) {
                    callback.onAttributeRead(ret, value);
                }
            }
        });
    }

    @Override
    public void writeAttribute(final String name, final String value, final ArrayList<SubDev> subDevs, final int timeout, final ResultCallback callback) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ErrorConst ret;
                try {
                    JSONObject write = command("write");
                    write.put("name", name);
                    write.put("value", value);
                    // Only name and value go into the request; the subDevs argument is not added
                    // to it.
                    ret = ErrorConst.fromCode(send(write, timeout).optInt("ret"));
                } catch (CommandException e) {
                    ret = e.error;
                } catch (JSONException e) {
                    ret = ErrorConst.ERR_USDK_INVALID_PARAM;
                }
                notifyResult(ret, callback);
            }
        });
    }

    @Override
    public void execOperation(final String op, final ArrayList<DeviceAttribute> args, final ArrayList<SubDev> subDevs, final int timeout, final ResultCallback callback) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ErrorConst ret;
                try {
                    JSONObject exec = command("op");
                    exec.put("name", op);
                    JSONArray list = new JSONArray();
                    // Each argument becomes one object, e.g. speed=2 gives
                    // "args":[{"name":"speed","value":"2"}].
                    for (DeviceAttribute arg : args) {
                        list.put(new JSONObject().put("name", arg.getName()).put("value", arg.getValue()));
                    }
                    exec.put("args", list);
                    ret = ErrorConst.fromCode(send(exec, timeout).optInt("ret"));
                } catch (CommandException e) {
                    ret = e.error;
                } catch (JSONException e) {
                    ret = ErrorConst.ERR_USDK_INVALID_PARAM;
                }
                notifyResult(ret, callback);
            }
        });
    }

    @Override
    public void getDeviceBindInfo(final String token, final BindInfoCallback callback) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ErrorConst ret;
                String info = null;
                // When not connected a temporary connection is opened and closed in the finally
                // block; an existing connection is reused and left open.
                boolean opened = !isConnected();
                try {
                    if (opened) {
                        openConnection();
                    }
                    JSONObject bind = command("bindInfo");
                    bind.put("token", token);
                    // Uses request directly, not send, so it works before connect; the wait is a
                    // fixed 10 seconds.
                    JSONObject reply = request(bind, 10);
                    ret = ErrorConst.fromCode(reply.optInt("ret"));
                    // An absent "bindInfo" gives null.
                    info = reply.optString("bindInfo", null);
                } catch (IOException e) {
                    ret = e instanceof SocketTimeoutException ? ErrorConst.ERR_USDK_TIMEOUT : ErrorConst.ERR_USDK_DEVICE_NOT_CONNECT;
                } catch (JSONException e) {
                    ret = ErrorConst.ERR_USDK_INVALID_PARAM;
                } finally {
                    if (opened) {
                        closeConnection();
                    }
                }
                if (callback != null) {
                    // Goes through onBindInfoResult, whose default passes on to onBindInfo.
                    callback.onBindInfoResult(ret, info);
                }
            }
        });
    }

    /** Takes an event the device sent. */
    protected void onDeviceEvent(JSONObject event) {
        // Event types other than the three below are ignored.
        String type = event.optString("event");
        if ("attrs".equals(type)) {
            takeAttributes(event.optJSONObject("attrs"));
        } else if ("alarms".equals(type)) {
            JSONArray list = event.optJSONArray("alarms");
            ArrayList<Alarm> alarms = new ArrayList<Alarm>();
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject alarm = list.optJSONObject(i);
                // Each "alarms" event replaces the whole alarm list; absent fields become "".
                alarms.add(new Alarm(alarm.optString("name"), alarm.optString("value"), alarm.optString("time")));
            }
            updateAlarms(alarms);
        } else if ("offline".equals(type)) {
            // An "offline" event does the same teardown as a failed send.
            onConnectionLost();
        }
    }

    /** The connection broke or the device went away. */
    protected void onConnectionLost() {
        // Guarded by the flag, so a second loss report while already disconnected sends no further
        // OFFLINE event.
        if (isConnected()) {
            setConnected(false);
            closeConnection();
            updateStatus(DeviceStatus.STATUS_OFFLINE, ErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED.getErrorId());
        }
    }

    /**
     * A null object, such as a connect reply without "attrs", changes nothing.
     */
    private void takeAttributes(JSONObject attrs) {
        if (attrs == null) {
            return;
        }
        Map<String, String> values = new HashMap<String, String>();
        Iterator<String> keys = attrs.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString turns numbers and booleans into text, e.g. {"temp":21} stores "21".
            values.put(key, attrs.optString(key));
        }
        updateAttributes(values);
    }

    private JSONObject command(String cmd) throws JSONException {
        // command("read") gives {"cmd":"read","devId":<this device's id>}; callers then add the
        // command's own fields.
        return new JSONObject().put("cmd", cmd).put("devId", deviceId);
    }

    private JSONObject send(JSONObject command, int timeout) throws CommandException {
        // Every command except connect and bindInfo needs an open connection.
        if (!isConnected()) {
            throw new CommandException(ErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED);
        }
        try {
            // A negative timeout becomes 15 seconds; zero is passed on as it is.
            return request(command, timeout < 0 ? 15 : timeout);
        } catch (SocketTimeoutException e) {
            // SocketTimeoutException is an IOException, so it is caught first; a timeout leaves
            // the connection up.
            throw new CommandException(ErrorConst.ERR_USDK_TIMEOUT);
        } catch (IOException e) {
            // Any other I/O error marks the connection lost before the caller gets
            // ERR_USDK_DEVICE_NOT_CONNECTED.
            onConnectionLost();
            throw new CommandException(ErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED);
        }
    }

    /**
     * A null callback just drops the result.
     */
    private static void notifyResult(ErrorConst ret, ResultCallback callback) {
        if (callback != null) {
            callback.onResult(ret);
        }
    }

    /**
     * Carries an ErrorConst out of send so each command can use it directly as its result.
     */
    private static class CommandException extends Exception {
        final ErrorConst error;

        CommandException(ErrorConst error) {
            this.error = error;
        }
    }
}
