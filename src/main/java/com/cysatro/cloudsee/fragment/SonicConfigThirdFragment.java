/*
 * Plays the Wi‑Fi name and password, taken from the arguments set by SonicConfigSecondFragment, as
 * a sound wave, then asks for confirmation before opening the device search screen. sendSonic
 * raises the volume and shows the sending image. Through a main-looper handler it then calls
 * JniUtil.newSendSoundWave, restores the idle view and volume, and clears isSonic a second later.
 * onDestroyView drops any pending handler callbacks.
 */
package com.cysatro.cloudsee.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.util.util.AutoUtils;
import com.common.util.view.prompt.PromptDialogUtil;
import com.jovision.JniUtil;
import com.cysatro.cloudsee.BaseFragment;
import com.cysatro.cloudsee.R;
import com.cysatro.cloudsee.util.AudioUtil;
import com.cysatro.cloudsee.view.TitleLayout;

public class SonicConfigThirdFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Passed as the count argument of JniUtil.newSendSoundWave.
     */
    public static final int SEND_CNT = 3;

    private TitleLayout mTitleLayout;
    private TextView mTxtTip;
    private Button mBtnSendSonic;
    private ImageView mImgSending;
    private Button mBtnNext;
    /**
     * Bound to the main looper, so the posted steps run on the UI thread and may update views.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * True from the start of a send until one second after it finishes, so taps on the send button
     * in that time are ignored.
     */
    private boolean isSonic = false;
    private String mWifiName, mWifiPwd;

    @Nullable
    @Override
    public View getLayout(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.fragment_sonic_config_third, null);

        mTitleLayout = (TitleLayout) view.findViewById(R.id.title_layout);
        mTxtTip = (TextView) view.findViewById(R.id.txt_tip);
        mBtnSendSonic = (Button) view.findViewById(R.id.btn_send_sonic);
        mImgSending = (ImageView) view.findViewById(R.id.img_sending);
        mBtnNext = (Button) view.findViewById(R.id.btn_next);

        // Puts the screen in its idle state: send button shown, sending image hidden, and
        // characters 2 to 5 of the tip colored.
        initSonic();

        mBtnNext.setOnClickListener(this);
        mBtnSendSonic.setOnClickListener(this);
        mTitleLayout.setTitle(getString(R.string.third_send_sonic), this);

        Bundle bundle = getArguments();
        // Without arguments both values stay null.
        if (bundle != null) {
            mWifiName = bundle.getString(SonicConfigSecondFragment.WIFI_NAME);
            mWifiPwd = bundle.getString(SonicConfigSecondFragment.WIFI_PWD);
        }

        AutoUtils.auto(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops a pending send or the delayed isSonic reset, so neither runs against a destroyed
        // view.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if (resId == R.id.img_back) {
            backFragment();
        } else if (resId == R.id.btn_send_sonic) {
            if (!isSonic) {
                sendSonic();
            }
        } else if (resId == R.id.btn_next) {
            // Only the positive button opens the search screen; any other button does nothing
            // here.
            PromptDialogUtil.showDoubleDialog(getActivity(), R.layout.dialog_cloud_prompt, getString(R.string.prompt), getString(R.string.prompt_config_ok),
                    getString(R.string.cancel), getString(R.string.determine), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (DialogInterface.BUTTON_POSITIVE == which) {
                                openFragmentWithStack(new SonicConfigFourthFragment(), null);
                            }
                        }
                    });
        }
    }

    private void initSonic() {
        mBtnSendSonic.setVisibility(View.VISIBLE);
        mImgSending.setVisibility(View.GONE);
        SpannableStringBuilder sb = new SpannableStringBuilder(getString(R.string.third_step_tip));
        sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.cloud_txt_color2)), 2, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTxtTip.setText(sb);
    }

    private void sendSonic() {
        isSonic = true;
        // Volume is raised before the send and restored with resetVolume once the send call
        // returns.
        AudioUtil.getInstance(getContext()).changeToMaxVolume();
        mBtnSendSonic.setVisibility(View.GONE);
        mImgSending.setVisibility(View.VISIBLE);
        mTxtTip.setText(getString(R.string.third_step_sonic_tip));
        // Runs 100 ms later on the main looper, after this click has been handled, so the view
        // changes above are already queued when the send begins.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The payload is the name and password, each followed by a semicolon, e.g.
                // "Home;pass1234;".
                JniUtil.newSendSoundWave(String.format("%s;%s;", mWifiName, mWifiPwd), SEND_CNT);
                mBtnSendSonic.setVisibility(View.VISIBLE);
                mImgSending.setVisibility(View.GONE);
                SpannableStringBuilder sb = new SpannableStringBuilder(getString(R.string.third_step_repeat_tip));
                // Colors characters 13 to 18 of the repeat tip; the fixed offsets must match the
                // string resource.
                sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.cloud_txt_color2)), 13, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mTxtTip.setText(sb);
                AudioUtil.getInstance(getContext()).resetVolume();
                // isSonic is cleared one second after the send, so a tap in that second does not
                // start another one.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isSonic = false;
                    }
                }, 1 * 1000);
            }
        }, 100);
    }
}
