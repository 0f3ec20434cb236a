/*
 * Carries one family (home) record: ID, number, name, description, address, coordinate text and
 * creation time, all kept as strings with no parsing or checks. It is filled either from the full
 * constructor or field by field through setters. Only the single-argument constructor lets a
 * caller name a family by its ID alone. The two string constants give, as text, whether a family
 * is the default one.
 */
package com.branoro.msmartsdk.access.entity;

import java.io.Serializable;

/**
 * 家庭信息
 */
public class Family implements Serializable {

    /**
     * Uses the text codes "1" and "0". UserFamily records the same fact as the boolean
     * defaultFamily.
     */
    public static final String IS_DEFAULT_HOME = "1";           //是默认家庭

    public static final String IS_NOT_DEFAULT_HOME = "0";       //不是默认家庭

    private String familyID;                    //家庭ID

    private String familyNumber;                //家庭号码

    private String familyName;                  //家庭名称

    private String familyDescription;           //家庭描述

    /**
     * Kept as one string rather than split into latitude and longitude, so whatever format it
     * arrives in passes through untouched.
     */
    private String familyCoordinate;            //家庭地址经纬度

    private String familyAddress;//家庭地址

    /**
     * Kept as text; nothing here parses it or orders families by it.
     */
    private String familyCreateTime;            //家庭创建时间

    public Family() {
    }

    /**
     * Leaves every field except familyID null.
     */
    public Family(String familyID) {
        this.familyID = familyID;
    }

    /**
     * The parameter order differs from the field order: familyAddress comes before
     * familyCoordinate. Callers must pass the address fifth and the coordinate sixth.
     */
    public Family(String familyID, String familyNumber, String familyName, String familyDescription, String familyAddress, String familyCoordinate, String familyCreateTime) {
        this.familyID = familyID;
        this.familyNumber = familyNumber;
        this.familyName = familyName;
        this.familyDescription = familyDescription;
        this.familyAddress = familyAddress;
        this.familyCoordinate = familyCoordinate;
        this.familyCreateTime = familyCreateTime;
    }

    public String getFamilyAddress() {
        return familyAddress;
    }

    public void setFamilyAddress(String familyAddress) {
        this.familyAddress = familyAddress;
    }

    public String getFamilyCoordinate() {
        return familyCoordinate;
    }

    public void setFamilyCoordinate(String familyCoordinate) {
        this.familyCoordinate = familyCoordinate;
    }

    public String getFamilyCreateTime() {
        return familyCreateTime;
    }

    public void setFamilyCreateTime(String familyCreateTime) {
        this.familyCreateTime = familyCreateTime;
    }

    public String getFamilyDescription() {
        return familyDescription;
    }

    public void setFamilyDescription(String familyDescription) {
        this.familyDescription = familyDescription;
    }

    public String getFamilyID() {
        return familyID;
    }

    public void setFamilyID(String familyID) {
        this.familyID = familyID;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getFamilyNumber() {
        return familyNumber;
    }

    public void setFamilyNumber(String familyNumber) {
        this.familyNumber = familyNumber;
    }

    @Override
    public String toString() {
        StringBuilder info = new StringBuilder();
        info.append(Family.class.getSimpleName()).append("{");
        info.append("familyAddress=").append("'").append(familyAddress).append("'");
        info.append(", familyID=").append("'").append(familyID).append("'");
        info.append(", familyNumber=").append("'").append(familyNumber).append("'");
        info.append(", familyName=").append("'").append(familyName).append("'");
        info.append(", familyDescription=").append("'").append(familyDescription).append("'");
        info.append(", familyCoordinate=").append("'").append(familyCoordinate).append("'");
        info.append(", familyCreateTime=").append("'").append(familyCreateTime).append("'");
        info.append("}");
        return info.toString();
    }
}
