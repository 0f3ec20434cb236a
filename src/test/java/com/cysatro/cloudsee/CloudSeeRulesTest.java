/*
 * Checks the rules beneath the CloudSee jobs. These cover the REST client's parsing, local cache,
 * change notices and error texts, and how settings pages render camera payloads delivered through
 * onNotify. They also cover the date and time limits of the recordings list and the alarm-time
 * screen. It reuses CloudSeeJobsTest's helpers and starts from the same cleared server and
 * cameras, storing a token but no phone.
 */
package com.cysatro.cloudsee;

import static com.cysatro.cloudsee.CloudSeeJobsTest.click;
import static com.cysatro.cloudsee.CloudSeeJobsTest.idleFor;
import static com.cysatro.cloudsee.CloudSeeJobsTest.lastToast;
import static com.cysatro.cloudsee.CloudSeeJobsTest.texts;
import static com.cysatro.cloudsee.CloudSeeJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.DatePicker;

import com.common.util.Callback;
import com.common.util.util.SharedUtil;
import com.cysatro.cloudsee.activity.RemoteListActivity;
import com.cysatro.cloudsee.activity.SettingActivity;
import com.cysatro.cloudsee.bean.DeviceBean;
import com.cysatro.cloudsee.net.ApiMgrFactory;
import com.cysatro.cloudsee.net.IApiMgr;
import com.jovision.JniUtil;
import com.jovision.StandInCamera;

import devicehost.CloudSeeServer;
import devicehost.Device;
import devicehost.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** The rules the CloudSee jobs rest on: REST replies, camera (214) payloads, dates and times. */
@RunWith(RobolectricTestRunner.class)
public class CloudSeeRulesTest {
    static final String PHONE = CloudSeeJobsTest.PHONE;
    Device device;
    CloudSeeServer server;

    @Before
    public void setUp() throws Exception {
        device = new Device();
        server = CloudSeeServer.shared();
        server.clear();
        StandInCamera.reset();
        SharedUtil.writeData(device.app, "token", "t1");
    }

    /**
     * Records whichever callback arrives; done is set on both paths, so waiting on it also ends on
     * failure.
     */
    static class Result<T> implements Callback<T> {
        T data;
        String error;
        boolean done;

        @Override
        public void onSuccess(T result) {
            data = result;
            done = true;
        }

        @Override
        public void onFailure(String errMsg) {
            error = errMsg;
            done = true;
        }
    }

    @Test
    public void restRepliesAreParsedCachedAndFailuresReported() throws Exception {
        IApiMgr api = ApiMgrFactory.getInstance(device.app);
        final List<String> changes = new ArrayList<>();
        // Collects change notices, to show which calls fire them.
        IApiMgr.OnChangeListener listener = () -> changes.add("changed");
        api.addChangeListener(listener);
        server.bind(PHONE, "A361000001", "admin", "pass1", "Hall");

        final Result<List<DeviceBean>> list = new Result<>();
        api.getDevices(PHONE, list);
        waitFor(() -> list.done);
        assertEquals("Hall", list.data.get(0).getDeviceAlias());
        // The fetched list is also kept as the local device list, password included.
        assertEquals("pass1", api.getLocalDevices().get(0).getDevicePwd());

        final Result<String> again = new Result<>();
        api.bindDevice(PHONE, "A361000001", "admin", "pass1", "Hall", again);
        waitFor(() -> again.done);
        // Binding a camera that is already bound fails with the server's message and fires no
        // change notice.
        assertEquals("this camera is already bound", again.error);
        assertTrue(changes.isEmpty());

        final Result<String> added = new Result<>();
        api.addBindDevice(PHONE, "A361000002", "admin", "", "Door", added);
        waitFor(() -> added.done);
        // addBindDevice accepts an empty password; its result is the server's success message, and
        // it fires exactly one change notice.
        assertEquals("操作成功", added.data);
        assertEquals(1, changes.size());

        // An empty token counts as signed out: the call fails with "not signed in" and the local
        // list is emptied.
        SharedUtil.writeData(device.app, "token", "");
        final Result<List<DeviceBean>> signedOut = new Result<>();
        api.getDevices(PHONE, signedOut);
        waitFor(() -> signedOut.done);
        assertEquals("not signed in", signedOut.error);
        assertTrue(api.getLocalDevices().isEmpty());
        api.removeChangeListener(listener);
    }

