/*
 * Hosts SettingFragment for one device and keeps the window index and device object from the
 * launching intent, which the fragment reads through getVideoWindow and getDevice. Creation also
 * sends an SNTP time setting to the device. onHandler logs the device's answer and returns to the
 * home page if the link drops.
 */
package com.cysatro.cloudsee.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.common.util.util.ToastUtil;
import com.jovision.ICurrentPage;
import com.jovision.SovUtil;
import com.cysatro.cloudsee.BaseActivity;
import com.cysatro.cloudsee.R;
import com.cysatro.cloudsee.bean.DeviceBean;
import com.cysatro.cloudsee.fragment.SettingFragment;

public class SettingActivity extends BaseActivity {

    private int window;
    private DeviceBean mDeviceBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((ICurrentPage) getApplication()).addCurrentNotify(this);
        setContentView(R.layout.activity_main);
        Fragment fragment = new SettingFragment();
        // commit() is asynchronous, so the fragment is attached after onCreate returns, by which
        // time window and mDeviceBean have been read from the extras.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.layout_main, fragment, fragment.getClass().getSimpleName()).commit();
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // window defaults to 0 when absent, and mDeviceBean stays null when there are no
                // extras or no "device" entry.
                window = bundle.getInt(ARGS, 0);
                mDeviceBean = (DeviceBean) bundle.getSerializable("device");
            }
        }
        verifyTime();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((ICurrentPage) getApplication()).removeCurrentNotify(this);
    }

    @Override
    public void onHandler(int what, int arg1, int arg2, Object obj) {
        super.onHandler(what, arg1, arg2, obj);
        switch (what) {
            case 211:
                // Any link state other than 1 counts as a dropped connection.
                if (arg2 != 1) {//链接异常
                    ToastUtil.showToast(SettingActivity.this, "视频连接异常断开");
                    gotoHomePage();
                }
                break;
            case 214:
                JSONObject json = JSON.parseObject(obj.toString());
                final int nCmd = json.getInteger("nCmd");
                final int nPacketType = json.getInteger("nPacketType");
                final int result = json.getInteger("result");
                switch (nCmd) {
                    case 3:
                        // Only the time-check packet type of command 3 is handled. A result of 1
                        // is logged as success and any other value is logged with its code.
                        if(nPacketType == 5) {//校验时间
                            if(result == 1) {//成功
                                Log.e("verify time", "设置成功");
                            } else {//失败
                                Log.e("verify time", "设置失败，result=" + result);
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Accessors used by the hosted fragment, so it works on the same window and device as this
     * activity.
     */
    public int getVideoWindow() {
        return window;
    }

    public DeviceBean getDevice() {
        return mDeviceBean;
    }

    private void verifyTime(){
        // Builds "bSntp=1;", which the call below sends for this window.
        String bSntp = String.format("bSntp=%d;", 1);
        SovUtil.setStreamSntp(window,bSntp);
    }
}
