/*
 * Carries one push message as string fields and flattens it into an Android Bundle by reflection.
 * getExtras walks the fields declared on the runtime class, renames a few known ones (family id
 * and number, appliance id, accept flag), looks the appliance up in the local device table to add
 * its name, type, subtype, SN and SSID, and finally adds pushMessage. Fields such as homegroupId
 * are not declared here, so the renaming takes effect only for subclasses that declare them;
 * subclasses may also override getEventCode and getTips.
 */
package com.branoro.msmartsdk.access.cloud.push;

import android.os.Bundle;

import com.branoro.msmartsdk.access.dao.DBManager;
import com.branoro.msmartsdk.access.entity.Device;

import java.lang.reflect.Field;

public class DataPushMsg {

    public static final String ACCEPT = "1";
    private String pushType;

    private String pushUserId;

    private String pushContent;

    private String pushMessage;

    public String getPushType() {
        return pushType;
    }

    public String getPushUserId() {
        return pushUserId;
    }

    public String getPushContent() {
        return pushContent;
    }

    public String getPushMessage() {
        return pushMessage;
    }

    public void setPushType(String pushType) {
        this.pushType = pushType;
    }

    public void setPushUserId(String pushUserId) {
        this.pushUserId = pushUserId;
    }

    public void setPushContent(String pushContent) {
        this.pushContent = pushContent;
    }

    public void setPushMessage(String pushMessage) {
        this.pushMessage = pushMessage;
    }

    public Bundle getExtras(DataPushMsg dataPushMsg) {
        // getDeclaredFields lists only fields declared by the runtime class itself, not inherited
        // ones, so in a subclass the four fields above are skipped; pushMessage is still added
        // explicitly after the loop.
        Field[] fields = this.getClass().getDeclaredFields();
        try {
            if (fields != null) {
                Bundle bundle = new Bundle();
                for(Field field : fields){
                    field.setAccessible(true);
                    // A null field is stored as an empty string rather than being left out of the
                    // bundle.
                    String fieldValue = "";
                    if (field.get(dataPushMsg) != null) {
                        fieldValue = field.get(dataPushMsg).toString();
                    }
                    //取出家庭ID
                    if(field.getName().equals("homegroupId")) {
                        bundle.putString("familyID",fieldValue);
                    }else if(field.getName().equals("homegroupNumber")) {
                        bundle.putString("familyNumber",fieldValue);
                    }else if(field.getName().equals("applianceId")) {//取出设备ID与设备名称
                        bundle.putString("deviceID",fieldValue);
                        Device device = DBManager.getInstance().getDeviceDao().queryByDeviceID(fieldValue);
                        if (device != null) {
                            bundle.putString("deviceName",device.getDeviceName());
                            bundle.putString("deviceType",device.getDeviceType());
                            bundle.putString("deviceSubType",device.getDeviceSubtype());
                            bundle.putString("SN",device.getDeviceSN());
                            bundle.putString("deviceSSID",device.getDeviceSSID());
                        }
                    }else if(field.getName().equals("accept")) {
                        // isAccept is true only when the value is exactly 1, so a null field,
                        // which became an empty string above, gives false.
                        bundle.putBoolean("isAccept",fieldValue.equals(ACCEPT) ? true : false);
                    }else {
                        bundle.putString(field.getName(),fieldValue);
                    }
                }
                bundle.putString("pushMessage",this.pushMessage);
                return bundle;
            }
        } catch (IllegalAccessException e) {

        }
        // Reached only when reading a field throws IllegalAccessException, so callers may receive
        // null.
        return null;
    }

    //子类可覆盖，默认返回0
    public int getEventCode(){
        return 0;
    }

    //获取推送包含的信息
    public String getTips() {
        // The base message has no tips, so callers must handle a null result.
        return null;
    }
}
