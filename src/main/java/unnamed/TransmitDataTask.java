/*
 * Sends data to the app2base transmit endpoint as an AsyncTask. The network call runs in
 * doInBackground; onPostExecute then calls either onError or onComplete on the callback.
 * transmit() stores the returned data in resultData, and that field is read afterwards when the
 * result is null.
 */
package unnamed;

import android.os.AsyncTask;

import com.branoro.msmartsdk.BuildConfig;
import com.branoro.msmartsdk.access.ModelServerManager;
import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.cloud.JsonResolver;
import com.branoro.msmartsdk.access.cloud.request.RequestContext;
import com.branoro.msmartsdk.access.cloud.response.AppToBaseDataTransmitResult;
import com.branoro.msmartsdk.access.security.SecurityUtils;
import com.branoro.msmartsdk.common.network.http.HttpRequest;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import org.json.JSONException;
import org.json.JSONObject;

/* 用于传输数据到Cloud的任务。 */
public final class TransmitDataTask extends AsyncTask {

	final ModelServerManager serverManager;
	final String proType;
	final MSmartDataCallback callback;
	final String encryptedData;
	final String requestParams;
	final String host;
	final int port;

	/**
	 * This field is written in transmit() and read in onPostExecute. It is set only on a
	 * successful response.
	 */
	private String resultData;

	public TransmitDataTask(
			final ModelServerManager arg_serverManager,
			final MSmartDataCallback callback,
			final String requestParams,

			final String host,
			final int port,

			final String proType,
			final String encryptedData) {

		super();

		this.serverManager = arg_serverManager;
		this.callback = callback;
		this.requestParams = requestParams;
		this.host = host;
		this.port = port;
		this.proType = proType;
		this.encryptedData = encryptedData;
	}

	@Override
	protected final Object doInBackground(Object[] arrayOfObject) {

		return this.transmit();
	}

	@Override
	protected final void onPostExecute(Object obj) {

		// The background result is an error message or null. A null value means success, and
		// resultData then holds the returned data.
		MSmartErrorMessage res = (MSmartErrorMessage) obj;

		if (res != null) {
			this.callback.onError(res);
		}
		else {
			this.callback.onComplete(this.resultData);
		}
	}

	private MSmartErrorMessage transmit() {
		MSmartErrorMessage result = null;

		try {
			// requestParams must be a JSON object string. If parsing fails, a JSONException is
			// turned into an error with code -1 and the exception text.
			JSONObject jo = new JSONObject(this.requestParams);
			String parameters = Util.jsonObjectToAppendString(jo);

			HttpRequest httpRq;
			{
				String baseUrl = this.host;

				// The port is appended only when not using HTTPS and the port is above zero. For
				// example, host h with port 8080 over HTTP gives h:8080, while port 0 leaves h
				// unchanged.
				if (!BuildConfig.IS_USE_HTTPS && this.port > 0) {
					baseUrl += ":" + this.port;
				}
				String requestPath = "app2base/data/transmit";
				// The path with the appended query string is passed through the server manager's
				// parseRequestPath before the request is built.
				httpRq = new HttpRequest(
						baseUrl,
						this.serverManager.parseRequestPath(null, requestPath + "?" + parameters));
			}
			httpRq.addRequestParam("sessionId", SDKContext.getInstance().getSessionID());
			httpRq.addRequestParam("src", SDKContext.getInstance().getAppSrc());
			httpRq.addRequestParam("format", "2");
			httpRq.addRequestParam("stamp", this.serverManager.getTimestamp());
			httpRq.addRequestParam("proType", this.proType);
			{
				final String keyString = SDKContext.getInstance().getDataKey();
				// The data is encoded with encodeAES128 using the SDK data key before it is added
				// as the data parameter.
				String encryptedString = SecurityUtils.encodeAES128(this.encryptedData, keyString);
				httpRq.addRequestParam("data", encryptedString);
			}

			// request type: 1 over HTTP, 3 over HTTPS
			byte responseBuilder = 1;
			if (BuildConfig.IS_USE_HTTPS) {
				responseBuilder = 3;
			}

			RequestContext<AppToBaseDataTransmitResult> rq = new RequestContext<>(httpRq, new JsonResolver(AppToBaseDataTransmitResult.class), responseBuilder, this.requestParams);
			HttpSession session = rq.submitRequest(null);

			// A failed response is converted into an error message carrying its code, result code
			// and message, and resultData stays unset.
			if (session.getResponse().isSuccess()) {

				this.resultData = ((AppToBaseDataTransmitResult) session.getResponse().getResult()).getReturnData();
			}
			else {
				result = new MSmartErrorMessage(
						session.getResponse().getCode(),
						session.getResponse().getResultCode(),
						session.getResponse().getMessage(),
						null);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			result = new MSmartErrorMessage(-1, e.toString(), null);
		}

		return result;

	}
}
