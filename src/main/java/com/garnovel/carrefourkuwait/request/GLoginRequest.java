/*
 * Write-only login body: the app fills it through setters, and Gson reads the private fields by
 * reflection. The keys set here go out alongside the brand, source, language and status keys
 * inherited from GBaseRequestBean.
 */
package com.garnovel.carrefourkuwait.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Login body. The standard login fills mobileno, password and the device fields; the Facebook
 * login fills fbid and emailid instead.
 */
public class GLoginRequest extends GBaseRequestBean {

	@Expose
	@SerializedName("mobileno")
	private String mobileno;

	@Expose
	@SerializedName("password")
	private String password;

	@Expose
	@SerializedName("deviceid")
	private String deviceid;

	@Expose
	@SerializedName("osversion")
	private String osversion;

	@Expose
	@SerializedName("carrier")
	private String carrier;

	@Expose
	@SerializedName("model")
	private String model;

	@Expose
	@SerializedName("fbid")
	private String fbid;

	@Expose
	@SerializedName("emailid")
	private String emailid;

	public void setMobileno(String mobileno) {
		this.mobileno = mobileno;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public void setOsversion(String osversion) {
		this.osversion = osversion;
	}

	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setFbid(String fbid) {
		this.fbid = fbid;
	}

	public void setEmailid(String emailid) {
		this.emailid = emailid;
	}

}
