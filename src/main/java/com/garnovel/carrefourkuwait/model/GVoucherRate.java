package com.garnovel.carrefourkuwait.model;

/**
 * Voucher or coupon amount as it applies in one country of residence.
 */
public class GVoucherRate {

	private String countryId;

	private String amount;

	public String getCountryId() {
		return countryId;
	}

	public String getAmount() {
		return amount;
	}

}
