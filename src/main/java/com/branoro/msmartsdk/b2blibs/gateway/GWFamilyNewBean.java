/*
 * Holds a house id, house name and user id that only the constructor sets; there are no setters,
 * so an instance never changes after creation.
 */
package com.branoro.msmartsdk.b2blibs.gateway;

/**
 * B2B网关家庭
 */
public class GWFamilyNewBean {
    private String houseId;
    private String houseName;
    private String userId;

    public String getHouseId() {
        return houseId;
    }

    public String getHouseName() {
        return houseName;
    }

    public String getUserId() {
        return userId;
    }

    public GWFamilyNewBean(String houseId, String houseName, String userId) {
        this.houseId = houseId;
        this.houseName = houseName;
        this.userId = userId;
    }

    @Override
    public String toString() {
        // Joins the three values and their labels into one line ending in a carriage return and
        // line feed.
        String info = "";
        info += "houseId:" + houseId + " ";
        info += "houseName:" + houseName + " ";
        info += "userId" + userId + "\r\n";
        return info;
    }
}
