/*
 * Performs blocking HTTP GET and POST requests with Apache HttpClient and returns the response
 * body as text, or null when encoding or I/O fails. Every request carries device headers read from
 * default shared preferences at call time, plus the push registration id from GCMRegistrar. Values
 * saved to those preferences therefore appear on the next call. POST sends the parameters as a
 * UTF-8 form body, and GET appends them to the URL as a query string. Calls block on the network,
 * which is why Helper.postId runs one inside an AsyncTask.
 */
package com.syravan.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * This handles/manages HTTP services. It handles the set up of headers,
 * user agent, http parameters
 */
public class ServiceHandler {
	public static final int GET = 1;
	public static final int POST = 2;

	private SharedPreferences prefs;
	private Context context;

	/**
	 * Preferences come from the application context. The given context is kept for the
	 * registration id lookup.
	 */
	public ServiceHandler(Context c) {
		this.context = c;
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context
				.getApplicationContext());
	}

	/**
	 * Makes service call
	 */
	public String makeServiceCall(String url, int method) {
		// Delegates with null params, so a POST has no body and a GET no query string.
		return makeServiceCall(url, method, null);
	}

	/**
	 * Makes service call with params
	 */
	public String makeServiceCall(String url, int method,
			List<NameValuePair> params) {
		// Each call has its own result, so calls running at the same time keep theirs.
		String response = null;

		try {
			// http client
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = null;

			// Agent
			httpClient.getParams().setParameter("http.useragent",
					System.getProperty("http.agent"));

			// Checking http request method type
			if (method == POST) {
				// The device headers below fall back to empty values when a preference is unset,
				// so each of them is sent on every request.
				HttpPost httpPost = new HttpPost(url);
				// Pragma
				httpPost.setHeader("Pragma", "no-cache");
				httpPost.setHeader("Cache-Control", "no-cache");

				// Device info into headers
				httpPost.setHeader("uuid", prefs.getString("uuid", ""));
				httpPost.setHeader("platform", prefs.getString("platform", ""));
				httpPost.setHeader("device_model",
						prefs.getString("device_model", ""));
				httpPost.setHeader("os_version",
						prefs.getString("os_version", ""));
				httpPost.setHeader("app_version",
						prefs.getString("app_version", ""));
				httpPost.setHeader("api_version",
						prefs.getString("api_version", ""));
				httpPost.setHeader("device_id", prefs.getString("device_id", ""));
				httpPost.setHeader("hardware_serial",
						prefs.getString("hardware_serial", ""));
				
				httpPost.setHeader("registration_id", 
				GCMRegistrar.getRegistrationId(this.context));

				// adding post params
				if (params != null) {
					httpPost.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
				}

				httpResponse = httpClient.execute(httpPost);
			} else if (method == GET) {
				// appending params to url
				if (params != null) {
					String paramString = URLEncodedUtils.format(params, "utf-8");
					// Example: params id=5 and q="a b" turn the url into url?id=5&q=a+b.
					url += "?" + paramString;
				}
				
				// request method is GET
				HttpGet httpGet = new HttpGet(url);
				httpGet.addHeader("Cache-Control", "max-age=0");
				// Pragma
				httpGet.setHeader("Pragma", "no-cache");
				httpGet.setHeader("Cache-Control", "no-cache");

				// Device info into headers
				httpGet.setHeader("uuid", prefs.getString("uuid", ""));
				httpGet.setHeader("platform", prefs.getString("platform", ""));
				httpGet.setHeader("device_model",
						prefs.getString("device_model", ""));
				httpGet.setHeader("os_version",
						prefs.getString("os_version", ""));
				httpGet.setHeader("app_version",
						prefs.getString("app_version", ""));
				httpGet.setHeader("api_version",
						prefs.getString("api_version", ""));
				httpGet.setHeader("device_id", prefs.getString("device_id", ""));
				httpGet.setHeader("hardware_serial",
						prefs.getString("hardware_serial", ""));
				
				// GCM registration token
				httpGet.setHeader("registration_id", 
						GCMRegistrar.getRegistrationId(this.context));
				
				httpResponse = httpClient.execute(httpGet);
				httpResponse.setHeader("Pragma", "no-cache");
				httpResponse.setHeader("Cache-Control", "no-cache");
			}
			HttpEntity httpEntity = httpResponse.getEntity();
			httpResponse.getStatusLine().getStatusCode();
			// The body is returned whatever the status code, so an error page comes back as text
			// rather than null.
			response = EntityUtils.toString(httpEntity);
			httpClient.getConnectionManager().shutdown();

		} catch (UnsupportedEncodingException e) {
			response = null;
		} catch (ClientProtocolException e) {
			response = null;
		} catch (IOException e) {
			response = null;
		}

		return response;

	}
}
