/*
 * Mutable holder for a user's name, phone, email, account and sex, with plain getters and setters
 * and no validation.
 */
package com.rennovex.car.entity.user;

/**
 * 用户信息
 */
public class User {

	private String username;
	private String phone;
	private String email;
	private String account;
	private int sex;	// 0：男，其他：女

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	/**
	 * Callers should compare against 0, because every nonzero value counts as female rather than
	 * one fixed code.
	 */
	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
}
