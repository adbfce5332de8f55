/*
 * Holds one coupon as plain mutable fields, each with a getter and a setter, and no method here
 * validates, parses or converts a value. The two validity dates, the redemption date and the
 * available amount are kept as strings exactly as given, so any date comparison or amount
 * arithmetic must parse them first. The country field holds a single GVoucherRate object, not a
 * list.
 */
package com.garnovel.carrefourkuwait.model;

public class GCoupon {
	private String couponid;
	private String validfrom;
	private String validto;
	private String message;
	private String couponimageurl;
	/**
	 * Kept as text, so a caller that adds or compares amounts must parse it and handle a null or
	 * non-numeric value.
	 */
	private String availableamount;
	private String redemptiondate;
	/**
	 * A single GVoucherRate that stays null until the setter is called.
	 */
	private GVoucherRate applicablecountry;

	public String getCouponid() {
		return couponid;
	}

	public void setCouponid(String couponid) {
		this.couponid = couponid;
	}

	public String getValidfrom() {
		return validfrom;
	}

	public void setValidfrom(String validfrom) {
		this.validfrom = validfrom;
	}

	public String getValidto() {
		return validto;
	}

	public void setValidto(String validto) {
		this.validto = validto;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCouponimageurl() {
		return couponimageurl;
	}

	public void setCouponimageurl(String couponimageurl) {
		this.couponimageurl = couponimageurl;
	}

	public String getAvailableamount() {
		return availableamount;
	}

	public void setAvailableamount(String availableamount) {
		this.availableamount = availableamount;
	}

	public String getRedemptiondate() {
		return redemptiondate;
	}

	public void setRedemptiondate(String redemptiondate) {
		this.redemptiondate = redemptiondate;
	}

	public GVoucherRate getApplicablecountry() {
		return applicablecountry;
	}

	public void setApplicablecountry(GVoucherRate applicablecountry) {
		this.applicablecountry = applicablecountry;
	}

}
