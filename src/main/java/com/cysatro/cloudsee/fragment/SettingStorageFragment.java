/*
 * Shows the device's SD card capacity, state, usage and record mode as a four-row list, and lets
 * the user format the card or change the record mode. getLayout registers the page for device
 * notifications and asks the device for card data. The device answers through onHandler as JSON,
 * and refreshSDCard writes the values into rows by fixed index. Format and record-mode requests
 * also go out through SovUtil, and their results come back through the same onHandler path.
 * recordModeSelectIndex ties these paths together: each card reply updates it, formatSDCard checks
 * it, and the mode dialog starts from it.
 */
package com.cysatro.cloudsee.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.common.util.adapter.recycleview.CommonAdapter;
import com.common.util.adapter.recycleview.OnItemClickListener;
import com.common.util.util.AutoUtils;
import com.common.util.util.ToastUtil;
import com.common.util.view.RelativeLayoutChildClickable;
import com.jovision.ICurrentPage;
import com.jovision.SovUtil;
import com.cysatro.cloudsee.BaseFragment;
import com.cysatro.cloudsee.R;
import com.cysatro.cloudsee.activity.SettingActivity;
import com.cysatro.cloudsee.adapter.SettingAdapter;
import com.cysatro.cloudsee.bean.SettingBean;
import com.cysatro.cloudsee.util.MyProgressUtil;
import com.cysatro.cloudsee.view.TitleLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Activity-SettingActivity
 */

public class SettingStorageFragment extends BaseFragment implements View.OnClickListener, OnItemClickListener<SettingBean> {
    /**
     * Holds four rows in a fixed order: capacity, card state, usage and record mode. refreshSDCard
     * writes to them by index 0 to 3, so reordering getStorageItems would put values into the
     * wrong rows.
     */
    private List<SettingBean> mSettingList;

    private SettingActivity mActivity;

    private TitleLayout mTitleLayout;
    /**
     * Its children are made unclickable when the device reports no card (nStatus 0) and clickable
     * again for states 1 to 4.
     */
    private RelativeLayoutChildClickable mLayoutClickable;
    private RecyclerView mRecycler;

    private Button mBtnFormat;

    private CommonAdapter mAdapter;

    private Dialog mDialog;

    // 录像模式选择
    private int modeId;
    /**
     * Record mode last reported by the device. It is 0 until the first card reply arrives, a
     * reported 3 is stored as 1, and -1 means the reply had no nRecordType. formatSDCard goes
     * ahead only while this is 0.
     */
    private int recordModeSelectIndex = 0;

