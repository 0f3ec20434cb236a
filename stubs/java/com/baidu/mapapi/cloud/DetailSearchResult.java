// Stand-in for the Baidu Map SDK's cloud detail search result (not served): the status of the
// reply and the one place asked for.
package com.baidu.mapapi.cloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailSearchResult {
    public int status;
    public String message;
    public JSONObject poiInfo;

    public void parseFromJSON(JSONObject json) throws JSONException {
        status = json.getInt("status");
        message = json.optString("message");
        JSONArray contents = json.optJSONArray("contents");
        poiInfo = contents != null && contents.length() > 0 ? contents.getJSONObject(0) : null;
    }
}
