/*
 * Reports this device's push registration id to the server and records the outcome locally through
 * GCMRegistrar.
 */
package com.syravan.gcm.utils;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;
import com.syravan.api.Api;
import com.syravan.utils.ServiceHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/** Tells the app's server about this device's push registration. Not for the UI thread. */
public final class ServerUtilities {

	public static void register(Context context, String regId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("regId", regId));
		// The device is marked as registered on the server only when the call returned a reply.
		if (new ServiceHandler(context).makeServiceCall(Api.URL_GCM, ServiceHandler.POST, params) != null)
			GCMRegistrar.setRegisteredOnServer(context, true);
	}

	public static void unregister(Context context, String regId) {
		// Unregistering only clears the local flag; no request is sent.
		GCMRegistrar.setRegisteredOnServer(context, false);
	}
}
