/*
 * Groups the SDK's shared constants into nested holder classes: string key names, integer status,
 * configuration and event codes, and slash-separated push message types. None of it holds state.
 * The device and binding beans read their Bundle entries under the device and account key names,
 * so changing a value here changes which entries those constructors find.
 */
package com.branoro.msmartsdk.b2blibs.slk;

public final class SLKConst {
    public static final class ErrorCode{
        /**
         * A negative status code, kept apart from the positive configuration and event codes in
         * this class.
         */
        public static final int SERVER_ERROR		=  -104;
    }

    /**
     * SLKDeviceBean(Bundle) reads its fields under every KEY_DEVICE_* name here except
     * KEY_DEVICE_TYPE_NAME, so renaming one of those values changes which Bundle entry that
     * constructor picks up.
     */
    public static final class device{
        public static final String KEY_DEVICE_NAME			= "deviceName";
        public static final String KEY_DEVICE_ID            = "deviceID";
        public static final String KEY_DEVICE_TYPE_NAME		= "deviceTypeName";
        public static final String KEY_DEVICE_TYPE			= "deviceType";
        public static final String KEY_DEVICE_SUB_TYPE		= "deviceSubType";
        public static final String KEY_DEVICE_SSID          = "deviceSSID";
        public static final String KEY_DEVICE_IS_ONLINE     = "isOnline";
        public static final String KEY_DEVICE_IS_ACTIVATED  = "isActivated";
        public static final String KEY_DEVICE_IS_ADDED      = "isAdded";
        public static final String KEY_DEVICE_IS_OWNER      = "isOwner";
        public static final String KEY_DEVICE_SN            = "SN";

        public static final String CUR_DEVICE_ID = "curDeviceId";
        public static final String PRE_DEVICE_ID = "preDeviceId";
        /**
         * The integer codes in this class, 6101, 6102, 6104, 6116 and 6117, are all distinct, so
         * an equality test tells any two of them apart.
         */
        public static final int CONFIGURE_BY_AP			= 6101;
        public static final int CONFIGURE_BY_MSC			= 6102;
        public static final int QRCODE_INVALID			= 6104;

        public static final int    CONFIGURE_BY_ONE_AP     = 6116;
        public static final int    CONFIGURE_BY_ONE_MSC     = 6117;

    }
    public static final class key{
        public static final String KEY_DATA           	="data";
        public static final String PHONE_SYSTEM_VERSIION_NUM			="phoneSysVNum";
        public static final String APP_VERSION_NUM			="appVNum";
        public static final String PHONE_MODEL				="phoneModel";
        public static final String PUSH_TOKEN				="pushToken";
    }

    public static final class lua{
        public static final String KEY_POWER		="power";
        public static final String KEY_ON			="on";
        public static final String KEY_OFF			="off";
    }

    /**
     * SLKBindInfoBean(Bundle) reads KEY_USER_ACCOUNT, KEY_USER_ID and KEY_USER_NAME from this
     * class to fill its account, userId and userName fields.
     */
    public static final class account{
        public static final String KEY_USER_ACCOUNT		="userAccount";
        public static final String KEY_USER_ID	    		="userId";
        public static final String KEY_USER_NAME		    ="userName";
        public static final String KEY_USER_NICKNAME		="userNickName";
        public static final String KEY_USER_SEX			="userSex";
        public static final String KEY_PROFILE_PHOTO		="profilePicUrl";
        public static final String KEY_USER_MOBILE		="userMobile";
        public static final String KEY_USER_EMAIL			="userEmail";
        public static final String KEY_USER_ADDRESS		="userAddress";
        public static final String KEY_USER_AGE			="userAge";
        public static final String KEY_USER_PHONE			="userPhone";
        public static final String KEY_USER_REGISTER_TIME	="userRegisterTime";
        public static final String KEY_USER_SIGN			="userSignature";
        public static final String KEY_USER_PIC_URL		="userPicUrl";
        /**
         * The verification types are the strings "1", "2" and "3", not ints, so callers compare
         * them with equals rather than ==.
         */
        public static final String VERIFY_TYPE_REGISTER			="1";    //注册
        public static final String VERIFY_TYPE_MODIFY_PASSWORD	="2";
        public static final String VERIFY_TYPE_BIND_ACCOUNT		="3";
    }

