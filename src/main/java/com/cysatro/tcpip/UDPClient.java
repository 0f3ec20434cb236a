/*
 * Keeps one shared Netty client that binds UDP sockets, one per caller-chosen uid, and sends and
 * receives datagrams on them. getSingleton builds the instance, and create sets up the event loop
 * group and a broadcast-enabled datagram bootstrap. connect binds a socket on a free local port
 * and records it in two maps: uid to channel record, and local address to uid. send addresses each
 * datagram to a peer the caller names, and the handler maps a received packet back to its uid and
 * reports who sent it. Base64 or plain text is chosen per uid at connect time.
 */
package com.cysatro.tcpip;

import android.util.Base64;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.DatagramChannel;
import io.netty.channel.socket.DatagramPacket;
import io.netty.channel.socket.nio.NioDatagramChannel;
import io.netty.handler.timeout.IdleStateHandler;

import java.net.InetSocketAddress;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class UDPClient implements IUDPClient {

    private static volatile UDPClient udpClient;
    private volatile EventLoopGroup workerGroup;
    private volatile Bootstrap bootstrap;
    /**
     * Holds the most recently bound channel. send and close use the channel stored in each record
     * instead.
     */
    private Channel channel;
    /**
     * Each bound socket has its own local port, so the local address tells which uid a packet
     * arrived on.
     */
    private Map<InetSocketAddress, String> uidMap;
    private Map<String, iChannel> channelMap;

    public static UDPClient getSingleton() {
        if (udpClient == null) {
            synchronized (UDPClient.class) {
                if (udpClient == null) {
                    // Published only after create has run, so a thread that passes the
                    // unsynchronized null check never sees a half-built instance.
                    UDPClient client = new UDPClient();
                    client.create();
                    udpClient = client;
                }
            }
        }
        return udpClient;
    }

    @Override
    public void create() {
        workerGroup = new NioEventLoopGroup();
        bootstrap = new Bootstrap();
        // SO_BROADCAST lets send target broadcast addresses. AUTO_READ keeps its default here, so
        // a socket may read before connect stores its map entries; the handler returns early in
        // that case.
        bootstrap.group(workerGroup)
                .channel(NioDatagramChannel.class)
                .option(ChannelOption.SO_BROADCAST, true)
                .handler(new ChannelInitializer<DatagramChannel>() {
                    @Override
                    protected void initChannel(DatagramChannel ch) throws Exception {
                        ChannelPipeline pipeline = ch.pipeline();
                        pipeline.addLast("decoder", new Decoder());
                        pipeline.addLast("encoder", new Encoder());
                        pipeline.addLast("idleStateHandler", new IdleStateHandler(30000L, 30000L, 30000L, TimeUnit.MILLISECONDS));
                        pipeline.addLast("handler", new UdpClientHandler());
                    }
                });
        // Synchronized maps guard each single call. closeAll, connect and close also hold the
        // instance lock, so their check-then-act steps do not interleave.
        uidMap = Collections.synchronizedMap(new HashMap<>());
        channelMap = Collections.synchronizedMap(new HashMap<>());
    }

    @Override
    public void destroy() {
        // Sockets are closed and the maps cleared before the group shuts down; the next
        // getSingleton builds a new instance.
        closeAll();
        workerGroup.shutdownGracefully();
        synchronized (UDPClient.class) {
            if (udpClient == this) {
                udpClient = null;
            }
        }
    }

    @Override
    public synchronized void closeAll() {
        Collection<iChannel> iChannelCollection = channelMap.values();
        if (iChannelCollection != null) {
            for (iChannel iChannel : iChannelCollection) {
                if (iChannel.getChannel() != null) {
                    iChannel.getChannel().close();
                }
            }
        }
        // Closing is only started on each socket; the maps are cleared without waiting for the
        // closes to finish.
        channelMap.clear();
        uidMap.clear();
    }

    @Override
    public synchronized void connect(String uid, boolean isBase64, ConnectCallbackListener callbackListener, RecvListener recvListener) {
        // Runs under the instance lock, so two connects with the same uid cannot both pass this
        // check.
        if (channelMap.containsKey(uid)) {
            callbackListener.onFailure(uid, SocketCode.SOCKET_CONNECT_FAIL_EXIST);
        } else {
            try {
                // bind(0) takes a free port the system picks. sync blocks the calling thread until
                // the bind is done, so onSuccess runs on the caller's thread before connect
                // returns.
                channel = bootstrap.bind(0).sync().channel();
                uidMap.put((InetSocketAddress) channel.localAddress(), uid);
                channelMap.put(uid, new iChannel(isBase64, channel, callbackListener, recvListener));
                callbackListener.onSuccess(uid);
            } catch (InterruptedException e) {
                e.printStackTrace();
                callbackListener.onFailure(uid, SocketCode.SOCKET_CONNECT_FAIL);
            }
        }
    }

    @Override
    public void send(String uid, InetSocketAddress socketAddress, String data, CallbackListener listener) {
        // Does not take the instance lock; the synchronized map makes this single lookup atomic.
        iChannel iChannel = channelMap.get(uid);
        if (iChannel == null) {
            listener.onFailure(uid, socketAddress, SocketCode.SOCKET_SEMDMESSAGE_NOT_EXIST);
        } else {
            Channel channel = iChannel.getChannel();
            boolean isBase64 = iChannel.isBase64();
            if (channel != null && channel.isActive()) {
                byte[] sendData;
                // Base64 mode decodes "AAE=" into bytes 0 and 1; plain strings are encoded with
                // the platform default charset.
                if (isBase64) {
                    sendData = Base64.decode(data, Base64.NO_WRAP);
                } else {
                    sendData = data.getBytes();
                }
                // The bytes are copied into a new buffer addressed to socketAddress, so one socket
                // can reach many peers, with one target per call.
                DatagramPacket packet = new DatagramPacket(Unpooled.copiedBuffer(sendData), socketAddress);
                // Runs when the write completes. A failed write is reported as
                // SOCKET_SENDMESSAGE_OVERTIME together with the target address.
                channel.writeAndFlush(packet).addListener(new ChannelFutureListener() {
                    @Override
                    public void operationComplete(ChannelFuture channelFuture) throws Exception {
                        if (channelFuture.isSuccess()) {
                            listener.onSuccess(uid, socketAddress);
                        } else {
                            listener.onFailure(uid, socketAddress, SocketCode.SOCKET_SENDMESSAGE_OVERTIME);
                        }
                    }
                });
            }
        }

    }

    @Override
    public synchronized boolean close(String uid) {
        iChannel iChannel = channelMap.get(uid);
        if (iChannel != null) {
            Channel channel = iChannel.getChannel();
            if (channel != null) {
                // Unlike the TCP client, the uid is removed here at once because no
                // channelInactive handler does it. A later connect with the same uid can then bind
                // a new socket.
                channel.close();
                channelMap.remove(uid);
                return true;
            }
        }
        return false;
    }

    /**
     * Per-uid record holding the Base64 flag for both directions, the bound channel, and the
     * listeners given to connect.
     */
    private class iChannel {

        private boolean isBase64;
        private Channel channel;
        private ConnectCallbackListener callbackListener;
        private RecvListener recvListener;

        public iChannel(boolean isBase64, Channel channel, ConnectCallbackListener callbackListener, RecvListener recvListener) {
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

        public ConnectCallbackListener getCallbackListener() {
            return callbackListener;
        }

        public RecvListener getRecvListener() {
            return recvListener;
        }
    }

    public class UdpClientHandler extends SimpleChannelInboundHandler<DatagramPacket> {

        @Override
        public void messageReceived(ChannelHandlerContext channelHandlerContext, DatagramPacket datagramPacket) throws Exception {
            // A packet is matched to its uid through the local address of the socket it arrived
            // on. Packets on a socket with no record are dropped.
            InetSocketAddress address = (InetSocketAddress) channelHandlerContext.channel().localAddress();
            String uid = uidMap.get(address);
            iChannel iChannel = channelMap.get(uid);
            if (iChannel == null) {
                return;
            }
            boolean isBase64 = iChannel.isBase64();
            // The whole payload is copied out. An empty datagram still leads to a recv call with
            // an empty string, unlike the TCP handler, which drops empty reads.
            int dataLength = datagramPacket.content().readableBytes();

            byte[] bData = new byte[dataLength];
            datagramPacket.content().readBytes(bData);
            String recvData;
            if (isBase64) {
                recvData = Base64.encodeToString(bData, Base64.NO_WRAP);
            } else {
                recvData = new String(bData);
            }
            // sender() gives the peer's address, so the caller can reply to it through send.
            iChannel.getRecvListener().recv(uid, datagramPacket.sender(), recvData);
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
            // Closes the socket and logs the message; unlike the TCP handler, it does not forward
            // the exception along the pipeline.
            ctx.close();
            System.out.println("udp exception: " + cause.getMessage());
        }

    }

}
