/*
 * Gathers the program's shared constants and holds no state or behaviour. The string constants
 * identify functions, broadcast actions, intent and service actions, and system-service keys. The
 * integer constants hold status codes reported to apps, robot and route types, hardware parameters
 * and numeric function-action codes. Every field is static final and set by a constant expression,
 * so the compiler inlines its value into each class that reads it. Changing a value therefore
 * takes effect elsewhere only after those classes are rebuilt.
 */
package com.ixrodex.opensdk.beans;

/**
 * The class has only static final fields and no methods, so every member is read through the class
 * name and there is nothing to initialise in any order.
 */
public class FuncConstant {
    //功能
    public static final String FC_MAINSERVICE = "com.sunbo.main";
    /**
     * The FC_ strings are compared as exact text, so each value must stay character for character
     * as written.
     */
    public static final String FC_ACCOUNT_MANAGER = "com.ixrodex.accountmanager";
    public static final String FC_FIRST_OPEN = "com.ixrodex.firstopen";
    public static final String FC_INTRODUCE = "com.sunbo.introduce";
    public static final String FC_CONNECTOR = "com.ixrodex.contact";
    public static final String FC_AIRPORTMAP = "com.ixrodex.airportmap";
    public static final String FC_FOLLOW = "com.qihan.HumanFollow";
    public static final String FC_WANDER = "com.ixrodex.wander";
    public static final String FC_CRUISE = "com.ixrodex.cruise";
    public static final String FC_GESTURE = "com.ixrodex.handgesture";
    public static final String FC_GANYAZI = "com.ixrodex.hidepeople";
    public static final String FC_CHARGE = "com.ixrodex.changebattery";
    public static final String FC_VIDEO = "com.ixrodex.video";
    public static final String FC_MUSIC = "com.ixrodex.music";
    public static final String FC_MAINSERVICE_VOICE = "mainservice.voice";
    public static final String FC_FACE = "com.ixrodex.face";
    public static final String FC_ZIGBEE = "com.ixrodex.zigbee";
    public static final String FC_FLOATBAR = "com.ixrodex.floatbar";
    public static final String FC_PROJECTOR = "com.qh.openprojector";
    public static final String FC_MOTION = "com.ixrodex.movecontroll";
    public static final String FC_HARDWARE_TEST = "com.ixrodex.hardwaredetection";
    public static final String FC_DANCE = "com.ixrodex.sanbodance";
    public static final String FC_FM = "com.ixrodex.fm";

    //功能广播
    public static final String BR_TAKE_PHOTO = "com.ixrodex.opentakephoto";
    public static final String BR_VOLUME_CHANGE = "com.ixrodex.FloatService.voiceChange";
    public static final String BR_FACE_RECOGNIZE = "com.hfis.message.result";
    public static final String BR_SCREEN_HEARTBEAT = "QhPowerManagerService";
    public static final String BR_STRANGER = "com.hfis.message.stranger";
    public static final String BR_MCU_RECEIVER = "com.qihan.MCUReceive";
    public static final String BR_DANCE = "com.qihan.SanboDance.Play";
    public static final String BR_BATTERY = "com.sunbo.battery";
    /**
     * BR_GANYAZI is defined as FC_GANYAZI rather than as its own literal, so the broadcast action
     * and the function identifier always hold the same string, and editing FC_GANYAZI changes
     * both.
     */
    public static final String BR_GANYAZI = FC_GANYAZI;

    //功能intent action
    public static final String IA_INTRODUCE = "com.sunbo.main.IntroduceService";
    public static final String IA_FM = "com.ixrodex.fm.MAIN";

    //服务action
    public static final String SA_MAINSERVICE = "com.sunbo.MainService";

