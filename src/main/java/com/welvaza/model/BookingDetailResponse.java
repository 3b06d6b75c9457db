/*
 * Holds the details of one booking as Gson decodes them from a JSON object. Each field is bound to
 * a JSON key by its @SerializedName, so Gson sets the private fields directly, and the getters and
 * setters only read and write them. Every value is kept as a String, counts and amounts included,
 * so callers parse numbers themselves. A key missing from the JSON leaves its field null.
 */
package com.welvaza.model;

import com.google.gson.annotations.SerializedName;

public class BookingDetailResponse {
	
	/**
	 * The annotation sets the JSON key, not the field name. A field can be renamed freely, but
	 * changing the string stops Gson from filling it.
	 */
	@SerializedName("booking_id")
	private String bookingID;
	
	@SerializedName("booking_passenger_initial")
	private String passengerInitial;
	
	@SerializedName("booking_passenger_name")
	private String passengerName;
	
	@SerializedName("booking_eta")
	private String ETA;
	
	@SerializedName("booking_district")
	private String district;
	
	@SerializedName("booking_location")
	private String location;
	
	@SerializedName("booking_contact_no")
	private String contactNumber;
	
	@SerializedName("booking_email")
	private String email;
	
	/**
	 * Passenger and luggage counts stay as text, so an empty or non-numeric value from the server
	 * passes through as it came.
	 */
	@SerializedName("booking_no_of_passenger")
	private String NoOfPassengers; 
	
	@SerializedName("booking_no_of_luggage")
	private String NoOfLuggage;
	
	/**
	 * bookingAmount, paidAmount, discount and price are separate strings. No field here is
	 * computed from another, so any total must be worked out by the caller.
	 */
	@SerializedName("booking_amount")
	private String bookingAmount;
	
	/**
	 * Pick-up date and time arrive as one string in whatever format the server sends, and nothing
	 * here parses it.
	 */
	@SerializedName("booking_pickupdatetime")
	private String pickUpDateAndTime;
	
	@SerializedName("booking_noofhours")
	private String noOfHours;
	
	@SerializedName("booking_paidamount")
	private String paidAmount;
	
	@SerializedName("booking_discount")
	private String discount;
	
	/**
	 * The from and to fields hold the origin and destination country, district and address. They
	 * are kept apart from the district and location fields above.
	 */
	@SerializedName("booking_from_country")
	private String fromCountry;
	
	@SerializedName("booking_from_district")
	private String fromDistrict;
	
	@SerializedName("booking_from_address")
	private String fromAddress;
	
	@SerializedName("booking_to_country")
	private String toCountry;
	
	@SerializedName("booking_to_district")
	private String toDistrict;
	
	@SerializedName("booking_to_address")
	private String toAddress;
	
	@SerializedName("booking_price")
	private String price;
	
	@SerializedName("booking_reference_no")
	private String bookingReferenceNo;
	
	@SerializedName("booking_pickuppoint")
	private String pickUpPoint;

	public String getBookingID() {
		return bookingID;
	}

	public void setBookingID(String bookingID) {
		this.bookingID = bookingID;
	}
	
	public String getPassengerInitial() {
		return passengerInitial;
	}

	public void setPassengerInitial(String passengerInitial) {
		this.passengerInitial = passengerInitial;
	}

	public String getPassengerName() {
		return passengerName;
	}

	public void setPassengerName(String passengerName) {
		this.passengerName = passengerName;
	}

	public String getETA() {
		return ETA;
	}

	/**
	 * The parameter is spelled eTA so it differs from the capitalised field, which lets the
	 * assignment leave out this.
	 */
	public void setETA(String eTA) {
		ETA = eTA;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getContactNumber() {
		return contactNumber;
	}

	public void setContactNumber(String contactNumber) {
		this.contactNumber = contactNumber;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getNoOfPassengers() {
		return NoOfPassengers;
	}

	/**
	 * As with ETA, the lower-case parameter differs from the capitalised field, so no this is
	 * needed here or in setNoOfLuggage.
	 */
	public void setNoOfPassengers(String noOfPassengers) {
		NoOfPassengers = noOfPassengers;
	}

	public String getNoOfLuggage() {
		return NoOfLuggage;
	}

	public void setNoOfLuggage(String noOfLuggage) {
		NoOfLuggage = noOfLuggage;
	}

	public String getBookingAmount() {
		return bookingAmount;
	}

	public void setBookingAmount(String bookingAmount) {
		this.bookingAmount = bookingAmount;
	}

	public String getPickUpDateAndTime() {
		return pickUpDateAndTime;
	}

	public void setPickUpDateAndTime(String pickUpDateAndTime) {
		this.pickUpDateAndTime = pickUpDateAndTime;
	}

	public String getPickUpPoint() {
		return pickUpPoint;
	}

	public void setPickUpPoint(String pickUpPoint) {
		this.pickUpPoint = pickUpPoint;
	}

	public String getNoOfHours() {
		return noOfHours;
	}

	public void setNoOfHours(String noOfHours) {
		this.noOfHours = noOfHours;
	}

	public String getPaidAmount() {
		return paidAmount;
	}

	public void setPaidAmount(String paidAmount) {
		this.paidAmount = paidAmount;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getFromCountry() {
		return fromCountry;
	}

	public void setFromCountry(String fromCountry) {
		this.fromCountry = fromCountry;
	}

	public String getFromDistrict() {
		return fromDistrict;
	}

	public void setFromDistrict(String fromDistrict) {
		this.fromDistrict = fromDistrict;
	}

	public String getFromAddress() {
		return fromAddress;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	public String getToCountry() {
		return toCountry;
	}

	public void setToCountry(String toCountry) {
		this.toCountry = toCountry;
	}

	public String getToDistrict() {
		return toDistrict;
	}

	public void setToDistrict(String toDistrict) {
		this.toDistrict = toDistrict;
	}

	public String getToAddress() {
		return toAddress;
	}

	public void setToAddress(String toAddress) {
		this.toAddress = toAddress;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getBookingReferenceNo() {
		return bookingReferenceNo;
	}

	public void setBookingReferenceNo(String bookingReferenceNo) {
		this.bookingReferenceNo = bookingReferenceNo;
	}
}
