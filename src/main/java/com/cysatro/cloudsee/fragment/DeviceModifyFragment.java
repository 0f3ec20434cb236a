/*
 * Edits a device's alias using the DeviceBean passed under ARGS, showing its id, alias and title.
 * On submit it sends the id, the stored account and password and the trimmed new alias through the
 * API manager. The screen goes back after the request finishes, whether it succeeded or failed.
 */
package com.cysatro.cloudsee.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.common.util.Callback;
import com.common.util.util.AutoUtils;
import com.common.util.util.ToastUtil;
import com.cysatro.cloudsee.BaseFragment;
import com.cysatro.cloudsee.R;
import com.cysatro.cloudsee.bean.DeviceBean;
import com.cysatro.cloudsee.net.ApiMgrFactory;
import com.cysatro.cloudsee.net.IApiMgr;
import com.cysatro.cloudsee.util.MyProgressUtil;
import com.cysatro.cloudsee.view.TitleLayout;

public class DeviceModifyFragment  extends BaseFragment implements View.OnClickListener {

    private TitleLayout mTitleLayout;
    private TextView mTxtDeviceNo;
    private EditText mEditDeviceAlias;
    private Button mBtnSubmit;

    private IApiMgr mApiMgr;
    /**
     * The account and password are neither shown nor editable; they are kept from the DeviceBean
     * only to be sent back unchanged. They stay "" when no arguments were given.
     */
    private String mDeviceAccount = "";
    private String mDevicePwd = "";

    @Nullable
    @Override
    public View getLayout(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.fragment_device_modify, null);
        mTitleLayout = (TitleLayout) view.findViewById(R.id.title_layout);
        mTxtDeviceNo = (TextView) view.findViewById(R.id.txt_device_no);
        mEditDeviceAlias = (EditText) view.findViewById(R.id.edit_device_alias);
        mBtnSubmit = (Button) view.findViewById(R.id.btn_submit);

        Bundle bundle = getArguments();
        // With no arguments at all, nothing is filled in and the fields keep their defaults. Only
        // a bundle without a DeviceBean shows the error and backs out.
        if (bundle != null) {
            DeviceBean device = (DeviceBean) bundle.getSerializable(ARGS);
            if (device == null) {
                ToastUtil.showToast(getContext(), getString(R.string.input_param_error));
                // backFragment is called during view creation, yet the view below is still built
                // and returned.
                backFragment();
            }
            else {
                mTitleLayout.setTitle(device.getDeviceAlias(), this);
                // The device id is read back from this TextView on submit, so the view also stores
                // the id.
                mTxtDeviceNo.setText(device.getDeviceId());
                mEditDeviceAlias.setText(device.getDeviceAlias());
                mDeviceAccount = device.getDeviceAccount();
                mDevicePwd = device.getDevicePwd();
            }
        }
        mBtnSubmit.setOnClickListener(this);

        mApiMgr = ApiMgrFactory.getInstance(getContext());

        AutoUtils.auto(view);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                backFragment();
                break;
            case R.id.btn_submit:
                if (checkInput()) {
                    // The progress dialog is dismissed in both callbacks.
                    MyProgressUtil.showProgressMsg(getContext(),"",true,null);
                    // Values are trimmed before sending, so " Door " is saved as "Door".
                    mApiMgr.modifyDeviceInfo(mTxtDeviceNo.getText().toString().trim(), mDeviceAccount, mDevicePwd, mEditDeviceAlias.getText().toString().trim(), new Callback<String>() {
                        @Override
                        public void onSuccess(String msg) {
                            MyProgressUtil.dismissProgress();
                            backFragment();
                        }

                        @Override
                        public void onFailure(String msg) {
                            // On failure the message is toasted before the dialog closes and the
                            // screen goes back.
                            ToastUtil.showToast(getContext(), msg);
                            MyProgressUtil.dismissProgress();
                            backFragment();
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Rejects, with a toast, an alias that is empty after trimming, such as "   "; any other text
     * passes.
     */
    private boolean checkInput() {
        boolean pass = true;
        if(TextUtils.isEmpty(mEditDeviceAlias.getText().toString().trim())){
            ToastUtil.showToast(getContext(), getString(R.string.please_input_device_alias));
            pass = false;
        }
        return pass;
    }
}
