/*
 * Runs one HTTP request off the main thread and reports its result. doInBackground builds a
 * RequestContext from the helper's request and method, submits it, stores the session back on the
 * helper, and leaves the raw body in responseData, decrypting listed fields if needed. It returns
 * null on success or an error message on failure. onPostExecute then chooses between onComplete
 * with responseData and onError, based on that return value.
 */
package unnamed;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.branoro.msmartsdk.access.HttpRequestHelper;
import com.branoro.msmartsdk.access.cloud.JsonResolver;
import com.branoro.msmartsdk.access.cloud.request.RequestContext;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import java.util.Set;

import org.json.JSONObject;

/**
 * The raw AsyncTask type is used, so params and results are plain Objects, and the result is cast
 * back in onPostExecute.
 */
public final class HttpRequestTask extends AsyncTask {
  final HttpRequestHelper helper;
  final MSmartDataCallback callback;
  
  /**
   * Written by sendRequest on the worker thread and read in onPostExecute; it holds the body only
   * when the request succeeded.
   */
  String responseData;
  
  public HttpRequestTask(HttpRequestHelper helper, MSmartDataCallback callback)
  {
    
    this.helper = helper;
    this.callback = callback;    
  }
  
  @Override
  protected final Object doInBackground(Object[] params)
  {
    MSmartErrorMessage error = sendRequest();
    return error;
  }
  
  /**
   * Returning null means success; any non-null value is the error that onPostExecute will report.
   */
  private MSmartErrorMessage sendRequest()
  {
    JsonResolver resolver = new JsonResolver(Void.class);
    RequestContext context = new RequestContext(HttpRequestHelper.getRequest(helper), resolver, HttpRequestHelper.getMethod(helper));
    
    // The session is stored on the helper before it is read back, because every later step reads
    // the response through getSession(helper).
    HttpRequestHelper.assignSession(helper, context.submitRequest(null));
    if (HttpRequestHelper.getSession(helper).getResponse().isSuccess())
    {
      responseData = HttpRequestHelper.getSession(helper).getResponse().getRawData();
      
      // Decryption runs only when a decrypt map exists and the body is non-empty; otherwise the
      // raw body is passed on as is.
      if ((HttpRequestHelper.getDecryptTypes(helper) != null) && (!TextUtils.isEmpty(responseData)))
      {
        try {
          // Keys are cast to String. Each pass re-parses the current responseData, so decryptions
          // chain: with keys A and B, field A is decrypted first, and the result is then parsed
          // again to decrypt field B.
          for (String str : (Set<String>) HttpRequestHelper.getDecryptTypes(helper).keySet())
          {
            JSONObject _data = new JSONObject(responseData);
            responseData = HttpRequestHelper.decryptBodyField(helper, _data, str).toString();
          }
        }
        catch (Exception ex) {
          ex.printStackTrace();
          // Any failure in parsing or decryption, such as a body that is not a JSON object, turns
          // into an error built from codes 4355 and 4354 and the exception message.
          return new MSmartErrorMessage(4355, 4354, ex.getMessage(), null);
        }
      }     

      LogUtils.i(HttpRequestHelper.getLogTag(), "return data : " + this.responseData);
      return null;
    }
    
    LogUtils.i(HttpRequestHelper.getLogTag(), "return error : " + HttpRequestHelper.getSession(helper).getResponse().getCode() + " " + HttpRequestHelper.getSession(helper).getResponse().getResultCode() + " " + HttpRequestHelper.getSession(helper).getResponse().getMessage());
    
    // A failed response becomes an error carrying the response's code, result code and message.
    return new MSmartErrorMessage(HttpRequestHelper.getSession(helper).getResponse().getCode(),HttpRequestHelper.getSession(helper).getResponse().getResultCode(), HttpRequestHelper.getSession(helper).getResponse().getMessage(), null);
  }
  
  @Override
  protected final void onPostExecute(Object result)
  {
    MSmartErrorMessage error = (MSmartErrorMessage)result;
    // When callback is null, the result is dropped without notice.
    if (this.callback != null)
    {
      // A null result selects onComplete with responseData; anything else goes to onError.
      if (error != null) {
        this.callback.onError(error);
      } else {
        this.callback.onComplete(this.responseData);
      }
    }
  }
}
