/*
 * Static byte-array helpers: zero padding to 16- or 64-byte blocks, XOR, concatenation, prefix
 * comparison, conversion between bytes and hex text, dotted IPv4 text and C-style array printing.
 * Each method is stateless and works only on its arguments.
 */
package com.branoro.msmartsdk.access.security.secsmarts.utils;

import android.annotation.SuppressLint;

public class SstUtil {
	
	/**
	 * 比较两个byte是否相等
	 */
	public static boolean compareBytes(byte[] src, byte[] desc) {
		// Compares only the first src.length bytes, so desc must be at least that long and its
		// extra bytes are ignored; an empty src yields true.
		boolean temp = true;
		for (int i = 0; i < src.length; i++) {
			if ((src[i] != desc[i])) {
				temp = false;
				break;
			}
			temp = true;
		}
		return temp;
	}

	/**
	 * SM4 Block填充
	 */
	public static byte[] sm4BlockPadding(byte[] src, String code) {
		// Pads with zeros to the next multiple of 16, e.g. 20 bytes leave remainder 4, giving 32;
		// an already aligned input is returned as the same array, not a copy.
		int residueBlockLength = src.length % 16;
		if (residueBlockLength != 0) {
			byte[] result = new byte[src.length + 16 - residueBlockLength];
			System.arraycopy(src, 0, result, 0, src.length);
			return result;
		} else {
			return src;
		}
	}

	/**
	 * SM3 Block填充
	 */
	public static byte[] sm3BlockPadding(byte[] src) {
		int residueBlockLength = src.length % 64;
		// A new zero-filled array is returned even when aligned; e.g. 70 bytes leave remainder 6,
		// so 58 zeros give 128.
		int residueLength = (residueBlockLength == 0) ? 0
				: (64 - residueBlockLength);
		byte[] result = new byte[src.length + residueLength];
		System.arraycopy(src, 0, result, 0, src.length);
		return result;
	}

	/**
	 * Bytes转HexString
	 */
	public static String bytesToHexString(byte[] src) {
		String stmp;
		StringBuilder sb = new StringBuilder("");
		if (src != null && src.length > 0) {
			for (int i = 0; i < src.length; i++) {
				// Masking with 0xFF maps the signed byte to 0..255; one digit is zero-padded, e.g.
				// 0x0A gives "0a".
				stmp = Integer.toHexString(src[i] & 0xFF);
				sb.append((stmp.length() == 1) ? "0" + stmp : stmp);
			}
			return sb.toString();
		} else {
			return null;
		}
	}

	/**
	 * 打印字节数据
	 */
	public static void printBytes(String description, byte[] bytes) {
		System.out.println("char " + description + "[" + bytes.length + "] = ");
		System.out.println("{");
		System.out.print("  ");
		int i = 1;
		String tmp = "";
		for (byte b : bytes) {
			// A zero high nibble makes toHexString give one digit, so a leading 0 is added.
			if ((b & 0xF0) == 0) {
				tmp = tmp + "0";
			}
			if (i == bytes.length)
				System.out.print("0x" + tmp + (Integer.toHexString(b & 0xFF)));
			else
				System.out.print("0x" + tmp + (Integer.toHexString(b & 0xFF)) + ", ");
			if (i % 16 == 0 && i != bytes.length) {
				System.out.println();
				System.out.print("  ");
			}
			if (i == bytes.length) {
				System.out.println();
			}
			i++;
			tmp = "";
		}
		System.out.println("}");
	}

	/**
	 * Byte转String
	 */
	public static String byte2String(byte b) {
		String tmp = "";
		if ((b & 0xF0) == 0) {
			tmp = tmp + 0;
			if ((b & 0x0F) == 0) {
				tmp = tmp + "0";
			} else {
				tmp = tmp + Integer.toHexString(b & 0x0F);
			}
		} else {
			tmp = tmp + Integer.toHexString(b & 0xFF);
		}
		return tmp;
	}
	
	/**
	 * Hex字符串转byte
	 * @param inHex 待转换的Hex字符串
	 * @return 转换后的byte
	 */
	@SuppressLint("DefaultLocale")
    public static byte[] hexStringToBytes(String inHex) {
		byte[] result = null;
		if (inHex == null || inHex.equals("")) {
			return result;
		}
		// Upper-casing lets lowercase digits match the table; max rounds down, dropping an odd
		// last character; e.g. "1a" gives (1 << 4) | 10 = 0x1A.
		inHex = inHex.toUpperCase();
		int max = inHex.length() / 2;
		char[] hexChars = inHex.toCharArray();
		result = new byte[max];
		for (int i = 0; i < max; i++) {
			result[i] = (byte) (("0123456789ABCDEF".indexOf(hexChars[i * 2]) << 4) | ("0123456789ABCDEF".indexOf(hexChars[i * 2 + 1])));
		}
		return result;
	}

	/**
	 * 异或两个byt
	 */
	public static byte[] oR(byte[] a, byte[] b) {
		if (a == null || b == null) {
			return null;
		} else {
			// Result length follows a, so b needs at least as many bytes.
			byte[] xor = new byte[a.length];
			for (int i = 0; i < a.length; i++) {
				xor[i] = (byte) (a[i] ^ b[i]);
			}
			return xor;
		}
	}
	
	/**
	 * 合并两个数组里面的byte
	 */
	public static byte[] mergeArray(byte[] array1, byte[] array2) {
		byte[] merge = new byte[array1.length + array2.length];
		System.arraycopy(array1, 0, merge, 0, array1.length);
		System.arraycopy(array2, 0, merge, array1.length, array2.length);
		return merge;
	}
	
	/**
	 * 获取到IP的字符串，如192.168.1.9
	 */
	public static String ipByesToIpStr(byte[] ipData) {
		// Reads only the first four bytes, each shown in decimal as 0..255.
		return (ipData[0] & 0xFF) + "." + (ipData[1] & 0xFF) + "." + (ipData[2] & 0xFF) + "." + (ipData[3] & 0xFF);
	}

}
