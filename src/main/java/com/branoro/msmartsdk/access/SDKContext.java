/*
 * Holds process-wide SDK state in one eagerly created instance: the app credentials and Android
 * context given to initSDKContext, the login session (session id, login flag, user id, data key)
 * and the current family id, which is mirrored in shared preferences. BaseRequest copies the app
 * id, key, source and client type from here when it is constructed, and RequestContext reads the
 * app key each time it signs, so initSDKContext has to run before any request is built. Session
 * fields are volatile so a value set on one thread is seen by reads on others.
 */
package com.branoro.msmartsdk.access;

import android.content.Context;

import com.branoro.msmartsdk.access.common.SharedPreferencesUtils;

public final class SDKContext {

    private Context context;
    private String appId;
    private String appKey;
    private String appSrc;
    private String clientType;
    private volatile String sessionID;
    private volatile boolean logined;
    /**
     * Starts as the empty string, and setUserID maps null to it, so getUserID never returns null.
     */
    private volatile String userID = "";
    private volatile String dataKey;
    private boolean familyType;
    private volatile boolean copied;
    private volatile String currentFamilyId;

    private static final SDKContext instance = new SDKContext();

    public static SDKContext getInstance(){
        return instance;
    }

    /**
     * Resets the session fields but leaves userID, familyType and copied as they were, so those
     * values survive a second call.
     */
    public final void initSDKContext(Context context, String appId, String appKey, String appSrc, String clientType){
        this.context = context;
        this.appId = appId;
        this.appKey = appKey;
        this.appSrc = appSrc;
        this.clientType = clientType;
        this.logined = false;
        this.sessionID = null;
        this.dataKey = null;
        this.currentFamilyId = null;

        // Reloads the family id that setCurrentFamilyId persisted, passing an empty string as the
        // default.
        this.currentFamilyId = (String) SharedPreferencesUtils.getParam(context, "current_family_id", "");
    }

    public final String getAppId() {
        return appId;
    }

    public final void setAppId(String appId) {
        this.appId = appId;
    }

    public final String getAppKey() {
        return appKey;
    }

    public final void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public final String getAppSrc() {
        return appSrc;
    }

    public final void setAppSrc(String appSrc) {
        this.appSrc = appSrc;
    }

    public final String getClientType() {
        return clientType;
    }

    public final void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public final Context getContext() {
        return context;
    }

    public final void setContext(Context context) {
        this.context = context;
    }

    public final String getSessionID() {
        return sessionID;
    }

    public final boolean isLogined() {
        return logined;
    }

    public final void setLogined(boolean logined) {
        this.logined = logined;
    }

    public final void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public final String getUserID() {
        return userID;
    }

    public final void setUserID(String userID) {
        this.userID = userID == null ? "" : userID;
    }

    public final String getDataKey() {
        return dataKey;
    }

    public final void setDataKey(String dataKey) {
        this.dataKey = dataKey;
    }

    public final boolean isFamilyType() {
        return familyType;
    }

    public final void setFamilyType(boolean familyType) {
        this.familyType = familyType;
    }

    public final boolean isCopied() {
        return copied;
    }

    public final void setCopied(boolean copied) {
        this.copied = copied;
    }

    public final void setCurrentFamilyId(String currentFamilyId) {
        this.currentFamilyId = currentFamilyId;
        // Writes through to shared preferences using the context captured by initSDKContext, so
        // the id comes back on the next initSDKContext call.
        SharedPreferencesUtils.setParam(context,"current_family_id",currentFamilyId);
    }

    public final String getCurrentFamilyId() {
        return currentFamilyId;
    }
}
