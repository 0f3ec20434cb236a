/*
 * Holds the constant values for a gateway service. These are a base path, a host and a port, then
 * relative paths for houses, domains, sharing, gateways, setup login and transfer, OTA,
 * sub-devices and scenes, plus a few complete web addresses. Most paths have no leading slash,
 * though a few begin with one, and several names share the same path string. Nothing here builds a
 * URL.
 */
package com.branoro.msmartsdk.b2blibs.viewmodel;

public class B2BUrl {
    /**
     * VERSION holds a path segment rather than a version number; HOST and PORT give the server
     * address.
     */
    public static final String VERSION = "v2/b2bgateway";
    public static final String HOST = "iot.example";
    public static final int PORT = 10050;
    // 获取家庭列表
    public static final String GET_HOME_LIST = "house/list";
    /**
     * The domain/ entries cover creating and deleting an area, and listing, adding, changing and
     * deleting the devices in it.
     */
    public static final String TO_ADD_AREA = "domain/create";
    public static final String GET_AREA_DEVICE_LIST = "domain/get_device";
    public static final String AREA_ADD_DEVICE = "domain/add_device";
    public static final String DELETE_AREA_DEVICE = "domain/delete_device";
    public static final String MODIFY_AREA_DEVICE = "domain/set";
    public static final String TO_DEL_AREA = "domain/delete";
    public static final String TO_MODIFY_HOUSE_NAME = "house/modify";
    public static final String TO_DELETE_HOME = "house/del";
    // 获取家庭家电列表
    public static final String GET_HOME_DEVICE_LIST = "gateway/appliance/list";

    public static final String GET_FAMILY_USER_LIST = "user/list";

    /**
     * TO_EXIT_OTHER_FAMILY and TO_DELETE_SHARE_USER below hold the same path, as do
     * TO_DEL_FAMILY_USER and TO_DELETE_SHARE_USER_LIST.
     */
    public static final String TO_SHARE_FAMILY = "share/request";
    // 退出其他人家庭
    public static final String TO_EXIT_OTHER_FAMILY = "share/user/quit";
 // 回复分享请求
    public static final String TO_SHARE_RESPONSE = "share/response";
    // 移除家庭用户
    public static final String TO_DEL_FAMILY_USER = "share/user/delete";
    // 查看分享用户列表
    public static final String GET_SHARE_USER_LIST = "share/user/list";

    //获取网关的设备
    public static final String GET_GATEWAY_BY_HOMEID = "gateway/info";
    //修改网关名称
    public static final String TO_MODIFY_GATEWAY_NAME = "gateway/modify";
    //解绑网关
    public static final String UNBIND_GATEWAY = "gateway/delete";

    //删除自己列表里别人的分享的某个设备
    public static final String TO_DELETE_SHARE_USER_LIST = "share/user/delete";

    //别人的删除自己
    public static final String TO_DELETE_SHARE_USER = "share/user/quit";

//    B2B工程版

    // 工程版获取token
    public static final String GET_ENG_TOKEN = "setup/gettoken";
    // 工程版登录
    public static final String TO_ENG_LOGIN = "setup/login";
    // 工程版获取交接码
    public static final String GET_ENG_TRANSFER = "setup/migrate/req";
    // 工程版提交
    public static final String TO_ENG_TRANSFER = "setup/migrate/submit";
    public static final String GET_DEVICEID_BY_WAN = "appliance/rand/getid";

    // OTA升级
    public static final String URL_GATEWAY_TRANSPORT = "transport";
    /**
     * Same string as GET_GATEWAY_BY_HOMEID, so both names reach one path.
     */
    public static final String TO_GET_GATEWAY_INFO = "gateway/info";

    /**
     * Same string as UNBIND_GATEWAY.
     */
    public static final String TO_DELETE_WG = "gateway/delete";
    public static final String GET_OTA_UPDATE_CHECK = "ota/update/check";
    /**
     * Unlike GET_OTA_UPDATE_CHECK just above, this path begins with a slash.
     */
    public static final String TO_OTA_UPDATE_START = "/ota/update/start";



//    业务
    public static final String GET_GATEWAY_CHILD_LIST = "subdevice/list";
    public static final String TO_DEL_GATEWAYNAME = "subdevice/del";
    public static final String TO_REVISE_DEVICE_NAME = "appliance/modify";
    public static final String TO_REVISE_GATEWAYNAME = "subdevice/update";
    public static final String RELEASE_ALARM = "alarm/release";

    // 查询网关状态
    public static final String GET_GATEWAY_STATUS = "/gateway/get_status";

    // 查询网关内子设备状态
    public static final String GET_GATEWAY_ALL_CHILD_STATUS = "/subdevice/get_all_status";
    /**
     * This and its neighbours under /subdevice/ and /gateway/ start with a slash, unlike
     * GET_GATEWAY_CHILD_LIST and the other subdevice/ paths.
     */
    public static final String GET_GATEWAY_CHILD_STATUS = "/subdevice/get_status";

    // 控制子设备
    public static final String TO_GATEWAY_CHILD_CONTROL = "/subdevice/control";

    public static final String TO_GATEWAY_SWITCH = "defence/switch";

    //云端场景
    public static final String GET_SCENE_LIST="scene/list";
    /**
     * URL_EXECUTE_SCENE and TOPIC_EXE_SCENE below differ only by the leading slash on the topic.
     */
    public static final String URL_EXECUTE_SCENE="scene/exe";
    public static final String DELETE_SCENE="scene/del";

    public static final String TOPIC_EXE_SCENE="/scene/exe";


    // 获取确认登录地址
    public static final String CONFIRM_PAD_LOGIN = "sync/app/user/confirm";


    /**
     * The three third/ys paths share one prefix and differ only in their later segments.
     */
    public static final String GET_VERIFY_CODE = "third/ys/msg/server/openYSService/smsCode";
    public static final String OPEN_YS_SERVICE = "third/ys/user/server/openYSService";
    public static final String GET_ACCESS_TOKEN="third/ys/token/getAccessToken";



    //游戏公众号（如体感、智音等）专用地址
    public static  final  String URL_BBS_PUBLIC = "http://smartbbs.example";
    /**
     * These are full http addresses, unlike the relative paths above, so they carry their own
     * host.
     */
    public static  final  String URL_BBS_TEST = "http://forum.example";
    public static  final  String URL_ZHIYIN = "http://smartbbs.example/msmart.php?mod=zhiyin";
    /**
     * Ends with "cate=" and no value, so a category must be appended to complete the query.
     */
    public static  final  String URL_ZHIYIN_LIST = "http://smartbbs.example/msmart.php?mod=zhiyin&cate=";

    /**
     * Differs from GET_UPDATE_CHECK only in its second segment, "all" instead of "main".
     */
    public static final String command_third_plugin_update_check = "app/all/update/check";

    //获取所有域名
    public static final String URL_GET_DOMAIN_LIST="domain/list";

    //升级
    public static final String GET_UPDATE_CHECK = "app/main/update/check";
}
