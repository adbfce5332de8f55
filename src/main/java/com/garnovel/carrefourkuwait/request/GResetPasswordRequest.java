/*
 * Holds the card number, session id and password that Gson writes as the JSON body under the keys
 * cardnumber, uniquesessionid and password, next to anything GBaseRequestBean contributes.
 */
package com.garnovel.carrefourkuwait.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GResetPasswordRequest extends GBaseRequestBean {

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
	 * There are setters only, so nothing reads these fields except the serializer.
	 */
	public void setCardnumber(String cardnumber) {
		this.cardnumber = cardnumber;
	}

	public void setUniquesessionid(String uniquesessionid) {
		this.uniquesessionid = uniquesessionid;
	}

	public void setPassword(String password) {
		this.password = password;
	}

}
