/*
 * Implements the family API. Each operation except the local list read builds a task object from
 * this instance and its arguments, runs it on the cached thread pool from ThreadCache, and reports
 * through the supplied callback. Tasks reach the private request objects and DAOs through the
 * static accessors, which also expose the current family ID and a device-pool release.
 * getFamilyListFromLocal is the one synchronous method, reading the user-family relation table and
 * the family table directly.
 */
package com.branoro.msmartsdk.business.impl;

import android.os.Bundle;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.cloud.request.DeviceRequest;
import com.branoro.msmartsdk.access.cloud.request.FamilyRequest;
import com.branoro.msmartsdk.access.cloud.request.UserRequest;
import com.branoro.msmartsdk.access.common.ThreadCache;
import com.branoro.msmartsdk.access.dao.DBManager;
import com.branoro.msmartsdk.access.dao.DeviceDao;
import com.branoro.msmartsdk.access.dao.FamilyDao;
import com.branoro.msmartsdk.access.dao.FamilyDeviceDao;
import com.branoro.msmartsdk.access.dao.UserDao;
import com.branoro.msmartsdk.access.dao.UserFamilyDao;
import com.branoro.msmartsdk.access.entity.Family;
import com.branoro.msmartsdk.access.entity.UserFamily;
import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.internal.DevicePoolManager;
import com.branoro.msmartsdk.openapi.MSmartFamilyManager;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import unnamed.JoinFamilyTask2;
import unnamed.ModifyFamilyTask;
import unnamed.SetDefaultFamilyTask2;
import unnamed.GetFamilyListTask3;
import unnamed.GetFamilyMemberListTask2;
import unnamed.SearchFamilyByIdTask2;
import unnamed.JoinFamilyTask3;
import unnamed.QuitFamilyTask2;
import unnamed.DeleteFamilyTask2;
import unnamed.InviteFamilyMemberTask2;
import unnamed.ResponseInviteFamilyMemberTask;
import unnamed.DeleteFamilyMemberTask2;
import unnamed.CreateFamilyTask2;
import unnamed.GetFamilyByIdTask2;

/**
 * 家实现类
 *
 */
public class MSmartFamilyManagerImpl implements MSmartFamilyManager{

    //工作线程池
    private ExecutorService cachedThreadPool = ThreadCache.getCacheThreadPool();
    //定义家相关请求操作类
    private FamilyRequest familyRequest = new FamilyRequest();
    //定义设备相关请求操作类
    private DeviceRequest deviceRequest = new DeviceRequest();
    //定义用户相关请求操作类
    private UserRequest userRequest = new UserRequest();
    //access层设备表操作类
    private DeviceDao deviceDao = DBManager.getInstance().getDeviceDao();
    //access层家-设备表操作类
    private FamilyDeviceDao familyDeviceDao = DBManager.getInstance().getFamilyDeviceDao();
    //access层用户-家关联表
    private UserFamilyDao userFamilyDao = DBManager.getInstance().getUserFamilyDao();
    //access层家表
    private FamilyDao familyDao = DBManager.getInstance().getFamilyDao();
    //access层用户表
    private UserDao userDao = DBManager.getInstance().getUserDao();

    // accessors used by the task classes

    public static FamilyRequest getFamilyRequest(MSmartFamilyManagerImpl impl) {
        // Each accessor returns the live field of the given instance, so task objects share these
        // DAOs and request objects with the manager.
        return impl.familyRequest;
    }

    public static String getCurrentFamilyId() {
        // Reads SDKContext on every call, so a task sees the current family as it stands when the
        // task runs, for example after a resync has changed it.
        return SDKContext.getInstance().getCurrentFamilyId();
    }

    public static UserRequest getUserRequest(MSmartFamilyManagerImpl impl) {
        return impl.userRequest;
    }

    public static void releaseDevicePool() {
        // Releases the DevicePoolManager singleton, the same pool the device manager releases on
        // event 4098.
        DevicePoolManager.getInstance().release();
    }

    public static FamilyDao getFamilyDao(MSmartFamilyManagerImpl impl) {
        return impl.familyDao;
    }

    public static UserFamilyDao getUserFamilyDao(MSmartFamilyManagerImpl impl) {
        return impl.userFamilyDao;
    }

    public static UserDao getUserDao(MSmartFamilyManagerImpl impl) {
        return impl.userDao;
    }

    public static FamilyDeviceDao getFamilyDeviceDao(MSmartFamilyManagerImpl impl) {
        return impl.familyDeviceDao;
    }

    public static DeviceDao getDeviceDao(MSmartFamilyManagerImpl impl) {
        return impl.deviceDao;
    }

    public static DeviceRequest getDeviceRequest(MSmartFamilyManagerImpl impl) {
        return impl.deviceRequest;
    }

    /**
     * The constructor is empty, but creating the object still fetches every DAO from the DBManager
     * singleton through the field initializers.
     */
    public MSmartFamilyManagerImpl(){

    }

    @Override
    public void joinFamily(String familyNumber, MSmartCallback callback) {
        // familyNumber is passed through unchanged, and the task reports through callback on the
        // cached pool, as do the other async methods here.
        JoinFamilyTask2 joinFamilyTask2 = new JoinFamilyTask2(this, familyNumber, callback);
        joinFamilyTask2.executeOnExecutor(cachedThreadPool);
    }

    @Override
    public void joinFamilyResponse(boolean isAgree, String destUserID, String desFamilyID, MSmartCallback familyManagerActionListener) {
        // The task takes the family ID before the user ID, the reverse of this method's parameter
        // order.
        JoinFamilyTask3 joinFamilyTask3 = new JoinFamilyTask3(this, desFamilyID,
                destUserID, isAgree, familyManagerActionListener);
        joinFamilyTask3.executeOnExecutor(cachedThreadPool);
    }

