/*
 * Family calls: joining, leaving and inviting, creating, editing and reading families, and listing
 * them. Every call except getFamilyListFromLocal answers through a callback: MSmartCallback where
 * no result comes back, MSmartDataCallback of a Bundle or Bundle list where a family or list does.
 */
package com.branoro.msmartsdk.openapi;

import android.os.Bundle;

import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;

import java.util.List;

/**
 * Family (home group) API of the family build.
 */
public interface MSmartFamilyManager {
    void joinFamily(String familyNumber, MSmartCallback callback);
    /**
     * The answer to a join request carries the agree flag together with the ids of the user and
     * family it concerns.
     */
    void joinFamilyResponse(boolean isAgree, String destUserID, String desFamilyID, MSmartCallback familyManagerActionListener);
    void quitFamily(String familyID, MSmartCallback familyManagerActionListener);
    void deleteFamily(String familyID, MSmartCallback familyManagerActionListener);
    void inviteFamilyMember(String destUserID, String familyID, MSmartCallback familyManagerActionListener);
    /**
     * Answers an invitation by family number rather than by family id.
     */
    void inviteFamilyMemberResponse(String familyNumber, boolean isAgree, MSmartCallback familyManagerActionListener);
    void deleteFamilyMember(String familyID, String destUserID, MSmartCallback familyManagerActionListener);
    void createFamily(String familyName, String homeDescription, String familyAddress, String familyCoordinate, MSmartDataCallback<Bundle> createFamilyCallback);
    void getFamilyByID(String familyID, MSmartDataCallback<Bundle> familyCallback);
    void modifyFamilyInfo(String familyID, String familyName, String familyDescription, MSmartDataCallback<Bundle> familyCallback);
    void setDefaultFamily(String familyID, MSmartDataCallback<Bundle> familyCallback);
    void getFamilyList(MSmartDataCallback<List<Bundle>> familyListCallback);
    /**
     * Returns the list directly instead of through a callback.
     */
    List<Bundle> getFamilyListFromLocal();
    void getFamilyMemberList(String familyID, MSmartDataCallback<List<Bundle>> familyCallback);
    void searchFamilyByFamilyId(String familyId, MSmartDataCallback<Bundle> familyCallback);
}
