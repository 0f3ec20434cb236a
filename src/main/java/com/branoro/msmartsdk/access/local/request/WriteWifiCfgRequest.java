/*
 * Encodes router settings as three header bytes (encryption type, SSID length, password length),
 * followed by SSID and password bytes in the platform default charset.
 */
package com.branoro.msmartsdk.access.local.request;

/**
 * <p>
 * 写路由配置请求
 * 知识点：
 * <ul>
 *     <li>写设备的路由配置
 * </ul>
 * </p>
 *
 */
public class WriteWifiCfgRequest {

    /**
     * app下设置的路由器名称
     */
    public String routerSSID;
    /**
     * app下设置的路由器wifi密码
     */
    public String routerPwd;
    /**
     * app下设置的路由器加密类型
     */
    public byte routerEncryptType;

    public WriteWifiCfgRequest(String routerSSID, String routerPwd, byte routerEncryptType) {
        this.routerSSID = routerSSID;
        this.routerPwd = routerPwd;
        this.routerEncryptType = routerEncryptType;
    }

    public String getRouterSSID() {
        return routerSSID;
    }

    public void setRouterSSID(String routerSSID) {
        this.routerSSID = routerSSID;
    }

    public String getRouterPwd() {
        return routerPwd;
    }

    public void setRouterPwd(String routerPwd) {
        this.routerPwd = routerPwd;
    }

    public byte getRouterEncryptType() {
        return routerEncryptType;
    }

    public void setRouterEncryptType(byte routerEncryptType) {
        this.routerEncryptType = routerEncryptType;
    }

    /**
     * Convert writer wifi configuration to data
     *
     * @return byte[] the data, or null if SSID or password is null
     */
    public byte[] toBytes() {
        byte[] data = null;
        // Either string being null returns null; empty strings are encoded with zero lengths.
        if (routerSSID != null && routerPwd != null) {
            byte[] ssidBytes = routerSSID.getBytes();
            byte[] pwdBytes = routerPwd.getBytes();

            // Example: SSID "AP", password "1234", type 3 gives 9 bytes: 3, 2, 4, then
            // 'A','P','1','2','3','4'.
            data = new byte[ssidBytes.length + pwdBytes.length + 3];
            data[0] = routerEncryptType;
            // Lengths are cast to one byte each.
            data[1] = (byte) ssidBytes.length;
            data[2] = (byte) pwdBytes.length;

            //Append the SSID
            System.arraycopy(ssidBytes, 0, data, 3, ssidBytes.length);

            //Append password
            System.arraycopy(pwdBytes, 0, data, 3 + ssidBytes.length, pwdBytes.length);
        }

        return data;
    }
}
