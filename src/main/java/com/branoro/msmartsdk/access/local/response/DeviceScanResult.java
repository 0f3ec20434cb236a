/*
 * Decodes a device discovery broadcast body by walking a fixed layout with a running offset. Each
 * field is read only when enough bytes remain, so a short packet leaves later fields at their
 * defaults. The offset still advances by each field's width. Exceptions are caught and the partly
 * filled result is returned. If an SSID was read and the device type is 0, the type is derived
 * from the SSID.
 */
package com.branoro.msmartsdk.access.local.response;

import android.text.TextUtils;

import com.branoro.msmartsdk.access.common.WifiDatagram;
import com.branoro.msmartsdk.common.utils.Util;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.Arrays;

/**
 * <p> 
 * 函数名：广播发现的结果
 * </p>
 *
 */
public class DeviceScanResult extends DeviceDataResult implements Serializable {

    /**
     * <p>设备标识类型[空]</p>
     **/
    public static final int DEFAULT_TYPE = -1;

    /**
     * <p>SDK标识</p>
     **/
    public static final int IDENTIFICATION_TYPE_SDK = 1;

    /**
     * <p>设备标识</p>
     **/
    public static final int IDENTIFICATION_TYPE_DEVICE = 0;

    /**
     * <p>设备标识超时时间[空]</p>
     **/
    public static final int DEFAULT_TIMEOUT = 0;

    /**
     * <p>第一代配网</p>
     **/
    public static final int CONFIGURATION_TYPE_FIRST_GENERATION = 0;

    /**
     * <p>第二代配网</p>
     **/
    public static final int CONFIGURATION_TYPE_SECOND_GENERATION = 1;

    /**
     * <p>第三代配网</p>
     **/
    public static final int CONFIGURATION_TYPE_THIRD_GENERATION = 2;
    private String deviceIp;
    private int devicePort;
    private String deviceSn;
    private String deviceSsid;
    private int identificationType = DEFAULT_TYPE; //bit4 0:设备　1：sdk
    private int identificationTimeOut = DEFAULT_TIMEOUT; //bit0～3
    private byte[] identificationReserve; //Reserved
    private byte protocolCode; //协议代码
    private byte[] functionReserve; //功能预留
    private int manufacturerCode; //厂商代码
    private byte deviceType; //设备类型
    private short deviceSubType; //设备子类型
    private byte[] deviceMac; //设备MAC
    private String protocolVersion; //协议版本
    private boolean serverConnected; //服务器是否连接 0: close 1: open
    private int maxTcpCount; //最大已经服务个数
    private int currentTcpCount; //当前已经服务个数
    private String randomCode; //随机码
    private byte[] reserve; //保留字
    private String deviceID;
    /**
     * Remains 0 when the packet is too short to contain it.
     */
    private int udpVersion = 0;

    public String getDeviceIP() {
        return deviceIp;
    }

    /**
     * <p>获取设备端口</p>
     *
     * @return 设备端口
     **/
    public int getDevicePort() {
        return devicePort;
    }

    /**
     * <p>获取设备SN</p>
     *
     * @return 设备SN
     **/
    public String getDeviceSN() {
        return deviceSn;
    }

    public String getDeviceSSID() {
        return deviceSsid;
    }

    /**
     * <p>设置设备ID</p>
     *
     * @param deviceID
     */
    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    /**
     * <p>获取设备ID</p>
     *
     * @return
     */
    public String getDeviceID() {
        return deviceID;
    }

    /**
     * <p>获取10进制设备ID</p>
     * <p>12位的设备ID按16进制转换为10进制，其他长度原样返回</p>
     *
     * @return
     */
    public String getDecDeviceID() {
        // deviceID must be set before calling; a 12-character ID is converted from hex to decimal.
        return deviceID.length() == 12 ? Util.hexToDecString(deviceID) : deviceID;
    }

    /**
     * <p>获取设备标识类型</p>
     *
     * @return {@link #IDENTIFICATION_TYPE_DEVICE} {@link #IDENTIFICATION_TYPE_SDK}
     **/
    public int getIdentificationType() {
        return identificationType;
    }

    /**
     * <p>获取设备标识超时时间</p>
     **/
    public int getIdentificationTimeOut() {
        return identificationTimeOut;
    }

