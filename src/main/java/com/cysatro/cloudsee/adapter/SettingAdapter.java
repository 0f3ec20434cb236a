/*
 * Binds each SettingBean to one list row: the name plus either a switch or a value text, greyed
 * out when the bean is not enabled. The host registers one shared check listener through
 * setOnCheckedChangeListener, and convert attaches it to every switch row it binds. Rows are
 * reused, so convert sets every visible property on each call (enabled state, divider, which
 * widget shows, arrow or no arrow) and nothing carries over from the previous bean.
 */
package com.cysatro.cloudsee.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.common.util.adapter.ViewHolder;
import com.common.util.adapter.recycleview.CommonAdapter;
import com.common.util.view.switchbutton.SwitchButton;
import com.cysatro.cloudsee.R;
import com.cysatro.cloudsee.bean.SettingBean;

import java.util.List;

public class SettingAdapter extends CommonAdapter<SettingBean> {
    /**
     * Listener supplied by the host; it is attached to a switch only after convert has set its
     * checked state, so it does not fire for the state convert applies.
     */
    private CompoundButton.OnCheckedChangeListener mListener;
    /**
     * Logging-only listener swapped onto the switch while convert calls setChecked, so a reused
     * switch does not report that change to the real listener it still carries. It stays null
     * until setOnCheckedChangeListener is called.
     */
    private CompoundButton.OnCheckedChangeListener mTempListener;

    public SettingAdapter(Context context, int itemLayoutId, List<SettingBean> mDataList) {
        super(context, itemLayoutId, mDataList);
    }

    /**
     * 设置开关改变事件
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {

        this.mTempListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d("---------------", "mTempListener");
            }
        };

        this.mListener = listener;
    }

    @Override
    public void convert(ViewHolder helper, SettingBean settingBean, int position) {
        TextView name = (TextView) helper.getView(R.id.txt_name);
        name.setText(settingBean.getName());

        // The row and its name both follow the bean's enable flag; each widget below is then set
        // for the enabled or disabled case.
        if (settingBean.isEnable()) {
            helper.itemView.setEnabled(true);
            name.setEnabled(true);
        } else {
            helper.itemView.setEnabled(false);
            name.setEnabled(false);
        }

        // The first row has no divider; every later row shows one.
        if (position == 0) {
            helper.setVisible(R.id.divide, false);
        } else {
            helper.setVisible(R.id.divide, true);
        }

        if (settingBean.isEnable()) {
            if (settingBean.isSwitch()) {
                helper.setVisible(R.id.btn_switch, true);
                helper.setVisible(R.id.txt_value, false);

                SwitchButton swt = (SwitchButton) helper.getView(R.id.btn_switch);
                swt.setEnabled(true);
                // The row position is stored as the switch's tag, so a listener can read it back
                // with getTag.
                swt.setTag(position);
                // Order matters: swap in the logging listener, apply the bean's state, then attach
                // the real one. The other way round, every bind would reach mListener as if the
                // user had toggled the switch.
                swt.setOnCheckedChangeListener(mTempListener);
                swt.setChecked(settingBean.isSelect());
                if (mListener != null) {
                    swt.setOnCheckedChangeListener(mListener);
                }
            } else {
                helper.setVisible(R.id.btn_switch, false);
                helper.setVisible(R.id.txt_value, true);
                TextView value = (TextView) helper.getView(R.id.txt_value);
                value.setText(settingBean.getValue());

                // Rows that lead somewhere show an arrow to the right of the value. setBounds is
                // needed because setCompoundDrawables draws with the bounds it is given. The else
                // branch clears an arrow left over from a reused row.
                if (settingBean.isNext()) {
                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_arrow);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    value.setCompoundDrawables(null, null, drawable, null);
                }else{
                    value.setCompoundDrawables(null,null,null,null);
                }

                value.setEnabled(true);
            }
        } else {
            if (settingBean.isSwitch()) {
                helper.setVisible(R.id.btn_switch, true);
                helper.setVisible(R.id.txt_value, false);

                SwitchButton swt = (SwitchButton) helper.getView(R.id.btn_switch);
                // A disabled switch is always shown off, whatever isSelect holds, and it cannot be
                // toggled.
                swt.setEnabled(false);
                swt.setOnCheckedChangeListener(mTempListener);
                swt.setChecked(false);
                if (mListener != null) {
                    swt.setOnCheckedChangeListener(mListener);
                }
            } else {
                helper.setVisible(R.id.btn_switch, false);
                helper.setVisible(R.id.txt_value, true);
                TextView value = (TextView) helper.getView(R.id.txt_value);
                value.setText(settingBean.getValue());

                if (settingBean.isNext()) {
                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_arrow);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    value.setCompoundDrawables(null, null, drawable, null);
                }else{
                    value.setCompoundDrawables(null,null,null,null);
                }

                value.setEnabled(false);
            }
        }
    }
}
