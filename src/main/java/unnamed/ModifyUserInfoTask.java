/*
 * Holds a logged-in user's profile edits until run passes userId, flag, nickname, avatarUrl,
 * region, signature and callback, unchanged and in that order, to the delegate's modifyUserInfo.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartUserManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;

/* 已登录用户修改基础信息Task */
public final class ModifyUserInfoTask implements Runnable {

	final MSmartUserManagerProxy proxy;
	final String userId;
	/**
	 * flag is forwarded as is; its effect is decided inside modifyUserInfo, not by this class.
	 */
	final boolean flag;
	final String nickname;
	final String avatarUrl;
	final String region;
	final String signature;
	final MSmartCallback callback;

	public ModifyUserInfoTask(MSmartUserManagerProxy proxy, String userId, boolean flag, String nickname, String avatarUrl, String region, String signature, MSmartCallback callback) {
		this.proxy = proxy;
		this.userId = userId;
		this.flag = flag;
		this.nickname = nickname;
		this.avatarUrl = avatarUrl;
		this.region = region;
		this.signature = signature;
		this.callback = callback;
	}

	public void run() {
		// run returns nothing; success or failure arrives through the callback.
		MSmartUserManagerProxy.getDelegate(proxy).modifyUserInfo(userId, flag, nickname, avatarUrl,
			region, signature, callback);
	}

}
