/*
 * Builds, for each device call of the cloud API, a logged-in HttpRequest from BaseRequest, adds
 * that call's parameters, and wraps it with a JsonResolver for the expected result type into a
 * RequestContext that the caller then sends. Calls addressed to one device start from
 * deviceRequest, which adds the applianceId; calls carrying a serial number pass it through
 * encryptSn first. No request is sent here; each method only prepares one.
 */
package com.branoro.msmartsdk.access.cloud.request;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.cloud.JsonResolver;
import com.branoro.msmartsdk.access.cloud.ServerApiUrls;
import com.branoro.msmartsdk.access.cloud.response.ApplianceSNApExistsResult;
import com.branoro.msmartsdk.access.cloud.response.DevTokenListResult;
import com.branoro.msmartsdk.access.cloud.response.DeviceBindInfoResult;
import com.branoro.msmartsdk.access.cloud.response.DeviceTransparentResult;
import com.branoro.msmartsdk.access.cloud.response.DeviceTypeListResult;
import com.branoro.msmartsdk.access.cloud.response.UserDeviceListResult;
import com.branoro.msmartsdk.access.cloud.response.family.AllFamilyDevListResult;
import com.branoro.msmartsdk.access.cloud.response.family.Device2GBindResult;
import com.branoro.msmartsdk.access.cloud.response.family.FamilyDevListResult;
import com.branoro.msmartsdk.access.cloud.response.user.BindDeviceResult;
import com.branoro.msmartsdk.access.cloud.response.user.DeviceShareUserListResult;
import com.branoro.msmartsdk.access.security.SecurityUtils;
import com.branoro.msmartsdk.common.network.http.HttpRequest;

import java.util.List;

/**
 * Signed requests of the device API. SNs travel AES-encrypted with the data key.
 */
public class DeviceRequest extends BaseRequest implements ServerApiUrls.DeviceApiUrls {

    /**
     * Every device call shares BaseRequest's HTTP_METHOD; only the request and the result type
     * vary, and calls with no result class pass Void.class.
     */
    private static <T> RequestContext<T> context(HttpRequest request, Class<T> resultClass) {
        return new RequestContext<T>(request, new JsonResolver<T>(resultClass), HTTP_METHOD);
    }

    /**
     * Shared start for calls about one device: the id goes out under the key applianceId, so every
     * caller of this helper addresses the device the same way.
     */
    private HttpRequest deviceRequest(String url, String deviceId) {
        HttpRequest request = getBaseLoginedRequest(url);
        request.addRequestParam("applianceId", deviceId);
        return request;
    }

    /**
     * The data key is read from the SDKContext singleton at call time, so it must already be set
     * when a bind, activate or SN-check context is built.
     */
    private static String encryptSn(String sn) {
        return SecurityUtils.encodeAES128(sn, SDKContext.getInstance().getDataKey());
    }

    /**
     * Only the serial number is encrypted; name, type, modelNumber and des go out as given.
     */
    public RequestContext<BindDeviceResult> getBindDevReqContext(String sn, String name, String type, String modelNumber, String des) {
        HttpRequest request = getBaseLoginedRequest(command_appliance_user_bind);
        request.addRequestParam("sn", encryptSn(sn));
        request.addRequestParam("name", name);
        request.addRequestParam("type", type);
        request.addRequestParam("modelNumber", modelNumber);
        request.addRequestParam("des", des);
        return context(request, BindDeviceResult.class);
    }

    public RequestContext<Void> getUnbindDevReqContext(String deviceId) {
        return context(deviceRequest(command_appliance_user_unbind, deviceId), Void.class);
    }

    /**
     * Unlike the bind call, this one names the target family and sends no des.
     */
    public RequestContext<BindDeviceResult> getActivateDevBySNReqContext(String familyId, String sn, String name, String type, String modelNumber) {
        HttpRequest request = getBaseLoginedRequest(command_appliance_active);
        request.addRequestParam("homegroupId", familyId);
        request.addRequestParam("sn", encryptSn(sn));
        request.addRequestParam("name", name);
        request.addRequestParam("type", type);
        request.addRequestParam("modelNumber", modelNumber);
        return context(request, BindDeviceResult.class);
    }

    public RequestContext<DeviceBindInfoResult> getDevBindInfoReqContext(String deviceId) {
        return context(deviceRequest(command_appliance_info_bind_get, deviceId), DeviceBindInfoResult.class);
    }

    public RequestContext<UserDeviceListResult> getUserDevListReqContext() {
        return context(getBaseLoginedRequest(command_appliance_list_get), UserDeviceListResult.class);
    }

    public RequestContext<DeviceTypeListResult> getAllDevTypeReqContext() {
        return context(getBaseLoginedRequest(command_appliance_type_list_get), DeviceTypeListResult.class);
    }

    /**
     * Uses the same endpoint as getFamilyDevListReqContext; with no homegroupId the reply is read
     * as the list for all families.
     */
    public RequestContext<AllFamilyDevListResult> getAllFamilyDevReqContext() {
        return context(getBaseLoginedRequest(command_appliance_home_list_get), AllFamilyDevListResult.class);
    }

