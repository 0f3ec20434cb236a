/*
 * Builds the byte message that switches automatic recharge on or off. The content is two fixed
 * code bytes, the switch byte and, only when switching on, the threshold. It is wrapped by
 * USBCommand with the ack flag and followed by a trailing point tag of 0x02.
 */
package com.ixrodex.opensdk.mcu.beans;

import java.nio.ByteBuffer;

public class AutoBatteryCommand {
	private static final byte commandMode = 0x04;
	private static final byte autoBattery = 0x05;
	/**
	 * 开启或关闭自动回充功能
	 */
	public byte switchMode = 0x00;
	/**
	 * 电量阈值
	 */
	public byte threshold = 0x00;
	public byte ack_flag =0x01;
	
	private byte point_tag = (byte) 0xFF;
	
	public byte[] getMessageCommand(){
		
		byte[] commandBytes = null;
		
		// Any switchMode other than 0x00 adds the threshold: switchMode 0x01 with threshold 0x14
		// gives content {0x04, 0x05, 0x01, 0x14}, while 0x00 gives {0x04, 0x05, 0x00}.
		if(switchMode == 0x00){
			commandBytes = new byte[]{commandMode, autoBattery,switchMode};
		}
		else{
			commandBytes  = new byte[]{commandMode, autoBattery,switchMode,threshold};
		}
		
		USBCommand usbCommand = new USBCommand();  
        usbCommand.ack_flg = ack_flag;   
        usbCommand.setMessageContent(commandBytes);  
        
        byte[] message = usbCommand.getMessage();
        
        ByteBuffer buffer = ByteBuffer.allocate(message.length+1);  
        
        buffer.put(message);
        
        point_tag = 0x02;
        buffer.put(point_tag);
        
        return buffer.array();
	}
}
