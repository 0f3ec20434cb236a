/*
 * Holds a decrypted value, its key and an error flag with a message. The value and key are set
 * directly or together through setIV, which splits a 40-character string into a 32-character value
 * and an 8-character key; getIV joins them back. getSN and getCVV slice the value into its first
 * 28 and last 4 of 32 characters.
 */
package com.branoro.msmartsdk.sndecode;

/**
 * 解密后密钥和值.
 *
 */
public class DecryptionCode {
	/**
	 * 解密值.
	 */
	private String value;

	/**
	 * 密钥.
	 */
	private String key;

	/**
	 * 是否含有错误.
	 */
	private boolean hasError;

	/**
	 * 错误消息.
	 */
	private String errorMessage;


	/**
	 * 获取 解密值.
	 */
	public String getValue() {
		return value;
	}

	/**
	 * 设置 解密值.
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * 获取 密钥.
	 */
	public String getKey() {
		return key;
	}

	/**
	 * 设置 密钥.
	 */
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * 获取 值与KEY的组合.
	 */
	public String getIV() {
		// If either field is still null, string concatenation puts the text "null" in its place.
		return value + key;
	}

	/**
	 * 设置 值与KEY的组合, 前32位为值, 后8位为密钥.
	 * 
	 */
	public void setIV(String value) {
		// Any length other than 40 is rejected before either field changes.
		if (value.length() != 40) {
			throw new IllegalArgumentException("Length incorrect!");
		}

		this.value = value.substring(0, 32);
		this.key = value.substring(32, 40);
	}

	/**
	 * Throws if the value is null or shorter than 28 characters.
	 */
	public String getSN() {
		return this.value.substring(0, 28);
	}

	/**
	 * Needs a value of at least 32 characters.
	 */
	public String getCVV() {
		return this.value.substring(28, 32);
	}

	/**
	 * 是否含有错误
	 * 
	 */
	public boolean isHasError() {
		return hasError;
	}

	public void setHasError(boolean value) {
		hasError = value;
	}

	/**
	 * 错误消息.
	 * 
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String value) {
		errorMessage = value;
	}
}
