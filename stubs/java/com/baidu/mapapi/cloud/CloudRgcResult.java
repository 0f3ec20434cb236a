// Stand-in for the Baidu Map SDK's cloud reverse-geocoding result (not served): the status of
// the reply, the address of the location and the places near it.
package com.baidu.mapapi.cloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CloudRgcResult {
    public int status;
    public String message;
    public String formattedAddress;
    public List<JSONObject> pois = new ArrayList<>();

    public void parseFromJSON(JSONObject json) throws JSONException {
        status = json.getInt("status");
        message = json.optString("message");
        formattedAddress = json.optString("formatted_address");
        JSONArray near = json.optJSONArray("pois");
        for (int i = 0; near != null && i < near.length(); i++) {
            pois.add(near.getJSONObject(i));
        }
    }
}
