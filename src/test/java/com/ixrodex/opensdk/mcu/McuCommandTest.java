/*
 * Checks how MCU commands are framed into bytes. Three command beans are built and their full
 * messages are compared in hex with expected frames that share a 16-byte head. Two raw messages
 * are then joined into one stream, which ConvertUtils must split back into the same two frames and
 * accept by checksum.
 */
package com.ixrodex.opensdk.mcu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixrodex.opensdk.mcu.beans.HeadUSBCommand;
import com.ixrodex.opensdk.mcu.beans.LEDLightCommand;
import com.ixrodex.opensdk.mcu.beans.USBCommand;
import com.ixrodex.opensdk.mcu.beans.WhiteLightCommand;
import com.ixrodex.opensdk.mcu.utils.ConvertUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Robolectric provides the Android classes the command beans and ConvertUtils may touch on a plain
 * JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class McuCommandTest {
    // type A403, subtype 0, length of what follows the 16-byte head, ack, 7 unused bytes
    private static final String HEAD = "A4 03 00 00 00 00 00 %02X 01 00 00 00 00 00 00 00 ";

    @Test
    public void commandsAreFramedWithLengthChecksumAndTag() {
        WhiteLightCommand light = new WhiteLightCommand();
        light.switchMode = 0x01;
        // The %02X slot of the head gets the count passed here, 9 for this frame. In each of the
        // three expected frames the bytes after the head start with FF A5 and end with 01.
        assertEquals(String.format(HEAD, 9) + "FF A5 01 00 04 04 01 01 AF 01", hex(light.getMessageCommand()));

        // absolute head angle 300 (lsb 0x2C, msb 0x01) at speed 5
        byte[] angle = ConvertUtils.integerToByteArray(300, 2);
        // angle[1] is passed before angle[0], and the expected frame carries 2C and then 01
        // straight after the speed byte 05.
        HeadUSBCommand head = new HeadUSBCommand((byte) 0x03, (byte) 0x00, (byte) 0x05, angle[1], angle[0]);
        assertEquals(String.format(HEAD, 12) + "FF A5 01 00 07 02 03 00 05 2C 01 E3 01", hex(head.getMessageCommand()));

        // both lights (broadcast 0x0A is sent as light 0x00), blinking at rate 5, no random seed
        LEDLightCommand led = new LEDLightCommand();
        led.whichLight = 0x0A;
        led.switchMode = 0x02;
        led.led_rate = 0x05;
        assertEquals(String.format(HEAD, 11) + "FF A5 01 00 06 04 02 00 02 05 B8 01", hex(led.getMessageCommand()));
    }

    @Test
    public void framesSplitOutOfAStreamAndPassTheirChecksum() {
        USBCommand first = new USBCommand();
        first.ack_flg = 0x01;
        first.setMessageContent(new byte[]{0x04, 0x01, 0x01});
        USBCommand second = new USBCommand();
        second.ack_flg = 0x01;
        second.setMessageContent(new byte[]{0x02, 0x01, 0x00, 0x05});
        byte[] a = first.getMessage();
        byte[] b = second.getMessage();
        byte[] stream = new byte[a.length + b.length];
        System.arraycopy(a, 0, stream, 0, a.length);
        System.arraycopy(b, 0, stream, a.length, b.length);

        // returnBytes must find the frame boundaries in the joined bytes and return exactly the
        // two messages, in order.
        List<Byte[]> frames = ConvertUtils.returnBytes(stream);
        assertEquals(2, frames.size());
        assertArrayEquals(a, unbox(frames.get(0)));
        assertArrayEquals(b, unbox(frames.get(1)));
        assertTrue(ConvertUtils.isComplete(a));
        assertTrue(ConvertUtils.isComplete(b));
        // Bumping the second-to-last byte, the one just before the closing 01, must make the
        // checksum check fail.
        b[b.length - 2]++;
        assertFalse(ConvertUtils.isComplete(b));
    }

    /**
     * returnBytes hands back boxed arrays, so they are copied into primitives for
     * assertArrayEquals to compare contents; a null element would throw while unboxing.
     */
    private static byte[] unbox(Byte[] boxed) {
        byte[] bytes = new byte[boxed.length];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = boxed[i];
        }
        return bytes;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking gives a value from 0 to 255, so byte -81 becomes 175 and prints as AF. A
            // space goes before every byte except the first.
            sb.append(sb.length() == 0 ? "" : " ").append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
