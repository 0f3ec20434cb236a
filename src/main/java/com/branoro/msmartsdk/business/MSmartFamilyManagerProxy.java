/*
 * Puts argument checks, a login gate and main-thread dispatch in front of a family-management
 * implementation. Each callback method follows three steps. It throws IllegalArgumentException on
 * bad arguments, then gates on login through checkLogin, then runs the delegate directly on the
 * main thread or posts a task carrying this proxy and its arguments to mainHandler. Posted tasks
 * reach the private implementation through the static getDelegate accessor. getFamilyListFromLocal
 * is the only instance method that returns a value: it runs synchronously and yields null when no
 * user is logged in.
 */
package com.branoro.msmartsdk.business;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.common.Utils;
import com.branoro.msmartsdk.business.impl.MSmartFamilyManagerImpl;
import com.branoro.msmartsdk.openapi.MSmartFamilyManager;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import java.util.List;

import unnamed.JoinFamilyTask;
import unnamed.ModifyFamilyInfoTask;
import unnamed.SetDefaultFamilyTask;
import unnamed.GetFamilyListTask2;
import unnamed.GetFamilyMemberListTask;
import unnamed.SearchFamilyByIdTask;
import unnamed.NotLoggedInFamilyErrorTask;
import unnamed.JoinFamilyResponseTask;
import unnamed.QuitFamilyTask;
import unnamed.DeleteFamilyTask;
import unnamed.InviteFamilyMemberTask;
import unnamed.InviteFamilyMemberResponseTask;
import unnamed.DeleteFamilyMemberTask;
import unnamed.CreateFamilyTask;
import unnamed.GetFamilyByIdTask;

/**
 * 家庭管理器代理类, 非主线程的调用会转到主线程执行
 *
 */

public class MSmartFamilyManagerProxy implements MSmartFamilyManager {

    /**
     * Handler bound to the main looper. Tasks posted to it run later on the main thread, which
     * moves both requests and not-logged-in errors raised on other threads onto that thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 家庭管理的具体实现类
     */
    private final MSmartFamilyManager delegate = new MSmartFamilyManagerImpl();

    /**
     * 供投递到主线程的任务访问具体实现类
     */
    public static MSmartFamilyManager getDelegate(MSmartFamilyManagerProxy proxy) {
        // Static so that task classes holding only the proxy can read the private delegate.
        return proxy.delegate;
    }


