/*
 * Implements the account, device, family and device-sharing calls. Each call checks its arguments,
 * packs them into a map, turns the map into a signed ReqModel and hands it to the uRequestFactory
 * singleton together with the caller's listener. A failed argument check reports through
 * notifyFailure and returns before any request is built. Endpoints under the configurable
 * developer base URL go through buildRequest and an MD5 signature, while the fixed cloud URLs go
 * through buildJsonRequest and a SHA-256 signature that also covers the URL path. Three static
 * fields hold the session state: the access token copied into every header, and the mobile numbers
 * remembered between the two steps of registration and of mobile binding.
 */
package com.galdarix.uhome.account.service;

import android.content.Context;

import com.galdarix.library.common.log.LogUtil;
import com.galdarix.library.common.util.DeviceUtil;
import com.galdarix.library.json.JsonBuilder;
import com.galdarix.uhome.account.api.Const;
import com.galdarix.uhome.account.api.interfaces.IAccountListener;
import com.galdarix.uhome.account.api.uRequestFactory;
import com.galdarix.uhome.account.config.AppConfig;
import com.galdarix.uhome.account.model.ReqModel;
import com.galdarix.uhome.account.model.RespCommonModel;
import com.galdarix.uhome.account.model.UacDevice;
import com.galdarix.uhome.account.model.UacDeviceSafe;
import com.galdarix.uhome.account.model.UacDeviceTypeInfo;
import com.galdarix.uhome.account.model.uwsmodel.AuthInfo;
import com.galdarix.uhome.account.model.uwsmodel.DeviceBriefInfo;
import com.galdarix.uhome.account.model.uwsmodel.FamilyInfo;
import com.galdarix.uhome.account.model.uwsmodel.Permission;
import com.galdarix.uhome.account.model.uwsmodel.ShareDevice;
import com.galdarix.uhome.account.service.contract.AccountApi;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * Session data lives in static fields, so a token set through one instance is read by every other
 * instance of this class.
 */
public class AccountClient implements AccountApi {
	private String moduleName = "uAccount";
	/**
	 * Written only by setAccessToken and cleared by logout. Most methods refuse to send while
	 * Validator.isEmpty reports it empty. Both header builders copy it into the accessToken
	 * header, so it can be null there for login and activation-code requests.
	 */
	private static String accessToken;
	/**
	 * Set by requestActivationCode once the number passes Validator.isMobile, before the server
	 * answers. registerAndLogin reads it back and refuses to run while it is empty.
	 */
	private static String registerMobile;
	/**
	 * Set by sendBindMobileCode after its checks pass and read by bindMobile, which refuses to run
	 * while it is empty.
	 */
	private static String bindMobile;

