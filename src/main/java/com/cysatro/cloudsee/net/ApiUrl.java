/*
 * Builds the absolute endpoint URLs for the device API by appending a fixed path to BASE_URL;
 * ApiMgr calls one per request, and each call returns a newly concatenated string.
 */
package com.cysatro.cloudsee.net;

public class ApiUrl {

    public static final String BASE_URL = "https://owner.api.host.example/";

    public static String ADD_BIND_DEVICE() {
        return BASE_URL + "cloudSee/bindCloudSee";
    }

    public static String BIND_DEVICE() {
        return BASE_URL + "cloudSee/manualBindCloud";
    }

    public static String DELETE_DEVICE() {
        return BASE_URL + "cloudSee/unbindCloudSee";
    }

    public static String GET_DEVICES() {
        return BASE_URL + "cloudSee/queryCloudSeeList";
    }

    public static String MODIFY_DEVICE() {
        return BASE_URL + "cloudSee/updateCloudSee";
    }
}
