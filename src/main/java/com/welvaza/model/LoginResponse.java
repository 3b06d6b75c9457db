/*
 * Gson builds this from the "user" object of a login or register reply, and the setters let other
 * code fill or update it field by field. Every field is a String, so ids and types stay as text. A
 * key the reply lacks leaves its field null.
 */
package com.welvaza.model;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user as login and register return it; the payment bridge fills it through the
 * setters.
 */
public class LoginResponse {

	@SerializedName("user_id")
	private String userId;

	@SerializedName("user_email")
	private String userEmail;

	@SerializedName("user_name")
	private String userName;

	@SerializedName("user_type")
	private String userType;

	@SerializedName("user_initial")
	private String userInitial;

	/**
	 * Payment-registration page for a newly registered user.
	 */
	@SerializedName("user_tokenurl")
	private String user_tokenurl;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserEmail() {
		return userEmail;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getUserInitial() {
		return userInitial;
	}

	public void setUserInitial(String userInitial) {
		this.userInitial = userInitial;
	}

	/**
	 * There is no setter for this field, so it only ever comes from a parsed reply.
	 */
	public String getUser_tokenurl() {
		return user_tokenurl;
	}
}
