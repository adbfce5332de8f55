/*
 * Request body carrying a card number and a session id, each exposed to Gson under a lowercase key
 * equal to its field name, on top of whatever GBaseRequestBean contributes.
 */
package com.garnovel.carrefourkuwait.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GFetchProfileRequest extends GBaseRequestBean {

	@Expose
	@SerializedName("cardnumber")
	private String cardnumber;

	@Expose
	@SerializedName("uniquesessionid")
	private String uniquesessionid;

	public String getCardnumber() {
		return cardnumber;
	}

	public void setCardnumber(String cardnumber) {
		this.cardnumber = cardnumber;
	}

	public String getUniquesessionid() {
		return uniquesessionid;
	}

	public void setUniquesessionid(String uniquesessionid) {
		this.uniquesessionid = uniquesessionid;
	}
	
}
