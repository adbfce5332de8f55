package com.garnovel.carrefourkuwait.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One voucher from a GVoucherResponseBean list. Under Gson's default naming, each field without an
 * annotation maps to the JSON key spelled like the field name.
 */
public class GVoucher {
	private String voucherid;

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	private String validfrom;
	private String validto;
	private String message;
	/**
	 * voucherimageurl and imageurl are separate keys with separate accessors. Setting one leaves
	 * the other unchanged.
	 */
	private String voucherimageurl;
	private String imageurl;
	/**
	 * Amounts stay as text as received and must be parsed before any arithmetic.
	 */
	private String redeemedamount;
	private String availableamount;

	/**
	 * @return the redeemedamount
	 */
	public String getRedeemedamount() {
		return redeemedamount;
	}

	/**
	 * @param redeemedamount
	 *            the redeemedamount to set
	 */
	public void setRedeemedamount(String redeemedamount) {
		this.redeemedamount = redeemedamount;
	}

	private String redemptiondate;
	/**
	 * GCoupon holds a single GVoucherRate under the key applicablecountry, but this field is a
	 * list read from the key ApplicableCountry. Its accessors still use the lower-case spelling.
	 */
	@SerializedName("ApplicableCountry")
	@Expose
	private ArrayList<GVoucherRate> applicableCountry;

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

	public ArrayList<GVoucherRate> getApplicablecountry() {
		return applicableCountry;
	}

	public void setApplicablecountry(ArrayList<GVoucherRate> applicableCountry) {
		this.applicableCountry = applicableCountry;
	}

	/**
	 * @return the voucherid
	 */
	public String getVoucherid() {
		return voucherid;
	}

	/**
	 * @param voucherid
	 *            the voucherid to set
	 */
	public void setVoucherid(String voucherid) {
		this.voucherid = voucherid;
	}

	/**
	 * @return the validfrom
	 */
	public String getValidfrom() {
		return validfrom;
	}

	/**
	 * @param validfrom
	 *            the validfrom to set
	 */
	public void setValidfrom(String validfrom) {
		this.validfrom = validfrom;
	}

	/**
	 * @return the validto
	 */
	public String getValidto() {
		return validto;
	}

	/**
	 * @param validto
	 *            the validto to set
	 */
	public void setValidto(String validto) {
		this.validto = validto;
	}

	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @param message
	 *            the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * @return the voucherimageurl
	 */
	public String getVoucherimageurl() {
		return voucherimageurl;
	}

	/**
	 * @param voucherimageurl
	 *            the voucherimageurl to set
	 */
	public void setVoucherimageurl(String voucherimageurl) {
		this.voucherimageurl = voucherimageurl;
	}

}
