/*
 * First step of adding a device: the user either types a device number, scans a QR code, or opens
 * the smart-configuration flow. afterTextChanged switches between the scan icon, shown while the
 * field is blank, and the network-device button, shown once the field has text. A scan starts
 * CustomCaptureActivity for a result, and onActivityResult writes the decoded number back into the
 * field, which then switches the buttons. The network-device button passes the trimmed number on
 * to DeviceBindFragment.
 */
package com.cysatro.cloudsee.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.common.util.util.AutoUtils;
import com.common.util.util.ToastUtil;
import com.jovision.SovUtil;
import com.cysatro.cloudsee.BaseFragment;
import com.cysatro.cloudsee.R;
import com.cysatro.cloudsee.activity.CustomCaptureActivity;
import com.cysatro.cloudsee.view.TitleLayout;

public class DeviceAddTypeFragment extends BaseFragment implements View.OnClickListener, TextWatcher {
    private TitleLayout mTitleLayout;
    private EditText mEditDeviceNo;
    private ImageView mImgQr;
    private Button mBtnNetDevice;
    private RelativeLayout mLayoutSonic;

    /**
     * Request code for the scan activity; onActivityResult ignores results that carry any other
     * code.
     */
    private int REQUEST_CODE = 100;

    @Nullable
    @Override
    public View getLayout(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = View.inflate(getContext(), R.layout.fragment_device_type_add, null);

        mTitleLayout = (TitleLayout) contentView.findViewById(R.id.title_layout);
        mEditDeviceNo = (EditText) contentView.findViewById(R.id.edit_device_no);
        mImgQr = (ImageView) contentView.findViewById(R.id.img_qr);
        mBtnNetDevice = (Button) contentView.findViewById(R.id.btn_net_device);
        mLayoutSonic = (RelativeLayout) contentView.findViewById(R.id.layout_sonic);

        mTitleLayout.setTitle(getString(R.string.select_device_add_way), this);
        mEditDeviceNo.addTextChangedListener(this);
        mImgQr.setOnClickListener(this);
        mBtnNetDevice.setOnClickListener(this);
        mLayoutSonic.setOnClickListener(this);

        AutoUtils.auto(contentView);

        return contentView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without an Intent or without extras is ignored.
        if (requestCode == REQUEST_CODE && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // result_type 1 means a decoded string and 2 means a failed decode. A missing key
                // reads as 0 and does nothing.
                if (bundle.getInt("result_type") == 1) { //扫码成功
                    String val = bundle.getString("result_string");

                    // 将二维码解析成ystNumber
                    String ystNumber = SovUtil.getYstNum(val);
                    // When SovUtil returns empty, the raw scanned string is kept as the device
                    // number.
                    if (!TextUtils.isEmpty(ystNumber)) {
                        val = ystNumber;
                    }

                    // Setting the text fires afterTextChanged, so a non-empty result hides the
                    // scan icon and shows the network-device button.
                    mEditDeviceNo.setText(val);

                    // Text longer than 24 characters stays in the field; the toast only warns.
                    if (!TextUtils.isEmpty(val) && val.length() > 24) { //如果字符超过24
                        ToastUtil.showToast(getContext(), getString(R.string.qr_code_too_length_tip));
                    }
                } else if (bundle.getInt("result_type") == 2) { //扫码失败
                    ToastUtil.showToast(getContext(), getString(R.string.parse_qr_code_fail));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.img_back) { // 返回
            backFragment();
        } else if (vId == R.id.img_qr) { // 扫描
            Intent openCameraIntent = new Intent(getActivity(), CustomCaptureActivity.class);
            startActivityForResult(openCameraIntent, REQUEST_CODE);
        } else if (vId == R.id.btn_net_device) { // 网络设备
            Bundle bundle = new Bundle();
            // The button is visible only while the trimmed field is non-empty (see
            // afterTextChanged), so DeviceBindFragment receives a non-blank number.
            bundle.putString(ARGS, mEditDeviceNo.getText().toString().trim());
            openFragmentWithStack(new DeviceBindFragment(), bundle);
        } else if (vId == R.id.layout_sonic) { // 智能配置
            Fragment fragment = new SonicConfigFirstFragment();
            // Smart configuration opens with no arguments.
            openFragmentWithStack(fragment, null);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Whitespace-only input counts as empty, so it shows the scan icon again.
        if (TextUtils.isEmpty(s.toString().trim())) {
            mImgQr.setVisibility(View.VISIBLE);
            mBtnNetDevice.setVisibility(View.GONE);
        } else {
            mImgQr.setVisibility(View.GONE);
            mBtnNetDevice.setVisibility(View.VISIBLE);
        }
    }
}