    /**
     * 根据家庭id，加入家庭
     *
     * @param familyId
     *                  家庭id
     * @param callback
     *                  回调{@code MSmartCallback}
     */
    @Override
    public void joinFamily(final String familyId, final MSmartCallback callback) {
        // Validation runs before the login check, so bad arguments throw even when no user is
        // logged in.
        if (TextUtils.isEmpty(familyId) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        // A false result means the error has already been routed to the callback, so returning
        // here is all that remains.
        if(!checkLogin(callback))
            return;
        // On the main thread the delegate runs inside this call. Elsewhere the request is queued
        // and this method returns right after posting.
        if (Utils.isMainThread()) {
            delegate.joinFamily(familyId, callback);
        } else {
            mainHandler.post(new JoinFamilyTask(this, familyId, callback));
        }

    }


    /**
     * 回复加入家庭的请求
     *
     * @param isAgree
     *                  是否同意加入
     * @param familyId
     *                  家庭id
     * @param invitationId
     *                  邀请函id
     * @param callback
     *                  回调{@code MSmartCallback}
     */
    @Override
    public void joinFamilyResponse(final boolean isAgree, final String familyId,
                                                final String invitationId, final MSmartCallback callback) {
        // Both familyId and invitationId must be non-empty. isAgree is a primitive and needs no
        // check.
        if (TextUtils.isEmpty(familyId) || TextUtils.isEmpty(invitationId) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if(!checkLogin(callback))
            return;

        if (Utils.isMainThread()) {
            delegate.joinFamilyResponse(isAgree, familyId, invitationId, callback);
        } else {
            // The task carries the isAgree flag along with the ids, so the answer is fixed when
            // the call is made.
            mainHandler.post(new JoinFamilyResponseTask(this, isAgree, familyId, invitationId, callback));
        }
    }

    /**
     * 根据家庭Id, 退出家庭
     *
     * @param familyId
     *                  家庭id
     * @param callback
     *                  回调{@code MSmartCallback}
     */
    @Override
    public void quitFamily(final String familyId, final MSmartCallback callback) {
        // An empty familyId, whether null or "", throws, as does a null callback.
        if (TextUtils.isEmpty(familyId) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if(!checkLogin(callback))
            return;

        if (Utils.isMainThread()) {
            delegate.quitFamily(familyId, callback);
        } else {
            mainHandler.post(new QuitFamilyTask(this, familyId, callback));
        }
    }

    /**
     * 根据家庭Id, 删除家庭
     *
     * @param familyId
     *                  家庭id
     * @param callback
     *                  回调{@code MSmartCallback}
     */
    @Override
    public void deleteFamily(final String familyId, final MSmartCallback callback) {
        if (TextUtils.isEmpty(familyId) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        // As in the other methods, a logged-out call ends here after checkLogin has reported the
        // error.
        if(!checkLogin(callback))
            return;
        if (Utils.isMainThread()) {
            delegate.deleteFamily(familyId, callback);
        } else {
            mainHandler.post(new DeleteFamilyTask(this, familyId, callback));
        }
    }


    /**
     * 根据家庭id，向指定用户发送邀请函
     *
     * @param familyId
     *                  家庭id
     * @param phoneNumber
     *                  手机号码
     * @param callback
     *                  回调{@code MSmartCallback}
     */
    @Override
    public void inviteFamilyMember(final String familyId, final String phoneNumber,
                                                final MSmartCallback callback) {
        // phoneNumber must be non-empty, but its format is not checked here.
        if (TextUtils.isEmpty(familyId) || TextUtils.isEmpty(phoneNumber) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if(!checkLogin(callback))
            return;

        if (Utils.isMainThread()) {
            delegate.inviteFamilyMember(familyId, phoneNumber, callback);
        } else {
            mainHandler.post(new InviteFamilyMemberTask(this, familyId, phoneNumber, callback));
        }
    }


    /**
     * 回复是否同意家庭邀请
     *
     * @param invitationId
     *                  邀请函id
     * @param isAgree
     *                  是否同意加入
     * @param callback
     *                  回调{@code MSmartCallback}
     */
    @Override
    public void inviteFamilyMemberResponse(final String invitationId,
                                           final boolean isAgree, final MSmartCallback callback) {

        // Only invitationId and callback are checked; the family is not named in this call.
        if (TextUtils.isEmpty(invitationId) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if(!checkLogin(callback))
            return;

        if (Utils.isMainThread()) {
            delegate.inviteFamilyMemberResponse(invitationId, isAgree, callback);
        } else {
            mainHandler.post(new InviteFamilyMemberResponseTask(this, invitationId, isAgree, callback));
        }
    }


    /**
     * 根据家庭成员id删除该成员
     *
     * @param familyID
     *                  家庭id
     * @param memberID
     *                  家庭成员id
     * @param callback
     *                  回调{@code MSmartCallback}
     */
    @Override
    public void deleteFamilyMember(final String familyID, final String memberID, final MSmartCallback callback) {
        // Both the family id and the member id must be non-empty.
        if (TextUtils.isEmpty(familyID) || TextUtils.isEmpty(memberID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if(!checkLogin(callback))
            return;

        if (Utils.isMainThread()) {
            delegate.deleteFamilyMember(familyID, memberID, callback);
        } else {
            mainHandler.post(new DeleteFamilyMemberTask(this, familyID, memberID, callback));
        }
    }


    /**
     * 创建家庭
     *
     * @param familyName
     *                  家庭名称
     * @param address
     *                  家庭地址
     * @param city
     *                  家庭城市
     * @param remark
     *                  家庭备注
     * @param callback
     *                  回调{@code MSmartDataCallback<Bundle>}
     */
    @Override
    public void createFamily(String familyName, String address, String city, String remark,
                                                final MSmartDataCallback<Bundle> callback) {
        // Only familyName is required; address, city and remark may be null or empty when
        // forwarded.
        if (TextUtils.isEmpty(familyName) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if(!checkLogin(callback))
            return;

        if (Utils.isMainThread()) {
            delegate.createFamily(familyName, address, city, remark, callback);
        } else {
            mainHandler.post(new CreateFamilyTask(this, familyName, address, city, remark, callback));
        }
    }


    /**
     * 根据家庭id,获取家庭信息
     *
     * @param familyId
     *                  家庭id
     * @param callback
     *                  回调{@code MSmartDataCallback<Bundle>}
     */
    @Override
    public void getFamilyByID(final String familyId, final MSmartDataCallback<Bundle> callback) {
        if (TextUtils.isEmpty(familyId) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if(!checkLogin(callback))
            return;

        if (Utils.isMainThread()) {
            delegate.getFamilyByID(familyId, callback);
        } else {
            mainHandler.post(new GetFamilyByIdTask(this, familyId, callback));
        }
    }


    /**
     * 修改家庭信息
     *
     * @param familyId
     *                  家庭id
     * @param familyName
     *                  家庭名字
     * @param address
     *                  家庭地址
     * @param callback
     *                  回调{@code MSmartDataCallback<Bundle>}
     */
    @Override
    public void modifyFamilyInfo(String familyId, String familyName,
                                                String address, final MSmartDataCallback<Bundle> callback) {
        // familyId and familyName are required, while address may be null or empty.
        if (TextUtils.isEmpty(familyId) || TextUtils.isEmpty(familyName) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if(!checkLogin(callback))
            return;
        if (Utils.isMainThread()) {
            delegate.modifyFamilyInfo(familyId, familyName, address, callback);
        } else {
            mainHandler.post(new ModifyFamilyInfoTask(this, familyId, familyName, address, callback));
        }
    }


    /**
     * 设置默认家庭
     *
     * @param familyId
     *                  家庭id
     * @param callback
     *                  回调{@code MSmartDataCallback<Bundle>}
     */
    @Override
    public void setDefaultFamily(final String familyId, final MSmartDataCallback<Bundle> callback) {
        if (TextUtils.isEmpty(familyId)) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if(!checkLogin(callback))
            return;

        if (Utils.isMainThread()) {
            delegate.setDefaultFamily(familyId, callback);
        } else {
            mainHandler.post(new SetDefaultFamilyTask(this, familyId, callback));
        }

    }


    /**
     * 获取所有家庭
     *
     * @param callback
     *              回调{@code MSmartDataCallback<List<Bundle>>}
     */
    @Override
    public void getFamilyList(final MSmartDataCallback<List<Bundle>> callback) {
        // callback is the only argument and must not be null.
        if (callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if(!checkLogin(callback))
            return;

        if (Utils.isMainThread()) {
            delegate.getFamilyList(callback);
        } else {
            mainHandler.post(new GetFamilyListTask2(this, callback));
        }
    }


    /**
     * 从本地获取所有家庭
     *
     * @return 返回家庭列表
     */
    @Override
    public List<Bundle> getFamilyListFromLocal() {
        // With a null callback nothing is reported, so a logged-out caller just gets null.
        if(!checkLogin(null))
            return null;
        // Runs on the calling thread with no main-thread dispatch.
        return delegate.getFamilyListFromLocal();
    }


    /**
     * 通过家庭id,获取成员列表
     *
     * @param familyId
     *                  家庭id
     * @param callback
     *                  回调{@code MSmartDataCallback<List<Bundle>>}
     */
    @Override
    public void getFamilyMemberList(final String familyId, final MSmartDataCallback<List<Bundle>> callback) {
        // Both familyId and callback are required before the login check.
        if (TextUtils.isEmpty(familyId) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if(!checkLogin(callback))
            return;
        if (Utils.isMainThread()) {
            delegate.getFamilyMemberList(familyId, callback);
        } else {
            mainHandler.post(new GetFamilyMemberListTask(this, familyId, callback));
        }
    }


    /**
     * 通过家庭id,搜索家庭
     *
     * @param familyId
     *                  家庭id
     * @param callback
     *                  回调{@code MSmartDataCallback<Bundle>}
     */
    @Override
    public void searchFamilyByFamilyId(final String familyId, final MSmartDataCallback<Bundle> callback) {
        // Same checks as getFamilyMemberList: familyId must be non-empty and callback non-null.
        if (TextUtils.isEmpty(familyId) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if(!checkLogin(callback))
            return;

        if (Utils.isMainThread()) {
            delegate.searchFamilyByFamilyId(familyId, callback);
        } else {
            mainHandler.post(new SearchFamilyByIdTask(this, familyId, callback));
        }
    }


    /**
     * Reads the login flag once and returns it. When the flag is false and a callback is given, it
     * sends error 5889 with a fixed message, either directly on the main thread or by posting a
     * NotLoggedInFamilyErrorTask from other threads.
     */
    private boolean checkLogin(MSmartErrorCallback callback) {
        boolean logged = SDKContext.getInstance().isLogined();
        if (!logged) {
            if (callback != null) {
                if (Utils.isMainThread()) {
                    callback.onError(new MSmartErrorMessage(5889, "User not login, please login first!", null));
                } else {
                    mainHandler.post(new NotLoggedInFamilyErrorTask(this, callback));
                }
            }
        }
        // Returned whether or not a callback was notified, so callers must return on false
        // themselves.
        return logged;
    }

}
