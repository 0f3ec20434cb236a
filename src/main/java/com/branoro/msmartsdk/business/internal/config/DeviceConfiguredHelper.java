/*
 * Drives one device configuration run as a chain of steps on the main looper: find the device on
 * the LAN, connect to it, write its ID, read its A0 info, then bind it on the server through an
 * internal event. startConfigureDevice resets the shared state and posts the first step message.
 * Each case in StepHandler reports progress once, then does its work either directly or by handing
 * it to a task or callback object. Those objects get the StepHandler and reach back through the
 * static accessors at the bottom to read and store state. reportError or message 15 ends a run.
 * Separately, ScanTask runs a broadcast scan on its own thread and returns the collected results
 * on the main thread.
 */
package com.branoro.msmartsdk.business.internal.config;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.branoro.msmartsdk.access.ErrorCode;
import com.branoro.msmartsdk.access.common.UartDatagram;
import com.branoro.msmartsdk.access.common.Utils;
import com.branoro.msmartsdk.access.common.WifiDatagram;
import com.branoro.msmartsdk.access.common.transport.TransportHelper;
import com.branoro.msmartsdk.access.common.transport.TransportRequest;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.access.local.DeviceBroadcastManager;
import com.branoro.msmartsdk.access.local.DeviceChannel;
import com.branoro.msmartsdk.access.local.request.DeviceCommandRequest;
import com.branoro.msmartsdk.access.local.request.WriteDeviceIDRequest;
import com.branoro.msmartsdk.access.local.response.DefaultDataResolver;
import com.branoro.msmartsdk.access.local.response.DeviceScanResult;
import com.branoro.msmartsdk.access.local.response.GetA0InfoResult;
import com.branoro.msmartsdk.access.local.response.WriteDeviceIDResult;
import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.internal.DevicePoolManager;
import com.branoro.msmartsdk.business.internal.MSmartEventCenter;
import com.branoro.msmartsdk.business.internal.config.task.FindLanDeviceTask;
import com.branoro.msmartsdk.business.internal.config.task.RunnableTask;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartDeviceConfigStep;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;

import java.util.ArrayList;
import java.util.List;

import unnamed.ConfiguredFindDeviceCallback;
import unnamed.ConfiguredSsidDeviceFilter;
import unnamed.CallbackRunnable;
import unnamed.DeviceConnectListener2;
import unnamed.DeviceScanListener3;
import unnamed.GetDeviceInfoCallback;
import unnamed.WriteDeviceIdCallback3;

/**
 * Helper class for performing appliance configuration work.
 */

public class DeviceConfiguredHelper implements ErrorCode{
	
	private final static String TAG = DeviceConfiguredHelper.class.getSimpleName();
	
	/**
	 * Volatile so the double-checked locking in getInstance never publishes a half-built instance
	 * to another thread.
	 */
	public volatile static DeviceConfiguredHelper sDeviceConfiguredHelper = null;

	/**
	 * Get the singleton object of DeviceConfiguredHelper
	 * 
	 * @return	the singleton object of DeviceConfiguredHelper
	 */
	public static DeviceConfiguredHelper getInstance() {
		// The unsynchronized check avoids taking the lock once the instance exists; the second
		// check inside the lock stops two racing threads from each creating one.
		if(sDeviceConfiguredHelper == null){
			synchronized (DeviceConfiguredHelper.class) {
				if(sDeviceConfiguredHelper == null){
					sDeviceConfiguredHelper = new DeviceConfiguredHelper();
				}
			}
		}
		return sDeviceConfiguredHelper;
	}
	
	
	private Context context;
	private Device device;
	private DeviceScanResult deviceScanResult;
	private String ssid;
	
	private int connectMode;				// 主设备(Wi-Fi 设备 or 非直连设备)连接本地探测的对应模式
	
	public static final int MSG_FIND_DEVICE_IN_ROUTER = 1;
	public static final int MSG_CONNECT_DEVICE = 2;
	public static final int MSG_WRITE_ID = 3;
	public static final int MSG_GET_A0 = 4;
	public static final int MSG_ADD_DEVICE = 5;
	public static final int MSG_ACTIVE_DEVICE = 6;
	
	/**
	 * Bound to the main looper, so every step case runs on the main thread no matter which thread
	 * posted its message.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper(), new StepHandler());
	private final TransportHelper transportHelper = new TransportHelper();
	
	/**
	 * Volatile because background callbacks read and clear it while the main thread checks it;
	 * while true, new start requests are ignored.
	 */
	private volatile boolean configuring;
	/**
	 * Highest step already reported to the caller; a step message handled again does not report
	 * that step a second time.
	 */
	private int currentStep;
	private int totalSteps;
	/**
	 * A private copy of the message being handled, kept because the looper recycles the delivered
	 * Message after handleMessage returns; callbacks read it through getCurrentStepMessage.
	 */
	private Message currentStepMsg;
	private DeviceChannel deviceChannel;
	private MSmartStepDataCallback<Bundle> stepCallback;
	private String familyId;

