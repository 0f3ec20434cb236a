/*
 * Builds the byte message for a head motor move or angle query, with constructors or public fields
 * setting the mode and its parameters. getCommandBytes writes the command code 0x02, the mode and
 * the direction, then the parameter bytes that mode selects, and strips every byte equal to 0xFF.
 * getMessageCommand wraps the result in a USBCommand with the ack flag and appends a point tag of
 * 0x01. Modes 0x21 and 0x22 send horizontal and vertical byte pairs after the direction.
 */
package com.ixrodex.opensdk.mcu.beans;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

public class HeadUSBCommand{
	/**
	 * Every byte field below starts at 0xFF, meaning unset, and such bytes are left out of the
	 * content.
	 */
	private static final byte commandMode = 0x02;
	/**
	 * 头部电机运动模式
	 */
	public byte moveHeadMode = (byte)0xFF;
	/**
	 * 运动方向 0正方向  1反方向
	 */
	public byte moveHeadDirection = (byte)0xFF;
	/**
	 * 电机运动速度
	 */
	public byte moveHeadSpeed = (byte)0xFF;
	/**
	 * 电机运动角度---旧链接板
	 */
	public byte moveHeadLSBDegree = (byte)0xFF;
	/**
	 * 电机运动角度---旧链接板
	 */
	public byte moveHeadMSBDegree = (byte)0xFF;
	/**
	 * 电机运动时间---旧链接板
	 */
	public byte moveHeadLSBTime = (byte)0xFF;
	/**
	 * 电机运动时间---旧链接板
	 */
	public byte moveHeadMSBTime = (byte)0xFF;
	/**
	 * 电机运动角度---增强链接板
	 * 相对于两侧的中间点的角度
	 */
	public byte moveHeadDegree = (byte)0xFF;
	/**
	 * 点头或者转头，转头总线和MCU协议防碰撞
	 */
	public byte horizontalLSBDegree = (byte)0xFF;
	/**
	 * Mode 0x21 sends horizontalLSBDegree, horizontalMSBDegree, verticalLSBDegree and
	 * verticalMSBDegree in that order.
	 */
	public byte horizontalMSBDegree = (byte)0xFF;
	public byte verticalLSBDegree = (byte)0xFF;
	public byte verticalMSBDegree = (byte)0xFF;
	
	//转头角度相对于当前位置
	public byte horizontal_relative_direction = (byte)0xFF;
	/**
	 * Mode 0x22 sends horizontal_relative_direction, horizontalDegree, vertical_relative_direction
	 * and verticalDegree in that order; no constructor fills these four fields, so they must be
	 * set directly.
	 */
	public byte horizontalDegree = (byte)0xFF;
	//点头角度相对于当前位置
	public byte vertical_relative_direction = (byte)0xFF;
	public byte verticalDegree = (byte)0xFF;
	
	public byte ack_flag =0x01;
	public byte point_tag = (byte) 0xFF;
	
	public HeadUSBCommand() {
		
	}
	
	/**
	 * 只需传入 查询方式(MODE_QUERY_ANGLE)
	 * @param moveHeadMode
	 * @param moveHeadDirection
	 */
	public HeadUSBCommand(byte moveHeadMode,byte moveHeadDirection) { 
		// Sets only mode and direction: mode 0x01 then yields {0x02, 0x01, direction}, since the
		// speed stays 0xFF and is dropped.
		this.moveHeadMode = moveHeadMode;
		this.moveHeadDirection = moveHeadDirection;
	}

	public HeadUSBCommand(byte moveHeadMode,byte moveHeadDirection,byte moveHeadSpeed) { 
		this.moveHeadMode = moveHeadMode;
		this.moveHeadDirection = moveHeadDirection;
		this.moveHeadSpeed = moveHeadSpeed;
	}
	
