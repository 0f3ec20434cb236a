/*
 * Top-level settings screen that lists five entries and opens the matching sub-page when one is
 * tapped. onItemClick maps a row's list position to a new fragment and opens it through
 * openFragmentWithStack without arguments. Leaving this page by the back key or by the title's
 * back icon finishes the whole activity.
 */
package com.cysatro.cloudsee.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.util.adapter.recycleview.CommonAdapter;
import com.common.util.adapter.recycleview.OnItemClickListener;
import com.common.util.util.AutoUtils;
import com.cysatro.cloudsee.BaseFragment;
import com.cysatro.cloudsee.R;
import com.cysatro.cloudsee.adapter.SettingAdapter;
import com.cysatro.cloudsee.bean.SettingBean;
import com.cysatro.cloudsee.view.TitleLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener, OnItemClickListener<SettingBean> {

    private TitleLayout mTitleLayout;
    private RecyclerView mRecycler;

    private CommonAdapter mAdapter;

    @Nullable
    @Override
    public View getLayout(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.fragment_setting, null);
        mTitleLayout = (TitleLayout) view.findViewById(R.id.title_layout);
        mRecycler = (RecyclerView) view.findViewById(R.id.recycler);
        mTitleLayout.setTitle(getString(R.string.setting), this);
        mAdapter = new SettingAdapter(getContext(), R.layout.list_setting, getSettingItems());
        mAdapter.setOnItemClickListener(this);
        mRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecycler.setAdapter(mAdapter);
        AutoUtils.auto(view);
        return view;
    }

    @Override
    protected void onBackPressed() {
        // Finishes the activity instead of calling backFragment as the sub-pages do.
        getActivity().finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_back) {
            getActivity().finish();
        }
    }

    @Override
    public void onItemClick(ViewGroup parent, View view, SettingBean bean, int position) {
        // Rows whose isNext is false are ignored.
        if (bean.isNext()) {
            Fragment fragment;
            // Positions follow the order of getSettingItems, so adding or reordering items there
            // needs the same change here; a position past 4 opens nothing.
            switch (position) {
                case 0: // 报警设置
                    fragment = new SettingAlarmFragment();
                    openFragmentWithStack(fragment, null);
                    break;
                case 1: // 系统管理
                    fragment = new SettingSysFragment();
                    openFragmentWithStack(fragment, null);
                    break;
                case 2: // 存储管理
                    fragment = new SettingStorageFragment();
                    openFragmentWithStack(fragment, null);
                    break;
                case 3: // 设备信息
                    // Opens the device info page, which getSettingItems lists under its version
                    // label.
                    fragment = new SettingDeviceInfoFragmnet();
                    openFragmentWithStack(fragment, null);
                    break;
                case 4: // 其他
                    fragment = new SettingOtherFragment();
                    openFragmentWithStack(fragment, null);
                    break;
            }
        }
    }

    @Override
    public boolean onItemLongClick(ViewGroup parent, View view, SettingBean bean, int position) {
        return false;
    }

    public List<SettingBean> getSettingItems() {
        // Row order here is the position order that onItemClick switches on.
        List<SettingBean> appSetItems = new ArrayList<>();
        appSetItems.add(new SettingBean("报警设置", "", false, true));
        appSetItems.add(new SettingBean("系统管理", "", false, true));
        appSetItems.add(new SettingBean("存储管理", "", false, true));
        appSetItems.add(new SettingBean("版本管理", "", false, true));
        appSetItems.add(new SettingBean("其他", "", false, true));
        return appSetItems;
    }
}
