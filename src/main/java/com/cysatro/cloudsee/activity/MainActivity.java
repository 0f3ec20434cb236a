/*
 * Shows the main layout and puts the device list fragment into layout_main, tagged with its class
 * name.
 */
package com.cysatro.cloudsee.activity;

import android.os.Bundle;

import com.common.util.util.AutoUtils;
import com.cysatro.cloudsee.BaseActivity;
import com.cysatro.cloudsee.R;
import com.cysatro.cloudsee.fragment.DeviceListFragment;

/**
 * The CloudSee screen: hosts the camera fragments in layout_main, the device list first.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only on first creation; after a recreation the fragment manager restores the fragment
        // itself, and adding it again would stack a second list.
        if (savedInstanceState == null) {
            DeviceListFragment fragment = new DeviceListFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.layout_main, fragment, fragment.getClass().getSimpleName()).commit();
        }
        AutoUtils.auto(this);
    }
}
