/*
 * Gson maps the keys of the reply's "response" object onto these fields. Any key a reply lacks
 * leaves its field null, so a caller reads the getter for its own call and must expect null
 * elsewhere. The list keys become Gson-built element lists, while "booking" gives one detail
 * object and "bookings" gives the rows whose ids fetch it.
 */
package com.welvaza.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The "response" object of a service reply. Each call fills only its own members.
 */
public class ResponseDataList {

	@SerializedName("user")
	private LoginResponse loginResponse;

	@SerializedName("about_us")
	private String aboutUs;

	@SerializedName("contact_us")
	private String contactUs;

	@SerializedName("service")
	private String service;

	@SerializedName("privacy")
	private String privacy;

	@SerializedName("promotions")
	private List<PromotionResponse> promotions;

	@SerializedName("banner_image")
	private String bannerImage;

	@SerializedName("bookings")
	private List<BookingRecordResponse> bookingRecords;

	/**
	 * BookingDetailResponse is a single object, unlike the list under "bookings".
	 */
	@SerializedName("booking")
	private BookingDetailResponse bookingDetail;

	@SerializedName("countries")
	private List<CountryResponse> countries;

	@SerializedName("districts")
	private List<DistrictResponse> districts;

	/**
	 * A free-text message from the service, separate from content strings such as about_us and
	 * privacy.
	 */
	@SerializedName("message")
	private String message;

	/**
	 * An object with a float hourly rate and an int percentage, parsed by HohPriceOption.
	 */
	@SerializedName("hoh_price_option")
	private HohPriceOption hohPriceOption;

	public LoginResponse getLoginResponse() {
		return loginResponse;
	}

	public String getAboutUs() {
		return aboutUs;
	}

	public String getContactUs() {
		return contactUs;
	}

	public String getService() {
		return service;
	}

	public String getPrivacy() {
		return privacy;
	}

	public List<PromotionResponse> getPromotions() {
		return promotions;
	}

	public String getBannerImage() {
		return bannerImage;
	}

	public List<BookingRecordResponse> getBookingRecords() {
		return bookingRecords;
	}

	public BookingDetailResponse getBookingDetail() {
		return bookingDetail;
	}

	public List<CountryResponse> getCountries() {
		return countries;
	}

	public List<DistrictResponse> getDistricts() {
		return districts;
	}

	public String getMessage() {
		return message;
	}

	public HohPriceOption getHohPriceOption() {
		return hohPriceOption;
	}
}
