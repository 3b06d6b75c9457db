package com.welvaza.model;

import com.google.gson.annotations.SerializedName;

/**
 * A country row; spinners show it through toString().
 */
public class CountryResponse {

	@SerializedName("country_id")
	private String countryId;

	@SerializedName("country_name")
	private String countryName;

	public String getCountryId() {
		return countryId;
	}

	@Override
	public String toString() {
		// Returns the raw name, which is null if the reply lacks country_name.
		return countryName;
	}
}
