/*
 * Process-wide cache of session, user and payment settings that lazily falls back to
 * SharedPreferences. Most getters fill an empty field from the stored value on first use and keep
 * it; an empty stored value leaves the field empty, so the read repeats on the next call. Setters
 * only change memory, not the stored values. getMap assembles the common request parameters from
 * this class and XCKConfigure.
 */
package com.lantetia.tirisfirebasesdk.module.config;

import android.text.TextUtils;

import com.lantetia.tirisfirebasesdk.module.login.utils.SharedPreferencesUtil;
import com.lantetia.tirisfirebasesdk.module.login.utils.logs.GCLogger;

import java.util.HashMap;
import java.util.Map;

public class CommonParameter {


	static CommonParameter mCommonParameter;
	private String session;
	private String uid;
	private int payType;
	private String returnUrl = "";
	private String payView;
	private String requestCountry = "";
	private int lvLimit = 0;
	private int is_log;

	private CommonParameter() {
	}

	public static CommonParameter getInstance() {
		if (mCommonParameter == null) {
			synchronized (CommonParameter.class) {
				if (mCommonParameter == null) {
					mCommonParameter = new CommonParameter();
				}
			}
		}
		return mCommonParameter;
	}

	public void setSession(String session) {
		this.session = session;
	}

	/**
	 * Returns the stored pay_type only when the last reported game level (lv_limit_old, written by
	 * XCKConfigure.gameEvent) exceeds the stored lv_limit; otherwise 1. Example: old 12 and server
	 * 10 set lvLimit to 1 and return the stored pay type; old 5 and server 10 keep lvLimit 0,
	 * return 1, and recheck on the next call. Once lvLimit is 1 it stays 1 for the process.
	 */
	public int getPayType() {
		// 0 means not loaded yet; a missing key loads 1.
		if(payType==0){

			payType = SharedPreferencesUtil.getInt("pay_type",1);
		}
		if(lvLimit==0){
			int old = SharedPreferencesUtil.getInt("lv_limit_old",0);
			int server = SharedPreferencesUtil.getInt("lv_limit",0);
			if(old > server) lvLimit = 1;
		}
		if(lvLimit == 1){
			return payType;
		}
		return 1;
	}
	// userID
	private String userID;
	public String getSession() {
		if (TextUtils.isEmpty(session)) {

			session = SharedPreferencesUtil.getString("session","", XCKConfigure.getIntance().getContext());
		}
		GCLogger.debug(session + "");
		return session;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getUserID() {
		if (TextUtils.isEmpty(userID)) {

			userID = SharedPreferencesUtil.getString("userID","", XCKConfigure.getIntance().getContext());
		}
		GCLogger.debug(userID + "");
		return userID;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUid() {
		if (TextUtils.isEmpty(uid)) {

			uid = SharedPreferencesUtil.getString("uid","", XCKConfigure.getIntance().getContext());
		}
		GCLogger.debug(uid + "");
		return uid;
	}

	public String getPayView() {
		if (TextUtils.isEmpty(payView)) {

			payView = SharedPreferencesUtil.getString("payview","");
		}
		GCLogger.debug(payView + "");
		return payView;
	}

	public String getReturnUrl() {
		if (TextUtils.isEmpty(returnUrl)) {

			returnUrl = SharedPreferencesUtil.getString("return_url","");
		}
		GCLogger.debug(returnUrl + "");
		return returnUrl;
	}

	public String getCountry() {
		//requestCountry
		if (TextUtils.isEmpty(requestCountry)) {

			requestCountry = SharedPreferencesUtil.getString("request_country","");
		}
		GCLogger.debug(requestCountry + "");
		return requestCountry;
	}

	public int getIsLog() {
		// Re-read on every call, unlike the other getters, so a changed preference applies at
		// once; a missing value defaults to 1, which enables UDP messages.
		is_log =  SharedPreferencesUtil.getInt("is_log",1);
		GCLogger.debug(is_log + "");
		return is_log;
	}

	public Map<String, Object> getMap() {
		Map<String, Object> params = new HashMap<>();
		params.put("project_id", XCKConfigure.getIntance().getProjectId());
		params.put("app_id", XCKConfigure.getIntance().getAppId());
		params.put("imei", XCKConfigure.getIntance().getAdvertId());
		params.put("version", "1.0.20");
		// Session and user_id are added only as a pair; if either is empty both are left out.
		if (!TextUtils.isEmpty(getSession()) && !TextUtils.isEmpty(getUserID())) {
			params.put("session", getSession());
			params.put("user_id", getUserID());
		}
		return params;
	}


}