    /**
     * <p>获取设备标识保留字</p>
     *
     * @return identificationReserve
     **/
    public byte[] getIdentificationReserve() {
        return identificationReserve;
    }

    /**
     * <p>获取协议代码</p>
     *
     * @return protocolCode
     **/
    public byte getProtocolCode() {
        return protocolCode;
    }

    /**
     * <p>获取功能预留</p>
     *
     * @return functionReserve
     **/
    public byte[] getFunctionReserve() {
        return functionReserve;
    }

    /**
     * <p>获取厂商代码</p>
     **/
    public int getManufacturerCode() {
        return manufacturerCode;
    }

    /**
     * <p>获取设备类型</p>
     *
     * @return {@link #getDeviceType()}
     **/
    public byte getDeviceType() {
        return deviceType;
    }

    /**
     * <p>获取设备子类型</p>
     *
     * @return {@link #getDeviceSubType()}
     **/
    public short getDeviceSubType() {
        return deviceSubType;
    }

    /**
     * <p>获取MAC</p>
     *
     * @return {@link #getDeviceMAC()}
     **/
    public byte[] getDeviceMAC() {
        return deviceMac;
    }

    /**
     * <p>获取协议版本</p>
     *
     * @return {@link #getProtocolVersion()}
     **/
    public String getProtocolVersion() {
        return protocolVersion;
    }

    /**
     * <p>是否连接到服务器</p>
     */
    public boolean isServerConnected() {
        return serverConnected;
    }

    /**
     * <p>获取最大TCP服务个数</p>
     *
     * @return {@link #getMaxTcpCount()}
     */
    public int getMaxTcpCount() {
        return maxTcpCount;
    }

    /**
     * <p>获取当前TCP服务应用数量</p>
     *
     * @return {@link #getCurrentTcpCount()}
     */
    public int getCurrentTcpCount() {
        return currentTcpCount;
    }

    /**
     * <p>获取当前设备的支持UDP的版本</p>
     *
     * @return {@link #getUdpVersion()}
     */
    public int getUdpVersion() {
        return udpVersion;
    }

    /**
     * <p>获取随机码</p>
     */
    public String getRandomCode() {
        return randomCode;
    }

    /**
     * <p>获取保留字</p>
     *
     * @return {@link #getReserve()}
     */
    public byte[] getReserve() {
        return reserve;
    }

