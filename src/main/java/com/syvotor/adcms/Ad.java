/*
 * Decides when to load and show one interstitial ad for the host screen, and posts each ad event
 * to a remote log. Each showAd call copies the last downloaded settings from net-prefixed
 * preference keys into local-prefixed ones. It may then start an asynchronous config download that
 * writes the net keys, and checks the daily cap, the delay since the first request and the gap
 * since the last showing, all read from the local keys. The listener shows the ad once it arrives
 * and posts every event; on presentation it also bumps today's count and the last display time.
 * All state lives in the default SharedPreferences, under keys prefixed with the ad ID.
 */
package com.syvotor.adcms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.galhttprequest.GalHttpRequest;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class Ad {
	// 最后一次展现广告的时间
	private final String LAST_DISPLAY_TIME = "last_display_time";
	// 首次请求展现广告的时间
	private final String FRIST_DIAPLAY_TIME = "frist_diaplay_time";
	// 今日展现次数
	private final String TODAY_DISPLAY_COUNT_KEY = "today_display_count";
	// 上次更新配置的时间
	private final String LAST_UPDATE_CONFIG_TIME = "last_update_config_time";
	// 配置：每天允许展现多少次
	private final String CONFIG_DAY_DISPLAY_COUNT_KEY = "config_day_display_count";
	// 配置：每次展现广告间隔多少秒
	private final String CONFIG_DISPLAY_INTERVAL = "config_display_interval";
	// 配置：第一次展现广告，距离功能使用多少秒
	private final String CONFIG_FRIST_DISPLAY_INTERVAL = "config_frist_display_interval";
	// 配置：配置多少秒更新一次
	private final String CONFIG_UPDATE_INTERVAL = "config_update_interval";
	// KEY：网络KEY
	private final String CONFIG_NET_KEY = "net";
	// KEY：本地KEY
	private final String CONFIG_LOCAL_KEY = "local";
	// KEY：广告KEY
	private final String AD_KEY_KEY = "ad_key";
	// KEY：间隔符
	private final String KEY_INTERVAL = "_";

	private String adID;
	private String className;
	private InterstitialAd interstitial;
	private Context ctx;
	/**
	 * Seconds since the epoch when the latest load began in showAd; logAction subtracts it to
	 * report how long after loading each event happened.
	 */
	private int adStartTime;
	private final String CONFIG_URL = "http://adserver.example/index.php?r=ad/ConfigAndKey";
	private final String LOG_URL = "http://adserver.example/index.php?r=adLog/Log";
	private final String ADMOB_ID_DEFAULT = "YOUR_ADMOB_ID";
	private final String JSON_STATUS = "status";

	/**
	 * ctx must be an Activity, because showAd casts it; its class name becomes the page value sent
	 * with both the config and the log requests.
	 */
	public Ad(Context ctx, String adID) {
		super();
		this.ctx = ctx;
		this.adID = adID;
		this.className = ctx.getClass().getName();
	}

	/**
	 * The net-to-local copy runs before the asynchronous download is started, so settings fetched
	 * by this call only take effect on the next call.
	 */
	public void showAd() {
		updateConfigForLocal();
		updateConfigForNet();
		//  如果第一次展现广告时间未被记录，则记录
		int fristTime = getIntValue(FRIST_DIAPLAY_TIME);
		if (fristTime == 0) {
			int now = (int) (System.currentTimeMillis() / 1000);
			setIntValue(FRIST_DIAPLAY_TIME, now);
		}
		//  判断时间间隔
		int configDayDisplayCount = getConfigDisplayCount();
		// A daily count of 0, which is the stored value before any successful download, blocks
		// every ad.
		if (configDayDisplayCount > 0) {
			int todayDisplayCount = getTodayDisplayCount();
			if (todayDisplayCount < configDayDisplayCount) {
				int fristDisplayInterval = getFristDisplayInterval();
				int configFristDisplayInterval = getConfigFristDisplayInterval();
				// With a configured first delay of 60, the first call records now and measures 0,
				// so nothing loads until a call made at least 60 seconds later.
				if (fristDisplayInterval >= configFristDisplayInterval) {
					int displayInterval = getDisplayInterval();
					int configDisplayInterval = getConfigDisplayInterval();

					// LAST_DISPLAY_TIME stays 0 until an ad is presented, so getTimeInterval
					// returns 0 and the second test lets the first showing through. With a 300
					// second gap and the last showing 120 seconds ago, nothing loads.
					if (displayInterval >= configDisplayInterval
							|| displayInterval <= 0) {
						// Create the interstitial.
						Activity activity = (Activity) ctx;
						String admobID=ADMOB_ID_DEFAULT;
						try {
							// The manifest meta-data entry AdmobID replaces the built-in ID, and a
							// non-empty downloaded ad key replaces both.
							ApplicationInfo info = ctx.getPackageManager()
									.getApplicationInfo(ctx.getPackageName(),
											PackageManager.GET_META_DATA);
							String ID = info.metaData != null ? info.metaData.getString("AdmobID") : null;
							if (ID != null) {
								admobID = ID;
							}
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
						String netAdmobId = getAdKey();
						if (netAdmobId != null && (!netAdmobId.equals(""))) {
							admobID = netAdmobId;
						}
						interstitial = new InterstitialAd(activity, admobID);
						// Create ad request.
						AdRequest adRequest = new AdRequest();
						// Begin loading your interstitial.
						AdmobListener adListener = new AdmobListener();
						interstitial.setAdListener(adListener);
						interstitial.loadAd(adRequest);
						// Recorded right after loadAd, so every later event is timed from this
						// load.
						adStartTime = (int) (System.currentTimeMillis() / 1000);
					}
				}
			}
		}
	}

	/**
	 * 获得第一次展现广告时间间隔
	 * 
	 * @return
	 */
	private int getFristDisplayInterval() {
		//  如果第一次展现广告时间未被记录，则记录
		int fristTime = getIntValue(FRIST_DIAPLAY_TIME);
		if (fristTime == 0) {
			int now = (int) (System.currentTimeMillis() / 1000);
			setIntValue(FRIST_DIAPLAY_TIME, now);
		}
		// Passing false only measures; the recorded first time is never moved forward, so this
		// interval keeps growing.
		return getTimeInterval(FRIST_DIAPLAY_TIME, false);
	}

	/**
	 * 配置：第一次时间展现广告间隔
	 * 
	 * @return
	 */
	private int getConfigFristDisplayInterval() {
		String key = localKey(CONFIG_FRIST_DISPLAY_INTERVAL);
		return getIntValue(key);
	}

	/**
	 * 配置：每次展现时间间隔
	 * 
	 * @return
	 */
	private int getConfigDisplayInterval() {
		String key = localKey(CONFIG_DISPLAY_INTERVAL);
		return getIntValue(key);
	}

	/**
	 * 获取今日展现次数
	 * 
	 * @return
	 */
	private int getTodayDisplayCount() {
		// The formatted day is part of the key, so the count starts again from 0 on each new day
		// without any reset, while the keys of earlier days stay in preferences.
		String key = this.getCurDayString() + KEY_INTERVAL
				+ TODAY_DISPLAY_COUNT_KEY;
		return getIntValue(key);
	}

	/**
	 * 把今天广告展现次数累加1
	 */
	private void setTodayDisplay() {
		// 更新为今日展现
		String key = this.getCurDayString() + KEY_INTERVAL
				+ TODAY_DISPLAY_COUNT_KEY;
		// Called only from onPresentScreen, so an ad that loads but is never presented does not
		// count toward the daily cap.
		int count = this.getTodayDisplayCount() + 1;
		setIntValue(key, count);
		// 更新最后一次展现时间
		int now = (int) (System.currentTimeMillis() / 1000);
		setIntValue(LAST_DISPLAY_TIME, now);
	}

	/**
	 * 配置：每天展现广告次数
	 * 
	 * @return
	 */
	private int getConfigDisplayCount() {
		String key = localKey(CONFIG_DAY_DISPLAY_COUNT_KEY);
		return getIntValue(key);
	}

	/**
	 * 获得广告ID KEY
	 * 
	 * @return
	 */
	private String getAdKey() {
		String key = localKey(AD_KEY_KEY);
		return getStringValue(key);
	}

	/**
	 * 配置：更新配置时间间隔
	 * 
	 * @return
	 */
	private int getConfigConfigUpdateInterval() {
		String key = localKey(CONFIG_UPDATE_INTERVAL);
		return getIntValue(key);
	}

	/**
	 * 配置距上次更新配置时间
	 * 
	 * @return
	 */
	private int getConfigUpdateInterval() {
		return getTimeInterval(LAST_UPDATE_CONFIG_TIME, false);
	}

	/**
	 * 获得时间间隔
	 * 
	 * @param key
	 *            间隔时间KEY
	 * @param isAutoLogTime
	 *            是否自动记录当前时间
	 * @return
	 */
	private int getTimeInterval(String key, boolean isAutoLogTime) {
		// A stored 0 means never recorded and yields 0, not seconds since the epoch; with true,
		// the current time is stored only after the old value has been read.
		int fristDisyPlayTime = getIntValue(key);
		int now = (int) (System.currentTimeMillis() / 1000);
		if (isAutoLogTime) {
			setIntValue(key, now);
		}
		int interAll = 0;
		if (fristDisyPlayTime != 0) {
			interAll = now - fristDisyPlayTime;
		}
		return interAll;
	}

	/**
	 * 获得展现时间间隔
	 * 
	 * @return
	 */
	private int getDisplayInterval() {
		return getTimeInterval(LAST_DISPLAY_TIME, false);
	}

	/**
	 * 标记：本地KEY
	 * 
	 * @param key
	 * @return
	 */
	private String localKey(String key) {
		// With ad ID a1, getIntValue turns CONFIG_DISPLAY_INTERVAL into
		// a1_local_config_display_interval.
		return CONFIG_LOCAL_KEY + KEY_INTERVAL + key;
	}

	/**
	 * 标记：网络KEY
	 * 
	 * @param key
	 * @return
	 */
	private String netKey(String key) {
		return CONFIG_NET_KEY + KEY_INTERVAL + key;
	}

	// /////////////////////网络配置更新///////////////////////////////////
	/**
	 * 从网络更新配置
	 */
	private void updateConfigForNet() {
		int interval = getConfigUpdateInterval();
		int configInterval = getConfigConfigUpdateInterval();
		// On the first call both values are 0, so 0 >= 0 starts a download; after that the
		// downloaded interval in seconds throttles it. The time is stored before the request is
		// sent, so a failed download still waits a full interval.
		if (interval >= configInterval) {
			// 更新最后一次更新配置时间
			int now = (int) (System.currentTimeMillis() / 1000);
			setIntValue(LAST_UPDATE_CONFIG_TIME, now);
			String url = CONFIG_URL + "&id=" + this.adID + "&packagename="
					+ MetaHelper.getAppName(this.ctx) + "&page="
					+ this.className + "&location="
					+ Locale.getDefault().getCountry() + "&phone_language="
					+ Locale.getDefault().getLanguage();
			GalHttpRequest request = GalHttpRequest.requestWithURL(this.ctx,
					url);
			// Only a response with status 0 writes the net keys. Any exception is swallowed and
			// leaves the previous net values in place; since fields are written one at a time, a
			// missing later field leaves the earlier ones updated.
			request.startAsynRequestString(new GalHttpRequest.GalHttpLoadTextCallBack() {

				@Override
				public void textLoaded(String text) {
					try {
						// 从网络解析配置值，并存入相应KEY
						JSONObject resultJSON = new JSONObject(text);
						if (resultJSON.has(JSON_STATUS)) {
							int status = resultJSON.getInt(JSON_STATUS);
							if (status == 0) {
								JSONObject data = resultJSON.getJSONObject("data");
								int fristDisplayInterval = data.getInt("first_request_interval");
								setIntValue(netKey(CONFIG_FRIST_DISPLAY_INTERVAL),fristDisplayInterval);

								int dayDisplayCount = data.getInt("day_display_num");
								setIntValue(netKey(CONFIG_DAY_DISPLAY_COUNT_KEY),dayDisplayCount);

								int displayInterval = data.getInt("request_interval");
								setIntValue(netKey(CONFIG_DISPLAY_INTERVAL),displayInterval);

								int configUpdate = data.getInt("update_config_interval");
								setIntValue(netKey(CONFIG_UPDATE_INTERVAL),configUpdate);

								String adKey = data.getString("ad_key");
								setStringValue(netKey(AD_KEY_KEY),adKey);
							}
						}
					} catch (Exception e) {

					}

				}

			});
		}
	}

	/**
	 * 记录用户行为
	 * 
	 * @param action
	 */
	private void logAction(String action) {
		int now = (int) (System.currentTimeMillis() / 1000);
		// Seconds between the start of the latest load and this event.
		int action_time = now - this.adStartTime;
		GalHttpRequest request = GalHttpRequest.requestWithURL(this.ctx,
				LOG_URL);
		request.setPostValueForKey("ad_id", this.adID);
		request.setPostValueForKey("package_name", MetaHelper
				.getAppName(this.ctx));
		request.setPostValueForKey("page_name", this.className);
		request.setPostValueForKey("phone_brand", MetaHelper.getPhoneBrand());
		request.setPostValueForKey("phone_model", MetaHelper.getPhoneModel());
		request.setPostValueForKey("phone_mac", MetaHelper
				.getMACAddress(this.ctx));
		request
				.setPostValueForKey("phone_location", Locale.getDefault()
						.getCountry());
		request.setPostValueForKey("phone_language", MetaHelper
				.getLanguage(this.ctx));
		request.setPostValueForKey("phone_timezone", String.valueOf(MetaHelper
				.getTimeZoneId(this.ctx)));
		request.setPostValueForKey("action_time", String.valueOf(action_time));
		request.setPostValueForKey("user_action", action);
		try {
			request.startAsynRequestString(new GalHttpRequest.GalHttpLoadTextCallBack() {

				@Override
				public void textLoaded(String text) {
					Log.d("", text);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/*************************** 广告回调开始 **************************/
	final String DISMISS = "1";
	/**
	 * Event codes sent as user_action, one for each listener callback.
	 */
	final String FAILED_RECEIVE = "2";
	final String LEAVE_APP = "3";
	final String PRESENT_SCREEN = "4";
	final String RECEIVE_AD = "5";

	/**
	 * Each callback posts its event code through logAction; the listener is attached to the
	 * interstitial in showAd before loading starts.
	 */
	class AdmobListener implements AdListener {

		@Override
		public void onDismissScreen(com.google.ads.Ad ad) {
			logAction(DISMISS);
		}

		@Override
		public void onFailedToReceiveAd(com.google.ads.Ad ad,
				AdRequest.ErrorCode error) {
			logAction(FAILED_RECEIVE);
		}

		@Override
		public void onLeaveApplication(com.google.ads.Ad ad) {
			logAction(LEAVE_APP);
		}

		@Override
		public void onPresentScreen(com.google.ads.Ad ad) {
			logAction(PRESENT_SCREEN);
			setTodayDisplay();
		}

		@Override
		public void onReceiveAd(com.google.ads.Ad ad) {
			// The ad is shown as soon as it arrives, and only then is receipt logged; presentation
			// itself is reported by onPresentScreen.
			interstitial.show();
			logAction(RECEIVE_AD);
		}
	}

	/*************************** 广告回调结束 **************************/

	/********************** 自定义SharedPreferences 开始 ************************/
	private void updateConfigForLocal() {
		// Copies every net value over its local one, including the 0 or empty defaults when
		// nothing has been downloaded yet, so local values always mirror the last download.
		updateValueNetToLocal(CONFIG_DAY_DISPLAY_COUNT_KEY);
		updateValueNetToLocal(CONFIG_DISPLAY_INTERVAL);
		updateValueNetToLocal(CONFIG_FRIST_DISPLAY_INTERVAL);
		updateValueNetToLocal(CONFIG_UPDATE_INTERVAL);
		updateStringValueNetToLocal(AD_KEY_KEY);
	}

	/**
	 * 从网络变量更新到本地变量
	 * 
	 * @param key
	 */
	private void updateValueNetToLocal(String key) {
		int netValue = getIntValue(netKey(key));
		setIntValue(localKey(key), netValue);
	}

	private void updateStringValueNetToLocal(String key) {
		String netValue = getStringValue(netKey(key));
		setStringValue(localKey(key), netValue);
	}

	/**
	 * Every key gets the ad ID as a prefix, so instances with different IDs keep separate settings
	 * and counters in one preferences file. A missing key reads as 0.
	 */
	private int getIntValue(String key) {
		key = this.adID + KEY_INTERVAL + key;
		SharedPreferences sPrefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		int count = sPrefs.getInt(key, 0);
		return count;
	}

	private void setIntValue(String key, int value) {
		key = this.adID + KEY_INTERVAL + key;
		SharedPreferences sPrefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		// commit writes synchronously, so the next getIntValue in the same call already sees the
		// new value.
		sPrefs.edit().putInt(key, value).commit();
	}

	private String getStringValue(String key) {
		key = this.adID + KEY_INTERVAL + key;
		SharedPreferences sPrefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		// A missing key reads as an empty string, which showAd treats like no downloaded ad key.
		String str = sPrefs.getString(key, "");
		return str;
	}

	private void setStringValue(String key, String value) {
		key = this.adID + KEY_INTERVAL + key;
		SharedPreferences sPrefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		sPrefs.edit().putString(key, value).commit();
	}

	/********************** 自定义SharedPreferences 结束 ************************/

	/********************** 时间获得开始 ***************************/
	/** 
	 * 获取当前日期 
	 *  
	 * @return 
	 */
	private String getCurDayString() {
		Date now = new Date();
		return dateToString(now);
	}
	/** 
	 * 日期格式化 
	 *  
	 * @param time 
	 * @return 
	 */
	@SuppressLint("SimpleDateFormat")
	private String dateToString(Date time) {
		// Formats in the device's default time zone, so the daily count rolls over at local
		// midnight.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String ctime = formatter.format(time);
		return ctime;
	}
	/********************** 时间获得结束 ***************************/
}
