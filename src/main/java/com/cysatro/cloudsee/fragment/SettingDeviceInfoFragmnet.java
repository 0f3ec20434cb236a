/*
 * Shows the device's product type and firmware version and drives a firmware upgrade through a
 * chain of device replies. getLayout registers the fragment for notifications and asks for the
 * full configuration. onHandler fills the two list rows from the reply with nCmd 2 and hands
 * replies with nCmd 5 to dealUpdate. The upgrade runs as a sequence where each packet type
 * triggers the next request: info, download, polled progress, firmware write, write start.
 * mHandler holds the delayed polling and write commands, and cancelUpdate and onDestroyView clear
 * it so no queued command fires afterwards.
 */
package com.cysatro.cloudsee.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.common.util.adapter.recycleview.CommonAdapter;
import com.common.util.adapter.recycleview.OnItemClickListener;
import com.common.util.util.AutoUtils;
import com.jovision.CloudUtil;
import com.jovision.ICurrentPage;
import com.jovision.SovUtil;
import com.cysatro.cloudsee.BaseFragment;
import com.cysatro.cloudsee.R;
import com.cysatro.cloudsee.activity.SettingActivity;
import com.cysatro.cloudsee.adapter.SettingAdapter;
import com.cysatro.cloudsee.bean.SettingBean;
import com.cysatro.cloudsee.util.MyProgressDialog;
import com.cysatro.cloudsee.view.TitleLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置 - 设备信息
 */
public class SettingDeviceInfoFragmnet extends BaseFragment implements View.OnClickListener, OnItemClickListener<SettingBean> {

    private static final String TAG = "deviceinfo";

    private SettingActivity mActivity;

    private TitleLayout mTitleLayout;
    private RecyclerView mRecycler;

    private List<SettingBean> mSettingList;

    private CommonAdapter mAdapter;
    private Button mBtnUpdate; // 升级按钮
    private MyProgressDialog mDialog; // 升级弹窗

    /**
     * Bound to the main looper, so delayed commands run on the UI thread and can update mDialog.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Type 4 progress packets are handled only while this is false. Cancelling sets it, and it is
     * reset when a download starts.
     */
    private boolean downloadSuccess = false;

    @Nullable
    @Override
    public View getLayout(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ((ICurrentPage)getActivity().getApplication()).addCurrentNotify(this);
        // The registration made just above is paired with removeCurrentNotify in onDestroyView.
        View view = View.inflate(getContext(), R.layout.fragment_setting_device_info, null);
        mActivity = (SettingActivity) getActivity();
        mTitleLayout = view.findViewById(R.id.title_layout);
        mRecycler = view.findViewById(R.id.recycler);
        mBtnUpdate = view.findViewById(R.id.btn_update);

        mTitleLayout.setTitle(getString(R.string.version_info), this);
        // Row 0 holds the product type and row 1 the version; onHandler writes by these indexes,
        // so the order in getInfoItems must stay the same.
        mSettingList = getInfoItems();
        mAdapter = new SettingAdapter(getContext(), R.layout.list_setting, mSettingList);
        mBtnUpdate.setOnClickListener(this);
        mAdapter.setOnItemClickListener(this);
        mRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecycler.setAdapter(mAdapter);
        mDialog = new MyProgressDialog(getContext(), false);
        // The reply to this request arrives later through onHandler with nCmd 2.
        getConfig();
        AutoUtils.auto(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((ICurrentPage)getActivity().getApplication()).removeCurrentNotify(this);
        // Drops any queued progress poll or firmware command so none is sent after the view is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_back) {
            backFragment();
        } else if (id == R.id.btn_update) {
            startUpdate();
        }
    }

    @Override
    public void onItemClick(ViewGroup parent, View view, SettingBean bean, int position) {

    }

    @Override
    public boolean onItemLongClick(ViewGroup parent, View view, SettingBean bean, int position) {
        return false;
    }

    @Override
    public void onHandler(int what, int arg1, int arg2, Object obj) {
        super.onHandler(what, arg1, arg2, obj);
        // Only messages with what 214 are handled; obj is parsed as a JSON object whose data field
        // is itself a JSON string.
        if (what == 214) {
            JSONObject root = JSON.parseObject(obj.toString());
            final int nCmd = root.getInteger("nCmd");
            final int nPacketType = root.getInteger("nPacketType");
            final int result = root.getInteger("result"); // 1-成功，0-失败
            final String reason = root.getString("reason");
            final String data = root.getString("data");
            JSONObject dataJson = JSON.parseObject(data);

            // A failed reply of any command puts its reason into the progress dialog text and logs
            // it.
            if (result == 0) { // 错误
                mDialog.setMsg(reason);
                Log.e(TAG, "设置协议回调，错误码：" + reason);
            } else {
                if (nCmd == 2) {
                    String type = dataJson.getString("ProductType");
                    String version = dataJson.getString("Version");
                    mSettingList.get(0).setValue(type);
                    mSettingList.get(1).setValue(version);
                    mAdapter.notifyData(mSettingList);
                } else if (nCmd == 5) { // 升级返回值
                    // The whole root object is passed on because dealUpdate reads nPacketType,
                    // result and nParam itself.
                    dealUpdate(root);
                }
            }
        }
    }

