/*
 * Reads a response envelope whose errorCode decides the outcome: on 0 the data object is parsed
 * into the result class, otherwise msg is required and data, if present, is still parsed. The code
 * is kept in an inherited field that isSuccess compares with SUCCESS.
 */
package com.branoro.msmartsdk.b2blibs.common.http;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResolverB2B<Result> extends HttpResultResolver<Result> {
    public final static int SUCCESS = 0;

    protected final static String MSG = "msg";
    protected final static String ERROR_CODE = "errorCode";
    protected final static String DATA = "data";

    public JsonResolverB2B(Class<Result> resultClass) {
        super(resultClass);
    }

    @Override
    public Result resolverHttpRespData(String receiveData) throws ClassNotFoundException, IllegalAccessException,
            InstantiationException, InvocationTargetException, JSONException {
        Result result = null;
        JSONObject jsonObject = new JSONObject(receiveData);// 将收到的字符转换为json数据
        if (jsonObject.has(ERROR_CODE)) {//如果json中包含ERROR_CODE属性
            // getInt accepts a number or numeric string and throws JSONException otherwise.
            errorCode = jsonObject.getInt(ERROR_CODE);
            if (errorCode == JsonResolverB2B.SUCCESS) {//如果返回的ERROR_CODE是0，即 请求成功
                // With a null or Void result class the data key is not read and the result stays
                // null.
                if (null != mResultClass && !mResultClass.equals(Void.class)) {
                    JSONObject dataJson = null;
                    if (jsonObject.has(DATA)) { // 如果有data属性
                        // data must be a JSON object; an array or string here makes getJSONObject
                        // throw.
                        dataJson = jsonObject.getJSONObject(DATA);
                    } else {
                        throw new JSONException("Server response illegal,result not found");
                    }
                    result = JsonParse.parse(dataJson, mResultClass, null);// 将json字符转换为泛型对象数据
                }
            } else {
                if (jsonObject.has(MSG)) {
                    errorMsg = jsonObject.getString(MSG);
                } else {
                    throw new JSONException("Server response illegal,msg not found");
                }
                // An error response may still carry data, which is parsed into the same result
                // class and returned alongside errorMsg.
                if (jsonObject.has(DATA)) {
                             JSONObject dataJson = jsonObject.getJSONObject(DATA);
                              result = JsonParse.parse(dataJson, mResultClass, null);
                         }
            }
        } else {
            throw new JSONException("Server response illegal,errorCode not found");
        }

        return result;
    }

    @Override
    public boolean isSuccess() {
        return errorCode == SUCCESS;
    }
}
