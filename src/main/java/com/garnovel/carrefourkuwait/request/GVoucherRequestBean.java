/*
 * Request body holding only the member's card number and session id, written by Gson under the
 * keys cardnumber and uniquesessionid; it has setters only.
 */
package com.garnovel.carrefourkuwait.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GVoucherRequestBean extends GBaseRequestBean {

	@Expose
	@SerializedName("cardnumber")
	private String cardnumber;

	@Expose
	@SerializedName("uniquesessionid")
	private String uniquesessionid;

	public void setCardnumber(String cardnumber) {
		this.cardnumber = cardnumber;
	}

	public void setUniquesessionid(String uniquesessionid) {
		this.uniquesessionid = uniquesessionid;
	}

}
