package com.welvaza.model;

import com.google.gson.annotations.SerializedName;

/**
 * One promotion row; the file is a path on the service host.
 */
public class PromotionResponse {

	@SerializedName("promotion_title")
	private String title;

	/**
	 * A path, not a full address. The service host must be put in front before loading.
	 */
	@SerializedName("promotion_file")
	private String promotionFile;

	public String getTitle() {
		return title;
	}

	public String getPromotionFile() {
		return promotionFile;
	}
}