    public static final class push{
        public static final String MSG_TYPE_PRO2BASE_MSG_PUSH		= "pro2base/msg/push";
        public static final String PRO2BASE_PUSH_DEVICE_ID			= "pid";
        public static final String KEY_MESSAGE	= "message";
        /**
         * PRO2BASE_PUSH_CONTENT and content hold the same string, so a lookup under either name
         * reaches the same entry.
         */
        public static final String PRO2BASE_PUSH_CONTENT			= "content";
        public static final String content			= "content";
        public static final String KEY_TIPS           = "tips";

        /**
         * Each integer code in push, and each of the two in events, has a distinct value, so one
         * switch over event codes can cover both groups without a clash.
         */
        public static final int EVENT_CODE_DEVICE_STATUS_ON             = 4103;
        public static final int EVENT_CODE_DEVICE_STATUS_OFF            = 4104;

        public static final int EVENT_CODE_PUSH_DEVICE_ADD             = 24578;
        public static final int EVENT_CODE_PUSH_DEVICE_STATUS_ON       = 24580;
        public static final int EVENT_CODE_PUSH_DEVICE_STATUS_OFF      = 24581;
        public static final int EVENT_CODE_PUSH_DEVICE_ACTIVE          = 24577;
        public static final int EVENT_CODE_PUSH_DEVICE_OWNER_DELETE    = 24609;
        public static final int EVENT_CODE_PUSH_DEVICE_USER_ASK_REQUEST= 24583;
        public static final int EVENT_CODE_PUSH_PRO2BASE               = 24601;

        public static final int EVENT_CODE_PUSH_DEVICE_USER_SHARE_REQUEST      = 24592;
        public static final int EVENT_CODE_PUSH_DEVICE_USER_SHARE_RESPONSE     = 24593;
        public static final int EVENT_CODE_PUSH_DEVICE_USER_ASK_RESPONSE       = 24584;
        public static final int EVENT_CODE_PUSH_DEVICE_USER_SHARE_CANCEL       = 24585;
        public static final int EVENT_CODE_PUSH_USER_LOGIN                     = 24608; //用户登陆的推送信息

        /**
         * Each message type is a distinct slash-separated path, and several share the
         * appliance/user/ prefix, so telling them apart needs the whole string rather than a
         * prefix test.
         */
        public static final String MSG_TYPE_APPLIANCE_ACTIVE	= "appliance/active";
        public static final String MSG_APPLIANCE_USER_ASK_SHARE_RESPONSE	= "appliance/user/ask/share/response";
        public static final String MSG_TYPE_INVITE_SHARE_DEVICE_RESPONSE	= "appliance/user/share/response";
        public static final String MSG_APPLIANCE_USER_ASK_SHARE	= "appliance/user/ask/share";
        public static final String MSG_TYPE_SHARE_DEVICE			= "appliance/user/share/send";


        public static final String MSG_APPLIANCE_DELETE			= "appliance/delete";
        public static final String MSG_TYPE_CANCEL_SHARE_DEVICE	= "appliance/user/share/cancel";
        public static final String MSG_TYPE_APPLIANCE_OWNER_DELETE	= "appliance/owner/delete";

    }
    /**
     * These two codes, 4099 and 4102, sit in events rather than push, just below push's 4103 and
     * 4104, and clash with neither.
     */
    public static final class events{
        public static final int EVENT_CODE_DEVICE_STATUS_REPORT = 4099;
        public static final int EVENT_CODE_DEVICE_ID_UPDATE = 4102;
    }

}
