package com.garnovel.carrefourkuwait.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Asks whether an account already exists for this mobile number or email.
 */
public class GValidateProfileRequest extends GBaseRequestBean {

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
