/*
 * Builds the byte message for a light setting. The content is the codes 0x04 and 0x02, then the
 * light position, mode, rate and random seed, with every 0xFF byte removed. It is wrapped by
 * USBCommand with the ack flag and followed by a point tag chosen from whichLight.
 */
package com.ixrodex.opensdk.mcu.beans;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

public class LEDLightCommand  {
	private static final byte commandMode = 0x04;
	private static final byte ledLight = 0x02;
	
	/**	灯光位置：
	自定义时定义：
		0001 胸部灯
		0x01 光流灯
	广播控制时：
		0x0A 表示同时设置胸部灯和光流灯 */
	public byte whichLight = (byte)0xFF;
	
	/**
	0x01 自动呼吸模式
	0x02 指定频率闪灯的模式
	0x03 随机闪烁模式
	0x04 双色频率闪烁    必须同时设置两个LED灯光（暂时只针对光流灯和胸灯）
	0x05 设置成手动模式*/
	public byte switchMode = (byte)0xFF;
	
	/**
	闪灯模式下 ： 0x00 不闪烁  0x01~0x0A、从低到高，闪烁频率逐渐升高 0x0B长亮
	
	频闪模式下：
	第一个字节控制闪烁频率，闪烁频率逐渐升高  0x00~0x0A
	第二个字节 控制灯亮时间，0x00~0x0A，依次为0%,10%,20%..100%
	 */
	public byte led_rate =  (byte)0xFF;
	
	/*
	随机数种子*/
	public byte led_random_number = (byte)0xFF;
	
	public byte ack_flag = 0x01;
	
	public byte point_tag = (byte) 0xFF;

	
	public byte[] getMessageCommand(){
		byte[] commandBytes = getCommandBytes();
		
		USBCommand usbCommand = new USBCommand();  
        usbCommand.ack_flg = ack_flag;   
        usbCommand.setMessageContent(commandBytes);  
        
        byte[] message = usbCommand.getMessage();
        
        ByteBuffer buffer = ByteBuffer.allocate(message.length+1);  
        
        buffer.put(message);
        
        // The tag uses the original whichLight: 0x00 gives 0x03; 0x04, 0x05 and 0x0A give 0x01;
        // anything else, including an unset 0xFF, gives 0x02.
        if(whichLight == 0x00)
        	point_tag = 0x03;
        else if(whichLight == 0x04
				||whichLight == 0x05
				||whichLight == 0x0A)
        	point_tag = 0x01;
        else{
        	point_tag = 0x02;
        }
        
        buffer.put(point_tag);
        
        return buffer.array();
	}
	
	private byte[] getCommandBytes(){
		ArrayList<Byte> commandList = new ArrayList<>();
		//1.命令码
		commandList.add(commandMode);
		//2.灯光码
		commandList.add(ledLight);
		//3.灯光位置 0x0A为广播 
		if(whichLight==0x0A){
			// 0x0A goes into the content as 0x00. For example, whichLight 0x0A with switchMode
			// 0x01 and the rest unset gives {0x04, 0x02, 0x00, 0x01} and point tag 0x01.
			commandList.add((byte) 0x00);
		}else{
			commandList.add(whichLight);
		}
		
		//4.开关情况
		commandList.add(switchMode);
		commandList.add(led_rate);
		commandList.add(led_random_number);
		
		// Dropping 0xFF bytes lets led_rate and led_random_number be left out when unset.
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
