/*
 * Lists the recordings stored on the device for one day and lets the user pick another day, open a
 * recording for playback, or download it to a local file. onCreate shows today's date in the title
 * and sends the list request. The reply arrives later in onHandler, which fills videoList and the
 * adapter. Tapping an item opens RemotePlayActivity with the file path. The download icon starts a
 * transfer whose length, data and end callbacks drive one shared progress dialog, using counters
 * and a finished flag that startDownload resets. The title text also carries the listed date,
 * because the list parser reads it.
 */
package com.cysatro.cloudsee.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.common.util.adapter.ViewHolder;
import com.common.util.adapter.recycleview.CommonAdapter;
import com.common.util.adapter.recycleview.OnItemClickListener;
import com.common.util.util.AutoUtils;
import com.common.util.util.ToastUtil;
import com.common.util.view.MyDatePickerDialog;
import com.jovision.AppConsts;
import com.jovision.ICurrentPage;
import com.jovision.JniUtil;
import com.jovision.SovUtil;
import com.jovision.bean.StreamFile;
import com.cysatro.cloudsee.BaseActivity;
import com.cysatro.cloudsee.R;
import com.cysatro.cloudsee.util.MyProgressDialog;
import com.cysatro.cloudsee.util.MyProgressUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class RemoteListActivity extends BaseActivity implements View.OnClickListener, OnItemClickListener {

    /**
     * Index read from the "window" extra, 0 if absent, and passed as the first argument to every
     * SovUtil and JniUtil call, so requests, downloads and callbacks all refer to the same
     * channel.
     */
    private int window;

    private ImageView imgBack;
    private TextView txtTitle;
    private RecyclerView mRecycler;
    private MyProgressDialog mDialog;

    private CommonAdapter<StreamFile> mAdapter;

    /**
     * curDate is fixed at creation and caps the date picker, while videoDate is the day currently
     * listed and the picker's starting day.
     */
    private Date curDate, videoDate;
    /**
     * Null until the first list reply. The download click and onItemClick both index into it, so
     * their positions match the rows only after a reply has filled it.
     */
    private ArrayList<StreamFile> videoList ;

    private static final String TAG = "remotelist";
    /**
     * Set once a download has ended (done, failed, or unknown size), so cancelling the dialog
     * afterwards does not send another cancel request.
     */
    private boolean isDownloaded = false;
    /**
     * Bytes received so far and the total from the length callback, where a total of 0 means the
     * size is unknown.
     */
    private long hasDownLoadSize = 0, downLoadFileSize = 0;
    /**
     * Used only for the delayed dismiss of the download dialog. startDownload and onDestroy
     * clear it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((ICurrentPage) getApplication()).addCurrentNotify(this);

        setContentView(R.layout.activity_remote_list);

        imgBack = (ImageView) findViewById(R.id.img_back);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        mRecycler = (RecyclerView) findViewById(R.id.recycler);

        imgBack.setOnClickListener(this);
        txtTitle.setOnClickListener(this);

        mDialog = new MyProgressDialog(this, false);

        // The adapter starts empty and is refilled from each list reply. convert maps the
        // one-letter video kind to a label, and any unlisted letter falls back to the
        // normal-recording label.
        mAdapter = new CommonAdapter<StreamFile>(this, R.layout.list_remote_video, Collections.<StreamFile>emptyList()) {

            @Override
            public void convert(ViewHolder holder, StreamFile streamFile, final int position) {
                switch (streamFile.getVideoKind()){
                    //正常录像
                    case 'N':
                        holder.setText(R.id.txt_record_mode, "正常录像");
                        break;
                    case 'T':
                        holder.setText(R.id.txt_record_mode, "定时录像");
                        break;
                    case 'A':
                        holder.setText(R.id.txt_record_mode, "报警录像");
                        break;
                    case 'M':
                        holder.setText(R.id.txt_record_mode, "移动侦测录像");
                        break;
                    case 'C':
                        holder.setText(R.id.txt_record_mode, "抽帧录像");
                        break;
                    case 'O':
                        holder.setText(R.id.txt_record_mode, "一分钟录像报警");
                        break;
                    case 'D':
                        holder.setText(R.id.txt_record_mode, "无连接录像");
                        break;
                    default:
                        holder.setText(R.id.txt_record_mode, "正常录像");
                        break;
                }
                holder.setText(R.id.txt_start_time, streamFile.getFileDate());
                // The listener captures the row position and reads videoList only when clicked, so
                // it downloads whatever file sits at that index in the latest list.
                holder.setOnClickListener(R.id.img_download, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startDownload(videoList, position);
                    }
                });
            }
        };

        mAdapter.setOnItemClickListener(this);

        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        mRecycler.setAdapter(mAdapter);

        Intent intent = getIntent();
        if (intent != null) {
            window = intent.getIntExtra("window", 0);
        }

        // Both fields point to the same Date until a date is picked, and selectDate then assigns
        // videoDate a new instance.
        curDate = new Date();
        videoDate = curDate;
        // The title must be set before the search, because the reply handler passes the title text
        // to the list parser as the date.
        initDate(videoDate);
        searchRemoteVideo(videoDate);

        AutoUtils.auto(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((ICurrentPage) getApplication()).removeCurrentNotify(this);
        // Drops a pending delayed dismiss so it cannot run on the dialog after the activity is
        // gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.txt_title:
                selectDate(videoDate);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(ViewGroup parent, View view, Object o, int position) {
        StreamFile videoFile = videoList.get(position);
        String acBuffStr = videoFile.getFilePath();
        // Rows with a null or empty path are ignored, and no playback screen opens.
        if (acBuffStr != null && !"".equalsIgnoreCase(acBuffStr)) {
            Intent intent = new Intent();
            intent.setClass(RemoteListActivity.this, RemotePlayActivity.class);
            intent.putExtra("window", window);
            intent.putExtra("acBuffStr", acBuffStr);
            startActivity(intent);
        }
    }

    @Override
    public boolean onItemLongClick(ViewGroup parent, View view, Object o, int position) {
        return false;
    }

    @Override
    public void onHandler(int what, int arg1, int arg2, Object obj) {
        super.onHandler(what, arg1, arg2, obj);
        switch (what) {
            case 211:
                // Any state other than 1 counts as a lost link and sends the user back to the home
                // page.
                if (arg2 != 1) {//链接异常
                    ToastUtil.showToast(RemoteListActivity.this, "视频连接异常断开");
                    gotoHomePage();
                }
                break;
            case 214:
                JSONObject json = JSON.parseObject(obj.toString());
                int nCmd = json.getInteger("nCmd");
                int nPacketType = json.getInteger("nPacketType");
                String dat = json.getString("data");
                switch (nCmd) {
                    // Only packet type 1 of this reply carries the list. It is parsed against the
                    // title's date string, and the spinner shown by searchRemoteVideo is dismissed
                    // here.
                    case 18:
                        if (nPacketType == 1) {
                            videoList = SovUtil.getStreamIPCFileList(dat, txtTitle
                                    .getText().toString());
                            MyProgressUtil.dismissProgress();
                            if (videoList != null && videoList.size() != 0) {
                                mAdapter.notifyData(videoList);
                            } else {
                                // With no files the adapter shows the empty layout instead of the
                                // previous day's rows.
                                mAdapter.setEmptyLayout(R.layout.list_empty);
                                mAdapter.notifyData(Collections.<StreamFile>emptyList());
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 166:
                //下载回调：6-文件长度，7-数据，8-结束
                switch (arg2) {
                    // isDownloaded is set before the result check, so either outcome blocks
                    // cancelDownload. On success the message stays for 2000 ms before the dismiss.
                    // On failure the dialog stays open until the user cancels it.
                    case 8:
                        int result = JSON.parseObject(obj.toString()).getInteger("result");
                        isDownloaded = true;
                        if (result == 1) {
                            mDialog.setMsg("下载完成");
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mDialog.dismiss();
                                }
                            }, 2000);
                        } else {
                            mDialog.setMsg("下载失败");
                        }
                        break;
                    case 7:
                        // A data chunk that arrives while the size is still 0 (never reported or
                        // invalid) is treated as failure, and the transfer is cancelled instead of
                        // dividing by zero.
                        if(downLoadFileSize == 0) {
                            isDownloaded = true;
                            mDialog.setMsg("下载失败");
                            SovUtil.cancelStreamDownload(window);
                            break;
                        }
                        int dataLen = JSON.parseObject(obj.toString()).getInteger("data_len");
                        // The logged percentage is taken before this chunk is added, so it lags
                        // the dialog by one chunk.
                        Log.e(TAG, "-- 2.0 下载中-文件总大小：" + downLoadFileSize +
                                "；已下载：" + hasDownLoadSize + "；进度：" + (int)(hasDownLoadSize / (float) downLoadFileSize * 100) + "%");
                        hasDownLoadSize += dataLen;
                        // For example, with a total of 2048 bytes, chunks of 256 and then 256
                        // bring the count to 512, which shows as 25.
                        mDialog.setProgress((int)(hasDownLoadSize / (float) downLoadFileSize * 100));
                        break;
                    case 6:
                        JSONObject obj2 = JSON.parseObject(obj.toString());
                        // A zero or negative length is reset to 0, so the next data chunk takes
                        // the failure path in case 7.
                        downLoadFileSize = obj2.getInteger("file_length");
                        Log.e(TAG, "-- 1.0 开始下载-文件总大小：" + downLoadFileSize);
                        if (downLoadFileSize <= 0) {
                            downLoadFileSize = 0;
                            isDownloaded = true;
                            mDialog.setMsg("下载失败：文件大小获取失败" + downLoadFileSize);
                        }
                        break;
                    default:
                        break;
                }
        }
    }

    /**
     * Calendar months start at 0, so March comes out as 2 and is sent as 3. The spinner shown
     * after the request is dismissed by the list reply in onHandler.
     */
    private void searchRemoteVideo(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int d = c.get(Calendar.DAY_OF_MONTH);
        SovUtil.checkStreamRemoteVideo(window, year, month, d);
        MyProgressUtil.showProgressMsg(RemoteListActivity.this, "", true, null);
    }

    /**
     * The reset comes first, so a late 2000 ms dismiss from an earlier download cannot close this
     * dialog. The millisecond timestamp gives each download its own file name.
     */
    private void startDownload(List<StreamFile> list, final int position) {
        isDownloaded = false;
        mHandler.removeCallbacksAndMessages(null);
        StreamFile videoFile = list.get(position);
        String acBuffStr = videoFile.getFilePath();

        String fileName = System.currentTimeMillis() + ".mp4";
        String fullPath = AppConsts.DOWNLOAD_PATH + fileName;
        Log.e("download", "filename = " + fullPath);
        // The target path is set before the start call so the native download knows where to
        // write, and the counters are zeroed before any callback for this file can arrive.
        JniUtil.setDownloadFileName(window, fullPath);
        hasDownLoadSize = 0;
        downLoadFileSize = 0;
        SovUtil.startStreamDownload(window, acBuffStr);
        // Cancelling the dialog stops the transfer only while isDownloaded is false, and after the
        // end or a failure it does nothing.
        mDialog.setProgress(0).setCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelDownload();
            }
        }).show();
    }

    private void cancelDownload() {
        if (!isDownloaded) {
            SovUtil.cancelStreamDownload(window);
            mDialog.dismiss();
            ToastUtil.showToast(RemoteListActivity.this, "取消下载");
        }
    }

    /**
     * Writes the date zero-padded with the month shifted by one, so a Calendar month of 0 prints
     * as "01".
     */
    private void initDate(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int d = c.get(Calendar.DAY_OF_MONTH);
        txtTitle.setText(String.format("%04d-%02d-%02d", year, month, d));
    }

    /**
     * The picker opens on the listed day and cannot go past curDate, the moment this screen was
     * created.
     */
    private void selectDate(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        MyDatePickerDialog dateDialog = new MyDatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker arg0, int y, int m, int d) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, y);
                // DatePicker 的月份从0开始，与 Calendar 一致
                calendar.set(Calendar.MONTH, m);
                calendar.set(Calendar.DAY_OF_MONTH, d);
                // getInstance starts from the current time, and only year, month and day are
                // replaced. The result is kept so the next picker opens on it.
                videoDate = calendar.getTime();
                // The picker's month is 0-based like Calendar, hence m + 1. The title is updated
                // before the search because the reply parser reads it.
                txtTitle.setText(String.format("%04d-%02d-%02d", y, m + 1, d));
                searchRemoteVideo(videoDate);
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

        DatePicker datePicker = dateDialog.getDatePicker();
        datePicker.setMaxDate(curDate.getTime());
        dateDialog.show();
    }

}
