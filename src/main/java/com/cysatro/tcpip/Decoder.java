package com.cysatro.tcpip;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

/**
 * Hands each chunk read from the stream on as one byte[], with no framing; an empty buffer (the
 * last decode when the channel closes) gives nothing. Messages that are not a ByteBuf (the
 * DatagramPacket of UDPClient) pass through unchanged.
 */
public class Decoder extends ByteToMessageDecoder {

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
        if (!in.isReadable()) {
            return;
        }
        byte[] data = new byte[in.readableBytes()];
        in.readBytes(data);
        out.add(data);
    }
}
