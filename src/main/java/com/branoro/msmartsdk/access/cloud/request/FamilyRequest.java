/*
 * Prepares the family calls of the cloud API: each method takes a logged-in request from
 * BaseRequest, adds its parameters and returns a RequestContext holding a JsonResolver for the
 * expected result. Calls about an existing family start from familyRequest, which adds the
 * homegroupId; creating a family and listing families do not name one. Yes/no answers go out as
 * "1" or "0".
 */
package com.branoro.msmartsdk.access.cloud.request;

import com.branoro.msmartsdk.access.cloud.JsonResolver;
import com.branoro.msmartsdk.access.cloud.ServerApiUrls;
import com.branoro.msmartsdk.access.cloud.response.family.AddFamilyResult;
import com.branoro.msmartsdk.access.cloud.response.family.FamilyListResult;
import com.branoro.msmartsdk.access.cloud.response.family.FamilyMemberListResult;
import com.branoro.msmartsdk.access.cloud.response.family.SearchFamilyResult;
import com.branoro.msmartsdk.common.network.http.HttpRequest;

/**
 * Signed requests of the family (home group) API.
 */
public class FamilyRequest extends BaseRequest implements ServerApiUrls.FamilyApiUrls {

    /**
     * All family calls share BaseRequest's HTTP_METHOD; calls with no result class pass
     * Void.class.
     */
    private static <T> RequestContext<T> context(HttpRequest request, Class<T> resultClass) {
        return new RequestContext<T>(request, new JsonResolver<T>(resultClass), HTTP_METHOD);
    }

    /**
     * The family id always travels under the key homegroupId, the same key the device calls use
     * for a family.
     */
    private HttpRequest familyRequest(String url, String familyId) {
        HttpRequest request = getBaseLoginedRequest(url);
        request.addRequestParam("homegroupId", familyId);
        return request;
    }

    /**
     * Only this call carries address and coordinate; they are sent as given, with no format check
     * here.
     */
    public RequestContext<AddFamilyResult> getAddFamilyReqContext(String name, String des, String address, String coordinate) {
        HttpRequest request = getBaseLoginedRequest(command_add_home_group);
        request.addRequestParam("name", name);
        request.addRequestParam("des", des);
        request.addRequestParam("address", address);
        request.addRequestParam("coordinate", coordinate);
        return context(request, AddFamilyResult.class);
    }

    public RequestContext<Void> getModifyFamilyReqContext(String familyId, String name, String des) {
        HttpRequest request = familyRequest(command_modify_home_group, familyId);
        request.addRequestParam("name", name);
        request.addRequestParam("des", des);
        return context(request, Void.class);
    }

    public RequestContext<Void> getDelFamilyByIDReqContext(String familyId) {
        return context(familyRequest(command_delete_home_group, familyId), Void.class);
    }

    public RequestContext<FamilyListResult> getFamilyListReqContext() {
        return context(getBaseLoginedRequest(command_get_home_group_list), FamilyListResult.class);
    }

    public RequestContext<FamilyMemberListResult> getFamilyMemberListReqContext(String familyId) {
        return context(familyRequest(command_get_home_group_member, familyId), FamilyMemberListResult.class);
    }

    /**
     * The invitee is named by account, not by user id.
     */
    public RequestContext<Void> getInviteFamilyMemberReqContext(String familyId, String account) {
        HttpRequest request = familyRequest(command_home_group_member_add_send, familyId);
        request.addRequestParam("account", account);
        return context(request, Void.class);
    }

    /**
     * No userId is sent: only the family and the answer, "1" or "0", go out.
     */
    public RequestContext<Void> getResponseFamilyMemberInviteReqContext(String familyId, boolean accept) {
        HttpRequest request = familyRequest(command_home_group_member_add_response, familyId);
        request.addRequestParam("accept", accept ? "1" : "0");
        return context(request, Void.class);
    }

    public RequestContext<Void> getJoinFamilyReqContext(String familyId) {
        return context(familyRequest(command_home_group_member_join_send, familyId), Void.class);
    }

    public RequestContext<Void> getResponseJoinFamilyReqContext(String familyId, String userId, boolean accept) {
        // Unlike the invitation answer, this one names the asking user by userId next to the
        // family.
        HttpRequest request = familyRequest(command_home_group_member_join_response, familyId);
        request.addRequestParam("userId", userId);
        request.addRequestParam("accept", accept ? "1" : "0");
        return context(request, Void.class);
    }

    public RequestContext<Void> getQuitFamilyReqContext(String familyId) {
        return context(familyRequest(command_home_group_member_quit, familyId), Void.class);
    }

    public RequestContext<Void> getDelFamilyMemberReqContext(String familyId, String userId) {
        // The member to remove is named by userId; getQuitFamilyReqContext, by contrast, sends
        // only the family.
        HttpRequest request = familyRequest(command_home_group_member_delete, familyId);
        request.addRequestParam("userId", userId);
        return context(request, Void.class);
    }

    public RequestContext<Void> getSetDefaultFamilyReqContext(String familyId) {
        return context(familyRequest(command_set_default_home_group, familyId), Void.class);
    }

    /**
     * Search sends the id under homegroupId like every other family call and expects a
     * SearchFamilyResult.
     */
    public RequestContext<SearchFamilyResult> getSearchFamilyByIDReqContext(String familyId) {
        return context(familyRequest(command_home_group_id_search, familyId), SearchFamilyResult.class);
    }
}
