/*
 * Collects the constants for gateway HTTP calls in two nested classes. key holds request parameter
 * names, scene type codes and the on and off arm values; url holds base addresses and endpoint
 * paths. Every field is a static final String or int set from a constant expression, so Java
 * copies the values into the classes that use them, and a change here takes effect only after
 * those classes are recompiled. URL_ZHIYIN and URL_ZHIYIN_LIST are built from URL_BBS_PUBLIC,
 * never from URL_BBS_TEST. Of the endpoint paths, only TOPIC_EXE_SCENE, TO_GATEWAY_CHILD_CONTROL,
 * GET_GATEWAY_CHILD_STATUS and GET_GATEWAY_STATUS begin with a slash.
 */
package com.branoro.msmartsdk.b2blibs.gateway;

/**
 * 网关接口常量
 */
public final class GatewayConstant {

    /**
     * 接口参数key与情景类型
     */
    public static final class key {
        /**
         * 情景类型-情景模式
         */
        public static final int SCENE_TYPE_NORMAL = 2;
        /**
         * 情景类型-定时模式
         */
        public static final int SCENE_TYPE_TIMER = 3;
        /**
         * 情景类型-自动模式
         */
        public static final int SCENE_TYPE_AUTOMATIC = 1;

        /**
         * Parameter names differ in form. KEY_SCENE_ID is the mixed-case "sceneID", KEY_DOMAIN_ID
         * uses an underscore in "domain_id", and the rest are lowercase words run together. Some
         * constant names also differ from their values: KEY_FAMILY_ID holds "houseid", KEY_NODE_ID
         * holds the gateway id key "nodeid", and KEY_SCENE_TYPE holds "stype". The scene type ints
         * above are declared out of numeric order, 2, 3, then 1. GWSceneBean's type field
         * documents 2 as a normal scene, matching SCENE_TYPE_NORMAL.
         */
        public static final String KEY_DATA = "data";

        /**
         * http 参数key：accesstoken
         */
        public static final String KEY_ACCESS_TOKEN = "accesstoken";
        /**
         * http 参数key：用户id
         */
        public static final String KEY_USER_ID = "userid";
        /**
         * http 参数key：家庭id
         */
        public static final String KEY_FAMILY_ID = "houseid";
        /**
         * http 参数key：otherid
         */
        public static final String KEY_OTHER_ID = "otherid";
        /**
         * http 参数key：sessionId
         */
        public static final String KEY_SESSION_ID = "sessionid";
        /**
         * http 参数key：网关id
         */
        public static final String KEY_NODE_ID = "nodeid";
        /**
         * http 参数key：mac地址
         */
        public static final String KEY_MAC_ID = "macid";
        /**
         * http 参数key：消息id
         */
        public static final String KEY_MESSAGE_ID = "msgid";
        /**
         * http 参数key：情景id
         */
        public static final String KEY_SCENE_ID = "sceneID";
        /**
         * http 请求：http请求头topic
         */
        public static final String KEY_TOPIC = "topic";
        /**
         * http 参数key：同步id
         */
        public static final String KEY_SYNC_ID = "syncid";
        /**
         * http 使用账号昵称
         */
        public static final String KEY_NICK_NAME = "nickname";
        /**
         * http 参数key：网关布防
         */
        public static final String KEY_DEFENCE_ID = "defenceid";

        /**
         * http 情景类型
         */
        public static final String KEY_SCENE_TYPE = "stype";
        /**
         * http 设备标识
         */
        public static final String KEY_APPLIANCE_ID = "applianceid";
        /**
         * http 模式
         */
        public static final String KEY_MODEL_ID = "modelid";
        /**
         * http 操作状态
         */
        public static final String KEY_STATUS = "status";
        /**
         * http设备开关状态
         */
        public static final String KEY_SWITCH = "switch";

