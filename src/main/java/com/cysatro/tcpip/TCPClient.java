/*
 * Keeps one shared Netty client that opens TCP connections under caller-chosen uids and passes
 * text in and out of them. getSingleton builds the instance, and create sets up one event loop
 * group and one bootstrap that every connection uses. When a connection succeeds, connect records
 * it in two maps: uid to connection record, and local socket address to uid. send, close,
 * getStatus and getSocketAddress look a channel up by uid, while the inbound handler maps a
 * channel back to its uid through its local address. Incoming bytes go to the record's
 * RecvListener and a lost connection goes to its CallbackListener, with Base64 or plain text
 * chosen per connection.
 */
package com.cysatro.tcpip;

import android.util.Base64;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.ChannelPromise;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.timeout.IdleStateHandler;

import java.net.InetSocketAddress;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class TCPClient implements ITCPClient {

    /**
     * Volatile and assigned only after create has run, so other threads see a fully built
     * instance.
     */
    private static volatile TCPClient tcpClient;
    private volatile Bootstrap bootstrap;
    private volatile EventLoopGroup workerGroup;
    /**
     * Reverse lookup from a channel's local address to its uid. Each TCP connection gets its own
     * local port, so the address tells channels apart; for example, local port 50123 maps to uid
     * "a".
     */
    private Map<InetSocketAddress, String> uidMap;
    /**
     * Maps each uid to its connection record. While a uid is present here, connect treats it as an
     * existing connection.
     */
    private Map<String, iChannel> channelMap;

    /**
     * The first call builds the instance and runs create(); later calls return that same object
     * until destroy.
     */
    public static TCPClient getSingleton() {
        if (tcpClient == null) {
            synchronized (TCPClient.class) {
                if (tcpClient == null) {
                    // The instance is built in a local variable and published only after create,
                    // so a thread that passes the unsynchronized null check never gets one with a
                    // null bootstrap or null maps.
                    TCPClient client = new TCPClient();
                    client.create();
                    tcpClient = client;
                }
            }
        }
        return tcpClient;
    }

    @Override
    public void create() {
        workerGroup = new NioEventLoopGroup();
        bootstrap = new Bootstrap();
        // AUTO_READ is off, so a new channel reads nothing until the connect listener has stored
        // its map entries and turned reading on. Without this, the handler could receive data for
        // an address that is not yet in uidMap.
        bootstrap.group(workerGroup)
                .channel(NioSocketChannel.class)
                .option(ChannelOption.TCP_NODELAY, true)
                .option(ChannelOption.AUTO_READ, false)
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) throws Exception {
                        ChannelPipeline pipeline = ch.pipeline();
                        // messageReceived casts every inbound message to byte[], so the stages
                        // ahead of the handler must deliver byte arrays.
                        pipeline.addLast("decoder", new Decoder());
                        pipeline.addLast("encoder", new Encoder());
                        // Raises idle events after 30 seconds with no reads, no writes, or
                        // neither.
                        pipeline.addLast("idleStateHandler", new IdleStateHandler(30000L, 30000L, 30000L, TimeUnit.MILLISECONDS));
                        pipeline.addLast("handler", new TcpClientHandler());
                    }
                });
        // Concurrent maps, because listeners and handlers on event loop threads write them while
        // caller threads read them.
        uidMap = new ConcurrentHashMap<>();
        channelMap = new ConcurrentHashMap<>();
    }

    @Override
    public void destroy() {
        // Channels are closed before the group shuts down. The next getSingleton builds a new
        // instance.
        closeAll();
        // shutdownGracefully returns without waiting; the group stops its threads in the
        // background.
        workerGroup.shutdownGracefully();
        synchronized (TCPClient.class) {
            // Clears the field only if it still points at this instance, so destroying an old
            // instance does not drop a newer one.
            if (tcpClient == this) {
                tcpClient = null;
            }
        }
    }

    @Override
    public void closeAll() {
        // close only starts closing each channel, and the maps are cleared right after without
        // waiting. When channelInactive later runs for these channels, it finds no entry and
        // reports nothing.
        Collection<iChannel> iChannelCollection = channelMap.values();
        if (iChannelCollection != null) {
            for (iChannel iChannel : iChannelCollection) {
                if (iChannel.getChannel() != null) {
                    iChannel.getChannel().close();
                }
            }
        }
        channelMap.clear();
        uidMap.clear();
    }

    @Override
    public void connect(String uid, InetSocketAddress address, boolean isBase64, CallbackListener callbackListener, RecvListener recvListener) {
        // A uid stays in channelMap until channelInactive or closeAll removes it. A new connect
        // with the same uid therefore fails with SOCKET_CONNECT_FAIL_EXIST until the old channel
        // has gone inactive.
        if (channelMap.containsKey(uid)) {
            callbackListener.onFailure(uid, SocketCode.SOCKET_CONNECT_FAIL_EXIST);
        } else {
            // Returns at once. The outcome reaches the caller later, from the listener on an event
            // loop thread.
            ChannelFuture future = bootstrap.connect(address);
            future.addListener(new ChannelFutureListener() {
                @Override
                public void operationComplete(ChannelFuture channelFuture) throws Exception {
                    if (channelFuture.isSuccess()) {
                        Channel channel = channelFuture.channel();
                        // The handler finds the uid through these two entries, so they are stored
                        // as soon as the connection completes. onSuccess is called here, not in
                        // channelActive: this listener is added from another thread and can run
                        // after channelActive.
                        uidMap.put((InetSocketAddress) channel.localAddress(), uid);
                        channelMap.put(uid, new iChannel(isBase64, channel, callbackListener, recvListener));
                        channel.config().setAutoRead(true);
                        callbackListener.onSuccess(uid);
                    } else {
                        // The cause of the failure is not passed on; any connect error becomes
                        // SOCKET_CONNECT_FAIL.
                        callbackListener.onFailure(uid, SocketCode.SOCKET_CONNECT_FAIL);
                    }
                }
            });
        }
    }

    @Override
    public void send(String uid, String data, CallbackListener listener) {
        iChannel iChannel = channelMap.get(uid);
        if (iChannel == null) {
            listener.onFailure(uid, SocketCode.SOCKET_SEMDMESSAGE_NOT_EXIST);
        } else {
            Channel channel = iChannel.getChannel();
            boolean isBase64 = iChannel.isBase64();
            // A record can still exist for a channel that is closing, so activity is checked
            // before writing. An inactive channel is reported as SOCKET_SENDMESSAGE_OVERTIME at
            // once.
            if (channel != null && channel.isActive()) {
                byte[] sendData;
                // In Base64 mode the caller's string is decoded to raw bytes; for example, "AAE="
                // becomes the two bytes 0 and 1. Otherwise the string is encoded with the platform
                // default charset.
                if (isBase64) {
                    sendData = Base64.decode(data, Base64.NO_WRAP);
                } else {
                    sendData = data.getBytes();
                }
                // The byte array goes down the pipeline through the encoder. The listener runs
                // when the write completes, and any write failure is reported as
                // SOCKET_SENDMESSAGE_OVERTIME.
                channel.writeAndFlush(sendData).addListener(new ChannelFutureListener() {
                    @Override
                    public void operationComplete(ChannelFuture channelFuture) throws Exception {
                        if (channelFuture.isSuccess()) {
                            listener.onSuccess(uid);
                        } else {
                            listener.onFailure(uid, SocketCode.SOCKET_SENDMESSAGE_OVERTIME);
                        }
                    }
                });
            } else {
                listener.onFailure(uid, SocketCode.SOCKET_SENDMESSAGE_OVERTIME);
            }
        }
    }

    @Override
    public boolean close(String uid) {
        iChannel iChannel = channelMap.get(uid);
        if (iChannel != null) {
            Channel channel = iChannel.getChannel();
            if (channel != null) {
                // Only starts the close and leaves the maps as they are; channelInactive later
                // removes the uid and calls onFailure. Returns false for an unknown uid.
                channel.close();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean getStatus(String uid) {
        iChannel iChannel = channelMap.get(uid);
        if (iChannel != null) {
            Channel channel = iChannel.getChannel();
            // True only when a record exists and its channel is active. A dropped channel whose
            // channelInactive has not run yet still reports false here.
            if (channel != null && channel.isActive()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public InetSocketAddress getSocketAddress(String uid) {
        iChannel iChannel = channelMap.get(uid);
        if (iChannel != null) {
            Channel channel = iChannel.getChannel();
            if (channel != null) {
                // Returns the peer address the channel is connected to; an unknown uid gives null.
                return (InetSocketAddress) channel.remoteAddress();
            }
        }
        return null;
    }

    /**
     * Per-connection record holding the Base64 flag that send and receive both use, the channel,
     * and the two listeners passed to connect.
     */
    private class iChannel {

        private boolean isBase64;
        private Channel channel;
        private CallbackListener callbackListener;
        private RecvListener recvListener;

        public iChannel(boolean isBase64, Channel channel, CallbackListener callbackListener, RecvListener recvListener) {
            this.isBase64 = isBase64;
            this.channel = channel;
            this.callbackListener = callbackListener;
            this.recvListener = recvListener;
        }

        public boolean isBase64() {
            return isBase64;
        }

        public Channel getChannel() {
            return channel;
        }

        public CallbackListener getCallbackListener() {
            return callbackListener;
        }

        public RecvListener getRecvListener() {
            return recvListener;
        }
    }

    /**
     * Inner class, so it reads the client's maps directly; each channel gets its own instance from
     * initChannel.
     */
    public class TcpClientHandler extends SimpleChannelInboundHandler {

        @Override
        protected void messageReceived(ChannelHandlerContext channelHandlerContext, Object msg) throws Exception {
            // The channel's local address is the key into uidMap, and the uid found there is the
            // key into channelMap.
            InetSocketAddress address = (InetSocketAddress) channelHandlerContext.channel().localAddress();
            String uid = uidMap.get(address);
            iChannel iChannel = channelMap.get(uid);
            boolean isBase64 = iChannel.isBase64();

            byte[] bData = (byte[]) msg;
            // Empty reads are dropped. In Base64 mode the bytes are encoded, so bytes 0 and 1
            // become "AAE="; otherwise they are decoded with the platform default charset.
            if (bData.length >= 1) {
                String recvData;
                if (isBase64) {
                    recvData = Base64.encodeToString(bData, Base64.NO_WRAP);
                } else {
                    recvData = new String(bData);
                }
                iChannel.getRecvListener().recv(uid, recvData);
            }
        }

        @Override
        public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
            super.write(ctx, msg, promise);
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
            // Forwards the exception along the pipeline before closing. The close then triggers
            // channelInactive, which reports the lost connection to the CallbackListener.
            super.exceptionCaught(ctx, cause);
            ctx.close();
            System.out.println("tcp exception: " + cause.getMessage());
        }

        @Override
        public void channelActive(ChannelHandlerContext ctx) throws Exception {
            super.channelActive(ctx);
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            // Runs for both local and remote closes and reports SOCKET_DISCONNECT_ACTIVE, unless
            // closeAll has already dropped the entry. Removing the entry lets the uid be connected
            // again.
            super.channelInactive(ctx);
            InetSocketAddress address = (InetSocketAddress) ctx.channel().localAddress();
            String uid = uidMap.get(address);
            iChannel iChannel = uid != null ? channelMap.get(uid) : null;
            if (iChannel != null) {
                channelMap.remove(uid);
                iChannel.getCallbackListener().onFailure(uid, SocketCode.SOCKET_DISCONNECT_ACTIVE);
            }
        }
    }

}