	/**
	 * Calls made while a run is active do nothing. The application context is stored so the helper
	 * does not keep an Activity alive.
	 */
	public void startConfigureDevice(Context context, String ssid, String familyId,
									 MSmartStepDataCallback<Bundle> callback) {
		if (!configuring) {
			this.context = context.getApplicationContext();
			this.stepCallback = callback;
			configuring = true;
			currentStep = 0;
			totalSteps = 6;
			this.ssid = ssid;
			this.familyId = familyId;

			device = new Device();
			device.setDeviceSSID(this.ssid);

			// arg1 carries the step number, and later cases derive the next step number from
			// msg.arg1 + 1.
			handler.sendMessage(getStepMessage(MSG_FIND_DEVICE_IN_ROUTER, 1, 5));
		}
	}

	public void stopConfigureDevice() {
	}

	public Message getStepMessage(int method, int step, int arg) {
		// The message comes from the handler's pool with what, arg1 and arg2 set, so it can be
		// sent straight to this handler.
		return handler.obtainMessage(method, step, arg);
	}

	public final class StepHandler implements Handler.Callback {
		/**
		 * The callbacks below are built with this StepHandler, and these fields let them reach the
		 * enclosing helper instance.
		 */
		public final DeviceConfiguredHelper helper = DeviceConfiguredHelper.this, outer = helper;

		StepHandler() {}

