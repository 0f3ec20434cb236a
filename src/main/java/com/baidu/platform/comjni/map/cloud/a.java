/*
 * Sends cloud map search, detail and reverse-geocoding requests over HTTP and passes the parsed
 * JSON results to the registered listener. Each public entry point stores the request kind in
 * field a and sets whether the token is added. It then builds the request URL with e and starts an
 * asynchronous GET with d, using a callback b bound to this object. On success the callback routes
 * the body to f on the main thread, which parses it according to the stored kind; on failure it
 * reports an empty result with a status code through the private a(int). The listener must be set
 * before any request, and responses are read using whichever kind was set last.
 */
package com.baidu.platform.comjni.map.cloud;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.cloud.CloudListener;
import com.baidu.mapapi.cloud.CloudRgcResult;
import com.baidu.mapapi.cloud.CloudSearchResult;
import com.baidu.mapapi.cloud.DetailSearchResult;
import com.baidu.mapapi.http.AsyncHttpClient;
import com.baidu.mapapi.http.HttpClient;
import com.baidu.platform.comjni.util.AppMD5;

import org.json.JSONException;
import org.json.JSONObject;

public class a implements ICloudCenter {

	private CloudListener b;

	String g;
	Handler f;
	private AsyncHttpClient e;

	// request type: 10001 search, 10002 detail, 10003 reverse geocoding
	private int a;
	// whether the auth token is appended to the url
	private boolean c;
	// whether the signature of the query is appended to the url
	private boolean d;

	public a() {
		c = true;
		d = true;
		f = new Handler(Looper.getMainLooper());
		e = new AsyncHttpClient();
	}

	/**
	 * Reports a failure by giving the listener an empty result of the current kind together with
	 * the status code. For example, -4 is sent when no auth token exists. For an unknown kind the
	 * listener is not called.
	 */
	private void a(int statusCode) {
		switch (a) {
		case 10001:
			CloudSearchResult searchResult = new CloudSearchResult();
			b.onGetSearchResult(searchResult, statusCode);
			break;
		case 10002:
			DetailSearchResult detailSearchResult = new DetailSearchResult();
			b.onGetDetailSearchResult(detailSearchResult, statusCode);
			break;
		case 10003:
			CloudRgcResult cloudRgcResult = new CloudRgcResult();
			b.onGetCloudRgcResult(cloudRgcResult, statusCode);
			break;
		default:
			break;
		}
	}

	static void access$4600(a client, int statusCode) {
		client.a(statusCode);
	}

	/**
	 * The callback uses this to decide whether to parse at once or post the work to the
	 * main-looper handler f.
	 */
	final boolean a() {
		return Looper.myLooper() == Looper.getMainLooper();
	}


	/**
	 * A null url, which is what e returns on failure, gives false and sends nothing.
	 */
	private boolean d(String url) {
		if(url == null) {
			return false;
		}

		e.get(url, new b(this));

		return true;
	}

	/**
	 * Returns null for null or empty input, and also when the token is missing, after the listener
	 * has already received status -4.
	 */
	private String e(String url) {
		if ((null == url) || (url.equals(""))) {
			return null;
		}

		Uri.Builder builder;
		String newUrl = url;
		String token = HttpClient.getAuthToken();
		if (null == token) {
			a(-4);
			return null;
		}

		if (c) {
			token = AppMD5.encodeUrlParamsValue(token);
			newUrl = newUrl + "&token=" + token;
		}
		newUrl = newUrl + HttpClient.getPhoneInfo();
		if (d) {
			// The sign is computed over the encoded query of the URL built so far, so it covers
			// the token and the phone info appended above.
			builder = Uri.parse(newUrl).buildUpon();
			Uri curUri = builder.build();
			String sign = AppMD5.getSignMD5String(curUri.getEncodedQuery());
			newUrl = newUrl + "&sign=" + sign;
		}
		return newUrl;
	}

	/**
	 * Malformed JSON is only logged, and the listener is not called. A parse error inside a result
	 * object is logged, and the partly filled result is still delivered with its own status.
	 */
	final void f(String response) {
		JSONObject json;
		try {
			json = new JSONObject(response);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		switch (a) {
			case 10001:
				CloudSearchResult searchResult = new CloudSearchResult();
				try {
					searchResult.parseFromJSON(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				b.onGetSearchResult(searchResult, searchResult.status);
				break;
			case 10002:
				DetailSearchResult detailSearchResult = new DetailSearchResult();
				try {
					detailSearchResult.parseFromJSON(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				b.onGetDetailSearchResult(detailSearchResult, detailSearchResult.status);
				break;
			case 10003:
				CloudRgcResult cloudRgcResult = new CloudRgcResult();
				try {
					cloudRgcResult.parseFromJSON(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				b.onGetCloudRgcResult(cloudRgcResult, cloudRgcResult.status);
				break;
			default:
				break;
		}
	}

	@Override
	public void a(CloudListener listener) {
		this.b = listener;
	}

	@Override
	public boolean a(String url) {
		// Search and detail requests leave the token out; only reverse geocoding sets c.
		a = 10001;
		c = false;
		String requestUrl = e(url);
		return d(requestUrl);
	}

	@Override
	public boolean b(String url) {
		a = 10002;
		c = false;
		String requestUrl = e(url);
		return d(requestUrl);
	}

	@Override
	public boolean c(String url) {
		a = 10003;
		c = true;
		String requestUrl = e(url);
		return d(requestUrl);
	}
}
