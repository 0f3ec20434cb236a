/*
 * Derives every MQTT connection value of one device from its name, product key and secret. The
 * client id, the username and the signed password all build on the string productKey.deviceName,
 * and the broker host is built from the product key and the region. For example, key pk and name
 * dev give username dev&pk, client id pk.dev|securemode=3,signmethod=hmacsha1| and topics
 * /pk/dev/get and /pk/dev/update.
 */
package com.cysatro.smartsocket.mqtt;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Alibaba Cloud IoT device scheme: everything is derived from the device triple (device name,
 * product key, device secret). Plain TCP (securemode=3), password signed with HMAC-SHA1.
 * The broker port is 1883 unless the system property com.cysatro.smartsocket.mqtt.port says
 * otherwise.
 */
public class IotRule implements IIotRule {
    private static final String REGION = "cn-shanghai";
    private static final String SIGN_METHOD = "hmacsha1";

    private final String deviceName;
    private final String productKey;
    private final String deviceSecret;

    public IotRule(String deviceName, String productKey, String deviceSecret) {
        this.deviceName = deviceName;
        this.productKey = productKey;
        this.deviceSecret = deviceSecret;
    }

    @Override
    public String getMqttUri() {
        return "tcp://" + productKey + ".iot-as-mqtt." + REGION + ".aliyuncs.com:"
                + System.getProperty("com.cysatro.smartsocket.mqtt.port", "1883");
    }

    @Override
    public String getMqttClientId() {
        return clientId() + "|securemode=3,signmethod=" + SIGN_METHOD + "|";
    }

    @Override
    public String getMqttUsername() {
        return deviceName + "&" + productKey;
    }

    @Override
    public String getMqttPassword() {
        // The signed text is the three field names, each followed by its value, in this order and
        // with no separators, e.g. clientIdpk.devdeviceNamedevproductKeypk.
        String content = "clientId" + clientId() + "deviceName" + deviceName + "productKey" + productKey;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(deviceSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] sign = mac.doFinal(content.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : sign) {
                // Masking to 0..255 before formatting turns negative bytes into two lowercase hex
                // digits as well, so the 20-byte HMAC-SHA1 digest becomes 40 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // an empty secret cannot sign
            return "";
        }
    }

    @Override
    public String getMqttGetTopic() {
        return "/" + productKey + "/" + deviceName + "/get";
    }

    @Override
    public String getMqttUpdateTopic() {
        return "/" + productKey + "/" + deviceName + "/update";
    }

    private String clientId() {
        return productKey + "." + deviceName;
    }
}