		@Override
		public boolean handleMessage(Message msg) {
			// Once configuring is false, late messages from tasks or callbacks of an ended run are
			// dropped without effect.
			if (configuring) {
				if (currentStepMsg == null) {
					currentStepMsg = new Message();
				}
				currentStepMsg.what = msg.what;
				currentStepMsg.arg1 = msg.arg1;
				currentStepMsg.arg2 = msg.arg2;
				currentStepMsg.obj = msg.obj;

				LogUtils.d("handleMessage mCurStepMsg what:" + currentStepMsg.what + " arg1:"
						+ currentStepMsg.arg1 + " arg2:" + currentStepMsg.arg2
						+ " msg what:" + msg.what + " arg1:" + msg.arg1
						+ " arg2:" + msg.arg2);

				switch (msg.what) {

				case MSG_FIND_DEVICE_IN_ROUTER: {

					LogUtils.i("MSG_FIND_DEVICE_IN_ROUTER msg.arg2: " + msg.arg2 + " nsg.what:" + msg.what);

					LogUtils.i("Step:" + 1 + "  des: "
							+ MSmartDeviceConfigStep.FIND_DEVICE_IN_ROUTER.toString() + "-- "
							+ MSmartDeviceConfigStep.FIND_DEVICE_IN_ROUTER.ordinal());

					// Reports progress only when the run first reaches this step; the same guard
					// pattern is used in every step case below.
					if (1 > currentStep) {
						currentStep = 1;

						totalSteps = totalSteps;

						if (stepCallback != null) {
							Bundle bundle = new Bundle();
							bundle.putInt("step_name", MSmartDeviceConfigStep.FIND_DEVICE_IN_ROUTER.ordinal());
							stepCallback.onStepChanged(totalSteps, currentStep, bundle);
						}
					}

					// The LAN search is done off the main thread on the AsyncTask pool, with a
					// 5000 ms limit; the filter and callback are given this StepHandler.
					FindLanDeviceTask task = new FindLanDeviceTask(new ConfiguredSsidDeviceFilter(this), 5*1000);
					task.setCallback(new ConfiguredFindDeviceCallback(this));
					AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
					break;
				}

				case MSG_CONNECT_DEVICE: {
					LogUtils.i("Step:" + 2 + "  des: "
							+ MSmartDeviceConfigStep.CONNECT_DEVICE.toString() + "-- "
							+ MSmartDeviceConfigStep.CONNECT_DEVICE.ordinal());

					if (2 > currentStep) {
						currentStep = 2;

						totalSteps = totalSteps;

						if (stepCallback != null) {
							Bundle bundle = new Bundle();
							bundle.putInt("step_name", MSmartDeviceConfigStep.CONNECT_DEVICE.ordinal());
							stepCallback.onStepChanged(totalSteps, currentStep, bundle);
						}
					}

					// Uses deviceScanResult, so the scan result from step 1 must have been stored
					// through setDeviceScanResult before this message arrives.
					DeviceChannel channel = DevicePoolManager.getInstance().getDeviceChannelBySNAndID(device);
					// The listener is attached before the new IP and port are applied, so it is
					// already in place for the connection that follows.
					channel.registerDeviceChannelListener(new DeviceConnectListener2(this));
					channel.updateIpAndPort((deviceScanResult.getDeviceIP()), deviceScanResult.getDevicePort());

					break;
				}

				case MSG_WRITE_ID: {

					LogUtils.i("Step:" + 3 + "  des: "
							+ MSmartDeviceConfigStep.WRITE_DEVICE_ID.toString() + "-- "
							+ MSmartDeviceConfigStep.WRITE_DEVICE_ID.ordinal());					

					if (3 > currentStep) {
						currentStep = 3;

						totalSteps = totalSteps;

						if (stepCallback != null) {
							Bundle bundle = new Bundle();
							bundle.putInt("step_name", MSmartDeviceConfigStep.WRITE_DEVICE_ID.ordinal());
							stepCallback.onStepChanged(totalSteps, currentStep, bundle);
						}
					}

					//Directly connect devices do not require writing the device id by module vendor
					if (connectMode == 2) {
						handler.sendMessage(getStepMessage(MSG_GET_A0, msg.arg1 + 1, 0));
						break;
					}
					//If the device ID is empty, write the device ID.
					String deviceId = Utils.createDeviceId(null, null);
					// The ID that createDeviceId builds from null inputs, or the text "0", is
					// taken to mean no ID has been assigned yet. A null device ID here would
					// throw.
					if (deviceId.equals(device.getDeviceID()) || device.getDeviceID().equals("0")) {
						if (deviceChannel != null && deviceChannel.isConnected()) {

							// The new ID is derived from the device's SN and type.
							WriteDeviceIDRequest writeDeviceIDRequest = new WriteDeviceIDRequest(device.getDeviceSN(),
									Utils.createDeviceId(device.getDeviceSN(), device.getDeviceType()));

							TransportRequest transportRequest = new TransportRequest(
									deviceChannel.getDeviceID(),
									(short) 0x43,
									(short) 0x8043,
									WifiDatagram.createMessageID(),
									writeDeviceIDRequest.toBytes()
							);
							transportRequest.setNeedResponse(true);

							// The response is decoded as WriteDeviceIDResult, and
							// WriteDeviceIdCallback3 decides what happens next.
							transportHelper.transportData(deviceChannel, transportRequest, new DefaultDataResolver(WriteDeviceIDResult.class),
									new WriteDeviceIdCallback3(this)
							);
						} else {
							LogUtils.i("Write device id failed: Device not connected!");
							// Error 4612 ends the run through reportError, which clears
							// configuring.
							reportError(DeviceConfiguredHelper.this, new MSmartErrorMessage(4612, "Device not connected", null));
						}
					} else {
						LogUtils.i("No need write device id: " + device.getDeviceID());
						// A delay of 0 queues the next step behind any messages already pending
						// rather than running it within this call.
						handler.sendMessageDelayed(getStepMessage(MSG_GET_A0, msg.arg1 + 1, 2),0);
					}
					break;
				}

				case MSG_GET_A0: {

					LogUtils.i("Step:" + 4 + "  des: "
							+ MSmartDeviceConfigStep.GET_DEVICE_BASIC_INFO.toString() + "-- "
							+ MSmartDeviceConfigStep.GET_DEVICE_BASIC_INFO.ordinal());

					if (4 > currentStep) {
						currentStep = 4;

						totalSteps = totalSteps;

						if (stepCallback != null) {
							Bundle bundle = new Bundle();
							bundle.putInt("step_name", MSmartDeviceConfigStep.GET_DEVICE_BASIC_INFO.ordinal());
							stepCallback.onStepChanged(totalSteps, currentStep, bundle);
						}
					}
					//Directly connect devices do not require A0 by module vendor
					if (connectMode == 2) {
						handler.sendMessage(getStepMessage(MSG_ADD_DEVICE, msg.arg1 + 1, 0));
						break;
					}

					if (deviceChannel != null && deviceChannel.isConnected()) {
						// Sends the 0xA0 command to the device type found by the scan, with a
						// 19-byte all-zero body.
						DeviceCommandRequest deviceCommandRequest = new DeviceCommandRequest(deviceScanResult.getDeviceType(),
								UartDatagram.createMessageID(), (byte) 0xA0, new byte[19]);

						TransportRequest transportRequest = new TransportRequest(
								deviceChannel.getDeviceID(),
								(short) 0x20,
								(short) 0x8020,
								WifiDatagram.createMessageID(),
								deviceCommandRequest.toBytes()
						);
						transportRequest.setNeedResponse(true);

						// GetDeviceInfoCallback receives the decoded GetA0InfoResult.
						transportHelper.transportData(deviceChannel, transportRequest, new DefaultDataResolver(GetA0InfoResult.class),
								new GetDeviceInfoCallback(this)
						);
					} else {
						LogUtils.i("Get device basic info failed: Device not connected");
						reportError(DeviceConfiguredHelper.this, new MSmartErrorMessage(4612, "Device not connected", null));
					}

					break;
				}

				case MSG_ACTIVE_DEVICE: {

					LogUtils.i("Step:" + 5 + "  des: "
							+ MSmartDeviceConfigStep.ACTIVE_DEVICE.toString() + "-- "
							+ MSmartDeviceConfigStep.ACTIVE_DEVICE.ordinal());

					if (5 > currentStep) {
						currentStep = 5;

						totalSteps = totalSteps;

						if (stepCallback != null) {
							Bundle bundle = new Bundle();
							bundle.putInt("step_name", MSmartDeviceConfigStep.ACTIVE_DEVICE.ordinal());
							stepCallback.onStepChanged(totalSteps, currentStep, bundle);
						}
					}

					MSmartEvent bindDeviceEvent = new MSmartEvent(4101, "Bind Device");
					Bundle bundle = new Bundle();
					bundle.putSerializable("familyId", familyId);
					bundle.putSerializable("device", device);
					bundle.putSerializable("deviceScanResult", deviceScanResult);
					bindDeviceEvent.setExtraData(bundle);
					// The event is handled during this call and returns its result directly. A
					// null result or error code 0 counts as success.
					MSmartErrorMessage errorMessage = MSmartEventCenter.getInstance().dispatchInternalEvent(bindDeviceEvent);
					LogUtils.i("Bind device on server ! " + errorMessage);
					if (errorMessage != null && errorMessage.getErrorCode() != 0) {
						reportError(DeviceConfiguredHelper.this, errorMessage);
					} else {
						// configuration completed
						handler.sendEmptyMessage(15);
					}
					break;
				}

				case 15: {
					// Cleared here and on an error, so startConfigureDevice is accepted again.
					configuring = false;
					currentStepMsg = null;
					if (stepCallback != null) {
						// The caller receives the configured device as a Bundle.
						stepCallback.onComplete(ConvertUtils.convertDeviceToBundle(device, true, true));
					}
					break;
				}

				default:
					LogUtils.w(TAG, "should not be here!!! msg.what:" + msg.what);
				}

			}
			// Returning true marks every message as handled, including those dropped while not
			// configuring.
			return true;
		}
	}