    /**
     * Adding homegroupId narrows the shared endpoint to one family, and the reply is read as
     * FamilyDevListResult instead.
     */
    public RequestContext<FamilyDevListResult> getFamilyDevListReqContext(String familyId) {
        HttpRequest request = getBaseLoginedRequest(command_appliance_home_list_get);
        request.addRequestParam("homegroupId", familyId);
        return context(request, FamilyDevListResult.class);
    }

    public RequestContext<DeviceShareUserListResult> getDevSharedUserListReqContext(List<String> deviceIds) {
        // Joins the ids with commas and no trailing comma: ["a", "b", "c"] gives "a,b,c", one id
        // gives just that id, an empty list sends an empty string, and a null list throws
        // NullPointerException in the loop.
        StringBuilder ids = new StringBuilder();
        for (String id : deviceIds) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(id);
        }
        HttpRequest request = getBaseLoginedRequest(command_appliance_share_user_list);
        request.addRequestParam("applianceIdList", ids.toString());
        return context(request, DeviceShareUserListResult.class);
    }

    /**
     * The invitee is named by account, not by user id, unlike the share and cancel calls below.
     */
    public RequestContext<Void> getDevInviteReqContext(String deviceId, String account) {
        HttpRequest request = deviceRequest(command_appliance_user_share_send, deviceId);
        request.addRequestParam("account", account);
        return context(request, Void.class);
    }

    public RequestContext<Void> getDevShareReqContext(String deviceId, String userId) {
        HttpRequest request = deviceRequest(command_appliance_share_beg, deviceId);
        request.addRequestParam("userId", userId);
        return context(request, Void.class);
    }

    /**
     * Note the argument order, user id before device id, which differs from the neighbouring
     * methods.
     */
    public RequestContext<Void> getCancelDevShareReqContext(String userId, String deviceId) {
        HttpRequest request = deviceRequest(command_appliance_user_share_cancel, deviceId);
        request.addRequestParam("userId", userId);
        return context(request, Void.class);
    }

    public RequestContext<Void> getResponseDevShareReqContext(String deviceId, String userId, boolean accept) {
        HttpRequest request = deviceRequest(command_appliance_share_answer, deviceId);
        request.addRequestParam("userId", userId);
        // The answer travels as "1" for accept and "0" for refuse.
        request.addRequestParam("accept", accept ? "1" : "0");
        return context(request, Void.class);
    }

    public RequestContext<Void> getModifyUserDevNameReqContext(String deviceId, String name) {
        HttpRequest request = deviceRequest(command_user_modify_device_name, deviceId);
        request.addRequestParam("name", name);
        return context(request, Void.class);
    }

    public RequestContext<Void> getModifyDevInfoReqContext(String deviceId, String name, String des) {
        // Uses the same endpoint as getModifyUserDevNameReqContext and adds des next to the name.
        HttpRequest request = deviceRequest(command_user_modify_device_name, deviceId);
        request.addRequestParam("name", name);
        request.addRequestParam("des", des);
        return context(request, Void.class);
    }

    public RequestContext<DeviceTransparentResult> getDevTransparentReqContext(String data, String deviceId) {
        // The data goes out under the key order exactly as passed; nothing here encodes or checks
        // it.
        HttpRequest request = deviceRequest(command_appliance_transparent_send, deviceId);
        request.addRequestParam("order", data);
        return context(request, DeviceTransparentResult.class);
    }

    public RequestContext<DeviceTransparentResult> getDevTransparentReqContext2(String data, String deviceId) {
        // Same parameters as getDevTransparentReqContext; only the endpoint constant differs.
        HttpRequest request = deviceRequest(command_appliance_transparent_send_2, deviceId);
        request.addRequestParam("order", data);
        return context(request, DeviceTransparentResult.class);
    }

    public RequestContext<DevTokenListResult> getDevTokenReqContext(String udpKeyId) {
        HttpRequest request = getBaseLoginedRequest(command_appliance_get_token);
        // The key id is sent under the name udpid.
        request.addRequestParam("udpid", udpKeyId);
        return context(request, DevTokenListResult.class);
    }

    public RequestContext<ApplianceSNApExistsResult> getApplianceSNApExistsReqContext(String sn, String randomCode) {
        HttpRequest request = getBaseLoginedRequest(command_appliance_sn_ap_exists);
        // The serial number is encrypted like the bind call's, while randomCode goes out as given.
        request.addRequestParam("sn", encryptSn(sn));
        request.addRequestParam("randomCode", randomCode);
        return context(request, ApplianceSNApExistsResult.class);
    }

    public RequestContext<Device2GBindResult> bind2GDeviceResultRequestContext(String iccid, String familyId) {
        // A 2G device is identified by its iccid rather than a serial number, and the request
        // names the family to bind it into.
        HttpRequest request = getBaseLoginedRequest(command_appliance_2g_bind);
        request.addRequestParam("iccid", iccid);
        request.addRequestParam("homegroupId", familyId);
        return context(request, Device2GBindResult.class);
    }

    /**
     * Addressed by applianceId alone, like the unbind call.
     */
    public RequestContext<Void> deleteDeviceResultRequestContext(String deviceId) {
        return context(deviceRequest(command_appliance_delete, deviceId), Void.class);
    }
}
