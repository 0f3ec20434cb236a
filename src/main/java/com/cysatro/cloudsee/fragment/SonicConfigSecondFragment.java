/*
 * Collects the Wi‑Fi name and password for the sound-wave setup. The name field is prefilled from
 * the connected network, a toast warns when Wi‑Fi is not connected, and the checkbox switches the
 * password between masked and plain. On next, checkInput validates both fields and the trimmed
 * values go to SonicConfigThirdFragment under WIFI_NAME and WIFI_PWD.
 */
package com.cysatro.cloudsee.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import android.widget.TextView;

import com.common.util.util.AutoUtils;
import com.common.util.util.NetUtil;
import com.common.util.util.ToastUtil;
import com.cysatro.cloudsee.BaseFragment;
import com.cysatro.cloudsee.R;
import com.cysatro.cloudsee.view.TitleLayout;

public class SonicConfigSecondFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Argument keys shared with SonicConfigThirdFragment, which reads both back from its
     * arguments.
     */
    public static final String WIFI_NAME = "wifi_name";
    public static final String WIFI_PWD = "wifi_pwd";

    private TitleLayout mTitleLayout;
    private TextView mTxtTip;
    private Button mBtnNext;
    private CheckBox mChkPwd;
    private EditText mEditWifi;
    private EditText mEditPwd;

    @Nullable
    @Override
    public View getLayout(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.fragment_sonic_config_second, null);

        mTitleLayout = (TitleLayout) view.findViewById(R.id.title_layout);
        mTxtTip = (TextView) view.findViewById(R.id.txt_tip);
        mEditWifi = (EditText) view.findViewById(R.id.edit_wifi);
        mEditPwd = (EditText) view.findViewById(R.id.edit_pwd);
        mBtnNext = (Button) view.findViewById(R.id.btn_next);
        mChkPwd = (CheckBox) view.findViewById(R.id.chk_pwd);

        mChkPwd.setOnCheckedChangeListener(this);
        mBtnNext.setOnClickListener(this);
        mTitleLayout.setTitle(getString(R.string.second_connect_wifi), this);

        // Only a prefill: the user may edit it, and checkInput rejects it if it is left empty.
        mEditWifi.setText(NetUtil.getConnectedWifiSsid(getContext()));

        // Only a warning; the screen still works and next is allowed if a name was typed by hand.
        if (!NetUtil.isWifiConnected(getContext())) {
            ToastUtil.showToast(getContext(), getString(R.string.connect_wifi_tip));
        }

        AutoUtils.auto(view);
        return view;
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if (resId == R.id.img_back) {
            backFragment();
        } else if (resId == R.id.btn_next) {
            if (checkInput()) {
                Fragment fragment = new SonicConfigThirdFragment();
                Bundle bundle = new Bundle();
                // Both values are trimmed the same way checkInput validated them, so spaces at
                // either end of a password are dropped.
                bundle.putString(WIFI_NAME, mEditWifi.getText().toString().trim());
                bundle.putString(WIFI_PWD, mEditPwd.getText().toString().trim());
                openFragmentWithStack(fragment, bundle);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.chk_pwd) {
            // Checked shows the password as plain text; unchecked masks it again.
            if (isChecked) {
                mEditPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                mEditPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        }
    }

    /**
     * Passes when the trimmed name is non-empty and the trimmed password is either empty or at
     * least 8 characters: "" passes, "abc" fails with the 8-character toast, and "abcdefgh"
     * passes. It stops at the first broken rule and shows one toast.
     */
    private boolean checkInput() {
        if (TextUtils.isEmpty(mEditWifi.getText().toString().trim())) {
            ToastUtil.showToast(getContext(), getString(R.string.please_select_wifi));
            return false;
        } else if (!TextUtils.isEmpty(mEditPwd.getText().toString().trim()) && mEditPwd.getText().toString().trim().length() < 8) {
            ToastUtil.showToast(getContext(), getString(R.string.pwd_least_8_bit));
            return false;
        } else {
            return true;
        }
    }
}
