/*
 * Registers the device for GCM push and reports device details and push results to a remote server
 * by HTTP POST. register checks the device and manifest, then reads the stored registration ID. If
 * the ID is empty, it starts GCM registration with SENDER_ID. Otherwise, unless the device is
 * already marked as registered on the server, registerUserID runs registerToService on an
 * AsyncTask. A JSON reply whose status is zero or more marks the device as registered.
 * logPushResult posts push outcomes the same way, and the static task fields let onDestroy cancel
 * work that is still running.
 */
package com.google.android.gcm;

import android.content.Context;
import android.os.AsyncTask;

import com.galhttprequest.GalHttpRequest;
import com.syvotor.adcms.MetaHelper;

import org.json.JSONObject;

/**
 * Helper class used to communicate with the demo server.
 */
public final class ServerUtilities {

    /**
     * Sender ID passed to GCMRegistrar.register when no registration ID is stored yet.
     */
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Endpoint that receives the device details POST sent by registerToService; the next one
     * receives the push-result POST.
     */
    private static String serverUrl = "http://push.service.example/index.php?r=site/gcm";
    private static String serverLogUrl = "http://push.service.example/index.php?r=site/log";
    
	public static final String STATUS_RECIVIE_MSG_INSTALLED = "1001";//安装后提示
	public static final String STATUS_RECIVIE_MSG_NEW_APP = "1002";//更新后提示
	public static final String STATUS_CREATE_USERINFO = "1";//记录用户信息
	
	/**
	 * Shared key: the POST field name in the log request and the JSON field read from the
	 * registration reply.
	 */
	private static final String status = "status";
    /**
     * Register this account/device pair within the server.
     *
     */
	
	
	public static void register(Context context) {

		GCMRegistrar.checkDevice(context);
		GCMRegistrar.checkManifest(context);
		final String regId = GCMRegistrar.getRegistrationId(context);
		// An empty ID means GCM registration has not finished, so this call only starts it and
		// sends nothing to the server.
		if (regId.equals("")) {
			GCMRegistrar.register(context, SENDER_ID);
		} else {
			// With an ID in hand, skip the POST once an earlier server reply has marked the device
			// as registered.
			if (!GCMRegistrar.isRegisteredOnServer(context)) {
				registerUserID(context,regId);
			}
		}
	}
    
    /**
     * Cancels any task still running before GCMRegistrar releases its resources, so call this from
     * the owner's teardown.
     */
    public static void onDestroy(Context context) {
        if (mRegisterTask != null) {
        	mRegisterTask.cancel(true);
        }
        if (mreceivePushStatusTask != null) {
        	mreceivePushStatusTask.cancel(true);
        }
        GCMRegistrar.onDestroy(context);
    }
    
    /**
     * Each call replaces the reference, so only the latest task of each kind can be cancelled by
     * onDestroy.
     */
    private static AsyncTask<Void, Void, Void> mRegisterTask;
    private static AsyncTask<Void, Void, Void> mreceivePushStatusTask;
    static void registerUserID(final Context context, final String regId) {
    	mRegisterTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				registerToService(context,regId);
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				mRegisterTask = null;
			}
		};
		mRegisterTask.execute(null, null, null);
    }
    
	static void logPushResult(final Context context,final String userKeyID,final String contentID,final String pushFlag) {
    	mreceivePushStatusTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				logPushResultService(context,userKeyID,contentID,pushFlag);
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				mreceivePushStatusTask = null;
			}
		};
		mreceivePushStatusTask.execute(null, null, null);
    }
	
	/**
	 * Posts the user key, content ID and status flag, and starts the request without reading any
	 * reply.
	 */
	private static void logPushResultService(final Context context,final String userKeyID,final String contentID,final String pushFlag) {
		GalHttpRequest request = GalHttpRequest.requestWithURL(context, serverLogUrl);
		request.setPostValueForKey("user_key_id", userKeyID);
		request.setPostValueForKey("content_id", contentID);
		request.setPostValueForKey(status, pushFlag);
		request.startAsynchronous();
	}
    
	private static void registerToService(final Context context,final String regId) {
		
		GalHttpRequest request = GalHttpRequest.requestWithURL(context, serverUrl);
		
		request.setPostValueForKey("user_key", regId);
		request.setPostValueForKey("package_name", MetaHelper.getAppName(context));
		request.setPostValueForKey("app_version", String.valueOf(MetaHelper.getAppVersionCode(context)));
		request.setPostValueForKey("phone_brand", MetaHelper.getPhoneBrand());
		request.setPostValueForKey("phone_model", MetaHelper.getPhoneModel());
		request.setPostValueForKey("phone_imei", MetaHelper.getImei(context));
		request.setPostValueForKey("phone_imsi", MetaHelper.getImsi(context));
		request.setPostValueForKey("phone_mac", MetaHelper.getMACAddress(context));
		request.setPostValueForKey("os_version", MetaHelper.getOsVersion(context));
		request.setPostValueForKey("language", MetaHelper.getLanguage(context));
		request.setPostValueForKey("timezone", MetaHelper.getTimeZone(context));
		request.setPostValueForKey("timezone_id", String.valueOf(MetaHelper.getTimeZoneId(context)));
		
		// Only a JSON reply holding a status of zero or more marks the device as registered. For
		// example, {"status":0} marks it, while {"status":-1} or unparsable text leaves it
		// unmarked, so the next register call posts again.
		request.startAsynRequestString(new GalHttpRequest.GalHttpLoadTextCallBack() {
			@Override
			public void textLoaded(String text) {
				try{
					JSONObject resultJSON = new JSONObject(text);
					if (resultJSON.has(status)) {
						int flag = resultJSON.getInt(status);
						if (flag >= 0) {
							GCMRegistrar.setRegisteredOnServer(context, true);
						}
					}
				}catch (Exception e){}
			}
		});
	}
	    
    static void unregister(final Context context, final String regId) {
    	
    }

}
