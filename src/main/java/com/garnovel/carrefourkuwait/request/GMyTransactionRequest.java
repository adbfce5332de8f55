/*
 * Request body with the same two keys as GFetchProfileRequest, cardnumber and uniquesessionid,
 * both strings exposed to Gson.
 */
package com.garnovel.carrefourkuwait.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GMyTransactionRequest extends GBaseRequestBean {
	
	@Expose
	@SerializedName("cardnumber")
	private String cardnumber;
	
	@Expose
	@SerializedName("uniquesessionid")
	private String uniquesessionid;
	
	/**
	 * Runs only the GBaseRequestBean constructor, so both fields start null, and Gson omits null
	 * fields unless serializeNulls is enabled.
	 */
	public GMyTransactionRequest() {
		super();
	}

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
