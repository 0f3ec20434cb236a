/*
 * Records a user's membership in one family: the family ID, the user ID, the user's role code, a
 * per-user nickname for the family and whether that family is the user's default. The role is kept
 * as a string meant to match ROLE_OWNER or ROLE_MEMBER, and nothing here enforces that it holds
 * one of them.
 */
package com.branoro.msmartsdk.access.entity;

import java.io.Serializable;

/**
 * 用户家庭关系信息
 */
public class UserFamily implements Serializable {

    public static final String ROLE_OWNER = "1001";                     //主人

    public static final String ROLE_MEMBER = "1002";                    //非主人(家庭成员)

    private String familyID;                                            //家庭ID

    private String nickName;                                            //家庭昵称

    private String userID;                                              //用户ID

    private String roleID;                                              //角色ID

    /**
     * Kept as a boolean, whereas Family expresses the same idea through the text codes
     * IS_DEFAULT_HOME and IS_NOT_DEFAULT_HOME.
     */
    private boolean defaultFamily;                                           //是否是默认

    public UserFamily() {
    }

    /**
     * Takes the user ID first and the family ID second. Role and nickname stay null and
     * defaultFamily stays false.
     */
    public UserFamily(String userID, String familyID) {
        this.userID = userID;
        this.familyID = familyID;
    }

    public String getFamilyID() {
        return familyID;
    }

    public void setFamilyID(String familyID) {
        this.familyID = familyID;
    }

    public boolean isDefaultFamily() {
        return defaultFamily;
    }

    public void setDefaultFamily(boolean defaultFamily) {
        this.defaultFamily = defaultFamily;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    @Override
    public String toString() {
        StringBuilder info = new StringBuilder();
        info.append(UserFamily.class.getSimpleName()).append("{");
        info.append("familyID=").append("'").append(familyID).append("'");
        info.append(", userID=").append("'").append(userID).append("'");
        info.append(", roleID=").append("'").append(roleID).append("'");
        info.append(", isDefaultFamily=").append(defaultFamily);
        info.append("}");
        return info.toString();
    }
}
