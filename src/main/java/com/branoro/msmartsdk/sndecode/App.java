/*
 * Turns an encrypted SN into the full SN, padding 22-character input and decoding anything else.
 */
package com.branoro.msmartsdk.sndecode;

public class App {
	/**
	 * @param encryptedSN
	 *            加密的SN
	 * @return 返回完整的SN
	 */
	public static String getApplianceSn(String encryptedSN) {

        // A 22-character input gets six zeros before and four after, giving 32 characters.
        String decryptedStr = (encryptedSN.length() == 22) ? "000000"+encryptedSN+"0000" : new SNCDecryptor().Decode(encryptedSN, true).getValue();

        return decryptedStr;
	}

}
