/*
 * Adds one country id string to GBaseRequestBean, and unlike the other requests this field has no
 * @Expose or @SerializedName.
 */
package com.garnovel.carrefourkuwait.request;

public class GStoreRequest extends GBaseRequestBean {
 private String countryid;

public String getCountryid() {
	return countryid;
}

public void setCountryid(String countryid) {
	this.countryid = countryid;
}
}
