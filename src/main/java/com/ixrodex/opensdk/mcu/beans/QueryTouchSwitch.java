/*
 * Builds the touch sensor query message. The content is 0x81, 0x05, touchTurnal and
 * touchInformation, minus any 0xFF bytes. It is wrapped by USBCommand with the ack flag fixed at
 * 0x01, then followed by a point tag picked from touchTurnal.
 */
package com.ixrodex.opensdk.mcu.beans;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

public class QueryTouchSwitch {
	private static final byte commandMode = (byte) 0x81;
	private static final byte QueryTouchSwitch = 0x05;
	/**
	 *	触摸感应器情况
	 *第一个字节为哪个感应器触摸：如0x01为触摸头部：
			0x01 头顶
			0x02 头顶
			0x05 左手
			0x06 左手
			0x0B 右手
			0x0C 右手
			0x0D 右手
			
			0x93 碰撞
			
	   第二个字节表示触摸状态：0x00为触摸结束，0x01为触摸开始 
	 */
	public byte touchTurnal = (byte) 0xFF;
	public byte touchInformation = (byte) 0xFF;
	private byte point_tag = (byte) 0xFF;
	
	
	public byte[] getMessageCommand(){
		byte[] commandBytes = getCommandBytes();
		
		USBCommand usbCommand = new USBCommand();  
        usbCommand.ack_flg = (byte) 0x01;   
        usbCommand.setMessageContent(commandBytes);  
        
        byte[] message = usbCommand.getMessage();
        
        ByteBuffer buffer = ByteBuffer.allocate(message.length+1);  
        
        buffer.put(message);
        
        // Codes 0x01, 0x02, 0x05, 0x06, 0x0B, 0x0C and 0x0D give tag 0x01, 0x93 gives 0x03, and
        // any other value, including unset, gives 0x02. The comparison with 0x93 needs the cast
        // because the byte holds -109, not 147.
        if(touchTurnal == 0x01 || touchTurnal == 0x02||touchTurnal==0x05||touchTurnal==0x06
        		||touchTurnal==0x0B||touchTurnal==0x0C||touchTurnal==0x0D){
        	point_tag = 0x01;
        }else if(touchTurnal == (byte)0x93){
        	point_tag = 0x03;
        }else{
        	point_tag = 0x02;
        }
        
        buffer.put(point_tag);
        
        return buffer.array();
	}
	
	private byte[] getCommandBytes(){
		ArrayList<Byte> commandList = new ArrayList<>();
		//1 头部命令码
		commandList.add(commandMode);
		commandList.add(QueryTouchSwitch);
		commandList.add(touchTurnal);
		commandList.add(touchInformation);
		
		// For example, touchTurnal 0x05 with touchInformation 0x01 gives {0x81, 0x05, 0x05, 0x01}
		// and point tag 0x01.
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
