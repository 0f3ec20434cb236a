package com.branoro.msmartsdk.business.internal.config;

import android.os.AsyncTask;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.local.UDPDatagramManager;
import com.branoro.msmartsdk.common.task.AsyncTaskCallback;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.Charset;

import unnamed.MlcPacketTaskCallback;

/**
 * Multicast-style Wi-Fi provisioning: the router's SSID and password and the random code are
 * told to a device that listens to the air by the lengths of UDP packets sent to the LAN's
 * broadcast address. Each payload byte b at index i goes as a packet of length INDEX_BASE + i
 * followed by one of length DATA_BASE + b, after a preamble of three packets of lengths 1, 2, 3.
 * The payload is ssidLen, ssid, pwdLen, pwd, and the random code's bytes. The cycle repeats for
 * the send window; the callback is told when it ends.
 */
public class MLCManager {
    private static final String LOG_TAG = "MLCManager";
    public static final int PORT = 7681;
    /** The setting that points the datagrams at another port (default PORT). */
    public static final String PORT_SETTING = "com.branoro.msmartsdk.mlc.port";
    public static final int INDEX_BASE = 600;
    public static final int DATA_BASE = 256;
    private static final long SEND_WINDOW_MS = 3000;
    private static final long PACKET_INTERVAL_MS = 5;
    private SendTask task;

    public static String getLogTag() {
        return LOG_TAG;
    }

    public static byte[] buildPayload(String ssid, String password, int[] randomCode) {
        Charset utf8 = Charset.forName("UTF-8");
        byte[] ssidBytes = ssid.getBytes(utf8);
        byte[] pwdBytes = password == null ? new byte[0] : password.getBytes(utf8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(ssidBytes.length);
        out.write(ssidBytes, 0, ssidBytes.length);
        out.write(pwdBytes.length);
        out.write(pwdBytes, 0, pwdBytes.length);
        for (int code : randomCode) {
            out.write(code & 0xff);
        }
        return out.toByteArray();
    }

    public synchronized void startSendMulticast(String ssid, String password, int[] randomCode, MSmartDataCallback<Void> callback) {
        stopSendMulticast();
        task = new SendTask(buildPayload(ssid, password, randomCode), callback, new MlcPacketTaskCallback(this));
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public synchronized void stopSendMulticast() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

    private static final class SendTask extends AsyncTask<Void, Void, MSmartErrorMessage> {
        private final byte[] payload;
        private final MSmartDataCallback<Void> callback;
        private final AsyncTaskCallback taskCallback;

        SendTask(byte[] payload, MSmartDataCallback<Void> callback, AsyncTaskCallback taskCallback) {
            this.payload = payload;
            this.callback = callback;
            this.taskCallback = taskCallback;
        }

        @Override
        protected MSmartErrorMessage doInBackground(Void... voids) {
            DatagramSocket socket = null;
            try {
                InetAddress broadcast = UDPDatagramManager.getBroadcastAddress(SDKContext.getInstance().getContext());
                socket = new DatagramSocket();
                socket.setBroadcast(true);
                byte[] buffer = new byte[INDEX_BASE + payload.length];
                int port = Integer.getInteger(PORT_SETTING, PORT);
                long end = System.currentTimeMillis() + SEND_WINDOW_MS;
                while (!isCancelled() && System.currentTimeMillis() < end) {
                    for (int i = 1; i <= 3; i++) {
                        socket.send(new DatagramPacket(buffer, i, broadcast, port));
                    }
                    for (int i = 0; i < payload.length && !isCancelled(); i++) {
                        socket.send(new DatagramPacket(buffer, INDEX_BASE + i, broadcast, port));
                        socket.send(new DatagramPacket(buffer, DATA_BASE + (payload[i] & 0xff), broadcast, port));
                        Thread.sleep(PACKET_INTERVAL_MS);
                    }
                }
                return null;
            } catch (InterruptedException e) {
                return null;
            } catch (Exception e) {
                LogUtils.e(LOG_TAG, "send mlc packet failed: " + e);
                return new MSmartErrorMessage(4611, "Send multicast failed", null);
            } finally {
                if (socket != null) {
                    socket.close();
                }
            }
        }

        @Override
        protected void onPostExecute(MSmartErrorMessage error) {
            AsyncTaskCallback.notifyComplete(taskCallback, error);
            if (callback == null) {
                return;
            }
            if (error == null) {
                callback.onComplete(null);
            } else {
                callback.onError(error);
            }
        }

        @Override
        protected void onCancelled() {
            AsyncTaskCallback.notifyCancelled(taskCallback);
        }
    }
}
