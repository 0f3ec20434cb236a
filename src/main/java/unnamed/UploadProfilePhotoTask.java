/*
 * Defers an avatar upload: run hands the file path and the data callback to the delegate's
 * uploadUserProfilePhoto.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartUserManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;

/* 上传头像Task */
public final class UploadProfilePhotoTask implements Runnable {

	final MSmartUserManagerProxy proxy;
	/**
	 * Only the path string is stored; the file itself is not opened or checked here.
	 */
	final String filePath;
	final MSmartDataCallback callback;

	public UploadProfilePhotoTask(MSmartUserManagerProxy proxy, String filePath, MSmartDataCallback callback) {
		this.proxy = proxy;
		this.filePath = filePath;
		this.callback = callback;
	}

	public void run() {
		MSmartUserManagerProxy.getDelegate(proxy).uploadUserProfilePhoto(filePath, callback);
	}

}
