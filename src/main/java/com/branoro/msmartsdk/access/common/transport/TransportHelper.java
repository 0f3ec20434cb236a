/*
 * Runs one request against a device channel on AsyncTask's thread pool. TransportTask builds a
 * WifiDatagram from the TransportRequest and sends it. When the request expects an answer, it
 * blocks on a one-shot latch until the channel delivers a matching datagram, the channel
 * disconnects, or the timeout passes. The outcome is wrapped as a TransportResponse, optionally
 * converted by a TransportResultResolver, and the returned TransportSession holds the running task
 * and the callback. Listeners are registered before the send and removed after the wait on every
 * exit path.
 */
package com.branoro.msmartsdk.access.common.transport;

import android.os.AsyncTask;

import com.branoro.msmartsdk.access.common.WifiDatagram;
import com.branoro.msmartsdk.access.local.DeviceChannel;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import unnamed.TransportAsyncTask;

/**
 * 数据传输的帮助类
 */

public class TransportHelper {

    /**
     * 1.执行异步请求
     * @param callback 回调
     * @return session
     */
    public TransportSession<Void> transportData(DeviceChannel channel,
                                                TransportRequest request,
                                                TransportCallback<Void> callback) {
        // No resolver is given, so buildResponse never converts the reply and the result stays
        // null.
        TransportTask<Void> transportTask
                = new TransportTask<>(channel, request, null);
        TransportSession<Void> session = new TransportSession<>();
        // Unlike the generic overload, this one does not pass the session to the async wrapper.
        session.task = new unnamed.TransportTask(this, transportTask);
        session.callback = callback;

        session.task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return session;
    }

    /**
     * 2.执行异步请求，通用
     * @param resolver 响应数据解析器
     * @param callback 回调
     * @param <T> 结果类型
     * @return session
     */
    public <T> TransportSession<T> transportData(DeviceChannel channel,TransportRequest request,
                                                 TransportResultResolver<T> resolver,
                                                 TransportCallback<T> callback) {
        // The session is created before its task so it can be passed into TransportAsyncTask along
        // with the helper.
        TransportTask<T> uploadTask
                = new TransportTask<>(channel, request, resolver);
        TransportSession<T> session = new TransportSession<>();
        session.task = new TransportAsyncTask(this, uploadTask, session);
        session.callback = callback;

        // Runs on the shared thread pool, so several requests can be in flight at once, each with
        // its own latch and listener registration.
        session.task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return session;
    }

    /** 由 unnamed.TransportTask 在后台执行的传输 */
    public interface TransportAction<T> {
        TransportResponse<T> execute() throws Exception;
    }

