/*
 * Shared codes for language, device and bind states, roles, SMS verification kinds, client types
 * and configuration modes; because this is an interface, a class implementing it can use the names
 * unqualified.
 */
package com.branoro.msmartsdk.access;

public interface Constant {
    
    public static final String LANGUAGE_CN = "zh_CN";
    public static final String LANGUAGE_EN = "en_US";
    
    /**
     * Online and activated are both 1, each in its own field. Bind states follow the cloud's
     * bindStatus: "1" family bound, "2" user bound.
     */
    public static final byte DEVICE_STATE_ONLINE = 1;
    public static final byte DEVICE_STATE_ACTIVATED = 1;
    
    /**
     * 0 means not bound, while family and user binding are 1 and 2, so declaration order does not
     * follow the values.
     */
    public static final byte DEVICE_BIND_STATE_NONIE = 0;
    public static final byte DEVICE_BIND_STATE_USER = 2;
    public static final byte DEVICE_BIND_STATE_FAMILY = 1;
    
    public static final byte DEVICE_USER_ROLE_OWNER = 1;
    public static final byte DEVICE_USER_ROLE_MEMBER = 2;
    

    public static final byte SMS_VERIFY_TYPE_REGISTER = 1;
    public static final byte SMS_VERIFY_TYPE_RESET_PWD = 2;
    public static final byte SMS_VERIFY_TYPE_BIND_MOBILE = 3;
  
    public static final byte USER_SEX_MAN = 1;
    public static final byte USER_SEX_WOMAN = 2;
    

    public static final byte FAMILY_IS_DEFAULT = 1;

    
    public static final byte BUSINESS_TYPE_USER = 1;
    public static final byte BUSINESS_TYPE_FAMILY = 2;
    
    /**
     * Family roles are shorts in the thousands and share no values with the device user roles 1
     * and 2.
     */
    public static final short FAMILY_ROLE_OWNER = 1001;
    public static final short FAMILY_ROLE_MEMBER = 1002;
    
    public static final byte ACCEPT_REQUEST_CONFIRM = 1;
    
    public static final byte UPDATE_CONFIRM_ALLOWED = 1;
    public static final byte UPDATE_CONFIRM_DISALLOWED = 0;
    
    public static final byte PICTURE_ENCODE_TYPE_DEFAULT = 1;
    /**
     * Default and Base64 picture encoding share the value 1, so a code of 1 cannot tell them
     * apart.
     */
    public static final byte PICTURE_ENCODE_TYPE_BASE64 = 1;
    
    public static final byte CLIENT_TYPE_ANDROID = 1;
    public static final byte CLIENT_TYPE_ANDROID_PAD = 4;
    
    
    /**
     * Evaluates to 204800.
     */
    public static final int IMAGE_MAX_SIZE = 200 * 1024;
    
    public static final String CURRENT_FAMILY_ID = "current_family_id";
    
    public static final String KEY_STEP_NAME            = "step_name";
    
    public static final int CONFIGURE_BY_AP             = 6101;// 一次AP
    public static final int CONFIGURE_BY_MSC            = 6102;// 智能连接
    public static final int QRCODE_INVALID              = 6104;// 二维码信息错误
    
    public static final int CONFIGURE_BY_ONE_AP         = 6116;//一次连接ap
    public static final int CONFIGURE_BY_ONE_MSC        = 6117;//一次连接msc
    

}
