/*
 * Gson fills the order, route, time, driver and vehicle fields of one booking notice. Implementing
 * Serializable lets the whole notice ride in an intent extra, and every field is a String, int or
 * boolean, so nothing else needs to serialize.
 */
package com.welvaza.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A pushed booking notice, passed to Home in an intent. service_id and service_type arrive beside
 * the "service_message" object and are set after parsing it.
 */
public class GCMNotificationResponse implements Serializable {

	/**
	 * An explicit stream version. Without it Java derives one from the class shape, so any field
	 * change would stop an earlier serialized notice from loading.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Gson sets this only when the parsed object holds a service_id key. Otherwise it stays 0
	 * until setService_id is called.
	 */
	@SerializedName("service_id")
	private int service_id;

	/**
	 * False means the booking was rejected.
	 */
	@SerializedName("service_type")
	private boolean service_type;

	/**
	 * Each String field stays null when its key is absent from service_message, as model is in a
	 * message that leaves it out.
	 */
	@SerializedName("order_no")
	private String order_no;

	@SerializedName("from")
	private String from;

	@SerializedName("to")
	private String to;

	@SerializedName("date_time")
	private String dateTime;

	@SerializedName("driver_name")
	private String driverName;

	@SerializedName("contact")
	private String contact;

	@SerializedName("license_number")
	private String licenseNumber;

	@SerializedName("model")
	private String model;

	public int getService_id() {
		return service_id;
	}

	public void setService_id(int service_id) {
		this.service_id = service_id;
	}

	public boolean isService_type() {
		return service_type;
	}

	public void setService_type(boolean service_type) {
		this.service_type = service_type;
	}

	public String getOrder_no() {
		return order_no;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public String getDateTime() {
		return dateTime;
	}

	public String getDriverName() {
		return driverName;
	}

	public String getContact() {
		return contact;
	}

	public String getLicenseNumber() {
		return licenseNumber;
	}

	public String getModel() {
		return model;
	}
}