        /**
         * http 网关布防状态
         */
        public static final String GATEWAY_DEFENCE_ENABELD = "on";
        /**
         * Together with GATEWAY_DEFENCE_ENABELD's "on", this gives the string form of the arm
         * state that GWBean keeps as the boolean defending: true goes with "on" and false with
         * "off". The enabled constant is spelled ENABELD, and callers must use that exact name.
         * KEY_DOMAIN_ID below sits in key alongside the parameter names, although its comment
         * describes it as a request value.
         */
        public static final String GATEWAY_DEFENCE_DISABLED = "off";
        /**
         * http 请求：家庭域ID
         */
        public static final String KEY_DOMAIN_ID = "domain_id";
    }

    /**
     * 网关接口地址
     */
    public static final class url {
        /**
         * 论坛域名地址，测试
         */
        public static final String URL_BBS_TEST = "http://staging.example";
        /**
         * 论坛域名地址，正式
         */
        public static final String URL_BBS_PUBLIC = "http://portal.example";
        /**
         * 网关版本号
         */
        public static final String VERSION = "v2/b2bgateway";

        /**
         * 智音信息地址
         */
        public static final String URL_ZHIYIN = URL_BBS_PUBLIC + "/msmart.php?mod=zhiyin";
        /**
         * 智音信息列表地址
         */
        public static final String URL_ZHIYIN_LIST = URL_BBS_PUBLIC + "/msmart.php?mod=zhiyin&cate=";
        /**
         * 获取AccessToken
         */
        public static final String GET_ACCESS_TOKEN = "third/ys/token/getAccessToken";
        /**
         * 请求发送验证码
         */
        public static final String GET_VERIFY_CODE = "third/ys/msg/server/openYSService/smsCode";
        /**
         * 开通服务
         */
        public static final String OPEN_YS_SERVICE = "third/ys/user/server/openYSService";

        /*****************/
        /*** 家庭类接口 ***/
        /*****************/
        /**
         * 新建家庭域
         */
        public static final String TO_ADD_AREA = "domain/create";
        /**
         * 家庭域添加设备
         */
        public static final String AREA_ADD_DEVICE = "domain/add_device";
        /**
         * 家庭域删除设备
         */
        public static final String DELETE_AREA_DEVICE = "domain/delete_device";
        /**
         * 获取家庭域设备列表
         */
        public static final String GET_AREA_DEVICE_LIST = "domain/get_device";
        /**
         * 修改家庭域
         */
        public static final String MODIFY_AREA_DEVICE = "domain/set";
        /**
         * 获取家庭设备列表
         */
        public static final String GET_HOME_DEVICE_LIST = "gateway/appliance/list";
        /**
         * 获取各用户与网关的 session
         */
        public static final String SYNC_APP_USER_SESSION_GET = "sync/app/user/session/get";
        /**
         * 更新 session
         */
        public static final String SYNC_APP_USER_SESSION_UPDATE = "sync/app/user/session/update";
        /**
         * 根据网关 sessionId 获取用户列表
         */
        public static final String SYNC_APP_USER_ID_GET = "sync/app/user/id/get";
        /**
         * 用户登录网关返回的 sessionId，确认接口
         */
        public static final String SYNC_APP_USER_CONFIRM_RETURN = "sync/app/user/confirm/return";
        /**
         * 获取用户家庭列表
         */
        public static final String GET_HOME_LIST = "house/list";
        /**
         * 获取家庭用户列表
         */
        public static final String GET_FAMILY_USER_LIST = "user/list";
        /**
         * 获取分享用户列表
         */
        public static final String GET_SHARE_USER_LIST = "share/user/list";
        /**
         * 用户删除家庭
         */
        public static final String TO_DELETE_HOME = "house/del";

        /**
         * 删除指定家庭域
         */
        public static final String TO_DEL_AREA = "domain/delete";
        /**
         * 获取家庭域列表
         */
        public static final String URL_GET_DOMAIN_LIST = "domain/list";
        /**
         * 用户修改家庭的名字
         */
        public static final String TO_MODIFY_HOUSE_NAME = "house/modify";
        /**
         * 请求加入别人家庭
         */
        public static final String TO_SHARE_FAMILY = "share/request";
        /**
         * 应答别人发来的加入家庭请求
         */
        public static final String TO_SHARE_RESPONSE = "share/response";
        /**
         * 用户退出别人的家庭
         */
        public static final String TO_EXIT_OTHER_FAMILY = "share/user/quit";
        /**
         * 退出分享家庭
         */
        public static final String QUIT_SHARE_HOUSE = "house/share/quit";
        /**
         * 家庭删除用户
         */
        public static final String TO_DEL_FAMILY_USER = "share/user/delete";

