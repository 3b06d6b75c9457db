package com.welvaza.model;

import com.google.gson.annotations.SerializedName;

/**
 * Hourly hire settings: the rate per hour and a whole-number discount percentage.
 */
public class HohPriceOption {

	@SerializedName("price_per_hour")
	private float pricePerHour;

	/**
	 * A whole percentage: 10 means 10% off, not 0.1.
	 */
	@SerializedName("discount_rate")
	private int discountRate;

	public float getPricePerHour() {
		return pricePerHour;
	}

	public int getDiscountRate() {
		return discountRate;
	}
}