    //功能状态(只读)
    public static final int WAKE_STATUS_TO_APP = -1;
    /**
     * The read-only status codes run downward from -1 through -29, and no constant here takes -2.
     * Their negative range keeps them apart from RECOGNIZE_TEXT_TO_APP (1000) and from the
     * positive action codes. It also keeps them apart from ErrorCode's values (-101, -102 and
     * -10001 to -10005).
     */
    public static final int SPEECH_FINISH_TO_APP = -3;
    public static final int MOTOR_CHECK_TO_APP = -4;
    public static final int GYROSCOPE_CHECK_TO_APP = -5;
    public static final int IR_RECEIVER_CHECK_TO_APP = -6;
    public static final int TOUCH_CHECK_TO_APP = -7;
    public static final int OPTOCOUPLER_CHECK_TO_APP = -8;
    public static final int MCU_CHECK_TO_APP = -9;
    public static final int PIR_CHECK_TO_APP = -10;
    public static final int VOICE_LOCATE_TO_APP = -11;
    public static final int IR_SEND_CHECK_TO_APP = -12;
    public static final int GYROSCOPE_DATA_TO_APP = -13;
    public static final int BATTERY_VALUE_TO_APP = -14;
    public static final int CHARGE_STATUS_TO_APP = -15;
    public static final int IR_DISTANCE_TO_APP = -16;
    public static final int PROJECTOR_SWITCH_TO_APP = -17;
    public static final int PROJECTOR_EXPERT_FAIL_TO_APP = -18;
    public static final int MCU_UPDATE_TO_APP = -19;
    public static final int MUTE_STATUS_TO_APP = -20;
    public static final int EMOTION_TO_APP = -21;
    public static final int CRUISE_STATUS_TO_APP = -22;
    public static final int FOLLOW_STATUS_TO_APP = -23;
    public static final int GANYAZI_STATUS_TO_APP = -24;
    public static final int WANDER_STATUS_TO_APP = -25;
    /**
     * The three ZIGBEE_ codes carry no _TO_APP suffix, but they continue the same descending run
     * at -26, -27 and -28.
     */
    public static final int ZIGBEE_RETURN_RESULT = -26;
    public static final int ZIGBEE_STATUS_CHANGE = -27;
    public static final int ZIGBEE_RETURN_WHITE_LIST = -28;
    public static final int SPEECH_PERCENT_TO_APP = -29;

    //语音识别结果
    public static final int RECOGNIZE_TEXT_TO_APP = 1000;


    public static final int ROBOT_NORMAL = 1;
    /**
     * ROBOT_LISA (2) is one of the two robot types; ROBOT_VERSION below fixes which one is in
     * effect.
     */
    public static final int ROBOT_LISA = 2;
    //语音识别服务返回结果类型
    public static final int ROUNTE_VOICE = 2;
    /**
     * The result types are 1, 2 and 3, with 2 named ROUNTE_VOICE as it stands, so a result type of
     * 2 matches that constant.
     */
    public static final int ROUTE_NETWORK = 3;
    public static final int ROUTE_NORMAL = 1;

    //唤醒状态
    public static final int WAKE_TYPE_VOICE = 1;
    public static final int WAKE_TYPE_TOUCH = 2;

    //人脸识别
    public static final int STATUS_IN = 201;//有人
    public static final int STATUS_OUT = 202;//没人
    /**
     * STATUS_HARDWARE_TEST_START is 1, well away from the face statuses 201 and 202. Comparing a
     * face status against 1 would therefore test for this constant instead.
     */
    public static final int STATUS_HARDWARE_TEST_START = 1; //硬件测试流程开始

    /**
     * ROBOT_VERSION is fixed to ROBOT_NORMAL, that is 1, as a compile-time constant. A test such
     * as ROBOT_VERSION == ROBOT_LISA is therefore settled when the reading class is compiled.
     */
    public static final int ROBOT_VERSION = ROBOT_NORMAL;

    public static final int VOICE_LEVEL_NORMAL = 2;
    public static final int VOICE_LEVEL_SYSTEM = 3;
    
    /**
     * The HW_ values repeat. HW_LOCKAPP, HW_MOVE_FRONT, HW_RESET_LED_HAND_MODE,
     * HW_RESET_EMOTION_MODE and HW_CHARGE_HINT_LATER are all 1. HW_STOP_WHEEL_MOVE and
     * HW_UPDATE_LISA_MCU are both 4, and HW_VOICE_LOCATE_STOP and HW_INIT_ZIGBEE are both 5. A
     * bare value cannot tell which constant produced it, and a switch using two equal ones as case
     * labels will not compile.
     */
    public static final int HW_LOCKAPP = 1;

