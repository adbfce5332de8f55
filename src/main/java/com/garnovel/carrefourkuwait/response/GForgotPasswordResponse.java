package com.garnovel.carrefourkuwait.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Result of the account lookup. When the user exists, cardnumber, emailid and name address the
 * reset mail.
 */
public class GForgotPasswordResponse extends GBaseResponseBean {

	@Expose
	@SerializedName("IsUserExist")
	private boolean isUserExist;

	@Expose
	@SerializedName("cardnumber")
	private String cardnumber;

	@Expose
	@SerializedName("emailid")
	private String emailid;

	@Expose
	@SerializedName("name")
	private String name;

	public boolean getIsUserExist() {
		return isUserExist;
	}

	public String getCardnumber() {
		return cardnumber;
	}

	public String getEmailid() {
		return emailid;
	}

	public String getName() {
		return name;
	}

}
