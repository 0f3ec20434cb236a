/*
 * Checks rules of the SDK that need no cloud or network: how a request's sign is computed, how LAN
 * frames are built, verified and parsed back, how an SSID label is matched, how a QR code's
 * scrambled SN is decoded, how the two JSON reply forms are read, and which server codes send the
 * gateway layer to log in again. Each test calls the SDK's helpers directly and compares their
 * output with values rebuilt in the test itself, such as a SHA-256 digest or an MD5 tail.
 */
package com.branoro.msmartsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.branoro.msmartsdk.access.DeviceListB2B;
import com.branoro.msmartsdk.access.JsonResolverB2B;
import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.cloud.JsonResolver;
import com.branoro.msmartsdk.access.cloud.response.UserLoginIDResult;
import com.branoro.msmartsdk.b2blibs.viewmodel.GatewayVM;
import com.branoro.msmartsdk.business.internal.config.DeviceMLCConfigHelper;
import com.branoro.msmartsdk.access.cloud.request.RequestContext;
import com.branoro.msmartsdk.access.common.UartDatagram;
import com.branoro.msmartsdk.access.common.WifiDatagram;
import com.branoro.msmartsdk.common.network.http.HttpRequest;
import com.branoro.msmartsdk.b2blibs.viewmodel.Utility;
import com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils;
import com.branoro.msmartsdk.sndecode.DecryptionCode;
import com.branoro.msmartsdk.sndecode.SNCDecryptor;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * The rules every cloud and LAN job rests on: request signing and the LAN frames.
 */
@RunWith(RobolectricTestRunner.class)
public class MSmartSdkRulesTest {

