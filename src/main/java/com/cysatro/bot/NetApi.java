/*
 * Holds one process-wide object that wraps a native library and passes its results on to
 * listeners. The library is loaded when the class initializes. getInstance creates the single
 * instance lazily and calls QHInit on it once. Requests go out through the native methods, each of
 * which except onCloseVideo returns an int. Results come back through showRecv, which reposts them
 * to the main thread, and through showStream, which forwards frames on the calling thread. Every
 * registered listener gets every callback, so each screen must add its listener and remove it
 * again, or it keeps receiving events meant for others.
 */
package com.cysatro.bot;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper the all sdk api<p>
 * 为接收数据的回调做相应的区分分发<p>
 * 监听接口回调，并分发给界面更新监听<p>
 * Any : 因为是单例模式，所以对于需要在多个Acitivity中使用的Listener,需要做好区分对待，否则会出现重复性导致的错误
 * */
public class NetApi {

	/**
	 * Set once inside getInstance and never cleared in this class, so QHInit runs only when the
	 * instance is first created.
	 */
	private static NetApi sInstance;
	/**
	 * Bound to the main looper in the constructor. showRecv posts through it, so listeners run on
	 * the UI thread whatever thread called showRecv.
	 */
	private Handler mHandler;
	/**
	 * Registered listeners, kept in the order they were added. The list is read inside runnables
	 * posted to the main thread and also directly by showStream on its caller's thread.
	 */
	private List<ShowRecvListener> rListener;

	static {
		// Runs once when the class is first initialized, before any native method here can be
		// called. A caught Exception is only printed, and class setup goes on.
		try {
			System.loadLibrary("test");
		} catch (Exception e) {
			System.out.println("Load ConnectClient: " + e.toString());
		}
	}

	private NetApi() {
		mHandler = new Handler(Looper.getMainLooper());
		// The initial capacity of 2 is only a starting size; the list grows as more listeners are
		// added.
		rListener = new ArrayList<ShowRecvListener>(2);
	}

	/**
	 * Double-checked creation. The outer test skips the lock once the instance exists. The inner
	 * test stops a thread that waited on the lock from building a second instance.
	 */
	public static NetApi getInstance() {
		if (sInstance == null) {
			synchronized (NetApi.class) {
				if (sInstance == null) {
					sInstance = new NetApi();
					String serialNumber = "000000000000000";
					// QHInit runs right after construction while the lock is still held, so the
					// first creation also performs the SDK init. Its return code is only logged
					// and does not change what is returned.
					int ret = sInstance.QHInit(serialNumber);
					Log.e("QHSDK #################", "QHInit ret:" + ret);
				}
			}
		}
		return sInstance;
	}

	/**
	 * Callback contract for listeners. showRecv carries a cmd, a result, a payload object and a
	 * seq value. showStream carries one frame's type, sub type, width, height, raw bytes and frame
	 * sequence.
	 */
	public interface ShowRecvListener {
		void showRecv(int cmd, int result, Object obj, int seq);
		void showStream(int frame_type, int sub_type, int width, int height,
						byte[] imgDat, int frame_seq);
	}

	/**
	 * 添加回调
	 * @param rListener 回到借口数据处理 
	 */
	public void addRecvListener(ShowRecvListener rListener) {
		// Duplicates are not checked. A listener added twice receives each event twice and must be
		// removed twice.
		this.rListener.add(rListener);
	}

	/**
	 * 移除回调
	 * @param rListener 回到借口数据处理 
	 */
	public void removeRecvListener(ShowRecvListener rListener) {
		// Removes the first matching occurrence, compared by equals. A listener that is not in the
		// list is ignored.
		this.rListener.remove(rListener);
	}

