package com.galmevel.android;

import android.app.Activity;

import com.redrobotlabs.BILib.BIUtil;

public class BIWorker implements BIUtil.BILibCallback {
	private Activity m_activity;
	private boolean m_success;
	private boolean m_started;
	
	public BIWorker(Activity activity) {
		m_activity = activity;
		m_success = false;
		m_started = false;
	}
	
	public void doLog() {
		//if we "failed" let's try again!
		if (m_started && !m_success) {
			// This runs only after startup and while no success callback has arrived, which
			// includes when no reply has come back yet.
			BIUtil.getInstance().performLogInstallRequest();
		}
	}
	
	//BILibCallback interface
	@Override
	public void onRequestFailed(String errorMessage, int status) {
		m_success = false;
	}
	
	@Override
	public void onRequestSuccess(String serverResponse, int status) {
		m_success = true;
	}
	
	public void shutdown() {
		//this class is basically over, turn off the callback so we can be collected
		if (m_started) {
			// Only clear the callback if startup registered this worker.
			BIUtil.getInstance().setCallback(null);
		}
		m_started = false;
	}
	
	/*
	 * Creates the BI instance, registers this worker as its callback and
	 * selects mode 0 (staging) or mode 1 (live).
	 */
	public void startup(String gameToken, String devToken, String unityObject, boolean useStaging, float lat, float lon) {
		// The instance must exist before the getInstance calls below.
		BIUtil.createInstance(m_activity, gameToken, devToken);
		
		BIUtil.getInstance().setLatLon(lat, lon);
		BIUtil.getInstance().setCallback(this);
		if (useStaging) {
			BIUtil.getInstance().setMode(0, unityObject);
		} else {
			BIUtil.getInstance().setMode(1, unityObject);
		}
		
		// This is set last so that doLog and shutdown act only once the callback is registered.
		m_started = true;
	}
}