	/**
	 * The main handler and isMainThread come from RunnableTask. DeviceScanListener3 is given this
	 * task and reaches its lists and handler through the static accessors.
	 */
	public static final class ScanTask extends RunnableTask {
		public volatile boolean running;
		volatile MSmartDataCallback<List<Bundle>> callback;
		private volatile List<Bundle> scanResults = new ArrayList<>();
		private volatile List<String> deviceIds = new ArrayList<>();
		private DeviceBroadcastManager.DeviceBroadcastListener broadcastListener = new DeviceScanListener3(this);

		private ScanTask() {}

		/**
		 * Null input returns null. The device type is rendered as hex from one byte, and the
		 * subtype from the bytes of its short value.
		 */
		public static Bundle convertToBundle(DeviceScanResult deviceScanResult) {
			Bundle result = null;
			if (deviceScanResult != null) {
				Device device = new Device(
						deviceScanResult.getDeviceSN(),
						deviceScanResult.getDeviceID(),
						Utils.getDeviceName(deviceScanResult),
						deviceScanResult.getDeviceSSID(),
						Util.byteToHexString(deviceScanResult.getDeviceType()),
						Util.bytesToHexString(Util.shortToByte(deviceScanResult.getDeviceSubType())),
						deviceScanResult.getProtocolVersion()
				);
				result = ConvertUtils.convertDeviceToBundle(device, true, false);
			}
			return result;
		}

		public static List getDeviceIds(ScanTask task) {
			return task.deviceIds;
		}

		public static List getScanResults(ScanTask task) {
			return task.scanResults;
		}

		/**
		 * Another name for getMainHandler.
		 */
		public static Handler getHandler(ScanTask task) { return getMainHandler(task); }

