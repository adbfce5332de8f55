/*
 * Gson maps the response's Data object to GJoinUsData and its content key to a string; each stays
 * null when its key is absent.
 */
package com.garnovel.carrefourkuwait.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GJoinUsDataResponse extends GBaseResponseBean {

	@Expose
	@SerializedName("Data")
	private GJoinUsData data;

	public GJoinUsData getData() {
		return data;
	}

	/**
	 * The join-us page as HTML.
	 */
	public static class GJoinUsData {

		@Expose
		@SerializedName("content")
		private String content;

		public String getContent() {
			return content;
		}

	}

}
