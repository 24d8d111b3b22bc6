package com.rennovex.car.application;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.rennovex.car.entity.user.User;

import java.util.Random;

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
	/**
	 * When no user has been set, a new empty User is returned each call and not stored, so changes
	 * to it are lost.
	 */
	public User getUser_2() {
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
	 * With no ID set (0), every call returns a fresh random value in 0..999, so two calls can
	 * differ.
	 */
	public int getUserID() {
		return userID == 0 ? new Random().nextInt(1000) : userID;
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
