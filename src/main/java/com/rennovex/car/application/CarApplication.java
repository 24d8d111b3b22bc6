/*
 * Holds in-memory session state for the app (login flag, license key, user ID and User) behind
 * plain accessors. On start it clears the login flag and starts JPush in debug mode.
 */
package com.rennovex.car.application;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.rennovex.car.entity.user.User;

public class CarApplication extends Application {
	private boolean mLogin;
	private String licenseKey;
	private int userID;
	private User user;
	
	@Override
	public void onCreate() {
		super.onCreate();
		mLogin = false;
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this); 
	}
	public User getUser_2() {
		// With no User set, this returns a new empty one that is not stored, so edits to it are
		// lost.
		return user == null ? new User() : user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	@SuppressWarnings("unused")
	public boolean isLogin() {
		return mLogin;
	}

	public void setLogin(boolean mLogin) {
		this.mLogin = mLogin;
	}
	
	/**
	 * With no ID set, returns 0.
	 */
	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}
	public String getLicenseKey() {
		return licenseKey;
	}

	public void setLicenseKey(String licenseKey) {
		this.licenseKey = licenseKey;
	}
}