    /**
     * 提交的任务
     */
    public final class TransportTask<T> implements TransportAction<T>,
            DeviceChannel.LanDeviceChannelDataReceiver,
            DeviceChannel.LanDeviceChannelListener,
            Callable {
        /** 发送的请求内容 */
        private final TransportRequest request;
        /** 消息ID */
        private volatile int messageId;
        /** 是否会接收响应数据 */
        private final boolean needResponse;
        /**
         * May be null, in which case responses carry no resolved result.
         */
        private final TransportResultResolver<T> resolver;
        /**
         * True only while execute waits; onReceiveData and onDisconnected ignore events while it
         * is false, including events that arrive after the wait ends.
         */
        private volatile boolean waitingForResponse = false;
        /**
         * Written by onReceiveData before the latch is released, so execute reads it only after
         * await returns.
         */
        private WifiDatagram responseDatagram;
        /**
         * Created only for requests that expect a response; it stays null otherwise, and both
         * callbacks check for that.
         */
        private CountDownLatch latch;
        /**
         * onDisconnected sets this to null, which is how execute tells a disconnect apart from a
         * real reply.
         */
        private DeviceChannel channel;

        public TransportTask(DeviceChannel channel, TransportRequest request,
                             TransportResultResolver<T> resolver) {
            this.channel = channel;
            this.request = request;
            this.resolver = resolver;
            // Whether execute waits is fixed here; changing the request afterwards has no effect
            // on it.
            this.needResponse = this.request.isNeedResponse();
            this.messageId = request.getMessageID();
        }

        /**
         * Lets the task run as a Callable and returns the same TransportResponse as execute.
         */
        @Override
        public final Object call() throws InterruptedException, TimeoutException {
            return execute();
        }

        /**
         * The error codes are 4612 when there is no connected channel, 4608 when the datagram
         * cannot be built, and 4611 when send returns 0 or less. A response timeout leaves as a
         * TimeoutException instead of a response.
         */
        public final TransportResponse<T> execute()
                throws InterruptedException, TimeoutException{
            if (channel == null || !channel.isConnected()){
                return buildResponse(4612, "Device not connected!", null);
            }
            WifiDatagram transportDatagram = WifiDatagram.buildDatagram(
                    request.getBodyData(), request.getMessageType(), request.getMessageID(),
                    request.getDeviceID(),request.isNeedSign(), request.isNeedEncrypt());
            if (transportDatagram==null){
                return buildResponse(4608, "Transport failed", null);
            }
            // Takes the ID from the built datagram and writes it back to the request, so the
            // sender and the reply matcher agree on it.
            messageId = transportDatagram.getMsgID();
            request.setMessageID(messageId);
            if (this.needResponse) {
                // listening before the send, so an answer quicker than the return of send is not missed
                latch = new CountDownLatch(1);
                channel.registerDeviceChannelListener(this);
                channel.registerDeviceChannelDataReceiver(this);
                waitingForResponse = true;
            }
            // Any positive return value counts as sent.
            int result = channel.send(transportDatagram);
            if (result > 0) {
                //当前任务需要获得响应包
                if (this.needResponse) {
                    try {
                        boolean success = latch.await(request.getTimeout(),
                                TimeUnit.MILLISECONDS);
                        if (!success) {
                            throw new TimeoutException("RequestTimeout");
                        } else {
                            // A null channel here means onDisconnected released the latch, so the
                            // result is the disconnect code -104 instead of success.
                            if (channel!=null){
                                return buildResponse(0, "Success", responseDatagram);
                            }else{
                                return buildResponse(-104, "Device disconnected", null);
                            }

                        }
                    } finally {
                        // 断开连接时 channel 已被置空并已注销监听
                        DeviceChannel currentChannel = channel;
                        if (currentChannel != null) {
                            currentChannel.removeDeviceChannelListener(this);
                            currentChannel.removeDeviceChannelDataReceiver(this);
                        }
                        waitingForResponse = false;
                    }
                } else {
                    // With no reply expected, a local empty datagram carrying the request's type
                    // and ID, unsigned and unencrypted, is passed to buildResponse, so a resolver
                    // still receives a datagram.
                    responseDatagram = WifiDatagram.buildDatagram(
                            null, request.getMessageType(), messageId, request.mDeviceID, false,false);
                    return buildResponse(0, "Transport success!", responseDatagram);
                }
            }else{
                // Listeners were registered only when a response was expected; removing them here
                // covers that case after a failed send.
                DeviceChannel currentChannel = channel;
                if (currentChannel != null) {
                    currentChannel.removeDeviceChannelListener(this);
                    currentChannel.removeDeviceChannelDataReceiver(this);
                }
                waitingForResponse = false;
                return buildResponse(4611, "Message id is valid!", null);
            }

        }

        /**
         * With both a datagram and a resolver, the code argument is kept but the message comes
         * from resolver.getErrorMsg(). A resolver that throws or returns null turns the response
         * into code 4611 with the exception's message. Otherwise the code and message pass through
         * unchanged.
         */
        private TransportResponse<T> buildResponse(int code, String message, WifiDatagram wifiDatagram){
            TransportResponse<T> response;
            if (wifiDatagram != null && resolver != null){
                try{
                    T result = resolver.resolverRespData(wifiDatagram);
                    response = new TransportResponse<>(code, resolver.getErrorMsg(), wifiDatagram);
                    if (result == null){
                        throw new IllegalArgumentException("Resolver failed!");
                    }else{
                        response.setResult(result);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    response = new TransportResponse<>(
                            4611, e.getMessage(), wifiDatagram);
                }
            }else{
                response = new TransportResponse<>(code, message, wifiDatagram);
            }
            return response;
        }

        @Override
        public final void onReceiveData(DeviceChannel channel, WifiDatagram wifiDatagram) {
            if (!waitingForResponse || latch == null) {
                return;
            }

            // Frames of any other message type are dropped before the ID check.
            if (wifiDatagram == null || wifiDatagram.getMsgType() != request.getResponseMessageType()) {
                return;
            }
            // This one message type is accepted without comparing message IDs; every other type
            // must carry the ID this task sent.
            if (wifiDatagram.getMsgType() == -32632) {
                responseDatagram = wifiDatagram;
                latch.countDown();
            } else {
                if (wifiDatagram.getMsgID() != messageId) {
                    // A mismatched ID is only logged, and the wait continues until a match, a
                    // disconnect or the timeout.
                    LogUtils.e("MsgID error,getMsgID:" + wifiDatagram.getMsgType() + " mMessageID:" + messageId);
                } else {
                    responseDatagram = wifiDatagram;
                    latch.countDown();
                }
            }
        }

        @Override
        public final void onConnected(DeviceChannel channel) {
        }

        @Override
        public final void onDisconnected(DeviceChannel channel) {
            // Ignored unless a wait is in progress, so a disconnect after the response has arrived
            // changes nothing.
            if (!waitingForResponse || latch == null) {
                return;
            }
            this.channel.removeDeviceChannelDataReceiver(this);
            this.channel.removeDeviceChannelListener(this);
            waitingForResponse = false;
            this.channel = null;
            // Released last, so the waiting request sees the channel gone.
            latch.countDown();
        }

        @Override
        public final void onConnectFailed(DeviceChannel channel, int errorCode) {

        }


    }

}
