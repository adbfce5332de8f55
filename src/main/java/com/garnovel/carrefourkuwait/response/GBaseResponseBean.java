package com.garnovel.carrefourkuwait.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Envelope shared by every response: a numeric StatusCode (10000 success, 30000 session expired)
 * and a Status text meant for the user. Subclasses add their Data.
 */
public class GBaseResponseBean {

	@Expose
	@SerializedName("StatusCode")
	private int statusCode;

	@Expose
	@SerializedName("Status")
	private String status;

	public int getStatusCode() {
		return statusCode;
	}

	public String getStatus() {
		return status;
	}

}
