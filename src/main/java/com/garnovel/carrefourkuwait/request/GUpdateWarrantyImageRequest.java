/*
 * Request body of five strings, a card number, an image URL, an invoice id, a line number and a
 * session id, each sent under a lowercase key matching its field name. No value is checked or
 * converted here. The invoiceid and lineno keys are the same two that each GMyWarrantyResponse row
 * carries, so a row read there can supply both.
 */
package com.garnovel.carrefourkuwait.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GUpdateWarrantyImageRequest extends GBaseRequestBean {
	@Expose
	@SerializedName("cardnumber")
	private String cardnumber;
	@Expose
	@SerializedName("imageurl")
	private String imageurl;

	@Expose
	@SerializedName("invoiceid")
	private String invoiceid;

	/**
	 * Kept as a string, so a value from GMyWarrantyData.getLineno passes straight to setLineno
	 * without conversion.
	 */
	@Expose
	@SerializedName("lineno")
	private String lineno;

	@Expose
	@SerializedName("uniquesessionid")
	private String uniquesessionid;

	/**
	 * Calls only the GBaseRequestBean constructor, so all five fields start null until set.
	 */
	public GUpdateWarrantyImageRequest() {
		super();
	}

	public String getCardnumber() {
		return cardnumber;
	}

	public void setCardnumber(String cardnumber) {
		this.cardnumber = cardnumber;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public String getInvoiceid() {
		return invoiceid;
	}

	public void setInvoiceid(String invoiceid) {
		this.invoiceid = invoiceid;
	}

	public String getLineno() {
		return lineno;
	}

	public void setLineno(String lineno) {
		this.lineno = lineno;
	}

	public String getUniquesessionid() {
		return uniquesessionid;
	}

	public void setUniquesessionid(String uniquesessionid) {
		this.uniquesessionid = uniquesessionid;
	}
}