    /**
     * BigInteger drops leading zero bytes, so %064x pads the hex back to the 64 digits a 32-byte
     * digest needs; a hash beginning 0x00 0x1f would otherwise print as 62 digits starting "1f".
     */
    private static String sha256(String text) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%064x", new BigInteger(1, hash));
    }

    @Test
    public void requestsAreSignedOverPathSortedParamsAndAppKey() throws Exception {
        // The app key is set on the SDK-wide context and closes every signed string checked below.
        SDKContext.getInstance().setAppKey("YOUR_APP_KEY");
        HttpRequest request = new HttpRequest("iot.example", "/v1/user/login");
        request.addRequestParam("stamp", "20260101120000");
        request.addRequestParam("appId", "YOUR_APP_ID");
        request.addRequestParam("nick", "");
        // Building the RequestContext is what writes "sign" into the request's params; the object
        // itself is not kept.
        new RequestContext<Void>(request, null, RequestContext.METHOD_HTTPS_POST);
        // The path comes first, then the params sorted by name (appId, nick, stamp); the empty
        // nick adds nothing between its two separators, which is where the "&&" comes from, and
        // the app key follows the last value with no separator.
        assertEquals(sha256("/v1/user/loginappId=YOUR_APP_ID&&stamp=20260101120000YOUR_APP_KEY"),
                request.getRequestParams().get("sign"));

        // with a JSON sign string: its fields are signed too and the query leaves the path
        HttpRequest transmit = new HttpRequest("iot.example", "/v1/app2base/data/transmit?cmd=1");
        transmit.addRequestParam("sessionId", "s1");
        // The extra argument is a JSON sign string: its applianceId joins the request's own
        // sessionId in name order, and "?cmd=1" is cut from the path before signing.
        new RequestContext<Void>(transmit, null, RequestContext.METHOD_HTTPS_POST, "{\"applianceId\":\"77\"}");
        assertEquals(sha256("/v1/app2base/data/transmitapplianceId=77&sessionId=s1YOUR_APP_KEY"),
                transmit.getRequestParams().get("sign"));
    }

    @Test
    public void lanDatagramsFrameSignAndEncryptTheirBody() {
        // Encodes a three-byte body as a query frame for device type 0xAC with message id 5; its
        // bytes are read back through getRawDataBytes.
        UartDatagram uart = UartDatagram.encodeDataBytes(new byte[]{0x41, 0x01, 0x02}, UartDatagram.MSG_TYPE_DEV_QUERY, (byte) 0xAC, (byte) 5);
        byte[] uartBytes = uart.getRawDataBytes();
        assertEquals((byte) 0xAA, uartBytes[0]);
        // Every byte after the leading 0xAA is summed as a signed Java byte and only the low 8
        // bits are checked, so the sum must be a multiple of 256: a total of 512 passes, 513
        // fails.
        int sum = 0;
        for (int i = 1; i < uartBytes.length; i++) {
            sum += uartBytes[i];
        }
        assertEquals(0, sum & 0xff);

        // Wraps the UART bytes in a LAN frame of message type 0x20 with message id 4242 and the
        // device id given as a decimal string; both trailing flags are true.
        WifiDatagram datagram = WifiDatagram.buildDatagram(uartBytes, (short) 0x20, 4242, "1099511627775", true, true);
        byte[] frame = datagram.toBytes();
        assertEquals(0x5A, frame[0]);
        assertEquals(0x5A, frame[1]);
        // the body travels encrypted, and the last 16 bytes sign all before them
        assertFalse(Arrays.equals(uartBytes, Arrays.copyOfRange(frame, 40, 40 + uartBytes.length)));
        // The 16-byte tail must equal emd5WithoutKey over every byte before it, so any change to
        // header or body changes the tail.
        assertArrayEquals(EncodeAndDecodeUtils.getInstance().emd5WithoutKey(Arrays.copyOfRange(frame, 0, frame.length - 16)),
                Arrays.copyOfRange(frame, frame.length - 16, frame.length));

        // Parsing is expected to recover type, message id and device id, and to hand back the
        // decrypted UART frame as its body, which fromDataBytes reads back into the original type,
        // device type and body bytes.
        WifiDatagram parsed = WifiDatagram.parseDataBytes(frame);
        assertEquals((short) 0x20, parsed.getMsgType());
        assertEquals(4242, parsed.getMsgID());
        assertEquals("1099511627775", parsed.getDevID());
        UartDatagram back = UartDatagram.fromDataBytes(parsed.getBody());
        assertEquals(UartDatagram.MSG_TYPE_DEV_QUERY, back.getMsgType());
        assertEquals((byte) 0xAC, back.getDeviceType());
        assertArrayEquals(new byte[]{0x41, 0x01, 0x02}, back.getBody());

        // A frame cut to 45 bytes must give null rather than throw.
        assertNull(WifiDatagram.parseDataBytes(Arrays.copyOf(frame, 45)));
    }

    @Test
    public void multicastConfigurationTakesAnSsidPatternOrTheSsidItself() {
        // a label's SSID ending in xxxx stands for any appliance of its type, else for that SSID only
        assertTrue(DeviceMLCConfigHelper.isSameDeviceType("vendor_ac_xxxx", "vendor_ac_0052"));
        assertFalse(DeviceMLCConfigHelper.isSameDeviceType("vendor_ac_xxxx", "vendor_16_0052"));
        // A label with no xxxx ending must match the whole SSID, ignoring case, so a different
        // last digit fails; an empty label matches nothing.
        assertTrue(DeviceMLCConfigHelper.isSameDeviceType("vendor_ac_0052", "VENDOR_AC_0052"));
        assertFalse(DeviceMLCConfigHelper.isSameDeviceType("vendor_ac_0052", "vendor_ac_0053"));
        assertFalse(DeviceMLCConfigHelper.isSameDeviceType("", "vendor_ac_0052"));
    }

    @Test
    public void qrCodeSnGivesTheApplianceModel() {
        // the 40-character code of a QR code is the SN (32) and its key (8) shuffled by the table
        String iv = "0000AC11103B1234567890ABCDEFGHIJK1L2M3N4";
        int[] table = {22, 11, 34, 5, 19, 27, 4, 20, 35, 3, 15, 21, 16, 26, 8, 37, 33, 6, 31,
                29, 28, 39, 14, 36, 32, 9, 25, 18, 10, 17, 38, 30, 24, 7, 13, 2, 12, 1, 40, 23};
        char[] code = new char[40];
        // Scrambles iv into code: character i of iv goes to position table[i] - 1, the table's
        // entries being 1-based positions 1 to 40, each used once; Decode has to undo this to give
        // back the 32-character value and the 8-character key.
        for (int i = 0; i < 40; i++) {
            code[table[i] - 1] = iv.charAt(i);
        }
        // Decode is called with true as its second argument in both calls here; only the error
        // flag is checked on the short input.
        DecryptionCode decoded = new SNCDecryptor().Decode(new String(code), true);
        assertEquals("0000AC11103B1234567890ABCDEFGHIJ", decoded.getValue());
        assertEquals("K1L2M3N4", decoded.getKey());
        // getDviceModel takes the scrambled code from the URL's cd parameter, whatever the other
        // parameters around it.
        assertEquals("ac03b12345", Utility.getDviceModel("http://qrcode.vendor.example/?type=0000AC&cd=" + new String(code) + "&v=1"));
        // the b2b layer's QR code info: SSID (its last 13 characters), type, and the model without the type
        assertArrayEquals(new String[]{"midea_ac_1234", "ac", "03b12345"}, com.branoro.msmartsdk.b2blibs.viewmodel.DeviceVM.getInstance()
                .getDeviceCodeInfo("http://qrcode.vendor.example/?type=0000AC&v=1&cd=" + new String(code) + "&s=0000midea_ac_1234"));
        // a short code is the SN's middle part, padded
        assertEquals("001103b123", Utility.getDviceModel("cd=AC11103B1234567890ABCD"));
        // Input shorter than the 40-character form is reported through isHasError instead of an
        // exception.
        assertTrue(new SNCDecryptor().Decode("too-short", true).isHasError());
    }

    @Test
    public void repliesOfBothFormsAndTheServerCodesTheyCarry() throws Exception {
        JsonResolver<UserLoginIDResult> v1 = new JsonResolver<>(UserLoginIDResult.class);
        // The v1 form reads the typed object from "result" when errorCode is 0, and isSuccess then
        // reports true.
        assertEquals("ab12", v1.resolverHttpRespData("{\"errorCode\":0,\"msg\":\"\",\"result\":{\"loginId\":\"ab12\"}}").loginId);
        assertTrue(v1.isSuccess());
        // a refusal keeps the server's code and message, and its result as plain JSON (3101: tries left)
        Object refused = v1.resolverHttpRespData("{\"errorCode\":3101,\"msg\":\"password wrong\",\"result\":{\"leftCount\":2}}");
        assertFalse(v1.isSuccess());
        assertEquals(3101, v1.getErrorCode());
        assertEquals("password wrong", v1.getErrorMsg());
        // On a refusal the same call returns the raw JSONObject from "result" instead of the typed
        // class, so a caller must check isSuccess before casting.
        assertEquals(2, ((JSONObject) refused).getInt("leftCount"));
        try {
            // A success that carries "data" instead of "result" throws JSONException rather than
            // returning null.
            v1.resolverHttpRespData("{\"errorCode\":0,\"msg\":\"\",\"data\":{\"loginId\":\"ab12\"}}");
            fail("a v1 success needs its result");
        } catch (JSONException expected) {
        }

        JsonResolverB2B<DeviceListB2B> b2b = new JsonResolverB2B<>(DeviceListB2B.class);
        // The B2B form reads the typed object from "data", keeping the reply's lower-case field
        // names.
        DeviceListB2B list = b2b.resolverHttpRespData("{\"errorCode\":0,\"msg\":\"\",\"data\":{\"applianceinfos\":[{\"applianceid\":\"7\",\"onlinestatus\":\"1\"}]}}");
        assertEquals("7", list.applianceinfos.get(0).applianceid);
        // A B2B refusal with no data returns null and keeps the code for getErrorCode.
        assertNull(b2b.resolverHttpRespData("{\"errorCode\":3106,\"msg\":\"session invalid\"}"));
        assertFalse(b2b.isSuccess());
        assertEquals(3106, b2b.getErrorCode());
        try {
            // A reply without errorCode throws rather than counting as either success or failure.
            b2b.resolverHttpRespData("{\"msg\":\"\",\"data\":{}}");
            fail("no errorCode");
        } catch (JSONException expected) {
        }

        // the session is gone (3106) or replaced (3126): the gateway layer logs in again; not for others
        assertTrue(GatewayVM.isReloginCode(3106));
        assertTrue(GatewayVM.isReloginCode(3126));
        assertFalse(GatewayVM.isReloginCode(3101));
        assertFalse(GatewayVM.isReloginCode(0));
    }
}