    SettingActivity connectedSettings() {
        StandInCamera.add("A361000001", "pass1");
        // Window 0 is connected to the camera before the settings screen opens with that window in
        // ARGS.
        JniUtil.connect(0, "A361000001", "admin", "pass1", null);
        idleFor(500);
        return CloudSeeJobsTest.open(SettingActivity.class, new Intent(device.app, SettingActivity.class)
                .putExtra("ARGS", 0).putExtra("device", new DeviceBean("A361000001", "admin", "pass1", "Hall")));
    }

    static Fragment shown(SettingActivity settings) {
        List<Fragment> fragments = settings.getSupportFragmentManager().getFragments();
        // The newest fragment is taken as the page on screen.
        return fragments.get(fragments.size() - 1);
    }

    /**
     * Delivers json as a 214 notification with both other numbers zero, then idles so the rows
     * update.
     */
    static void reply(Fragment page, String json) {
        ((BaseFragment) page).onNotify(214, 0, 0, json);
        idleFor(10);
    }

    @Test
    public void alarmAndStoragePayloadsFillTheirRows() throws Exception {
        SettingActivity settings = connectedSettings();
        click(settings, "txt_name#1");
        Fragment alarm = shown(settings);
        reply(alarm, "{\"nCmd\":2,\"nPacketType\":1,\"result\":1,\"reason\":\"\",\"data\":"
                + "\"{\\\"alarmTime0SE\\\":\\\"08:30:00.000-20:00:00.000\\\",\\\"bMDEnable\\\":0,\\\"nMDSensitivity\\\":35}\"}");
        // The window loses its milliseconds, 35 is the sensitivity, and with bMDEnable 0 row 3 is
        // disabled.
        assertEquals("08:30:00-20:00:00||35||", texts(settings, "txt_value"));
        assertFalse(Screens.find(settings, "txt_name#3").isEnabled());
        reply(alarm, "{\"nCmd\":2,\"nPacketType\":1,\"result\":1,\"reason\":\"\",\"data\":\"{\\\"bMDEnable\\\":1}\"}");
        // A reply with only bMDEnable 1 shows the whole-day text and -1 for the missing
        // sensitivity, and enables row 3.
        assertEquals("全天||-1||", texts(settings, "txt_value"));
        assertTrue(Screens.find(settings, "txt_name#3").isEnabled());
        reply(alarm, "{\"nCmd\":2,\"nPacketType\":1,\"result\":0,\"reason\":\"busy\",\"data\":\"{}\"}");
        // A result of 0 shows a toast ending with the reply's reason.
        assertEquals("设置协议回调，错误码：busy", lastToast());

        settings.onBackPressed();
        idleFor(100);
        click(settings, "txt_name#3");
        Fragment storage = shown(settings);
        reply(storage, "{\"nCmd\":6,\"nPacketType\":1,\"result\":1,\"reason\":\"\",\"data\":"
                + "\"{\\\"nStatus\\\":2,\\\"nTotalSize\\\":2048,\\\"nUsedSize\\\":2048,\\\"nRecordType\\\":3}\"}");
        // Sizes count in 1/1024 GB, so 2048 shows as 2.00GB, and 2048 used of 2048 is 100.00%.
        // Status 2 reads Full, and record type 3 reads Record all the time.
        assertEquals("2.00GB 存储卡|Full|2.00GB/2.00GB,已使用100.00%|Record all the time|", texts(settings, "txt_value"));
        reply(storage, "{\"nCmd\":6,\"nPacketType\":1,\"result\":1,\"reason\":\"\",\"data\":\"{\\\"nStatus\\\":0,\\\"nRecordType\\\":0}\"}");
        // With status 0 the size rows are blank, and record type 0 reads Stop recording.
        assertEquals("没有SD卡|||Stop recording|", texts(settings, "txt_value"));
        android.view.ViewGroup rows = (android.view.ViewGroup) Screens.find(settings, "layout_clickable");
        // With no card, the row container claims a down event at (1,1), so its rows get no
        // touches.
        assertTrue(rows.onInterceptTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, 1, 1, 0)));
    }

    @Test
    public void storageReplyWithoutRecordModeKeepsTheModeRow() throws Exception {
        SettingActivity settings = connectedSettings();
        click(settings, "txt_name#3");
        reply(shown(settings), "{\"nCmd\":6,\"nPacketType\":1,\"result\":1,\"reason\":\"\",\"data\":"
                + "\"{\\\"nStatus\\\":1,\\\"nTotalSize\\\":2048,\\\"nUsedSize\\\":1024}\"}");
        // Status 1 reads Normal, and 1024 of 2048 gives 1.00GB/2.00GB at 50.00%. With no
        // nRecordType the mode row still reads Record all the time.
        assertEquals("2.00GB 存储卡|Normal|1.00GB/2.00GB,已使用50.00%|Record all the time|", texts(settings, "txt_value"));
    }

    @Test
    public void recordingsArePickedByPastDaysOnly() throws Exception {
        StandInCamera.add("A361000001", "pass1");
        JniUtil.connect(0, "A361000001", "admin", "pass1", null);
        idleFor(500);
        RemoteListActivity list = CloudSeeJobsTest.open(RemoteListActivity.class, new Intent(device.app, RemoteListActivity.class).putExtra("window", 0));
        Calendar today = Calendar.getInstance();
        String todayText = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(today.getTime());
        // The list opens on today's date.
        assertEquals(todayText, ((android.widget.TextView) Screens.find(list, "txt_title")).getText().toString());

        click(list, "txt_title");
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        DatePicker picker = dialog.getDatePicker();
        // Today is the latest day the picker allows, so only today and past days can be chosen.
        assertEquals(todayText, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(picker.getMaxDate()));
        Calendar yesterday = (Calendar) today.clone();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idleFor(100);
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(yesterday.getTime());
        assertEquals(day, ((android.widget.TextView) Screens.find(list, "txt_title")).getText().toString());
        // Picking yesterday retitles the list and lists that day's three recordings.
        assertEquals(day + " 08:00:00|" + day + " 12:30:00|" + day + " 18:45:00|", texts(list, "txt_start_time"));
    }

    @Test
    public void alarmTimeScreenKeepsTheWindowOrTheWholeDay() throws Exception {
        SettingActivity settings = connectedSettings();
        click(settings, "txt_name#1");
        Fragment alarm = shown(settings);
        // A window without milliseconds is taken as it stands.
        reply(alarm, "{\"nCmd\":2,\"nPacketType\":1,\"result\":1,\"reason\":\"\",\"data\":\"{\\\"alarmTime0SE\\\":\\\"08:30:00-20:00:00\\\"}\"}");
        // Once the window is known, tapping row 1 again opens the alarm-time screen.
        click(settings, "txt_name#1");
        android.widget.TextView start = (android.widget.TextView) Screens.find(settings, "txt_start_time");
        assertEquals("08:30:00", start.getText().toString());
        assertTrue(start.isEnabled());

        click(settings, "txt_start_time");
        android.app.AlertDialog pickerDialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the picker without a change keeps the start time.
        pickerDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(10);
        assertEquals("08:30:00", start.getText().toString());

        // The switch selects the whole day, 00:00:00 to 23:59:59, and disables editing of the
        // start time.
        click(settings, "btn_switch");
        assertEquals("00:00:00", start.getText().toString());
        assertFalse(start.isEnabled());
        assertEquals("23:59:59", ((android.widget.TextView) Screens.find(settings, "txt_end_time")).getText().toString());
    }
}
