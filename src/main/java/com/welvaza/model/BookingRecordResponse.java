package com.welvaza.model;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the booking list; the detail is fetched by its id.
 */
public class BookingRecordResponse {

	@SerializedName("booking_id")
	private String id;

	@SerializedName("booking_eta")
	private String estimatedTimeOfArrival;

	/**
	 * Price and arrival time stay as the service's strings; nothing here parses them.
	 */
	@SerializedName("booking_price")
	private String price;

	@SerializedName("booking_district")
	private String districtName;

	public String getId() {
		return id;
	}

	public String getEstimatedTimeOfArrival() {
		return estimatedTimeOfArrival;
	}

	public String getPrice() {
		return price;
	}

	public String getDistrictName() {
		return districtName;
	}
}