    @Override
    public void quitFamily(String familyID, MSmartCallback familyManagerActionListener) {
        // Quitting needs only the family ID, and the result comes back through the listener.
        QuitFamilyTask2 quitFamilyTask2 = new QuitFamilyTask2(this, familyID, familyManagerActionListener);
        quitFamilyTask2.executeOnExecutor(cachedThreadPool);
    }

    @Override
    public void deleteFamily(String familyID, MSmartCallback familyManagerActionListener) {
        DeleteFamilyTask2 deleteFamilyTask2 = new DeleteFamilyTask2(this, familyID, familyManagerActionListener);
        deleteFamilyTask2.executeOnExecutor(cachedThreadPool);
    }

    @Override
    public void inviteFamilyMember(String destUserID, String familyID, MSmartCallback familyManagerActionListener) {
        InviteFamilyMemberTask2 inviteFamilyMemberTask2 = new InviteFamilyMemberTask2(this, destUserID,
                familyID, familyManagerActionListener);
        inviteFamilyMemberTask2.executeOnExecutor(cachedThreadPool);
    }

    @Override
    public void inviteFamilyMemberResponse(String familyNumber, boolean isAgree, MSmartCallback familyManagerActionListener) {
        // Answers an invitation identified by a family number rather than a family ID, passing the
        // accept flag through.
        ResponseInviteFamilyMemberTask task = new ResponseInviteFamilyMemberTask(this, familyNumber,
                isAgree, familyManagerActionListener);
        task.executeOnExecutor(cachedThreadPool);
    }

    @Override
    public void deleteFamilyMember(String familyID, String destUserID, MSmartCallback familyManagerActionListener) {
        // familyID and destUserID are passed in the same order as this method's parameters.
        DeleteFamilyMemberTask2 deleteFamilyMemberTask2 = new DeleteFamilyMemberTask2(this, familyID, destUserID, familyManagerActionListener);
        deleteFamilyMemberTask2.executeOnExecutor(cachedThreadPool);
    }

    @Override
    public void createFamily(String familyName, String homeDescription, String familyAddress, String familyCoordinate, MSmartDataCallback<Bundle> createFamilyCallback) {
        // All four descriptive strings go to the creation task unchanged, and the created family
        // comes back as a Bundle through createFamilyCallback.
        CreateFamilyTask2 createFamilyTask2 = new CreateFamilyTask2(this, familyName, homeDescription,
                familyAddress, familyCoordinate, createFamilyCallback);
        createFamilyTask2.executeOnExecutor(cachedThreadPool);
    }

    @Override
    public void getFamilyByID(String familyID, MSmartDataCallback<Bundle> familyCallback) {
        GetFamilyByIdTask2 getFamilyByIdTask2 = new GetFamilyByIdTask2(this, familyID, familyCallback);
        getFamilyByIdTask2.executeOnExecutor(cachedThreadPool);
    }

    @Override
    public void modifyFamilyInfo(String familyID, String familyName, String familyDescription, MSmartDataCallback<Bundle> familyCallback) {
        ModifyFamilyTask modifyFamilyTask = new ModifyFamilyTask(this, familyID, familyName,
                familyDescription, familyCallback);
        modifyFamilyTask.executeOnExecutor(cachedThreadPool);
    }

    @Override
    public void setDefaultFamily(String familyID, MSmartDataCallback<Bundle> familyCallback) {
        // The default change is made by the task, which returns the family as a Bundle through
        // familyCallback.
        SetDefaultFamilyTask2 setDefaultFamilyTask2 = new SetDefaultFamilyTask2(this, familyID, familyCallback);
        setDefaultFamilyTask2.executeOnExecutor(cachedThreadPool);
    }

    @Override
    public void getFamilyList(MSmartDataCallback<List<Bundle>> familyListCallback) {
        GetFamilyListTask3 getFamilyListTask3 = new GetFamilyListTask3(this, familyListCallback);
        getFamilyListTask3.executeOnExecutor(cachedThreadPool);
    }

    @Override
    public List<Bundle> getFamilyListFromLocal() {
        // Reads local tables only. A null relation list returns null, while a user with no
        // relations gets an empty list. Relations whose family has no row in the family table are
        // skipped, so the result can be shorter than the relation list.
        List<Bundle> homegroupList = new ArrayList<Bundle>();
        List<UserFamily> relations = userFamilyDao.queryByUser(SDKContext.getInstance().getUserID());
        if (relations == null) {
            return null;
        }
        for (UserFamily userFamily : relations) {
            Family family = familyDao.query(userFamily.getFamilyID());
            if (family != null) {
                // The third argument is true only when the relation's role ID equals "1001", and
                // the default flag comes from the same relation row.
                homegroupList.add(ConvertUtils.convertFamilyToBundle(family, userFamily.isDefaultFamily(),
                        userFamily.getRoleID().equals("1001")));
            }
        }
        return homegroupList;
    }

    @Override
    public void getFamilyMemberList(String familyID, MSmartDataCallback<List<Bundle>> familyCallback) {
        GetFamilyMemberListTask2 getFamilyMemberListTask2 = new GetFamilyMemberListTask2(this, familyID, familyCallback);
        getFamilyMemberListTask2.executeOnExecutor(cachedThreadPool);
    }

    @Override
    public void searchFamilyByFamilyId(String familyId, MSmartDataCallback<Bundle> familyCallback) {
        // Looks a family up by its ID, unlike joinFamily, which identifies the family by number.
        SearchFamilyByIdTask2 searchFamilyByIdTask2 = new SearchFamilyByIdTask2(this, familyId, familyCallback);
        searchFamilyByIdTask2.executeOnExecutor(cachedThreadPool);
    }
}