    public static final int HW_MOVE_FRONT = 1;
    public static final int HW_GOTO_CHARGE_TIMEOUT = 3;
    public static final int HW_CHARGE_CLICK = 2;
    public static final int HW_STOP_WHEEL_MOVE = 4;
    public static final int HW_UPDATE_LISA_MCU = 4;
    public static final int HW_RESET_LED_HAND_MODE = 1;
    public static final int HW_RESET_EMOTION_MODE = 1;
    public static final int HW_QUERY_MCU_VERSION = 3;
    /**
     * The trailing note is the same value, 1, written in hexadecimal.
     */
    public static final int HW_CHARGE_HINT_LATER = 1; //0x01
    public static final int HW_QUERY_STATUS = 2;
    public static final int HW_RECOVER_POSITION = 2;
    public static final int HW_VOICE_LOCATE_STOP = 5;
    public static final int HW_INIT_ZIGBEE = 5;


    //系统服务
    public static final String HARDWARE_MANAGER = "hardware_manager";
    public static final String MEDIA_MANAGER = "media_manager";
    public static final String SPEECH_MANAGER = "speech_manager";
    public static final String SYSTEM_MANAGER = "system_manager";
    public static final String POWER_MANAGER = "power_manager";
    public static final String ZIGBEE_MANAGER = "zigbee_manager";
    /**
     * The key string is spelled "wheelmotin_manager", so any lookup must use this constant or that
     * exact text, not the field name.
     */
    public static final String WHEELMOTION_MANAGER = "wheelmotin_manager";
    public static final String HEADMOTION_MANAGER = "headmotion_manager";
    public static final String MODULEMOTION_MANAGER = "modulemotion_manager";
    public static final String HANDMOTION_MANAGER = "handmotion_manager";
    public static final String PROJECTOR_MANAGER = "projector_manager";