    @Nullable
    @Override
    public View getLayout(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ((ICurrentPage) getActivity().getApplication()).addCurrentNotify(SettingStorageFragment.this);

        View view = View.inflate(getContext(), R.layout.fragment_setting_storage, null);

        mActivity = (SettingActivity) getActivity();

        mTitleLayout = (TitleLayout) view.findViewById(R.id.title_layout);
        mLayoutClickable = (RelativeLayoutChildClickable) view.findViewById(R.id.layout_clickable);
        mRecycler = (RecyclerView) view.findViewById(R.id.recycler);

        mBtnFormat = (Button) view.findViewById(R.id.btn_format);

        mTitleLayout.setTitle(getString(R.string.storage_mgr), SettingStorageFragment.this);
        mSettingList = getStorageItems();
        mAdapter = new SettingAdapter(getContext(), R.layout.list_setting, mSettingList);
        mAdapter.setOnItemClickListener(SettingStorageFragment.this);

        mBtnFormat.setOnClickListener(SettingStorageFragment.this);

        mRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecycler.setAdapter(mAdapter);

        // This only sends the query. Card data comes back later through onHandler and
        // refreshSDCard, so the rows show their default text until then.
        getStorageInfo();

        AutoUtils.auto(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Removes the notification added in getLayout, so onHandler stops getting device replies
        // once the view is gone.
        super.onDestroyView();
        ((ICurrentPage) getActivity().getApplication()).removeCurrentNotify(SettingStorageFragment.this);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();// 查询ID
        if (i == R.id.img_back) {
            backFragment();
        } else if (i == R.id.btn_format) {
            formatSDCard();
        }
    }

    @Override
    public void onItemClick(ViewGroup parent, View view, SettingBean bean, int position) {
        // Only the record-mode row at position 3 responds to a tap; the other three rows only
        // display values.
        switch (position) {
            case 0:
                // do nothing
                break;
            case 1:
                // do nothing
                break;
            case 2:
                // do nothing
                break;
            case 3:
                showModeDialog(recordModeSelectIndex);
                break;
        }
    }

    @Override
    public boolean onItemLongClick(ViewGroup parent, View view, SettingBean bean, int position) {
        return false;
    }

    @Override
    public void onHandler(int what, int arg1, int arg2, Object obj) {
        super.onHandler(what, arg1, arg2, obj);
        // Replies arrive as a JSON string with nCmd, nPacketType, result, reason and data. This
        // page handles only nCmd 6 with packets 1, 5 and 6.
        if (what == 214) {// jni发给流媒体的协议
            JSONObject root = JSON.parseObject(obj.toString());
            int nCmd = root.getInteger("nCmd");
            int nPacketType = root.getInteger("nPacketType");
            int result = root.getInteger("result");// 成功或者失败
            String reason = root.getString("reason");
            String data = root.getString("data");

            // A result of 0 stops handling for every command: any open progress spinner is closed
            // and the reason is shown.
            if (result == 0) {
                MyProgressUtil.dismissProgress();
                ToastUtil.showToast(getContext(), "设置协议回调，错误码：" + reason);
                return;
            }

            if (nCmd == 6) {
                switch (nPacketType) {
                    case 1:// 获取SD卡信息
                        refreshSDCard(JSON.parseObject(data));
                        break;
                    case 5:// SD卡格式化结果
                        MyProgressUtil.dismissProgress();

                        // result is non-zero here and only 1 counts as success. After a successful
                        // format the card is queried again, so the capacity and usage rows show
                        // the formatted card.
                        if (result == 1) {
                            getStorageInfo();
                            ToastUtil.showToast(getContext(), "格式化成功！");
                        } else {
                            ToastUtil.showToast(getContext(), "格式化失败，result=" + result);
                        }
                        break;
                    case 6:// 录像模式设置结果
                        // A successful set needs no work here because the confirm button has
                        // already sent a fresh card query.
                        if (result != 1) {
                            ToastUtil.showToast(getContext(), "录像模式设置失败，result=" + result);
                        }

                        break;
                }
            }

        }

    }

    /*----------- 内部方法 -----------*/

    /**
     * SD卡格式化
     */
    private void formatSDCard() {
        // 录像模式不为0，提示
        if (recordModeSelectIndex != 0) {
            // This also blocks formatting when the index is -1, that is, when the last reply had
            // no nRecordType.
            ToastUtil.showToast(getContext(), "格式化SD卡之前必须先停止录像才可以");
            return;
        }

        // The spinner stays up until onHandler receives packet 5 or a result of 0.
        SovUtil.setStreamSDFormat(mActivity.getVideoWindow());
        MyProgressUtil.showProgressMsg(getContext(), "", true, null);
    }

    /**
     * 刷新SDCard
     */
    private void refreshSDCard(JSONObject json) {

        // 返回的json中的键：
        // nStatus   - 状态，0：无卡
        // nTotalSize - 总容量
        // nUsedSize - 使用容量
        // nRecordType   - 录像模式
        if (json != null) {
            int nStatus = json.getInteger("nStatus");

            switch (nStatus) {
                // No card: the rows are rebuilt with their default text and the list children are
                // made unclickable.
                case 0:
                    mSettingList = getStorageItems();
                    mAdapter.notifyData(mSettingList);
                    mLayoutClickable.setChildClickable(false);
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                    // Sizes are divided by 1024 and labelled GB. For example, nTotalSize 30720 and
                    // nUsedSize 7680 give 30.00GB and 7.50GB, and 7680*100.0/30720 gives 25.00%.
                    int nTotalSize = json.getInteger("nTotalSize");
                    int nUseSize = json.getInteger("nUsedSize");

                    DecimalFormat fnum2 = new DecimalFormat("##0.00");
                    DecimalFormat fnum4 = new DecimalFormat("##0.00");
                    float total = (float) (nTotalSize / 1024.0);
                    float used = (float) (nUseSize / 1024.0);
                    mSettingList.get(0).setValue(fnum2.format(total) + "GB 存储卡");
                    // nStatus values 1 to 4 index array_sdcard_state directly, so that array needs
                    // at least five entries.
                    mSettingList.get(1).setValue(getResources().getStringArray(R.array.array_sdcard_state)[nStatus]);
                    mSettingList.get(2).setValue(fnum2.format(used) + "GB/" + fnum2.format(total) + "GB,已使用" + fnum4.format(nUseSize * 100.0 / nTotalSize) + "%");
                    mAdapter.notifyData(mSettingList);
                    mLayoutClickable.setChildClickable(true);
                    break;
            }

            // A reply without nRecordType sets the index to -1, which leaves the mode row as it is.
            recordModeSelectIndex = json.containsKey("nRecordType") == true ? json.getInteger("nRecordType") : -1;

            // 录像模式3按模式1显示
            if (recordModeSelectIndex == 3)
                recordModeSelectIndex = 1;

            // The mode row is written after the switch, so it is also set on the list rebuilt for
            // nStatus 0. The remapped value indexes array_record_mode.
            if (recordModeSelectIndex >= 0)
                mSettingList.get(3).setValue(getResources().getStringArray(R.array.array_record_mode)[recordModeSelectIndex]);
            mAdapter.notifyData(mSettingList);
        }

    }

    private void getStorageInfo() {
        SovUtil.getStreamSDCard(mActivity.getVideoWindow());
    }

    private List<SettingBean> getStorageItems() {
        List<SettingBean> items = new ArrayList<>();

        items.add(new SettingBean("设备列表", "没有SD卡", false, false));
        items.add(new SettingBean("设备状态", "", false, false));
        items.add(new SettingBean("使用情况", "", false, false));
        items.add(new SettingBean("录像模式", "", false, true));

        return items;
    }

    /**
     * 显示录像模式弹窗
     */
    private void showModeDialog(int recordMode) {
        // The dialog and its listeners are built only once, and the preset from recordMode happens
        // only then. Later openings keep the last radio selection instead of the device's latest
        // mode.
        if (mDialog == null) {
            mDialog = new Dialog(getContext(), R.style.dialog);
            View view = View.inflate(getContext(), R.layout.dialog_cloud_record_mode, null);
            AutoUtils.auto(view);
            mDialog.setContentView(view);

            RadioGroup rgMode = (RadioGroup) mDialog.findViewById(R.id.rg_mode);
            TextView confirm = (TextView) mDialog.findViewById(R.id.confirm);
            TextView cancel = (TextView) mDialog.findViewById(R.id.cancel);

            // 根据录像模式选定相应选项
            switch (recordMode) {
                case 0:
                    modeId = R.id.rb_stop;
                    break;
                case 1:
                    modeId = R.id.rb_all;
                    break;
                case 2:
                    modeId = R.id.rb_alarm;
                    break;
                // Any mode not listed above, including -1, preselects the all option.
                default:
                    modeId = R.id.rb_all;
                    break;
            }
            rgMode.check(modeId);
            rgMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                    modeId = checkedId;
                }
            });

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String sendData = "";

                    // Radio ids map back to nRecordType 2, 1 and 0, the reverse of the preset
                    // switch above.
                    if (modeId == R.id.rb_alarm) {
                        sendData = String.format(
                                Locale.CHINA,
                                "nRecordType=%d", 2);
                    } else if (modeId == R.id.rb_all) {
                        sendData = String.format(
                                Locale.CHINA,
                                "nRecordType=%d", 1);
                    } else if (modeId == R.id.rb_stop) {
                        sendData = String.format(
                                Locale.CHINA,
                                "nRecordType=%d", 0);
                    }

                    SovUtil.setStreamRecordMode(mActivity.getVideoWindow(), sendData);
                    // The query is sent right after the set request, without waiting for its
                    // reply. The packet 1 reply then updates the mode row through refreshSDCard.
                    getStorageInfo();
                    mDialog.dismiss();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
        }
        // The width is applied again on every show, so the dialog spans the full display width.
        mDialog.getWindow().setGravity(Gravity.CENTER);
        WindowManager windowManager = getActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        lp.width = display.getWidth(); // 设置宽度
        mDialog.getWindow().setAttributes(lp);
        mDialog.show();
    }
}
