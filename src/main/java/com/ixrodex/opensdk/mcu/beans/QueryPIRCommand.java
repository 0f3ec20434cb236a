/*
 * Builds the PIR query message. The content is 0x81, 0x06, then pir_type and pir_status, with any
 * 0xFF byte removed. It is wrapped by USBCommand with ack_flag and followed by a point tag that is
 * always 0x02.
 */
package com.ixrodex.opensdk.mcu.beans;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

/*
 * 查询人体感应命令*/

public class QueryPIRCommand {
	/**
	 * The (byte) cast is required because 0x81 exceeds the signed byte range of -128 to 127.
	 */
	private static final byte commandMode = (byte) 0x81;
	private static final byte queryPIRCommand = 0x06;
	
	/**
	 * 哪个传感器状态改变。
	  0x00 左红外
	  0x01 
		0x02右
		 0x03
		 0x04后 
	 */
	public byte pir_type = (byte) 0xFF;
	
	public byte pir_status = (byte) 0xFF;
	
	public byte ack_flag = 0x01;
	private byte point_tag = (byte) 0xFF;
	
	
	
	public byte[] getMessageCommand(){
		byte[] commandBytes = getCommandBytes();
		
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
	
private byte[] getCommandBytes(){
		ArrayList<Byte> commandList = new ArrayList<>();
		//1 头部命令码
		commandList.add(commandMode);
		//2 命令码
		commandList.add(queryPIRCommand);
		//3 传感器类型
		commandList.add(pir_type);
		commandList.add(pir_status);
		
		// For example, pir_type 0x02 with pir_status unset gives {0x81, 0x06, 0x02}; with both
		// unset only the two codes remain.
		Iterator<Byte> iterator = commandList.iterator();
		while (iterator.hasNext()) {
			if (iterator.next() == (byte)0xFF) {
				iterator.remove();
			}
		}
		
		byte[] commandBytes = new byte[commandList.size()];
		for (int i = 0; i < commandList.size(); i++) {
			commandBytes[i] = commandList.get(i);
		}
		
		return commandBytes;
	}
}