    //功能动作
    public static final int TEXT_SPEAK = 103;
    /**
     * Most action codes are written in hexadecimal, with the high byte marking a block, such as
     * 0x01xx, 0x02xx, 0x03xx, 0x04xx and 0x05xx. For example, GO_HOME is 0x0102, which is 258.
     * TEXT_SPEAK above is the decimal 103, that is 0x0067, so it lies outside every such block.
     */
    public static final int GO_HOME = 0x0102;
    public static final int SWITCH_SCREEN = 0x0103;
    public static final int GET_BATTERY_MODE = 0x0104;
    public static final int SCREEN_HEART_BEAT = 0x0105;
    public static final int OPEN_LOCKED_APP = 0x0106;
    public static final int GET_LOCKED_APP_INFO = 0x010D;
    public static final int DO_WAKE_UP = 0x0110;
    public static final int LED_CONTROLL_WITH_MODE = 0x010F;
    /**
     * Within a block, a switch action ends in 1 and its status query ends in 2. For example,
     * SWITCH_GANYAZI is 0x0331 and GET_GANYAZI_STATUS is 0x0332. Wander, follow, cruise, gesture,
     * human control, mute, charge and group control follow the same pairing.
     */
    public static final int SWITCH_GANYAZI = 0x0331;
    public static final int GET_GANYAZI_STATUS = 0x0332;
    public static final int SWITCH_WANDER = 0x0321;
    public static final int GET_WANDER_STATUS = 0x0322;
    public static final int SWITCH_FOLLOW = 0x0351;
    public static final int GET_FOLLOW_STATUS = 0x0352;
    public static final int SWITCH_CRUISE = 0x0511;
    public static final int GET_CRUISE_STATUS = 0x0512;
    public static final int SWITCH_GESTURE = 0x0421;
    public static final int GET_GETSURE_STATUS = 0x0422;
    public static final int SHOW_FACE_EMOTION = 0x0443;
    public static final int SET_FACE_EMOTION = 0x0441;
    public static final int GET_EMOTION_MODE = 0x0442;
    public static final int SET_VOICE_LOCATE_ANGLE = 0x0401;
    public static final int GET_VOICE_LOCATE_ANGLE = 0x0402;
    public static final int SEND_ANGLE_TO_MCU = 0x0403;
    public static final int CHECK_APP_LAUNCH = 0x010E;
    public static final int LED_CONTROLL = 0x0114;
    public static final int DO_RECOGNIZE_EVENT = 0x0365;
    public static final int STOP_SPEAK = 0x0364;
    public static final int SWITCH_HUMAN_CONTROLL = 0x0371;
    public static final int GET_HUMAN_CONTROLL_STATUS = 0x0372;
    public static final int TEXT_ANALYSIS = 0x0362;
    public static final int SWITCH_AVOID = 0x0341;
    public static final int SWITCH_MUTE = 0x0391;
    public static final int GET_MUTE_STATUS = 0x0392;
    public static final int SWITCH_CHARGE = 0x0311;
    public static final int SWITCH_PROJECTOR = 0x0301;
    public static final int PROJECTOR_MIRROR = 0x0302;
    public static final int PROJECTOR_TRAPEZOID_H = 0x0303;
    public static final int PROJECTOR_TRAPEZOID_V = 0x0304;
    public static final int PROJECTOR_CONTRAST = 0x0305;
    public static final int PROJECTOR_BRIGHT = 0x0306;
    public static final int PROJECTOR_COLOR = 0x0307;
    public static final int PROJECTOR_SATURATION = 0x0308;
    public static final int PROJECTOR_ACUITY = 0x0309;
    public static final int PROJECTOR_MODE = 0x030A;
    public static final int PROJECTOR_QUERY_SWITCH = 0x030B;
    public static final int PROJECTOR_EXPERT_AXIS = 0x030C;
    public static final int PROJECTOR_EXPERT_PHASE = 0x030D;
    public static final int SWITCH_LIGHT = 0x010A;
    public static final int SWITCH_BLACK_SHIELD = 0x010B;
    public static final int GET_MCU_VERSION_ORDER = 0x0108;
    public static final int GET_LIGHT_BRIGHT = 0x0109;
    public static final int OPEN_APP = 0x0101;
    public static final int DO_SLEEP = 0x0111;
    public static final int CHECK_APP_LOCK_STATUS = 0x0113;
    public static final int RESET_COUNTOR = 0x0112;
    public static final int GET_ALL_APP_NAME = 0x0115;
    public static final int SELF_CHECK = 0x0116;
    public static final int GET_BATTERY_STATUS = 0x0117;
    public static final int GET_BATTERY_VALUE = 0x0118;
    public static final int GET_MOTION_STATUS = 0x0119;
    public static final int GET_MCU_VERSION_APP = 0x011A;
    public static final int UPDATE_LISA_MCU = 0x011B;
    public static final int MCU_REBOOT = 0x011C;
    public static final int MCU_UPDATE = 0x011D;
    public static final int DESTORY_MCU = 0x0120;
    public static final int SWITCH_KEEP_SCREEN_ON = 0x011E;
    public static final int SWITCH_ENABLE_MCU_SEND = 0x011F;
    public static final int SWITCH_TOUCH_EVENT = 0x0121;
    public static final int MCU_ORDER = 0x010C;
    public static final int SWITCH_INTRODUCE = 0x0381;
    public static final int TURN_UP_VOLUME = 0x0431;
    public static final int TURN_DOWN_VOLUME = 0x0432;
    /**
     * The motion codes split by their third hex digit: head uses 0x020x, wheel uses 0x021x and
     * hand uses 0x022x. MOTOR_LOCK and MOTOR_DEFEND below use 0x029x, since 0x291 is the same
     * number as 0x0291.
     */
    public static final int HEAD_MOTION_ABSOLUTE_ANGLE = 0x0201;
    public static final int HEAD_MOTION_CENTER_LOCK = 0x0202;
    public static final int HEAD_MOTION_LOCATE_ABSOLUTE_ANGLE = 0x0203;
    public static final int HEAD_MOTION_LOCATE_RELATIVE_ANGLE = 0x0204;
    public static final int HEAD_MOTION_NO_ANGLE = 0x0205;
    public static final int HEAD_MOTION_RELATIVE_ANGLE = 0x0206;

