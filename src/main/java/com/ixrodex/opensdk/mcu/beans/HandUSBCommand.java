/*
 * Builds the byte message for a hand motor move. Constructors or the public fields choose a mode
 * and its parameters. getCommandBytes lays out the command code, mode, hand and the mode's
 * parameter bytes, then strips every byte equal to 0xFF. getMessageCommand wraps that content in a
 * USBCommand with the ack flag and appends a point tag of 0x02, so fields left at 0xFF drop out of
 * the message.
 */
package com.ixrodex.opensdk.mcu.beans;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

public class HandUSBCommand{
	/**
	 * Every byte field below defaults to 0xFF, which marks it unset; getCommandBytes removes such
	 * bytes before sending.
	 */
	private static final byte commandMode = 0x03;
	/**
	 * 手部电机运动模式
	 */
	public byte moveHandMode = (byte)0xFF;
	/**
	 * 哪只手
	 */
	public byte whichHand= (byte)0xFF;
	/**
	 * 电机运动方向
	 */
	public byte moveHandDirection = (byte)0xFF;
	/**
	 * 电机运动速度
	 */
	public byte moveHandSpeed = (byte)0xFF;
	/**
	 * 电机运动时间低位
	 */
	public byte moveHandLSBTime = (byte)0xFF;
	/**
	 * 电机运动时间高位
	 */
	public byte moveHandMSBTime = (byte)0xFF;
	/**
	 * 电机运动角度低位
	 */
	public byte moveHandLSBDegree = (byte)0xFF;
	/**
	 * 电机运动角度高位
	 */
	public byte moveHandMSBDegree = (byte)0xFF;
	public byte ack_flag =0x01;
	private byte point_tag = (byte) 0xFF;
	
	public HandUSBCommand() {
		
	}
	

	/**
	 * @param moveHandMode
	 * @param whichHand 哪只手
	 * @param moveHandSpeed
	 * @param moveHandDirection
	 */
	public HandUSBCommand(byte moveHandMode,byte whichHand,byte moveHandSpeed,byte moveHandDirection) { 
		// Only these four fields are set; time and degree stay 0xFF, so for mode 0x01 the content
		// is {0x03, mode, hand, speed, direction}.
		this.moveHandMode = moveHandMode;
		this.whichHand = whichHand;
		this.moveHandSpeed = moveHandSpeed;
		this.moveHandDirection = moveHandDirection;
	}
	
	/**
	 * @param moveHandMode
	 * @param whichHand
	 * @param moveHandSpeedOrTimeLSB	如果为HeadControl.MODE_CONSTANT_TIME，则为运动时间低字节，小端模式；
	 * 如果为HeadControl.MODE_SWITCH_CONSTANT_SPEED，则为运动速度,1字节；
	 * 如果为HeadControl.MODE_SWITCH_CONSTANT_TIME，则为运动时间低字节，小端模式。
	 * @param moveHandDirectionOrTimeMSB		如果为HeadControl.MODE_CONSTANT_TIME，则为运动时间高字节，小端模式
	 * 如果为HeadControl.MODE_SWITCH_CONSTANT_SPEED，则为运动方向,1字节(必须为1，否则无法运行)；
	 *  如果为HeadControl.MODE_SWITCH_CONSTANT_TIME，则为运动时间高字节，小端模式。
	 * @param moveHandLSBDegree	运动角度低字节，小端模式
	 * @param moveHandMSBDegree	运动角度高字节，小端模式
	 * 
	 */
	public HandUSBCommand(byte moveHandMode,byte whichHand,byte moveHandSpeedOrTimeLSB,byte moveHandDirectionOrTimeMSB,byte moveHandLSBDegree,byte moveHandMSBDegree) { 
		this.moveHandMode = moveHandMode;
		this.whichHand = whichHand;
		
		// Mode 0x10 reads the two middle arguments as time low and high bytes, while modes 0x02
		// and 0x03 read them as speed and direction. Any other mode keeps only mode and hand and
		// ignores the last four arguments.
		if (moveHandMode == 0x10) {
			this.moveHandLSBTime = moveHandSpeedOrTimeLSB;
			this.moveHandMSBTime = moveHandDirectionOrTimeMSB;
			this.moveHandLSBDegree = moveHandLSBDegree;
			this.moveHandMSBDegree = moveHandMSBDegree;
		}
		else if (moveHandMode == 0x02
				||moveHandMode == 0x03) {
			this.moveHandSpeed = moveHandSpeedOrTimeLSB;
			this.moveHandDirection = moveHandDirectionOrTimeMSB;
			this.moveHandLSBDegree = moveHandLSBDegree;
			this.moveHandMSBDegree = moveHandMSBDegree;
		}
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
        
        // Overwritten on each call, so hand messages always end with 0x02.
        point_tag = 0x02;
        buffer.put(point_tag);
        
        return buffer.array();
	}
	
	private byte[] getCommandBytes(){
		ArrayList<Byte> commandList = new ArrayList<>();
		//1 头部命令码
		commandList.add(commandMode);
		//2 运动模式
		commandList.add(moveHandMode);
		//3 哪只手
		commandList.add(whichHand);
		//4 运动方式
		if(moveHandMode == 0x10){
			commandList.add(moveHandLSBTime);
			commandList.add(moveHandMSBTime);
			commandList.add(moveHandLSBDegree);
			commandList.add(moveHandMSBDegree);
		}
		else if(moveHandMode == 0x02 ||
				moveHandMode == 0x03){
			commandList.add(moveHandSpeed);
			commandList.add(moveHandDirection);
			commandList.add(moveHandLSBDegree);
			commandList.add(moveHandMSBDegree);
		}
		else if(moveHandMode == 0x01){
			commandList.add(moveHandSpeed);
			commandList.add(moveHandDirection);
		}
		
		// Removing through the iterator avoids ConcurrentModificationException. The cast is needed
		// because the Byte unboxes to a signed byte, -1 for 0xFF, while the plain literal 0xFF is
		// the int 255. For example, mode 0x01, hand 0x00, speed 0x05 and direction 0x01 give
		// {0x03, 0x01, 0x00, 0x05, 0x01}. A mode outside 0x01, 0x02, 0x03 and 0x10 adds no
		// parameter bytes.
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