    /**
     * <p>函数UDP广播包解析</p>
     *
     * @param data UDP广播数据包
     * @return DeviceScanResult {@link DeviceScanResult}
     */
    public static DeviceScanResult parseDataBytes(byte[] data) {
        // Null gives null; any other input, even an empty array, gives a result object.
        if (data == null) return null;
        DeviceScanResult result = new DeviceScanResult();
        try {
            // Field starts: IP 0, port 4, SN 8, SSID length 40, SSID 41. With a 4-byte SSID the
            // rest follow at 45 (identification), 49 (UDP version), 53 (protocol code), 57
            // (manufacturer), 59 (type), 61 (subtype), 67 (MAC), 73 (version), 79 (server), 80
            // (TCP counts), 82 (random code) and 98 (reserve), 102 bytes in all.
            int offset = 0;
            int length = data.length;
            if (length >= offset + 4) {
                result.deviceIp = InetAddress.getByAddress(new byte[]{data[offset + 3], data[offset + 2], data[offset + 1],
                        data[offset + 0]}).getHostAddress();
            }
            offset += 4;

            if (length >= offset + 4) {
                byte[] portBytes = Arrays.copyOfRange(data, offset, offset + 4);
                result.devicePort = Util.bytesToInt(portBytes);
            }

            offset += 4;
            if (length >= offset + 32) {
                byte[] sn = Arrays.copyOfRange(data, offset, offset + 32);
                // Decoded with the default charset; any padding within the 32 bytes stays in the
                // string.
                result.deviceSn = new String(sn);
            }

            offset += 32;
            // Skip the SSID length byte; it is read back at offset - 1.
            offset += 1;
            if (length >= offset) {
                byte ssisLength = data[offset - 1];
                if (length >= offset + ssisLength) {
                    byte[] ssid = Arrays
                            .copyOfRange(data, offset, offset + ssisLength);
                    result.deviceSsid = new String(ssid);
                }
                // Moves past the SSID only when the length byte was present.
                offset = offset + ssisLength;
            }

            if (length >= offset + 1) {
                byte temp = data[offset];
                // Example: byte 0x1A gives type 1 (SDK) and timeout 10.
                result.identificationType = (temp >> 4) & 1;
                result.identificationTimeOut = temp & 0xf;
            }

            offset += 1;
            if (length >= offset + 3) {
                result.identificationReserve = Arrays.copyOfRange(data, offset, offset + 3);
            }

            offset += 3;
            if (length >= offset + 4) {
                result.udpVersion = Util.bytesToInt(Arrays.copyOfRange(data, offset, offset + 4));
            }

            offset += 4;
            if (length >= offset + 1) {
                result.protocolCode = data[offset];
            }

            offset += 1;
            if (length >= offset + 3) {
                result.functionReserve = Arrays.copyOfRange(data, offset, offset + 3);
            }

            offset += 3;
            if (length >= offset + 2) {
                // The two code bytes are padded with two zero bytes before Util.bytesToInt
                // converts them.
                byte[] manufacturcode = new byte[4];
                manufacturcode[0] = data[offset];
                manufacturcode[1] = data[offset + 1];
                manufacturcode[2] = (byte) 0x00;
                manufacturcode[3] = (byte) 0x00;
                result.manufacturerCode = Util.bytesToInt(manufacturcode);
            }

            offset += 2;
            if (length >= offset + 2) {
                // The field is two bytes wide but only its first byte is stored.
                result.deviceType = data[offset];
            }

            offset += 2;
            if (length >= offset + 6) {
                // A six-byte block whose first two bytes form the subtype through
                // Util.byteToShort.
                byte[] subTypeBytes = new byte[2];
                subTypeBytes[0] = data[offset];
                subTypeBytes[1] = data[offset + 1];
                result.deviceSubType = Util.byteToShort(subTypeBytes);
            }

            offset += 6;
            if (length >= offset + 6) {
                result.deviceMac = Arrays.copyOfRange(data, offset, offset + 6);
            }

            offset += 6;
            if (length >= offset + 6) {
                result.protocolVersion = Util.bcd2Str(Arrays.copyOfRange(data, offset, offset + 6));
            }

            offset += 6;

            if (length >= offset + 1) {
                // Only the value exactly 1 counts as connected.
                result.serverConnected = data[offset] == 1;
            }

            offset += 1;
            if (length >= offset + 2) {
                // Stored as signed bytes, so raw values above 127 read as negative.
                result.maxTcpCount = data[offset];
                result.currentTcpCount = data[offset + 1];
            }

            offset += 2;
            if (length >= offset + 16) {
                // The 16 bytes become a hex string via Util.bytesToHexString.
                result.randomCode = Util.bytesToHexString(Arrays.copyOfRange(data, offset, offset + 16));
            }
            offset += 16;
            if (length >= offset + 4) {
                result.reserve = Arrays.copyOfRange(data, offset, offset + 4);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even after a caught exception, using whatever SSID and type were parsed.
        if(!TextUtils.isEmpty(result.getDeviceSSID()) && result.getDeviceType() == 0x00){
            /**<p>设备类型为0时，依据SSID推断设备类型</p>**/
            result.deviceType = Util.getDeviceTypeFromSSID(result.getDeviceSSID());
        }

        return result;
    }

    @Override
    public DeviceScanResult parseDataBytes(WifiDatagram datagram) {
        return parseDataBytes(datagram.getBody());
    }

    @Override
    public String toString() {
        return "DeviceScanResult{" +
                ", deviceSSID='" + deviceSsid + '\'' +
                ", deviceID='" + deviceID + '\'' +
                ", deviceSN='" + deviceSn + '\'' +
                ", deviceType=" + deviceType +
                ", protocolVersion=" + protocolVersion +
                ", deviceMAC='" + deviceMac + '\'' +
                ", udpVersion='" + udpVersion + '\'' +
                ", randomCode='" + randomCode + '\'' +
                ", deviceIP=" + deviceIp +
                ", devicePort=" + devicePort +
                "} " + super.toString();
    }
}
