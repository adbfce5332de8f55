/*
 * Request body that Gson serializes with four string keys: the voucher id, the sending and
 * receiving card numbers, and the session id; it has setters only.
 */
package com.garnovel.carrefourkuwait.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Moves one voucher from the card cardfrom to the group member card cardto.
 */
public class GShareVoucherRequestBean extends GBaseRequestBean {

	@Expose
	@SerializedName("cardfrom")
	private String cardfrom;

	@Expose
	@SerializedName("cardto")
	private String cardto;

	/**
	 * The id travels as a JSON string, so keep it as text even when it looks numeric.
	 */
	@Expose
	@SerializedName("voucherid")
	private String voucherid;

	@Expose
	@SerializedName("uniquesessionid")
	private String uniquesessionid;

	public void setCardfrom(String cardfrom) {
		this.cardfrom = cardfrom;
	}

	public void setCardto(String cardto) {
		this.cardto = cardto;
	}

	public void setVoucherid(String voucherid) {
		this.voucherid = voucherid;
	}

	public void setUniquesessionid(String uniquesessionid) {
		this.uniquesessionid = uniquesessionid;
	}

}
