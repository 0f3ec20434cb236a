/*
 * Runs a native smart-connect broadcast of the current Wi-Fi credentials plus a short custom
 * payload. The constructor loads the native library and creates the connector. initWifiInfo reads
 * the SSID, the IP with the SDK port, and the access point's BSSID and security mode. After
 * setPassword, startElian derives a random code, builds the payload and starts broadcasting until
 * stopElian. startElian needs a successful initWifiInfo first, since it reads ipPort and bssid set
 * there.
 */
package com.mediatek.elian;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.branoro.msmartsdk.business.internal.config.DeviceRandomCodeManager;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import java.util.List;

public class ElianManager {
	private final String logTag = "ElianManager";
	private final byte modeVer4 = 0;
	private final byte modeVer2 = 1;
	private final byte modeVer3 = 2;
	/**
	 * Security codes stored in authMode by initWifiInfo; in this class they are only logged.
	 */
	private byte authWep = 0;
	private byte authReserved1 = 1;
	private byte authReserved2 = 2;
	private byte authWpaEap = 3;
	private byte authWpaPsk = 4;
	private byte authReserved5 = 5;
	private byte authWpa2Eap = 6;
	private byte authWpa2Psk = 7;
	private byte authWpaWpa2Eap = 8;
	private byte authWpaWpa2Psk = 9;
	private ElianNative nativeConnector = null;/* smart connect */
	private Context						appContext			= null;
	private int libVersion;
	private int protocalVersion;
	private boolean running = false;
	private byte versionMode = 0;
	private String ssid = null;
	private String bssid = null;
	private String password = null;
	private String customData = null;
	private String randomString;
	private String ipPort = null;
	private byte authMode = authWep;
	private ElianManager(){
		
	}
	public ElianManager(Context context) {
		this.appContext = context.getApplicationContext();
		ElianNative.LoadLib();
		nativeConnector = new ElianNative();
		libVersion = nativeConnector.GetLibVersion();
		protocalVersion = nativeConnector.GetProtoVersion();
		LogUtils.d(logTag, "3 mVerLib:" + libVersion + " mVerProto:" + protocalVersion);
	}
	
	public void setPassword(String password){
		this.password = password;
	}
	
	public String getPassword(){
		return password;
	}
	
	public String getSSID(){
		return ssid;
	}
	
	public String getRandomString(){
		return randomString;
	}
	
	public boolean initWifiInfo() {

		final WifiManager mywifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
		
		if(!mywifiManager.isWifiEnabled()){
			return false;
		}
		
		int ipInt;
		WifiInfo wifiinfo = mywifiManager.getConnectionInfo();
		ssid = wifiinfo.getSSID();

		if (ssid.length() == 0) { // 0的时候无需连接

			return false;

		}
		ipInt = wifiinfo.getIpAddress();
		StringBuilder sb = new StringBuilder();
		sb.append(ipInt & 0xFF).append(".");
		sb.append((ipInt >> 8) & 0xFF).append(".");
		sb.append((ipInt >> 16) & 0xFF).append(".");
		sb.append((ipInt >> 24) & 0xFF);
		ipPort = sb.toString()+":"+MSmartSDK.getInstance().getPort();
		
		// Android reports decodable SSIDs wrapped in quotes; stripping them lets the name match
		// the unquoted ScanResult.SSID below.
		if (ssid.startsWith("\"") && ssid.endsWith("\"")) {

			ssid = ssid.substring(1, ssid.length() - 1);

		}

		List<ScanResult> results = mywifiManager.getScanResults();

		int rsize = results.size();

		for (int i = 0; i < rsize; i++) {

			ScanResult result = results.get(i);

			if (ssid.equals(result.SSID)) {
				bssid = result.BSSID;
				boolean isWPAPSK = result.capabilities.contains("WPA-PSK");
				boolean isWPA2PSK = result.capabilities.contains("WPA2-PSK");
				boolean isWPAEAP = result.capabilities.contains("WPA-EAP");
				boolean isWPA2EAP = result.capabilities.contains("WPA2-EAP");
				boolean isWEP = result.capabilities.contains("WEP");

				// WEP wins first, then combined WPA/WPA2 before WPA2 before WPA, PSK before EAP;
				// an open network sets authWep and keeps scanning, so a later entry with the same
				// SSID can still overwrite bssid and mode.
				if (isWEP) {

					authMode = authWep;

					break;

				} else if (isWPAPSK && isWPA2PSK) {

					authMode = authWpaWpa2Psk;

					break;

				} else if (isWPA2PSK) {

					authMode = authWpa2Psk;

					break;

				} else if (isWPAPSK) {

					authMode = authWpaPsk;

					break;

				} else if (isWPAEAP && isWPA2EAP) {

					authMode = authWpaWpa2Eap;

					break;

				} else if (isWPA2EAP) {

					authMode = authWpa2Eap;

					break;

				} else if (isWPAEAP) {

					authMode = authWpaEap;

					break;

				} else {

					authMode = authWep;

				}
			}

		}
		
		return true;

	}
	
	public void startElian(){
		// A second start while running returns at once; stopElian clears the flag.
		if (running) {
			return;

		}

		running = true;

		if (nativeConnector == null) {
			nativeConnector = new ElianNative();
		}

		// synchnization mode
		if (versionMode == modeVer4) {
			// versionMode starts at 0 and is not reassigned in this class, so this branch with
			// flags (0, 1) is the one that runs.
			LogUtils.d(logTag, "VER_4");
			nativeConnector.InitSmartConnection(null, 0, 1);

		} else if (versionMode == modeVer2) {
			nativeConnector.InitSmartConnection(null, 1, 0);

		} else {
			// version3 broadcast messages
			nativeConnector.InitSmartConnection(null, 1, 1);

		}

			// The code depends on bssid and password, so initWifiInfo and setPassword must come
			// first.
			int randomCodes[] = DeviceRandomCodeManager.getInstance().getRandomCode(bssid, password);
			this.randomString = DeviceRandomCodeManager.getInstance().convertRandomArrayToString(randomCodes);
			
		String ipp = ipPort;
		// Only the first four characters enter the payload; a shorter random string throws here.
		String part2 = randomString.substring(0, 4);
		customData = ipp + ":" + part2;

		LogUtils.d(logTag, "mSSID:" + ssid + " mPassword:***" + " mCustom:" + customData + " mAuthMode:"
				+ authMode);

		byte[] buf1 = ipp.getBytes();

		// Unlike the logged customData, the buffer puts a zero byte between address and colon: a
		// 16-byte ipPort with four ASCII characters gives 16 + 1 + 1 + 4 = 22 bytes.
		byte[] buf2 = new byte[]{0};

		byte[] buf3 = ":".getBytes();

		byte[] buf5 = part2.getBytes();
		byte[] buf = new byte[buf1.length + buf2.length + buf3.length + buf5.length];

		System.arraycopy(buf1, 0, buf, 0, buf1.length);

		System.arraycopy(buf2, 0, buf, buf1.length, buf2.length);

		System.arraycopy(buf3, 0, buf, buf1.length + buf2.length, buf3.length);

		System.arraycopy(buf5, 0, buf, buf1.length + buf2.length + buf3.length, buf5.length);

		nativeConnector.StartSmartConnection(ssid, password, buf);
		
	}
	
	public void stopElian() {
		
		// Clearing running lets startElian run again; a null connector is recreated so
		// StopSmartConnection has a target.
		running = false;
		running = false;

		if (nativeConnector == null) {
			nativeConnector = new ElianNative();
		}
		nativeConnector.StopSmartConnection();

	}
}
