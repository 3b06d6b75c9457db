/*
 * Top-level envelope that Gson decodes from a service reply. It carries a boolean status and a
 * status code, plus whichever payload that call returns: a nested ResponseDataList, a user
 * profile, a price, a discount, a paid amount, a card type or a payment URL. Fields whose keys are
 * absent stay null, so a reader checks isStatus and reads only the parts its call fills.
 */
package com.welvaza.model;

import com.google.gson.annotations.SerializedName;

public class ResponseHandler {

	/**
	 * This is a primitive boolean, so a reply without the key reads as false and falls into the
	 * status-code handling.
	 */
	@SerializedName("status")
	private boolean status;

	@SerializedName("status_code")
	private String statusCode;

	@SerializedName("response")
	private ResponseDataList response;

	@SerializedName("user")
	private MyProfileResponse myProfileResponse;

	/**
	 * The JSON keys price and discount map to the adhoc-point fields, so these Java names differ
	 * from their keys.
	 */
	@SerializedName("price")
	private String priceForAdhocPoint;

	@SerializedName("card_type")
	private String creditCardType;

	@SerializedName("discount")
	private String discountForAdhocPoint;

	@SerializedName("paid_amount")
	private String paidAmount;

	@SerializedName("url")
	private String paymentUrl;

	public String getPaymentUrl() {
		return paymentUrl;
	}

	public void setPaymentUrl(String paymentUrl) {
		this.paymentUrl = paymentUrl;
	}

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public ResponseDataList getResponse() {
		return response;
	}

	public void setResponse(ResponseDataList response) {
		this.response = response;
	}

	public String getPriceForAdhocPoint() {
		return priceForAdhocPoint;
	}

	public void setPriceForAdhocPoint(String priceForAdhocPoint) {
		this.priceForAdhocPoint = priceForAdhocPoint;
	}

	public String getCreditCardType() {
		return creditCardType;
	}

	public void setCreditCardType(String creditCardType) {
		this.creditCardType = creditCardType;
	}

	public String getDiscountForAdhocPoint() {
		return discountForAdhocPoint;
	}

	public void setDiscountForAdhocPoint(String discountForAdhocPoint) {
		this.discountForAdhocPoint = discountForAdhocPoint;
	}

	public String getPaidAmount() {
		return paidAmount;
	}

	public void setPaidAmount(String paidAmount) {
		this.paidAmount = paidAmount;
	}

	public MyProfileResponse getMyProfileResponse() {
		return myProfileResponse;
	}

	public void setMyProfileResponse(MyProfileResponse myProfileResponse) {
		this.myProfileResponse = myProfileResponse;
	}
}
