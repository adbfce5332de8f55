package com.garnovel.carrefourkuwait.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Account lookup by mobile number or email; the one not given stays null.
 */
public class GForgotPasswordRequest extends GBaseRequestBean {

	@Expose
	@SerializedName("mobileno")
	private String mobileno;

	@Expose
	@SerializedName("emailid")
	private String emailid;

	public void setMobileno(String mobileno) {
		this.mobileno = mobileno;
	}

	public void setEmailid(String emailid) {
		this.emailid = emailid;
	}

}
