/*
 * Stores the Play Store install referrer and later sends it with one install event over HTTPS GET.
 * parseReferrer is static and only writes the decoded referrer to private preferences, which the
 * task reads back when it builds the URL. createInstance must run before getInstance, which
 * otherwise returns null. The task reads the mode, coordinates and callback from the instance when
 * it runs, and reports its result on the main thread.
 */
package com.redrobotlabs.BILib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/** Logs the app's install to the BI server, with the install referrer that the Play Store broadcast. */
public class BIUtil {
	/**
	 * status is the HTTP code, or 0 when an IOException ended the request; in that case the
	 * exception's message takes the place of the body.
	 */
	public interface BILibCallback {
		void onRequestFailed(String errorMessage, int status);
		void onRequestSuccess(String serverResponse, int status);
	}
	
	private static final String REFERRER = "referrer";
	private static BIUtil s_instance;
	
	private final Context m_context;
	private final String m_gameToken;
	private final String m_devToken;
	private float m_lat;
	private float m_lon;
	private int m_mode;
	private BILibCallback m_callback;
	
	private BIUtil(Context context, String gameToken, String devToken) {
		// The application context lets the static singleton outlive the caller's activity.
		m_context = context.getApplicationContext();
		m_gameToken = gameToken;
		m_devToken = devToken;
	}
	
	public static void createInstance(Context context, String gameToken, String devToken) {
		s_instance = new BIUtil(context, gameToken, devToken);
	}
	
	public static BIUtil getInstance() {
		return s_instance;
	}
	
	public void setLatLon(float lat, float lon) {
		m_lat = lat;
		m_lon = lon;
	}
	
	public void setCallback(BILibCallback callback) {
		m_callback = callback;
	}
	
	/* mode 0 is the staging server, mode 1 the live one */
	public void setMode(int mode, String unityObject) {
		m_mode = mode;
	}
	
	public void performLogInstallRequest() {
		new LogInstallTask().execute();
	}
	
	/* Keeps the referrer of a Play Store INSTALL_REFERRER broadcast for the next install request. */
	public static void parseReferrer(Context context, Intent intent) {
		String referrer = intent.getStringExtra(REFERRER);
		if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction()) && referrer != null) {
			// Uri.decode turns utm_source%3Dads into utm_source=ads; another action or a missing
			// referrer extra leaves the stored value as it was.
			prefs(context).edit().putString(REFERRER, Uri.decode(referrer)).apply();
		}
	}
	
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("BIUtil", Context.MODE_PRIVATE);
	}
	
	private class LogInstallTask extends AsyncTask<Void, Void, Void> {
		private String m_body;
		private int m_status;
		
		@Override
		protected Void doInBackground(Void... none) {
			// mode 1 picks the live host and any other value the staging one; coordinates that
			// were never set go out as 0.0.
			Uri.Builder uri = new Uri.Builder().scheme("https")
					.authority(m_mode == 1 ? "bi.analytics.example" : "bi-stage.analytics.example")
					.path("/v1/track/")
					.appendQueryParameter("app_token", m_gameToken)
					.appendQueryParameter("type", "Install")
					.appendQueryParameter("ts", "" + System.currentTimeMillis() / 1000)
					.appendQueryParameter("nonce", "" + new Random().nextInt())
					.appendQueryParameter("lat", "" + m_lat)
					.appendQueryParameter("lon", "" + m_lon);
			// Read when the task runs; with nothing stored the parameter is left out.
			String referrer = prefs(m_context).getString(REFERRER, null);
			if (referrer != null) {
				uri.appendQueryParameter(REFERRER, referrer);
			}
			HttpGet request = new HttpGet(uri.build().toString());
			request.addHeader("X-R2-Developer", m_devToken);
			try {
				HttpResponse response = new DefaultHttpClient().execute(request);
				m_status = response.getStatusLine().getStatusCode();
				m_body = EntityUtils.toString(response.getEntity());
			} catch (IOException e) {
				m_status = 0;
				m_body = e.getMessage();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void none) {
			BILibCallback callback = m_callback;
			if (callback == null) {
				return;
			}
			// Integer division accepts 200 to 299: 204 / 100 is 2, while 401 and the 0 set on
			// IOException both fail.
			if (m_status / 100 == 2) {
				callback.onRequestSuccess(m_body, m_status);
			} else {
				callback.onRequestFailed(m_body, m_status);
			}
		}
	}
}
