package com.garnovel.carrefourkuwait.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Sends two different card numbers, membercardnumber and admincardnumber, as separate keys
 * alongside uniquesessionid. Swapping the setters sends each card under the other's key.
 */
public class GUpdateMemberStatusRequest extends GBaseRequestBean {

	@Expose
	@SerializedName("uniquesessionid")
	private String uniquesessionid;

	@Expose
	@SerializedName("membercardnumber")
	private String membercardnumber;
	
	@Expose
	@SerializedName("admincardnumber")
	private String admincardnumber;
	
	/**
	 * @return the uniquesessionid
	 */
	public String getUniquesessionid() {
		return uniquesessionid;
	}

	/**
	 * @param uniquesessionid the uniquesessionid to set
	 */
	public void setUniquesessionid(String uniquesessionid) {
		this.uniquesessionid = uniquesessionid;
	}

	
	/**
	 * @return the membercardnumber
	 */
	public String getMembercardnumber() {
		return membercardnumber;
	}

	/**
	 * @param membercardnumber the membercardnumber to set
	 */
	public void setMembercardnumber(String membercardnumber) {
		this.membercardnumber = membercardnumber;
	}

	/**
	 * @return the admincardnumber
	 */
	public String getAdmincardnumber() {
		return admincardnumber;
	}

	/**
	 * @param admincardnumber the admincardnumber to set
	 */
	public void setAdmincardnumber(String admincardnumber) {
		this.admincardnumber = admincardnumber;
	}

	public GUpdateMemberStatusRequest() {
		super();
	}

}
