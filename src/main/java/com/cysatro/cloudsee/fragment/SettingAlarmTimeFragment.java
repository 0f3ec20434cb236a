/*
 * Lets the user pick the alarm time window of the current video stream and send it to the device.
 * getLayout applies the incoming "start-end" argument, and onCheckedChanged locks the two time
 * fields to the whole day while the switch is on. Each time field opens a time picker seeded from
 * its own text, and Save builds the command from whatever both fields show before going back. The
 * text of mTxtStartTime and mTxtEndTime is the state that the picker, the switch and the save step
 * all share.
 */
package com.cysatro.cloudsee.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.common.util.util.AutoUtils;
import com.common.util.view.switchbutton.SwitchButton;
import com.jovision.SovUtil;
import com.cysatro.cloudsee.BaseFragment;
import com.cysatro.cloudsee.R;
import com.cysatro.cloudsee.activity.SettingActivity;
import com.cysatro.cloudsee.view.TitleLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SettingAlarmTimeFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private SettingActivity mActivity;

    private TitleLayout mTitleLayout;
    private SwitchButton mBtnSwitch; // 开关
    private TextView mTextStartTime; // 开始时间名称
    private TextView mTextEndTime; // 结束时间名称
    private TextView mTxtStartTime; // 开始时间（时间选择器）
    private TextView mTxtEndTime; // 结束时间（时间选择器）
    /**
     * Values written into the fields while the switch is on; together they form the whole-day
     * window "00:00:00-23:59:59" that getLayout also treats as switch on.
     */
    private String START_TIME = "00:00:00";
    private String END_TIME = "23:59:59";
    private Button mBtnSave; // 保存按钮

    @Nullable
    @Override
    public View getLayout(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.fragment_setting_alarm_time, null);
        mActivity = (SettingActivity) getActivity();
        mTitleLayout = view.findViewById(R.id.title_layout);
        mBtnSwitch = view.findViewById(R.id.btn_switch);
        mTextStartTime = view.findViewById(R.id.text_start_time);
        mTextEndTime = view.findViewById(R.id.text_end_time);
        mTxtStartTime = view.findViewById(R.id.txt_start_time);
        mTxtEndTime = view.findViewById(R.id.txt_end_time);
        mBtnSave = view.findViewById(R.id.btn_save);
        mTxtStartTime.setOnClickListener(this);
        mTxtEndTime.setOnClickListener(this);
        mBtnSave.setOnClickListener(this);
        // The listener is attached before the arguments are read, so a state change made by
        // setChecked below goes through onCheckedChanged and updates the fields.
        mBtnSwitch.setOnCheckedChangeListener(this);
        mTitleLayout.setTitle(getString(R.string.alarm_time), this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            String str = bundle.getString(ARGS, "");
            // An empty argument or the whole-day window turns the switch on. Any other value is
            // split on the dash, e.g. "08:00:00-18:30:00" gives start "08:00:00" and end
            // "18:30:00". Without arguments nothing here runs and the fields keep their layout
            // text.
            if (!TextUtils.isEmpty(str) && !str.equals("00:00:00-23:59:59")) {
                mBtnSwitch.setChecked(false);
                String[] timeArray = str.split("-");
                mTxtStartTime.setText(timeArray[0]);
                mTxtEndTime.setText(timeArray[1]);
            } else {
                mBtnSwitch.setChecked(true);
            }
        }
        AutoUtils.auto(view);
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_back) {
            backFragment();
        } else if (id == R.id.txt_start_time) {
            // The picker opens at the time already shown in the field; text that cannot be parsed
            // opens it at the current time instead.
            Date date = getTime(mTxtStartTime);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            showTimeDialog(calendar, mTxtStartTime);
        } else if (id == R.id.txt_end_time) {
            Date date = getTime(mTxtEndTime);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            showTimeDialog(calendar, mTxtEndTime);
        } else if (id == R.id.btn_save) {
            // Saving happens before leaving, and nothing here checks that the start is before the
            // end.
            saveAlarmTime();
            backFragment();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // While on, the fields are disabled so the pickers cannot be opened, and the whole-day
        // values are written. Turning it off only re-enables the fields and keeps the last values.
        if (isChecked) {
            mTextStartTime.setEnabled(false);
            mTextEndTime.setEnabled(false);
            mTxtStartTime.setEnabled(false);
            mTxtEndTime.setEnabled(false);
            mTxtStartTime.setText(START_TIME);
            mTxtEndTime.setText(END_TIME);
        } else {
            mTextStartTime.setEnabled(true);
            mTextEndTime.setEnabled(true);
            mTxtStartTime.setEnabled(true);
            mTxtEndTime.setEnabled(true);
        }
    }

    /**
     * 保存报警时间段
     */
    public void saveAlarmTime() {
        String startTime = mTxtStartTime.getText().toString().trim();
        String endTime = mTxtEndTime.getText().toString().trim();
        // The command text is "alarmTime0SE=" plus both times joined by a dash, for example
        // "alarmTime0SE=08:00:00-18:30:00", sent for the activity's video window.
        SovUtil.setStreamAlarmTime(mActivity.getVideoWindow(), String.format("alarmTime0SE=%s", startTime + "-" + endTime));
    }

    /**
     * 显示时间选择器
     */
    private void showTimeDialog(Calendar calendar, final TextView mTxt) {
        TimePickerView pvTime = new TimePickerView.Builder(getActivity(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The chosen Date is written back as HH:mm:ss into the field that opened the
                // picker, which is the text saveAlarmTime later reads.
                mTxt.setText(getTime(date));
            }
        }).setType(new boolean[]{false, false, false, true, true, true}).build();
        pvTime.setDate(calendar);
        pvTime.show();
    }

    private String getTime(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        return sdf.format(date);
    }

    private Date getTime(TextView txt) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        Date date = null;
        try {
            // Parsing "08:30:00" yields that clock time on the epoch date; only the time part
            // matters because the picker shows no date.
            date = sdf.parse(txt.getText().toString().trim());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Falls back to the current time when parsing failed, so callers always get a non-null
        // Date.
        if (date == null) {
            date = new Date();
        }
        return date;
    }
}
