/*
 * Gson fills both fields from the district_id and district_name keys of a reply. A missing key
 * leaves its field null, and toString then returns null.
 */
package com.welvaza.model;

import com.google.gson.annotations.SerializedName;

/**
 * A district row; spinners show it through toString().
 */
public class DistrictResponse {

	@SerializedName("district_id")
	private String districtId;

	@SerializedName("district_name")
	private String districtName;

	public String getDistrictId() {
		return districtId;
	}

	public String getDistrictName() {
		return districtName;
	}

	@Override
	public String toString() {
		return districtName;
	}
}
