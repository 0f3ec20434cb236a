/*
 * Offers three device actions: restart, reset and changing the administrator password. Each action
 * is sent to the device through SovUtil while a progress spinner is shown. The device replies
 * through onHandler as JSON with nCmd 9 (restart, reset) or 21 (password). After a successful
 * reset or password change, IApiMgr updates the server's device record through deleteDevice or
 * modifyDevice, and then the activity returns to its home page. The password typed in the dialog
 * is kept in newPwd between the device request and its reply, because the server update reads it
 * from there.
 */
package com.cysatro.cloudsee.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.common.util.Callback;
import com.common.util.adapter.recycleview.CommonAdapter;
import com.common.util.adapter.recycleview.OnItemClickListener;
import com.common.util.util.AutoUtils;
import com.common.util.util.SharedUtil;
import com.common.util.util.ToastUtil;
import com.common.util.view.prompt.PromptDialogUtil;
import com.jovision.ICurrentPage;
import com.jovision.SovUtil;
import com.cysatro.cloudsee.BaseFragment;
import com.cysatro.cloudsee.R;
import com.cysatro.cloudsee.activity.SettingActivity;
import com.cysatro.cloudsee.adapter.SettingAdapter;
import com.cysatro.cloudsee.bean.DeviceBean;
import com.cysatro.cloudsee.bean.SettingBean;
import com.cysatro.cloudsee.net.ApiMgrFactory;
import com.cysatro.cloudsee.net.IApiMgr;
import com.cysatro.cloudsee.util.MyProgressUtil;
import com.cysatro.cloudsee.view.TitleLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity-SettingActivity
 */

public class SettingSysFragment extends BaseFragment implements View.OnClickListener, OnItemClickListener<SettingBean> {
    /**
     * Row positions 0 to 2 match the restart, reset and password cases in onItemClick, so
     * reordering getSysItems changes which action a row starts.
     */
    private List<SettingBean> mSettingList;

    private SettingActivity mActivity;

    private TitleLayout mTitleLayout;
    private RecyclerView mRecycler;

    private CommonAdapter mAdapter;

    private Dialog mDialog;

    private IApiMgr mApiMgr;// API接口管理类

