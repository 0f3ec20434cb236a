package com.branoro.msmartsdk.b2blibs.common;

import android.net.wifi.ScanResult;

import java.io.Serializable;

/**
 * 热点信息Bean
 */
public class ScanResultBean implements Serializable {

    /**
     * The network name.
     */
    public String SSID;
    /**
     * Address of the access point.
     */
    public String BSSID;
    /**
     * Describes the authentication, key management, and encryption schemes
     * supported by the access point.
     */
    public String capabilities;
    /**
     * The detected signal level in dBm, also known as the RSSI.
     */
    public int level;
    /**
     * The primary 20 MHz frequency (in MHz) of the channel
     */
    public int frequency;
	
	/**
	 * Copies only five String and int fields, so the bean can be serialized although ScanResult is
	 * not; a null argument throws.
	 */
	public ScanResultBean(ScanResult scanResult) {
		this.SSID = scanResult.SSID;
		this.BSSID = scanResult.BSSID;
		this.capabilities = scanResult.capabilities;
		this.frequency = scanResult.frequency;
		this.level = scanResult.level;
	}
	public String getBSSID() {
		return BSSID;
	}
	public String getSSID() {
		return SSID;
	}
	public String getCapabilities() {
		return capabilities;
	}
	public int getFrequency() {
		return frequency;
	}
	public int getLevel() {
		return level;
	}
	
	/**
	 * Output includes the identity hash code, so two beans with equal fields print differently.
	 */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("ScanResultBean{");
		sb.append(" BSSID='").append(BSSID).append('\'');
		sb.append(" | ");
		sb.append(" SSID='").append(SSID).append('\'');
		sb.append(" | ");
		sb.append(" capabilities='").append(capabilities).append('\'');
		sb.append(" | ");
		sb.append(" level=").append(level);
		sb.append(" | ");
		sb.append(" frequency=").append(frequency);
		sb.append(" | ");
		sb.append(" this=").append(super.toString());
		sb.append('}');
		return sb.toString();
	}
}