    public static final int WHEEL_MOTION_NO_ANGLE = 0x0211;
    public static final int WHEEL_MOTION_RELATIVE_ANGLE = 0x0212;
    public static final int WHEEL_MOTION_DISTANCE = 0x0213;

    public static final int HAND_MOTION_NO_ANGLE = 0x0221;
    public static final int HAND_MOTION_RELATIVE_ANGLE = 0x0222;
    public static final int HAND_MOTION_ABSOLUTE_ANGLE = 0x0223;

    public static final int GET_CHARGE_STATUS = 0x0312;
    public static final int SWITCH_RECOGNIZE = 0x0363;

    public static final int MOTOR_LOCK = 0x291;
    public static final int MOTOR_DEFEND = 0x292;
    /**
     * ZIGBEE_GET_COUNT is 0xd, which is 13, so it lies outside the 0x0451 to 0x0460 range used by
     * the other ZIGBEE_ action codes.
     */
    public static final int ZIGBEE_GET_COUNT = 0xd;

    public static final int ZIGBEE_GET_LIST = 0x0451;
    public static final int ZIGBEE_ADD_WHITE_LIST = 0x0453;
    /**
     * The uppercase 0X prefix is the same as 0x in Java, so this value is 0x0452, which is 1106.
     */
    public static final int ZIGBEE_SEND_CMD = 0X0452;
    public static final int ZIGBEE_DELETE_WHITE_LIST = 0x0455;
    public static final int ZIGBEE_GET_WHITE_LIST = 0x0454;
    public static final int ZIGBEE_SWITCH_WHITE_LIST = 0x0456;
    public static final int ZIGBEE_CLEAR_WHITE_LIST = 0x0457;
    public static final int ZIGBEE_ALLOW_JOIN = 0x0458;
    public static final int ZIGBEE_DELETE_DEVICE = 0x0459;
    public static final int ZIGBEE_SEND_TO_MCU = 0x045c;
    /**
     * ZIGBEE_CLOSE (0x045b) is declared after ZIGBEE_SEND_TO_MCU (0x045c). Only the values matter,
     * not the order of the declarations.
     */
    public static final int ZIGBEE_CLOSE = 0x045b;
    public static final int ZIGBEE_GET_INFO = 0x045d;
    public static final int ZIGBEE_GET_NOTIFY_READY = 0x045e;
    public static final int ZIGBEE_INIT = 0x045f;
    public static final int ZIGBEE_SEND_BYTE_CMD = 0x0460;

    public static final int SWITCH_GROUP_CONTROL = 0x0521;
    public static final int GET_GROUPCONTROL_STATUS = 0x0522;

    /**
     * The dance codes map their low digit as start 1, stop 2, resume 3 and pause 4, and
     * SWITCH_DANCE_MODE takes 5. The FM (0x049x), video (0x047x) and music (0x050x) codes use the
     * same digit mapping.
     */
    public static final int  DANCE_START = 0x0481;
    public static final int  DANCE_STOP = 0x0482;
    public static final int  SWITCH_DANCE_MODE = 0x0485;
    public static final int  DANCE_RESUME = 0x0483;
    public static final int  DANCE_PAUSE = 0x0484;

    //FM
    public static final int FM_RESUME = 0x0493;
    /**
     * The FM constants are declared out of numeric order: resume 0x0493, stop 0x0492, start
     * 0x0491, then pause 0x0494.
     */
    public static final int FM_STOP = 0x0492;

    public static final int FM_START = 0x0491;

    public static final int FM_PAUSE = 0x0494;

    //VIDEO
    public static final int VIDEO_START = 0x0471;
    public static final int VIDEO_STOP = 0x0472;
    public static final int VIDEO_PAUSE = 0x0474;
    public static final int VIDEO_RESUME = 0x0473;


    //Music
    public static final int MUSIC_START = 0x0501;
    public static final int MUSIC_STOP = 0x0502;

    public static final int MUSIC_RESUME = 0x0503;


    public static final int MUSIC_PAUSE = 0x0504;

    //AIRPORTMARK
    public static final int AIRPORT_MAP_SEARCH = 0x0411;

}
