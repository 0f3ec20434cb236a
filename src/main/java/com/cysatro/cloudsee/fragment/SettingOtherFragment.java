/*
 * Offers one switch that flips the camera image and keeps it in step with the effect flag the
 * device reports. getLayout registers for notifications and requests the configuration. onHandler
 * stores nEffectFlag from the reply with nCmd 2 and selects the switch when
 * CloudUtil.getVideoDirection maps the flag to 4. Toggling the switch may send a rotate command
 * built from the stored flag and then requests the configuration again, so the switch is redrawn
 * from the device's answer. effectFlag is the state shared between the switch handler and the
 * reply handler.
 */
package com.cysatro.cloudsee.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.common.util.adapter.recycleview.OnItemClickListener;
import com.common.util.util.AutoUtils;
import com.common.util.util.ToastUtil;
import com.jovision.CloudUtil;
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

/**
 * 设置 - 其他
 */
public class SettingOtherFragment extends BaseFragment implements View.OnClickListener, OnItemClickListener<SettingBean>, CompoundButton.OnCheckedChangeListener {

    private SettingActivity mActivity;

    private TitleLayout mTitleLayout;
    private RecyclerView mRecycler;

    private List<SettingBean> mSettingList;
    private SettingAdapter mAdapter;
    /**
     * Last nEffectFlag from the device, 0 until the first reply with nCmd 2 arrives; the rotate
     * command is built from it.
     */
    private int effectFlag = 0;

    @Nullable
    @Override
    public View getLayout(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ((ICurrentPage)getActivity().getApplication()).addCurrentNotify(this);
        // The registration made just above is paired with removeCurrentNotify in onDestroyView.
        View view = View.inflate(getContext(), R.layout.fragment_setting_other, null);
        mActivity = (SettingActivity) getActivity();
        mTitleLayout = view.findViewById(R.id.title_layout);
        mRecycler = (RecyclerView) view.findViewById(R.id.recycler);
        mTitleLayout.setTitle(getString(R.string.other), this);
        mSettingList = getOtherItems();
        mAdapter = new SettingAdapter(getContext(), R.layout.list_setting, mSettingList);
        // The adapter forwards its switch changes here, where the row's position is read from the
        // button tag.
        mAdapter.setOnCheckedChangeListener(this);
        mAdapter.setOnItemClickListener(this);
        mRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecycler.setAdapter(mAdapter);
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
        int id = v.getId();
        if (id == R.id.img_back) {
            backFragment();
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
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int pos = (Integer) buttonView.getTag();
        // direction is derived from the stored flag, not from the switch, so it reflects the
        // device's last reported state.
        int direction = CloudUtil.getVideoDirection(effectFlag);
        // 仅在开关状态与当前画面方向不一致时切换翻转
        if (isChecked && direction == 0) {
            // Both branches send the same command with the current direction and flag; they differ
            // only in when it is sent.
            SovUtil.streamRotateVideo(mActivity.getVideoWindow(), CloudUtil.getVideoDirection(effectFlag), effectFlag);
        } else if (!isChecked && direction != 0) {
            SovUtil.streamRotateVideo(mActivity.getVideoWindow(), CloudUtil.getVideoDirection(effectFlag), effectFlag);
        }
        // Runs whether or not a command was sent, so the next nCmd 2 reply sets the switch to what
        // the device reports.
        getConfig();
    }

    @Override
    public void onHandler(int what, int arg1, int arg2, Object obj) {
        super.onHandler(what, arg1, arg2, obj);
        if (what == 214) {
            JSONObject root = JSON.parseObject(obj.toString());
            final int nCmd = root.getInteger("nCmd");
            final int nPacketType = root.getInteger("nPacketType");
            final int result = root.getInteger("result"); // 1-成功，0-失败
            final String reason = root.getString("reason");
            final String data = root.getString("data");
            JSONObject dataJson = JSON.parseObject(data);

            // A failed reply shows its reason in a toast and leaves effectFlag and the switch
            // unchanged.
            if (result == 0) { // 错误
                ToastUtil.showToast(mActivity, "设置协议回调，错误码：" + reason);
            } else {
                if (nCmd == 2) {
                    this.effectFlag = dataJson.getInteger("nEffectFlag"); // 图像设置

                    // The switch is shown on only when the direction derived from the flag is 4;
                    // any other value shows it off.
                    if (4 == CloudUtil.getVideoDirection(effectFlag)) {
                        mSettingList.get(0).setSelect(true);
                        mAdapter.notifyData(mSettingList);
                    } else {
                        mSettingList.get(0).setSelect(false);
                        mAdapter.notifyData(mSettingList);
                    }
                }
            }
        }
    }

    private void getConfig() {
        SovUtil.getStreamCatDataAll(mActivity.getVideoWindow());
    }


    private List<SettingBean> getOtherItems() {
        List<SettingBean> items = new ArrayList<>();
        // The single row sits at position 0, which onHandler updates by that index.
        items.add(new SettingBean("摄像机翻转", "", true, false));
        return items;
    }
}