    @Nullable
    @Override
    public View getLayout(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ((ICurrentPage) getActivity().getApplication()).addCurrentNotify(SettingSysFragment.this);

        View view = View.inflate(getContext(), R.layout.fragment_setting_sys, null);

        mActivity = (SettingActivity) getActivity();

        mTitleLayout = (TitleLayout) view.findViewById(R.id.title_layout);
        mRecycler = (RecyclerView) view.findViewById(R.id.recycler);

        mTitleLayout.setTitle(getString(R.string.sys_mgr), SettingSysFragment.this);
        mSettingList = getSysItems();
        mAdapter = new SettingAdapter(getContext(), R.layout.list_setting, mSettingList);
        mAdapter.setOnItemClickListener(SettingSysFragment.this);

        mRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecycler.setAdapter(mAdapter);

        // This is used only after a device reply succeeds, to bring the server's device record in
        // line with a reset or a password change.
        mApiMgr = ApiMgrFactory.getInstance(getContext());// API接口管理类

        AutoUtils.auto(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((ICurrentPage) getActivity().getApplication()).removeCurrentNotify(SettingSysFragment.this);
    }

    /*---------- 内部点击事件 ----------*/
    @Override
    public void onClick(View v) {
        int i = v.getId();// 查询ID
        if (i == R.id.img_back) {
            backFragment();
        }
    }

    @Override
    public void onItemClick(ViewGroup parent, View view, SettingBean bean, int position) {
        // Rows whose isNext is false ignore taps.
        if (!bean.isNext()) return;

        switch (position) {
            case 0:             // 重启设备
                // Restart and reset first ask for confirmation, and only the positive button sends
                // the command.
                PromptDialogUtil.showDoubleDialog(getActivity(), R.layout.dialog_cloud_prompt, getString(R.string.restart_device), getString(R.string.restart_device_tip),
                        getString(R.string.cancel), getString(R.string.determine), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    restartDevice();
                                }
                            }
                        });
                break;
            case 1:             // 重置设备
                PromptDialogUtil.showDoubleDialog(getActivity(), R.layout.dialog_cloud_prompt, getString(R.string.reset_device), getString(R.string.reset_device_tip),
                        getString(R.string.cancel), getString(R.string.determine), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    resetDevice();
                                }
                            }
                        });
                break;
            case 2:             // 修改设备管理员密码
                showModifyDialog();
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
        if (what == 214) {// jni发给流媒体的协议
            JSONObject root = JSON.parseObject(obj.toString());
            int nCmd = root.getInteger("nCmd");
            int nPacketType = root.getInteger("nPacketType");
            int result = root.getInteger("result");// 成功或者失败
            String reason = root.getString("reason");

            // A result of 0 stops handling for every command and closes whichever spinner is open.
            if (result == 0) {
                MyProgressUtil.dismissProgress();
                ToastUtil.showToast(getContext(), "设置协议回调，错误码：" + reason);
                return;
            }

            if (nCmd == 9) {
                switch (nPacketType) {
                    case 2:// 重启设备
                        MyProgressUtil.dismissProgress();
                        ToastUtil.showToast(getContext(), "重启设备成功");
                        mActivity.gotoHomePage();
                        break;
                    case 3:// 重置设备
                        MyProgressUtil.dismissProgress();
                        ToastUtil.showToast(getContext(), "重置设备成功");

                        // After a successful reset the device is deleted from the server, and both
                        // success and failure lead to the home page. If the activity has no
                        // device, deleteDevice sends nothing and neither callback runs.
                        deleteDevice(new Callback<String>() {
                            @Override
                            public void onSuccess(String data) {
                                Log.e("api", "delete success");
                                mActivity.gotoHomePage();
                            }

                            @Override
                            public void onFailure(String errMsg) {
                                ToastUtil.showToast(getContext(), "删除服务器设备失败：" + errMsg);
                                mActivity.gotoHomePage();
                            }
                        });

                        break;

                }

            } else if (nCmd == 21) {
                switch (nPacketType) {
                    case 4:// 修改设备管理员密码
                        MyProgressUtil.dismissProgress();

                        // Other packets under nCmd 21 are ignored. result is non-zero here, and
                        // only 1 counts as success.
                        if (result == 1) {
                            ToastUtil.showToast(getContext(), "密码修改成功");

                            // The server record gets the same password that modifyPwd sent to the
                            // device. newPwd is null only if no modifyPwd call came before this
                            // reply, and then an empty string is sent.
                            modifyDevice(newPwd != null ? newPwd : "", new Callback<String>() {
                                @Override
                                public void onSuccess(String data) {
                                    Log.e("api", "modify success");
                                    mActivity.gotoHomePage();
                                }

                                @Override
                                public void onFailure(String errMsg) {
                                    ToastUtil.showToast(getContext(), "修改服务器密码失败：" + errMsg);
                                    mActivity.gotoHomePage();
                                }
                            });
                        } else {
                            ToastUtil.showToast(getContext(), "密码修改失败，result=" + result);
                        }
                        break;
                }
            }

        }

    }

    /*----------- 内部方法 -----------*/

    /**
     * 重启设备
     */
    private void restartDevice() {
        // The spinner is closed in onHandler when packet 2 arrives or when the result is 0.
        SovUtil.streamRestart(mActivity.getVideoWindow());
        MyProgressUtil.showProgressMsg(getContext(), "", true, null);
    }

    /**
     * 重置设备
     */
    private void resetDevice() {
        // The spinner is closed in onHandler when packet 3 arrives or when the result is 0.
        SovUtil.streamReset(mActivity.getVideoWindow());
        MyProgressUtil.showProgressMsg(getContext(), "", true, null);
    }

    /**
     * Set by modifyPwd and read by the nCmd 21 reply handler. It keeps its last value after the
     * request completes.
     */
    private String newPwd;

    /**
     * 修改设备管理员密码
     */
    private void modifyPwd(String userName, String pwd) {
        // The password is stored before sending because the reply handler reads it from this
        // field, not from the reply.
        newPwd = pwd;
        SovUtil.modifyStreamUserInfo(mActivity.getVideoWindow(), userName, pwd);
        MyProgressUtil.showProgressMsg(getContext(), "", true, null);
    }

    /**
     * 显示修改密码弹窗
     */
    private void showModifyDialog() {
        // The dialog is built once and reused, so the typed password and the checkbox state stay
        // the same between openings.
        if (mDialog == null) {
            mDialog = new Dialog(getContext(), R.style.dialog);
            View view = View.inflate(getContext(), R.layout.dialog_cloud_modify_pwd, null);
            AutoUtils.auto(view);
            mDialog.setContentView(view);

            TextView txtUserName = (TextView) mDialog.findViewById(R.id.txt_username);
            EditText editPwd = (EditText) mDialog.findViewById(R.id.edit_pwd);
            CheckBox chkPwd = (CheckBox) mDialog.findViewById(R.id.chk_pwd);
            TextView confirm = (TextView) mDialog.findViewById(R.id.confirm);
            TextView cancel = (TextView) mDialog.findViewById(R.id.cancel);

            // Ticking the box shows the password as plain text, and clearing it masks the text
            // again.
            chkPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        //如果选中，显示密码
                        editPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        //否则隐藏密码
                        editPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                }
            });

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The user name comes from the dialog's text view, not from an editable field.
                    // Both values are trimmed and sent without any check for emptiness or length.
                    modifyPwd(txtUserName.getText().toString().trim(), editPwd.getText().toString().trim());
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

    private List<SettingBean> getSysItems() {
        List<SettingBean> items = new ArrayList<>();

        items.add(new SettingBean("重启设备", "", false, true));
        items.add(new SettingBean("重置设备", "", false, true));
        items.add(new SettingBean("修改设备管理员密码", "", false, true));

        return items;
    }

    private void modifyDevice(String pwd, Callback<String> callback) {
        DeviceBean device = mActivity.getDevice();
        // The device id, account and alias are kept and only the password is replaced. With no
        // device, no request is sent and the callback never runs.
        if (device != null) {
            mApiMgr.modifyDeviceInfo(device.getDeviceId(), device.getDeviceAccount(), pwd, device.getDeviceAlias(), callback);
        }
    }

    private void deleteDevice(Callback<String> callback) {
        DeviceBean device = mActivity.getDevice();
        if (device != null) {
            // The server delete uses the phone value saved under the key "phone", or an empty
            // string if nothing was saved.
            mApiMgr.deleteDevice((String) SharedUtil.readData(getContext(), "phone", ""), device.getDeviceId(), callback);
        }
    }
}
