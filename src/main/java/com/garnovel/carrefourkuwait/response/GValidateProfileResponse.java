package com.garnovel.carrefourkuwait.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Whether an account already exists for the mobile number or email sent.
 */
public class GValidateProfileResponse extends GBaseResponseBean {

	@Expose
	@SerializedName("IsUserExist")
	private boolean isUserExist;

	public boolean getIsUserExist() {
		return isUserExist;
	}

}
