/*
 * Final step of the sound-wave setup: searches the local network for devices for 60 seconds and
 * lets the user pick one to add. getLayout starts the LAN search server and calls searchDev, which
 * clears old results, loads the ids of stored devices, starts a one-minute countdown and a
 * one-thread scheduler that runs a LAN search every three seconds. Found devices arrive in
 * onHandler, are kept once each in mDeviceList and counted in the tip, shown in the list on
 * check-device, and opened in DeviceAddFragment on tap. cancelSearchDev stops the timer and
 * scheduler when time runs out and in onDestroyView, which also stops the server and unregisters.
 */
package com.cysatro.cloudsee.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.util.adapter.ViewHolder;
import com.common.util.adapter.recycleview.CommonAdapter;
import com.common.util.adapter.recycleview.OnItemClickListener;
import com.common.util.util.AutoUtils;
import com.jovision.CloudUtil;
import com.jovision.CommonUtil;
import com.jovision.ICurrentPage;
import com.jovision.SovUtil;
import com.cysatro.cloudsee.BaseFragment;
import com.cysatro.cloudsee.R;
import com.cysatro.cloudsee.bean.DeviceBean;
import com.cysatro.cloudsee.net.ApiMgrFactory;
import com.cysatro.cloudsee.net.IApiMgr;
import com.cysatro.cloudsee.view.TitleLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class SonicConfigFourthFragment extends BaseFragment implements View.OnClickListener, OnItemClickListener {

    private TitleLayout mTitleLayout;
    private TextView mTxtCountDown, mTxtTip, mBtnCheckDevice;
    private RecyclerView mRecycler;
    /**
     * True while a countdown and scheduled search are running, so a tap on txt_count_down cannot
     * start a second search on top of the first.
     */
    private boolean isSearch = true;
    /**
     * Ids of devices already stored locally, refilled by each searchDev and used only to set
     * repeat_add.
     */
    private List<String> mExistDeviceList = new ArrayList<>();
    /**
     * Unique device numbers from the current search in arrival order; list positions index
     * straight into this list.
     */
    private List<String> mDeviceList = new ArrayList<>();
    private CommonAdapter<String> mAdapter;
    private IApiMgr mApiMgr;
    private CountDownTimer mCountDownTimer;
    private ScheduledExecutorService mExecutorService;

    @Nullable
    @Override
    public View getLayout(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ((ICurrentPage) getActivity().getApplication()).addCurrentNotify(this);
        mApiMgr = ApiMgrFactory.getInstance(getContext());
        View view = View.inflate(getContext(), R.layout.fragment_sonic_config_fourth, null);

        mTitleLayout = (TitleLayout) view.findViewById(R.id.title_layout);
        mTxtTip = (TextView) view.findViewById(R.id.txt_tip);
        mTxtCountDown = (TextView) view.findViewById(R.id.txt_count_down);
        mBtnCheckDevice = (TextView) view.findViewById(R.id.btn_check_device);
        mRecycler = (RecyclerView) view.findViewById(R.id.recycler);

        // Starts empty; the adapter only gets data on check-device or when searchDev clears the
        // results.
        mAdapter = new CommonAdapter<String>(getContext(), R.layout.list_text, Collections.<String>emptyList()) {
            @Override
            public void convert(ViewHolder holder, String device, int position) {
                holder.setText(R.id.txt_name, device);
            }
        };
        mAdapter.setOnItemClickListener(this);
        mRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecycler.setAdapter(mAdapter);

        mBtnCheckDevice.setOnClickListener(this);
        mTxtCountDown.setOnClickListener(this);
        mTitleLayout.setTitle(getString(R.string.fourth_add_device), this);
        // The search server starts once per view, while searchDev may run again each time the
        // countdown text is tapped after a search ended.
        startBroadcast();
        searchDev();

        AutoUtils.auto(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopBroadcast();
        cancelSearchDev();
        ((ICurrentPage) getActivity().getApplication()).removeCurrentNotify(this);
    }

    @Override
    protected void onBackPressed() {
        // A first back press closes an open device list; only a press with the list hidden leaves
        // the screen.
        if (mRecycler.getVisibility() == View.VISIBLE) {
            mRecycler.setVisibility(View.GONE);
        } else {
            backFragment();
        }
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if (resId == R.id.img_back) {
            if (mRecycler.getVisibility() == View.VISIBLE) {
                mRecycler.setVisibility(View.GONE);
            } else {
                backFragment();
            }
        } else if (resId == R.id.txt_count_down) {
            // Restarts the search only after the previous one has been cancelled or has run out.
            if (!isSearch) {
                searchDev();
            }
        } else if (resId == R.id.btn_check_device) {
            mRecycler.setVisibility(View.VISIBLE);
            // The adapter is notified only here and in searchDev, so devices found while the list
            // is open appear on the next press.
            mAdapter.notifyData(mDeviceList);
        }
    }

    @Override
    public void onItemClick(ViewGroup parent, View view, Object o, int position) {
        // Reads by position from mDeviceList, which relies on the adapter having been handed that
        // same list.
        String ystNum = mDeviceList.get(position);
        Bundle bundle = new Bundle();
        // Tells the next screen whether this number is already among the locally stored devices.
        bundle.putBoolean("repeat_add", mExistDeviceList.contains(ystNum));
        bundle.putString(ARGS, ystNum);
        openFragmentWithStack(new DeviceAddFragment(), bundle);
    }

    @Override
    public boolean onItemLongClick(ViewGroup parent, View view, Object o, int position) {
        return false;
    }

    @Override
    public void onHandler(int what, int arg1, int arg2, Object obj) {
        super.onHandler(what, arg1, arg2, obj);
        switch (what) {
            // device reported by the LAN broadcast search
            case 217:
                if (obj != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(obj.toString());
                        String ystNum = jsonObject.getString("ystno");
                        // Empty numbers and "0" are ignored, and a number already seen is skipped,
                        // so repeated replies across search rounds count once.
                        if (!TextUtils.isEmpty(ystNum) && !"0".equals(ystNum)) {
                            if (!mDeviceList.contains(ystNum)) {
                                mDeviceList.add(ystNum);
                                int devCnt = mDeviceList.size();
                                // bitCnt is the digit count, so the one-character span shifts
                                // right as the count grows: 5 devices gives 18 to 19, and 12
                                // devices gives 19 to 20.
                                int bitCnt = String.valueOf(devCnt).length();
                                SpannableStringBuilder sb = new SpannableStringBuilder(String.format(getString(R.string.fourth_step_tip), devCnt));
                                sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.cloud_txt_color2)), 17 + bitCnt, 18 + bitCnt, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                mTxtTip.setText(sb);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    private void startBroadcast() {
        CloudUtil.startLanSearchServer(CommonUtil.getLocalIpAddress());
    }

    private void stopBroadcast() {
        CloudUtil.stopLanSearchServer();
    }

    private void searchDev() {
        SpannableStringBuilder sb = new SpannableStringBuilder(String.format(getString(R.string.fourth_step_tip), 0));
        // Fixed offsets for the single-digit count 0, the same as the 17 + 1 and 18 + 1 used in
        // onHandler.
        sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.cloud_txt_color2)), 18, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTxtTip.setText(sb);

        isSearch = true;
        // The adapter is refreshed here, so an open list drops old results and shows new ones
        // when check-device is pressed.
        mDeviceList.clear();
        mAdapter.notifyData(mDeviceList);
        mExistDeviceList.clear();

        // Reloaded on every search so repeat_add reflects devices stored since the last one.
        List<DeviceBean> list = mApiMgr.getLocalDevices();
        for (DeviceBean bean : list) {
            mExistDeviceList.add(bean.getDeviceId());
        }

        // 60-second countdown ticking each second; onTick shows whole seconds left, e.g. 42500 ms
        // gives "42 s".
        mCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTxtCountDown.setText(String.format("%s s", millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // When time runs out the tip always switches to the no-device message, even if
                // devices were found.
                cancelSearchDev();
                mTxtTip.setText(getString(R.string.fourth_step_no_device_tip));
            }
        };
        mCountDownTimer.start();

        // A new scheduler is made per search because cancelSearchDev shuts the old one down, and a
        // shut-down executor cannot take new tasks.
        mExecutorService = Executors.newScheduledThreadPool(1);
        // First search after 1 s, then every 3 s on the worker thread, so about 20 rounds fall in
        // the 60-second window.
        mExecutorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                SovUtil.searchLanDev();
            }
        }, 1000, 3 * 1000, TimeUnit.MILLISECONDS);
    }

    private void cancelSearchDev() {
        // Clearing the flag lets a tap on the countdown text start a new search.
        isSearch = false;
        mTxtCountDown.setText("");
        // Both fields are set by searchDev, which getLayout calls before anything can cancel.
        mCountDownTimer.cancel();
        mExecutorService.shutdown();
    }
}
