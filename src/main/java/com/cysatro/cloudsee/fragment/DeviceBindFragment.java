/*
 * Binds a network device whose number is passed in the ARGS argument, asking for an alias and the
 * device password. It uses the same layout as DeviceAddFragment, but shows the password row and
 * hides the initial-password tip. onClick validates with checkInput, shows progress and calls
 * bindDevice with the stored phone number. Success returns to DeviceAddTypeFragment. Failure only
 * toasts and keeps the screen open, so the user can correct the input and retry.
 */
package com.cysatro.cloudsee.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.util.Callback;
import com.common.util.util.AutoUtils;
import com.common.util.util.SharedUtil;
import com.common.util.util.ToastUtil;
import com.cysatro.cloudsee.BaseFragment;
import com.cysatro.cloudsee.R;
import com.cysatro.cloudsee.net.ApiMgrFactory;
import com.cysatro.cloudsee.net.IApiMgr;
import com.cysatro.cloudsee.util.MyProgressUtil;
import com.cysatro.cloudsee.view.TitleLayout;

public class DeviceBindFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private TitleLayout mTitleLayout;
    private TextView mTxtDeviceNo;
    private EditText mEditDeviceAlias;
    private RelativeLayout mLayoutPwd;
    private TextView mInitPwdTip;
    private EditText mEditDevicePwd;
    private CheckBox mChkPwd;
    private Button mBtnAdd;
    private IApiMgr mApiMgr;

    @Nullable
    @Override
    public View getLayout(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Same layout file as DeviceAddFragment; the two screens differ in which rows are shown
        // and which API call is made.
        View contentView = View.inflate(getContext(), R.layout.fragment_device_add, null);

        mTitleLayout = (TitleLayout) contentView.findViewById(R.id.title_layout);
        mTxtDeviceNo = (TextView) contentView.findViewById(R.id.txt_device_no);
        mEditDeviceAlias = (EditText) contentView.findViewById(R.id.edit_device_alias);
        mLayoutPwd = (RelativeLayout) contentView.findViewById(R.id.layout_pwd);
        mInitPwdTip = (TextView) contentView.findViewById(R.id.init_pwd_tip);
        mEditDevicePwd = (EditText) contentView.findViewById(R.id.edit_device_pwd);
        mChkPwd = (CheckBox) contentView.findViewById(R.id.chk_pwd);
        mBtnAdd = (Button) contentView.findViewById(R.id.btn_add);

        // With no arguments the title stays unset and the number stays empty, so checkInput will
        // stop the bind.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String no = bundle.getString(ARGS);
            // A blank number toasts a parameter error and pops the screen at once.
            if (TextUtils.isEmpty(no)) {
                ToastUtil.showToast(getContext(), getString(R.string.input_param_error));
                backFragment();
            } else {
                mTitleLayout.setTitle(getString(R.string.device_add), this);
                mTxtDeviceNo.setText(no);
            }
        }

        // Unlike DeviceAddFragment, the password is entered here, so its row is shown and the
        // initial-password tip is hidden.
        mLayoutPwd.setVisibility(View.VISIBLE);
        mInitPwdTip.setVisibility(View.GONE);

        mChkPwd.setOnCheckedChangeListener(this);
        mBtnAdd.setOnClickListener(this);

        mApiMgr = ApiMgrFactory.getInstance(getContext());

        AutoUtils.auto(contentView);
        return contentView;
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.img_back) { // 返回
            backFragment();
        } else if (vId == R.id.btn_add) { // 添加按钮
            if (checkInput()) {
                MyProgressUtil.showProgressMsg(getContext(), "", true, null);
                // The phone number is read from shared preferences under phone, defaulting to an
                // empty string. The number, password and alias are sent trimmed, with the admin
                // string resource between the number and the password.
                mApiMgr.bindDevice((String) SharedUtil.readData(getContext(), "phone", ""), mTxtDeviceNo.getText().toString().trim(),
                        getString(R.string.admin), mEditDevicePwd.getText().toString().trim(), mEditDeviceAlias.getText().toString().trim(), new Callback<String>() {
                            @Override
                            public void onSuccess(String data) {
                                MyProgressUtil.dismissProgress();

                                backFragment(DeviceAddTypeFragment.class.getSimpleName());
                            }

                            // Failure does not leave the screen, so the entered values stay for
                            // another attempt.
                            @Override
                            public void onFailure(String errMsg) {
                                ToastUtil.showToast(getContext(), errMsg);
                                MyProgressUtil.dismissProgress();
                            }
                        });
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int bvId = buttonView.getId();
        if (bvId == R.id.chk_pwd) {
            // Checked reveals the password; unchecked masks it.
            if (isChecked) {
                mEditDevicePwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                mEditDevicePwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        }
    }

    /**
     * 检查用户输入
     *
     * @return true 输入正确
     */
    private boolean checkInput() {
        // Only the number and alias are required. An empty password passes and is sent as an empty
        // string.
        boolean isOk = false;
        if (TextUtils.isEmpty(mTxtDeviceNo.getText().toString().trim())) {
            ToastUtil.showToast(getContext(), getString(R.string.device_no_not_null));
        } else if(TextUtils.isEmpty(mEditDeviceAlias.getText().toString().trim())){
            ToastUtil.showToast(getContext(), getString(R.string.please_input_device_alias));
        }else {
            isOk = true;
        }
        return isOk;
    }

}