	/**
	 * Requires a non-empty account and password, then posts loginId, deviceToken and password to
	 * /openapi/v2/user/login with MD5-signed headers. The method never sets accessToken itself, so
	 * the later login checks pass only after setAccessToken is called.
	 */
	@Override
	public void login(Context context, String account, String password,
			IAccountListener listener) {
		if (Validator.isEmpty((Object) account)) {
			notifyFailure(listener, "loginId参数无效，该值必填");
			return;
		}
		if (Validator.isEmpty((Object) password)) {
			notifyFailure(listener, "password参数无效，该值必填");
			return;
		}
		String url = getDeveloperUrl(context) + "/openapi/v2/user/login";
		// Resolves a fixed host name only to log its address, and the result is not used in the
		// request. An unknown host just prints the stack trace and login continues.
		try {
			InetAddress resultip = InetAddress.getByName("api.appliance.example");
			String ip = resultip.toString();
			LogUtil.debug("ip address:" + ip);

		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("loginId", account);
		// deviceToken is always sent, as an empty string.
		map.put("deviceToken", "");
		map.put("password", password);
		ReqModel reqModel = buildRequest(context, map, url);
		uRequestFactory.getSingleInstance().sendRequest(context, reqModel,
				listener);
	}

	/**
	 * First step of registration: checks the number, remembers it in registerMobile, then posts it
	 * to applyActivationCode.
	 */
	@Override
	public void requestActivationCode(Context context, String mobile,
			IAccountListener listener) {
		if (!Validator.isMobile(mobile)) {
			notifyFailure(listener, "填写正确的手机号");
			return;
		}
		// Stored before the request is sent, so registerAndLogin can use it even if this request
		// later fails; the number entered last wins.
		registerMobile = mobile;
		String url = getDeveloperUrl(context)
				+ "/openapi/v2/user/applyActivationCode";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mobile", mobile);
		ReqModel reqModel = buildRequest(context, map, url);
		uRequestFactory.getSingleInstance().sendRequest(context, reqModel,
				listener);
	}

	/**
	 * Second step of registration. It takes the mobile saved by requestActivationCode instead of a
	 * parameter, checks the code and the password via Validator.isValidPassword, and posts mobile,
	 * password and the code under the key uvc.
	 */
	@Override
	public void registerAndLogin(Context context, String password,
			String activationCode, IAccountListener listener) {
		if (Validator.isEmpty((Object) registerMobile)) {
			notifyFailure(listener, "请先申请注册激活码");
			return;
		}
		if (Validator.isEmpty((Object) activationCode)) {
			notifyFailure(listener, "activationcode参数无效，该值必填");
			return;
		}
		if (!Validator.isValidPassword(password)) {
			notifyFailure(listener, "密码长度为6~20位");
			return;
		}
		String url = getDeveloperUrl(context)
				+ "/openapi/v2/user/registerAndlogin";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mobile", registerMobile);
		map.put("password", password);
		map.put("uvc", activationCode);
		ReqModel reqModel = buildRequest(context, map, url);
		uRequestFactory.getSingleInstance().sendRequest(context, reqModel,
				listener);
	}

	/**
	 * Only runs when a token is present. It clears the pending mobile numbers, sends the logout
	 * request and then drops the token.
	 */
	@Override
	public void logout(Context context, IAccountListener listener) {
		if (Validator.isEmpty((Object) accessToken)) {
			notifyFailure(listener, "请先登录");
			return;
		}
		// Clearing both pending numbers means a later registerAndLogin or bindMobile must first
		// request a fresh code.
		registerMobile = "";
		bindMobile = "";
		String url = getDeveloperUrl(context) + "/openapi/v2/user/logout";
		Map<String, Object> map = new HashMap<String, Object>();
		// buildRequest copies accessToken into the headers at this point, which is why the token
		// is cleared only after the request is built and handed off.
		ReqModel reqModel = buildRequest(context, map, url);
		uRequestFactory.getSingleInstance().sendRequest(context, reqModel,
				listener);
		// Cleared without waiting for the response, so the client counts as logged out even if the
		// server call fails.
		accessToken = "";
	}

	/**
	 * Sends the token twice, once in the JSON body as accessToken and once in the header built by
	 * buildHeaders.
	 */
	@Override
	public void getBaseInfo(Context context, IAccountListener listener) {
		if (Validator.isEmpty((Object) accessToken)) {
			notifyFailure(listener, "请先登录");
			return;
		}
		String url = getDeveloperUrl(context) + "/openapi/v2/user/getBase";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("accessToken", accessToken);
		ReqModel reqModel = buildRequest(context, map, url);
		uRequestFactory.getSingleInstance().sendRequest(context, reqModel,
				listener);
	}

	/**
	 * Fixed page address that ignores the context and needs no login.
	 */
	@Override
	public String getFindPasswordUrl(Context context) {
		return "http://m.appliance.example/ids/mobile/find-pwd-loginName.jsp?fromApp=yes";
	}

	/**
	 * When no token is set, the returned string is the login prompt message instead of a URL;
	 * otherwise it is a fixed page address.
	 */
	@Override
	public String getSafeSetupUrl(Context context) {
		if (Validator.isEmpty((Object) accessToken)) {
			return "请先登录";
		}
		return "http://user.appliance.example/cnmobile/services_supports/myaccount/safesetup.shtml";
	}

	/**
	 * Checks run in order: token, then Validator.isEmail on account, then Validator.isMobile on
	 * mobile. Only when all pass is the mobile remembered and sent together with the email.
	 */
	@Override
	public void sendBindMobileCode(Context context, String account,
			String mobile, IAccountListener listener) {
		if (Validator.isEmpty((Object) accessToken)) {
			notifyFailure(listener, "请先登录");
			return;
		}
		if (!Validator.isEmail(account)) {
			notifyFailure(listener, "填写正确的邮箱");
			return;
		}
		if (!Validator.isMobile(mobile)) {
			notifyFailure(listener, "填写正确的手机号");
			return;
		}
		// Stored before the server confirms the code was sent, for bindMobile to reuse.
		bindMobile = mobile;
		String url = getDeveloperUrl(context)
				+ "/openapi/v2/user/sendBindMobileCode";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("email", account);
		map.put("mobile", mobile);
		ReqModel reqModel = buildRequest(context, map, url);
		uRequestFactory.getSingleInstance().sendRequest(context, reqModel,
				listener);
	}

	/**
	 * Second step of mobile binding: posts the mobile saved by sendBindMobileCode with the given
	 * code as uvc.
	 */
	@Override
	public void bindMobile(Context context, String activationCode,
			IAccountListener listener) {
		if (Validator.isEmpty((Object) accessToken)) {
			notifyFailure(listener, "请先登录");
			return;
		}
		if (Validator.isEmpty((Object) bindMobile)) {
			notifyFailure(listener, "请先申请绑定手机的验证码");
			return;
		}
		if (Validator.isEmpty((Object) activationCode)) {
			notifyFailure(listener, "activationcode参数无效，该值必填");
			return;
		}
		String url = getDeveloperUrl(context) + "/openapi/v2/user/bindMobile";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mobile", bindMobile);
		map.put("uvc", activationCode);
		ReqModel reqModel = buildRequest(context, map, url);
		uRequestFactory.getSingleInstance().sendRequest(context, reqModel,
				listener);
	}

	/**
	 * Filters the device list by main type and type id; a null filter is sent as an empty string.
	 */
	@Override
	public void queryDeviceList(Context context, String deviceType,
			String deviceSubType, IAccountListener listener) {
		if (Validator.isEmpty((Object) accessToken)) {
			notifyFailure(listener, "请先登录");
			return;
		}
		// Null filters are replaced so both keys always carry a string, e.g. (null, null) sends
		// mainType "" and typeId "".
		if (deviceType == null) {
			deviceType = "";
		}
		if (deviceSubType == null) {
			deviceSubType = "";
		}
		String url = getDeveloperUrl(context) + "/openapi/v2/device/queryList";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mainType", deviceType);
		map.put("typeId", deviceSubType);
		ReqModel reqModel = buildRequest(context, map, url);
		uRequestFactory.getSingleInstance().sendRequest(context, reqModel,
				listener);
	}

	/**
	 * Builds a UacDevice holding the id, the name and a UacDeviceTypeInfo that carries only the
	 * type id, then posts it to /openapi/v2/device/bind.
	 */
	@Override
	public void bindDevice(Context context, String devId, String devName,
			String devTypeId, IAccountListener listener) {
		if (Validator.isEmpty((Object) accessToken)) {
			notifyFailure(listener, "请先登录");
			return;
		}
		if (Validator.isEmpty((Object) devId)) {
			notifyFailure(listener, "devicId参数无效，该值必填");
			return;
		}
		if (Validator.isEmpty((Object) devName)) {
			notifyFailure(listener, "name参数无效，该值必填");
			return;
		}
		if (Validator.isEmpty((Object) devTypeId)) {
			notifyFailure(listener, "typeid参数无效，该值必填");
			return;
		}
		String url = getDeveloperUrl(context) + "/openapi/v2/device/bind";
		UacDevice bindDevice = new UacDevice();
		bindDevice.setId(devId);
		bindDevice.setName(devName);
		UacDeviceTypeInfo typeInfo = new UacDeviceTypeInfo();
		typeInfo.setTypeId(devTypeId);
		bindDevice.setTypeInfo(typeInfo);
		// The request carries an array under devices, so a single binding is wrapped as a
		// one-element array.
		UacDevice[] devices = { bindDevice };
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("devices", devices);
		ReqModel reqModel = buildRequest(context, map, url);
		uRequestFactory.getSingleInstance().sendRequest(context, reqModel,
				listener);
	}

	@Override
	public void unbindDevice(Context context, String devId,
			IAccountListener listener) {
		if (Validator.isEmpty((Object) accessToken)) {
			notifyFailure(listener, "请先登录");
			return;
		}
		if (Validator.isEmpty((Object) devId)) {
			notifyFailure(listener, "devicId参数无效，该值必填");
			return;
		}
		String url = getDeveloperUrl(context) + "/openapi/v2/device/unbind";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("deviceId", devId);
		ReqModel reqModel = buildRequest(context, map, url);
		uRequestFactory.getSingleInstance().sendRequest(context, reqModel,
				listener);
	}

	/**
	 * Same shape as bindDevice, but the single array entry is a UacDeviceSafe that also carries
	 * the key, and it goes to bindSafe; all five arguments after the token check are required.
	 */
	@Override
	public void bindSafeDevice(Context context, String devId, String devName,
			String devTypeId, String deviceKey, IAccountListener listener) {
		if (Validator.isEmpty((Object) accessToken)) {
			notifyFailure(listener, "请先登录");
			return;
		}
		if (Validator.isEmpty((Object) devId)) {
			notifyFailure(listener, "devicId参数无效，该值必填");
			return;
		}
		if (Validator.isEmpty((Object) devName)) {
			notifyFailure(listener, "name参数无效，该值必填");
			return;
		}
		if (Validator.isEmpty((Object) devTypeId)) {
			notifyFailure(listener, "typeid参数无效，该值必填");
			return;
		}
		if (Validator.isEmpty((Object) deviceKey)) {
			notifyFailure(listener, "key参数无效，该值必填");
			return;
		}
		String url = getDeveloperUrl(context) + "/openapi/v2/device/bindSafe";
		UacDeviceSafe bindDevice = new UacDeviceSafe();
		bindDevice.setId(devId);
		bindDevice.setName(devName);
		bindDevice.setKey(deviceKey);
		UacDeviceTypeInfo typeInfo = new UacDeviceTypeInfo();
		typeInfo.setTypeId(devTypeId);
		bindDevice.setTypeInfo(typeInfo);
		UacDevice[] devices = { bindDevice };
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("devices", devices);
		ReqModel reqModel = buildRequest(context, map, url);
		uRequestFactory.getSingleInstance().sendRequest(context, reqModel,
				listener);
	}

	/**
	 * Posts only deviceId to unbindSafe; it does not check that the device was bound through
	 * bindSafeDevice.
	 */
	@Override
	public void unbindSafeDevice(Context context, String devId,
			IAccountListener listener) {
		if (Validator.isEmpty((Object) accessToken)) {
			notifyFailure(listener, "请先登录");
			return;
		}
		if (Validator.isEmpty((Object) devId)) {
			notifyFailure(listener, "devicId参数无效，该值必填");
			return;
		}
		String url = getDeveloperUrl(context) + "/openapi/v2/device/unbindSafe";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("deviceId", devId);
		ReqModel reqModel = buildRequest(context, map, url);
		uRequestFactory.getSingleInstance().sendRequest(context, reqModel,
				listener);
	}

	/**
	 * Requires both id and new name, sent as deviceId and name.
	 */
	@Override
	public void updateDeviceNickname(Context context, String devId,
			String devName, IAccountListener listener) {
		if (Validator.isEmpty((Object) accessToken)) {
			notifyFailure(listener, "请先登录");
			return;
		}
		if (Validator.isEmpty((Object) devId)) {
			notifyFailure(listener, "devicId参数无效，该值必填");
			return;
		}
		if (Validator.isEmpty((Object) devName)) {
			notifyFailure(listener, "name参数无效，该值必填");
			return;
		}
		String url = getDeveloperUrl(context)
				+ "/openapi/v2/device/updateNickname";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("deviceId", devId);
		map.put("name", devName);
		ReqModel reqModel = buildRequest(context, map, url);
		uRequestFactory.getSingleInstance().sendRequest(context, reqModel,
				listener);
	}

	/**
	 * Uses a fixed cloud URL instead of the developer base, and therefore the SHA-256 signing
	 * path. The name is wrapped in a FamilyInfo under familyInfo.
	 */
	@Override
	public void createFamily(Context context, String familyName,
			IAccountListener listener) {
		if (Validator.isEmpty((Object) accessToken)) {
			notifyFailure(listener, "请先登录");
			return;
		}
		if (Validator.isEmpty((Object) familyName)) {
			notifyFailure(listener, "familyname参数无效，该值必填");
			return;
		}
		FamilyInfo familyInfo = new FamilyInfo();
		familyInfo.setFamilyName(familyName);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("familyInfo", familyInfo);
		String url = "https://cloud.appliance.example/ufm/v1/protected/familyService/family";
		ReqModel reqModel = buildJsonRequest(context, map, url);
		uRequestFactory.getSingleInstance().sendRequest(context, reqModel,
				listener);
	}

	@Override
	public void deleteFamily(Context context, String familyId,
			IAccountListener listener) {
		if (Validator.isEmpty((Object) accessToken)) {
			notifyFailure(listener, "请先登录");
			return;
		}
		if (Validator.isEmpty((Object) familyId)) {
			notifyFailure(listener, "familyid参数无效，该值必填");
			return;
		}
		String url = "https://cloud.appliance.example/ufm/v1/protected/familyService/{familyId}/family";
		// The id goes into the path, e.g. familyId f1 gives .../familyService/f1/family.
		url = url.replace("{familyId}", familyId);
		Map<String, Object> map = new HashMap<String, Object>();
		ReqModel reqModel = buildJsonRequest(context, map, url);
		// The empty map makes buildJsonRequest send and sign an empty body; this call goes through
		// the factory's delete variant.
		uRequestFactory.getSingleInstance().sendRequestDelete(context, reqModel,
				listener);
	}

	/**
	 * All three values are required and sent as flat keys memberId, memberName and familyId.
	 */
	@Override
	public void addFamilyMember(Context context, String userId,
			String userName, String familyId, IAccountListener listener) {
		if (Validator.isEmpty((Object) accessToken)) {
			notifyFailure(listener, "请先登录");
			return;
		}
		if (Validator.isEmpty((Object) userId)) {
			notifyFailure(listener, "memberId参数无效，该值必填");
			return;
		}
		if (Validator.isEmpty((Object) userName)) {
			notifyFailure(listener, "memberName参数无效，该值必填");
			return;
		}

		if (Validator.isEmpty((Object) familyId)) {
			notifyFailure(listener, "familyid参数无效，该值必填");
			return;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("memberId", userId);
		map.put("memberName", userName);
		map.put("familyId", familyId);
		String url = "https://cloud.appliance.example/ufm/v1/protected/familyService/familyMember";
		ReqModel reqModel = buildJsonRequest(context, map, url);
		uRequestFactory.getSingleInstance().sendRequest(context, reqModel,
				listener);
	}

	@Override
	public void deleteFamilyMember(Context context, String familyId,
			String userId, IAccountListener listener) {
		if (Validator.isEmpty((Object) accessToken)) {
			notifyFailure(listener, "请先登录");
			return;
		}
		if (Validator.isEmpty((Object) userId)) {
			notifyFailure(listener, "memberId参数无效，该值必填");
			return;
		}
		if (Validator.isEmpty((Object) familyId)) {
			notifyFailure(listener, "familyid参数无效，该值必填");
			return;
		}
		// Both ids go into the path, e.g. familyId f1 and userId u9 give
		// .../familyService/f1/u9/familyMember.
		String url = "https://cloud.appliance.example/ufm/v1/protected/familyService/{familyId}/{memberId}/familyMember";
		url = url.replace("{familyId}", familyId);
		url = url.replace("{memberId}", userId);
		Map<String, Object> map = new HashMap<String, Object>();
		ReqModel reqModel = buildJsonRequest(context, map, url);
		uRequestFactory.getSingleInstance().sendRequestDelete(context, reqModel,
				listener);
	}

	/**
	 * Targets every member of one family through the path-only URL, with an empty body.
	 */
	@Override
	public void clearFamilyMembers(Context context, String familyId,
			IAccountListener listener) {
		if (Validator.isEmpty((Object) accessToken)) {
			notifyFailure(listener, "请先登录");
			return;
		}
		if (Validator.isEmpty((Object) familyId)) {
			notifyFailure(listener, "familyid参数无效，该值必填");
			return;
		}
		String url = "https://cloud.appliance.example/ufm/v1/protected/familyService/{familyId}/familyMember";
		url = url.replace("{familyId}", familyId);
		Map<String, Object> map = new HashMap<String, Object>();
		ReqModel reqModel = buildJsonRequest(context, map, url);
		uRequestFactory.getSingleInstance().sendRequestDelete(context, reqModel,
				listener);
	}

	/**
	 * No parameters besides the token; sent through the factory's GET variant with an empty body.
	 */
	@Override
	public void queryCreatedFamilies(Context context, IAccountListener listener) {
		if (Validator.isEmpty((Object) accessToken)) {
			notifyFailure(listener, "请先登录");
			return;
		}
		String url = "https://cloud.appliance.example/ufm/v1/protected/familyService/createdFamilies";
		Map<String, Object> map = new HashMap<String, Object>();
		ReqModel reqModel = buildJsonRequest(context, map, url);
		uRequestFactory.getSingleInstance().sendRequestGet(context, reqModel,
				listener);
	}

	/**
	 * Shares a device into a family with full rights, nested as shareDev, whose devInfo, devName,
	 * devFamilyId and permission fields are set below.
	 */
	@Override
	public void shareDevice(Context context, String devId, String devName,
			String familyId, IAccountListener listener) {
		if (Validator.isEmpty((Object) accessToken)) {
			notifyFailure(listener, "请先登录");
			return;
		}
		if (Validator.isEmpty((Object) devId)) {
			notifyFailure(listener, "memberId参数无效，该值必填");
			return;
		}
		if (Validator.isEmpty((Object) devName)) {
			notifyFailure(listener, "memberName参数无效，该值必填");
			return;
		}
		if (Validator.isEmpty((Object) familyId)) {
			notifyFailure(listener, "familyid参数无效，该值必填");
			return;
		}
		// Control, view and set are all granted, with authType "home"; callers cannot request a
		// narrower permission.
		AuthInfo authInfo = new AuthInfo();
		authInfo.setControl(true);
		authInfo.setView(true);
		authInfo.setSet(true);
		Permission permission = new Permission();
		permission.setAuthType("home");
		permission.setAuth(authInfo);
		DeviceBriefInfo devInfo = new DeviceBriefInfo();
		devInfo.setDeviceId(devId);
		ShareDevice shareDevice = new ShareDevice();
		shareDevice.setDevInfo(devInfo);
		shareDevice.setDevName(devName);
		shareDevice.setDevFamilyId(familyId);
		shareDevice.setPermission(permission);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("shareDev", shareDevice);
		String url = "https://cloud.appliance.example/ufm/v1/protected/shareDeviceService/family/shareDevice";
		ReqModel reqModel = buildJsonRequest(context, map, url);
		uRequestFactory.getSingleInstance().sendRequest(context, reqModel,
				listener);
	}

	@Override
	public void cancelShareDevice(Context context, String devId,
			String familyId, IAccountListener listener) {
		if (Validator.isEmpty((Object) accessToken)) {
			notifyFailure(listener, "请先登录");
			return;
		}
		if (Validator.isEmpty((Object) devId)) {
			notifyFailure(listener, "memberId参数无效，该值必填");
			return;
		}
		if (Validator.isEmpty((Object) familyId)) {
			notifyFailure(listener, "familyid参数无效，该值必填");
			return;
		}
		// Both values go into the path, e.g. familyId f1 and devId d7 give
		// .../family/f1/manager/d7/shareDevice.
		String url = "https://cloud.appliance.example/ufm/v1/protected/shareDeviceService/family/{familyId}/manager/{devId}/shareDevice";
		url = url.replace("{familyId}", familyId);
		url = url.replace("{devId}", devId);
		Map<String, Object> map = new HashMap<String, Object>();
		ReqModel reqModel = buildJsonRequest(context, map, url);
		uRequestFactory.getSingleInstance().sendRequestDelete(context, reqModel,
				listener);
	}

	/**
	 * Posts to the cloud device service; the deviceKey argument is sent under the key data, not
	 * key.
	 */
	@Override
	public void bindDeviceWithData(Context context, String devId,
			String devName, String deviceKey, IAccountListener listener) {
		if (Validator.isEmpty((Object) accessToken)) {
			notifyFailure(listener, "请先登录");
			return;
		}
		if (Validator.isEmpty((Object) devId)) {
			notifyFailure(listener, "devicId参数无效，该值必填");
			return;
		}
		if (Validator.isEmpty((Object) devName)) {
			notifyFailure(listener, "name参数无效，该值必填");
			return;
		}

		if (Validator.isEmpty((Object) deviceKey)) {
			notifyFailure(listener, "key参数无效，该值必填");
			return;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("deviceId", devId);
		map.put("name", devName);
		map.put("data", deviceKey);
		String url = "https://cloud.appliance.example/uds/v1/protected/bindDevice";
		ReqModel reqModel = buildJsonRequest(context, map, url);
		uRequestFactory.getSingleInstance().sendRequest(context, reqModel,
				listener);

	}

	/**
	 * The id is placed into the path and the body is empty; this one is sent through the plain
	 * sendRequest call.
	 */
	@Override
	public void unbindDeviceFromCloud(Context context, String devId,
			IAccountListener listener) {
		if (Validator.isEmpty((Object) accessToken)) {
			notifyFailure(listener, "请先登录");
			return;
		}
		if (Validator.isEmpty((Object) devId)) {
			notifyFailure(listener, "devicId参数无效，该值必填");
			return;
		}

		String url = "https://cloud.appliance.example/uds/v1/protected/{deviceId}/unbindDevice";
		url = url.replace("{deviceId}", devId);
		Map<String, Object> map = new HashMap<String, Object>();
		ReqModel reqModel = buildJsonRequest(context, map, url);
		uRequestFactory.getSingleInstance().sendRequest(context, reqModel,
				listener);

	}

	/**
	 * Lets callers reach any path under the developer base with their own map, signed like the
	 * other developer-base calls and sent through sendCustomRequest.
	 */
	@Override
	public void requestCustomUrl(Context context, String urlExtension,
			Map<String, Object> map, IAccountListener<String> listener) {
		if (Validator.isEmpty((Object) accessToken)) {
			notifyFailure(listener, "请先登录");
			return;
		}
		if (Validator.isEmpty((Object) urlExtension)) {
			notifyFailure(listener, "url参数无效，该值必填");
			return;
		}
		// The extension is appended as-is, e.g. /openapi/v2/x gives the base URL followed by
		// /openapi/v2/x.
		final String url = getDeveloperUrl(context) + urlExtension;
		ReqModel reqModel = buildRequest(context, map, url);
		uRequestFactory.getSingleInstance().sendCustomRequest(context, reqModel,
				listener);
	}

	/**
	 * 失败回调
	 */
	private void notifyFailure(IAccountListener listener, String msg) {
		// Invoked directly before the caller returns, so argument failures reach the listener
		// synchronously. Every such failure carries the same fixed retCode and only the message
		// differs; a null listener only logs a warning.
		if (listener != null) {
			RespCommonModel excepetion = new RespCommonModel();
			excepetion.setRetCode("B00002-00002");
			excepetion.setRetInfo(msg);
			listener.onResponseFailed(excepetion);
		} else {
			LogUtil.warn("callback is null,so give up callback");
		}
	}

	/**
	 * 构建http请求
	 */
	private ReqModel buildRequest(Context context, Map<String, Object> map,
			final String url) {
		// Unlike buildJsonRequest, an empty map is still serialized, so logout sends and signs
		// whatever JsonBuilder produces for no entries.
		JsonBuilder jsonMaker = new JsonBuilder(map);
		String body = jsonMaker.toString();

		// Headers are built from this exact body string because the signature covers it; changing
		// the body after this point would make sign disagree with it.
		Map<String, String> headers = buildHeaders(context, body);
		ReqModel reqModel = new ReqModel();
		reqModel.setUrl(url);
		reqModel.setBodys(body);
		reqModel.setHeaders(headers);
		reqModel.setHttps(Const.IS_HTTPS);
		// The request type is always POST here, whichever factory send method the caller uses
		// afterwards.
		reqModel.setRequestType("POST");
		return reqModel;
	}

	private Map<String, String> buildHeaders(Context context, String body) {
		// One millisecond timestamp is taken once and the same string goes into both the signature
		// and the timestamp header.
		long time = System.currentTimeMillis();
		String timestamp = "" + time;
		String config_app_id = AppConfig.getConfigValue(context, "APP_ID");
		String config_app_key = AppConfig.getConfigValue(context, "APP_KEY");
		String app_version = AppConfig.getAppVersion(context, context.getPackageName());
		String clientId = DeviceUtil.getClientId(context);
		// The configured prefix gets the same fixed suffix on every request from this class.
		String sequenceId = AppConfig.getSequencePrefix() + "000009";

		// A missing app id or key is only logged; the request is still signed and sent.
		if (Validator.isEmpty((Object) config_app_id)
				|| Validator.isEmpty((Object) config_app_key)) {
			LogUtil.warn("appid or appkey is null, setup it!");
		}

		String sign = signMd5(config_app_id, config_app_key, timestamp, body);
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("appId", config_app_id);
		headers.put("clientId", clientId);
		headers.put("appVersion", app_version);
		headers.put("sequenceId", sequenceId);
		// May be null before a token has been set.
		headers.put("accessToken", accessToken);
		headers.put("sign", sign);
		headers.put("language", "zh-cn");
		headers.put("timestamp", timestamp);
		headers.put("timezone", "+8");
		headers.put("Content-type", "application/json");
		return headers;
	}

	// Md5签名算法
	private String signMd5(String app_id, String app_key, String timestamp,
			String body) {

		// The key is trimmed and then stripped of double quotes, e.g. a configured "k1" followed
		// by a space becomes k1.
		String _appkey = app_key.trim().replaceAll("\"", "");
		String _timestamp = timestamp;
		String _body = body;

		if (_body != null) {
			_body = _body.trim();
		}
		// Spaces, tabs and line breaks are removed only for hashing, e.g. {"a": 1} is signed as
		// {"a":1}, while the body actually sent keeps its spaces.
		if (!_body.equals("")) {
			_body = _body.replaceAll(" ", "");
			_body = _body.replaceAll("\t", "");
			_body = _body.replaceAll("\r", "");
			_body = _body.replaceAll("\n", "");

		}

		StringBuffer sb = new StringBuffer();

		// Order is body, app id, app key, timestamp with no separators; changing the order changes
		// every signature.
		sb.append(_body).append(app_id).append(_appkey).append(_timestamp);

		byte[] data = null;

		MessageDigest md5 = null;
		try {
			// MD5 yields 16 bytes, so sign is 32 hex characters.
			md5 = MessageDigest.getInstance("MD5");
			data = md5.digest(sb.toString().getBytes("utf-8"));

		} catch (Exception e) {
			e.printStackTrace();
		}
		String dige = toHex(data);
		return dige;
	}

	/**
	 * Used by the fixed cloud URLs; differs from buildRequest in emptying the body for an empty
	 * map and in the SHA-256 signature over the URL path.
	 */
	private ReqModel buildJsonRequest(Context context, Map<String, Object> map,
			final String url) {
		JsonBuilder jsonMaker = new JsonBuilder(map);
		String body = jsonMaker.toString();
		Map<String, String> headers = new HashMap<String, String>();
		// An empty map sends and signs the empty string instead of a serialized empty object, as
		// in the delete, clear and query family calls.
		if (map.size() == 0) {
			body = "";
		}
		// The URL is passed along because the signature includes its path.
		headers = buildSignedHeaders(context, body, url);

		ReqModel reqModel = new ReqModel();
		reqModel.setUrl(url);
		reqModel.setBodys(body);
		reqModel.setHeaders(headers);
		reqModel.setHttps(Const.IS_HTTPS);
		reqModel.setRequestType("POST");
		return reqModel;
	}

	/**
	 * Same header set and timestamp handling as buildHeaders; only the sign value differs, being
	 * SHA-256 over path and body.
	 */
	private Map<String, String> buildSignedHeaders(Context context,
			String body, String url) {
		long time = System.currentTimeMillis();
		String timestamp = "" + time;
		String config_app_id = AppConfig.getConfigValue(context, "APP_ID");
		String config_app_key = AppConfig.getConfigValue(context, "APP_KEY");
		String app_version = AppConfig.getAppVersion(context, context.getPackageName());
		String clientId = DeviceUtil.getClientId(context);
		String sequenceId = AppConfig.getSequencePrefix() + "000009";

		if (Validator.isEmpty((Object) config_app_id)
				|| Validator.isEmpty((Object) config_app_key)) {
			LogUtil.warn("appid or appkey is null, setup it!");
		}

		String sign = signSha256(config_app_id, config_app_key, timestamp,
				body, url);
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("appId", config_app_id);
		headers.put("clientId", clientId);
		headers.put("appVersion", app_version);
		headers.put("sequenceId", sequenceId);
		headers.put("accessToken", accessToken);
		headers.put("sign", sign);
		headers.put("language", "zh-cn");
		headers.put("timestamp", timestamp);
		headers.put("timezone", "+8");
		headers.put("Content-type", "application/json");
		return headers;
	}

	// SHA-256 signature over the URL path, body, app id, app key and timestamp
	String signSha256(String app_id, String app_key, String timestamp,
			String body, String url) {
		URL urlobj = null;
		try {
			// The URL is parsed only to take its path, so host and query string are not part of
			// the signature.
			urlobj = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		// For .../ufm/v1/protected/familyService/family the path is
		// /ufm/v1/protected/familyService/family, which is prepended to the hashed text.
		String path = urlobj.getPath();
		String _appkey = app_key.trim().replaceAll("\"", "");
		String _timestamp = timestamp;
		String _body = body;

		if (_body != null) {
			_body = _body.trim();
		}
		// Tabs, carriage returns and newlines are removed from the body before hashing.
		if (!_body.equals("")) {
			_body = _body.replaceAll("", "");
			_body = _body.replaceAll("\t", "");
			_body = _body.replaceAll("\r", "");
			_body = _body.replaceAll("\n", "");
		}

		StringBuffer sb = new StringBuffer();
		// Order is path, body, app id, app key, timestamp, with no separators.
		sb.append(path);
		sb.append(_body).append(app_id).append(_appkey).append(_timestamp);

		byte[] data = null;
		MessageDigest md5 = null;
		try {
			// SHA-256 yields 32 bytes, so sign is 64 hex characters.
			md5 = MessageDigest.getInstance("sha-256");
			data = md5.digest(sb.toString().getBytes("utf-8"));

		} catch (Exception e) {
			e.printStackTrace();
		}
		String dige = toHex(data);
		return dige;
	}

	// 二进制转十六进制字符
	private String toHex(byte[] b) {
		// Emits two lowercase hex digits per byte, high nibble first.
		StringBuilder sb = new StringBuilder();
		final String A = "0123456789abcdef";
		int v = 0;
		for (int i = 0; i < b.length; i++) {
			// The mask comes before the shift because bytes are signed: for byte -1 (0xff) it
			// gives 0xf0, shifted to 15, giving 'f', whereas shifting the sign-extended value
			// alone gives -1, which is not a valid index.
			v = (b[i] & 0xf0) >> 4;
			sb.append(String.valueOf(A.charAt(v)));
			v = b[i] & 0x0F;
			sb.append(String.valueOf(A.charAt(v)));

		}
		return sb.toString();
	}

	// Base URL from the DEVELOPER_URL setting, or the default server
	private String getDeveloperUrl(Context context) {
		// Endpoint paths are appended directly, so a trailing slash in the setting would produce a
		// double slash in every developer-base URL.
		String url = AppConfig.getConfigValue(context, "DEVELOPER_URL");
		if (Validator.isEmpty((Object) url)) {
			url = "https://api.appliance.example:6503";
		}
		return url;
	}

	/**
	 * Returns the shared static token, which is null until it has been set.
	 */
	@Override
	public String getAccessToken() {
		return accessToken;
	}

	/**
	 * The only place a token is stored, and login never calls it, so it must run before any
	 * login-guarded method will send.
	 */
	@Override
	public void setAccessToken(String token) {
		accessToken = token;
	}

}
