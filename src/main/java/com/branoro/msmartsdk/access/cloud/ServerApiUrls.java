/*
 * Groups the relative endpoint paths of the cloud API as string constants in three nested
 * interfaces, for user, family and device calls. Each path has no leading slash and no version,
 * because BaseRequest.parseRequestPath formats it as /v1/ plus the path and parseRequestPath2 as
 * /v2/ plus the path, so user/login is sent as /v1/user/login. Constants declared in an interface
 * are implicitly public, static and final, and nested interfaces are implicitly static, so callers
 * reference them as ServerApiUrls.UserApiUrls.URL_LOGIN without any instance.
 */
package com.branoro.msmartsdk.access.cloud;

/**
 * The split into nested interfaces follows the area of the API rather than the first path segment;
 * for example URL_CHECK_FIRMWARE_VERSION sits in UserApiUrls although its path starts with
 * appliance/, so look up a path by its constant, not by guessing the group from its prefix.
 */
public interface ServerApiUrls {

    /**
     * User account paths, named with an upper-case URL_ prefix: login variants, registration,
     * password reset and change, profile, search and verification codes. The list does not record
     * whether a path needs BaseRequest's unlogged builder, which sends appId, or its logged-in
     * builder, which sends sessionId; that choice is made where each path is used.
     */
    interface UserApiUrls {

        /**
         * 登陆
         */
        String URL_LOGIN = "user/login";
        /**
         * 第三方登录
         */
        String URL_MIDEA_TOKEN_LOGIN = "midea/user/login";

        /**
         * 第三方登录注册
         */
        String URL_REGISTER_WITH_THIRD_TOKEN = "midea/user/register";

        /**
         * A separate entry from the token-based third-party login and registration above: this one
         * sits directly under user/, while those two share their own first segment.
         */
        String URL_THIRD_LOGIN = "user/third/login";//第三方简单登陆

        /**
         * 获取登录ID
         */
        String URL_GET_LOGIN_ID = "user/login/id/get";
        /**
         * 注销用户的Session
         */
        String URL_LOGOUT = "user/logout";

        /**
         * Like every constant here it carries no version itself; it becomes
         * /v1/user/session/update through parseRequestPath or /v2/user/session/update through
         * parseRequestPath2, depending on which builder the caller uses.
         */
        String URL_UPDATE_SESSION = "user/session/update";

        /**
         * The constant name reads PUTHTOKEN while the path reads push/token; callers must use the
         * name exactly as spelled.
         */
        String URL_UPDATE_PUTHTOKEN = "user/push/token/update";

        /**
         * 注册新用户-邮箱
         */
        String URL_REGISTER_EMAIL = "user/email/register";
        /**
         * 注册新用户
         */
        String URL_REGISTER_MOBILE = "user/mobile/register";
        /**
         * 重置登录密码
         */
        String URL_RESET_PWD_BY_MOBILE = "user/password/mobile/reset";

        /**
         * 重置登录密码
         */
        String URL_RESET_PWD_BY_EMAIL = "user/password/email/reset";
        /**
         * 获取用户信息
         */
        String URL_GET_USER_INFO = "user/info/get";
        /**
         * 更新用户信息
         */
        String URL_MODIFY_USERINFO = "user/info/modify";
        /**
         * 修改登录密码
         */
        String URL_MODIFY_PWD = "user/password/modify";
        /**
         * 查找用户
         */
        String URL_SEARCH_USER = "user/account/search";
        /**
         * 上传用户图片
         */
        String URL_UPLOAD_USERPIC = "user/profile/pic/upload";
        /**
         * 更换绑定手机
         */
        String URL_MODIFY_MOBILE = "user/mobile/modify";
        /**
         * 忘记手机验证码
         */
        String URL_RESET_MOBILE_VERIFY_CODE = "user/reset/mobile/verify";
        /**
         * 手机注册验证码
         */
        String URL_GET_VERIFY_CODE = "user/mobile/verify/get";

        /**
         * 获取wifi设备升级信息
         */
        String URL_CHECK_FIRMWARE_VERSION = "appliance/wifi/update/check";

    }

    /**
     * Family paths, named in lower case with a command_ prefix, all under homegroup/. Membership
     * changes come in send and response pairs for both directions, add for invitations and join
     * for requests, and there are three separate search paths keyed by id, by name and by number.
     */
    interface FamilyApiUrls {
        /**
         * 获取家庭列表
         */
        String command_get_home_group_list = "homegroup/list/get";
        /**
         * 添加家庭
         */
        String command_add_home_group = "homegroup/add";

        /**
         * 修改家庭
         */
        String command_modify_home_group = "homegroup/info/modify";
        /**
         * 删除家庭
         */
        String command_delete_home_group = "homegroup/delete";
        /**
         * 获取家庭成员
         */
        String command_get_home_group_member = "homegroup/member/get";

        /**
         * 设置默认家庭
         */
        String command_set_default_home_group = "homegroup/default/set";

        /**
         * 修改家庭中昵称
         */
        String command_home_group_nickname_modify = "homegroup/nickname/modify";

        /**
         * 查询家庭中当前用户的角色
         */
        String command_home_group_role_get = "homegroup/role/get";