		public static Handler getMainHandler(ScanTask task) {
			return task.mMainHandler;
		}

		@Override
		public final void run() {
			this.running = true;
			// The listener is registered before the scan starts, so it hears that scan's start.
			DeviceBroadcastManager.getInstance().registerDeviceBroadcastListener(broadcastListener);
			DeviceBroadcastManager.getInstance().startScanDevice();
		}

		@Override
		public final boolean cancel() {
			this.running = false;
			// Only detaches this task's listener, so results from a scan already running stop
			// reaching this task.
			DeviceBroadcastManager.getInstance().removeDeviceBroadcastListener(broadcastListener);
			return true;
		}

		@Override
		public final boolean handleMessage(Message msg) {
			switch (msg.what) {
				// Message 1 ends the scan. The results are copied into a new list so later
				// additions do not change what the callback was given.
				case 1:
					this.running = false;

					MSmartDataCallback<List<Bundle>> callback = this.callback;
					List<Bundle> result = new ArrayList<>();
					result.addAll(this.scanResults);

					if (callback != null) {
						// The callback is called directly on the main thread; from any other
						// thread it is posted to the main handler.
						if (isMainThread()) {
							callback.onComplete(result);
						} else {
							this.mMainHandler.post(new CallbackRunnable(this, callback, result));
						}
					}
					break;
			}
			return true;
		}
	}

	public void startScanConfiguredDevice(final MSmartDataCallback<List<Bundle>> callback) {
		LogUtils.d("startScanConfiguredDevice");
		// Each call cancels the task it replaces, so only the newest runs and
		// stopScanConfiguredDevice cancels it.
		if (scanTask != null) {
			scanTask.cancel();
		}
		scanTask = new ScanTask();
		scanTask.callback = callback;
		// Each scan runs on a new plain thread.
		new Thread(scanTask).start();
	}

	public void stopScanConfiguredDevice() {
		LogUtils.d("stopScanConfiguredDevice");
		if (this.scanTask != null) {
			this.scanTask.cancel();
		}
	}

	private ScanTask scanTask;

	/**
	 * Returns its argument so a caller can store the result and keep using it in one expression.
	 */
	public static DeviceScanResult setDeviceScanResult(DeviceConfiguredHelper deviceConfiguredHelper, DeviceScanResult deviceScanResult) {
		deviceConfiguredHelper.deviceScanResult = deviceScanResult;
		return deviceScanResult;
	}

	public static void reportError(DeviceConfiguredHelper deConHelper, MSmartErrorMessage errorMessage) {
		// Clearing configuring makes the step handler ignore further messages from this run;
		// currentStep and currentStepMsg stay as they were until the next start.
		deConHelper.configuring = false;
		if (deConHelper.stepCallback != null) {
			deConHelper.stepCallback.onError(errorMessage);
		}
	}

	// Names the extracted inner classes (package unnamed) call these accessors by.
	public static Message getCurrentMessage(DeviceConfiguredHelper helper) { return getCurrentStepMessage(helper); }
	/**
	 * Another name for getSsid.
	 */
	public static String getDeviceSsid(DeviceConfiguredHelper helper) { return getSsid(helper); }
	/**
	 * Another name for reportError.
	 */
	public static void notifyFailure(DeviceConfiguredHelper helper, MSmartErrorMessage errorMessage) { reportError(helper, errorMessage); }
	/**
	 * Another name for setDeviceScanResult.
	 */
	public static DeviceScanResult setScanResult(DeviceConfiguredHelper helper, DeviceScanResult scanResult) { return setDeviceScanResult(helper, scanResult); }

	public static Message getCurrentStepMessage(DeviceConfiguredHelper deConHelper) {
		return deConHelper.currentStepMsg;
	}

	public static String getSsid(DeviceConfiguredHelper deConHelper) {
		return deConHelper.ssid;
	}

	public static Device  getDevice(DeviceConfiguredHelper deConHelper) {
		return deConHelper.device;
	}

	public static Handler  getHandler(DeviceConfiguredHelper deConHelper) {
		return deConHelper.handler;
	}

	public static DeviceChannel  getDeviceChannel(DeviceConfiguredHelper deConHelper) {
		return deConHelper.deviceChannel;
	}

	/**
	 * Stores the channel that the MSG_WRITE_ID and MSG_GET_A0 cases check with isConnected before
	 * sending; the argument is returned unchanged.
	 */
	public static DeviceChannel setDeviceChannel(DeviceConfiguredHelper deConHelper, DeviceChannel deviceChannel) {
		deConHelper.deviceChannel = deviceChannel;
		return deviceChannel;
	}

}
