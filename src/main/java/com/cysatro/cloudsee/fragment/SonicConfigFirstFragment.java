/*
 * First screen of the sound-wave setup flow. It shows a tip with part of its text colored, then
 * either goes back or opens the Wi‑Fi entry screen.
 */
package com.cysatro.cloudsee.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.common.util.util.AutoUtils;
import com.cysatro.cloudsee.BaseFragment;
import com.cysatro.cloudsee.R;
import com.cysatro.cloudsee.view.TitleLayout;

public class SonicConfigFirstFragment extends BaseFragment implements View.OnClickListener {

    private TitleLayout mTitleLayout;
    private TextView mTxtTip;
    private Button mBtnNext;

    @Nullable
    @Override
    public View getLayout(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.fragment_sonic_config_frist, null);

        mTitleLayout = (TitleLayout) view.findViewById(R.id.title_layout);
        mTxtTip = (TextView) view.findViewById(R.id.txt_tip);
        mBtnNext = (Button) view.findViewById(R.id.btn_next);

        mBtnNext.setOnClickListener(this);
        // The title bar gets this fragment as its click listener, so onClick treats img_back as a
        // request to go back.
        mTitleLayout.setTitle(getString(R.string.first_prepare_camera), this);

        SpannableStringBuilder sb = new SpannableStringBuilder(getString(R.string.first_step_tip));
        // Colors characters 9 through 13 of the tip, since the end index 14 is exclusive. The
        // offsets are fixed, so a changed or translated string must keep that range in place, and
        // setSpan throws if the text is shorter than 14 characters.
        sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.cloud_txt_color2)), 9, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTxtTip.setText(sb);

        AutoUtils.auto(view);
        return view;
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if (resId == R.id.img_back) {
            backFragment();
        } else if (resId == R.id.btn_next) {
            // No arguments are passed on; the second screen fills in the network name itself.
            Fragment fragment = new SonicConfigSecondFragment();
            openFragmentWithStack(fragment, null);
        }
    }
}