    /**
     * 开始升级
     */
    private void startUpdate() {
        // The first step only asks for update info; the reply with packet type 1 decides whether a
        // download is requested.
        SovUtil.cmdStreamCatUpdateInfo(mActivity.getVideoWindow());
        // The dialog starts at 0 percent, and cancelling it runs cancelUpdate.
        mDialog.setProgress(0).setCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelUpdate();
            }
        }).show();
    }

    /**
     * 取消升级
     */
    private void cancelUpdate() {
        // Removing the callbacks first keeps a queued progress poll or firmware command from going
        // out after the cancel command.
        mHandler.removeCallbacksAndMessages(null);
        // Setting the flag makes any type 4 packet still in flight be ignored. This also ends the
        // polling loop, since only that case posts the next poll.
        downloadSuccess = true;
        CloudUtil.sendCancelUpdateCmd(mActivity.getVideoWindow());
        mDialog.dismiss();
    }

    private void dealUpdate(JSONObject root) {
        final int nPacketType = root.getInteger("nPacketType");
        final int result = root.getInteger("result");
        final String reason = root.getString("reason");
        final String data = root.getString("data");
        switch (nPacketType) {
            case 1:
                Log.e(TAG, "-- 1.请求设备升级回调result=" + result);
                if (result == 1) {
                    SovUtil.cmdStreamCatUpdateDownload(mActivity.getVideoWindow());
                } else {
                    mDialog.setMsg(reason);
                }
                break;
            case 2:
                Log.e(TAG, "-- 2.收到设备开始下载升级文件回调result=" + result);
                if (result == 1) {
                    downloadSuccess = false;
                    SovUtil.cmdStreamCatUpdateProgress(mActivity.getVideoWindow());
                    // nParam here gives the dialog's starting progress.
                    int param = root.getInteger("nParam");
                    mDialog.setProgress(param);
                } else {
                    mDialog.setMsg("获取下载升级文件进度失败，reason：" + reason);
                }
                break;
            case 3:
                Log.e(TAG, "-- 3.取消下载升级成功！");
                mDialog.setMsg("取消下载升级成功！");
                break;
            case 4:
                // Each progress reply either ends polling or schedules exactly one more request,
                // so polling is a chain of one request per reply rather than a timer.
                if (!downloadSuccess) {
                    int param = root.getInteger("nParam");
                    Log.e(TAG, "-- 4.获取下载升级进度 " + param);
                    // For example nParam 42 shows 42 and asks again after 1000 ms. nParam 100 or
                    // more shows the done message and sends the firmware-write command after 3000
                    // ms, with no further polling.
                    if (param >= 100) {
                        mDialog.setMsg("下载完成，马上发送烧写命令");
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SovUtil.cmdStreamCatUpdateFirmUp(mActivity.getVideoWindow());
                            }
                        }, 3000);
                    } else {
                        mDialog.setProgress(param);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SovUtil.cmdStreamCatUpdateProgress(mActivity.getVideoWindow());
                            }
                        }, 1000);
                    }
                }

                break;
            case 5:
                int param = root.getInteger("nParam");
                Log.e(TAG, "-- 5.烧写 param=" + param);
                // On success the progress shows nParam and the write is started; on failure nParam
                // is shown as the error code.
                if (result == 1) { // 开始升级烧写
                    mDialog.setProgress(param);
                    SovUtil.cmdStreamCatUpdateFirmUpStart(mActivity.getVideoWindow());
                } else {
                    mDialog.setMsg("烧写出错，错误码：" + param);
                }
                break;

            case 6:
                Log.e(TAG, "开始烧写，请勿断电！result=" + result);
                // The last step only reports to the dialog; nothing here dismisses it or sends
                // another command.
                mDialog.setMsg("开始烧写，请勿断电！result=" + result);
        }
    }

    private void getConfig() {
        SovUtil.getStreamCatDataAll(mActivity.getVideoWindow());
    }

    private List<SettingBean> getInfoItems() {
        List<SettingBean> infoItems = new ArrayList<>();
        // "unknown" stays visible until a reply with nCmd 2 replaces it.
        infoItems.add(new SettingBean("型号", "unknown", false, false));
        infoItems.add(new SettingBean("版本", "", false, false));
        return infoItems;
    }
}
