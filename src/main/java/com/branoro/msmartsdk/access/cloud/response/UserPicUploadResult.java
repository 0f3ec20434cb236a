/*
 * Carries the URL the cloud returns for an uploaded profile picture.
 */
package com.branoro.msmartsdk.access.cloud.response;

/**
 * Result of user/profile/pic/upload.
 */
public class UserPicUploadResult {
    public String profilePicUrl;
}
