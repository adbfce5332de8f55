/*
 * Card number, session id and password identify the member; Gson writes them, with the new contact
 * value, under the keys shown.
 */
package com.garnovel.carrefourkuwait.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Changes either the email (emailid) or the mobile number (mobileno); the other stays null.
 */
public class GUpdateEmailMobileRequest extends GBaseRequestBean {

	@Expose
	@SerializedName("cardnumber")
	private String cardnumber;

	@Expose
	@SerializedName("uniquesessionid")
	private String uniquesessionid;

	@Expose
	@SerializedName("password")
	private String password;

	/**
	 * With Gson's default settings a null field is left out of the JSON, so the contact key that
	 * is not being changed is simply absent from the body.
	 */
	@Expose
	@SerializedName("emailid")
	private String emailid;

	@Expose
	@SerializedName("mobileno")
	private String mobileno;

	public void setCardnumber(String cardnumber) {
		this.cardnumber = cardnumber;
	}

	public void setUniquesessionid(String uniquesessionid) {
		this.uniquesessionid = uniquesessionid;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setEmailid(String emailid) {
		this.emailid = emailid;
	}

	/**
	 * This is the only getter in the class, so the mobile number is the one value that can be read
	 * back before sending.
	 */
	public String getMobileno() {
		return mobileno;
	}

	public void setMobileno(String mobileno) {
		this.mobileno = mobileno;
	}

}