	public void showRecv(int cmd, int result, Object obj, int seq) {
		if (rListener != null) {
			// Copied into final locals so the anonymous Runnable below can capture them.
			final int _cmd = cmd;
			final int _result = result;
			final Object _obj = obj;
			final int _seq = seq;
			// 在主线程中分发给所有监听
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// The list is read when the runnable runs, not when it is posted. A listener
					// removed in between is skipped, and one added in between also gets the event.
					for (ShowRecvListener showRecvListener : rListener)
						showRecvListener.showRecv(_cmd, _result, _obj, _seq);
				}
			});
		}
	}

	/**
	 * Unlike showRecv, this calls the listeners directly on the calling thread with no handler
	 * post. It hands the same imgDat array to each listener in turn.
	 */
	public void showStream(int frame_type, int sub_type, int width, int height,
			byte[] imgDat, int frame_seq) {
		if (rListener != null) {
			for (ShowRecvListener showRecvListener : rListener)
				showRecvListener.showStream(frame_type, sub_type, width, height,
						imgDat, frame_seq);
		}
	}

	/* 产生不重复的 seq */
	public static int SEQ = 100;

	/**
	 * Pre-increments the shared static counter, so starting from 100 the first call returns 101,
	 * the next 102, and so on. Values repeat only after the int wraps around past
	 * Integer.MAX_VALUE.
	 */
	public static int getSEQ() {
		++SEQ;
		return SEQ;
	}

	/* 向sdk传入硬件串号 */
	public native int QHInit(String IMEI);

	/* 请求UID */
	public native int getUID();

	/* 注册请求 */
	public native int onReg(String extra, String pwd, String nickName,
			String code, int type);

	/* 重置密码请求 */
	public native int onResetPwd(String extra, String newPwd, String code,
			String type);



	/* 登陆请求 */
	public native int onLogin(String extra, String md5Pwd, String type);

	/*设置房间, 后台密码以及房间名称而已*/
	public native int onOpenVideo(int PwdFlag, String Pwd);
	public native void onCloseVideo();

	/**
	 * Like the other native methods here, this returns an int whose meaning is set by the native
	 * library and not by any Java code in this class.
	 */
	public native int onSendControlMsg(int UID, String ExtraData, int MsgType, int MinLevel, int Density, int ServType);

	/*查询 region 的token */
	public native int getToken(String region, int iType);

	/* 登出请求 */
	public native int onLogout();

	/* cleanup请求 */
	public native int QHCleanup();

	/* get server状态 */
	public native int getStatus();



	/* 发送短信请求 */
	public native int onSendMsg(int peerUid, byte[] abData, int verifycode,
								int iType, int Level);

	/*强行终止所有的会话*/
	public native int onStopLogin();
	/* 发送（SD卡命令和摄像头参数） */
	public native int onSendSettingCMD(int peerUid, String abData, int verifycode, int cmdId);
	/**
	 * Takes the same parameter list as onSendSettingCMD but is a separate native entry point.
	 */
	public native int onSendPostCMD(int peerUid, String abData, int verifycode, int cmdId);

	/* 获取用户的基本信息 */
	public native int onGetFriendBaseInfo(int[] friendList, int friendListSize);

	/* 获取用户的版本信息 */
	public native int onGetFriendVersioninfo(int[] abData, int intType);
	/* 获取版本号列表 */
	public native int onGetFriendVersionList(int intType);
	/* 获取好友列表 */
	public native int onGetFriendList(int intType);

	/* 上传文件 */
	public native int onUploadFiles(int expandType, String key, int atType,
									long createType, String expandData, long uid);

	/* 下载文件/确认 */
	public native int onDownloadFiles(long uid, int expandType, int key,
									  long createType);

	/* 关闭下载/确认 */
	public native int onDownloadFilesFinish(long uid, int expandType,
											int expandData, long createType);

	/* 关闭上传 */
	public native int onUploadFileFinish(String uid, int expandType,
										 long expandData, long createType);
	/* 获取注册验证码 (IBotClient.getRegistIdentify) */
	public native int onGetRegPhoneCode(String strAccount, String strToken, int type);
	/* 获取重置密码验证码 (IBotClient.getResetPwdIdentify) */
	public native int onGetResetPwdPhoneCode(String strAccount);
	public native int onGetLoginByIdentify(String identify, String account);
	public native int onGetLoginCode(String account);

	/*获取指定uid好友 性别版本号*/
	public native int queryAccountInfo(String account, long createType);

	/*根据邮箱或手机获取Uid*/
	public native int getUidByAccount(String account, String expandType,
									  long createType);

	/*获取图片缩略列表*/
	public native int getPersonalFileList(long uid);

	/*获取图片信息*/
	public native int getPersonalFileInfo(long[] fileIdArray, long uid);

	/*删除图片*/
	public native int delPersonalFile(long[] fileIdArray, long uid);

	/*获取通话下载文件信息*/
	public  native int fileGetTaskList(long uid);


	/*视频模块*/
	//存储视频
	public native int storeVideo(int nStore);

	/**--------------------------数据拉取拉取部分-------------------------------------*/
	//拉取好友（加好友）申请信息
	public native int friendGetOfflineAddMsgs(long uid);
	//拉取删除（加好友）申请信息
	public native int friendDelOfflineAddMsgs(int[] accountID, long uid);

	//拉取好友处理申请结果(拉取应答消息)
	public native int friendGetOfflineResMsgs(long uid);
	//删除好友处理申请结果
	public native int friendDelOfflineResMsgs(int[] accountID, long uid);

	//拉取历史聊天消息
	public native int chatGetOfflineMsgs(long uid);
	//删除历史聊天消息
	public native  int chatDeleteOfflineMsgs(int[] messageIds, long uid);

	/**-------------------------------end------------------------------------------*/

	/**好友信息处理*/
	//添加好友请求
	public native int friendAdd(int friendID, String identifyCode, long uid);
	//好友处理申请
	public native int friendResponseAdd(int friendID, int response, int spamValue, int categoryID, long uid, long seqNO);
	//删除好友请求
	public native int friendDelete(int friendID, long uid);
	//修改备注，根据好友uid来修改及花名来修改
	public native int friendSetRemarks(int friendID, String nickName, long uid);

}