        /**
         * 邀请用户加入家庭发送请求
         */
        String command_home_group_member_add_send = "homegroup/member/add/send";

        /**
         * 请求加入家庭
         */
        String command_home_group_member_join_send = "homegroup/member/join/send";

        /**
         * 邀请用户加入家庭响应
         */
        String command_home_group_member_add_response = "homegroup/member/add/response";

        /**
         * 加入家庭响应
         */
        String command_home_group_member_join_response = "homegroup/member/join/response";

        /**
         * 踢用户出家庭
         */
        String command_home_group_member_delete = "homegroup/member/delete";


        /**
         * 通过家庭ID查找家庭
         */
        String command_home_group_id_search = "homegroup/id/search";

        /**
         * 通过家庭昵称查找家庭
         */
        String command_home_group_name_search = "homegroup/name/search";

        /**
         * 通过家庭号查找家庭
         */
        String command_home_group_number_search = "homegroup/number/search";

        /**
         * 主动退出家庭
         */
        String command_home_group_member_quit = "homegroup/member/quit";
    }

    /**
     * Device, app and token paths, also named with a command_ prefix. Most start with appliance/,
     * but the group also holds app/, third/, iot/secure/, b2bgateway/ and productcode/ paths. The
     * two transparent-send constants share the tail appliance/transparent/send and differ only in
     * the leading gateway segment, so the caller picks one by the mode it runs in.
     */
    interface DeviceApiUrls {

        /**
         * 绑定设备
         */
        String command_appliance_user_bind = "appliance/user/bind";
        /**
         * 解绑设备
         */
        String command_appliance_user_unbind = "appliance/user/unbind";

        /**
         * 配网激活设备
         */
        String command_appliance_active = "appliance/active";
        /**
         * 获取用户的设备列表
         */
        String command_appliance_list_get = "appliance/list/get";
        /**
         * 获取设备信息门户
         */
        String command_appliance_info_bind_get = "appliance/info/bind/get";
        /**
         * 获取用户的设备(包含共享) type  0:只要共享列表 1:只要用户列表
         */
        String command_appliance_user_list_get = "appliance/user/list/get";


        /**
         * 共享设备
         */
        String command_appliance_user_share_send = "appliance/user/share/invite/send";


        /**
         * 取消共享设备
         */
        String command_appliance_user_share_cancel = "appliance/user/share/cancel";

        /**
         * 获取设备已共享列表
         */
        String command_appliance_share_user_list = "appliance/share/user/list";

        /**
         * 查询设备绑定状态
         */
        String command_appliance_user_bind_status_get = "appliance/user/bind/status/get";

        /**
         * 请求被共享设备
         */
        String command_appliance_share_beg = "appliance/user/share/request/send";

        /**
         * 回应被共享设备
         */
        String command_appliance_share_answer = "appliance/user/share/response";


        /**
         * 修改设备昵称
         */
        String command_user_modify_device_name = "appliance/user/mark/modify";

        /**
         * 数据透传
         */
        String command_appliance_transparent_send = "appliance/transparent/send";

        /**
         * 母子模式数据透传
         */
        String command_appliance_transparent_send_2 = "b2bgateway/appliance/transparent/send";

        /**
         * 根据设备ID列表获取批量绑定设备信息
         */
        String command_appliance_batch_info_bind_get = "appliance/batch/info/get";

        /**
         * 查询设备的分组列表 ，并绑定设备
         */
        String command_appliance_manager_group_get = "appliance/manager/group/get";

        /**
         * 查询app最新版本
         */
        String command_app_update_check = "app/update/check";

        /**
         * 家居模式添加第三方设备后调用
         */
        String command_third_open_device_bind = "third/open/device/bind";

        /**
         * 获取app信息
         */
        String command_app_info_get = "app/info/get";

        /**
         * 检测某个3方控件最新版本
         */
        String command_third_plugin_update_check = "app/widget/update/check";

        /**
         * 获取token
         */
        String command_appliance_get_token = "iot/secure/getToken";

        /**
         * 按房间获取用户列表
         */
        String command_appliance_home_list_get = "appliance/home/list/get";

        /**
         * 按房间绑定设备
         */
        String command_appliance_home_bind = "appliance/home/bind";
        /**
         * 分页获取设备类型列表
         */
        String command_appliance_type_list_get = "appliance/type/list/get";

        /**
         * 查询设备PACK包版本号
         */
        String command_appliance_pack_update_confirm = "appliance/pack/update/confirm";

        /**
         * 查询设备的经纬度
         */
        String command_appliance_position_info = "appliance/position/info";


        /**
         * 删除设备
         */
        String command_appliance_delete = "appliance/delete";

        /**
         * 查询某一个SN和AP的SSID都序列号规则的设备是否已绑定（规则：地址，AP SSID所在的设备已存在，则SN在分配的范围内也认为设备已存在，不能进行绑定）
         */
        String command_appliance_sn_ap_exists = "appliance/sn/apExists";

        /**
         * 2G设备绑定
         */
        String command_appliance_2g_bind = "appliance/2g/bind";

        /**
         * 注册设备
         */
        String command_appliance_register = "appliance/register";

        /**
         * 上传设备型号信息
         */
        String command_product_code_upload = "productcode/upload";
    }



}
