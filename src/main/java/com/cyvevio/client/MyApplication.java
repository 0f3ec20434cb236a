/*
 * Sets up the app process: onCreate starts a shared thread pool, initializes third-party services,
 * the push channel, QR scanning, layout scaling, native libraries, storage directories and the
 * native SDK. It also keeps a tag-keyed registry of activities through weak references. Native
 * notifications reaching onJniNotify are passed to every listener added through addCurrentNotify.
 * The static instance and the listener list exist only after onCreate has run.
 */
package com.cyvevio.client;

import android.app.Activity;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.man.MANService;
import com.alibaba.sdk.android.man.MANServiceProvider;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.common.util.util.AutoUtils;
import com.common.util.util.SharedUtil;
import com.jovision.AppConsts;
import com.jovision.CommonUtil;
import com.jovision.ICurrentPage;
import com.jovision.IHandlerLikeNotify;
import com.jovision.JniUtil;
import com.tiqiaa.icontrol.util.TiqiaaService;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

import io.dcloud.application.DCloudApplication;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class MyApplication extends DCloudApplication implements
		ICurrentPage, IHandlerLikeNotify {
	/**
	 * Created in onCreate with ten threads; null before that.
	 */
	public static ScheduledExecutorService executor;
	/**
	 * Assigned in onCreate, so getInstance returns null before the application is created.
	 */
	public static MyApplication instance;

	/**
	 * Weak references let finished activities be collected; reusing a tag replaces the old entry
	 * without finishing its activity.
	 */
	private Map<String, WeakReference<Activity>> mActivities = new HashMap<String, WeakReference<Activity>>();

	public static MyApplication getInstance() {
		return instance;
	}

	private static final byte[] appKey = { /* TIQIAA_APP_KEY_PLACEHOLDER */ };

	@Override
	public void onCreate() {
		super.onCreate();
		// create the instance
		instance = this;

		executor = Executors.newScheduledThreadPool(10);

		TiqiaaService.init(this, appKey);
		TiqiaaService.enableTestMode();

		// 阿里大数据
		MANService manService = MANServiceProvider.getService();
		manService.getMANAnalytics().turnOnDebug();
		manService.getMANAnalytics().init(this, getApplicationContext());

		initCloudChannel(this);
		ZXingLibrary.initDisplayOpinion(this);

		// 按 750x1334 的设计尺寸适配布局
		AutoUtils.setSize(this, true, 750, 1334);

		// Must be created before any add, remove or notify call, since those methods use it
		// without a null check.
		currentNotifyList = new ArrayList<IHandlerLikeNotify>();

		// If any library is missing, UnsatisfiedLinkError ends onCreate before the directories and
		// native SDK are set up.
		System.loadLibrary("nplayer");
		System.loadLibrary("alu");
		System.loadLibrary("play");

		// If a directory creation throws, only the stack trace is printed; the remaining
		// directories and JniUtil.initSDK still run.
		for (String path : new String[] { AppConsts.LOG_PATH,
				AppConsts.CAPTURE_PATH, AppConsts.VIDEO_PATH, AppConsts.DOWNLOAD_PATH }) {
			try {
				CommonUtil.createDirectory(path);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Runs after the directory loop, passing the log directory.
		JniUtil.initSDK(this, AppConsts.LOG_PATH, "");
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// attachBaseContext runs before onCreate, so secondary dex classes are available when
		// onCreate loads the SDKs.
		MultiDex.install(base);
	}

	public void addActivity(Activity activity, String TAG) {
		WeakReference<Activity> mAcitvityRef = new WeakReference<Activity>(
				activity);
		mActivities.put(TAG, mAcitvityRef);
	}

	public void removeActivity(String TAG) {
		// The entry is removed even when its activity was already collected; a live activity is
		// finished first.
		WeakReference<Activity> mAcitvityRef = mActivities.get(TAG);
		if (mAcitvityRef != null) {
			Activity activity = mAcitvityRef.get();

			if (activity != null) {
				activity.finish();
			}
			mActivities.remove(TAG);
		}
	}

	public Activity getActivity(String TAG) {
		WeakReference<Activity> mAcitvityRef = mActivities.get(TAG);

		// Returns null both for an unknown tag and for a collected activity.
		return mAcitvityRef == null ? null : mAcitvityRef.get();
	}

	/**
	 * 初始化阿里云推送通道
	 */
	private void initCloudChannel(final Context applicationContext) {
		PushServiceFactory.init(applicationContext);
		final CloudPushService pushService = PushServiceFactory
				.getCloudPushService();
		// Registration is asynchronous; the outcome only reaches the log and the account binding
		// below.
		pushService.register(applicationContext, new CommonCallback() {

			@Override
			public void onSuccess(String response) {
				Log.e("alibaba",
						"init cloudchannel success" + ", device id: "
								+ pushService.getDeviceId());
				// The stored "user_info" string is used as the account name, and binding is
				// skipped when it is empty.
				String userInfo = (String) SharedUtil.readData(
						getApplicationContext(), "user_info", "");
				if (!TextUtils.isEmpty(userInfo)) {
					pushService.bindAccount(userInfo, new CommonCallback() {

						@Override
						public void onSuccess(String response) {
							Log.e("alibaba", "bindAccount success");
						}

						@Override
						public void onFailed(String errorCode, String errorMessage) {
							Log.e("alibaba", "bindAccount failed" + " -- errorcode:" + errorCode
									+ " -- errorMessage:" + errorMessage);
						}
					});
				}
			}

			@Override
			public void onFailed(String errorCode, String errorMessage) {
				Log.e("alibaba", "init cloudchannel failed" + " -- errorcode:" + errorCode
						+ " -- errorMessage:" + errorMessage);
			}
		});
	}

	@Override
	public void onNotify(int what, int arg1, int arg2, Object obj) {

	}

	/***********************************
	 * Notify机制，让监听接口可以收到监听
	 *******************************************/
	private List<IHandlerLikeNotify> currentNotifyList;

	@Override
	public synchronized void addCurrentNotify(IHandlerLikeNotify currentNotify) {
		currentNotifyList.add(currentNotify);
	}

	@Override
	public synchronized void removeCurrentNotify(IHandlerLikeNotify currentNotify) {
		currentNotifyList.remove(currentNotify);
	}

	/**
	 * Holds the same lock as add and remove, so other threads cannot change the list mid-loop; a
	 * listener that adds or removes itself inside onNotify would change the list during iteration
	 * and throw ConcurrentModificationException.
	 */
	public synchronized void onJniNotify(int what, int uchType, int channel,
			Object obj) {
		if (currentNotifyList.size() > 0) {
			for (IHandlerLikeNotify currentNotify : currentNotifyList) {
                currentNotify.onNotify(what,uchType,channel,obj);
			}
		} else {
			// With no listeners the notification is only logged and then dropped.
			Log.e("BaseApp", "currentNotifyList is null!");
		}
	}
}
