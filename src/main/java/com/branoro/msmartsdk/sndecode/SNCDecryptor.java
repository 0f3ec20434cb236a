package com.branoro.msmartsdk.sndecode;

/**
 * Decodes the SN code of an appliance's QR code: the 40 characters are the SN (32) and its key
 * (8) shuffled by GlobalSettings.permutation; character i of the result is character
 * permutation[i] (1-based) of the code.
 */
public class SNCDecryptor {

	/**
	 * @param code   the code from the QR code
	 * @param strict true: a code that cannot be decoded is reported through hasError; false: it
	 *               throws IllegalArgumentException
	 */
	public DecryptionCode Decode(String code, boolean strict) {
		DecryptionCode result = new DecryptionCode();
		int length = GlobalSettings.permutation.length;
		if (code == null || code.length() != length) {
			String message = "SN code must have " + length + " characters";
			if (!strict) {
				throw new IllegalArgumentException(message);
			}
			result.setHasError(true);
			result.setErrorMessage(message);
			return result;
		}
		char[] iv = new char[length];
		for (int i = 0; i < length; i++) {
			iv[i] = code.charAt(GlobalSettings.permutation[i] - 1);
		}
		result.setIV(new String(iv));
		return result;
	}
}
