package com.branoro.msmartsdk.access.cloud.response.user;

import java.util.List;

/**
 * Result of appliance/share/user/list: the users each device is shared with.
 */
public class DeviceShareUserListResult {
    public List<User> list;

    public class User {
        public String id;
        public String nickname;
        public String email;
        public String mobile;
        public String applianceId;
    }
}
