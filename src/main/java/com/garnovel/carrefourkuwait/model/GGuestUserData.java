package com.garnovel.carrefourkuwait.model;

/**
 * Body of profile/CreateGuestProfile, which registers the push token of a device without an
 * account.
 */
public class GGuestUserData {

	private String brand;

	private String source;

	private String deviceID;

	private String deviceType;

	private String language;

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

}