        /**
         * TO_DELETE_SHARE_USER carries the same path as TO_EXIT_OTHER_FAMILY, "share/user/quit",
         * and a different one from QUIT_SHARE_HOUSE, "house/share/quit". Each constant is
         * separate, so editing the path in one does not change the other. The same holds elsewhere
         * in url: TO_DELETE_WG and UNBIND_GATEWAY are both "gateway/delete", and
         * GET_GATEWAY_BY_HOMEID and TO_GET_GATEWAY_INFO are both "gateway/info". The sharing
         * requests, TO_SHARE_FAMILY and TO_SHARE_RESPONSE, use the distinct paths "share/request"
         * and "share/response".
         */
        public static final String TO_DELETE_SHARE_USER = "share/user/quit";
        /**
         * Same path as TO_DEL_FAMILY_USER, "share/user/delete"; both must be edited together if
         * they are to keep naming one endpoint.
         */
        public static final String TO_DELETE_SHARE_USER_LIST = "share/user/delete";

        /*****************/
        /*** 情景类接口 ***/
        /*****************/
        /**
         * 获取情景列表
         */
        public static final String GET_SCENE_LIST = "scene/list";
        /**
         * 删除情景
         */
        public static final String DELETE_SCENE = "scene/del";
        /**
         * 执行情景
         */
        public static final String TOPIC_EXE_SCENE = "/scene/exe";

        /*****************/
        /**** 网关类接口 ****/
        /*****************/
        /**
         * 修改网关名称
         */
        public static final String TO_MODIFY_GATEWAY_NAME = "gateway/modify";
        /**
         * 删除网关
         */
        public static final String TO_DELETE_WG = "gateway/delete";

        /**
         * 解绑网关
         */
        public static final String UNBIND_GATEWAY = "gateway/delete";
        /**
         * 通过家庭id获取网关信息
         */
        public static final String GET_GATEWAY_BY_HOMEID = "gateway/info";
        /**
         * 获取设备列表
         */
        public static final String GET_DEVICE_LIST = "device/list";
        /**
         * 获取设备信息
         */
        public static final String GET_DEVICE_INFO = "device/get";
        /**
         * 修改设备名称
         */
        public static final String TO_REVISE_DEVICE_NAME = "appliance/modify";
        /**
         * 获取网关信息
         */
        public static final String TO_GET_GATEWAY_INFO = "gateway/info";
        /**
         * 设置网关布防/撤防
         */
        public static final String TO_GATEWAY_SWITCH = "defence/switch";
        /**
         * 获取网关子集列表
         */
        public static final String GET_GATEWAY_CHILD_LIST = "subdevice/list";

        /**
         * 控制网关子集
         */
        public static final String TO_GATEWAY_CHILD_CONTROL = "/subdevice/control";
        /**
         * 获取网关子集状态
         */
        public static final String GET_GATEWAY_CHILD_STATUS = "/subdevice/get_status";
        /**
         * 添加网关子设备
         */
        public static final String GET_GATEWAY_CHILD_ADD = "subdevice/add";

        /**
         * 删除网关子设备
         */
        public static final String TO_DEL_GATEWAYNAME = "subdevice/del";
        /**
         * 修改网关子设备名称
         */
        public static final String TO_REVISE_GATEWAYNAME = "subdevice/update";
        /**
         * 清除告警
         */
        public static final String RELEASE_ALARM = "alarm/release";

        /**
         * 获取网关状态
         */
        public static final String GET_GATEWAY_STATUS = "/gateway/get_status";

        //=========================transport==================
        /**
         * 访问网关的路径
         */
        public static final String URL_GATEWAY_TRANSPORT = "transport";

    }
}
