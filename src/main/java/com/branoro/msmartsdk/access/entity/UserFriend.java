/*
 * Records one friendship from a user's side: the user's ID, the friend's ID and the note name the
 * user gives that friend. All three are plain nullable strings.
 */
package com.branoro.msmartsdk.access.entity;

import java.io.Serializable;

/**
 * 用户好友关系信息
 */
public class UserFriend implements Serializable {

    private String userID;                                              //用户ID

    private String friendID;                                            //好友ID

    private String friendNoteName;                                      //好友备注名称

    public UserFriend() {
    }

    /**
     * Takes the friend's ID first and the user's ID second. This is the reverse of UserDevice and
     * UserFamily, whose constructors start with the user ID, and swapping the two compiles
     * silently.
     */
    public UserFriend(String friendID, String userID) {
        this.friendID = friendID;
        this.userID = userID;
    }

    public String getFriendID() {
        return friendID;
    }

    public void setFriendID(String friendID) {
        this.friendID = friendID;
    }

    public String getFriendNoteName() {
        return friendNoteName;
    }

    public void setFriendNoteName(String friendNoteName) {
        this.friendNoteName = friendNoteName;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    @Override
    public String toString() {
        StringBuilder info = new StringBuilder();
        info.append(UserFriend.class.getSimpleName()).append("{");
        info.append("friendID=").append("'").append(friendID).append("'");
        info.append(", userID=").append("'").append(userID).append("'");
        info.append(", friendNoteName=").append("'").append(friendNoteName).append("'");
        info.append("}");
        return info.toString();
    }
}
