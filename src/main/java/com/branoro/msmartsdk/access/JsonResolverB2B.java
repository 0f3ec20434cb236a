/*
 * Parses a response envelope with errorCode, msg and data members. errorCode 0 means success: data
 * is parsed into the result class through JsonParse, unless that class is null or Void, in which
 * case null is returned. Any other code stores msg as the error message and returns the raw data
 * object, or null if there is none. Each of these throws JSONException: no errorCode, no data on
 * success when a result class is set, or no msg on error.
 */
package com.branoro.msmartsdk.access;

import com.branoro.msmartsdk.access.common.JsonParse;
import com.branoro.msmartsdk.common.network.http.HttpResultResolver;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResolverB2B<Result> extends HttpResultResolver<Result> {
    protected static final String DATA = "data";
    protected static final String ERROR_CODE = "errorCode";
    protected static final String MSG = "msg";
    public static final int SUCCESS = 0;

    public JsonResolverB2B(Class<Result> resultType) {
        super(resultType);
    }

    /**
     * Valid only after resolverHttpRespData has set errorCode.
     */
    @Override
    public boolean isSuccess() {
        return this.errorCode == 0;
    }

    @Override
    public Result resolverHttpRespData(String httpRespData) throws ClassNotFoundException, IllegalAccessException, InstantiationException, InvocationTargetException, JSONException {
        Object resultData = null;
        JSONObject rootJson = new JSONObject(httpRespData);
        if (rootJson.has(ERROR_CODE)) {
            this.errorCode = rootJson.getInt(ERROR_CODE);
            if (this.errorCode == 0) {
                if (!(this.mResultClass == null || this.mResultClass.equals(Void.class))) {
                    if (rootJson.has(DATA)) {
                        resultData = JsonParse.parse(rootJson.getJSONObject(DATA), this.mResultClass, null);
                    } else {
                        throw new JSONException("Server response illegal,result not found");
                    }
                }
            } else if (rootJson.has(MSG)) {
                this.errorMsg = rootJson.getString(MSG);
                if (rootJson.has(DATA)) {
                    // On error the raw JSONObject is returned cast to Result, not an instance of
                    // the result class.
                    resultData = rootJson.getJSONObject(DATA);
                }
            } else {
                throw new JSONException("Server response illegal,msg not found");
            }
            return (Result) resultData;
        }
        throw new JSONException("Server response illegal,errorCode not found");
    }
}