	/**
	 * @param moveHeadMode
	 * @param moveHeadDirection 运动方向 0正方向  1反方向
	 * @param moveHeadSpeedOrTimeLSB	如果为HeadControl.MODE_CONSTANT_TIME，则为运动时间低字节，小端模式；
	 * 否则为运动速度,1字节。
	 * @param moveHeadDirectionOrTimeMSB		如果为HeadControl.MODE_CONSTANT_TIME，则为运动时间高字节，小端模式；
	 * 否则为运动角度低字节，小端模式。
	 * @param moveHeadDegree	如果为HeadControl.MODE_CONSTANT_TIME，则为运动角度；
	 * 否则为运动角度高字节，小端模式。
	 * 
	 */
	public HeadUSBCommand(byte moveHeadMode,byte moveHeadDirection,byte moveHeadSpeedOrTimeLSB,
			byte moveHeadDirectionOrTimeMSB,byte moveHeadDegree ) { 
		this.moveHeadMode = moveHeadMode;
		this.moveHeadDirection = moveHeadDirection;
		
		// Mode 0x10 takes time low, time high and degree, while modes 0x02 and 0x03 take speed,
		// degree low and degree high. For any other mode only mode and direction are kept.
		if (moveHeadMode == 0x10) {
			this.moveHeadLSBTime = moveHeadSpeedOrTimeLSB;
			this.moveHeadMSBTime = moveHeadDirectionOrTimeMSB;
			this.moveHeadDegree = moveHeadDegree;
		}
		else if (moveHeadMode == 0x02
				|| moveHeadMode == 0x03) {
			this.moveHeadSpeed = moveHeadSpeedOrTimeLSB;
			this.moveHeadLSBDegree = moveHeadDirectionOrTimeMSB;
			this.moveHeadMSBDegree = moveHeadDegree;
		}
	}
	
	/**
	 * @param moveHeadMode
	 * @param moveHeadDirection
	 * @param moveHeadLSBDegree
	 * @param moveHeadMSBDegree
	 * @param speed
	 */
	public HeadUSBCommand(byte moveHeadMode,byte moveHeadDirection,byte moveHeadLSBDegree,
			byte moveHeadMSBDegree,byte speed,byte param) { 
		this.moveHeadMode = moveHeadMode;
		this.moveHeadDirection = moveHeadDirection;
		// The four trailing arguments fill the mode 0x21 slots in order, so speed and param become
		// the third and fourth parameter bytes.
		this.horizontalLSBDegree = moveHeadLSBDegree;
		this.horizontalMSBDegree = moveHeadMSBDegree;
		this.verticalLSBDegree = speed;
		this.verticalMSBDegree = param;
	}
	
	/**
	 * 获取开放接口命令内容
	 * @return
	 */
	public byte[] getMessageCommand(){
		byte[] commandBytes = getCommandBytes();
		
		USBCommand usbCommand = new USBCommand();  
        usbCommand.ack_flg = ack_flag;   
        usbCommand.setMessageContent(commandBytes);  
        
        byte[] message = usbCommand.getMessage();
        
        ByteBuffer buffer = ByteBuffer.allocate(message.length+1);  
        
        buffer.put(message);
        
        // Reset on every call, so head messages always end with 0x01.
        point_tag = 0x01;
        buffer.put(point_tag);
        
        return buffer.array();
	}
	
	private byte[] getCommandBytes(){
		ArrayList<Byte> commandList = new ArrayList<>();
		//1 头部命令码
		commandList.add(commandMode);
		//2 运动模式
		commandList.add(moveHeadMode);
		//3 运动方向
		commandList.add(moveHeadDirection);
		//4 运动方式
		if(moveHeadMode == 0x10){
			commandList.add(moveHeadLSBTime);
			commandList.add(moveHeadMSBTime);
			commandList.add(moveHeadDegree);
		}
		else if(moveHeadMode == 0x02 ||
				moveHeadMode == 0x03){
			commandList.add(moveHeadSpeed);
			commandList.add(moveHeadLSBDegree);
			commandList.add(moveHeadMSBDegree);
		}
		else if(moveHeadMode == 0x01){
			commandList.add(moveHeadSpeed);
		}
		else if(moveHeadMode == 0x21){
			commandList.add(horizontalLSBDegree);
			commandList.add(horizontalMSBDegree);
			commandList.add(verticalLSBDegree);
			commandList.add(verticalMSBDegree);
		}
		else if(moveHeadMode == 0x22){
			commandList.add(horizontal_relative_direction);
			commandList.add(horizontalDegree);
			commandList.add(vertical_relative_direction);
			commandList.add(verticalDegree);
		}
		
		// The (byte) cast makes 0xFF compare as -1, which is the value the unboxed Byte holds, and
		// removing through the iterator avoids ConcurrentModificationException. For example, mode
		// 0x02, direction 0x00, speed 0x0A and degree bytes 0x5A, 0x00 give {0x02, 0x02, 0x00,
		// 0x0A, 0x5A, 0x00}.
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
