/*
 * Parses a JSON HTTP response body whose errorCode field decides the outcome: code 0 maps the
 * result object onto the configured result class, any other code records the server message, and
 * isSuccess reports the code left by the most recent parse.
 */
package com.branoro.msmartsdk.access.cloud;

import com.branoro.msmartsdk.access.common.JsonParse;
import com.branoro.msmartsdk.common.network.http.HttpResultResolver;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResolver<Result> extends  HttpResultResolver<Result>{
    public static final int SUCCESS = 0;
    protected static final String ERROR_CODE = "errorCode";
    protected static final String MSG = "msg";
    protected static final String RESULT = "result";

    public JsonResolver(Class<Result> resultClass) {
        super(resultClass);
    }

    /**
     * A missing errorCode, or a missing msg on failure, throws JSONException; for example
     * {"errorCode":5,"msg":"busy"} sets errorCode to 5 and errorMsg to busy, and isSuccess then
     * returns false.
     */
    @Override
    public Result resolverHttpRespData(String responseData) throws ClassNotFoundException, IllegalAccessException, InstantiationException, InvocationTargetException, JSONException {
        Result result = null;
        JSONObject jsonObject = new JSONObject(responseData);
        if(!jsonObject.has(ERROR_CODE)){
            throw new JSONException("Server response illegal,errorCode not found");
        }
        this.errorCode = jsonObject.getInt(ERROR_CODE);
        if(this.errorCode == SUCCESS){
            // With a null or Void result class a success returns null and the response needs no
            // result field.
            if(mResultClass != null && !mResultClass.equals(Void.class)){
                if(!jsonObject.has(RESULT)){
                    throw new JSONException("Server response illegal,result not found");
                }
                result = (Result) JsonParse.parse(jsonObject.getJSONObject(RESULT), mResultClass,null);
            }
        }else{
            if(!jsonObject.has(MSG)){
                throw new JSONException("Server response illegal,msg not found");
            }
            this.errorMsg = jsonObject.getString(MSG);
            if(jsonObject.has(RESULT)){
                result = (Result) jsonObject.getJSONObject(RESULT);
            }
        }
        return result;
    }

    @Override
    public boolean isSuccess() {
        return this.errorCode == SUCCESS;
    }
}
