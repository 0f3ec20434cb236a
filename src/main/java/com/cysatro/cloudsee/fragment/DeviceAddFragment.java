/*
 * Confirms adding a device whose number arrives in the fragment arguments. It collects an alias
 * and sends either an add-and-bind request or, when the REPEAT_ADD flag is set, a modify request
 * for that device. getLayout wires the views, reads the arguments and hides the password row,
 * showing the initial-password tip instead. onClick validates through checkInput, shows a progress
 * dialog and calls the chosen IApiMgr method. Both callbacks close the dialog and return to
 * DeviceAddTypeFragment; failures also toast the error message.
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

public class DeviceAddFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private TitleLayout mTitleLayout;
    private TextView mTxtDeviceNo;
    private EditText mEditDeviceAlias;
    private RelativeLayout mLayoutPwd;
    private TextView mInitPwdTip;
    private EditText mEditDevicePwd;
    private CheckBox mChkPwd;
    private Button mBtnAdd;
    private IApiMgr mApiMgr;
    /**
     * Argument key for a boolean that makes this screen modify an existing device instead of
     * adding one; a missing key means false.
     */
    public static final String REPEAT_ADD = "repeat_add";

    /**
     * Set from the arguments in getLayout and read in onClick to choose between the two API calls.
     */
    private boolean isRepeatAdd = false;

    @Nullable
    @Override
    public View getLayout(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = View.inflate(getContext(), R.layout.fragment_device_add, null);

        mTitleLayout = (TitleLayout) contentView.findViewById(R.id.title_layout);
        mTxtDeviceNo = (TextView) contentView.findViewById(R.id.txt_device_no);
        mEditDeviceAlias = (EditText) contentView.findViewById(R.id.edit_device_alias);
        mLayoutPwd = (RelativeLayout) contentView.findViewById(R.id.layout_pwd);
        mInitPwdTip = (TextView) contentView.findViewById(R.id.init_pwd_tip);
        mEditDevicePwd = (EditText) contentView.findViewById(R.id.edit_device_pwd);
        mChkPwd = (CheckBox) contentView.findViewById(R.id.chk_pwd);
        mBtnAdd = (Button) contentView.findViewById(R.id.btn_add);

        // Without arguments the title is left unset and the device number stays empty, so
        // checkInput will block the add.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String no = bundle.getString(ARGS);
            isRepeatAdd = bundle.getBoolean(REPEAT_ADD, false);
            // An empty or missing device number is treated as a bad parameter: the user sees a
            // toast and the screen is popped at once.
            if (TextUtils.isEmpty(no)) {
                ToastUtil.showToast(getContext(), getString(R.string.input_param_error));
                backFragment();
            } else {
                mTitleLayout.setTitle(getString(R.string.device_add), this);
                mTxtDeviceNo.setText(no);
            }
        }

        // This screen does not ask for a password. The row is hidden, but the field's trimmed text
        // is still sent with either request.
        mLayoutPwd.setVisibility(View.GONE);
        mInitPwdTip.setVisibility(View.VISIBLE);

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
            // Nothing is sent unless the device number and alias are non-blank; when they are not,
            // checkInput has already shown the reason.
            if (checkInput()) {
                MyProgressUtil.showProgressMsg(getContext(), "", true, null);
                // Both branches pass the admin string resource and the trimmed password and alias.
                // Only the add call also sends the phone number saved in shared preferences under
                // phone, which defaults to an empty string.
                if (isRepeatAdd) {
                    mApiMgr.modifyDeviceInfo(mTxtDeviceNo.getText().toString().trim(), getString(R.string.admin),
                            mEditDevicePwd.getText().toString().trim(),mEditDeviceAlias.getText().toString().trim(), new Callback<String>() {
                                @Override
                                public void onSuccess(String data) {
                                    MyProgressUtil.dismissProgress();

                                    // backFragment gets the simple name of DeviceAddTypeFragment
                                    // as its target.
                                    backFragment(DeviceAddTypeFragment.class.getSimpleName());
                                }

                                @Override
                                public void onFailure(String errMsg) {
                                    // After the error toast, failure leaves the screen the same
                                    // way success does.
                                    ToastUtil.showToast(getContext(), errMsg);
                                    MyProgressUtil.dismissProgress();

                                    backFragment(DeviceAddTypeFragment.class.getSimpleName());
                                }
                            });
                } else {
                    mApiMgr.addBindDevice((String) SharedUtil.readData(getContext(), "phone", ""), mTxtDeviceNo.getText().toString().trim(),
                            getString(R.string.admin), mEditDevicePwd.getText().toString().trim(),mEditDeviceAlias.getText().toString().trim(), new Callback<String>() {
                                @Override
                                public void onSuccess(String data) {
                                    MyProgressUtil.dismissProgress();

                                    backFragment(DeviceAddTypeFragment.class.getSimpleName());
                                }

                                @Override
                                public void onFailure(String errMsg) {
                                    ToastUtil.showToast(getContext(), errMsg);
                                    MyProgressUtil.dismissProgress();

                                    backFragment(DeviceAddTypeFragment.class.getSimpleName());
                                }
                            });
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int bvId = buttonView.getId();
        if (bvId == R.id.chk_pwd) {
            // Checked shows the password as plain text; unchecked masks it again.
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
        // Checks run in order and stop at the first failure, so only one toast shows. The password
        // is not checked.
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
