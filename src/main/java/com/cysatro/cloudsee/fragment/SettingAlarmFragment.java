/*
 * Shows and changes a camera's alarm settings in four fixed rows: protection time range, motion
 * detection switch, motion sensitivity and alarm sound switch. Each change goes through SovUtil on
 * the host SettingActivity's video window, and then getConfig asks for the full configuration
 * again. The rows refresh only when onHandler receives message 214 with a nonzero result and
 * command 2; refreshAlarmData then copies that data JSON into the list. The fragment registers
 * with the application's current-page notifier in getLayout and removes itself in onDestroyView.
 */
package com.cysatro.cloudsee.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.common.util.adapter.recycleview.OnItemClickListener;
import com.common.util.util.AutoUtils;
import com.common.util.util.ToastUtil;
import com.jovision.ICurrentPage;
import com.jovision.SovUtil;
import com.cysatro.cloudsee.BaseFragment;
import com.cysatro.cloudsee.R;
import com.cysatro.cloudsee.activity.SettingActivity;
import com.cysatro.cloudsee.adapter.SettingAdapter;
import com.cysatro.cloudsee.bean.SettingBean;
import com.cysatro.cloudsee.view.TitleLayout;

import java.util.ArrayList;
import java.util.List;

public class SettingAlarmFragment extends BaseFragment implements View.OnClickListener,
        OnItemClickListener<SettingBean>, CompoundButton.OnCheckedChangeListener {

    /**
     * The host is cast from getActivity and must be a SettingActivity, since each device call uses
     * its video window.
     */
    private SettingActivity mActivity;
    private TitleLayout mTitleLayout;
    private RecyclerView mRecycler;
    private List<SettingBean> mSettingList;
    private SettingAdapter mAdapter;
    /**
     * The time range has the form "HH:MM:SS-HH:MM:SS". The default spans the whole day, and the
     * value is handed to the time screen.
     */
    private String mAlarmTime = "00:00:00-23:59:59";
    /**
     * Built on first use and reused on later opens.
     */
    private Dialog mDialog;
    /**
     * The last motion sensitivity read from the device, or -1 when the reply lacks it.
     */
    private int bMDEnableSensity;

    @Nullable
    @Override
    public View getLayout(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ((ICurrentPage)getActivity().getApplication()).addCurrentNotify(this);

        View view = View.inflate(getContext(), R.layout.fragment_setting_alarm, null);
        mActivity = (SettingActivity) getActivity();
        mTitleLayout = (TitleLayout) view.findViewById(R.id.title_layout);
        mRecycler = (RecyclerView) view.findViewById(R.id.recycler);

        mTitleLayout.setTitle(getString(R.string.alarm_setting), this);

        // Row order is fixed, and the handlers below pick rows 0 to 3 by position.
        mSettingList = getAlarmItems();
        mAdapter = new SettingAdapter(getContext(), R.layout.list_setting, mSettingList);
        mAdapter.setOnCheckedChangeListener(this);
        mAdapter.setOnItemClickListener(this);
        mRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecycler.setAdapter(mAdapter);

        // Asks the device for its current config; until the reply arrives, the rows show the
        // defaults from getAlarmItems.
        getConfig();

        AutoUtils.auto(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((ICurrentPage)getActivity().getApplication()).removeCurrentNotify(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                backFragment();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(ViewGroup parent, View view, SettingBean bean, int position) {
        // Only rows with the next flag navigate. Position 0 opens the time screen with the current
        // range, and position 2 opens the sensitivity dialog.
        if (bean.isNext()) {
            switch (position){
                case 0: {
                    Fragment f = new SettingAlarmTimeFragment();
                    Bundle b = new Bundle();
                    b.putString(ARGS, mAlarmTime);
                    openFragmentWithStack(f, b);
                    break;
                }
                case 2: {
                    showSeekBarDialog(bMDEnableSensity);
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onItemLongClick(ViewGroup parent, View view, SettingBean bean, int position) {
        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The button's tag must be an Integer row index, because it is unboxed here. Row 1 sends
        // the motion switch and row 3 the sound switch; a checked motion switch, for example,
        // sends "bMDEnable=1;".
        int index = (int)buttonView.getTag();
        if(index == 1) {
            SovUtil.setStreamAlarmMdetectSwicth(mActivity.getVideoWindow(), String.format("bMDEnable=%d;", (isChecked)?1:0));
        }
        else if(index == 3) {
            SovUtil.setStreamAlarmSound(mActivity.getVideoWindow(), String.format("bAlarmSound=%d;", (isChecked)?1:0));
        }

        // Re-reads the config so the list shows what the device now reports, not just the local
        // toggle.
        getConfig();
    }

    @Override
    public void onHandler(int what, int arg1, int arg2, Object obj) {
        super.onHandler(what, arg1, arg2, obj);

        switch (what) {
            case 214: {
                // obj must be JSON text whose "data" field is itself JSON text, which is parsed a
                // second time below.
                JSONObject rootJson = JSON.parseObject(obj.toString());
                int cmd = rootJson.getInteger("nCmd");
                int packetType = rootJson.getInteger("nPacketType");
                int effect = rootJson.getInteger("result");
                String reson = rootJson.getString("reason");
                String data = rootJson.getString("data");
                JSONObject json = JSON.parseObject(data);

                // A zero result only toasts the reason and leaves the rows as they were.
                if (effect == 0) {
                    ToastUtil.showToast(mActivity, "设置协议回调，错误码：" + reson);
                }
                else {
                    switch (cmd) {
                        // Command 2 carries the full configuration read from the device.
                        case 2: {/*设备端读取*/
                            refreshAlarmData(json);
                            break;
                        }

                        default:
                            break;
                    }
                }
                break;
            }

            default:
                break;
        }
    }

    private void refreshAlarmData(JSONObject json) {
        try {
            // A missing key falls back to the full-day range.
            mAlarmTime = json.containsKey("alarmTime0SE") ? json.getString("alarmTime0SE") : "00:00:00-23:59:59";
            String[] arr = mAlarmTime.split("-");
            String first = arr[0];
            String second = arr[1];
            // Each half is cut to its first 8 characters, the HH:MM:SS part. For example,
            // "08:00:00:00-18:30:00:00" becomes "08:00:00-18:30:00".
            if (!TextUtils.isEmpty(first) && first.length() > 8) {
                first = first.substring(0, 8);
            }
            if (!TextUtils.isEmpty(second) && second.length() > 8) {
                second = second.substring(0, 8);
            }
            mAlarmTime = first + "-" + second;
        }
        catch (Exception e) {
            e.printStackTrace();
            mAlarmTime = "";
        }
        if ("".equalsIgnoreCase(mAlarmTime))
        { // 填充默认的时间
            mAlarmTime = "00:00:00-23:59:59";
        }
        // The full-day range shows a fixed label instead of the raw times.
        mSettingList.get(0).setValue(mAlarmTime.equals("00:00:00-23:59:59")?"全天":mAlarmTime);

        int enable = json.containsKey("bMDEnable") ? json.getInteger("bMDEnable") : -1;
        Log.d("---------------", "bMDEnable = "+enable);
        // The sensitivity row is enabled only while motion detection reads 1. A missing or any
        // other value turns both rows off.
        if (enable == 1) {
            mSettingList.get(1).setSelect(true);
            mSettingList.get(2).setEnable(true);
        }
        else {
            mSettingList.get(1).setSelect(false);
            mSettingList.get(2).setEnable(false);
        }

        /*移动侦测灵敏度*/
        bMDEnableSensity = json.containsKey("nMDSensitivity") ? json.getInteger("nMDSensitivity") : -1;
        // When the device sends no sensitivity, the row shows "-1".
        mSettingList.get(2).setValue(bMDEnableSensity+"");

        /*报警声音开关*/
        int bAlarmSound = json.containsKey("bAlarmSound") ? json.getInteger("bAlarmSound") : -1;
        // Only 1 counts as on; 0, any other value or a missing key show the switch off.
        if (bAlarmSound == 1) {
            mSettingList.get(3).setSelect(true);
        }
        else {
            mSettingList.get(3).setSelect(false);
        }

        mAdapter.notifyData(mSettingList);
    }

    private void showSeekBarDialog(int progress) {
        if (mDialog == null) {
            mDialog = new Dialog(getContext(), R.style.dialog);
            final View view = View.inflate(getContext(), R.layout.dialog_cloud_progress, null);
            AutoUtils.auto(view);
            mDialog.setContentView(view);
            final SeekBar seekBar = (SeekBar) mDialog.findViewById(R.id.seek_bar);
            final TextView seekVal = (TextView) mDialog.findViewById(R.id.txt_val);
            final TextView confirm = (TextView) mDialog.findViewById(R.id.confirm);
            TextView cancel = (TextView) mDialog.findViewById(R.id.cancel);
            seekBar.setProgress(progress);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The label mirrors the bar, and confirm reads the value back from this label
                    // text, not from the bar.
                    seekVal.setText(progress + "");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new sensitivity is parsed from the label, stored, sent to the device,
                    // and then the dialog closes.
                    bMDEnableSensity = Integer.valueOf(seekVal.getText().toString().trim());
                    saveSensitiveTime(bMDEnableSensity);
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

        // Centre gravity and the full display width are applied on every show, including reuse of
        // an existing dialog.
        mDialog.getWindow().setGravity(Gravity.CENTER);
        WindowManager windowManager = getActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams e = mDialog.getWindow().getAttributes();
        e.width = display.getWidth();
        mDialog.getWindow().setAttributes(e);

        mDialog.show();
    }

    public void saveSensitiveTime(int sen) {
        // Sends, for example, "nMDSensitivity=60;" and then re-reads the config, so the row shows
        // what the device reports back.
        SovUtil.setStreamAlarmMDSens(mActivity.getVideoWindow(), String.format("nMDSensitivity=%d;", sen));
        getConfig();
    }

    private void getConfig() {
        // Requests all configuration data for the host's video window; nothing here waits for the
        // reply.
        SovUtil.getStreamCatDataAll(mActivity.getVideoWindow());
    }

    /**
     * Rows shown before any device reply. Each label, default value and the two flags per row are
     * passed to SettingBean as given.
     */
    private List<SettingBean> getAlarmItems() {
        List<SettingBean> list = new ArrayList<>();
        list.add(new SettingBean("安全防护时段", "全天", false, true));
        list.add(new SettingBean("移动侦测开关", "", true, false));
        list.add(new SettingBean("移动侦测灵敏度", "60", false, true));
        list.add(new SettingBean("报警声音开关", "", true, false));
        
        return list;
    }
}
