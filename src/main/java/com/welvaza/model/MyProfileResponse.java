/*
 * Gson fills this read-only profile, and no setters exist, so screens can only read it. The phone
 * arrives as a country code beside the number. The card arrives as holder, number and expiry month
 * and year in separate strings, all kept as text as sent.
 */
package com.welvaza.model;

import com.google.gson.annotations.SerializedName;

/**
 * The profile that showProfile returns under the top-level "user" key.
 */
public class MyProfileResponse {

	@SerializedName("user_initial")
	private String userInitial;

	@SerializedName("user_name")
	private String userName;

	@SerializedName("user_email")
	private String userEmail;

	@SerializedName("user_country_code")
	private String mobileCode;

	@SerializedName("user_mobile")
	private String mobileNumber;

	@SerializedName("user_cc")
	private String creditCardNumber;

	@SerializedName("user_cc_name")
	private String cardHolderName;

	/**
	 * Month and year stay separate strings, and nothing here checks their range or format.
	 */
	@SerializedName("user_cc_month")
	private String expireMonth;

	@SerializedName("user_cc_year")
	private String expireYear;

	public String getUserInitial() {
		return userInitial;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserEmail() {
		return userEmail;
	}

	public String getMobileCode() {
		return mobileCode;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public String getCreditCardNumber() {
		return creditCardNumber;
	}

	public String getCardHolderName() {
		return cardHolderName;
	}

	public String getExpireMonth() {
		return expireMonth;
	}

	public String getExpireYear() {
		return expireYear;
	}
}
